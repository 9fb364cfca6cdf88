/*
 * Turns a session's transcript into notes and answers spoken requests about them. A Session holds
 * recognised Segments and bookmark times and round-trips through JSON with toJson and fromJson.
 * notes() splits the segments into timed sentences with lines(), then runs per-sentence regex
 * rules for people, action items, decisions, open questions and key numbers, and last scores
 * sentences for key points and builds a one-line summary from the filled lists. Ask.parse maps a
 * normalised utterance to a request Kind; Answer.answer and markdown read the Session's stored
 * notes or build fresh ones with notes() when none are stored.
 */
package ai.valtabex.steertts.demo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Meeting and lecture notes: the session model, and the plain rules that turn a transcript into a
 * summary, people, key points, decisions, questions, action items and key numbers.
 */
final class MonitorRules {
    private MonitorRules() {}

    /** What the notes are for. */
    public enum Mode {
        MEETING("meeting"), WATCH("watch"), GAME("game");

        final String raw;

        Mode(String raw) { this.raw = raw; }

        /** Matches the raw name or the constant name; null or anything else gives MEETING. */
        public static Mode of(String s) {
            // Each raw name here is the lower-case constant name, so either check finds the same
            // constant; "Watch" gives WATCH. An empty string, as fromJson passes when "mode" is
            // missing, falls through to MEETING.
            if (s != null) for (Mode m : values()) if (m.raw.equalsIgnoreCase(s) || m.name().equalsIgnoreCase(s)) return m;
            return MEETING;
        }
    }

    // ------------------------------------------------------------------------ model

    /** One recognised line, with its times in seconds from the start of the session. */
    public static final class Segment {
        /**
         * Times are seconds on the session clock; Session.add reads end to grow the session's
         * duration.
         */
        final double start, end;
        final String text;
        final String speaker;          // who said it, when known
        final String lang;             // the recogniser's language tag, when known
        final float confidence;        // 0 when the recogniser gave none
        final String origin;           // where the words came from, as the listener labels it
        final List<String> alternatives; // the recogniser's other readings, or null

        public Segment(double start, double end, String text, String speaker, String lang,
                       float confidence, String origin, List<String> alternatives) {
            this.start = start; this.end = end; this.text = text; this.speaker = speaker; this.lang = lang;
            this.confidence = confidence; this.origin = origin; this.alternatives = alternatives;
        }

        JSONObject toJson() throws JSONException {
            JSONObject o = new JSONObject().put("start", start).put("end", end).put("text", text)
                    .put("speaker", speaker).put("lang", lang).put("origin", origin);
            // A zero confidence is left out of the JSON, and fromJson reads a missing one back as
            // 0, so the round trip keeps it.
            if (confidence != 0f) o.put("confidence", (double) confidence);
            if (alternatives != null) o.put("alternatives", new JSONArray(alternatives));
            return o;
        }

        static Segment fromJson(JSONObject o) {
            JSONArray alt = o.optJSONArray("alternatives");
            // Missing times read as 0 and missing text as "". org.json drops a key whose put value
            // is null, so a null speaker, lang or origin is absent from the JSON and reads back
            // here as null through the null fallback.
            return new Segment(o.optDouble("start", 0), o.optDouble("end", 0), o.optString("text", ""),
                    o.optString("speaker", null), o.optString("lang", null), (float) o.optDouble("confidence", 0),
                    o.optString("origin", null), alt == null ? null : strings(alt));
        }
    }

    /** One note-taking session: what was heard, the bookmarks, and the notes once made. */
    public static final class Session {
        /**
         * One generator shared by every new Session; newId locks on it so concurrent constructors
         * draw from it one at a time.
         */
        private static final Random IDS = new Random();

        final String id;
        final String title;
        final Mode mode;
        final String source;
        final long startedMs;
        /**
         * Kept as the largest segment end seen by add; fromJson restores the saved value and does
         * not recompute it.
         */
        double duration;
        final List<Segment> segments = new ArrayList<>();
        /** Bookmarked moments, in seconds. */
        final List<Double> bookmarks = new ArrayList<>();
        Notes notes;

        public Session(String title, Mode mode, String source) {
            this(newId(System.currentTimeMillis()), title, mode, source, System.currentTimeMillis());
        }

        private Session(String id, String title, Mode mode, String source, long startedMs) {
            this.id = id; this.title = title; this.mode = mode; this.source = source; this.startedMs = startedMs;
        }

        /** Date and time of the start, plus a random tail so two sessions in one second never share a folder. */
        private static String newId(long ms) {
            synchronized (IDS) {
                // Local date and time to the second from ms, then the random draw:
                // nextInt(0x10000) gives 0 to 65535, which %04x always writes as exactly four hex
                // digits.
                return String.format(Locale.ROOT, "%1$tY%1$tm%1$td-%1$tH%1$tM%1$tS-%2$04x", ms, IDS.nextInt(0x10000));
            }
        }

        public void add(Segment s) {
            // Segments stay in call order and are not sorted; lines, bookmarked and keyPoints
            // treat list order as time order.
            segments.add(s);
            // Duration only grows, so a segment ending earlier than one already added leaves it
            // unchanged.
            duration = Math.max(duration, s.end);
        }

        public void bookmark(double at) {
            // Bookmarks are stored as given, unsorted and with duplicates kept.
            bookmarks.add(at);
        }

        public JSONObject toJson() throws JSONException {
            JSONArray segs = new JSONArray();
            for (Segment s : segments) segs.put(s.toJson());
            JSONArray marks = new JSONArray();
            for (double b : bookmarks) marks.put(b);
            // The mode is written by its raw name, which Mode.of reads back case-insensitively.
            JSONObject o = new JSONObject().put("id", id).put("title", title).put("mode", mode.raw)
                    .put("source", source).put("startedMs", startedMs).put("duration", duration)
                    .put("segments", segs).put("bookmarks", marks);
            if (notes != null) o.put("notes", notes.toJson());
            return o;
        }

        public static Session fromJson(String json) throws JSONException {
            JSONObject o = new JSONObject(json);
            // "id" is the one required field: getString throws JSONException when it is missing,
            // while every other field falls back to a default.
            Session s = new Session(o.getString("id"), o.optString("title", "Notes"), Mode.of(o.optString("mode")),
                    o.optString("source", ""), o.optLong("startedMs"));
            s.duration = o.optDouble("duration", 0);
            JSONArray segs = o.optJSONArray("segments");
            // Segments go straight into the list rather than through add, so the saved duration is
            // not raised by them.
            if (segs != null) for (int i = 0; i < segs.length(); i++) s.segments.add(Segment.fromJson(segs.getJSONObject(i)));
            JSONArray marks = o.optJSONArray("bookmarks");
            if (marks != null) for (int i = 0; i < marks.length(); i++) s.bookmarks.add(marks.getDouble(i));
            JSONObject n = o.optJSONObject("notes");
            // Stored notes come back as they were, so answer and markdown use them instead of
            // running the rules again.
            if (n != null) s.notes = Notes.fromJson(n);
            return s;
        }
    }

