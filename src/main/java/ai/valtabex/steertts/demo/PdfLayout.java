/*
 * Turns positioned text lines from a multi-page document into paragraphs by filtering, reordering
 * and joining them. layout drops page numbers, headers and footers, and small edge lines, then
 * pulls footnote runs aside. It orders each page's remaining lines with readingOrder and joins
 * them into Paras, using isHeading and breaksBefore to decide where paragraphs start. Footnotes
 * come last as numbered Paras. The median line height computed once in layout is the unit for
 * every gap and size test, and it is passed down to the helpers.
 */
package ai.valtabex.steertts.demo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

// Reconstructs flowing paragraphs from decomposed PDF text lines. It removes repeated page furniture,
// numeric markers where they are detectably citations or superscripts, and words split by visual line wraps.
// Every line records its page-relative placement in the paragraph's spans.
final class PdfLayout {
  private PdfLayout() {}

  /**
   * Heights come from b - t, and a larger t is treated as lower on the page (see the .55 test in
   * layout), so coordinates grow downward.
   */
  public static final class Line {
    final int page; final String text; final float l, t, r, b, pw, ph;
    public Line(int page, String text, float l, float t, float r, float b, float pw, float ph) {
      this.page=page; this.text=text; this.l=l; this.t=t; this.r=r; this.b=b; this.pw=pw; this.ph=ph; }
    public float h(){ return b - t; }
    public float w(){ return r - l; }
  }

  /**
   * start and end are a half-open character range in the owning Para's text; the four coordinates
   * are fractions of the page size.
   */
  public static final class Span {
    final int page, start, end;
    final float l, t, r, b;
    public Span(int page, int start, int end, float l, float t, float r, float b) {
      this.page=page; this.start=start; this.end=end; this.l=l; this.t=t; this.r=r; this.b=b; }
  }

  public static final class Para {
    boolean heading; // text() prefixes headings with a private-use-area marker
    final StringBuilder text = new StringBuilder();
    final List<Span> spans = new ArrayList<>();
    public String text(){ return (heading ? String.valueOf('\ue002') : "") + text; }
  }

  /**
   * Matches forms such as "12", "Page 3 of 10", "– 4 –" and roman numerals of up to six letters.
   */
  private static final Pattern PAGE_NO = Pattern.compile("(?i)^(page\\s+)?\\d{1,4}(\\s*(/|of)\\s*\\d{1,4})?$|^[-–—]\\s*\\d{1,4}\\s*[-–—]$|^[ivxlcdm]{1,6}$");
  private static final Pattern BULLET = Pattern.compile("^([•·▪◦‣●○■□–-]|\\d{1,2}[.)]|[a-z][.)])\\s+.*");
  /**
   * A possible footnote opener: superscript digits, up to three digits with an optional "." or
   * ")", or one of *†‡§, then text.
   */
  private static final Pattern NOTE_START = Pattern.compile("^([⁰¹²³⁴⁵⁶⁷⁸⁹]+|\\d{1,3}[.)]?|[*†‡§])\\s*\\S.*");
  /**
   * Numbered headings such as "2.1 Results", "IV. Methods" or "Chapter Two Scope", which must
   * continue with an uppercase letter.
   */
  private static final Pattern NUMBERED = Pattern.compile("^(\\d+(\\.\\d+)*\\.?|[IVX]+\\.|Chapter \\w+|Part \\w+)\\s+\\p{Lu}.*");

