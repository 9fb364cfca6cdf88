package ai.valtabex.steertts.demo;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.util.Log;

import java.util.ArrayList;

/**
 * Continuous transcription on the phone: keeps the on-device SpeechRecognizer listening, line
 * after line, and hands each recognised line to its Sink with its time on the session clock.
 */
final class MonitorListen {

    /** Told on the main thread. */
    public interface Sink {
        /** One recognised line, with its start and end in seconds on the session clock. */
        void segment(String text, double startSec, double endSec);

        /** The line being heard so far. */
        void partial(String text);

        /** Listening ended on its own; err says why, or is null. */
        void ended(String err);
    }

    /** Errors in a row, other than silence, before listening gives up. */
    private static final int TRIES = 5;

    private final Context app;
    private final Sink sink;
    private final Handler main = new Handler(Looper.getMainLooper());
    private SpeechRecognizer rec;

    private volatile boolean running, paused;
    /** Seconds counted up to the last pause or stop. */
    private double banked;
    /** elapsedRealtime when the clock last started counting. */
    private long since;
    /** Clock time when the current line began, or -1 before anything is heard. */
    private double lineFrom = -1;
    private double listenFrom;
    private String partial = "";
    private int failures;

    MonitorListen(Context c, Sink sink) {
        this.app = c.getApplicationContext();
        this.sink = sink;
    }

    /** True when the phone can recognise speech without the network. */
    static boolean available(Context c) {
        return Build.VERSION.SDK_INT >= 31 && SpeechRecognizer.isOnDeviceRecognitionAvailable(c);
    }

    public void start() {
        if (running) return;
        running = true;
        paused = false;
        banked = 0;
        failures = 0;
        since = SystemClock.elapsedRealtime();
        onMain(() -> {
            // A stop that came first leaves nothing to start.
            if (!running || rec != null) return;
            rec = SpeechRecognizer.createOnDeviceSpeechRecognizer(app);
            rec.setRecognitionListener(listener);
            listen();
        });
    }

    /** Stops for good. A line heard in part is kept as the last segment. */
    public void stop() {
        if (running) {
            banked = now();
            running = false;
        }
        paused = false;
        onMain(() -> {
            flush();
            release();
        });
    }

    /** While paused the clock stands still and nothing is heard. */
    public void pause(boolean p) {
        if (!running || p == paused) return;
        if (p) {
            banked = now();
            paused = true;
            // stopListening still delivers the line in progress.
            onMain(() -> { if (rec != null) rec.stopListening(); });
        } else {
            since = SystemClock.elapsedRealtime();
            paused = false;
            onMain(this::listen);
        }
    }

    public boolean paused() {
        return paused;
    }

    public boolean running() {
        return running;
    }

    /** Seconds on the session clock: time spent listening, pauses left out. */
    public double now() {
        return banked + (running && !paused ? (SystemClock.elapsedRealtime() - since) / 1000.0 : 0);
    }

    private void onMain(Runnable r) {
        // SpeechRecognizer must be used from the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) r.run();
        else main.post(r);
    }

    private void listen() {
        if (!running || paused || rec == null) return;
        Intent i = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
                .putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true)
                .putExtra(RecognizerIntent.EXTRA_PREFER_OFFLINE, true)
                .putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, app.getPackageName());
        listenFrom = now();
        lineFrom = -1;
        rec.startListening(i);
    }

    private void release() {
        main.removeCallbacksAndMessages(this);
        if (rec != null) {
            rec.destroy();
            rec = null;
        }
    }

    /** Hands over the line heard in part, if any, as a finished segment. */
    private void flush() {
        if (partial.isEmpty()) return;
        String text = partial;
        partial = "";
        deliver(text);
    }

    private void deliver(String text) {
        double start = lineFrom >= 0 ? lineFrom : listenFrom;
        sink.segment(text, start, Math.max(start, now()));
        lineFrom = -1;
    }

    /** Ends listening on its own, with a reason for the user. */
    private void end(String err) {
        Log.w("SteerMonitor", "listen ended: " + err);
        flush();
        banked = now();
        running = false;
        paused = false;
        release();
        sink.ended(err);
    }

    private static String first(Bundle b) {
        ArrayList<String> said = b == null ? null : b.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        if (said != null) for (String s : said) if (s != null && !s.trim().isEmpty()) return s.trim();
        return "";
    }

    private final RecognitionListener listener = new RecognitionListener() {
        @Override public void onReadyForSpeech(Bundle params) {}

        @Override public void onBeginningOfSpeech() {
            if (lineFrom < 0) lineFrom = now();
        }

        @Override public void onRmsChanged(float rmsdB) {}

        @Override public void onBufferReceived(byte[] buffer) {}

        @Override public void onEndOfSpeech() {}

        @Override public void onError(int error) {
            if (!running) return;
            switch (error) {
                case SpeechRecognizer.ERROR_NO_MATCH:
                case SpeechRecognizer.ERROR_SPEECH_TIMEOUT:
                    // Silence is normal in a meeting: keep what was heard and listen again.
                    flush();
                    listen();
                    return;
                case SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS:
                    end("Steer needs the microphone to take notes.");
                    return;
                case SpeechRecognizer.ERROR_LANGUAGE_NOT_SUPPORTED:
                case SpeechRecognizer.ERROR_LANGUAGE_UNAVAILABLE:
                    end("The phone's speech recogniser doesn't have this language on the device.");
                    return;
                default:
                    flush();
                    if (++failures >= TRIES) {
                        end("The speech recogniser stopped working (error " + error + ").");
                        return;
                    }
                    // Start over with a fresh recogniser, a little later each time.
                    if (rec != null) rec.destroy();
                    rec = SpeechRecognizer.createOnDeviceSpeechRecognizer(app);
                    rec.setRecognitionListener(this);
                    main.postAtTime(MonitorListen.this::listen, MonitorListen.this, SystemClock.uptimeMillis() + 300L * failures);
            }
        }

        @Override public void onResults(Bundle results) {
            partial = "";
            String text = first(results);
            if (!text.isEmpty()) {
                failures = 0;
                deliver(text);
            }
            // Listen again at once, so the next line is not missed.
            listen();
        }

        @Override public void onPartialResults(Bundle partialResults) {
            String text = first(partialResults);
            if (text.isEmpty()) return;
            if (lineFrom < 0) lineFrom = now();
            partial = text;
            sink.partial(text);
        }

        @Override public void onEvent(int eventType, Bundle params) {}
    };
}
