package ai.valtabex.steertts.demo;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The process-wide reader of one open {@link Doc}: plays it sentence by sentence through the
 * speech engine, keeps the position, and carries the music under it.
 *
 * <p>Driven from the main thread; calls from other threads are posted there. Sentences are
 * rendered on a worker a few seconds ahead of what is heard ({@link RenderAhead}), and each one
 * becomes the position when it starts to be heard. Listeners hear of every change on the main
 * thread.
 */
final class Narrator {

    private static final String TAG = "SteerTTS";

    /** Told on the main thread whenever the document, the position or the state changes. */
    public interface Listener {
        void changed();
    }

    private static Narrator instance;
    private static volatile SteerTTS engine;

    public static synchronized Narrator get(Context ctx) {
        if (instance == null) {
            Context app = ctx.getApplicationContext();
            instance = new Narrator(app != null ? app : ctx);
        }
        return instance;
    }

    /** The one speech engine of the process, loaded on first use; the narrator, the announcer and
     *  audio exports all speak through it. */
    static synchronized SteerTTS engine(Context ctx) throws IOException {
        if (engine == null) engine = new SteerTTS(SteerTTS.installModel(ctx).getPath(), 0);
        return engine;
    }

    private final Context app;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final SharedPreferences prefs;
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    /** Renders the speech; one run at a time, and a stale run stops at its next step. */
    private final ExecutorService voice = Executors.newSingleThreadExecutor(r -> new Thread(r, "steertts-narrator"));
    /** Music planning and library reads, kept off the main thread. */
    private final ExecutorService io = Executors.newSingleThreadExecutor(r -> new Thread(r, "steertts-narrator-io"));
    private final RenderAhead ahead = new RenderAhead();
    private final SentenceTimes times = new SentenceTimes();
    private final AudioFocusRequest focus;

    /** Guards gen, written and marks together with the writes into the player. */
    private final Object lock = new Object();
    private volatile int gen;           // bumped whenever queued or coming audio must go
    private long written;               // samples handed to the player, ever
    private final List<long[]> marks = new ArrayList<>(); // {sentence, written before its mark}
    private volatile boolean rendering;
    private Player player;

    private Doc doc;
    private int position;
    private boolean wanted;             // reading, or waiting to read on
    private boolean preparing;
    private boolean focusLost, announcing;
    private Runnable ended;             // a one-off document's end
    private long prevAt = Long.MIN_VALUE / 2;   // no earlier press, even just after boot

    private volatile float pace;
    private volatile boolean natural, dialogueVoice;

    private int sleep = -1;             // -1 off, 0 at the end of the document, else minutes
    private long sleepAt;
    private final Runnable sleeper = this::sleepNow;

    private StoryMusic music;
    private boolean musicTried;
    private String choice;              // music chosen for the open document; null follows the story

