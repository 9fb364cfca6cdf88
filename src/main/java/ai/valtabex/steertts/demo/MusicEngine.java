package ai.valtabex.steertts.demo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Synthesises the story music from the scene library: each scene plays a looping chord
 * progression (pad, bass, a plucked arpeggio and, for lively moods, light percussion) whose
 * tempo, mode and colour come from the scene's mood, with an ambience bed from its setting tags.
 *
 * <p>Three layers steer the mix: 0 is the overall level, 1 the intensity (how busy the arpeggio
 * and percussion are), 2 how far the music ducks under the voice. Every change ramps. Scene
 * changes crossfade over a number of bars.
 *
 * <p>All methods are synchronized: the render thread and the callers share the state.
 */
final class MusicEngine {

    private static final int TABLE = 4096;
    private static final float[] SIN = new float[TABLE + 1];
    static {
        for (int i = 0; i <= TABLE; i++) SIN[i] = (float) Math.sin(2 * Math.PI * i / TABLE);
    }
    /** How much of the level a full duck (layer 2 at 1) takes away. */
    private static final float DUCK = 0.6f;
    /** The mix's make-up gain before the limiter. */
    private static final float LEVEL = 1.6f;
    private static final int STEPS = 16;          // sixteenth notes per 4/4 bar

    private static final int[] MAJOR = {0, 2, 4, 5, 7, 9, 11}, MINOR = {0, 2, 3, 5, 7, 8, 10},
            LYDIAN = {0, 2, 4, 6, 7, 9, 11}, MIXOLYDIAN = {0, 2, 4, 5, 7, 9, 10},
            PHRYGIAN = {0, 1, 3, 5, 7, 8, 10};

    /** The musical character of a mood. */
    private static final class Profile {
        final float bpm;
        final int[] scale;
        final int[] chords;      // scale degree of each bar's chord, looping
        final int root;          // MIDI note of the tonic, pad octave
        final float bright, drive;
        final boolean sevenths;
        final int[] arp;         // chord-tone index per sixteenth, -1 = rest

        Profile(float bpm, int[] scale, int[] chords, int root, float bright, float drive,
                boolean sevenths, int[] arp) {
            this.bpm = bpm; this.scale = scale; this.chords = chords; this.root = root;
            this.bright = bright; this.drive = drive; this.sevenths = sevenths; this.arp = arp;
        }
    }

    private static final int[] GENTLE = {0, -1, -1, -1, 2, -1, -1, -1, 1, -1, -1, -1, 2, -1, -1, -1};
    private static final int[] FLOW = {0, -1, 1, -1, 2, -1, 1, -1, 3, -1, 2, -1, 1, -1, 2, -1};
    private static final int[] BOUNCE = {0, -1, 2, 1, -1, 2, 0, -1, 3, -1, 2, 1, -1, 2, 1, -1};
    private static final int[] DRIVE = {0, 2, 1, 2, 0, 2, 1, 2, 0, 2, 1, 2, 3, 2, 1, 2};
    private static final int[] SPARSE = {0, -1, -1, -1, -1, -1, 1, -1, -1, -1, -1, -1, -1, -1, -1, -1};

