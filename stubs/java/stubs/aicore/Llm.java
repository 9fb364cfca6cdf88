// Stand-in of the phone's on-device model service (the system app that holds Gemini Nano), a host
// program that is not rebuilt here: its ILLMService, which answers prompts with the plain rules of
// Replies instead of a model.
package stubs.aicore;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import com.google.android.gms.internal.mlkit_genai_prompt.zzcd;
import com.google.android.gms.internal.mlkit_genai_prompt.zzci;
import com.google.android.gms.internal.mlkit_genai_prompt.zzcl;
import com.google.android.gms.internal.mlkit_genai_prompt.zzcn;
import com.google.android.gms.internal.mlkit_genai_prompt.zzcp;
import java.util.ArrayList;

/**
 * ILLMService: 4 gives the service version; 6 (a zzcl request, an ILLMResultWithInfoCallback)
 * reads the request's text messages as the prompt, replies with no cancellation callback, and
 * sends one candidate on the callback (code 2, a zzcn result) whose text {@link Replies#to}
 * computes from the prompt, cut to the request's reply-length maximum in words.
 */
final class Llm extends Binder {
    @Override protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code != 4 && code != 6) return super.onTransact(code, data, reply, flags);
        data.enforceInterface(AiCoreStandIn.AIDL + "ILLMService");
        try {
            AiCoreStandIn.serve(reply);
        } catch (AiCoreStandIn.Refused r) {
            return true;
        }
        if (code == 4) {
            reply.writeNoException();
            reply.writeInt(3);
            return true;
        }
        zzcl request = data.readInt() == 0 ? null : zzcl.CREATOR.createFromParcel(data);
        IBinder callback = data.readStrongBinder();
        AiCoreStandIn.REQUESTS.add(request);
        StringBuilder prompt = new StringBuilder();
        for (Object m : request.zza)
            if (((zzcd) m).zzb != null) prompt.append(prompt.length() > 0 ? "\n" : "").append(((zzcd) m).zzb);
        AiCoreStandIn.prompt(prompt.toString());
        reply.writeNoException();
        reply.writeStrongBinder(null);
        String text = Replies.cut(Replies.to(prompt.toString()), request.zzf);
        ArrayList<zzci> candidates = new ArrayList<>();
        candidates.add(new zzci(text, 0f, 0, 1f, null, null, null));
        Parcel d = Parcel.obtain();
        try {
            d.writeInterfaceToken(AiCoreStandIn.AIDL + "ILLMResultWithInfoCallback");
            d.writeInt(1);
            new zzcn(candidates, null, new zzcp("nano-stand-in-1"), null).writeToParcel(d, 0);
            callback.transact(2, d, null, IBinder.FLAG_ONEWAY);
        } finally {
            d.recycle();
        }
        return true;
    }
}