    /** The notes made from a session. */
    public static final class Notes {
        String summary = "";
        final List<String> people = new ArrayList<>();
        final List<String> keyPoints = new ArrayList<>();
        final List<String> decisions = new ArrayList<>();
        final List<String> questions = new ArrayList<>();
        final List<Action> actions = new ArrayList<>();
        final List<KeyNumber> keyNumbers = new ArrayList<>();

        JSONObject toJson() throws JSONException {
            JSONArray acts = new JSONArray();
            // A null due is dropped by org.json's put, and Notes.fromJson reads the missing key
            // back as null.
            for (Action a : actions) acts.put(new JSONObject().put("who", a.who).put("what", a.what).put("due", a.due).put("at", a.at));
            JSONArray nums = new JSONArray();
            for (KeyNumber k : keyNumbers) nums.put(new JSONObject().put("value", k.value).put("kind", k.kind).put("context", k.context));
            return new JSONObject().put("summary", summary).put("people", new JSONArray(people))
                    .put("keyPoints", new JSONArray(keyPoints)).put("decisions", new JSONArray(decisions))
                    .put("questions", new JSONArray(questions)).put("actions", acts).put("keyNumbers", nums);
        }

        static Notes fromJson(JSONObject o) throws JSONException {
            Notes n = new Notes();
            n.summary = o.optString("summary", "");
            addAll(n.people, o.optJSONArray("people"));
            addAll(n.keyPoints, o.optJSONArray("keyPoints"));
            addAll(n.decisions, o.optJSONArray("decisions"));
            addAll(n.questions, o.optJSONArray("questions"));
            JSONArray acts = o.optJSONArray("actions");
            if (acts != null) for (int i = 0; i < acts.length(); i++) {
                JSONObject a = acts.getJSONObject(i);
                // Missing who reads as "", the value the rules use for no owner; missing due reads
                // as null, for no time said.
                n.actions.add(new Action(a.optString("who", ""), a.optString("what", ""), a.optString("due", null), a.optDouble("at", 0)));
            }
            JSONArray nums = o.optJSONArray("keyNumbers");
            if (nums != null) for (int i = 0; i < nums.length(); i++) {
                JSONObject k = nums.getJSONObject(i);
                // optString without a fallback gives "" for a missing key.
                n.keyNumbers.add(new KeyNumber(k.optString("value"), k.optString("kind"), k.optString("context")));
            }
            return n;
        }
    }

    /** Something someone is to do. who is "" when nobody was named; due is null when no time was said. */
    public static final class Action {
        final String who, what, due;
        final double at;

        public Action(String who, String what, String due, double at) {
            this.who = who; this.what = what; this.due = due; this.at = at;
        }
    }

    /** A number worth keeping: its value as said, its kind (money, percent, time, date, year, duration, count) and the sentence. */
    public static final class KeyNumber {
        final String value, kind, context;

        public KeyNumber(String value, String kind, String context) {
            this.value = value; this.kind = kind; this.context = context;
        }
    }

    /** Text forms shared by the screen, the markdown and the spoken answers. */
    public static final class Format {
        private Format() {}

        /** "4:05", or "1:02:03" from an hour on. */
        public static String clock(double sec) {
            // NaN and negatives become 0 and fractions are cut off. 245.9 gives t = 245, so 4:05;
            // 3723 gives 1:02:03.
            long t = Double.isNaN(sec) ? 0 : (long) Math.max(0, sec);
            return t >= 3600 ? String.format(Locale.ROOT, "%d:%02d:%02d", t / 3600, t / 60 % 60, t % 60)
                    : String.format(Locale.ROOT, "%d:%02d", t / 60, t % 60);
        }

        /** "Sam: send the budget (by Friday)". */
        public static String action(Action a) {
            // With no owner the task itself is capitalised: who "", what "send the slides", due
            // "by Friday" gives "Send the slides (by Friday)".
            return (a.who == null || a.who.isEmpty() ? capital(a.what) : a.who + ": " + a.what) + (a.due == null ? "" : " (" + a.due + ")");
        }

        /** "under a minute", "4 minutes", "1 hour 5 minutes". */
        static String length(double sec) {
            // Minutes are rounded while the under-a-minute test uses raw seconds. 3900 s gives m =
            // 65, so the hour part for 1 and the minute part for 5; 3570 s rounds to m = 60, and
            // with m % 60 == 0 only the hour part is written.
            long m = Math.round(sec / 60);
            if (sec < 60) return "under a minute";
            if (m < 60) return GameKit.plural((int) m, "minute");
            return GameKit.plural((int) (m / 60), "hour") + (m % 60 == 0 ? "" : " " + GameKit.plural((int) (m % 60), "minute"));
        }
    }

    // ------------------------------------------------------------------------ asks

    /** A spoken request about note-taking: start, stop, bookmark, or a question about the notes. */
    public static final class Ask {
        /**
         * START, STOP and BOOKMARK drive the recorder; the other kinds are questions that
         * Answer.answer handles.
         */
        public enum Kind { START, STOP, BOOKMARK, SUMMARY, DECISIONS, ACTIONS, QUESTIONS, PEOPLE, NUMBERS, FIND }

        final Kind kind;
        /** What to take notes for; set on START only. */
        final Mode mode;
        /** What FIND looks for. */
        final String topic;

        Ask(Kind kind, Mode mode, String topic) {
            this.kind = kind; this.mode = mode; this.topic = topic;
        }

        public static Ask of(Kind kind) { return new Ask(kind, null, null); }

        /** A start with no mode named takes notes for a meeting. */
        public static Ask start(Mode mode) { return new Ask(Kind.START, mode == null ? Mode.MEETING : mode, null); }

        // Where a question points: "in the meeting", "from my notes", ...
        private static final String SCOPE = "(?: (?:in|at|during|from|of|for) (?:the|that|this|my|our|today's|todays|last|earlier) "
                + "(?:meeting|lecture|class|call|talk|video|notes|session|lesson|presentation))?";
        /**
         * Shared by START and STOP so the same lecture-like nouns both begin and end note-taking.
         */
        private static final String WATCH_WORDS = "lecture|class|lesson|talk|seminar|video|podcast|presentation|webinar|course|sermon";
        /**
         * Who a question may be about; shared by DECISIONS and FIND.
         */
        private static final String THEY = "(?:they|we|you|he|she|people|everyone|the team|the group|the speaker|the teacher|the lecturer)";

