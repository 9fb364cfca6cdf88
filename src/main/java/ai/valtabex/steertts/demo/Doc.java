package ai.valtabex.steertts.demo;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A document in the library: its paragraphs and read position, stored under the app's files
 * directory as one JSON file per document, with a small .pos file for the position and a .meta
 * file for the listing.
 */
final class Doc {

    private static final Pattern HEADING = Pattern.compile("(?i)^(chapter|book|part|stave|canto|letter)\\s+(i|1|one|first)\\b(?:[.:\u2014\u2013-]|\\s|$)");
    private static final Pattern ROMAN_ONE = Pattern.compile("^(I|1)\\.?$");
    private static final Pattern TOC_ENTRY = Pattern.compile("^[IVXLC]+\\.\\s");

    /** Lightweight listing — everything but the paragraphs. */
    public static final class Meta {
        final String id;
        final String title;
        final String kind;
        final long added;
        String source = "";
        int count;      // sentence count
        long chars;     // approx, for the time estimate
        int pos;        // current sentence index — the "resume here" mark
        long opened;
        boolean done;

        public Meta(String id, String title, String kind, long added, int count, long chars) {
            this.id = id; this.title = title; this.kind = kind; this.added = added;
            this.count = count; this.chars = chars;
        }

        /** Minutes left at the given speaking pace. */
        public int minutesLeft(float speed) {
            // Assumes about 15 characters per second at speed 1, with speed floored at 0.5.
            // Example: 9000 chars, no progress, speed 1 gives 9000/15 = 600 s, which is 10
            // minutes. The result is never below 1.
            float words = (1f - progress()) * chars / 15f;
            return Math.max(1, Math.round(words / Math.max(0.5f, speed) / 60f));
        }

        public float progress() {
            if (done) return 1f;
            return count == 0 ? 0 : Math.min(1f, pos / (float) count);
        }
    }

    final String id;
    final String title;
    final String kind;                       // e.g. "text", "pdf", "screen"
    final String source;                     // where it came from; "" when none
    final List<String> paragraphs;
    final List<String> sentences;            // flattened read order
    final int[] paraOf;                      // sentence index -> paragraph index
    final List<List<PdfLayout.Span>> spans; // per-paragraph word boxes — null unless given with one row per paragraph
    final List<List<float[]>> regions;      // per-sentence {page, l, t, r, b} boxes — null without spans
    /** True for a one-off screen document; its position is never written to the library. */
    boolean transient_;
    final long added;
    long opened;
    int pos;
    boolean done;

    private volatile Cast cast;

    private Doc(String id, String title, String kind, String source,
                List<String> paragraphs, List<List<PdfLayout.Span>> spans, long added, int pos, long opened) {
        this.id = id; this.title = title; this.kind = kind; this.source = source;
        this.paragraphs = paragraphs;
        // Spans are kept only with exactly one row per paragraph, since each row is looked up by
        // paragraph index; otherwise both spans and regions stay null.
        this.spans = spans != null && spans.size() == paragraphs.size() ? spans : null;

        // Flatten to sentences once, recording each sentence's paragraph and, with spans, its boxes.
        List<String> sentences = new ArrayList<>();
        List<List<float[]>> regions = this.spans != null ? new ArrayList<>() : null;
        List<Integer> para = new ArrayList<>();
        for (int p = 0; p < paragraphs.size(); p++) {
            String para1 = paragraphs.get(p);
            for (int[] span : TextClean.spans(para1)) {
                sentences.add(para1.substring(span[0], span[1]));
                para.add(p);
                if (regions != null) regions.add(boxes(this.spans.get(p), span[0], span[1]));
            }
        }
        this.sentences = sentences;
        this.regions = regions;
        this.paraOf = new int[para.size()];
        for (int i = 0; i < paraOf.length; i++) paraOf[i] = para.get(i);
        this.added = added;
        // Clamped into [0, sentences-1], so a stale or too-large saved position lands on the last
        // sentence. An empty document gets 0.
        this.pos = Math.max(0, Math.min(pos, Math.max(0, sentences.size() - 1)));
        this.opened = opened;
    }