  public static List<Para> layout(List<Line> in) {
    // Page indexes are treated as zero-based; pages with no lines still take part in the per-page
    // loops below.
    int pages = 0; for (Line l : in) pages = Math.max(pages, l.page + 1);
    Map<String, Integer> seen = new HashMap<>();
    // Digits in the key are masked, so "Page 3" and "Page 4" in the same band count as one
    // repeated string.
    for (Line l : in) if (edge(l)) seen.merge(key(l), 1, Integer::sum);
    List<Line> kept = new ArrayList<>();
    for (Line l : in) {
      String trimmed = l.text.trim();
      if (trimmed.isEmpty()) continue;
      // The lookup cannot be null here, because every edge line was counted above. With 10 pages,
      // a header must recur 5 times to be dropped; with 3 pages it must recur 2 times.
      if (edge(l) && (PAGE_NO.matcher(trimmed).matches() || (pages >= 2 && seen.get(key(l)) >= Math.max(2, pages / 2)))) continue;
      kept.add(l);
    }
    // The median height of the surviving lines acts as the body-text size for all later
    // thresholds.
    float body = medianHeight(kept);
    kept.removeIf(l -> edge(l) && l.h() < body * .85f && l.text.trim().split("\\s+").length <= 12);
    List<List<Line>> notes = new ArrayList<>();
    // Holds the exact Line objects taken as notes, so they can be removed from kept afterwards.
    Set<Line> noteLines = Collections.newSetFromMap(new IdentityHashMap<>());
    // Scans each page top-down. A small line (under 90% of body) in the lower 45% that starts with
    // a note marker opens a note. Further small low lines extend it, and any other line ends the
    // run.
    for (int page = 0; page < pages; page++) {
      List<Line> pageLines = new ArrayList<>();
      for (Line l : kept) if (l.page == page) pageLines.add(l);
      pageLines.sort((x, y) -> Float.compare(x.t, y.t));
      boolean inNote = false;
      for (Line l : pageLines) {
        boolean small = l.h() < body * .90f, lower = l.t > l.ph * .55f;
        if (small && lower && NOTE_START.matcher(l.text.trim()).matches()) {
          List<Line> note = new ArrayList<>(); note.add(l); notes.add(note); noteLines.add(l); inNote = true;
        } else if (inNote && small && lower) { notes.get(notes.size() - 1).add(l); noteLines.add(l); }
        else inNote = false;
      }
    }
    // Note lines leave the body flow before ordering, so they never join body paragraphs.
    kept.removeIf(noteLines::contains);
    List<Line> ordered = new ArrayList<>();
    for (int page = 0; page < pages; page++) {
      List<Line> pageLines = new ArrayList<>();
      for (Line l : kept) if (l.page == page) pageLines.add(l);
      ordered.addAll(readingOrder(pageLines));
    }
    List<Para> out = new ArrayList<>();
    Para cur = null;
    Line last = null;
    for (Line l : ordered) {
      // Whitespace is collapsed and markers are stripped before heading tests and joining, so both
      // see the cleaned text.
      String text = withoutMarkers(l.text.trim().replaceAll("\\s+", " "));
      boolean heading = isHeading(l, text, body, last);
      if (cur == null || last == null || breaksBefore(last, l, text, body, heading, cur.heading)) {
        if (cur != null && cur.text.length() > 0) out.add(cur);
        cur = new Para(); cur.heading = heading;
      }
      // start is the span's first offset; the join below moves it past the added space or back
      // over a removed hyphen.
      int start = cur.text.length();
      // For example, "infor-" followed by "mation" becomes "information", and the new span begins
      // where the hyphen was.
      if (start > 0) {
        // Join a word hyphenated across a line break; otherwise separate the lines with a space.
        if (cur.text.charAt(start - 1) == '-' && start > 1 && Character.isLetter(cur.text.charAt(start - 2))
            && !text.isEmpty() && Character.isLowerCase(text.charAt(0))) { cur.text.setLength(start - 1); start--; }
        else { cur.text.append(' '); start++; }
      }
      cur.text.append(text);
      // For example, l = 72 on a page 612 wide is stored as about 0.118.
      cur.spans.add(new Span(l.page, start, cur.text.length(), l.l / l.pw, l.t / l.ph, l.r / l.pw, l.b / l.ph));
      last = l;
    }
    if (cur != null && cur.text.length() > 0) out.add(cur);
    // Notes are numbered from 1 in detection order across all pages and follow all body
    // paragraphs.
    for (int i = 0; i < notes.size(); i++) {
      Para p = notePara(notes.get(i), i + 1);
      out.add(p);
    }
    return out;
  }

