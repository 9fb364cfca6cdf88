package ai.valtabex.steertts.demo;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The on-device gist engine: a static-weight sentence embedder used to pick an article's own
 * sentences for the catch-up summary.
 *
 * <p>Each token id's row is stored as one per-id scale times int8 codes, and a sentence vector is
 * the L2-normalised sum of its ids' rows. Text is BERT-tokenized (cleanup, lowercase,
 * strip-accents, punctuation splits, ##-wordpiece).
 *
 * <p>The table loads from the model's "gist" section when it has one, else from the asset
 * {@code gist.bin}. The format: "GIST", version 1, token count, dimension, unknown-token id
 * (little-endian ints), one float scale per token, the int8 codes, then the vocabulary as one
 * token per line.
 */
final class Gist {

    /**
     * The load is attempted once per process; tried is set before any reading, so a failing
     * section is never read again.
     */
    private static Gist shared;
    private static boolean tried;
    /**
     * Set from whether the section bytes exist, not whether they parsed; director() relies on this
     * difference.
     */
    private static boolean own;      // did the model carry its own gist section

    private final boolean fromSection;  // was this table loaded from the model's section rather than the asset
    private final int unk;
    private final Map<String, Integer> vocab;
    /** Width of each token row and of the sentence vector. */
    final int dim;
    private final byte[] codes;      // int8 rows, id-major
    private final float[] scale;     // per-id scale
    /** First 8 bytes of the SHA-256 of the table bytes, as hex. */
    final String tableId;

    private Gist(byte[] b) throws IOException {
        this(b, false);
    }

