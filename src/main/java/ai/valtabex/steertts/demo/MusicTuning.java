package ai.valtabex.steertts.demo;

import android.util.Log;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * What the listener taught the music, per mood: a gain on top of the user's volume, a shift of
 * the planned intensity, and a preferred scene. Kept in one small JSON file on the phone.
 */
final class MusicTuning {

    private static final String TAG = "SteerTTS";
    /** The file inside the tuning folder. */
    static final String FILE = "music-tuning.json";
    static final float GAIN_STEP = 1.15f, MIN_GAIN = 0.25f, MAX_GAIN = 2.0f;
    static final float SHIFT_STEP = 0.1f, MAX_SHIFT = 0.4f;

    /** What the listener did about the music while a mood played. */
    public static final class Reaction {
        static final Reaction LOUDER = new Reaction("louder", null);
        static final Reaction SOFTER = new Reaction("softer", null);
        static final Reaction LIVELIER = new Reaction("livelier", null);
        static final Reaction CALMER = new Reaction("calmer", null);

        final String kind;
        /** The scene asked for, for a preference; null otherwise. */
        final String scene;

        private Reaction(String kind, String scene) {
            this.kind = kind;
            this.scene = scene;
        }

        /** The listener chose this scene for the mood. */
        public static Reaction prefer(String scene) {
            return new Reaction("prefer", scene);
        }
    }

    private final Map<String, Float> gains = new HashMap<>();
    private final Map<String, Float> shifts = new HashMap<>();
    private final Map<String, String> scenes = new HashMap<>();

    public MusicTuning() {
    }

    /** The gain learned for a mood; 1 when nothing was learned. */
    public synchronized float gain(String mood) {
        return gains.getOrDefault(mood, 1f);
    }

    /** The planned intensity shifted by what was learned for the mood, kept within 0..1. */
    public synchronized float intensity(float planned, String mood) {
        return Math.max(0f, Math.min(1f, planned + shifts.getOrDefault(mood, 0f)));
    }

    /** The scene the listener chose for a mood, or null. */
    public synchronized String preferredScene(String mood) {
        return scenes.get(mood);
    }

    /** Learns from one reaction filed under a mood. */
    public synchronized void note(Reaction reaction, String mood) {
        if (reaction == null || mood == null) return;
        switch (reaction.kind) {
            case "louder":
                gains.put(mood, Math.min(MAX_GAIN, gain(mood) * GAIN_STEP));
                break;
            case "softer":
                gains.put(mood, Math.max(MIN_GAIN, gain(mood) / GAIN_STEP));
                break;
            case "livelier":
                shifts.put(mood, Math.min(MAX_SHIFT, shifts.getOrDefault(mood, 0f) + SHIFT_STEP));
                break;
            case "calmer":
                shifts.put(mood, Math.max(-MAX_SHIFT, shifts.getOrDefault(mood, 0f) - SHIFT_STEP));
                break;
            case "prefer":
                // A null scene forgets the preference.
                if (reaction.scene == null) scenes.remove(mood);
                else scenes.put(mood, reaction.scene);
                break;
            default:
                break;
        }
    }

    /** The tuning saved in a folder; an empty tuning when there is none or it does not read. */
    public static MusicTuning load(File dir) {
        MusicTuning t = new MusicTuning();
        if (dir == null) return t;
        File f = new File(dir, FILE);
        if (!f.exists()) return t;
        try (FileInputStream in = new FileInputStream(f)) {
            JSONObject o = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            JSONObject g = o.optJSONObject("gain"), s = o.optJSONObject("intensity"),
                    p = o.optJSONObject("scene");
            if (g != null) for (Iterator<String> k = g.keys(); k.hasNext(); ) {
                String m = k.next();
                t.gains.put(m, Math.max(MIN_GAIN, Math.min(MAX_GAIN, (float) g.optDouble(m, 1))));
            }
            if (s != null) for (Iterator<String> k = s.keys(); k.hasNext(); ) {
                String m = k.next();
                t.shifts.put(m, Math.max(-MAX_SHIFT, Math.min(MAX_SHIFT, (float) s.optDouble(m, 0))));
            }
            if (p != null) for (Iterator<String> k = p.keys(); k.hasNext(); ) {
                String m = k.next();
                t.scenes.put(m, p.optString(m));
            }
        } catch (Exception e) {
            Log.w(TAG, "music: tuning does not read", e);
            return new MusicTuning();
        }
        return t;
    }

    /** Writes the tuning into a folder, through a temporary file so a failed write keeps the old one. */
    public synchronized void save(File dir) {
        if (dir == null) return;
        try {
            JSONObject o = new JSONObject()
                    .put("gain", new JSONObject(new HashMap<String, Object>(gains)))
                    .put("intensity", new JSONObject(new HashMap<String, Object>(shifts)))
                    .put("scene", new JSONObject(new HashMap<String, Object>(scenes)));
            dir.mkdirs();
            File tmp = new File(dir, FILE + ".tmp");
            try (FileOutputStream out = new FileOutputStream(tmp)) {
                out.write(o.toString().getBytes(StandardCharsets.UTF_8));
            }
            if (!tmp.renameTo(new File(dir, FILE))) Log.w(TAG, "music: tuning not saved");
        } catch (Exception e) {
            Log.w(TAG, "music: tuning not saved", e);
        }
    }
}
