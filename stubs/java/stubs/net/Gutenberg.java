// Stand-in for Project Gutenberg (www.gutenberg.org): the OPDS search and bookshelf feeds, book
// feeds, EPUB downloads (by the same redirects the real site sends) and cover images, answered
// from the few public-domain books in Books.java. Not part of the app.
package stubs.net;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

/**
 * Paths served (all GET):
 * <ul>
 * <li>{@code /ebooks/search.opds/?query=…&sort_order=downloads|title|release_date&start_index=N}: an OPDS
 *   feed of the matching books, 25 a page. The query is words and facets: {@code a.} author,
 *   {@code t.} title, {@code s.} subject or bookshelf, {@code l.} language code; {@code a.}, {@code t.} and {@code s.}
 *   take the words after them up to the next facet. Plain words match title or author words (by prefix,
 *   ignoring case, accents and "a/an/and/the/of/by"), and every word must match.</li>
 * <li>{@code /ebooks/bookshelf/N.opds?sort_order=…&start_index=N}: the books on shelf N (20, 216).</li>
 * <li>{@code /ebooks/ID.opds}: one book's acquisition feed.</li>
 * <li>{@code /ebooks/ID.epub.noimages}, {@code .epub.images}, {@code .epub3.images}: 302 to
 *   {@code /cache/epub/ID/pgID.epub}, {@code pgID-images.epub}, {@code pgID-images-3.epub}, which
 *   are the EPUBs (the image editions carry a cover).</li>
 * <li>{@code /cache/epub/ID/pgID.cover.medium.jpg} and {@code .cover.small.jpg}: a plain painted JPEG.</li>
 * </ul>
 * Anything else, or an unknown id, is a 404.
 */
final class Gutenberg implements StandIns.Service {
    static final Gutenberg INSTANCE = new Gutenberg();
    private static final int PAGE = 25;
    private static final String OPDS = "application/atom+xml;profile=opds-catalog";
    private static final String STAMP = "2026-01-01T00:00:00Z";
    private static final List<String> SKIP = Arrays.asList("a", "an", "and", "the", "of", "by");
    private static final Pattern SHELF = Pattern.compile("/ebooks/bookshelf/(\\d+)\\.opds");
    private static final Pattern BOOK_FEED = Pattern.compile("/ebooks/(\\d+)\\.opds");
    private static final Pattern DOWNLOAD = Pattern.compile("/ebooks/(\\d+)\\.(epub\\.noimages|epub\\.images|epub3\\.images)");
    private static final Pattern FILE = Pattern.compile("/cache/epub/(\\d+)/pg(\\d+)(\\.epub|-images\\.epub|-images-3\\.epub|\\.cover\\.medium\\.jpg|\\.cover\\.small\\.jpg)");

    private final Map<String, byte[]> made = new ConcurrentHashMap<>();

    private Gutenberg() {}

