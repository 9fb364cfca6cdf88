/*
 * Turns arbitrary text into words a speech engine can read, through a fixed chain of string passes
 * in say(): everyday shorthand, character folding, links, phone numbers, dates, clock times,
 * money, numbers with Roman numerals, symbols and finally respellings. Each pass takes the whole
 * string and returns a rewritten one, so later passes see only what earlier ones left; digits that
 * a date, time or money pass has already turned into words can no longer be read as plain numbers.
 * Most passes run a compiled pattern through sub(), which hands each match to a Matcher-based
 * method and inserts its result literally. dayFirst is the only non-final static field and decides
 * how ambiguous numeric dates and slashed pairs are ordered; the tables and patterns are built
 * once when the class loads. unspoken() runs say() and, when nothing speakable is left, names a
 * language from the script of the letters.
 */
package ai.valtabex.steertts.demo;

import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Rewrites text into a form a speech engine reads aloud naturally: numbers,
 * dates, times, money, units, links, phone numbers, Roman numerals and
 * symbols are spelled out in words.
 */
final class Spoken {
    /**
     * Optional meridiem: an a or p with optional dots and spaces around it, then m, not followed
     * by another letter, so "3 p.m." and "3pm" match. Its one capturing group holds only the a or
     * p letter, which clock() compares ignoring case, and it adds one group to each pattern it is
     * appended to.
     */
    private static final String AMPM = "(?:\\s?([AaPp])\\.?\\s?[Mm]\\.?(?![A-Za-z]))";
    /**
     * One capturing group holding a weekday in full, in a short form or as an all-capital
     * three-letter form; every alternative has at least three letters, which weekday() relies on
     * when it takes a two-letter prefix.
     */
    private static final String DAY = "(Mon(?:day)?|Tue(?:s(?:day)?)?|Wed(?:nesday)?|Thu(?:r(?:s(?:day)?)?)?|Fri(?:day)?|Sat(?:urday)?|Sun(?:day)?|MON|TUE|WED|THU|FRI|SAT|SUN)";
    /**
     * One capturing group for a month name or abbreviation; every alternative has at least three
     * letters, which month() needs because it keys on the first three, so "Sep", "Sept" and
     * "September" all give 9.
     */
    private static final String MON = "(Jan(?:uary)?|Feb(?:ruary)?|Mar(?:ch)?|Apr(?:il)?|May|June?|July?|Aug(?:ust)?|Sep(?:t(?:ember)?)?|Oct(?:ober)?|Nov(?:ember)?|Dec(?:ember)?|JAN|FEB|MAR|APR|MAY|JUNE?|JULY?|AUG|SEPT?|OCT|NOV|DEC)";
    /**
     * One capturing group for numerals up to 3999 in standard form. Every part is optional, so it
     * can match an empty string; the patterns that use it put a lookahead for numeral letters in
     * front of it.
     */
    private static final String ROMAN = "(M{0,3}(?:CM|CD|D?C{0,3})(?:XC|XL|L?X{0,3})(?:IX|IV|V?I{0,3}))";
    /**
     * A plain alternation that REGNAL wraps in its own group; two-word entries such as "Juan
     * Carlos" match as one name before the numeral.
     */
    private static final String RULERS = "King|Queen|Pope|Emperor|Empress|Tsar|Czar|Tsarina|Prince|Princess|Duke|Duchess|Sultan|Louis|Henry|Charles|Elizabeth|George|Edward|William|Richard|James|John|Paul|Pius|Leo|Benedict|Gregory|Innocent|Clement|Urban|Boniface|Napoleon|Peter|Catherine|Mary|Philip|Frederick|Ludwig|Alexander|Nicholas|Ivan|Ramesses|Ptolemy|Constantine|Justinian|Otto|Rudolf|Ferdinand|Wilhelm|Gustav|Gustavus|Carl|Harald|Olav|Haakon|Christian|Felipe|Juan Carlos|Willem|Rama|Amenhotep|Thutmose|Selim|Mehmed|Suleiman|Murad|Victor Emmanuel|Stephen";
    /**
     * Non-capturing time-zone alternation matched after a spoken time in times(); everyday()
     * spells the same list inline inside a lookbehind.
     */
    static final String ZONES = "(?:[PECM][SD]?T|UTC|GMT|IST|BST|CET|CEST|AEST|JST|SGT)";

    /**
     * Evaluated once at class load from the default locale: day before month everywhere except
     * when the country is US. It is not final, so it can be set later; numericDate,
     * weekdayNumericDate and fraction read it on each call.
     */
    static boolean dayFirst = !"US".equals(Locale.getDefault().getCountry());

    /**
     * Only static methods; no instances are made.
     */
    private Spoken() {}

    /** Bracketed tags and short HTML-like tags that say(s, true) passes through unspoken. */
    private static final java.util.regex.Pattern MARKUP = java.util.regex.Pattern
        .compile("\\[[^\\]\\n]{1,40}\\]|</?[a-z]+[^<>\\n]{0,40}>");

    /** Brand names spelled the way they are pronounced. */
    private static final String[][] RESPELL = {{"\\bWhatsApp\\b", "What's App"}, {"\\biMessage(s?)\\b", "I Message$1"},
            {"(?i)\\blogins\\b", "log ins"}, {"(?i)\\blogin\\b", "log in"}, {"(?i)\\bGmail\\b", "G mail"},
            {"(?i)\\bPayPal\\b", "Pay Pal"}, {"(?i)\\bDoorDash\\b", "Door Dash"}, {"(?i)\\bWeChat\\b", "We Chat"},
            {"(?i)\\bCoinbase\\b", "Coin base"}, {"(?i)\\bXcode\\b", "X code"}, {"(?i)\\bnpm\\b", "N P M"},
            {"(?i)\\bGrubhub\\b", "Grub Hub"}, {"(?i)\\bTikTok\\b", "Tik Tok"}, {"(?i)\\bAirbnb\\b", "Air B and B"},
            {"(?i)\\bDuolingo\\b", "Duo lingo"}};

    /** say() that keeps markup: bracketed tags and short HTML-like tags pass
     *  through unchanged while the text between them is spoken. */
    public static String say(String s, boolean keepMarkup) {
        // A null or empty input yields an empty string rather than an exception.
        if (s == null || s.isEmpty()) return "";
        // Without markup handling the whole string goes through the plain pipeline.
        if (!keepMarkup) return say(s);
        java.util.regex.Matcher m = MARKUP.matcher(s);
        StringBuilder out = new StringBuilder();
        int last = 0;
        // Each markup match splits the text: the stretch before it is spoken on its own and the
        // tag is copied verbatim with a space on each side, so no pass can rewrite a tag or match
        // across one. A tag is at most about 40 characters and never spans a line; longer brackets
        // are spoken as ordinary text.
        while (m.find()) {
            out.append(say(s.substring(last, m.start()))).append(' ')
                .append(m.group()).append(' ');
            last = m.end();
        }
        // The text after the last tag, or the whole text when no tag was found.
        out.append(say(s.substring(last)));
        // The padding spaces around tags, and those left by empty segments, collapse to one, so a
        // tag between two words ends with exactly one space on each side.
        return out.toString().replaceAll(" {2,}", " ").trim();
    }

    /** Spells the text out for speech. */
    public static String say(String s) {
        // Same null and empty rule as the two-argument form.
        if (s == null || s.isEmpty()) return "";
        // everyday() runs before letters() has folded digits, so its shorthand patterns see the
        // raw text; every pass after letters() can assume ASCII digits and no diacritics.
        String t = everyday(s);
        t = letters(t);
        // Links go before phone numbers and numbers so that host names are spelled with "dot"
        // while their dots and digits are still intact; a URL keeps only its host, and its port
        // and path are dropped.
        t = links(t);
        // Phone numbers are claimed before dates and numbers, which would otherwise read their
        // groups as separate numbers, ranges or dates.
        t = phones(t);
        // Dates, then times, then money each turn their digits into words, so the general number
        // pass only sees digits none of them claimed.
        t = dates(t);
        t = times(t);
        t = amounts(t);
        // numbers() must precede symbols(), which turns a slash between word characters into a
        // space and would break "3/4" before the fraction pattern could read it.
        t = numbers(t);
        t = symbols(t);
        t = respell(t);
        // Final cleanup: runs of spaces or tabs shrink to one while newlines survive, spaces
        // before punctuation go, a run such as ", ;" keeps only its first mark, and leading spaces
        // and punctuation are removed; " , hello ." becomes "hello.".
        return t.replaceAll("[ \\t]{2,}", " ")
                .replaceAll(" +([,.;:!?])", "$1")
                .replaceAll("([,;:])(?:\\s*[,;:])+", "$1")
                .replaceAll("^[\\s,;:.]+", "")
                .trim();
    }

