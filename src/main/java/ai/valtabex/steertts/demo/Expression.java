package ai.valtabex.steertts.demo;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads the mood of a typed message, and turns the message into text the speech engine can say.
 *
 * {@link #of} reads the raw text once and yields a {@link Mood}: an emotion tag plus per-axis control shifts.
 * {@link #speakable} rewrites the text itself (emoji, laugh tokens, stretched letters, chat shorthand), and
 * {@link #bmp} replaces every character the engine cannot take with a space.
 */
final class Expression {
    private Expression() {}

    // A negation directly before a cue voids it: "not sad", "don't tell anyone" after "n't ", "no so sorry".
    private static final String NOT = "(?<!\\bnot )(?<!n't )(?<!\\bno )";

    /** The moods a message can read as: name, emotion tag, the reason in words, and the control shifts per axis. */
    static final Mood NEUTRAL = new Mood("neutral", null, "");
    static final Mood URGENT = new Mood("urgent", "determined", "urgent: faster, louder", "rate", 0.8, "loud", 1.2,
        "f0_med", 0.5, "tilt", 0.8, "pause", -0.5);
    static final Mood SAD = new Mood("sad", "sadness", "sad news: slower, lower", "rate", -0.6, "f0_med", -0.7,
        "f0_iqr", -0.7, "loud", -0.6);
    static final Mood SORRY = new Mood("sorry", "apologetic", "an apology: gentle", "rate", -0.3, "f0_med", -0.4,
        "f0_iqr", -0.3, "loud", -0.4);
    static final Mood WORRIED = new Mood("worried", "anxiety", "worried: quicker, higher", "rate", 0.4, "f0_med", 0.5,
        "f0_iqr", 0.6);
    static final Mood ANNOYED = new Mood("annoyed", "irritation", "annoyed: firm", "loud", 0.6, "f0_iqr", 0.5,
        "rate", 0.3, "f0_end", -0.6);
    static final Mood EXCITED = new Mood("excited", "excited", "excited: livelier, faster", "rate", 0.7, "loud", 0.9,
        "f0_iqr", 1.4, "f0_med", 0.9);
    static final Mood AMUSED = new Mood("amused", "amusement", "amused: playful", "f0_iqr", 1.0, "f0_med", 0.5, "rate", 0.3);
    static final Mood HAPPY = new Mood("happy", "happiness", "happy: brighter", "f0_iqr", 1.1, "f0_med", 0.6, "rate", 0.3, "tilt", 0.4);
    static final Mood LOVING = new Mood("loving", "contentment", "affectionate: warm", "f0_iqr", 0.6, "h1h2", 0.6,
        "rate", -0.2);
    /** Same tag as LOVING; told apart only by its name and reason. */
    static final Mood GRATEFUL = new Mood("grateful", "contentment", "thankful: warm", "f0_iqr", 0.8, "f0_med", 0.3);
    /** A whisper: the tag alone, no control shifts. */
    static final Mood SECRET = new Mood("secret", "whisper", "a secret: whispered");
    static final Mood CALM = new Mood("calm", "serenity", "calm", "rate", -0.3, "f0_iqr", -0.5, "loud", -0.3);
    static final Mood CONFIDENT = new Mood("confident", "confidence", "clear", "f0_med", -0.3, "loud", 0.3);

    /** The ways the partner's words read, each bound to the one mood that owns the cue: mood, word regex, emoji regex. */
    private static final Object[][] CUES = {
        {URGENT,
            "\\b(urgent(ly)?|asap|emergency|911|help me|call me (right )?now|it'?s urgent|please call( me)? back now)\\b",
            "\uD83D\uDEA8|\uD83C\uDD98"},
        {SAD,
            "\\b(passed away|funeral|heartbroken|devastated|so sad|bad news|"
                + "lost (her|his|my|our) (mom|dad|mother|father|grand\\w*|wife|husband|dog|cat))\\b",
            "\uD83D\uDE22|\uD83D\uDE2D|\uD83D\uDC94|\uD83D\uDE1E|\uD83D\uDE14|\u2639\uFE0F|\uD83D\uDE3F"},
        {SORRY,
            "\\b(so sorry|i'?m sorry|sorry (about|for|to)|apologi[sz]e|apologies|my bad|forgive me|unfortunately|(got |been |was )cancell?ed)\\b",
            "\uD83E\uDD7A"},
        {WORRIED,
            "\\b(worried|scared|nervous|afraid|anxious|are you ok(ay)?|is everything ok(ay)?|hope you'?re ok(ay)?)\\b",
            "\uD83D\uDE1F|\uD83D\uDE30|\uD83D\uDE28|\uD83D\uDE27"},
        {ANNOYED,
            "\\b(ugh+|so annoy(ed|ing)|so angry|furious|wtf|ridiculous|so done with)\\b|\\bseriously\\?+"
                + "|(great|perfect|wonderful|fantastic|awesome)[.!]? just (great|perfect|wonderful|fantastic|awesome)\\b"
                + "|\\boh,? great\\b|\\byeah,? right\\b|\\b(no ?one|nobody) (is )?(answering|listening|replying)\\b"
                + "|\\bstop ignoring",
            "\uD83D\uDE21|\uD83D\uDE20|\uD83E\uDD2C|\uD83D\uDE44|\uD83D\uDE24"},
        {EXCITED,
            "\\b(congrats|congratulations|amazing news|so excited|can'?t wait|woo+hoo+|yay+|we won|got the job|got in|happy birthday|let'?s go+|we did it)\\b",
            "\uD83C\uDF89|\uD83E\uDD73|\uD83C\uDF8A|\uD83E\uDD29|\uD83C\uDF82|\uD83D\uDE80"},
        {AMUSED, "\\b(ha(ha)+h?|he(he)+|lol+|lmao+|rofl|too funny|hilarious|so funny)\\b",
            "\uD83D\uDE02|\uD83E\uDD23|\uD83D\uDE06|\uD83D\uDE39|\uD83D\uDE1C|\uD83D\uDE1D"},
        {LOVING, "\\b(love you|love u|luv u|miss you|miss u|xoxo)\\b",
            "\u2764\uFE0F|\u2764|\uD83D\uDE0D|\uD83E\uDD70|\uD83D\uDE18|\uD83D\uDC95|\uD83D\uDC96|\uD83D\uDC97|\uD83D\uDC9E"},
        {GRATEFUL, "\\b(thank you|thanks so much|thanks a lot|many thanks|appreciate (it|you))\\b", "\uD83D\uDE4F"},
        {HAPPY, "\\b(good news|so glad|so happy|well done|wonderful|nice one|great news|good morning)\\b",
            "\uD83D\uDE0A|\uD83D\uDE42|\uD83D\uDE04|\uD83D\uDE01|\uD83D\uDE03|\u263A\uFE0F|\uD83D\uDE00|\u2728"},
        {SECRET, "\\b(don'?t tell (anyone|anybody)|it'?s a secret|between us|keep it quiet)\\b", "\uD83E\uDD2B"},
    };

    /** {@link #CUES} compiled once: per mood, the words that read as it, and the emoji that ARE it. */
    private static final java.util.regex.Pattern[][] PATTERNS = new java.util.regex.Pattern[CUES.length][];
    static {
        for (int i = 0; i < CUES.length; i++) {
            // The word regex is wrapped in a group so the negation lookbehinds guard every
            // alternative, not just the first. Case folding applies only to the words; emoji must
            // match exactly.
            PATTERNS[i] = new java.util.regex.Pattern[] {
                java.util.regex.Pattern.compile(NOT + "(?:" + CUES[i][1] + ")", java.util.regex.Pattern.CASE_INSENSITIVE),
                java.util.regex.Pattern.compile((String) CUES[i][2]),
            };
        }
    }

    /** Words that make a shouted message read as annoyed rather than excited. */
    private static final java.util.regex.Pattern FRUSTRATED =
        java.util.regex.Pattern.compile("(?i)\\b(why|no ?one|nobody|stop|where are you|answer)\\b");

    /** A mood is its name plus its parameters: the emotion tag and the expression axes, bound together. A neutral
     *  mood is no tag and no axes. */
    public static final class Mood {
        /** The short name. */
        final String name;
        /** The emotion tag, or null for none. */
        final String tag;
        /** Why, in words. */
        final String why;
        /** Expression shift ({@code ctrl}) per axis. */
        final Map<String, Float> ctrl;

        /**
         * Axes come in pairs: a String name, then any Number, stored as a float. A trailing
         * unpaired element is ignored, a repeated name keeps its last value, and insertion order
         * is kept.
         */
        public Mood(final String name, final String tag, final String why, final Object... axes) {
            this.name = name;
            this.tag = tag;
            this.why = why;
            this.ctrl = new LinkedHashMap<>();
            for (int i = 0; i + 1 < axes.length; i += 2) {
                this.ctrl.put((String) axes[i], ((Number) axes[i + 1]).floatValue());
            }
        }

        /** No tag and no axes. */
        public boolean neutral() {
            // A mood layered by plus on NEUTRAL has axes, so it is not neutral even though its tag
            // is null.
            return tag == null && ctrl.isEmpty();
        }

        /** Layer more parameters on (for example, CAPS = louder), adding to axes already set, and append the reason. */
        public Mood plus(final String extraWhy, final Object... axes) {
            // Builds a new Mood and leaves this one unchanged, which matters because the receiver
            // is often a shared constant such as URGENT.
            final Object[] merged = new Object[ctrl.size() * 2 + axes.length];
            int i = 0;
            for (Map.Entry<String, Float> e : ctrl.entrySet()) {
                merged[i++] = e.getKey();
                merged[i++] = e.getValue();
            }
            System.arraycopy(axes, 0, merged, i, axes.length);
            // Reasons are joined with "; ". On an empty reason the extra reason stands alone, so
            // NEUTRAL plus a question reads "question: rising end".
            final Mood out = new Mood(name, tag, why.isEmpty() ? extraWhy : why + "; " + extraWhy);
            for (int k = 0; k + 1 < merged.length; k += 2) {
                // Unlike the constructor, a repeated axis is summed, not replaced. For example,
                // URGENT's loud 1.2 plus the shouting 0.6 gives 1.8.
                out.ctrl.merge((String) merged[k], ((Number) merged[k + 1]).floatValue(), Float::sum);
            }
            return out;
        }
    }

    /** The reason of a mood, lower-cased; a neutral mood yields "". */
    public static String describe(final Mood m) {
        if (m.neutral()) return "";
        // Locale.ROOT keeps lower-casing the same whatever the default locale.
        return m.why.toLowerCase(java.util.Locale.ROOT);
    }

    // An emoji-only message is spoken as a word ("a heart") instead of its emoji.

    private static final String[][] EMOJI_WORDS = {
        {"\uD83D\uDC4D", "a thumbs up"}, {"\uD83D\uDC4E", "a thumbs down"}, {"\u2764\uFE0F", "a heart"},
        {"\u2764", "a heart"}, {"\uD83D\uDE02", "a laughing face"}, {"\uD83E\uDD23", "a laughing face"},
        {"\uD83D\uDE0D", "a heart-eyes face"}, {"\uD83C\uDF89", "a party popper"}, {"\uD83D\uDE4F", "folded hands"},
        {"\uD83D\uDE22", "a crying face"}, {"\uD83D\uDE2D", "a crying face"}, {"\uD83D\uDE2E", "a surprised face"},
        {"\uD83D\uDE21", "an angry face"}, {"\uD83D\uDC4B", "a wave"}, {"\uD83D\uDD25", "a fire emoji"}, {"\uD83D\uDC4F", "applause"},
        {"\uD83D\uDE18", "a kiss"}, {"\uD83E\uDD70", "a smiling face with hearts"}, {"\uD83D\uDE0A", "a smile"},
        {"\uD83D\uDE42", "a smile"}, {"\uD83D\uDC4C", "an OK hand"}, {"\uD83D\uDCAF", "a hundred points emoji"},
    };

    /** The phrase to speak for an emoji-only message: the words for its leading emoji, or "an emoji" when that one is
     *  not listed. Null when the message is not emoji-only. */
    public static String describeEmoji(final String message) {
        // Only the leading emoji is looked up, and the first listed entry it starts with wins.
        // "👍🎉" is spoken as "a thumbs up".
        if (!emojiOnly(message)) return null;
        final String m = message.trim();
        for (String[] ew : EMOJI_WORDS) {
            if (m.startsWith(ew[0])) return ew[1];
        }
        return "an emoji";
    }

    /**
     * One match takes a whole run of symbols. The variation selector, joiner, keycap mark and tag
     * characters are included so composed emoji are consumed entirely.
     */
    private static final java.util.regex.Pattern EMOJI =
        java.util.regex.Pattern.compile("[\\x{1F000}-\\x{1FAFF}\\x{2600}-\\x{27BF}\\x{2B00}-\\x{2BFF}\\x{1F1E6}-\\x{1F1FF}\\x{FE0F}\\x{200D}\\x{20E3}\\x{E0020}-\\x{E007F}]+");

    /** True when the message is nothing BUT emoji. */
    public static boolean emojiOnly(final String message) {
        final String m = message.trim();
        // A blank message is not emoji-only.
        return !m.isEmpty() && EMOJI.matcher(m).replaceAll("").trim().isEmpty();
    }

    /** Chat shorthand and the words to speak instead, matched as whole tokens. */
    private static final String[][] CHAT = {
        {"idk", "I don't know"}, {"btw", "by the way"}, {"brb", "be right back"}, {"omw", "on my way"},
        {"tmrw", "tomorrow"}, {"tmr", "tomorrow"}, {"thx", "thanks"}, {"ty", "thank you"}, {"pls", "please"},
        {"plz", "please"}, {"u", "you"}, {"ur", "your"}, {"omg", "oh my god"}, {"imo", "in my opinion"},
        {"ttyl", "talk to you later"}, {"np", "no problem"}, {"wyd", "what are you doing"}, {"hbu", "how about you"},
        {"gm", "good morning"}, {"gn", "good night"}, {"bday", "birthday"}, {"rn", "right now"}, {"ily", "I love you"},
        {"tbh", "to be honest"}, {"ngl", "not gonna lie"}, {"nvm", "never mind"}, {"fyi", "F Y I"},
        {"smh", "shaking my head"}, {"ikr", "I know, right"}, {"jk", "just kidding"}, {"lmk", "let me know"},
        {"irl", "in real life"}, {"hmu", "hit me up"}, {"wbu", "what about you"}, {"ppl", "people"},
        {"msg", "message"}, {"kk", "okay"}, {"imho", "in my humble opinion"}, {"afaik", "as far as I know"},
        {"tho", "though"},
    };

    /** A laugh token, whole only: "lol" is dropped, "lollipops" is untouched. */
    private static final java.util.regex.Pattern LAUGH =
        java.util.regex.Pattern.compile("(?i)(^|\\s)(lol+|lmao+|rofl)(?=\\s|[.,!?]|$)");

    /** A word with one letter repeated three or more times in a row. */
    private static final java.util.regex.Pattern STRETCH =
        java.util.regex.Pattern.compile("\\p{L}*(\\p{L})\\1{2,}\\p{L}*");

    /** Words whose stretched form collapses to a single letter; any other stretched word keeps the letter doubled. */
    private static final java.util.Set<String> STRETCHED = new java.util.HashSet<>(java.util.Arrays.asList(
        "no", "so", "yes", "oh", "hey", "yay", "wow", "please", "ok", "okay", "yeah", "why", "what", "hi",
        "bye", "go", "stop", "wait", "omg", "ugh", "goal", "love", "cute", "sorry", "thanks"));

    /** The message as the engine can speak it: a bare "k" becomes "Okay.", emoji and laugh tokens are dropped,
     *  stretched letters shortened, chat shorthand spelled out, and non-BMP characters removed. */
    public static String speakable(final String message) {
        // Catches "k", "kk" and "K." before "kk" could reach CHAT and come out as a lower-case
        // "okay".
        if (message.trim().toLowerCase(java.util.Locale.ROOT).matches("k+\\.?")) return "Okay.";
        // Emoji become a space rather than nothing, so "hi🙂there" stays two words. Leftover spaces
        // are collapsed at the end.
        String m = EMOJI.matcher(message).replaceAll(" ");
        // Drop laugh tokens, keeping the whitespace before them.
        m = LAUGH.matcher(m).replaceAll("$1");
        // "heyyy" -> "hey" when the shortened form is in STRETCHED, otherwise the run is cut to two ("looool" -> "lool").
        final java.util.regex.Matcher sm = STRETCH.matcher(m);
        final StringBuffer sb = new StringBuffer();
        while (sm.find()) {
            final String tok = sm.group();
            // Each run of three or more of a letter is cut to one: "heyyy" gives "hey" and
            // "sooooo" gives "so".
            String rep = tok.replaceAll("(\\p{L})\\1{2,}", "$1");
            // The shortened word is not in STRETCHED, so each run keeps two letters instead:
            // "looool" gives "lool".
            if (!STRETCHED.contains(rep.toLowerCase(java.util.Locale.ROOT))) rep = tok.replaceAll("(\\p{L})\\1{2,}", "$1$1");
            // quoteReplacement makes appendReplacement insert the token literally instead of
            // reading "$" or "\" as references.
            sm.appendReplacement(sb, java.util.regex.Matcher.quoteReplacement(rep));
        }
        m = sm.appendTail(sb).toString();
        // Spell out chat shorthand as whole words.
        for (final String[] ca : CHAT) {
            // Entries run in order over text already rewritten, so a later entry also sees words
            // an earlier one produced. An apostrophe counts as part of a word, so "u'll" is left
            // alone. "tmrw" and "tmr" never clash, since each must stand alone.
            m = m.replaceAll("(?i)(?<![\\w'])" + java.util.regex.Pattern.quote(ca[0]) + "(?![\\w'])",
                java.util.regex.Matcher.quoteReplacement(ca[1]));
        }
        // Tidy spaces before punctuation and runs of whitespace.
        return bmp(m).replaceAll("\\s+([,.!?])", "$1").replaceAll("\\s{2,}", " ").trim();
    }

    /** Replace every character outside the Basic Multilingual Plane with a space. */
    public static String bmp(final String s) {
        final StringBuilder out = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); ) {
            // Steps by code point, so a surrogate pair becomes one space, not two. A lone
            // surrogate is at most 0xFFFF and is kept.
            final int cp = s.codePointAt(i);
            out.appendCodePoint(cp > 0xFFFF ? ' ' : cp);
            i += Character.charCount(cp);
        }
        return out.toString();
    }

    private static int count(final java.util.regex.Pattern p, final String s) {
        // Counts non-overlapping matches, scanning left to right.
        final java.util.regex.Matcher mm = p.matcher(s);
        int n = 0;
        while (mm.find()) n++;
        return n;
    }

    private static int index(final Mood moodId) {
        // Compares by identity and returns -1 for a mood that has no row, such as NEUTRAL. Callers
        // pass only EXCITED and ANNOYED, which always have rows.
        for (int i = 0; i < CUES.length; i++) if (CUES[i][0] == moodId) return i;
        return -1;
    }

    /** Read the partner's words into a Mood: the best-scoring cue, louder when shouted, rising at the end when asked. */
    public static Mood of(final String message) {
        // A null or blank message returns NEUTRAL before any shouting or question layer.
        if (message == null || message.trim().isEmpty()) return NEUTRAL;
        final int[] score = new int[CUES.length];
        for (int i = 0; i < CUES.length; i++) {
            // An emoji cue counts double. "so sad 😢" scores SAD 1 + 2 = 3. The negation guard
            // applies to words only, never to emoji.
            score[i] = count(PATTERNS[i][0], message) + 2 * count(PATTERNS[i][1], message);
        }
        // Two or more exclamation marks lean towards EXCITED, unless the message already reads as annoyed.
        if (count(java.util.regex.Pattern.compile("!"), message) >= 2 || message.contains("!!")) {
            // Adds at most one point, and none at all when ANNOYED already scored.
            score[index(EXCITED)] += score[index(ANNOYED)] > 0 ? 0 : 1;
        }
        if (shouting(message)) {
            // Shouting counts as annoyed when the message already reads as annoyed, or when it is not excited and
            // asks something or uses a frustrated word ("WHY IS NOBODY ANSWERING"); otherwise it counts as excited.
            final boolean cold = score[index(EXCITED)] == 0 && (question(message) || FRUSTRATED.matcher(message).find());
            if (score[index(ANNOYED)] > 0 || cold) score[index(ANNOYED)]++;
            else score[index(EXCITED)]++;
        }
        // Uses strict ">", so a tie goes to the earlier row of CUES, and row order acts as
        // priority. If every score is zero, the result is NEUTRAL.
        int best = -1;
        int bestScore = 0;
        for (int i = 0; i < CUES.length; i++) {
            if (score[i] > bestScore) {
                bestScore = score[i];
                best = i;
            }
        }
        Mood out = best < 0 ? NEUTRAL : (Mood) CUES[best][0];
        // The shouting and question layers also apply to NEUTRAL, which then carries axes while
        // its tag stays null.
        if (shouting(message)) out = out.plus("in capitals: louder", "loud", 0.6);
        // A question raises the end pitch, except on an urgent message.
        if (question(message) && !URGENT.name.equals(out.name)) out = out.plus("question: rising end", "f0_end", 1.4);
        return out;
    }

    /** True when the message ends with "?", ignoring trailing whitespace and symbols such as emoji. */
    public static boolean question(final String message) {
        // \p{So} also matches supplementary code points, so "really? 😂" still counts as a
        // question.
        return message.trim().replaceAll("[\\s\\p{So}\\p{Sk}\\uFE0F\\u200D]+$", "").endsWith("?");
    }

    /** True when the message has at least 8 letters and at least 80% of them are upper case. */
    public static boolean shouting(final String message) {
        int letters = 0;
        int caps = 0;
        for (int i = 0; i < message.length(); i++) {
            final char c = message.charAt(i);
            // Counts UTF-16 chars, so letters outside the BMP are never counted.
            if (Character.isLetter(c)) {
                letters++;
                if (Character.isUpperCase(c)) caps++;
            }
        }
        // This is the 80% rule in integer form. 10 letters with 8 caps gives 80 >= 80, which is
        // shouting. 8 letters with 6 caps gives 60 < 64, which is not. "HELP NOW" has only 7
        // letters, so it never counts as shouting.
        return letters >= 8 && caps * 10 >= letters * 8;
    }
}