    @Override public Reply serve(Request r) throws IOException {
        if (!r.reads()) return Reply.text(405, "text/plain; charset=utf-8", "Method Not Allowed");
        String path = r.path;
        int start = Math.max(1, number(r.param("start_index", "1")));
        String sort = r.param("sort_order", "downloads");
        if (path.equals("/ebooks/search.opds/") || path.equals("/ebooks/search.opds")) {
            String query = r.param("query", "").trim();
            List<Books.Book> found = new ArrayList<>();
            for (Books.Book b : Books.ALL) if (matches(b, query)) found.add(b);
            return feed(r, "Books: " + (query.isEmpty() ? "All" : query), found, sort, start, query);
        }
        Matcher m = SHELF.matcher(path);
        if (m.matches()) {
            int shelf = Integer.parseInt(m.group(1));
            List<Books.Book> found = new ArrayList<>();
            for (Books.Book b : Books.ALL) if (b.shelves.contains(shelf)) found.add(b);
            return feed(r, "Bookshelf: " + shelfName(m.group(1)), found, sort, start, null);
        }
        m = BOOK_FEED.matcher(path);
        if (m.matches()) {
            Books.Book b = Books.byId(Integer.parseInt(m.group(1)));
            return b == null ? missing() : Reply.ok(OPDS.replace("catalog", "acquisition") + "; charset=utf-8",
                utf8(bookFeed(b)));
        }
        m = DOWNLOAD.matcher(path);
        if (m.matches()) {
            String id = m.group(1);
            if (Books.byId(Integer.parseInt(id)) == null) return missing();
            String tail = m.group(2).equals("epub.noimages") ? ".epub"
                : m.group(2).equals("epub.images") ? "-images.epub" : "-images-3.epub";
            return Reply.redirect(302, "https://www.gutenberg.org/cache/epub/" + id + "/pg" + id + tail);
        }
        m = FILE.matcher(path);
        if (m.matches() && m.group(1).equals(m.group(2))) {
            Books.Book b = Books.byId(Integer.parseInt(m.group(1)));
            if (b == null) return missing();
            String kind = m.group(3);
            if (kind.endsWith(".jpg")) {
                byte[] jpeg = cover(b, kind.contains("medium") ? 240 : 80);
                return jpeg == null ? missing() : Reply.ok("image/jpeg", jpeg);
            }
            byte[] art = kind.equals(".epub") ? null : cover(b, 240);
            byte[] epub = made.computeIfAbsent(b.id + kind, k -> Epub.build(b, art));
            return Reply.ok("application/epub+zip", epub);
        }
        return missing();
    }

    // ---------- search ----------

    /** Whether the book fits every word and facet of the query. */
    static boolean matches(Books.Book b, String query) {
        String facet = "";
        for (String token : query.split("\\s+")) {
            if (token.isEmpty()) continue;
            String word = token;
            if (token.length() > 2 && token.charAt(1) == '.' && "atsl".indexOf(token.charAt(0)) >= 0) {
                facet = token.substring(0, 1);
                word = token.substring(2);
                if (word.isEmpty()) continue;
            }
            if (facet.equals("l")) {
                // A language code is one word; plain words may follow it.
                facet = "";
                if (!b.language.equalsIgnoreCase(word)) return false;
                continue;
            }
            List<String> where = new ArrayList<>();
            if (facet.isEmpty() || facet.equals("t")) where.addAll(words(b.title));
            if (facet.isEmpty() || facet.equals("a")) { where.addAll(words(b.author)); where.addAll(words(b.fileAs)); }
            if (facet.equals("s")) {
                for (String s : b.subjects) where.addAll(words(s));
                for (int shelf : b.shelves) where.addAll(words(shelfName(String.valueOf(shelf))));
            }
            for (String w : words(word)) {
                if (SKIP.contains(w)) continue;
                boolean hit = false;
                for (String have : where) if (have.startsWith(w)) { hit = true; break; }
                if (!hit) return false;
            }
        }
        return true;
    }