    /** Folds text to plain Latin characters: drops invisible format controls
     * and characters outside the basic plane, maps other digits to ASCII,
     * spells a few symbols and Greek letters, and strips diacritics. */
    public static String letters(String s) {
        // Walks by code point so a surrogate pair is seen as one character and stepped over in one
        // go.
        StringBuilder folded = new StringBuilder(s.length());
        int i = 0;
        while (i < s.length()) {
            int cp = s.codePointAt(i);
            i += Character.charCount(cp);
            // Anything outside the Basic Multilingual Plane, such as most emoji, becomes a space.
            if (cp > 0xFFFF) {
                folded.append(' ');
            } else if (Character.getType(cp) == Character.DECIMAL_DIGIT_NUMBER
                    && (cp < '0' || cp > '9')) {
                // A decimal digit from another script is replaced by its ASCII value, so an
                // Arabic-Indic four becomes '4' and the digit patterns later can read it.
                folded.append((char) ('0' + Character.getNumericValue(cp)));
            } else if (cp == 0x200B || cp == 0x200C || cp == 0x200D || cp == 0xFEFF
                    || cp == 0x00AD || cp == 0xFE0F || cp == 0x200E || cp == 0x200F
                    || (cp >= 0x202A && cp <= 0x202E)
                    || (cp >= 0x2066 && cp <= 0x2069)) {
                // The set covers zero-width space and joiners, the byte order mark, the soft
                // hyphen, a variation selector, and bidirectional marks, embeddings, overrides and
                // isolates.
                continue; // format controls are invisible and must not reach TTS
            } else if (Character.isSpaceChar(cp) || cp == '\t') {
                // Every Unicode space separator, including no-break spaces, becomes an ASCII
                // space; newlines are not space characters and pass through, which the
                // line-anchored Roman heading pattern depends on.
                folded.append(' ');
            } else {
                // The cast is lossless because code points above 0xFFFF were handled first.
                folded.append((char) cp);
            }
        }
        s = folded.toString();
        // Replacements run in array order, so the doubled section sign is read as "sections"
        // before the single sign is replaced. Letters such as ß, Æ, Ø, Ł and Þ are mapped here
        // because NFKD below gives no base letter for them; minus and hyphen variants become "-",
        // ratio and modifier colons become ":", and trademark and registered signs vanish.
        String[][] foldScalars = {
            {"\u2122", ""}, {"\u00AE", ""}, {"\u00A9", " copyright "}, {"\u2120", ""},
            {"\u00B2", "\u00B2"}, {"\u2116", " number "}, {"\u00A7\u00A7", " sections "}, {"\u00A7", " section "}, {"\u00B6", " "},
            {"\u00DF", "ss"}, {"\u1E9E", "SS"}, {"\u00C6", "Ae"}, {"\u00E6", "ae"}, {"\u0152", "Oe"}, {"\u0153", "oe"},
            {"\u00D8", "O"}, {"\u00F8", "o"}, {"\u0110", "D"}, {"\u0111", "d"}, {"\u0141", "L"}, {"\u0142", "l"},
            {"\u00DE", "Th"}, {"\u00FE", "th"}, {"\u00D0", "D"}, {"\u00F0", "d"}, {"\u0131", "i"}, {"\u014A", "Ng"}, {"\u014B", "ng"}, {"\u017F", "s"},
            {"\u2236", ":"}, {"\uA789", ":"}, {"\u2044", "/"}, {"\u2215", "/"}, {"\u2212", "-"}, {"\u2010", "-"},
            {"\u2011", "-"}, {"\u2012", "\u2013"}, {"\u2015", "\u2014"}, {"\u2032", "'"}, {"\u2033", "\""}, {"\u2018", "\u2018"}
        };
        for (String[] pair : foldScalars) s = s.replace(pair[0], pair[1]);
        // Superscript two and three after a letter or digit are read as "squared" and "cubed" here
        // because NFKD below would turn them into plain 2 and 3. The micro sign or mu before m, g,
        // s, l or L becomes "micro", and Ω after a digit becomes "ohms", both before the Greek
        // table, which would read them as "mu" and "omega".
        s = s.replaceAll("(?<=[0-9a-zA-Z])\u00B2", " squared")
             .replaceAll("(?<=[0-9a-zA-Z])\u00B3", " cubed")
             .replaceAll("[\u00B5\u03BC](?=(m|g|s|l|L)\\b)", "micro")
             .replaceAll("(?<=\\d)\\s?\u03A9", " ohms");
        String[][] greek = {
            {"\u03B1","alpha"},{"\u03B2","beta"},{"\u03B3","gamma"},{"\u03B4","delta"},
            {"\u03B5","epsilon"},{"\u03B6","zeta"},{"\u03B7","eta"},{"\u03B8","theta"},
            {"\u03B9","iota"},{"\u03BA","kappa"},{"\u03BB","lambda"},{"\u03BC","mu"},
            {"\u03BD","nu"},{"\u03BE","xi"},{"\u03C0","pi"},{"\u03C1","rho"},
            {"\u03C3","sigma"},{"\u03C2","sigma"},{"\u03C4","tau"},{"\u03C5","upsilon"},
            {"\u03C6","phi"},{"\u03C7","chi"},{"\u03C8","psi"},{"\u03C9","omega"},
            {"\u0393","gamma"},{"\u0394","delta"},{"\u0398","theta"},{"\u039B","lambda"},
            {"\u03A0","pi"},{"\u03A3","sigma"},{"\u03A6","phi"},{"\u03A8","psi"},{"\u03A9","omega"}
        };
        // Each Greek letter is padded with spaces so its name does not run into neighbouring
        // letters: "Δx" becomes " delta x".
        for (String[] g : greek) s = s.replace(g[0], " " + g[1] + " ");
        // Vulgar fractions become digit fractions with a leading space so the fraction pattern in
        // numbers() can read them, also as mixed numbers: "2½" becomes "2 1/2" and later "2 and a
        // half".
        s = s.replace("\u00BD", " 1/2").replace("\u00BC", " 1/4").replace("\u00BE", " 3/4")
             .replace("\u2153", " 1/3").replace("\u2154", " 2/3");
        // NFKD splits accented letters into a base letter and combining marks, which are then
        // dropped, so "café" becomes "cafe"; it also turns compatibility forms such as full-width
        // letters into plain ones. Letters of other scripts are then blanked, which is what lets
        // unspoken() find text with nothing left to say, and a fraction slash produced by NFKD
        // from a fraction not listed above, such as one eighth, becomes "/".
        s = java.text.Normalizer.normalize(s, java.text.Normalizer.Form.NFKD)
                .replaceAll("\\p{M}+", "");
        // Letters of non-Latin scripts become spaces.
        s = s.replaceAll("[\\p{L}&&[^\\p{IsLatin}]]+", " ")
             // Underscores used as emphasis around words are removed.
             .replaceAll("(?<=[\\w?!.,;:\u2019'])_+(?!\\w)|(?<!\\w)_+(?=[\\w\u201C\u2018'\"])", "")
             .replace("\u2044", "/");
        return s;
    }

    /** Replace links (URLs, emails, domains, handles, hashtags) with speakable forms. */
    private static final java.util.regex.Pattern URL = java.util.regex.Pattern.compile(
        "(?i)\\b(?:https?://|www\\.)([a-z0-9.-]+\\.[a-z]{2,})(?::\\d+)?(/[^\\s<>\"]*)?");

    /**
     * Speaks only the host of a URL match; the scheme, port and path are dropped, and the padding
     * spaces keep the result apart from neighbouring words.
     */
    static String urlHost(java.util.regex.Matcher m) {
        return " " + host(m.group(1)) + " ";
    }
    /**
     * The local part and the domain are captured separately; the domain needs a final label of at
     * least two letters.
     */
    private static final java.util.regex.Pattern EMAIL = java.util.regex.Pattern.compile(
        "(?i)\\b([a-z0-9._%+-]+)@([a-z0-9-]+(?:\\.[a-z0-9-]+)*\\.[a-z]{2,})\\b");
    /**
     * A bare domain with one of the listed top-level labels; the lookahead rejects a candidate
     * that is followed, through dots and word characters, by "@".
     */
    private static final java.util.regex.Pattern DOMAIN = java.util.regex.Pattern.compile(
        "(?i)\\b([a-z0-9-]{2,}(?:\\.[a-z0-9-]{2,})*)\\.(com|org|net|io|ai|co|in|uk|edu|gov|app|dev|me|info|us|ca|de|fr|au)\\b(?![.\\w]*@)");
    /**
     * An @ not preceded by a word character or another @, so the @ inside an e-mail address is not
     * read as a handle.
     */
    private static final java.util.regex.Pattern HANDLE = java.util.regex.Pattern.compile(
        "(?<![\\w@])@([A-Za-z0-9_]{2,30})\\b");
    /**
     * The & in the lookbehind keeps character references such as "&#x27;" from being taken as
     * hashtags; a tag must start with a letter.
     */
    private static final java.util.regex.Pattern HASHTAG = java.util.regex.Pattern.compile(
        "(?<![\\w#&])#([A-Za-z][A-Za-z0-9_]{1,40})\\b");

    public static String links(String s) {
        // URLs go first so their hosts are not matched again by DOMAIN, and e-mail goes before
        // DOMAIN and HANDLE so an address's domain and @ are consumed as one unit.
        s = sub(s, URL, Spoken::urlHost);
        // Punctuation in the local part is spoken, so "first.last" becomes "first dot last",
        // followed by "at" and the spoken domain.
        s = sub(s, EMAIL, m -> " " + m.group(1).replace(".", " dot ")
            .replace("_", " underscore ").replace("-", " dash ").replace("+", " plus ")
            + " at " + host(m.group(2)) + " ");
        s = sub(s, DOMAIN, m -> host(m.group(0)));
        // "@some_name" is read "at some name".
        s = sub(s, HANDLE, m -> "at " + m.group(1).replace("_", " "));
        // Underscores become spaces and a capital after two lower-case letters starts a new word,
        // so "#summerVibes" becomes "hashtag summer Vibes"; a capital after only one lower-case
        // letter stays joined.
        s = sub(s, HASHTAG, m -> "hashtag " + m.group(1).replace("_", " ")
            .replaceAll("(?<=\\p{Ll}{2})(?=\\p{Lu}\\p{Ll})", " "));
        return s;
    }

    private static String host(String h) {
        return h.toLowerCase(Locale.ROOT).replaceFirst("^www\\.", "")
            .replaceFirst("^m\\.", "").replace("-", " ").replace(".", " dot ")
            .replaceFirst(" dot ai$", " dot A I");
    }

    // === phone numbers, read digit by digit in groups ===
    private static final Pattern PHONE = Pattern.compile(
        "(?<![\\w.,/:-])(\\+\\d{1,3}[\\s.-]?)?(?:\\(\\d{2,4}\\)[\\s.-]?|\\d{2,5}[\\s.-])\\d{3,5}(?:[\\s.-]\\d{3,5})?(?![\\w,/:-]|[.,]\\d)");
    /**
     * A plus, a country code of one to three digits, at most one separator, then six to twelve
     * unbroken digits.
     */
    private static final Pattern PLUS_PHONE = Pattern.compile("(?<![\\w])\\+\\d{1,3}[\\s.-]?\\d{6,12}\\b");

    public static String phones(String s) {
        // The shaped pattern goes first with the checks in phoneNumber(); the compact
        // international form catches what is left. Results are words, so the second pattern cannot
        // re-match text the first one produced.
        s = sub(s, PHONE, Spoken::phoneNumber);
        return sub(s, PLUS_PHONE, m -> phone(m.group()));
    }

    /** Only digit runs shaped like a phone number are read as one. */
    static String phoneNumber(Matcher m) {
        String s = m.group();
        // Counts only digits, so separators and parentheses do not matter; outside 9 to 13 digits
        // the text is returned as found for later passes.
        int count = s.replaceAll("\\D", "").length();
        if (count >= 9 && count <= 13) {
            // A number with a country code or parentheses counts as a phone number without further
            // checks.
            boolean plain = m.group(1) == null && !s.contains("(");
            String[] parts = s.trim().split("[\\s.-]+");
            // A plain run needs three or more groups, a hyphen, or two groups of five digits:
            // "98765 43210" is read as a phone number, while "1234 56789" is returned unchanged.
            if (!plain || parts.length >= 3 || s.contains("-")
                    || parts.length == 2 && parts[0].length() == 5 && parts[1].length() == 5)
                return phone(s);
        }
        return s;
    }

    /**
     * A leading plus is spoken as "plus"; the rest is split on spaces, dots, parentheses and
     * hyphens, each group is read digit by digit, and groups are joined with commas so the engine
     * pauses: "+1 (415) 555-0100" becomes "plus one, four one five, five five five, zero one zero
     * zero".
     */
    private static String phone(String s) {
        StringBuilder sb = new StringBuilder();
        String rest = s.trim();
        if (rest.startsWith("+")) {
            sb.append("plus ");
            rest = rest.substring(1);
        }
        for (String part : rest.split("[\\s.()-]+")) {
            if (part.isEmpty()) continue;
            // A group longer than five digits is cut by groups(), so ten unbroken digits are read
            // as three, three and four.
            if (part.length() > 5) {
                for (String group : groups(part)) sb.append(digits(group)).append(", ");
            } else {
                sb.append(digits(part)).append(", ");
            }
        }
        // The trailing comma is dropped and the result padded with spaces.
        return " " + sb.toString().replaceAll(", $", "") + " ";
    }

