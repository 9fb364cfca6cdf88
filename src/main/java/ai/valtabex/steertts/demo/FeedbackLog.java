package ai.valtabex.steertts.demo;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Records, per readout, what the listener did next — open it, stop it, have it read again, or
 * dismiss it. Each readout stays open for a while; when it closes it becomes one line in a capped log.
 */
final class FeedbackLog {
    private static final String FILE = "feedback.jsonl";
    static final int KEEP = 2000;                  // lines kept in the log file
    static final long WINDOW_MS = 10 * 60 * 1000L; // an outcome counts only if it lands this soon after the readout

    /**
     * Insertion order makes the first key the oldest open record, which is the one read() flushes
     * when more than 50 are open.
     */
    private static final Map<String, JSONObject> open = new LinkedHashMap<>();
    private static volatile JSONObject latest;

    public FeedbackLog() {
    }

    private static File file(Context c) {
        return new File(c.getFilesDir(), FILE);
    }

    /** Open a record for this readout; older records are flushed once more than 50 are open. */
    public static synchronized void read(Context c, String key, String app, String text, boolean isPrivate, boolean driving, boolean dnd) {
        try {
            Tuning t = Tuning.load(c);
            JSONObject o = new JSONObject();
            o.put("t", System.currentTimeMillis());
            o.put("app", app);
            o.put("hour", Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
            // Blank text counts as 0 words, because splitting an empty string still gives one
            // element. "  hi there " gives 2.
            int words = text.trim().isEmpty() ? 0 : text.trim().split("\\s+").length;
            o.put("words", words);
            o.put("private", isPrivate);
            o.put("driving", driving);
            o.put("dnd", dnd);
            // Rounds to two decimals: 1.2345 becomes 123, then 1.23.
            o.put("tune_rate", Math.round(t.rate * 100) / 100.0);
            o.put("tune_loud", Math.round(t.loud * 100) / 100.0);
            o.put("out", new JSONArray());
            // Reusing a key replaces its record without saving the old one, and the key keeps its
            // original place in the flush order.
            open.put(key, o);
            latest = o;

            while (open.size() > 50) flush(c, open.keySet().iterator().next());
        } catch (JSONException ignored) {
        }
    }

    /** Adds an outcome to the most recent readout record, if it is still inside the window. */
    public static synchronized void outcome(Context c, String what) {
        JSONObject o = latest;
        // With no readout yet, DirectorLog still receives the outcome, with a wait of -1.
        long wait = (o == null) ? -1 : System.currentTimeMillis() - o.optLong("t");
        DirectorLog.fix(what, wait);
        if (o == null) return;
        // Outcomes after the window are dropped from the record but were already passed to
        // DirectorLog.
        if (System.currentTimeMillis() - o.optLong("t") <= WINDOW_MS) o.optJSONArray("out").put(what);
    }

    /** The notification was removed: note how (1 = opened, 2 = dismissed) if inside the window, then save the record. */
    public static synchronized void removed(Context c, String key, int action) {
        JSONObject o = open.get(key);
        if (o == null) return;
        if (System.currentTimeMillis() - o.optLong("t") <= WINDOW_MS) {
            if (action == 1) o.optJSONArray("out").put("opened");
            else if (action == 2) o.optJSONArray("out").put("dismissed");
        }
        flush(c, key);
    }

    private static void flush(Context c, String key) {
        JSONObject o = open.remove(key);
        if (o == null) return;
        File f = file(c);
        try {
            java.util.List<String> lines = f.exists()
                    ? new java.util.ArrayList<>(Files.readAllLines(f.toPath(), StandardCharsets.UTF_8))
                    : new java.util.ArrayList<>();
            lines.add(o.toString());
            // Keeps only the newest KEEP lines: with 2001 lines, the oldest is dropped.
            if (lines.size() > KEEP) lines = lines.subList(lines.size() - KEEP, lines.size());
            // The whole file is rewritten on every flush, not appended to.
            try (Writer w = new FileWriter(f, false)) {
                for (String line : lines) w.write(line + "\n");
            }
        } catch (IOException ignored) {
        }
    }

    /** Per app: count, and how often the person opened / stopped / asked again / dismissed. */
    public static java.util.Map<String, double[]> summary(java.util.List<String> lines) {
        java.util.Map<String, double[]> agg = new LinkedHashMap<>();
        for (String line : lines) {
            try {
                JSONObject o = new JSONObject(line);
                double[] a = agg.computeIfAbsent(o.getString("app"), k -> emptyCounts(k));
                // Matches substrings of the array's JSON text, so each kind counts at most once
                // per record, however often it was added.
                String out = o.optJSONArray("out").toString();
                a[0] += 1;
                if (out.contains("opened")) a[1] += 1;
                if (out.contains("stopped")) a[2] += 1;
                if (out.contains("again")) a[3] += 1;
                if (out.contains("dismissed")) a[4] += 1;
            } catch (JSONException ignored) {
            }
        }
        for (double[] a : agg.values())                     // turn counts into rates for printing
            for (int i = 1; i < 5; i++) a[i] /= Math.max(1.0, a[0]);
        return agg;
    }

    private static double[] emptyCounts(String app) {
        return new double[5];
    }

    public static String describe(Context c) {
        try {
            File f = file(c);
            if (!f.exists()) return "no readouts yet";
            StringBuilder sb = new StringBuilder();
            for (java.util.Map.Entry<String, double[]> e :
                    summary(Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)).entrySet()) {
                double[] a = e.getValue();
                sb.append(String.format(Locale.US, "%s: %d read, %.0f%% opened, %.0f%% stopped, %.0f%% again, %.0f%% dismissed%n",
                        e.getKey(), (int) a[0], 100 * a[1], 100 * a[2], 100 * a[3], 100 * a[4]));
            }
            // Drops the final line break. An empty log file gives an empty string.
            return sb.toString().trim();
        } catch (IOException e) {
            return "unreadable";
        }
    }
}
