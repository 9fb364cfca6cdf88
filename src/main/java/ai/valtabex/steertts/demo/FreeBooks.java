/*
 * Browses the Project Gutenberg OPDS catalogue as a grid of cover tiles and turns a tapped title
 * into a saved document the reader can play. A shelf chip, a search or "Show more" calls load,
 * which fetches one page on a background thread, parses its entries with regexes, drops repeats by
 * a loose title+author key and adds tiles three to a row. A shared request counter lets a reply
 * whose turn is no longer current be thrown away, so only the latest load or voice list fills the
 * grid. Opening a book goes through listen, which reuses a copy Doc.findSource finds or downloads
 * an EPUB, extracts and saves it, then starts ReaderActivity from the main thread.
 */
package ai.valtabex.steertts.demo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A small browser for the public-domain classics and fairy tales on
 * Project Gutenberg. It lists titles most-downloaded first, fetches the
 * EPUB only when something is opened, then hands it to {@link Extract}
 * and the reader. Downloaded books are found again by their URL, so they
 * are not fetched twice.
 */
public class FreeBooks extends Activity {

    /** One ready-made view: a name and the OPDS path behind it. */
    private static final String[][] SHELVES = {
        {"Popular", ""},
        {"Children's", "bookshelf/20"},
        {"Fairy tales", "bookshelf/216"},
        {"Adventure", "s.adventure l.en"},
        {"Mystery", "s.detective l.en"},
        {"Science fiction", "s.science fiction l.en"},
        {"Poetry", "s.poetry l.en"},
        {"Humour", "s.humor l.en"},
        {"Classics", "s.fiction l.en"},
    };

    /** Tiles per row in the grid. */
    private static final int ACROSS = 3;

    /**
     * The search feed; load appends sort order, start_index and an encoded query as URL
     * parameters.
     */
    private static final String BASE = "https://www.gutenberg.org/ebooks/search.opds/";
    /**
     * Lazy and dot-all, so each entry is captured on its own rather than one match running from
     * the first entry to the last.
     */
    private static final Pattern ENTRY = Pattern.compile("(?s)<entry>(.*?)</entry>");
    /**
     * The numeric book id from an entry's link; load also counts distinct ids over the whole page
     * to step its paging.
     */
    private static final Pattern ID = Pattern.compile("/ebooks/(\\d+)\\.opds");
    private static final Pattern TITLE = Pattern.compile("(?s)<title>(.*?)</title>");
    /**
     * The text content element is taken as the author, and parse clears it when it holds a
     * download count instead.
     */
    private static final Pattern AUTHOR = Pattern.compile("(?s)<content type=\"text\">(.*?)</content>");
    /**
     * Anchored at the end after optional spaces, so only a trailing tag such as "Märchen (German)"
     * makes parse skip a title.
     */
    private static final Pattern OTHER_LANGUAGE = Pattern.compile(
        "\\((German|Dutch|French|Spanish|Italian|Portuguese|Finnish|Swedish|Danish|"
      + "Norwegian|Esperanto|Latin|Hungarian|Polish|Czech|Greek|Russian|Chinese|"
      + "Japanese|Tagalog|Catalan|Welsh|Icelandic|Afrikaans|Frisian|Galician|"
      + "Romanian|Bulgarian|Slovenian|Serbian|Croatian|Hebrew|Arabic)\\)\\s*$");

    /** A whole book, as the catalogue lists it. */
    public static final class Book {
        /**
         * Package-private fields read by key, add and listen; parse always passes an author,
         * possibly empty.
         */
        final String id, title, author;
        public Book(String id, String title, String author) {
            this.id = id; this.title = title; this.author = author;
        }
    }

    private Ui ui;
    private LinearLayout list;
    private TextView status;
    private TextView more;
    private final List<TextView> chips = new ArrayList<TextView>();
    /**
     * The shelf path or search text of the current list, reused by "Show more".
     */
    private String query = "";
    /**
     * The 1-based start_index of the next page to fetch, advanced by the distinct ids each page
     * held.
     */
    private int start = 1;
    /**
     * Bumped by every load and showVoiceList; a background reply only draws if its turn still
     * equals it.
     */
    private int request;

