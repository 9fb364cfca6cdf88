/*
 * Routes one Consumer to four callbacks by the integer fixed at construction, using the two
 * captured values by position. Selectors 0 and 1 pass a YouTube play line, built from the incoming
 * wait value and a title or a MediaAsk's query, to a captured consumer; 2 shows a benchmark string
 * in a settings view; any other value speaks the string through VoiceActions.
 */
package ai.valtabex.steertts.demo;

import android.content.Context;
import android.widget.TextView;

import java.util.function.Consumer;

public final class MediaActions$$ExternalSyntheticLambda3 implements java.util.function.Consumer {
    public final /* synthetic */ int $r8$classId;
    public final /* synthetic */ Object f$0;
    public final /* synthetic */ Object f$1;

    public /* synthetic */ MediaActions$$ExternalSyntheticLambda3(int i, Object obj, Object obj2) {
        this.$r8$classId = i;
        this.f$0 = obj;
        this.f$1 = obj2;
    }

    @Override // java.util.function.Consumer
    public final void accept(Object obj) {
        // Any selector besides 0, 1 or 2 takes the default branch, and each branch casts the
        // captured values, so mismatched captures throw ClassCastException.
        switch (this.$r8$classId) {
            case 0:
                ((Consumer) this.f$0).accept(SkillOut.playLine((SkillOut.PlayWait) obj, (String) this.f$1, "YouTube"));
                return;
            case 1:
                ((Consumer) this.f$0).accept(SkillOut.playLine((SkillOut.PlayWait) obj, ((MediaAsk) this.f$1).query, "YouTube"));
                return;
            case 2:
                SettingsScreen.showBenchmark((SettingsScreen) this.f$0, (TextView) this.f$1, (String) obj);
                return;
            default:
                VoiceActions.say((Context) this.f$0, (String) obj, (Runnable) this.f$1);
                return;
        }
    }
}