    private static final Map<String, Profile> MOODS = new HashMap<>();
    static {
        MOODS.put("calm", new Profile(68, MAJOR, new int[]{0, 5, 3, 4}, 53, 0.35f, 0f, false, GENTLE));
        MOODS.put("cozy", new Profile(72, MAJOR, new int[]{0, 3, 1, 4}, 55, 0.4f, 0f, true, GENTLE));
        MOODS.put("neutral", new Profile(80, MAJOR, new int[]{0, 3, 5, 4}, 55, 0.3f, 0f, false, SPARSE));
        MOODS.put("bedtime", new Profile(56, MAJOR, new int[]{0, 3, 0, 4}, 60, 0.2f, 0f, false, GENTLE));
        MOODS.put("reflective", new Profile(70, MAJOR, new int[]{0, 2, 3, 4}, 52, 0.3f, 0f, true, GENTLE));
        MOODS.put("romantic", new Profile(72, MAJOR, new int[]{0, 2, 3, 4}, 55, 0.45f, 0f, true, FLOW));
        MOODS.put("hopeful", new Profile(90, MAJOR, new int[]{3, 4, 0, 5}, 55, 0.5f, 0.2f, false, FLOW));
        MOODS.put("joyful", new Profile(116, MAJOR, new int[]{0, 4, 5, 3}, 57, 0.6f, 0.5f, false, BOUNCE));
        MOODS.put("playful", new Profile(124, MAJOR, new int[]{0, 3, 4, 0}, 58, 0.65f, 0.4f, false, BOUNCE));
        MOODS.put("funny", new Profile(128, MAJOR, new int[]{0, 1, 4, 0}, 58, 0.7f, 0.45f, false, BOUNCE));
        MOODS.put("wonder", new Profile(76, LYDIAN, new int[]{0, 1, 0, 4}, 57, 0.6f, 0f, true, FLOW));
        MOODS.put("triumphant", new Profile(104, MAJOR, new int[]{0, 5, 3, 4}, 50, 0.65f, 0.6f, false, DRIVE));
        MOODS.put("adventure", new Profile(112, MIXOLYDIAN, new int[]{0, 6, 3, 0}, 50, 0.55f, 0.6f, false, DRIVE));
        MOODS.put("action", new Profile(136, MINOR, new int[]{0, 5, 6, 4}, 48, 0.5f, 0.9f, false, DRIVE));
        MOODS.put("tense", new Profile(100, MINOR, new int[]{0, 0, 5, 5}, 48, 0.3f, 0.5f, false, DRIVE));
        MOODS.put("suspense", new Profile(76, MINOR, new int[]{0, 5, 0, 1}, 50, 0.25f, 0.2f, false, SPARSE));
        MOODS.put("mystery", new Profile(80, MINOR, new int[]{0, 3, 5, 4}, 50, 0.3f, 0.15f, true, FLOW));
        MOODS.put("eerie", new Profile(60, PHRYGIAN, new int[]{0, 1, 0, 4}, 48, 0.2f, 0f, false, SPARSE));
        MOODS.put("sad", new Profile(64, MINOR, new int[]{0, 5, 2, 6}, 50, 0.25f, 0f, true, GENTLE));
    }

    /** A level that moves in a straight line to its target. */
    private static final class Ramp {
        float value, target, step;
        Ramp(float v) { value = target = v; }
        void to(float level, float sec, int rate) {
            target = level;
            int frames = (int) (Math.max(0f, sec) * rate);
            if (frames <= 0) { value = level; step = 0; }
            else step = (level - value) / frames;
        }
        float next() {
            if (step != 0) {
                value += step;
                if ((step > 0 && value >= target) || (step < 0 && value <= target)) { value = target; step = 0; }
            }
            return value;
        }
    }

    private static final int PAD = 0, PLUCK = 1, BASS = 2, KICK = 3, HAT = 4, SNARE = 5, CHIME = 6;

    /** One sounding note. Phases are in cycles. */
    private static final class Note {
        final int kind;
        double ph, ph2, inc, inc2;
        float amp, env, attack, decay, sweep, gl, gr;
        boolean held, attacking = true;
        Note(int kind) { this.kind = kind; }
    }

    /** A scene that is playing or fading. */
    private final class Voice {
        final SceneDirector.Scene scene;
        final Profile p;
        final int root;
        final long start;
        final Ramp fade = new Ramp(0f);
        final List<Note> notes = new ArrayList<>();
        final List<Note> pad = new ArrayList<>();
        boolean stopping;
        long lastStep = -1;
        int[] chord = new int[0];
        // ambience bed
        final float noise, smooth, swellHz, crackle;
        float low, low2, swell;

        Voice(SceneDirector.Scene scene, long start) {
            this.scene = scene;
            this.start = start;
            Profile found = MOODS.get(scene.mood);
            p = found != null ? found : MOODS.get("calm");
            // Scenes of the same mood differ in key: the name picks an offset of -2..+2 semitones.
            root = p.root + Math.floorMod(scene.name.hashCode(), 5) - 2;
            java.util.Set<String> t = scene.tags;
            if (t.contains("storm")) { noise = 0.07f; smooth = 0.15f; swellHz = 0.07f; crackle = 15; }
            else if (t.contains("rain")) { noise = 0.05f; smooth = 0.35f; swellHz = 0f; crackle = 50; }
            else if (t.contains("sea")) { noise = 0.08f; smooth = 0.06f; swellHz = 0.08f; crackle = 0; }
            else if (t.contains("fire")) { noise = 0.015f; smooth = 0.1f; swellHz = 0f; crackle = 25; }
            else if (t.contains("winter")) { noise = 0.04f; smooth = 0.04f; swellHz = 0.05f; crackle = 0; }
            else { noise = 0f; smooth = 0f; swellHz = 0f; crackle = 0; }
        }

