/*
 * Turns a spoken request about video playback into a VideoAsk value, or null when the words are
 * not a video request. parse first normalizes the text (lower case, punctuation to spaces, spoken
 * forms of the platform name, wake words, fillers and politeness) and then tries fixed phrase
 * patterns in a set order, returning on the first match, so earlier families shadow later ones.
 * seconds and cleanQuery are helpers that pull a duration and a search topic out of the normalized
 * text. The result has final fields, compares by all four of them, and startsPlayback tells the
 * caller whether acting on it begins playing.
 */
package ai.valtabex.steertts.demo;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * YouTube intent classifier. Parses utterances like "play the next video" or "rewind ten seconds"
 * into a structured {@code VideoAsk}.
 */
final class VideoAsk {

    /**
     * The other fields depend on kind: SEARCH carries query and a play flag, SIZE carries a mode
     * string in query, SEEK and PICK carry n, CLOSE and ON_TOP use flag, and the rest carry
     * nothing.
     */
    public enum Kind { SEARCH, OPEN, PICK, NEXT, PREVIOUS, PAUSE, RESUME, SEEK, RESTART, SIZE, LOUDER, QUIETER, MUTE, UNMUTE, ON_TOP, OTHER_SCREEN, CLOSE, WHAT_IS_THIS, LIKE }

    /** Words that refer to the video or its player. */
    static final String V = "(?:video|videos|youtube|clip|player|youtube video|video player|youtube window|video window)";
    /**
     * Spoken number words for seconds(); only these keys are understood, so a word such as
     * thirteen makes the duration match fail.
     */
    private static final Map<String, Integer> NUMS = new HashMap<>();
    static {
        String[] words = {"one", "two", "three", "four", "five", "six", "seven", "eight", "nine",
                "ten", "eleven", "twelve"};
        // Index plus one, so words[0] "one" maps to 1 and words[11] "twelve" maps to 12.
        for (int i = 0; i < words.length; i++) NUMS.put(words[i], i + 1);
        // Keys contain spaces, so they only match against the space-collapsed text that parse
        // produces.
        NUMS.put("fifteen", 15); NUMS.put("twenty", 20); NUMS.put("twenty five", 25);
        NUMS.put("thirty", 30); NUMS.put("forty", 40); NUMS.put("forty five", 45);
        NUMS.put("fifty", 50); NUMS.put("sixty", 60); NUMS.put("ninety", 90);
    }

    final Kind kind;
    /**
     * Search topic for SEARCH or the size mode for SIZE; null for every other kind.
     */
    final String query;
    /**
     * Play-now for SEARCH, all-windows for CLOSE, keep-on-top for ON_TOP; false for other kinds.
     */
    final boolean flag;
    /**
     * Signed seconds for SEEK (negative means backward) or the ordinal for PICK, where last is -1;
     * zero otherwise, which toString treats as absent.
     */
    final int n;

    public VideoAsk(Kind kind, String query, boolean flag, int n) {
        this.kind = kind; this.query = query; this.flag = flag; this.n = n;
    }

    /**
     * Kinds with no payload get null, false and zero, so two such asks of the same kind are equal.
     */
    public static VideoAsk of(Kind kind) { return new VideoAsk(kind, null, false, 0); }

    public static VideoAsk search(String query, boolean play) {
        return new VideoAsk(Kind.SEARCH, query, play, 0);
    }

    /**
     * parse passes one of fullScreen, exitFullScreen, compact, normal, bigger or smaller.
     */
    public static VideoAsk size(String mode) { return new VideoAsk(Kind.SIZE, mode, false, 0); }

    /** Normalizes "you tube(s)", "u tube(s)", "your tube(s)", "youtub" and "youtubes" to "youtube". */
    public static String normYouTube(String text) {
        // The patterns are lower case only, so parse calls this after lowercasing and collapsing
        // spaces; a correct "youtube" matches the first branch and is rewritten to itself.
        return text.replaceAll("\\b(?:you|u|your) ?tubes?\\b|\\byoutub\\b|\\byoutubes\\b|\\bu tube\\b", "youtube");
    }

