/*
 * Turns a story's text into per-paragraph background-scene cues for narration. It parses a scene
 * library, scores each paragraph against a mood lexicon and a list of setting words, then walks
 * the paragraphs while carrying a decaying mood state to choose a mood, scene and intensity for
 * each. Features computes the per-paragraph signals once, and planWords turns them into cues. When
 * audio moods are supplied, hybrid may re-tag whole scene spans, and plan ties the steps together.
 * The static lexicon and setting tables are built in static initializers, and the planning methods
 * read them.
 */
package ai.valtabex.steertts.demo;

import java.text.BreakIterator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;

/** Scene library and per-paragraph scene/mood cues derived from the text itself. */
final class SceneDirector {

    /**
     * Only static members are used, so no instance is ever made.
     */
    private SceneDirector() {}

    // --- scene library ---

    public static final class Scene {
        /**
         * One library entry. The name comes from the bracket header, the mood from the section's
         * "mood" line (empty if there is none), and the tags from its last "tags" line. pick
         * matches cue moods against mood and setting tags against tags.
         */
        final String name;
        final String mood;
        final Set<String> tags;
        public Scene(String name, String mood, Set<String> tags) {
            this.name = name; this.mood = mood; this.tags = tags;
        }
    }

    /** Parses "[name]" sections with "mood ..." and "tags a, b" lines. */
    public static List<Scene> library(String text) {
        // A Scene is created only when its section is closed, by the next header or after the last
        // line. Mood and tag lines that come before the first header are dropped when the first
        // header resets them.
        List<Scene> scenes = new ArrayList<>();
        String name = null, mood = "";
        Set<String> tags = new HashSet<>();
        // The limit of -1 keeps trailing empty pieces. Blank lines match no branch and are
        // ignored.
        for (String raw : text.split("\n", -1)) {
            String line = trimSpaces(raw);
            if (line.startsWith("[") && line.endsWith("]") && line.length() >= 2) {
                // Example: "[storm]\nmood tense\ntags sea, night" yields Scene("storm", "tense",
                // {sea, night}) when the next header or the end of the text is reached.
                if (name != null) scenes.add(new Scene(name, mood, tags));
                name = line.substring(1, line.length() - 1);
                mood = ""; tags = new HashSet<>();
            } else if (line.startsWith("mood ")) {
                mood = trimSpaces(line.substring(5));
            } else if (line.startsWith("tags ")) {
                // A second "tags" line in the same section replaces the first one's set rather
                // than adding to it.
                tags = new HashSet<>();
                for (String t : line.substring(5).split(",")) {
                    if (!t.isEmpty()) tags.add(trimSpaces(t));
                }
            }
        }
        // Flushes the final section, which no later header closes.
        if (name != null) scenes.add(new Scene(name, mood, tags));
        return scenes;
    }

    // --- lexicon-based mood scoring ---
    //
    // Each word start is checked against the plain (all-[a-z]) stems through a
    // prefix table, keeping per mood the earliest alternative that matches.
    // Stems with spaces or other regex syntax are tried with their own anchored
    // matcher, skipped when they cannot beat the mood's current best
    // alternative. A mood is counted at most once per match span.

    static final String[] MOODS = {
            "action", "tense", "suspense", "eerie", "sad", "romantic", "joyful", "playful",
            "wonder", "adventure", "triumphant", "calm", "reflective"
    };

    /**
     * WEIGHT scales each mood's hit count in scores and is index-aligned with MOODS. Calm and
     * reflective count at 0.6, so their common words weigh less than the same number of action
     * hits.
     */
    private static final float[] WEIGHT  = {1.0f, 1.0f, 0.9f, 1.0f, 1.0f, 1.0f, 1.0f, 0.9f,
            1.0f, 0.9f, 1.0f, 0.6f, 0.6f};
    /**
     * AROUSAL gives each mood's energy, index-aligned with MOODS. planWords averages it over the
     * carried mood state to set the target intensity.
     */
    private static final float[] AROUSAL = {0.9f, 0.7f, 0.5f, 0.45f, 0.15f, 0.3f, 0.55f, 0.5f,
            0.4f, 0.6f, 0.75f, 0.1f, 0.15f};

    /** Per-mood stem alternations, one entry per MOODS slot. */
    static final String[] WORDS = {
            "ran|run|rush|dash|leapt|leap|jump|sprint|chase|chased|fled|flee|raced|grabb|burst|struck|strike|fight|fought|sword|shot|gun|crash|smash|charg|hurl|scream|yell|seiz|struggl|tore|kick|blow|stagger|lunge|stab",
            "danger|threat|fear|afraid|terrif|dread|tremb|shiver|panic|trap|hunt|pursu|enemy|villain|warn|alarm|desperat|wound|blood|horrib|terribl|cruel|fright|grim|menac|ghastl|hideous|monstr|savage|curse|pirate|cutlass|dirk|knife|pistol|murder|rogue|scoundrel|rascal",
            "mystery|myster|clue|secret|hidden|whisper|silent|silence|waited|waiting|footstep|creak|door|lock|key|letter|detective|suspect|strange|puzzl|watch",
            "ghost|haunt|eerie|shadow|darkness|dark|grave|tomb|corpse|spirit|phantom|moan|howl|mist|fog|midnight|cold hand|spectr|witch|blind|eyeless|creature|unearthly|groan|wail|goblin|headless|apparition|church ?yard|skull|bones",
            "tears|wept|weep|cry|cried|sob|grief|griev|funeral|died|death|dead|mourn|lonely|alone|sorrow|sad|loss|lost|farewell|goodbye|miss|regret|ache",
            "love|lov|kiss|heart|darling|beloved|embrace|tender|gentle|blush|marry|married|wedding|dear|longing|adore|caress",
            "laugh|smil|joy|happ|delight|cheer|merr|danc|sang|sing|celebrat|feast|party|glad|grin|giggl|wonderful|hooray|hurrah",
            "silly|funny|tickl|play|toy|game|tumbl|bounc|hop|skip|giggl|naught|mischie|rabbit|kitten|puppy|piglet",
            "magic|marvel|wonder|enchant|fairy|sparkl|glitter|glow|shimmer|dream|star|moonlight|rainbow|amaz|astonish|mysterious light",
            "journey|quest|voyage|travel|road|path|map|ship|sail|horse|rode|ride|explor|mountain|island|treasure|forest|camp|march",
            "victory|victor|won|triumph|hero|glory|crown|king|cheered|saved|rescued|at last|freedom|free",
            "quiet|peace|calm|still|soft|slow|warm|rest|sleep|morning|garden|meadow|breeze|tea|home|gentle",
            "remember|memory|thought|wonder(ed)? whether|perhaps|years ago|once|past|consider|reflect|pondered|mused",
    };

