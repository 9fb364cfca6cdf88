/*
 * Runs a single process-wide note-taking session from the microphone. start silences playback,
 * builds a session and a MonitorListen whose callbacks append finished segments, track the partial
 * text and end the run. finish, reached from stop or from the listener's ended callback, settles
 * the duration and computes notes. It saves the session on a background thread as session.json and
 * notes.md in a folder named by the session id. saved and last read those folders back, newest
 * first. Every state change calls each registered Watcher, and VoiceCommand.monitorNotes is kept
 * in step with whether any notes exist.
 */
package ai.valtabex.steertts.demo;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Takes notes from the live microphone. */
final class Monitor {
    /**
     * Holds the application context, not whatever context the first caller passed to get.
     */
    private final Context app;
    private MonitorListen listen;
    /**
     * One worker thread, so file writes run one at a time in the order they were submitted.
     */
    private final ExecutorService io = Executors.newSingleThreadExecutor();

    /**
     * Stays set after finish so the finished notes can still be read, and is cleared only by an
     * empty run or by delete.
     */
    private MonitorRules.Session session;
    private String partial = "";
    private String error;

    /** Told whenever the notes or the listening state change. */
    public interface Watcher {
        void changed();
    }

    private final List<Watcher> watchers = new ArrayList<>();

    private static Monitor instance;

    /**
     * Created lazily under the class lock, so concurrent first calls share one instance.
     */
    public static synchronized Monitor get(Context c) {
        if (instance == null) instance = new Monitor(c);
        return instance;
    }

    private Monitor(Context c) {
        this.app = c.getApplicationContext();
        // Reads the saved sessions from disk once, so the flag is true when earlier notes exist.
        VoiceCommand.monitorNotes = last() != null;
    }

    /** Start taking notes. */
    public boolean start(MonitorRules.Mode mode) {
        // Already running counts as success, and no second listener is made.
        if (running()) return true;
        if (!MonitorListen.available(app)) {
            error = "This phone has no on-device speech recogniser.";
            changed();
            return false;
        }
        // Silence any playback before the microphone starts listening.
        Narrator n = Narrator.get(app);
        if (n.playing()) n.pause();
        Announcer.get(app).stop();

        session = new MonitorRules.Session(
                mode == MonitorRules.Mode.WATCH ? "Lecture notes" : "Meeting notes",
                mode,
                "Microphone");
        partial = "";
        error = null;
        listen = new MonitorListen(app, new MonitorListen.Sink() {
            public void segment(String text, double startSec, double endSec) {
                // A segment that arrives after the session was cleared is dropped.
                if (session == null) return;
                session.add(new MonitorRules.Segment(startSec, endSec, text, null, null, 0f, "file", null));
                partial = "";
                changed();
            }

            public void partial(String text) {
                partial = text;
                changed();
            }

            // The listener's end takes the same path as stop, with its error, possibly null,
            // recorded first.
            public void ended(String err) {
                error = err;
                finish();
            }
        });
        listen.start();

        Log.i("SteerMonitor", "start " + mode.raw);
        DirectorLog.monitor("start", mode.raw);
        changed();
        return true;
    }

    /** Stop taking notes, and write them to the phone. */
    public void stop() {
        if (listen == null) return;
        DirectorLog.monitor("stop", null);
        finish();
    }

    private void finish() {
        // Keep the longest duration heard before the listener goes away.
        if (listen != null) {
            if (session != null) {
                // Never shortens the duration. With a stored 30 seconds and a listener clock of
                // 12, it stays 30.
                session.duration = Math.max(session.duration, listen.now());
            }
            listen.stop();
        }
        listen = null;
        partial = "";

        // An empty run clears the session only when no error was already set. With an error set,
        // the empty session is kept and that error is reported.
        if (session == null || session.segments.isEmpty()) {
            // Nothing for anyone to read, so no notes.
            if (session != null && error == null) {
                error = "Nothing was heard, so there are no notes. Keep the phone near whoever is speaking.";
                session = null;
            }
        } else {
            // Notes are set on the session before save serialises it.
            session.notes = MonitorRules.notes(session);
            save(session);
            VoiceCommand.monitorNotes = true;
        }
        Log.i("SteerMonitor", "stop: " + (session == null ? 0 : session.segments.size()) + " segments");
        changed();
    }

