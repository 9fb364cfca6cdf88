/*
 * Turns a spoken utterance into a media transport command made of a kind, an optional search query
 * and an optional app tag. `parse` cleans the text, picks an app tag with `named`, then tries
 * anchored regex families in a fixed order and returns the first match or null: what's playing,
 * again, pause, resume, next, previous, volume, app-scoped play and search, then artist, song and
 * genre. Captured queries pass through `extractGroup` and then `cleanQuery`, which can reject them
 * so that later patterns get a turn. `fromVideo` maps a `VideoAsk` onto the same model, and
 * `equals`/`hashCode` give value semantics.
 */
package ai.valtabex.steertts.demo;

import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Music/video transport command parsed from an utterance (see {@link #parse}). */
final class MediaAsk {
    /**
     * PLAY carries a query; the other kinds leave it null, except that `fromVideo` gives OPEN an
     * empty query.
     */
    public enum Kind { PLAY, RESUME, PAUSE, NEXT, PREVIOUS, LOUDER, QUIETER, AGAIN, WHATS_PLAYING }

    final Kind kind;
    final String query;
    /**
     * App tag as produced by `named` ("spotify", "ytmusic", "music", "youtube") or null when no
     * app was named or implied.
     */
    final String app;

    public MediaAsk(Kind kind, String query, String app) {
        this.kind = kind; this.query = query; this.app = app;
    }

    /**
     * True for PLAY, RESUME and AGAIN, the only kinds that leave something playing; pauses, skips,
     * volume changes and queries return false.
     */
    public boolean startsPlayback() {
        return kind == Kind.PLAY || kind == Kind.RESUME || kind == Kind.AGAIN;
    }

    /**
     * SEARCH keeps its query, while OPEN becomes PLAY with an empty rather than null query.
     * WHAT_IS_THIS drops the app tag, and any kind not listed yields null.
     */
    public static MediaAsk fromVideo(VideoAsk ask) {
        switch (ask.kind) {
            case SEARCH:
                return new MediaAsk(Kind.PLAY, ask.query, "youtube");
            case OPEN:
                return new MediaAsk(Kind.PLAY, "", "youtube");
            case PAUSE:
                return new MediaAsk(Kind.PAUSE, null, "youtube");
            case RESUME:
                return new MediaAsk(Kind.RESUME, null, "youtube");
            case NEXT:
                return new MediaAsk(Kind.NEXT, null, "youtube");
            case PREVIOUS:
                return new MediaAsk(Kind.PREVIOUS, null, "youtube");
            case LOUDER:
                return new MediaAsk(Kind.LOUDER, null, "youtube");
            case QUIETER:
                return new MediaAsk(Kind.QUIETER, null, "youtube");
            case WHAT_IS_THIS:
                return new MediaAsk(Kind.WHATS_PLAYING, null, null);
            default:
                return null;
        }
    }

    /**
     * The regex is wrapped in ^ and $, so `find` acts as a whole-string match. It must contain a
     * capture group, because `group(1)` is read on success; no match returns null, which
     * `cleanQuery` passes straight through.
     */
    private static String extractGroup(String normalized, String regex) {
        Matcher m = Pattern.compile("^" + regex + "$").matcher(normalized);
        if (m.find()) {
            return m.group(1).trim();
        }
        return null;
    }

    /**
     * "youtube music" is tested before bare "youtube", so "jazz on youtube music" yields
     * "ytmusic". The Spotify alternatives catch common mishearings, and the text is normalized
     * again here, so callers may pass raw input.
     */
    public static String named(String normalized) {
        normalized = VideoAsk.normYouTube(normalized);
        if (normalized.matches(
                ".*\\b(?:spotify|spot if i|spotty|on spotted|spotted spot)\\b.*")) {
            return "spotify";
        }
        if (normalized.matches(".*\\b(?:youtube music)\\b.*")) {
            return "ytmusic";
        }
        if (normalized.matches(".*\\b(?:apple music|itunes)\\b.*")) {
            return "music";
        }
        if (normalized.matches(".*\\byoutube\\b.*")) {
            return "youtube";
        }
        return null;
    }

    /**
     * Null means empty input, input deferred to the generic handler, or no matching pattern.
     * Pattern order decides ties between overlapping phrasings.
     */
    public static MediaAsk parse(String utterance) {
        // Leading fillers and polite openers are stripped as repeated groups, but a trailing
        // please/for me/now is stripped only once. For example, "ok please pass spotify" loses "ok
        // ", then "please ", and the mishearing rewrite then turns "pass spotify" into "pause
        // spotify".
        String norm = VideoAsk.normYouTube(utterance)
                .replaceFirst("^(?:(?:um|uh|so|and|okay|ok|now|alright|hey) )+", "")
                .replaceFirst("^(?:can you |could you |would you |will you |please |i want to |i'd like to |id like to |let's |lets |let me )+", "")
                .replaceFirst(" (?:please|for me|now)$", "").replaceAll(" +", " ")
                .trim()
                .replaceFirst("\\b(?:spotted spot|spotted|spot if i|spotty)$", "spotify")
                // STT often mishears "pause" as "pass"/"paws" when followed by media nouns.
                .replaceFirst("^(?:past|paws|pass|paused) (?=(?:the )?(?:spotify|youtube|song|track|video)$)", "pause ")
                // Leading-word slips: "turns down" ~ "turn down".
                .replaceFirst("^turns ", "turn ");
        if (norm.isEmpty()) {
            return null;
        }
        String app = named(norm);
        // Only when no app is named does a non-null `musicAsk` result make this parser step aside.
        if (app == null && VoiceCommand.musicAsk(norm) != null) {
            // Defer ambiguous bare "music / play something" to the generic VoiceCommand observer.
            return null;
        }

        // With no app named, a mention of "video" or "videos" implies YouTube. The generic volume
        // branches use `app` rather than this alias.
        String appAlias = app != null ? app
                : (norm.matches(".*\\b(?:video|videos)\\b.*") ? "youtube" : null);

        if (norm.matches(
                "(?:what's|whats|what is|what song is|which song is) (?:playing|this(?: song)?|on)(?: on (?:spotify|youtube music|youtube|apple music|itunes))?")
                || norm.matches(
                "what song is (?:this|that|playing)")
                || norm.matches(
                "(?:who|who's|whos) (?:sings|singing|is singing|is this)(?: this| this song| that)?")
                || norm.matches("what(?:'s| is) this song(?: called)?")
                    || norm.matches("what (?:am i|are we) listening to")) {
            return new MediaAsk(Kind.WHATS_PLAYING, null, null);
        }

        // Checked before PREVIOUS, so "play the last song" counts as AGAIN through the second
        // pattern, while "last song" without "play" falls through to PREVIOUS.
        if (norm.matches(
                "(?:play|put on) (?:that|the last|the previous|this) (?:song|track) again")
                || norm.matches(
                "(?:play|put on) the last (?:song|track)(?: i played| again)?")) {
            return new MediaAsk(Kind.AGAIN, null, null);
        }

        // A bare "pause" matches nothing here, because an app name or a song/track/video noun is
        // required.
        if (norm.matches(
                "(?:pause|stop|hold|freeze|mute) (?:spotify|youtube music|youtube|apple music|itunes|the song|this song|the track|this track|the video|this video)")
                || norm.matches(
                "(?:spotify|youtube music|youtube|apple music|itunes) (?:pause|stop|off)")) {
            return new MediaAsk(Kind.PAUSE, null, appAlias);
        }

        // "play spotify" lands here as RESUME, not as a PLAY search for the word "spotify".
        if (norm.matches(
                "(?:resume|play|continue|unpause|start|keep playing) (?:spotify|youtube music|youtube|apple music|itunes)(?: again)?")
                || norm.matches(
                "(?:resume|unpause|continue) (?:the |this )(?:song|track)")) {
            return new MediaAsk(Kind.RESUME, null, appAlias);
        }

        if (norm.matches(
                "(?:play |skip to |go to )?(?:the )?next (?:song|track|one)(?: on (?:spotify|youtube music|youtube|apple music|itunes))?")
                || norm.matches(
                "skip (?:this |the )?(?:song|track)")
                || norm.matches(
                "(?:spotify|youtube music|youtube|apple music|itunes) (?:next(?: one)?|skip(?:ped)?(?: it)?)")
                || norm.matches(
                "(?:next(?: one)?|skip(?:ped)? it|skipped) (?:on|in) (?:spotify|youtube music|youtube|apple music|itunes)")) {
            return new MediaAsk(Kind.NEXT, null, appAlias);
        }

        if (norm.matches(
                "(?:play |go back to |go to )?(?:the )?(?:previous|last|prior) (?:song|track)(?: on (?:spotify|youtube music|youtube|apple music|itunes))?")
                || norm.matches(
                "(?:go back|back) (?:a|one) (?:song|track)")) {
            return new MediaAsk(Kind.PREVIOUS, null, appAlias);
        }

        // These patterns name no app before the verb, so the tag comes from `app`; a trailing "on
        // spotify" is allowed only in the last form.
        if (norm.matches(
                "(?:turn|put|bring) (?:the |your |my )?(?:volume|sound) (?:down|lower)(?: a (?:bit|little|notch|touch))?(?: please)?")
                || norm.matches(
                "(?:turn|bring) down (?:the |your |my )?(?:volume|sound)(?: a (?:bit|little|notch|touch))?(?: please)?")
                || norm.matches(
                "(?:lower|reduce|decrease|drop) (?:the |your |my )?(?:volume|sound)(?: a (?:bit|little|notch|touch))?(?: please)?")
                || norm.matches(
                "(?:the |your |my )?(?:volume|sound) (?:down|lower)(?: a (?:bit|little|notch|touch))?(?: please)?(?: on (?:spotify|youtube music|youtube|apple music|itunes))?")) {
            return new MediaAsk(Kind.QUIETER, null, app);
        }

        if (norm.matches(
                "(?:turn|put|bring) (?:the |your |my )?(?:volume|sound) (?:up|higher)(?: a (?:bit|little|notch|touch))?(?: please)?")
                || norm.matches(
                "(?:turn|bring) up (?:the |your |my )?(?:volume|sound)(?: a (?:bit|little|notch|touch))?(?: please)?")
                || norm.matches(
                "(?:raise|increase|boost) (?:the |your |my )?(?:volume|sound)(?: a (?:bit|little|notch|touch))?(?: please)?")
                || norm.matches(
                "(?:the |your |my )?(?:volume|sound) (?:up|higher)(?: a (?:bit|little|notch|touch))?(?: please)?(?: on (?:spotify|youtube music|youtube|apple music|itunes))?")) {
            return new MediaAsk(Kind.LOUDER, null, app);
        }

        // Here the app itself is the object of the verb, as in "make spotify louder".
        if (norm.matches(
                "(?:turn|make) (?:spotify|youtube music|youtube|apple music|itunes) (?:louder|up)")
                || norm.matches(
                "turn up (?:spotify|youtube music|youtube|apple music|itunes)")) {
            return new MediaAsk(Kind.LOUDER, null, appAlias);
        }

        if (norm.matches(
                "(?:turn|make) (?:spotify|youtube music|youtube|apple music|itunes) (?:quieter|softer|down)")
                || norm.matches(
                "turn down (?:spotify|youtube music|youtube|apple music|itunes)")) {
            return new MediaAsk(Kind.QUIETER, null, appAlias);
        }

        // Tested before query extraction so that "play some music on spotify" resumes playback
        // instead of searching. `cleanQuery` would also reject the leftover word "music".
        if (app != null && norm.matches(
                "(?:play|put on|start|stream|throw on|listen to|turn on)(?: me| us)? (?:some |any |a little |a bit of )?(?:music|songs|something|anything|tunes|a song|my music|my playlist)(?: (?:on|in|from|off|using|with) (?:spotify|youtube music|youtube|apple music|itunes))?")) {
            return new MediaAsk(Kind.RESUME, null, app);
        }

        if (app != null) {
            // The lazy group grows until the rest matches through the end. For example, "play
            // hello on the radio on spotify" captures "hello on the radio".
            String rest = cleanQuery(extractGroup(norm,
                    "(?:play|put on|start|stream|queue up|throw on|listen to|watch|find|search for|search|look up)(?: me| us)? (.+?) (?:on|in|from|off|using|with) (?:spotify|youtube music|youtube|apple music|itunes)"));
            if (rest != null) {
                return new MediaAsk(Kind.PLAY, rest, appAlias);
            }
        }

        if (app != null) {
            // Handles the app-first order. For normalized text such as "search spotify for jazz
            // songs", the capture "jazz songs" is cleaned to "jazz".
            String rest = cleanQuery(extractGroup(norm,
                    "(?:search|look|look up|find)(?: on)? (?:spotify|youtube music|youtube|apple music|itunes) (?:for )?(.+)"));
            if (rest != null) {
                return new MediaAsk(Kind.PLAY, rest, appAlias);
            }
        }

        // No app tag is set even if one was named. Named-app phrasings have mostly been caught
        // above, and this handles cases like "play songs by queen", which gives "queen".
        String artistSongs = cleanQuery(extractGroup(norm,
                "(?:play|put on)(?: me| us)? (?:some )?(?:songs|music|tracks) (?:by|from) (.+)"));
        if (artistSongs != null) {
            return new MediaAsk(Kind.PLAY, artistSongs, null);
        }

        String namedSong = cleanQuery(extractGroup(norm,
                "(?:play|put on)(?: me| us)? (?:the )?(?:song|track) (.+)"));
        if (namedSong != null) {
            return new MediaAsk(Kind.PLAY, namedSong, null);
        }

        // Genre / mood music, e.g. "play some jazz music".
        String genre = cleanQuery(extractGroup(norm,
                "(?:play|put on)(?: me| us)? (?:some |a little )?(.+?) music"));
        // The lazy capture drops the word "music", so it is appended back. For example, "play some
        // jazz music" captures "jazz" and yields "jazz music".
        if (genre != null) {
            return new MediaAsk(Kind.PLAY, genre.concat(" music"), null);
        }

        return null;
    }

    /**
     * Strips any run of leading articles or pronouns and one trailing media noun. The query is
     * rejected if it is empty, longer than 14 words, or a single vague word such as "it" or
     * "music", which sends `parse` on to its next pattern.
     */
    private static String cleanQuery(String raw) {
        if (raw == null) {
            return null;
        }
        String q = raw.replaceFirst("^(?:a |an |the |some |me |us )+", "")
                .replaceFirst(" (?:videos?|clips?|songs?|tracks?)$", "").trim();
        // The explicit empty check is needed because "".split(" ") has length 1, not 0.
        int words = q.isEmpty() ? 0 : q.split(" ").length;
        if (words == 0 || words > 14 || q.matches("^(?:it|this|that|them|something|anything|music|youtube|spotify|on|again|more)$")) {
            return null;
        }
        return q;
    }

    /**
     * Compares all three fields null-safely, matching `hashCode`, so parsed results can be checked
     * against expected values.
     */
    @Override public boolean equals(Object o) {
        if (!(o instanceof MediaAsk)) return false;
        MediaAsk a = (MediaAsk) o;
        return kind == a.kind && Objects.equals(query, a.query) && Objects.equals(app, a.app);
    }

    @Override public int hashCode() { return Objects.hash(kind, query, app); }
    @Override public String toString() {
        return kind + (query != null ? " " + query : "") + (app != null ? " @" + app : "");
    }
}
