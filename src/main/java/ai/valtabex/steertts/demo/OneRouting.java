package ai.valtabex.steertts.demo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * The one decision about who answers a voice command: the Director, the rule,
 * or nobody. Overrides of the Director's choice are logged with an id.
 */
final class OneRouting {
    private OneRouting() {}

    static final boolean HAND_OVER = false;

    public enum Route { RULE, NOTHING, DIRECTOR }

    /** The Director action that the rule's behavior for each command kind corresponds to. */
    static final Map<String, String> RULE_ACTION = new HashMap<>();
    static {
        String[][] m = {
            {"REPEAT_LAST", "AGAIN"}, {"STOP", "STOP_SPEAKING"}, {"OPEN", "OPEN_APP"},
            {"MUTE", "MUTE_APP"}, {"REPLY", "REPLY"}, {"CATCH_UP", "CATCH_UP"},
            {"PAUSE", "PAUSE"}, {"RESUME", "RESUME"}, {"FASTER", "FASTER"},
            {"SLOWER", "SLOWER"}, {"NEXT", "NEXT"}, {"BACK", "BACK"}, {"SLEEP", "SLEEP"},
            {"TIME_LEFT", "TIME_LEFT"}, {"READ_SELECTION", "READ_SELECTION"}, {"TIME", "TIME"}, {"DATE", "DATE"}, {"BATTERY", "BATTERY"},
            {"CALENDAR", "CALENDAR"}, {"LAST_MESSAGE", "LAST_MESSAGE"},
            {"LOUDER", "LOUDER_MSG"}, {"QUIETER", "QUIETER_MSG"},
            {"SUMMARIZE", "SUMMARIZE"}, {"MUSIC", "MUSIC"},
            {"FIND_BOOK", "FIND_BOOK"}, {"NAVIGATE", "NAVIGATE"},
            {"SET_VOICE", "SET_VOICE"}, {"MEDIA", "MEDIA"}, {"MONITOR", "MONITOR_START"}, {"READ_PAGE", "READ_PARAGRAPH"},
            {"UNKNOWN", "ASK_MODEL"},
        };
        // Keys are VoiceCommand.Kind names looked up by ruleAction; a repeated key would keep only
        // its last value.
        for (String[] e : m) RULE_ACTION.put(e[0], e[1]);
    }

    static final String PAGE_KEPT = "parse kept: ASK_PAGE";
    static final String BOOK_KEPT = "parse kept: FIND_BOOK";
    static final String ASKS_FIRST = "parse kept, asks first: ";
    /** Override ids written to the log. */
    static final String LINK_ASKS = "linkAsks";
    static final String SEARCH_ASKS = "searchAsks";
    static final String KEEPS_BOOK = "keepsBook";
    static final String MEDIA_PLAY_QUERY = "mediaPlayQuery";
    static final String JUNK_TITLE = "junkTitle";
    static final String PAGE_QUESTION = "pageQuestion";

    /** Who answers this command, without visible page titles. */
    public static Outcome route(Director3.Decision d, VoiceCommand cmd,
                         boolean pageOpen, boolean mini, BookCatalog catalog) {
        return route(d, cmd, pageOpen, mini, catalog, null);
    }

