/*
 * Turns a spoken sentence into a book request and scores catalogue titles and authors against it.
 * ask cleans the text, then tries its patterns in a fixed order: chapter, pick, author, "what did
 * X write", "like", story, topic, genre, title; the first that fits wins. score and authorScore
 * compare word lists built by words and content, matching single words with same, so plurals and
 * near misses still count. spoken, nothingFound, heading and listSaid build the replies, and
 * chapterStart finds where a chapter starts among a book's paragraphs.
 */
package ai.valtabex.steertts.demo;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Spoken book requests: what was asked for ("read Moby Dick", "books by Dickens", "a mystery",
 * "the second one", "chapter three"), how well a title or author matches it, and the words the
 * answer is spoken with.
 */
final class BookMatch {
    private BookMatch() {}

    /** One parsed book request. */
    public static final class Ask {
        /** "title", "author", "genre", "like", "topic", "story" or "pick". */
        final String kind;
        /** What to look for; never null, "" for a pick, a bare story or a chapter of the open book. */
        final String query;
        /** The author named with a title, else null. */
        final String author;
        /** The chapter asked for, -1 for the last one, else null. */
        final Integer chapter;
        /** Whether a list was asked for rather than one book. */
        final boolean list;
        /** A pick's place in the last list, from 1, -1 for the last one; else null. */
        final Integer index;

        /**
         * For a single-book request: list is false and index null.
         */
        public Ask(String kind, String query, String author, Integer chapter) {
            this(kind, query, author, chapter, false, null);
        }

        public Ask(String kind, String query, String author, Integer chapter, boolean list, Integer index) {
            this.kind = kind;
            // A null query becomes "", so equals, hashCode and the replies never see null there.
            this.query = query == null ? "" : query;
            this.author = author;
            this.chapter = chapter;
            this.list = list;
            this.index = index;
        }

        /**
         * Compares every field, so two parses of the same request are equal.
         */
        @Override public boolean equals(Object o) {
            if (!(o instanceof Ask)) return false;
            Ask a = (Ask) o;
            return kind.equals(a.kind) && query.equals(a.query) && Objects.equals(author, a.author)
                    && Objects.equals(chapter, a.chapter) && list == a.list && Objects.equals(index, a.index);
        }

        @Override public int hashCode() { return Objects.hash(kind, query, author, chapter, list, index); }

        @Override public String toString() {
            return kind + ":" + query + (author != null ? " by " + author : "")
                    + (chapter != null ? " chapter " + chapter : "") + (list ? " list" : "")
                    + (index != null ? " #" + index : "");
        }
    }

    /**
     * A word's index is its value, 0 to 19.
     */
    private static final String[] UNITS = {"zero", "one", "two", "three", "four", "five", "six", "seven",
            "eight", "nine", "ten", "eleven", "twelve", "thirteen", "fourteen", "fifteen", "sixteen",
            "seventeen", "eighteen", "nineteen"};
    /**
     * A word's index is its tens digit; 0 and 1 are empty.
     */
    private static final String[] TENS = {"", "", "twenty", "thirty", "forty", "fifty", "sixty",
            "seventy", "eighty", "ninety"};
    /**
     * A word's index is its value from 1; index 0 is empty so it never matches.
     */
    private static final String[] ORDINALS = {"", "first", "second", "third", "fourth", "fifth", "sixth",
            "seventh", "eighth", "ninth", "tenth", "eleventh", "twelfth", "thirteenth", "fourteenth",
            "fifteenth", "sixteenth", "seventeenth", "eighteenth", "nineteenth", "twentieth"};
    /**
     * Number words for the titles read out; their count caps how many are spoken.
     */
    private static final String[] SAID = {"One", "Two", "Three", "Four", "Five"};

