package ai.valtabex.steertts.demo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Insets;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.View;
import android.view.WindowInsets;
import android.widget.LinearLayout;

import java.util.Arrays;
import java.util.Locale;
import java.util.function.Consumer;

/** Settings: a back bar above the SettingsScreen list, plus engine
 *  diagnostics that run on a worker thread. */
public class SettingsActivity extends Activity implements SettingsScreen.Host {
    /**
     * The benchmark and the smoothing comparison run here one after another, each opening and
     * closing its own SteerTTS, off the UI thread.
     */
    private final HandlerThread worker = new HandlerThread("steertts-bench");
    private Handler engineThread;
    private SettingsScreen screen;
    /** The sound engine's thread count, kept for the diagnostic benchmark. */
    private volatile int threadsSel = 0;
    private TextToSpeech systemTts;

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        Ui.init(this);
        Ui ui = new Ui(this);
        worker.start();
        engineThread = new Handler(worker.getLooper());

        LinearLayout root = ui.column();
        root.setBackgroundColor(Ui.BG);

        LinearLayout barRow = ui.row();
        barRow.setPadding(ui.dp(6), ui.dp(6), ui.dp(18), ui.dp(6));
        View back = ui.img(R.drawable.ic_back, Ui.INK, 48f);
        back.setPadding(ui.dp(12), ui.dp(12), ui.dp(12), ui.dp(12));
        back.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        back.setContentDescription("Back");
        back.setOnClickListener(v -> finish());
        barRow.addView(back);
        barRow.addView(ui.text("Settings", 24, Ui.INK, true));
        root.addView(barRow);