    /**
     * Who answers this command - RULE, DIRECTOR, or NOTHING. {@code pageTitles}
     * are the titles visible on the page, used to answer questions about it.
     */
    public static Outcome route(Director3.Decision d, VoiceCommand cmd,
                         boolean pageOpen, boolean mini, BookCatalog catalog,
                         java.util.List<String> pageTitles) {
        // Without a Director decision the rule always answers.
        if (d == null) return new Outcome(Route.RULE, null, null);
        String ruleAction = ruleAction(cmd);
        // A book request the catalog clearly knows stays with the rule.
        if (keepsBook(cmd, d.action, pageOpen, catalog)) {
            override(KEEPS_BOOK, d.action, "FIND_BOOK");
            return new Outcome(Route.RULE, null, BOOK_KEPT + " (the one Director: " + d.action + ")");
        }
        // A link or web search named by the parse goes ahead, asking first.
        DirectorCommand.Exec ask = pageOpen ? null : asksFirst(cmd, d.text);
        if (ask != null) {
            override("OPEN_LINK".equals(ask.action) ? LINK_ASKS : SEARCH_ASKS,
                     d.action, ask.action);
            return new Outcome(Route.DIRECTOR, ask,
                    ASKS_FIRST + ask.action + " (the one Director: "
                    + d.action + ")", true);
        }
        // A question about the visible page is asked of the page.
        boolean pageQuestion = !pageOpen && pageQuestion(cmd, d.action, pageOpen, pageTitles);
        if (pageQuestion) {
            override(PAGE_QUESTION, d.action, "ASK_PAGE");
            return new Outcome(Route.DIRECTOR,
                    new DirectorCommand.Exec(DirectorCommand.Kind.ASK, "ASK_PAGE",
                            null, cmd.text, true),
                    PAGE_KEPT + " (the one Director: " + d.action + ")");
        }
        Route route = arbitrate(d.action, d.guard, ruleAction, mini);
        if (route == Route.NOTHING) {
            return new Outcome(route, null, "the one Director: "
                    + (d.guard != null && !d.guard.isEmpty() ? d.guard : "NONE"));
        }
        if (route != Route.DIRECTOR) {
            return new Outcome(Route.RULE, null, null);
        }
        // The user's own words feed the Exec only for an unknown command; for a parsed command the
        // Director's text is used.
        String rawText = (cmd != null && cmd.text != null && cmd.kind == VoiceCommand.Kind.UNKNOWN) ? cmd.text : d.text;
        DirectorCommand.Exec exec = DirectorCommand.build(d.action, rawText, d.spanStart, d.spanEnd, d.mediaHint);
        // Log the cases where the Director's choice replaces a rule result.
        String junk = overrideId(d.action, exec, d.spanStart);
        if (junk != null) {
            override(junk, d.action,
                    exec != null ? exec.action : (cmd != null ? ruleAction(cmd) : "NONE"));
        }
        // Without an Exec the Director's action cannot run; the rule answers.
        if (exec != null) {
            ConfirmTier.Gate gate = ConfirmTier.gate(d.action, d.timing);
            // Timing can still drop an action the arbitration gave to the Director; nothing
            // answers then.
            if (gate == ConfirmTier.Gate.NOTHING) return new Outcome(Route.NOTHING, null, "the one Director: timing " + d.timing);
            // Confirmation is asked here only when the Exec does not already ask the user itself,
            // so the user is never asked twice.
            boolean confirm = gate == ConfirmTier.Gate.CONFIRM && !ConfirmTier.asksItself(exec);
            return new Outcome(route, exec, "the one Director over "
                    + (cmd == null ? "nothing" : cmd.kind.name()) + (confirm ? " (confirm)" : ""), confirm);
        }
        return new Outcome(Route.RULE, null, null);
    }

    /** What route() decided, why, and whether the user has to confirm first. */
    public static final class Outcome {
        final Route route;
        final DirectorCommand.Exec exec;
        final String why;
        final boolean confirm;
        public Outcome(Route r, DirectorCommand.Exec e, String w) { this(r, e, w, false); }
        public Outcome(Route r, DirectorCommand.Exec e, String w, boolean c) {
            route = r; exec = e; why = w; confirm = c; }
    }