    public Cast cast() {
        Cast c = cast;
        // Two threads may both run the analysis before one sees the other's result; whichever
        // write comes last is kept.
        if (c == null) cast = c = Cast.analyze(paragraphs);
        return c;
    }

    /** Boxes of the words in {@code row} that overlap the characters [from, to), each cut down to the
     *  overlapping part: {page, l, t, r, b}. */
    public static List<float[]> boxes(List<PdfLayout.Span> row, int from, int to) {
        List<float[]> out = new ArrayList<>();
        for (PdfLayout.Span w : row) {
            int a = Math.max(from, w.start), b = Math.min(to, w.end);
            if (b <= a) continue;
            // Box edges are placed by character position within the word, so a zero-length word
            // still divides by at least 1. Example: a word covering characters 10 to 20 with l=100
            // and r=200, cut at character 15, gives l = 100 + 5*100/10 = 150.
            float len = Math.max(1, w.end - w.start), cw = w.r - w.l;
            float l = w.l + (a - w.start) * cw / len;
            float r = w.l + (b - w.start) * cw / len;
            out.add(new float[]{w.page, l, w.t, r, w.b});
        }
        return out;
    }

    /** Index of the first sentence in paragraph {@code paragraph} or later, or -1 if there is none. */
    public int firstSentence(int paragraph) {
        // paraOf never decreases, so the first hit is the first sentence of that paragraph or of
        // the next one that has sentences.
        for (int s = 0; s < paraOf.length; s++) if (paraOf[s] >= paragraph) return s;
        return -1;
    }

    /** Listing record for this document, with its current position. */
    public Meta meta() {
        long chars = 0;
        for (String s : sentences) chars += s.length();
        Meta m = new Meta(id, title, kind, added, sentences.size(), chars);
        m.source = source != null ? source : "";
        m.opened = opened;
        m.pos = pos;
        m.done = done;
        return m;
    }

    /**
     * Same pace as Meta.minutesLeft, but it counts the characters actually left from pos rather
     * than scaling by progress.
     */
    public int minutesLeft(float speed) {
        long rest = 0;
        for (int i = pos; i < sentences.size(); i++) rest += sentences.get(i).length();
        return Math.max(1, Math.round(rest / 15f / Math.max(0.5f, speed) / 60f));
    }

    /** The page of sentence {@code i}'s first box, or -1 when it has none. */
    public int pageOf(int i) {
        // Returns -1 when there are no spans, the index is out of range, or the sentence
        // overlapped no word boxes.
        if (regions == null || i < 0 || i >= regions.size() || regions.get(i).isEmpty()) return -1;
        return (int) regions.get(i).get(0)[0];
    }

    public float progress() {
        if (done) return 1f;
        return sentences.isEmpty() ? 0 : Math.min(1f, pos / (float) sentences.size());
    }

    /** A brand-new document. */
    public static Doc create(String title, String kind, String source, List<String> paragraphs) {
        long now = System.currentTimeMillis();
        return new Doc(UUID.randomUUID().toString(), title, kind, source, paragraphs, null, now, 0, now);
    }

    /** A PDF document with its word boxes, under the given id. */
    public static Doc createPdf(String id, String title, String source, List<String> paragraphs,
                         List<List<PdfLayout.Span>> spans) {
        long now = System.currentTimeMillis();
        return new Doc(id, title, "pdf", source, paragraphs, spans, now, 0, now);
    }

    /** A one-off document for what is on screen; its position is never saved. */
    public static Doc createTransient(String title, List<String> paragraphs) {
        long now = System.currentTimeMillis();
        Doc d = new Doc("screen-" + now, title, "screen", "", paragraphs, null, now, 0, now);
        d.transient_ = true;
        return d;
    }

    public static void delete(Context ctx, String id) {
        PdfText.file(ctx, id).delete();
        new File(dir(ctx), id + ".json").delete();
        new File(dir(ctx), id + ".pos").delete();
        new File(dir(ctx), id + ".meta").delete();
    }