        screen = new SettingsScreen(this, ui, this);
        root.addView(screen.build(), new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // WindowInsets.Type needs API 30. Returning CONSUMED stops the insets from reaching
            // child views; the root padding covers them instead.
            root.setOnApplyWindowInsetsListener((v, insets) -> {
                // Keep the content clear of the system bars.
                Insets system = insets.getInsets(WindowInsets.Type.systemBars());
                v.setPadding(system.left, system.top, system.right, system.bottom);
                return WindowInsets.CONSUMED;
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Show current values after returning from other screens.
        screen.refresh();
    }

    /** Speak a test line through Android's own text-to-speech engine. */
    @Override
    public void testSystemVoice() {
        Runnable speak = () -> speakSystemVoiceTest(
            "This is Steer speaking through Android's text to speech.");
        // The engine is created once. The first line is spoken from its init callback, and only if
        // initialisation succeeded.
        if (systemTts != null) {
            speak.run();
            return;
        }
        systemTts = new TextToSpeech(this, status -> {
            if (status == TextToSpeech.SUCCESS) speak.run();
        }, getPackageName());
    }

    private void speakSystemVoiceTest(String text) {
        // A fresh utterance id is used per call, and QUEUE_FLUSH cuts off any test line still
        // playing.
        String key = "u" + System.nanoTime();
        systemTts.speak(text, TextToSpeech.QUEUE_FLUSH, null, key);
    }

    @Override
    public void onDestroy() {
        if (systemTts != null) systemTts.shutdown();
        // quitSafely lets diagnostics that were already posted run before the worker thread ends.
        worker.quitSafely();
        super.onDestroy();
    }

    /** Reopen the onboarding screens. */
    @Override
    public void showWelcome() {
        startActivity(new Intent(this, OnboardingActivity.class));
    }

    @Override
    public int threads() {
        return threadsSel;
    }

    @Override
    public void setThreads(int n) {
        // Written on the UI thread and read by the worker in runBenchmark, which is why the field
        // is volatile.
        threadsSel = n;
    }

    /** Run Bench.run off the UI thread and hand the one-line summary back
     *  to the list. */
    @Override
    public void benchmark(Consumer<String> done) {
        engineThread.post(() -> runBenchmark(done));
    }

    private void runBenchmark(Consumer<String> done) {
        try {
            String dir = SteerTTS.installModel(this).getPath();
            try (SteerTTS tts = new SteerTTS(dir, threadsSel)) {
                done.accept(Bench.run(tts));
            }
        } catch (Exception e) {
            done.accept("Benchmark failed: " + e.getMessage());
        }
    }

    @Override
    public void compareSmooth() {
        engineThread.post(this::compareSmoothNow);
    }

    /** Play one sentence as synthesized, a short pause, then the same audio
     *  smoothed. The global smoothing switch is off while it plays and is
     *  restored afterwards. */
    private void compareSmoothNow() {
        try (SteerTTS tts = new SteerTTS(SteerTTS.installModel(this).getPath(), 0)) {
            Style style = Style.load(this);
            // A missing or "female" voice maps to the female voice, and "male" to the male one.
            // Any other value is used as a voice name.
            String voice = (style.voice == null || style.voice.equals("female"))
                ? tts.genderVoice("female")
                : (style.voice.equals("male") ? tts.genderVoice("male") : style.voice);
            String[] lines = {
                "This is how I sound as I am.",
                "And this is how I sound, smoothed.",
            };

            float[] raw = tts.synthesize(String.join(" ", lines), voice,
                style.tagOrNull(), style.ctrl(), style.pace, false);
            // Nothing to play, so Smooth.on is left unchanged.
            if (raw == null) return;
            Smooth smooth = new Smooth();
            // process works in place, so the clone keeps raw untouched for the first playback.
            float[] smoothed = raw.clone();
            smooth.process(smoothed);

            boolean was = Smooth.on;
            Smooth.on = false;          // off while the comparison plays
            Player player = new Player();
            player.write(raw);          // as synthesized
            // 14,400 samples of silence between the two takes, which is 0.6 s at 24 kHz.
            player.write(new float[480 * 30]);
            player.write(smoothed);     // the same audio, smoothed
            // Smooth.on is restored only when playback ends, not when this method returns, so the
            // whole comparison plays with it off.
            player.end(() -> { player.release(); Smooth.on = was; });
        } catch (Exception e) {
            Log.e("SteerTTS", "compare", e);
        }
    }

    /** Synthesis timings on this device: the delay before speech starts, and
     *  how much faster than real time audio is made. */
    public static final class Bench {
        private static final String[] TEXTS = {
            "The weather was calm when we left the harbour this morning.",
            "Please remember to bring the documents to the meeting on Thursday.",
            "I never thought a small garden could grow so many tomatoes.",
            "Thanks for calling. How can I help you today?",
            "If you turn left at the bakery, you will see the station.",
            "Could you send me the report before lunch?",
        };
        private static final int FIRST_RUNS = 5;

        private static double ms(long t0) {
            return (System.nanoTime() - t0) / 1e6;
        }

        /** Seconds of audio produced for one utterance. */
        private static double render(SteerTTS tts, String text) {
            long[] samples = {0};
            tts.stream(text, null, null, null, 1f,
                (chunk, sr, seq, gen) -> { samples[0] += chunk.length; return true; });
            // Seconds assume 24 kHz audio. Returning true lets the stream run to the end.
            return samples[0] / (double) SteerTTS.SAMPLE_RATE;
        }

        /** A report: thread count, median first audio, real-time factor. */
        public static String run(SteerTTS tts) {
            // Warm up first: the first passes after loading are slower.
            for (int i = 0; i < 2; i++) render(tts, TEXTS[i]);

            // The real-time factor is audio seconds over wall time: 12 s of audio in 3000 ms reads
            // 4×. The two warm-up renders are not counted.
            double audio = 0, spent = 0;
            for (String text : TEXTS) {
                long t0 = System.nanoTime();
                audio += render(tts, text);
                spent += ms(t0);
            }

            // Time to first audio: the callback stops the stream after its
            // first chunk.
            double[] firstAudio = new double[FIRST_RUNS];
            for (int i = 0; i < FIRST_RUNS; i++) {
                // Stays -1 if the stream yields no chunk.
                double[] first = {-1};
                long t0 = System.nanoTime();
                tts.stream("Hello, how are you? And a second sentence follows.",
                    null, null, null, 1f,
                    (chunk, sr, seq, gen) -> { first[0] = ms(t0); return false; });
                firstAudio[i] = first[0];
            }
            // Sorting puts the median of the five runs at index 2, so one or two slow runs do not
            // move the result.
            Arrays.sort(firstAudio);

            String line = String.format(Locale.US,
                "%s: first audio %.0f ms, %.0f\u00d7 real time",
                tts.threads() == 1 ? "1 thread" : tts.threads() + " threads",
                firstAudio[FIRST_RUNS / 2], 1000 * audio / spent);
            Log.i("SteerTTS", "bench " + line);
            return line;
        }
    }
}