        /**
         * Run on parse's normalised text, so punctuation is gone and apostrophes stay. Group 1
         * captures what the notes are for, such as "lecture" in "take notes for the lecture", and
         * parse turns it into a Mode.
         */
        private static final Pattern START = Pattern.compile("^(?:(?:can you |could you |will you |let's |lets |i want to |please )?"
                + "(?:start|begin|take|start taking|begin taking|keep|make|write|start making|start writing) (?:some |the |my )?(?:notes|minutes|a transcript)"
                + "|(?:start )?(?:transcribe|transcribing|recording|record|listen to|listening to)(?: (?:this|that|it))?(?: and take notes)?)"
                + "(?: (?:of|for|on|in|during|at|to)? ?(?:the |this |my |our |a )?(meeting|call|" + WATCH_WORDS + "|game|match))?"
                + "(?: and take notes)?(?: for me)?$");
        /**
         * "watch the game" and "follow the match with me" start game notes even with no word of
         * notes.
         */
        private static final Pattern WATCH_GAME = Pattern.compile("^(?:watch|follow|listen to) (?:the |this )?(?:game|match)(?: with me| for me)?$");
        /**
         * Each branch needs a notes word or a meeting noun, so "stop the meeting", "the call has
         * ended" and "meetings over" match.
         */
        private static final Pattern STOP = Pattern.compile("^(?:(?:stop|end|finish|quit|done|we're done|we are done)(?: taking| making| writing)?(?: the| my)? "
                + "(?:notes|minutes|note taking|notetaking|transcript|transcribing|transcription)"
                + "|stop (?:recording|transcribing|listening to) (?:the |this )?(?:meeting|call|" + WATCH_WORDS + ")"
                + "|(?:the )?(?:meeting|call|lecture|class) (?:is over|has ended|is finished)|(?:meeting|call|lecture|class)'?s over)$");
        /**
         * Whole-utterance match: "bookmark that", "flag this part", "that's important" and "note
         * that down".
         */
        private static final Pattern BOOKMARK = Pattern.compile("^(?:bookmark(?: (?:that|this|it|this bit|that bit|this part|that part|this moment|that moment))?"
                + "|(?:add|drop|set|make|put in) a bookmark|(?:mark|flag|star) (?:that|this)(?: bit| part| moment)?"
                + "|(?:that's|thats|that is|this is) important(?: bookmark (?:it|that))?|note that down)$");
        /**
         * Its last branch also takes a bare "notes" or "my meeting notes", read as a request for
         * the summary.
         */
        private static final Pattern SUMMARY = Pattern.compile("^(?:(?:summarize|summarise|sum up|recap|give me a (?:summary|recap) of|read me|read|what's in|whats in|what is in) "
                + "(?:the |that |this |my |our |today's |todays |last )(?:meeting|lecture|class|call|talk|video|notes|session|lesson|presentation)"
                + "|(?:what was|what's|whats|what is) (?:the |that |this |my |our |today's |todays |last )?(?:meeting|lecture|class|call|talk|video|session|lesson) about"
                + "|(?:meeting|lecture|class) (?:summary|recap)|(?:my |the )?(?:meeting )?notes)$");
        /**
         * SCOPE lets the question end with where it points: "what did we decide in the meeting".
         */
        private static final Pattern DECISIONS = Pattern.compile("^(?:what did " + THEY + " (?:decide|agree|settle)(?: on| to do)?|what (?:was|got|has been|have we) (?:decided|agreed)(?: on)?"
                + "|what (?:were|are) the decisions|(?:were there )?any decisions|what decisions (?:were|did " + THEY + ") (?:made|make)|decisions)" + SCOPE + "$");
        private static final Pattern ACTIONS = Pattern.compile("^(?:what (?:are|were) (?:the |my |our )?(?:action items|actions|action points|next steps|to dos|todos|follow ups)"
                + "|(?:any )?(?:action items|action points|next steps)|who (?:has|needs|is going) to do what|who's doing what|whos doing what"
                + "|what (?:do|did) (?:i|we) (?:have|need) to do)" + SCOPE + "$");
        private static final Pattern QUESTIONS = Pattern.compile("^(?:what (?:questions|issues) (?:came up|were asked|are (?:still )?open|were raised)"
                + "|(?:any |the )?open questions|what(?:'s| is)? still open|what (?:is|was) left open|any questions (?:left|open))" + SCOPE + "$");
        private static final Pattern PEOPLE = Pattern.compile("^(?:who (?:was|were) (?:in|at|on) (?:the |that |this )?(?:meeting|call|class|lecture)|who (?:was there|spoke|was speaking|was talking|talked)"
                + "|who (?:came|joined))" + SCOPE + "$");
        private static final Pattern NUMBERS = Pattern.compile("^(?:what (?:numbers|figures) (?:came up|were (?:said|mentioned))|(?:any |the )?key (?:numbers|figures)"
                + "|what were the (?:numbers|figures))" + SCOPE + "$");
        /**
         * The topic group is lazy, so a trailing scope goes to SCOPE: "what did they say about the
         * budget in the meeting" captures "the budget".
         */
        private static final Pattern FIND = Pattern.compile("^(?:what did " + THEY + " say about|what was said about|did (?:they|anyone|anybody|someone|we|he|she) (?:mention|talk about|say anything about)"
                + "|was there anything about) (.+?)" + SCOPE + "$");

        /** Null when the words are no notes request. "stop" alone is left to the other commands. */
        public static Ask parse(String said) {
            if (said == null) return null;
            // Lower-cases, turns anything but letters, digits, apostrophes and spaces into a
            // space, and collapses spaces: "Take notes for the lecture." becomes "take notes for
            // the lecture".
            String t = said.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9' ]+", " ").replaceAll(" +", " ").trim();
            if (t.isEmpty()) return null;
            Matcher m = START.matcher(t);
            if (m.matches()) {
                String what = m.group(1);
                // "Record" or "listen to" with no word of notes only counts for a meeting or a class:
                // "listen to a podcast" and "record a video" are other commands.
                if (!t.matches(".*\\b(?:notes|minutes|transcript|transcribe|transcribing)\\b.*")
                        && (what == null || !what.matches("meeting|call|lecture|class|lesson|seminar|talk"))) return null;
                // No thing named, a meeting or a call gives MEETING; a game or match GAME; every
                // other captured noun, such as "lecture" or "podcast", WATCH. "transcribe the
                // game" passes the check above through its word "transcribe" and gets GAME.
                return start(what == null || what.matches("meeting|call") ? Mode.MEETING
                        : what.matches("game|match") ? Mode.GAME : Mode.WATCH);
            }
            // The patterns are tried in a fixed order and the first match wins; FIND comes last
            // because its open topic group would take many sentences the narrower patterns are
            // meant for.
            if (WATCH_GAME.matcher(t).matches()) return start(Mode.GAME);
            if (STOP.matcher(t).matches()) return of(Kind.STOP);
            if (BOOKMARK.matcher(t).matches()) return of(Kind.BOOKMARK);
            if (DECISIONS.matcher(t).matches()) return of(Kind.DECISIONS);
            if (ACTIONS.matcher(t).matches()) return of(Kind.ACTIONS);
            if (QUESTIONS.matcher(t).matches()) return of(Kind.QUESTIONS);
            if (PEOPLE.matcher(t).matches()) return of(Kind.PEOPLE);
            if (NUMBERS.matcher(t).matches()) return of(Kind.NUMBERS);
            if (SUMMARY.matcher(t).matches()) return of(Kind.SUMMARY);
            m = FIND.matcher(t);
            // A leading article is dropped from the topic: "the budget" becomes "budget".
            if (m.matches()) return new Ask(Kind.FIND, null, m.group(1).replaceFirst("^(?:the|a|an) ", ""));
            return null;
        }

