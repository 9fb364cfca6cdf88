package ai.valtabex.steertts.demo;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Shared kernel for the games: text normalising, answer matching, a
 * confidence-gated yes/no and voice controls.
 */
final class GameKit {
    private GameKit() {}

    /**
     * Two answer tokens match when equal, when one is the other plus a single
     * plural "s", or when the book catalog considers them the same.
     */
    public static boolean close(String a, String b) {
        if (a.equals(b)) return true;
        // Only one trailing "s" is allowed: "book" matches "books" but not "bookss".
        if ((a + "s").equals(b) || (b + "s").equals(a)) return true;
        return BookCatalog.same(new BookCatalog.Key(a), new BookCatalog.Key(b));
    }


    static final float CONFIDENT = 0.6f;
    /** Fluent, indirect confirmations accepted as a clear yes. */
    static final Set<String> CLEAR_YES = new HashSet<>(Arrays.asList(
            "yes","yeah","yep","yes yes","yes i do","yes i would","yes read it","read it",
            "yes open it","open it","yes let s read it","let s read it",
            "read it to me","yes read it to me","yes sure","sure",
            "yes thank you","yes thanks","yes definitely","definitely"));
    /** Articles, auxiliaries and function words that must NOT carry a fuzzy
     *  answer match. */
    static final Set<String> SMALL = new HashSet<>(Arrays.asList(
            "the","a","an","of","and","or","in","on","to","is","it","its","my","i",
            "think","that","this","s","s","was","um","uh","er","maybe","guess",
            "answer","be","would","could","for","by","with"));

    public static String norm(String s) {
        if (s == null) return "";
        // Strip diacritics, lowercase, keep only letters, digits and single spaces.
        String t = Normalizer.normalize(s, Normalizer.Form.NFD)
                .replaceAll("\\p{M}", "")
                .toLowerCase(Locale.ROOT).replaceAll("[’'`]", " ")
                .replaceAll("[^a-z0-9 ]+", " ").replaceAll("\\s+", " ").trim();
        // "please " and " please" are 7 characters each. One of each is stripped: "please stop
        // please" gives "stop".
        if (t.startsWith("please ")) t = t.substring(7);
        if (t.endsWith(" please")) t = t.substring(0, t.length() - 7);
        return t.trim();
    }

    /** null means undecided and must be handled by the caller. */
    public static Boolean yesNo(String text) {
        // Apostrophes became spaces in norm, hence "don t" and "let s". The padding lets each
        // alternative match as whole words at either end.
        String t = " " + norm(text) + " ";
        boolean no  = t.matches(".* (?:no|nope|nah|not really|no thanks|no thank you|"
                + "not now|maybe later|later|never|don t|isn t|it s not|is not|do not|would not"
                + "|not sure|wrong) .*");
        boolean yes = t.matches(".* (?:yes|yeah|yep|yup|(?<!not )sure|ok|okay|please|definitely|"
                + "absolutely|of course|it is(?! not )|correct|right|go on|let s|why not"
                + "|i do(?! not )|i would(?! not )) .*");
        // "yeah, not really" hits both lists and gives null. An empty reply hits neither.
        if (yes == no) return null; // ambiguous OR empty
        return yes;
    }

    public static boolean clearYes(String heard, float conf) {
        // A negative confidence is treated as unknown and skips the gate. For example, 0.5 is
        // rejected while -1 goes on to the phrase check.
        if (conf >= 0f && conf < CONFIDENT) return false;
        String t = norm(heard);
        // A leading "(hey) steer" or trailing "steer" around the yes is dropped.
        t = t.replaceFirst("^(?:hey )?steer ", "").replaceFirst(" steer$", "");
        // Exact set lookup, so "yes but later" is not a clear yes.
        return CLEAR_YES.contains(t);
    }

    /** Content tokens of a phrase, without the small words. */
    public static List<String> words(String s) {
        ArrayList<String> out = new ArrayList<>();
        // Splitting an empty string yields one empty token, hence the isEmpty check.
        for (String w : norm(s).split(" ")) if (!w.isEmpty() && !SMALL.contains(w)) out.add(w);
        return out;
    }

    /** Every expected content token (or all but one of three or more) appears in what was heard. */
    public static boolean names(String heard, String expected) {
        List<String> want = words(expected); List<String> got = words(heard);
        // An expected phrase with no content words never matches.
        if (want.isEmpty()) return false;
        int hit = 0;
        for (String w : want) {
            for (String g : got) if (close(w, g)) { hit++; break; }
        }
        // Two content words need both. Three need at least two, and four need three.
        return hit == want.size() || want.size() >= 3 && hit >= want.size() - 1;
    }