    /**
     * One capture group: digits, a tens word with an optional unit ("twenty one", since hyphens
     * have become spaces), or one to nineteen.
     */
    private static final String NUMBER = "(\\d+|(?:twenty|thirty|forty|fifty|sixty|seventy|eighty|ninety)(?: (?:one|two|three|four|five|six|seven|eight|nine))?"
            + "|one|two|three|four|five|six|seven|eight|nine|ten|eleven|twelve|thirteen|fourteen|fifteen|sixteen|seventeen|eighteen|nineteen)";
    private static final String ORDINAL = "(first|second|third|fourth|fifth|sixth|seventh|eighth|ninth|tenth|eleventh|twelfth|thirteenth"
            + "|fourteenth|fifteenth|sixteenth|seventeenth|eighteenth|nineteenth|twentieth|\\d+(?:st|nd|rd|th)|last|final)";

    /**
     * Group 1 holds the number of "chapter three"; group 2 holds the ordinal of "the third
     * chapter" or "the last chapter".
     */
    private static final Pattern CHAPTER = Pattern.compile(
            "\\b(?:chapter|chap) " + NUMBER + "\\b|\\b(?:the )?" + ORDINAL + " chapter\\b");
    /** What is left of a chapter jump within the open book once the chapter is taken out. */
    private static final Pattern JUMP = Pattern.compile("^(?:(?:go|skip|jump|take me|turn|move|get|fast forward|head)(?: back| ahead| forward| straight)?"
            + "|start(?: reading)?|read(?: me| us)?|play|open|begin|listen|continue|i want)?$");

    private static final String PICK_VERB = "(?:pick|choose|select|take|open|play|read|start|get|give me|i'll take|ill take|i want|let's do|lets do)(?: me)?";
    private static final String PLACE = "(first|second|third|fourth|fifth|sixth|seventh|eighth|ninth|tenth|last|1st|2nd|3rd|[4-9]th|10th"
            + "|one|two|three|four|five|six|seven|eight|nine|ten|\\d+)";
    private static final String PLACE_END = "(?: one| book| option| on the list| in the list)?$";
    /**
     * Each of the three forms captures the place in its own group: "pick the second one" in group
     * 1, "number 3" in group 2, "third one" in group 3.
     */
    private static final Pattern PICK = Pattern.compile("^(?:" + PICK_VERB + " (?:the |number |option |book )?" + PLACE + PLACE_END
            + "|(?:the |number |option |book )" + PLACE + PLACE_END + "|" + PLACE + " (?:one|book|option)$)");

