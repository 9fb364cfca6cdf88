/*
 * Answers a spoken request for a book. It can pick from a list spoken recently, jump to a chapter
 * of the open book, or play a saved book whose title or author matches. Otherwise a worker thread
 * searches the loaded catalog or the Project Gutenberg OPDS feeds. That thread either speaks a
 * list of results and shows it, or downloads the first hit as EPUB, saves it and plays it. Replies
 * from the worker are posted to the main looper, and playback is held back by afterReply until the
 * announcer stops speaking. The recent fields are written by the worker and read by later "pick"
 * requests for 90 seconds.
 */
package ai.valtabex.steertts.demo;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class VoiceBooks {
    public VoiceBooks() {}

    /**
     * Receives the text to speak; calls made from the worker thread reach it through MAIN.
     */
    public interface Say { void say(String reply); }

    /**
     * Checks run in a fixed order and the first that applies returns: pick, chapter in the open
     * book, saved book match, then network search.
     */
    public static void run(Context context, BookMatch.Ask ask, Say say) {
        DirectorLog.book(ask.kind, ask.chapter != null, ask.list);
        Context app = context.getApplicationContext();
        Narrator narrator = Narrator.get(app);
        CatalogStore.start(app);
        if ("pick".equals(ask.kind)) {
            List<FreeBooks.Book> shown = recent();
            if (shown != null && ask.index != null) {
                // An index of -1 means the last entry: with 7 books listed, n is 7 and
                // shown.get(6) is opened. Other indexes count from 1.
                int n = ask.index == -1 ? shown.size() : ask.index;
                if (n >= 1 && n <= shown.size()) {
                    open(context, shown.get(n - 1), null, say);
                } else {
                    out(false, "pick_range", shown.size(), false, false);
                    say.say("There are only " + shown.size() + " in the list.");
                }
                // Returns whether the book opened or the index was out of range; "no_match" is
                // reached only when there is no recent list or no index.
                return;
            }
            out(false, "no_match", 0, false, false);
            say.say(BookMatch.nothingFound(ask));
            return;
        }
        // An empty title query that names a chapter means jumping within the book the narrator
        // already holds; a chapter of -1 stands for the last chapter, as the replies say.
        if (ask.query.isEmpty() && "title".equals(ask.kind) && ask.chapter != null) {
            Doc doc = narrator.doc();
            if (doc == null) {
                out(false, "nothing_open", null, false, false);
                say.say("Nothing is being read. Ask for a book first.");
                return;
            }
            // chapterStart yields a paragraph index, which seekAndPlay turns into a sentence
            // position.
            Integer beat = BookMatch.chapterStart(doc.paragraphs, ask.chapter);
            if (beat == null) {
                out(false, "no_match", 0, false, false);
                say.say(ask.chapter == -1 ? "I can't find the chapters in this one."
                                          : "I can't find chapter " + ask.chapter + " in this one.");
                return;
            }
            out(true, null, 1, false, true);
            say.say(ask.chapter == -1 ? "The last chapter." : "Chapter " + ask.chapter + ".");
            // Waiting for the announcer keeps the reply from being talked over by the narration.
            afterReply(app, () -> seekAndPlay(narrator, doc, beat));
            return;
        }
        // Scans only saved books and keeps the strictly highest score, so on a tie the earlier
        // book wins. Because bestScore starts at 0, a book that scores 0 is never chosen.
        if (("title".equals(ask.kind) || "author".equals(ask.kind)) && !ask.list) {
            Doc.Meta best = null;
            double bestScore = 0;
            for (Doc.Meta meta : Doc.list(app)) {
                String[] pair = ListenScreen.titleAndAuthor(meta.title);
                double score = "author".equals(ask.kind)
                        ? BookMatch.authorScore(ask.query, pair[1])
                        : BookMatch.score(ask.query, pair[0], pair[1], ask.author);
                if (score > bestScore) { best = meta; bestScore = score; }
            }
            // For example, a best title score of .78 is below .80, so the request falls through to
            // the network search.
            double threshold = "author".equals(ask.kind) ? .75 : .80;
            if (best != null && bestScore >= threshold) {
                String[] pair = ListenScreen.titleAndAuthor(best.title);
                String id = best.id;
                out(true, null, 1, false, true);
                say.say("Reading " + BookMatch.spoken(pair[0], pair[1] == null ? "" : pair[1]) + ".");
                afterReply(app, () -> playChapter(context, id, ask));
                return;
            }
        }
        // Search and download block on network I/O, so they run on their own thread, and every
        // reply from there is posted back to MAIN.
        new Thread(() -> findAndAnswer(ask, say, context), "steertts-voice-book").start();
    }

    /**
     * Any exception from find is reported as a network failure. Lists, genres and "like" requests
     * are spoken as lists. Any other request opens the first hit, and the download then runs on
     * this same worker thread.
     */
    private static void findAndAnswer(BookMatch.Ask ask, Say say, Context context) {
        List<FreeBooks.Book> found;
        try {
            found = find(ask);
        } catch (Exception e) {
            out(false, "net", null, false, false);
            MAIN.post(() -> say.say("I can't reach the free library right now. Check the connection, then ask again."));
            return;
        }
        if (found.isEmpty()) {
            out(false, "no_match", 0, false, false);
            MAIN.post(() -> sayNothingFound(say, ask));
            return;
        }
        if (ask.list || "genre".equals(ask.kind) || "like".equals(ask.kind)) {
            String heading = BookMatch.heading(ask);
            List<String> titles = new ArrayList<>();
            for (FreeBooks.Book book : found) titles.add(book.title);
            // Only the first 10 hits are kept for picking, but every title is spoken and counted.
            // With 25 hits, recent holds 10, so asking for number 12 gets "There are only 10".
            recent = new ArrayList<>(found.subList(0, Math.min(10, found.size())));
            recentTitle = heading;
            recentAt = System.currentTimeMillis();
            out(true, null, found.size(), true, false);
            MAIN.post(() -> sayListAndShow(say, heading, titles, context));
            return;
        }
        FreeBooks.Book book = found.get(0);
        MAIN.post(() -> sayOpening(say, ask, book));
        // The opening line is posted first, so it is spoken while the download runs.
        fetchAndPlay(context, book, ask.chapter, say);
    }

    /**
     * Uses the loaded catalog when it exists and gives hits, turning numeric ids into strings.
     * Otherwise it searches the network by kind.
     */
    public static List<FreeBooks.Book> find(BookMatch.Ask ask) throws IOException {
        BookCatalog catalog = CatalogStore.catalog;
        if (catalog != null) {
            List<FreeBooks.Book> hits = new ArrayList<>();
            for (BookCatalog.Book book : catalog.answer(ask, CatalogStore.embed)) {
                hits.add(new FreeBooks.Book(String.valueOf(book.id), book.title, book.author));
            }
            if (!hits.isEmpty()) return hits;
        }
        switch (ask.kind) {
            case "author":
                List<FreeBooks.Book> kept = new ArrayList<>();
                for (FreeBooks.Book book : search(ask.query))
                    if (BookMatch.authorScore(ask.query, book.author) >= .70) kept.add(book);
                return kept;
            case "genre":
            case "like":
                return search("s." + ask.query + " l.en");
            case "topic": {
                List<FreeBooks.Book> books = search("s." + ask.query + " l.en");
                // A topic retries with the plain query when the prefixed form finds nothing.
                return books.isEmpty() ? search(ask.query) : books;
            }
            case "story": {
                if (!ask.query.isEmpty()) {
                    List<FreeBooks.Book> books = search("s." + ask.query + " l.en");
                    if (!books.isEmpty()) return books;
                }
                // With an empty query or no hits, the two shelves are joined, the first 30 books
                // are kept and their order is shuffled.
                List<FreeBooks.Book> popular = new ArrayList<>(shelf("bookshelf/216"));
                popular.addAll(shelf("bookshelf/20"));
                List<FreeBooks.Book> out = new ArrayList<>(popular.subList(0, Math.min(30, popular.size())));
                Collections.shuffle(out);
                return out;
            }
            default: {
                List<FreeBooks.Book> found = search(ask.query + (ask.author != null ? " " + ask.author : ""));
                // When the query with the author appended finds nothing, the query is searched
                // again on its own.
                if (found.isEmpty() && ask.author != null) found = search(ask.query);
                List<FreeBooks.Book> ranked = rank(ask, found);
                if (ranked.isEmpty()) {
                    // Retry with the longest words of the query on their own.
                    List<String> bits = new ArrayList<>();
                    // Words of 4 letters or more are kept and sorted longest first. For "the
                    // adventures of huckleberry", this gives "huckleberry" then "adventures". At
                    // most two extra searches run, and each adds its results to found so ranking
                    // covers all of them.
                    for (String w : BookMatch.words(ask.query)) if (w.length() >= 4) bits.add(w);
                    bits.sort((a, b) -> b.length() - a.length());
                    for (int i = 0; i < Math.min(2, bits.size()) && ranked.isEmpty(); i++) {
                        found.addAll(search(bits.get(i)));
                        ranked = rank(ask, found);
                    }
                }
                return ranked;
            }
        }
    }

    private static void open(Context context, FreeBooks.Book book, Integer chapter, Say say) {
        say.say("Opening " + BookMatch.spoken(book.title, book.author) + ".");
        // The reply is spoken at once, before the download thread starts; no chapter is asked for.
        new Thread(() -> fetchAndPlay(context, book, chapter, say), "steertts-voice-book").start();
    }

    /**
     * A book already saved from the same source URL is reused. Otherwise the EPUB without images
     * is fetched, with the images variant tried after any failure, each capped at 64 MiB.
     * OutOfMemoryError is caught as well, so an oversized book ends in the download reply.
     */
    static void fetchAndPlay(Context context, FreeBooks.Book book, Integer chapter, Say say) {
        Context app = context.getApplicationContext();
        String url = "https://www.gutenberg.org/ebooks/" + book.id;
        String id = Doc.findSource(app, url, book.title);
        if (id == null) {
            try {
                byte[] bytes;
                try {
                    bytes = FreeBooks.get(url + ".epub.noimages", 64 * 1024 * 1024);
                } catch (Exception e) {
                    bytes = FreeBooks.get(url + ".epub3.images", 64 * 1024 * 1024);
                }
                Doc doc = Extract.epub(bytes, book.title, url);
                doc.save(app);
                id = doc.id;
            } catch (Exception | OutOfMemoryError e) {
                out(false, "download", null, false, false);
                MAIN.post(() -> say.say("I couldn't download it. Check the connection and try again."));
                return;
            }
        }
        out(true, null, 1, false, true);
        // An effectively final copy of id is needed for the posted lambda.
        String found = id;
        MAIN.post(() -> playAfterReply(app, context, found, chapter));
    }

    // Named bodies of the posted tasks in this file, for Monitor$$ExternalSyntheticLambda2.
    static void playAfterReply(Context app, Context context, String found, Integer chapter) {
        // Delays playback until the announcer is done.
        afterReply(app, () -> play(context, found, chapter));
    }

    /**
     * A chapter request turns the chapter's first paragraph into a sentence position. The narrator
     * seeks there if it already holds this book. Otherwise the position is saved to the book so
     * the reader opens at it. If the chapter is not found, playback starts from the book's stored
     * position.
     */
    public static void play(Context context, String id, Integer chapter) {
        Context app = context.getApplicationContext();
        Narrator narrator = Narrator.get(app);
        Integer beat = null;
        if (chapter != null) {
            Doc doc = narrator.doc() != null && narrator.doc().id.equals(id)
                    ? narrator.doc() : Doc.load(app, id);
            Integer start = doc == null ? null : BookMatch.chapterStart(doc.paragraphs, chapter);
            if (start != null) {
                beat = doc.firstSentence(start);
                if (narrator.doc() == null || !narrator.doc().id.equals(id)) {
                    doc.pos = beat;
                    doc.savePos(app);
                }
            }
        }
        // The narrator is started here only when it already holds this book.
        if (narrator.doc() != null && narrator.doc().id.equals(id)) {
            if (beat != null) narrator.seek(beat);
            narrator.play();
        }
        // FLAG_ACTIVITY_NEW_TASK is required because the context given may not be an activity.
        context.startActivity(ReaderActivity.open(context, id, true).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public static List<FreeBooks.Book> recent() {
        // The list goes stale 90 000 ms after it was stored. After that, or when it is empty, null
        // is returned and a pick gets the no-match reply.
        if (System.currentTimeMillis() - recentAt >= 90_000 || recent.isEmpty()) return null;
        return recent;
    }

    private static void playChapter(Context context, String id, BookMatch.Ask ask) {
        play(context, id, ask.chapter);
    }

    private static void sayNothingFound(Say say, BookMatch.Ask ask) {
        say.say(BookMatch.nothingFound(ask));
    }

    static void sayListAndShow(Say say, String heading, List<String> titles, Context context) {
        say.say(BookMatch.listSaid(heading, titles));
        // The list screen is opened with the voiceList extra set, after the reply has been handed
        // to say.
        context.startActivity(new Intent(context, FreeBooks.class)
                .putExtra("voiceList", true).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    private static void sayOpening(Say say, BookMatch.Ask ask, FreeBooks.Book book) {
        // Story requests get a different lead-in from other openings.
        say.say((("story".equals(ask.kind)) ? "Here's a story: " : "Opening ")
                + BookMatch.spoken(book.title, book.author) + ".");
    }

    private static void seekAndPlay(Narrator narrator, Doc doc, Integer beat) {
        // beat is a paragraph index here, turned into a sentence position before seeking.
        narrator.seek(doc.firstSentence(beat));
        narrator.play();
    }

    /**
     * Bound to the main looper; it carries every reply from the worker and the afterReply polling.
     */
    private static final android.os.Handler MAIN = new android.os.Handler(android.os.Looper.getMainLooper());

    // Runs the action once the announcer has finished speaking, or after 15 seconds at most.
    private static void afterReply(Context context, Runnable action) {
        Announcer announcer = Announcer.get(context);
        long deadline = android.os.SystemClock.uptimeMillis() + 15_000;
        // The one-element array lets the lambda post itself again. The first check runs after 150
        // ms and later ones every 100 ms, until speaking stops or the 15 s deadline on the uptime
        // clock passes.
        Runnable[] again = new Runnable[1];
        again[0] = () -> {
            if (announcer.speaking() && android.os.SystemClock.uptimeMillis() < deadline) {
                MAIN.postDelayed(again[0], 100);
            } else {
                action.run();
            }
        };
        MAIN.postDelayed(again[0], 150);
    }

    // Keeps good matches, ordered by rounded score, then by their original position.
    public static List<FreeBooks.Book> rank(BookMatch.Ask ask, List<FreeBooks.Book> books) {
        List<Object[]> scored = new ArrayList<>();
        for (int i = 0; i < books.size(); i++) {
            FreeBooks.Book book = books.get(i);
            double score = BookMatch.score(ask.query, book.title, book.author, ask.author);
            // Scores below .62 are dropped, and the rest are rounded to tenths: .67 and .74 both
            // become 7 and so tie.
            if (score >= .62) scored.add(new Object[]{book, Math.round(score * 10), i});
        }
        // Higher rounded scores come first, and ties keep their order in the input list.
        scored.sort((a, b) -> !a[1].equals(b[1])
                ? Long.compare((long) b[1], (long) a[1]) : Integer.compare((int) a[2], (int) b[2]));
        List<FreeBooks.Book> out = new ArrayList<>();
        for (Object[] entry : scored) out.add((FreeBooks.Book) entry[0]);
        return out;
    }

    /**
     * Reports each outcome under the find_book skill. A handled list records its result count,
     * with null counted as 0, and an opened book records an empty list and a "book" entity.
     */
    private static void out(boolean handled, String reason, Integer results, boolean list, boolean opened) {
        SkillOut.emit("find_book", "FIND_BOOK", handled, reason, null, results, list, opened, null, null);
        if (handled && list) DialogueEvents.list("books", results == null ? 0 : results);
        if (handled && opened) {
            DialogueEvents.list("books", 0);
            DialogueEvents.entity("book");
        }
    }

    private static List<FreeBooks.Book> search(String query) throws IOException {
        // Results are ordered by download count, the query is URL-encoded as UTF-8, and the
        // response is capped at 1 MiB.
        return FreeBooks.parse(FreeBooks.get("https://www.gutenberg.org/ebooks/search.opds/?"
                + "sort_order=downloads&start_index=1&query=" + URLEncoder.encode(query, "UTF-8"),
                1024 * 1024));
    }

    private static List<FreeBooks.Book> shelf(String slug) throws IOException {
        // Reads a shelf feed the same way, ordered by download count with the same 1 MiB cap.
        return FreeBooks.parse(FreeBooks.get("https://www.gutenberg.org/ebooks/" + slug
                + ".opds?sort_order=downloads&start_index=1", 1024 * 1024));
    }

    /**
     * The fields are volatile because the worker thread writes them and other threads read them.
     * recent is replaced as a whole list, never changed in place.
     */
    static volatile List<FreeBooks.Book> recent = new ArrayList<>();
    static volatile String recentTitle = "";
    static volatile long recentAt = 0;
}
