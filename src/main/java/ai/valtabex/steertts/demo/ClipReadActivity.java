package ai.valtabex.steertts.demo;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

/**
 * "Steer: read copied text" -- an invisible Activity that reads the clipboard aloud
 * and finishes.
 *
 * The clipboard is read once the window has focus, since that is when the app is
 * allowed to see it.
 */
public class ClipReadActivity extends Activity {
    /**
     * Focus can be gained more than once per instance; this keeps it to a single read.
     */
    private boolean done;

    @Override public void onCreate(Bundle b) {
        super.onCreate(b);
        // No layout.
    }

    @Override public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Only once per launch.
        if (!hasFocus || done) return;
        // Set before the worker starts, so regaining focus mid-read doesn't start a second one.
        done = true;
        String text = copiedText();
        if (text == null || text.trim().isEmpty()) {
            Toast.makeText(this, "Nothing copied yet", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        Toast.makeText(this, "Reading what you copied", Toast.LENGTH_SHORT).show();
        // The trimmed text drives both the link check and the extraction.
        String clip = text.trim();
        // Off the main thread: a copied link means a network fetch. The activity
        // finishes afterwards either way.
        Context app = getApplicationContext();
        new Thread(() -> {
            try {
                Doc doc = Article.isLink(clip) ? Extract.fromUrl(clip)
                                               : Extract.fromText(clip, null);
                if (doc.sentences.isEmpty()) {
                    runOnUiThread(() -> showEmpty(app));
                } else {
                    String id = doc.saveOrExisting(app);
                    // A different id means an earlier stored copy exists, and that copy is opened
                    // instead. openDoc falls back to the extracted doc if loading gives null.
                    Doc saved = id.equals(doc.id) ? doc : Doc.load(app, id);
                    runOnUiThread(() -> openDoc(app, saved, doc));
                }
            } catch (Exception | OutOfMemoryError e) {
                android.util.Log.e("SteerTTS", "read copied", e);
                // Only Unsupported messages are shown verbatim; every other failure gets the
                // generic text.
                String msg = e instanceof Extract.Unsupported ? e.getMessage() : "Couldn't read that";
                runOnUiThread(() -> showToast(app, msg));
            }
            // Posted after any toast, so the activity closes in every outcome.
            runOnUiThread(() -> finish());
        }, "steertts-clip").start();
    }

    private String copiedText() {
        ClipData clip = ((ClipboardManager) getSystemService(
                Context.CLIPBOARD_SERVICE)).getPrimaryClip();
        if (clip == null || clip.getItemCount() < 1) return null;
        // Only the first clip item is read; coerceToText turns non-text items into text where it
        // can.
        CharSequence text = clip.getItemAt(0).coerceToText(this);
        return text == null ? null : text.toString();
    }

    /**
     * Takes the application context so the toast still shows after the activity has finished.
     */
    static void showToast(Context ctx, String msg) {
        Toast.makeText(ctx, msg, Toast.LENGTH_LONG).show();
    }

    private static void showEmpty(Context ctx) {
        Toast.makeText(ctx, "There's no text to read in what you copied.", Toast.LENGTH_LONG).show();
    }

    static void lambdaRead(Context ctx) { showEmpty(ctx); }

    private static void openDoc(Context ctx, Doc saved, Doc extracted) {
        // Prefer the stored copy of the document; fall back to the freshly extracted one.
        Narrator nar = Narrator.get(ctx);
        nar.open(saved != null ? saved : extracted);
        nar.play();
    }
}
