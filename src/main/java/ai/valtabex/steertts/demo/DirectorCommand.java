/*
 * Turns a classifier's action label, the raw utterance and a token span into an Exec, which either
 * wraps a VoiceCommand or describes a local action (paragraph step, web search, link, ambient off,
 * model question). build normalizes the words with form, cuts the detail span out with spanText,
 * and runs VoiceCommand.parse once on the raw words. Labels listed in PLAIN map straight to a
 * command. For the other labels, build reuses the regex parse when it agrees with the label and
 * otherwise builds a command from the span or from keyword tests, with help from mediaControl and
 * titleSpan. A null result means the label is unknown or the words lack the detail that label
 * needs.
 */
package ai.valtabex.steertts.demo;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Deterministic realizer of the demo's semantic command space.
 *
 * <p>{@link #build} turns a director-classified action into an {@link Exec}:
 * either a {@link VoiceCommand} or a lightweight local action (paragraph
 * read, web search, link open, ambient-sound acknowledgment).
 */
final class DirectorCommand {

    /** What {@link #build} resolved a classification to. */
    public static final class Exec {
        /**
         * Kind decides whether command or text is meaningful; action keeps the label actually
         * acted on, which can differ from the caller's, since MEDIA_CONTROL may come back as
         * MEDIA_PLAY.
         */
        final Kind kind;
        final String action;
        /** For {@code COMMAND}. */
        final VoiceCommand command;
        /** The text/query/prompt for every other kind. */
        final String text;
        /** {@code ASK} only: the question is about the page. */
        final boolean page;

        /**
         * No checks are made here, so command and text may both be null, as an AMBIENT_OFF exec
         * shows.
         */
        public Exec(Kind kind, String action, VoiceCommand command, String text, boolean page) {
            this.kind = kind;
            this.action = action;
            this.command = command;
            this.text = text;
            this.page = page;
        }

        /**
         * Debug form: for a command, its kind plus whichever of text, media and book query are
         * non-null; for anything else, kind and text.
         */
        @Override public String toString() {
            return action + ": " + (command != null
                ? command.kind + (command.text != null ? " " + command.text : "")
                    + (command.media != null ? " " + command.media : "")
                    + (command.book != null ? " " + command.book.query : "")
                : kind + " " + text);
        }
    }

    /** {@code COMMAND} carries a {@link VoiceCommand}; {@code ASK} is a
     *  question for the model; the rest are local actions. */
    public enum Kind { COMMAND, ASK, WEB_SEARCH, PARAGRAPH, AMBIENT_OFF, LINK }

    /** Deterministic category → command mapping. */
    static final Map<String, VoiceCommand.Kind> PLAIN;

    static {
        // Filled once in the static initializer; each table row is a label paired with the
        // VoiceCommand kind it always produces.
        PLAIN = new HashMap<>();
        Object[][] table = {
            {"PAUSE", VoiceCommand.Kind.PAUSE},
            {"RESUME", VoiceCommand.Kind.RESUME},
            {"STOP_SPEAKING", VoiceCommand.Kind.STOP},
            {"AGAIN", VoiceCommand.Kind.REPEAT_LAST},
            {"NEXT", VoiceCommand.Kind.NEXT},
            {"BACK", VoiceCommand.Kind.BACK},
            {"FASTER", VoiceCommand.Kind.FASTER},
            {"SLOWER", VoiceCommand.Kind.SLOWER},
            {"TIME_LEFT", VoiceCommand.Kind.TIME_LEFT},
            {"CATCH_UP", VoiceCommand.Kind.CATCH_UP},
            {"LAST_MESSAGE", VoiceCommand.Kind.LAST_MESSAGE},
            {"TIME", VoiceCommand.Kind.TIME},
            {"DATE", VoiceCommand.Kind.DATE},
            {"BATTERY", VoiceCommand.Kind.BATTERY},
            {"CALENDAR", VoiceCommand.Kind.CALENDAR},
            {"QUIETER_MSG", VoiceCommand.Kind.QUIETER},
            {"LOUDER_MSG", VoiceCommand.Kind.LOUDER},
            {"SUMMARIZE", VoiceCommand.Kind.SUMMARIZE},
            {"READ_SELECTION", VoiceCommand.Kind.READ_SELECTION},
            {"READ_VISIBLE", VoiceCommand.Kind.READ_PAGE},
        };
        // The casts run at class load, so a mistyped row would fail class initialization with a
        // ClassCastException.
        for (Object[] row : table) PLAIN.put((String) row[0], (VoiceCommand.Kind) row[1]);
    }

    /**
     * Words that cannot by themselves make a title; titleSpan returns null when a phrase holds
     * only these and numbers.
     */
    private static final Set<String> NOT_TITLE = new HashSet<>(Arrays.asList((
        "of the a an some any all these those this that them it me us my your few "
        + "more other ones one book books title titles story stories novel novels "
        + "two three four five six seven eight nine ten first second third last "
        + "next again please show see list read open play find and or to for in"
    ).split(" ")));
    /**
     * Subset of filler words that titleSpan strips from the front of a phrase; other NOT_TITLE
     * words, such as "books" or "the", stay in the result.
     */
    private static final Set<String> LEAD = new HashSet<>(Arrays.asList(
        "of some any me us show see find list".split(" ")));

    /** Action labels that correspond to media transport controls. */
    static final String[] MEDIA_HINT = {
        "PAUSE", "RESUME", "NEXT", "BACK", "LOUDER_MSG", "QUIETER_MSG"
    };

    /** Resolve one classification to an {@link Exec}. {@code words} is the
     *  utterance; {@code start}/{@code end} the director's detail span as
     *  token indices. Returns {@code null} when the text doesn't carry the
     *  detail the category needs. */
    public static Exec build(String action, String words, int start, int end) {
        // Passes null scores, so a MEDIA_CONTROL with vague wording falls back to PAUSE.
        return build(action, words, start, end, null);
    }

    /**
     * probs maps labels to classifier scores and is read only on the MEDIA_CONTROL path.
     */
    public static Exec build(String action, String words, int start, int end,
                      Map<String, Float> probs) {
        if (action == null) return null;
        // wl is for regex tests, while span comes from words() of the raw text, so start and end
        // index words() tokens, not the filler-stripped wl.
        String wl = form(words);
        String span = spanText(words, start, end);

        // Regex parse of the raw words; reused when it already agrees with the action.
        VoiceCommand matched = VoiceCommand.parse(words == null ? "" : words);

        // PLAIN labels are checked before the switch, so they ignore the words and span
        // completely.
        VoiceCommand.Kind plain = PLAIN.get(action);
        if (plain != null) return cmd(action, new VoiceCommand(plain, null, null));

        switch (action) {
            case "MEDIA_PLAY":
                // The earlier parse is reused only when it already produced a play request.
                if (matched.kind == VoiceCommand.Kind.MEDIA && matched.media != null
                        && matched.media.kind == MediaAsk.Kind.PLAY) {
                    return cmd(action, matched);
                }
                // Otherwise the span becomes the query (empty when there is none), with
                // MediaAsk.named(wl) as the third argument.
                return cmd(action, new VoiceCommand(
                    new MediaAsk(MediaAsk.Kind.PLAY, span == null ? "" : span,
                                 MediaAsk.named(wl))));

            case "MEDIA_CONTROL": {
                // A parsed transport control passes through; a control-labeled
                // utterance with a play verb and a query becomes a play.
                if (matched.kind == VoiceCommand.Kind.MEDIA && matched.media != null
                        && matched.media.kind != MediaAsk.Kind.PLAY) {
                    return cmd(action, matched);
                }
                MediaAsk named = matched.kind == VoiceCommand.Kind.MEDIA
                    ? matched.media : null;
                // When the raw parse gave no play ask, the normalized text is parsed again.
                if (named == null || named.kind != MediaAsk.Kind.PLAY) {
                    named = MediaAsk.parse(wl);
                }
                // The label switches to MEDIA_PLAY only when a play-like verb is present and the
                // parsed play ask has a non-empty query.
                if (has(wl, "\\b(?:play|put on|stream|listen to|watch|queue up|search for|find)\\b")
                        && named != null && named.kind == MediaAsk.Kind.PLAY
                        && named.query != null && !named.query.isEmpty()) {
                    return cmd("MEDIA_PLAY", new VoiceCommand(named));
                }
                // A non-play media ask parsed from the words wins.
                MediaAsk seekAsk = MediaAsk.parse(wl);
                // Any non-play ask from parsing wl is used as is, before the keyword-based
                // guessing in mediaControl.
                if (seekAsk != null && seekAsk.kind != MediaAsk.Kind.PLAY) {
                    return cmd(action, new VoiceCommand(seekAsk));
                }
                // Otherwise derive control intent from the words, falling
                // back to the classifier's label when the words are vague.
                return cmd(action, new VoiceCommand(mediaControl(wl, probs)));
            }

            case "FIND_BOOK": {
                // Already parsed: a book ask passes through.
                if (matched.kind == VoiceCommand.Kind.FIND_BOOK
                        && matched.book != null) {
                    return cmd(action, matched);
                }
                // "something by <author>" → author match.
                Matcher m = Pattern.compile(
                    "\\b(?:something|anything|a book|books?|stories)\\s+by\\s+(.+)$")
                    .matcher(wl);
                // group(1) is everything after "by" to the end of the normalized line; for
                // example, "anything by some poet" gives "some poet" as the author query.
                if (m.find()) {
                    return cmd(action, new VoiceCommand(VoiceCommand.Kind.FIND_BOOK,
                        m.group(1), null,
                        new BookMatch.Ask("author", m.group(1), null, null)));
                }
                // No span and no author phrasing means there is nothing to search for.
                if (span == null) return null;
                // Strip leading filler words, keep the title words.
                String titleq = titleSpan(span);
                // Null when the span holds only filler words or numbers, such as "show me some
                // books".
                if (titleq == null) return null;
                return cmd(action, new VoiceCommand(VoiceCommand.Kind.FIND_BOOK,
                    titleq, null, new BookMatch.Ask("title", titleq, null, null)));
            }

            // The direction is "back" for wording like previous, last, back or before, e.g. "read
            // the last paragraph", and "next" otherwise.
            case "READ_PARAGRAPH":
                return new Exec(Kind.PARAGRAPH, action, null,
                    has(wl, "\\b(previous|last|back|before)\\b") ? "back" : "next", false);

            case "AMBIENT_OFF":
                return new Exec(Kind.AMBIENT_OFF, action, null, null, false);

            case "WEB_SEARCH": {
                String q = span;
                // Without a span, leading search verbs are stripped from wl; "look up weather
                // tomorrow" becomes "weather tomorrow".
                if (q == null) q = wl.replaceFirst(
                    "^(?:search (?:the web |online |google )?for|look up|google|search)\\s+", "");
                // wl is never null, because form maps null to an empty string, so a bare "search"
                // gives an empty query and null.
                if (q.isEmpty()) return null;
                return new Exec(Kind.WEB_SEARCH, action, null, q, false);
            }

            case "ASK_PAGE":
                // Questions get the raw words, not the normalized ones, and page is set to true;
                // the words may be null.
                return new Exec(Kind.ASK, action, null, words, true);

            case "ASK_MODEL":
                return new Exec(Kind.ASK, action, null, words, false);

            // The link target is taken from the raw words, not from the span.
            case "OPEN_LINK": {
                String target = VoiceCommand.linkTarget(words);
                if (target != null && !target.isEmpty()) return link(target);
                return null;
            }

            case "OPEN_APP": {
                if (matched.kind == VoiceCommand.Kind.OPEN) return cmd(action, matched);
                if (span == null) return null;
                return cmd(action, new VoiceCommand(VoiceCommand.Kind.OPEN, span, null));
            }

            case "MUTE_APP":
                // When the words did not parse as MUTE, the span becomes the target and may be
                // null.
                return cmd(action, matched.kind != VoiceCommand.Kind.MUTE
                    ? new VoiceCommand(VoiceCommand.Kind.MUTE, span, null) : matched);

            case "NAVIGATE": {
                if (matched.kind == VoiceCommand.Kind.NAVIGATE) return cmd(action, matched);
                String place = VoiceCommand.place(wl);
                // Fallback nouns are checked in array order by substring, and the first match
                // wins; "my books" and "library" both lead to readingList.
                if (place == null) {
                    String[][] nouns = {
                        {"free books", "freeBooks"}, {"reading list", "readingList"},
                        {"my books", "readingList"}, {"library", "readingList"},
                        {"settings", "settings"}, {"voices", "voices"},
                        {"studio", "studio"}, {"home", "home"}, {"assistant", "assistant"},
                    };
                    for (String[] nv : nouns) {
                        if (wl.contains(nv[0])) { place = nv[1]; break; }
                    }
                }
                if (place == null) return null;
                return cmd(action, new VoiceCommand(VoiceCommand.Kind.NAVIGATE, place, null));
            }

            case "MUSIC":
            case "MUSIC_MOOD": {
                boolean wantMood = action.equals("MUSIC_MOOD");
                // Mood requests carry text prefixed "mood:"; a parse is reused only when its
                // mood-ness matches the label.
                if (matched.kind == VoiceCommand.Kind.MUSIC
                        && (matched.text != null && matched.text.startsWith("mood:")) == wantMood) {
                    return cmd(action, matched);
                }
                VoiceCommand alt = VoiceCommand.musicAsk(wl);
                if (alt != null && alt.text != null
                        && alt.text.startsWith("mood:") == wantMood) {
                    return cmd(action, alt);
                }
                if (wantMood) {
                    // A mood with no parsed ask and no span cannot be built.
                    if (span == null) return null;
                    return cmd(action, new VoiceCommand(VoiceCommand.Kind.MUSIC,
                        "mood:" + span, null));
                }
                // A plain MUSIC label gives "off" for wording like "turn the music off" and "on"
                // for anything else.
                boolean off = has(wl, "\\b(off|stop|no music|quiet)\\b");
                return cmd(action, new VoiceCommand(VoiceCommand.Kind.MUSIC,
                    off ? "off" : "on", null));
            }

            case "SET_VOICE": {
                if (matched.kind == VoiceCommand.Kind.SET_VOICE) return cmd(action, matched);
                String spec = VoiceCommand.voiceAsk(wl);
                // A voiceAsk result wins; otherwise the span becomes a "name:" spec.
                if (spec == null && span != null) spec = "name:" + span;
                if (spec == null) return null;
                return cmd(action, new VoiceCommand(VoiceCommand.Kind.SET_VOICE, spec, null));
            }

            case "SLEEP": {
                if (matched.kind == VoiceCommand.Kind.SLEEP) return cmd(action, matched);
                // With no duration found, the sleep command gets 0 minutes.
                Integer min = VoiceCommand.duration(wl);
                return cmd(action, new VoiceCommand(VoiceCommand.Kind.SLEEP, null,
                    min != null ? min : 0));
            }

            case "MONITOR_START":
            case "MONITOR_STOP":
            case "MONITOR_NOTE": {
                // A parsed monitor command is reused only when OneRouting.ruleAction maps it back
                // to this same label.
                if (matched.kind == VoiceCommand.Kind.MONITOR
                        && action.equals(OneRouting.ruleAction(matched))) {
                    return cmd(action, matched);
                }
                MonitorRules.Ask ask;
                if (action.equals("MONITOR_STOP")) {
                    ask = MonitorRules.Ask.of(MonitorRules.Ask.Kind.STOP);
                } else if (action.equals("MONITOR_NOTE")) {
                    ask = MonitorRules.Ask.of(MonitorRules.Ask.Kind.BOOKMARK);
                } else {
                    // A start built here carries no condition.
                    ask = MonitorRules.Ask.start(null);
                }
                return cmd(action, new VoiceCommand(ask));
            }

            case "REPLY": {
                if (matched.kind == VoiceCommand.Kind.REPLY) return cmd(action, matched);
                // The reply body comes from replyWords applied to the raw words and the span; null
                // drops the action.
                String body = VoiceCommand.replyWords(words != null ? words : "", span);
                if (body == null) return null;
                return cmd(action, new VoiceCommand(VoiceCommand.Kind.REPLY, body, null));
            }

            default:
                return null;
        }
    }

    private static Exec cmd(String action, VoiceCommand c) {
        return new Exec(Kind.COMMAND, action, c, null, false);
    }

    /**
     * Lowercases the text, turns every character other than a-z, 0-9, apostrophe and space into a
     * space, and collapses spaces. It then strips leading fillers, the wake word, "can you" forms
     * and "please", and finally one trailing courtesy phrase. "Hey Steer, could you please pause
     * now" becomes "pause".
     */
    public static String form(String s) {
        String t = (s == null ? "" : s).toLowerCase(Locale.ROOT)
            .replaceAll("[^a-z0-9' ]+", " ").replaceAll(" +", " ").trim();
        // Two passes catch fillers that follow "please"; "please ok pause" loses "please" in the
        // first pass and "ok" in the second.
        for (int i = 0; i < 2; i++) t = t.replaceFirst(
            "^(?:(?:hey|ok|okay|so|alright|um|uh|well|now|just|actually) )*"
            + "(?:steer |stir )?(?:(?:can|could|would|will) you )?(?:please )?", "");
        return t.replaceFirst(" (?:please|thanks|thank you|for me|now|real quick|if you can)$", "")
            .trim();
    }

    /**
     * Compiles the pattern on every call and matches anywhere in the string.
     */
    private static boolean has(String s, String re) {
        return Pattern.compile(re).matcher(s).find();
    }

    /** A {@code LINK} exec for {@code target}. */
    public static Exec link(String target) {
        return new Exec(Kind.LINK, "OPEN_LINK", null, target, false);
    }

    /** Refine a MEDIA_CONTROL classification into the MediaAsk the words
     *  carry. Words first (explicit transport commands are unambiguous),
     *  then the classifier's label breaks ties, defaulting to PAUSE. */
    public static MediaAsk mediaControl(String wl, Map<String, Float> probs) {
        // sub is computed once and attached to every result except WHATS_PLAYING.
        String sub = MediaAsk.named(wl);
        // Tests run in order and the first match wins, so "turn it up and skip" yields LOUDER.
        if (has(wl, "\\bwhat'?s (this|playing)|what is (this|playing)|which song\\b")) {
            return new MediaAsk(MediaAsk.Kind.WHATS_PLAYING, null, null);
        }
        if (has(wl, "\\b(volume up|turn (it |that |\\w+ )?up|louder|raise|crank|increase|boost|too quiet|too soft|volume high|can'?t hear)\\b")) {
            return new MediaAsk(MediaAsk.Kind.LOUDER, null, sub);
        }
        if (has(wl, "\\b(volume down|turn (it |that |\\w+ )?down|quieter|softer|soften|lower|decrease|too loud|volume low)\\b")) {
            return new MediaAsk(MediaAsk.Kind.QUIETER, null, sub);
        }
        // Restart wording precedes the next/resume tests.
        if (has(wl, "\\b(previous|last (song|track)|go back|back a (song|track)|rewind|start (it |the (song|track) |this )?over|from the (start|top)|restart|replay)\\b")) {
            return new MediaAsk(MediaAsk.Kind.PREVIOUS, null, sub);
        }
        if (has(wl, "\\b(next|skip|skipped|skips)\\b")) {
            return new MediaAsk(MediaAsk.Kind.NEXT, null, sub);
        }
        if (has(wl, "\\b(resume|unpause|continue|keep (playing|going)|play)\\b")) {
            return new MediaAsk(MediaAsk.Kind.RESUME, null, sub);
        }
        if (has(wl, "\\b(pause|stop|hold|mute|quiet|shush|hang on)\\b")) {
            return new MediaAsk(MediaAsk.Kind.PAUSE, null, sub);
        }
        // Picks the label with the highest score; on ties the first one seen in map iteration
        // order is kept.
        String best = null;
        if (probs != null) {
            float bp = -1f;
            for (Map.Entry<String, Float> e : probs.entrySet()) {
                if (e.getValue() > bp) { bp = e.getValue(); best = e.getKey(); }
            }
        }
        // A label outside these five, or no probs at all, gives PAUSE.
        MediaAsk.Kind kind = "RESUME".equals(best) ? MediaAsk.Kind.RESUME
            : "NEXT".equals(best) ? MediaAsk.Kind.NEXT
            : "BACK".equals(best) ? MediaAsk.Kind.PREVIOUS
            : "LOUDER_MSG".equals(best) ? MediaAsk.Kind.LOUDER
            : "QUIETER_MSG".equals(best) ? MediaAsk.Kind.QUIETER
            : MediaAsk.Kind.PAUSE;
        return new MediaAsk(kind, null, sub);
    }

    /** The normalized tokens covered by the span {@code [start,end]};
     *  null when the span is missing/invalid. */
    public static String spanText(String text, int start, int end) {
        // end is inclusive, so for "play some jazz" the span 1 to 2 gives "some jazz"; a negative
        // start, reversed bounds or end past the last token gives null.
        String[] toks = words(text);
        if (start < 0 || start > end || end >= toks.length) return null;
        StringBuilder sb = new StringBuilder();
        for (int i = start; i <= end; i++) {
            if (sb.length() > 0) sb.append(' ');
            sb.append(toks[i]);
        }
        String s = sb.toString().trim();
        return s.isEmpty() ? null : s;
    }

    /** The phrase with its leading filler words ("show me some ...")
     *  stripped; the phrase itself when it starts with none. Null when no
     *  title word exists. */
    public static String titleSpan(String phrase) {
        // The scan only checks that some title word exists; the stripping below uses LEAD
        // separately.
        String[] toks = words(phrase);
        int start = -1;
        for (int i = 0; i < toks.length; i++) {
            if (!NOT_TITLE.contains(toks[i]) && !toks[i].matches("\\d+")) {
                start = i;
                break;
            }
        }
        if (start < 0) return null;
        int lead = 0;
        while (lead < toks.length && LEAD.contains(toks[lead])) lead++;
        // When nothing is stripped, the caller's phrase comes back as is, not re-joined from
        // tokens; "the hobbit" keeps "the".
        if (lead == 0) return phrase;
        // "show me some mystery" strips three LEAD tokens and returns "mystery".
        return String.join(" ", Arrays.copyOfRange(toks, lead, toks.length));
    }

    /** A {@code WEB_SEARCH} exec for {@code query}. */
    public static Exec webSearch(String query) {
        // Always labelled WEB_SEARCH; the query is not checked here.
        return new Exec(Kind.WEB_SEARCH, "WEB_SEARCH", null, query, false);
    }

    /** Lowercased, punctuation-stripped whitespace tokens (matching
     *  {@link #spanText}'s indexing). */
    public static String[] words(String text) {
        // Uses the same character filter as form but no filler stripping, so token indices line up
        // with the utterance as spoken; splitting on " +" skips runs of spaces.
        String w = (text == null ? "" : text).toLowerCase(Locale.ROOT)
            .replaceAll("[^a-z0-9' ]+", " ").trim();
        return w.isEmpty() ? new String[0] : w.split(" +");
    }

    /**
     * Static helpers only; the class is never instantiated.
     */
    private DirectorCommand() {}
}