    /** Verbs that look for books. */
    private static final String SEEK = "(?:(?:read|play|find|get|give|show|tell|recommend|suggest)(?: me| us)?|look for|search for|list|i want(?: to read| to hear)?"
            + "|i'd like|id like|do you have|have you got|got|are there|is there|what are|what|start|open|put on|listen to)";
    /**
     * Group 1 is what was asked for, such as "books" or "a novel"; group 2 is the author.
     */
    private static final Pattern AUTHOR = Pattern.compile("^(?:" + SEEK + " )?(?:some |any |a few |all |all the |more )?(?:the )?"
            + "(something|anything|a book|books|a novel|novels|stories|a story|works|more|other books|another book|another one)"
            + "(?: written)? by (.+?)(?: do you have| you have| are there| have you got)?$");
    private static final Pattern WROTE = Pattern.compile(
            "^what (?:books|novels|stories) (?:did|has|have) (.+?) (?:write|written|wrote)(?: do you have)?$");
    /**
     * Group 1 is the noun, and its plural asks for a list; group 2 is what the book should be
     * like.
     */
    private static final Pattern LIKE = Pattern.compile("^(?:" + SEEK + " )?(?:a |some |any |more |another )?"
            + "(book|books|novel|novels|story|stories|something|anything|one)(?: (?:just|kind of|a bit|a little))? (?:like|similar to) (.+)$");
    /**
     * Group 1 is story or stories; group 2 is the optional subject.
     */
    private static final Pattern STORY = Pattern.compile("^(?:" + SEEK + " )?(?:a |another |some |one more )?"
            + "(?:(?:good|short|bedtime|fairy|kids|children's|childrens|little|nice) )*(story|stories|tale|tales)"
            + "(?: (?:about|with|of|for) (.+))?$");
    /**
     * The first form puts the noun in group 1 and the subject in group 2; the second, "something
     * about X", puts the subject in group 4.
     */
    private static final Pattern TOPIC = Pattern.compile("^(?:" + SEEK + " )?(?:a |some |any |more |another )?(?:good )?"
            + "(book|books|novel|novels)(?: to read)? (?:about|on) (.+)$"
            + "|^(?:read(?: me| us)?|find(?: me)?|recommend|suggest) (something|anything)(?: to read)? (?:about|on) (.+)$");
    /**
     * So loose that almost any phrase matches: group 1 is a verb, group 2 an article, group 3 the
     * candidate genre and group 4 a trailing noun; ask accepts it only when group 3 names a
     * catalogue genre.
     */
    private static final Pattern GENRE = Pattern.compile("^(?:((?:read|find|get|recommend|suggest)(?: me| us)?|i want|i'd like|id like|do you have|got|any) )?"
            + "(?:(a|an|some|any|more|another) )?(?:(?:something|anything) )?(?:(?:good|great|new|classic|old|famous|fun) )?"
            + "(.+?)(?: (book|books|novel|novels|story|stories|fiction))?$");
    /** Verbs that read a named book. */
    private static final Pattern TITLE = Pattern.compile("^(?:read|read me|read us|listen to|narrate|start reading|begin reading|continue reading|continue|resume reading|resume"
            + "|let me hear|i want to hear|i want to read|play the (?:book|audiobook|audio book|novel)|open the (?:book|novel)"
            + "|find(?! out\\b)(?: me)?|get(?: me)? the (?:book|novel)|put on the (?:audiobook|audio book|book))"
            + " (?:the book |the novel |the audiobook |the audio book |a book called |the book called |a novel called |something called )?(.+)$");
    /** What follows a reading verb but names no book. */
    private static final Pattern NOT_TITLE = Pattern.compile("^(?:it|this|that|these|those|them|on|aloud|out loud|again|more|faster|slower"
            + "|louder|quieter|please|to me|to us|for me|for us|me|us|along|up|back|ahead|forward|out|over|next|previous|reading|listening|playing"
            + "|a bit|a little|a bit more|some more|slowly|quietly|what's .*|whats .*"
            + "|the (?:first|last|next|previous|current) (?:one|paragraph|sentence|line|page|bit|part|section|message|text|email)"
            + "|something|anything|a book|books|a story|stories|a novel|chapter|the chapter|the book|the story|the novel|the audiobook|the reading"
            + "|(?:from|my|your|our|his|her|their|this|that|what|where|how|when|it|playing|reading|listening|where) .*"
            + "|the (?:page|screen|article|selection|clipboard|text|texts|message|messages|last message|news|notification|notifications"
            + "|email|emails|mail|web page|website|site|tab|rest|beginning|start|end|next .*|previous .*|last one|first one|same .*|whole .*|rest .*))$");
    /**
     * Words left out before scoring, so "the" or "of" neither earn a match nor dilute the shares.
     */
    private static final Set<String> ARTICLES = new HashSet<>(Arrays.asList("the", "a", "an", "of", "and", "or"));