    /** Spells out common abbreviations, arrows, bullets and math symbols. */
    public static String symbols(String s) {
        // "w/o" is tried before "w/" so it is not read as "with o". A street suffix after a
        // capitalised word, at the end of the text or before a comma, semicolon or newline, is
        // marked with "@@", a dot before a following comma or semicolon is dropped, and the marker
        // is expanded, all before the "@" rules below: "Main St., Springfield" becomes "Main
        // Street, Springfield". Arrows become "to" or "from", and bullets, middle dots and pipes
        // become commas.
        s = s.replaceAll("\\bw/o\\b", "without")
             .replaceAll("\\bw/(?=\\s?\\w)", "with ")
             .replaceAll("\\bb/c\\b", "because")
             .replaceAll("(?i)\\ba\\.k\\.a\\.?|\\baka\\b", "also known as")
             .replaceAll("\\bvs\\b\\.?", "versus")
             .replaceAll("\\bapprox\\b\\.?", "approximately")
             // street suffixes at the end of an address
             .replaceAll("(?<=\\b[A-Z][a-z]{2,20}) (St|Ave|Rd|Blvd|Ln)(\\.?)(?=\\s*(?:$|[,;\\n]))",
                         " $1@@$2")
             .replaceAll("@@\\.(?=\\s*[,;])", "@@")
             .replace("St@@", "Street").replace("Ave@@", "Avenue").replace("Rd@@", "Road")
             .replace("Blvd@@", "Boulevard").replace("Ln@@", "Lane")
             .replaceAll("\\btsps?\\b\\.?", "teaspoon")
             .replaceAll("\\btbsps?\\b\\.?", "tablespoon")
             .replaceAll("\\bMt\\.(?=\\s+[A-Z])", "Mount")
             .replaceAll("\\bFt\\.(?=\\s+[A-Z])", "Fort")
             .replaceAll("\\s*[\u2192\u21D2\u2794\u27F6]\\s*", " to ")
             .replaceAll("\\s*[\u2190\u21D0]\\s*", " from ")
             .replaceAll("\\s*[\u2022\u00B7\u2023\u25AA\u25CF\u25E6|\u00A6]\\s*", ", ")
             .replaceAll("^,\\s*", "")
             .replaceAll("[\u2713\u2714\u2611]", " ")
             .replaceAll("[\u2605\u2606\u2717\u2718\u2715]", " ");
        // Math signs and the degree sign left over by numbers(), which has already read those
        // between digits or after a number, are read as words. Below, a % after whitespace or at
        // the start becomes "percent", since a % right after a number was read by the unit pass,
        // and a slash between word characters becomes a space.
        for (String[] p : new String[][] {
                {"\u00B1", " plus or minus "}, {"\u2248", " about "}, {"\u2260", " is not "},
                {"\u2264", " at most "}, {"\u2265", " at least "}, {"\u00D7", " times "},
                {"\u00F7", " divided by "}, {"\u00B0", " degrees "} })
            s = s.replace(p[0], p[1]);
        // Free-standing @, + and = are spoken as words; stray markup characters become spaces.
        s = s.replaceAll("(?<=\\s|^)@(?=\\s)", "at")
             .replaceAll("(?<=\\w)@(?=\\w)", " at ")
             .replaceAll("(?<=\\s|^)\\+(?=\\s)", "plus")
             .replaceAll("(?<=\\s|^)=(?=\\s)", "equals")
             .replaceAll("(?<=\\s|^)%", "percent")
             .replaceAll("[_\\\\^{}]+", " ")
             .replaceAll("(?<=\\w)/(?=\\w)", " ")
             .replaceAll("(?<=\\s|^)#(?=\\s|$)", "");
        return s;
    }

    /** Everyday shorthand rewritten before the general passes. */
    public static String everyday(String s) {
        // A minus before or after the dollar sign becomes "minus $", so the money pass later reads
        // "-$5" as "minus five dollars"; the lookbehind skips a hyphen that joins a word to the
        // amount.
        s = s.replaceAll("(?<![\\w$])-\\$(?=\\d)", "minus \\$")
             .replaceAll("\\$-(?=\\d)", "minus \\$");
        // Letter-prefixed codes such as "AB-12345" are read character by character.
        s = sub(s, java.util.regex.Pattern.compile("\\b([A-Z]{1,3})-(\\d{4,8})\\b"),
                m -> chars(m.group(1)) + " " + chars(m.group(2)));
        // Spoon measures after a number.
        s = sub(s, java.util.regex.Pattern
                .compile("(?<![/\\d.])\\b(\\d+(?:\\.\\d+)?)\\s*tbsps?\\b"),
                m -> m.group(1) + (m.group(1).equals("1") ? " tablespoon" : " tablespoons"));
        // Only exactly "1" is singular, so "1.5 tsp" gives "1.5 teaspoons". A number right after a
        // slash, digit or dot cannot start a match, so "1/2 tsp" is left for the fraction pass and
        // symbols(), which gives "teaspoon".
        s = sub(s, java.util.regex.Pattern
                .compile("(?<![/\\d.])\\b(\\d+(?:\\.\\d+)?)\\s*tsps?\\b"),
                m -> m.group(1) + (m.group(1).equals("1") ? " teaspoon" : " teaspoons"));
        // After "at", "by", "from", "until", "till" or "@", a four-digit 24-hour time gets a colon
        // so times() reads it: "by 0930" becomes "by 09:30" and later "nine thirty".
        s = sub(s, java.util.regex.Pattern
                .compile("(?i)\\b(at|by|from|until|till|@)\\s+([01]\\d|2[0-3])([0-5]\\d)\\b"),
                m -> m.group(1) + " " + m.group(2) + ":" + m.group(3));
        // A spaced slash after a time zone is a comma, between numbers before an
        // equals sign it divides, and elsewhere it means "or".
        s = s.replaceAll("(?<=\\b(?:[PECM][SD]?T|UTC|GMT|IST|BST|CET|CEST|AEST|JST|SGT))\\s+/\\s+", ", ")
             .replaceAll("(?<=\\d)\\s+/\\s+(?=\\d[^=\\n]*=)", " divided by ")
             .replaceAll("(?<=\\S)\\s+/\\s+(?=\\S)", " or ");
        // "a 5k", "my 10k": the number in words followed by K.
        s = sub(s, java.util.regex.Pattern
                .compile("(?i)\\b(a|the|my|your|his|her|our|their|this|first|next)\\s+(\\d{1,2})k\\b(?![\\d.,])"),
                Spoken::thousandK);
        // Lists of set scores such as "6-4, 7-6(5)": each pair read as two numbers.
        s = sub(s, java.util.regex.Pattern
                .compile("\\b[0-7]-[0-7](?:\\(\\d{1,2}\\))?(?:,\\s*[0-7]-[0-7](?:\\(\\d{1,2}\\))?)+\\b\\)?"),
                m -> m.group().replaceAll("([0-7])-([0-7])", "$1 $2")
                        .replaceAll("\\((\\d+)\\)", " ($1)"));
        // Percent ranges use "to".
        s = s.replaceAll("%\\s?[-\u2013]\\s?(?=\\d)", "% to ")
             // A parenthesis glued to a word gets a space before it.
             .replaceAll("(?<=\\w)\\((?=\\w)", " (")
             // Results shorthand: "X d. Y" means X defeated Y.
             .replaceAll("(?<=\\b[A-Z][a-z]{1,20}) d\\. (?=[A-Z])", " defeated ")
             .replaceAll("\\bYoY\\b", "year over year")
             .replaceAll("\\bQoQ\\b", "quarter over quarter")
             .replaceAll("\\bERR(?=[!:])", "error");
        // Long dashed numbers are read only by their last four digits.
        s = sub(s, java.util.regex.Pattern
                .compile("#?\\b\\d{3,}(?:-\\d{3,}){2,}\\b"),
                m -> {
                    // Hyphens are removed and only the last four digits are read, each on its own;
                    // the pattern needs at least nine digits, so the substring is in range.
                    // Because everyday() runs before phones(), a hyphenated run of three or more
                    // groups of at least three digits is read this way rather than as a phone
                    // number.
                    String all = m.group().replaceAll("\\D", "");
                    return "number ending in " + chars(all.substring(all.length() - 4));
                });
        return s;
    }

    /**
     * "my 10k" becomes "my ten K"; the group has one or two digits, so parsing cannot overflow.
     */
    static String thousandK(java.util.regex.Matcher m) {
        return m.group(1) + " " + cardinal(Integer.parseInt(m.group(2))) + " K";
    }

    /** Codes, account and order numbers: digits read in groups. */
    static String hashNumbers(java.util.regex.Matcher m) {
        // Used for CODE matches: group 1 is the keyword, group 2 the separators and filler words,
        // group 3 the digits with inner hyphens. Fewer than four digits in all leaves the match
        // for the number pass.
        if (m.group(3).replace("-", "").length() < 4)
            return m.group(); // short numbers are read normally
        StringBuilder out = new StringBuilder();
        // Each hyphen-separated part is read digit by digit in groups, and the parts are joined by
        // commas.
        for (String part : m.group(3).split("-"))
            out.append(out.length() > 0 ? ", " : "").append(spaced(part));
        // A "#" or "no"/"no." between keyword and digits is spoken as "number": "order #12345678"
        // becomes "order number one two three four, five six seven eight" once spaces are
        // collapsed.
        return m.group(1) + m.group(2).replace("#", " number ").replaceAll("(?i)\\bno\\b\\.?", "number") + out;
    }

    /**
     * Handles NUMBER_SIGN matches: "No. 42" becomes "number 42" for the number pass, while four or
     * more digits are spelled out, so "#2024" becomes "number two zero two four".
     */
    static String numberWord(Matcher m) {
        String n = m.group(1);
        return "number " + (n.length() >= 4 ? spaced(n) : n);
    }

    // === dates: spell the date out so TTS cannot read it as digit-math ===
    static final String[] MONTHS = {"January","February","March","April","May","June",
        "July","August","September","October","November","December"};
    /**
     * Ordered Monday first; weekday() returns the first name that starts with the given two
     * letters.
     */
    private static final String[] DAYS = {"Monday","Tuesday","Wednesday","Thursday","Friday","Saturday","Sunday"};

    /** year-month-day */
    private static final java.util.regex.Pattern ISO = java.util.regex.Pattern.compile(
        "\\b(\\d{4})-(\\d{1,2})-(\\d{1,2})(?![\\d-])");
    /** numeric dates separated by / . or -, month or day first by locale */
    private static final java.util.regex.Pattern NUMERIC = java.util.regex.Pattern.compile(
        "(?<![\\d/.])(\\d{1,2})([/.-])(\\d{1,2})\\2(\\d{4}|\\d{2})(?![\\d/.]|\\.\\d)");
    /** weekday followed by a numeric day and month */
    private static final java.util.regex.Pattern DAY_MD = java.util.regex.Pattern.compile(
        "\\b" + DAY + "\\.?,?\\s+(\\d{1,2})/(\\d{1,2})(?![\\d/])");
    /** March 3  /  March 3rd */
    private static final java.util.regex.Pattern MONTH_DAY = java.util.regex.Pattern.compile(
        "\\b" + MON + "\\.?\\s+(\\d{1,2})(?:st|nd|rd|th)?(?![\\d:.]\\d|\\d|:)\\b");
    /** 29th of May / 29 May */
    private static final java.util.regex.Pattern DAY_MONTH = java.util.regex.Pattern.compile(
        "(?<![\\d.,/])(\\d{1,2})(?:st|nd|rd|th)?\\s+(?:of\\s+)?" + MON + "\\b\\.?");
    /** month name before a four-digit year */
    private static final java.util.regex.Pattern MONTH_YEAR = java.util.regex.Pattern.compile(
        "\\b" + MON + "\\.?\\s+(?=\\d{4}\\b)");

