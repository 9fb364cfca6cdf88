/*
 * Routes a dialog button click to one of several static handlers chosen by kind. It casts the
 * three captured objects to the types that handler takes and passes them on with the dialog and
 * the clicked button index.
 */
package ai.valtabex.steertts.demo;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

// One click listener shared by several dialogs; kind picks the handler and
// how the three captured values are read.
public final class AudioShareClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;

    public AudioShareClickListener(Object first, Object second, Object third, int kind) { this.first = first; this.second = second; this.third = third; this.kind = kind; }

    /**
     * Kinds 0 and 1 have their own branches, and every other value, including negatives, takes the
     * default branch. A captured object of the wrong type throws ClassCastException at its cast.
     */
    @Override public void onClick(DialogInterface d, int i) {
        switch (kind) {
            case 0: AudioShare.lambdaShareDoc((Activity) first, (Doc) second, (ArrayList) third, d, i); break;
            case 1: SettingsScreen.lambdaSaveKey((YouTubeStore) first, (EditText) second, (TextView) third, d, i); break;
            default: SettingsScreen.lambdaChooseOption((SettingsScreen) first, (String[]) second, (List) third, d, i); break;
        }
    }
}
