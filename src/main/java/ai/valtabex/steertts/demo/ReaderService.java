/*
 * Exposes the shared Narrator to the system through a MediaSession, a media notification and a
 * two-folder media-browser tree. Session callbacks, notification buttons and browse or
 * voice-search requests are all translated into Narrator calls. The service registers as a
 * Narrator listener, and each changed() callback rebuilds the session metadata, the playback state
 * and, when needed, the notification. The static update() starts the service in the foreground
 * only while no instance is running, which the static running flag tracks between onCreate and
 * onDestroy. Document listing and loading run on worker threads, and their Narrator calls are
 * posted back to the main looper.
 */
package ai.valtabex.steertts.demo;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ServiceInfo;
import android.graphics.drawable.Icon;
import android.media.MediaDescription;
import android.media.MediaMetadata;
import android.media.browse.MediaBrowser;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.service.media.MediaBrowserService;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/** Media surface for reading. Every command goes through the one shared
 *  Narrator the in-app screen listens to, so reading can't double up. */
public class ReaderService extends MediaBrowserService implements Narrator.Listener {

    /**
     * Media ids of the browse tree: ROOT lists the CONTINUE and LIBRARY folders, and those folders
     * list playable documents.
     */
    private static final String LIBRARY = "library";
    private MediaSession session;
    private Narrator narrator;
    /**
     * Key of document id, playing flag and foreground flag from the last notification post;
     * changed() posts only when the key differs, and onStartCommand nulls it to force a repost.
     */
    private String lastState;
    /**
     * artist holds the cached artist line, and artistFor holds the document id it was computed
     * for.
     */
    private String artist, artistFor;

    private static final String ROOT = "root", CONTINUE = "continue";
    private static final String CHANNEL = "reading";
    /**
     * startForeground and notify both use this id, so they replace one and the same notification.
     */
    private static final int ID = 2;

    /**
     * Volatile because the static update() reads it from whatever thread calls it; it is true only
     * between onCreate and onDestroy.
     */
    private static volatile boolean running;
    static final String SPEED_ACTION = "ai.valtabex.steertts.SPEED";
    /**
     * Both strings go through GameKit.norm first; an empty normalized query never matches,
     * otherwise a substring hit or GameKit.names decides.
     */
    public static boolean matches(String query, String title) {
        String q = GameKit.norm(query), t = GameKit.norm(title);
        return !q.isEmpty() && (t.contains(q) || GameKit.names(query, title));
    }
    /**
     * Returns the first entry of SPEEDS that is more than 0.01 above now, or SPEEDS[0] when none
     * is; with speeds 1.0, 1.25, 1.5, a pace of 1.25 gives 1.5 and 1.5 wraps to 1.0. The 0.01
     * margin stops a float pace that is equal within rounding from being returned again.
     */
    public static float nextSpeed(float now) {
        for (float s : ReaderActivity.SPEEDS) if (s > now + 0.01f) return s;
        return ReaderActivity.SPEEDS[0];
    }