    /**
     * Accepts a month from 1 to 12 and a day from 1 to 31, the same day bound for every month.
     */
    private static boolean valid(int m, int d) { return m >= 1 && m <= 12 && d >= 1 && d <= 31; }

    /**
     * Month name, then the ordinal day; m must already have passed valid().
     */
    private static String date(int m, int d) {
        return MONTHS[m - 1] + " " + ordinal(d);
    }

    /**
     * Year-first dates: "2024-03-05" becomes "March fifth, twenty twenty four"; a pair outside
     * valid() leaves the match unchanged for later passes.
     */
    static String isoDate(java.util.regex.Matcher x) {
        int y = Integer.parseInt(x.group(1));
        int mo = Integer.parseInt(x.group(2));
        int da = Integer.parseInt(x.group(3));
        return valid(mo, da) ? date(mo, da) + ", " + year(y) : x.group();
    }

    static String numericDate(java.util.regex.Matcher x) {
        int a = Integer.parseInt(x.group(1));
        int b = Integer.parseInt(x.group(3));
        String yr = x.group(4);
        if (x.group(2).equals(".") && yr.length() == 2) return x.group(); // dotted with a two-digit year: not a date
        int y = Integer.parseInt(yr);
        // Two-digit years pivot at 50: "49" is 2049 and "50" is 1950.
        if (yr.length() == 2) y += (y < 50 ? 2000 : 1900);
        // A first number above 12 can only be a day; when both are 12 or less dayFirst decides,
        // and when only the second exceeds 12 the order stays month first. With dayFirst false
        // "03/04/25" reads "March fourth, twenty twenty five"; with it true, "April fourth"
        // becomes "March"… that is, "April third, twenty twenty five".
        int mo = a, da = b;
        if (a > 12 || (b <= 12 && dayFirst)) { mo = b; da = a; } // day first
        return valid(mo, da) ? date(mo, da) + ", " + year(y) : x.group();
    }

    /**
     * "Fri 3/4": the two numbers are ordered by dayFirst, swapped if the chosen month is above 12,
     * and the weekday is given in full, so with dayFirst true this gives "Friday, April third".
     */
    static String weekdayNumericDate(java.util.regex.Matcher x) {
        int a = Integer.parseInt(x.group(2));
        int b = Integer.parseInt(x.group(3));
        int mo = dayFirst ? b : a;
        int da = dayFirst ? a : b;
        if (mo > 12) { int swap = mo; mo = da; da = swap; }
        return valid(mo, da) ? weekday(x.group(1)) + ", " + date(mo, da) : x.group();
    }

    /**
     * "Mar 3rd" becomes "March third"; the pattern's lookahead keeps "May 3:00" and "May 3.5" out.
     */
    static String monthDay(java.util.regex.Matcher x) {
        int mo = month(x.group(1)), da = Integer.parseInt(x.group(2));
        return valid(mo, da) ? date(mo, da) : x.group();
    }

    /**
     * "29th of May" becomes "the twenty ninth of May".
     */
    static String dayMonth(java.util.regex.Matcher x) {
        int da = Integer.parseInt(x.group(1));
        int mo = month(x.group(2));
        return valid(mo, da) ? "the " + ordinal(da) + " of " + MONTHS[mo - 1] : x.group();
    }

    static String monthYear(java.util.regex.Matcher x) {
        // Only the month name is normalised, "Sept 2024" to "September 2024"; the year is left for
        // the number pass, which reads a four-digit year with year().
        int mo = month(x.group(1));
        return MONTHS[mo - 1] + " ";
    }

    private static int month(String token) {
        // Keys on the first three letters, which every MON alternative has; a key that matches no
        // month falls back to January.
        String key = token.substring(0, 3).toLowerCase(Locale.ROOT);
        for (int i = 0; i < 12; i++)
            if (MONTHS[i].toLowerCase(Locale.ROOT).startsWith(key)) return i + 1;
        return 1;
    }

    /**
     * A weekday is expanded only when a digit, a month, "the" or "at" follows, so a bare "Sun" or
     * "Wed" in ordinary prose stays as written.
     */
    private static final java.util.regex.Pattern WEEKDAY = java.util.regex.Pattern.compile(
        "\\b" + DAY + "\\b\\.?(?=,?\\s+(?:\\d|" + MON + "|the\\b|at\\b))");
    static String weekdayOnly(java.util.regex.Matcher m) { return weekday(m.group(1)); }
    private static String weekday(String token) {
        // Two letters are enough to tell the days apart, "Tu" from "Th" and "Sa" from "Su"; a
        // token that matches none is returned unchanged.
        String key = token.substring(0, 2).toLowerCase(Locale.ROOT);
        for (String d : DAYS)
            if (d.toLowerCase(Locale.ROOT).startsWith(key)) return d;
        return token;
    }

    /**
     * ISO goes first so a year-first date is read whole before the shorter numeric patterns try
     * its parts; MONTH_DAY goes before DAY_MONTH, and WEEKDAY runs last so a weekday before a date
     * already spelled out is still expanded.
     */
    public static String dates(String s) {
        s = sub(s, ISO, Spoken::isoDate);
        s = sub(s, NUMERIC, Spoken::numericDate);
        s = sub(s, DAY_MD, Spoken::weekdayNumericDate);
        s = sub(s, MONTH_DAY, Spoken::monthDay);
        s = sub(s, DAY_MONTH, Spoken::dayMonth);
        s = sub(s, MONTH_YEAR, Spoken::monthYear);
        // dayMonth() adds its own "the", so "the 5th of May" would read "the the fifth of May";
        // this collapses the pair when a single word and "of" follow.
        s = s.replaceAll("(?i)\\b(the) the (?=\\w+ of )", "$1 ");
        return sub(s, WEEKDAY, Spoken::weekdayOnly);
    }

    // === times, as the clock reads them ===
    private static final java.util.regex.Pattern CLOCK = java.util.regex.Pattern.compile(
        "(?<![\\d:.,])([01]?\\d|2[0-3]):([0-5]\\d)(?::([0-5]\\d))?(?![\\d:])" + AMPM + "?");
    /**
     * The meridiem is required here, so a bare decimal such as "7.30" stays a number.
     */
    private static final java.util.regex.Pattern DOT_CLOCK = java.util.regex.Pattern.compile(
        "(?<![\\d:.,])(1[0-2]|0?[1-9])\\.([0-5]\\d)" + AMPM);
    /**
     * "7pm" or "11 a.m."; the lookbehind keeps the hour from being the tail of a longer number or
     * a decimal.
     */
    private static final java.util.regex.Pattern HOUR_AMPM = java.util.regex.Pattern.compile(
        "(?<![\\d:.,])(1[0-2]|0?[1-9])" + AMPM);
    // Clock ranges such as 11-2pm or 4:15-4:50 p.m.
    private static final java.util.regex.Pattern CLOCK_RANGE = java.util.regex.Pattern.compile(
        "(?<![\\d:.,])(1[0-2]|0?[1-9])(?::([0-5]\\d))?\\s?[-\u2013\u2014]\\s?"
        + "(1[0-2]|0?[1-9])(?::([0-5]\\d))?" + AMPM);

    /** Durations written as 4h30m or 4 h 30 min. */
    private static final java.util.regex.Pattern HM = java.util.regex.Pattern.compile(
        "(?<![\\w.])(\\d{1,2})\\s?h\\s?(\\d{1,2})\\s?m(?:in)?\\b");

    /** Weekday ranges such as Mon-Fri. */
    private static final java.util.regex.Pattern DAY_RANGE = java.util.regex.Pattern.compile(
        "\\b" + DAY + "\\.?\\s?[-\u2013\u2014]\\s?" + DAY + "\\b\\.?");

    static String timeRange(java.util.regex.Matcher m) {
        // "11-2pm" becomes "eleven to two pee em" and "4:15-4:50 p.m." becomes "four fifteen to
        // four fifty pee em"; the meridiem is spoken once, after the end of the range, and missing
        // minutes count as zero.
        int h1 = Integer.parseInt(m.group(1));
        int mn1 = m.group(2) == null ? 0 : Integer.parseInt(m.group(2));
        int h2 = Integer.parseInt(m.group(3));
        int mn2 = m.group(4) == null ? 0 : Integer.parseInt(m.group(4));
        return cardinal(h1) + (mn1 == 0 ? "" : " " + minutes(mn1)) + " to "
            + clock(h2, mn2, m.group(5));
    }

    /**
     * "Mon-Fri" becomes "Monday to Friday".
     */
    static String dayRange(java.util.regex.Matcher m) {
        return weekday(m.group(1)) + " to " + weekday(m.group(2));
    }

    static String hourDuration(java.util.regex.Matcher m) {
        // "4h30m" becomes "four hours thirty minutes"; hour and minute words are singular only for
        // exactly 1.
        int h = Integer.parseInt(m.group(1));
        int mi = Integer.parseInt(m.group(2));
        return cardinal(h) + (h == 1 ? " hour " : " hours ")
            + cardinal(mi) + (mi == 1 ? " minute" : " minutes");
    }

    /** h:mm:ss without a meridiem is a duration; everything else is a clock time. */
    static String timeOrDuration(java.util.regex.Matcher m) {
        // "1:05:30" becomes "one hour, five minutes and thirty seconds", while "14:30" goes to
        // clock() and becomes "two thirty pee em".
        int h = Integer.parseInt(m.group(1));
        int mi = Integer.parseInt(m.group(2));
        String ampm = m.group(4);
        if (m.group(3) != null && ampm == null)
            return duration(h, mi, Integer.parseInt(m.group(3)));
        return clock(h, mi, ampm);
    }

