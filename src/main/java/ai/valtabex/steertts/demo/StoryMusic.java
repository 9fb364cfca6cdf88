package ai.valtabex.steertts.demo;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.util.Log;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The music layer: plans scenes per paragraph, renders them through the music engine into an
 * audio track, and applies the learned tuning.
 *
 * <p>Owns its threads — one renders, one plans — so callers only ask it to do things and a
 * long plan never blocks the UI thread. Plans are published on the main thread.
 *
 * <p>Lecture musicale : planification par paragraphe, rendu via le moteur,
 * apprentissage local (MusicTuning).
 */
final class StoryMusic {

    private static final String TAG = "SteerTTS";
    /**
     * 960 frames at 48 kHz is 20 ms of audio per render step.
     */
    private static final int RATE = 48000, CHUNK = 960;

    /** Names the planning thread. */
    private static Thread planThread(Runnable task) {
        return new Thread(task, "steertts-music-plan");
    }

    final List<SceneDirector.Scene> scenes;
    private List<SceneDirector.Cue> cues = new ArrayList<>();
    private float volume = 0.6f;
    private MusicTuning tuning = new MusicTuning();
    private File tuningFile;
    /** The mood most recently applied, for filing a reaction under. */
    private String currentMood;
    private String currentScene;

    /** Key of what the current plan was computed for. */
    private String planned;
    /** ...and the context hint it was computed with. */
    private String plannedHint;
    /** Extracted features, kept so a changed context does not pay for extraction again. */
    private String featuresId;
    private SceneDirector.Features features;

    private final AudioTrack track;
    private final MusicEngine music;

    private final Object lock = new Object();
    private volatile boolean active, rendering;
    /** Frames the render thread has written to the track. */
    private volatile long written;
    private final Thread thread;
    private int lastParagraph = -1;
    private final Handler main = new Handler(Looper.getMainLooper());
    /** One thread: plans land in the order they were asked for. */
    private final ExecutorService queue = Executors.newSingleThreadExecutor(StoryMusic::planThread);

    private Runnable unduck;