        @Override public boolean equals(Object o) {
            if (!(o instanceof Ask)) return false;
            Ask a = (Ask) o;
            // Value equality on all three fields, consistent with hashCode below.
            return kind == a.kind && mode == a.mode && Objects.equals(topic, a.topic);
        }

        @Override public int hashCode() { return Objects.hash(kind, mode, topic); }

        @Override public String toString() {
            // "START watch" for a start and "FIND budget" for a search; kinds with neither field
            // print alone.
            return kind + (mode != null ? " " + mode.raw : "") + (topic != null ? " " + topic : "");
        }
    }

    /** Spoken answers from a session's notes. */
    public static final class Answer {
        private Answer() {}

        /**
         * Builds the spoken reply; when the session has no stored notes they are made afresh for
         * this reply and not saved on the session.
         */
        public static String answer(Ask ask, Session s) {
            String where = s.mode == Mode.WATCH ? "the lecture" : s.mode == Mode.GAME ? "the game" : "the meeting";
            // Checked before any notes are built, so an empty session gets this line whatever was
            // asked.
            if (s.segments.isEmpty()) return "Nothing was heard in " + where + ", so those notes are empty.";
            Notes n = s.notes != null ? s.notes : notes(s);
            switch (ask.kind) {
                case DECISIONS:
                    // One decision reads "One decision: …"; more lead with the plural count and
                    // then each decision sentence in order.
                    return n.decisions.isEmpty() ? "No decisions were heard in " + where + "."
                            : (n.decisions.size() == 1 ? "One decision: " : GameKit.plural(n.decisions.size(), "decision") + ". ")
                            + String.join(" ", n.decisions);
                case ACTIONS: {
                    if (n.actions.isEmpty()) return "No action items were heard in " + where + ".";
                    List<String> said = new ArrayList<>();
                    // Each item gets a closing period when it lacks an end mark, so spoken items
                    // don't run together.
                    for (Action a : n.actions) said.add(ending(Format.action(a)));
                    return GameKit.plural(n.actions.size(), "action item") + ". " + String.join(" ", said);
                }
                case QUESTIONS:
                    return n.questions.isEmpty() ? "No questions were left open in " + where + "."
                            : "Still open: " + String.join(" ", n.questions);
                case PEOPLE:
                    return n.people.isEmpty() ? "I didn't catch any names in " + where + "."
                            : "I heard " + list(n.people) + ".";
                case NUMBERS: {
                    if (n.keyNumbers.isEmpty()) return "No numbers stood out in " + where + ".";
                    List<String> said = new ArrayList<>();
                    for (KeyNumber k : n.keyNumbers) said.add(k.value + ": " + k.context);
                    return String.join(" ", said);
                }
                case FIND: {
                    // The topic is cut to its content words and a sentence hits when it shares any
                    // of them; up to three hits are read in transcript order with their times. A
                    // topic of only common words leaves want empty, which gives the nothing-about
                    // reply.
                    Set<String> want = new HashSet<>(content(ask.topic == null ? "" : ask.topic));
                    List<String> hits = new ArrayList<>();
                    for (Line l : lines(s)) {
                        if (hits.size() == 3) break;
                        for (String w : content(l.text)) if (want.contains(w)) { hits.add("At " + Format.clock(l.at) + ": " + tidy(l.text)); break; }
                    }
                    return want.isEmpty() || hits.isEmpty() ? "Nothing about " + ask.topic + " came up in " + where + "."
                            : String.join(" ", hits);
                }
                default: {
                    // SUMMARY, and any kind not handled above, gets the summary followed by up to
                    // three key points.
                    StringBuilder b = new StringBuilder(n.summary);
                    for (int i = 0; i < Math.min(3, n.keyPoints.size()); i++) b.append(' ').append(n.keyPoints.get(i));
                    return b.toString();
                }
            }
        }

        private static String ending(String s) {
            // "Sam: send it" becomes "Sam: send it."; text already ending in . ! or ? is kept.
            return s.matches(".*[.!?]$") ? s : s + ".";
        }
    }

    // ------------------------------------------------------------------------ rules

    /** One sentence of the transcript and when it was said. */
    private static final class Line {
        /**
         * Time is interpolated within its segment by lines().
         */
        final double at;
        final String text;
        /**
         * True for every sentence of a segment whose text has any . ! or ?, telling question()
         * whether the recogniser punctuates.
         */
        final boolean punctuated;

        Line(double at, String text, boolean punctuated) { this.at = at; this.text = text; this.punctuated = punctuated; }
    }

    /**
     * Full and short month names; name() uses the list to reject a capitalised "May" or "Mar" as a
     * person.
     */
    private static final String MONTHS = "january|february|march|april|may|june|july|august|september|october|november|december"
            + "|jan|feb|mar|apr|jun|jul|aug|sep|sept|oct|nov|dec";
    private static final String DAYS = "monday|tuesday|wednesday|thursday|friday|saturday|sunday";