    /** The id of a document already held for {@code source}; a document without a source matches when
     *  its title starts with {@code title}. Null when there is none. */
    public static String findSource(Context ctx, String source, String title) {
        for (Meta m : list(ctx)) {
            if (source.equals(m.source)) return m.id;
            // A sourceless entry matches on a title prefix, so a null title matches only by
            // source.
            if (m.source.isEmpty() && title != null && m.title.startsWith(title)) return m.id;
        }
        return null;
    }

    /** Every readable document, fully loaded, most-recently-opened first. */
    public static List<Doc> all(Context ctx) {
        List<Doc> out = new ArrayList<>();
        File[] files = dir(ctx).listFiles((d, n) -> n.endsWith(".json"));
        if (files != null) {
            for (File f : files) {
                // Drops the ".json" suffix, which is 5 characters, to get the id.
                Doc d = load(ctx, f.getName().substring(0, f.getName().length() - 5));
                if (d != null) out.add(d);
            }
        }
        out.sort((a, b) -> Long.compare(b.opened, a.opened));
        return out;
    }

    public static List<Meta> list(Context ctx) {
        List<Meta> out = new ArrayList<>();
        File[] files = dir(ctx).listFiles((d, n) -> n.endsWith(".json"));
        if (files == null) return out;
        for (File f : files) {
            String id = f.getName().substring(0, f.getName().length() - 5);
            Meta m = null;
            File meta = new File(dir(ctx), id + ".meta"); // small — never reads paragraphs
            // The .meta file holds no position. pos, opened and done are filled in afterwards from
            // .pos.
            if (meta.exists()) try (FileInputStream in = new FileInputStream(meta)) {
                JSONObject o = new JSONObject(new String(in.readAllBytes(), "UTF-8"));
                m = new Meta(id, o.getString("title"), o.optString("kind", "text"),
                        o.optLong("added"), o.optInt("count"), o.optLong("chars"));
                m.source = o.optString("source", "");
            } catch (Exception ignored) {}
            // A missing or unreadable .meta costs one full load; writing it out means later
            // listings skip that load.
            if (m == null) {
                // No usable .meta: build the record once and remember it.
                Doc d = load(ctx, id);
                if (d == null) continue;
                m = d.meta();
                writeMeta(ctx, m);
            }
            readPos(ctx, m);
            out.add(m);
        }
        out.sort((a, b) -> Long.compare(b.opened, a.opened)); // most-recently-opened first
        return out;
    }

    private static void readPos(Context ctx, Meta m) {
        File pos = new File(dir(ctx), m.id + ".pos");
        if (!pos.exists()) return;
        try (FileInputStream in = new FileInputStream(pos)) {
            // The .pos format is "pos opened done", separated by spaces. Missing trailing fields
            // keep the values already set, and any parse failure leaves the whole record as it
            // was.
            String[] f = new String(in.readAllBytes()).trim().split(" ");
            m.pos = Integer.parseInt(f[0]);
            if (f.length > 1) m.opened = Long.parseLong(f[1]);
            if (f.length > 2) m.done = "1".equals(f[2]);
        } catch (Exception ignored) {}
    }

    /** Unfinished documents other than {@code skip}, in import order. */
    public static List<Meta> upNext(Context ctx, String skip) {
        List<Meta> out = new ArrayList<>();
        for (Meta m : list(ctx))
            if (!m.done && !m.id.equals(skip)) out.add(m);
        // Sorted by when each document was added, not by when it was opened.
        out.sort((a, b) -> Long.compare(a.added, b.added));
        return out;
    }

