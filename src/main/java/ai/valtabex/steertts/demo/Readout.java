package ai.valtabex.steertts.demo;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns facts about a notification into a short spoken script.
 */
final class Readout {

    private Readout() {}

    /** Calls from the same caller within this window count as repeats. */
    private static final long REPEAT_WINDOW = 15 * 60_000L;

    /** Cap one spoken message to a glanceable phone peek. */
    static final int MAX_CHARS = 300;

    /** Recent ring times per caller, lower-cased. */
    private static final Map<String, Deque<Long>> rings = new HashMap<>();

    /** "Email from {sender}." then the subject and the first sentence of the body. */
    public static Speech email(String from, String subject, String body) {
        String sender = clean(senderName(from));
        String topic = clean(subject);
        // Null or unspeakable senders read as "someone"; the digest check below then never
        // matches.
        if (sender.isEmpty()) {
            sender = "someone";
        }
        // a digest sender such as "3 new messages" is read as a count
        Matcher digest = Pattern.compile("(?i)^(\\d+) new (messages|emails)$").matcher(sender);
        // Only a sender that is wholly a count matches, e.g. "3 new messages" gives "You have 3
        // new emails." and the subject and body are not read.
        if (digest.find()) {
            return new Speech().add("You have " + digest.group(1) + " new emails.", null, null, 0);
        }
        // 150 ms pause after the lead, before the subject.
        Speech sp = new Speech().add("Email from " + sender + ".", null, null, 150);
        if (!topic.isEmpty()) {
            sp.add(cap(sentence(topic)), Expression.of(topic), null, 120);
        }
        // The raw subject, not the cleaned topic, is passed so a body that starts with the subject
        // text can be trimmed.
        String first = firstSentence(body, subject);
        if (!first.isEmpty()) {
            sp.add(first, Expression.of(first), null, 0);
        }
        return sp;
    }

    public static Speech email(String from, String subject) {
        return email(from, subject, null);
    }

    public static Speech battery(int percent, boolean charging) {
        // Only a charging phone at 100 or more gets the happy line; every other call, even a
        // charging one below 100, is read as low battery.
        if (charging && percent >= 100) {
            return new Speech().add("Your phone is fully charged.", Expression.HAPPY);
        }
        return new Speech()
                .add("Battery at " + percent + " percent. Time to charge.",
                        Expression.CONFIDENT.plus("low battery: clear", "loud", 0.3));
    }

    /** An incoming call; repeated calls from the same caller sound more pressing. */
    public static Speech call(String caller, String kind, int times) {
        // A null kind drops the word: "video" gives "Incoming video call from X.", null gives
        // "Incoming call from X."
        String kindWord = kind == null ? "" : kind.concat(" ");
        // Zero and negative counts read as a first call.
        if (times <= 1) {
            return new Speech().add("Incoming " + kindWord + "call from " + caller + ".", Expression.CONFIDENT);
        }
        if (times == 2) {
            return new Speech()
                    .add(caller + " is calling again.",
                            Expression.CONFIDENT.plus("again: more present", "loud", 0.5, "f0_med", 0.3));
        }
        // Three or more, e.g. 3 gives "for the third time".
        return new Speech()
                .add(caller + " is calling for the " + ordinal(times) + " time. It may be urgent.",
                        Expression.URGENT);
    }

    /** Collapse whitespace and cut at a word boundary past MAX_CHARS, ending with ", and more." */
    public static String cap(String s) {
        String flat = s.replaceAll("\\s+", " ").trim();
        if (flat.length() <= MAX_CHARS) {
            return flat;
        }
        // Last space at or before index 300; with none (-1) or only at 0 the cut is a hard 300.
        // The result can run past MAX_CHARS by the ", and more." suffix.
        int cut = flat.lastIndexOf(' ', MAX_CHARS);
        return flat.substring(0, cut > 0 ? cut : MAX_CHARS) + ", and more.";
    }

    private static String clean(String s) {
        if (s == null) {
            return "";
        }
        // Null becomes empty so callers can test isEmpty() without a null check.
        return Expression.speakable(s).trim();
    }

    /** A notification with title + body but no app-specific grammar. Speak the message itself. */
    public static Speech notice(String title, String text, String app) {
        Speech sp = new Speech();
        // The heading is not trimmed and is not passed through sentence() or cap().
        String heading = title == null ? null : Expression.speakable(title);
        String body = text == null ? null : cap(sentence(text));
        boolean hasHeading = heading != null && !heading.isEmpty();
        boolean hasBody = body != null && !body.isEmpty();
        // With neither a heading nor a body the Speech is empty and nothing is said.
        if (!hasHeading && !hasBody) {
            return sp;
        }
        // Without a heading the lead is just the app name.
        sp.add(hasHeading ? heading + ", on " + app + "." : app + ".",
                null, null, 150);
        if (hasBody) {
            // Mood is read from the raw text, not the capped sentence.
            sp.add(body, Expression.of(text), null, 0);
        }
        return sp;
    }

