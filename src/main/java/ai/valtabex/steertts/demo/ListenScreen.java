/*
 * Builds and keeps current the Listen tab: a top bar, a live band for the line being spoken, a
 * hero card for the book at hand, import actions, a free-books shelf, a phone-voice suggestion
 * card, and the library split into up-next and finished lists. build() must run first, because it
 * creates the containers that changed(), refresh() and speaking() fill; changed() and speaking()
 * return early until then. refresh() reloads library metadata and then calls changed(), so the
 * hero can pick a resume point from that list. Clipboard text, a picked file or typed text all go
 * through prepare(), which extracts on a worker thread and opens the player on the UI thread.
 */
package ai.valtabex.steertts.demo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** View for the Listen tab. */
final class ListenScreen implements Narrator.Listener {
    /**
     * Request code sent with the open-document picker in openFile().
     */
    static final int PICK = 41;

    private final Activity activity;
    private final Ui ui;
    /**
     * Click handler passed to the top bar for its settings control.
     */
    private final View.OnClickListener settings;

    /**
     * Containers created in build() and refilled by changed(), nudge(), refresh() and fillShelf();
     * null before build() runs.
     */
    private LinearLayout hero, queue, finished, nudge, shelf;
    private LinearLayout live;
    private TextView liveWho, liveText, liveWhy;
    private Ui.Bars bars;
    /**
     * The list from the last refresh(); changed() scans it for a resume point, so the hero
     * reflects the library only as of that refresh.
     */
    private List<Doc.Meta> library = new ArrayList<>();
    /**
     * Whether the finished list is expanded; flipped by its header and kept across refreshes for
     * as long as this instance lives.
     */
    private boolean showFinished;
    /**
     * Static, so once one fetch succeeds every later screen reuses it without going to the
     * network. It stays null after a failed fetch, so the next loadShelf() tries again.
     */
    private static List<FreeBooks.Book> popular;
    /**
     * Metadata for the narrator's open doc, reused by metaOf() while the id matches instead of
     * being rebuilt on every change.
     */
    private Doc.Meta playingMeta;

    public ListenScreen(Activity activity, Ui ui, View.OnClickListener settings) {
        this.activity = activity;
        this.ui = ui;
        this.settings = settings;
    }

    /** One row in the library: a cover, the title and a short meta line. The
     *  play button plays it, a tap opens the player, and a long press offers
     *  to remove it. */
    private View docRow(Doc.Meta m) {
        LinearLayout row = ui.row();
        row.setPadding(ui.dp(10), ui.dp(12), ui.dp(6), ui.dp(12));

        View cover = new Cover(activity).set(m);
        cover.setElevation(ui.dp(2));
        row.addView(cover, new LinearLayout.LayoutParams(ui.dp(40), ui.dp(60)));

        LinearLayout text = ui.column();
        text.setPadding(ui.dp(12), 0, ui.dp(8), 0);
        // split[1] is null when the title carries no " · " separator, and then the meta line
        // starts directly with the kind.
        String[] split = titleAndAuthor(m.title);
        TextView title = ui.text(split[0], 15.5f, Ui.INK, true);
        title.setMaxLines(2);
        title.setEllipsize(TextUtils.TruncateAt.END);
        text.addView(title);
        // Any kind not listed, unknown ones included, is labelled "Text".
        String kindLabel =
                m.kind.equals("epub") ? "E-book" : m.kind.equals("pdf") ? "PDF"
                        : m.kind.equals("docx") ? "Word" : m.kind.equals("web") ? "Web page" : "Text";
        // For a PDF with author "Ann", 25% progress and 40 minutes left this reads "Ann · PDF ·
        // 25% · 40 min"; zero progress drops the percentage, and a finished doc shows "finished"
        // instead of time. Minutes use the narrator pace times the style pace, the same product
        // the hero uses.
        String meta = (split[1] != null ? split[1] + " · " : "") + kindLabel + (m.done
                ? " · finished"
                : " · " + (m.progress() > 0 ? Math.round(m.progress() * 100) + "% · " : "")
                        + m.minutesLeft(Narrator.get(activity).pace()
                                * Style.load(activity).pace) + " min");
        text.addView(ui.text(meta, 13f, Ui.MUTED, false));
        row.addView(text, Ui.weight(1));

        // The play icon opens the player with the last argument true, while a tap on the row
        // passes false.
        row.addView(ui.icon(R.drawable.ic_play, "Play " + m.title, 44, false, v ->
                activity.startActivity(ReaderActivity.open(activity, m.id, true))));
        row.setOnClickListener(v -> activity.startActivity(ReaderActivity.open(activity, m.id, false)));
        row.setOnLongClickListener(v -> {
            new AlertDialog.Builder(activity)
                    .setTitle("Remove from your list?")
                    .setMessage(m.title)
                    .setPositiveButton("Remove", (d, w) -> {
                        // If the doc being removed is the one open in the narrator, it is closed
                        // before its stored copy is deleted.
                        if (Narrator.get(activity).doc() != null
                                && Narrator.get(activity).doc().id.equals(m.id)) {
                            Narrator.get(activity).close();
                        }
                        Doc.delete(activity, m.id);
                        // Rebuilds the hero and both lists so the removed row disappears.
                        refresh();
                    })
                    .setNegativeButton("Keep", null)
                    .show();
            return true;
        });
        row.setContentDescription(m.title + ", " + meta + ". Long press to remove.");
        return row;
    }

