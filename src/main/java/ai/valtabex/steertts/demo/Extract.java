/*
 * Turns a picked file, a web address or pasted text into a Doc of speakable paragraphs. fromUri
 * picks a reader from the MIME type and the file extension. PDFs are copied to a local file and
 * handed to PdfText; every other file is first read fully into memory, capped at 200 MiB. The
 * zip-based formats (EPUB, Word) go through unzip, which keeps entries in memory under per-entry
 * and total limits. HTML from files and EPUB chapters passes through htmlToText and decode before
 * TextClean splits it, and errors meant for the user are raised as Unsupported with a readable
 * message.
 */
package ai.valtabex.steertts.demo;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.OpenableColumns;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Reads a document into a {@link Doc}: PDF, EPUB, Word, HTML, Markdown or plain text. HTML goes
 * through tag-stripping-with-paragraph-breaks so web pages and books give speakable sentences.
 */
final class Extract {
    private Extract() {}

    /**
     * An IOException whose message is a sentence for the user; every throw of it in this class
     * passes such a sentence.
     */
    public static final class Unsupported extends IOException {
        public Unsupported(String s) {
            super(s);
        }
    }

    /**
     * MIME types of the formats that fromUri can route to a reader.
     */
    static final String[] MIME_TYPES = {
            "application/pdf",
            "application/epub+zip",
            "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
            "text/plain", "text/html", "text/markdown", "text/x-markdown",
    };

    private static final Pattern PAGE_LINK = Pattern.compile("");
    /**
     * Matches a whole anchor element, link text included, whose href contains a '#'; it is
     * case-insensitive and spans line breaks. contentsRemoved uses it to spot in-document links.
     */
    private static final Pattern INTERNAL_LINK = Pattern.compile("(?is)<a\\b[^>]*href=\"[^\"]*#[^\"]*\"[^>]*>.*?</a>");

    /**
     * The order of the checks matters: PDF is tested before the bytes are read, and EPUB before
     * Word, because an earlier match returns at once. A caller's guessedMime takes precedence over
     * the resolver's type.
     */
    public static Doc fromUri(Context context, Uri uri, String guessedMime) throws IOException {
        ContentResolver resolver = context.getContentResolver();
        String name = displayName(context, uri);
        String mime = guessedMime != null ? guessedMime : resolver.getType(uri);
        // Only the last dot splits the name: "Book.Final.EPUB" gives ext "epub" and base
        // "Book.Final", and a name without a dot gives an empty ext.
        String ext = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT) : "";
        String base = name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name;

        // PDFs are streamed straight to a file by pdf(), so they never go through the in-memory
        // read below.
        if ("application/pdf".equals(mime) || "pdf".equals(ext)) {
            return pdf(context, uri, base);
        }

        // 200 * 1024 * 1024 is 209,715,200 bytes; read() throws Unsupported once the buffered data
        // passes that.
        byte[] bytes = read(resolver.openInputStream(uri), 200 * 1024 * 1024);