  /**
   * a is the previous line, b the current one; head is b's heading status and bodyHead the open
   * paragraph's.
   */
  private static boolean breaksBefore(Line a, Line b, String bText, float body, boolean head, boolean bodyHead) {
    // Across a page break, text continues unless a heading is involved or a sentence visibly
    // ended.
    if (a.page != b.page) return head || bodyHead || withoutMarkers(a.text.trim()).matches(".*[.!?:”\"]$");
    if (head != bodyHead) return true;
    // Heading lines stay together unless their heights differ by over 20% of body or a gap opens.
    if (head) return Math.abs(b.h() - a.h()) > .20f * body || b.t - a.b > .8f * body;
    if (b.t - a.b > Math.max(.75f * body, a.h() * .6f)) return true;
    // b sits well above a, as after a column jump, so only a finished sentence ends the paragraph.
    if (b.t < a.t - body) return withoutMarkers(a.text.trim()).matches(".*[.!?:”\"]$");
    if (BULLET.matcher(bText).matches()) return true;
    boolean done = withoutMarkers(a.text.trim()).matches(".*[.!?:”\"]$");
    // A first-line indent after a finished sentence marks a new paragraph.
    if (done && b.l > a.l + body * .9f) return true;
    // The previous line ended a sentence, stopped short of b's right edge by over 12% of the page
    // width, and is narrower than b.
    return done && a.r < b.r - a.pw * .12f && b.w() > a.w();
  }

  /**
   * True for lines in the top or bottom 9% of the page.
   */
  private static boolean edge(Line l){ return l.b < .09f * l.ph || l.t > .91f * l.ph; }
  /**
   * For example, "Page 12" near the top becomes "top:page #".
   */
  private static String key(Line l){ return (l.t < l.ph / 2 ? "top:" : "bottom:") + l.text.trim().replaceAll("\\d+", "#").toLowerCase(Locale.ROOT); }

  /**
   * Takes the upper median for an even count; an empty list gives 10.
   */
  private static float medianHeight(List<Line> lines) {
    if (lines.isEmpty()) return 10;
    List<Float> values = new ArrayList<>(); for (Line l : lines) values.add(l.h());
    Collections.sort(values); return values.get(values.size() / 2);
  }

  /**
   * For example, with body 10, "Related Work" after a 15-unit gap is detached, has two words, and
   * both are capitalized, so it is a heading.
   */
  private static boolean isHeading(Line l, String text, float body, Line last) {
    String[] words = text.split(" ");
    if (text.length() > 90 || words.length > 12) return false;
    if (text.matches(".*[.,;:]$") && !NUMBERED.matcher(text).matches()) return false;
    if (l.h() >= 1.25f * body) return true;
    if (words.length <= 8 && NUMBERED.matcher(text).matches()) return true;
    boolean detached = last == null || last.page != l.page || l.t - last.b > body * 1.1f;
    int caps = 0; for (String word : words) if (!word.isEmpty() && Character.isUpperCase(word.charAt(0))) caps++;
    return detached && words.length <= 5 && caps * 2 >= words.length
        && !text.matches(".*\\d{4}.*") && !text.contains("@");
  }

  /**
   * Joins neighbours on one row, as in table cells: "Name" then "Age" becomes "Name, Age", and the
   * box covers both lines.
   */
  private static List<Line> mergeRows(List<Line> ordered) {
    List<Line> out = new ArrayList<>();
    for (Line l : ordered) {
      if (!out.isEmpty()) {
        Line prev = out.get(out.size() - 1);
        if (prev.page == l.page && sameRow(prev, l) && l.l > prev.r) {
          String sep = prev.text.trim().matches(".*[,.;:!?]$") ? " " : ", ";
          out.set(out.size() - 1, new Line(prev.page, prev.text.trim() + sep + l.text.trim(),
              prev.l, Math.min(prev.t, l.t), l.r, Math.max(prev.b, l.b), prev.pw, prev.ph));
          continue;
        }
      }
      out.add(l);
    }
    return out;
  }

  /**
   * For example, "² See appendix" as the first note becomes "Note 1. See appendix", with one span
   * per source line.
   */
  private static Para notePara(List<Line> note, int number) {
    Para p = new Para(); p.text.append("Note ").append(number).append('.');
    for (int i = 0; i < note.size(); i++) {
      Line l = note.get(i);
      String text = l.text.trim().replaceAll("\\s+", " ");
      if (i == 0) text = text.replaceFirst("^([⁰¹²³⁴⁵⁶⁷⁸⁹]+|\\d{1,3}[.)]?|[*†‡§])", "").trim();
      p.text.append(' '); int s = p.text.length(); p.text.append(text);
      p.spans.add(new Span(l.page, s, p.text.length(), l.l / l.pw, l.t / l.ph, l.r / l.pw, l.b / l.ph));
    }
    return p;
  }