        double beatSec() { return 60.0 / p.bpm; }

        double barSec() { return beatSec() * 4; }
    }

    private final int rate, channels;
    private final Map<String, SceneDirector.Scene> library = new HashMap<>();
    private final Ramp[] layers = {new Ramp(1f), new Ramp(0.5f), new Ramp(0f)};
    private final List<Voice> voices = new ArrayList<>();
    private final List<Note> accents = new ArrayList<>();
    private Voice current;
    private long frame;
    private int seed = 0x2545F491;
    private float hatPrev;

    public MusicEngine(int rate, int channels, String library) {
        this.rate = rate;
        this.channels = channels;
        for (SceneDirector.Scene s : SceneDirector.library(library == null ? "" : library))
            this.library.put(s.name, s);
    }

    /** Moves a layer to a level over some seconds (0 = at once). */
    public synchronized void set(int layer, float level, float sec) {
        if (layer < 0 || layer >= layers.length) return;
        layers[layer].to(level, sec, rate);
    }

    /**
     * Crossfades to a scene over that many of its bars; null fades the playing scene out.
     * Returns why a scene cannot play, or null.
     */
    public synchronized String play(String scene, float bars) {
        if (scene == null) {
            if (current != null) {
                current.stopping = true;
                current.fade.to(0f, (float) (bars * current.barSec()), rate);
                current = null;
            }
            return null;
        }
        SceneDirector.Scene s = library.get(scene);
        if (s == null) return "no scene \"" + scene + "\" in the library";
        Voice v = new Voice(s, frame);
        float sec = (float) Math.max(0.05, bars * v.barSec());
        v.fade.to(1f, sec, rate);
        if (current != null) {
            current.stopping = true;
            current.fade.to(0f, sec, rate);
        }
        voices.add(v);
        current = v;
        return null;
    }

    /** A one-off bright chime over the music, louder with more strength. */
    public synchronized void accent(float strength) {
        int midi = (current != null ? current.root : 60) + 24;
        for (int k = 0; k < 3; k++) {
            Note n = note(CHIME, midi + (k == 1 ? 7 : k == 2 ? 12 : 0), 0.09f * strength / (k + 1),
                    0.004f, 2.5f, k == 0 ? 0.5f : k == 1 ? 0.2f : 0.8f);
            n.inc2 = n.inc * 2.76;
            accents.add(n);
        }
    }

    /** The playing scene's tempo in beats a minute; 0 when no scene plays. */
    public synchronized float tempo() {
        return current != null ? current.p.bpm : 0f;
    }

    /** Seconds of music rendered so far. */
    public synchronized double time() {
        return frame / (double) rate;
    }

    /**
     * Seconds from time t to the next grid point of the playing scene, the grid dividing each
     * bar into div parts (4 = beats). 0 when no scene plays.
     */
    public synchronized double nextGrid(double t, int div) {
        if (current == null || div <= 0) return 0;
        double grid = current.barSec() / div;
        double since = t - current.start / (double) rate;
        double next = Math.ceil(since / grid - 1e-9) * grid;
        return Math.max(0, next - since);
    }

