/*
 * Holds a list of books and answers spoken-style queries against it: by title, author, unfinished
 * title, genre bits, free-text topic, and "something like" a seed book. The catalogue is parsed
 * from tab-separated text, optionally raw-Deflate packed. The first title, author or completion
 * query builds phonetic indices once and shares them with every later query; like and topic skip
 * those indices. Each search gathers scored Hits and ranks them with top, and answer dispatches a
 * parsed request to the matching search. Embedding vectors for books are cached per book id across
 * calls.
 */
package ai.valtabex.steertts.demo;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.zip.Inflater;

/**
 * Book catalogue searched by title, author, genre, topic and likeness. Words are
 * compared by spelling and by a rough phonetic key, so near-miss spellings from
 * speech recognition still find their book.
 */
final class BookCatalog {

    /**
     * One catalogue entry; search indices refer to a book by its position in the books list, not
     * by this id.
     */
    public static final class Book {
        final int id;
        final String title;
        final String author;
        /**
         * Bitmask whose bit n is row n of GENRES.
         */
        final int genres;
        final int popularity;
        /**
         * Space-separated subject tags, split on single spaces by like and topic.
         */
        final String subjects;

        public Book(int id, String title, String author, int genres, int popularity,
                    String subjects) {
            this.id = id;
            this.title = title;
            this.author = author;
            this.genres = genres;
            this.popularity = popularity;
            this.subjects = subjects;
        }

        /**
         * Keeps only the text before the first ';' or ':', so "Walden; or, Life in the Woods"
         * gives "Walden"; a title with neither gives the whole trimmed title.
         */
        public String mainTitle() {
            int end = 0;
            while (end < title.length() && title.charAt(end) != ';' && title.charAt(end) != ':') end++;
            return title.substring(0, end).trim();
        }

        @Override
        public String toString() {
            return id + " " + title + " / " + author;
        }
    }

    /**
     * One ranked result of a search.
     */
    public static final class Hit {
        final Book book;
        /**
         * Ranking value, often the match plus a popularity boost; top sorts on this.
         */
        final double score;
        /**
         * Raw match strength before any popularity boost.
         */
        final double match;

        public Hit(Book book, double score, double match) {
            this.book = book;
            this.score = score;
            this.match = match;
        }
    }

    /** A query token's surface form and its sound. */
    public static final class Key {
        final String word;
        final String sound;

        public Key(String word) {
            this.word = word;
            this.sound = sound(word);
        }
    }

    /** Text embedding used to rank similar books and topics. */
    public interface Embed {
        float[] embed(String text);
    }

    /**
     * Bit 26, the "classics" row of GENRES.
     */
    static final int CLASSICS = 1 << 26;
    /** Genre name followed by the phrases that signal it; the row index is the genre bit. */
    static final String[][] GENRES = {
        {"mystery", "mystery", "mysteries", "detective", "detectives", "crime", "whodunit",
         "whodunits", "murder"},
        {"ghost", "ghost", "ghosts", "haunted", "haunting"},
        {"horror", "horror", "scary", "spooky", "creepy", "gothic", "vampire", "vampires",
         "monster", "monsters"},
        {"science fiction", "science fiction", "signs fiction", "sci fi", "scifi", "sf", "space",
         "aliens", "time travel", "robots", "future"},
        {"fantasy", "fantasy", "magic", "magical", "dragons", "dragon", "wizards", "wizard",
         "fairies"},
        {"romance", "romance", "romantic", "love story", "love stories", "love"},
        {"adventure", "adventure", "adventures", "pirates", "pirate", "treasure", "explorers"},
        {"humour", "funny", "humor", "humour", "humorous", "comedy", "comic", "hilarious", "satire"},
        {"poetry", "poetry", "poems", "poem", "poets", "verse", "sonnets"},
        {"drama", "plays", "play scripts", "drama", "dramas", "theater", "theatre"},
        {"children", "children", "childrens", "children's", "kids", "kid", "kids'", "for kids",
         "young readers"},
        {"fairy tales", "fairy tales", "fairy tale", "fairytales", "folk tales", "folktales",
         "fables", "myths", "mythology", "legends"},
        {"historical", "historical fiction", "historical novels", "historical"},
        {"war", "war", "wars"},
        {"western", "western", "westerns", "cowboy", "cowboys", "wild west"},
        {"sea", "sea", "sea stories", "ocean", "sailing", "ships", "whaling"},
        {"short stories", "short stories", "short story"},
        {"biography", "biography", "biographies", "memoir", "memoirs", "autobiography",
         "autobiographies", "diaries"},
        {"history", "history"},
        {"philosophy", "philosophy", "philosophical"},
        {"religion", "religion", "religious", "spiritual", "bible"},
        {"science", "science", "scientific", "physics", "astronomy", "nature"},
        {"travel", "travel", "travels", "journeys", "voyages"},
        {"cooking", "cooking", "cookbook", "cookbooks", "recipes"},
        {"essays", "essays", "essay", "speeches", "lectures"},
        {"animals", "animal", "animals", "dog", "dogs", "horse", "horses", "cat", "cats"},
        {"classics", "classic", "classics", "great books"},
        {"school", "school", "school stories", "boarding school"},
        {"detective", "detective", "detectives", "sleuth"},
        {"thriller", "thriller", "thrillers", "suspense", "spy", "spies", "espionage"},
        {"psychology", "psychology"},
        {"economics", "economics", "politics", "political"},
    };