    /** Books already drawn for the current shelf, by a title+author key. */
    private final Set<String> shown = new HashSet<String>();

    /** The row of tiles being filled, so each card is the shared width. */
    private LinearLayout gridRow;
    @Override public void onCreate(Bundle saved) {
        super.onCreate(saved);
        Ui.init(this);
        ui = new Ui(this);
        LinearLayout root = ui.column();
        root.setBackgroundColor(Ui.BG);

        LinearLayout top = ui.row();
        top.setPadding(ui.dp(6), ui.dp(6), ui.dp(18), ui.dp(2));
        View back = ui.img(R.drawable.ic_back, Ui.INK, 48);
        int p = ui.dp(12); back.setPadding(p, p, p, p);
        back.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        back.setContentDescription("Back");
        back.setOnClickListener(v -> finish());
        top.addView(back);
        top.addView(ui.text("Free books", 24, Ui.INK, true));
        root.addView(top);

        LinearLayout body = ui.column();
        body.setPadding(ui.dp(18), 0, ui.dp(18), ui.dp(28));
        body.addView(ui.text("Classics and children's stories from Project Gutenberg, "
            + "free to keep. Stories are read with a voice for each character.",
            13.5f, Ui.MUTED, false));

        // Search titles and authors across the catalogue.
        EditText search = new EditText(this);
        search.setTypeface(Ui.BODY);
        search.setHint("Search titles and authors");
        search.setSingleLine(true);
        search.setInputType(InputType.TYPE_CLASS_TEXT);
        search.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        search.setTextColor(Ui.INK);
        search.setHintTextColor(Ui.MUTED);
        search.setBackground(Ui.round(Ui.CARD, ui.dp(24)));
        search.setPadding(ui.dp(18), ui.dp(12), ui.dp(18), ui.dp(12));
        // Handles both the keyboard's search action and a hardware Enter key; returning false for
        // anything else leaves the default handling in place.
        search.setOnEditorActionListener((v, action, event) -> {
            if (action != EditorInfo.IME_ACTION_SEARCH
                    && (event == null || event.getKeyCode() != android.view.KeyEvent.KEYCODE_ENTER)) {
                return false;
            }
            // Blank input loads nothing, yet the keyboard is still hidden; chipIndex -1 clears
            // every chip's selection since no chip has that index.
            String text = v.getText().toString().trim();
            // The language facet keeps results to English.
            if (!text.isEmpty()) load(text + " l.en", true, -1);
            ((android.view.inputmethod.InputMethodManager) getSystemService(
                android.content.Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                    v.getWindowToken(), 0);
            v.clearFocus();
            return true;
        });
        LinearLayout.LayoutParams sLp = Ui.matchWrap();
        sLp.topMargin = ui.dp(14);
        body.addView(search, sLp);

        // One chip per shelf.
        HorizontalScrollView scroll = new HorizontalScrollView(this);
        scroll.setHorizontalScrollBarEnabled(false);
        LinearLayout shelves = ui.row();
        shelves.setPadding(0, ui.dp(12), 0, ui.dp(4));
        for (int i = 0; i < SHELVES.length; i++) {
            final int index = i;
            // A chip reloads its shelf from the first page and passes its own index, so only it
            // shows as selected.
            TextView chip = ui.chip(SHELVES[i][0], v -> load(SHELVES[index][1], true, index));
            chips.add(chip);
            shelves.addView(chip);
        }
        scroll.addView(shelves);
        body.addView(scroll);

        status = ui.text("", 13.5f, Ui.MUTED, false);
        status.setPadding(ui.dp(4), ui.dp(10), 0, 0);
        body.addView(status);

        list = ui.column();
        body.addView(list, Ui.matchWrap());

        // Index -2 leaves chip selection alone and reset false appends the next page of the same
        // query.
        more = ui.pill("Show more", false, v -> load(query, false, -2));
        more.setVisibility(View.GONE);
        LinearLayout.LayoutParams mLp = Ui.matchWrap();
        mLp.topMargin = ui.dp(12);
        body.addView(more, mLp);

        ScrollView page = new ScrollView(this);
        page.addView(body);
        // Zero height with weight 1 lets the scrolling page take all space left under the top bar.
        root.addView(page, new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);

        // On API 30 and later the root is padded by system bar and keyboard insets so the search
        // field and list stay visible; consuming them stops children from applying them again.
        if (Build.VERSION.SDK_INT >= 30) {
            root.setOnApplyWindowInsetsListener((view, insets) -> {
                android.graphics.Insets bars = insets.getInsets(WindowInsets.Type.systemBars()
                    | WindowInsets.Type.ime());
                view.setPadding(bars.left, bars.top, bars.right, bars.bottom);
                return WindowInsets.CONSUMED;
            });
        }
        // With "voiceList", show the books VoiceBooks last listed.
        if (getIntent().getBooleanExtra("voiceList", false)
                && VoiceBooks.recent() != null) {
            showVoiceList();
        } else {
            // Opens on SHELVES[1], the "Children's" shelf, with chip 1 selected.
            load(SHELVES[1][1], true, 1);
        }
    }

    @Override public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the intent makes later getIntent calls see the new extras; without voiceList
        // the current list stays as it is.
        setIntent(intent);
        if (intent.getBooleanExtra("voiceList", false)
                && VoiceBooks.recent() != null) {
            showVoiceList();
        }
    }