    /** Renders the next frames into out, interleaved by channel. */
    public synchronized void render(float[] out, int frames) {
        Ramp master = layers[0], inten = layers[1], duck = layers[2];
        for (int i = 0; i < frames; i++, frame++) {
            float l = 0, r = 0;
            float intensity = inten.next();
            // Index loops, run backwards so a removal skips nothing: no iterator per frame.
            for (int k = voices.size() - 1; k >= 0; k--) {
                Voice v = voices.get(k);
                float g = v.fade.next();
                if (v.stopping && g <= 0f && v.fade.step == 0) { voices.remove(k); continue; }
                sequence(v, intensity);
                float[] lr = voice(v);
                l += lr[0] * g;
                r += lr[1] * g;
            }
            for (int k = accents.size() - 1; k >= 0; k--) {
                Note n = accents.get(k);
                float s = tone(n);
                if (s == Float.MAX_VALUE) { accents.remove(k); continue; }
                l += s * n.gl;
                r += s * n.gr;
            }
            float gain = LEVEL * master.next() * (1f - DUCK * Math.max(0f, Math.min(1f, duck.next())));
            l = soft(l * gain);
            r = soft(r * gain);
            if (channels == 1) {
                out[i] = (l + r) * 0.5f;
            } else {
                int o = i * channels;
                out[o] = l;
                out[o + 1] = r;
                for (int c = 2; c < channels; c++) out[o + c] = 0f;
            }
        }
    }

    private final float[] mix = new float[2];

    /** One frame of a scene: its notes plus its ambience. */
    private float[] voice(Voice v) {
        float l = 0, r = 0;
        for (int k = v.notes.size() - 1; k >= 0; k--) {
            Note n = v.notes.get(k);
            float s = tone(n);
            if (s == Float.MAX_VALUE) { v.notes.remove(k); continue; }
            l += s * n.gl;
            r += s * n.gr;
        }
        if (v.noise > 0f) {
            float w = white();
            v.low += v.smooth * (w - v.low);
            v.low2 += v.smooth * 0.5f * (white() - v.low2);
            float level = v.noise;
            if (v.swellHz > 0f) {
                v.swell += v.swellHz / rate;
                if (v.swell >= 1f) v.swell -= 1f;
                float s = lookup(v.swell);
                level *= 0.35f + 0.65f * s * s;
            }
            float crack = 0f;
            if (v.crackle > 0f && (next() & 0xffff) < 65536f * v.crackle / rate) crack = white() * 0.3f;
            l += (v.low * 3f + crack) * level;
            r += (v.low2 * 3f + crack) * level;
        }
        mix[0] = l;
        mix[1] = r;
        return mix;
    }

    /** Starts the notes due at each new sixteenth of a scene. */
    private void sequence(Voice v, float intensity) {
        double stepFrames = rate * v.beatSec() / 4;
        long step = (long) ((frame - v.start) / stepFrames);
        if (step == v.lastStep) return;
        v.lastStep = step;
        if (v.stopping) return;            // a fading scene lets its notes ring out
        Profile p = v.p;
        int s16 = (int) (step % STEPS);
        long bar = step / STEPS;
        float busy = Math.max(0f, Math.min(1f, (intensity - 0.15f) / 0.6f));
        if (s16 == 0) {
            int degree = p.chords[(int) (bar % p.chords.length)];
            v.chord = chord(p, v.root, degree);
            for (Note n : v.pad) n.held = false;
            v.pad.clear();
            boolean eerie = p.scale == PHRYGIAN;
            for (int k = 0; k < v.chord.length; k++) {
                Note n = note(PAD, v.chord[k], 0.055f * (0.75f + 0.25f * intensity), 1.2f, 1.6f,
                        k % 2 == 0 ? 0.35f : 0.65f);
                n.held = true;
                n.inc2 = n.inc * (eerie ? 1.008 : 1.003);
                v.pad.add(n);
                v.notes.add(n);
            }
        }
        if (v.chord.length == 0) return;
        // the bass: the chord's root on the downbeat, and on beat 3 when the mood drives
        if (s16 == 0 || (s16 == 8 && p.drive > 0.3f))
            v.notes.add(note(BASS, v.chord[0] - 12, 0.14f, 0.01f, 1.4f, 0.5f));
        int a = p.arp[s16];
        if (a >= 0 && busy > 0.02f) {
            int idx = a % v.chord.length;
            int midi = v.chord[idx] + 12 + (a >= v.chord.length ? 12 : 0) + (p.bright > 0.5f ? 12 : 0);
            v.notes.add(note(PLUCK, midi, 0.07f * (0.3f + 0.7f * busy), 0.004f,
                    0.5f + 0.8f * (1f - p.drive), 0.2f + 0.6f * ((s16 / 2) % 4) / 3f));
        }
        float drums = p.drive * busy;
        if (drums > 0.05f) {
            if (s16 == 0 || s16 == 8 || (p.drive > 0.8f && (s16 == 6 || s16 == 10))) {
                Note k = note(KICK, 40, 0.35f * drums, 0.002f, 0.3f, 0.5f);
                k.inc = 120.0 / rate;
                k.sweep = (float) Math.pow(45.0 / 120.0, 1.0 / (0.08 * rate));
                v.notes.add(k);
            }
            if (p.drive > 0.5f && (s16 == 4 || s16 == 12)) {
                Note sn = note(SNARE, 0, 0.12f * drums, 0.001f, 0.18f, 0.55f);
                sn.inc = 180.0 / rate;
                v.notes.add(sn);
            }
            if (s16 % 2 == 0 || p.drive > 0.7f)
                v.notes.add(note(HAT, 0, (s16 % 4 == 2 ? 0.05f : 0.03f) * drums, 0.001f, 0.05f, 0.7f));
        }
    }