    @Override public void onCreate() {
        super.onCreate();
        DirectorLog.ensure(this);
        running = true;
        NotificationChannel ch = new NotificationChannel(CHANNEL, "Reading aloud", NotificationManager.IMPORTANCE_LOW);
        ch.setShowBadge(false);
        getSystemService(NotificationManager.class).createNotificationChannel(ch);
        narrator = Narrator.get(this);

        session = new MediaSession(this, "SteerTTS");
        session.setCallback(new MediaSession.Callback() {
            @Override public void onPlay() {
                // Play with nothing open first opens the last unfinished document, so a headset or
                // car host can start reading without the app on screen.
                if (narrator.doc() == null) resumeLast();
                narrator.play();
            }
            @Override public void onPause()                         { narrator.pause(); }
            @Override public void onStop()                          { narrator.close(); }
            @Override public void onSkipToNext()                    { narrator.next(); }
            @Override public void onSkipToPrevious()                { narrator.prev(); }
            // Positions are published as sentence index × 1000 ms, so dividing by 1000 maps back
            // to a sentence; a seek to 7300 ms lands on sentence 7.
            @Override public void onSeekTo(long pos)                { narrator.seek((int) (pos / 1000)); }
            @Override public void onSetPlaybackSpeed(float s)       { setSpeed(s); }
            @Override public void onCustomAction(String action, Bundle extras) {
                if (SPEED_ACTION.equals(action)) setSpeed(nextSpeed(narrator.pace()));
            }
            @Override public void onPlayFromMediaId(String id, Bundle e) { playDoc(id); }
            @Override public void onPlayFromSearch(String query, Bundle e) { playSearch(query); }
        });
        // Tapping the session or the notification opens ReaderActivity.
        session.setSessionActivity(PendingIntent.getActivity(this, 0,
                new Intent(this, ReaderActivity.class),
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        session.setActive(true);
        // Browser clients reach the session only through this token, so it must be set before any
        // client connects.
        setSessionToken(session.getSessionToken());

        // Registered last because changed() uses the session created above.
        narrator.addListener(this);
    }

    /** The speed control, rounded to 0.05 steps and clamped to 0.5–3.0. */
    private void setSpeed(float s) {
        // Multiplying by 20 and rounding snaps to 0.05 steps: 1.234 becomes round(24.68)=25, which
        // is 1.25; 3.4 is clamped to 3.0 and 0.3 to 0.5.
        s = Math.max(0.5f, Math.min(3.0f, Math.round(s * 20) / 20f));
        narrator.setPace(s);
    }

    public static void update(Context c) {
        Narrator n = Narrator.get(c);
        // When the service is already running, its own changed() callbacks keep the notification
        // current, so nothing is started.
        if (n.doc() == null || running) return;
        // Only an active or paused reading owns the notification.
        if (!(n.playing() || n.suspended())) return;
        try {
            // The "fg" extra makes onStartCommand call startForeground at once, as
            // startForegroundService requires; a refused start is only logged.
            c.startForegroundService(new Intent(c, ReaderService.class).putExtra("fg", true));
        } catch (RuntimeException e) {
            Log.w("SteerTTS", "reader service not started: " + e);
        }
    }

    public static void stop(Context c) {
        c.stopService(new Intent(c, ReaderService.class));
    }

    // Random per-install token that command PendingIntents carry; commands
    // arriving without it are ignored.
    public static synchronized String token(Context c) {
        // Synchronized so that two first calls in one process cannot each create and store a
        // different token; apply() writes asynchronously, but the new value is returned right
        // away.
        SharedPreferences p = c.getSharedPreferences("reader", MODE_PRIVATE);
        String t = p.getString("cmd_token", null);
        if (t == null) {
            t = UUID.randomUUID().toString();
            p.edit().putString("cmd_token", t).apply();
        }
        return t;
    }

    /**
     * Runs on every Narrator change and directly at the end of onStartCommand.
     */
    @Override public void changed() {
        Doc d = narrator.doc();
        if (d == null) {
            stopForeground(STOP_FOREGROUND_REMOVE);   // nothing open: tear the notification down
            stopSelf();
            return;
        }
        boolean playing = narrator.playing();
        // Stay in the foreground while playing or suspended.
        boolean fg = playing || narrator.suspended();
        float pace = narrator.pace();
        // n is at least 1, so an empty document yields a duration of 1000 ms, a position of 0 and
        // an empty line.
        int n = Math.max(1, d.sentences.size());
        int pos = Math.min(narrator.position(), n - 1);
        String line = d.sentences.isEmpty() ? "" : Narration.display(d.sentences.get(pos));

        // The artist line names the selected voice, cached per document.
        if (!d.id.equals(artistFor)) {
            artistFor = d.id;
            artist = "Steer · " + Voices.get(this).nameOf(
                    Style.load(this).voice, null);
        }
        // The duration is sentence count × 1000 ms, so each sentence is one second on a host's
        // seek bar; 40 sentences give 40000 ms.
        session.setMetadata(new MediaMetadata.Builder()
                .putString(MediaMetadata.METADATA_KEY_TITLE, Narration.display(d.title))
                .putString(MediaMetadata.METADATA_KEY_ARTIST, artist)
                .putString(MediaMetadata.METADATA_KEY_DISPLAY_SUBTITLE, line)
                .putLong(MediaMetadata.METADATA_KEY_DURATION, n * 1000L).build());
        long actions = PlaybackState.ACTION_PLAY | PlaybackState.ACTION_PAUSE
                | PlaybackState.ACTION_STOP | PlaybackState.ACTION_PLAY_PAUSE
                | PlaybackState.ACTION_SKIP_TO_NEXT | PlaybackState.ACTION_SKIP_TO_PREVIOUS
                | PlaybackState.ACTION_PLAY_FROM_MEDIA_ID | PlaybackState.ACTION_PLAY_FROM_SEARCH
                | PlaybackState.ACTION_SEEK_TO;
        // ACTION_SET_PLAYBACK_SPEED exists only from API 29, so it is added only there.
        if (Build.VERSION.SDK_INT >= 29) actions |= PlaybackState.ACTION_SET_PLAYBACK_SPEED;
        // A speed of 0 while paused keeps hosts from advancing the shown position on their own.
        session.setPlaybackState(new PlaybackState.Builder().setActions(actions)
                .setState(playing ? PlaybackState.STATE_PLAYING : PlaybackState.STATE_PAUSED,
                        pos * 1000L, playing ? pace : 0f)
                .addCustomAction(new PlaybackState.CustomAction.Builder(SPEED_ACTION,
                        "Speed " + ReaderActivity.trim(pace) + "×", R.drawable.ic_speed).build())
                .build());

        // Only a change of document, playing flag or foreground flag reposts the notification; a
        // new sentence alone does not, so its text stays at the line it was built with.
        String state = d.id + "|" + playing + "|" + fg;
        if (state.equals(lastState)) return;
        lastState = state;
        Notification note = notification(d, line, playing);
        if (fg) foreground(note);
        else {
            // DETACH leaves the notification visible but no longer tied to the service, and notify
            // then refreshes it in place.
            stopForeground(STOP_FOREGROUND_DETACH);
            getSystemService(NotificationManager.class).notify(ID, note);
        }
    }

    private static final String ACTION = "ai.valtabex.steertts.READER";

    /**
     * Each command gets its own request code because these intents differ only in extras, which
     * PendingIntent matching ignores; with one shared code, FLAG_UPDATE_CURRENT would make every
     * button send the same command.
     */
    private PendingIntent cmd(String which, int code) {
        return PendingIntent.getService(this, code,
                new Intent(this, ReaderService.class).putExtra("cmd", which)
                        .putExtra("t", token(this)),
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override public int onStartCommand(Intent i, int f, int startId) {
        // A null intent is guarded so that no command runs.
        String which = i == null ? null : i.getStringExtra("cmd");
        // Commands without the current token are dropped.
        if (which != null && !token(this).equals(i.getStringExtra("t"))) which = null;
        // Transport buttons with nothing open first reopen the last unfinished document, so they
        // still act after the Narrator has lost its document.
        if (narrator.doc() == null && ("toggle".equals(which) || "next".equals(which)
                || "prev".equals(which))) resumeLast();
        boolean wantFg = i != null && i.getBooleanExtra("fg", false);
        if (wantFg) {                            // startForegroundService promised a quick one
            Doc d = narrator.doc();
            // With no document yet, a generic placeholder fulfils the foreground promise; the null
            // lastState makes changed() below post the real notification.
            foreground(d != null ? notification(d, "", true) : placeholder());
            lastState = null;
        }
        if (which != null) switch (which) {
            case "toggle": narrator.toggle(); break;
            case "next":   narrator.next();   break;
            case "prev":   narrator.prev();   break;
            // close returns early and skips changed(), since the service is stopping.
            case "close":  narrator.close(); stopSelf(); return START_NOT_STICKY;
        }
        changed();
        return START_NOT_STICKY;
    }

    private Notification placeholder() {
        return new Notification.Builder(this, CHANNEL)
                .setSmallIcon(R.drawable.ic_launcher_monochrome)
                .setContentTitle("Steer").setContentText("Reading aloud").build();
    }

    /**
     * From API 29 the media-playback type is passed to startForeground. If the platform refuses,
     * the notification is still posted so the controls stay visible, and a SecurityException from
     * that post is swallowed.
     */
    private void foreground(Notification note) {
        try {
            if (Build.VERSION.SDK_INT >= 29)
                startForeground(ID, note, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
            else startForeground(ID, note);
        } catch (RuntimeException e) {
            Log.w("SteerTTS", "reader: foreground refused: " + e);
            try { getSystemService(NotificationManager.class).notify(ID, note); }
            catch (SecurityException ignored) {}
        }
    }

    /**
     * Actions 0, 1 and 2 are previous, play/pause and next, and all three appear in the compact
     * view; swiping the notification away sends "close", which is possible only when it is not
     * ongoing, that is while paused.
     */
    private Notification notification(Doc d, String line, boolean playing) {
        Notification.Action pp = new Notification.Action.Builder(
                icon(playing ? R.drawable.ic_pause : R.drawable.ic_play),
                playing ? "Pause" : "Play", cmd("toggle", 2)).build();
        return new Notification.Builder(this, CHANNEL)
                .setSmallIcon(R.drawable.ic_launcher_monochrome)
                .setContentTitle(Narration.display(d.title)).setContentText(line)
                .setContentIntent(session.getController().getSessionActivity())
                .setDeleteIntent(cmd("close", 4))
                .setOngoing(playing).setVisibility(Notification.VISIBILITY_PUBLIC)
                .addAction(new Notification.Action.Builder(icon(R.drawable.ic_prev),
                        "Previous", cmd("prev", 1)).build())
                .addAction(pp)
                .addAction(new Notification.Action.Builder(icon(R.drawable.ic_next),
                        "Next", cmd("next", 3)).build())
                .setStyle(new Notification.MediaStyle().setMediaSession(session.getSessionToken())
                        .setShowActionsInCompactView(0, 1, 2))
                .build();
    }

    private Icon icon(int res) {
        return Icon.createWithResource(this, res);
    }

    @Override public IBinder onBind(Intent intent) {
        // Only media browser binds are accepted.
        return intent != null && "android.media.browse.MediaBrowserService".equals(intent.getAction())
                ? super.onBind(intent) : null;
    }

    /**
     * Package names accepted by onGetRoot besides this app's own package.
     */
    private static final Set<String> TRUSTED = new HashSet<>(Arrays.asList(
            "com.google.android.projection.gearhead",
            "com.google.android.carassistant",
            "com.android.systemui", "com.google.android.googlequicksearchbox",
            "com.google.android.wearable.app",
            "com.google.android.autosimulator",
            "com.google.android.apps.automotive.templates.host"));

    @Override public BrowserRoot onGetRoot(String pkg, int uid, Bundle hints) {
        // Only our own package, the known media hosts and the system uid (1000) may browse.
        if (!pkg.equals(getPackageName()) && !TRUSTED.contains(pkg) && uid != 1000) return null;
        // Returning a root with these hints lets the host lay out the folders and documents.
        Bundle extras = new Bundle();
        extras.putInt("android.media.browse.CONTENT_STYLE_BROWSABLE_HINT", 1);
        extras.putInt("android.media.browse.CONTENT_STYLE_PLAYABLE_HINT", 1);
        return new BrowserRoot(ROOT, extras);
    }

    /**
     * Folders are browsable only; documents are built as playable items in loadChildren.
     */
    private static MediaBrowser.MediaItem folder(String id, String title, String sub) {
        MediaDescription d = new MediaDescription.Builder()
                .setMediaId(id).setTitle(title).setSubtitle(sub).build();
        return new MediaBrowser.MediaItem(d, MediaBrowser.MediaItem.FLAG_BROWSABLE);
    }

    @Override public void onLoadChildren(String parent, Result<List<MediaBrowser.MediaItem>> result) {
        // The document list is read off the binder thread.
        if (ROOT.equals(parent)) {
            // Root children are built inline because they need no document access, while unknown
            // parents get an empty list.
            ArrayList<MediaBrowser.MediaItem> roots = new ArrayList<>();
            roots.add(folder(CONTINUE, "Continue", "Where you left off"));
            roots.add(folder(LIBRARY, "Library", "Everything in your reading list"));
            result.sendResult(roots);
            return;
        }
        if (!CONTINUE.equals(parent) && !LIBRARY.equals(parent)) {
            result.sendResult(new ArrayList<>());
            return;
        }
        // detach() lets the result be sent later from the worker thread, and the application
        // context keeps that thread from holding the service.
        result.detach();
        Context app = getApplicationContext();
        new Thread(() -> loadChildren(app, parent, result), "steertts-browse").start();
    }

    /**
     * Items follow Doc.list order. Continue skips finished and unstarted documents. A progress of
     * 0.374 rounds to "37% read", while 0.004 rounds to 0 and reads "Not started" even though it
     * passes the Continue filter.
     */
    private static void loadChildren(Context app, String parent,
            Result<List<MediaBrowser.MediaItem>> result) {
        ArrayList<MediaBrowser.MediaItem> out = new ArrayList<>();
        for (Doc.Meta m : Doc.list(app)) {
            if (CONTINUE.equals(parent) && (m.done || m.progress() <= 0)) continue;
            int pct = Math.round(m.progress() * 100);
            String sub = m.done ? "Finished" : pct > 0 ? pct + "% read" : "Not started";
            MediaDescription d = new MediaDescription.Builder()
                    .setMediaId("doc:" + m.id)
                    .setTitle(Narration.display(m.title))
                    .setSubtitle(sub).build();
            out.add(new MediaBrowser.MediaItem(d, MediaBrowser.MediaItem.FLAG_PLAYABLE));
            if (out.size() >= 100) break;        // capped at 100 items
        }
        result.sendResult(out);
    }

    private void playDoc(String mediaId) {
        // Only ids built by loadChildren carry the "doc:" prefix; substring(4) strips it. Loading
        // runs on a worker thread, and if Doc.load returns null nothing is opened.
        if (mediaId == null || !mediaId.startsWith("doc:")) return;
        String id = mediaId.substring(4);
        Context app = getApplicationContext();
        new Thread(() -> {
            Doc d = Doc.load(app, id);
            if (d != null) {
                new Handler(Looper.getMainLooper()).post(() -> {
                    narrator.open(d);
                    narrator.play();
                });
            }
        }, "steertts-browse").start();
    }

    /** Voice search: opens the first library document whose title matches the
     *  query; with no match it resumes the last reading instead. */
    private void playSearch(String query) {
        Context app = getApplicationContext();
        new Thread(() -> {
            Doc d = null;
            // A blank query skips the search, and the first match in Doc.list order wins.
            if (query != null && !query.trim().isEmpty())
                for (Doc.Meta m : Doc.list(app)) {
                    if (matches(query, m.title)) { d = Doc.load(app, m.id); break; }
                }
            Doc opened = d;
            new Handler(Looper.getMainLooper()).post(() -> {
                if (opened != null) narrator.open(opened);
                else if (narrator.doc() == null) resumeLast();
                narrator.play();
            });
        }, "steertts-browse").start();
    }

    /**
     * Opens the first unfinished document in Doc.list order, loading it on the caller's thread;
     * the loop stops after that first candidate even when its load returns null.
     */
    private void resumeLast() {
        for (Doc.Meta m : Doc.list(this)) {
            if (m.done) continue;
            Doc d = Doc.load(this, m.id);
            if (d != null) narrator.open(d);
            break;
        }
    }

    @Override public void onDestroy() {
        // The listener is removed before the session is released, so no changed() call can touch a
        // released session.
        running = false;
        narrator.removeListener(this);
        session.release();
        super.onDestroy();
    }
}