    private Gist(byte[] b, boolean fromSection) throws IOException {
        this.fromSection = fromSection;
        tableId = sha16(b);   // the table's identity is its bytes' hash
        ByteBuffer buf = ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN);
        // 20 bytes is the five-int header: magic, version, count, dimension and unknown id. The
        // hash above is taken even for bytes rejected here.
        if (b.length < 20 || b[0] != 'G' || b[1] != 'I' || b[2] != 'S' || b[3] != 'T')
            throw new IOException("not a gist model");
        ((Buffer) buf).position(4);
        if (buf.getInt() != 1) throw new IOException("unknown gist model version");
        int n = buf.getInt();
        dim = buf.getInt();
        unk = buf.getInt();
        scale = new float[n];
        for (int i = 0; i < n; i++) scale[i] = buf.getFloat();
        // One int8 code per token per dimension follows the scales. For example, 30522 tokens ×
        // 256 dims gives 7,813,632 bytes.
        codes = new byte[n * dim];
        buf.get(codes);              // cursor sits at the vocabulary afterward
        // the vocabulary: one token per line from here to end of file
        String tail = new String(b, buf.position(), b.length - buf.position(), StandardCharsets.UTF_8);
        vocab = new HashMap<>(n * 2);
        int line = 0, start = 0;
        // Running to i == length keeps a last line that has no newline. A trailing newline
        // therefore adds one empty token and fails the count check below.
        for (int i = 0; i <= tail.length(); i++) {
            if (i == tail.length() || tail.charAt(i) == '\n') {
                // A duplicate token line keeps the later id, though both rows are still counted.
                vocab.put(tail.substring(start, i), line++);   // no trim: lines are taken as-is
                start = i + 1;
            }
        }
        // The vocabulary must match the scale and code rows one-to-one, or ids would index past
        // the table.
        if (line != n) throw new IOException("gist vocabulary has " + line + " tokens, expected " + n);
    }

    /**
     * The section-first rule, as pure bytes: when the model ships a "gist" section, that table is
     * used, and a section that does not load gives null. The asset is used only when the model
     * carries no section.
     */
    public static Gist choose(byte[] section, byte[] asset) throws IOException {
        // A present but broken section gives null and never falls back to the asset.
        if (section != null) {
            try {
                return new Gist(section, true);
            } catch (IOException e) {
                return null;
            }
        }
        return new Gist(asset);
    }

    /**
     * The loaded table. When the model carries a gist section, that section must be what loaded,
     * else this throws; without a section the asset table is returned.
     */
    public static synchronized Gist director(Context ctx) throws IOException {
        Gist g;
        try {
            g = get(ctx);
        } catch (IOException e) {
            // With no section, an asset failure propagates as is.
            if (!own) throw e;
            g = null;
        }
        // get() falls back to the asset when the section fails; that asset table is refused here
        // so a section model never runs on the wrong table.
        if (own && (g == null || !g.fromSection))
            throw new IOException("the model's gist section does not load: no meaning vectors");
        return g;
    }

    /** Load if needed: the model's gist section first, else the asset. */
    public static synchronized Gist get(Context ctx) throws IOException {
        // Only the section read is guarded; when the asset load throws, shared stays null and the
        // next call retries the asset.
        if (!tried) {
            tried = true;
            byte[] sec = Director3.section(ctx, "gist");   // the model's gist table, if any
            Gist.own = sec != null;
            if (sec != null) {
                try { shared = new Gist(sec, true); }
                catch (IOException e) { shared = null; android.util.Log.w("Gist", "the model's gist section does not load", e); }
            }
        }
        if (shared == null) {
            try (InputStream in = ctx.getAssets().open("gist.bin")) {
                shared = load(in);
            }
        }
        return shared;
    }

    /**
     * BERT basic tokenizer: clean up the text, lowercase, strip accents, split on spaces and
     * punctuation. Wordpiece is {@link #piece}.
     */
    public static List<String> words(String text) {
        // pass 1: drop NUL/U+FFFD/control chars; whitespace → ' '; CJK chars get spaces around them
        StringBuilder sb = new StringBuilder(text.length() + 8);
        for (int i = 0; i < text.length(); ) {
            int cp = text.codePointAt(i);
            i += Character.charCount(cp);
            if (cp == 0 || cp == 0xFFFD || isControl(cp)) continue;
            if (Character.isWhitespace(cp) || Character.isSpaceChar(cp)) { sb.append(' '); continue; }
            if (isCjk(cp)) { sb.append(' ').appendCodePoint(cp).append(' '); continue; }
            sb.appendCodePoint(cp);
        }
        // pass 2: lower; NFD; non-spacing marks vanish; space → split; punct → standalone token
        String n = Normalizer.normalize(sb.toString().toLowerCase(Locale.ROOT), Normalizer.Form.NFD);
        List<String> out = new ArrayList<>();
        StringBuilder w = new StringBuilder();
        for (int i = 0; i < n.length(); ) {
            int cp = n.codePointAt(i);
            i += Character.charCount(cp);
            int ty = Character.getType(cp);
            if (ty == Character.NON_SPACING_MARK) continue;               // accents stripped after NFD
            if (cp == ' ') { flush(w, out); continue; }
            if (isPunctuation(cp)) {                                      // isolate as its own token
                flush(w, out);
                out.add(new String(Character.toChars(cp)));
                continue;
            }
            w.appendCodePoint(cp);
        }
        flush(w, out);
        return out;
    }

    private static void flush(StringBuilder w, List<String> out) {
        if (w.length() > 0) out.add(w.toString());
        w.setLength(0);
    }

    /**
     * Wordpiece one word (greedy longest-match, '##' continuations). A word longer than 100 code
     * points, or one that does not fully split into vocabulary pieces, becomes a single [UNK].
     */
    private void piece(String word, List<Integer> out) {
        // Words over 100 code points skip the lookup entirely.
        if (word.codePointCount(0, word.length()) > 100) { out.add(unk); return; }
        List<Integer> buf = null;   // the word's pieces commit only if the whole word wordpieces
        for (int s = 0; s < word.length(); ) {
            int e = word.length(), hit = -1;
            while (s < e) {
                // Non-initial pieces carry "##". For example, "playing" can split into "play" and
                // "##ing".
                Integer v = vocab.get((s > 0 ? "##" : "") + word.substring(s, e));
                if (v != null) { hit = v; break; }
                // Stepping a surrogate pair as a unit keeps substrings from splitting a code
                // point. The search ends when e reaches s.
                e -= Character.isLowSurrogate(word.charAt(e - 1)) ? 2 : 1;   // step whole code points back
            }
            // Pieces already found in buf are discarded, so a word never yields a partial split.
            if (hit < 0) { out.add(unk); return; }   // the word becomes a single [UNK]
            (buf != null ? buf : (buf = new ArrayList<>())).add(hit);
            s = e;
        }
        if (buf != null) out.addAll(buf);
    }

    /** BERT `_is_cjk_char` ranges. */
    private static boolean isCjk(int c) {
        return (c >= 0x4E00 && c <= 0x9FFF) || (c >= 0x3400 && c <= 0x4DBF)
            || (c >= 0x20000 && c <= 0x2A6DF) || (c >= 0x2A700 && c <= 0x2B73F)
            || (c >= 0x2B740 && c <= 0x2B81F) || (c >= 0x2B820 && c <= 0x2CEAF)
            || (c >= 0xF900 && c <= 0xFAFF) || (c >= 0x2F800 && c <= 0x2FA1F);
    }

    /** BERT `_is_control`: control and format chars, except \t \n \r. */
    private static boolean isControl(int c) {
        if (c == '\t' || c == '\n' || c == '\r') return false;
        int ty = Character.getType(c);
        return ty == Character.CONTROL || ty == Character.FORMAT;
    }

    /** BERT `_is_punctuation`: ASCII-symbol ranges OR a Unicode punctuation category. */
    private static boolean isPunctuation(int c) {
        // These ASCII ranges also catch symbols such as $, + and ^ that Unicode does not class as
        // punctuation.
        if ((c >= 33 && c <= 47) || (c >= 58 && c <= 64) || (c >= 91 && c <= 96) || (c >= 123 && c <= 126)) return true;
        int ty = Character.getType(c);
        return ty == Character.DASH_PUNCTUATION || ty == Character.START_PUNCTUATION
            || ty == Character.END_PUNCTUATION || ty == Character.CONNECTOR_PUNCTUATION
            || ty == Character.INITIAL_QUOTE_PUNCTUATION
            || ty == Character.FINAL_QUOTE_PUNCTUATION || ty == Character.OTHER_PUNCTUATION;
    }

    /** BERT-basic wordpieces - the table's token stream. */
    public List<Integer> tokens(String text) {
        List<Integer> out = new ArrayList<>();
        for (String w : words(text)) piece(w, out);
        return out;
    }

    /**
     * Sentence vector: the L2-normalised sum of its known tokens' rows. Token order does not
     * matter. A sentence with no known tokens gives the zero vector.
     */
    public float[] embed(String s) {
        float[] v = new float[dim];
        int used = 0;
        for (int id : tokens(s)) {
            // Unknown ids add nothing and do not count toward used.
            if (id == unk) continue;
            float a = scale[id];
            int base = id * dim;
            // A row entry is code × scale. For example, code -3 with scale 0.02 gives -0.06.
            for (int j = 0; j < dim; j++) v[j] += codes[base + j] * a;
            used++;
        }
        return used == 0 ? v : unit(v);
    }

    /**
     * embed()'s twin whose norm is reduced through {@link #npDot32}'s lane tree; null text is
     * treated as empty.
     */
    public float[] embedExact(String s) {
        float[] v = new float[dim];
        int used = 0;
        for (int id : tokens(s == null ? "" : s)) {   // same id sequence as embed()
            if (id == unk) continue;
            float a = scale[id];
            int base = id * dim;
            for (int j = 0; j < dim; j++) v[j] += codes[base + j] * a;
            used++;
        }
        if (used == 0) return v;
        // The norm comes from npDot32 in float, not unit()'s double sum, so results can differ
        // from embed() in the last bits.
        float n = (float) Math.sqrt(npDot32(v, v));
        if (n > 0f) {
            for (int j = 0; j < v.length; j++) v[j] /= n;
        }
        return v;
    }

    /**
     * Picks up to n sentence indices: candidates are sentences of 6-45 words (or all non-empty
     * ones when too few qualify); each step takes the candidate scoring best on
     * 0.7 × similarity to the centroid minus 0.3 × its highest similarity to those already
     * chosen. The result is sorted by index.
     */
    public int[] pick(List<String> sentences, int n) {
        int m = sentences.size();
        List<Integer> cand = new ArrayList<>();
        for (int i = 0; i < m; i++) {
            // An empty or blank sentence splits to one empty word, so it never qualifies.
            int wc = sentences.get(i).trim().split("\\s+").length;
            if (wc >= 6 && wc <= 45) cand.add(i);
        }
        // With n = 3 and only one qualifying sentence, every non-empty sentence becomes a
        // candidate. With n = 1, a single candidate is enough.
        if (cand.size() < Math.min(n, 2)) {   // lenient back-stop: select over all non-empty sentences
            cand.clear();
            for (int i = 0; i < m; i++) if (!sentences.get(i).trim().isEmpty()) cand.add(i);
        }
        // No embedding happens when everything fits. The indices are already ascending.
        if (cand.size() <= n) return cand.stream().mapToInt(Integer::intValue).toArray();
        float[][] sv = new float[m][];
        float[] centroid = new float[dim];   // sum of the candidates' unit vectors, normalised below
        for (int i : cand) {
            sv[i] = embed(sentences.get(i));
            for (int j = 0; j < dim; j++) centroid[j] += sv[i][j];
        }
        centroid = unit(centroid);
        List<Integer> chosen = new ArrayList<>();
        while (chosen.size() < n) {
            int best = -1;
            float bestU = -Float.MAX_VALUE;
            for (int i : cand) {
                if (chosen.contains(i)) continue;
                float red = 0f;   // no chosen yet → no redundancy penalty
                // red starts at 0, so negative similarity to chosen sentences never becomes a
                // bonus.
                for (int j : chosen) red = Math.max(red, dot(sv[i], sv[j]));
                float u = 0.7f * dot(sv[i], centroid) - 0.3f * red;
                // The first candidate always beats -MAX_VALUE unless its score is NaN.
                if (u > bestU) { bestU = u; best = i; }   // strict > : first-seen wins ties
            }
            // This stops the loop when no candidate produced a comparable score.
            if (best < 0) break;
            chosen.add(best);
        }
        Collections.sort(chosen);   // keep the text's order
        return chosen.stream().mapToInt(Integer::intValue).toArray();
    }

    /**
     * The catch-up summary: 3 picked sentences (4 when there are more than 60), joined, with an
     * optional "So far: " prefix.
     */
    public String summary(List<String> sentences, boolean withPrefix) {
        List<String> out = new ArrayList<>();
        for (int i : pick(sentences, sentences.size() > 60 ? 4 : 3)) out.add(sentences.get(i).trim());
        return (withPrefix ? "So far: " : "") + String.join(" ", out);
    }

    /**
     * The length of a drives the loop, so b must be at least as long.
     */
    public static float dot(float[] a, float[] b) {
        float s = 0;
        for (int i = 0; i < a.length; i++) s += a[i] * b[i];
        return s;
    }

    /**
     * Dot product reduced over 16 float lanes, then pairwise: lanes fold to 4 sums, and the 4
     * sums fold as (s0+s2)+(s1+s3). Each product and its lane add are done in double, then
     * rounded to float.
     */
    public static float npDot32(float[] a, float[] b) {
        float[] l = new float[16];
        for (int i = 0; i < Math.min(a.length, b.length); i++) {
            // This equals i % 16. For example, i = 21 gives 1*4 + 1 = 5.
            int k = i / 4 % 4 * 4 + i % 4;
            l[k] = (float) ((double) a[i] * b[i] + l[k]);   // double multiply-add, float accumulator
        }
        float[] s = new float[4];
        // The grouping fixes the float rounding order; regrouping changes the low bits.
        for (int k = 0; k < 4; k++) s[k] = l[k] + l[k + 4] + (l[k + 8] + l[k + 12]);
        return s[0] + s[2] + (s[1] + s[3]);
    }

    /** Unit-normalize in place; the zero vector is left as is. */
    private static float[] unit(float[] v) {
        double sq = 0;
        // x * x is a float product, widened only when added to sq.
        for (float x : v) sq += x * x;
        if (sq != 0) {
            float s = (float) (1.0 / Math.sqrt(sq));
            for (int i = 0; i < v.length; i++) v[i] *= s;
        }
        return v;
    }

    /**
     * SHA-256 of the data, first 8 bytes as lowercase hex; "" when SHA-256 is unavailable.
     */
    public static String sha16(byte[] data) {
        try {
            byte[] dig = MessageDigest.getInstance("SHA-256").digest(data);
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 8; i++) sb.append(String.format("%02x", dig[i] & 0xFF));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) { return ""; }
    }

    /** Reads a whole gist table from a stream. */
    public static Gist load(InputStream in) throws IOException {
        // 2 << 20 is a 2 MiB initial buffer.
        ByteArrayOutputStream bos = new ByteArrayOutputStream(2 << 20);
        byte[] chunk = new byte[65536];
        // read returns -1 at end of stream; with a nonzero chunk it never returns 0.
        for (int r; (r = in.read(chunk)) > 0; ) bos.write(chunk, 0, r);
        return new Gist(bos.toByteArray());
    }
}