    /**
     * When either system property names the Android runtime, RX is zero and every pattern compiles
     * without UNICODE_CHARACTER_CLASS.
     */
    private static final boolean ANDROID =
            System.getProperty("java.vm.name", "").toLowerCase().contains("dalvik")
            || System.getProperty("java.vendor", "").toLowerCase().contains("android");
    /**
     * Elsewhere, \w covers Unicode letters and digits, so accented words stay one token.
     */
    private static final int RX = ANDROID ? 0 : java.util.regex.Pattern.UNICODE_CHARACTER_CLASS;
    /**
     * RXI adds case-insensitive matching with Unicode case folding for the lexicon and setting
     * patterns.
     */
    private static final int RXI = RX | java.util.regex.Pattern.CASE_INSENSITIVE
            | java.util.regex.Pattern.UNICODE_CASE;
    /**
     * Tokens are runs of word characters, so an apostrophe splits a word: "don't" becomes "don"
     * and "t".
     */
    private static final java.util.regex.Pattern WORD =
            java.util.regex.Pattern.compile("\\w+", RX);
    /**
     * Only all-lowercase ASCII alternatives go into the prefix table. Anything with a space, '?',
     * parentheses or another character becomes a Complex regex.
     */
    private static final java.util.regex.Pattern PLAIN =
            java.util.regex.Pattern.compile("^[a-z]+$");

    /**
     * A plain alternative: the index of its mood in MOODS and its position in that mood's
     * alternation. A lower order means an earlier alternative.
     */
    public static final class Stem {
        final int mood, order;
        public Stem(int mood, int order) { this.mood = mood; this.order = order; }
    }

    /**
     * A regex alternative. first is its leading character, checked before running the regex. In
     * the setting tables, mood holds the tag index and order is always 0.
     */
    public static final class Complex {
        final int mood, order;
        final char first;
        final java.util.regex.Pattern rx;
        public Complex(int mood, int order, char first, java.util.regex.Pattern rx) {
            this.mood = mood; this.order = order; this.first = first; this.rx = rx;
        }
    }

    /**
     * A stem listed under several moods, such as "giggl" under joyful and playful or "gentle"
     * under romantic and calm, keeps one entry per mood.
     */
    private static final Map<String, List<Stem>> STEMS = new HashMap<>();
    private static final List<Complex> COMPLEX = new ArrayList<>();
    /**
     * Every prefix of every plain stem is stored. The set is closed under shortening, so the scan
     * in moodHits can stop at the first prefix that is missing.
     */
    private static final java.util.Set<String> PREFIXES = new java.util.HashSet<>();
    /**
     * The length of the longest plain stem, which caps how many prefixes of a word are tried.
     */
    private static int longest = 0;
    /**
     * Maps each mood name to its MOODS index, giving the sort key used by ordered.
     */
    private static final Map<String, Integer> MOOD_RANK = new HashMap<>();

    static {
        for (int i = 0; i < MOODS.length; i++) {
            MOOD_RANK.put(MOODS[i], i);
            // An alternative's position after the split becomes its order, so the order of the
            // lexicon strings decides which alternative counts as earliest.
            String[] alts = WORDS[i].split("\\|");
            for (int order = 0; order < alts.length; order++) {
                String stem = alts[order];
                if (PLAIN.matcher(stem).matches()) {
                    STEMS.computeIfAbsent(stem, k -> new ArrayList<>()).add(new Stem(i, order));
                    if (stem.length() > longest) longest = stem.length();
                    for (int j = 1; j <= stem.length(); j++) {
                        PREFIXES.add(stem.substring(0, j));
                    }
                } else {
                    // The trailing \w* extends a match to the end of the word it finishes in. For
                    // example, "cold hand" on "cold hands" ends after "hands", and that end
                    // becomes the mood's span.
                    COMPLEX.add(new Complex(i, order, stem.charAt(0),
                            java.util.regex.Pattern.compile("(?:" + stem + ")\\w*", RXI)));
                }
            }
        }
    }

    /**
     * Locale.ROOT keeps lowercasing independent of the default locale, so a default such as
     * Turkish cannot change how 'I' maps.
     */
    private static String lower(String s) {
        return s.toLowerCase(Locale.ROOT);
    }