    public static String plural(int n, String w) {
        // plural(0, "point") gives "0 points".
        return n + " " + w + (n == 1 ? "" : "s");
    }

    /** Spoken game controls. */
    public enum Control { PAUSE, STOP, REPEAT, HINT, SKIP, NONE }

    public static Control control(String heard) {
        String t = norm(heard);
        if (t.isEmpty()) return Control.NONE;
        if (t.matches("(?:steer )?(?:pause|pause (?:the )?game|wait|hold on|hang on|"
                + "one (?:moment|sec(?:ond)?)|give me a (?:minute|moment|sec(?:ond)?))"
        )) return Control.PAUSE;
        if (t.matches("(?:steer )?(?:stop|quit|exit|end|i(?: m|m| am) done|that s enough"
                + "|enough|stop (?:the )?game|end (?:the )?game|quit (?:the )?game"
                + "|no more|let s stop)"
        )) return Control.STOP;
        // Unlike PAUSE and STOP, these need no "steer" prefix. Whole-string matching keeps "what"
        // (REPEAT) apart from "what is it" (SKIP).
        if (t.matches("(?:repeat|again|say (?:that|it) again|what|pardon|sorry what"
                + "|come again|one more time|repeat (?:that|the question|it))"
        )) return Control.REPEAT;
        if (t.matches("(?:hint|a hint|give me a (?:hint|clue)|clue|a clue|help|help me"
                + "|can i have a (?:hint|clue))"
        )) return Control.HINT;
        if (t.matches("(?:skip|skip (?:it|this|that)|next|next one|pass|i give up"
                + "|give up|no idea|i don t know|tell me|what is it)"
        )) return Control.SKIP;
        return Control.NONE;
    }

    /**
     * Tap discipline for interactive cards: a tap is accepted only after a
     * settle delay since the step was shown and a gap since the last accepted tap.
     */
    public static final class TapGate {
        static final long SETTLE = 600L;
        static final long GAP = 1000L;
        /**
         * Half of MIN_VALUE keeps nowMs minus these from overflowing, so the first tap passes even
         * before stepShown.
         */
        private long lastTap = Long.MIN_VALUE / 2;
        private long stepAt = Long.MIN_VALUE / 2;

        public void stepShown(long nowMs) { stepAt = nowMs; }

        public boolean allow(long nowMs) {
            // A rejected tap leaves lastTap unchanged. For example, with a step shown at 0, a tap
            // at 500 is refused, 700 is accepted, 1500 is refused and 1700 is accepted.
            if (nowMs - lastTap < GAP || nowMs - stepAt < SETTLE) return false;
            lastTap = nowMs;
            return true;
        }
    }

    /**
     * What a step expects after speaking {@code say}: an answer, a voice
     * measurement, a Next tap, or the end of the game.
     */
    public enum Expect { ANSWER, VOICE, NEXT, END }
    public static final class Step {
        final String say;
        final Expect expect;
        String show;
        boolean confirm;
        String music;
        Offer offer;
        String status;
        /**
         * -1 means no score.
         */
        int score = -1;
        public Step(String say, Expect expect) {
            // The displayed text defaults to the spoken text until show() replaces it.
            this.say = say; this.show = say; this.expect = expect;
        }

        public Step confirm() { confirm = true; return this; }
        public static Step ask(String say)    { return new Step(say, Expect.ANSWER); }
        public static Step voice(String say)  { return new Step(say, Expect.VOICE); }
        public static Step next(String say)   { return new Step(say, Expect.NEXT); }
        public static Step end(String say)    { return new Step(say, Expect.END).music(""); }
        public Step music(String music) { this.music = music; return this; }
        public Step offer(Offer offer) { this.offer = offer; return this; }
        public Step score(int score) { this.score = score; return this; }
        public Step show(String text) { this.show = text; return this; }
        public Step status(String status) { this.status = status; return this; }
    }

    /** A book offered at the end of a step. */
    public static final class Offer {
        final int id;
        final String title;
        final String author;

        public Offer(int id, String title, String author) {
            this.id = id; this.title = title; this.author = author;
        }
    }

    /** One game: each reply yields the next step. */
    public interface Game {
        String id();
        Step start();
        /** Receive the player's reply, return next step. */
        Step heard(String transcript);
        /**
         * By default a measurement or a skip counts as an empty reply, and a null hint means none
         * is offered.
         */
        default Step measured(Prosody.Features features) { return heard(""); }
        default Step hint() { return null; }
        default Step skip() { return heard(""); }
    }
}