    /**
     * Spelling-to-sound rewrites applied in this order, so longer patterns such as "ght", "sch"
     * and "tch" run before "gh", "sh" and "ch".
     */
    private static final String[][] SOUNDS = {
        {"ph", "f"}, {"ght", "t"}, {"gh", ""}, {"ck", "k"}, {"sch", "sk"}, {"tch", "x"},
        {"tion", "xn"}, {"sion", "xn"}, {"sh", "x"}, {"ch", "x"}, {"th", "t"}, {"dg", "j"},
        {"wh", "w"}, {"qu", "kw"}, {"q", "k"}, {"x", "ks"}, {"z", "s"}, {"v", "f"}
    };

    /** A handful of connective words that must not drive matching. */
    private static final Set<String> TOPIC_STOP = new HashSet<String>(Arrays.asList(
            "about", "story", "stories", "book", "books", "novel", "novels", "who", "that",
            "which", "with", "where", "some", "something", "set", "for", "kids", "children",
            "his", "her", "their", "falls", "goes", "into", "down", "out", "from", "one",
            "who's", "there"));

    final List<Book> books;
    final String date;
    /**
     * Maps each title sound key to the positions of the books whose main title contains it.
     */
    private Map<String, List<Integer>> titleIndex;
    private Map<String, List<Integer>> authorIndex;
    /**
     * Per book position, the keys of its main title; non-null once index() has run.
     */
    private List<List<Key>> titleKeys;
    private List<List<Key>> authorKeys;
    /**
     * Title sound weights: log(N / (df + 1)) + 1, where df is how many titles contain the sound.
     */
    private Map<String, Double> idf;
    /**
     * Title sounds of length 3 or more, bucketed by length for one-edit neighbour lookup.
     */
    private Map<Integer, List<String>> titleByLength;
    private Map<Integer, List<String>> authorByLength;
    /**
     * Embedding cache keyed by Book.id, filled by vector().
     */
    private final Map<Integer, float[]> vectors = new HashMap<Integer, float[]>();

    public BookCatalog(List<Book> books, String date) {
        this.books = books;
        this.date = date;
    }