    /**
     * Case-insensitive and found anywhere in the sentence, so "so we agreed on Tuesday" is a
     * decision.
     */
    private static final Pattern DECISION = Pattern.compile("(?i)\\b(?:(?:we|they|i)(?: have|'ve| ve| had)? decided|(?:it's|it is|that's|that is|it was) decided|decided to"
            + "|(?:the )?decision (?:is|was)|(?:we|they)(?:'re| are| were)? (?:all )?agreed|we agree|agreed (?:to|on|that)|(?:we'll|we will|let's|lets) go with"
            + "|we're going with|we are going with|settled on|(?:we|they) settled|the plan is|(?:we|they) (?:chose|picked)|(?:we|they)(?:'ve| have) chosen"
            + "|(?:is|was|got|has been) approved|signed off|final answer|that's settled|it's settled|confirmed that)\\b");
    private static final Pattern SELF_ACTION = Pattern.compile("(?i)\\b(?:i'll|i will|i'm going to|i am going to|i'm gonna|let me)"
            + " (?!be |say |tell |admit |try |think |just |see |guess |bet |let |wait )(.+)");
    /**
     * Group 1 is everything after the obligation: "we need to book the room" captures "book the
     * room".
     */
    private static final Pattern GROUP_ACTION = Pattern.compile("(?i)\\b(?:we|you|someone|somebody|everyone|we all)"
            + " (?:need to|needs to|have to|has to|must|will need to|should make sure to)\\b (.+)");
    /**
     * "Action item: send the slides" captures "send the slides"; the optional "to" is dropped too.
     */
    private static final Pattern TODO = Pattern.compile("(?i)\\b(?:action items?|action points?|to ?dos?|next steps?|follow[- ]ups?)(?: is| are| for)?[:,]? (?:to )?(.+)");
    /**
     * Case-sensitive, so the owner must be written with a capital: "Sam and Priya will draft the
     * plan" gives Sam, Priya and "draft the plan". action() checks both names with name().
     */
    private static final Pattern OWNER_ACTION = Pattern.compile("\\b([A-Z][a-z]+)(?: and ([A-Z][a-z]+))?,? (?:will|'ll|is going to|is gonna|are going to"
            + "|needs to|need to|has to|have to|should|is to|promised to|offered to|agreed to|volunteered to|can you|could you|would you|please) (.+)");
    /**
     * Anchored at the start after any fillers; the lookahead leaves out "can you hear me" and the
     * like. "So, could you please send the deck" captures "send the deck".
     */
    private static final Pattern REQUEST = Pattern.compile("(?i)^(?:(?:so|okay|ok|and|um|uh),? )*(?:can|could|would|will) you (?:please )?"
            + "(?!hear|see|repeat|say|explain|tell me|clarify|believe|imagine|guess|speak)(.+)");
    /**
     * Takes an optional preposition with the time, so "by Friday", "end of the month", "March 3rd"
     * and "tomorrow" are each one match that action() lifts out whole.
     */
    private static final Pattern DUE = Pattern.compile("(?i)\\b(?:(?:by|before|until|no later than|on|for) (?:the )?)?(?:(?:next|this|end of(?: the)?) "
            + "(?:week|month|quarter|day|" + DAYS + ")|today|tonight|tomorrow|eod|" + DAYS
            + "|(?:" + MONTHS + ") \\d{1,2}(?:st|nd|rd|th)?|\\d{1,2}(?:st|nd|rd|th)? of (?:" + MONTHS + "))\\b");
    /**
     * Anchored: a question word plus a helper, an inverted helper plus a subject, or a bare "why"
     * at the start.
     */
    private static final Pattern QUESTION_START = Pattern.compile("(?i)^(?:(?:what|who|how|when|where|which|why) (?:is|are|was|were|do|does|did|will|would|should|can|could"
            + "|have|has|about|if|else|kind|time|much|many|long|often|happens|happened)\\b|(?:should|shall|could|can|would|will|do|does|did|is|are|was|were|have|has|isn't|aren't"
            + "|don't|doesn't|didn't|won't|shouldn't) (?:we|you|i|they|he|she|it|there|this|that|the|anyone|anybody|someone|everyone|our|my|your|a|an)\\b|why\\b)");
    /**
     * Uncertainty that marks a sentence as an open question even when it is not phrased as one.
     */
    private static final Pattern OPEN = Pattern.compile("(?i)\\b(?:i wonder (?:if|whether|what|how|why|who|when)|(?:not sure|unsure|unclear) (?:if|whether|what|how|who|when)"
            + "|open question|(?:we )?(?:still )?(?:need|have) to (?:figure out|work out|find out) (?:if|whether|what|how|who|when)|to be decided|tbd)\\b");
    private static final Pattern PERSON_BEFORE = Pattern.compile("\\b(?:[Tt]hanks|[Tt]hank you|[Aa]sk|[Aa]sked|[Tt]ell|[Tt]old|[Hh]i|[Hh]ello|[Hh]ey|[Oo]ver to|[Ww]ith|[Ff]rom"
            + "|[Pp]ing|[Cc]all|[Ee]mail|[Mm]essage|[Mm]eet|[Mm]et|[Tt]his is|I'm|I am|[Mm]y name is|[Ww]elcome),? ([A-Z][a-z]+)\\b");
    /**
     * A capitalised word before a speaking or doing verb, possessive allowed: "Sam said" gives
     * Sam.
     */
    private static final Pattern PERSON_AFTER = Pattern.compile("\\b([A-Z][a-z]+)(?:'s)? (?:said|says|thinks|thought|mentioned|asked|suggested|agreed|agrees|will"
            + "|is going to|can|could|wants|needs|has to|joined|presented|explained|pointed out|raised)\\b");

    /** Number rules in order; each match takes its span, so "$5" is money and not also a count. */
    private static final String[][] NUMBER_RULES = {
        {"money", "(?i)(?:[$€£¥] ?\\d[\\d,]*(?:\\.\\d+)?(?: ?(?:k|m|bn|thousand|million|billion)\\b)?"
                + "|\\b\\d[\\d,]*(?:\\.\\d+)?(?: (?:thousand|million|billion))? (?:dollars|euros|pounds|bucks|yen)\\b)"},
        {"percent", "(?i)\\b\\d+(?:\\.\\d+)? ?(?:%|percent\\b|per cent\\b)"},
        {"time", "(?i)\\b\\d{1,2}(?::\\d{2})? ?(?:(?:am|pm)\\b|a\\.m\\.|p\\.m\\.)|\\b\\d{1,2}:\\d{2}\\b"},
        {"date", "(?i)\\b(?:" + MONTHS + ") \\d{1,2}(?:st|nd|rd|th)?\\b|\\b\\d{1,2}(?:st|nd|rd|th)? of (?:" + MONTHS + ")\\b|\\b\\d{1,2}/\\d{1,2}(?:/\\d{2,4})?\\b"},
        {"year", "\\b(?:19|20)\\d{2}\\b"},
        {"duration", "(?i)\\b\\d+(?:\\.\\d+)? (?:seconds?|minutes?|mins|hours?|hrs|days?|weeks?|months?|years?|quarters?)\\b"},
        {"count", "(?i)\\b\\d[\\d,]*(?:\\.\\d+)?(?: (?:thousand|million|billion))?\\b"},
    };
    /**
     * Compiled once in NUMBER_RULES order, so index r in keyNumbers maps a match back to its kind.
     */
    private static final List<Pattern> NUMBER_PATTERNS = new ArrayList<>();
    static {
        for (String[] r : NUMBER_RULES) NUMBER_PATTERNS.add(Pattern.compile(r[1]));
    }

    /** Capitalised words that are not people. */
    private static final Set<String> NOT_NAMES = new HashSet<>(Arrays.asList(
            "I", "We", "You", "He", "She", "It", "They", "This", "That", "These", "Those", "There", "Here", "What", "Who",
            "Which", "When", "Where", "Why", "How", "Everyone", "Everybody", "Someone", "Somebody", "Nobody", "Anyone",
            "Anybody", "One", "Each", "All", "Both", "Some", "Most", "Then", "So", "And", "But", "Or", "Also", "Maybe",
            "Just", "Now", "Today", "Tomorrow", "Tonight", "Yesterday", "Ok", "Okay", "Yes", "Yeah", "No", "Well", "Let",
            "Please", "Thanks", "Hi", "Hello", "Hey", "Good", "Great", "Right", "Sure", "Next", "First", "Last", "Steer",
            "The", "A", "An", "If", "Our", "My", "Your", "Their", "His", "Her", "Its", "Team", "Guys", "Folks", "Sir",
            "Mr", "Mrs", "Ms", "Dr", "Because", "After", "Before", "Again", "Not", "Do", "Does", "Did", "Is", "Are",
            "Can", "Could", "Would", "Should", "Will", "Any", "Every", "Other", "Another", "Thank", "Actually", "Anyway",
            "English", "Internet", "God", "Christmas", "Easter", "Zoom", "Teams", "Slack", "Google", "Excel"));

