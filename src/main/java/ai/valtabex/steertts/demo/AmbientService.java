/*
 * Runs a foreground microphone service that cuts live audio into utterances and sends each one to
 * the on-device recogniser, then acts on text that begins with Steer's name. A capture thread
 * reads 0.1 s frames into a SpeechGate; at each speech onset it creates an Utt and posts hearNext
 * to the main looper. Each Utt's writer thread turns frames into 16-bit PCM on a pipe that the
 * recogniser reads. Recogniser callbacks reach heard, which logs, starts the next waiting
 * utterance and routes the command. The static `current`, `pausedWhy` and `rec` are shared between
 * the capture thread, the one-second watch and the static entry points, and pausing always closes
 * the microphone.
 */
package ai.valtabex.steertts.demo;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ServiceInfo;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.PowerManager;
import android.os.SystemClock;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Always listening: the microphone is gated for speech, and each utterance goes through a pipe
 * to the on-device free-form recogniser, one at a time. When it starts with Steer's name, what
 * follows is routed:
 *
 * ```
 *   wake word -> on-device free-form recogniser -> route(VoiceCommand.parse(rest))
 *   stop listening / don't listen          -> the switch goes off and the service ends
 *   give me some privacy / privacy please  -> listening pauses for half an hour
 * ```
 *
 * Frames heard while Steer itself speaks are dropped. Phone calls, the mic button and the screen
 * being off with nobody speaking for 30 minutes pause it; Battery Saver under 15 % stops it.
 */
public class AmbientService extends Service {
    private static final String TAG = "SteerTTS";
    /**
     * Name of the shared-preferences file that holds KEY_ON and KEY_EVENTS.
     */
    static final String PREFS = "ambient";
    static final String KEY_ON = "on";
    static final String KEY_EVENTS = "events";
    private static final String CHANNEL = "ambient";
    /**
     * Notification id used both by startForeground and update(), so each update replaces the
     * service's own notification.
     */
    private static final int ID = 23;
    /**
     * Sample rate in Hz for the recorder, the recogniser intent and speechS; a 1600-sample frame
     * is therefore 0.1 s.
     */
    private static final int RATE = 16000;

    /**
     * Set in onCreate and cleared last in onDestroy; the static calls (stop, status, holdKey) and
     * the watch loop all reach the running instance through it.
     */
    volatile static AmbientService current;
    /**
     * hearNext is always posted here from the capture thread, and watch, unhold and holdKey run
     * here, so waiting, hearing and the pause state change on the main thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * Must match the whole text. "Hey Steer, turn it up" gives group 1 = "turn it up"; "stir."
     * gives an empty group, which heard ignores.
     */
    private static final Pattern NAME = Pattern.compile(
            "^\\s*(?:(?:hey|ok|okay)[ ,]+)?(?:steer|stir|steere?|steir)\\b[ ,.!?]*(.*)$",
            Pattern.CASE_INSENSITIVE);
    /**
     * Searched anywhere in the text after the name: "please stop listening now" and "don't listen"
     * both match.
     */
    private static final Pattern STOP_LISTENING = Pattern.compile(
            "\\b(stop|don'?t|quit) (listening|listen)\\b|\\bturn off always listening\\b",
            Pattern.CASE_INSENSITIVE);
    /**
     * Matches "give us privacy", "give me some privacy" and "privacy please".
     */
    private static final Pattern PRIVACY = Pattern.compile(
            "\\b(give (us|me) (some )?privacy|privacy please)\\b", Pattern.CASE_INSENSITIVE);

    /**
     * Created lazily in hearNext, reused across utterances, and destroyed after some errors and in
     * onDestroy.
     */
    private SpeechRecognizer sr;
    /**
     * Non-null only while the microphone is open; open() sets it and closeMic() clears it.
     */
    private AudioRecord rec;
    private Thread capture;
    /**
     * The capture loop checks this between reads; closeMic clears it to end the loop.
     */
    private volatile boolean capturing;
    /**
     * Null while listening, otherwise the pause reason: "call", "privacy", "screen_off", "key" or
     * "user". It is volatile because status() reads it from any thread.
     */
    private volatile String pausedWhy;
    /**
     * Reason logged in onDestroy; every path that calls stopSelf sets it first.
     */
    private String stopWhy = "user";
    // Ends the mic button's pause (see hold) once Listen is done.
    private final Runnable unhold = new Runnable() {
        // Acts only while the pause reason is still "key". If another reason has replaced it, the
        // pause stays. While Listen is busy, it checks again a second later.
        @Override public void run() {
            if (!"key".equals(pausedWhy)) return;
            if (Listen.busy()) { MAIN.postDelayed(this, 1000); return; }
            resumeFrom("key");
        }
    };

