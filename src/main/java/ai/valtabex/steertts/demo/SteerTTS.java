package ai.valtabex.steertts.demo;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;

/**
 * On-device SteerTTS engine behind a native handle.  Synthesis and the
 * other handle accesses are serialized on the instance; cancel() is not,
 * so it can reach a running synthesis.
 */
public final class SteerTTS implements AutoCloseable {

    /**
     * Samples per second, so one second of audio is 24,000 floats.
     */
    public static final int SAMPLE_RATE = 24000;

    /** The fixed steering-control names. */
    public static final String[] CONTROLS = {
        "rate", "loud", "f0_med", "f0_iqr", "f0_end", "pause",
        "tilt", "voiced", "flat", "centroid", "cpps", "h1h2"};

    static {
        // Runs on class initialization. If the library is missing, the first use of SteerTTS
        // throws UnsatisfiedLinkError.
        System.loadLibrary("steertts_jni");
    }

    /** Native engine handle; zero once closed. */
    private volatile long handle;

    /** Guards the handle between cancel() and its destruction in close(). */
    private final Object cancelLock = new Object();

    public SteerTTS(String modelDir, int nthreads) {
        // The returned handle is not checked. A 0 result makes every method behave as if closed.
        this.handle = nativeCreate(modelDir, nthreads);
    }

    /** installModel(): extract the bundled model dir from assets once per
     *  app version (keyed on the package's lastUpdateTime) and return it. */
    // synchronized on the class: concurrent callers would otherwise extract
    // into the same files at once.
    private static File installed;

    public static File installModel(Context ctx) throws IOException {
        synchronized (SteerTTS.class) {
            // After the first success the directory is cached for the life of the process. A
            // thrown IOException leaves installed null, so the next call tries again.
            if (installed == null) installed = installLocked(ctx);
            return installed;
        }
    }

    /** The class lock serializes threads within this process; a FileLock on
     *  a sentinel file serializes the extraction across processes. */
    private static File installLocked(Context ctx) throws IOException {
        // lock() blocks while another process holds the lock. Lock and file are released when the
        // try block exits, even on an exception.
        try (RandomAccessFile raf =
                     new RandomAccessFile(new File(ctx.getFilesDir(), "model.lock"), "rw");
             FileLock lock = raf.getChannel().lock()) {
            return installModelLocked(ctx);
        }
    }

    private static File installModelLocked(Context ctx) throws IOException {
        File outDir = new File(ctx.getFilesDir(), "model");
        File stamp = new File(outDir, ".installed");
        String ver;
        try {
            PackageInfo pi = ctx.getPackageManager()
                    .getPackageInfo(ctx.getPackageName(), 0);
            // lastUpdateTime changes with each install or update, which forces a fresh extraction.
            // If it cannot be read, "0" is used.
            ver = String.valueOf(pi.lastUpdateTime);
        } catch (Exception e) { ver = "0"; }
        // The stamp is written only after copyTree finishes. An interrupted extraction therefore
        // leaves no matching stamp and is redone on the next call.
        if (stamp.exists() && ver.equals(readAll(stamp))) return outDir;
        copyTree(ctx.getAssets(), "model", outDir);
        // Written and read back with the same default charset, so the comparison above matches.
        try (OutputStream o = new FileOutputStream(stamp)) { o.write(ver.getBytes()); }
        return outDir;
    }