    /** The MIDI notes of the chord on a scale degree: a triad, or a seventh chord. */
    private static int[] chord(Profile p, int root, int degree) {
        int size = p.sevenths ? 4 : 3;
        int[] out = new int[size];
        for (int k = 0; k < size; k++) {
            int d = degree + 2 * k;
            out[k] = root + p.scale[d % 7] + 12 * (d / 7);
        }
        return out;
    }

    private Note note(int kind, int midi, float amp, float attackSec, float decaySec, float pan) {
        Note n = new Note(kind);
        n.inc = 440.0 * Math.pow(2, (midi - 69) / 12.0) / rate;
        n.amp = amp;
        n.attack = 1f / Math.max(1f, attackSec * rate);
        // The envelope falls 60 dB over decaySec.
        n.decay = (float) Math.pow(0.001, 1.0 / Math.max(1f, decaySec * rate));
        n.gl = (float) Math.cos(pan * Math.PI / 2);
        n.gr = (float) Math.sin(pan * Math.PI / 2);
        return n;
    }

    /** One sample of a note; Float.MAX_VALUE once it has died away. */
    private float tone(Note n) {
        if (n.attacking) {
            n.env += n.attack;
            if (n.env >= 1f) { n.env = 1f; n.attacking = false; }
        } else if (!n.held) {
            n.env *= n.decay;
            if (n.env < 1e-4f) return Float.MAX_VALUE;
        }
        float s;
        switch (n.kind) {
            case PAD:
                s = (lookup(n.ph) + lookup(n.ph2) + 0.4f * lookup((n.ph * 2) % 1.0)) * 0.5f;
                break;
            case PLUCK:
                s = lookup(n.ph) + 0.35f * n.env * lookup((n.ph * 2) % 1.0);
                break;
            case BASS:
                s = lookup(n.ph) + 0.2f * lookup((n.ph * 2) % 1.0);
                break;
            case KICK:
                s = lookup(n.ph);
                if (n.inc > 45.0 / rate) n.inc *= n.sweep;
                break;
            case HAT: {
                float w = white();
                s = w - hatPrev;
                hatPrev = w;
                break;
            }
            case SNARE:
                s = 0.6f * white() + 0.4f * lookup(n.ph);
                break;
            default:   // CHIME
                s = lookup(n.ph) + 0.5f * lookup(n.ph2) + 0.25f * lookup((n.ph * 5.4) % 1.0);
                break;
        }
        n.ph += n.inc;
        if (n.ph >= 1.0) n.ph -= Math.floor(n.ph);
        n.ph2 += n.inc2;
        if (n.ph2 >= 1.0) n.ph2 -= Math.floor(n.ph2);
        return s * n.env * n.amp;
    }

    private static float lookup(double cycles) {
        double x = cycles * TABLE;
        int i = (int) x;
        float f = (float) (x - i);
        return SIN[i] + f * (SIN[i + 1] - SIN[i]);
    }

    private int next() {
        seed ^= seed << 13;
        seed ^= seed >>> 17;
        seed ^= seed << 5;
        return seed;
    }

    /** White noise in -1..1. */
    private float white() {
        return next() * (1f / Integer.MAX_VALUE);
    }

    /** A gentle limiter: near-linear at low levels, never past ±1. */
    private static float soft(float x) {
        if (x > 3f) return 1f;
        if (x < -3f) return -1f;
        return x * (27f + x * x) / (27f + 9f * x * x);
    }
}
