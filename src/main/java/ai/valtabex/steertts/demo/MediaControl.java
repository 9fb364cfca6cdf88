package ai.valtabex.steertts.demo;

import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;

import org.json.JSONObject;

/**
 * Observes and controls the active media sessions of other apps (Spotify, YouTube, YouTube Music,
 * Apple Music): reports their state to telemetry, optionally remembers what played, and starts,
 * pauses, skips or seeks them.
 * <p>
 * Sessions are read through the {@link ReadoutListener} notification listener; without
 * notification access {@link #sessions} comes back empty.
 */
final class MediaControl {

    /** Assistant-facing app names → the package the intents target. */
    static final Map<String, String> PACKAGES = new HashMap<>();
    static {
        PACKAGES.put("spotify", "com.spotify.music");
        PACKAGES.put("youtube", "com.google.android.youtube");
        PACKAGES.put("ytmusic", "com.google.android.apps.youtube.music");
        PACKAGES.put("music",   "com.apple.android.music");
    }

    /**
     * Display name for an assistant-facing app key; any other key is spoken as given.
     */
    public static String nameOf(String app) {
        switch (app) {
            case "spotify": return "Spotify";
            case "youtube": return "YouTube";
            case "ytmusic": return "YouTube Music";
            case "music":   return "Apple Music";
            default:        return app;
        }
    }

    /** App name for a controlled package, or the package itself. */
    public static String appOf(String pkg) {
        // Reverse lookup of PACKAGES by value; an unknown package, including the demo's own, comes
        // back unchanged.
        for (Map.Entry<String, String> e : PACKAGES.entrySet()) {
            if (e.getValue().equals(pkg)) return e.getKey();
        }
        return pkg;
    }

    /** The last state description published, so repeats are skipped. */
    private static String lastSeen;

    private static final Map<String, MediaController.Callback> watching = new HashMap<>();

    /** Register a callback on every session not yet watched, keyed by package and session token. */
    public static void watch(Context ctx) {
        for (MediaController mc : sessions(ctx)) {
            // Package plus token hash identifies a session, so calling watch again never registers
            // a second callback on it.
            String key = mc.getPackageName() + "@" + mc.getSessionToken().hashCode();
            if (watching.containsKey(key)) continue;
            MediaController.Callback cb = new MediaController.Callback() {
                @Override public void onPlaybackStateChanged(PlaybackState s) { seen(ctx, mc); }
                @Override public void onMetadataChanged(MediaMetadata m) { seen(ctx, mc); }
                // Dropping the key lets a later watch call pick up a new session from the same
                // app.
                @Override public void onSessionDestroyed() { watching.remove(key); }
            };
            mc.registerCallback(cb);
            watching.put(key, cb);
        }
    }

    // --- control, addressed at whatever app is playing -------------------------------------
    /** Hands the text to the given sink. */
    public static void say(Consumer<String> sink, String text) {
        sink.accept(text);
    }

    private static void seen(Context ctx, MediaController mc) {
        String d = describe(mc);
        // The description includes the position, so a callback at a new position is reported even
        // when title and state are unchanged.
        if (d == null || d.equals(lastSeen)) return;
        lastSeen = d;
        // Fields come in describe's order: title, artist, app, state, pos, dur.
        String[] p = d.split("\\|", -1);
        telemetry(ctx, "media.state", "title", p[0], "artist", p[1], "app", p[2],
                "state", p[3], "pos", p[4], "dur", p[5]);
        // Only a playing track with a non-empty title is kept, and only while the remember switch
        // is on; the write waits until the store is ready.
        if (remember(ctx) && "playing".equals(p[3]) && !p[0].isEmpty()) {
            YouTubeStore store = YouTubeStore.get(ctx);
            store.whenReady(() -> recordSeen(p, store));
        }
    }

    /** Polls the named app once a second until the play attempt is decided, then reports it. */
    public static void awaitPlay(Context ctx, String tool, String query, Consumer<SkillOut.PlayWait> then) {
        // The state at the moment of asking is the baseline; it is null when the app has no
        // session yet.
        SkillOut.PlayWait w = new SkillOut.PlayWait(tool, SystemClock.elapsedRealtime(),
                describe(target(ctx, tool)));
        Handler h = new Handler(Looper.getMainLooper());
        // A one-slot array lets the lambda repost itself.
        Runnable[] tick = new Runnable[1];
        // The first check runs one second after the request.
        h.postDelayed(tick[0] = () -> awaitPlayTask(w, ctx, tool, h, tick, query, then), 1000L);
    }

    static void lambdaPlayWait(SkillOut.PlayWait w, Context ctx, String tool, Handler h, Runnable[] tick,
                               String query, Consumer<SkillOut.PlayWait> then) {
        awaitPlayTask(w, ctx, tool, h, tick, query, then);
    }