    /** Common words that carry no topic. */
    private static final Set<String> STOP = new HashSet<>(Arrays.asList((
            "the and for are but not you all any can had her was one our out day get has him his how man new now old see two way"
            + " who boy did its let put say she too use that with have this will your from they know want been good much some time"
            + " very when come here just like long make many more only over such take than them well were what about after again"
            + " also back because before being both could does doing down each even every first going into it's i'm i'll don't"
            + " that's there's we're they're you're can't won't didn't isn't aren't let's okay yeah yes right think thing things"
            + " really actually maybe something anything everything nothing someone anyone everyone should would might must need"
            + " needs shall their there these those then through under until upon where which while whom whose why will with"
            + " within without yours ours mine other others same still sure than thanks thank lot lots kind sort got gonna"
            + " wanna said says saying going goes went done make made able look looks looked just well way ways people guys"
            + " today tomorrow week month year mean means said tell told talk talked talking let next last little bit quite"
            + " pretty probably definitely basically literally already always never ever yet another around across along"
            + " decided decide agree agreed question questions point points okay alright hello thanks meeting call minutes"
            + " monday tuesday wednesday thursday friday saturday sunday percent dollars").split(" ")));

    /** The notes for a session, built from its segments and bookmarks. */
    public static Notes notes(Session s) {
        // Runs every rule over the session and returns new Notes; it does not store them on the
        // session.
        Notes n = new Notes();
        List<Line> lines = lines(s);
        // No sentence at all leaves every list empty and only this summary.
        if (lines.isEmpty()) {
            n.summary = "Nothing was heard.";
            return n;
        }
        // Ordered set: recogniser speaker labels first, then names found in the text in first-seen
        // order, each once.
        Set<String> people = new LinkedHashSet<>();
        for (Segment seg : s.segments) if (seg.speaker != null && !seg.speaker.isEmpty()) people.add(seg.speaker);
        // One set serves three lists; the a:, d: and q: prefixes keep the lists apart while each
        // drops case-insensitive repeats.
        Set<String> seen = new HashSet<>();
        // Shared across sentences by keyNumbers, keyed on value and sentence.
        Set<String> numbers = new HashSet<>();
        for (Line l : lines) {
            Matcher m = PERSON_BEFORE.matcher(l.text);
            while (m.find()) if (name(m.group(1))) people.add(m.group(1));
            m = PERSON_AFTER.matcher(l.text);
            while (m.find()) if (name(m.group(1))) people.add(m.group(1));

            // People were taken from the raw text above, so a sentence that tidies to nothing
            // still adds names before being skipped.
            String said = tidy(l.text);
            if (said.isEmpty()) continue;
            // Matched on the raw text, since OWNER_ACTION needs the capitals tidy may change.
            Action act = action(l);
            if (act != null) {
                // "Sam and Priya" adds both owners as people.
                if (!act.who.isEmpty()) for (String w : act.who.split(" and ")) people.add(w);
                // The first action for a given task text is kept; later repeats, even with another
                // owner, are dropped.
                if (seen.add("a:" + act.what.toLowerCase(Locale.ROOT))) n.actions.add(act);
            }
            // A decision is never also listed as a question, and a sentence read as an action is
            // not one either; a decision can still be an action item.
            if (DECISION.matcher(l.text).find()) {
                if (seen.add("d:" + said.toLowerCase(Locale.ROOT))) n.decisions.add(said);
            } else if (act == null && question(l)) {
                // "We still need to work out whether…" stays a statement; a bare "what about the venue" gets its mark.
                String q = QUESTION_START.matcher(said).find() ? said.replaceFirst("[.!]$", "?") : said;
                if (seen.add("q:" + q.toLowerCase(Locale.ROOT))) n.questions.add(q);
            }
            // Numbers are found in the raw text, and the tidied sentence is kept as their context.
            keyNumbers(l.text, said, n.keyNumbers, numbers);
        }
        n.people.addAll(people);
        // Key points come after the lists above, and the summary last because it counts them.
        n.keyPoints.addAll(keyPoints(s, lines, n));
        n.summary = summary(s, lines, n);
        return n;
    }

    /** The notes as a markdown page: header, summary, lists, bookmarks and the transcript. */
    public static String markdown(Session s) {
        // Uses stored notes when the session has them, else builds them for this page only.
        Notes n = s.notes != null ? s.notes : notes(s);
        StringBuilder b = new StringBuilder();
        b.append("# ").append(s.title).append("\n\n");
        // Medium date and short time in the device's default locale and time zone, then the length
        // and the source.
        b.append(DateTimeFormatter.ofLocalizedDateTime(FormatStyle.MEDIUM, FormatStyle.SHORT).withLocale(Locale.getDefault())
                .format(Instant.ofEpochMilli(s.startedMs).atZone(ZoneId.systemDefault())))
                .append(" · ").append(Format.clock(s.duration)).append(" · ").append(s.source).append("\n\n");
        b.append(n.summary).append("\n");
        if (!n.people.isEmpty()) b.append("\n## People\n\n").append(String.join(", ", n.people)).append("\n");
        // section() writes nothing for an empty list, so empty headings never appear.
        section(b, "Key points", n.keyPoints, "- ");
        section(b, "Decisions", n.decisions, "- ");
        List<String> acts = new ArrayList<>();
        for (Action a : n.actions) acts.add(Format.action(a));
        // "- [ ] " renders each action item as an unticked checkbox.
        section(b, "Action items", acts, "- [ ] ");
        section(b, "Open questions", n.questions, "- ");
        List<String> nums = new ArrayList<>();
        for (KeyNumber k : n.keyNumbers) nums.add("**" + k.value + "** (" + k.kind + "): " + k.context);
        section(b, "Key numbers", nums, "- ");
        List<String> marks = new ArrayList<>();
        for (double at : s.bookmarks) {
            Segment seg = bookmarked(s, at);
            // Each bookmark shows its time and the segment it points at, when there is one.
            marks.add(Format.clock(at) + (seg == null ? "" : " — " + seg.text.trim()));
        }
        section(b, "Bookmarks", marks, "- ");
        List<String> said = new ArrayList<>();
        for (Segment seg : s.segments) said.add("**" + Format.clock(seg.start) + "** " + seg.text.trim());
        section(b, "Transcript", said, "");
        return b.toString();
    }

