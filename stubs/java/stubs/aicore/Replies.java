// Stand-in of the phone's on-device model service (the system app that holds Gemini Nano), a host
// program that is not rebuilt here: the plain rules it answers prompts with, in place of a model.
package stubs.aicore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Replies computed from the prompt's own words.
 * <ul>
 * <li>A prompt ending "They said: …" gets one line {@code action|argument|confidence}, chosen
 *     from the words said by the rules in {@link #choose};</li>
 * <li>one with "Question: …" gets WEB for what depends on the moment (today, news, weather,
 *     prices…), else the sentence of the passage ("Being read now, from …: ") that shares most
 *     words with the question, else a sentence naming the question's words;</li>
 * <li>one that starts "Summarise" gets the first three sentences of the text after its title;</li>
 * <li>anything else gets its own last line back.</li>
 * </ul>
 */
final class Replies {
    private Replies() {}

    private static final Pattern SENTENCE_END = Pattern.compile("(?<=[.!?])\\s+");
    private static final Pattern WORD = Pattern.compile("[a-z']+");
    private static final Pattern NOW = Pattern.compile(
            "\\b(today|tonight|now|current|latest|news|weather|forecast|prices?|scores?|email|messages?)\\b");
    private static final Set<String> STOP = new HashSet<>(Arrays.asList(("what when where which whom whose "
            + "does have about this that there their they them with from were will would could should tell "
            + "know steer into your").split(" ")));

    /** Word choices checked in order: a pattern on what was said and the line it gives. */
    private static final String[][] CHOICES = {
        {"\\bmusic\\b.*\\b(off|on|louder|softer|change)\\b|\\b(off|on|louder|softer|change)\\b.*\\bmusic\\b", "music|$1$2|85"},
        {"\\b(male|female)\\b.*\\bvoice\\b|\\bvoice\\b.*\\b(male|female)\\b", "setVoice|$1$2|85"},
        {"\\b(summar\\w*|recap|so far)\\b", "summarize||90"},
        {"\\b(pause|hold on|wait)\\b", "pause||90"},
        {"\\b(resume|continue|keep reading|carry on)\\b", "resume||90"},
        {"\\b(faster|speed up)\\b", "faster||90"},
        {"\\b(slower|slow down)\\b", "slower||90"},
        {"\\blouder\\b", "louder||85"},
        {"\\b(quieter|softer)\\b", "quieter||85"},
        {"\\b(skip|next)\\b", "next||85"},
        {"\\b(go back|previous)\\b", "back||85"},
        {"\\b(say that again|repeat)\\b", "repeatLast||85"},
        {"\\bhow long\\b|\\btime left\\b", "timeLeft||85"},
        {"\\bwhat time\\b", "time||90"},
        {"\\b(what day|date)\\b", "date||90"},
        {"\\bbattery\\b", "battery||90"},
        {"\\b(calendar|meeting)\\b", "calendar||85"},
        {"\\blast message\\b", "lastMessage||85"},
        {"\\b(open|show|go to|take me to)\\b.*\\bsettings\\b", "navigate|settings|85"},
        {"\\b(open|show|go to|take me to)\\b.*\\bvoices\\b", "navigate|voices|85"},
        {"\\b(open|show|go to|take me to)\\b.*\\bfree (books|classics)\\b", "navigate|freeBooks|85"},
        {"\\b(open|show|go to|take me to)\\b.*\\b(my books|reading list|library)\\b", "navigate|readingList|85"},
        {"^(?:read|play|find) (?:me )?(?:the book )?(.+)$", "findBook|$1|80"},
        {"\\bstop\\b", "stop||85"},
    };

    /** The reply to a prompt. */
    static String to(String prompt) {
        int said = prompt.lastIndexOf("\n\nThey said: ");
        if (said >= 0) return choose(prompt.substring(said + 13).trim());
        int question = prompt.lastIndexOf("\n\nQuestion: ");
        if (question >= 0) return answer(prompt.substring(0, question), prompt.substring(question + 12).trim());
        if (prompt.startsWith("Summarise")) {
            int title = prompt.indexOf("\n\nTitle: ");
            int text = title < 0 ? -1 : prompt.indexOf("\n\n", title + 9);
            return text < 0 ? "" : first(sentences(prompt.substring(text + 2)), 3);
        }
        String[] lines = prompt.trim().split("\n");
        return lines[lines.length - 1];
    }

    /** The first rule that the words match, else a question. */
    static String choose(String said) {
        String s = said.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9' ]+", " ").replaceAll(" +", " ").trim();
        for (String[] rule : CHOICES) {
            Matcher m = Pattern.compile(rule[0]).matcher(s);
            if (!m.find()) continue;
            String line = rule[1];
            for (int g = m.groupCount(); g >= 1; g--)
                line = line.replace("$" + g, m.group(g) == null ? "" : m.group(g));
            return line;
        }
        return "question||90";
    }

    /** WEB, the passage sentence sharing most words with the question, or the question's words. */
    static String answer(String before, String question) {
        String q = question.toLowerCase(Locale.ROOT);
        if (NOW.matcher(q).find()) return "WEB";
        List<String> words = new ArrayList<>();
        for (Matcher m = WORD.matcher(q); m.find(); )
            if (m.group().length() >= 4 && !STOP.contains(m.group()) && !words.contains(m.group())) words.add(m.group());
        int from = before.lastIndexOf("\n\nBeing read now, from \"");
        int start = from < 0 ? -1 : before.indexOf("\": ", from);
        String best = null;
        int most = 0;
        if (start >= 0) {
            for (String sentence : sentences(before.substring(start + 3))) {
                int hits = 0;
                for (String w : words) if (sentence.toLowerCase(Locale.ROOT).matches("(?s).*\\b" + w + "\\b.*")) hits++;
                if (hits > most) { most = hits; best = sentence; }
            }
        }
        if (best != null) return best;
        return words.isEmpty() ? "I'm not sure what you're asking."
                : "All I can say is that it's about " + String.join(", ", words) + ".";
    }

    static List<String> sentences(String text) {
        List<String> out = new ArrayList<>();
        for (String s : SENTENCE_END.split(text.trim())) if (!s.trim().isEmpty()) out.add(s.trim());
        return out;
    }

    static String first(List<String> sentences, int n) {
        return String.join(" ", sentences.subList(0, Math.min(n, sentences.size())));
    }

    /** The reply cut to the request's length maximum, counted in words. */
    static String cut(String reply, int maxWords) {
        String[] words = reply.split(" ");
        return maxWords <= 0 || words.length <= maxWords ? reply : String.join(" ", Arrays.copyOf(words, maxWords));
    }
}
