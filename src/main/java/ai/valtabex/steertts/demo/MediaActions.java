package ai.valtabex.steertts.demo;

import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.session.MediaController;

import java.util.Locale;
import java.util.function.Consumer;

/**
 * Turns a {@link MediaAsk} into a live action: steer the player already
 * playing when there is one, or pick the provider named or asked
 * for. A generic request goes to the app of the live media session
 * when it is a known one, then Spotify, YouTube Music, and
 * YouTube as the floor.
 */
final class MediaActions {

    public MediaActions() {
    }

    /** The provider for a generic request: the app of the current
     * media session when it is a known one, else the preference
     * order over what is installed. */
    public static String defaultApp(Context c) {
        MediaController w = MediaControl.target(c, null);
        // A live session decides the provider only when its package is one of the known ones; any
        // other player falls through to the install order.
        if (w != null && MediaControl.PACKAGES.containsValue(w.getPackageName()))
            return MediaControl.appOf(w.getPackageName());
        if (installed(c, "spotify")) return "spotify";
        if (installed(c, "ytmusic")) return "ytmusic";
        return "youtube";
    }

    /** True while media is in our hands — something playing and
     * Steer's own narrator silent. */
    public static boolean hasFocus(Context c) {
        MediaController w = MediaControl.target(c, null);
        // Playing media alone is not enough: while the narrator speaks this returns false.
        return w != null && MediaControl.playing(w)
                && !Narrator.get(c).playing();
    }

    public static boolean installed(Context c, String app) {
        try {
            c.getPackageManager().getPackageInfo(
                    MediaControl.PACKAGES.get(app), 0);
            return true;
        } catch (PackageManager.NameNotFoundException | NullPointerException e) {
            return false; // NPE: unknown app key
        }
    }

    /** Plays the first search hit when it is a plain video id, else
     * falls back to a YouTube search for the query. */
    private static void playFirstResult(Context c, Consumer<String> say,
            MediaAsk ask, YouTubeStore.Result hit) {
        // An id with ':' is an app-prefixed cache entry, not a playable video id, so it goes to a
        // YouTube search for the query instead.
        if (!hit.items.isEmpty() && !hit.items.get(0).id.contains(":")) {
            String title = VideoText.shortTitle(hit.items.get(0).title);
            MediaControl.playVideo(c, hit.items.get(0).id);
            MediaControl.awaitPlay(c, "youtube", "MEDIA_PLAY",
                    w -> say.accept(SkillOut.playLine(w, title, "YouTube")));
        } else {
            MediaControl.play(c, "youtube", ask.query);
            MediaControl.awaitPlay(c, "youtube", "MEDIA_PLAY",
                    w -> say.accept(SkillOut.playLine(w, ask.query, "YouTube")));
        }
    }

    /** Replays the most recently used cache entry: a plain video id
     * directly, else a search in the app its id is prefixed with. */
    private static void repeatLast(YouTubeStore store, Consumer<String> say,
            Context c) {
        VideoCache.Item last = null;
        // The cache is scanned under its own lock; the entry with the highest used value wins, and
        // a tie keeps the one met first.
        synchronized (store.cache) {
            for (VideoCache.Item v : store.cache.items.values())
                if (last == null || v.used > last.used) last = v;
        }
        if (last == null) {
            say.accept("I don't know what played last yet.");
            return;
        }
        if (last.id.contains(":")) {
            // The text before the first ':' names the app, as in "spotify:abc" giving "spotify";
            // an unknown prefix uses the default provider.
            String app = last.id.substring(0, last.id.indexOf(':'));
            if (!MediaControl.PACKAGES.containsKey(app)) app = defaultApp(c);
            MediaControl.play(c, app, last.title + " " + last.channel);
        } else {
            MediaControl.playVideo(c, last.id);
        }
        say.accept("Playing " + VideoText.shortTitle(last.title) + ".");
    }

