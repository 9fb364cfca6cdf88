package ai.valtabex.steertts.demo;

import java.net.URI;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * steer:// links that drive the background reader, e.g.
 *
 * <pre>  &lt;a href="steer://read?url=https://site/article"&gt;read page&lt;/a&gt;</pre>
 *
 * Also maps spoken requests to such links.
 */
final class SteerLinks {

    public enum Action { READ_URL, READ_TEXT, PLAY, PAUSE, TOGGLE, NEXT, PREVIOUS, STOP, SPEED, GAME, CATCH_UP }

    public static final class Link {
        final Action action;
        /** READ_URL: http(s) URL.  READ_TEXT: the text itself.  GAME: the game id. */
        final String arg;
        /** SPEED only. */
        final float rate;
        public Link(Action a, String arg, float rate) { this.action = a; this.arg = arg; this.rate = rate; }
        @Override public String toString() { return action + (arg != null ? " " + arg : "") + (action == Action.SPEED ? " " + rate : ""); }
    }

    // Bounds a speed link's rate is clamped to.
    static final float MIN_RATE = 0.5f;
    static final float MAX_RATE = 3.0f;

    /**
     * Maps a spoken request to a steer:// link: catch-up, resume reading, or
     * a game (a bare "games" request yields steer://game).  Null otherwise.
     */
    public static String forFeature(String src) {
        String n = GameKit.norm(src);
        if (n.isEmpty()) return null;
        if (n.matches(".*\\b(?:catch(?: me)? up|messages)\\b.*")) return "steer://catchup";
        if (n.matches(".*\\b(?:resume|reading|my book|continue)\\b.*")) return "steer://play";
        String game = Games.request(n);
        if (game == null && n.matches(".*\\bgames?\\b.*")) game = "";   // asked, but for nothing
        if (game == null) return null;                         // not a game request either
        return game.isEmpty() ? "steer://game" : "steer://game/" + game;
    }

    /** Parse a steer:// URI; null when it is not one (or unintelligible). */
    public static Link parse(String uriString) {
        if (uriString == null) return null;
        URI u;
        // A malformed URI yields null, never an exception. Surrounding whitespace is trimmed
        // first.
        try { u = new URI(uriString.trim()); } catch (Exception e) { return null; }
        if (!"steer".equalsIgnoreCase(u.getScheme())) return null;

        // Verb: host+path together (steer:///pause has an empty host).
        String host = u.getHost() == null ? "" : u.getHost().toLowerCase(Locale.ROOT);
        if (host.isEmpty() && u.getRawSchemeSpecificPart() != null) {
            // steer://pause parses "pause" as host; steer:/pause as path.
            String raw = u.getRawSchemeSpecificPart().replaceFirst("^/+", "");
            // The verb is the first segment before '?' or '/'. For example "///pause?x=1" becomes
            // "pause".
            host = raw.split("[?/]")[0].toLowerCase(Locale.ROOT);
        }
        String path = u.getPath() == null ? "" : u.getPath().replaceAll("^/+|/+$", "");
        // With no authority the verb is the path's first segment; the argument follows it.
        if (u.getRawAuthority() == null) path = path.replaceFirst("^[^/]*/*", "");
        Map<String, String> q = query(u.getRawQuery());

        switch (host) {
            case "read": {
                // Raw query first: ?url=https://x.com/p?a=1&b=2 must keep its
                // internal & and = (java.net.URI does NOT touch the raw query).
                String rawQ = u.getRawQuery();
                String url = q.get("url");
                if (rawQ != null && rawQ.startsWith("url=") && rawQ.substring(4).matches("(?i)https?://.*"))
                    url = rawQ.substring(4);
                String text = q.get("text");
                // A URL beats text, and it must contain no whitespace. Text longer than 200,000
                // chars is cut to that length.
                if (url != null && url.matches("(?i)https?://\\S+")) return new Link(Action.READ_URL, url, 0f);
                if (text != null && !text.trim().isEmpty())
                    return new Link(Action.READ_TEXT, text.length() > 200_000 ? text.substring(0, 200_000) : text, 0f);
                return null;
            }
            case "play":
            case "resume":    return new Link(Action.PLAY, null, 0f);
            case "pause":     return new Link(Action.PAUSE, null, 0f);
            case "catchup":
            case "catch-up":  return new Link(Action.CATCH_UP, null, 0f);
            case "toggle":
            case "playpause": return new Link(Action.TOGGLE, null, 0f);
            case "next":
            case "forward":   return new Link(Action.NEXT, null, 0f);
            case "prev":
            case "previous":
            case "back":      return new Link(Action.PREVIOUS, null, 0f);
            case "stop":      return new Link(Action.STOP, null, 0f);
            case "speed": {
                // A rate parameter beats the path. "1.5x" parses as 1.5, 5 clamps to 3.0 and 0.1
                // to 0.5. NaN is rejected because Math.max/min would pass it through, while
                // infinity clamps. A parse failure yields null.
                String raw = q.containsKey("rate") ? q.get("rate") : path;
                try {
                    float r = Float.parseFloat(raw.replace("x", ""));
                    if (Float.isNaN(r)) return null;
                    return new Link(Action.SPEED, null, Math.max(MIN_RATE, Math.min(MAX_RATE, r)));
                } catch (Exception e) { return null; }
            }
            case "game":
            case "games":
            case "play-game": {
                // steer://game/prairie-run or steer://game?name=Prairie%20Run —
                // folded to an id so a link names the game however the
                // speaker wrote it.
                String name = path.isEmpty() ? q.getOrDefault("name", "") : path;
                // For example "Prairie_Run" or "Prairie Run" both become "prairie-run".
                String id = name.toLowerCase(Locale.ROOT).replace('_', '-').replace(' ', '-');
                // An unknown id is resolved like a spoken request; no match leaves it empty.
                if (!id.isEmpty() && Games.info(id) == null) {
                    // Only an id that Games.info does not know is re-resolved, with hyphens turned
                    // back into spaces. An empty id still yields a GAME link with an empty arg.
                    String resolved = Games.request(id.replace('-', ' '));
                    id = resolved != null ? resolved : "";
                }
                return new Link(Action.GAME, id, 0f);
            }
            default:          return null;
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw == null) return m;
        // A pair without '=' maps to "". A pair that fails to decode is skipped. A later duplicate
        // key overwrites an earlier one, and URLDecoder turns '+' into a space.
        for (String kv : raw.split("&")) {
            int eq = kv.indexOf('=');
            String k = eq < 0 ? kv : kv.substring(0, eq);
            String v = eq < 0 ? "" : kv.substring(eq + 1);
            try { m.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8")); }
            catch (Exception ignored) { /* keep parsing the rest */ }
        }
        return m;
    }

    public SteerLinks() {}
}
