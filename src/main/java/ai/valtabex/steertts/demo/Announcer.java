package ai.valtabex.steertts.demo;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Speaks short announcements (messages, meetings, replies, game lines) in the user's voice,
 * one after another. Reading aloud waits while it speaks, and other apps' sound is ducked.
 *
 * <p>{@code now} cuts off whatever is being said and speaks at once; otherwise the
 * announcement waits its turn. The done callback always comes, on a worker thread: ok is false
 * when the announcement was cut off or could not be spoken.
 */
final class Announcer {

    private static final String TAG = "SteerTTS";

    /** An announcement has ended; {@code ok} when it was spoken to the end. */
    public interface Done extends Runnable {
        void done(boolean ok);

        @Override
        default void run() {
            done(true);
        }
    }

    private static Announcer instance;

    public static synchronized Announcer get(Context ctx) {
        if (instance == null) {
            Context app = ctx.getApplicationContext();
            instance = new Announcer(app != null ? app : ctx);
        }
        return instance;
    }

    private static final class Item {
        final Speech speech;
        final String source;
        final Done done;
        final Runnable said;     // logs the end; null while the log is off
        volatile boolean over;
        boolean ended;

        Item(Speech speech, String source, Done done, Runnable said) {
            this.speech = speech;
            this.source = source;
            this.done = done;
            this.said = said;
        }
    }

    private final Context app;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> new Thread(r, "steertts-announcer"));
    private final AudioFocusRequest focus;
    /** Guards items and the writes into the player. */
    private final Object lock = new Object();
    /** Waiting or speaking, oldest first. */
    private final List<Item> items = new ArrayList<>();
    private volatile Item synthesizing;
    private volatile SteerTTS engine;
    private Player player;

    private Announcer(Context app) {
        this.app = app;
        Smooth.on = Style.load(app).smooth;
        focus = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK)
                .setAudioAttributes(new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_ASSISTANT)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).build())
                .build();
    }

    public void say(Speech speech, String source, boolean now, Done done) {
        Item it = new Item(speech, source, done, DirectorLog.say(app, speech.text(), source, null));
        List<Item> cut = new ArrayList<>();
        boolean first;
        synchronized (lock) {
            if (now) cut.addAll(items);
            for (Item c : cut) c.over = true;
            if (now && player != null) player.flush();
            first = items.size() == cut.size();
            items.add(it);
        }
        for (Item c : cut) end(c, false);
        if (cut.contains(synthesizing)) cancelEngine();
        if (first) {
            // Reading waits, other apps duck.
            Narrator.get(app).hold();
            ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).requestAudioFocus(focus);
        }
        worker.execute(() -> speak(it));
    }

    public void say(String text, String source, boolean now, Done done) {
        say(new Speech().add(text), source, now, done);
    }

    public void say(String text, String source, boolean now, Runnable done) {
        say(new Speech().add(text), source, now, done == null ? null : ok -> done.run());
    }

    /** Whether something is being said or waits to be. */
    public boolean speaking() {
        synchronized (lock) {
            return !items.isEmpty();
        }
    }

    /** Silences the announcement and drops the ones waiting. */
    public void stop() {
        List<Item> cut;
        synchronized (lock) {
            cut = new ArrayList<>(items);
            for (Item c : cut) c.over = true;
            if (player != null) player.flush();
        }
        if (cut.contains(synthesizing)) cancelEngine();
        for (Item c : cut) end(c, false);
    }

    private void cancelEngine() {
        SteerTTS t = engine;
        if (t != null) t.cancel();
    }

    /** On the worker: one announcement, part by part and sentence by sentence. */
    private void speak(Item it) {
        if (it.over) return;
        SteerTTS t;
        try {
            t = Narrator.engine(app);
        } catch (IOException | RuntimeException | LinkageError e) {
            Log.e(TAG, "announcer: the voice would not start", e);
            end(it, false);
            return;
        }
        engine = t;
        Player p;
        synchronized (lock) {
            if (player == null) player = new Player();
            p = player;
        }
        synthesizing = it;
        t.resetCancel();
        Style authored = Style.load(app);
        String voice = SteerTtsService.resolveVoice(t, null, authored.voice);
        boolean whole = true;
        parts:
        for (Speech.Part part : it.speech.parts) {
            String text = part.text.trim();
            if (!text.isEmpty()) {
                Style s = Narrator.styled(ContextStyler.decide(app, authored, text, it.source), part.mood);
                String v = part.voice != null && t.voiceGender(part.voice) != null ? part.voice : voice;
                float rate = Math.max(0.25f, Math.min(4f, s.pace));
                for (String sentence : SteerTtsService.sentences(Spoken.say(text))) {
                    float[] wave = t.synthesize(Expression.bmp(sentence), v, s.tagOrNull(), s.ctrl(),
                            rate, false);
                    // A cancel meant for the narrator's reading can land here: try once more.
                    if (wave == null && !it.over) {
                        t.resetCancel();
                        wave = t.synthesize(Expression.bmp(sentence), v, s.tagOrNull(), s.ctrl(),
                                rate, false);
                    }
                    if (wave == null || !write(it, p, wave)) {
                        whole = false;
                        break parts;
                    }
                }
            }
            int n = part.pauseAfterMs * SteerTTS.SAMPLE_RATE / 1000;
            if (n > 0 && !write(it, p, new float[n])) {
                whole = false;
                break;
            }
        }
        synthesizing = null;
        boolean spoken = whole;
        synchronized (lock) {
            if (!it.over) {
                p.end(() -> end(it, spoken));
                return;
            }
        }
        end(it, false);
    }

    private boolean write(Item it, Player p, float[] pcm) {
        synchronized (lock) {
            if (it.over) return false;
            p.write(pcm);
            return true;
        }
    }

    /** An announcement is over: logged, called back, and the speaker handed back after the last. */
    private void end(Item it, boolean ok) {
        boolean last;
        synchronized (lock) {
            if (it.ended) return;
            it.ended = true;
            it.over = true;
            items.remove(it);
            last = items.isEmpty();
        }
        if (it.said != null) it.said.run();
        if (it.done != null) {
            try {
                it.done.done(ok);
            } catch (RuntimeException e) {
                Log.w(TAG, "announcer: callback", e);
            }
        }
        if (last) main.post(this::idle);
    }

    private void idle() {
        if (speaking()) return;
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocusRequest(focus);
        Narrator.get(app).release();
    }
}