    /** Execute, speaking any outcome the wearer must hear. */
    public static void run(Context c, MediaAsk ask, Consumer<String> say) {
        String app = ask.app;
        MediaControl.watch(c);
        DirectorLog.mediaAction(ask.kind.name().toLowerCase(Locale.ROOT),
                ask.app);
        switch (ask.kind) {
            case LOUDER:
            case QUIETER: {
                AudioManager am = c.getSystemService(AudioManager.class);
                int dir = ask.kind == MediaAsk.Kind.LOUDER
                        ? AudioManager.ADJUST_RAISE
                        : AudioManager.ADJUST_LOWER;
                // Two steps per request, showing the volume UI on the first.
                for (int i = 0; i < 2; i++)
                    am.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                            dir, i == 0 ? AudioManager.FLAG_SHOW_UI : 0);
                MediaControl.telemetry(c, "media.action", "kind",
                        ask.kind == MediaAsk.Kind.LOUDER
                                ? "louder" : "quieter");
                return;
            }
            case PLAY: String play = app != null
                    ? app : defaultApp(c);
                if (ask.query.isEmpty()) { // raw resume
                    MediaControl.play(c, "youtube", "");
                    return;
                }
                // YouTube skips the install check and searches the store first, so the top hit can
                // be played directly.
                if ("youtube".equals(play)) {
                    // Play the top hit directly when the search finds one.
                    YouTubeStore.get(c).search(ask.query,
                            hits -> playFirstResult(c, say, ask, hits));
                    return;
                }
                if (!installed(c, play)) {
                    SkillOut.emit("play_media", "MEDIA_PLAY", false,
                            "app_missing", play, null, null, null,
                            null, null);
                    say.accept(MediaControl.nameOf(play)
                            + " isn't on this phone.");
                    return;
                }
                if (!MediaControl.play(c, play, ask.query)) {
                    SkillOut.emit("play_media", "MEDIA_PLAY", false,
                            "launch_failed", play, null, null, null,
                            null, null);
                    say.accept("I couldn't ask "
                            + MediaControl.nameOf(play)
                            + " to play that.");
                    return;
                }
                // Silence until the player reports playback, then one
                // line naming the provider.
                MediaControl.awaitPlay(c, play, "MEDIA_PLAY",
                        w -> say.accept(SkillOut.playLine(
                                w, ask.query, MediaControl.nameOf(play))));
                return;
            // The default branch sits above AGAIN and WHATS_PLAYING but only catches kinds not
            // named by a label, so those two still reach their own cases.
            default: {
                // Any kind that is not PAUSE, RESUME or NEXT maps to "previous".
                String verb = ask.kind == MediaAsk.Kind.PAUSE
                        ? "pause" : ask.kind == MediaAsk.Kind.RESUME
                                ? "play" : ask.kind == MediaAsk.Kind.NEXT
                                        ? "next" : "previous";
                // A named app with nothing live in it has no
                // transport to send "play" to: open the app instead.
                if (ask.kind == MediaAsk.Kind.RESUME && app != null
                        && !"youtube".equals(app)
                        && MediaControl.target(c, app) == null) {
                    if (!installed(c, app)) {
                        say.accept(MediaControl.nameOf(app)
                                + " isn't on this phone.");
                        return;
                    }
                    MediaControl.play(c, app, "");
                    return;
                }
                // With YouTube named and no live YouTube session there is nothing to send a
                // transport verb to, so the app is opened instead.
                if (ask.kind == MediaAsk.Kind.RESUME && "youtube".equals(app)
                        && MediaControl.target(c, app) == null) {
                    MediaControl.play(c, "youtube", "");
                    return;
                }
                boolean acted = MediaControl.transport(c, app, verb);
                SkillOut.emit("media_control", "MEDIA_CONTROL",
                        acted, "nothing_playing", app,
                        null, null, null, verb, null);
                // A named app can be empty while ANOTHER session
                // plays — that is not "we can't see media".
                if (!acted) say.accept((!MediaControl.sessions(c)
                        .isEmpty() || ReadoutListener.connected())
                        ? (app != null
                            ? MediaControl.nameOf(app) + " isn't playing."
                            : "Nothing is playing.")
                        : "I can't see your media apps yet. Turn on"
                                + " Steer's notification access.");
                return;
            }
            case AGAIN: {
                // Replay whatever was played most recently.
                YouTubeStore store = YouTubeStore.get(c);
                // The replay waits for the store to report ready, so the cache is read only after
                // that.
                store.whenReady(() -> repeatLast(store, say, c));
                return;
            }
            case WHATS_PLAYING: {
                String notGranted = "I can't see your media apps yet."
                        + " Turn on Steer's notification access.";
                String now = MediaControl.describe(
                        MediaControl.target(c, null));
                // A null description with no sessions and no listener is read as missing access
                // rather than silence.
                if (now == null) {
                    say.accept(MediaControl.sessions(c).isEmpty()
                        && !ReadoutListener.connected() ? notGranted
                        : "Nothing is playing that I can see.");
                    return;
                }
                // The -1 limit keeps trailing empty fields, so indexes 0 to 3 stay title, artist,
                // app and state; "Song||spotify|playing" gives an empty artist and drops the ",
                // by" clause.
                String[] f = now.split("\\|", -1);
                String lead = "playing".equals(f[3])
                        ? "Playing: " : "Paused: ";
                say.accept(lead + VideoText.shortTitle(f[0])
                        + (f[1].isEmpty() ? "" : ", by " + f[1])
                        + ", on " + MediaControl.nameOf(f[2]) + ".");
                return;
            }
        }
    }
}