    /** The book request in what was said, or null when it asks for none. */
    public static Ask ask(String said) {
        if (said == null) return null;
        // Lowercases, unifies apostrophes, makes hyphens spaces, turns other symbols into spaces
        // and drops polite openers. "Could you please read Moby-Dick?" becomes "read moby dick".
        // "Let's do" keeps its "let's" for PICK.
        String t = said.toLowerCase(Locale.ROOT).replace('\u2019', '\'').replace('-', ' ')
                .replaceAll("[^a-z0-9' ]+", " ").replaceAll(" +", " ").trim()
                .replaceFirst("^(?:(?:can|could|would|will) you (?:please )?|please |i'd like to |id like to |i wanna |let's (?!do )|lets (?!do ))", "")
                .replaceFirst(" please$", "");
        if (t.isEmpty()) return null;

        // Chapters are checked first, so "read chapter three of moby dick" is not taken as a title
        // called "chapter three of moby dick".
        Matcher ch = CHAPTER.matcher(t);
        if (ch.find()) {
            // "chapter twenty one" gives 21; "the last chapter" gives -1. A chapter 0 or an
            // unreadable number rejects the request.
            Integer chapter = ch.group(1) != null ? number(ch.group(1)) : ordinal(ch.group(2));
            if (chapter == null || chapter == 0) return null;
            // Drops a trailing linking word: "go to chapter 3" leaves "go".
            String before = t.substring(0, ch.start()).trim().replaceFirst("(?:^| )(?:to|at|from|with)$", "").trim();
            // A lone reference such as "of this book" or "of it" is dropped, so the request falls
            // back to the open book.
            String after = t.substring(ch.end()).trim().replaceFirst("^(?:of|from|in) ", "")
                    .replaceFirst("^(?:(?:this|the) book|it|this)$", "");
            // "Chapter three", "go to the last chapter": a jump within the open book.
            if (after.isEmpty() && JUMP.matcher(before).matches()) return new Ask("title", "", null, chapter);
            // The rest is parsed again as a book request. After a jump verb, the book is turned
            // into a reading request: "go to chapter 2 of moby dick" is parsed as "read moby
            // dick".
            Ask book = ask(after.isEmpty() ? before : JUMP.matcher(before).matches() ? "read " + after : before + " " + after);
            // Only a title or author request can carry a chapter; any other kind rejects the whole
            // request.
            if (book == null || !"title".equals(book.kind) && !"author".equals(book.kind)) return null;
            return new Ask(book.kind, book.query, book.author, chapter, false, null);
        }

        Matcher m = PICK.matcher(t);
        if (m.matches()) {
            String place = m.group(1) != null ? m.group(1) : m.group(2) != null ? m.group(2) : m.group(3);
            // "last" gives -1, "3rd" or "3" gives 3, and words go through ordinal, then number:
            // "second" gives 2, "two" gives 2. Zero or nothing rejects the pick.
            Integer index = place.equals("last") ? Integer.valueOf(-1)
                    : place.matches("\\d+(?:st|nd|rd|th)?") ? Integer.valueOf(place.replaceAll("\\D", ""))
                    : ordinal(place) != null ? ordinal(place) : number(place);
            return index == null || index == 0 ? null : new Ask("pick", "", null, null, false, index);
        }
        m = AUTHOR.matcher(t);
        if (m.matches()) {
            // A plural noun asks for a list ("books by dickens"), as does a listing opener
            // ("what", "show", "do you have"); "a book by dickens" asks for one.
            boolean list = m.group(1).matches("books|novels|stories|works|other books|more")
                    || t.matches("^(?:show|list|what|what are|do you have|are there|have you got|tell)\\b.*");
            return new Ask("author", m.group(2), null, null, list, null);
        }
        m = WROTE.matcher(t);
        if (m.matches()) return new Ask("author", m.group(1), null, null, true, null);
        m = LIKE.matcher(t);
        // "something like this" names nothing, and requests starting with "tell" are left to later
        // patterns.
        if (m.matches() && !m.group(2).matches("this|that|it|them|these|those") && !t.startsWith("tell")) {
            return new Ask("like", m.group(2), null, null, m.group(1).endsWith("s"), null);
        }
        m = STORY.matcher(t);
        if (m.matches()) {
            // A story "for kids" or "for me" names no subject, so it becomes a bare story.
            String about = m.group(2) == null ? "" : m.group(2).replaceFirst("^(?:kids|children|me|us)$", "");
            return new Ask("story", about, null, null, m.group(1).endsWith("s"), null);
        }
        m = TOPIC.matcher(t);
        if (m.matches()) {
            // Only the first form can ask for a list; "something about X" always asks for one
            // book.
            return m.group(1) != null ? new Ask("topic", m.group(2), null, null, m.group(1).endsWith("s"), null)
                    : new Ask("topic", m.group(4), null, null, false, null);
        }
        m = GENRE.matcher(t);
        if (m.matches()) {
            String kind = m.group(3), noun = m.group(4);
            // "science fiction" is one genre, not "science" with "fiction" after it.
            if (noun != null && genre(kind + " " + noun)) { kind = kind + " " + noun; noun = null; }
            // A catalogue genre also needs some framing (a verb, an article, a noun or a leading
            // "something"), so the bare word "mystery" is not taken as a request.
            if (genre(kind) && (m.group(1) != null || m.group(2) != null || noun != null
                    || t.matches("^(?:something|anything) .*"))) {
                return new Ask("genre", kind, null, null, noun != null ? noun.endsWith("s") : kind.endsWith("s"), null);
            }
        }
        m = TITLE.matcher(t);
        if (m.matches()) {
            // The title is split at its first " by " unless what follows is a word like "me" or
            // "now": "read emma by jane austen" gives "emma" and "jane austen".
            String title = m.group(1).trim();
            String author = null;
            Matcher by = Pattern.compile("^(.+?) by (.+)$").matcher(title);
            if (by.matches() && !by.group(2).matches("me|us|you|it|them|myself|now|the way")) {
                title = by.group(1);
                author = by.group(2);
            }
            // Rejects things read that are not books, such as "read it" or "read the next
            // paragraph".
            if (title.isEmpty() || NOT_TITLE.matcher(title).matches()) return null;
            return new Ask("title", title, author, null);
        }
        return null;
    }

