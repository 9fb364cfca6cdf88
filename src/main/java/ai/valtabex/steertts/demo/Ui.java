package ai.valtabex.steertts.demo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsetsController;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

/**
 * The app's look, built in code: the colour palette for the light or dark theme, and a factory for
 * the cards, rows, pills, chips and icons every screen is made of.
 */
final class Ui {

    /** Palette; {@link #init} switches it between light and dark. Ints, so setTextColor(int) fits. */
    static int BG, CARD, INK, MUTED, ACCENT, ACCENT_SOFT, LINE, ON_ACCENT, RED, WARN;
    static Typeface BODY = Typeface.create("sans-serif", Typeface.NORMAL);
    static boolean dark;

    static {
        palette(false);
    }

    private final Context context;
    private final float density;

    public Ui(Context context) {
        this.context = context;
        this.density = context.getResources().getDisplayMetrics().density;
    }

    /** Stored theme choice: 0 follows the system, 1 light, 2 dark. */
    public static int themePref(Context c) {
        return c.getSharedPreferences("ui", Context.MODE_PRIVATE).getInt("theme", 0);
    }

    public static void setThemePref(Context c, int pref) {
        c.getSharedPreferences("ui", Context.MODE_PRIVATE).edit().putInt("theme", pref).apply();
    }