    private void save(MonitorRules.Session s) {
        String json;
        String md;
        // Both strings are built on the calling thread, so the files hold the session as it was at
        // this moment.
        try {
            json = s.toJson().toString();
            md = MonitorRules.markdown(s);
        } catch (Exception e) {
            Log.w("SteerMonitor", "save: " + e);
            return;
        }
        io.execute(() -> saveFiles(s, json, md));
    }

    /**
     * A failure writing session.json skips notes.md, and every failure here is only logged.
     */
    void saveFiles(MonitorRules.Session s, String json, String md) {
        try {
            File d = new File(dir(), s.id);
            d.mkdirs();
            try (FileOutputStream out = new FileOutputStream(new File(d, "session.json"))) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
            try (FileOutputStream out = new FileOutputStream(new File(d, "notes.md"))) {
                out.write(md.getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            Log.w("SteerMonitor", "save: " + e);
        }
    }

    public File dir() {
        File d = new File(app.getFilesDir(), "monitor");
        d.mkdirs();
        return d;
    }

    /** Newest first, by the file's date rather than the folder's. */
    static int newestFirst(File a, File b) {
        return Long.compare(
                new File(b, "session.json").lastModified(),
                new File(a, "session.json").lastModified());
    }

    /** Saved sessions, newest first, up to the limit. */
    public List<MonitorRules.Session> saved(int limit) {
        List<MonitorRules.Session> out = new ArrayList<>();
        File[] dirs = dir().listFiles(File::isDirectory);
        if (dirs == null) return out;
        Arrays.sort(dirs, Monitor::newestFirst);
        for (File d : dirs) {
            // Only sessions that parse count toward the limit. A limit of 0 or less returns an
            // empty list.
            if (out.size() >= limit) break;
            File f = new File(d, "session.json");
            if (!f.exists()) continue;
            try {
                String json = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
                out.add(MonitorRules.Session.fromJson(json));
            } catch (Exception e) {
                Log.w("SteerMonitor", "read " + f + ": " + e);
            }
        }
        return out;
    }

    /**
     * Reads and parses from disk on every call.
     */
    public MonitorRules.Session last() {
        List<MonitorRules.Session> all = saved(1);
        return all.isEmpty() ? null : all.get(0);
    }

    public void delete(MonitorRules.Session s) {
        File d = new File(dir(), s.id);
        File[] fs = d.listFiles();
        if (fs != null) for (File f : fs) f.delete();
        d.delete();
        // A session that is still running stays in memory even after its files are deleted.
        if (session != null && session.id.equals(s.id) && !running()) session = null;
        VoiceCommand.monitorNotes = last() != null || running();
        changed();
    }

    public MonitorRules.Session session() {
        return session;
    }

    public boolean running() {
        return listen != null && listen.running();
    }

    public boolean paused() {
        return listen != null && listen.paused();
    }

    public String partial() {
        return partial;
    }

    public String error() {
        return error;
    }

    public double seconds() {
        // Shows the live clock while listening, otherwise the stored duration, and 0 with no
        // session.
        return listen != null && session != null && listen.running() ? listen.now()
                : session == null ? 0 : session.duration;
    }

    /** Pause or resume listening. */
    public void pause(boolean p) {
        if (listen != null) {
            listen.pause(p);
            changed();
        }
    }

    /** No-op unless a session is taking notes. */
    public boolean bookmark() {
        if (!running() || session == null) return false;
        session.bookmark(listen.now());
        DirectorLog.monitor("bookmark", null);
        changed();
        return true;
    }

    public void watch(Watcher w) {
        // Adding the same watcher twice has no effect.
        if (!watchers.contains(w)) watchers.add(w);
    }

    public void unwatch(Watcher w) {
        watchers.remove(w);
    }

    private void changed() {
        // Iterates over a copy, so a watcher may unwatch itself inside changed.
        for (Watcher w : new ArrayList<>(watchers)) w.changed();
    }

    /** The saved notes of the current or last session, else a fresh pass. */
    public MonitorRules.Notes notes() {
        MonitorRules.Session s = session != null ? session : last();
        if (s == null || s.segments.isEmpty()) return null;
        // Stored notes are reused only once listening has ended. While running, every call
        // recomputes them.
        if (s.notes != null && !running()) return s.notes;
        return MonitorRules.notes(s);
    }

    public String answer(MonitorRules.Ask ask) {
        // Unlike notes, an empty current session falls back to the last saved one.
        MonitorRules.Session s = session != null && !session.segments.isEmpty() ? session : last();
        if (s == null) return "There are no notes yet. Say \"start taking notes\" first.";
        return MonitorRules.Answer.answer(ask, s);
    }
}