    public static Doc load(Context ctx, String id) {
        try (FileInputStream in = new FileInputStream(new File(dir(ctx), id + ".json"))) {
            JSONObject o = new JSONObject(new String(in.readAllBytes(), "UTF-8"));
            JSONArray a = o.getJSONArray("paragraphs");
            List<String> paras = new ArrayList<>();
            for (int i = 0; i < a.length(); i++) paras.add(a.getString(i));
            // Position from the JSON, overridden by the .pos file when there is one.
            int pos = o.optInt("pos");
            long opened = o.optLong("opened");
            boolean done = false;
            File p = new File(dir(ctx), id + ".pos");
            if (p.exists()) try (FileInputStream in2 = new FileInputStream(p)) {
                String[] f = new String(in2.readAllBytes()).trim().split(" ");
                pos = Integer.parseInt(f[0]);
                if (f.length > 1) opened = Long.parseLong(f[1]);
                // done is true only when a third field equals "1".
                done = f.length > 2 && "1".equals(f[2]);
            } catch (Exception ignored) {}
            List<List<PdfLayout.Span>> spans = null;
            JSONArray s = o.optJSONArray("spans");
            if (s != null) {
                spans = new ArrayList<>();
                for (int p2 = 0; p2 < s.length(); p2++) {
                    JSONArray row = s.getJSONArray(p2);
                    List<PdfLayout.Span> line = new ArrayList<>();
                    for (int k = 0; k < row.length(); k++) {
                        JSONArray b = row.getJSONArray(k);
                        line.add(new PdfLayout.Span(b.getInt(0), b.getInt(1), b.getInt(2),
                                (float) b.getDouble(3), (float) b.getDouble(4), (float) b.getDouble(5), (float) b.getDouble(6)));
                    }
                    spans.add(line);
                }
            }
            // If the stored span rows don't match the paragraph count, the constructor drops them.
            Doc d = new Doc(o.getString("id"), o.getString("title"), o.optString("kind", "text"),
                    o.optString("source"), paras, spans, o.optLong("added"), pos, opened);
            d.done = done;
            return d;
        } catch (Exception e) {
            return null;
        }
    }

    public void save(Context ctx) {
        try {
            JSONObject o = new JSONObject()
                    .put("id", id).put("title", title).put("kind", kind).put("source", source != null ? source : "")
                    .put("added", added).put("pos", pos).put("opened", opened);
            JSONArray a = new JSONArray();
            for (String p : paragraphs) a.put(p);
            o.put("paragraphs", a);
            if (spans != null) {
                JSONArray sp = new JSONArray(); // parallel to paragraphs
                for (List<PdfLayout.Span> row0 : spans) {
                    JSONArray row = new JSONArray();
                    for (PdfLayout.Span x : row0)
                        row.put(new JSONArray().put(x.page).put(x.start).put(x.end)
                                .put(x.l).put(x.t).put(x.r).put(x.b));
                    sp.put(row);
                }
                o.put("spans", sp);
            }
            // The file is written to .tmp first and then renamed onto .json, so a failed write
            // leaves the previous .json as it was.
            File f = new File(dir(ctx), id + ".tmp");
            try (FileOutputStream out = new FileOutputStream(f)) { out.write(o.toString().getBytes("UTF-8")); }
            f.renameTo(new File(dir(ctx), id + ".json"));
            // The .meta is rewritten so the listing's title, count and chars follow this save.
            writeMeta(ctx, meta());
        } catch (Exception e) {
            Log.e("SteerTTS", "save doc", e);
        }
    }

    /** Save this document — unless it is already in the library, in which case return that one's id.
     *
     *  With a source, a held document is the same when it has that source, or has no source and the
     *  same kind and title. Without a source, it must match kind, title and size. */
    public String saveOrExisting(Context ctx) {
        Meta like = meta();
        for (Meta m : list(ctx)) {
            // Without a source, an equal total character count stands in for "same content".
            boolean same = like.source.isEmpty()
                ? m.kind.equals(kind) && m.title.equals(title) && m.chars == like.chars
                : like.source.equals(m.source) || (m.source.isEmpty() && m.kind.equals(kind) && m.title.equals(title));
            // A "text" document replaces the old copy; any other kind reuses the one already held.
            if (same) {
                if (!"text".equals(kind)) return m.id;
                // The held copy's files are removed before this document is saved under its own
                // id, so the returned id differs from the old one.
                delete(ctx, m.id);
                break;
            }
        }
        save(ctx);
        return id;
    }

    public void savePos(Context ctx) {
        // A one-off screen document keeps no position.
        if (transient_) return;
        File f = new File(dir(ctx), id + ".pos");
        try (FileOutputStream out = new FileOutputStream(f)) {
            // Must stay in the format that readPos and load parse.
            out.write((pos + " " + opened + " " + (done ? 1 : 0)).getBytes());
        } catch (Exception ignored) {}
    }