    /** Picks the palette for the theme choice; call before building any view. */
    public static void init(Context c) {
        int pref = themePref(c);
        dark = pref == 2 || pref == 0 && (c.getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
        palette(dark);
        if (c instanceof Activity) {
            Window w = ((Activity) c).getWindow();
            w.setBackgroundDrawable(new ColorDrawable(BG));
            // Dark bar icons on the light palette, light ones on the dark palette.
            // Asked of the decor view: the window's own controller needs the decor made first.
            WindowInsetsController bars = Build.VERSION.SDK_INT >= 30
                    ? w.getDecorView().getWindowInsetsController() : null;
            if (bars != null) {
                int light = WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
                        | WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS;
                bars.setSystemBarsAppearance(dark ? 0 : light, light);
            }
        }
    }

    private static void palette(boolean dark) {
        if (dark) {
            BG = 0xFF0F1513; CARD = 0xFF1A2320; INK = 0xFFE7EEEB; MUTED = 0xFF98A6A1;
            ACCENT = 0xFF5ED3AF; ACCENT_SOFT = 0xFF1D3A31; LINE = 0xFF2B3632;
            ON_ACCENT = 0xFF00372A; RED = 0xFFFF6B7A; WARN = 0xFFFFB4AB;
        } else {
            BG = 0xFFF3F6F5; CARD = 0xFFFFFFFF; INK = 0xFF13201C; MUTED = 0xFF5D6B66;
            ACCENT = 0xFF0E7C63; ACCENT_SOFT = 0xFFDCF0E9; LINE = 0xFFE1E7E5;
            ON_ACCENT = 0xFFFFFFFF; RED = 0xFFD7374A; WARN = 0xFFB3261E;
        }
    }

    public int dp(float v) {
        return Math.round(v * density);
    }

    // ---- layout ----

    public static LinearLayout.LayoutParams matchWrap() {
        return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public static LinearLayout.LayoutParams weight(float w) {
        return new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, w);
    }

    /** Takes the spare width of a row, pushing what follows to the end. */
    public static LinearLayout.LayoutParams spacer() {
        return new LinearLayout.LayoutParams(0, 0, 1f);
    }

    public static Drawable round(int color, int radiusPx) {
        GradientDrawable d = new GradientDrawable();
        d.setColor(color);
        d.setCornerRadius(radiusPx);
        return d;
    }

    public LinearLayout column() {
        LinearLayout l = new LinearLayout(context);
        l.setOrientation(LinearLayout.VERTICAL);
        return l;
    }

    public LinearLayout row() {
        LinearLayout l = new LinearLayout(context);
        l.setOrientation(LinearLayout.HORIZONTAL);
        l.setGravity(Gravity.CENTER_VERTICAL);
        return l;
    }

    /** A rounded panel, full width, spaced from the one above. */
    public LinearLayout card() {
        LinearLayout c = column();
        c.setBackground(round(CARD, dp(22)));
        c.setPadding(dp(18), dp(14), dp(18), dp(14));
        LinearLayout.LayoutParams lp = matchWrap();
        lp.topMargin = dp(12);
        c.setLayoutParams(lp);
        return c;
    }

    public View divider() {
        View v = new View(context);
        v.setBackgroundColor(LINE);
        v.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                Math.max(1, dp(1))));
        return v;
    }

    public View chevron() {
        TextView t = text("\u203a", 24, MUTED, false);
        t.setPadding(dp(10), 0, dp(2), 0);
        t.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        return t;
    }

    // ---- text ----

    public TextView text(String s, float sp, int color, boolean bold) {
        TextView t = new TextView(context);
        t.setText(s);
        t.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        t.setTextColor(color);
        t.setTypeface(BODY, bold ? Typeface.BOLD : Typeface.NORMAL);
        return t;
    }

    /** The small title at the top of a card. */
    public TextView label(String s) {
        TextView t = text(s, 13, ACCENT, true);
        t.setLetterSpacing(0.04f);
        t.setPadding(0, dp(2), 0, dp(6));
        return t;
    }

    /** A heading between cards. */
    public TextView section(String s) {
        TextView t = text(s, 18, INK, true);
        t.setPadding(dp(4), dp(22), dp(4), dp(4));
        if (Build.VERSION.SDK_INT >= 28) ApiHelper.markAsHeading(t);
        return t;
    }

    /** A screen's title, with an optional line under it. */
    public View header(String title, String sub) {
        LinearLayout col = column();
        col.setPadding(0, 0, 0, dp(8));
        TextView t = text(title, 28, INK, true);
        if (Build.VERSION.SDK_INT >= 28) ApiHelper.markAsHeading(t);
        col.addView(t);
        if (sub != null) {
            TextView s = text(sub, 15, MUTED, false);
            s.setPadding(0, dp(8), 0, 0);
            col.addView(s);
        }
        return col;
    }

    /** A screen's title with the settings button at the end. */
    public ViewGroup topBar(String title, View.OnClickListener settings) {
        LinearLayout bar = row();
        bar.setPadding(dp(4), 0, 0, dp(4));
        TextView t = text(title, 28, INK, true);
        if (Build.VERSION.SDK_INT >= 28) ApiHelper.markAsHeading(t);
        bar.addView(t, weight(1));
        bar.addView(icon(R.drawable.ic_settings, "Settings", 48, false, settings));
        return bar;
    }

    // ---- controls ----

    /** A rounded button: filled with the accent when primary, soft otherwise. */
    public TextView pill(String s, boolean primary, View.OnClickListener click) {
        TextView t = text(s, 15, primary ? ON_ACCENT : ACCENT, true);
        t.setGravity(Gravity.CENTER);
        t.setMinHeight(dp(48));
        t.setPadding(dp(20), dp(10), dp(20), dp(10));
        t.setBackground(round(primary ? ACCENT : ACCENT_SOFT, dp(24)));
        t.setFocusable(true);
        if (click != null) t.setOnClickListener(click);
        return t;
    }

    /** A small choice button; {@link #select} lights it. */
    public TextView chip(String s, View.OnClickListener click) {
        TextView t = text(s, 14, INK, false);
        t.setGravity(Gravity.CENTER);
        t.setMinHeight(dp(40));
        t.setPadding(dp(14), dp(8), dp(14), dp(8));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.rightMargin = dp(8);
        t.setLayoutParams(lp);
        t.setFocusable(true);
        select(t, false);
        if (click != null) t.setOnClickListener(click);
        return t;
    }

    public void select(TextView chip, boolean on) {
        GradientDrawable d = new GradientDrawable();
        d.setCornerRadius(dp(20));
        d.setColor(on ? ACCENT : CARD);
        if (!on) d.setStroke(Math.max(1, dp(1)), LINE);
        chip.setBackground(d);
        chip.setTextColor(on ? ON_ACCENT : INK);
        chip.setSelected(on);
    }

    public Switch toggle(boolean on) {
        Switch s = new Switch(context);
        s.setChecked(on);
        int[][] states = {{android.R.attr.state_checked}, {}};
        s.setThumbTintList(new ColorStateList(states, new int[]{ACCENT, dark ? MUTED : CARD}));
        s.setTrackTintList(new ColorStateList(states, new int[]{ACCENT, MUTED}));
        return s;
    }

    /** A drawable tinted with one colour, sizeDp square. */
    public ImageView img(int res, int color, float sizeDp) {
        ImageView v = new ImageView(context);
        v.setImageResource(res);
        v.setImageTintList(ColorStateList.valueOf(color));
        v.setScaleType(ImageView.ScaleType.FIT_CENTER);
        v.setLayoutParams(new LinearLayout.LayoutParams(dp(sizeDp), dp(sizeDp)));
        return v;
    }

    /** An icon button; filled puts it on an accent circle. */
    public ImageView icon(int res, String desc, int sizeDp, boolean filled,
                          View.OnClickListener click) {
        ImageView v = img(res, filled ? ON_ACCENT : INK, sizeDp);
        int pad = dp(sizeDp * (filled ? 0.28f : 0.24f));
        v.setPadding(pad, pad, pad, pad);
        if (filled) v.setBackground(round(ACCENT, dp(sizeDp / 2f)));
        v.setContentDescription(desc);
        v.setFocusable(true);
        v.setOnClickListener(click);
        return v;
    }

    /** An icon on a coloured circle, for decoration. */
    public ImageView badge(int res, int bg, int fg, int sizeDp) {
        ImageView v = img(res, fg, sizeDp);
        int pad = dp(sizeDp * 0.25f);
        v.setPadding(pad, pad, pad, pad);
        v.setBackground(round(bg, dp(sizeDp / 2f)));
        v.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        return v;
    }

    /** An icon over a short word, as one button. */
    public View action(int res, String s, View.OnClickListener click) {
        LinearLayout col = column();
        col.setGravity(Gravity.CENTER_HORIZONTAL);
        col.setPadding(0, dp(6), 0, dp(6));
        col.addView(badge(res, ACCENT_SOFT, ACCENT, 52));
        TextView t = text(s, 13, INK, true);
        t.setPadding(0, dp(6), 0, 0);
        col.addView(t);
        col.setFocusable(true);
        col.setContentDescription(s);
        col.setOnClickListener(click);
        return col;
    }

    /** A thin bar filled to the given fraction. */
    public View progress(float fraction) {
        float f = Math.max(0f, Math.min(1f, fraction));
        LinearLayout track = row();
        track.setBackground(round(LINE, dp(3)));
        View fill = new View(context);
        fill.setBackground(round(ACCENT, dp(3)));
        track.addView(fill, new LinearLayout.LayoutParams(0, dp(6), f));
        track.addView(new View(context), new LinearLayout.LayoutParams(0, dp(6), 1f - f));
        track.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        return track;
    }

    /**
     * A title over a subtitle, then the trailing view (a switch, a chevron or nothing). The row's
     * tag is the subtitle TextView, so callers can change the second line later.
     */
    public LinearLayout settingRow(String title, String sub, View trailing,
                                   View.OnClickListener click) {
        LinearLayout row = row();
        row.setMinimumHeight(dp(56));
        row.setPadding(0, dp(10), 0, dp(10));
        LinearLayout words = column();
        words.addView(text(title, 16, INK, false));
        TextView subtitle = text(sub, 13, MUTED, false);
        subtitle.setPadding(0, dp(2), dp(8), 0);
        words.addView(subtitle);
        row.addView(words, weight(1));
        if (trailing != null) row.addView(trailing);
        row.setTag(subtitle);
        if (click != null) row.setOnClickListener(click);
        return row;
    }

    /** A modal card saying something is on its way; the caller dismisses it. */
    public static Dialog busy(Activity activity, String message, View cover) {
        Ui ui = new Ui(activity);
        LinearLayout box = ui.row();
        box.setBackground(round(CARD, ui.dp(24)));
        box.setPadding(ui.dp(22), ui.dp(20), ui.dp(22), ui.dp(20));
        if (cover != null) {
            box.addView(cover, new LinearLayout.LayoutParams(ui.dp(40), ui.dp(60)));
        } else {
            box.addView(new ProgressBar(activity),
                    new LinearLayout.LayoutParams(ui.dp(36), ui.dp(36)));
        }
        TextView t = ui.text(message, 15.5f, INK, false);
        t.setPadding(ui.dp(16), 0, 0, 0);
        t.setAccessibilityLiveRegion(View.ACCESSIBILITY_LIVE_REGION_POLITE);
        box.addView(t, weight(1));
        Dialog d = new Dialog(activity);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(box);
        d.setCancelable(false);
        if (d.getWindow() != null) {
            d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        d.show();
        return d;
    }

    /** Level bars that move while something plays and lie low otherwise. */
    public static final class Bars extends View {
        private static final int N = 4;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private boolean playing;
        private long start;

        public Bars(Context c, int color) {
            super(c);
            paint.setColor(color);
            setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
        }

        public void play(boolean on) {
            if (on && !playing) start = SystemClock.uptimeMillis();
            playing = on;
            invalidate();
        }

        @Override protected void onDraw(Canvas canvas) {
            float w = getWidth(), h = getHeight();
            // N bars two gaps wide with one gap between them fill the width.
            float gap = w / (3 * N - 1), bar = 2 * gap;
            float t = (SystemClock.uptimeMillis() - start) / 1000f;
            for (int i = 0; i < N; i++) {
                float level = playing
                        ? 0.55f + 0.45f * (float) Math.sin(t * (7f + 2.3f * i) + 1.7f * i)
                        : 0.2f;
                float bh = Math.max(bar, h * level);
                float x = i * (bar + gap), top = (h - bh) / 2;
                canvas.drawRoundRect(x, top, x + bar, top + bh, bar / 2, bar / 2, paint);
            }
            if (playing) postInvalidateOnAnimation();
        }
    }

    /** A feature tile: an icon, a title and a status line, lit while the feature is on. */
    public static final class Tile {
        public final View root;
        private final Ui ui;
        private final String title;
        private final ImageView badge;
        private final TextView status;

        public Tile(Ui ui, int icon, String title) {
            this.ui = ui;
            this.title = title;
            LinearLayout box = ui.column();
            box.setPadding(ui.dp(16), ui.dp(16), ui.dp(16), ui.dp(16));
            badge = ui.badge(icon, LINE, MUTED, 40);
            box.addView(badge);
            TextView name = ui.text(title, 15, INK, true);
            name.setPadding(0, ui.dp(12), 0, 0);
            box.addView(name);
            status = ui.text("", 13, MUTED, false);
            status.setPadding(0, ui.dp(4), 0, 0);
            box.addView(status);
            box.setFocusable(true);
            root = box;
            set(false, "");
        }

        public void set(boolean on, String text) {
            root.setBackground(round(on ? ACCENT_SOFT : CARD, ui.dp(22)));
            badge.setBackground(round(on ? ACCENT : LINE, ui.dp(20)));
            badge.setImageTintList(ColorStateList.valueOf(on ? ON_ACCENT : MUTED));
            status.setText(text);
            status.setTextColor(on ? ACCENT : MUTED);
            root.setContentDescription(title + ", " + (on ? "on" : "off") + ". " + text);
        }
    }
}