    /**
     * Director or rule: the rule wins when the Director has no action, when the
     * rule has none in a mini build, when the guard kept the rule, or when both
     * agree. A Director "NONE" answers nothing; "DICTATE" stays with the rule.
     */
    public static Route arbitrate(String director, String guard,
                           String ruleAction, boolean mini) {
        if (director == null) return Route.RULE;
        // A missing rule action counts as "NONE", so it can agree with a Director "NONE".
        if (ruleAction == null) ruleAction = "NONE";
        // In a mini build a command the rule cannot place stays with the rule, whatever the
        // Director chose.
        if ("NONE".equals(ruleAction) && mini) return Route.RULE;
        // The order matters: a "rule kept" guard or agreement wins before a Director "NONE" is
        // read, so "NONE" against a rule "NONE" gives RULE, while "NONE" against a rule "PAUSE"
        // gives NOTHING.
        if ("rule kept".equals(guard) || director.equals(ruleAction)) return Route.RULE;
        if ("NONE".equals(director)) return Route.NOTHING;
        if ("DICTATE".equals(director)) return Route.RULE;
        return Route.DIRECTOR;
    }

    /** The override id for a Director action that replaces the rule's result, or null. */
    public static String overrideId(String action, DirectorCommand.Exec exec, int spanStart) {
        if ("MEDIA_CONTROL".equals(action) && exec != null && "MEDIA_PLAY".equals(exec.action)) {
            return MEDIA_PLAY_QUERY;
        }
        // The Director marked a title span, yet no Exec came of it, so the title it found could
        // not be used.
        if ("FIND_BOOK".equals(action) && exec == null && spanStart >= 0) {
            return JUNK_TITLE;
        }
        return null;
    }

    /** Whether a text reports that nothing was heard. */
    public static boolean isSafety(String text) {
        // Null text reads as empty, so it never reports silence. Locale.ROOT keeps the lowercasing
        // the same on every device locale.
        String s = text == null ? "" : text.toLowerCase(Locale.ROOT);
        return s.contains("no speech") || s.contains("no words") || s.contains("nothing heard");
    }

    /**
     * The link to open or the web search to run for an open or unknown
     * command, from the user's words or else the Director's. Null when there
     * is none.
     */
    public static DirectorCommand.Exec asksFirst(VoiceCommand cmd, String directorText) {
        if (cmd == null) return null;
        if (cmd.kind == VoiceCommand.Kind.OPEN && cmd.text != null) {
            String t = VoiceCommand.linkTarget(cmd.text);
            // The Director's text is tried only when the user's words name no link.
            if (t == null || t.isEmpty()) {
                String d = VoiceCommand.linkTarget(directorText);
                if (d != null && !d.isEmpty()) t = d;
            }
            return (t == null || t.isEmpty()) ? null : DirectorCommand.link(t);
        }
        if (cmd.kind == VoiceCommand.Kind.UNKNOWN) {
            // A blank Director text falls back to the user's words for the search.
            String t = (directorText == null || directorText.trim().isEmpty())
                    ? cmd.text : directorText;
            String q = VoiceCommand.searchRequest(t);
            return q == null ? null : DirectorCommand.webSearch(q);
        }
        return null;
    }

    /** Whether a parsed book request stays with the rule because the catalog matches it closely. */
    public static boolean keepsBook(VoiceCommand cmd, String action,
                             boolean pageOpen, BookCatalog catalog) {
        if (pageOpen || catalog == null || cmd == null
                || cmd.kind != VoiceCommand.Kind.FIND_BOOK || cmd.book == null) return false;
        if ("FIND_BOOK".equals(action)) return false; // agreement: nothing to veto
        BookMatch.Ask a = cmd.book;
        if (a.query == null || DirectorCommand.titleSpan(a.query) == null) return false;
        if ("author".equals(a.kind)) {
            java.util.List<BookCatalog.Hit> hits = catalog.author(a.query, 1);
            return !hits.isEmpty() && hits.get(0).match >= 0.99;
        }
        if (!"title".equals(a.kind)) return false;
        java.util.List<BookCatalog.Hit> hits = catalog.title(a.query, a.author, 1);
        // Titles need both a 0.9 match and the same words, in the same order; authors need a match
        // of 0.99 alone.
        return !hits.isEmpty() && hits.get(0).match >= 0.9
                && sameWords(a.query, hits.get(0).book.mainTitle());
    }