    /** Shows the books VoiceBooks remembers, with no shelf selected. */
    private void showVoiceList() {
        for (TextView chip : chips) ui.select(chip, false);
        // Drops the result of any page still loading.
        request++;
        // gridRow is cleared so add starts a fresh row instead of filling one just removed.
        list.removeAllViews();
        gridRow = null;
        status.setText(VoiceBooks.recentTitle);
        status.setVisibility(View.VISIBLE);
        more.setVisibility(View.GONE);
        for (Book book : VoiceBooks.recent) add(book);
        // Pads the last row so its tiles keep a third of the width each.
        padRow();
    }

    /** One page of the catalogue, fetched off the main thread. */
    private void load(String search, boolean reset, int chipIndex) {
        // chipIndex at 0 or above selects that chip, -1 clears all, and -2 leaves the selection as
        // it is.
        if (chipIndex >= -1) {
            for (int i = 0; i < chips.size(); i++) ui.select(chips.get(i), i == chipIndex);
        }
        // A reset starts a new list: paging from 1, an empty grid and no remembered keys;
        // otherwise the page is appended.
        if (reset) {
            query = search;
            start = 1;
            list.removeAllViews();
            gridRow = null;
            shown.clear();
        }
        // Any later load or showVoiceList raises request, so this thread's reply is dropped when
        // it arrives.
        final int turn = ++request;
        status.setText("Loading…");
        status.setVisibility(View.VISIBLE);
        more.setVisibility(View.GONE);

        // Bookshelf paths use their own feed, everything else is a search; e.g. "s.poetry l.en" on
        // the first page becomes BASE + "?sort_order=downloads&start_index=1&query=s.poetry+l.en".
        final String url = search.startsWith("bookshelf/")
            ? "https://www.gutenberg.org/ebooks/" + search
                + ".opds?sort_order=downloads&start_index=" + start
            : BASE + "?sort_order=downloads&start_index=" + start
                + (search.isEmpty() ? "" : "&query=" + enc(search));

        new Thread(() -> {
            List<Book> books = null;
            int tiles = 0;
            try {
                // Caps the feed at 1 MiB; any failure here leaves books null and shows the
                // connection message.
                byte[] data = get(url, 1 << 20);
                // Distinct ids are counted over the raw feed, before parse drops other languages
                // and repeats, so the count reflects the catalogue page.
                java.util.regex.Matcher ids = ID.matcher(new String(data, StandardCharsets.UTF_8));
                Set<String> seen = new HashSet<String>();
                while (ids.find()) seen.add(ids.group(1));
                tiles = seen.size();
                books = parse(data);
            } catch (Exception e) { /* reported below */ }
            final List<Book> result = books;
            final int found = tiles;
            runOnUiThread(() -> {
                if (turn != request || isDestroyed()) return;
                if (result == null) {
                    status.setText("Couldn't reach Project Gutenberg. Check the "
                        + "connection and try again.");
                    return;
                }
                // "No books found." only appears for the first page; an empty later page shows no
                // status at all.
                status.setText(result.isEmpty() && start == 1 ? "No books found." : "");
                status.setVisibility(status.length() == 0 ? View.GONE : View.VISIBLE);
                // shown spans every page of this list, so a book drawn on page one is skipped on
                // page two.
                for (Book b : result) {
                    if (!shown.add(key(b))) continue;  // a title repeats across pages
                    add(b);
                }
                // The page size comes from the catalogue, not the filtered list.
                start += found;
                // Keep paging past a page that the filters emptied out.
                more.setVisibility(found < 25 ? View.GONE : View.VISIBLE);
                // Fewer than 25 ids is taken as the end of the feed, so "Show more" is hidden and
                // the last row padded; a page of 25 ids moves start from 1 to 26 and keeps the
                // button even if every book was filtered out.
                if (found < 25) padRow();
            });
        }, "steertts-books").start();
    }