    private static void section(StringBuilder b, String heading, List<String> items, String bullet) {
        if (items.isEmpty()) return;
        b.append("\n## ").append(heading).append("\n\n");
        // With no bullet, two trailing spaces make a markdown line break, so transcript lines stay
        // separate without running into one paragraph.
        for (String i : items) b.append(bullet).append(i).append(bullet.isEmpty() ? "  \n" : "\n");
    }

    /** The transcript as sentences. A segment's sentences share its time span by length. */
    private static List<Line> lines(Session s) {
        List<Line> out = new ArrayList<>();
        for (Segment seg : s.segments) {
            String text = seg.text == null ? "" : seg.text.trim();
            if (text.isEmpty()) continue;
            // Checked once for the whole segment; every sentence split from it gets the same flag.
            boolean punctuated = text.matches("(?s).*[.!?].*");
            // The lookbehind splits after . ! or ? followed by whitespace, keeping the mark on its
            // sentence.
            String[] parts = text.split("(?<=[.!?])\\s+");
            int done = 0;
            for (String p : parts) {
                // Time grows with the characters before the sentence. Segment 10–20 s with "Hi
                // all. Budget is done." (23 chars): the first part is at 10 s, the second at 10 +
                // 10 × 8 / 23 ≈ 13.48 s. Math.max keeps an empty text from dividing by zero.
                double at = seg.start + (seg.end - seg.start) * done / Math.max(1, text.length());
                // The +1 counts the one whitespace character assumed between sentences.
                done += p.length() + 1;
                if (!p.trim().isEmpty()) out.add(new Line(at, p.trim(), punctuated));
            }
        }
        return out;
    }

    /** Drops hesitations, capitalises, and ends the sentence. */
    static String tidy(String text) {
        // Drops um, uhh, erm and hmm with a following comma or period, then collapses whitespace.
        String t = text.replaceAll("(?i)\\b(?:u+m+|u+h+|erm|hmm+)\\b[,.]?\\s*", "").replaceAll("\\s+", " ").trim();
        // Strips any run of opening fillers: "So, okay, we ship" becomes "we ship", then "We
        // ship." below.
        t = t.replaceFirst("(?i)^(?:(?:so|okay|ok|well|and|alright|all right|right|yeah)\\b,? )+", "").trim();
        // Text with no letter or digit left counts as empty, and callers skip it.
        if (t.isEmpty() || !t.matches(".*[A-Za-z0-9].*")) return "";
        t = Character.toUpperCase(t.charAt(0)) + t.substring(1);
        return t.matches("(?s).*[.!?]$") ? t : t + ".";
    }

    private static boolean name(String w) {
        // Exactly one capital then lower case, and not a listed common word, month or weekday, so
        // "Friday" and "May" are no people.
        return w.matches("[A-Z][a-z]+") && !NOT_NAMES.contains(w) && !w.toLowerCase(Locale.ROOT).matches(MONTHS + "|" + DAYS);
    }

    private static boolean question(Line l) {
        String t = tidy(l.text);
        // tidy keeps a question mark the recogniser put, so this is the reliable case.
        if (t.endsWith("?")) return true;
        if (OPEN.matcher(t).find()) return true;
        // Without punctuation from the recogniser, the opening words decide.
        return !l.punctuated && t.split(" ").length >= 3 && QUESTION_START.matcher(t).find();
    }

    /** An action item in this sentence, or null. */
    private static Action action(Line l) {
        // Rules are tried in order: a named owner, a request to the listener, then self, group and
        // to-do phrasing; only the named-owner rule fills who.
        String who = "";
        String what = null;
        Matcher m = OWNER_ACTION.matcher(l.text);
        // Walks all owner matches until one has real names: in "This will do, Sam will send it"
        // the first match fails on "This" and the second gives Sam.
        while (what == null && m.find()) {
            if (name(m.group(1)) && (m.group(2) == null || name(m.group(2)))) {
                who = m.group(1) + (m.group(2) == null ? "" : " and " + m.group(2));
                what = m.group(3);
            }
        }
        // A request names nobody, so who stays "".
        if (what == null && (m = REQUEST.matcher(l.text)).find()) what = m.group(1);
        if (what == null && ((m = SELF_ACTION.matcher(l.text)).find() || (m = GROUP_ACTION.matcher(l.text)).find()
                || (m = TODO.matcher(l.text)).find())) what = m.group(1);
        if (what == null) return null;
        String due = null;
        // Only the first time phrase is taken: "send the budget by Friday" gives due "by Friday"
        // and what "send the budget".
        Matcher d = DUE.matcher(what);
        if (d.find()) {
            due = d.group().trim();
            what = (what.substring(0, d.start()) + what.substring(d.end())).trim();
        }
        // Removes "please" and fillers, trailing punctuation and extra spaces from the task.
        what = what.replaceAll("(?i)\\b(?:please|u+m+|u+h+)\\b,?\\s*", "").replaceAll("[\\s,;:.!?]+$", "").replaceAll("\\s+", " ").trim();
        if (what.split(" ").length < 2) return null;
        return new Action(who, what, due, l.at);
    }

    private static void keyNumbers(String text, String context, List<KeyNumber> out, Set<String> seen) {
        // One flag per character of the raw text, marking spans already claimed by an earlier
        // rule.
        boolean[] taken = new boolean[text.length()];
        // Rule order decides the kind: money before percent before count, so a figure goes to its
        // most specific kind first.
        for (int r = 0; r < NUMBER_RULES.length; r++) {
            Matcher m = NUMBER_PATTERNS.get(r).matcher(text);
            while (m.find()) {
                boolean free = true;
                // Any overlap with a claimed span rejects the whole match. In "$5 million and
                // 20%", money takes "$5 million", percent "20%", and count's "5" and "20" fall
                // inside those spans.
                for (int i = m.start(); i < m.end(); i++) free &= !taken[i];
                if (!free) continue;
                for (int i = m.start(); i < m.end(); i++) taken[i] = true;
                String value = m.group().trim();
                // At most 12 numbers for the whole session, since out is the notes list; a
                // repeated value in the same sentence still claims its span but is not added
                // again.
                if (out.size() < 12 && seen.add(value.toLowerCase(Locale.ROOT) + "|" + context)) {
                    out.add(new KeyNumber(value, NUMBER_RULES[r][0], context));
                }
            }
        }
    }

    /** Lower-case topic words of a sentence. */
    private static List<String> content(String text) {
        // Drops digits and punctuation but keeps apostrophes, so "2024" vanishes and "Sam's
        // budget" yields "sam" and "budget"; words under three letters and common words are
        // dropped.
        List<String> out = new ArrayList<>();
        for (String w : text.toLowerCase(Locale.ROOT).replaceAll("[^a-z' ]+", " ").split(" ")) {
            w = w.replaceAll("^'+|'+$|'s$", "");
            if (w.length() >= 3 && !STOP.contains(w)) out.add(w);
        }
        return out;
    }