    /** Lower-case words without accents or apostrophes. */
    static List<String> words(String s) {
        String folded = Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}+", "")
            .toLowerCase(Locale.ROOT).replaceAll("['’]", "");
        List<String> out = new ArrayList<>();
        for (String w : folded.split("[^a-z0-9]+")) if (!w.isEmpty()) out.add(w);
        return out;
    }

    private static String shelfName(String number) {
        for (String[] s : Books.SHELVES) if (s[0].equals(number)) return s[1];
        return "Bookshelf " + number;
    }

    // ---------- feeds ----------

    private Reply feed(Request r, String title, List<Books.Book> books, String sort, int start, String query) {
        Comparator<Books.Book> order;
        if (sort.equals("title")) order = Comparator.comparing(b -> b.title.toLowerCase(Locale.ROOT));
        else if (sort.equals("release_date")) order = Comparator.comparing((Books.Book b) -> b.issued).reversed();
        else order = Comparator.comparingInt((Books.Book b) -> b.downloads).reversed();
        books.sort(order);
        String self = r.url.toString();
        String base = self.contains("?") ? self.substring(0, self.indexOf('?')) : self;
        StringBuilder x = new StringBuilder();
        x.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n")
            .append("<feed xmlns=\"http://www.w3.org/2005/Atom\" xmlns:dcterms=\"http://purl.org/dc/terms/\"")
            .append(" xmlns:opds=\"http://opds-spec.org/\" xmlns:opensearch=\"http://a9.com/-/spec/opensearch/1.1/\">\n")
            .append("<id>").append(Epub.esc(self)).append("</id>\n")
            .append("<updated>").append(STAMP).append("</updated>\n")
            .append("<title>").append(Epub.esc(title)).append("</title>\n")
            .append("<subtitle>Free ebooks since 1971.</subtitle>\n")
            .append("<author><name>Project Gutenberg</name><uri>https://www.gutenberg.org</uri></author>\n")
            .append("<link rel=\"search\" type=\"application/opensearchdescription+xml\" title=\"Project Gutenberg Catalog Search\" href=\"https://www.gutenberg.org/catalog/osd-books.xml\"/>\n")
            .append("<link rel=\"self\" type=\"").append(OPDS).append("\" href=\"").append(Epub.esc(self)).append("\"/>\n")
            .append("<opensearch:itemsPerPage>").append(PAGE).append("</opensearch:itemsPerPage>\n")
            .append("<opensearch:startIndex>").append(start).append("</opensearch:startIndex>\n");
        if (start - 1 + PAGE < books.size()) {
            x.append("<link rel=\"next\" type=\"").append(OPDS).append("\" title=\"Next Page\" href=\"")
                .append(Epub.esc(base + "?sort_order=" + sort + "&start_index=" + (start + PAGE)
                    + (query == null || query.isEmpty() ? "" : "&query=" + query.replace(' ', '+'))))
                .append("\"/>\n");
        }
        if (start == 1) {
            // The real feed opens with navigation entries for the other sort orders; they name no book.
            for (String[] nav : new String[][] {{"title", "Sort Alphabetically by Title"}, {"release_date", "Sort by Release Date"}}) {
                if (nav[0].equals(sort)) continue;
                String href = base + "?sort_order=" + nav[0]
                    + (query == null || query.isEmpty() ? "" : "&query=" + query.replace(' ', '+'));
                x.append("<entry>\n<updated>").append(STAMP).append("</updated>\n")
                    .append("<id>").append(Epub.esc(href)).append("</id>\n")
                    .append("<title>").append(nav[1]).append("</title>\n")
                    .append("<content type=\"text\">").append(nav[1]).append("</content>\n")
                    .append("<link type=\"").append(OPDS).append("\" rel=\"http://opds-spec.org/sort/").append(nav[0])
                    .append("\" href=\"").append(Epub.esc(href)).append("\"/>\n</entry>\n");
            }
        }
        for (int i = start - 1; i < Math.min(books.size(), start - 1 + PAGE); i++) {
            Books.Book b = books.get(i);
            x.append("<entry>\n<updated>").append(STAMP).append("</updated>\n")
                .append("<title>").append(Epub.esc(b.title)).append("</title>\n")
                .append("<content type=\"text\">").append(Epub.esc(b.author)).append("</content>\n")
                .append("<id>https://www.gutenberg.org/ebooks/").append(b.id).append(".opds</id>\n")
                .append("<link type=\"").append(OPDS).append("\" rel=\"subsection\" href=\"/ebooks/").append(b.id).append(".opds\"/>\n")
                .append("<link type=\"image/jpeg\" rel=\"http://opds-spec.org/image/thumbnail\" href=\"/cache/epub/")
                .append(b.id).append("/pg").append(b.id).append(".cover.small.jpg\"/>\n")
                .append("</entry>\n");
        }
        x.append("</feed>\n");
        return Reply.ok(OPDS + "; charset=utf-8", utf8(x.toString()));
    }

    private static String bookFeed(Books.Book b) {
        String id = String.valueOf(b.id);
        StringBuilder x = new StringBuilder();
        x.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n")
            .append("<feed xmlns=\"http://www.w3.org/2005/Atom\" xmlns:dcterms=\"http://purl.org/dc/terms/\" xmlns:opds=\"http://opds-spec.org/\">\n")
            .append("<id>https://www.gutenberg.org/ebooks/").append(id).append(".opds</id>\n")
            .append("<updated>").append(STAMP).append("</updated>\n")
            .append("<title>").append(Epub.esc(b.title)).append("</title>\n")
            .append("<entry>\n<updated>").append(STAMP).append("</updated>\n")
            .append("<title>").append(Epub.esc(b.title)).append("</title>\n")
            .append("<content type=\"text\">").append(Epub.esc(b.author)).append("</content>\n")
            .append("<id>urn:gutenberg:").append(id).append(":2</id>\n")
            .append("<author><name>").append(Epub.esc(b.fileAs)).append("</name></author>\n")
            .append("<dcterms:language>").append(b.language).append("</dcterms:language>\n")
            .append("<dcterms:issued>").append(b.issued).append("</dcterms:issued>\n")
            .append("<dcterms:rights>Public domain in the USA.</dcterms:rights>\n");
        for (String s : b.subjects) x.append("<category scheme=\"http://purl.org/dc/terms/LCSH\" term=\"").append(Epub.esc(s)).append("\"/>\n");
        // Only two EPUB links and the cover image are listed here, whereas the real book feed
        // offers more formats as well, such as plain text and HTML; the .epub.images route is
        // served but not linked.
        x.append("<link type=\"application/epub+zip\" rel=\"http://opds-spec.org/acquisition\" title=\"EPUB (no images)\" href=\"/ebooks/")
                .append(id).append(".epub.noimages\"/>\n")
            .append("<link type=\"application/epub+zip\" rel=\"http://opds-spec.org/acquisition\" title=\"EPUB3 (E-readers incl. Send-to-Kindle)\" href=\"/ebooks/")
                .append(id).append(".epub3.images\"/>\n")
            .append("<link type=\"image/jpeg\" rel=\"http://opds-spec.org/image\" href=\"/cache/epub/")
                .append(id).append("/pg").append(id).append(".cover.medium.jpg\"/>\n")
            .append("</entry>\n</feed>\n");
        return x.toString();
    }

    // ---------- covers ----------

    /** A plain cover, {@code width} wide and 1.5 times as tall: a colour per book and two bands. Null if
     *  this JVM cannot write JPEG. */
    private byte[] cover(Books.Book b, int width) {
        return made.computeIfAbsent(b.id + "-cover-" + width, k -> {
            try {
                int height = width * 3 / 2;
                BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
                Graphics2D g = img.createGraphics();
                g.setColor(Color.getHSBColor((b.id * 0.137f) % 1f, 0.45f, 0.55f));
                g.fillRect(0, 0, width, height);
                g.setColor(new Color(245, 238, 220));
                g.fillRect(width / 10, height / 6, width * 8 / 10, height / 4);
                g.fillRect(width / 10, height * 3 / 4, width * 8 / 10, height / 14);
                g.dispose();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                return ImageIO.write(img, "jpeg", out) ? out.toByteArray() : null;
            } catch (IOException | RuntimeException | LinkageError e) {
                return null;
            }
        });
    }

    private static Reply missing() {
        return Reply.text(404, "text/html; charset=utf-8",
            "<!DOCTYPE html>\n<html><head><title>404 Not Found | Project Gutenberg</title></head>"
            + "<body><h1>Not Found</h1><p>The requested URL was not found on this server.</p></body></html>\n");
    }

    private static byte[] utf8(String s) { return s.getBytes(java.nio.charset.StandardCharsets.UTF_8); }

    private static int number(String s) {
        try { return Integer.parseInt(s.trim()); } catch (NumberFormatException e) { return 1; }
    }
}
