package ai.valtabex.steertts.demo;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/*
 * Holds message notifications and speaks them as a summary per person, most important first,
 * most recent last. The keys of held messages are saved to a file with their arrival times.
 */
final class Digest {
    private Digest() {}

    /* file holding the saved message keys with their times */
    private static File store;

    public static final class Item {
        final String key;
        final String person, app, text;
        final long time;
        public Item(String l, String p, String a, String t, long w) {
            key = l;
            person = p;
            app = a;
            text = t;
            time = w;
        }
    }

    /* items and saved keys older than this are dropped */
    private static final long MAX_AGE = 12L * 60 * 60 * 1000;
    private static final List<Item> items = new ArrayList<>();

    /* keys of held messages, kept as (key, time) */
    private static final Map<String, Long> saved = new HashMap<>();
    private static final int MAX_ITEMS = 40;

    public static synchronized void add(String k, String person, String app, String text) {
        long now = System.currentTimeMillis();
        items.add(new Item(k, person, app, text, now));
        while (items.size() > MAX_ITEMS) items.remove(0);
        // A saved key keeps its first arrival time, so a later message with the same key neither
        // rewrites the file nor extends that key's age.
        if (!saved.containsKey(k)) {
            saved.put(k, now);
            persist();
        }
    }

    public static synchronized int size() {
        prune();
        return items.size();
    }

    /* drops every item with this key, and the saved key */
    public static synchronized void removeKey(String k) {
        items.removeIf(it -> it.key.equals(k));
        if (saved.remove(k) != null) persist();
    }

    /* re-adds a message whose key was saved, with its saved time, unless it is already held */
    public static synchronized void restore(String k, String person, String app, String text) {
        Long time = saved.get(k);
        if (time == null) return;
        // Same key and same text counts as already held; the same key with other text is added as
        // a further item.
        for (Item it : items) if (it.key.equals(k) && it.text.equals(text)) return;
        items.add(new Item(k, person, app, text, time));
    }

    public static synchronized Set<String> savedKeys() {
        return new HashSet<>(saved.keySet());
    }

    /* keeps only the saved keys in the given set */
    public static synchronized void forgetExcept(Set<String> live) {
        saved.keySet().retainAll(live);
        persist();
    }

    /**
     * Rewrites the whole file from the map each time, so it is only reached from synchronized
     * methods. Write errors are ignored and the file may then lag behind the map.
     */
    private static void persist() {
        if (store == null) return;
        try (Writer w = new FileWriter(store)) {
            for (Map.Entry<String, Long> e : saved.entrySet())
                w.write(e.getKey() + "\t" + e.getValue() + "\n");
        } catch (Exception ignored) {
        }
    }

    public static synchronized void init(Context ctx) {
        // Only the first call sets the file. Before it, persist does nothing and keys live only in
        // memory.
        if (store != null) return;
        store = new File(ctx.getApplicationContext().getFilesDir(), "kept.keys");
        try (BufferedReader r = new BufferedReader(new FileReader(store))) {
            String ln;
            while ((ln = r.readLine()) != null) {
                // Splits at the last tab, and t > 0 skips lines without a tab or with an empty
                // key. A time that fails to parse ends the reading; keys read before it stay.
                int t = ln.lastIndexOf('\t');
                if (t > 0) saved.put(ln.substring(0, t), Long.parseLong(ln.substring(t + 1)));
            }
        } catch (Exception ignored) {
        }
    }

    /* drops items and saved keys older than MAX_AGE */
    private static void prune() {
        // MAX_AGE is 12 h, or 43,200,000 ms.
        long cut = System.currentTimeMillis() - MAX_AGE;
        items.removeIf(it -> it.time < cut);
        if (saved.values().removeIf(t -> t < cut)) persist();
    }

    public static synchronized void clear() {
        items.clear();
        saved.clear();
        persist();
    }