    private static Map<String, Integer> counts(List<Line> lines) {
        Map<String, Integer> tf = new HashMap<>();
        // Counts every occurrence in every sentence, repeats within one sentence included.
        for (Line l : lines) for (String w : content(l.text)) tf.merge(w, 1, Integer::sum);
        return tf;
    }

    /** The segment a bookmark points at: the one being said then, else the one just before. */
    private static Segment bookmarked(Session s, double at) {
        Segment best = null;
        // Keeps the last segment in list order that starts no later than half a second after the
        // bookmark; a bookmark before every segment falls back to the first one.
        for (Segment seg : s.segments) if (seg.start <= at + 0.5) best = seg;
        return best != null ? best : s.segments.isEmpty() ? null : s.segments.get(0);
    }

    /**
     * Bookmarked sentences first, then the sentences whose words come up most across the session,
     * in the order they were said. Questions are left to their own list.
     */
    private static List<String> keyPoints(Session s, List<Line> lines, Notes n) {
        Map<String, Integer> tf = counts(lines);
        Set<Line> marked = new HashSet<>();
        // Same rule as bookmarked() but over sentences; lines.get(0) is reached only from notes(),
        // which returns before this when there are no lines.
        for (double at : s.bookmarks) {
            Line best = null;
            for (Line l : lines) if (l.at <= at + 0.5) best = l;
            marked.add(best != null ? best : lines.get(0));
        }
        List<Line> pool = new ArrayList<>();
        // The pool holds bookmarked sentences and non-questions of at least four words.
        for (Line l : lines) if (marked.contains(l) || (!question(l) && tidy(l.text).split(" ").length >= 4)) pool.add(l);
        // A session of only short or question sentences scores all of them instead.
        if (pool.isEmpty()) pool.addAll(lines);
        Map<Line, Double> score = new HashMap<>();
        for (Line l : pool) {
            // Distinct words, so a word repeated inside the sentence scores once.
            Set<String> words = new HashSet<>(content(l.text));
            double sc = 0;
            // Each word's session count is capped at 6 so one word said often cannot carry a
            // sentence; tf has every word, as both come from content() over the same lines.
            for (String w : words) sc += Math.min(6, tf.get(w));
            // Dividing by √(words + 2) keeps long sentences from winning on length: budget (4),
            // launch (2) and slides (1) give 7 / √5 ≈ 3.13.
            sc /= Math.sqrt(words.size() + 2);
            if (DECISION.matcher(l.text).find()) sc += 0.5;
            if (l.text.matches(".*\\d.*")) sc += 0.5;
            // The large bonus puts every bookmarked sentence ahead of any scored one.
            if (marked.contains(l)) sc += 1000;
            score.put(l, sc);
        }
        List<Line> ranked = new ArrayList<>(pool);
        Collections.sort(ranked, (a, b) -> Double.compare(score.get(b), score.get(a)));
        // A quarter of the sentences, held between 3 and 8, but never fewer than the bookmarks: 40
        // sentences keep 8, 6 keep 3, and 12 bookmarks keep 12.
        int keep = Math.max(Math.min(8, Math.max(3, lines.size() / 4)), marked.size());
        List<Line> chosen = new ArrayList<>(ranked.subList(0, Math.min(keep, ranked.size())));
        // Back to spoken order after picking by score.
        Collections.sort(chosen, (a, b) -> Double.compare(a.at, b.at));
        List<String> out = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        for (Line l : chosen) {
            String t = tidy(l.text);
            // Repeats after tidying are dropped, so fewer points than keep can come out.
            if (!t.isEmpty() && seen.add(t.toLowerCase(Locale.ROOT))) out.add(t);
        }
        return out;
    }

    /** "A meeting of 4 minutes with Sam and Priya, mostly about budget, launch and hiring. 2 decisions and 1 action item." */
    private static String summary(Session s, List<Line> lines, Notes n) {
        double length = s.duration;
        // The longest segment end also counts, as fromJson restores duration without raising it.
        for (Segment seg : s.segments) length = Math.max(length, seg.end);
        String what = s.mode == Mode.WATCH ? "lecture or video" : s.mode == Mode.GAME ? "game" : "meeting";
        StringBuilder b = new StringBuilder("A ").append(what).append(" of ").append(Format.length(length));
        if (!n.people.isEmpty()) {
            // More than three people lists the first three and "and others".
            b.append(" with ").append(n.people.size() > 3 ? String.join(", ", n.people.subList(0, 3)) + " and others" : list(n.people));
        }
        Set<String> names = new HashSet<>();
        for (String p : n.people) names.add(p.toLowerCase(Locale.ROOT));
        Map<String, Integer> first = new LinkedHashMap<>();
        // Each content word's rank of first appearance, used to break ties below.
        for (Line l : lines) for (String w : content(l.text)) first.putIfAbsent(w, first.size());
        Map<String, Integer> tf = counts(lines);
        List<String> topics = new ArrayList<>();
        // A topic must come up at least twice and not be a person's name.
        for (String w : first.keySet()) if (tf.get(w) >= 2 && !names.contains(w)) topics.add(w);
        // Most frequent first, ties in the order the words were first said; the top three are
        // named.
        Collections.sort(topics, (x, y) -> tf.get(y) != tf.get(x).intValue() ? tf.get(y) - tf.get(x) : first.get(x) - first.get(y));
        if (!topics.isEmpty()) b.append(", mostly about ").append(list(topics.subList(0, Math.min(3, topics.size()))));
        b.append(". ");
        List<String> counted = new ArrayList<>();
        if (!n.decisions.isEmpty()) counted.add(GameKit.plural(n.decisions.size(), "decision"));
        if (!n.actions.isEmpty()) counted.add(GameKit.plural(n.actions.size(), "action item"));
        if (!n.questions.isEmpty()) counted.add(GameKit.plural(n.questions.size(), "open question"));
        // Counts only the lists that have entries: "2 decisions and 1 action item.", with the
        // first letter capitalised.
        b.append(counted.isEmpty() ? "No decisions or action items came up." : capital(list(counted)) + ".");
        return b.toString();
    }

    /** "a", "a and b", "a, b and c". */
    private static String list(List<String> items) {
        // Empty gives "", one item gives itself, more join with commas and a final "and".
        if (items.size() <= 1) return items.isEmpty() ? "" : items.get(0);
        return String.join(", ", items.subList(0, items.size() - 1)) + " and " + items.get(items.size() - 1);
    }

    private static String capital(String s) {
        // Upper-cases only the first character and leaves the rest as is.
        return s.isEmpty() ? s : Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    private static List<String> strings(JSONArray a) {
        List<String> out = new ArrayList<>();
        // optString gives "" for a missing entry, so the list length matches the array.
        for (int i = 0; i < a.length(); i++) out.add(a.optString(i));
        return out;
    }

    private static void addAll(List<String> to, JSONArray a) {
        // A missing array leaves the list as it was.
        if (a != null) to.addAll(strings(a));
    }
}