    private static void writeMeta(Context ctx, Meta m) {
        try (FileOutputStream out = new FileOutputStream(new File(dir(ctx), m.id + ".meta"))) {
            out.write(new JSONObject().put("title", m.title).put("kind", m.kind)
                    .put("added", m.added).put("count", m.count).put("chars", m.chars)
                    .put("source", m.source).toString().getBytes("UTF-8"));
        } catch (Exception ignored) {}
    }

    /** Index of the paragraph where the book proper starts: a first-chapter heading within the first
     *  fifth that is followed by prose, or the start of a prologue before it. -1 when there is none or
     *  the heading is the very first paragraph. */
    public static int bookStart(List<String> paras) {
        int n = paras.size();
        // Only the first fifth is scanned, at least one paragraph. Example: 100 paragraphs scans 0
        // to 19. With fewer than 10 paragraphs only paragraph 0 is checked, and a heading there
        // returns -1.
        int limit = Math.max(1, n / 5);
        for (int i = 0; i < Math.min(limit, n); i++) {
            String s = plain(paras.get(i));
            // A heading is at most 60 characters. It counts only when one of the next four
            // paragraphs reads as prose.
            if (s.length() <= 60 && (HEADING.matcher(s).find() || ROMAN_ONE.matcher(s).matches())) {
                for (int j = i + 1; j < Math.min(n, i + 5); j++) {
                    if (prose(plain(paras.get(j)))) {
                        // A heading at the very start leaves nothing before it to skip.
                        if (i == 0) return -1;
                        int start = prologue(paras, i);
                        if (start >= 0) return start;
                        return i;
                    }
                }
            }
        }
        return -1;
    }

    /** Start of a prologue before the paragraph {@code heading}: needs at least three quoted prose
     *  paragraphs before it, and begins after the last short non-prose line ahead of the first quote.
     *  -1 when there is none. */
    public static int prologue(List<String> paras, int heading) {
        List<String> before = new ArrayList<>();
        for (int i = 0; i < heading; i++) before.add(plain(paras.get(i)));
        int firstQuote = -1;
        int quotes = 0;
        for (int i = 0; i < before.size(); i++) {
            String s = before.get(i);
            if (prose(s) && (s.startsWith("\u201c") || s.startsWith("\""))) {
                if (firstQuote < 0) firstQuote = i;
                quotes++;
            }
        }
        // Fewer than three quoted prose paragraphs before the heading means no prologue.
        if (quotes < 3) return -1;
        int start = 0;
        for (int i = 0; i < firstQuote; i++) {
            // start moves just past each short non-prose line, such as a title or epigraph label,
            // that comes before the first quote.
            if (!prose(before.get(i)) && before.get(i).length() <= 80) start = i + 1;
        }
        // The prologue must begin with prose, before the first quote, and not at index 0, because
        // a start at 0 would skip nothing.
        if (start < firstQuote && prose(before.get(start)) && start > 0) return start;
        return -1;
    }

    /** Whether a line reads like running text rather than a heading or a contents entry. */
    public static boolean prose(String s) {
        // Prose has at least two words, two lowercase letters in a row, and ends with sentence
        // punctuation, a closing quote or a parenthesis. A Roman-numeral contents entry such as
        // "IV. " never counts.
        return s.split("\\s+").length >= 2 && s.matches("(?s).*[a-z]{2}.*") && s.matches("(?s).*[.!?\u201d\"\u2019)]$")
                && !TOC_ENTRY.matcher(s).find();
    }

    private static String plain(String s) {
        // Characters U+E000 to U+E002 are stripped before any length or pattern test.
        return s.replaceAll("[\ue000-\ue002]", "").trim();
    }

    private static File dir(Context ctx) {
        File d = new File(ctx.getFilesDir(), "library");
        // Creates the directory on every call, so the first read or write works without any setup
        // step.
        d.mkdirs();
        return d;
    }
}