    /**
     * Whether an unknown command is a question about the visible page: shaped
     * as a question, not live, not a web search, and naming something on the page.
     */
    public static boolean pageQuestion(VoiceCommand cmd, String action, boolean pageOpen, java.util.List<String> pageTitles) {
        if (pageOpen || pageTitles == null || pageTitles.isEmpty() || cmd == null
                || cmd.kind != VoiceCommand.Kind.UNKNOWN || cmd.text == null) return false;
        if ("ASK_PAGE".equals(action)) return false; // agreement: nothing to veto
        String text = cmd.text.trim();
        // A command counts as a question when it ends in "?" or starts like one; live questions
        // and web searches are then left out.
        if (!(text.endsWith("?") || ASKED.matcher(text).matches())) return false;
        if (ModelReply.live(text)) return false;
        if (VoiceCommand.searchRequest(text) != null) return false;
        ModelReply.About about = ModelReply.aboutText(text, pageTitles, 1200);
        return about != null && about.all && ModelReply.namesFrom(text, pageTitles);
    }

    /** Whether two titles have the same words, ignoring articles. */
    public static boolean sameWords(String a, String b) {
        List<BookCatalog.Key> ka = new ArrayList<>();
        List<BookCatalog.Key> kb = new ArrayList<>();
        for (BookCatalog.Key k : BookCatalog.keys(a)) if (!ARTICLES.contains(k.word)) ka.add(k);
        for (BookCatalog.Key k : BookCatalog.keys(b)) if (!ARTICLES.contains(k.word)) kb.add(k);
        // A title made only of articles never matches; "The" against "A" leaves both lists empty
        // and gives false. The order counts, so "war and peace" against "peace and war" is false.
        if (ka.isEmpty() || ka.size() != kb.size()) return false;
        for (int i = 0; i < ka.size(); i++) {
            if (!BookCatalog.same(ka.get(i), kb.get(i))) return false;
        }
        return true;
    }

    /** Question-shaped commands: an optional greeting, then a question word. */
    private static final Pattern ASKED = Pattern.compile("^(?:(?:hey |ok |okay |so )?(?:steer,? )?)?(?:who|whom|whose|what|what's|when|where|why|how|which|is|are|was|were|do|does|did|can|could|tell me about)\\b.*", Pattern.CASE_INSENSITIVE);
    private static final Set<String> ARTICLES = new HashSet<>(Arrays.asList("the", "a", "an"));

    private static void override(String id, String dir, String rule) {
        // Overrides are logged only in format 4; routing is the same either way.
        if (!DirectorLog.format4) return;
        DirectorLog.emit("rule.override", "id", id, "director", dir, "rule", rule);
    }

    /** The Director action name that the rule's behavior for a command corresponds to. Null for no command. */
    public static String ruleAction(VoiceCommand cmd) {
        if (cmd == null) return null;
        if (cmd.kind == VoiceCommand.Kind.MEDIA && cmd.media != null)
            return cmd.media.kind == MediaAsk.Kind.PLAY ? "MEDIA_PLAY" : "MEDIA_CONTROL";
        if (cmd.kind == VoiceCommand.Kind.MONITOR && cmd.monitor != null) {
            switch (cmd.monitor.kind) {
                case STOP:
                    return "MONITOR_STOP";
                case BOOKMARK:
                    return "MONITOR_NOTE";
                default:
                    return "MONITOR_START";
            }
        }
        // A music command whose text starts with "mood:" maps to MUSIC_MOOD rather than MUSIC.
        if (cmd.kind == VoiceCommand.Kind.MUSIC && cmd.text != null && cmd.text.startsWith("mood:"))
            return "MUSIC_MOOD";
        // Media and monitor commands that lack their detail fall through to this lookup by kind
        // name. A kind not in the table gives null, which arbitrate treats as "NONE".
        return RULE_ACTION.get(cmd.kind.name());
    }
}