    /** One tile in the grid. */
    private void add(Book book) {
        // A grid: fill the current row of three, then start the next.
        if (gridRow == null || gridRow.getChildCount() == ACROSS) {
            // Top gravity keeps cards with one- and two-line titles aligned at their covers.
            gridRow = ui.row();
            gridRow.setGravity(Gravity.TOP);
            LinearLayout.LayoutParams rLp = Ui.matchWrap();
            rLp.topMargin = ui.dp(16);
            list.addView(gridRow, rLp);
        }
        // Uses the same URL and title as listen, so the tick matches what open would find.
        boolean have = Doc.findSource(this,
            "https://www.gutenberg.org/ebooks/" + book.id, book.title) != null;
        LinearLayout card = ui.column();
        // The thumb ignores the height it is offered and is always 1.5 times its width, e.g. 200
        // px wide gives 300 px tall, keeping every cover the same shape.
        FrameLayout thumb = new FrameLayout(this) {
            @Override public void onMeasure(int w, int ignored) {
                super.onMeasure(w, MeasureSpec.makeMeasureSpec(
                    Math.round(MeasureSpec.getSize(w) * 1.5f),
                    MeasureSpec.EXACTLY));
            }
        };
        View cover = new Cover(this).set(book.title, book.author, book.id);
        cover.setElevation(ui.dp(3));
        // -1 is MATCH_PARENT, so the cover fills the thumb.
        thumb.addView(cover, new FrameLayout.LayoutParams(-1, -1));
        if (have) {
            TextView mark = ui.text("✓", 13, Ui.ON_ACCENT, true);
            mark.setGravity(Gravity.CENTER);
            mark.setBackground(Ui.round(Ui.ACCENT, ui.dp(12)));
            mark.setElevation(ui.dp(4));
            FrameLayout.LayoutParams mLp = new FrameLayout.LayoutParams(
                ui.dp(24), ui.dp(24), Gravity.END | Gravity.TOP);
            mLp.setMargins(0, ui.dp(6), ui.dp(6), 0);
            thumb.addView(mark, mLp);
        }
        card.addView(thumb, Ui.matchWrap());

        TextView title = ui.text(book.title, 13.5f, Ui.INK, true);
        title.setMaxLines(2);
        title.setEllipsize(TextUtils.TruncateAt.END);
        title.setPadding(0, ui.dp(8), 0, 0);
        card.addView(title);
        // A saved book shows "In your list" in accent bold in place of the author; an unsaved book
        // with no author gets no second line.
        String meta = have ? "In your list" : book.author;
        if (!meta.isEmpty()) {
            TextView author = ui.text(meta, 12,
                have ? Ui.ACCENT : Ui.MUTED, have);
            author.setMaxLines(1);
            author.setEllipsize(TextUtils.TruncateAt.END);
            card.addView(author);
        }
        // The whole tile is one button, and one the label describes.
        card.setOnClickListener(v -> open(book));
        card.setFocusable(true);
        card.setContentDescription(book.title
            + (book.author.isEmpty() ? "" : ", by " + book.author)
            + (have ? ", in your list" : "") + ". Double tap to listen.");

        // Zero width with weight 1 splits the row evenly; margins sit only between tiles, so left
        // to right they are (0,7), (7,7), (7,0) dp and the outer edges stay flush.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
            0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        lp.setMargins(gridRow.getChildCount() == 0 ? 0 : ui.dp(7), 0,
            gridRow.getChildCount() == ACROSS - 1 ? 0 : ui.dp(7), 0);
        gridRow.addView(card, lp);
    }

