/*
 * Runs one of seven static tasks that need only a Context, chosen by kind. Kinds 0–5 have their
 * own cases, and every other value goes to lambdaCheckMeetings. Briefing.play uses kind 0 on a new
 * thread.
 */
package ai.valtabex.steertts.demo;

import android.content.Context;

// One runnable shared by several background tasks that need only a Context;
// kind picks the task.
public final class DeferredRunnable implements Runnable {
    public final int kind;
    public final Context context;

    public DeferredRunnable(Context context, int kind) { this.context = context; this.kind = kind; }

    @Override
    public void run() {
        switch (kind) {
            case 0: Briefing.lambdaPlay(context); break;
            case 1: CatalogStore.lambdaFetch(context); break;
            case 2: VoiceActions.lambdaRun(context); break;
            case 3: ClipReadActivity.lambdaRead(context); break;
            case 4: DirectorReplay.lambdaRetick(context); break;
            case 5: MeetingAnnouncer.lambdaCheckAnnounceNext(context); break;
            default: MeetingAnnouncer.lambdaCheckMeetings(context); break;
        }
    }
}
