package ai.valtabex.steertts.demo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Turns extracted text into speakable paragraphs and cuts paragraphs into sentences.
 *
 * <p>The private-use markers of {@link Narration} (emphasis and heading) pass through untouched.
 */
final class TextClean {
    private TextClean() {}

    /** A sentence longer than this is cut at a clause boundary. */
    private static final int LONGEST = 400;

    private static final Set<String> ABBREVIATIONS = new HashSet<>(Arrays.asList(
            "mr", "mrs", "ms", "dr", "st", "jr", "sr", "prof", "rev", "gen", "col", "capt", "lt",
            "sgt", "mt", "vs", "e.g", "i.e", "no", "fig", "vol", "ch", "pp", "approx", "inc",
            "ltd", "co", "cf", "op", "ft", "esq", "messrs", "mme", "mlle"));

    private static final Pattern BLANK_LINE = Pattern.compile("\\n[ \\t]*\\n");
    private static final Pattern GUTENBERG_START =
            Pattern.compile("(?i)^\\*{3}\\s*START OF (THE|THIS) PROJECT GUTENBERG.*");
    private static final Pattern GUTENBERG_END =
            Pattern.compile("(?i)^(\\*{3}\\s*END OF (THE|THIS) PROJECT GUTENBERG|END OF (THE )?PROJECT GUTENBERG'?S?\\b).*");

    /** Paragraphs of a text: blank lines separate them, and hard-wrapped lines are joined. */
    public static List<String> clean(String text) {
        String t = normalizeChars(text).replace("\r\n", "\n").replace('\r', '\n');
        List<String> out = new ArrayList<>();
        if (BLANK_LINE.matcher(t).find()) {
            for (String block : BLANK_LINE.split(t)) add(out, join(block.split("\n")));
            return out;
        }
        // No blank lines: every line is a paragraph, unless it runs on into a lower-case line.
        StringBuilder para = new StringBuilder();
        for (String line : t.split("\n")) {
            String l = line.trim();
            if (l.isEmpty()) continue;
            if (para.length() > 0 && !endsSentence(para) && Character.isLowerCase(l.charAt(0))) {
                glue(para, l);
                continue;
            }
            add(out, para.toString());
            para.setLength(0);
            para.append(l);
        }
        add(out, para.toString());
        return out;
    }

    /** One line of speech from a block of on-screen or web text. */
    public static String speakable(String text) {
        StringBuilder out = new StringBuilder();
        for (String line : normalizeChars(text).split("[\\r\\n]+")) {
            String l = line.trim();
            if (l.isEmpty()) continue;
            // A line without an ending of its own is closed before a new capitalised line.
            if (out.length() > 0 && !endsSentence(out) && !Character.isLowerCase(l.charAt(0)))
                out.append('.');
            if (out.length() > 0) out.append(' ');
            out.append(l);
        }
        return out.toString().replaceAll("[ \\t]+", " ").trim();
    }

    /** Sentence spans of a paragraph, [start, end) into it, without the surrounding spaces. */
    public static List<int[]> spans(String text) {
        List<int[]> out = new ArrayList<>();
        int n = text.length();
        int start = skipSpace(text, 0);
        // A heading reads as one piece, so its marker stays at the front of its only sentence.
        if (start < n && text.charAt(start) == Narration.HEAD) {
            span(out, text, start, n);
            return out;
        }
        int i = start;
        while (i < n) {
            char c = text.charAt(i);
            if (c != '.' && c != '!' && c != '?' && c != '\u2026') { i++; continue; }
            int j = i + 1;
            while (j < n && (terminal(text.charAt(j)) || closer(text.charAt(j)))) j++;
            if (j < n && Character.isWhitespace(text.charAt(j))) {
                int k = skipSpace(text, j);
                if (k < n && opens(text, k) && !(c == '.' && abbreviation(text, start, i))) {
                    span(out, text, start, j);
                    start = i = k;
                    continue;
                }
            }
            i = j;
        }
        if (start < n) span(out, text, start, n);
        return out;
    }