    /** Whether the words are one of the catalogue's genre names or phrases. */
    private static boolean genre(String words) {
        // Each row's first column is skipped; only columns from 1 on are compared.
        for (String[] row : BookCatalog.GENRES) {
            for (int i = 1; i < row.length; i++) if (row[i].equals(words)) return true;
        }
        return false;
    }

    /** The text's words: lower-case, accents and apostrophes dropped, split at anything else. */
    public static List<String> words(String text) {
        List<String> out = new ArrayList<>();
        if (text == null) return out;
        // NFD plus mark removal strips accents, so "Café" gives "cafe"; "Alice's" gives "alices",
        // and "&" counts as "and".
        String t = Normalizer.normalize(text.toLowerCase(Locale.ROOT), Normalizer.Form.NFD)
                .replaceAll("\\p{M}", "").replaceAll("['\u2019]", "").replace("&", " and ");
        for (String w : t.split("[^\\p{L}\\p{N}]+")) if (!w.isEmpty()) out.add(w);
        return out;
    }

    /** Whether two spoken words are one word: alike up to a plural or possessive s, or, from five letters, one letter apart. */
    public static boolean same(String a, String b) {
        if (a.equals(b)) return true;
        // A trailing s is stripped only from words of four letters or more, so "books" meets
        // "book" but "is" is kept whole.
        String x = a.length() >= 4 && a.endsWith("s") ? a.substring(0, a.length() - 1) : a;
        String y = b.length() >= 4 && b.endsWith("s") ? b.substring(0, b.length() - 1) : b;
        if (x.equals(y) || x.equals(b) || a.equals(y)) return true;
        // Also covers "es" plurals such as "boxes" and "box".
        if (a.equals(b + "es") || b.equals(a + "es")) return true;
        // Near misses are allowed only when both words have at least five letters, as decided by
        // BookCatalog.withinOne.
        return Math.min(a.length(), b.length()) >= 5 && BookCatalog.withinOne(a, b);
    }

