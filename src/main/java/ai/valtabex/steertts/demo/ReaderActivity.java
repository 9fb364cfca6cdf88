package ai.valtabex.steertts.demo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import java.io.File;
import java.util.List;
import java.util.Locale;

public class ReaderActivity extends Activity implements Narrator.Listener {

    static final float[] SPEEDS = { 0.8f, 1f, 1.25f, 1.5f, 2f };

    private Narrator narrator;
    private Ui ui;

    private ListView list;
    private FrameLayout stage;   // the page render or the text sit here, one shown
    private PdfPagesView pages;  // the original pages, when the document has them
    private TextView viewChip;   // Pages / Text
    private String shown;        // doc id the list was last built for
    private Adapter adapter;

    // Cover of the open book.
    private Cover coverView;

    // While the reader is reading along, the list follows the narration. If they
    // scroll, we stop following for a few seconds.
    private long userScrolledAt;

    private TextView title, left, speedBtn, sleepBtn, musicBtn;
    private ImageView playBtn;
    private SeekBar seek;
    private TextView voiceLine;

    public static Intent open(Context context, String doc, boolean autoplay) {
        return new Intent(context, ReaderActivity.class).putExtra("doc", doc).putExtra("autoplay", autoplay)
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    @Override
    public void onCreate(Bundle saved) {
        super.onCreate(saved);
        Ui.init(this);
        ui = new Ui(this);
        narrator = Narrator.get(this);

        // Only a fresh launch reads the doc extra. After recreation the narrator still holds the
        // open document.
        String target = saved == null ? getIntent().getStringExtra("doc") : null;
        if (target != null) {
            Doc d = Doc.load(this, target);
            if (d != null) narrator.open(d);
        }
        // onStart checks the same condition, because finish() here leaves the controls unbuilt.
        if (narrator.doc() == null) { finish(); return; }
        build();
        if (saved == null && getIntent().getBooleanExtra("autoplay", false)
                && !narrator.playing()) narrator.play();
        // consume the request so rotation or backgrounding doesn't replay it
        getIntent().removeExtra("autoplay");
    }

    @Override public void onDestroy() {
        if (pages != null) pages.close();
        super.onDestroy();
    }

    @Override public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // A different document must actually be opened here, or changed() would
        // render the old one.
        Doc next = intent.getStringExtra("doc") == null ? null
                : Doc.load(this, intent.getStringExtra("doc"));
        if (next != null) narrator.open(next);
        if (narrator.doc() != null) changed();
        // A new intent can ask to play even while this screen is already open.
        if (intent.getBooleanExtra("autoplay", false) && !narrator.playing()) {
            narrator.play();
        }
    }

    @Override public void onStart() {
        super.onStart();
        // Nothing to read: onCreate called finish(), and the controls were never built.
        if (narrator.doc() == null) return;
        narrator.addListener(this);
        changed();
        list.setSelectionFromTop(narrator.position(), ui.dp(120));
    }

    @Override public void onStop() {
        // This balances addListener in onStart, so a stopped screen gets no updates.
        narrator.removeListener(this);
        super.onStop();
    }

