/*
 * Records contact events (messages and calls) in a per-install frequency ledger and reports each
 * one as a sys.contact log event, but only while the feature flag is on. enabled caches the flag
 * from prefs on first read and setEnabled writes it through; notice checks it, lazily loads the
 * ledger from its own prefs file, folds the event in via Ledger.observe, saves the ledger back and
 * logs the returned fields. Handles are kept only as salted hashes of their normalised form, with
 * first-seen time and message and call counts. REMOTE and isRemote test a package name against a
 * fixed set of remote-control apps.
 */
package ai.valtabex.steertts.demo;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Heuristic fraud signals. OFF by default: feature {@code fraud.on} in the
 * director prefs. Keeps a local contact ledger and emits sys.contact events.
 */
final class FraudEvents {
    private FraudEvents() {}

    static final String PREFS = "director";
    static final String KEY = "fraud.on";
    static final String LEDGER_PREFS = "fraud_ledger";

    /** Remote-control / screen-share apps. */
    static final Set<String> REMOTE = new HashSet<>(Arrays.asList(
            "com.anydesk.anydeskandroid", "com.anydesk.adcontrol.ad1",
            "com.teamviewer.quicksupport.market", "com.teamviewer.teamviewer.market.mobile",
            "com.teamviewer.host.market", "com.rsupport.mobizen.sec",
            "com.rsupport.rs.activity.rsupport.aas2", "com.splashtop.sos",
            "com.splashtop.remote.pad.v2", "com.logmein.rescuemobile",
            "com.realvnc.viewer.android", "com.carriez.flutter_hbb",
            "com.zoho.assist.agent", "com.airdroid.ad1", "com.sand.airdroid"));

    /**
     * Cached flag; it is null until the first enabled or setEnabled call, and after that enabled
     * no longer reads prefs.
     */
    private static volatile Boolean on;

    public static boolean enabled(Context c) {
        Boolean b = on;
        if (b == null) {
            // A null context yields false, and that false is cached the same way as a value read
            // from prefs.
            b = c != null && c.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                    .getBoolean(KEY, false);
            on = b;
        }
        return b;
    }