    /** "You missed a call from X."; an empty caller becomes "an unknown number". */
    public static Speech missedCall(String caller) {
        // A caller of only whitespace also counts as unknown.
        String who = (caller == null || caller.trim().isEmpty()) ? "an unknown number"
                : caller.trim();
        return new Speech().add("You missed a call from " + who + ".", Expression.CONFIDENT);
    }

    /**
     * Reads a thread as one Speech. Consecutive messages from the same sender are grouped;
     * on a follow-up, a lead of the form "{sender} on {app}." becomes "Then {sender}."
     */
    public static Speech conversation(List<String[]> thread, String where, String app,
                                      boolean multipleApps, String userName) {
        Speech sp = new Speech();
        int i = 0;
        boolean first = true;
        // Each entry is {sender, body}; senders are compared with equals(), so entry[0] must be
        // non-null.
        while (i < thread.size()) {
            String sender = thread.get(i)[0];
            List<String> bodies = new ArrayList<>();
            // Only adjacent runs merge: A, B, A gives three groups.
            while (i < thread.size() && thread.get(i)[0].equals(sender)) {
                bodies.add(thread.get(i)[1]);
                i++;
            }
            Speech msg = message(sender, where, app, bodies, multipleApps, userName);
            // first is cleared even when a group said nothing, so the next group still gets a
            // "Then" lead.
            if (!first && !msg.parts.isEmpty()) {
                Speech.Part lead = msg.parts.get(0);
                // Only a "{head} on {app}." lead is swapped. "X in Group on App." also matches and
                // loses the group name. Emoji, unreadable and "{app}." leads are kept.
                String leaded = lead.text.endsWith(" on " + app + ".")
                        ? "Then " + (Spoken.unspoken(sender) != null ? "Someone" : sender) + "."
                        : lead.text;
                // The Part is rebuilt so its mood, voice and pause are kept.
                msg.parts.set(0, new Speech.Part(leaded, lead.mood, lead.voice, lead.pauseAfterMs));
            }
            for (Speech.Part p : msg.parts) sp.parts.add(p);
            first = false;
        }
        return sp;
    }

    /**
     * The first sentence of an email body, without a repeated subject, cut to about 140
     * characters. Empty when too short to be worth reading.
     */
    public static String firstSentence(String body, String subject) {
        if (body == null) {
            return "";
        }
        String text = body.trim();
        // The subject is removed only as an exact, case-sensitive prefix of the trimmed body.
        if (subject != null && !subject.trim().isEmpty() && text.startsWith(subject.trim())) {
            text = text.substring(subject.trim().length());
        }
        text = Expression.speakable(text.replaceAll("\\s+", " ")).trim();
        // Under 12 characters after cleanup is not worth reading.
        if (text.length() < 12) {
            return "";
        }
        List<?> spans = TextClean.spans(text);
        if (!spans.isEmpty()) {
            // A span is {start, end}; only the first span is kept.
            int[] firstSpan = (int[]) spans.get(0);
            text = text.substring(firstSpan[0], firstSpan[1]);
        }
        if (text.length() > 140) {
            // 200 chars with the last space at 130 gives 130 chars plus "…". If the last space
            // falls at 40 or before, the cut is a hard 140.
            int cut = text.lastIndexOf(' ', 140);
            text = text.substring(0, cut > 40 ? cut : 140) + "\u2026";
        }
        return text;
    }

    /**
     * Reads one sender's consecutive messages: "{sender} on {app}." then the text. A single
     * emoji becomes "{sender} sent {emoji}."; text that can't be read is named, not read.
     */
    public static Speech message(String sender, String where, String app,
                                 List<String> rawBodies, boolean multipleApps, String userName) {
        Speech sp = new Speech();
        StringBuilder popped = new StringBuilder();
        String reactedWith = null;
        for (String raw : rawBodies) {
            String emoji = Expression.describeEmoji(raw);
            // A lone emoji is read as a reaction; emoji among several bodies are dropped.
            if (emoji != null && rawBodies.size() == 1) { reactedWith = emoji; continue; }
            if (emoji != null) continue;
            popped.append(popped.length() > 0 ? " " : "").append(sentence(raw));
        }
        // A sender that Spoken.unspoken flags becomes "Someone"; a flagged place name is dropped.
        if (sender != null && Spoken.unspoken(sender) != null) sender = "Someone";
        if (where != null && Spoken.unspoken(where) != null) where = null;
        // With no sender the app name stands in for the head.
        String head = sender == null ? app : (where != null ? sender + " in " + where : sender);

        if (reactedWith != null) {
            return sp.add(head + (sender == null ? ": " : " sent ") + reactedWith + ".");
        }
        String spoken = cap(popped.toString());
        // All bodies were emoji or empty.
        if (spoken.isEmpty()) return sp;   // nothing to read — say nothing
        String note = Spoken.unspoken(spoken);
        if (note != null) {
            String says = sender == null
                    ? "A message on " + app
                    : head + " sent a message on " + app;
            // "another language" is said generically; any other note is named twice.
            return sp.add(says + (note.equals("another language")
                    ? ", in a language I can't read yet."
                    : ", in " + note + ". I can't read " + note + " yet."));
        }
        // 180 ms pause between the lead and the text.
        sp.add(sender == null ? app + "." : head + " on " + app + ".", null, null, 180);
        StringBuilder facts = new StringBuilder();
        for (String body : rawBodies) facts.append(body).append(' ');  // mood is read from the raw bodies
        // A per-person voice is used only across several apps and only for a known sender.
        String ofSender = multipleApps && sender != null ? Voices.forPerson(sender, userName) : null;
        sp.add(spoken, Expression.of(facts.toString()), ofSender, 0);
        return sp;
    }

