package ai.valtabex.steertts.demo;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The single Director: one planner and decider for reading and listening. It plans each
 * sentence's delivery (the {@link Director#DIMS} controls) and the music (a weight per mood,
 * intensity and change), and decides, step by step over the event stream, what a heard phrase
 * asks for, whether a notification is spoken, and what happens to the reading meanwhile.
 *
 * <p>A runtime is a handle (0 = none) on a stream decider: the live one is fed by the event log's
 * tap, replay ones by {@link DirectorReplay}. Its model sections (such as the gist table) sit in
 * the packaged model folder, under {@link #FOLDER}.
 */
final class Director3 {
    private Director3() {}

    private static final String TAG = "SteerTTS";

    /** The moods of the music head, in the order of its weights. */
    static final String[] MOODS = {
            "action", "tense", "suspense", "eerie", "sad", "romantic", "joyful", "playful",
            "wonder", "adventure", "triumphant", "calm", "reflective", "neutral"};
    static final int DIMS = Director.DIMS;
    /** Music values per sentence: one weight per mood, then intensity and change. */
    static final int MUSIC = MOODS.length + 2;
    /** The Director's own folder inside the packaged model. */
    static final String FOLDER = "director3";

    // --- settings ------------------------------------------------------------------------------

    static final String KEY_ON = "one.on", KEY_READING = "one.reading", KEY_MUSIC = "one.music";

    private static SharedPreferences prefs(Context ctx) {
        return ctx.getSharedPreferences(DirectorLog.PREFS, Context.MODE_PRIVATE);
    }

    /** Whether the single Director is on: always when it is the only model, else the setting. */
    public static boolean enabled(Context ctx) {
        Resources r = ctx.getResources();
        return r.getBoolean(R.bool.one_director_only)
                || prefs(ctx).getBoolean(KEY_ON, r.getBoolean(R.bool.one_director_default));
    }

    /** Whether the Director delivers the reading plans (its theta) itself. */
    private static boolean delivers(Context ctx) {
        return enabled(ctx) && prefs(ctx).getBoolean(KEY_READING,
                ctx.getResources().getBoolean(R.bool.one_director_reading_default));
    }

    /** Whether the Director plays the story music. */
    private static boolean plays(Context ctx) {
        return enabled(ctx) && prefs(ctx).getBoolean(KEY_MUSIC,
                ctx.getResources().getBoolean(R.bool.one_director_music_default));
    }

    /**
     * Whether the Director plans the reading (controls and music). The split reads the reading
     * setting as delivered, the music setting as music playing, the only-model build as playback in
     * scope, and the Director being on as disclosed (Settings names it then).
     */
    public static boolean reading(Context ctx) {
        return OneDirectorSplit.reading(delivers(ctx), plays(ctx),
                ctx.getResources().getBoolean(R.bool.one_director_only));
    }

    /** Whether the Director plans the music, with or without the reading. */
    public static boolean music(Context ctx) {
        return OneDirectorSplit.music(delivers(ctx), plays(ctx),
                ctx.getResources().getBoolean(R.bool.one_director_only), enabled(ctx));
    }

    // --- model sections ------------------------------------------------------------------------

    /**
     * The bytes of a named section of the Director's model; null when the model has none. Read
     * from the packaged model, so a section never waits for the native engine's install.
     */
    public static byte[] section(Context ctx, String name) {
        try (InputStream in = ctx.getAssets().open("model/" + FOLDER + "/" + name + ".bin")) {
            return in.readAllBytes();
        } catch (IOException e) {
            return null;
        }
    }

    // --- planning ------------------------------------------------------------------------------

    /**
     * The planned controls: the first DIMS of SteerTTS.CONTROLS, named here so planning never
     * loads the native engine.
     */
    static final String[] CONTROLS = {"rate", "loud", "f0_med", "f0_iqr", "f0_end", "pause"};
    /** Per-mood delivery: rate, loud, f0_med, f0_iqr, f0_end, pause. */
    private static final float[][] MOOD_CTRL = {
            {0.35f, 0.25f, 0.10f, 0.20f, 0f, -0.20f},       // action
            {-0.10f, -0.10f, 0f, -0.20f, -0.10f, 0.10f},    // tense
            {-0.20f, -0.25f, -0.10f, -0.25f, 0f, 0.25f},    // suspense
            {-0.25f, -0.30f, -0.15f, -0.30f, -0.10f, 0.30f}, // eerie
            {-0.30f, -0.25f, -0.30f, -0.35f, -0.20f, 0.30f}, // sad
            {-0.15f, -0.10f, 0f, 0.25f, 0f, 0.10f},         // romantic
            {0.15f, 0.10f, 0.20f, 0.40f, 0.10f, -0.10f},    // joyful
            {0.20f, 0.05f, 0.25f, 0.45f, 0.15f, -0.10f},    // playful
            {-0.10f, -0.05f, 0.10f, 0.30f, 0f, 0.15f},      // wonder
            {0.20f, 0.15f, 0.05f, 0.20f, 0f, -0.10f},       // adventure
            {0.10f, 0.30f, 0.10f, 0.30f, -0.10f, 0f},       // triumphant
            {-0.15f, -0.15f, -0.05f, -0.20f, -0.05f, 0.10f}, // calm
            {-0.15f, -0.10f, -0.10f, -0.15f, -0.10f, 0.15f}, // reflective
            {0f, 0f, 0f, 0f, 0f, 0f},                       // neutral
    };
    /** How much each mood drives the music. */
    private static final float[] AROUSAL = {0.9f, 0.7f, 0.5f, 0.45f, 0.15f, 0.3f, 0.55f, 0.5f,
            0.4f, 0.6f, 0.75f, 0.1f, 0.15f, 0.3f};
    private static final int NEUTRAL = MOODS.length - 1;
    private static final Map<String, Integer> INDEX = new HashMap<>();
    static {
        for (int i = 0; i < MOODS.length; i++) INDEX.put(MOODS[i], i);
    }
    private static final Set<String> NONFICTION = new HashSet<>(Arrays.asList(
            "nonfiction", "non-fiction", "web", "pdf", "docx", "markdown", "text", "screen"));

    /** The genre a document kind reads as: "nonfiction" or null (a story). */
    static String genre(String kind) {
        return kind != null && NONFICTION.contains(kind) ? "nonfiction" : null;
    }

    /** Plans a document: DIMS controls per sentence, then MUSIC values per sentence. */
    public static float[] plan(Context ctx, Doc doc, Director.Inputs in) {
        return planSentences(ctx, in.texts, in.dialogue, in.speaker, in.paraLen, in.paraIndex,
                genre(doc.transient_ ? "screen" : doc.kind));
    }

    /**
     * Plans sentences: n*DIMS delivery controls, then n*MUSIC music values (the MOODS weights,
     * intensity, change). A sentence whose paragraph index is 0 opens a paragraph.
     */
    public static float[] planSentences(Context ctx, String[] text, boolean[] dialogue,
                                        boolean[] speaker, int[] paraLen, int[] paraIndex,
                                        String genre) {
        int n = text.length;
        float[] out = new float[n * (DIMS + MUSIC)];
        float[] state = new float[MOODS.length];
        float[] before = null;
        for (int i = 0; i < n; ) {
            int end = i + 1;
            while (end < n && paraIndex[end] > 0) end++;
            StringBuilder para = new StringBuilder();
            for (int s = i; s < end; s++) para.append(s > i ? " " : "").append(text[s]);
            float[] w = carry(state, para.toString(), 0.55f, genre);
            float change = 0f;
            if (before != null) {
                for (int m = 0; m < w.length; m++) change += Math.abs(w[m] - before[m]);
                change *= 0.5f;
            }
            float inten = intensity(w, para.toString(), genre);
            for (int s = i; s < end; s++) {
                float[] c = controls(text[s], dialogue[s], speaker[s], paraLen[s], paraIndex[s], w, genre);
                System.arraycopy(c, 0, out, s * DIMS, DIMS);
                int m0 = n * DIMS + s * MUSIC;
                System.arraycopy(w, 0, out, m0, MOODS.length);
                out[m0 + MOODS.length] = Math.min(0.95f, inten + Math.min(0.1f, bangs(text[s]) * 0.04f));
                // the change marks the paragraph's first sentence
                out[m0 + MOODS.length + 1] = s == i ? change : 0f;
            }
            before = w;
            i = end;
        }
        return out;
    }

    /**
     * Carries the mood state into a text and returns the normalised weights: the state keeps
     * part of its pull, the text's lexicon scores add to it, and the genre's base mood fills in.
     */
    private static float[] carry(float[] state, String text, float keep, String genre) {
        Map<String, Float> scores = SceneDirector.scores(text);
        for (int m = 0; m < state.length; m++) {
            state[m] *= keep;
            Float s = scores.get(MOODS[m]);
            if (s != null) state[m] += s * (1f - keep) * 2.2f;
        }
        float[] w = state.clone();
        if ("nonfiction".equals(genre)) w[NEUTRAL] += 1.0f;
        else if ("children".equals(genre)) w[INDEX.get("playful")] += 0.35f;
        else if ("bedtime".equals(genre)) w[INDEX.get("calm")] += 0.5f;
        else w[INDEX.get("calm")] += 0.25f;
        w[NEUTRAL] += 0.1f;
        float sum = 0f;
        for (float v : w) sum += v;
        for (int m = 0; m < w.length; m++) w[m] /= sum;
        return w;
    }

    private static float intensity(float[] w, String text, String genre) {
        float mix = 0f;
        for (int m = 0; m < w.length; m++) mix += w[m] * AROUSAL[m];
        float v = 0.2f + 0.8f * mix + Math.min(0.15f, bangs(text) * 0.04f);
        if (Cast.hasDialogue(text)) v -= 0.04f;
        if ("nonfiction".equals(genre)) v = Math.min(v, 0.5f);
        if ("bedtime".equals(genre)) v = Math.min(v, 0.4f);
        return Math.max(0.1f, Math.min(0.95f, v));
    }

    private static int bangs(String s) {
        int b = 0;
        for (int i = 0; i < s.length(); i++) if (s.charAt(i) == '!') b++;
        return b;
    }

    /** One sentence's delivery: the paragraph's mood, the sentence's own expression, its place. */
    private static float[] controls(String text, boolean dialogue, boolean speaker, int paraLen,
                                    int paraIndex, float[] w, String genre) {
        float[] c = new float[DIMS];
        for (int m = 0; m < w.length; m++)
            for (int k = 0; k < DIMS; k++) c[k] += w[m] * MOOD_CTRL[m][k];
        // What the words themselves carry: in full voice for dialogue, a hint for narration.
        Expression.Mood e = Expression.of(text);
        float share = dialogue ? 0.5f : 0.2f;
        for (int k = 0; k < DIMS; k++) {
            Float v = e.ctrl.get(CONTROLS[k]);
            if (v != null) c[k] += share * v;
        }
        if (dialogue) c[3] += 0.15f;
        if (speaker) c[3] += 0.05f;
        if (SceneDirector.isHeading(text)) {
            c[0] -= 0.3f; c[4] -= 0.3f; c[5] += 0.8f;
        } else {
            if (paraIndex == paraLen - 1) { c[4] -= 0.25f; c[5] += 0.35f; }
            if (paraIndex == 0 && paraLen > 1) c[0] -= 0.05f;
            int words = text.trim().isEmpty() ? 0 : text.trim().split("\\s+").length;
            if (words > 28) c[0] += 0.1f;
            else if (words > 0 && words <= 4) { c[0] -= 0.1f; c[5] += 0.1f; }
        }
        float expressive = "nonfiction".equals(genre) ? 0.6f : "children".equals(genre) ? 1.25f : 1f;
        c[1] *= expressive;
        c[3] *= expressive;
        for (int k = 0; k < DIMS; k++) c[k] = Math.max(-1.5f, Math.min(1.5f, c[k]));
        return c;
    }

    /**
     * The rate, loud, f0_med, f0_iqr and f0_end offsets for sentence i of a plan, scaled by
     * strength. A row holding a single sentence's controls is read from its start.
     */
    public static float[] controls(Context ctx, float[] row, int i, float strength) {
        if (row == null) return null;
        int at = row.length >= (i + 1) * DIMS ? i * DIMS : 0;
        if (row.length < at + 5) return null;
        float[] d = new float[5];
        for (int k = 0; k < 5; k++) d[k] = row[at + k] * strength;
        return d;
    }

    // --- decisions -----------------------------------------------------------------------------

    /** Action names; a step carries the index. */
    private static final String[] ACTIONS = {
            "NONE", "PAUSE", "RESUME", "STOP_SPEAKING", "AGAIN", "NEXT", "BACK", "FASTER", "SLOWER",
            "LOUDER_MSG", "QUIETER_MSG", "TIME_LEFT", "SLEEP", "CATCH_UP", "LAST_MESSAGE", "TIME",
            "DATE", "BATTERY", "CALENDAR", "SUMMARIZE", "READ_SELECTION", "READ_VISIBLE",
            "READ_PARAGRAPH", "MUSIC", "MUSIC_MOOD", "FIND_BOOK", "NAVIGATE", "SET_VOICE",
            "MEDIA_PLAY", "MEDIA_CONTROL", "MEDIA", "MONITOR_START", "MONITOR_STOP", "MONITOR_NOTE",
            "OPEN_APP", "MUTE_APP", "REPLY", "OPEN_LINK", "WEB_SEARCH", "ASK_MODEL", "ASK_PAGE",
            "AMBIENT_OFF", "DICTATE", "READ", "ANNOUNCE_NOW", "DEFER"};
    private static final Map<String, Integer> ACTION_INDEX = new HashMap<>();
    static {
        for (int i = 0; i < ACTIONS.length; i++) ACTION_INDEX.put(ACTIONS[i], i);
    }
    /** Timing and reading-control labels, in the order of their indices. */
    static final String[] TIMING = {"ACT", "ASK", "CONFIRM", "IGNORE"};
    static final int ACT = 0, ASK = 1, CONFIRM = 2, IGNORE = 3;
    static final int KEEP = 0, DUCK = 1, PAUSE = 2;
    /** Actions that leave the reading going: they steer it, or answer without a word. */
    private static final Set<String> KEEPS_READING = new HashSet<>(Arrays.asList(
            "NONE", "RESUME", "NEXT", "BACK", "FASTER", "SLOWER", "LOUDER_MSG", "QUIETER_MSG",
            "AGAIN", "SLEEP", "MUSIC", "MUSIC_MOOD", "READ_PARAGRAPH", "MONITOR_NOTE", "DEFER"));
    /** Commands heard without a voice turn that are only carried out after a yes. */
    private static final Set<VoiceCommand.Kind> AMBIENT_ASKS = new HashSet<>(Arrays.asList(
            VoiceCommand.Kind.REPLY, VoiceCommand.Kind.OPEN, VoiceCommand.Kind.NAVIGATE,
            VoiceCommand.Kind.READ_SELECTION, VoiceCommand.Kind.SET_VOICE, VoiceCommand.Kind.MONITOR));
    private static final Pattern NAME = Pattern.compile(
            "^\\s*(?:(?:hey|ok|okay)[ ,]+)?(?:steer|stir|steere?|steir)\\b[ ,.!?]*(.*)$",
            Pattern.CASE_INSENSITIVE);
    private static final Pattern AMBIENT_OFF = Pattern.compile(
            "\\b(stop|don'?t|quit) (listening|listen)\\b|\\bturn off always listening\\b"
                    + "|\\b(give (us|me) (some )?privacy|privacy please)\\b",
            Pattern.CASE_INSENSITIVE);
    private static final Pattern QUESTION = Pattern.compile(
            "^(what|who|whom|whose|when|where|why|how|is|are|am|do|does|did|can|could|would|will|"
                    + "should|which|have|has|was|were|tell me)\\b.*", Pattern.CASE_INSENSITIVE);

    /** The name of an action index. */
    public static String actionName(int i) {
        return i >= 0 && i < ACTIONS.length ? ACTIONS[i] : "NONE";
    }

    /** A decision about one heard phrase, as the verdict line and its parts. */
    static final class Verdict {
        String action = "NONE", guard = "", why = "", text = "";
        int timing = IGNORE, spanStart = -1, spanEnd = -1;
        float p = 0.5f;
        boolean use;
        Map<String, Float> hint;

        /** action|timing|guard|use|why|spanStart|spanEnd|hint|text; the text last, as it may hold '|'. */
        String line() {
            StringBuilder h = new StringBuilder();
            if (hint != null) for (Map.Entry<String, Float> e : hint.entrySet())
                h.append(h.length() > 0 ? "," : "").append(e.getKey()).append('=')
                        .append(String.format(Locale.US, "%.2f", e.getValue()));
            return action + "|" + TIMING[timing] + "|" + guard + "|" + (use ? "1" : "0") + "|"
                    + why.replace('|', '/') + "|" + spanStart + "|" + spanEnd + "|" + h + "|" + text;
        }
    }

    /** What the Director makes of a phrase; ambient when heard outside a voice turn, aw when addressed by name. */
    static Verdict decide(String heard, boolean ambient, boolean aw, String rule) {
        Verdict v = new Verdict();
        String text = heard == null ? "" : heard.trim();
        v.text = text;
        if (text.isEmpty()) {
            v.why = "no speech";
            v.p = 0.95f;
            return v;
        }
        if (ambient) {
            Matcher m = NAME.matcher(text);
            boolean named = m.matches();
            if (!named && !aw) {
                v.why = "stray speech";
                v.p = 0.8f;
                return v;
            }
            if (named) text = m.group(1).trim();
            v.text = text;
            if (text.isEmpty()) {
                v.why = "only the name";
                v.p = 0.7f;
                return v;
            }
            if (AMBIENT_OFF.matcher(text).find()) {
                v.action = "AMBIENT_OFF";
                v.timing = ACT;
                v.p = 0.95f;
                v.why = "ambient off";
                v.use = true;
                return v;
            }
        }
        VoiceCommand cmd = VoiceCommand.parse(text);
        String ruleAction = OneRouting.ruleAction(cmd);
        int words = DirectorCommand.words(text).length;
        String action = ruleAction != null ? ruleAction : "NONE";
        if (cmd.kind == VoiceCommand.Kind.UNKNOWN) {
            String link = VoiceCommand.linkTarget(text);
            if (link != null && !link.isEmpty()) {
                action = "OPEN_LINK"; v.p = 0.85f; v.why = "a link";
            } else if (VoiceCommand.searchRequest(text) != null) {
                action = "WEB_SEARCH"; v.p = 0.85f; v.why = "a search";
            } else if (QUESTION.matcher(text).matches() || text.endsWith("?")) {
                action = "ASK_MODEL"; v.p = 0.7f; v.why = "a question";
            } else if (words < 3) {
                action = "NONE"; v.p = 0.6f; v.why = "too short to act on";
            } else {
                action = "ASK_MODEL"; v.p = 0.5f; v.why = "free speech";
            }
        } else {
            v.p = words <= 6 ? 0.92f : 0.8f;
            v.why = "parsed " + cmd.kind.name();
        }
        v.action = action;
        if ("NONE".equals(action)) v.timing = IGNORE;
        else if (ConfirmTier.ALWAYS.contains(action) || "WEB_SEARCH".equals(action)
                || (ambient && AMBIENT_ASKS.contains(cmd.kind))) v.timing = CONFIRM;
        else if ("ASK_MODEL".equals(action) || "ASK_PAGE".equals(action)) v.timing = ASK;
        else v.timing = ACT;
        if (rule != null) {
            String r = rule.trim();
            if (r.startsWith("command: ") && cmd.kind != VoiceCommand.Kind.UNKNOWN
                    && r.substring(9).equals(TelemetryMap.macCmd(cmd.kind.name()))) {
                v.guard = "rule kept";
            } else if (r.equals("answer")) {
                // a yes or no to the rule's own question
                v.guard = "rule kept";
            } else if (r.startsWith("nothing") && v.p < 0.6f) {
                v.action = "NONE";
                v.timing = IGNORE;
                v.guard = "rule heard nothing";
            }
        }
        span(v, cmd, text);
        v.hint = hint(v.action, cmd);
        v.use = OneRouting.arbitrate(v.action, v.guard, ruleAction, false) == OneRouting.Route.DIRECTOR;
        return v;
    }

    /** Marks the words that carry the action's detail (a title, a query, an app...). */
    private static void span(Verdict v, VoiceCommand cmd, String text) {
        String detail = null;
        switch (v.action) {
            case "FIND_BOOK": detail = cmd.book != null ? cmd.book.query : cmd.text; break;
            case "MEDIA_PLAY": detail = cmd.media != null ? cmd.media.query : null; break;
            case "OPEN_APP": case "MUTE_APP": case "REPLY": detail = cmd.text; break;
            case "WEB_SEARCH": detail = VoiceCommand.searchRequest(text); break;
            case "MUSIC_MOOD":
                detail = cmd.text != null && cmd.text.startsWith("mood:") ? cmd.text.substring(5) : null;
                break;
            case "SET_VOICE":
                detail = cmd.text != null && cmd.text.startsWith("name:") ? cmd.text.substring(5) : null;
                break;
            default: break;
        }
        if (detail == null) return;
        String[] all = DirectorCommand.words(text), part = DirectorCommand.words(detail);
        if (part.length == 0) return;
        for (int i = 0; i + part.length <= all.length; i++) {
            int k = 0;
            while (k < part.length && all[i + k].equals(part[k])) k++;
            if (k == part.length) {
                v.spanStart = i;
                v.spanEnd = i + part.length - 1;
                return;
            }
        }
    }

    /** For a media control, how likely each transport label is. */
    private static Map<String, Float> hint(String action, VoiceCommand cmd) {
        if (!"MEDIA_CONTROL".equals(action) || cmd.media == null) return null;
        String top;
        switch (cmd.media.kind) {
            case PAUSE: top = "PAUSE"; break;
            case RESUME: top = "RESUME"; break;
            case NEXT: top = "NEXT"; break;
            case PREVIOUS: top = "BACK"; break;
            case LOUDER: top = "LOUDER_MSG"; break;
            case QUIETER: top = "QUIETER_MSG"; break;
            default: return null;
        }
        Map<String, Float> h = new java.util.LinkedHashMap<>();
        for (String label : DirectorCommand.MEDIA_HINT) h.put(label, label.equals(top) ? 0.8f : 0.04f);
        return h;
    }

    /** A decision as the app routes it. */
    public static final class Decision {
        final String action, guard, text, timing;
        final int spanStart, spanEnd;
        final Map<String, Float> mediaHint;

        private Decision(String action, String guard, String text, String timing,
                         int spanStart, int spanEnd, Map<String, Float> mediaHint) {
            this.action = action; this.guard = guard; this.text = text; this.timing = timing;
            this.spanStart = spanStart; this.spanEnd = spanEnd; this.mediaHint = mediaHint;
        }

        /** Reads a verdict line: action|timing|guard|use|why|spanStart|spanEnd|hint|text. */
        public static Decision parse(String line) {
            String[] g = line.split("\\|", 9);
            Map<String, Float> hint = null;
            if (g.length > 7 && !g[7].isEmpty()) {
                hint = new java.util.LinkedHashMap<>();
                for (String kv : g[7].split(",")) {
                    int eq = kv.indexOf('=');
                    if (eq > 0) hint.put(kv.substring(0, eq), Float.parseFloat(kv.substring(eq + 1)));
                }
            }
            return new Decision(g[0], g.length > 2 ? g[2] : "", g.length > 8 ? g[8] : "",
                    g.length > 1 ? g[1] : "ACT",
                    g.length > 5 ? Integer.parseInt(g[5]) : -1,
                    g.length > 6 ? Integer.parseInt(g[6]) : -1, hint);
        }
    }

    // --- runtimes ------------------------------------------------------------------------------

    /** Step kinds: the event kinds a step can come from; anything else is telemetry. */
    private static final String[] KINDS = {
            "arc.f", "arc.u", "arc.partial", "steer.doc", "steer.sent", "steer.play",
            "steer.say", "steer.said", "sys.key", "sys.mic", "sys.app", "sys.focus",
            "sys.notify", "sys.state", "cal", "screen.win", "screen.ax", "screen.ocr",
            "screen.sel", "idle"};
    private static final Map<String, Integer> KIND_INDEX = new HashMap<>();
    static {
        for (int i = 0; i < KINDS.length; i++) KIND_INDEX.put(KINDS[i], i);
    }
    /** Floats per step: kind, action, p, timing, read, step µs, six plan values, mood, event time. */
    static final int STEP = 14;

    /** One step and, for a listen step, what was heard. */
    private static final class Step {
        final float[] v = new float[STEP];
        String heard;
        boolean ambient;
    }

    /** A stream decider: events in, steps out. */
    private static final class Runtime {
        private final ArrayDeque<Step> pending = new ArrayDeque<>();
        private boolean reading, turn, micOpen, call;
        private int saying;
        private String genre;
        private final float[] moods = new float[MOODS.length];
        /** The listen step the next decide call is about. */
        private Step listened;
        // stats
        private long events, steps, listens;
        private double sumUs;
        private float maxUs;
        private String last = "NONE";

        /** Feeds one event (a JSON line); null when it made no step, else {ready steps, µs}. */
        synchronized float[] feed(String json) {
            long t0 = System.nanoTime();
            JSONObject ev;
            try {
                ev = new JSONObject(json);
            } catch (JSONException e) {
                return null;
            }
            events++;
            String k = ev.optString("k");
            // ground truth, the rules' own events and simulator notes are not the Director's input
            if (k.startsWith("gt.") || k.startsWith("rule.") || k.startsWith("sim.") || k.equals("log.open"))
                return null;
            Step s = new Step();
            float[] o = s.v;
            Integer kind = KIND_INDEX.get(k);
            o[0] = kind != null ? kind : KINDS.length;
            o[3] = IGNORE;
            o[12] = NEUTRAL;
            o[13] = (float) ev.optDouble("t", 0);
            switch (k) {
                case "steer.doc":
                    genre = genre(ev.optString("kind"));
                    Arrays.fill(moods, 0f);
                    break;
                case "steer.play":
                    reading = "playing".equals(ev.optString("state"));
                    break;
                case "steer.say":
                    saying++;
                    break;
                case "steer.said":
                    saying = Math.max(0, saying - 1);
                    break;
                case "sys.mic":
                    micOpen = ev.optBoolean("open");
                    break;
                case "sys.state":
                    call = ev.optBoolean("call");
                    break;
                case "voice.begin":
                    turn = true;
                    break;
                case "steer.sent":
                    sentence(ev, o);
                    break;
                case "arc.u":
                    s.heard = ev.optString("text", "");
                    s.ambient = !turn;
                    turn = false;
                    Verdict v = decide(s.heard, s.ambient, false, null);
                    o[1] = ACTION_INDEX.getOrDefault(v.action, 0);
                    o[2] = v.p;
                    o[3] = v.timing;
                    listens++;
                    break;
                case "sys.notify":
                    notice(ev, o);
                    break;
                default:
                    break;
            }
            o[4] = read(k, o);
            o[5] = (System.nanoTime() - t0) / 1000f;
            pending.add(s);
            steps++;
            sumUs += o[5];
            maxUs = Math.max(maxUs, o[5]);
            if (o[1] != 0) last = ACTIONS[(int) o[1]];
            return new float[]{pending.size(), o[5]};
        }

        /** A sentence step: its delivery plan and the mood it carries. */
        private void sentence(JSONObject ev, float[] o) {
            String text = ev.optString("text", "");
            o[1] = ACTION_INDEX.get("READ");
            o[3] = ACT;
            if (text.isEmpty()) {   // screen passages come as a length only
                o[2] = 1f;
                return;
            }
            float[] w = carry(moods, text, 0.8f, genre);
            int plen = ev.optInt("plen", 1), pidx = ev.optInt("pidx", 0);
            float[] c = controls(text, ev.optBoolean("dialogue"), ev.optInt("speaker", 0) != 0,
                    plen, pidx, w, genre);
            System.arraycopy(c, 0, o, 6, DIMS);
            int top = 0;
            for (int m = 1; m < w.length; m++) if (w[m] > w[top]) top = m;
            o[2] = w[top];
            o[12] = top;
        }

        /** A notification: spoken now, kept for later, or let be. */
        private void notice(JSONObject ev, float[] o) {
            String cls = ev.optString("cls", "");
            int importance = ev.optInt("importance", -1);
            String action;
            if (ev.optBoolean("ongoing")) {
                action = "NONE"; o[2] = 0.9f;
            } else if (ev.optBoolean("urgent")) {
                action = "ANNOUNCE_NOW"; o[2] = 0.85f;
            } else if (("msg".equals(cls) || "email".equals(cls) || "social".equals(cls))
                    && importance >= android.app.NotificationManager.IMPORTANCE_DEFAULT) {
                // a message waits while the listener is reading or on a call
                action = reading || call ? "DEFER" : "ANNOUNCE_NOW";
                o[2] = 0.6f;
            } else {
                action = "NONE"; o[2] = 0.7f;
            }
            o[1] = ACTION_INDEX.get(action);
            o[3] = "NONE".equals(action) ? IGNORE : ACT;
        }

        /** What the reading does at this step. */
        private int read(String k, float[] o) {
            if (!reading) return KEEP;
            if (call) return PAUSE;
            String action = ACTIONS[(int) o[1]];
            if ("arc.u".equals(k)) return KEEPS_READING.contains(action) ? KEEP : PAUSE;
            if ("ANNOUNCE_NOW".equals(action)) return DUCK;
            if (micOpen || turn || saying > 0 || "arc.partial".equals(k) || "arc.f".equals(k)) return DUCK;
            return KEEP;
        }

        /** Takes the oldest steps, up to ready of them, as STEP floats each. */
        synchronized float[] outputs(int ready) {
            int count = Math.min(ready, pending.size());
            if (count <= 0) return null;
            float[] out = new float[count * STEP];
            for (int i = 0; i < count; i++) {
                Step s = pending.poll();
                System.arraycopy(s.v, 0, out, i * STEP, STEP);
                if (s.heard != null) listened = s;
            }
            return out;
        }

        /** Decides the last listen step taken, with the caller's view of how it was heard. */
        synchronized String decideLast(boolean ambient, boolean aw, String rule) {
            if (listened == null) return null;
            return decide(listened.heard, ambient, aw, rule).line();
        }

        synchronized int flush() {
            return pending.size();
        }

        synchronized String stats() {
            return String.format(Locale.US, "%d events, %d steps, %d heard, step mean %.1f max %.1f µs, last %s",
                    events, steps, listens, steps > 0 ? sumUs / steps : 0, maxUs, last);
        }
    }

    private static final Map<Long, Runtime> runtimes = new ConcurrentHashMap<>();
    private static final AtomicLong ids = new AtomicLong();
    private static volatile Runtime live;

    /** Starts the live runtime on the event stream, once per process. */
    public static synchronized void startRuntime(Context ctx) {
        if (live != null) return;
        Runtime rt = new Runtime();
        live = rt;
        EventLog.tap = line -> {
            float[] fed = rt.feed(line);
            if (fed != null) rt.outputs((int) fed[0]);
        };
        Log.i(TAG, "the single Director: live runtime on");
    }

    /** How the live runtime is doing. */
    public static String liveStats() {
        Runtime rt = live;
        return rt == null ? "off" : rt.stats();
    }

    /** A new replay runtime's handle. */
    public static long replayRuntime(Context ctx) {
        long id = ids.incrementAndGet();
        runtimes.put(id, new Runtime());
        return id;
    }

    /** Feeds one event; null when it made no step, else {ready steps, µs}. */
    public static float[] replayFeed(long rt, String json) {
        Runtime r = runtimes.get(rt);
        return r == null ? null : r.feed(json);
    }

    /** The number of steps still waiting to be taken. */
    public static int replayFlush(long rt) {
        Runtime r = runtimes.get(rt);
        return r == null ? 0 : r.flush();
    }

    public static void replayFree(long rt) {
        runtimes.remove(rt);
    }

    /** Takes up to ready steps, STEP floats each; null when there are none. */
    public static float[] replayOutputs(long rt, int ready) {
        Runtime r = runtimes.get(rt);
        return r == null ? null : r.outputs(ready);
    }

    /**
     * The verdict on the last listen step taken: action|timing|guard|use|why|spanStart|spanEnd|
     * hint|text. Null before any.
     */
    public static String replayDecide(long rt, boolean ambient, boolean aw, String rule) {
        Runtime r = runtimes.get(rt);
        return r == null ? null : r.decideLast(ambient, aw, rule);
    }
}
