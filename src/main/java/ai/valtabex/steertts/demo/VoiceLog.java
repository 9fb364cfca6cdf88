package ai.valtabex.steertts.demo;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONObject;

/**
 * A per-turn log of voice interactions: what was heard, which route was taken, the result and timings.
 * Stored as JSONL in app-private storage and limited to the last KEEP turns. On by default.
 */
final class VoiceLog {

    /** How many turns are kept. */
    static final int KEEP = 50;

    /** The turn is over; later updates are ignored until the next begin(). */
    public static synchronized void end() {
        // Clearing current makes update() a no-op, so route, result or timing calls that arrive
        // after the turn cannot change the finished entry.
        current = null;
    }

    /** The whole log as JSONL, oldest first. */
    public static synchronized String jsonl(Context context) {
        // One JSON object per line, each ending in a newline; with no entries this returns an
        // empty string.
        StringBuilder sb = new StringBuilder();
        for (JSONObject e : entries(context)) {
            sb.append(e.toString()).append('\n');
        }
        return sb.toString();
    }

    /** The entry that updates write into; null outside a turn. */
    private static JSONObject current;

    /**
     * Null until the first entries() call loads the file; begin() appends to and prunes this list,
     * and save() writes it out whole.
     */
    private static List<JSONObject> entries;

    /** When the turn heard something; start of arcToActionMs. */
    private static long heardAt;

    /** When released() was last called; start of keyUpToArcMs. */
    private static long releasedAt;

    /** When the turn's action fired; 0 until then. */
    private static long actionAt;

    /** One entry as readable text: time, trigger, text, route, reason, result and reply time. */
    public static String describe(JSONObject e) {
        // If "at" is missing or not in the UTC form now() writes, parsing fails and the raw value,
        // or an empty string, is shown.
        String at = e.optString("at", "");
        try {
            SimpleDateFormat in = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
            in.setTimeZone(TimeZone.getTimeZone("UTC"));
            // Converts the stored UTC stamp to 12-hour clock time in the device's default time
            // zone.
            at = new SimpleDateFormat("h:mm a", Locale.US).format(in.parse(at));
        } catch (Exception ignored) {
        }
        StringBuilder r = new StringBuilder(at).append(" · ").append(e.optString("trigger", "?"));
        if (e.has("text")) {
            r.append(" · “").append(e.optString("text")).append("”");
        }
        if (e.has("route")) {
            r.append("\n→ ").append(e.optString("route"));
        }
        if (e.has("why")) {
            r.append(" (").append(e.optString("why")).append(")");
        }
        if (e.has("result")) {
            r.append("\n").append(e.optString("result"));
        }
        if (e.has("toFirstAudioMs")) {
            r.append(" · reply in ").append(e.optInt("toFirstAudioMs")).append(" ms");
        }
        return r.toString();
    }

    public static boolean enabled(Context context) {
        return context.getSharedPreferences("ui", Context.MODE_PRIVATE).getBoolean("voiceLog.on", true);
    }

    /** Records the transcribed text and, when known, the audio length and time since key release. */
    public static synchronized void heard(Context context, String text, float seconds) {
        DirectorLog.heard(context, text, seconds, 0);
        heardAt = System.currentTimeMillis();
        // Does nothing outside a turn, because update() returns early when current is null.
        update(context, e -> {
            put(e, "text", text);
            if (seconds > 0f) {
                // Rounded to one decimal: 2.345 s gives round(23.45) = 23, then 2.3.
                put(e, "audioSeconds", Math.round(seconds * 10f) / 10.0);
            }
            if (releasedAt > 0) {
                // Only after released() has run in this turn, because begin() resets releasedAt to
                // 0.
                put(e, "keyUpToArcMs", (int) (heardAt - releasedAt));
            }
        });
    }

    /** The turn's action fired; only the first call per turn is recorded. */
    public static synchronized void action(Context context, String trigger) {
        // Only the first call after begin() reaches DirectorLog and stamps actionAt; begin()
        // resets actionAt to 0.
        if (actionAt == 0) {
            DirectorLog.action(trigger);
        }
        if (actionAt != 0) {
            return;
        }
        // Set before update() so that applyAction can measure arcToActionMs up to this moment.
        actionAt = System.currentTimeMillis();
        update(context, e -> applyAction(trigger, e));
    }

    static void applyAction(String trigger, JSONObject e) {
        // A route or result set earlier takes priority; the trigger only fills in a missing route
        // and a missing result.
        if (!e.has("route")) {
            put(e, "route", "command: " + trigger);
        }
        if (heardAt > 0) {
            // For example, heard at 1000 ms and action at 1450 ms gives 450.
            put(e, "arcToActionMs", (int) (actionAt - heardAt));
        }
        if (!e.has("result")) {
            put(e, "result", "done");
        }
    }

    /** Sets the turn's result; unless replace is set, a result other than "done" is kept. */
    public static synchronized void result(Context context, String result, boolean replace) {
        DirectorLog.result(result, replace);
        update(context, e -> {
            // A specific result stays unless replace is true; "done", which applyAction writes,
            // can always be overwritten.
            String current = e.optString("result", null);
            if (!replace && current != null && !"done".equals(current)) {
                return;
            }
            put(e, "result", result);
        });
    }