    /**
     * Clean a sender string for speech: an address like "news@mail.shop.example" becomes
     * "Shop"; a mail-provider address uses its local part instead.
     */
    public static String senderName(String from) {
        if (from == null) return "";
        String f = from.replaceAll("<[^>]*>", "").replace("\"", "").trim();   // drop <addr>, quotes
        Matcher m = Pattern.compile("^[\\w.+-]+@([\\w-]+\\.)*?([\\w-]+)\\.[a-z]{2,}(\\.[a-z]{2})?$")
                .matcher(f.toLowerCase(Locale.ROOT));
        if (m.find()) {
            String domain = m.group(2);   // "shop" from shop.example
            // a provider domain (gmail & co) is useless as a name — use the local part instead:
            // "first.last@gmail.com" -> "First Last"
            if (domain.matches("gmail|yahoo|outlook|hotmail|icloud|proton|protonmail"))
                domain = f.substring(0, f.indexOf('@')).replaceAll("[._-]+", " ");
            StringBuilder sb = new StringBuilder();
            for (String w : domain.trim().split(" +")) {
                if (w.isEmpty()) continue;
                // Only the first letter of each word is raised; the rest keeps its case.
                sb.append(sb.length() > 0 ? " " : "").append(Character.toUpperCase(w.charAt(0))).append(w.substring(1));
            }
            f = sb.toString();
        }
        return f;
    }

    /** Speakable text, capitalised, ending in a full stop unless it already ends a sentence. */
    public static String sentence(String s) {
        s = Expression.speakable(s);
        // Empty stays empty, with no full stop added.
        if (s.isEmpty()) return s;
        s = Character.toUpperCase(s.charAt(0)) + s.substring(1);
        char last = s.charAt(s.length() - 1);
        // Any other last character, an ellipsis included, gets a full stop.
        if (last != '.' && last != '!' && last != '?') s += ".";
        return s;
    }

    private static String ordinal(int n) {
        // 0 gives ""; above 6 the digits take "th", e.g. 7 gives "7th".
        switch (n) { case 0: return ""; case 1: return "first";
            case 2: return "second"; case 3: return "third"; case 4: return "fourth";
            case 5: return "fifth"; case 6: return "sixth"; default: return n + "th"; }
    }

    /** A reminder, timer or alarm; prefixed with "Reminder: " unless it already says what it is. */
    public static Speech reminder(String title, String text, String fallback) {
        String heading = clean(title);
        String body = clean(text);
        if (!heading.isEmpty()) {
            // A non-empty title replaces the fallback. When the title is empty the fallback must
            // be non-null, because it is lower-cased below.
            fallback = heading;
        }
        // A body equal to the heading, ignoring case, is not read twice.
        if (!body.isEmpty() && !body.equalsIgnoreCase(fallback)) {
            fallback = fallback + ": " + body;
        }
        String lower = fallback.toLowerCase(Locale.ROOT);
        // Checked in lower case, so "Timer done" and "Alarm" get no prefix.
        String lead = !lower.startsWith("reminder") && !lower.startsWith("timer") && !lower.startsWith("alarm")
                ? "Reminder: " : "";
        return new Speech()
                .add(sentence(lead.concat(fallback)),
                        Expression.CONFIDENT.plus("a reminder: clear", "rate", -0.1));
    }

    /** How many times this caller has rung within REPEAT_WINDOW, counting this one. */
    public static synchronized int ringCount(String caller, long now) {
        // Keyed in lower case, so "Mom" and "mom" share a history; caller must be non-null. Rings
        // at 0 and 10 min, then now at 20 min: the first is dropped, count 2.
        Deque<Long> times = rings.computeIfAbsent(caller.toLowerCase(Locale.ROOT), k -> new ArrayDeque<>());
        // Expiry trims from the front, so calls are expected in non-decreasing time order.
        while (!times.isEmpty() && now - times.peekFirst() > REPEAT_WINDOW) {
            times.pollFirst();
        }
        times.addLast(now);
        return times.size();
    }

    /** "{app}." then the title and the text, the text only when it doesn't repeat the title. */
    public static Speech update(String title, String text, String app) {
        String heading = clean(title);
        String body = clean(text);
        Speech sp = new Speech().add(app + ".", null, null, 150);
        if (heading.isEmpty()) {
            heading = body;
        } else if (!body.isEmpty() && !body.startsWith(heading)) {
            heading = heading + ". " + body;
        }
        // With both empty, an empty part follows the app lead.
        return sp.add(cap(sentence(heading)), Expression.of(heading));
    }
}
