package ai.valtabex.steertts.demo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

/**
 * "Read aloud" on anything: a file that is opened or shared, a link, or selected text. The text
 * is extracted off the main thread and opened in the reader. A link that can't be extracted is
 * read from the screen instead, when the screen reader is running.
 */
public class ReadAloudActivity extends Activity {
  @Override public void onCreate(Bundle saved) {
    super.onCreate(saved);
    // Touches pass through this window to whatever is underneath.
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    // Only a fresh launch extracts. A recreated instance starts no second thread.
    if (saved != null) {
      finish();
      return;
    }

    Intent in = getIntent();
    String act = in.getAction();
    // Selected text arrives as EXTRA_PROCESS_TEXT. Shared text arrives as EXTRA_TEXT.
    CharSequence text =
        in.getCharSequenceExtra(Intent.ACTION_PROCESS_TEXT.equals(act) ? Intent.EXTRA_PROCESS_TEXT
            : Intent.EXTRA_TEXT);
    // VIEW carries the file as its data URI, and SEND as EXTRA_STREAM. Any other action has no
    // stream.
    Uri stream = Intent.ACTION_VIEW.equals(act) ? in.getData()
        : Intent.ACTION_SEND.equals(act) ? stream(in) : null;
    String subject = in.getStringExtra(Intent.EXTRA_SUBJECT);
    // With neither a stream nor non-blank text there is nothing to extract.
    if (stream == null && (text == null || text.toString().trim().isEmpty())) {
      Toast.makeText(this, "Nothing to read", Toast.LENGTH_SHORT).show();
      finish();
      return;
    }
    Toast.makeText(this, "Getting it ready\u2026", Toast.LENGTH_SHORT).show();

    String mime = in.getType();
    // The worker and its toasts use the application context, because this activity finishes while
    // they still run.
    Context app = getApplicationContext();
    new Thread(() -> {
      String refused = null;
      boolean readScreen = false;
      try {
        Doc doc;
        if (stream != null) {
          doc = Extract.fromUri(app, stream, mime);
        } else {
          String t = text.toString().trim();
          // A link is fetched; any other text is read as it is.
          if (Article.isLink(t)) {
            doc = Extract.fromUrl(t);
          } else {
            doc = Extract.fromText(t, subject);
          }
        }
        // An empty result takes the same path as an unsupported one, so the user is told why.
        if (doc.sentences.isEmpty()) throw new Extract.Unsupported("There's no text to read in this one.");
        String key = doc.saveOrExisting(app);
        runOnUiThread(() -> startActivity(
            ReaderActivity.open(this, key, true).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)));
      } catch (Extract.Unsupported e) {
        refused = e.getMessage();
        // A link that couldn't be extracted can still be read off the screen.
        if (stream == null && Article.isLink(text.toString().trim())
            && ScreenReader.instance != null) {
          readScreen = true;
        }
      } catch (Exception | OutOfMemoryError e) {
        Log.e("SteerTTS", "read aloud", e);
        refused = "Couldn't open that one.";
      }
      // Effectively final copies for the UI lambda.
      boolean onScreen = readScreen;
      String reason = refused;
      runOnUiThread(() -> {
        if (onScreen) {
          Toast.makeText(app, "Reading the page on the screen", Toast.LENGTH_SHORT).show();
          finish();
          // Read again, since the service may have stopped during extraction.
          ScreenReader s = ScreenReader.instance;
          if (s != null) s.readAfterShade();
        } else {
          if (reason != null) {
            Toast.makeText(app, reason, Toast.LENGTH_LONG).show();
          }
          finish();
        }
      });
    }, "steertts-extract").start();
  }

  @SuppressWarnings("deprecation")
  private static Uri stream(Intent in) {
    // The typed getParcelableExtra exists from API 33. Below that, the deprecated form and a cast
    // are used.
    return Build.VERSION.SDK_INT >= 33
        ? in.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class)
        : (Uri) in.getParcelableExtra(Intent.EXTRA_STREAM);
  }
}
