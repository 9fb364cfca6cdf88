package ai.valtabex.steertts.demo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The last few things the phone announced, newest first, persisted across restarts.
 * Each event may carry its package and a suggested fix.
 */
final class Recent {
    private Recent() {}

    /**
     * pkg and fix are left mutable so they can be set after construction.
     */
    public static final class Event {
        final long time;
        final String app;
        final String who;
        final String outcome;   // what was announced, in words
        final boolean spoken;   // whether it was spoken aloud
        String pkg;             // package of the notification, if given
        String fix;             // suggested fix for this package, if any

        public Event(long time, String app, String who, String outcome, boolean spoken) {
            this.time = time; this.app = app; this.who = who;
            this.outcome = outcome; this.spoken = spoken;
        }
        public Event(String app, String who, String outcome, boolean spoken) {
            this(System.currentTimeMillis(), app, who, outcome, spoken);
        }
    }

    private static final List<Event> events = new ArrayList<>();
    private static File store;
    static volatile Runnable onChange;

    /** Most recent first, capped short — this is a glance, not a history. */
    static final int CAP = 12;

    /** Load the persisted log once. */
    public static synchronized void init(Context c) {
        // A second init is a no-op. store is set before the read, so save() works even when
        // loading fails.
        if (store != null) return;
        store = new File(c.getApplicationContext().getFilesDir(), "recent.json");
        try (java.io.FileInputStream in = new java.io.FileInputStream(store)) {
            org.json.JSONArray a = new org.json.JSONArray(
                    new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8));
            java.util.ArrayList<Event> loaded = new java.util.ArrayList<>();
            for (int i = 0; i < a.length(); i++) {
                org.json.JSONObject o = a.getJSONObject(i);
                // "t", "app" and "out" are required. A missing one throws and abandons the whole
                // load, leaving events as they were.
                Event e = new Event(o.getLong("t"), o.getString("app"), o.optString("who"),
                        o.getString("out"), o.optBoolean("spoken"));
                e.pkg = o.optString("pkg", null); e.fix = o.optString("fix", null);
                loaded.add(e);
            }
            // Events logged before init are newer, so they stay in front of the saved history
            // before the cut to CAP.
            java.util.ArrayList<Event> existing = new java.util.ArrayList<>(events);
            existing.addAll(loaded);                          // anything already logged + the saved history
            events.clear();
            events.addAll(existing.subList(0, Math.min(existing.size(), CAP)));
        } catch (Exception ignored) { /* first run, or an unreadable store is just an empty log */ }
    }
    private static void save() {
        if (store == null) return;
        try {
            org.json.JSONArray a = new org.json.JSONArray();
            for (Event e : events) {
                org.json.JSONObject o = new org.json.JSONObject()
                        .put("t", e.time).put("app", e.app).put("who", e.who)
                        .put("out", e.outcome).put("spoken", e.spoken);
                if (e.pkg != null) o.put("pkg", e.pkg);
                if (e.fix != null) o.put("fix", e.fix);
                a.put(o);
            }
            // The whole file is rewritten on every add.
            try (java.io.FileOutputStream out = new java.io.FileOutputStream(store)) {
                out.write(a.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
            }
        } catch (Exception ignored) { /* persistence is best-effort */ }
    }

    public static synchronized void add(String app, String who, String outcome, boolean spoken) {
        add(app, who, outcome, spoken, null, null);
    }
    /** Records an event with its package and suggested fix, saves the log and notifies the listener. */
    public static synchronized void add(String app, String who, String outcome, boolean spoken,
                                        String pkg, String fix) {
        DirectorLog.announce(outcome, spoken, pkg, fix);
        Event e = new Event(app, who == null ? "" : who, outcome, spoken);
        e.pkg = pkg; e.fix = fix;
        // Newest at index 0; the oldest beyond CAP are dropped.
        events.add(0, e);
        while (events.size() > CAP) events.remove(events.size() - 1);
        // Disk write runs on the caller's thread while holding the class lock.
        save();
        // The volatile field is read once, so the null check and the post see the same listener.
        Runnable hook = onChange;
        // The listener always runs on the main thread.
        if (hook != null) new Handler(Looper.getMainLooper()).post(hook);
    }

    /** Snapshot for display — safe to render from any thread. */
    public static synchronized List<Event> all() { return new ArrayList<>(events); }
}