    /** Whether the app is a debuggable build. */
    public static boolean debug(Context ctx) {
        return (ctx.getApplicationInfo().flags
                & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    private static void copyTree(AssetManager am, String path, File out)
            throws IOException {
        String[] kids = am.list(path);
        // AssetManager.list returns an empty array for a file. An empty asset directory is
        // therefore treated as a file and goes to am.open below.
        if (kids != null && kids.length > 0) {            // directory
            if (!out.isDirectory() && !out.mkdirs())
                throw new IOException("cannot create " + out);
            for (String k : kids) copyTree(am, path + "/" + k, new File(out, k));
            return;
        }
        // Files are copied in 64 KiB chunks. An existing file at out is overwritten.
        byte[] buf = new byte[1 << 16];                   // leaf file
        try (InputStream in = am.open(path);
             OutputStream o = new FileOutputStream(out)) {
            int n;
            while ((n = in.read(buf)) > 0) o.write(buf, 0, n);
        }
    }

    private static String readAll(File f) throws IOException {
        try (InputStream in = new FileInputStream(f)) {
            return new String(in.readAllBytes());
        }
    }

    /** Serialized against synthesize/stream/close. */
    public synchronized void resetCancel() { if (handle != 0) nativeResetCancel(handle); }

    /** Streaming sink for audio chunks. */
    public interface Sink { boolean onChunk(float[] audio, int voicedStartFrame, double seconds,
                                            String readable); }

    public synchronized int threads() { return handle == 0 ? 0 : nativeThreads(handle); }
    public synchronized String[] tags() { return handle == 0 ? new String[0] : nativeTags(handle); }
    /** Known voice names for an intent; empty once closed. */
    public synchronized String[] voices(String intent) {
        return handle == 0 ? new String[0] : nativeVoices(handle, intent);
    }
    /** Gender of a named voice; null once closed or for a null voice. */
    public synchronized String voiceGender(String voice) {
        return handle == 0 || voice == null ? null : nativeVoiceGender(handle, voice);
    }
    /** The matching voice of the other gender; null once closed or for a null voice. */
    public synchronized String genderVoice(String voice) {
        return handle == 0 || voice == null ? null : nativeGenderVoice(handle, voice);
    }
    /** Mono PCM at {@link #SAMPLE_RATE}; null once closed. */
    public synchronized float[] synthesize(String text, String voice, String tag, float rate) {
        // Text goes through Spoken.say before reaching the engine. Returns null once closed.
        return handle == 0 ? null : nativeSynthesize(handle, Spoken.say(text), voice, null, tag, rate, false);
    }

    /** As above, with an optional style reference and markup passed to the front end. */
    public synchronized float[] synthesize(String text, String voice, String styleAudio,
                                           String tag, float rate, boolean markup) {
        return handle == 0 ? null : nativeSynthesize(handle, Spoken.say(text, markup),
                voice, styleAudio, tag, rate, markup);
    }

    /** Streaming synthesis: chunks are handed to {@code sink} as they are ready. */
    public synchronized void stream(String text, String voice, String styleAudio, String tag, float rate, Sink sink) {
        if (handle == 0) return;
        // Streaming always passes text through Spoken.say with markup on.
        nativeStream(handle, Spoken.say(text, true), voice, styleAudio, tag, rate, sink);
    }

    /**
     * Not synchronized, so it can run while synthesize or stream holds the monitor. The handle is
     * read once, so a 0 written by close() between the check and the call is never passed.
     */
    public void cancel() {
        synchronized (cancelLock) {
            long h = handle;
            if (h != 0) nativeCancel(h);
        }
    }

    @Override
    public synchronized void close() {
        long h = handle;
        // Zeroed before destroy, so a second close() and all later calls see the instance as
        // closed.
        synchronized (cancelLock) { handle = 0; }
        if (h != 0) nativeDestroy(h);
    }

    private static native long nativeCreate(String modelDir, int nthreads);
    private static native int nativeThreads(long handle);
    private static native String[] nativeTags(long handle);
    private static native String[] nativeVoices(long handle, String intent);
    private static native String nativeVoiceGender(long handle, String voice);
    private static native String nativeGenderVoice(long handle, String voice);
    private static native void nativeStream(long handle, String text, String voice, String styleAudio,
                                            String tag, float rate, Sink sink);
    private static native void nativeResetCancel(long handle);
    private static native void nativeCancel(long handle);
    private static native void nativeDestroy(long handle);
    private static native float[] nativeSynthesize(long handle, String text, String voice, String styleAudio,
                                                   String tag, float rate, boolean markup);
}