    private static void awaitPlayTask(SkillOut.PlayWait w,
                                      Context ctx, String tool, Handler h, Runnable[] tick,
                                      String query, Consumer<SkillOut.PlayWait> then) {
        long now = SystemClock.elapsedRealtime();
        String signal = describe(target(ctx, tool));
        boolean decided = w.onState(signal, now);
        // After six seconds without a decision, the wait is closed as a timeout.
        if (!decided && now - w.at >= 6000L)
            decided = w.onTimeout(!sessions(ctx).isEmpty() || ReadoutListener.connected());
        if (!decided) {
            // Not decided yet, so the same task is queued again one second later.
            h.postDelayed(tick[0], 1_000);
            return;
        }
        // The last value is the time in milliseconds from w.at to this check.
        SkillOut.emit("play_media", query, w.ok, w.err, tool, null, null, null,
                null, now - w.at);
        then.accept(w);
    }

    /** Stores the playing track (title, artist, app, duration) in the video cache. */
    private static void recordSeen(String[] p, YouTubeStore store) {
        ArrayList<VideoCache.Item> items = new ArrayList<>();
        items.add(new VideoCache.Item(
                // Key: the app plus a slug of the title.
                p[2] + ":" + p[0].toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "-"),
                p[0], p[1], p[5].equals("-1") ? null : Integer.valueOf(Integer.parseInt(p[5])), null,
                System.currentTimeMillis() / 1000.0));
        store.cache.store(null, items);
        store.changed();
    }

    /** The session as {@code title|artist|app|state|pos|dur} (seconds), or null without one. */
    public static String describe(MediaController mc) {
        if (mc == null) return null;
        MediaMetadata md = mc.getMetadata();
        PlaybackState ps = mc.getPlaybackState();
        CharSequence named = md == null ? null : md.getText(MediaMetadata.METADATA_KEY_TITLE);
        String title = named == null ? "" : named.toString();
        String artist = md == null ? "" : String.valueOf(md.getText(MediaMetadata.METADATA_KEY_ARTIST));
        // String.valueOf turns a missing artist into "null", so it is cleared here. Position and
        // duration are cut to whole seconds, e.g. 95,700 ms becomes 95. Duration is 0 when
        // metadata has no duration and -1 when there is no metadata.
        return title.replace('|', '/') + "|" + (artist.equals("null") ? "" : artist.replace('|', '/'))
                + "|" + appOf(mc.getPackageName())
                + "|" + (playing(mc) ? "playing" : "paused")
                + "|" + (ps == null ? -1L : ps.getPosition() / 1000L)
                + "|" + (md != null ? md.getLong(MediaMetadata.METADATA_KEY_DURATION) / 1000L : -1L);
    }

    /** Playing or buffering. */
    public static boolean playing(MediaController mc) {
        PlaybackState s = mc.getPlaybackState();
        // Buffering counts as playing, so a track that is still loading is not treated as paused.
        return s != null && (s.getState() == PlaybackState.STATE_PLAYING
                || s.getState() == PlaybackState.STATE_BUFFERING);
    }

    /** The active session, preferring the one playing now, optionally the named app's. */
    public static MediaController target(Context ctx, String tool) {
        List<MediaController> all = sessions(ctx);
        // With a named app, only that app's session is returned, or null, even if another app is
        // playing. An unknown name maps to no package and always yields null.
        if (tool != null) {
            String pkg = PACKAGES.get(tool);
            for (MediaController mc : all) if (mc.getPackageName().equals(pkg)) return mc;
            return null;
        }
        // Without a name, the first playing session wins, else the first one listed.
        for (MediaController mc : all) if (playing(mc)) return mc;
        return all.isEmpty() ? null : all.get(0);
    }

    /** Active media sessions of other apps. */
    public static java.util.List<MediaController> sessions(Context ctx) {
        try {
            // getActiveSessions needs the ReadoutListener component to hold notification access;
            // otherwise it throws SecurityException.
            MediaSessionManager msm = ctx.getSystemService(MediaSessionManager.class);
            List<MediaController> out = new ArrayList<>();
            for (MediaController mc : msm.getActiveSessions(
                    new ComponentName(ctx, ReadoutListener.class))) {
                // The demo's own session is left out so it is never controlled or reported.
                if (!mc.getPackageName().equals(ctx.getPackageName())) out.add(mc);
            }
            return out;
        } catch (SecurityException e) {
            return new ArrayList<>();   // notification access not granted yet
        }
    }

    /** Start playing. With a query it searches; bare, it starts the app's playback. */
    public static boolean play(Context ctx, String tool, String query) {
        String pkg = PACKAGES.get(tool);
        Intent intent;
        // query must be non-null. A bare YouTube request opens the site URL.
        if ("youtube".equals(tool) && query.isEmpty()) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com"));
        } else if ("youtube".equals(tool)) {
            // Play-from-search with an item focus first; plain in-app search if it is refused.
            Intent cast = new Intent(MediaStore.INTENT_ACTION_MEDIA_PLAY_FROM_SEARCH)
                    .setPackage(pkg)
                    .putExtra(SearchManager.QUERY, query)
                    .putExtra(MediaStore.EXTRA_MEDIA_FOCUS, "vnd.android.cursor.item/*")
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                ctx.startActivity(cast);
                telemetry(ctx, "media.action", "app", tool, "kind", "play", "query", query);
                // The fallbacks below are skipped once the focused search starts.
                return true;
            } catch (Exception castRefused) {
                intent = new Intent(Intent.ACTION_SEARCH)
                        .setPackage(pkg).putExtra(SearchManager.QUERY, query);
            }
        } else {
            // For an unknown tool pkg is null, and the intent is not bound to any package.
            intent = new Intent(MediaStore.INTENT_ACTION_MEDIA_PLAY_FROM_SEARCH).setPackage(pkg)
                    .putExtra(SearchManager.QUERY, query);
            // A bare play has no item focus, so the app can resume its own playback.
            if (!query.isEmpty()) {
                intent.putExtra(MediaStore.EXTRA_MEDIA_FOCUS, "vnd.android.cursor.item/*");
            }
        }
        // Starting from a non-activity context needs a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            ctx.startActivity(intent);
        } catch (Exception openFailed) {
            // Without a query, just launch the app.
            Intent open = query.isEmpty() && pkg != null
                    ? ctx.getPackageManager().getLaunchIntentForPackage(pkg) : null;
            if (open != null) {
                try {
                    ctx.startActivity(open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                } catch (Exception cannotOpen) {
                    return false;
                }
            } else if ("spotify".equals(tool)) {
                // Spotify's own search URI.
                try {
                    ctx.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("spotify:search:" + Uri.encode(query)))
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                } catch (Exception cannotOpen) {
                    return false;
                }
            } else if ("youtube".equals(tool)) {
                // YouTube's search URL, opened as a plain view.
                ctx.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse(YouTubeApi.browserSearchUrl(query)))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } else {
                return false;
            }
        }
        // Reported for any route that got as far as starting an activity.
        telemetry(ctx, "media.action", "app", tool, "kind", "play", "query", query);
        return true;
    }

    /** Opens a YouTube video by id, in the app or else in the browser. */
    public static void playVideo(Context ctx, String id) {
        try {
            ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + id))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (Exception e) {
            // Used when no app handles the vnd.youtube scheme; this start is not guarded.
            ctx.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://www.youtube.com/watch?v=" + id))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
        telemetry(ctx, "media.action", "app", "youtube", "kind", "play", "cand", id);
    }

    /** Whether media history is kept: the "remember" switch in the youtube preferences. */
    public static boolean remember(Context ctx) {
        // Off unless the switch was set, so nothing is written to disk by default.
        return ctx.getSharedPreferences("youtube", Context.MODE_PRIVATE).getBoolean("remember", false);
    }

    /** Transport — play, pause, skip or seek ("seek:<seconds>") the targeted session. */
    public static boolean transport(Context ctx, String tool, String kind) {
        MediaController mc = target(ctx, tool);
        // No session to target: false, and no telemetry.
        if (mc == null) return false;
        MediaController.TransportControls c = mc.getTransportControls();
        switch (kind) {
            case "play":     c.play();   break;
            case "pause":    c.pause();  break;
            case "next":     c.skipToNext(); break;
            case "previous": c.skipToPrevious(); break;
            default:
                // An unrecognised kind sends no command but still returns true and is reported.
                if (kind.startsWith("seek:")) {
                    PlaybackState s = mc.getPlaybackState();
                    long at = s == null ? 0 : s.getState() != PlaybackState.STATE_PLAYING ? s.getPosition()
                            : s.getPosition() + (long) ((SystemClock.elapsedRealtime()
                                    - s.getLastPositionUpdateTime()) * s.getPlaybackSpeed());
                    // The offset is signed seconds. "seek:-15" at 10,000 ms gives -5,000, which is
                    // clamped to 0. A non-numeric offset throws.
                    long to = at + Long.parseLong(kind.substring(5)) * 1000;
                    c.seekTo(Math.max(0, to));
                }
        }
        telemetry(ctx, "media.action", "app", appOf(mc.getPackageName()), "kind", kind);
        return true;
    }

    /** Logs a media event; when history is kept, also appends it to media-events.jsonl. */
    public static void telemetry(Context ctx, String kind, String... kv) {
        // Always logged; written to the file only when history is kept.
        DirectorLog.media(kind, kv);
        if (!remember(ctx)) return;
        try {
            JSONObject e = new JSONObject().put("k", kind)
                    .put("t", System.currentTimeMillis() / 1000.0);
            // Pairs are read as key, value; an odd trailing key is dropped.
            for (int i = 0; i + 1 < kv.length; i += 2) e.put(kv[i], kv[i + 1]);
            File f = new File(ctx.getFilesDir(), "media-events.jsonl");
            // Past 2,000,000 bytes the file is deleted, and the append below creates a fresh one.
            if (f.length() > 2_000_000) f.delete();   // start over once the file grows too large
            try (Writer w = new FileWriter(f, true)) {
                w.write(e.toString()); w.write('\n');
            }
        } catch (Exception ignored) { /* telemetry must never take down media control */ }
    }

}