    static String clockMatch(java.util.regex.Matcher m) {
        // DOT_CLOCK groups are the hour, the minutes and the meridiem letter.
        return clock(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), m.group(3));
    }

    static String clockHour(java.util.regex.Matcher m) {
        // HOUR_AMPM has no minutes, so zero is passed.
        return clock(Integer.parseInt(m.group(1)), 0, m.group(2));
    }

    private static String minutes(int mi) {
        // Minutes below ten get a spoken "oh": 5 gives "oh five".
        return mi < 10 ? "oh " + cardinal(mi) : cardinal(mi);
    }

    private static String duration(int h, int mi, int sec) {
        // Zero parts are left out, a comma joins hours to minutes and "and" joins seconds to what
        // came before; when every part is zero, "zero seconds" is returned, so the result is never
        // empty.
        StringBuilder sb = new StringBuilder();
        if (h > 0) sb.append(cardinal(h)).append(h == 1 ? " hour" : " hours");
        if (mi > 0)
            sb.append(sb.length() > 0 ? ", " : "").append(cardinal(mi)).append(mi == 1 ? " minute" : " minutes");
        if (sec > 0 || sb.length() == 0)
            sb.append(sb.length() > 0 ? " and " : "").append(cardinal(sec)).append(sec == 1 ? " second" : " seconds");
        return sb.toString();
    }

    /** Reads a clock time. Without a meridiem, hours 1 to 12 read plainly
     *  ("three o'clock", "three fifteen"); hour 0 and hours from 13 are
     *  turned into a twelve-hour time with "ay em" or "pee em". */
    public static String clock(int h, int mi, String ampm) {
        // The meridiem argument is the single letter captured by AMPM.
        boolean pm;
        if (ampm != null) {
            pm = ampm.equalsIgnoreCase("p");
        } else {
            // Hours 1 to 12 without a meridiem are read as they stand, so 12:00 is "twelve
            // o'clock".
            if (h != 0 && h < 13)
                return cardinal(h) + (mi == 0 ? " o'clock" : " " + minutes(mi));
            // Hour 0 and hours from 13 get a meridiem from the hour itself: 0:05 gives "twelve oh
            // five ay em" and 18:00 gives "six pee em".
            pm = h >= 12;
        }
        // Hours 0 and 12 both become 12; with a given meridiem a 24-hour hour is still reduced, so
        // "15:00 pm" reads "three pee em".
        int hh = h % 12;
        if (hh == 0) hh = 12;
        return cardinal(hh)
            + (mi == 0 ? "" : " " + minutes(mi))
            + (pm ? " pee em" : " ay em");
    }

    public static String times(String s) {
        // Ranges are read before single times so "11-2pm" is not split into a bare "11" and "two
        // pee em"; weekday ranges and h/m durations follow.
        s = sub(s, CLOCK_RANGE, Spoken::timeRange);
        s = sub(s, DAY_RANGE, Spoken::dayRange);
        s = sub(s, HM, Spoken::hourDuration);
        // Remaining dashes between times become "to".
        s = s.replaceAll("(\\d:\\d\\d(?:\\s?[AaPp]\\.?\\s?[Mm]\\.?)?)\\s?[-\u2013\u2014]\\s?(?=\\d)", "$1 to ")
             .replaceAll("(?<![\\d:.])(\\d{1,2})\\s?[-\u2013\u2014]\\s?(?=\\d{1,2}(?:[:.]\\d\\d)?\\s?[AaPp]\\.?\\s?[Mm]\\b)",
                         "$1 to ")
             // a dash after a meridiem also becomes "to"
             .replaceAll("([AaPp]\\.?[Mm]\\.?)\\s?[-\u2013\u2014]\\s?(?=\\d)", "$1 to ");
        // After the dash rewrites, the remaining colon times; h:mm:ss without a meridiem is spoken
        // as a duration.
        s = sub(s, CLOCK, Spoken::timeOrDuration);
        s = sub(s, DOT_CLOCK, Spoken::clockMatch);
        // Bare hours with a meridiem come last, once the forms with minutes are gone.
        s = sub(s, HOUR_AMPM, Spoken::clockHour);
        // A time zone after a spoken time is read by region name or letter by letter.
        return sub(s, java.util.regex.Pattern.compile("(?<=pee em|ay em) (" + ZONES + ")\\b"),
                m -> " " + zone(m.group(1)));
    }

    private static String zone(String s) {
        // Two- or three-letter zones made of P, E, C or M, an optional S or D, and T are read by
        // region: "EST" gives "Eastern", "PDT" "Pacific", "CT" "Central". Anything else, such as
        // "UTC" or "CET", is spelled letter by letter.
        int region = "PECM".indexOf(s.charAt(0));
        if (s.length() <= 3 && s.endsWith("T") && region >= 0 && !s.equals("CET") && !s.equals("EET")
                && !s.equals("MET"))
            return new String[] {"Pacific", "Eastern", "Central", "Mountain"}[region];
        return chars(s);
    }

    // === money, as sentences ===
    private static final String AMOUNT = "(\\d{1,3}(?:,\\d{3})+|\\d+)(?:\\.(\\d+))?";
    /**
     * Group holding a scale suffix such as "k", "M", "bn" or "crore", which scaleWord() turns into
     * a word.
     */
    private static final String SCALE = "(?:\\s?(k|K|m|M|mn|bn|b|B|million|billion|trillion"
        + "|thousand|lakh|lakhs|crore|crores|cr)\\b\\.?)?";

    /**
     * Maps a currency symbol or code to four words: major singular, major plural, minor singular,
     * minor plural. An empty minor word means decimals are read with "point" instead of as a minor
     * amount.
     */
    private static final java.util.Map<String, String[]> CURRENCY = new java.util.HashMap<>();
    static {
        // All dollar symbols and codes share this one array.
        String d[] = {"dollar", "dollars", "cent", "cents"};
        for (String s : new String[] {"$", "US$", "USD", "A$", "AU$", "AUD", "C$", "CA$", "CAD", "NZ$", "S$", "SGD", "HK$"})
            CURRENCY.put(s, d);
        CURRENCY.put("\u20AC", new String[] {"euro", "euros", "cent", "cents"});
        CURRENCY.put("EUR", CURRENCY.get("\u20AC"));
        CURRENCY.put("\u00A3", new String[] {"pound", "pounds", "penny", "pence"});
        CURRENCY.put("GBP", CURRENCY.get("\u00A3"));
        String rupee[] = {"rupee", "rupees", "paisa", "paise"};
        // "Rs." and "Rs" are both keys because the money pattern may or may not include the dot.
        for (String s : new String[] {"\u20B9", "Rs.", "Rs", "INR", "rs.", "Rs.", "\u20A8"})
            CURRENCY.put(s, rupee);
        // Yen, won and bitcoin have no minor unit here.
        CURRENCY.put("\u00A5", new String[] {"yen", "yen", "", ""});
        CURRENCY.put("JPY", CURRENCY.get("\u00A5"));
        CURRENCY.put("\u20A9", new String[] {"won", "won", "", ""});
        CURRENCY.put("\u20BD", new String[] {"ruble", "rubles", "kopek", "kopeks"});
        CURRENCY.put("\u20B1", new String[] {"peso", "pesos", "centavo", "centavos"});
        CURRENCY.put("\u20BA", new String[] {"lira", "lira", "kurus", "kurus"});
        CURRENCY.put("\u20A6", new String[] {"naira", "naira", "kobo", "kobo"});
        CURRENCY.put("\u20BF", new String[] {"bitcoin", "bitcoin", "", ""});
        // The cent sign is its own major unit, so "50 ¢" reads "fifty cents".
        CURRENCY.put("\u00A2", new String[] {"cent", "cents", "", ""}); // ¢
    }

    /** $1.2M -> "one point two million dollars" (one → singular, rest plural) */
    private static final java.util.regex.Pattern MONEY_BEFORE = java.util.regex.Pattern.compile(
        "(US\\$|AU?\\$|CA?\\$|NZ\\$|S\\$|HK\\$|\\$|\u20AC|\u00A3|\u20B9|\u20A8|\u00A5|\u20A9|\u20BD|\u20B1|\u20BA|\u20A6|\u20BF"
        + "|\\bRs\\.?|\\b(?:USD|EUR|GBP|INR|JPY|AUD|CAD|SGD)\\b)\\s?" + AMOUNT + SCALE);
    /** 180 USD, 500 EUR, 1,000 \u00A2 */
    private static final java.util.regex.Pattern MONEY_AFTER = java.util.regex.Pattern.compile(
        "(?<![\\w.])" + AMOUNT + SCALE + "\\s?(USD|EUR|GBP|INR|JPY|AUD|CAD|SGD|\u00A2|\u20AC)(?![\\w])");

    private static String money(String sym, String whole, String frac, String scale) {
        // The symbol is trimmed before lookup, and any symbol without an entry is read as dollars.
        String[] c = CURRENCY.get(sym.trim());
        if (c == null) c = CURRENCY.get("$");
        // The whole part is parsed with its thousands commas removed.
        long n = Long.parseLong(whole.replace(",", ""));
        // With a scale the unit is always plural and decimals are read digit by digit: "$1.2M"
        // gives "one point two million dollars".
        if (scale != null) // "1.2 million dollars", digit by digit when fractional
            return (frac != null ? cardinal(n) + " point " + digits(frac) : cardinal(n))
                + " " + scaleWord(scale) + " " + c[1];
        // Exactly two decimal places with a minor unit are read as a second amount: "$3.50" gives
        // "three dollars and fifty cents", "$0.99" "ninety nine cents" and "$1.00" "one dollar".
        if (frac != null && !c[2].isEmpty() && frac.length() == 2) {
            int cents = Integer.parseInt(frac);
            if (n == 0) return cardinal(cents) + " " + (cents == 1 ? c[2] : c[3]);
            String major = cardinal(n) + " " + (n == 1 ? c[0] : c[1]);
            return cents == 0 ? major : major + " and " + cardinal(cents) + " " + (cents == 1 ? c[2] : c[3]);
        }
        // Other decimals, and currencies without a minor unit, use "point": "¥1.5" gives "one
        // point five yen"; only a whole amount of exactly one is singular.
        return (frac != null ? cardinal(n) + " point " + digits(frac) : cardinal(n))
            + " " + (n == 1 && frac == null ? c[0] : c[1]);
    }

    private static String scaleWord(String s) {
        // Case is ignored, so "M" and "m" both give "million"; the SCALE suffixes not listed,
        // namely crore, crores and cr, reach the default.
        String l = s.toLowerCase(Locale.ROOT);
        switch (l) {
            case "k": case "thousand": return "thousand";
            case "m": case "mn": case "million": return "million";
            case "b": case "bn": case "billion": return "billion";
            case "lakh": case "lakhs": return "lakh";
            case "trillion": return "trillion";
            default: return "crore";
        }
    }

    public static String amounts(String s) {
        // Symbols before the amount go first; codes or symbols after the amount follow, with their
        // groups reordered for money() because in that pattern the currency is group 4.
        s = sub(s, MONEY_BEFORE, m -> money(m.group(1), m.group(2), m.group(3), m.group(4)));
        return sub(s, MONEY_AFTER, m -> money(m.group(4), m.group(1), m.group(2), m.group(3)));
    }

    // === numbers, spelled in words ===
    private static final String[] ONES = {"zero","one","two","three","four","five","six","seven",
        "eight","nine","ten","eleven","twelve","thirteen","fourteen","fifteen","sixteen",
        "seventeen","eighteen","nineteen"};
    /**
     * Indexed by the tens digit; the first two slots are empty because numbers below 20 come from
     * ONES.
     */
    private static final String[] TENS = {"","","twenty","thirty","forty","fifty","sixty","seventy","eighty","ninety"};
    /**
     * Suffix for each group of three digits, lowest first; with six entries cardinal() names
     * numbers up to the quadrillions, and numberMatch() uses the length to cap the digits it reads
     * as one number.
     */
    private static final String[] BIG = {""," thousand"," million"," billion"," trillion"," quadrillion"};

    private static String below1000(int n) {
        // No "and" is inserted: 105 gives "one hundred five" and 342 "three hundred forty two".
        if (n < 20) return ONES[n];
        if (n < 100) return TENS[n / 10] + (n % 10 != 0 ? " " + ONES[n % 10] : "");
        return ONES[n / 100] + " hundred" + (n % 100 != 0 ? " " + below1000(n % 100) : "");
    }

    /** 1,250,000 -> "one million two hundred fifty thousand" */
    public static String cardinal(long n) {
        // Negative values are read with "minus" in front.
        if (n < 0) return "minus " + cardinal(-n);
        if (n < 1000) return below1000((int) n);
        StringBuilder sb = new StringBuilder();
        int group = 0;
        String head = "";
        // Groups of three digits are taken from the low end and each non-zero group is put in
        // front of what was built so far, so empty groups vanish: 1,000,005 gives "one million
        // five".
        while (n > 0 && group < BIG.length) {
            int g = (int) (n % 1000);
            if (g > 0) head = below1000(g) + BIG[group] + (head.isEmpty() ? "" : " " + head);
            n /= 1000;
            group++;
        }
        return sb.append(head).toString();
    }

    private static String number(String s) {
        // Removes thousands commas before parsing.
        return cardinal(Long.parseLong(s.replace(",", "")));
    }

    /** Reads each ASCII digit as a word, skipping anything else. */
    public static String digits(String s) {
        // Anything that is not an ASCII digit is skipped, so "4-5" gives "four five".
        StringBuilder sb = new StringBuilder();
        for (char c : s.toCharArray())
            if (c >= '0' && c <= '9') sb.append(sb.length() > 0 ? " " : "").append(ONES[c - '0']);
        return sb.toString();
    }

    /** Characters separated by spaces, so each is read on its own. */
    private static String chars(String s) {
        // Splitting on the empty pattern yields one string per char: "AB" gives "A B".
        return String.join(" ", s.split(""));
    }

    private static String capital(String s) {
        // Upper-cases the first char; an empty string is returned as is.
        if (s.isEmpty()) return s;
        return Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    public static String ordinal(long n) {
        // Only the last word of the cardinal is changed, so compound numbers work: 21 gives
        // "twenty first", 40 "fortieth", 100 "one hundredth", 11 "eleventh".
        String c = cardinal(n);
        int i = c.lastIndexOf(' ') + 1;
        String last = c.substring(i);
        switch (last) {
            case "one": last = "first"; break;
            case "two": last = "second"; break;
            case "three": last = "third"; break;
            case "five": last = "fifth"; break;
            case "eight": last = "eighth"; break;
            case "nine": last = "ninth"; break;
            case "twelve": last = "twelfth"; break;
            default: last = last.endsWith("y") ? last.substring(0, last.length() - 1) + "ieth" : last + "th";
        }
        return c.substring(0, i) + last;
    }

    /** 1908 -> "nineteen oh eight"; 1912 -> "nineteen twelve" */
    public static String year(int y) {
        // Values outside four digits are read as plain cardinals.
        if (y < 1000 || y > 9999) return cardinal(y);
        int hi = y / 100, lo = y % 100;
        // 2000 to 2009 are read as "two thousand ...".
        if (y >= 2000 && y < 2010) return cardinal(y); // two thousand five
        // Round centuries read as hundreds, 1900 as "nineteen hundred", while 1000 and 3000, whose
        // first two digits end in zero, are read as cardinals such as "one thousand".
        if (lo == 0) return hi % 10 == 0 ? cardinal(y) : cardinal(hi) + " hundred"; // nineteen hundred
        // Otherwise two pairs: 2024 gives "twenty twenty four" and 1905 "nineteen oh five".
        return cardinal(hi) + " " + (lo < 10 ? "oh " + ONES[lo] : below1000(lo));
    }

    /** Plural of a spoken number word: "twenty" -> "twenties". */
    private static String plural(String noun) {
        // A final y becomes "ies" and a final x takes "es": "twenty" to "twenties", "six" to
        // "sixes".
        return noun.endsWith("y") ? noun.substring(0, noun.length() - 1) + "ies"
             : noun.endsWith("x") ? noun + "es" : noun + "s";
    }

    private static int byLengthDesc(String[] a, String[] b) {
        // Comparator that puts longer keys first.
        return b[0].length() - a[0].length();
    }

    /** Splits a digit run into chunks of three (four when exactly eight digits
     *  remain), leaving a last chunk of at most four. */
    private static String[] groups(String digits) {
        ArrayList<String> list = new ArrayList<>();
        int length = digits.length();
        int start = 0;
        // Ten digits split 3-3-4 and eleven split 3-4-4, because when exactly eight remain they
        // are cut 4 and 4. The loop stops once four or fewer digits remain, so the last chunk has
        // one to four digits.
        while (length - start > 4) {
            int take = length - start == 8 ? 4 : 3;
            list.add(digits.substring(start, start + take));
            start += take;
        }
        if (start < length) list.add(digits.substring(start));
        return list.toArray(new String[0]);
    }

    private static String spaced(String digits) {
        // Four digits or fewer are read as one run; longer runs are read in groups with commas
        // between them.
        if (digits.length() <= 4) return digits(digits);
        StringBuilder out = new StringBuilder();
        for (String group : groups(digits))
            out.append(out.length() > 0 ? ", " : "").append(digits(group));
        return out.toString();
    }

    static String decadeWords(java.util.regex.Matcher m) {
        // "1980s" gives year(1980), "nineteen eighty", made plural: "nineteen eighties".
        return plural(year(Integer.parseInt(m.group(1) + m.group(2) + "0")));
    }

    static String shortDecade(java.util.regex.Matcher m) {
        // "'90s" or "90s" gives "nineties".
        return plural(cardinal(Integer.parseInt(m.group(1)) * 10));
    }

    static String ordinalNumber(java.util.regex.Matcher m) {
        // The suffix letters are not used; the digits alone choose the ordinal word.
        return ordinal(Long.parseLong(m.group(1)));
    }

    static String timesMultiply(java.util.regex.Matcher m) {
        // Without a space before the x, "3x4" reads "3 by 4"; with one, "3 x 4" reads "3 times 4".
        // The digits stay for the number pass.
        return m.group(1) + (m.group(2).isEmpty() ? " by " : " times ") + m.group(3);
    }

    static String unitWord(java.util.regex.Matcher m) {
        // The number stays as digits for the number pass and only the abbreviation becomes a word;
        // only "1" and "-1" take the singular, so "1.0 km" reads "1.0 kilometers".
        String num = m.group(1);
        String[] u = UNIT_WORDS.get(m.group(2));
        boolean singular = num.equals("1") || num.equals("-1");
        return num + " " + (singular ? u[1] : u[2]);
    }

    /**
     * Used by RATIO: "16:9" becomes "16 9".
     */
    static String trailingSpace(java.util.regex.Matcher m) { return m.group(1) + " "; }

    static String minusWord(java.util.regex.Matcher m) { return "minus "; }

    private static String op(String s) {
        // The default covers ±, the one MATH operator not listed.
        switch (s) {
            case "+": return "plus";
            case "\u00F7": return "divided by";
            case "=": return "equals";
            case "^": return "to the power of";
            case "<": return "is less than";
            case ">": return "is greater than";
            case "\u2264": return "is at most";
            case "\u2265": return "is at least";
            case "\u2260": return "is not";
            case "\u2248": return "is about";
            default: return "plus or minus";
        }
    }

    static String operator(java.util.regex.Matcher m) {
        // "2+2" becomes "2 plus 2", the left digit kept from group 1.
        return m.group(1) + " " + op(m.group(2)) + " ";
    }

    /**
     * "5-10" becomes "5 to 10".
     */
    static String rangeTo(java.util.regex.Matcher m) { return m.group(1) + " to "; }

    /** Unit abbreviations with their singular and plural spoken forms. */
    private static final java.util.Map<String, String[]> UNIT_WORDS = new java.util.HashMap<>();
    /**
     * Rows of abbreviation, singular and plural; the last row holds multipliers and scale letters,
     * so "3x" reads "3 times" and "5k" "5 thousand".
     */
    private static final String[][] UNITS = {
        {"km/h","kilometer per hour","kilometers per hour"}, {"kmph","kilometer per hour","kilometers per hour"},
        {"kph","kilometer per hour","kilometers per hour"}, {"mph","mile per hour","miles per hour"},
        {"km","kilometer","kilometers"}, {"kms","kilometer","kilometers"}, {"cm","centimeter","centimeters"},
        {"mm","millimeter","millimeters"}, {"micrometers","micrometer","micrometers"}, {"nm","nanometer","nanometers"},
        {"kg","kilogram","kilograms"}, {"kgs","kilogram","kilograms"}, {"mg","milligram","milligrams"},
        {"gm","gram","grams"}, {"gms","gram","grams"}, {"lb","pound","pounds"}, {"lbs","pound","pounds"},
        {"oz","ounce","ounces"}, {"mi","mile","miles"}, {"ft","foot","feet"}, {"sq ft","square foot","square feet"}, {"yd","yard","yards"},
        {"ml","milliliter","milliliters"}, {"mL","milliliter","milliliters"}, {"L","liter","liters"},
        {"ltr","liter","liters"}, {"hrs","hour","hours"}, {"hr","hour","hours"}, {"h","hour","hours"},
        {"mins","minute","minutes"}, {"min","minute","minutes"}, {"secs","second","seconds"}, {"sec","second","seconds"},
        {"ms","millisecond","milliseconds"}, {"yrs","year","years"}, {"yr","year","years"},
        {"mos","month","months"}, {"wks","week","weeks"}, {"wk","week","weeks"}, {"TB","terabyte","terabytes"},
        {"GB","gigabyte","gigabytes"}, {"MB","megabyte","megabytes"}, {"KB","kilobyte","kilobytes"},
        {"kB","kilobyte","kilobytes"}, {"Gbps","gigabit per second","gigabits per second"}, {"Mbps","megabit per second","megabits per second"},
        {"GHz","gigahertz","gigahertz"}, {"MHz","megahertz","megahertz"}, {"kHz","kilohertz","kilohertz"}, {"Hz","hertz","hertz"},
        {"kWh","kilowatt hour","kilowatt hours"}, {"kW","kilowatt","kilowatts"}, {"W","watt","watts"},
        {"mAh","milliamp hour","milliamp hours"}, {"V","volt","volts"}, {"pts","point","points"}, {"px","pixel","pixels"},
        {"fps","frame per second","frames per second"}, {"bpm","beat per minute","beats per minute"},
        {"\u00B0C","degree Celsius","degrees Celsius"}, {"\u00B0F","degree Fahrenheit","degrees Fahrenheit"},
        {"\u00B0 C","degree Celsius","degrees Celsius"}, {"\u00B0 F","degree Fahrenheit","degrees Fahrenheit"},
        {"\u00B0","degree","degrees"}, {"%","percent","percent"}, {"\u2030","per mille","per mille"},
        // multipliers and scale suffixes
        {"x","times","times"}, {"k","thousand","thousand"}, {"K","thousand","thousand"}, {"M","million","million"}, {"bn","billion","billion"}, {"cr","crore","crore"}
    };
    /**
     * Built in the static block below, after UNITS and UNIT_WORDS exist.
     */
    private static final java.util.regex.Pattern UNIT;
    static {
        StringBuilder alt = new StringBuilder();
        // Regex alternation must try "km/h" before "km" and "km" before "k"/"m".
        String[][] byLength = UNITS.clone();
        java.util.Arrays.sort(byLength, Spoken::byLengthDesc);
        // The sorted copy leaves UNITS in its own order; each key maps to its row in UNIT_WORDS
        // for unitWord().
        for (String[] u : byLength) {
            UNIT_WORDS.put(u[0], u);
            // Pattern.quote lets keys containing "/", "%" or "°" be matched literally.
            alt.append(alt.length() > 0 ? "|" : "").append(java.util.regex.Pattern.quote(u[0]));
        }
        // The number may be negative and have thousands commas or decimals; the lookahead stops a
        // unit from being the prefix of a longer word, so "5 hats" is not read as "5 h" plus
        // "ats".
        UNIT = java.util.regex.Pattern.compile(
            "(?<![\\w.,])(-?(?:\\d{1,3}(?:,\\d{3})+|\\d+)(?:\\.\\d+)?)\\s?(" + alt + ")(?![\\w\u00B0%])");
    }

    /**
     * Digits followed by st, nd, rd or th, in any case.
     */
    private static final java.util.regex.Pattern ORDINAL = java.util.regex.Pattern.compile(
        "(?i)(?<![\\w.])(\\d+)(st|nd|rd|th)\\b");
    /**
     * Four-digit decades from the 1110s to the 2090s, with an optional apostrophe before the s.
     */
    private static final java.util.regex.Pattern DECADE = java.util.regex.Pattern.compile(
        "(?<![\\w'\u2019])(1[1-9]|20)(\\d)0'?s\\b");
    /**
     * Two-digit decades from the 20s to the 90s, with an optional leading apostrophe.
     */
    private static final java.util.regex.Pattern SHORT_DECADE = java.util.regex.Pattern.compile(
        "(?<![\\w])['\u2019]?([2-9])0'?s\\b");
    /**
     * A number sign or an abbreviation of "number", followed by digits.
     */
    private static final java.util.regex.Pattern NUMBER_SIGN = java.util.regex.Pattern.compile(
        "(?:#|\\bNo\\.\\s?|\\bno\\.\\s?|\\bNos?\\.\\s?)(\\d+)\\b");
    /**
     * A keyword, then any run of separators and filler words, then a digit run that may contain
     * inner hyphens; "PIN: 4821" is read "PIN: four eight two one".
     */
    private static final java.util.regex.Pattern CODE = java.util.regex.Pattern.compile(
        "(?i)\\b(code|otp|pin|passcode|password|ref(?:erence)?|order|tracking|confirmation|"
        + "booking|pnr|account|a/c|acct|invoice|ticket|transaction|txn|id|policy|"
        + "member(?:ship)?|card|ending in|ends in)\\b((?:\\s*(?:[:#.-]|number|no\\.?|num|id|is|was|ending in|ends in|ending))*\\s*)(\\d(?:[\\d-]*\\d)?)\\b");
    /**
     * Group 2 keeps the space, if any, before the multiplication sign, which timesMultiply() uses
     * to choose its word.
     */
    private static final java.util.regex.Pattern TIMES = java.util.regex.Pattern.compile("(\\d)(\\s?)[x\u00D7]\\s?(\\d)");
    /**
     * An operator between a digit and a number that may be negative; the right operand is only
     * looked at, so it stays for later passes.
     */
    private static final java.util.regex.Pattern MATH = java.util.regex.Pattern.compile(
        "(\\d)\\s*([+=\u00F7^<>\u2264\u2265\u2260\u2248\u00B1])\\s*(?=-?\\d)");
    /**
     * A dash of any width between digits, with optional single spaces.
     */
    private static final java.util.regex.Pattern RANGE = java.util.regex.Pattern.compile(
        "(\\d)\\s?[-\u2013\u2014]\\s?(?=\\d)");
    /**
     * Not after a word character or dot, so the hyphen in "A-5" or "5-3" is not read as minus.
     */
    private static final java.util.regex.Pattern NEGATIVE = java.util.regex.Pattern.compile("(?<![\\w.])-(?=\\d)");
    /**
     * Optional whole number and space, then a one- or two-digit numerator and denominator not
     * joined to other slashes, so "1/2/2024" does not match.
     */
    private static final java.util.regex.Pattern FRACTION = java.util.regex.Pattern.compile(
        "(?<![\\d/])(?:(\\d+) )?(\\d{1,2})/(\\d{1,2})(?![\\d/])");
    /**
     * A colon between digits; clock times were spoken before this runs.
     */
    private static final java.util.regex.Pattern RATIO = java.util.regex.Pattern.compile("(\\d):(?=\\d)");
    /**
     * Zero-width boundary between a letter and a digit, either way round.
     */
    private static final java.util.regex.Pattern MIXED = java.util.regex.Pattern
        .compile("(?<=[A-Za-z])(?=\\d)|(?<=\\d)(?=[A-Za-z])");
    /**
     * Either an integer, with or without thousands commas, and an optional decimal part, or a
     * decimal with only a leading dot, such as ".5", in group 3.
     */
    private static final java.util.regex.Pattern NUM = java.util.regex.Pattern.compile(
        "(?<![\\w.])(\\d{1,3}(?:,\\d{3})+|\\d+)(?:\\.(\\d+))?(?![\\w])"
        + "|(?<![\\w\\d])\\.(\\d+)\\b");
    /**
     * Three or more dot-separated parts with an optional v, which would otherwise be read as a
     * decimal and a stray number.
     */
    private static final Pattern VERSION = Pattern.compile("(?<![\\w.])[vV]?(\\d+(?:\\.\\d+){2,})(?![\\w])");

    static String numberMatch(String s, java.util.regex.Matcher m) {
        // ".5" gives "point five".
        if (m.group(3) != null) return "point " + digits(m.group(3));
        String raw = m.group(1), frac = m.group(2);
        // "3.14" gives "three point one four".
        if (frac != null) return number(raw) + " point " + digits(frac);
        // Thousands commas mark a quantity: "1,250" gives "one thousand two hundred fifty".
        if (raw.contains(",")) return cardinal(Long.parseLong(raw.replace(",", "")));
        if (raw.length() > 1 && raw.startsWith("0")) return digits(raw); // 03, 007: spoken leading zeros
        // Seven or more digits are grouped, "1234567" as "one two three, four five six seven",
        // unless they end in 000 and fit the eighteen digits BIG can name: "5000000" gives "five
        // million".
        if (raw.length() >= 7 && (!raw.matches("\\d+000") || raw.length() > BIG.length * 3)) return spaced(raw); // account-style runs without commas
        // A four-digit value from 1100 to 2099 is read as a year unless a counting word follows:
        // "in 1984" gives "nineteen eighty four", "1500 people" gives "one thousand five hundred".
        // The length check keeps parseInt within int range.
        int year = raw.length() <= 9 ? Integer.parseInt(raw) : -1;
        return raw.length() == 4 && year >= 1100 && year <= 2099 && yearAt(s, m.end())
            ? year(year) : cardinal(Long.parseLong(raw));
    }

    static String fraction(java.util.regex.Matcher m) {
        // A bare pair that is not a proper fraction with a denominator up to 10 is first tried as
        // a month and day, ordered by dayFirst: with dayFirst false, "3/15" gives "March
        // fifteenth" and "7/4" "July fourth".
        int n = Integer.parseInt(m.group(2)), d = Integer.parseInt(m.group(3));
        String whole = m.group(1) == null ? "" : m.group(1) + " and ";
        if (m.group(1) == null && (d > 10 || n >= d)) {
            int mo = dayFirst ? d : n;
            int da = dayFirst ? n : d;
            if (valid(mo, da)) return date(mo, da);
        }
        // Anything that is neither a date nor a proper fraction is read as two numbers: "12/40"
        // gives "12 40".
        if (d < 2 || d > 10 || n >= d)
            return (m.group(1) != null ? m.group(1) + " " : "") + n + " " + d;
        // Halves and mixed quarters have their own words: "1/2" gives "one half", "1 1/2" "1 and a
        // half", "1 1/4" "1 and a quarter", while "3/4" gives "three quarters".
        String f = n == 1 && d == 2 ? (whole.isEmpty() ? "one half" : "a half")
            : n == 1 && d == 4 && !whole.isEmpty() ? "a quarter"
            : cardinal(n) + " " + denominator(d, n != 1);
        return whole + f;
    }

    private static String denominator(int d, boolean plural) {
        // The plural of half is irregular; d is always 2 to 10 here, as the caller has checked.
        String[] words = {"", "", "half", "third", "quarter", "fifth", "sixth", "seventh", "eighth", "ninth", "tenth"};
        return plural ? (d == 2 ? "halves" : words[d] + "s") : words[d];
    }

    /** Words after a four-digit number that make it a count rather than a year. */
    private static final java.util.Set<String> COUNTED = new java.util.HashSet<>(java.util.Arrays.asList(
        "people","men","women","children","persons","feet","times","words","pages","users","votes","points",
        "students","copies","items","employees","jobs","deaths","cases","homes","acres","calories","steps",
        "meters","metres","miles","dollars","rupees","euros","pounds","km","kilometers",
        "of"));

    private static boolean yearAt(String s, int end) {
        // Looks at up to 24 characters after the number and takes the first word, which must
        // follow at least one space.
        java.util.regex.Matcher after = java.util.regex.Pattern.compile("^\\s+([A-Za-z]+)")
            .matcher(s.substring(end, Math.min(s.length(), end + 24)));
        // A number followed by punctuation, by the end of the text, or by a word not in COUNTED is
        // taken as a year.
        return !after.find() || !COUNTED.contains(after.group(1).toLowerCase(Locale.ROOT));
    }

    // === Roman numerals ===
    /** Numerals after words such as chapter, part or volume are read as numbers. */
    private static final Pattern ROMAN_AFTER = Pattern.compile(
        "(?i)\\b(chapter|chap\\.|ch\\.|part|book|volume|vol\\.|act|scene|section|article|phase|season|episode|level|stage|round|appendix|canto|psalm|stave|lesson|unit|world war|series|clause|schedule|plate|figure|table|chapitre)\\s+(?=[ivxlcdm]+\\b)"
        + ROMAN + "\\b(?!['\u2019])");
    /** A numeral heading at the start of a line, such as "IV. The end". */
    private static final Pattern ROMAN_HEADING = Pattern.compile(
        "(?m)^(\\s*)(?=(?:[IVX]|[IVXLC]{2,})\\.)" + ROMAN + "\\.(?=\\s+[\"\u201c\u2018'A-Z(]|\\s*$)");
    /** Rulers and popes: the numeral is read as an ordinal ("the second"). */
    private static final java.util.regex.Pattern REGNAL = java.util.regex.Pattern.compile(
        "\\b(" + RULERS + ")\\s+(?=[IVXL]+\\b)" + ROMAN
        + "\\b(?=['\u2019]s\\b|\\s*(?:$|[,.;:!?)\"\u201D\u2014\u2013-])|\\s+[a-z])");
    /** Name suffixes after a two-word name, read as an ordinal ("the third"). */
    private static final java.util.regex.Pattern SUFFIX = java.util.regex.Pattern.compile(
        "\\b([A-Z][a-z]+\\s+[A-Z][a-z]+),?\\s+(II|III|IV|V|VI)\\b"
        + "(?=\\s*(?:$|[,.;:!?)]|\\s+[a-z]))");
    /** A capitalized word followed by a numeral of two or more letters, read
     * as a cardinal ("Part II" style titles). */
    private static final java.util.regex.Pattern SEQUEL = java.util.regex.Pattern.compile(
        "\\b([A-Z][a-z]+)\\s+(?=[IVXL]{2,}\\b)" + ROMAN + "\\b(?!['\u2019])");
    /** Forms that are names or product/platform tokens, not quantities. */
    private static final java.util.Set<String> NOT_ROMAN = new java.util.HashSet<>(java.util.Arrays.asList(
        "CD","DC","CV","MD","DM","LCD","CLI","MIX","MIDI","DIV","XL","XXL","XXX",
        "LI","MI","DL","ML","CC","CI","DI","LL","MM","MC","VC","IC","CM",
        "DIL","MIL","CIV","LCM","XXXL","MCC","MLC","VL","IL","ID","IM","DV"));

    public static String roman(String s) {
        // "WWII" and "WW 2" become "World War two" before the single-I form is tried.
        String text = s.replaceAll("\\bWW ?(II|2)\\b", "World War two").replaceAll("\\bWW ?(I|1)\\b", "World War one");
        // When the whole text is one numeral of up to seven letters I, V, X, L or C, with or
        // without a final dot, it is read as a capitalised cardinal: "XIV." gives "Fourteen.".
        String bare = text.trim().replaceAll("\\.$", "");
        if (bare.matches("[IVXLC]{1,7}") && romanValue(bare) > 0)
            return capital(cardinal(romanValue(bare))) + ".";
        // romanAfter() and regnal() get the exact string their pattern is matching, because they
        // look past m.end() in it.
        String afterWords = sub(sub(text, ROMAN_AFTER, m -> romanAfter(text, m)), ROMAN_HEADING, Spoken::romanHeading);
        // Regnal names, name suffixes and capitalised-word sequels follow in that order, each on
        // the result of the one before.
        return sub(sub(sub(afterWords, REGNAL, m -> regnal(afterWords, m)), SUFFIX, Spoken::nameSuffix),
                SEQUEL, Spoken::sequel);
    }

    static String romanAfter(String s, Matcher m) {
        String numeral = m.group(2);
        // A lower-case numeral after a keyword is upper-cased for its value: "chapter iv" gives
        // "chapter four".
        int value = romanValue(numeral.toUpperCase(Locale.ROOT));
        // a lone "i" stays a letter after a lower-case keyword or before a word
        if (numeral.equalsIgnoreCase("i")
                && (Character.isLowerCase(m.group(1).charAt(0)) || followedByWord(s, m.end())))
            return m.group();
        // A value of 0 leaves the match as it was.
        return value > 0 ? m.group(1) + " " + cardinal(value) : m.group();
    }

    static String romanHeading(Matcher m) {
        // Keeps group 1, the leading whitespace on the line: "IV. The end" gives "Four. The end".
        int value = romanValue(m.group(2));
        return value > 0 ? m.group(1) + capital(cardinal(value)) + "." : m.group();
    }

    static String regnal(String s, Matcher m) {
        // "Henry VIII" gives "Henry the eighth".
        int value = romanValue(m.group(2));
        // a lone "I" followed by a word other than "of" is the pronoun
        if (m.group(2).equals("I") && followedByWord(s, m.end()) && !s.startsWith(" of ", m.end()))
            return m.group();
        return value > 0 ? m.group(1) + " the " + ordinal(value) : m.group();
    }

    static String nameSuffix(Matcher m) {
        // A two-word capitalised name followed by II to VI is read with an ordinal, so III gives
        // "the third".
        int value = romanValue(m.group(2));
        return value > 0 ? m.group(1) + " the " + ordinal(value) : m.group();
    }

    static String sequel(Matcher m) {
        String numeral = m.group(2);
        // Needs a value above one and a form not in NOT_ROMAN: a capitalised word followed by
        // "XII" reads "twelve", while "XL" stays as written.
        int value = romanValue(numeral);
        return value > 1 && !NOT_ROMAN.contains(numeral) ? m.group(1) + " " + cardinal(value) : m.group();
    }

    private static boolean followedByWord(String s, int index) {
        // True when the index is followed by whitespace and then a lower-case letter.
        return s.substring(index).matches("(?s)\\s+[a-z].*");
    }

    /** Value of an upper-case Roman numeral; 0 when the text is not one. */
    public static int romanValue(String s) {
        // Null or empty gives 0.
        if (s == null || s.isEmpty()) return 0;
        // Lookup table indexed by char; every other char, lower-case letters included, has value
        // 0, which ends the scan with 0.
        int[] values = new int[128];
        values['I'] = 1;
        values['V'] = 5;
        values['X'] = 10;
        values['L'] = 50;
        values['C'] = 100;
        values['D'] = 500;
        values['M'] = 1000;
        int total = 0;
        int i = 0;
        while (i < s.length()) {
            char c = s.charAt(i);
            int value = c < 128 ? values[c] : 0;
            if (value == 0) return 0;
            i++;
            // A value is subtracted when the next char has a larger one: "XIV" is 10 − 1 + 5 = 14.
            int next = i < s.length() && s.charAt(i) < 128 ? values[s.charAt(i)] : 0;
            if (value < next) value = -value; // subtractive pair such as IV or XC
            total += value;
        }
        return total;
    }

    /** Spells out remaining numbers, ordinals, units, fractions, ranges and math. */
    public static String numbers(String s) {
        // roman() sees the text as the money pass left it; its whole-text rule applies only when
        // the entire input is one numeral.
        s = roman(s);
        // Dots in labels such as "2.B3" or "A.4" become spaces; "v2" becomes
        // "version 2"; "c. 1850" becomes "circa 1850".
        s = s.replaceAll("(?<=\\b\\d{1,3})\\.(?=[A-Z]\\.?\\d)", " ")
             .replaceAll("(?<=\\b[A-Z])\\.(?=\\d)", " ")
             .replaceAll("(?i)\\bversion v(?=\\d)", "version ")
             .replaceAll("(?<![\\w.])v(?=\\d+(?:\\.\\d+)*\\b)", "version ")
             .replaceAll("\\b(?:c|ca|circa)\\.\\s?(?=\\d{3,4}\\b)", "circa ");
        // Versions come before CODE, NUMBER_SIGN and NUM so each dot is spoken as "point" and the
        // parts are read as separate numbers.
        s = sub(s, VERSION, m -> " " + m.group(1).replace(".", " point ") + " ");
        // CODE runs before NUMBER_SIGN, so "order #123456" is handled by hashNumbers() with its
        // keyword, and NUMBER_SIGN takes the numbers left over.
        s = sub(s, CODE, Spoken::hashNumbers);
        s = sub(s, NUMBER_SIGN, Spoken::numberWord);
        // Decades come before ordinals and plain numbers, which would otherwise read "1980" alone
        // and leave the "s".
        s = sub(s, DECADE, Spoken::decadeWords);
        // Drop the apostrophe of an abbreviated two-digit year: '86 -> 86.
        s = s.replaceAll("(?<=\\s|^|\\()['\u2019](?=\\d\\d\\b(?!['\u2019]))", "");
        // Runs after the apostrophe of a short year is dropped; "'90s" still matches through the
        // optional apostrophe.
        s = sub(s, SHORT_DECADE, Spoken::shortDecade);
        s = sub(s, ORDINAL, Spoken::ordinalNumber);
        // TIMES needs a digit on both sides, so "3x4" is read here while "3x faster" is left for
        // the unit pass, where "x" means "times".
        s = sub(s, TIMES, Spoken::timesMultiply);
        // Units come before ranges, so "5-10 km" becomes "5-10 kilometers" and then "5 to 10
        // kilometers".
        s = sub(s, UNIT, Spoken::unitWord);
        // Fractions and slashed dates are read before the operator and range passes, none of which
        // handles a slash.
        s = sub(s, FRACTION, Spoken::fraction);
        s = sub(s, MATH, Spoken::operator);
        s = sub(s, RANGE, Spoken::rangeTo);
        // NEGATIVE runs after RANGE, so a dash between two numbers, even in "5 -10", is read as
        // "to" rather than "minus".
        s = sub(s, NEGATIVE, Spoken::minusWord);
        // Ratios come last; clock times are already words, so a colon between digits left here, as
        // in "16:9", is only a separator.
        s = sub(s, RATIO, Spoken::trailingSpace);
        // Hyphens and boundaries between letters and digits become spaces.
        s = s.replaceAll("(?<=[A-Za-z])-(?=\\d)|(?<=\\d)-(?=[A-Za-z])", " ");
        // A letter next to a digit is split with a space, "B12" to "B 12", and "~" before a number
        // is read "about".
        final String text = MIXED.matcher(s).replaceAll(" ")
             .replaceAll("~\\s?(?=\\d)", "about "); // ~ before a number means about
        // The final string is captured so numberMatch() can look at the words after each number in
        // the same text its match offsets refer to.
        return sub(text, NUM, m -> numberMatch(text, m));
    }

    /** Applies the brand respellings after the shared pronunciation list. */
    public static String respell(String s) {
        // The shared list runs first; then each RESPELL pair, in order, goes through replaceAll,
        // so "$1" in a replacement brings back the captured plural "s" of "iMessages".
        String out = Pronunciations.apply(s);
        for (String[] pair : RESPELL) out = out.replaceAll(pair[0], pair[1]);
        return out;
    }

    private static String sub(String s, java.util.regex.Pattern p, java.util.function.Function<java.util.regex.Matcher, String> f) {
        java.util.regex.Matcher m = p.matcher(s);
        // With no match the input string itself is returned.
        if (!m.find()) return s;
        StringBuffer sb = new StringBuffer();
        // quoteReplacement makes each result literal, so a "$" or "\" in generated text is not
        // taken as a group reference or escape. The function is called once per match, in order,
        // and may read the matcher's groups.
        do m.appendReplacement(sb, java.util.regex.Matcher.quoteReplacement(f.apply(m)));
        while (m.find());
        // Text after the last match is copied unchanged.
        m.appendTail(sb);
        return sb.toString();
    }

    /** Names the language of text that say() leaves with no letters or
     *  digits, by its most frequent script; null otherwise. */
    public static String unspoken(String text) {
        // Returns null for null or blank text, and whenever say() leaves at least one letter or
        // digit, since then something will be spoken.
        if (text == null || text.trim().isEmpty() || !say(text).replaceAll("[^\\p{L}\\p{N}]", "").isEmpty()) return null;
        java.util.EnumMap<Character.UnicodeScript, Integer> scripts = new java.util.EnumMap<>(Character.UnicodeScript.class);
        // Letters are counted per script on the original text, not the folded one; digits, marks
        // and symbols are not counted.
        for (int i = 0; i < text.length();) {
            int code = text.codePointAt(i);
            i += Character.charCount(code);
            if (Character.isLetter(code))
                scripts.merge(Character.UnicodeScript.of(code), 1, Integer::sum);
        }
        // Text with nothing speakable and no letters, such as only emoji or punctuation, gives
        // null.
        if (scripts.isEmpty()) return null;
        // The script with the highest count wins.
        final java.util.Map.Entry<Character.UnicodeScript, Integer> top =
            java.util.Collections.max(scripts.entrySet(), java.util.Map.Entry.comparingByValue());
        final Character.UnicodeScript script = top.getKey();
        // The name follows the script alone: Cyrillic gives "Russian" and Han "Chinese", and any
        // script not listed gives "another language".
        switch (script) {
            case DEVANAGARI: return "Hindi";
            case BENGALI: return "Bengali";
            case GURMUKHI: return "Punjabi";
            case GUJARATI: return "Gujarati";
            case TAMIL: return "Tamil";
            case TELUGU: return "Telugu";
            case KANNADA: return "Kannada";
            case MALAYALAM: return "Malayalam";
            case ORIYA: return "Odia";
            case ARABIC: return "Arabic";
            case HEBREW: return "Hebrew";
            case CYRILLIC: return "Russian";
            case GREEK: return "Greek";
            case HAN: return "Chinese";
            case HIRAGANA:
            case KATAKANA: return "Japanese";
            case HANGUL: return "Korean";
            case THAI: return "Thai";
            default: return "another language";
        }
    }
}