    public static void setEnabled(Context c, boolean enabled) {
        c.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY, enabled).apply();
        // The cache is updated alongside the asynchronous prefs write, so enabled returns the new
        // value at once.
        on = enabled;
    }

    /** Payload-free style class of a handle: email/number/short/name/none. */
    public static String handleClass(String handle) {
        String h = handle == null ? "" : handle.trim();
        if (h.isEmpty()) return "none";
        int digits = 0, letters = 0;
        for (int i = 0; i < h.length(); i++) {
            char c = h.charAt(i);
            if (Character.isDigit(c)) digits++;
            else if (Character.isLetter(c)) letters++;
        }
        // The email test comes before the digit counts; otherwise only digits and letters are
        // counted, so "+1 (555) 123-4567" has 11 digits and no letters and is a number, "911" is
        // short, and "--" is none.
        if (h.contains("@") && h.contains(".")) return "email";
        if (letters == 0 && digits >= 7) return "number";
        if (letters == 0 && digits >= 3) return "short";
        return letters > 0 ? "name" : "none";
    }

    public static boolean isRemote(String pkg) {
        return pkg != null && REMOTE.contains(pkg);
    }

    public static String normalise(String handle) {
        StringBuilder b = new StringBuilder();
        // Keeps lowercase letters, digits, '@' and '.', so "+1 (555) 123" becomes "1555123" and
        // handles that differ only in case or punctuation share one ledger key.
        for (char c : (handle == null ? "" : handle.toLowerCase(Locale.ROOT)).toCharArray()) {
            if (Character.isLetterOrDigit(c) || c == '@' || c == '.') b.append(c);
        }
        return b.toString();
    }

    /**
     * Local frequency ledger kept in SharedPreferences. Called per contact
     * event; emits sys.contact only when the feature is on.
     */
    public static synchronized void notice(Context c, String source, CharSequence handle, String via) {
        // Nothing is stored or logged while the feature is off.
        if (!enabled(c) || handle == null) return;
        SharedPreferences p = c.getSharedPreferences(LEDGER_PREFS, Context.MODE_PRIVATE);
        // The ledger is loaded once per process and then kept in memory; the synchronized method
        // guards it and the prefs write below.
        if (ledger == null) {
            ledger = p.contains("ledger")
                    ? Ledger.fromJson(p.getString("ledger", "{}"))
                    : new Ledger(UUID.randomUUID().toString());
        }
        Object[] fields = ledger.observe(source, handle.toString(),
                "call".equals(via), System.currentTimeMillis());
        // The whole ledger is rewritten as JSON after every event.
        p.edit().putString("ledger", ledger.toJson()).apply();
        DirectorLog.sys("sys.contact", fields);
    }

    private static Ledger ledger;

    /**
     * Maps a hashed key, stored as its decimal string, to an array of first-seen time in ms,
     * message count and call count.
     */
    public static final class Ledger {
        static final int CAP = 2000;
        final LinkedHashMap<String, long[]> entries = new LinkedHashMap<>();
        final String salt;

        public Ledger(String salt) { this.salt = salt; }

        public static Ledger fromJson(String json) {
            try {
                JSONObject o = new JSONObject(json);
                Ledger l = new Ledger(o.getString("salt"));
                JSONObject e = o.optJSONObject("entries");
                if (e != null) {
                    Iterator<String> it = e.keys();
                    while (it.hasNext()) {
                        String k = it.next();
                        JSONArray a = e.getJSONArray(k);
                        l.entries.put(k, new long[]{a.getLong(0), a.getLong(1), a.getLong(2)});
                    }
                }
                return l;
            } catch (Exception ex) {
                // Any parse failure starts an empty ledger with a fresh salt, so earlier keys no
                // longer match new events.
                return new Ledger(UUID.randomUUID().toString());
            }
        }

        public long key(String source, String handle) {
            // The random salt gives the same source and handle a different key on each install.
            return EventLog.hash(salt + "|" + source + "|" + normalise(handle));
        }

        /** Folds one contact event in and returns its stats. */
        public Object[] observe(String source, String handle, boolean call, long nowMs) {
            long key = key(source, handle);
            long[] st = entries.get(String.valueOf(key));
            if (st == null) {
                st = new long[]{nowMs, 0, 0}; // firstSeen, msgCount, callCount
                entries.put(String.valueOf(key), st);
            }
            if (call) st[2]++; else st[1]++;
            // Past CAP, the entry with the smallest first-seen time is dropped after a full scan;
            // on a tie the earliest in iteration order goes.
            if (entries.size() > CAP) {                       // evict oldest
                String oldest = null;
                long min = Long.MAX_VALUE;
                for (Map.Entry<String, long[]> e : entries.entrySet()) {
                    if (e.getValue()[0] < min) { min = e.getValue()[0]; oldest = e.getKey(); }
                }
                entries.remove(oldest);
            }
            String cls = handleClass(handle);
            // Age in days rounded to one decimal: 129,600,000 ms elapsed gives 1.5; a clock that
            // moved back gives 0.
            double days = Math.round(Math.max(0, nowMs - st[0]) / 86400000.0 * 10) / 10.0;
            // Alternating name and value pairs, the form passed on to DirectorLog.sys; the counts
            // are cast to int.
            return new Object[]{"h", key, "cls", cls, "via", call ? "call" : "msg",
                    "app", source, "days", days,
                    "n_msgs", (int) st[1], "n_calls", (int) st[2],
                    "named", cls.equals("name")};
        }

        public String toJson() {
            try {
                JSONObject o = new JSONObject();
                JSONObject e = new JSONObject();
                for (Map.Entry<String, long[]> it : entries.entrySet()) {
                    e.put(it.getKey(), new JSONArray(Arrays.asList(
                            it.getValue()[0], it.getValue()[1], it.getValue()[2])));
                }
                o.put("salt", salt).put("entries", e);
                return o.toString();
            } catch (Exception ex) {
                // On failure an object with no salt is saved, which fromJson later replaces with a
                // fresh ledger.
                return "{}";
            }
        }
    }
}