    /**
     * How well a title fits the query, 0 to 1: the share of the query's words found in the title
     * (or its author) counts 0.6, the share of the main title's words found in the query 0.4.
     * An author asked for that doesn't fit halves it.
     */
    public static double score(String q, String title, String author, String askedAuthor) {
        // Example: "moby dick" against "Moby Dick; Or, The Whale" finds both words (0.6) and
        // covers the main title's two (0.4), scoring 1.0; "the whale" finds its word (0.6) but
        // covers nothing, scoring 0.6.
        List<String> asked = content(words(q));
        if (asked.isEmpty() || title == null) return 0;
        // Coverage is measured on the main title, so a long subtitle does not lower the score.
        List<String> main = content(words(mainTitle(title)));
        List<String> full = content(words(title));
        List<String> by = words(author);
        int found = 0;
        for (String w : asked) if (has(full, w) || has(by, w)) found++;
        int covered = 0;
        for (String w : main) if (has(asked, w)) covered++;
        double s = 0.6 * found / asked.size() + (main.isEmpty() ? 0 : 0.4 * covered / main.size());
        // An author named but fitting below 0.70 halves the score.
        if (askedAuthor != null && !askedAuthor.trim().isEmpty() && authorScore(askedAuthor, author) < .70) s *= 0.5;
        return s;
    }

    /**
     * How well an author fits the query, 0 to 1. Naming the surname scores 0.8 plus 0.2 times the
     * share of the author's names said; given names alone score at most 0.5. Words said that are
     * not in the name scale it down.
     */
    public static double authorScore(String q, String author) {
        // Example: "dickens" against "Dickens, Charles, 1812-1870" gives (0.8 + 0.2 × 1/2) × 1/1 =
        // 0.9; "charles" alone gives 0.5 × 1/2 = 0.25; "charles dickens books" gives 1.0 × 2/3,
        // about 0.67.
        if (author == null) return 0;
        List<String> asked = content(words(q));
        List<String> name = words(person(author));
        if (asked.isEmpty() || name.isEmpty()) return 0;
        String surname = name.get(name.size() - 1);
        int found = 0;
        boolean sur = false;
        for (String w : asked) {
            if (has(name, w)) found++;
            if (same(w, surname)) sur = true;
        }
        int said = 0;
        for (String w : name) if (has(asked, w)) said++;
        double share = (double) said / name.size();
        return (sur ? 0.8 + 0.2 * share : 0.5 * share) * found / asked.size();
    }

    /** "Title by First Last", the title without its subtitle. */
    public static String spoken(String title, String author) {
        // For example "Moby Dick" by "Melville, Herman" gives "Moby Dick by Herman Melville"; an
        // empty author leaves the title alone.
        String who = person(author);
        return mainTitle(title) + (who.isEmpty() ? "" : " by " + who);
    }

    /** What to say when the search found nothing. */
    public static String nothingFound(Ask a) {
        // Title requests and any unknown kind take the default wording.
        switch (a.kind) {
            case "pick": return "There's no list to pick from. Ask for some books first.";
            case "author": return "I couldn't find any books by " + a.query + ".";
            case "genre": return "I couldn't find any " + a.query + " books.";
            case "like": return "I couldn't find anything like " + a.query + ".";
            case "topic": return "I couldn't find any books about " + a.query + ".";
            case "story": return a.query.isEmpty() ? "I couldn't find a story." : "I couldn't find a story about " + a.query + ".";
            default: return "I couldn't find " + a.query + (a.author != null ? " by " + a.author : "") + ".";
        }
    }

    /** The heading a list of results is spoken and shown under. */
    public static String heading(Ask a) {
        switch (a.kind) {
            case "author": return "Books by " + capitalized(a.query);
            // An empty genre gives plain "Books"; otherwise only the first letter is capitalised.
            case "genre": return a.query.isEmpty() ? "Books" : Character.toUpperCase(a.query.charAt(0)) + a.query.substring(1) + " books";
            case "like": return "Books like " + capitalized(a.query);
            case "topic": return "Books about " + a.query;
            case "story": return a.query.isEmpty() ? "Stories" : "Stories about " + a.query;
            default: return "Books for \u201c" + a.query + "\u201d";
        }
    }