    private void build() {
        Doc doc = narrator.doc();
        LinearLayout root = ui.column();
        root.setBackgroundColor(Ui.BG);

        // header: back, cover, title, summary, share
        LinearLayout bar = ui.row();
        bar.setPadding(ui.dp(8), ui.dp(8), ui.dp(16), ui.dp(4));

        // Back gets a 48dp target and accessibility focus.
        View back = ui.img(R.drawable.ic_back, Ui.INK, 48);
        int b = ui.dp(12);
        back.setPadding(b, b, b, b);
        back.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        // a drawable has no text of its own, so without this TalkBack has nothing
        // to say.
        back.setContentDescription("Back");
        back.setBackground(new android.graphics.drawable.RippleDrawable(
                android.content.res.ColorStateList.valueOf(0x22000000), null,
                Ui.round(0xFFFFFFFF, ui.dp(24))));
        // Back only finishes this screen.
        back.setOnClickListener(v -> finish());
        bar.addView(back);

        coverView = new Cover(this).set(doc.meta());
        coverView.setElevation(ui.dp(3));
        LinearLayout.LayoutParams cp = new LinearLayout.LayoutParams(ui.dp(40), ui.dp(60));
        cp.setMargins(ui.dp(2), ui.dp(4), ui.dp(12), ui.dp(4));
        bar.addView(coverView, cp);

        title = ui.text("", 18, Ui.INK, false);
        title.setTypeface(Typeface.SERIF);
        // Keep the author visible instead of letting a long title push it off.
        title.setText(heading(doc.title));
        title.setMaxLines(3);
        title.setEllipsize(TextUtils.TruncateAt.END);
        bar.addView(title, Ui.weight(1));

        // Summarise what has been heard so far.
        View sum = ui.chip("Summary", v -> VoiceActions.summarize(this));
        sum.setContentDescription("Summarise what has been read so far");
        bar.addView(sum);

        // Share this document as audio, from this position on.
        ImageView share = ui.icon(R.drawable.ic_share, "Share as audio", 44, false, v -> {
            Doc shown = narrator.doc();   // may have changed since the screen built
            if (shown != null) AudioShare.offer(this, shown, narrator.position());
        });
        LinearLayout.LayoutParams shp = new LinearLayout.LayoutParams(ui.dp(44), ui.dp(44));
        shp.leftMargin = ui.dp(4);
        bar.addView(share, shp);

        root.addView(bar);

        // text list: tap any sentence to jump there and start reading
        list = new ListView(this);
        list.setDivider(null);
        list.setClipToPadding(false);
        list.setPadding(ui.dp(12), ui.dp(8), ui.dp(12), ui.dp(24));
        adapter = new Adapter();
        list.setAdapter(adapter);
        list.setOnItemClickListener((p, v, pos, id) -> {
            narrator.seek(pos);
            if (!narrator.playing()) narrator.play();
        });
        // We follow the narration only when the user is not somewhere else.
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            private int last = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
            @Override public void onScrollStateChanged(AbsListView v, int s) {
                // A drag, or a fling that follows a drag, counts as the reader scrolling. A smooth
                // scroll made by the code goes straight from idle to fling.
                if (s == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL
                        || (s == AbsListView.OnScrollListener.SCROLL_STATE_FLING
                        && last == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL))
                    userScrolledAt = System.currentTimeMillis();
                last = s;
            }
            @Override public void onScroll(AbsListView v, int f, int vis, int total) {}
        });
        // The text and the pages sit in the same place, one or the other shows.
        stage = new FrameLayout(this);
        stage.addView(list);
        root.addView(stage, new LinearLayout.LayoutParams(-1, 0, 1));

        // Text <-> Pages, when there are pages to show.
        viewChip = ui.chip("Text", v -> showPages(!pagesShown()));
        viewChip.setContentDescription("Switch between the PDF pages and the text");
        // The chip must exist before setUpPages, which sets its visibility and text. list and
        // stage must exist too.
        bar.addView(viewChip);
        setUpPages(doc);

        // controls panel
        LinearLayout dock = ui.column();
        dock.setBackground(Ui.round(Ui.CARD, ui.dp(28)));
        dock.setPadding(ui.dp(18), ui.dp(8), ui.dp(18), ui.dp(6));

        seek = new SeekBar(this);
        // The max is kept at 1 or more. A one-sentence document would otherwise give max 0.
        seek.setMax(Math.max(1, doc.sentences.size() - 1));
        seek.setContentDescription("Position in the document");
        seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar s, int p, boolean u) {}
            public void onStartTrackingTouch(SeekBar s) {}
            public void onStopTrackingTouch(SeekBar s) { narrator.seek(s.getProgress()); }
        });
        dock.addView(seek);
        left = ui.text("", 13, Ui.MUTED, false);
        left.setGravity(Gravity.CENTER);
        dock.addView(left, Ui.matchWrap());

        LinearLayout ctl = ui.row();
        ctl.setGravity(Gravity.CENTER_VERTICAL);
        ctl.setPadding(0, ui.dp(6), 0, ui.dp(2));

        sleepBtn = ui.chip("", v -> sleepMenu());
        sleepBtn.setMinWidth(ui.dp(64));
        sleepBtn.setGravity(Gravity.CENTER);
        ctl.addView(sleepBtn);
        ctl.addView(new View(this), Ui.spacer());

        ctl.addView(ui.icon(R.drawable.ic_prev, "Say that again (twice: the sentence before)", 48,
                false, v -> narrator.prev()));

        playBtn = ui.icon(R.drawable.ic_play, "Play", 64, true, v -> narrator.toggle());
        LinearLayout.LayoutParams pp = (LinearLayout.LayoutParams) playBtn.getLayoutParams();
        pp.leftMargin = pp.rightMargin = ui.dp(18);
        ctl.addView(playBtn);

        ctl.addView(ui.icon(R.drawable.ic_next, "Next sentence", 48, false, v -> narrator.next()));
        ctl.addView(new View(this), Ui.spacer());

        // Tap steps to the next speed. Holding it opens a slider, so any speed is
        // reachable.
        speedBtn = ui.chip("", v -> {
            narrator.setPace(ReaderService.nextSpeed(narrator.pace()));
            showSpeed();
        });
        speedBtn.setOnLongClickListener(v -> { chooseSpeed(); return true; });
        speedBtn.setMinWidth(ui.dp(64));
        speedBtn.setGravity(Gravity.CENTER);
        ((LinearLayout.LayoutParams) speedBtn.getLayoutParams()).rightMargin = 0;
        ctl.addView(speedBtn);

        // Ask by voice, when this device can listen.
        if (Listen.available(this)) {
            ImageView mic = ui.icon(R.drawable.ic_mic,
                    "Ask Steer. Tap and speak, or hold while you talk.", 44, false,
                    v -> {});
            Listen.attach(mic, this, text -> {});
            ctl.addView(mic);
        }

        dock.addView(ctl, Ui.matchWrap());

        // voice line
        LinearLayout vrow = ui.row();
        vrow.setGravity(Gravity.CENTER_VERTICAL);
        voiceLine = ui.text("", 13, Ui.ACCENT, true);
        voiceLine.setGravity(Gravity.CENTER_VERTICAL);
        voiceLine.setMinHeight(ui.dp(44));
        voiceLine.setOnClickListener(v -> startActivity(new Intent(this, MainActivity.class)
                .putExtra("tab", "voices")
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP)));
        vrow.addView(voiceLine, Ui.weight(1));
        // Ambient sound under the reading, and what sort.
        musicBtn = ui.chip("♪ Music", v -> musicMenu());
        musicBtn.setMinHeight(ui.dp(44));
        ((LinearLayout.LayoutParams) musicBtn.getLayoutParams()).rightMargin = 0;
        vrow.addView(musicBtn);
        dock.addView(vrow, Ui.matchWrap());

        root.addView(dock);
        setContentView(root);
        // The dock (play, back, everything) would otherwise sit under the gesture
        // bar, where it cannot be reached or seen.
        if (android.os.Build.VERSION.SDK_INT >= 30) {
            root.setOnApplyWindowInsetsListener((v, insets) -> {
                android.graphics.Insets i = insets.getInsets(WindowInsets.Type.systemBars());
                v.setPadding(i.left, i.top, i.right, i.bottom);
                // The root is padded by the system bar insets and the insets are consumed, so
                // children do not pad for them again.
                return WindowInsets.CONSUMED;
            });
        }
        showSpeed();
    }

    private void showSpeed() {
        float p = narrator.pace();
        speedBtn.setText(trim(p) + "×");
        speedBtn.setContentDescription("Speed " + trim(p)
                + ". Tap for the next speed, or touch and hold to choose any speed.");
        // The chip is marked selected when the pace is more than 0.01 away from 1×.
        ui.select(speedBtn, Math.abs(p - 1f) > 0.01f);
    }

    // A slider in steps of 0.05, from 0.5 to 3.0.
    private void chooseSpeed() {
        LinearLayout box = ui.column();
        int pad = ui.dp(24);
        box.setPadding(pad, ui.dp(8), pad, 0);

        TextView num = ui.text(trim(narrator.pace()) + "×", 28, Ui.INK, true);
        num.setGravity(Gravity.CENTER_HORIZONTAL);
        num.setAccessibilityLiveRegion(View.ACCESSIBILITY_LIVE_REGION_POLITE);
        box.addView(num);

        SeekBar sb = new SeekBar(this);
        sb.setMax(50);   // 0.50 .. 3.00 in steps of 0.05
        // This is the inverse of the mapping in onProgressChanged. A pace of 1.25 gives (1.25 -
        // 0.5) / 0.05 = 15. It runs before the listener is attached, so opening the dialog never
        // sets the pace.
        sb.setProgress(Math.round((narrator.pace() - 0.5f) / 0.05f));
        sb.setContentDescription("Reading speed");
        sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar s, int p, boolean fromUser) {
                // Rounded to hundredths, so the label and the pace read 1.25 and not 1.2500001.
                // For example, p = 15 gives 0.5 + 0.75 = 1.25.
                float v = Math.round((0.5f + 0.05f * p) * 100f) / 100f;
                num.setText(trim(v) + "×");
                // Only a drag sets the pace here. A setProgress from a quick pick arrives with
                // fromUser false, so the pick sets the pace itself.
                if (fromUser) { narrator.setPace(v); showSpeed(); }
            }
            public void onStartTrackingTouch(SeekBar s) {}
            public void onStopTrackingTouch(SeekBar s) {}
        });
        box.addView(sb);

        // Quick picks, so the slider is optional.
        LinearLayout row = ui.row();
        row.setPadding(0, ui.dp(10), 0, 0);
        for (float s : new float[] { 0.75f, 1f, 1.5f, 2f, 2.5f }) {
            TextView c = ui.chip(trim(s) + "×", v -> sb.setProgress(Math.round((s - 0.5f) / 0.05f)));
            // This listener replaces the one passed to chip() just above, so moving the slider and
            // setting the pace both happen on a tap.
            c.setOnClickListener(v -> { sb.setProgress(Math.round((s - 0.5f) / 0.05f));
                narrator.setPace(s); showSpeed(); });
            row.addView(c);
        }
        android.widget.HorizontalScrollView hs = new android.widget.HorizontalScrollView(this);
        hs.addView(row);
        box.addView(hs);

        new AlertDialog.Builder(this)
                .setTitle("Reading speed")
                .setView(box)
                .setPositiveButton("Done", null)
                .show();
    }

    // The book's part as the heading it is: the author in small type beneath, so a
    // long title does not have to be cut off to leave room for them.
    private static CharSequence heading(String raw) {
        String[] ta = ListenScreen.titleAndAuthor(raw);
        String text = ta[1] == null ? ta[0] : ta[0] + "\n" + ta[1];
        android.text.SpannableString s = new android.text.SpannableString(text);
        s.setSpan(new android.text.style.StyleSpan(Typeface.BOLD), 0, ta[0].length(), 0);
        if (ta[1] != null) {
            // The author starts after the title and the newline between them.
            int a = ta[0].length() + 1;
            s.setSpan(new android.text.style.RelativeSizeSpan(0.74f), a, s.length(), 0);
            s.setSpan(new android.text.style.ForegroundColorSpan(Ui.MUTED), a, s.length(), 0);
        }
        return s;
    }

    private void sleepMenu() {
        final String[] names = { "Off", "In 15 minutes", "In 30 minutes",
                                 "In 45 minutes", "In an hour", "At the end of this document" };
        // -1 turns the timer off and 0 means the end of the document. The other values are
        // minutes, in the same order as names.
        final int[] mins = { -1, 15, 30, 45, 60, 0 };
        new AlertDialog.Builder(this)
                .setTitle("Sleep timer")
                .setItems(names, (d, which) -> { narrator.setSleep(mins[which]); changed(); })
                .show();
    }

    /** "1", "1.25", "0.8" -- trailing zeros dropped, never "1.00". */
    public static String trim(float v) {
        String s = String.format(Locale.US, "%.2f", v);
        // Trailing zeros and then a bare dot are removed: "1.00" gives "1", "0.80" gives "0.8",
        // "2.50" gives "2.5".
        return s.contains(".") ? s.replaceAll("0+$", "").replaceAll("\\.$", "") : s;
    }

    @Override
    public void changed() {
        Doc d = narrator.doc();
        if (d == null) { finish(); return; }
        // The first call has shown == null, so it always counts as a new document.
        boolean newDoc = !d.id.equals(shown);
        if (newDoc) {
            boolean first = shown == null;
            shown = d.id;
            // On the first call build() has already set up the pages, so this runs only when a
            // different document replaces the shown one.
            if (!first) setUpPages(d);    // builds and shows for a freshly opened doc
            title.setText(heading(d.title));
            coverView.set(d.meta());
            seek.setMax(Math.max(1, d.sentences.size() - 1));
            int p = narrator.position();
            list.setSelectionFromTop(p, ui.dp(120));
            // The same call is posted again so it still takes effect after the list has laid out
            // the new document's rows.
            list.post(() -> list.setSelectionFromTop(p, ui.dp(120)));
        }
        boolean on = narrator.playing();
        playBtn.setImageResource(on ? R.drawable.ic_pause : R.drawable.ic_play);
        playBtn.setContentDescription(on ? "Pause" : "Play");

        // The position can run past the last sentence once reading has ended, so it is clamped to
        // the last index. For an empty document it is clamped to 0.
        int pos = Math.min(narrator.position(), Math.max(0, d.sentences.size() - 1));
        seek.setProgress(pos);
        // "Finished" shows only when the position is beyond the last sentence and nothing is
        // playing. A mere pause on the last sentence still shows the time left.
        left.setText(narrator.preparing() ? "Getting the voice ready…"
                : pos >= d.sentences.size() - 1 && !on && narrator.position() >= d.sentences.size()
                ? "Finished"
                : d.minutesLeft(narrator.pace() * Style.load(this).pace) + " min left · "
                        + Math.round(d.progress() * 100) + "%");
        voiceLine.setText(Voices.get(this).nameOf(Style.load(this).voice, null) + "  ·  change voice");

        String s = narrator.sleepLabel();
        // The label is shortened to fit the chip. The spoken description keeps it whole.
        sleepBtn.setText(s == null ? "☾" : "☾ " + s.replace("End of story", "end"));
        sleepBtn.setContentDescription(s == null ? "Sleep timer" : "Sleep timer: " + s);
        ui.select(sleepBtn, s != null);

        boolean musicOn = narrator.musicOn();
        musicBtn.setText(musicOn ? "♪ On" : "♪ Music");
        musicBtn.setContentDescription(musicOn
                ? "Music under the reading, on. Tap for loudness and the kind of music"
                : "Music under the reading, off. Tap to turn it on");
        ui.select(musicBtn, musicOn);

        // The adapter only redraws when told its data changed, so the list would
        // otherwise hold the old highlight until the next scroll.
        adapter.notifyDataSetChanged();

        if (pagesShown()) {
            // Regions are indexed by sentence. A sentence without one clears the highlight.
            java.util.List<float[]> region = d.regions != null && pos < d.regions.size()
                    ? d.regions.get(pos) : null;
            pages.highlight(region);
            // Follow the narration the same way the text list does.
            if (System.currentTimeMillis() - userScrolledAt > 4000 && region != null
                    && !region.isEmpty()) pages.reveal(region.get(0));
        } else if (on || narrator.preparing()) {
            if (System.currentTimeMillis() - userScrolledAt > 4000)
                list.smoothScrollToPositionFromTop(pos, ui.dp(140), 350);
        }
    }

    /**
     * Show or build the page view for this document. Two outcomes: it has the
     * original pages (show them), or it has not (no Text/Page chip at all).
     */
    private void setUpPages(Doc d) {
        // The old page view is closed before a new one is made, and onDestroy closes the current
        // one.
        if (pages != null) { stage.removeView(pages); pages.close(); pages = null; }
        File pdf = PdfText.file(this, d.id);
        boolean has = d.regions != null && pdf.exists();
        viewChip.setVisibility(has ? View.VISIBLE : View.GONE);
        // Without pages, the text list must be visible, because the previous document may have
        // hidden it.
        if (!has) { list.setVisibility(View.VISIBLE); return; }

        pages = new PdfPagesView(this, pdf, (page, x, y) -> tappedPage(page, x, y));
        pages.setPadding(ui.dp(10), ui.dp(8), ui.dp(10), ui.dp(24));
        pages.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override public void onScrollStateChanged(AbsListView v, int s) {
                if (s != AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
                    userScrolledAt = System.currentTimeMillis();
            }
            @Override public void onScroll(AbsListView v, int f, int n, int t) {}
        });
        stage.addView(pages);
        // The pages show by default. showPages stores each later choice under the same key.
        showPages(getSharedPreferences("reader", MODE_PRIVATE).getBoolean("pdf_pages", true));
    }

    private boolean pagesShown() { return pages != null && pages.getVisibility() == View.VISIBLE; }

    private void showPages(boolean on) {
        if (pages == null) return;
        getSharedPreferences("reader", MODE_PRIVATE).edit().putBoolean("pdf_pages", on).apply();
        pages.setVisibility(on ? View.VISIBLE : View.GONE);
        list.setVisibility(on ? View.GONE : View.VISIBLE);
        viewChip.setText(on ? "Text" : "Page");
        // Clearing the scroll time lets the newly shown view follow the reading at once.
        userScrolledAt = 0;
        // playBtn is still null while build() runs setUpPages. changed() would then touch controls
        // not yet created.
        if (playBtn != null) changed();   // let the page follow the reading at once
    }

    /**
     * Tapping the page jumps the reading there: take the sentence region nearest
     * the tap, on the page tapped.
     */
    private void tappedPage(int page, float x, float y) {
        Doc d = narrator.doc();
        if (d == null || d.regions == null) return;
        int best = -1; float bestD = Float.MAX_VALUE;
        for (int i = 0; i < d.regions.size(); i++)
            for (float[] r : d.regions.get(i)) {
                if ((int) r[0] != page) continue;
                // Nearest by how far we are OUTSIDE the box -- zero when inside --
                // so a tap on a line beats a tap near its middle.
                float dy = y < r[2] ? r[2] - y : (y > r[4] ? y - r[4] : 0);
                float dx = x < r[1] ? r[1] - x : (x > r[3] ? x - r[3] : 0);
                // Vertical distance weighs four times horizontal. For a tap 0.01 left of a box and
                // 0.02 above it, dist = 0.01 + 4 * 0.02 = 0.09, which is over the 0.08 cut-off, so
                // nothing is chosen.
                float dist = dx + 4 * dy;     // lines are wider than tall; favour same line
                if (dist < bestD) { bestD = dist; best = i; }
            }
        // best stays -1 when no region lies on the tapped page. With the strict comparison above,
        // the earlier sentence wins a tie.
        if (best < 0 || bestD > 0.08f) return;   // tapped margin, not text
        userScrolledAt = 0;
        narrator.seek(best);
        if (!narrator.playing()) narrator.play();
    }

    private void musicMenu() {
        LinearLayout box = ui.column();
        int pad = ui.dp(22);
        box.setPadding(pad, ui.dp(8), pad, ui.dp(4));

        Switch s = ui.toggle(narrator.musicOn());
        View row = ui.settingRow("Music", musicStatus(), s, null);
        box.addView(row);

        box.addView(ui.label("Loudness"));
        LinearLayout vol = ui.row();
        List<TextView> levelBtns = new java.util.ArrayList<>();
        for (int i = 0; i < LOUDNESS.length; i++) {
            float v = LOUDNESS[i];
            TextView b = ui.chip(LOUDNESS_NAMES[i], c -> {
                narrator.setMusicVolume(v);
                for (int j = 0; j < levelBtns.size(); j++)
                    ui.select(levelBtns.get(j), Math.abs(LOUDNESS[j] - v) < 0.01f);
            });
            levelBtns.add(b);
            vol.addView(b);
        }
        int cur = 0;
        for (int i = 1; i < LOUDNESS.length; i++)
            if (Math.abs(LOUDNESS[i] - narrator.musicVolume())
                    < Math.abs(LOUDNESS[cur] - narrator.musicVolume())) cur = i;
        for (int i = 0; i < levelBtns.size(); i++) ui.select(levelBtns.get(i), i == cur);
        box.addView(vol);

        box.addView(ui.label("Music"));
        List<String> ids = new java.util.ArrayList<>();
        // The null id is the "Follows the story" choice, and it sits in position 0 to match the
        // chips.
        ids.add(null);
        for (String[] m : MUSIC_PICKS) ids.add(m[0]);
        List<TextView> musicBtns = new java.util.ArrayList<>();
        LinearLayout line = null;
        for (int i = 0; i < ids.size(); i++) {
            // The first chip gets a row of its own, then rows of three start at i = 1, 4, 7 and so
            // on. The 15 picks make five full rows.
            if (i == 0 || (i - 1) % 3 == 0) {
                line = ui.row();
                line.setPadding(0, 0, 0, ui.dp(6));
                box.addView(line);
            }
            String id = ids.get(i);
            TextView b = ui.chip(i == 0 ? "Follows the story" : MUSIC_PICKS[i - 1][1], c -> {
                // Checking the switch fires its listener below as well, which turns music on again
                // and refreshes the status line.
                if (!narrator.musicOn()) {   // choosing it is turning it on
                    narrator.chooseMusic(id, true);
                    narrator.setMusicOn(true);
                    s.setChecked(true);
                } else narrator.chooseMusic(id, true);
                for (int j = 0; j < musicBtns.size(); j++)
                    ui.select(musicBtns.get(j), java.util.Objects.equals(ids.get(j), id));
            });
            ui.select(b, java.util.Objects.equals(id, narrator.musicChoice()));
            musicBtns.add(b);
            line.addView(b);
        }

        s.setOnCheckedChangeListener((b, on) -> {
            Doc shown = narrator.doc();
            // Turning music on clears the off setting for this document before switching it on.
            if (on && shown != null) narrator.setMusicOffBook(shown.id, false);
            narrator.setMusicOn(on);
            ((TextView) row.getTag()).setText(musicStatus());
        });

        android.widget.ScrollView sc = new android.widget.ScrollView(this);
        sc.addView(box);
        new AlertDialog.Builder(this)
                .setTitle("Music under the reading")
                .setView(sc)
                .setPositiveButton("Done", null)
                .show();
    }

    private static final float[] LOUDNESS = { 0.35f, 0.60f, 0.85f };
    private static final String[] LOUDNESS_NAMES = { "Soft", "Medium", "Full" };

    // Music choices: the id, then the label shown.
    private static final String[][] MUSIC_PICKS = {
            { "calm", "Calm" }, { "bedtime", "Bedtime" }, { "rain", "Rain" },
            { "fireside", "Fireside" }, { "forest", "Forest" }, { "seaside", "Seaside" },
            { "winter", "Winter" }, { "adventure", "Adventure" }, { "wonder", "Wonder" },
            { "mystery", "Mystery" }, { "suspense", "Suspense" }, { "eerie", "Eerie" },
            { "romantic", "Romantic" }, { "joyful", "Joyful" }, { "focus", "Focus" } };

    private String musicStatus() {
        if (!narrator.musicOn())
            return "Off. Quiet music that follows the story, under the voice";
        String scene = narrator.musicScene();
        if (scene != null) return "Playing: " + scene.replace('_', ' ');
        return "On. It plays while the story is read";
    }

    public final class Adapter extends BaseAdapter {
        private Adapter() {}

        @Override public int getCount() {
            // With no document open the list is empty.
            return narrator.doc() == null ? 0 : narrator.doc().sentences.size();
        }
        @Override public Object getItem(int p) { return narrator.doc().sentences.get(p); }
        @Override public long getItemId(int p) { return p; }
        @Override public View getView(int pos, View convert, ViewGroup parent) {
            // A recycled row may carry another sentence's size, typeface and highlight, so every
            // property is set again below.
            TextView t = (convert instanceof TextView) ? (TextView) convert
                    : ui.text("", 18, Ui.INK, false);
            t.setLineSpacing(0, 1.25f);
            t.setPadding(ui.dp(12), ui.dp(6), ui.dp(12), ui.dp(6));
            // Show what was written, not what is spoken.
            String raw = narrator.doc().sentences.get(pos);
            // a heading sentence starts with this marker
            boolean head = !raw.isEmpty() && raw.charAt(0) == '\ue002';
            t.setText(Narration.display(raw));
            t.setTextSize(head ? 21 : 18.5f);
            t.setTypeface(head ? Typeface.create(Typeface.SERIF, Typeface.BOLD) : Typeface.SERIF);
            // Only the sentence at the narrator's position is highlighted. notifyDataSetChanged in
            // changed() moves it.
            boolean sel = pos == narrator.position();
            t.setBackground(sel ? Ui.round(Ui.ACCENT_SOFT, ui.dp(12)) : null);
            t.setTextColor(sel ? Ui.INK : Ui.MUTED);
            return t;
        }
    }

}