  /**
   * Page width comes from the first line. Lines are sorted into left, right or straddling by the
   * midpoint, with a 2% tolerance.
   */
  public static List<Line> readingOrder(List<Line> page) {
    List<Line> out = new ArrayList<>();
    if (page.isEmpty()) return out;
    float w = page.get(0).pw, mid = w / 2;
    List<Line> left = new ArrayList<>(), right = new ArrayList<>(), full = new ArrayList<>();
    for (Line l : page) {
      if (l.r <= mid + .02f * w) left.add(l);
      else if (l.l >= mid - .02f * w) right.add(l);
      else full.add(l);
    }
    // Two columns need at least six lines per side, at most a quarter of lines straddling, and
    // half of each side wider than a quarter page.
    boolean columns = left.size() >= 6 && right.size() >= 6 && full.size() * 4 <= page.size()
        && wide(left, w) && wide(right, w);
    if (!columns) { List<Line> ordered = new ArrayList<>(page); ordered.sort((x, y) -> Float.compare(x.t, y.t)); return mergeRows(byRows(ordered)); }
    float top = Float.MAX_VALUE, bottom = 0;
    for (Line l : left) { top = Math.min(top, l.t); bottom = Math.max(bottom, l.b); }
    for (Line l : right) { top = Math.min(top, l.t); bottom = Math.max(bottom, l.b); }
    List<Line> fullTop = new ArrayList<>(), fullBottom = new ArrayList<>();
    // Straddling lines that start at or above the top of the column region, within 1 unit, come
    // first; the rest follow both columns.
    for (Line l : full) (l.t < top + 1 ? fullTop : fullBottom).add(l);
    fullTop.sort((x, y) -> Float.compare(x.t, y.t));
    fullBottom.sort((x, y) -> Float.compare(x.t, y.t));
    left.sort((x, y) -> Float.compare(x.t, y.t));
    right.sort((x, y) -> Float.compare(x.t, y.t));
    out.addAll(fullTop); out.addAll(left); out.addAll(right); out.addAll(fullBottom);
    return out;
  }

  private static boolean wide(List<Line> lines, float width) {
    int wide = 0; for (Line l : lines) if (l.w() > .25f * width) wide++;
    return wide * 2 >= lines.size();
  }

  /**
   * For example, spans 100–110 and 103–113 overlap by 7, which exceeds 6, so they share a row.
   */
  private static boolean sameRow(Line a, Line b) { return Math.min(a.b, b.b) - Math.max(a.t, b.t) > Math.min(a.h(), b.h()) * .6f; }

  // Groups top-sorted lines into rows that share a row with the row's first line, each ordered left to right.
  private static List<Line> byRows(List<Line> sorted) {
    List<Line> out = new ArrayList<>();
    int start = 0;
    // Running i up to size flushes the last row.
    for (int i = 1; i <= sorted.size(); i++) {
      if (i == sorted.size() || !sameRow(sorted.get(start), sorted.get(i))) {
        List<Line> row = new ArrayList<>(sorted.subList(start, i));
        row.sort((x, y) -> Float.compare(x.l, y.l));
        out.addAll(row);
        start = i;
      }
    }
    return out;
  }

  // Remove detectable extraction markers without disturbing words, identifiers, phone numbers, or years.
  // This intentionally does not guess ambiguous markers around full short words.
  public static String withoutMarkers(String s) {
    // "result²" loses its superscript after four letters. "shown.12 The" becomes "shown. The",
    // because the 1–2 digits sit between sentence punctuation and a capital.
    return s.replaceAll("(?<=[.,;:!?”\"')\\]]|\\p{L}{4})[⁰¹²³⁴⁵⁶⁷⁸⁹]+", "")
        .replaceAll("(?<=\\p{Ll}[.!?])\\d{1,2}(?=\\s+\\p{Lu})", "");
  }
}
