// Stand-in of the phone's on-device model service (the system app that holds Gemini Nano), a host
// program that is not rebuilt here. Not part of the app: tests and the start command register it
// with Robolectric's bind-service hooks, where the phone would provide it. It speaks the binder
// transactions the prompt client sends and answers prompts with plain rules (Replies), no model.
package stubs.aicore;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.DeadObjectException;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import com.google.android.gms.internal.mlkit_genai_prompt.zzcl;
import com.google.android.gms.internal.mlkit_genai_prompt.zzn;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * The service the client binds to: {@code com.google.android.apps.aicore/.service.AiCoreService}.
 * Its binder is a service provider; transaction 1 hands the IAICoreService to the caller's
 * callback (code 2). The IAICoreService answers:
 * <ul>
 * <li>32 (feature id, -1): the feature (a zzn parcel named {@code prompt-<id>});</li>
 * <li>6 (feature): its status, 1 (downloadable) until a download finished, then 3 (ready);</li>
 * <li>12 (feature, IDownloadCallback): 0, then on another thread started (2 MB), progress at a
 *     quarter, half and all of it, and done; the model is on the phone from then on;</li>
 * <li>5 (feature): the ILLMService ({@link Llm}), which answers prompts;</li>
 * <li>11: the service version.</li>
 * </ul>
 * While {@link #refuse(boolean) refusing}, every call is answered with a SecurityException, as a
 * service answers a caller it does not serve.
 *
 * <p>One service per process, as on the phone; {@link #install} gives it to the test's application
 * as a freshly set-up phone (model not downloaded, not refusing). The client keeps its connection
 * for the process, so calls made from a later test's application that did not install it fail
 * with DeadObjectException, as calls to a service that went away do.
 */
public final class AiCoreStandIn {
    static final String AIDL = "com.google.android.apps.aicore.aidl.";
    /** Where the service lives on the phone. */
    public static final ComponentName COMPONENT = new ComponentName("com.google.android.apps.aicore",
            "com.google.android.apps.aicore.service.AiCoreService");
    /** The service version: 7 has the feature lookup (32) the client asks for. */
    static final int VERSION = 7;
    /** Size the download reports. */
    static final long MODEL_BYTES = 2_000_000L;

    private static final Provider PROVIDER = new Provider();
    private static volatile Application phone;
    private static volatile boolean downloaded, refusing;
    static final List<zzcl> REQUESTS = new CopyOnWriteArrayList<>();
    private static final List<String> PROMPTS = new CopyOnWriteArrayList<>();

    private AiCoreStandIn() {}

    /** Provides the service to bindService calls of this application, on a fresh phone. */
    public static void install(Application app) {
        phone = app;
        downloaded = false;
        refusing = false;
        REQUESTS.clear();
        PROMPTS.clear();
        Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent().setComponent(COMPONENT), COMPONENT, PROVIDER);
    }

    /** While on, the service refuses every call. */
    public static void refuse(boolean on) { refusing = on; }

    /** The generation requests received, as the service read them from the parcel. */
    public static List<zzcl> requests() { return REQUESTS; }

    /** The prompt texts received, in order. */
    public static List<String> prompts() { return PROMPTS; }

    static void prompt(String text) { PROMPTS.add(text); }

    /** Fails the call when the service was not given to the running application, or refuses. */
    static void serve(Parcel reply) throws RemoteException {
        if (phone == null || phone != RuntimeEnvironment.getApplication()) throw new DeadObjectException();
        if (refusing) {
            reply.writeException(new SecurityException("The on-device model service refused the call"));
            throw new Refused();
        }
    }

    /** Ends a transaction that {@link #serve} answered with a refusal. */
    static final class Refused extends RuntimeException {}

    /** IAiCoreServiceProvider. */
    static final class Provider extends Binder {
        final Service service = new Service();

        @Override protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != 1) return super.onTransact(code, data, reply, flags);
            if (phone == null || phone != RuntimeEnvironment.getApplication()) throw new DeadObjectException();
            data.enforceInterface(AIDL + "IAiCoreServiceProvider");
            IBinder callback = data.readStrongBinder();
            reply.writeNoException();
            Parcel d = Parcel.obtain();
            try {
                d.writeInterfaceToken(AIDL + "IAiCoreServiceProviderCallback");
                d.writeStrongBinder(service);
                callback.transact(2, d, null, IBinder.FLAG_ONEWAY);
            } finally {
                d.recycle();
            }
            return true;
        }
    }

    /** IAICoreService. */
    static final class Service extends Binder {
        final Llm llm = new Llm();

        @Override protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != 5 && code != 6 && code != 11 && code != 12 && code != 32)
                return super.onTransact(code, data, reply, flags);
            data.enforceInterface(AIDL + "IAICoreService");
            try {
                serve(reply);
            } catch (Refused r) {
                return true;
            }
            switch (code) {
                case 11:
                    reply.writeNoException();
                    reply.writeInt(VERSION);
                    return true;
                case 32: {
                    int id = data.readInt();
                    reply.writeNoException();
                    reply.writeInt(1);
                    new zzn("prompt-" + id, "nano-stand-in", 0, 0, id, 1, 0, "", 0).writeToParcel(reply, 0);
                    return true;
                }
                case 6:
                    feature(data);
                    reply.writeNoException();
                    reply.writeInt(downloaded ? 3 : 1);
                    return true;
                case 5:
                    feature(data);
                    reply.writeNoException();
                    reply.writeStrongBinder(llm);
                    return true;
                default: {
                    zzn feature = feature(data);
                    IBinder callback = data.readStrongBinder();
                    reply.writeNoException();
                    reply.writeInt(0);
                    new Thread(() -> download(feature.zza, callback), "aicore-download").start();
                    return true;
                }
            }
        }

        private static zzn feature(Parcel data) {
            return data.readInt() == 0 ? null : zzn.CREATOR.createFromParcel(data);
        }

        /** Started, three progress steps and done, on the client's IDownloadCallback. */
        private static void download(String feature, IBinder callback) {
            try {
                send(callback, 2, feature, MODEL_BYTES);
                for (long part = 4; part >= 1; part /= 2) send(callback, 3, feature, MODEL_BYTES / part);
                downloaded = true;
                send(callback, 5, feature, -1);
            } catch (RemoteException e) {
                // The client went away: the download stops where it was.
            }
        }

        private static void send(IBinder callback, int code, String feature, long bytes) throws RemoteException {
            Parcel d = Parcel.obtain();
            try {
                d.writeInterfaceToken(AIDL + "IDownloadCallback");
                d.writeString(feature);
                if (bytes >= 0) d.writeLong(bytes);
                callback.transact(code, d, null, IBinder.FLAG_ONEWAY);
            } finally {
                d.recycle();
            }
        }
    }
}