    /** The free-books strip below the heading. */
    private void fillShelf() {
        // Cleared first, so calling this again after the fetch completes does not duplicate tiles.
        shelf.removeAllViews();
        if (popular != null) {
            for (FreeBooks.Book book : popular) {
                LinearLayout item = ui.column();
                View cover = new Cover(activity).set(book.title, book.author, book.id);
                cover.setElevation(ui.dp(3));
                LinearLayout.LayoutParams coverLp = new LinearLayout.LayoutParams(ui.dp(100), ui.dp(150));
                coverLp.setMargins(ui.dp(2), ui.dp(2), ui.dp(2), 0);
                item.addView(cover, coverLp);
                TextView title = ui.text(book.title, 13f, Ui.INK, true);
                title.setMaxLines(2);
                title.setEllipsize(TextUtils.TruncateAt.END);
                title.setPadding(ui.dp(2), ui.dp(8), 0, 0);
                item.addView(title, new LinearLayout.LayoutParams(ui.dp(102), LinearLayout.LayoutParams.WRAP_CONTENT));
                // An empty author skips the author line and also drops the "by" part of the spoken
                // description.
                if (!book.author.isEmpty()) {
                    TextView author = ui.text(book.author, 12f, Ui.MUTED, false);
                    author.setSingleLine(true);
                    author.setEllipsize(TextUtils.TruncateAt.END);
                    author.setPadding(ui.dp(2), 0, 0, 0);
                    item.addView(author, new LinearLayout.LayoutParams(ui.dp(102), LinearLayout.LayoutParams.WRAP_CONTENT));
                }
                item.setOnClickListener(v -> FreeBooks.listen(activity, book));
                item.setFocusable(true);
                item.setContentDescription(book.title
                        + (book.author.isEmpty() ? "" : ", by " + book.author) + ". Double tap to listen.");
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.setMarginEnd(ui.dp(12));
                shelf.addView(item, lp);
            }
        }
        // The last tile is always there: it opens the full list, in the app.
        LinearLayout more = ui.column();
        more.setGravity(Gravity.CENTER);
        more.setBackground(Ui.round(Ui.ACCENT_SOFT, ui.dp(8)));
        more.addView(ui.img(R.drawable.ic_book, Ui.ACCENT, 32));
        // "Browse free books" while the popular list is null (not yet loaded or the fetch failed),
        // otherwise "See all".
        TextView moreLabel = ui.text(popular == null ? "Browse free books" : "See all",
                13.5f, Ui.ACCENT, true);
        moreLabel.setGravity(Gravity.CENTER);
        moreLabel.setPadding(ui.dp(8), ui.dp(8), ui.dp(8), 0);
        more.addView(moreLabel);
        more.setOnClickListener(v -> activity.startActivity(new Intent(activity, FreeBooks.class)));
        more.setFocusable(true);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ui.dp(100), ui.dp(150));
        lp.setMargins(ui.dp(2), ui.dp(2), ui.dp(2), 0);
        shelf.addView(more, lp);
    }

    /** Loads the most downloaded free books once, off the main thread, then fills the shelf. */
    private void loadShelf() {
        // Already fetched in this process: fill straight away without a network call.
        if (popular != null) {
            fillShelf();
            return;
        }
        // The fetch and parse run on a named background thread so the main thread never waits on
        // the network.
        new Thread(() -> {
            try {
                List<FreeBooks.Book> top = FreeBooks.parse(FreeBooks.get(
                        "https://www.gutenberg.org/ebooks/search.opds/?sort_order=downloads&start_index=1",
                        1 << 20));
                // Keeps at most the first 12 books; copying the sublist leaves an independent list
                // rather than a view over the parsed one.
                if (top.size() > 12) top = new ArrayList<>(top.subList(0, 12));
                final List<FreeBooks.Book> result = top;
                // popular is written only on the UI thread, the same thread that reads it in
                // fillShelf() and loadShelf().
                activity.runOnUiThread(() -> {
                    popular = result;
                    // The activity may have been destroyed or be finishing by the time the fetch
                    // returns, so its views are not touched then.
                    if (!gone(activity)) fillShelf();
                });
            } catch (Exception silent) {
                // The tile itself is the fallback — nothing to report.
                activity.runOnUiThread(() -> {
                    if (!gone(activity)) fillShelf();
                });
            }
        }, "steertts-shelf").start();
    }

    /** Library metadata for the narrator's doc, kept in step with its position
     *  and finished state. */
    private Doc.Meta metaOf(Doc doc) {
        // A new Meta is built only when nothing is cached or the narrator switched docs; position
        // and finished state are copied on every call so the hero's progress follows playback.
        if (playingMeta == null || !playingMeta.id.equals(doc.id)) playingMeta = doc.meta();
        playingMeta.pos = doc.pos;
        playingMeta.done = doc.done;
        return playingMeta;
    }

    /** A card suggesting Steer as the phone's voice. Shown until the user
     *  dismisses it or Steer is the phone voice. */
    private void nudge() {
        // Always cleared first, so returning early leaves the card removed.
        nudge.removeAllViews();
        if (SettingsScreen.isPhoneVoice(activity)
                || activity.getSharedPreferences("ui", Activity.MODE_PRIVATE)
                        .getBoolean("nudge_voice_off", false)) {
            return;
        }
        LinearLayout card = ui.card();
        LinearLayout row = ui.row();
        row.addView(ui.badge(R.drawable.ic_speaker, Ui.ACCENT_SOFT, Ui.ACCENT, 40));
        LinearLayout words = ui.column();
        words.setPadding(ui.dp(12), 0, ui.dp(4), 0);
        words.addView(ui.text("Make it your phone's voice", 15f, Ui.INK, true));
        words.addView(ui.text("Maps, screen readers and other apps will speak with Steer.",
                13f, Ui.MUTED, false));
        row.addView(words, Ui.weight(1));
        View close = ui.img(R.drawable.ic_close, Ui.MUTED, 40);
        close.setPadding(ui.dp(10), ui.dp(10), ui.dp(10), ui.dp(10));
        close.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        close.setContentDescription("Dismiss");
        // Stores the dismissal, then calls nudge() again, which now sees the flag and leaves the
        // container empty.
        close.setOnClickListener(v -> {
            activity.getSharedPreferences("ui", Activity.MODE_PRIVATE)
                    .edit().putBoolean("nudge_voice_off", true).apply();
            nudge();
        });
        row.addView(close);
        card.addView(row);
        // Tapping anywhere else on the card opens the system text-to-speech settings.
        card.setOnClickListener(v -> SettingsScreen.openTtsSettings(activity));
        LinearLayout.LayoutParams lp = Ui.matchWrap();
        lp.topMargin = ui.dp(18);
        nudge.addView(card, lp);
    }

    /**
     * Supplies a Doc and may throw IOException; prepare() calls it on a worker thread, so
     * implementations can read files or fetch pages.
     */
    public interface Source { Doc get() throws IOException; }

    /**
     * True once the activity is destroyed or finishing; every UI-thread callback posted from a
     * worker checks it before touching views or dialogs.
     */
    private static boolean gone(Activity a) {
        return a.isDestroyed() || a.isFinishing();
    }

    private static void askSteerTap(View b) {
    }

    private static void askSteerHold(View b) {
    }

    /** Turns a source into a saved Doc on a worker thread behind a busy dialog,
     *  then opens it in the player, or explains why it couldn't be read. */
    public static void prepare(Activity activity, Source source) {
        // The busy dialog is shown before the worker starts and dismissed on both the success and
        // the failure path.
        Dialog banner = Ui.busy(activity, "Getting it ready…", null);
        new Thread(() -> {
            try {
                Doc doc = source.get();
                // A doc with no sentences goes through the same error path as unsupported input,
                // so the user sees this message.
                if (doc.sentences.isEmpty()) {
                    throw new Extract.Unsupported("There's no text to read in this one.");
                }
                // Saving happens on the worker thread; only the resulting id crosses to the UI
                // thread to open the player.
                String id = doc.saveOrExisting(activity);
                activity.runOnUiThread(() -> {
                    if (gone(activity)) return;
                    banner.dismiss();
                    activity.startActivity(ReaderActivity.open(activity, id, true));
                });
            } catch (Exception | OutOfMemoryError e) {
                activity.runOnUiThread(() -> {
                    if (gone(activity)) return;
                    banner.dismiss();
                    // Unsupported shows its own message, out-of-memory a size message, and
                    // anything else a generic one.
                    new AlertDialog.Builder(activity).setTitle("Couldn't read that")
                            .setMessage(e instanceof Extract.Unsupported ? e.getMessage()
                                    : e instanceof OutOfMemoryError ? "This file is too large to open."
                                    : "Something went wrong opening it.")
                            .setPositiveButton("OK", null).show();
                });
            }
        }, "steertts-extract").start();
    }

    /**
     * Tags are "condition: value" pairs separated by ";". For "dialogue: calm; night: calm; fast"
     * the value calm gathers [dialogue, night], and "fast" has no colon so it becomes a value with
     * no condition, giving "calm (dialogue, night), fast". Repeated conditions are kept once,
     * empty values are skipped, and a colon at index 0 counts as no colon. An empty input yields
     * "".
     */
    public static String spokenWhy(String why) {
        // Group the conditions under each distinct value, in first-seen order.
        LinkedHashMap<String, List<String>> byValue = new LinkedHashMap<>();
        for (String tag : why.split(";\\s*")) {
            int colon = tag.indexOf(':');
            String value = (colon > 0 ? tag.substring(colon + 1) : tag).trim();
            String cond = colon > 0 ? tag.substring(0, colon).trim() : "";
            if (value.isEmpty()) continue;
            List<String> conds = byValue.computeIfAbsent(value, k -> new ArrayList<>());
            if (!cond.isEmpty() && !conds.contains(cond)) conds.add(cond);
        }
        StringBuilder out = new StringBuilder();
        for (Map.Entry<String, List<String>> e : byValue.entrySet()) {
            out.append(out.length() > 0 ? ", " : "").append(e.getKey());
            if (!e.getValue().isEmpty()) out.append(" (").append(String.join(", ", e.getValue())).append(")");
        }
        return out.toString();
    }

    /**
     * Splits the display title at its last " · ", so "A · B · C" gives ["A · B", "C"]. k > 0 means
     * a separator at the very start is not split, and with no separator the author slot is null.
     */
    public static String[] titleAndAuthor(String title) {
        String one = Narration.display(title);
        int k = one.lastIndexOf(" · ");
        return k > 0 ? new String[] {one.substring(0, k), one.substring(k + 3)} : new String[] {one, null};
    }

    public View build() {
        LinearLayout content = ui.column();
        content.setPadding(ui.dp(18), ui.dp(14), ui.dp(18), ui.dp(28));

        ViewGroup bar = ui.topBar("Listen", settings);
        // The mic goes just before the bar's last child, with the index clamped at 0 for an empty
        // bar.
        if (Listen.available(activity)) {
            ImageView ask = ui.icon(R.drawable.ic_mic, "Ask Steer. Tap and speak, or hold while you talk.",
                    48, false, ListenScreen::askSteerTap);
            // The top-bar mic ignores what comes back; the band mic below writes any non-null
            // result into the why line.
            Listen.attach(ask, activity, text -> {});
            bar.addView(ask, Math.max(0, bar.getChildCount() - 1));
        }
        content.addView(bar);

        // The live voice band: who's reading, what, and — on demand — why.
        live = ui.card();
        LinearLayout band = ui.row();
        band.addView(bars = new Ui.Bars(activity, Ui.ACCENT),
                new LinearLayout.LayoutParams(ui.dp(22), ui.dp(22)));
        liveWho = ui.text("", 13, Ui.ACCENT, true);
        liveWho.setPadding(ui.dp(10), 0, 0, 0);
        band.addView(liveWho, Ui.weight(1));
        if (Listen.available(activity)) {
            ImageView ask = ui.icon(R.drawable.ic_mic, "Ask Steer", 44, false,
                    ListenScreen::askSteerHold);
            Listen.attach(ask, activity, text -> {
                if (text != null) liveWhy.setText(text);
            });
            band.addView(ask);
        }
        live.addView(band);
        liveText = ui.text("", 16, Ui.INK, false);
        liveText.setMaxLines(3);
        liveText.setEllipsize(TextUtils.TruncateAt.END);
        liveText.setPadding(0, ui.dp(8), 0, 0);
        live.addView(liveText);
        liveWhy = ui.text("", 12.5f, Ui.MUTED, false);
        liveWhy.setPadding(0, ui.dp(6), 0, 0);
        live.addView(liveWhy);
        // Hidden until speaking() gets a speaker; the polite live region lets accessibility
        // services announce new lines without interrupting.
        live.setVisibility(View.GONE);
        live.setAccessibilityLiveRegion(View.ACCESSIBILITY_LIVE_REGION_POLITE);
        content.addView(live);

        // Empty here; changed() fills it.
        hero = ui.column();
        content.addView(hero, Ui.matchWrap());

        // Bring your own text: the clipboard, a file, the screen or typing.
        LinearLayout bring = ui.row();
        bring.setPadding(0, ui.dp(18), 0, 0);
        bring.addView(ui.action(R.drawable.ic_paste, "Paste", v -> readClipboard()), Ui.weight(1));
        bring.addView(ui.action(R.drawable.ic_file, "File", v -> openFile()), Ui.weight(1));
        // Reopens the main activity on the assistant tab with screen setup requested; CLEAR_TOP
        // with SINGLE_TOP reuses a running instance rather than stacking a new one.
        bring.addView(ui.action(R.drawable.ic_listen, "Screen", v -> activity.startActivity(
                new Intent(activity, MainActivity.class).putExtra("tab", "assistant")
                        .putExtra("setup_screen", true)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP))), Ui.weight(1));
        bring.addView(ui.action(R.drawable.ic_text, "Type", v -> pasteText()), Ui.weight(1));
        content.addView(bring, Ui.matchWrap());

        // Voice games
        ViewGroup games = ui.card();
        games.addView(ui.settingRow("Voice games",
                "First Line, Say It Like…, riddles, a two-minute mystery, a spelling bee",
                ui.chevron(), v -> activity.startActivity(GameActivity.open(activity, null))));
        content.addView(games);

        // Free books: a heading with a link to the full list, then a scrolling shelf.
        LinearLayout freeHeading = ui.row();
        freeHeading.addView(ui.section("Free books"), Ui.weight(1));
        TextView freeSeeAll = ui.text("See all", 14.5f, Ui.ACCENT, true);
        freeSeeAll.setPadding(ui.dp(12), ui.dp(22), ui.dp(4), ui.dp(4));
        freeSeeAll.setOnClickListener(v -> activity.startActivity(new Intent(activity, FreeBooks.class)));
        freeSeeAll.setContentDescription("See all free books");
        freeHeading.addView(freeSeeAll);
        content.addView(freeHeading, Ui.matchWrap());
        content.addView(ui.text("Classics and children's stories from Project Gutenberg, read with a voice for each character.",
                13f, Ui.MUTED, false));
        HorizontalScrollView shelfScroll = new HorizontalScrollView(activity);
        shelfScroll.setHorizontalScrollBarEnabled(false);
        shelfScroll.setClipToPadding(false);
        shelf = ui.row();
        shelf.setGravity(Gravity.TOP);
        shelf.setPadding(0, ui.dp(12), 0, ui.dp(6));
        shelfScroll.addView(shelf);
        content.addView(shelfScroll, Ui.matchWrap());
        // Runs after shelf exists, because fillShelf() writes into it, possibly straight away from
        // the cache.
        loadShelf();

        // The card suggesting Steer as the phone's voice.
        nudge = ui.column();
        content.addView(nudge, Ui.matchWrap());

        // queue and finished are filled by refresh().
        queue = ui.column();
        content.addView(queue, Ui.matchWrap());
        finished = ui.column();
        content.addView(finished, Ui.matchWrap());

        ScrollView scroll = new ScrollView(activity);
        // Stretches the content to the screen height when it is shorter than the screen.
        scroll.setFillViewport(true);
        scroll.addView(content);
        return scroll;
    }

    // Narrator.Listener callback.
    @Override public void changed() {
        // Before build() there is no hero to fill.
        if (hero == null) return;
        Narrator narrator = Narrator.get(activity);

        // The hero shows the open doc, else the first book in progress in the
        // library, else an invitation to listen.
        Doc.Meta shown = narrator.doc() != null ? metaOf(narrator.doc()) : null;
        boolean resume = false;
        if (shown == null) {
            for (Doc.Meta m : library) {
                if (!m.done && m.pos > 0) {
                    shown = m;
                    resume = true;
                    break;
                }
            }
        }
        // True only when the shown doc is already in the narrator; otherwise the play button has
        // to load it first.
        boolean loaded = shown != null && !resume;

        hero.removeAllViews();
        LinearLayout card = ui.card();
        card.setPadding(ui.dp(20), ui.dp(20), ui.dp(20), ui.dp(20));
        card.setBackground(Ui.round(Ui.ACCENT_SOFT, ui.dp(26)));

        // Nothing open and nothing in progress: an invitation card takes the place of the book
        // card.
        if (shown == null) {
            card.addView(ui.badge(R.drawable.ic_listen, Ui.ACCENT, Ui.ON_ACCENT, 48));
            TextView heading = ui.text("Listen to anything", 22, Ui.INK, true);
            heading.setPadding(0, ui.dp(14), 0, ui.dp(4));
            card.addView(heading);
            card.addView(ui.text("Copy some text, open a PDF or an e-book, or share a page to Steer from any app. It's read in a natural voice, right on your phone.",
                    14.5f, Ui.MUTED, false));
            hero.addView(card);
            return;
        }

        TextView label = ui.text(narrator.playing() ? "NOW PLAYING" : "CONTINUE",
                11.5f, Ui.ACCENT, true);
        label.setLetterSpacing(0.1f);
        card.addView(label);

        // The book card: a cover, then the title, the author, the time left
        // and how far in.
        LinearLayout book = ui.row();
        final View coverImage = new Cover(activity).set(shown);
        coverImage.setElevation(ui.dp(4));
        LinearLayout.LayoutParams coverLp = new LinearLayout.LayoutParams(ui.dp(72),
                ui.dp(108));
        coverLp.setMargins(0, ui.dp(8), ui.dp(14), 0);
        book.addView(coverImage, coverLp);

        LinearLayout words = ui.column();
        String[] split = titleAndAuthor(shown.title);
        TextView title = ui.text(split[0], 20, Ui.INK, true);
        title.setTypeface(Typeface.create(Typeface.SERIF, Typeface.BOLD));
        title.setMaxLines(2);
        title.setEllipsize(TextUtils.TruncateAt.END);
        // The bottom padding goes on the title only when no author line follows, keeping the gap
        // before the time line the same either way.
        title.setPadding(0, ui.dp(6), 0, split[1] == null ? ui.dp(4) : 0);
        words.addView(title);
        if (split[1] != null) {
            TextView author = ui.text(split[1], 14.5f, Ui.INK, false);
            author.setPadding(0, 0, 0, ui.dp(4));
            words.addView(author);
        }

        String sleep = narrator.sleepLabel();
        // Time left at the pace actually listened at.
        float paceNow = narrator.pace() * Style.load(activity).pace;
        // When the shown doc is the narrator's, its live Doc gives the minutes; otherwise the
        // stored metadata does.
        int minutesLeft = narrator.doc() != null && narrator.doc().id.equals(shown.id)
                ? narrator.doc().minutesLeft(paceNow)
                : shown.minutesLeft(paceNow);
        // With 12 minutes, progress 0.42 and a sleep label "15 min" this reads "12 min left · 42%
        // · sleep in 15 min"; a label starting with "End" reads "stops at the end" instead.
        words.addView(ui.text(minutesLeft + " min left · "
                + Math.round(shown.progress() * 100) + "%"
                + (sleep == null ? "" : sleep.startsWith("End") ? " · stops at the end" : " · sleep in " + sleep),
                13.5f, Ui.MUTED, false));
        book.addView(words, Ui.weight(1));

        final Doc.Meta target = shown;
        final boolean reloading = !loaded;
        // The play or pause choice is fixed when the card is built; the narrator calls changed()
        // again to rebuild it.
        book.addView(ui.icon(narrator.playing() ? R.drawable.ic_pause : R.drawable.ic_play,
                narrator.playing() ? "Pause" : "Play", 60, true, v -> {
            // For a resume card the doc is loaded from storage and opened first; if it can no
            // longer be loaded the tap does nothing.
            if (reloading) {
                Doc doc = Doc.load(activity, target.id);
                if (doc == null) return;
                narrator.open(doc);
            }
            narrator.toggle();
        }));
        card.addView(book);

        // How far through, as a thin bar; the percentage is also in the text above.
        View bar = ui.progress(shown.progress());
        LinearLayout.LayoutParams barLp = Ui.matchWrap();
        barLp.topMargin = ui.dp(14);
        card.addView(bar, barLp);

        card.setOnClickListener(v -> activity.startActivity(
                ReaderActivity.open(activity, target.id, false)));
        card.setContentDescription((narrator.playing() ? "Now playing " : "Continue ") + shown.title
                + ". Opens the player.");
        hero.addView(card);
    }

    public void openFile() {
        // Lets the picker offer any type but narrows it to Extract's MIME list; the result comes
        // back under PICK.
        activity.startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT)
                .addCategory(Intent.CATEGORY_OPENABLE).setType("*/*")
                .putExtra(Intent.EXTRA_MIME_TYPES, Extract.MIME_TYPES), PICK);
    }

    public void picked(Uri uri) {
        // A null uri, as from a cancelled pick, starts nothing.
        if (uri != null) prepare(activity, () -> Extract.fromUri(activity, uri, null));
    }

    public void readClipboard() {
        // Only the first clip item is used; coerceToText turns a non-text item into text where it
        // can.
        ClipboardManager clip = (ClipboardManager) activity.getSystemService(Activity.CLIPBOARD_SERVICE);
        ClipData primary = clip.getPrimaryClip();
        CharSequence text = primary != null && primary.getItemCount() > 0
                ? primary.getItemAt(0).coerceToText(activity) : null;
        // A missing or whitespace-only clip shows a short hint instead of opening the busy dialog.
        if (text == null || text.toString().trim().isEmpty()) {
            Toast.makeText(activity, "Nothing copied yet. Copy some text or a link first.", Toast.LENGTH_SHORT).show();
            return;
        }
        // Trimmed once here and captured by the source, which runs later on the worker thread.
        String copied = text.toString().trim();
        // A copied link is fetched as a web page; anything else is read as text.
        prepare(activity, () -> copiedDoc(copied));
    }

    /**
     * Wraps a view in a padded frame so it sits inset from the dialog's edges.
     */
    private View pad(View v) {
        FrameLayout holder = new FrameLayout(activity);
        holder.setPadding(ui.dp(20), ui.dp(8), ui.dp(20), 0);
        holder.addView(v);
        return holder;
    }

    void pasteText() {
        EditText box = new EditText(activity);
        box.setTypeface(Ui.BODY);
        box.setMinLines(4);
        box.setGravity(Gravity.TOP);
        box.setHint("Type or paste what you'd like to hear");
        box.setInputType(android.text.InputType.TYPE_CLASS_TEXT
                | android.text.InputType.TYPE_TEXT_FLAG_MULTI_LINE
                | android.text.InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        new AlertDialog.Builder(activity).setTitle("Listen to text").setView(pad(box))
                .setPositiveButton("Listen", (d, w) -> {
                    // Empty or whitespace-only input just closes the dialog.
                    String text = box.getText().toString().trim();
                    if (!text.isEmpty()) prepare(activity, () -> Extract.fromText(text, null));
                })
                .setNegativeButton("Cancel", null).show();
    }

    // Named bodies of the document sources above, for the shared Source classes
    // (VoiceLog$$ExternalSyntheticLambda4/5).
    static Doc uriDoc(ListenScreen screen, Uri uri) throws IOException {
        // The same extraction picked() runs, with the activity taken from the given screen.
        return Extract.fromUri(screen.activity, uri, null);
    }

    static Doc copiedDoc(String copied) throws IOException {
        // A copied link is fetched as a web page; anything else is read as plain text.
        return Article.isLink(copied) ? Extract.fromUrl(copied) : Extract.fromText(copied, null);
    }

    /**
     * Reads the given string as plain text, like the Type dialog.
     */
    static Doc textDoc(String text) { return Extract.fromText(text, null); }

    public void refresh() {
        // Loaded before changed() because the hero's resume point comes from this list.
        library = Doc.list(activity);
        changed(); // the hero reads the library's resume point too
        nudge();
        queue.removeAllViews();
        finished.removeAllViews();

        // The book in the hero card stays out of both lists.
        Narrator narrator = Narrator.get(activity);
        // The hero's book is left out of both lists: the narrator's doc when one is open.
        String openId = narrator.doc() != null ? narrator.doc().id : "";
        // Nothing open → the first book in progress is the one at hand.
        if (narrator.doc() == null)
            for (Doc.Meta m : library)
                if (!m.done && m.pos > 0) {
                    openId = m.id;
                    break;
                }
        List<Doc.Meta> upNext = new ArrayList<>();
        List<Doc.Meta> done = new ArrayList<>();
        for (Doc.Meta m : library) {
            if (m.id.equals(openId)) continue;
            (m.done ? done : upNext).add(m);
        }
        // Up next runs oldest-added first; finished keeps the order Doc.list returned.
        upNext.sort((x, y) -> Long.compare(x.added, y.added));

        if (!upNext.isEmpty()) {
            queue.addView(ui.section("Up next"));
            LinearLayout queueCard = ui.card();
            queueCard.setPadding(ui.dp(6), ui.dp(4), ui.dp(6), ui.dp(4));
            for (int i = 0; i < upNext.size(); i++) {
                if (i > 0) queueCard.addView(ui.divider());
                queueCard.addView(docRow(upNext.get(i)));
            }
            queue.addView(queueCard);
        }

        // Finished books sit under a header that shows or hides them.
        if (!done.isEmpty()) {
            // Three finished books while collapsed read "▸  Finished · 3"; a tap flips the flag
            // and rebuilds the whole screen through refresh().
            TextView header = ui.section((showFinished ? "▾  " : "▸  ") + "Finished · " + done.size());
            header.setTextColor(Ui.MUTED);
            header.setOnClickListener(v -> {
                showFinished = !showFinished;
                refresh();
            });
            finished.addView(header);
            if (showFinished) {
                LinearLayout finishedCard = ui.card();
                finishedCard.setPadding(ui.dp(6), ui.dp(4), ui.dp(6), ui.dp(4));
                for (int i = 0; i < done.size(); i++) {
                    if (i > 0) finishedCard.addView(ui.divider());
                    finishedCard.addView(docRow(done.get(i)));
                }
                finished.addView(finishedCard);
            }
        }
    }

    // The line now being spoken: who speaks it, the text, and why it sounds as it does.
    public void speaking(String who, String text, String why) {
        // Before build() there is no band to update.
        if (live == null) return;
        // A null speaker means nothing is being spoken: the bars stop and the band hides.
        if (who == null) {
            bars.play(false);
            live.setVisibility(View.GONE);
            return;
        }
        live.setVisibility(View.VISIBLE);
        liveWho.setText(who);
        liveText.setText(text);
        // A present reason is shown as "Sounds " plus spokenWhy(); an empty or null reason hides
        // the line.
        liveWhy.setText(why != null && !why.isEmpty() ? "Sounds " + spokenWhy(why) : "");
        liveWhy.setVisibility(why != null && !why.isEmpty() ? View.VISIBLE : View.GONE);
        bars.play(true);
    }
}