        if ("application/epub+zip".equals(mime) || "epub".equals(ext)) {
            return epub(bytes, base, uri.toString());
        }
        if ("".equals(ext) || (mime != null && mime.contains("wordprocessingml"))) {
            return docx(bytes, base, uri.toString());
        }
        // The bytes are always decoded as UTF-8, whatever charset the file declares; malformed
        // sequences become replacement characters.
        String text = new String(bytes, StandardCharsets.UTF_8);
        if ("html".equals(ext) || "".equals(ext) || "".equals(ext) || (mime != null && mime.contains("html"))) {
            // The HTML <title> wins over the file's base name when it is present.
            String title = htmlTitle(text);
            return Doc.create(title != null ? title : base, "html", uri.toString(),
                    TextClean.clean(htmlToText(text)));
        }
        // Markdown markup is stripped before it reaches the text path.
        if ("".equals(ext) || "markdown".equals(ext) || (mime != null && mime.contains("markdown"))) {
            return Doc.create(base, "markdown", uri.toString(),
                    TextClean.clean(markdownToText(text)));
        }
        // A non-text MIME type only reaches this throw when the extension is not "txt"; a null
        // MIME type always falls through to the plain-text path.
        if (mime != null && !mime.startsWith("text/") && !"".equals(ext) && !"txt".equals(ext)) {
            throw new Unsupported("Steer can read PDF, EPUB, Word (.docx), web pages and text files.");
        }
        return Doc.create(base, "text", uri.toString(), TextClean.clean(text));
    }

    /**
     * Each non-blank line is trimmed and passed through TextClean.speakable rather than clean.
     * When the article has no title, the title comes from the first paragraph's leading words.
     */
    public static Doc fromUrl(String url) throws Unsupported {
        // One speakable paragraph per non-blank line of the resolved article.
        Article article = Article.resolve(url);
        ArrayList<String> sentences = new ArrayList<>();
        for (String block : article.text.split("\n")) {
            if (!block.trim().isEmpty()) sentences.add(TextClean.speakable(block.trim()));
        }
        String title = article.title != null ? article.title : firstWords(sentences);
        return Doc.create(title, "web", url, sentences);
    }

    /**
     * A null title is replaced by the opening words of the first cleaned paragraph, or by "Text"
     * when there are none.
     */
    public static Doc fromText(String text, String title) {
        List<String> s = TextClean.clean(text);
        return Doc.create(title != null ? title : firstWords(s), "text", null, s);
    }

    // -------------------------------------------------------------------------

    private static Doc pdf(Context context, Uri uri, String title) throws IOException {
        // PdfText is only used on API level 35 and above; older devices get Unsupported before any
        // file is written.
        if (Build.VERSION.SDK_INT < 35)
            throw new Unsupported("Reading PDFs needs Android 15 or newer.");
        // The same random id names the local copy through PdfText.file and is passed on to
        // Doc.createPdf. On success the copy is kept, and it is only deleted on the failure paths
        // below.
        String docId = UUID.randomUUID().toString();
        File copy = PdfText.file(context, docId);
        // Copy the PDF into a local file for PdfText to read.
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(copy)) {
            if (in == null) throw new IOException("cannot open " + uri);
            byte[] buf = new byte[65536];
            // InputStream.read returns -1 at end of stream, which ends the copy loop.
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        }
        PdfText.Result res;
        try {
            res = PdfText.read(copy);
        } catch (IOException | RuntimeException e) {
            copy.delete();
            throw new Unsupported("This PDF could not be opened (it may be protected with"
                    + " a password).");
        }
        // A PDF that opens but yields no paragraphs is rejected the same way, and its copy is also
        // removed.
        if (res.paragraphs.isEmpty()) {
            copy.delete();
            throw new Unsupported("This PDF has no text to read (it may be scanned pages).");
        }
        return Doc.createPdf(docId, title, uri.toString(), res.paragraphs, res.spans);
    }

    private static Doc docx(byte[] bytes, String fallbackTitle, String source) throws IOException {
        Map<String, byte[]> entries = unzip(bytes);
        // When the archive has no word/document.xml, str gives "", which leads to the Unsupported
        // below.
        String xml = str(entries.get("word/document.xml"));
        if (xml.isEmpty()) {
            throw new Unsupported("This Word file could not be opened.");
        }
        // Collect the text runs per paragraph; each non-empty paragraph is followed by a
        // blank line so TextClean.clean keeps the paragraph boundaries.
        StringBuilder body = new StringBuilder();
        for (String para : xml.split("")) {
            StringBuilder line = new StringBuilder();
            Matcher t = Pattern.compile("").matcher(para);
            while (t.find()) {
                // A match without group 1 contributes a single space; otherwise the captured run
                // text is entity-decoded.
                line.append(t.group(1) != null ? decode(t.group(1)) : " ");
            }
            String s = line.toString().trim();
            // Paragraphs made only of whitespace are skipped, but a kept paragraph is appended
            // untrimmed.
            if (s.length() > 0)
                body.append(line).append("\n\n");
        }
        List<String> paragraphs = TextClean.clean(body.toString());
        String meta = str(entries.get("docProps/core.xml"));
        // A missing docProps/core.xml becomes "", so first returns null, clean passes the null on,
        // and the fallback title is used.
        String docTitle = first(meta, "<dc:title>([\\s\\S]*?)</dc:title>");
        String title = clean(docTitle);
        return Doc.create(title != null && !title.isEmpty() ? title : fallbackTitle,
                "", source, paragraphs);
    }

    public static Doc epub(byte[] bytes, String fallbackTitle, String source) throws IOException {
        Map<String, byte[]> e = unzip(bytes);

        // locate the OPF package from container.xml
        String container = str(e.get("META-INF/container.xml"));
        // Only the first full-path attribute in container.xml is used as the package document.
        String opfPath = first(container, "full-path=\"([^\"]+)\"");
        if (opfPath == null)
            throw new Unsupported("This EPUB could not be opened.");
        String opf = str(e.get(opfPath));
        // dir keeps its trailing slash: "OEBPS/content.opf" gives "OEBPS/", and a root-level OPF
        // gives "", so hrefs can be joined to it directly.
        String dir = opfPath.contains("/") ? opfPath.substring(0, opfPath.lastIndexOf('/') + 1) : "";

        // manifest id -> href
        Map<String, String> idToHref = new HashMap<>();
        Matcher item = Pattern.compile("<item\\b[^>]*>").matcher(opf);
        while (item.find()) {
            String tag = item.group();
            String id = first(tag, "");
            String href = first(tag, "\\bhref=\"([^\"]+)\"");
            // Items lacking either attribute are skipped; for a repeated id, the later href wins.
            if (id != null && href != null) idToHref.put(id, href);
        }

        // spine order -> content text
        List<String> sentences = new ArrayList<>();
        // Itemrefs are read in the order they appear in the OPF. Ids that are not in the manifest,
        // and files that are not in the archive, are skipped without an error.
        Matcher itemref = Pattern.compile("<itemref\\b[^>]*idref=\"([^\"]+)\"").matcher(opf);
        while (itemref.find()) {
            String href = idToHref.get(itemref.group(1));
            if (href == null) continue;
            // The href is percent-decoded before it is resolved. For example, dir "OEBPS/" with
            // href "../Text/ch%201.xhtml#p3" looks up "Text/ch 1.xhtml". The lookup is
            // case-sensitive against the entry names as stored.
            byte[] doc = e.get(resolve(dir, Uri.decode(href)));
            if (doc == null) continue;
            String html = str(doc);
            sentences.addAll(TextClean.clean(htmlToText(html)));
        }
        // bookBody's result replaces the list before the emptiness check, so a book whose chapters
        // all vanish there is reported as having no text.
        sentences = TextClean.bookBody(sentences);
        if (sentences.isEmpty())
            throw new Unsupported("This EPUB has no text to read.");

        String bookTitle = clean(first(opf, "<dc:title[^>]*>([\\s\\S]*?)</dc:title>"));
        String author = clean(first(opf, "<dc:creator[^>]*>([\\s\\S]*?)</dc:creator>"));
        String title = bookTitle != null && !bookTitle.isEmpty() ? bookTitle : fallbackTitle;
        if (author != null && !author.isEmpty()) title += "" + author;
        Doc doc = Doc.create(title, "epub", source, sentences);
        // Open where the book body starts rather than on the front matter.
        int body = Doc.bookStart(sentences);
        // The position moves only when both the body index and firstSentence's value for it are
        // above zero; otherwise the Doc keeps its default pos.
        if (body > 0 && doc.firstSentence(body) > 0) doc.pos = doc.firstSentence(body);
        return doc;
    }

    // -------------------------------------------------------------------------

    /**
     * Plain text from an HTML document, with paragraph breaks kept and italic/bold marked
     * by private-use sentinel characters.
     */
    public static String htmlToText(String html) {
        // Drop non-content elements and link-only chrome before the generic tag strip:
        // <img> is unspeakable, but an <img> carrying a one-letter alt still reads as that letter.
        String h = contentsRemoved(html
                .replaceAll("(?is)<(script|style|noscript|svg|head|nav|header|footer|aside|form|figure|sup)\\b.*?</\\1>", " "))
                .replaceAll("(?is)<img\\b[^>]*\\balt=\"([A-Za-z])\"[^>]*>", "$1")
                .replaceAll("(?is)<img\\b[^>]*>", "");
        // A one-letter img_ span is a drop cap: keep its letter glued to the word; other such spans go.
        h = sub(h, "(?is)<span\\b[^>]*\\bid=\"img_[^\"]*\"[^>]*>(.*?)</span>",
                m -> m.group(1).trim().length() == 1 ? m.group(1).trim() : "");
        // drop page-number spans so the text reads as continuous prose
        h = h.replaceAll("(?is)<span\\b[^>]*class=\"[^\"]*pageno[^\"]*\"[^>]*>.*?</span>", "");
        // preserve paragraph / block boundaries before the tags vanish
        h = h.replaceAll("", "\n")
                // emphasis becomes private-use sentinels: U+E000 opens, U+E001 closes
                .replaceAll("(?i)<(em|i|strong|b)\\b[^>]*>", String.valueOf('\uE000'))
                .replaceAll("(?i)</(em|i|strong|b)\\s*>", String.valueOf('\uE001'))
                .replaceAll("", "")
                .replaceAll("(?i)</?(p|div|h[1-6]|li|blockquote|section|article|tr|dt|dd|pre|title|table|ul|ol|dl|hr|caption|figcaption|center|body)\\b[^>]*>", "\n\n");
        // Entity decoding runs after all the tag rewriting, so a decoded '<' from an escaped
        // entity is never taken for markup by the earlier patterns.
        h = decode(h.replaceAll("", " ")
                .replaceAll("", ""));
        // These last replacements act on decoded text, so they also see the characters that decode
        // produced.
        return h.replaceAll("", " ")
                .replaceAll("", "\n")
                .replaceAll("", "\n\n")
                .replaceAll("", "$1");
    }

    /**
     * Decodes named entities and decimal and hex numeric character references.
     */
    public static String decode(String s) {
        // Each replace runs on the result of the one before it, so the order of the pairs decides
        // what a chain of entities turns into.
        String out = s.replace("", " ")
                .replace("", "&").replace("", "<").replace("", ">")
                .replace("&quot;", "\"").replace("&#39;", "'").replace("&apos;", "'")
                .replace("&rsquo;", "")
                .replace("", "").replace("", "")
                .replace("", "")
                .replace("&mdash;", "").replace("&ndash;", "").replace("&hellip;", "");
        // Group 2 holds the digits; an empty group 1 selects base 10 and anything else selects
        // base 16. For example, digits 8217 with an empty group 1 give U+2019.
        Matcher m = Pattern.compile("").matcher(out);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String rep = " ";
            try {
                rep = new String(Character.toChars(
                        Integer.parseInt(m.group(2), m.group(1).isEmpty() ? 10 : 16)));
            } catch (IllegalArgumentException ignored) {
                // Invalid or out-of-range code point: replaced by a space.
            }
            // quoteReplacement keeps the decoded text literal. For example, code point 36 gives
            // "$", which appendReplacement would otherwise read as the start of a group reference.
            m.appendReplacement(sb, Matcher.quoteReplacement(rep));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    /**
     * Drops matches that contain a page link, then blocks whose text is little besides
     * internal links.
     */
    public static String contentsRemoved(String html) {
        // The first pass drops every match in which PAGE_LINK finds something, and keeps the rest
        // unchanged. Its output then goes through the second pass.
        return sub(sub(html, "", m -> PAGE_LINK.matcher(m.group()).find() ? "" : m.group()),
                "", m -> {
                    // A match whose group 2 has no in-document link is kept exactly as it was.
                    if (!INTERNAL_LINK.matcher(m.group(2)).find()) {
                        return m.group();
                    }
                    // After the in-document links and the two further replacements are cut from
                    // group 2, a remainder of at most two characters drops the whole match; a
                    // longer remainder keeps it.
                    if (INTERNAL_LINK.matcher(m.group(2)).replaceAll("").replaceAll("", "")
                            .replaceAll("", "").length() <= 2) {
                        return "";
                    }
                    return m.group();
                });
    }

    /**
     * Strips Markdown markup so only the prose is read.
     */
    public static String markdownToText(String markdown) {
        // The replacements apply in the order written, each on the previous result, so a later
        // pattern sees text that earlier ones have already rewritten.
        return markdown.replaceAll("", " ").replaceAll("", "")
                .replaceAll("", "$1")
                .replaceAll("", "")
                .replaceAll("", "")
                .replaceAll("", "")
                .replaceAll("", "").replaceAll("", "")
                .replaceAll("", "");
    }

    // -------------------------------------------------------------------------

    private static byte[] read(InputStream in, int cap) throws IOException {
        // openInputStream may return null, and that case is reported here as an IOException.
        if (in == null) throw new IOException("cannot open the file");
        try (InputStream input = in; ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            byte[] buf = new byte[65536];
            for (int n; (n = input.read(buf)) > 0; ) {
                out.write(buf, 0, n);
                // The size is checked after each write, so up to one 64 KiB buffer past the cap is
                // read before the throw. A file of exactly cap bytes is accepted.
                if (out.size() > cap) throw new Unsupported("This file is too large to read.");
            }
            return out.toByteArray();
        }
    }

    private static String displayName(Context context, Uri uri) {
        // Any failure of the provider query is swallowed, and the name then comes from the URI's
        // last path segment, or is "Document" when there is none.
        try (Cursor cursor = context.getContentResolver().query(uri,
                new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null)
                return cursor.getString(0);
        } catch (Exception ignored) {
        }
        String seg = uri.getLastPathSegment();
        return seg != null ? seg : "Document";
    }

    private static String firstWords(List<String> s) {
        if (s.isEmpty()) return "Text";
        String first = s.get(0);
        // lastIndexOf(' ', 48) searches backward from index 48. For example, a 60-character
        // sentence with its last such space at 45 is cut to 45 characters. A space found only at
        // index 0 gives 0, which is not above 0, so the text is cut at exactly 48.
        return first.length() <= 48 ? first : first.substring(0, first.lastIndexOf(' ', 48) > 0
                ? first.lastIndexOf(' ', 48) : 48) + "";
    }

    /** Cleans a title pulled out of markup. */
    private static String clean(String s) {
        // A null input stays null, which lets callers tell a missing element apart from an empty
        // one.
        if (s == null) return null;
        return decode(s.replaceAll("", " ")).replaceAll("", " ").trim();
    }

    private static String htmlTitle(String html) {
        return clean(first(html, "(?is)<title[^>]*>(.*?)</title>"));
    }

    private static String first(String text, String pattern) {
        // Returns group 1 of the first match, or null when the text is null or nothing matches;
        // the pattern is compiled on every call.
        if (text == null) return null;
        Matcher m = Pattern.compile(pattern).matcher(text);
        return m.find() ? m.group(1) : null;
    }

    private static String str(byte[] b) {
        // A missing zip entry reads as "" rather than null, so the callers' isEmpty checks and
        // first() can handle it without null checks.
        return b == null ? "" : new String(b, StandardCharsets.UTF_8);
    }

    /** Replaces each match of the pattern with fn's output for it. */
    private static String sub(String s, String pattern,
            Function<Matcher, String> fn) {
        Matcher m = Pattern.compile(pattern).matcher(s);
        StringBuffer sb = new StringBuffer();
        while (m.find()) m.appendReplacement(sb, Matcher.quoteReplacement(fn.apply(m)));
        m.appendTail(sb);
        return sb.toString();
    }

    /** Resolve a (possibly relative, ../-laden) zip href against the OPF directory. */
    private static String resolve(String base, String href) {
        // ".." pops the previous segment, and a ".." with nothing left to pop is ignored: base ""
        // with "../x.html" gives "x.html". "." and empty segments vanish, and the fragment is cut
        // only after the path has been rebuilt.
        String joined = base + href;
        Deque<String> parts = new ArrayDeque<>();
        for (String p : joined.split("/")) {
            if (p.equals("..")) {
                if (!parts.isEmpty()) parts.removeLast();
            } else if (!p.equals(".") && !p.isEmpty()) {
                parts.add(p);
            }
        }
        String joinedPath = String.join("/", parts);
        int hash = joinedPath.indexOf('#');
        return hash >= 0 ? joinedPath.substring(0, hash) : joinedPath;
    }

    /** Reads the wanted entries of a zip into memory, with per-entry and total size limits. */
    private static Map<String, byte[]> unzip(byte[] zipBytes) throws IOException {
        // A LinkedHashMap keeps the entries in archive order.
        Map<String, byte[]> entries = new LinkedHashMap<>();
        long total = 0;
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zipBytes))) {
            for (ZipEntry en; (en = in.getNextEntry()) != null; ) {
                // The lowercased name is used only for the filter; the map key on the put below is
                // the entry name as stored.
                String name = en.getName().toLowerCase(Locale.ROOT);
                if (en.isDirectory()
                        || !name.matches(""))
                    continue;
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[32768];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                    total += n;
                    // The limits are 16 MiB for a single entry and 96 MiB in total, and the total
                    // counts only entries that pass the filter.
                    if (out.size() > 16 * 1024 * 1024 || total > 96L * 1024 * 1024)
                        throw new Unsupported("This file is too large to open.");
                }
                entries.put(en.getName(), out.toByteArray());
            }
        }
        return entries;
    }
}
