/*
 * Wraps one String so it can serve as a VoiceLog.Edit, which applies the string as the turn's
 * action trigger, or as a ListenScreen.Source, which builds a Doc from it.
 */
package ai.valtabex.steertts.demo;

import org.json.JSONObject;

public final /* synthetic */ class VoiceLog$$ExternalSyntheticLambda4 implements ListenScreen.Source, VoiceLog.Edit {
    public final /* synthetic */ int $r8$classId;
    public final /* synthetic */ String f$0;

    public /* synthetic */ VoiceLog$$ExternalSyntheticLambda4(String str, int i) {
        this.$r8$classId = i;
        this.f$0 = str;
    }

    @Override // ai.valtabex.steertts.demo.VoiceLog.Edit
    public void apply(JSONObject jSONObject) {
        VoiceLog.applyAction(this.f$0, jSONObject);
    }

    @Override // ai.valtabex.steertts.demo.ListenScreen.Source
    public Doc get() throws java.io.IOException {
        // Id 1 treats the string as copied text. Every other id, including 0, goes through
        // textDoc. apply ignores the id entirely.
        switch (this.$r8$classId) {
            case 1:
                return ListenScreen.copiedDoc(this.f$0);
            default:
                return ListenScreen.textDoc(this.f$0);
        }
    }
}