    /** Per-mood match counts of the lexicon over the text. */
    public static int[] moodHits(String text) {
        // Each word is checked as a prefix against the stems. "running" tries r, ru and run, which
        // is action's stem at order 1, then stops because "runn" is not a prefix. So stems match
        // any word they begin, and one word can count once for each of several moods.
        int moodCount = MOODS.length;
        int[] hits = new int[moodCount];
        int[] nextFree = new int[moodCount];      // end of the last counted match per mood
        Matcher words = WORD.matcher(text);
        Matcher[] matchers = new Matcher[COMPLEX.size()];
        int[] best = new int[moodCount];          // earliest alternative matching at this word
        int[] ends = new int[moodCount];          // where that match ends
        while (words.find()) {
            int start = words.start();
            int end = words.end();
            String word = lower(words.group());
            // Clears the per-word best so that a match at an earlier word cannot leak into this
            // one.
            Arrays.fill(best, Integer.MAX_VALUE);
            for (int len = 1; len <= Math.min(longest, word.length()); len++) {
                String prefix = word.substring(0, len);
                // Because prefixes are stored for every stem, a missing prefix means no longer
                // prefix can be a stem either.
                if (!PREFIXES.contains(prefix)) break;
                List<Stem> stems = STEMS.get(prefix);
                if (stems != null) {
                    for (Stem stem : stems) {
                        if (stem.order < best[stem.mood]) best[stem.mood] = stem.order;
                    }
                }
            }
            // Plain matches end at the word's end. Only a Complex match can move a mood's end
            // further.
            Arrays.fill(ends, end);
            if (!word.isEmpty()) {
                char first = word.charAt(0);
                for (int c = 0; c < COMPLEX.size(); c++) {
                    Complex complex = COMPLEX.get(c);
                    // A regex runs only if its first character matches, it would beat the mood's
                    // current best alternative, and the word lies outside that mood's last counted
                    // span.
                    if (complex.first == first && complex.order < best[complex.mood]
                            && start >= nextFree[complex.mood]) {
                        // Each pattern's matcher is created lazily once per call and reused for
                        // later words by resetting its region.
                        if (matchers[c] == null) matchers[c] = complex.rx.matcher(text);
                        Matcher m = matchers[c];
                        // The region runs to the end of the text so that multi-word alternatives
                        // can cross spaces. lookingAt then anchors the match at the word's start.
                        m.region(start, text.length());
                        if (m.lookingAt()) {
                            best[complex.mood] = complex.order;
                            ends[complex.mood] = m.end();
                        }
                    }
                }
            }
            for (int m = 0; m < moodCount; m++) {
                // Words that start inside the last counted span are skipped. For example, "cold
                // hands" gives eerie one hit, and eerie cannot count again until after "hands".
                if (best[m] != Integer.MAX_VALUE && start >= nextFree[m]) {
                    hits[m]++;
                    // nextFree[m] becomes the end of the counted match.
                    nextFree[m] = ends[m];
                }
            }
        }
        return hits;
    }

    /** Weighted mood scores, normalised by the paragraph's word count. */
    public static Map<String, Float> scores(String text) {
        // Word counts below 8 are raised to 8, so very short paragraphs do not get inflated
        // scores.
        float words = Math.max(8, wordCount(text));
        Map<String, Float> result = new HashMap<>();
        int[] hits = moodHits(text);
        for (int i = 0; i < hits.length; i++) {
            int count = hits[i];
            if (count > 0) {
                // Score is hits times weight times 40 over (32 + words). Two action hits in a
                // 40-word paragraph give 2 × 1.0 × 40 / 72 ≈ 1.11. One calm hit in a paragraph of
                // at most 8 words gives 0.6 × 40 / 40 = 0.6. Moods with no hits get no key.
                result.put(MOODS[i], count * WEIGHT[i] * 40.0f / (32.0f + words));
            }
        }
        return result;
    }

