package ai.valtabex.steertts.demo;

/** Pure plain-language summaries of accessibility text and tables. */
final class Summary {
  private Summary() {}

  /** Joins two texts that fall into the same grid cell. */
  public static String lambdaJoinWithSpace(String a, String b) {
    // Used as the merge function when several texts land in the same row and column; they are
    // joined in visit order.
    return a + " " + b;
  }

  /** A new row of the grid, keyed by column. */
  static java.util.TreeMap<Integer, String> newRow(Integer row) {
    return new java.util.TreeMap<>();
  }

  /** Plain-language summary of an AccessibilityNodeInfo table: the grid's dimensions and its leading
   *  column names (first words per cell), so a grid like a league table is said as a few numbers
   *  rather than read cell-by-cell. Null when the node isn't a collection. Reads the live tree, so no
   *  screen capture. */
  public static String of(android.view.accessibility.AccessibilityNodeInfo a11y) {
    android.view.accessibility.AccessibilityNodeInfo.CollectionInfo ci = a11y.getCollectionInfo();
    if (ci == null) return null;
    // TreeMaps give rows and columns in index order whatever order the nodes are visited in.
    java.util.TreeMap<Integer, java.util.TreeMap<Integer, String>> grid = new java.util.TreeMap<>();
    java.util.ArrayList<android.view.accessibility.AccessibilityNodeInfo> st = new java.util.ArrayList<>();
    // Children are pushed in reverse so that popping from the end visits them in forward order.
    for (int i = a11y.getChildCount() - 1; i >= 0; i--) st.add(a11y.getChild(i));
    int visited = 0;
    // Stops after 2000 non-null nodes to bound work on very large trees; nodes beyond that are
    // ignored.
    while (!st.isEmpty() && visited < 2000) {
      android.view.accessibility.AccessibilityNodeInfo n = st.remove(st.size() - 1);
      if (n == null) continue;
      visited++;
      android.view.accessibility.AccessibilityNodeInfo.CollectionItemInfo item = n.getCollectionItemInfo();
      if (item != null) {
        String t = text(n).trim();
        // Empty cells are skipped, and only the values are kept later, so a row's list has no gaps
        // for missing columns.
        if (!t.isEmpty()) grid.computeIfAbsent(item.getRowIndex(), Summary::newRow)
            .merge(item.getColumnIndex(), t, Summary::lambdaJoinWithSpace);
      } else {
        // Descends only through non-item nodes; an item's whole subtree is read at once by text().
        for (int i = n.getChildCount() - 1; i >= 0; i--) st.add(n.getChild(i));
      }
    }
    java.util.ArrayList<java.util.List<String>> rows = new java.util.ArrayList<>();
    for (java.util.TreeMap<Integer, String> r : grid.values()) rows.add(new java.util.ArrayList<>(r.values()));
    return phrase(rows, ci.getColumnCount());
  }

  /** Shared grid phrasing: a table, row-details, a long-list summary, or an empty string for
   *  footer links. */
  public static String phrase(java.util.List<java.util.List<String>> rows, int columns) {
    int r = rows.size();
    if (r == 0) return null;
    int maxCols = 0;
    for (java.util.List<String> row : rows) maxCols = Math.max(maxCols, row.size());
    // Multi-column grids need at least 3 rows; exactly 2 cells at most gives row details,
    // otherwise a table, and fewer rows give null.
    if (columns > 1 || maxCols > 1) {
      return r >= 3 ? (maxCols == 2 ? details(rows) : table(rows)) : null;
    }
    java.util.ArrayList<String> names = new java.util.ArrayList<>();
    int total = 0;
    for (java.util.List<String> row : rows) if (!row.isEmpty()) {
      names.add(row.get(0));
      total += row.get(0).length();
    }
    if (names.isEmpty()) return null;
    // A short reference list (1 or 2 entries) yields null rather than a skip message.
    if (references(names)) return names.size() >= 3 ? "A list of " + names.size() + " references, skipped." : null;
    // An empty string, as opposed to null, marks footer links.
    if (footer(names)) return "";
    // Integer average: for example, 6 entries totalling 400 characters average 66 and give null.
    if (names.size() < 6 || total / names.size() > 60) return null;
    // subList(0, 3) can't go out of range because there are at least 6 names here.
    java.util.List<String> head = firstWords(names.subList(0, 3), 6);
    return "A list of " + names.size() + " items, starting with " + join(head) + ".";
  }