    public static boolean urgent(List<Item> g) {
        for (Item i : g) if (Expression.of(i.text).name.equals("urgent")) return true;
        return false;
    }

    /* people ordered by concern: urgency, then worry, then number of messages */
    public static Map<String, List<Item>> byImportance(List<Item> all) {
        Map<String, List<Item>> g = new LinkedHashMap<>();
        for (Item i : all) g.computeIfAbsent(i.person, k -> new ArrayList<>()).add(i);
        List<Map.Entry<String, List<Item>>> ranked = new ArrayList<>(g.entrySet());
        // List.sort is stable, so people with equal rank keep the order of their first message.
        ranked.sort((a, b) -> {
            int ra = rank(a.getValue()), rb = rank(b.getValue());
            return Integer.compare(rb, ra);
        });
        Map<String, List<Item>> o = new LinkedHashMap<>();
        for (Map.Entry<String, List<Item>> e : ranked) o.put(e.getKey(), e.getValue());
        return o;
    }

    /* message count up to 9, plus 100 if urgent, else plus 50 if any message is worried */
    private static int rank(List<Item> g) {
        // The count is capped at 9 so it can never outweigh the +50 or +100. Urgent with 2
        // messages gives 102, worried with 12 gives 59, plain with 30 gives 9.
        int s = Math.min(g.size(), 9);
        if (urgent(g)) return s + 100;
        for (Item i : g) if (Expression.of(i.text) == Expression.WORRIED) return s + 50;
        return s;
    }

    /* speaks the held messages grouped by person, at most three per person, then clears them */
    public static synchronized Speech take(boolean voiced, String family) {
        // Prunes first so expired messages are neither counted nor spoken.
        prune();
        Speech s = new Speech();
        if (items.isEmpty())
            return s.add("You're all caught up. No new messages.");
        Map<String, List<Item>> g = Digest.byImportance(items);
        int total = items.size();
        int people = g.size();
        List<String> names = new ArrayList<>(g.keySet());
        String cnt = total == 1 ? "You have one new message" : "You have " + total + " new messages";
        s.add(cnt + ", from " + names(names) + ".", Expression.CONFIDENT, null, 350);
        int n = 0;
        for (Map.Entry<String, List<Item>> e : g.entrySet()) {
            // At most six people are read; with 8 people the last line is "And more from 2
            // others."
            if (++n > 6) {
                s.add("And more from " + (people - 6) + " others.");
                break;
            }
            List<Item> gr = e.getValue();
            // The last three in insertion order, as a view of the person's list.
            List<Item> latest = gr.subList(Math.max(0, gr.size() - 3), gr.size());
            StringBuilder txt = new StringBuilder();
            for (Item i : latest)
                txt.append(txt.length() > 0 ? " " : "").append(Readout.sentence(i.text));
            String t = txt.toString();
            boolean urg = urgent(gr);
            // The header is left out only when one person sent everything and all of it is read.
            if (urg || people > 1 || gr.size() > latest.size()) {
                String who = e.getKey();
                s.add(
                        urg ? "First, " + who + ". It's urgent."
                                : (gr.size() > latest.size() ? "The latest from " : "From ")
                                        + who
                                        + ".",
                        urg ? Expression.URGENT : null,
                        null,
                        150);
            }
            s.add(t, Expression.of(t), voiced ? Voices.forPerson(e.getKey(), family) : null, 400);
        }
        // Also forgets the saved keys and rewrites the file, so spoken messages are not restored.
        Digest.clear();
        return s;
    }

    /**
     * Callers pass a non-empty list; take only does so when items is non-empty. Five names give
     * "A, B and 3 others".
     */
    public static String names(List<String> n) {
        if (n.size() == 1) return n.get(0);
        if (n.size() <= 3)
            return String.join(", ", n.subList(0, n.size() - 1)) + " and " + n.get(n.size() - 1);
        return n.get(0) + ", " + n.get(1) + " and " + (n.size() - 2) + " others";
    }
}
