/*
 * Defers work to one of three static handlers chosen by kind, which each constructor fixes: 0 for
 * the Activity and file constructor, 1 for the PlayWait one and 2 for the StoryMusic one. Captured
 * values share generic slots whose meaning depends on kind. run casts them back and passes them in
 * each handler's own argument order.
 */
package ai.valtabex.steertts.demo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;

import java.io.File;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

// One runnable shared by several call sites; kind picks the handler and how
// the captured values are read.
public final class AudioShareRunnable implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;
    /**
     * fifth and seventh hold a String in all three constructors; the other slots hold different
     * types per kind.
     */
    public final String fifth;
    public final Object sixth;
    public final String seventh;

    public AudioShareRunnable(Activity activity, Dialog dialog, AtomicBoolean flag, File file, String text, Context context, String otherText) { this.first = activity; this.second = dialog; this.third = flag; this.fourth = file; this.fifth = text; this.sixth = context; this.seventh = otherText; kind = 0; }
    /**
     * The slot layout differs from the first constructor: the Handler goes in second, the Runnable
     * array in third and the Consumer in fourth, matching how case 1 in run reads them.
     */
    public AudioShareRunnable(SkillOut.PlayWait wait, Context context, String text, Handler handler, Runnable[] runnables, String otherText, Consumer consumer) { this.first = wait; this.sixth = context; this.fifth = text; this.second = handler; this.third = runnables; this.seventh = otherText; this.fourth = consumer; kind = 1; }
    public AudioShareRunnable(StoryMusic music, List list, SceneDirector.Features features, String text, String otherText, SceneDirector.Context context, Runnable runnable) { this.first = music; this.second = list; this.third = features; this.fifth = text; this.seventh = otherText; this.fourth = context; this.sixth = runnable; kind = 2; }

    @Override public void run() {
        switch (kind) {
            // Each case must read the slots exactly as its constructor filled them. Moving a field
            // in one constructor without changing its case here gives a ClassCastException or
            // swapped arguments.
            case 0: AudioShare.lambdaShareFile((Activity) first, (Dialog) second, (AtomicBoolean) third, (File) fourth, fifth, (Context) sixth, seventh); break;
            case 1: MediaControl.lambdaPlayWait((SkillOut.PlayWait) first, (Context) sixth, fifth, (Handler) second, (Runnable[]) third, seventh, (Consumer) fourth); break;
            default: StoryMusic.lambdaPlayFeatures((StoryMusic) first, (List) second, (SceneDirector.Features) third, fifth, seventh, (SceneDirector.Context) fourth, (Runnable) sixth); break;
        }
    }
}