    /**
     * Counts runs of characters separated only by spaces and newlines. Tabs and punctuation-only
     * runs count as words here, unlike with the WORD tokenizer.
     */
    private static int wordCount(String s) {
        int count = 0;
        boolean inWord = false;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c != ' ' && c != '\n') {
                if (!inWord) {
                    count++;
                    inWord = true;
                }
            } else {
                inWord = false;
            }
        }
        return count;
    }

    /** Lexicon order first, unknown moods after, then alphabetical. */
    public static List<String> ordered(Collection<String> moods) {
        // Copies the input, so the caller's collection is not reordered.
        List<String> sorted = new ArrayList<>(moods);
        Collections.sort(sorted, (a, b) -> {
            // Unknown names share rank 99 and fall to alphabetical order. For example, {cozy,
            // calm, action} sorts to action, calm, cozy.
            int rankA = MOOD_RANK.getOrDefault(a, 99);
            int rankB = MOOD_RANK.getOrDefault(b, 99);
            if (rankA != rankB) return Integer.compare(rankA, rankB);
            return a.compareTo(b);
        });
        return sorted;
    }

    // --- setting tags ---

    static final String[] SETTING_TAGS = {
            "sea", "forest", "rain", "storm", "winter", "fire", "night", "city",
            "space", "ancient", "countryside"
    };

    /**
     * Index-aligned with SETTING_TAGS. These words must equal a whole token, unlike the mood
     * stems, so "wave" counts for sea but "waves" does not.
     */
    static final String[] SETTING_WORDS = {
            "sea|ocean|wave|ship|sail|shore|beach|harbou?r|tide|deck|captain",
            "forest|wood|woods|tree|trees|leaves|branch|moss|glade|thicket",
            "rain|drizzle|shower|wet|umbrella|puddle",
            "storm|thunder|lightning|gale|tempest",
            "snow|winter|frost|ice|icy|cold|christmas|sleigh",
            "fire|fireside|hearth|flame|candle|ember|chimney",
            "night|moon|midnight|dark|stars|owl",
            "city|street|town|traffic|alley|london|paris|cab|station",
            "space|planet|rocket|galaxy|orbit|alien|starship",
            "temple|pyramid|ancient|ruins|legend|myth|pharaoh|castle",
            "farm|field|meadow|village|cottage|barn|hill",
    };

    /**
     * Maps an exact lowercase word to the indices of every tag that lists it.
     */
    private static final Map<String, List<Integer>> SETTING_PLAIN = new HashMap<>();
    /**
     * Holds the non-plain setting words, such as "harbou?r", as full-word anchored patterns keyed
     * by tag index.
     */
    private static final List<Complex> SETTING_COMPLEX = new ArrayList<>();

    static {
        for (int i = 0; i < SETTING_TAGS.length; i++) {
            for (String word : SETTING_WORDS[i].split("\\|")) {
                if (PLAIN.matcher(word).matches()) {
                    SETTING_PLAIN.computeIfAbsent(word, k -> new ArrayList<>()).add(i);
                } else {
                    // The ^...$ anchors make find() match only the whole token, so "harbour" and
                    // "harbor" both count for sea.
                    SETTING_COMPLEX.add(new Complex(i, 0, word.charAt(0),
                            java.util.regex.Pattern.compile("^(?:" + word + ")$", RXI)));
                }
            }
        }
    }

    /** Counts, per setting tag, the words of the text that name it. */
    public static Map<String, Integer> setting(String text) {
        // Each token adds at most 1 to each tag, because found is a set that is cleared per word.
        // A paragraph with "ship" twice gives {sea: 2}.
        Map<String, Integer> counts = new HashMap<>();
        Matcher words = WORD.matcher(text);
        Set<Integer> found = new HashSet<>();
        while (words.find()) {
            String word = lower(words.group());
            found.clear();
            List<Integer> tags = SETTING_PLAIN.get(word);
            if (tags != null) found.addAll(tags);
            if (!word.isEmpty()) {
                char first = word.charAt(0);
                for (Complex complex : SETTING_COMPLEX) {
                    if (complex.first == first && complex.rx.matcher(word).find()) {
                        found.add(complex.mood);
                    }
                }
            }
            for (int tag : found) {
                counts.merge(SETTING_TAGS[tag], 1, Integer::sum);
            }
        }
        return counts;
    }

    // --- fusion of text and heard moods ---

    static final float OVERRIDE_MARGIN = 0.2f;
    /**
     * Warm-family overrides in hybrid are rejected once the span's average dark-family text score
     * reaches this value.
     */
    static final float WARM_VETO = 0.15f;
    /**
     * Dark-family overrides in hybrid need at least this average dark-family text score in the
     * span.
     */
    static final float DARK_NEEDS = 0.15f;

    /**
     * A context kind in this list makes the base mood "neutral" and caps intensity at 0.50 in
     * planWords.
     */
    private static final List<String> NONFICTION =
            Arrays.asList("web", "pdf", "docx", "markdown", "text", "screen");

    /**
     * Family indices: 0 is quiet, 1 is warm, 2 is adventure and action, 3 is dark, and 4 is sad.
     * Mood names missing from this map, such as scene-only moods, belong to no family and are
     * skipped by cueFamilies and hybrid.
     */
    static final Map<String, Integer> FAMILY = new HashMap<>();
    static {
        String[] g0 = {"calm", "reflective", "neutral", "bedtime"};
        for (String m : g0) FAMILY.put(m, 0);
        String[] g1 = {"romantic", "joyful", "playful", "wonder", "triumphant"};
        for (String m : g1) FAMILY.put(m, 1);
        FAMILY.put("adventure", 2);
        FAMILY.put("action", 2);
        String[] g3 = {"tense", "suspense", "eerie"};
        for (String m : g3) FAMILY.put(m, 3);
        FAMILY.put("sad", 4);
    }

    /**
     * Per-family coefficients for the fusion in hybrid. C multiplies the span's average text
     * score, B is added as a bias, and FUSION_A scales the log of the mean heard score. There are
     * only four entries, so the sad family has no logit.
     */
    static final float[] FUSION_C = {-0.2043f, 0.9958f, 2.1195f, 2.0722f};
    static final float[] FUSION_B = {-0.9208f, -1.0022f, 0.3472f, -1.2734f};
    static final float FUSION_A = 0.9928f;

    /** Sums mood scores into the five families, in key order. */
    public static float[] cueFamilies(Map<String, Float> moods) {
        // For example, {joyful: 0.5, wonder: 0.3, sad: 0.2} gives [0, 0.8, 0, 0, 0.2].
        float[] families = new float[5];
        // Iterating the TreeMap sums values in key order, so the float totals do not depend on
        // HashMap iteration order.
        for (Map.Entry<String, Float> e : new TreeMap<>(moods).entrySet()) {
            Integer fam = FAMILY.get(e.getKey());
            if (fam != null) families[fam] += e.getValue();
        }
        return families;
    }

    // --- headings ---

    public static boolean isHeading(String text) {
        // The text is passed through Narration.strip and then trimmed of every space kind that
        // space() accepts before the length and pattern checks.
        String t = trimAll(Narration.strip(text));
        // A U+E002 marker makes the paragraph a heading outright.
        if (t.indexOf('\uE002') >= 0 || text.indexOf('\uE002') >= 0) return true;
        // Anything over 60 grapheme clusters is treated as body text, unless it carries the
        // marker.
        if (characters(t) > 60) return false;
        // Case-insensitive matches include "Chapter 3" and "ACT I", a bare numeral such as "xii."
        // or "XII", and a bare number such as "12.". The \b keeps "Partridge" from matching
        // "part".
        if (HEAD_WORDS.matcher(t).find()) return true;
        // Case-sensitive. An uppercase numeral is followed by a capitalised or quoted title with
        // no sentence punctuation. "IV The Storm" matches, but "IV The storm ends." does not.
        return HEAD_ROMAN.matcher(t).find();
    }

    private static final java.util.regex.Pattern HEAD_WORDS = java.util.regex.Pattern.compile(
            "^(chapter|part|book|stave|canto|act)\\b|^[ivxlc]+\\.?$|^\\d+\\.?$", RXI);
    private static final java.util.regex.Pattern HEAD_ROMAN = java.util.regex.Pattern.compile(
            "^[IVXLC]+\\.?\\s+[A-Z\u201c\"'][^.!?]*$", RX);

    /** Counts grapheme clusters; text without combining marks (U+0300+) or CR
     *  counts code units directly. */
    public static int characters(String s) {
        // suffix only records whether a character at or above U+0300, or a carriage return, was
        // found. Surrogate halves also fall in that range, so emoji take the slow path.
        int suffix = s.length();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c >= 0x300 || c == '\r') { suffix = i; break; }
        }
        // Fast path: every character is then a single cluster, and an empty string returns 0.
        if (suffix == s.length()) return s.length();
        // Each step of the iterator passes one cluster boundary, so "e" followed by U+0301 counts
        // as 1 and "\r\n" counts as 1.
        BreakIterator it = BreakIterator.getCharacterInstance(Locale.ROOT);
        it.setText(s);
        int count = 0;
        while (it.next() != BreakIterator.DONE) count++;
        return count;
    }

    private static boolean space(char c) {
        // Combines Java whitespace, Unicode space characters such as the no-break space, and NEL
        // (U+0085).
        return Character.isWhitespace(c) || Character.isSpaceChar(c) || c == '\u0085';
    }

    private static String trimAll(String s) {
        int end = s.length();
        int start = 0;
        while (start < end && space(s.charAt(start))) start++;
        while (end > start && space(s.charAt(end - 1))) end--;
        return s.substring(start, end);
    }

    /** Trims tabs and space separators only. */
    private static String trimSpaces(String s) {
        // Newlines and carriage returns are not trimmed. library splits on '\n' first, so only
        // '\r' can remain at a line end.
        int end = s.length();
        int start = 0;
        while (start < end && (s.charAt(start) == '\t'
                || Character.getType(s.charAt(start)) == Character.SPACE_SEPARATOR)) start++;
        while (end > start && (s.charAt(end - 1) == '\t'
                || Character.getType(s.charAt(end - 1)) == Character.SPACE_SEPARATOR)) end--;
        return s.substring(start, end);
    }

    // --- scene matching ---

    /** Scene moods to try, in order, for each cue mood. */
    private static final Map<String, String[]> ALIAS = new HashMap<>();
    static {
        // Each list is a fallback chain of scene moods for pick. Some targets, such as "funny",
        // "hopeful", "cozy" and "mystery", exist only as scene moods and are never produced by the
        // lexicon.
        ALIAS.put("neutral", new String[]{"neutral", "calm"});
        ALIAS.put("bedtime", new String[]{"bedtime", "calm"});
        ALIAS.put("playful", new String[]{"playful", "funny", "joyful"});
        ALIAS.put("joyful", new String[]{"joyful", "playful", "hopeful"});
        ALIAS.put("triumphant", new String[]{"triumphant", "joyful"});
        ALIAS.put("action", new String[]{"action", "tense"});
        ALIAS.put("tense", new String[]{"tense", "suspense"});
        ALIAS.put("suspense", new String[]{"suspense", "mystery", "tense"});
        ALIAS.put("eerie", new String[]{"eerie", "suspense"});
        ALIAS.put("sad", new String[]{"sad", "reflective"});
        ALIAS.put("romantic", new String[]{"romantic", "calm"});
        ALIAS.put("wonder", new String[]{"wonder", "calm"});
        ALIAS.put("adventure", new String[]{"adventure", "triumphant"});
        ALIAS.put("calm", new String[]{"calm", "cozy", "reflective"});
        ALIAS.put("reflective", new String[]{"reflective", "calm"});
    }

    /**
     * Priority is bedtime, then non-fiction, then children, then calm. A bedtime non-fiction
     * context still gets "bedtime".
     */
    public static String baseMood(Context context, boolean nonFiction) {
        if (context.bedtime) return "bedtime";
        if (nonFiction) return "neutral";
        if (context.children) return "playful";
        return "calm";
    }

    /** Best-scoring scene for a mood, favouring matching setting tags and context. */
    public static String pick(String mood, Map<String, Integer> settings, List<Scene> scenes, Context context) {
        String wanted = mood;
        // At bedtime, quiet and romantic moods are looked up as "bedtime", and its chain falls
        // back to "calm".
        if (context.bedtime && Arrays.asList("calm", "reflective", "neutral", "romantic").contains(mood)) {
            wanted = "bedtime";
        }
        // Moods without an alias try themselves and then "calm".
        String[] candidates = ALIAS.containsKey(wanted) ? ALIAS.get(wanted) : new String[]{wanted, "calm"};
        Scene best = null;
        double bestScore = -1.0;
        for (int i = 0; i < candidates.length; i++) {
            for (Scene s : scenes) {
                if (!s.mood.equals(candidates[i]) || s.tags.contains("preset")) continue;
                // The base score is 10 for the first candidate, 6 for the second and 2 for the
                // third. Scenes tagged "preset" are never chosen.
                double score = 10.0 - i * 4;
                for (Map.Entry<String, Integer> e : settings.entrySet()) {
                    // Each setting tag the scene carries adds 1.5 + 0.5 × min(count, 4), which is
                    // 2.0 to 3.5. For mood eerie with settings {night: 2}, an eerie scene tagged
                    // night scores 12.5 against 10 for an untagged one.
                    if (s.tags.contains(e.getKey())) score += Math.min(e.getValue(), 4) * 0.5 + 1.5;
                }
                if (context.bedtime && (s.tags.contains("sleep") || s.tags.contains("night"))) score += 2.0;
                if (context.children && s.tags.contains("children")) score += 1.5;
                if (wanted.equals("neutral") && (s.tags.contains("nonfiction") || s.tags.contains("focus"))) {
                    score += 1.0;
                }
                // Strict comparison keeps the earlier library scene on a tie.
                if (score > bestScore) {
                    best = s;
                    bestScore = score;
                }
            }
            // A match on the first candidate ends the search. Otherwise every later candidate
            // competes, and a third-candidate scene with bonuses can beat a second-candidate one.
            if (best != null && i == 0) break;
        }
        // With no mood match, the first library scene is used, so scenes must be non-empty.
        return best != null ? best.name : scenes.get(0).name;
    }

    // --- cues ---

    public static final class Cue {
        /**
         * paragraph is the index of the cue's paragraph. changed marks the start of a scene span,
         * which hybrid uses as a boundary. accent marks a heading after the first paragraph.
         */
        final int paragraph;
        final String scene, mood;
        final float intensity;
        final boolean changed, accent;
        public Cue(int paragraph, String scene, String mood, float intensity, boolean changed, boolean accent) {
            this.paragraph = paragraph; this.scene = scene; this.mood = mood;
            this.intensity = intensity; this.changed = changed; this.accent = accent;
        }

        @Override
        public String toString() {
            // For example: "harbour/tense 0.6 changed".
            return scene + "/" + mood + " " + intensity + (changed ? " changed" : "") + (accent ? " accent" : "");
        }
    }

    /** Moods measured from the audio of one paragraph. */
    public static final class Heard {
        /**
         * Maps a mood name to a strength. hybrid sums these per span and uses only names found in
         * FAMILY.
         */
        final Map<String, Float> moods;
        final float intensity;
        final float change;

        public Heard(Map<String, Float> moods, float intensity, float change) {
            this.moods = moods;
            this.intensity = intensity;
            this.change = change;
        }
    }

    // --- features: per-paragraph signals computed once from the text ---

    public static final class Features {
        final List<Map<String, Float>> scores = new ArrayList<>();
        final List<Map<String, Integer>> settings = new ArrayList<>();
        final boolean[] headings;
        final boolean[] dialogue;
        final int[] chars, bangs;
        /**
         * Every signal is computed once per paragraph, so planWords and hybrid read stored values
         * instead of rescanning the text. Dialogue is taken from Cast.hasDialogue, and bangs
         * counts '!' characters.
         */
        public Features(List<String> paragraphs) {
            headings = new boolean[paragraphs.size()];
            dialogue = new boolean[paragraphs.size()];
            chars = new int[paragraphs.size()];
            bangs = new int[paragraphs.size()];
            for (int i = 0; i < paragraphs.size(); i++) {
                String p = paragraphs.get(i);
                scores.add(SceneDirector.scores(p));
                settings.add(SceneDirector.setting(p));
                headings[i] = SceneDirector.isHeading(p);
                dialogue[i] = Cast.hasDialogue(p);
                chars[i] = SceneDirector.characters(p);
                int bangCount = 0;
                for (int c = 0; c < p.length(); c++) if (p.charAt(c) == '!') bangCount++;
                bangs[i] = bangCount;
            }
        }
        /**
         * The number of paragraphs measured. plan compares it with the paragraph list to decide
         * whether to rebuild.
         */
        public int count() { return scores.size(); }
        /**
         * Sums tag counts over paragraphs lo inclusive to hi exclusive, clamped to the stored
         * range. setting(i - 5, i + 1) covers up to six paragraphs ending at i.
         */
        public Map<String, Integer> setting(int lo, int hi) {
            Map<String, Integer> total = new HashMap<>();
            for (int j = Math.max(0, lo); j < Math.min(hi, settings.size()); j++) {
                for (Map.Entry<String, Integer> e : settings.get(j).entrySet()) {
                    total.merge(e.getKey(), e.getValue(), Integer::sum);
                }
            }
            return total;
        }
    }

    // --- context: document kind, listener flags and an optional fixed scene ---

    public static final class Context {
        final String kind;                    // document kind; defaults to epub
        final boolean bedtime, children;
        final String hint;                    // scene name or mood that fixes every cue

        public Context(String kind, boolean bedtime, boolean children, String hint) {
            // A null kind falls back to "epub", so the NONFICTION lookup never sees null.
            this.kind = kind != null ? kind : "epub";
            this.bedtime = bedtime;
            this.children = children;
            this.hint = hint;
        }
        public Context() { this("epub", false, false, null); }

        /** Identifies the context: kind, flags and hint. */
        public String key() {
            // For example, the default context gives "epub|false|false|".
            return kind + "|" + bedtime + "|" + children + "|" + (hint != null ? hint : "");
        }
        /**
         * Returns a new context, leaving this one unchanged.
         */
        public Context withHint(String h) { return new Context(kind, bedtime, children, h); }
    }

    // --- words: the lexicon sweep over the paragraphs ---

    /** One pass over the paragraphs; each cue depends only on paragraphs up to its own. */
    public static List<Cue> planWords(List<String> paragraphs, Features features,
                                      List<Scene> scenes, Context context) {
        // Returns an empty list when there are no paragraphs or no scenes, which also keeps pick
        // away from an empty library.
        if (paragraphs.isEmpty() || scenes.isEmpty()) return new ArrayList<>();
        boolean nonFiction = NONFICTION.contains(context.kind);
        // A decaying accumulator of mood strength carried from paragraph to paragraph.
        Map<String, Float> state = new HashMap<>();
        String mood = baseMood(context, nonFiction);
        // The starting intensity. The hint path never eases it, so hinted cues keep this value.
        float intensity = context.bedtime ? 0.30f : 0.45f;
        String scene = pick(mood, new HashMap<>(), scenes, context);
        List<Cue> cues = new ArrayList<>(paragraphs.size());
        // target is the mood waiting to take over, and pending counts how often it has come out on
        // top. paceRun starts high so that fast switching is allowed only within two paragraphs
        // after a heading. The two span counters measure the current mood's run.
        String target = "";
        int pending = 0, paceRun = 99, spanParagraphs = 0, spanChars = 0;
        for (int i = 0; i < paragraphs.size(); i++) {
            boolean heading = features.headings[i];
            Map<String, Integer> windowTags = features.setting(Math.max(0, i - 5), i + 1);
            if (context.hint != null) {
                String hintMood = context.hint, hintName = null;
                for (Scene s : scenes) {
                    // A hint equal to a scene name fixes that scene and takes its mood. Otherwise
                    // the hint is treated as a mood and a scene is picked for it.
                    if (s.name.equals(hintMood)) {
                        hintName = s.name; hintMood = s.mood; break;
                    }
                }
                if (hintName == null) hintName = pick(hintMood, windowTags, scenes, context);
                boolean changed = i == 0 || !hintName.equals(scene);
                scene = hintName;
                // On this path the mood state is never updated, and every heading, including
                // paragraph 0, gets an accent.
                cues.add(new Cue(i, scene, hintMood, intensity, changed, heading));
                continue;
            }
            Map<String, Float> scores = features.scores.get(i);

            // Carried mood decays faster across a heading.
            float momentum = heading ? 0.25f : 0.62f;
            // Decay and addition keep the state bounded by recent text. With action at 1.0 and a
            // new score of 0.5 outside a heading, the result is 0.62 + 0.5 × 0.38 × 2.2 ≈ 1.04.
            for (Map.Entry<String, Float> e : state.entrySet()) e.setValue(e.getValue() * momentum);
            for (Map.Entry<String, Float> e : scores.entrySet()) {
                state.put(e.getKey(), state.getOrDefault(e.getKey(), 0f)
                        + e.getValue() * (1f - momentum) * 2.2f);
            }

            boolean quoted = features.dialogue[i];
            int exclaims = features.bangs[i];
            // The search starts from the current mood, so another mood replaces it only by
            // exceeding it. Iterating in ordered() makes ties resolve the same way on every run.
            float strongest = state.getOrDefault(mood, 0f);
            String top = mood;
            for (String m : ordered(state.keySet())) {
                if (state.get(m) > strongest + 1e-6f) { strongest = state.get(m); top = m; }
            }
            float current = state.getOrDefault(mood, 0f);
            if (heading) { paceRun = 0; } else { paceRun += 1; }
            spanParagraphs += 1;
            spanChars += features.chars[i];

            boolean chapterChanged = (i == 0);
            // A candidate needs more than 0.35 and more than 1.35 × current + 0.15. With current
            // at 0.2, the bar is 0.42.
            if (!top.equals(mood) && strongest > 0.35f
                    && strongest > current * 1.35f + 0.15f) {
                // pending restarts at 1 whenever a different mood takes the lead.
                pending = top.equals(target) ? pending + 1 : 1;
                // The mood switches at once at a heading or within two paragraphs after one.
                // Otherwise it needs at least 4 paragraphs and 1200 characters in the current
                // mood, and the same leader seen twice in a row.
                if (heading || paceRun <= 2 || (spanParagraphs >= 4 && spanChars >= 1200
                        && pending >= 2)) {
                    mood = top;
                    target = mood;
                    pending = 0;
                    spanParagraphs = 0;
                    spanChars = 0;
                } else {
                    target = top;
                }
            } else if (top.equals(mood)) {
                pending = 0;
            }
            // After a long weak stretch of at least 10 paragraphs and 3000 characters with a top
            // score under 0.12, the mood returns to the context's base mood.
            if (strongest < 0.12f && spanParagraphs >= 10 && spanChars >= 3000
                    && !mood.equals(baseMood(context, nonFiction))) {
                mood = baseMood(context, nonFiction);
                spanParagraphs = 0;
                spanChars = 0;
            }

            // The scene only changes on a mood turn, a heading or the first paragraph.
            String picked = pick(mood, features.setting(Math.max(0, i - 5), i + 1),
                    scenes, context);
            // spanParagraphs is zero only right after a mood switch or a reset to base. So a
            // setting drift alone, mid-span, never moves the scene.
            if (!picked.equals(scene) && (spanParagraphs == 0 || heading || i == 0)) {
                scene = picked;
                chapterChanged = true;
            }

            // Arousal-weighted target intensity, then eased toward it.
            float mix = 0f, spoken = 0f;
            for (int m = 0; m < MOODS.length; m++) {
                Float w = state.get(MOODS[m]);
                // Only lexicon moods count. Names outside MOODS in the state have no arousal
                // value.
                if (w != null) { mix += w * AROUSAL[m]; spoken += w; }
            }
            // The denominator is floored at 0.6, so a weak state pulls the target toward 0.25. A
            // state of {action: 1.0} gives 0.25 + 0.7 × 0.9 = 0.88.
            float target2 = spoken > 0.05f
                    ? 0.25f + 0.7f * Math.min(1f, mix / Math.max(spoken, 0.6f))
                    : 0.40f;
            // Each '!' adds 0.04, up to 0.15. Short narration adds 0.04 and dialogue subtracts
            // 0.06, and the target is then capped for non-fiction and bedtime.
            target2 += Math.min(0.15f, exclaims * 0.04f);
            if (features.chars[i] < 120 && !heading && !quoted) target2 += 0.04f;
            if (quoted) target2 -= 0.06f;
            if (nonFiction) target2 = Math.min(target2, 0.50f);
            if (context.bedtime) target2 = Math.min(target2, 0.42f);
            // Moves 35% of the way toward the target and clamps the result to 0.15–0.92. From 0.45
            // toward 0.88, this gives 0.6005, and the cue stores 0.6.
            intensity = Math.max(0.15f, Math.min(0.92f, intensity + 0.35f * (target2 - intensity)));

            // Headings after the first paragraph carry an accent.
            cues.add(new Cue(i, scene, mood, Math.round(intensity * 100f) / 100f,
                    chapterChanged,
                    heading && i > 0));
        }
        return cues;
    }

    /** Re-tags each span between scene changes when the heard moods outweigh the text. */
    public static List<Cue> hybrid(List<Cue> cues, Features features, List<Scene> scenes, Context context,
                                   List<Heard> heard) {
        // Works on a copy. Cues in spans that are not overridden are returned unchanged.
        List<Cue> result = new ArrayList<>(cues);
        List<Integer> bounds = new ArrayList<>();
        // Spans start at 0 and at each changed cue, and the cue count is added as an end marker.
        // For changed cues at 0, 4 and 9 of 12, the bounds are [0, 4, 9, 12].
        for (int i = 0; i < cues.size(); i++) {
            if (i == 0 || cues.get(i).changed) bounds.add(i);
        }
        bounds.add(cues.size());
        List<float[]> textFamilies = new ArrayList<>();
        // Reads features.scores by cue index, which relies on plan keeping the features the same
        // size as the paragraphs.
        for (Map<String, Float> s : features.scores) textFamilies.add(cueFamilies(s));
        for (int b = 0; b < bounds.size() - 1; b++) {
            int start = bounds.get(b);
            int end = bounds.get(b + 1);
            float[] heardFam = new float[5];
            float[] textFam = new float[5];
            Map<String, Float> heardMoods = new HashMap<>();
            int heardCount = 0;
            for (int p = start; p < end; p++) {
                // Text families are averaged over every paragraph in the span, whether or not it
                // was heard.
                for (int k = 0; k < 5; k++) textFam[k] += textFamilies.get(p)[k] / (end - start);
                // Paragraphs beyond the heard list, or with null entries, count as unheard.
                Heard h = p < heard.size() ? heard.get(p) : null;
                if (h != null) {
                    heardCount++;
                    for (Map.Entry<String, Float> e : new TreeMap<>(h.moods).entrySet()) {
                        heardMoods.merge(e.getKey(), e.getValue(), Float::sum);
                        Integer fam = FAMILY.get(e.getKey());
                        if (fam != null) heardFam[fam] += e.getValue();
                    }
                }
            }
            // Spans with no heard paragraph keep their text cues.
            if (heardCount == 0) continue;

            // Softmax over the first four families: text share plus log of the heard share.
            float[] logits = new float[4];
            for (int k = 0; k < 4; k++) {
                // Heard family totals are averaged over the heard paragraphs. The floor at 1e-6
                // keeps the log finite when a family was never heard.
                float heardLog = (float) Math.log(Math.max(heardFam[k] / heardCount, 1e-6f)) * FUSION_A;
                logits[k] = FUSION_C[k] * textFam[k] + heardLog + FUSION_B[k];
            }
            // Subtracting the maximum before exp avoids overflow without changing the softmax
            // result.
            float max = logits[0];
            for (int k = 1; k < 4; k++) max = Math.max(max, logits[k]);
            float sum = 0f;
            for (int k = 0; k < 4; k++) {
                logits[k] = (float) Math.exp(logits[k] - max);
                sum += logits[k];
            }
            float[] probs = new float[5];
            for (int k = 0; k < 4; k++) probs[k] = logits[k] / sum;
            // probs[4] stays 0, so the sad family never wins. Ties keep the lower family index.
            int family = 0;
            for (int k = 1; k < 5; k++) {
                if (probs[family] < probs[k]) family = k;
            }

            // Strongest heard mood of the winning family; ties go to the first name.
            String heardMood = null;
            float heardBest = 0f;
            for (Map.Entry<String, Float> e : heardMoods.entrySet()) {
                Integer fam = FAMILY.get(e.getKey());
                if (fam != null && fam == family) {
                    float v = e.getValue();
                    // Ties on the summed strength go to the alphabetically smaller name, so
                    // HashMap order does not affect the result.
                    if (heardMood == null || v > heardBest
                            || (v == heardBest && e.getKey().compareTo(heardMood) < 0)) {
                        heardMood = e.getKey();
                        heardBest = v;
                    }
                }
            }
            if (heardMood == null) continue;

            // The span's planned family comes from its first cue. A different family must lead it
            // by at least OVERRIDE_MARGIN: warm at 0.50 against planned quiet at 0.35 differs by
            // only 0.15, so the text wins. A planned mood outside FAMILY skips this check.
            Integer planned = FAMILY.get(cues.get(start).mood);
            if (planned != null && planned != family && probs[family] - probs[planned] < OVERRIDE_MARGIN) continue;
            // Warm needs little dark text, dark needs some.
            if (family == 1 && textFam[3] >= WARM_VETO) continue;
            if (family == 3 && textFam[3] < DARK_NEEDS) continue;

            // The scene is chosen from the settings of the span's first six paragraphs at most.
            String picked = pick(heardMood, features.setting(start, Math.min(end, start + 6)), scenes, context);
            for (int p = start; p < end; p++) {
                Cue cue = cues.get(p);
                Integer fam = FAMILY.get(cue.mood);
                // Cues already in the winning family keep their own mood and scene. Intensity,
                // changed and accent are carried over, so the span boundaries survive.
                if (fam == null || fam != family) {
                    result.set(p, new Cue(cue.paragraph, picked, heardMood, cue.intensity, cue.changed, cue.accent));
                }
            }
        }
        return result;
    }

    // --- planning: cues for a whole document ---

    public static List<Cue> plan(List<String> paragraphs, List<Scene> scenes, Context context,
                                 List<Heard> heard, Features features) {
        // Missing or mismatched features are rebuilt from the paragraphs.
        if (features == null || features.count() != paragraphs.size()) {
            features = new Features(paragraphs);
        }
        List<Cue> cues = planWords(paragraphs, features, scenes, context);
        // Heard moods are fused only when they are supplied, no hint fixes the scenes, and
        // planWords produced cues.
        return heard != null && context.hint == null && !cues.isEmpty()
                ? hybrid(cues, features, scenes, context, heard) : cues;
    }

    /**
     * Text-only planning, with no heard moods and freshly computed features.
     */
    public static List<Cue> plan(List<String> paragraphs, List<Scene> scenes, Context context) {
        return plan(paragraphs, scenes, context, null, null);
    }
}