    /** First capture group of the whole-string pattern (trimmed), or null. */
    private static String firstGroup(String text, String pattern) {
        // The ^ and $ anchors make find a whole-string match, so every word must be accounted for;
        // the pattern must contain a capture group.
        Matcher m = Pattern.compile("^" + pattern + "$").matcher(text);
        return m.find() ? m.group(1).trim() : null;
    }

    private static void appendBar(StringBuilder sb, String key) {
        // The leading bar separates each key from the alternatives already in the seconds regex.
        sb.append('|').append(key);
    }

    private static String cleanQuery(String q) {
        // A null input passes through, so the chained searches in parse fall to the next pattern
        // when firstGroup found nothing.
        if (q == null) return null;
        // Example: "the funny cat videos" loses "the " here and " videos" below, giving "funny
        // cat".
        q = q.replaceFirst("^(?:a |an |the |some |me )", "");
        q = q.replaceFirst(" (?:videos?|clips?)$", "").trim();
        // Splitting an empty string would give one empty element, so it is mapped to zero words
        // and rejected below.
        String[] words = q.isEmpty() ? new String[0] : q.split(" ");
        if (words.length == 0 || words.length > 14) return null;
        // Pronouns and filler are not topics, so "play it on youtube" is not turned into a search.
        if (q.matches("^(?:it|this|that|them|something|anything|videos?|youtube|on|again|more)$")) return null;
        return q;
    }

    /** "to rewind 15 for me", "skip ahead twenty seconds", "go back a minute" (spoken form). */
    public static Integer seconds(String t) {
        // Checked before the general pattern, which has no entry for "half".
        if (Pattern.compile("\\bhalf (?:a|an) minute\\b").matcher(t).find()) return 30;
        // Likewise "a minute and a half" gives 90.
        if (Pattern.compile("\\b(?:a|one) minute and a half\\b").matcher(t).find()) return 90;
        // Articles count as one and digit strings are parsed as written, so "90 secs" gives 90.
        StringBuilder alt = new StringBuilder("a|an|\\d+");
        // longest keys first so "twenty five" isn't eaten as "twenty"
        NUMS.keySet().stream().sorted((a, b) -> b.length() - a.length()).forEach(k -> appendBar(alt, k));
        Matcher m = Pattern.compile("\\b(" + alt + ") (second|seconds|sec|secs|minute|minutes|min|mins)( and a half)?\\b").matcher(t);
        // Only the first pair found is used.
        if (!m.find()) return null;
        String num = m.group(1);
        String unit = m.group(2);
        int base = (num.equals("a") || num.equals("an")) ? 1 : NUMS.containsKey(num) ? NUMS.get(num) : Integer.parseInt(num);
        boolean half = m.group(3) != null;
        // The half adds 30 only for minutes: "two minutes and a half" gives 150, while "ten
        // seconds and a half" gives 10.
        return unit.startsWith("min") ? base * 60 + (half ? 30 : 0) : base;
    }

