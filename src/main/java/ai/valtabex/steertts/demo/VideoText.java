/*
 * Turns video titles into short text for speech. It decodes HTML entities, removes bracketed tags,
 * hashtags, quality markers and any trailing part after a separator, then cuts the result to a
 * word limit. head, shortTitle and forms all build on spoken, and duration turns a count of
 * seconds into spoken words.
 */
package ai.valtabex.steertts.demo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

final class VideoText {
    public VideoText() {}

    public static String decode(String s) {
        // Named entities go first and &amp; goes last, so "&amp;lt;" ends as "&lt;" rather than
        // being decoded twice into "<".
        if (s == null || !s.contains("&")) return s;
        s = s.replace("&quot;", "\"").replace("&#39;", "'")
                .replace("&apos;", "'").replace("&lt;", "<").replace("&gt;", ">");
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("&#(\\d{2,6});").matcher(s);
        StringBuffer sb = new StringBuffer();
        while (m.find()) m.appendReplacement(sb, java.util.regex.Matcher.quoteReplacement(
                new String(Character.toChars(Integer.parseInt(m.group(1))))));
        m.appendTail(sb);
        return sb.toString().replace("&amp;", "&");
    }

    public static String duration(int seconds) {
        if (seconds < 60) return seconds + " seconds";
        // Adding 30 rounds to the nearest minute: 3629 becomes 3659, so h is 1 and m is 0, read as
        // "an hour"; 90 becomes 120, giving "2 minutes".
        int h = (seconds + 30) / 3600;
        int m = ((seconds + 30) % 3600) / 60;
        if (h == 0) return m == 1 ? "a minute" : m + " minutes";
        String hours = h == 1 ? "an hour" : h + " hours";
        return m == 0 ? hours : hours + " and " + m + " minute" + (m == 1 ? "" : "s");
    }

    public static List<String> forms(String title) {
        List<String> out = new ArrayList<>();
        String head = head(title);
        if (head != null) out.add(head);
        String whole = spoken(title, 8);
        // The whole title is added only when it differs from the head ignoring case, so forms
        // holds one or two entries, head first.
        if (!whole.isEmpty() && out.stream().noneMatch(v -> sameTitle(whole, v))) out.add(whole);
        return out;
    }

    public static String head(String title) {
        String clean = spoken(title.replaceAll("\\s+[–—]\\s+", " - "), 30);
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\s+(?:-|–|—|:)\\s+").matcher(clean);
        // Only the first spaced hyphen, dash or colon splits the title, and a head of one word, as
        // in "Adele - Hello", gives null.
        if (!m.find()) return null;
        String head = clean.substring(0, m.start()).trim();
        return head.split(" ").length >= 2 ? head : null;
    }

    public static String shortTitle(String title) {
        String head = head(title);
        return head != null ? head : spoken(title, 8);
    }

    public static String spoken(String title, int max) {
        // Entities are decoded before brackets are stripped, so brackets that were encoded are
        // stripped too; a part after a spaced bar, double slash or bullet is then dropped.
        title = decode(title).replaceAll("\\[[^\\]]*\\]|\\([^)]*\\)|【[^】]*】", " ")
                .replaceAll("#\\S+", " ")
                .replaceAll("(?i)\\b(?:official (?:music )?video|official audio|official trailer|lyric video|lyrics|full hd|4k|8k|hd|uhd|hdr|1080p|720p|2160p|\\d+ ?fps)\\b", " ");
        java.util.regex.Matcher tail = java.util.regex.Pattern.compile("\\s+(?:\\||//|•)\\s+").matcher(title);
        if (tail.find()) title = title.substring(0, tail.start());
        title = title.replaceAll("[^\\p{L}\\p{N} '\\-&,.:!?]", "").replaceAll("\\s+", " ").trim()
                .replaceAll("^[ \\-,.:]+|[ \\-,.:]+$", "");
        String[] parts = title.split(" ");
        return parts.length > max ? String.join(" ", Arrays.copyOf(parts, max)) : title;
    }

    static boolean sameTitle(String a, String b) {
        return b.equalsIgnoreCase(a);
    }

}