    /**
     * A change that update() applies to the current turn's entry.
     */
    public interface Edit {
        void apply(JSONObject e);
    }

    private static String now() {
        // A new formatter on each call, because SimpleDateFormat is not thread-safe.
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        fmt.setTimeZone(TimeZone.getTimeZone("UTC"));
        return fmt.format(new java.util.Date());
    }

    private static File file(Context context) {
        return new File(context.getFilesDir(), "voice-log.jsonl");
    }

    /** The stored entries, loaded from the file on first use; pruned only in begin(). */
    public static synchronized List<JSONObject> entries(Context context) {
        // Loaded only once; later calls return the same list, including entries added since.
        if (entries == null) {
            entries = new ArrayList<>();
            try {
                for (String line : Files.readAllLines(file(context).toPath(), StandardCharsets.UTF_8)) {
                    if (line.trim().isEmpty()) {
                        continue;
                    }
                    try {
                        entries.add(new JSONObject(line));
                    } catch (Exception ignored) {
                        // unreadable line: skip it, keep the rest
                    }
                }
            } catch (Exception ignored) {
                // missing or unreadable file: start empty
            }
        }
        return entries;
    }

    /** Starts a new turn entry if logging is enabled, dropping the oldest beyond KEEP. */
    public static synchronized void begin(Context context, String trigger) {
        DirectorLog.begin(context, trigger);
        // Cleared before the enabled check, so that with logging off, later updates in this turn
        // write nothing.
        current = null;
        if (!enabled(context)) {
            return;
        }
        List<JSONObject> es = entries(context);
        JSONObject e = new JSONObject();
        put(e, "id", UUID.randomUUID().toString().toUpperCase(java.util.Locale.ROOT));
        put(e, "at", now());
        put(e, "trigger", trigger);
        es.add(e);
        // Drops the oldest first; with KEEP at 50, adding the 51st entry removes index 0.
        while (es.size() > KEEP) {
            es.remove(0);
        }
        current = e;
        // This also clears a releasedAt set before this call, so keyUpToArcMs needs released()
        // after begin().
        heardAt = actionAt = releasedAt = 0L;
        save(context);
    }

    /**
     * A single thread, so file writes run in the order they were queued and the last save
     * determines the file.
     */
    private static final java.util.concurrent.ExecutorService WRITER =
        java.util.concurrent.Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, "steertts-voicelog");
            return t;
        });

    /** Rewrites the whole file with the kept entries on the writer thread. */
    private static void save(Context context) {
        // The text is built on the caller's thread inside the synchronized callers, so the writer
        // thread gets a fixed string and not the live list.
        String text = jsonl(context);
        // Captures the application context so the queued task holds no Activity.
        Context app = context.getApplicationContext();
        WRITER.execute(() -> writeFile(app, text));
    }

    static void writeFile(Context context, String text) {
        try {
            // Replaces the whole file with the kept entries; write errors are dropped.
            Files.write(file(context).toPath(), text.getBytes(StandardCharsets.UTF_8));
        } catch (Exception ignored) {
        }
    }

    private static void update(Context context, Edit edit) {
        if (current == null) {
            return;
        }
        edit.apply(current);
        Log.i("SteerVoiceLog", current.toString());
        save(context);
    }

    /** Deletes all entries and the log file. */
    public static synchronized void clear(Context context) {
        // A non-null empty list stops entries() from reloading the deleted file.
        entries = new ArrayList<>();
        current = null;
        // Queued on the writer thread so saves queued earlier run first and cannot recreate the file.
        Context app = context.getApplicationContext();
        WRITER.execute(() -> file(app).delete());
    }

    public static void setEnabled(Context context, boolean on) {
        context.getSharedPreferences("ui", Context.MODE_PRIVATE).edit().putBoolean("voiceLog.on", on).apply();
    }

    /** Marks when the key was released. */
    public static void released() {
        releasedAt = System.currentTimeMillis();
        DirectorLog.released();
    }

    /** Records the chosen route and, if given, why. */
    public static synchronized void route(Context context, String route, String why) {
        DirectorLog.route(route, why);
        update(context, r -> applyRoute(route, why, r));
    }

    static void applyRoute(String route, String why, JSONObject r) {
        put(r, "route", route);
        if (why != null) {
            put(r, "why", why);
        }
    }

    /**
     * JSONObject.put throws JSONException on a null key or a non-finite number; such values are
     * left out.
     */
    private static void put(JSONObject e, String key, Object value) {
        try {
            e.put(key, value);
        } catch (Exception ignored) {
        }
    }

    public VoiceLog() {
    }

    /** Records the time to the first reply audio, once per turn. */
    public static synchronized void firstAudio(Context context) {
        DirectorLog.firstAudio();
        // measured from key release when known, else from when speech was heard
        long key = releasedAt > 0 ? releasedAt : heardAt;
        update(context, e -> {
            // Only the first reply audio in a turn counts, and with neither time known there is
            // nothing to measure from.
            if (e.has("toFirstAudioMs") || key == 0) {
                return;
            }
            // gaps of 20 s or more are not recorded
            long gap = System.currentTimeMillis() - key;
            // For example, released at 1000 ms and first audio at 2300 ms gives 1300.
            if (gap < 20_000) {
                put(e, "toFirstAudioMs", (int) gap);
            }
        });
    }
}