    /** Fold a word into a rough phonetic key. */
    public static String sound(String word) {
        // Lowercases, strips accents via NFD, and drops everything but letters and digits.
        String w = Normalizer.normalize(word.toLowerCase(Locale.ROOT), Normalizer.Form.NFD)
                .replaceAll("[\\p{M}]", "").replaceAll("[^\\p{L}\\p{N}]", "");
        if (w.isEmpty()) return "";
        // Example: "knight" becomes "knit" through "ght"->"t", then the silent-letter step below
        // makes it "nit".
        for (String[] swap : SOUNDS) w = w.replace(swap[0], swap[1]);
        if (w.startsWith("kn") || w.startsWith("gn") || w.startsWith("pn")) w = w.substring(1);
        if (w.startsWith("wr")) w = w.substring(1);
        char[] c = w.toCharArray();
        for (int i = 0; i < c.length; i++) {
            // A 'c' becomes 's' before e, i or y, else 'k'.
            if (c[i] == 'c') c[i] = i + 1 < c.length && "eiy".indexOf(c[i + 1]) >= 0 ? 's' : 'k';
        }
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < c.length; i++) {
            char cur = c[i];
            // Vowels, h and w after the first letter are dropped; a leading vowel becomes 'a', so
            // "nit" gives "nt" and "phone" gives "fn".
            if (i > 0 && "aeiouyhw".indexOf(cur) >= 0) continue;
            if (i == 0 && "aeiouy".indexOf(cur) >= 0) {
                out.append('a');
                continue;
            }
            // Repeats collapse after vowels are dropped, so "baba" reduces to "b".
            if (out.length() > 0 && out.charAt(out.length() - 1) == cur) continue;
            out.append(cur);
        }
        return out.toString();
    }

    /**
     * Splits text with BookMatch.words and pairs each word with its sound.
     */
    public static List<Key> keys(String text) {
        List<Key> out = new ArrayList<Key>();
        for (String w : BookMatch.words(text)) out.add(new Key(w));
        return out;
    }

    /** Each keys list with one adjacent pair fused: "tom sawyer" -> "tomsawyer". */
    public static List<List<Key>> joined(List<Key> keys) {
        List<List<Key>> out = new ArrayList<List<Key>>();
        // For n keys this yields n - 1 lists, and none for fewer than two keys.
        for (int i = 0; i + 1 < keys.size(); i++) {
            List<Key> pair = new ArrayList<Key>(keys.subList(0, i));
            pair.add(new Key(keys.get(i).word + keys.get(i + 1).word));
            pair.addAll(keys.subList(i + 2, keys.size()));
            out.add(pair);
        }
        return out;
    }

    /** Two spoken words that could be the same spoken word. */
    public static boolean same(Key left, Key right) {
        // Spelling match first; an empty sound can only match by spelling.
        if (BookMatch.same(left.word, right.word)) return true;
        if (left.sound.isEmpty() || right.sound.isEmpty()) return false;
        // Equal sounds count only when both words have at least 3 letters, which keeps short words
        // with a shared sound apart.
        if (left.sound.equals(right.sound)) {
            return Math.min(left.word.length(), right.word.length()) >= 3;
        }
        // Sounds one edit apart count only when both sounds are at least 4 long.
        return Math.min(left.sound.length(), right.sound.length()) >= 4 && withinOne(left.sound, right.sound);
    }

    /** One substitution, insertion or deletion apart. */
    public static boolean withinOne(String left, String right) {
        // Lengths differing by more than one need at least two edits.
        if (Math.abs(left.length() - right.length()) > 1) return false;
        int i = 0;
        int j = 0;
        int edits = 0;
        while (i < left.length() && j < right.length()) {
            if (left.charAt(i) == right.charAt(j)) {
                i++;
                j++;
            } else if (++edits > 1) {
                return false;
            } else if (left.length() > right.length()) {
                i++;
            } else if (right.length() > left.length()) {
                j++;
            } else {
                i++;
                j++;
            }
        }
        // Counts leftover tail characters as edits: "abc" against "abcd" ends with i = j = 3 and
        // one left over, giving true.
        return left.length() - i + right.length() - j + edits <= 1;
    }

    /**
     * Builds every index once; synchronized so concurrent first queries do not both build.
     */
    private synchronized void index() {
        if (titleKeys != null) return;
        List<List<Key>> titles = new ArrayList<List<Key>>(books.size());
        List<List<Key>> authors = new ArrayList<List<Key>>(books.size());
        for (Book b : books) {
            titles.add(keys(b.mainTitle()));
            authors.add(keys(b.author));
        }
        // Author keys are stored before titleKeys, which marks completion, so readers that see
        // titleKeys also find the author data.
        authorKeys = authors;
        titleIndex = index(titles);
        authorIndex = index(authors);
        Map<String, Double> weights = new HashMap<String, Double>();
        double total = books.size();
        for (Map.Entry<String, List<Integer>> entry : titleIndex.entrySet()) {
            // Example: 1000 books with a sound in 9 titles gives log(100) + 1, about 5.6; rarer
            // sounds weigh more.
            weights.put(entry.getKey(), Math.log(total / (entry.getValue().size() + 1)) + 1.0);
        }
        idf = weights;
        titleByLength = byLength(titleIndex);
        authorByLength = byLength(authorIndex);
        // Set last: a non-null titleKeys marks the index as built.
        titleKeys = titles;
    }

    /**
     * Inverts per-book keys into sound to book positions; a book appears at most once per sound.
     */
    private static Map<String, List<Integer>> index(List<List<Key>> keys) {
        Map<String, List<Integer>> out = new HashMap<String, List<Integer>>();
        for (int bookId = 0; bookId < keys.size(); bookId++) {
            Set<String> seen = new HashSet<String>();
            for (Key key : keys.get(bookId)) {
                // Empty sounds are never indexed, and the seen set stops a repeated word from
                // listing a book twice.
                if (!key.sound.isEmpty() && seen.add(key.sound)) {
                    List<Integer> hits = out.get(key.sound);
                    if (hits == null) {
                        hits = new ArrayList<Integer>();
                        out.put(key.sound, hits);
                    }
                    hits.add(bookId);
                }
            }
        }
        return out;
    }

    /**
     * Sounds shorter than 3 are left out, since candidates only seeks neighbours for sounds of
     * length 4 or more.
     */
    private static Map<Integer, List<String>> byLength(Map<String, List<Integer>> index) {
        Map<Integer, List<String>> out = new HashMap<Integer, List<String>>();
        for (String sound : index.keySet()) {
            if (sound.length() >= 3) {
                List<String> bucket = out.get(sound.length());
                if (bucket == null) {
                    bucket = new ArrayList<String>();
                    out.put(sound.length(), bucket);
                }
                bucket.add(sound);
            }
        }
        return out;
    }

    /**
     * Books sharing a key's exact sound, plus books whose sound is one edit away when the key's
     * sound has 4 or more characters.
     */
    private Set<Integer> candidates(List<Key> keys, Map<String, List<Integer>> index,
                                    Map<Integer, List<String>> byLength) {
        Set<Integer> out = new HashSet<Integer>();
        for (Key key : keys) {
            if (key.sound.isEmpty()) continue;
            List<Integer> exact = index.get(key.sound);
            if (exact != null) out.addAll(exact);
            // Fuzzy lookup scans lengths len-1 to len+1, the only lengths withinOne can accept.
            if (key.sound.length() < 4) continue;
            for (int len = key.sound.length() - 1; len <= key.sound.length() + 1; len++) {
                List<String> sounds = byLength.get(len);
                if (sounds == null) continue;
                for (String other : sounds) {
                    if (!other.equals(key.sound) && withinOne(key.sound, other)) {
                        out.addAll(index.get(other));
                    }
                }
            }
        }
        return out;
    }

    /**
     * Idf-weighted share of query words found in the title, less penalties, blended with author
     * agreement when an author was given.
     */
    private double titleScore(List<Key> query, List<Key> queryAuthor, int bookId) {
        List<Key> title = titleKeys.get(bookId);
        List<Key> author = authorKeys.get(bookId);
        double score = 0.0;
        double weight = 0.0;
        List<Integer> matched = new ArrayList<Integer>();
        for (Key word : query) {
            // Query sounds absent from every title get weight 3.0.
            weight += idf.getOrDefault(word.sound, 3.0);
            int pos = -1;
            // Exact spelling scores 1.0, sound likeness 0.85, and a word found only in the author
            // name 0.8 but no title position.
            for (int i = 0; i < title.size(); i++) if (BookMatch.same(word.word, title.get(i).word)) {
                pos = i;
                break;
            }
            double part = 0.0;
            if (pos >= 0) {
                part = 1.0;
            } else {
                for (int i = 0; i < title.size(); i++) {
                    if (same(word, title.get(i))) {
                        pos = i;
                        part = 0.85;
                        break;
                    }
                }
            }
            // Positions are recorded only for title matches, for the order check below.
            if (pos < 0) {
                for (Key a : author) {
                    if (same(word, a)) {
                        part = 0.8;
                        break;
                    }
                }
            } else {
                matched.add(pos);
            }
            score += part * idf.getOrDefault(word.sound, 3.0);
        }
        // Normalises to 0..1 before penalties; query is never empty here since title() rejects
        // empty input and joined lists keep at least one key.
        score /= weight;
        if (matched.size() > 1) {
            List<Integer> sorted = new ArrayList<Integer>(matched);
            Collections.sort(sorted);
            // Matched words out of title order cost 0.1.
            if (!sorted.equals(matched)) score -= 0.1;
        }
        // Each title word beyond the query length costs 0.04: two exact words against a five-word
        // title give 1.0 - 0.12 = 0.88.
        score -= Math.max(0, title.size() - query.size()) * 0.04;
        if (!queryAuthor.isEmpty()) {
            int hits = 0;
            for (Key word : queryAuthor) {
                for (Key tag : author) {
                    if (same(word, tag)) {
                        hits++;
                        break;
                    }
                }
            }
            // With one of two author words matched, 0.88 becomes 0.75 * 0.88 + 0.25 * 0.5 = 0.785.
            score = 0.75 * score + 0.25 * hits / queryAuthor.size();
        }
        return score;
    }

    /**
     * Scores only candidate books and keeps those at 0.55 or above.
     */
    private Map<Integer, Double> titleScores(List<Key> query, List<Key> queryAuthor) {
        Map<Integer, Double> out = new HashMap<Integer, Double>();
        for (int bookId : candidates(query, titleIndex, titleByLength)) {
            double score = titleScore(query, queryAuthor, bookId);
            if (score >= 0.55) out.put(bookId, score);
        }
        return out;
    }

    /**
     * Ranks titles, adding up to 0.3 for popularity; match keeps the plain title score.
     */
    public List<Hit> title(String text, String author, int limit) {
        index();
        List<Key> query = keys(text);
        if (query.isEmpty()) return new ArrayList<Hit>();
        List<Key> queryAuthor = author == null ? new ArrayList<Key>() : keys(author);
        Map<Integer, Double> best = new HashMap<Integer, Double>();
        List<List<Key>> variants = new ArrayList<List<Key>>();
        variants.add(query);
        // Fused pairs let "tom sawyer" also try "tomsawyer" as one word, covering split or joined
        // recognition.
        variants.addAll(joined(query));
        for (List<Key> variant : variants) {
            for (Map.Entry<Integer, Double> entry : titleScores(variant, queryAuthor).entrySet()) {
                // Each book keeps its best score over all query variants.
                if (entry.getValue() > best.getOrDefault(entry.getKey(), -1.0)) {
                    best.put(entry.getKey(), entry.getValue());
                }
            }
        }
        List<Hit> hits = new ArrayList<Hit>();
        for (Map.Entry<Integer, Double> entry : best.entrySet()) {
            Book b = books.get(entry.getKey());
            // Popularity 255 adds the full 0.3.
            hits.add(new Hit(b, entry.getValue() + 0.3 * b.popularity / 255, entry.getValue()));
        }
        return top(hits, limit);
    }

    /**
     * Ranks books whose author names contain the query words; popularity adds up to 0.2.
     */
    public List<Hit> author(String text, int limit) {
        index();
        List<Key> query = keys(text);
        List<Hit> out = new ArrayList<Hit>();
        if (query.isEmpty()) return out;
        for (int bookId : candidates(query, authorIndex, authorByLength)) {
            List<Key> author = authorKeys.get(bookId);
            int hits = 0;
            for (Key word : query) {
                for (Key tag : author) {
                    if (same(word, tag)) {
                        hits++;
                        break;
                    }
                }
            }
            double score = (double) hits / query.size();
            // Accepted when every word matches, or with two or more words at least 0.66 of them,
            // so two hits out of three qualify.
            boolean decisive = score >= 0.99 || (query.size() >= 2 && score >= 0.66);
            // A lone word has to match the author's last name.
            if (query.size() == 1 && !author.isEmpty() && !same(query.get(0), author.get(author.size() - 1))) {
                decisive = false;
            }
            if (!decisive) continue;
            Book b = books.get(bookId);
            out.add(new Hit(b, score + 0.2 * b.popularity / 255, score));
        }
        return top(out, limit);
    }

    /** Titles matching a query whose last word is still incomplete (prefix match). */
    public List<Hit> completing(String text, int limit) {
        index();
        List<Key> head = keys(text);
        if (head.isEmpty()) return new ArrayList<Hit>();
        // The last word is treated as a prefix; the words before it must match whole.
        Key last = head.remove(head.size() - 1);
        // One-letter sounds would prefix-match too many titles; "saw" has sound "s" and so returns
        // nothing.
        if (last.sound.length() < 2) return new ArrayList<Hit>();
        Set<Integer> matches = new HashSet<Integer>();
        for (Map.Entry<String, List<Integer>> entry : titleIndex.entrySet()) {
            if (entry.getKey().startsWith(last.sound)) matches.addAll(entry.getValue());
        }
        List<Hit> out = new ArrayList<Hit>();
        for (int bookId : matches) {
            List<Key> title = titleKeys.get(bookId);
            int hits = 0;
            for (Key word : head) {
                for (Key tag : title) {
                    if (same(word, tag)) {
                        hits++;
                        break;
                    }
                }
            }
            // Example: one matched head word and a four-word title give (1 + 1) / (1 + 1) - 2 *
            // 0.03 = 0.94; popularity adds up to 0.5.
            double score = (hits + 1.0) / (head.size() + 1)
                    - Math.max(0, title.size() - head.size() - 1) * 0.03;
            Book b = books.get(bookId);
            out.add(new Hit(b, score + 0.5 * b.popularity / 255, score));
        }
        return top(out, limit);
    }

    /**
     * Anchors on the best title match for text, then ranks every other book by shared subjects,
     * genre overlap, popularity and, if embed is given, embedding likeness.
     */
    public List<Hit> like(String text, Embed embed, int limit) {
        Book root = likeSeed(text);
        List<Hit> out = new ArrayList<Hit>();
        if (root == null) return out;
        // Subject overlap below is the Jaccard ratio of these tag sets.
        Set<String> subjects = new HashSet<String>(Arrays.asList(root.subjects.split(" ")));
        float[] rootVector = embed == null ? null : embed.embed(root.mainTitle() + " " + root.subjects);
        String rootTitle = root.mainTitle().toLowerCase(Locale.ROOT);
        for (Book other : books) {
            // Skips the seed and any book with the same main title, case ignored.
            if (other.id == root.id || other.mainTitle().toLowerCase(Locale.ROOT).equals(rootTitle)) {
                continue;
            }
            // Share of the seed's genre bits the other book also has; a seed with no genre bits
            // makes every book score 0 and none is returned.
            double genre = (double) Integer.bitCount(other.genres & root.genres)
                    / Math.max(1, Integer.bitCount(root.genres));
            if (genre <= 0.0) continue;
            Set<String> otherSubjects = new HashSet<String>(Arrays.asList(other.subjects.split(" ")));
            Set<String> common = new HashSet<String>(subjects);
            common.retainAll(otherSubjects);
            Set<String> union = new HashSet<String>(subjects);
            union.addAll(otherSubjects);
            double score = 0.8 * common.size() / Math.max(1, union.size())
                    + 0.5 * genre
                    + 0.25 * other.popularity / 255;
            // Embedding likeness is added only for books with popularity 120 or more, which limits
            // embed calls.
            if (rootVector != null && other.popularity >= 120) {
                score += 0.6 * Gist.dot(rootVector, vector(other, embed));
            }
            out.add(new Hit(other, score, score));
        }
        return top(out, limit);
    }

    /** The book {@link #like} would anchor a "something like" request on. */
    public Book likeSeed(String text) {
        List<Hit> hits = title(text, null, 1);
        return hits.isEmpty() ? null : hits.get(0).book;
    }

    /**
     * Computes a book's embedding once and reuses it; the first embed passed for an id decides the
     * cached vector.
     */
    private synchronized float[] vector(Book b, Embed embed) {
        float[] out = vectors.get(b.id);
        if (out == null) {
            out = embed.embed(b.mainTitle() + " " + b.subjects);
            vectors.put(b.id, out);
        }
        return out;
    }

    /**
     * Books carrying every bit of genre, in catalogue order and unsorted, scored by popularity /
     * 255; stops as soon as limit books are found.
     */
    public List<Hit> genre(int genre, int limit) {
        List<Hit> out = new ArrayList<Hit>();
        if (genre == 0) return out;
        for (Book b : books) {
            // All requested bits must be set, not just one.
            if ((b.genres & genre) == genre) {
                out.add(new Hit(b, b.popularity / 255.0, 1.0));
                if (out.size() >= limit) return out;
            }
        }
        if (out.size() < 3 && Integer.bitCount(genre) > 1) {
            // Too few books carry every requested genre: accept any of them.
            out.clear();
            for (Book b : books) {
                if ((b.genres & genre) != 0) {
                    out.add(new Hit(b, b.popularity / 255.0, 1.0));
                    if (out.size() >= limit) return out;
                }
            }
        }
        return out;
    }

    /**
     * Matches word stems against each book's main title and subjects; books in a genre named in
     * the text qualify even with no stem hit.
     */
    public List<Hit> topic(String text, Embed embed, int limit) {
        List<String> stems = new ArrayList<String>();
        for (Key key : keys(text)) {
            if (TOPIC_STOP.contains(key.word)) continue;
            // Keeps at least 4 letters and cuts up to 3: "dragons" gives "drag", "ocean" gives
            // "ocea", "cat" stays "cat".
            String stem = key.word.substring(0, Math.min(key.word.length(),
                    Math.max(4, key.word.length() - 3)));
            if (!stems.contains(stem)) stems.add(stem);
        }
        List<Hit> out = new ArrayList<Hit>();
        if (stems.isEmpty()) return out;
        int genre = genreBits(text);
        float[] vector = embed == null ? null : embed.embed(text);
        for (Book b : books) {
            // Only the title is lowercased here; subject tags are used as stored.
            String text2 = b.mainTitle().toLowerCase(Locale.ROOT) + " " + b.subjects;
            String[] words = text2.split(" ");
            int hits = 0;
            for (String stem : stems) {
                for (String word : words) {
                    if (word.startsWith(stem)) {
                        hits++;
                        break;
                    }
                }
            }
            boolean inGenre = genre != 0 && (b.genres & genre) != 0;
            if (hits == 0 && !inGenre) continue;
            // Stem coverage weighs 0.6, a genre hit 0.15, popularity up to 0.8, and classics add
            // 0.2.
            double score = 0.6 * hits / stems.size() + (inGenre ? 0.15 : 0.0)
                    + 0.8 * b.popularity / 255;
            if ((b.genres & CLASSICS) != 0) score += 0.2;
            // Embedding likeness only for books with a stem hit and popularity 110 or more.
            if (vector != null && hits > 0 && b.popularity >= 110) {
                score += 0.4 * Gist.dot(vector, vector(b, embed));
            }
            out.add(new Hit(b, score, score));
        }
        return top(out, limit);
    }

    /**
     * Returns a bitmask with bit g set when any phrase of GENRES row g occurs as whole words in
     * the text.
     */
    public static int genreBits(String text) {
        // Non-letter runs become spaces and the text is padded, so "sci-fi" matches " sci fi " and
        // "spacey" does not match "space".
        String low = " " + text.toLowerCase(Locale.ROOT).replaceAll("[^a-z' ]+", " ") + " ";
        int out = 0;
        for (int g = 0; g < GENRES.length; g++) {
            // Starts at 1 because entry 0 is the genre name, not a trigger; "scary ghost stories"
            // gives bits 1 and 2, value 6.
            for (int i = 1; i < GENRES[g].length; i++) {
                if (low.contains(" " + GENRES[g][i] + " ")) {
                    out |= 1 << g;
                    break;
                }
            }
        }
        return out;
    }

    /**
     * Sorts the given list in place, highest score first.
     */
    private static List<Hit> top(List<Hit> hits, int limit) {
        hits.sort(new Comparator<Hit>() {
            public int compare(Hit a, Hit b) {
                return Double.compare(b.score, a.score);
            }
        });
        // Returns a copy of the first limit hits, or all of them if fewer.
        return new ArrayList<Hit>(hits.subList(0, Math.min(limit, hits.size())));
    }

    /**
     * Maps a request kind to a search and returns only the books; an unknown kind gives an empty
     * list.
     */
    public List<Book> answer(BookMatch.Ask ask, Embed embed) {
        List<Hit> hits = new ArrayList<Hit>();
        switch (ask.kind) {
            case "title":  hits = title(ask.query, ask.author, 5); break;
            case "author": hits = author(ask.query, 10); break;
            case "genre":  hits = genre(genreBits(ask.query), 10); break;
            case "like":   hits = like(ask.query, embed, 10); break;
            case "topic":  hits = topic(ask.query, embed, 10); break;
            case "story": {
                // Children's books or fairy tales on the topic, else a random pick from that shelf.
                List<Book> out = new ArrayList<Book>();
                if (!ask.query.isEmpty()) {
                    for (Hit hit : topic(ask.query, embed, 30)) {
                        // Bits 10 and 11 are the "children" and "fairy tales" rows of GENRES.
                        if ((hit.book.genres & (1 << 10)) != 0 || (hit.book.genres & (1 << 11)) != 0) {
                            out.add(hit.book);
                        }
                    }
                    if (!out.isEmpty()) return out;
                }
                for (Hit hit : genre((1 << 10) | (1 << 11), 40)) out.add(hit.book);
                // Up to 40 shelf books are shuffled, so repeated requests return different picks.
                Collections.shuffle(out);
                return new ArrayList<Book>(out.subList(0, Math.min(10, out.size())));
            }
            default: break;
        }
        List<Book> out = new ArrayList<Book>();
        for (Hit hit : hits) out.add(hit.book);
        return out;
    }

    /**
     * Unpack a book catalogue: "STEERCAT 1 DATE", then id, title, author, genre
     * bits (hex), popularity, subject tags, tab separated.
     */
    public static BookCatalog text(String text) {
        String[] lines = text.split("\n");
        // Returns null when the header is absent; the date is the header's last space-separated
        // token.
        if (lines.length == 0 || !lines[0].startsWith("STEERCAT 1 ")) return null;
        String[] header = lines[0].split(" ");
        List<Book> books = new ArrayList<Book>(lines.length);
        for (int i = 1; i < lines.length; i++) {
            // The -1 limit keeps trailing empty fields, so an empty subject column still gives six
            // fields.
            String[] f = lines[i].split("\t", -1);
            if (f.length < 6) continue;
            try {
                // Genre bits parse as a long and are cast to int, so 32-bit values such as
                // ffffffff fit; rows with bad numbers are skipped.
                books.add(new Book(Integer.parseInt(f[0]), f[1], f[2],
                        (int) Long.parseLong(f[3], 16), Integer.parseInt(f[4]), f[5]));
            } catch (NumberFormatException ignored) {
            }
        }
        return new BookCatalog(books, header[header.length - 1]);
    }

    /** Unpack a raw-Deflate book catalogue. */
    public static BookCatalog packed(byte[] data) {
        // true selects raw Deflate with no zlib header or checksum.
        Inflater inflater = new Inflater(true);
        try {
            inflater.setInput(data);
            // Sized at three times the input, a guess at the expansion; the stream grows if
            // needed.
            ByteArrayOutputStream out =
                    new ByteArrayOutputStream(data.length * 3);
            byte[] buf = new byte[65536];
            while (!inflater.finished()) {
                int n = inflater.inflate(buf);
                // Stops when no bytes came out and more input or a dictionary is required, so
                // truncated data cannot loop forever; text() then parses what was inflated.
                if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) break;
                out.write(buf, 0, n);
            }
            return text(new String(out.toByteArray(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            return null;
        } finally {
            inflater.end();
        }
    }
}