    private Narrator(Context app) {
        this.app = app;
        prefs = app.getSharedPreferences("narrator", Context.MODE_PRIVATE);
        pace = prefs.getFloat("pace", 1f);
        natural = prefs.getBoolean("natural", true);
        dialogueVoice = prefs.getBoolean("dialogue", true);
        Smooth.on = Style.load(app).smooth;
        Player.initTap(app);
        focus = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                .setAudioAttributes(new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_MEDIA)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).build())
                .setOnAudioFocusChangeListener(this::focusChanged, main)
                .build();
    }

    // --- the document -------------------------------------------------------------------------

    public void addListener(Listener l) {
        if (!listeners.contains(l)) listeners.add(l);
    }

    public void removeListener(Listener l) {
        listeners.remove(l);
    }

    public Doc doc() {
        return doc;
    }

    /** Opens a document, stopping the one before. The document already open stays as it is. */
    public void open(Doc d) {
        if (!onMain(() -> open(d))) return;
        if (d == null || (doc != null && doc.id.equals(d.id))) return;
        take(d, null);
    }

    /** Opens a one-off document; {@code ended} runs when it has been read to the end. */
    public void openTransient(Doc d, Runnable ended) {
        if (!onMain(() -> openTransient(d, ended))) return;
        take(d, ended);
    }

    /** The next part of a one-off reading, read on at once without letting go of the speaker. */
    public void continueTransient(Doc d, Runnable ended) {
        if (!onMain(() -> continueTransient(d, ended))) return;
        halt();
        doc = d;
        this.ended = ended;
        position = 0;
        choice = null;
        if (playing()) start(0);
        else play();
        changed();
    }

    public void close() {
        if (!onMain(this::close)) return;
        if (doc == null) return;
        leave();
        if (music != null) music.stop();
        doc = null;
        ended = null;
        position = 0;
        setSleep(-1);
        changed();
    }

    private void take(Doc d, Runnable end) {
        if (doc != null) leave();
        if (music != null) music.stop();
        doc = d;
        ended = end;
        // A finished document opens past its end, so it shows as finished until played again.
        position = d.done ? d.sentences.size() : d.pos;
        choice = d.transient_ ? null : prefs.getString("music_choice:" + d.id, null);
        d.opened = System.currentTimeMillis();
        d.savePos(app);
        changed();
    }

    /** Stops reading the open document and keeps its place. */
    private void leave() {
        halt();
        wanted = false;
        preparing = false;
        focusLost = false;
        abandonFocus();
        if (doc != null && !doc.sentences.isEmpty()) {
            doc.pos = Math.min(position, doc.sentences.size() - 1);
            doc.savePos(app);
        }
    }

    // --- transport ----------------------------------------------------------------------------

    public void play() {
        if (!onMain(this::play)) return;
        if (doc == null || doc.sentences.isEmpty() || playing()) return;
        if (position >= doc.sentences.size()) {
            position = 0;
            doc.done = false;
        }
        // Play while another sound holds the speaker asks for it back.
        if (!wanted || focusLost) {
            wanted = true;
            focusLost = false;
            ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).requestAudioFocus(focus);
        }
        if (playing()) {
            start(position);
            startMusic();
        }
        changed();
        ReaderService.update(app);
    }

    public void pause() {
        if (!onMain(this::pause)) return;
        if (!wanted) return;
        leave();
        if (music != null) music.pause();
        changed();
    }

    public void toggle() {
        if (!onMain(this::toggle)) return;
        if (wanted) pause();
        else play();
    }

    public void next() {
        if (!onMain(this::next)) return;
        if (doc != null && position + 1 < doc.sentences.size()) seek(position + 1);
    }

    /** Says the sentence again; twice in a row, or while paused, goes to the one before. */
    public void prev() {
        if (!onMain(this::prev)) return;
        if (doc == null) return;
        long now = SystemClock.uptimeMillis();
        boolean twice = now - prevAt < 3000;
        prevAt = now;
        seek(playing() && !twice ? position : position - 1);
    }

    public void seek(int i) {
        if (!onMain(() -> seek(i))) return;
        if (doc == null || doc.sentences.isEmpty()) return;
        position = Math.max(0, Math.min(i, doc.sentences.size() - 1));
        doc.pos = position;
        doc.done = false;
        doc.savePos(app);
        if (playing()) start(position);
        changed();
    }

    /** Reading, and heard (or about to be). */
    public boolean playing() {
        return wanted && !focusLost && !announcing;
    }

    /** Reading, but held for a moment: another sound has the speaker, or an announcement. */
    public boolean suspended() {
        return wanted && (focusLost || announcing);
    }

    /** Reading was asked for and the first sentence is not heard yet. */
    public boolean preparing() {
        return preparing;
    }

    /** The sentence being heard, or the one reading goes on from; past the end once finished. */
    public int position() {
        return position;
    }

    // --- settings -----------------------------------------------------------------------------

    /** The reading speed, times the voice's own pace. */
    public float pace() {
        return pace;
    }

    public void setPace(float p) {
        if (!onMain(() -> setPace(p))) return;
        pace = Math.max(0.5f, Math.min(3f, p));
        prefs.edit().putFloat("pace", pace).apply();
        rerender();
        changed();
    }

    /** Delivery planned across sentences, as narrators read. */
    public boolean natural() {
        return natural;
    }

    public void setNatural(boolean on) {
        if (!onMain(() -> setNatural(on))) return;
        natural = on;
        prefs.edit().putBoolean("natural", on).apply();
        rerender();
    }

    /** Dialogue in a second voice, characters in voices of their own. */
    public boolean dialogueVoice() {
        return dialogueVoice;
    }

    public void setDialogueVoice(boolean on) {
        if (!onMain(() -> setDialogueVoice(on))) return;
        dialogueVoice = on;
        prefs.edit().putBoolean("dialogue", on).apply();
        rerender();
    }

    /** When a document ends, the next unfinished one in the library starts. */
    public boolean autoNext() {
        return prefs.getBoolean("auto_next", false);
    }

    public void setAutoNext(boolean on) {
        prefs.edit().putBoolean("auto_next", on).apply();
    }

    // --- music --------------------------------------------------------------------------------

    /** The music layer; null when the app has no music library. */
    public synchronized StoryMusic music() {
        if (music == null && !musicTried) {
            musicTried = true;
            String library = StoryMusic.bundledLibrary(app);
            if (library != null) {
                try {
                    StoryMusic m = new StoryMusic(library);
                    m.setTuningFile(new File(app.getFilesDir(), "music"));
                    m.setVolume(musicVolume());
                    music = m;
                } catch (RuntimeException | LinkageError e) {
                    Log.w(TAG, "music: not available", e);
                }
            }
        }
        return music;
    }

    /** Music under the reading: on, and not turned off for the open document. */
    public boolean musicOn() {
        return prefs.getBoolean("music", false)
                && (doc == null || !prefs.getStringSet("music_off", new HashSet<>()).contains(doc.id));
    }

    public void setMusicOn(boolean on) {
        if (!onMain(() -> setMusicOn(on))) return;
        prefs.edit().putBoolean("music", on).apply();
        if (on) {
            if (playing()) startMusic();
        } else if (music != null) {
            music.stop();
        }
        changed();
    }

    /** Turns the music off, or back on, for one book only. */
    public void setMusicOffBook(String bookId, boolean off) {
        if (!onMain(() -> setMusicOffBook(bookId, off))) return;
        Set<String> books = new HashSet<>(prefs.getStringSet("music_off", new HashSet<>()));
        if (off) books.add(bookId);
        else books.remove(bookId);
        prefs.edit().putStringSet("music_off", books).apply();
        if (doc != null && doc.id.equals(bookId)) {
            if (off && music != null) music.stop();
            else if (!off && playing()) startMusic();
        }
        changed();
    }

    public float musicVolume() {
        return prefs.getFloat("music_volume", 0.6f);
    }

    public void setMusicVolume(float v) {
        prefs.edit().putFloat("music_volume", v).apply();
        StoryMusic m = music;
        if (m != null) m.setVolume(v);
    }

    /** The music chosen for the open document: a scene or mood, or null when it follows the story. */
    public String musicChoice() {
        return choice;
    }

    /** The scene playing now, or null. */
    public String musicScene() {
        StoryMusic m = music;
        return m != null && m.active() ? m.currentScene() : null;
    }

    /**
     * Chooses the music: a scene or mood name, or null to follow the story.
     * {@code remember} keeps the choice for this document the next time it is opened.
     */
    public void chooseMusic(String pick, boolean remember) {
        if (!onMain(() -> chooseMusic(pick, remember))) return;
        choice = pick;
        if (doc == null) return;
        if (remember && !doc.transient_) {
            if (pick == null) prefs.edit().remove("music_choice:" + doc.id).apply();
            else prefs.edit().putString("music_choice:" + doc.id, pick).apply();
        }
        if (playing()) startMusic();
        changed();
    }

    private void startMusic() {
        Doc d = doc;
        if (d == null || !musicOn()) return;
        StoryMusic m = music();
        if (m == null) return;
        String c = choice;
        io.execute(() -> planMusic(this, d, c, m));
    }

    /** Off the main thread: the planner's moods per paragraph, unless a choice fixes the music. */
    static void planMusic(Narrator n, Doc d, String pick, StoryMusic m) {
        List<SceneDirector.Heard> heard = null;
        if (pick == null && n.natural) {
            try {
                heard = Director.music(n.app, d);
            } catch (RuntimeException | LinkageError e) {
                Log.w(TAG, "music: no planner", e);
            }
        }
        List<SceneDirector.Heard> planned = heard;
        n.main.post(() -> startPlannedMusic(n, d, m, planned));
    }

    /** Back on the main thread: the music is planned for the document and starts where reading is. */
    @SuppressWarnings("unchecked")
    static void startPlannedMusic(Narrator n, Doc d, StoryMusic m, List heard) {
        if (d != n.doc || !n.playing() || !n.musicOn()) return;
        SceneDirector.Context scene = new SceneDirector.Context(d.kind, n.sleep >= 0, false, n.choice);
        m.prepare(d.id, d.paragraphs, scene, (List<SceneDirector.Heard>) heard, () -> {
            if (d == n.doc && n.playing() && n.musicOn()) m.begin(n.paragraph());
        });
    }

    private int paragraph() {
        if (doc == null || doc.paraOf.length == 0) return 0;
        return doc.paraOf[Math.min(position, doc.paraOf.length - 1)];
    }

    // --- sleep timer --------------------------------------------------------------------------

    /** Stops reading after {@code min} minutes; 0 at the end of the document, -1 turns it off. */
    public void setSleep(int min) {
        if (!onMain(() -> setSleep(min))) return;
        main.removeCallbacks(sleeper);
        sleep = Math.max(-1, min);
        if (sleep > 0) {
            sleepAt = SystemClock.uptimeMillis() + sleep * 60_000L;
            main.postAtTime(sleeper, sleepAt);
        }
    }

    /** "25 min", "End of story", or null when no timer is set. */
    public String sleepLabel() {
        if (sleep < 0) return null;
        if (sleep == 0) return "End of story";
        long left = sleepAt - SystemClock.uptimeMillis();
        return Math.max(1, (left + 59_999) / 60_000) + " min";
    }

    /** The timer ran out: reading stops once the sentence being heard is over. */
    private void sleepNow() {
        sleep = -1;
        if (!playing() || player == null) {
            pause();
            return;
        }
        int g;
        synchronized (lock) {
            g = ++gen;
            player.dropFromNextMark();
            player.mark(() -> {
                if (g == gen) pause();
            });
        }
        cancelEngine();
        changed();
    }

    // --- rendering ----------------------------------------------------------------------------

    private Player player() {
        synchronized (lock) {
            if (player == null) player = new Player(AudioAttributes.USAGE_MEDIA);
            return player;
        }
    }

    /** Starts a fresh run from sentence {@code from}; whatever was queued goes. */
    private void start(int from) {
        halt();
        preparing = true;
        int g = gen;
        Doc d = doc;
        player();
        voice.execute(() -> perform(g, d, from));
    }

    /** Drops the queued audio and stops the run in progress. */
    private void halt() {
        synchronized (lock) {
            gen++;
            if (player != null) player.flush();
        }
        cancelEngine();
    }

    /** A setting changed while reading: the sentence being heard plays out and the rest is made again. */
    private void rerender() {
        if (!playing() || player == null || doc == null) return;
        int from = -1, g;
        synchronized (lock) {
            g = ++gen;
            long handed = written - player.pendingSamples();
            if (player.dropFromNextMark()) {
                // The first mark still queued is the first sentence not yet reached.
                for (long[] m : marks) if (m[1] >= handed) { from = (int) m[0]; break; }
            }
            if (from < 0) {
                player.flush();
                from = position;
            }
        }
        cancelEngine();
        Doc d = doc;
        int f = from;
        voice.execute(() -> perform(g, d, f));
    }

    private void cancelEngine() {
        SteerTTS t = engine;
        if (rendering && t != null) t.cancel();
    }

    /** On the worker: renders from sentence {@code from} while this run is current. */
    private void perform(int g, Doc d, int from) {
        if (g != gen) return;
        Performance perf;
        try {
            SteerTTS t = engine(app);
            t.resetCancel();
            perf = new Performance(app, t, d, natural, dialogueVoice, pace);
        } catch (IOException | RuntimeException | LinkageError e) {
            Log.e(TAG, "narrator: the voice would not start", e);
            main.post(() -> failed(g));
            return;
        }
        Player p = player();
        synchronized (lock) {
            if (g != gen) return;
            marks.clear();
        }
        for (int i = from; i < d.sentences.size(); i++) {
            if (!room(g, p, d.sentences.get(i).length())) return;
            final int k = i;
            // samples, first voiced sample, quiet tail
            long[] clock = {0, -1, 0};
            synchronized (lock) {
                if (g != gen) return;
                marks.add(new long[]{k, written});
                p.mark(() -> reached(g, k));
            }
            // A new paragraph waits for the music's next beat.
            StoryMusic m = music;
            if (m != null && m.active() && (k == 0 || d.paraOf[k] != d.paraOf[k - 1])) {
                double beat = m.gapToBeat(p.queuedSeconds());
                if (beat > 0 && !emit(g, clock, new float[(int) (beat * SteerTTS.SAMPLE_RATE)])) return;
            }
            long t0 = System.nanoTime();
            rendering = true;
            try {
                perf.sentence(k, pcm -> emit(g, clock, pcm));
            } catch (RuntimeException e) {
                Log.e(TAG, "narrator: sentence " + k, e);
                main.post(() -> failed(g));
                return;
            } finally {
                rendering = false;
            }
            if (g != gen) return;
            double rate = SteerTTS.SAMPLE_RATE;
            ahead.rendered((System.nanoTime() - t0) / 1e9, clock[0] / rate,
                    d.sentences.get(k).length(), pace);
            times.set(k, Math.max(0, clock[1]) / rate, (clock[0] - clock[2]) / rate);
        }
        synchronized (lock) {
            if (g == gen) p.mark(() -> finished(g));
        }
    }

    /** Waits until the buffer wants more; false when the run went stale. */
    private boolean room(int g, Player p, int chars) {
        double target = ahead.target(ahead.estimate(chars, pace));
        try {
            while (p.queuedSeconds() > target) {
                if (g != gen) return false;
                Thread.sleep(100);
            }
        } catch (InterruptedException e) {
            return false;
        }
        return g == gen;
    }

    /** Hands audio of run g to the player, keeping the sentence's clock. */
    private boolean emit(int g, long[] clock, float[] pcm) {
        synchronized (lock) {
            if (g != gen) return false;
            player.write(pcm);
            written += pcm.length;
        }
        if (clock[1] < 0) {
            for (int i = 0; i < pcm.length; i++) {
                if (Math.abs(pcm[i]) >= 0.003f) {
                    clock[1] = clock[0] + i;
                    break;
                }
            }
        }
        clock[2] = SentenceTimes.trailingSilence(pcm, clock[2]);
        clock[0] += pcm.length;
        return true;
    }

    /** Sentence k starts to be heard. */
    private void reached(int g, int k) {
        if (g != gen || doc == null || k >= doc.sentences.size()) return;
        preparing = false;
        position = k;
        doc.pos = k;
        doc.savePos(app);
        DirectorLog.sentence(doc, k);
        StoryMusic m = music;
        if (m != null && m.active()) {
            double[] t = times.get(k);
            m.heard(doc.paraOf[k], t != null ? t[0] : 0, t != null ? t[1] : 0);
        }
        changed();
    }

    /** The last sentence has been heard. */
    private void finished(int g) {
        if (g != gen || doc == null) return;
        Doc d = doc;
        position = d.sentences.size();
        if (ended != null) {
            // A one-off reading decides for itself whether it goes on.
            preparing = true;
            changed();
            ended.run();
            return;
        }
        d.done = true;
        d.pos = position;
        d.savePos(app);
        halt();
        wanted = false;
        preparing = false;
        abandonFocus();
        if (music != null) music.stop();
        if (sleep == 0) setSleep(-1);
        else if (autoNext()) playNext(d);
        changed();
    }

    private void playNext(Doc done) {
        io.execute(() -> {
            List<Doc.Meta> up = Doc.upNext(app, done.id);
            Doc next = up.isEmpty() ? null : Doc.load(app, up.get(0).id);
            if (next != null) main.post(() -> {
                // Only if nothing else was opened or played meanwhile.
                if (doc == done && !wanted) {
                    open(next);
                    play();
                }
            });
        });
    }

    private void failed(int g) {
        if (g != gen) return;
        wanted = false;
        preparing = false;
        abandonFocus();
        if (music != null) music.pause();
        changed();
    }

    // --- what else wants the speaker ----------------------------------------------------------

    /** The announcer is about to speak: reading waits until it is done. */
    void hold() {
        if (!onMain(this::hold)) return;
        if (announcing) return;
        boolean was = playing();
        announcing = true;
        if (was) suspend();
    }

    /** The announcer is done. */
    void release() {
        if (!onMain(this::release)) return;
        if (!announcing) return;
        announcing = false;
        resume();
    }

    private void focusChanged(int change) {
        switch (change) {
            case AudioManager.AUDIOFOCUS_LOSS:
                pause();
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                // Speech is not ducked under other sound: it waits.
                if (!wanted || focusLost) break;
                boolean was = playing();
                focusLost = true;
                if (was) suspend();
                break;
            case AudioManager.AUDIOFOCUS_GAIN:
                if (!focusLost) break;
                focusLost = false;
                resume();
                break;
        }
    }

    private void suspend() {
        halt();
        preparing = false;
        if (music != null) music.pause();
        changed();
    }

    /** Reading goes on from the sentence it stopped in. */
    private void resume() {
        if (!playing() || doc == null) {
            changed();
            return;
        }
        if (position >= doc.sentences.size()) position = 0;
        start(position);
        startMusic();
        changed();
    }

    private void abandonFocus() {
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocusRequest(focus);
    }

    private void changed() {
        DirectorLog.reading(app, playing(), suspended(), doc, position, pace);
        for (Listener l : listeners) l.changed();
    }

    /** True on the main thread; elsewhere r is posted there and false comes back. */
    private boolean onMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) return true;
        main.post(r);
        return false;
    }

    /** A style with a mood's tag and control shifts, unless the style keeps to its settings. */
    static Style styled(Style base, Expression.Mood mood) {
        if (mood == null || mood.neutral() || !base.contextual) return base;
        Style s = base.copy();
        if (mood.tag != null) s.tag = mood.tag;
        for (Map.Entry<String, Float> e : mood.ctrl.entrySet()) s.add(e.getKey(), e.getValue());
        return s;
    }

    /**
     * How a document sounds: each sentence in its segments, voices, moods and planned delivery,
     * with the pauses between them. Live reading and audio exports both render through it.
     */
    static final class Performance {

        /** Where the audio goes; false stops the performance. */
        interface Out {
            boolean write(float[] pcm);
        }

        /** Extra silence at the end of a paragraph. */
        private static final int PARAGRAPH_MS = 300;

        private final SteerTTS tts;
        private final Doc doc;
        private final Cast cast;
        private final Style style;
        private final float pace, rate;
        private final boolean dialogueVoice;
        private final float[] plan;     // Director controls, DIMS per sentence; null without
        private final String narrator, second;
        private final List<String> female = new ArrayList<>(), male = new ArrayList<>();

        Performance(Context app, SteerTTS tts, Doc doc, boolean natural, boolean dialogueVoice,
                    float pace) {
            this.tts = tts;
            this.doc = doc;
            this.dialogueVoice = dialogueVoice;
            this.pace = pace;
            style = Style.load(app);
            rate = Math.max(0.25f, Math.min(4f, style.pace * pace));
            cast = doc.cast();
            float[] p = null;
            if (natural) {
                try {
                    p = Director.plan(app, doc);
                } catch (RuntimeException | LinkageError e) {
                    Log.w(TAG, "narrator: no plan", e);
                }
            }
            plan = p;
            narrator = SteerTtsService.resolveVoice(tts, null, style.voice);
            String other = tts.genderVoice("male".equals(tts.voiceGender(narrator)) ? "female" : "male");
            second = other != null ? other : narrator;
            for (Voices.Voice v : Voices.get(app).featured())
                ("female".equals(v.gender) ? female : male).add(v.id);
            if (female.isEmpty()) female.addAll(Arrays.asList(tts.voices("female")));
            if (male.isEmpty()) male.addAll(Arrays.asList(tts.voices("male")));
        }

        /** Renders from sentence {@code from} to the end; false when stopped before it. */
        boolean render(int from, Out out) {
            for (int i = Math.max(0, from); i < doc.sentences.size(); i++)
                if (!sentence(i, out)) return false;
            return true;
        }

        /** Renders sentence i and the pause after it; false when out took no more. */
        boolean sentence(int i, Out out) {
            int p = i < doc.paraOf.length ? doc.paraOf[i] : 0;
            Cast.Line line = p < cast.lines.length ? cast.lines[p] : null;
            Style base = plan != null ? Director.planned(style, plan, i, 1f, 1f) : style;
            if (i == doc.sentences.size() - 1) base = Director.lastLine(base);
            List<Narration.Seg> segs = Narration.segments(doc.sentences.get(i), line);
            for (int k = 0; k < segs.size(); k++) {
                Narration.Seg seg = segs.get(k);
                // The plan already carries the scene, so its mood is not laid on twice.
                Expression.Mood mood = plan != null && !seg.dialogue && Director.sceneMood(seg.mood)
                        ? null : seg.mood;
                String v = seg.dialogue && dialogueVoice ? voiceOf(line) : narrator;
                if (!speak(seg.text, v, styled(base, mood), out)) return false;
                int pause = k == segs.size() - 1 ? gap(i, p, seg.pauseAfterMs) : seg.pauseAfterMs;
                int n = Math.round(pause / pace) * SteerTTS.SAMPLE_RATE / 1000;
                if (n > 0 && !out.write(new float[n])) return false;
            }
            return true;
        }

        /** The pause after sentence i: the planner's when it has one, longer at a paragraph's end. */
        private int gap(int i, int p, int pause) {
            if (plan != null) {
                try {
                    pause = Math.max(pause, Director.pauseMs(plan, i, 1f));
                } catch (LinkageError e) {
                    // no native pause model: the segment's own pause stands
                }
            }
            boolean last = i + 1 >= doc.paraOf.length || doc.paraOf[i + 1] != p;
            return last ? pause + PARAGRAPH_MS : pause;
        }

        /** A quoted line's voice: the speaker's own when known, else the second voice. */
        private String voiceOf(Cast.Line line) {
            if (line == null || line.speaker == null || female.isEmpty() || male.isEmpty()) return second;
            return cast.voiceFor(line.speaker, narrator, female, male);
        }

        private boolean speak(String text, String v, Style s, Out out) {
            String t = Expression.bmp(text).trim();
            if (t.isEmpty()) return true;
            boolean[] refused = new boolean[1];
            tts.stream(t, v, s.tagOrNull(), s.ctrl(), rate, (audio, voiced, seconds, readable) -> {
                if (!refused[0] && !out.write(audio)) refused[0] = true;
                return !refused[0];
            });
            return !refused[0];
        }
    }
}