    /** Fills the last row with empty cells so its tiles keep the shared width. */
    private void padRow() {
        // No row yet means no tile was drawn and nothing needs padding.
        if (gridRow == null) return;
        while (gridRow.getChildCount() < ACROSS) {
            // Each filler takes a share of width like a tile; a row with one tile gets two
            // fillers.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, 1, 1);
            lp.setMargins(ui.dp(7), 0, 0, 0);
            gridRow.addView(new View(this), lp);
        }
    }

    /** Open a book: a saved copy plays at once, else it is fetched. */
    private void open(Book book) {
        listen(this, book);
    }

    /** Play a catalogue book, fetching it once. */
    public static void listen(Activity activity, Book book) {
        // This URL is both the key Doc.findSource matches and the source given to Extract.epub.
        String url = "https://www.gutenberg.org/ebooks/" + book.id;
        String saved = Doc.findSource(activity, url, book.title);
        if (saved != null) {
            // A saved copy opens the reader straight away, with no dialog or thread.
            activity.startActivity(ReaderActivity.open(activity, saved, true));
            return;
        }
        // The busy dialog stays up until openDownloaded dismisses it on the main thread.
        Dialog wait = Ui.busy(activity,
            new StringBuilder().append("Getting “").append(book.title).append("”…").toString(),
            new Cover(activity).set(book.title, book.author, book.id));
        new Thread(() -> {
            // Prefer the edition without images; fall back to the EPUB3 one with images.
            Doc doc = null;
            String error = null;
            try {
                byte[] epub;
                // Any failure of the no-images fetch, the size limit included, moves on to the
                // images edition; a failure there reaches the outer catches.
                try {
                    // 64 << 20 caps each EPUB at 64 MiB.
                    epub = get(url + ".epub.noimages", 64 << 20);
                } catch (Exception noImages) {
                    epub = get(url + ".epub3.images", 64 << 20);
                }
                doc = Extract.epub(epub, book.title, url);
                doc.save(activity.getApplicationContext());
            } catch (Extract.Unsupported e) {
                error = e.getMessage();
            } catch (Exception | OutOfMemoryError e) {
                error = "Couldn't download this book. Check the connection and try again.";
            }
            final Doc finished = doc;
            final String message = error;
            activity.runOnUiThread(() -> openDownloaded(activity, wait, finished, message));
        }, "steertts-book").start();
    }

    /** Back on the main thread after a download: opens the book, or says why it failed. */
    static void openDownloaded(Activity activity, Dialog wait, Doc finished, String message) {
        // After the activity is gone there is nothing to show or start.
        if (activity.isDestroyed()) return;
        wait.dismiss();
        if (finished != null) {
            activity.startActivity(ReaderActivity.open(activity, finished.id, true));
            return;
        }
        new AlertDialog.Builder(activity).setTitle("Couldn't get the book")
            .setMessage(message)
            .setPositiveButton("OK", null).show();
    }

