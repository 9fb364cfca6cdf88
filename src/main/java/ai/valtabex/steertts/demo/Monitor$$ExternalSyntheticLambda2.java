/*
 * A Runnable that holds four values and a selector, and on run calls one of nine methods across
 * Monitor, FreeBooks, Narrator, VoiceBooks and YouTubeStore with those values. The constructors
 * store their arguments into the four fields, each in its own order. run casts each field back to
 * the type that the chosen method expects. A value of the wrong type for its selector fails with a
 * ClassCastException only when run executes, not at construction.
 */
package ai.valtabex.steertts.demo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public final class Monitor$$ExternalSyntheticLambda2 implements Runnable {
    /**
     * Picks the branch in run. Values 0 to 7 each have a case, and any other value falls to the
     * default branch.
     */
    public final int $r8$classId;
    public final Object f$0;
    public final Object f$1;
    public final Object f$2;
    public final Object f$3;

    /**
     * Fixes selector 5 and puts the list in f$1 and the text in f$2, which is the order case 5
     * reads them in.
     */
    public Monitor$$ExternalSyntheticLambda2(VoiceBooks.Say say, String text, ArrayList list, Context context) {
        this.$r8$classId = 5;
        this.f$0 = say;
        this.f$2 = text;
        this.f$1 = list;
        this.f$3 = context;
    }

    /**
     * Fixes selector 7 and puts the consumer in f$1, which case 7 passes last to fetchSearch.
     */
    public Monitor$$ExternalSyntheticLambda2(YouTubeStore store, String first, String second, Consumer consumer) {
        this.$r8$classId = 7;
        this.f$0 = store;
        this.f$2 = first;
        this.f$3 = second;
        this.f$1 = consumer;
    }

    public Monitor$$ExternalSyntheticLambda2(Object first, Object second, Object third, Object fourth, int id) {
        this.$r8$classId = id;
        this.f$0 = first;
        this.f$1 = second;
        this.f$2 = third;
        this.f$3 = fourth;
    }

    /**
     * Unlike the constructor above, the third argument goes into f$3 and the text into f$2.
     */
    public Monitor$$ExternalSyntheticLambda2(Object first, Object second, Object third, String text, int id) {
        this.$r8$classId = id;
        this.f$0 = first;
        this.f$1 = second;
        this.f$3 = third;
        this.f$2 = text;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int id = this.$r8$classId;
        Object fourth = this.f$3;
        Object second = this.f$1;
        Object third = this.f$2;
        Object first = this.f$0;
        // Fields are read into locals once, so each case only casts and passes them along.
        switch (id) {
            case 0:
                ((Monitor) first).saveFiles((MonitorRules.Session) second, (String) third, (String) fourth);
                return;
            case 1:
                FreeBooks.openDownloaded((Activity) first, (Dialog) second, (Doc) fourth, (String) third);
                return;
            case 2:
                Narrator.startPlannedMusic((Narrator) first, (Doc) second, (StoryMusic) third, (List) fourth);
                return;
            case 3:
                Narrator.planMusic((Narrator) first, (Doc) second, (String) third, (StoryMusic) fourth);
                return;
            case 4:
                VoiceBooks.fetchAndPlay((Context) first, (FreeBooks.Book) second, (Integer) third, (VoiceBooks.Say) fourth);
                return;
            case 5:
                VoiceBooks.sayListAndShow((VoiceBooks.Say) first, (String) third, (ArrayList) second, (Context) fourth);
                return;
            case 6:
                VoiceBooks.playAfterReply((Context) first, (Context) second, (String) third, (Integer) fourth);
                return;
            case 7:
                YouTubeStore.fetchSearch((YouTubeStore) first, (String) third, (String) fourth, (Consumer) second);
                return;
            default:
                YouTubeStore.cacheOrNetwork((YouTubeStore) first, (VideoCache.Match) second, (Consumer) fourth, (String) third);
                return;
        }
    }
}