    /** null if the utterance is not a video request. */
    public static VideoAsk parse(String utter) {
        // Locale.ROOT keeps lowercasing independent of the default locale, which matters for
        // letters like I.
        String t = utter.toLowerCase(Locale.ROOT);
        // Apostrophes survive so forms like "what's" and "i'm" still match the patterns below.
        t = t.replaceAll("[^a-z0-9' ]+", " ");
        t = t.replaceAll(" +", " ").trim();
        t = normYouTube(t);
        // Each of the three optional prefixes is removed at most once, in that order.
        t = t.replaceFirst("^(hey |ok |okay )?(steer |stir |steal )?(please )?", "");
        // Trace: "um so can you please pause the video" loses "um so " here and "can you please "
        // on the next line, leaving "pause the video".
        t = t.replaceFirst("^(?:(?:um|uh|so|and|okay|ok|now|alright|hey) )+", "");
        t = t.replaceFirst("^(?:can you |could you |would you |will you |please |i want to |i'd like to |id like to |let's |lets |let me )+", "");
        // Only one trailing word is removed, so "pause the video now please" keeps "now" and no
        // longer fits the pause pattern.
        t = t.replaceFirst(" (?:please|for me|now)$", "");
        t = t.replaceAll(" +", " ").trim();
        // Rewrites only when the rest is just a video word, optionally after "the" or "this":
        // "pass the video" becomes "pause the video", but "post a video" is left alone.
        t = t.replaceFirst("^(?:past|paws|pass|paused|pores|post|pose|cause) (?=(?:the |this )?(?:video|clip|youtube)$)", "pause ");
        // Reached when the input had no letters or digits, for example only punctuation.
        if (t.isEmpty()) return null;

        // --- what is this / who made it / what's its name / current-video queries ---
        if (t.matches("(?:what|what's|whats|what is) (?:this|the|that) (?:video|youtube video|clip)(?: called| about)?")
                || t.matches("what (?:video|clip) is (?:this|that|playing)")
                || t.matches("what am i watching")
                || t.matches("(?:who|which channel) (?:made|posted|uploaded|is) (?:this|the|that) (?:video|clip)")
                || t.matches("(?:what's|whats|what is) the (?:name|title) of (?:this|the|that) (?:video|clip)")) {
            return of(Kind.WHAT_IS_THIS);
        }
        // --- close ---
        if (t.matches("(?:close|stop|dismiss|hide|quit|exit|end|shut) (?:all|all the|every|all of the|all my) (?:videos|video windows|youtube windows|players)")) {
            // Checked before the single-window patterns; "stop all videos" lands here.
            return new VideoAsk(Kind.CLOSE, null, true, 0); // flag = all
        }
        // A bare "stop the video" is not a close and falls through to the pause check.
        if (t.matches("(?:close|dismiss|hide|quit|exit|shut|get rid of|kill) (?:the |this |that )?(?:video|youtube|player|clip|video window|youtube window|video player|youtube video)(?: window)?")
                || t.matches("close it") || t.matches("stop watching(?: youtube| the video| this)?")
                || t.matches("(?:i'm|im|i am) done (?:watching|with the video|with youtube)")) return of(Kind.CLOSE);
        // --- size ---
        if (t.matches("(?:make|put|turn|go|switch|set) (?:it|the video|this|the player|youtube|the window) (?:to |in |into )?(?:full ?screen|full screen mode)")
                || t.matches("(?:go |video |youtube )?full ?screen(?: mode)?")
                || t.matches("(?:maximi[sz]e|fill the screen with) (?:it|the video|the player|this)")) return size("fullScreen");
        if (t.matches("(?:exit|leave|get out of|go out of|stop|end|quit|no more|turn off) (?:the )?full ?screen(?: mode)?")
                || t.matches("(?:small|smaller) screen") || t.matches("not full ?screen")) return size("exitFullScreen");
        // The target is optional here, so "go pip" and "switch to mini player" both give compact.
        if (t.matches("(?:make|turn|put|switch|go) (?:it|the video|this|the player|the window|youtube)? ?(?:to |into |in )?(?:a |the )?(?:picture in picture|pip|mini ?player|mini mode|compact(?: mode| view| size)?|small window|corner)")
                || t.matches("(?:picture in picture|pip|mini ?player|compact mode|compact view|compact)")) return size("compact");
        if (t.matches("(?:make|turn|put|set) (?:it|the video|the player|the window) (?:back )?(?:to )?(?:normal|regular|the normal|the regular|its normal|default)(?: size)?")
                || t.matches("(?:back to )?(?:normal|regular|default) size")
                || t.matches("back to normal")) return size("normal");
        if (t.matches("(?:make|turn) (?:it|the video|this|the player|the window|the video window|youtube) (?:a (?:bit |little )?)?(?:bigger|larger|wider)")
                || t.matches("(?:enlarge|grow|zoom in on|expand) (?:it|the video|the player|the window)")
                || t.matches("(?:bigger|larger) (?:video|player|window)")) return size("bigger");
        if (t.matches("(?:make|turn) (?:it|the video|this|the player|the window|the video window|youtube) (?:a (?:bit |little )?)?(?:smaller|tinier)")
                || t.matches("(?:shrink|zoom out on) (?:it|the video|the player|the window)")
                || t.matches("smaller (?:video|player|window)")) return size("smaller");
        // --- always on top / also on another screen ---
        if (t.matches("(?:keep|put|pin|leave) (?:it|the video|the player|the window|this) (?:always )?on top(?: of everything| of other windows)?")
                || t.matches("(?:always on top|pin the video)")) return new VideoAsk(Kind.ON_TOP, null, true, 0);
        // flag false turns keep-on-top off, the opposite of the branch above.
        if (t.matches("(?:don't|dont|do not|stop) (?:keep|keeping|put|putting) (?:it|the video|the player|the window) on top")
                || t.matches("(?:not|no longer) (?:always )?on top")) return new VideoAsk(Kind.ON_TOP, null, false, 0);
        if (t.matches("(?:move|put|send|throw|take) (?:it|the video|the player|the window|this|youtube) (?:to|on|onto) (?:the )?(?:other|next|second|external|main|big|tv|another) (?:screen|display|monitor)"))
            return of(Kind.OTHER_SCREEN);
        // --- audio ---
        if (t.matches("(?:mute|silence) (?:the |this )?(?:video|videos|youtube|clip|player|youtube video|video player|youtube window|video window)")
                || t.matches("(?:video|videos|youtube|clip|player|youtube video|video player|youtube window|video window) (?:mute|off)")) return of(Kind.MUTE);
        // The video word is optional, so bare "unmute" counts while bare "mute" does not.
        if (t.matches("unmute(?: the| this)?(?: (?:video|videos|youtube|clip|player|youtube video|video player|youtube window|video window))?")) return of(Kind.UNMUTE);
        if (t.matches("(?:turn|make) (?:the |this )?(?:video|videos|youtube|clip|player|youtube video|video player|youtube window|video window) (?:louder|up)")
                || t.matches("turn up (?:the |this )?(?:video|videos|youtube|clip|player|youtube video|video player|youtube window|video window)")
                || t.matches("(?:video|videos|youtube|clip|player|youtube video|video player|youtube window|video window) (?:louder|volume up)")) return of(Kind.LOUDER);
        if (t.matches("(?:turn|make) (?:the |this )?(?:video|videos|youtube|clip|player|youtube video|video player|youtube window|video window) (?:quieter|softer|down)")
                || t.matches("turn down (?:the |this )?(?:video|videos|youtube|clip|player|youtube video|video player|youtube window|video window)")
                || t.matches("(?:video|videos|youtube|clip|player|youtube video|video player|youtube window|video window) (?:quieter|softer|volume down)")) return of(Kind.QUIETER);
        if (t.matches("(?:i )?(?:like|love|save|favorite|favourite|bookmark) (?:this|the|that) (?:video|clip)")) return of(Kind.LIKE);
        // --- seek ---
        Integer secs = seconds(t);
        // seconds supplies the value from anywhere in the text, while this shape check confirms
        // the whole utterance is a seek; an unknown number word leaves secs null and skips
        // seeking.
        if (secs != null && t.matches("^(?:go back|back|rewind|skip back|jump back|move back|go backwards|back up|skip|jump|go|fast forward|forward|move|seek)(?: ahead| forward| forwards| back| backwards)?(?: by)? (?:a|an|half a|\\d+|[a-z]+(?: [a-z]+)?) (?:second|seconds|sec|secs|minute|minutes|min|mins)(?: and a half)?(?: ahead| forward| forwards| back| backwards| earlier| later)?(?: in the video)?$")) {
            // Backward when the verb is a back verb or the text ends in back, backwards or
            // earlier: "go back a minute" gives -60 and "skip ahead 15 seconds" gives 15.
            boolean backward = t.matches("^(?:go back|back|rewind|skip back|jump back|move back|go backwards|back up)\\b.*")
                    || t.matches(".*\\b(?:back|backwards|earlier)$");
            return new VideoAsk(Kind.SEEK, null, false, backward ? -secs : secs);
        }
        // --- pause / resume / restart / track ---
        if (t.matches("(?:pause|stop|hold|freeze) (?:the |this |that )?(?:video|videos|youtube|clip|player|youtube video|video player|youtube window|video window)")
                || t.matches("(?:video|videos|youtube|clip|player|youtube video|video player|youtube window|video window) (?:pause|stop)")) return of(Kind.PAUSE);
        // Also catches "play youtube" and "start youtube" as RESUME, before the open-youtube check
        // below can see them.
        if (t.matches("(?:resume|play|continue|unpause|start|keep playing|carry on with) (?:the |this |that )?(?:video|videos|youtube|clip|player|youtube video|video player|youtube window|video window)(?: again)?")
                || t.matches("(?:video|videos|youtube|clip|player|youtube video|video player|youtube window|video window) (?:play|resume)")) return of(Kind.RESUME);
        if (t.matches("(?:restart|replay) (?:the |this |that )?(?:video|videos|youtube|clip|player|youtube video|video player|youtube window|video window)")
                || t.matches("(?:start|play) (?:the |this |that )?(?:video|videos|youtube|clip|player|youtube video|video player|youtube window|video window) (?:over|from the (?:start|beginning))")) return of(Kind.RESTART);
        if (t.matches("(?:play |skip to |go to )?(?:the )?next (?:video|one|clip|youtube video)")
                || t.matches("skip (?:this|the) (?:video|clip|one)")
                || t.matches("(?:play )?(?:another|a different) (?:video|one)")) return of(Kind.NEXT);
        // Takes "play the last video" before the ordinal pick, so last reaches PICK as -1 only
        // with other verbs or nouns, such as "watch the last video".
        if (t.matches("(?:play |go back to |go to )?(?:the )?(?:previous|last|prior) (?:video|clip|youtube video)")) return of(Kind.PREVIOUS);
        // Rebuilt on every call; top maps to 1 and last to -1.
        HashMap<String,Integer> ordi = new HashMap<>();
        for (String[] e : new String[][]{{"first","1"},{"1st","1"},{"top","1"},{"second","2"},{"2nd","2"},{"third","3"},
                {"3rd","3"},{"fourth","4"},{"4th","4"},{"fifth","5"},{"5th","5"},{"last","-1"}}) ordi.put(e[0], Integer.parseInt(e[1]));
        String pick = firstGroup(t, "(?:play|watch|open|show|pick|choose|start)?(?: me)? ?(?:the )?(first|second|third|fourth|fifth|1st|2nd|3rd|4th|5th|last|top) (?:video|clip|result|youtube video)");
        // Every word the pattern can capture is a key of ordi, so a non-null pick always resolves.
        if (pick != null && ordi.containsKey(pick)) return new VideoAsk(Kind.PICK, null, false, ordi.get(pick));
        // --- open youtube ---
        if (t.matches("(?:open|show|launch|start|go to|bring up|pull up|play|watch) youtube") || t.matches("youtube"))
            return of(Kind.OPEN);
        // --- video searches ("play/show me {q} videos", "search {q} on youtube") ---
        String q;
        // Each search step feeds firstGroup into cleanQuery, so a failed match or a rejected topic
        // gives null and the next pattern is tried; the boolean says whether to play.
        if ((q = cleanQuery(firstGroup(t, "(?:search|look|look up|look for|find|check)(?: on)?(?: the)? youtube (?:for |about )?(.+)"))) != null)
            return search(q, false);
        // Example: "find me cooking tips on youtube" gives "cooking tips" without playing.
        if ((q = cleanQuery(firstGroup(t, "(?:search for|look up|look for|find|search|show me|show|list|get me|get)(?: me)? (.+?) (?:on|from|in) youtube"))) != null)
            return search(q, false);
        if ((q = cleanQuery(firstGroup(t, "(?:play|put on|watch|start|open|pull up|bring up|stream|queue up|throw on)(?: me| us)? (.+?) (?:on|from|in|off) youtube"))) != null)
            return search(q, true);
        // Must come before the next pattern, which would take "search for cats" itself as the
        // topic.
        if ((q = cleanQuery(firstGroup(t, "youtube search(?: for)? (.+)"))) != null) return search(q, false);
        // Also catches a bare "youtube cooking", which searches and plays.
        if ((q = cleanQuery(firstGroup(t, "(?:play |watch )?(?:a |the )?youtube (?:video |videos )?(?:of |about |for |on |called |named )?(.+)"))) != null) return search(q, true);
        // Plays unless the text starts with show or find, so "play videos of cats" plays while
        // "show me videos of cats" only lists.
        if ((q = cleanQuery(firstGroup(t, "(?:play|watch|show me|find|put on|start)(?: me| us)? (?:a |the |some )?videos? (?:of|about|on|for|called|named|showing|with) (.+)"))) != null)
            return search(q, !t.startsWith("show") && !t.startsWith("find"));
        // bare "{topic} videos" without "youtube"
        if ((q = cleanQuery(firstGroup(t, "(?:show me|find|search for|look for)(?: me)? (?:some |a few |a |the )?(.+?) videos?")))
                != null && !q.startsWith("my ")) return search(q, false);
        // The "my " check keeps phrases like "play my cat videos" from becoming a search.
        if ((q = cleanQuery(firstGroup(t, "(?:play|put on|start)(?: me| us)? (?:some |a |an |the )?(.+?) videos?")))
                != null && !q.startsWith("my ")) return search(q, true);
        // "watch {q}" (no video word, no platform): play only if the rest doesn't start with a blacklisted word
        String w = firstGroup(t, "watch (.+)");
        // The word boundary blocks "watch out" or "watch the clock" while "watch outdoor survival"
        // still searches and plays.
        if (w != null && !w.matches("^(?:out|it|this|that|me|him|her|them|you|your|my|over|the time|the clock|tv|television|a movie|movies|netflix|closely)\\b.*")
                && (q = cleanQuery(w)) != null) return search(q, true);
        return null;
    }

    /** Whether this ask starts playing a video. */
    public boolean startsPlayback() {
        // A SEARCH plays only when its flag is set; PICK, RESUME, RESTART, NEXT and PREVIOUS
        // always do, and every other kind does not.
        if (kind == Kind.SEARCH) return flag;
        return kind == Kind.PICK || kind == Kind.RESUME || kind == Kind.RESTART
                || kind == Kind.NEXT || kind == Kind.PREVIOUS;
    }

    @Override public String toString() {
        // Example: a playing search for cats prints "SEARCH cats !", a ten-second rewind prints
        // "SEEK -10".
        return kind + (query != null ? " " + query : "") + (flag ? " !" : "") + (n != 0 ? " " + n : "");
    }

    @Override public boolean equals(Object o) {
        if (!(o instanceof VideoAsk)) return false;
        VideoAsk a = (VideoAsk) o;
        // Compares the same four fields that hashCode hashes, so equal asks also hash alike.
        return kind == a.kind && Objects.equals(query, a.query) && flag == a.flag && n == a.n;
    }

    @Override public int hashCode() { return Objects.hash(kind, query, flag, n); }
}