    /** Ligatures spelt out, odd spaces made plain, invisible and control characters dropped. */
    public static String normalizeChars(String s) {
        StringBuilder out = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '\uFB00': out.append("ff"); break;
                case '\uFB01': out.append("fi"); break;
                case '\uFB02': out.append("fl"); break;
                case '\uFB03': out.append("ffi"); break;
                case '\uFB04': out.append("ffl"); break;
                case '\uFB05': case '\uFB06': out.append("st"); break;
                case '\u2028': case '\u2029': out.append('\n'); break;
                case '\t': out.append(' '); break;
                case '\u00AD': case '\u200B': case '\u200C': case '\u200D': case '\u2060':
                case '\uFEFF': break;
                default:
                    if (c == '\n' || c == '\r') out.append(c);
                    else if (Character.isSpaceChar(c)) out.append(' ');
                    else if (!Character.isISOControl(c)) out.append(c);
            }
        }
        return out.toString();
    }

    /** A book's paragraphs without the distributor's header before the text and licence after it. */
    public static List<String> bookBody(List<String> paras) {
        int from = 0, to = paras.size();
        for (int i = 0; i < paras.size(); i++) {
            String p = Narration.display(paras.get(i));
            if (from == 0 && GUTENBERG_START.matcher(p).matches()) from = i + 1;
            else if (i >= from && GUTENBERG_END.matcher(p).matches()) { to = i; break; }
        }
        // Markers that leave nothing behind are not trusted.
        if (from >= to) return paras;
        return new ArrayList<>(paras.subList(from, to));
    }

    // -------------------------------------------------------------------------

    private static void add(List<String> out, String para) {
        String p = para.replaceAll("\\s+", " ").trim();
        if (speaks(p)) out.add(p);
    }

    /** Lines of one paragraph joined; a word hyphenated across a line break is made whole. */
    private static String join(String[] lines) {
        StringBuilder b = new StringBuilder();
        for (String line : lines) {
            String l = line.trim();
            if (!l.isEmpty()) glue(b, l);
        }
        return b.toString();
    }

    private static void glue(StringBuilder b, String l) {
        int n = b.length();
        if (n > 1 && b.charAt(n - 1) == '-' && Character.isLowerCase(b.charAt(n - 2))
                && Character.isLowerCase(l.charAt(0))) {
            b.setLength(n - 1);
        } else if (n > 0) {
            b.append(' ');
        }
        b.append(l);
    }

    private static boolean speaks(String s) {
        for (int i = 0; i < s.length(); i++) if (Character.isLetterOrDigit(s.charAt(i))) return true;
        return false;
    }

    private static boolean endsSentence(CharSequence s) {
        for (int i = s.length() - 1; i >= 0; i--) {
            char c = s.charAt(i);
            if (closer(c)) continue;
            return terminal(c) || c == ':' || c == ';';
        }
        return false;
    }

    private static boolean terminal(char c) {
        return c == '.' || c == '!' || c == '?' || c == '\u2026';
    }

    private static boolean closer(char c) {
        return c == '"' || c == '\'' || c == '\u201D' || c == '\u2019' || c == ')' || c == ']'
                || c == '\u00BB' || c == Narration.EM_OFF;
    }

    /** Whether a new sentence can begin at k: a capital or a digit, after any opening marks. */
    private static boolean opens(String s, int k) {
        while (k < s.length()) {
            char c = s.charAt(k);
            if (c == '"' || c == '\'' || c == '\u201C' || c == '\u2018' || c == '(' || c == '['
                    || c == '\u00AB' || c == Narration.EM_ON) { k++; continue; }
            return Character.isUpperCase(c) || Character.isDigit(c) || c == Narration.HEAD;
        }
        return false;
    }

    /** Whether the full stop at dot ends an abbreviation or an initial rather than a sentence. */
    private static boolean abbreviation(String s, int from, int dot) {
        int w = dot;
        while (w > from && !Character.isWhitespace(s.charAt(w - 1)) && s.charAt(w - 1) != '(') w--;
        String word = s.substring(w, dot);
        if (word.length() == 1 && Character.isUpperCase(word.charAt(0))) return true;
        return ABBREVIATIONS.contains(word.toLowerCase(Locale.ROOT));
    }

    private static int skipSpace(String s, int i) {
        while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
        return i;
    }

    /** Adds [from, to) trimmed, cut at clause boundaries when too long; nothing speakable is dropped. */
    private static void span(List<int[]> out, String s, int from, int to) {
        while (to > from && Character.isWhitespace(s.charAt(to - 1))) to--;
        from = skipSpace(s, from);
        while (to - from > LONGEST) {
            int cut = -1;
            for (String at : new String[]{"; ", ": ", ", ", " \u2014 ", " "}) {
                int k = s.lastIndexOf(at, from + LONGEST);
                if (k > from + 40) { cut = k + at.length(); break; }
            }
            if (cut < 0) break;
            piece(out, s, from, cut);
            from = skipSpace(s, cut);
        }
        piece(out, s, from, to);
    }

    private static void piece(List<int[]> out, String s, int from, int to) {
        while (to > from && Character.isWhitespace(s.charAt(to - 1))) to--;
        if (to > from && speaks(s.substring(from, to))) out.add(new int[]{from, to});
    }
}