    public StoryMusic(String libraryText) {
        scenes = SceneDirector.library(libraryText);
        music = new MusicEngine(RATE, 2, libraryText);
        // Layer 0 starts at zero; begin() raises it.
        music.set(0, 0f, 0f);
        // The track buffer is at least RATE bytes. With stereo floats at 8 bytes a frame, that is
        // 6000 frames, or 125 ms.
        int min = AudioTrack.getMinBufferSize(RATE,
                AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_FLOAT);
        track = new AudioTrack.Builder()
                .setAudioAttributes(new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_MEDIA)
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build())
                .setAudioFormat(new AudioFormat.Builder()
                        .setEncoding(AudioFormat.ENCODING_PCM_FLOAT)
                        .setSampleRate(RATE)
                        .setChannelMask(AudioFormat.CHANNEL_OUT_STEREO).build())
                .setBufferSizeInBytes(Math.max(min, RATE))
                .setTransferMode(AudioTrack.MODE_STREAM)
                .build();
        // The render thread starts at once but waits until startRendering() sets rendering.
        thread = new Thread(this::run, "steertts-music");
        thread.start();
    }

    /** True while music is wanted. */
    public boolean active() {
        return active;
    }

    public void begin(int paragraph) {
        if (!active) {
            active = true;
            if (DirectorLog.format4) DirectorLog.media("media.state", "app", "steer_music", "state", "playing");
            startRendering();
            // The tuned volume comes in over 1.5 s once rendering has resumed.
            music.set(0, tunedVolume(), 1.5f);
        }
        // Cued on the paragraph actually playing.
        lastParagraph = -1;
        apply(paragraph, 2.5f);
    }

    /**
     * Sets the context and plans at once; once the plan is in place, the given paragraph is
     * cued again if music is still active.
     */
    public void choose(String text, String bookId, List<String> paras, SceneDirector.Context ctx,
                int paragraph, List<SceneDirector.Heard> heard) {
        planned = null; // the context just changed, so the old plan no longer answers
        prepare(bookId, paras, ctx.withHint(text), heard,
                () -> {
                    if (!active) return;
                    lastParagraph = -1;
                    apply(paragraph, 2.0f);
                });
    }

    /** The mood most recently applied. */
    public String currentMood() {
        return currentMood;
    }

    public String currentScene() {
        return currentScene;
    }

    /**
     * The library packaged in the APK's assets. {@code null} when absent.
     *
     * <p>Bibliothèque packagée dans les assets de l'APK.</p>
     */
    public static String bundledLibrary(Context context) {
        // Any failure opening or reading the asset gives null.
        try (InputStream in = context.getAssets().open("music/scenes.txt")) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception any) {
            return null;
        }
    }

    /**
     * Seconds from now to the next musical grid point, estimated from what the listener is
     * hearing — or {@code 0} when there is no music to align to or the grid point is more than
     * half a beat away.
     *
     * <p>The listener's time is the engine's time minus the audio written to the track but not
     * yet played.</p>
     */
    public double gapToBeat(double lookaheadSec) {
        if (!active || !rendering) return 0;
        float tempo = music.tempo();
        if (tempo <= 0f) return 0;
        double beat = 60.0 / tempo;
        double lagSec = 0;
        try {
            // The head position is an int that wraps, so masking reads it as an unsigned 32-bit
            // count.
            long head = track.getPlaybackHeadPosition() & 0xFFFFFFFFL;
            // These are frames written but not yet played, clamped at zero. 6000 of them is 0.125
            // s of lag.
            lagSec = Math.max(0L, written - head) / (double) RATE;
        } catch (IllegalStateException ended) {
            // the track stopped between two reads; no lag is assumed
        }
        // The grid point is searched from the listener's time plus the lookahead.
        double gridSec = music.nextGrid(music.time() - lagSec + lookaheadSec, 4);
        // At 120 bpm a beat is 0.5 s, so only a grid point within 0.25 s is returned.
        return gridSec <= beat * 0.5 ? gridSec : 0;
    }

    /**
     * Follows the paragraph being spoken and moves layer 2 while the voice speaks.
     */
    public void heard(int paragraph, double start, double end) {
        if (!active) return;
        if (paragraph != lastParagraph) apply(paragraph, 4.0f);
        if (unduck != null) main.removeCallbacks(unduck);
        // Each phrase first brings layer 2 to 1.0 over 0.25 s, after dropping any change still
        // pending.
        music.set(2, 1.0f, 0.25f);
        double dur = end - start;
        // Only a phrase of at least 0.9 s gets the later change, shortly after it starts.
        if (dur >= 0.9) {
            final double gap = dur;
            // The ramp lasts 40% of the phrase, capped at 0.6 s, so a 1 s phrase ramps over 0.4 s.
            unduck = () -> music.set(2, 0.35f, (float) Math.min(0.6, gap * 0.4));
            // The delay counts from now, so a phrase starting 2 s ahead changes at 2.1 s.
            main.postDelayed(unduck, (long) ((start + 0.1) * 1000));
        }
    }

    public void pause() {
        if (!active) return;
        active = false;
        if (DirectorLog.format4) DirectorLog.media("media.state", "app", "steer_music", "state", "paused");
        if (unduck != null) main.removeCallbacks(unduck);
        // Fade rather than cut, then stop rendering if still paused.
        // Fondu puis arrêt du rendu.
        music.set(0, 0f, 0.6f);
        // Waits past the 0.6 s fade. A begin() in the meantime keeps the track rendering.
        main.postDelayed(() -> { if (!active) stopRendering(); }, 700);
    }

    /**
     * Extracts features and plans on the worker thread — reusing the cached features when the
     * book is unchanged.
     *
     * @param onReady run on the UI thread once the plan is in place.
     */
    public void prepare(String bookId, List<String> paras, SceneDirector.Context ctx,
                 List<SceneDirector.Heard> heard, Runnable onReady) {
        // The key records whether heard was given, so plans made with and without it never match.
        String key = bookId + "|" + ctx.key() + "|" + (heard != null);
        // When already planned, onReady runs at once on the caller's thread instead of being
        // posted.
        if (key.equals(planned)) {
            if (onReady != null) onReady.run();
            return;
        }
        // Cached features are reused only for the same book with the same paragraph count.
        SceneDirector.Features cached = bookId.equals(featuresId) && features != null
                && features.count() == paras.size() ? features : null;
        List<SceneDirector.Scene> lib = scenes;
        queue.execute(() -> {
            long t0 = System.nanoTime();
            SceneDirector.Features f = cached != null ? cached : new SceneDirector.Features(paras);
            List<SceneDirector.Cue> fresh = SceneDirector.plan(paras, lib, ctx, heard, f);
            int moves = 0;
            for (SceneDirector.Cue c : fresh) if (c.changed) moves++;
            Log.i(TAG, "music: " + fresh.size() + " paragraphs planned in "
                    + (System.nanoTime() - t0) / 1_000_000 + " ms, " + moves + " scenes, "
                    + (heard != null ? "director + words" : "words")
                    + (ctx.hint != null ? ", " + ctx.hint : ""));
            // Results are published on the main thread, so cues, features and planned are only
            // written there.
            main.post(() -> lambdaPlayFeatures(this, fresh, f, bookId, key, ctx, onReady));
        });
    }

    static void lambdaPlayFeatures(StoryMusic m, List<SceneDirector.Cue> fresh, SceneDirector.Features f,
            String bookId, String key, SceneDirector.Context ctx, Runnable onReady) {
        m.cues = fresh;
        m.features = f;
        m.featuresId = bookId;
        m.planned = key;
        m.plannedHint = ctx.hint;
        m.lastParagraph = -1; // the cue we are on may have moved under us
        if (onReady != null) onReady.run();
    }

    /** Loads the learned tuning from the given file, which later reactions are saved to. */
    public void setTuningFile(File dir) {
        tuningFile = dir;
        tuning = MusicTuning.load(dir);
    }

    public void setVolume(float v) {
        volume = v;
        if (active) music.set(0, tunedVolume(), 0.3f);
    }

    /** The gain learned for the current mood, on top of the user's own volume. */
    private float tunedVolume() {
        // For example, volume 0.6 with a learned gain of 1.2 gives 0.72.
        return volume * (currentMood != null ? tuning.gain(currentMood) : 1f);
    }

    /** Stops the music: the scene ends, the volume fades, and rendering stops if still inactive. */
    public void stop() {
        if ((active || currentScene != null) && DirectorLog.format4) DirectorLog.media("media.state", "app", "steer_music", "state", "stopped");
        active = false;
        if (unduck != null) main.removeCallbacks(unduck);
        // A null scene ends the playing one over 0.3 s.
        music.play(null, 0.3f);
        music.set(0, 0f, 0.3f);
        currentScene = null;
        // Rendering stops after the fade.
        // Arrêt du rendu après le fondu.
        main.postDelayed(() -> { if (!active) stopRendering(); }, 500);
    }

    private void stopRendering() {
        // The render loop parks on its next pass. The track is paused, not stopped or flushed.
        rendering = false;
        try { track.pause(); } catch (IllegalStateException ignored) {}
    }

    private void startRendering() {
        if (rendering) return;
        try {
            track.play();
        } catch (IllegalStateException dead) {
            Log.w(TAG, "music: the track would not play", dead);
            return;
        }
        // Set under the lock and followed by notifyAll so the waiting render loop wakes.
        synchronized (lock) {
            rendering = true;
            lock.notifyAll();
        }
    }

    /** Render loop: waits while not rendering, otherwise renders chunks into the track. */
    private void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_AUDIO);
        // Interleaved stereo uses two floats per frame.
        float[] chunk = new float[CHUNK * 2];
        try {
            while (!Thread.interrupted()) {
                // Blocks here whenever rendering is off, without spinning.
                synchronized (lock) {
                    while (!rendering) lock.wait();
                }
                music.render(chunk, CHUNK);
                // The blocking write paces the loop to playback.
                int wrote = track.write(chunk, 0, chunk.length, AudioTrack.WRITE_BLOCKING);
                // write counts floats, and halving gives frames: 1920 floats are 960 frames.
                if (wrote > 0) written += wrote / 2;
            }
        } catch (InterruptedException ignored) {
        } catch (IllegalStateException gone) {
            // An IllegalStateException from the track ends the render loop for good.
            Log.w(TAG, "music", gone);
        }
    }

    private void apply(int n, float bars) {
        lastParagraph = n;
        if (cues.isEmpty()) return;
        // Out-of-range paragraphs clamp to the nearest cue. 12 with 10 cues uses cue 9, and -1
        // uses cue 0.
        SceneDirector.Cue c = cues.get(Math.max(0, Math.min(n, cues.size() - 1)));
        // Compared before the scene override and recorded after it.
        boolean sameMood = c.mood.equals(currentMood);
        currentMood = c.mood;
        String name = scene(c);
        // The scene restarts only on a change. currentScene is updated even when play reports an
        // error.
        if (!name.equals(currentScene)) {
            currentScene = name;
            String err = music.play(name, bars);
            if (err != null) Log.w(TAG, "music: " + err);
            else Log.i(TAG, "music: paragraph " + n + " -> " + name
                    + " (" + c.mood + ", intensity " + c.intensity + ")");
        }
        // A new mood brings its tuned volume in over 3 s.
        if (!sameMood && active) music.set(0, tunedVolume(), 3f);
        // Layer 1 follows the cue's intensity as adjusted by the tuning for its mood.
        music.set(1, tuning.intensity(c.intensity, c.mood), 3f);
        if (c.accent) music.accent(0.8f);
    }

    /** The scene a cue will actually play, after the learned preference for its mood. */
    public String scene(SceneDirector.Cue c) {
        // Only a plan made without a context hint is re-routed.
        if (planned == null || plannedHint != null) return c.scene;
        String pick = tuning.preferredScene(c.mood);
        if (pick == null) return c.scene;
        for (SceneDirector.Scene s : scenes) if (s.name.equals(pick)) return pick;
        return c.scene; // a preference for a scene that no longer exists goes nowhere
    }

    /**
     * Files a reaction under the current mood and saves the tuning on the worker thread.
     */
    public void react(MusicTuning.Reaction reaction) {
        if (currentMood == null) return;
        // Filed now, while the mood is right; the disk write happens later.
        tuning.note(reaction, currentMood);
        // Saves run on the planning queue, after any plans queued before them.
        if (tuningFile != null) queue.execute(() -> tuning.save(tuningFile));
    }
}