    /** The heading, then the first five titles numbered, and how to pick one. */
    public static String listSaid(String heading, List<String> titles) {
        // With seven titles this says the heading, "One:" to "Five:", "And 2 more on the screen.",
        // then "Say a number to pick one."
        StringBuilder s = new StringBuilder(heading).append(". ");
        for (int i = 0; i < Math.min(SAID.length, titles.size()); i++) {
            s.append(SAID[i]).append(": ").append(mainTitle(titles.get(i))).append(". ");
        }
        if (titles.size() > SAID.length) s.append("And ").append(titles.size() - SAID.length).append(" more on the screen. ");
        return s.append(titles.size() == 1 ? "Say \u201cthe first one\u201d to open it." : "Say a number to pick one.").toString();
    }

    /**
     * Accepts "Chapter XII", "Stave One", "Letter 4" and two-word numbers such as "twenty-one".
     */
    private static final Pattern HEADING = Pattern.compile("(?i)^(?:chapter|chap\\.?|stave|letter)\\s+([ivxlcdm]+|\\d+|[a-z]+(?:[ -][a-z]+)?)\\b");
    /**
     * A paragraph holding only a numeral, such as "IV." or "12".
     */
    private static final Pattern BARE = Pattern.compile("(?i)^([ivxlcdm]+|\\d+)\\.?$");

    /**
     * The paragraph where chapter {@code ch} starts (-1: the last chapter), or null when there is
     * no such heading. Only headings followed by running text count, so a table of contents is
     * passed over; bare numerals count only in a book with no "Chapter" headings.
     */
    public static Integer chapterStart(List<String> paras, Integer ch) {
        if (ch == null || paras == null) return null;
        // Bare numerals are tried only when the heading pass found no numbered heading at all.
        for (Pattern p : new Pattern[] {HEADING, BARE}) {
            Integer last = null;
            boolean any = false;
            for (int i = 0; i < paras.size(); i++) {
                // Strips the private-use characters U+E000 to U+E002 before matching.
                String s = paras.get(i).replaceAll("[\ue000-\ue002]", "").trim();
                // Only paragraphs of up to 80 characters can be headings.
                Matcher m = s.length() <= 80 ? p.matcher(s) : null;
                if (m == null || !m.find()) continue;
                Integer n = headingNumber(m.group(1));
                if (n == null) continue;
                // Set even for headings that fail the text check, so a book whose headings are all
                // table-of-contents entries is not searched again for bare numerals.
                any = true;
                if (!followedByText(paras, i)) continue;
                // For the last chapter, keeps overwriting with later headings.
                if (ch == -1) last = i;
                else if (n.equals(ch)) return i;
            }
            if (ch == -1 && last != null) return last;
            if (any) return null;
        }
        return null;
    }

    private static boolean followedByText(List<String> paras, int heading) {
        // Looks at most three paragraphs past the heading.
        for (int j = heading + 1; j < Math.min(paras.size(), heading + 4); j++) {
            if (Doc.prose(paras.get(j).replaceAll("[\ue000-\ue002]", "").trim())) return true;
        }
        return false;
    }

    private static Integer headingNumber(String word) {
        // "twenty-one" becomes "twenty one", which number reads as 21.
        String w = word.toLowerCase(Locale.ROOT).replace('-', ' ');
        if (w.matches("\\d+")) return Integer.valueOf(w);
        // A word made only of the letters i, v, x, l, c, d and m is read as a Roman numeral.
        if (w.matches("[ivxlcdm]+")) return roman(w);
        Integer n = number(w);
        return n != null ? n : ordinal(w);
    }

