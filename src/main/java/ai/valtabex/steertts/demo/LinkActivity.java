package ai.valtabex.steertts.demo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Handles Steer links: every link names its action.
 *
 * <p>Transparent - handles the intent and finishes immediately.
 */
public class LinkActivity extends Activity {

    @Override public void onCreate(Bundle b) {
        super.onCreate(b);
        // A saved state means recreation, so skipping it keeps a link from acting twice.
        if (b == null) handle(getIntent());
        // Finishes whether or not the link parsed.
        finish();
    }

    private void handle(Intent in) {
        String data = in.getDataString();
        String feature = in.getStringExtra("feature");
        // Without a data URI, a "feature" extra is mapped to its link.
        SteerLinks.Link link = SteerLinks.parse(data != null || feature == null
            ? data : SteerLinks.forFeature(feature));
        android.util.Log.i("SteerTTS", "link: " + data + " -> " + link);
        if (link == null) {
            android.widget.Toast.makeText(this, "Steer doesn't know that link.",
                android.widget.Toast.LENGTH_SHORT).show();
            return;
        }
        Narrator n = Narrator.get(this);
        switch (link.action) {
            case READ_URL:
            case READ_TEXT:
                // URLs and text go through ReadAloudActivity - one owner for "make an article".
                startActivity(new Intent(this, ReadAloudActivity.class)
                    .setAction(Intent.ACTION_SEND).setType("text/plain")
                    .putExtra(Intent.EXTRA_TEXT, link.arg));
                break;
            case PLAY:
                // With no open doc, the first unfinished library doc is opened; the toast shows
                // only when there is none.
                if (n.doc() != null) n.play(); else if (!resumeLast())
                    android.widget.Toast.makeText(this, "Nothing to resume yet.",
                        android.widget.Toast.LENGTH_SHORT).show();
                break;
            case TOGGLE:
                // Unlike PLAY, a TOGGLE with nothing to resume does nothing and shows no toast.
                if (n.doc() != null) n.toggle(); else resumeLast();
                break;
            case PAUSE: if (n.playing()) n.pause(); break;
            case NEXT:  if (n.doc() != null) n.next(); break;
            case PREVIOUS: if (n.doc() != null) n.prev(); break;
            case STOP: n.close(); break;
            case SPEED: n.setPace(link.rate);
                android.widget.Toast.makeText(this, "Reading at "
                    + ReaderActivity.trim(link.rate) + "×", android.widget.Toast.LENGTH_SHORT).show(); break;
            // The flags start the game in a new task and avoid stacking a second copy when it is
            // already on top.
            case GAME: startActivity(GameActivity.open(this, link.arg)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP)); break;
            case CATCH_UP: ReadoutListener.catchUp(this, true); break;
        }
        // This is skipped for unknown links, which return above.
        ReaderService.update(this);   // a control link may have changed the narration
    }

    /** Open the first unfinished doc in the library list. */
    private boolean resumeLast() {
        // "First" follows the order Doc.list returns.
        for (Doc.Meta m : Doc.list(this))
            if (!m.done) { startActivity(ReaderActivity.open(this, m.id, true)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)); return true; }
        return false;
    }
}
