/*
 * Holds two untyped values and serves three interfaces. Each method casts f$0 and f$1 to the types
 * it needs, so an instance works only through the interface matching what it was built with; any
 * other method throws ClassCastException.
 */
package ai.valtabex.steertts.demo;

import android.net.Uri;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public final /* synthetic */ class VoiceLog$$ExternalSyntheticLambda5 implements Narrator.Performance.Out, ListenScreen.Source, VoiceLog.Edit {
    public final /* synthetic */ Object f$0;
    public final /* synthetic */ Object f$1;

    public /* synthetic */ VoiceLog$$ExternalSyntheticLambda5(Object obj, Object obj2) {
        this.f$0 = obj;
        this.f$1 = obj2;
    }

    @Override // ai.valtabex.steertts.demo.VoiceLog.Edit
    public void apply(JSONObject jSONObject) {
        // Sets route on the entry, and sets why only when f$1 is non-null.
        VoiceLog.applyRoute((String) this.f$0, (String) this.f$1, jSONObject);
    }

    @Override // ai.valtabex.steertts.demo.ListenScreen.Source
    public Doc get() throws IOException {
        return ListenScreen.uriDoc((ListenScreen) this.f$0, (Uri) this.f$1);
    }

    @Override // ai.valtabex.steertts.demo.Narrator.Performance.Out
    public boolean write(float[] fArr) {
        // Forwards each float block together with the writer and the shared AtomicBoolean, and
        // returns the boolean result unchanged.
        return AudioShare.writeUnlessCancelled((AudioShare.AacWriter) this.f$0, (AtomicBoolean) this.f$1, fArr);
    }
}