    private static Integer roman(String r) {
        int total = 0, prev = 0;
        for (int i = r.length() - 1; i >= 0; i--) {
            int v = "ivxlcdm".indexOf(r.charAt(i));
            v = new int[] {1, 5, 10, 50, 100, 500, 1000}[v];
            // Read right to left, a numeral smaller than the largest seen so far is subtracted:
            // for "xiv", 5, then 5 - 1 = 4, then 4 + 10 = 14.
            total += v < prev ? -v : v;
            prev = Math.max(prev, v);
        }
        return total;
    }

    /** A number said in digits or words up to ninety-nine, else null. */
    private static Integer number(String w) {
        if (w.matches("\\d+")) return Integer.valueOf(w);
        String[] parts = w.split(" ");
        int tens = Arrays.asList(TENS).indexOf(parts[0]);
        if (tens >= 2) {
            // "twenty one" gives 2×10 + 1 = 21, and "twenty" alone gives 20; a second word over
            // nine, or more than two words, gives null.
            int unit = parts.length > 1 ? Arrays.asList(UNITS).indexOf(parts[1]) : 0;
            return parts.length > 2 || unit < 0 || unit > 9 ? null : tens * 10 + unit;
        }
        int unit = Arrays.asList(UNITS).indexOf(w);
        return unit < 0 ? null : unit;
    }

    /** "first" to "twentieth", "3rd", "last" (-1); else null. */
    private static Integer ordinal(String w) {
        if (w.equals("last") || w.equals("final")) return -1;
        // "3rd" gives 3; the suffix is not checked against the number.
        if (w.matches("\\d+(?:st|nd|rd|th)")) return Integer.valueOf(w.replaceAll("\\D", ""));
        int i = Arrays.asList(ORDINALS).indexOf(w);
        return i > 0 ? i : null;
    }

    /** The title before any subtitle, without closing punctuation. */
    private static String mainTitle(String title) {
        if (title == null) return "";
        // Cuts at the first ";", ":", newline or "(": "Moby Dick; Or, The Whale" gives "Moby
        // Dick". If that leaves nothing, the whole title is used.
        String t = title.split("[;:\\n(]", 2)[0].trim();
        return t.isEmpty() ? title.trim() : t.replaceAll("[\\s,.]+$", "");
    }

    /** The first author as said aloud: "Dickens, Charles, 1812-1870" gives "Charles Dickens". */
    private static String person(String author) {
        if (author == null) return "";
        // Keeps the first author, drops bracketed notes and years such as "1775-1817" or "1812?-",
        // and collapses spaces.
        String a = author.split(";| & | and ", 2)[0].replaceAll("\\([^)]*\\)|\\[[^]]*]", "")
                .replaceAll("\\d+\\??\\s*-?\\s*\\d*", "").replaceAll("\\s+", " ").trim();
        String[] parts = a.split("\\s*,\\s*");
        // "Surname, Given" is turned round into "Given Surname".
        if (parts.length >= 2 && !parts[1].isEmpty()) a = parts[1] + " " + parts[0];
        return a.replaceAll("[\\s,.]+$", "").trim();
    }

    private static List<String> content(List<String> words) {
        List<String> out = new ArrayList<>();
        for (String w : words) if (!ARTICLES.contains(w)) out.add(w);
        return out;
    }

    private static boolean has(List<String> words, String w) {
        for (String x : words) if (same(x, w)) return true;
        return false;
    }

    private static String capitalized(String s) {
        StringBuilder out = new StringBuilder();
        // Capitalises each word: "charles dickens" gives "Charles Dickens"; extra spaces are
        // dropped.
        for (String w : s.split(" ")) {
            if (w.isEmpty()) continue;
            if (out.length() > 0) out.append(' ');
            out.append(Character.toUpperCase(w.charAt(0))).append(w.substring(1));
        }
        return out.toString();
    }
}