    /** One utterance of microphone audio, written to a pipe that the recogniser reads. */
    public static final class Utt {
        /**
         * Time on the event-log clock (or in elapsed seconds) at which the gate reported the
         * onset.
         */
        final double startTime;
        final long onsetMs = SystemClock.elapsedRealtime();
        /**
         * Written by the capture thread in finish and read on the main thread in heard.
         */
        volatile double speechS;
        /** When the gate's end reached this class; 0 while it has not. Read by [heard]. */
        volatile long endMs;
        /**
         * Both ends of one pipe. The recogniser gets `read` through EXTRA_AUDIO_SOURCE, and the
         * writer thread closes `write` through its auto-close stream.
         */
        ParcelFileDescriptor read, write;
        /**
         * Unbounded, so offer on the capture thread never waits for the recogniser.
         */
        private final LinkedBlockingQueue<byte[]> queue = new LinkedBlockingQueue<>();
        private Thread writer;
        volatile boolean cancelled;
        /**
         * Compared by reference, so only this array stops the writer; a frame that converts to
         * zero bytes is a different array and is written.
         */
        private static final byte[] END = new byte[0];
        /**
         * If the pipe cannot be created, the utterance starts cancelled with `read` null, and
         * hearNext closes it and skips it.
         */
        public Utt(double t) {
            startTime = t;
            try {
                ParcelFileDescriptor[] p = ParcelFileDescriptor.createPipe();
                read = p[0]; write = p[1];
                // Blocks in take until a frame arrives. close() interrupts it, and a write after
                // the reader has gone fails with IOException; both end the thread.
                writer = new Thread(() -> {
                    try (OutputStream out = new ParcelFileDescriptor.AutoCloseOutputStream(write)) {
                        for (;;) { byte[] b = queue.take(); if (b == END) break; out.write(b); }
                        // END flushes queued frames, then closes; close aborts them.
                    } catch (IOException | InterruptedException e) { /* recogniser stopped */ }
                }, "steer-ambient-pipe");
                writer.start();
            } catch (IOException e) { cancelled = true; }
        }
        /** Copy the frame now; the capture loop reuses its buffer. Never blocks. */
        public void offer(float[] frame) {
            // Two bytes per sample, low byte first. Example: 0.5 becomes 16384, written as 0x00
            // then 0x40; 1.0 gives 32768, which is clamped to 32767.
            byte[] b = new byte[frame.length * 2];
            for (int i = 0; i < frame.length; i++) {
                int s = Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, Math.round(frame[i] * 32768f)));
                b[2 * i] = (byte) s;
                b[2 * i + 1] = (byte) (s >> 8);
            }
            queue.offer(b);
        }
        /**
         * @param speechS audio that carried speech, which is not the audio the recogniser hears.
         */
        public void finish(double speechS) {
            this.speechS = speechS;
            endMs = SystemClock.elapsedRealtime();
            // 0.6 s of silence after the speech.
            queue.offer(new byte[19200]);
            // END goes after the silence, so the writer writes both and then closes the pipe, and
            // the recogniser sees the end of the stream. The 19200 bytes are 9600 zero samples:
            // 0.6 s × 16000 Hz × 2 bytes.
            queue.offer(END);
        }
        /**
         * Frames queued before END are still written. The flag makes hearNext skip the utterance
         * if it has not reached the recogniser yet.
         */
        public void cancel() { cancelled = true; queue.offer(END); }
        /**
         * Interrupts the writer even while frames remain and closes the read end, so the writer's
         * next write fails.
         */
        public void close() { cancel(); if (writer != null) writer.interrupt();
            try { if (read != null) read.close(); } catch (IOException ignored) {} }
    }
    /**
     * Utterances whose onset has been posted but which are not yet being recognised, in arrival
     * order.
     */
    private final ArrayDeque<Utt> waiting = new ArrayDeque<>();

    /* Observable state, read by the status line and the stop log. */
    private volatile int onsets, utterances, recognised;
    /**
     * The utterance the recogniser currently reads; while it is non-null, hearNext only queues.
     */
    private Utt hearing;
    /**
     * One count per 0.1 s frame, so readers divide by 10: 600 frames are shown as 60 s.
     */
    private volatile long framesRead;
    /** Elapsed-realtime ms of the last finished utterance or resume; creation time before any. */
    private volatile long lastHeardAt = SystemClock.elapsedRealtime();

    /** One check a second: calls, the screen-off timer, the privacy window expiring and the battery. */
    private long privacyUntil;
    private final Runnable watch = new Runnable() {
        // Starts at 0, so the first run checks the battery unless the device booted less than a
        // minute ago.
        long batteryAt;
        @Override public void run() {
            // Stops the chain for an instance that is no longer the running one, so no stale post
            // reschedules itself.
            if (current != AmbientService.this) return;
            AudioManager am = getSystemService(AudioManager.class);
            int mode = am.getMode();
            boolean inCall = mode == AudioManager.MODE_IN_CALL
                    || mode == AudioManager.MODE_IN_COMMUNICATION
                    || mode == AudioManager.MODE_CALL_SCREENING;
            // A call pauses only when listening. If listening is already paused for privacy, the
            // reason stays privacy, and the call's end does not resume it.
            if (inCall && pausedWhy == null) pauseFor("call");
            else if (!inCall && "call".equals(pausedWhy)) resumeFrom("call");
            // Privacy ends on the first tick after its deadline.
            if ("privacy".equals(pausedWhy) && SystemClock.elapsedRealtime() > privacyUntil)
                resumeFrom("privacy");
            PowerManager pm = getSystemService(PowerManager.class);
            // 30 × 60 × 1000 = 1,800,000 ms since the last utterance end or resume. This loop
            // never ends a screen_off pause; only the screen receiver does.
            if (pausedWhy == null && !pm.isInteractive()
                    && SystemClock.elapsedRealtime() - lastHeardAt > 30 * 60 * 1000L)
                pauseFor("screen_off");
            // Battery Saver stops it below 15 %, checked once a minute.
            long now = SystemClock.elapsedRealtime();
            if (now - batteryAt > 60_000) { batteryAt = now;
                int pct = getSystemService(BatteryManager.class)
                        .getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
                // A reading of 0 or below is not taken as low.
                if (pm.isPowerSaveMode() && pct > 0 && pct < 15) {
                    if (!batteryNoted) { batteryNoted = true;
                        // Uses id 24 rather than ID, so it does not replace the service's own
                        // notification.
                        getSystemService(NotificationManager.class).notify(24,
                                new Notification.Builder(AmbientService.this, CHANNEL)
                                        .setSmallIcon(R.drawable.ic_launcher_monochrome)
                                        .setContentTitle("Always listening is off")
                                        .setContentText("Battery Saver is on and the battery is under 15 %")
                                        .build()); }
                    // Unlike stop(), this leaves KEY_ON set. The return skips the repost that
                    // would keep the loop going.
                    stopWhy = "battery";
                    stopSelf();
                    return;
                }
            }
            MAIN.postDelayed(this, 1000);
        }
    };
    private boolean batteryNoted;
    /**
     * Ends a screen_off pause only on ACTION_USER_PRESENT; other actions change nothing.
     */
    private final BroadcastReceiver screen = new BroadcastReceiver() {
        @Override public void onReceive(Context c, Intent intent) {
            if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())
                    && "screen_off".equals(pausedWhy)) resumeFrom("screen_off");
        }
    };

    /**
     * Both switches default to off when never written.
     */
    public static boolean enabled(Context c) { return prefs(c).getBoolean(KEY_ON, false); }
    public static boolean eventsOn(Context c) { return prefs(c).getBoolean(KEY_EVENTS, false); }

    public static void setEnabled(Activity a, boolean on) {
        // The preference is written first because start() returns at once when enabled() is false.
        prefs(a).edit().putBoolean(KEY_ON, on).apply();
        if (on) start(a, "user"); else stop(a, "user");
    }
    public static void setEvents(Context c, boolean on) {
        prefs(c).edit().putBoolean(KEY_EVENTS, on).apply();
        // Copies the stored value into AmbientLog.on so a running service follows it at once.
        AmbientLog.on = on;
    }

    /** Stops the service, as the notification's Stop does; the switch goes off. */
    public static void stop(Context c, String reason) {
        prefs(c).edit().putBoolean(KEY_ON, false).apply();
        AmbientService s = current;
        if (s == null) return;
        s.stopWhy = reason;
        s.stopSelf();
    }

    /** Starts the service if it is switched on, available and permitted. */
    public static void start(Activity a, String reason) {
        AmbientLog.on = eventsOn(a);
        if (!enabled(a)) return;
        if (current != null) return;
        String why = unavailable(a);
        if (why != null) {
            // Not available on this device: the switch goes off.
            Log.i(TAG, "ambient: not available: " + why);
            prefs(a).edit().putBoolean(KEY_ON, false).apply();
            return;
        }
        if (a.checkSelfPermission(Manifest.permission.RECORD_AUDIO)
                != android.content.pm.PackageManager.PERMISSION_GRANTED) {
            a.requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 43);
            return;
        }
        try {
            // The "why" extra becomes the reason that onStartCommand passes to open().
            a.startForegroundService(new Intent(a, AmbientService.class).putExtra("why", reason));
        } catch (RuntimeException e) {
            // Background-start refusals or similar must not kill the app.
            Log.w(TAG, "ambient: not started: " + e);
        }
    }

    /**
     * Example: "listening · 3 utterances, 2 recognised, 60 s heard", where 60 s comes from 600
     * frames / 10.
     */
    public static String status() {
        AmbientService s = current;
        if (s == null) return "off";
        return String.format(Locale.US, "%s · %d utterances, %d recognised, %.0f s heard",
                s.pausedWhy == null ? "listening" : "paused (" + s.pausedWhy + ")",
                s.utterances, s.recognised, s.framesRead / 10.0);
    }

    /**
     * Returns null when ambient listening can run here, otherwise a reason that can be shown to
     * the user.
     */
    public static String unavailable(Context c) {
        if (Build.VERSION.SDK_INT < 33) return "Needs Android 13 or later";
        if (!SpeechRecognizer.isOnDeviceRecognitionAvailable(c))
            return "This phone has no on-device speech recognition";
        return null;
    }

    /**
     * Only started, never bound.
     */
    @Override public IBinder onBind(Intent i) { return null; }

    /**
     * Sets current before anything else, so the static calls find this instance. The receiver
     * registered here is unregistered in onDestroy.
     */
    @Override public void onCreate() {
        super.onCreate();
        current = this;
        AmbientLog.on = eventsOn(this);
        DirectorLog.ensure(this);
        NotificationChannel channel =
                new NotificationChannel(CHANNEL, "Always listening", NotificationManager.IMPORTANCE_LOW);
        channel.setShowBadge(false);
        channel.setDescription("Shown while Steer listens for its name");
        getSystemService(NotificationManager.class).createNotificationChannel(channel);
        IntentFilter f = new IntentFilter(Intent.ACTION_USER_PRESENT);
        f.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(screen, f, Context.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Every command first calls startForeground with a notification built from the current pause
     * state. Then "pause", "resume" or "stop" is handled; a plain start opens the microphone only
     * when it is neither open nor paused, so repeated starts do not add a second watch chain.
     */
    @Override public int onStartCommand(Intent intent, int flags, int startId) {
        String cmd = intent == null ? null : intent.getStringExtra("cmd");
        Notification n = note();
        try {
            // RECORD_AUDIO must already be granted or this throws; start() checks.
            startForeground(ID, n, ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE);
        } catch (RuntimeException e) {
            Log.w(TAG, "ambient: foreground refused: " + e);
            stopSelf();
            return START_NOT_STICKY;
        }
        if ("pause".equals(cmd)) { pauseFor("user"); return START_NOT_STICKY; }
        if ("resume".equals(cmd)) {
            privacyUntil = 0; // Resume is an explicit wish to listen again, not a privacy wait.
            // With no pause reason and the microphone closed, the microphone is opened directly.
            // The watch is removed before it is posted, so only one chain runs. If the microphone
            // is already open and nothing is paused, resumeFrom returns without acting.
            if (pausedWhy == null && rec == null) {
                open("user"); MAIN.removeCallbacks(watch); MAIN.postDelayed(watch, 1000);
            } else resumeFrom(pausedWhy);
            return START_NOT_STICKY;
        }
        if ("stop".equals(cmd)) { prefs(this).edit().putBoolean(KEY_ON, false).apply(); stopWhy = "user"; stopSelf();
            return START_NOT_STICKY; }
        if (rec == null && pausedWhy == null) {
            open(intent == null ? "user" : intent.getStringExtra("why"));
            MAIN.postDelayed(watch, 1000);
        }
        return START_NOT_STICKY;
    }

    /**
     * Callbacks are removed first so watch and unhold cannot reopen the microphone during
     * teardown. Closing every waiting and current utterance ends its writer thread and frees its
     * pipe.
     */
    @Override public void onDestroy() {
        MAIN.removeCallbacks(watch);
        MAIN.removeCallbacks(unhold);
        try { unregisterReceiver(screen); } catch (Exception ignored) {}
        closeMic();
        if (sr != null) { sr.destroy(); sr = null; }
        for (Utt u : waiting) u.close();
        waiting.clear();
        if (hearing != null) { hearing.close(); hearing = null; }
        AmbientLog.ambient(false, stopWhy == null ? "user" : stopWhy, false);
        Log.i(TAG, String.format(Locale.US,
                "ambient: stopped (%s); %d onsets, %d utterances, %d recognised, %.0f s of audio",
                stopWhy, onsets, utterances, recognised, framesRead / 10.0));
        current = null;
        super.onDestroy();
    }

    /**
     * Returns false after stopping the service when the recorder fails; resumeFrom updates the
     * notification only on true. The buffer is at least RATE × 2 = 32000 bytes, which is 1 s of
     * 16-bit mono audio.
     */
    @SuppressLint("MissingPermission")
    private boolean open(String reason) {
        if (rec != null) return true;
        try {
            int minBuf = AudioRecord.getMinBufferSize(
                    RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            rec = new AudioRecord(MediaRecorder.AudioSource.VOICE_RECOGNITION, RATE,
                    AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(minBuf, RATE * 2));
            if (rec.getState() != AudioRecord.STATE_INITIALIZED)
                throw new IllegalStateException("not initialised");
            rec.startRecording();
            if (rec.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING)
                throw new IllegalStateException("not recording");
        } catch (Exception e) {
            Log.w(TAG, "ambient: microphone failed: " + e);
            if (rec != null) { rec.release(); rec = null; }
            stopWhy = "mic_lost"; stopSelf();
            return false;
        }
        capturing = true;
        // The loop gets its own reference because closeMic sets rec to null while the thread may
        // still be reading.
        final AudioRecord mine = rec;
        capture = new Thread(() -> captureLoop(mine), "steer-ambient");
        capture.setPriority(Thread.NORM_PRIORITY);
        capture.start();
        AmbientLog.ambient(true, reason == null ? "user" : reason, false);
        Log.i(TAG, "ambient: listening (" + reason + ")");
        return true;
    }

    /**
     * The fields are cleared on the calling thread, so open() can create a new recorder at once
     * while the old one closes elsewhere.
     */
    private void closeMic() {
        capturing = false;
        AudioRecord r = rec;
        rec = null;
        Thread t = capture;
        capture = null;
        if (r == null) return;
        // Waiting for the capture thread and releasing happen off this thread.
        new Thread(() -> closeRecord(t, r), "steer-ambient-close").start();
    }

    private static void closeRecord(Thread t, AudioRecord r) {
        // Waits up to 500 ms for the capture thread to leave its read before stopping and
        // releasing.
        if (t != null) try { t.join(500); } catch (InterruptedException ignored) {}
        try { r.stop(); } catch (Exception ignored) {}
        r.release();
    }

    /**
     * Fills one 1600-sample (0.1 s) frame per pass, since a read may return fewer samples. Each
     * frame is scaled to [-1, 1) and fed to the gate, whose onset and end events open and finish
     * an Utt.
     */
    private void captureLoop(AudioRecord source) {
        SpeechGate gate = new SpeechGate();
        EventLog evLog = DirectorLog.log();
        double nowEv = evLog != null ? evLog.now() : 0.0;
        EarEvents ears = new EarEvents(nowEv);
        Utt u = null;
        boolean wasPlaying = false;
        short[] buf = new short[1600];
        float[] frame = new float[1600];
        while (capturing) {
            for (int got = 0; got < buf.length; ) {
                if (!capturing) break;
                int n = source.read(buf, got, buf.length - got);
                // A negative count is an error code; the service is stopped on the main thread.
                if (n < 0) { MAIN.post(this::onMicLost); return; }
                got += n;
            }
            if (!capturing) break;
            framesRead++;
            for (int i = 0; i < frame.length; i++) frame[i] = buf[i] / 32768f;

            // Frames heard while Steer itself speaks are dropped; the gate starts afresh after.
            boolean playing = steerSpeaking();
            if (playing) {
                // On the first frame of Steer's speech, the gate and the ear events start afresh
                // and the open utterance is cancelled. If it is still queued, hearNext skips it;
                // if it is already being recognised, END closes its pipe early.
                if (!wasPlaying) { gate = new SpeechGate(); ears.gateReset();
                    if (u != null) { u.cancel(); u = null; } }
                wasPlaying = true;
                continue;
            }
            wasPlaying = false;
            EventLog g = DirectorLog.log();
            // Uses the event-log clock when there is one, otherwise elapsed seconds.
            double now = g != null ? g.now() : SystemClock.elapsedRealtimeNanos() / 1e9;
            // Whether the gate was in speech before this frame.
            boolean wasInSpeech = gate.inSpeech();
            List<SpeechGate.Event> fired = gate.feed(frame);
            for (EarEvents.Row row : ears.rows(fired, gate, now)) AmbientLog.ear(row);
            for (SpeechGate.Event ev : fired) {
                if (ev.kind == 0) { // speech started
                    onsets++;
                    u = new Utt(now);
                    // The utterance starts with gate.current() rather than with this frame.
                    u.offer(gate.current());
                    Utt started = u;
                    // An unchanging copy for the lambda, because u is reassigned.
                    MAIN.post(() -> hearNext(started));
                } else if (ev.kind == 1) { // speech ended
                    // Counted even when no utterance is open; the screen-off timer restarts from
                    // here.
                    utterances++; lastHeardAt = SystemClock.elapsedRealtime();
                    if (u != null) {
                        // The frame that ended the speech is sent before finish.
                        u.offer(frame);
                        // Samples of speech ÷ RATE. Example: pcm 24000, pre-roll 3200, tail 4800
                        // gives 16000 / 16000 = 1.0 s.
                        u.finish((ev.pcm.length - gate.lastPreRoll - gate.lastTail) / (double) RATE);
                        u = null;
                    }
                }
            }
            // Sends only frames inside speech. The onset frame is covered by gate.current() and
            // the end frame by the code above, so no frame is sent twice.
            if (wasInSpeech && gate.inSpeech() && u != null) u.offer(frame);
        }
        // An utterance still open when capture stops is cancelled.
        if (u != null) u.cancel();
    }

    /**
     * Starts recognition of the next waiting utterance unless one is being recognised;
     * cancelled ones are closed and skipped.
     */
    private void hearNext(Utt arrived) {
        if (arrived != null) waiting.add(arrived);
        // Only one recognition at a time; the next one starts from heard.
        if (hearing != null) return;
        for (Utt polled; (polled = waiting.poll()) != null; ) {
            Utt u = polled;
            if (u.cancelled) {
                u.close(); // orphan read fd
                continue;
            }
            hearing = u;
            if (sr == null) sr = SpeechRecognizer.createOnDeviceSpeechRecognizer(this);
            String prefOffline = RecognizerIntent.LANGUAGE_MODEL_FREE_FORM;
            Intent intent = new Intent("android.speech.action.RECOGNIZE_SPEECH")
                    .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, prefOffline)
                    .putExtra(RecognizerIntent.EXTRA_LANGUAGE, "en-US")
                    .putExtra(RecognizerIntent.EXTRA_PREFER_OFFLINE, true)
                    .putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true)
                    .putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 3)
                    .putExtra(RecognizerIntent.EXTRA_AUDIO_SOURCE, u.read)
                    .putExtra(RecognizerIntent.EXTRA_AUDIO_SOURCE_CHANNEL_COUNT, 1)
                    .putExtra(RecognizerIntent.EXTRA_AUDIO_SOURCE_ENCODING, AudioFormat.ENCODING_PCM_16BIT)
                    .putExtra(RecognizerIntent.EXTRA_AUDIO_SOURCE_SAMPLING_RATE, RATE)
                    // Biased towards Listen's words.
                    .putStringArrayListExtra(RecognizerIntent.EXTRA_BIASING_STRINGS,
                            new ArrayList<>(Listen.BIAS));
            // A one-element array so the listener can update the last partial text.
            final String[] partial = {""};
            sr.setRecognitionListener(new RecognitionListener() {
                @Override public void onPartialResults(Bundle b) {
                    ArrayList<String> m = b.getStringArrayList(
                            SpeechRecognizer.RESULTS_RECOGNITION);
                    if (m != null && !m.isEmpty()) partial[0] = m.get(0).trim();
                }
                @Override public void onResults(Bundle r) {
                    ArrayList<String> m = r.getStringArrayList(
                            SpeechRecognizer.RESULTS_RECOGNITION);
                    float[] sc = r.getFloatArray(SpeechRecognizer.CONFIDENCE_SCORES);
                    // Fall back to the last partial.
                    String best = m != null && !m.isEmpty() ? m.get(0).trim() : partial[0];
                    heard(u, best, m == null ? 0 : m.size(),
                            (sc != null && sc.length > 0 && sc[0] >= 0) ? Float.valueOf(sc[0]) : null);
                }
                @Override public void onError(int err) {
                    // After these errors the recogniser is created anew for the next utterance.
                    if (err == SpeechRecognizer.ERROR_RECOGNIZER_BUSY
                            || err == SpeechRecognizer.ERROR_CLIENT
                            || err == SpeechRecognizer.ERROR_SERVER_DISCONNECTED) {
                        if (sr != null) { sr.destroy(); sr = null; }
                    }
                    Log.i(TAG, "ambient: recogniser error " + err);
                    // An error still ends the utterance, with the last partial text, so the queue
                    // moves on.
                    heard(u, partial[0], 0, null);
                }
                @Override public void onBeginningOfSpeech() {}
                @Override public void onReadyForSpeech(Bundle b) {}
                @Override public void onEndOfSpeech() {}
                @Override public void onRmsChanged(float r) {}
                @Override public void onBufferReceived(byte[] b) {}
                @Override public void onEvent(int e, Bundle b) {}
            });
            // Returns after starting one recognition; later utterances stay in waiting.
            sr.startListening(intent);
            return;
        }
    }

    /**
     * Takes the recogniser's answer for one utterance, frees it and starts the next one before
     * routing the text.
     */
    private void heard(Utt u, String text, int n, Float topConf) {
        // hearing is cleared only if it is still this utterance.
        if (hearing == u) hearing = null;
        u.close();
        String trimmed = text == null ? "" : text.trim();
        // Milliseconds from the gate's end to this result; -1 when finish never ran, as with a
        // cancelled utterance.
        long tailMs = u.endMs > 0 ? SystemClock.elapsedRealtime() - u.endMs : -1;
        if (!trimmed.isEmpty()) recognised++;
        DirectorLog.ambientHeard(trimmed, (float) u.speechS, n, tailMs, topConf);
        Log.i(TAG, String.format(Locale.US,
                "ambient: heard \"%s\" (%.1f s, +%d ms after the gate's end, conf %s)",
                trimmed, u.speechS, tailMs, topConf));
        hearNext(null); // Next utterance in line is not stuck behind the command below.

        Matcher m = NAME.matcher(trimmed);
        // Text without the name at its start is only logged.
        if (trimmed.isEmpty() || !m.matches()) return;
        String rest = m.group(1).trim();
        if (STOP_LISTENING.matcher(rest).find()) {
            prefs(this).edit().putBoolean(KEY_ON, false).apply(); // The switch stays off.
            stopWhy = "voice";
            stopSelf();
        } else if (PRIVACY.matcher(rest).find()) {
            // The pause lasts 30 × 60 × 1000 ms; the watch loop resumes listening after that.
            privacyUntil = SystemClock.elapsedRealtime() + 30 * 60 * 1000L;
            pauseFor("privacy");
        } else if (!rest.isEmpty()) {
            VoiceCommand cmd = VoiceCommand.parse(rest);
            // Kinds that do not fall under default are dropped; all others go to VoiceActions with
            // the narrator's playing state.
            switch (cmd.kind) {
                // These are not acted on when heard this way.
                case UNKNOWN:
                case REPLY: case OPEN: case NAVIGATE:
                case READ_SELECTION:
                case SET_VOICE:
                case MONITOR:
                    break;
                default:
                    VoiceLog.begin(this, "ambient (name and command)");
                    VoiceActions.heard(this, cmd, Narrator.get(this).playing(), true);
            }
        }
    }

    /** Is Steer talking right now, through the announcer or the narrator? */
    private boolean steerSpeaking() {
        try { return Announcer.get(this).speaking() || Narrator.get(this).playing(); }
        catch (Exception e) { return false; }
    }

    /**
     * Example: paused for "call", then pauseFor("privacy") changes the reason to privacy and the
     * notification, with the microphone already closed. pauseFor("key") while paused does nothing,
     * so unhold finds another reason and leaves the pause.
     */
    private void pauseFor(String why) {
        // Already paused: a new reason replaces the old one, except the key's.
        if (pausedWhy != null && !"key".equals(why)) { pausedWhy = why; update(); return; }
        if (pausedWhy != null) return;
        pausedWhy = why;
        closeMic();
        AmbientLog.ambient(false, why, false);
        Log.i(TAG, "ambient: paused (" + why + ")");
        update();
    }

    /**
     * The argument is only the logged reason. lastHeardAt is reset so the screen-off timer
     * restarts its 30 minutes. If open fails, the service is already stopping and the notification
     * is left alone.
     */
    private void resumeFrom(String why) {
        if (pausedWhy == null) return;
        pausedWhy = null;
        lastHeardAt = SystemClock.elapsedRealtime();
        if (open(why == null ? "user" : why)) update();
    }

    /** The microphone read failed: stop. */
    private void onMicLost() {
        stopWhy = "mic_lost";
        stopSelf();
    }

    /** Mic button: pauses ambient listening; unhold resumes it once Listen is done. */
    public static void hold() { MAIN.post(AmbientService::holdKey); }

    /**
     * Removing unhold first makes repeated presses restart the 1.5 s wait instead of stacking
     * runnables.
     */
    private static void holdKey() {
        AmbientService s = current;
        if (s == null) return;
        MAIN.removeCallbacks(s.unhold);
        s.pauseFor("key");
        MAIN.postDelayed(s.unhold, 1_500);
    }

    /**
     * The same ID as startForeground, so this replaces the service notification.
     */
    private void update() {
        getSystemService(NotificationManager.class).notify(ID, note());
    }

    /**
     * The text follows pausedWhy; "user" and any other reason show "Paused". A paused notification
     * offers Resume, otherwise Pause, and Stop is always present.
     */
    private Notification note() {
        boolean paused = pausedWhy != null;
        String line =
                !paused ? "Say “Steer” and what you want. Nothing is recorded or sent."
                : "call".equals(pausedWhy) ? "Paused during the call"
                : "privacy".equals(pausedWhy) ? "Paused for 30 minutes"
                : "screen_off".equals(pausedWhy) ? "Paused: the screen is off and nobody spoke for 30 minutes"
                : "key".equals(pausedWhy) ? "Listening through the mic button"
                : "Paused";
        Notification.Builder b = new Notification.Builder(this, CHANNEL)
                .setSmallIcon(R.drawable.ic_launcher_monochrome)
                .setContentTitle(paused ? "Steer is not listening" : "Steer is listening for its name")
                .setContentText(line)
                .setOngoing(true).setOnlyAlertOnce(true)
                .setCategory(Notification.CATEGORY_SERVICE)
                .setContentIntent(PendingIntent.getActivity(this, 0,
                        new Intent(this, MainActivity.class), PendingIntent.FLAG_IMMUTABLE))
                .setForegroundServiceBehavior(Notification.FOREGROUND_SERVICE_IMMEDIATE);
        if (paused) b.addAction(new Notification.Action.Builder(null, "Resume", action("resume", 1)).build());
        else b.addAction(new Notification.Action.Builder(null, "Pause", action("pause", 2)).build());
        b.addAction(new Notification.Action.Builder(null, "Stop", action("stop", 3)).build());
        return b.build();
    }

    /**
     * Distinct request codes keep the three actions apart, because PendingIntents that differ only
     * in extras would match one another.
     */
    private PendingIntent action(String cmd, int rq) {
        return PendingIntent.getService(this, rq,
                new Intent(this, AmbientService.class).putExtra("cmd", cmd),
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Private preferences file shared by the switch and the event-log setting.
     */
    private static SharedPreferences prefs(Context c) {
        return c.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
