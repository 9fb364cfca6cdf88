/*
 * Bundles a Context and a String with $r8$classId, so that one of three static calls can be passed
 * around as a Runnable and run later.
 */
package ai.valtabex.steertts.demo;

import android.content.Context;

public final class VoiceLog$$ExternalSyntheticLambda1 implements Runnable {
    public final /* synthetic */ int $r8$classId;
    public final /* synthetic */ Context f$0;
    public final /* synthetic */ String f$1;

    public /* synthetic */ VoiceLog$$ExternalSyntheticLambda1(Context context, String str, int i) {
        this.$r8$classId = i;
        this.f$0 = context;
        this.f$1 = str;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Id 0 writes the text to the voice log file, and id 1 calls VoiceActions.say. Any other
        // id, not only 2, shows a toast through ClipReadActivity.
        switch (this.$r8$classId) {
            case 0:
                VoiceLog.writeFile(this.f$0, this.f$1);
                return;
            case 1:
                VoiceActions.say(this.f$0, this.f$1);
                return;
            default:
                ClipReadActivity.showToast(this.f$0, this.f$1);
                return;
        }
    }
}