    /** The books in one OPDS page, leaving out other languages and repeats. */
    public static List<Book> parse(byte[] data) {
        // The whole feed is scanned as one UTF-8 string, one entry match at a time.
        String xml = new String(data, StandardCharsets.UTF_8);
        List<Book> books = new ArrayList<Book>();
        Set<String> keys = new HashSet<String>();
        Matcher entries = ENTRY.matcher(xml);
        while (entries.find()) {
            String entry = entries.group(1);
            Matcher id = ID.matcher(entry);
            Matcher title = TITLE.matcher(entry);
            Matcher author = AUTHOR.matcher(entry);
            // An entry without an id or title cannot become a tile and is skipped.
            if (!id.find() || !title.find()) continue;
            // Entities are decoded first, then runs of whitespace and line breaks collapse to
            // single spaces.
            String name = Extract.decode(title.group(1)).replaceAll("\\s+", " ").trim();
            String by = author.find()
                ? Extract.decode(author.group(1)).replaceAll("\\s+", " ").trim() : "";
            // A download count in place of an author is not an author.
            if (by.matches("\\d+ downloads?")) by = "";
            if (OTHER_LANGUAGE.matcher(name).find()) continue;
            Book book = new Book(id.group(1), name, by);
            // keys only drops repeats within this page; load's shown set handles repeats across
            // pages.
            if (keys.add(key(book))) books.add(book);
        }
        return books;
    }

    /** A title+author key that ignores subtitles, accents, case and punctuation. */
    public static String key(Book book) {
        // The part before the first semicolon is the title, so "Grimms' Fairy Tales; illustrated"
        // by "Grimm, Jacob" keys as "grimms fairy tales|grimm jacob".
        return norm(book.title.split(";", 2)[0]) + "|" + norm(book.author);
    }

    /** Folds accents, case and punctuation so titles compare loosely. */
    private static String norm(String s) {
        s = s == null ? "" : s;
        // NFD splits accented letters into a base letter and combining marks, which are then
        // removed, so "Café" becomes "cafe"; Locale.ROOT keeps lowercasing free of locale rules.
        s = java.text.Normalizer.normalize(s, java.text.Normalizer.Form.NFD)
            .replaceAll("\\p{M}+", "").toLowerCase(java.util.Locale.ROOT);
        // Runs of anything else become one space, so "Grimms' Fairy" and "grimms fairy" compare
        // equal.
        return s.replaceAll("[^a-z0-9]+", " ").trim();
    }

    private static String enc(String s) {
        // If encoding throws, the raw text is sent as it is.
        try { return URLEncoder.encode(s, "UTF-8"); } catch (Exception e) { return s; }
    }

    /** Follows up to five redirects by hand, upgrading http:// to https://. */
    public static byte[] get(String url, int limit) throws IOException {
        java.net.HttpURLConnection c = null;
        // Redirects are followed by hand so each new location can be rewritten from http to https
        // before the next connection.
        for (int hop = 0; hop < 5; hop++) {
            c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
            c.setInstanceFollowRedirects(false);
            c.setConnectTimeout(10000);
            c.setReadTimeout(20000);
            c.setRequestProperty("User-Agent", "SteerTTS (Android; free books from Project Gutenberg)");
            int code = c.getResponseCode();
            String next = c.getHeaderField("Location");
            if (code / 100 == 3 && next != null) {
                c.disconnect();
                url = new java.net.URL(new java.net.URL(url), next).toString();
                url = url.replaceFirst("^http://", "https://");
                continue;
            }
            break;
        }
        // c is the last connection opened; a status of 400 or above becomes an IOException naming
        // the code.
        int status = c.getResponseCode();
        if (status >= 400) {
            c.disconnect();
            throw new IOException("HTTP " + status);
        }
        try (InputStream in = c.getInputStream()) {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buf = new byte[65536];
            // Reads in 64 KiB chunks and throws as soon as the total passes limit, so at most one
            // chunk past it is held.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
                if (out.size() > limit) throw new Extract.Unsupported("This book is too large to download.");
            }
            return out.toByteArray();
        } finally {
            // The connection is closed on success and on a thrown limit alike.
            c.disconnect();
        }
    }
}