  /** True if at least half of the entries look like reference/citation entries (footnotes, sources,
   *  a bibliography). */
  private static boolean references(java.util.List<String> names) {
    int refs = 0;
    for (String t : names) {
      // Counts entries that start with '^', or contain Retrieved, doi, ISBN, Archived, or
      // "p."/"pp." followed by a digit.
      if (t.matches("(?s)^\\^.*|.*\\b(Retrieved|doi|ISBN|Archived|pp?\\.\\s?\\d).*")) refs++;
    }
    // A tie counts: 2 matches out of 4 is enough.
    return refs * 2 >= names.size();
  }

  /** True if at least two entries read like page chrome (privacy, terms, footer links, cookie notices)
   *  rather than article content. */
  private static boolean footer(java.util.List<String> names) {
    int hits = 0;
    for (String t : names) {
      if (t.matches("(?i).*\\b(privacy|terms|cookies?|contact|about( us)?|legal|disclaimer|accessibility|help|sign in|log in|careers|developers|statistics|mobile view|code of conduct)\\b.*")) hits++;
    }
    return hits >= 2; // need two footer-ish labels so one mentioned word doesn't trip it
  }

  public static String details(java.util.List<java.util.List<String>> rows) {
    StringBuilder sb = new StringBuilder("Details: ");
    int shown = 0;
    for (java.util.List<String> row : rows) {
      // Uses continue, not break, so the "more" count covers both rows with fewer than 2 cells and
      // rows past the first four.
      if (row.size() < 2 || shown >= 4) continue;
      sb.append(clip(row.get(0), 5)).append(", ").append(clip(row.get(1), 8)).append(". ");
      shown++;
    }
    int more = rows.size() - shown;
    // For example, 7 two-cell rows show 4 and end with "And 3 more."
    if (more > 0) sb.append("And ").append(more).append(" more.");
    return sb.toString().trim();
  }

  private static String clip(String text, int words) {
    String[] p = text.trim().split("\\s+");
    // Trailing . ; : , are dropped; for example, clip("Total points: 42.", 2) gives "Total
    // points".
    if (p.length <= words) return text.trim().replaceAll("[.;:,]+$", "");
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < words; i++) sb.append(i > 0 ? " " : "").append(p[i]);
    return sb.toString().replaceAll("[.;:,]+$", "");
  }

  public static String table(java.util.List<java.util.List<String>> rows) {
    java.util.List<String> header = rows.get(0);
    // The first row is taken as the header, so it is not counted.
    StringBuilder sb = new StringBuilder("A table of ").append(rows.size() - 1).append(" rows");
    if (!header.isEmpty()) {
      sb.append(", with columns ").append(join(firstWords(header.subList(0, Math.min(header.size(), 5)), 4)));
    }
    sb.append(". ");
    // Guarded for direct callers that pass only a header row.
    if (rows.size() > 1) sb.append("The first row: ")
        .append(String.join(", ", firstWords(rows.get(1).subList(0, Math.min(rows.get(1).size(), 5)), 5)))
        .append(".");
    return sb.toString().trim();
  }

  public static String join(java.util.List<String> values) {
    // For example, [a, b, c] gives "a, b and c", and an empty list gives "".
    if (values.size() <= 1) return values.isEmpty() ? "" : values.get(0);
    return String.join(", ", values.subList(0, values.size() - 1)) + " and " + values.get(values.size() - 1);
  }

  private static java.util.List<String> firstWords(java.util.List<String> cells, int words) {
    java.util.ArrayList<String> out = new java.util.ArrayList<>();
    for (String cell : cells) out.add(clip(cell, words));
    return out;
  }

  public static String text(android.view.accessibility.AccessibilityNodeInfo root) {
    StringBuilder sb=new StringBuilder();
    java.util.ArrayList<android.view.accessibility.AccessibilityNodeInfo> st=new java.util.ArrayList<>();
    st.add(root);
    while(!st.isEmpty()) {
      android.view.accessibility.AccessibilityNodeInfo n=st.remove(st.size()-1);
      if(n==null) continue;
      // Only leaf text is collected; text on nodes that have children is ignored.
      if(n.getChildCount()==0&&n.getText()!=null) {
        String t=n.getText().toString();
        // Adds a space between adjacent leaf texts unless one is already there.
        if(sb.length()>0&&!Character.isWhitespace(sb.charAt(sb.length()-1))&&!t.startsWith(" ")) sb.append(' ');
        sb.append(t);
      }
      for(int i=n.getChildCount()-1;i>=0;i--) st.add(n.getChild(i));
    }
    // Collapses every whitespace run, including newlines, to a single space.
    return sb.toString().replaceAll("\\s+"," ");
  }
}
