package ai.valtabex.steertts.demo;

/**
 * Counts how often the same phrase (digits ignored) was noted within a time window.
 */
final class Repeats {
    private final java.util.ArrayDeque<Object[]> said = new java.util.ArrayDeque<>();
    private final long windowMs;

    public Repeats(long windowMs) { this.windowMs = windowMs; }

    /** Digits collapsed: "25 new messages" and "12 new messages" share a key. */
    public static String key(String text) {
        // "25 new messages" and "12 new messages" both become "# new messages".
        return text.toLowerCase(java.util.Locale.ROOT).replaceAll("\\d+", "#").trim();
    }

    /** How many times this phrase was noted inside the window, counting this one. */
    public synchronized int note(String text, long now) {
        String k = key(text);
        for (java.util.Iterator<Object[]> it = said.iterator(); it.hasNext(); ) {
            // Old entries of every key are removed, not only this one's, wherever they sit in the
            // deque.
            if (now - (Long) it.next()[1] > windowMs) it.remove();
        }
        said.add(new Object[]{k, now});
        int n = 0;
        // Includes the entry just added, so the first note returns 1.
        for (Object[] s : said) if (s[0].equals(k)) n++;
        return n;
    }
}
