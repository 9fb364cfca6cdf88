/*
 * Builds and keeps in sync a screen for trying, choosing and shaping a text-to-speech voice. Every
 * control reads from and writes straight into the one Style object returned by host.base(), then
 * calls host.saveBase() and host.preview(). build() must run before anything else: it creates the
 * views and fills the parallel lists (chips, bars, control names) that later methods index by
 * position, then calls refresh() to push the stored values into the controls. showCurrent() and
 * fillList() clear their containers and rebuild them from scratch, so they can be called again
 * after any change. Sliders write into the style while they are dragged and save and preview only
 * when released.
 */
package ai.valtabex.steertts.demo;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The Voices screen: a card to type and hear a line, the voice in use, style
 * and delivery controls, a row of featured voices and a filterable list of all
 * voices.
 */
final class VoicesScreen {

    /**
     * Callbacks the screen needs from its owner: the saved base style, saving,
     * previewing and stopping playback.
     */
    public interface Host {
        /**
         * Called from the button in the top bar that build() adds.
         */
        void openSettings();

        /**
         * Returns the shared mutable style that every control edits in place; saveBase() takes no
         * argument, so edits persist only if it saves this same object.
         */
        Style base();

        void saveBase();

        /**
         * Receives the text to speak and the style to speak it in; callers pass the base style
         * itself, a copy of it, or a styled result.
         */
        void preview(String text, Style detail);

        void stop();

        /**
         * Receives the status line once, while tryCard() builds the Speak and Stop row.
         */
        void status(TextView line);
    }

    private final Activity activity;
    private final Ui ui;
    /**
     * Voice catalogue and favourites store, used for the featured row, the filtered list and the
     * star toggles.
     */
    private final Voices voices;
    private final VoicesScreen.Host host;

    /**
     * Holds one chip per FILTERS entry in the same order, so fillList() can highlight by index.
     */
    private final List<TextView> filterChips = new ArrayList<>();
    /**
     * Holds one chip per Style.STYLES entry in the same order; showStyle() relies on that order.
     */
    private final List<TextView> styleChips = new ArrayList<>();
    /**
     * Emptied and refilled by showCurrent() whenever the chosen voice or style changes.
     */
    private LinearLayout currentCard;
    private LinearLayout list;
    /**
     * Stays null until build() creates the pill, which is why fillList() checks for null before
     * touching it.
     */
    private TextView more;
    private EditText input;
    private SeekBar speed;
    private TextView speedVal;
    private Switch contextual;
    /**
     * When false the list stops at SHOWN rows; the "more" pill flips it.
     */
    private boolean showAll;
    /**
     * Label of the active filter chip; it starts at "All", which matches every voice.
     */
    private String filter = "All";

    public VoicesScreen(Activity activity, Ui ui, VoicesScreen.Host host) {
        this.activity = activity;
        this.ui = ui;
        this.host = host;
        this.voices = Voices.get(activity);
    }

    public View build() {
        LinearLayout page = ui.column();
        page.setPadding(ui.dp(18), ui.dp(14), ui.dp(18), ui.dp(28));
        page.addView(ui.topBar("Voices", b -> host.openSettings()));

        // currentCard is assigned inline so showCurrent() can fill it later; it stays empty until
        // refresh() runs at the end of build().
        page.addView(tryCard());
        page.addView(currentCard = ui.card());
        page.addView(styleCard());
        page.addView(deliveryCard());

        page.addView(ui.section("Choose a voice"));
        HorizontalScrollView featured = new HorizontalScrollView(activity);
        featured.setHorizontalScrollBarEnabled(false);
        LinearLayout row = ui.row();
        for (Voices.Voice v : voices.featured()) {
            row.addView(featuredCard(v));
        }
        row.setGravity(Gravity.TOP);
        row.setPadding(0, 0, 0, ui.dp(10));
        featured.setClipToPadding(false);
        featured.addView(row);
        page.addView(featured);

        // Filter chips narrow the voice list below.
        HorizontalScrollView chips = new HorizontalScrollView(activity);
        chips.setHorizontalScrollBarEnabled(false);
        LinearLayout chipRow = ui.row();
        // Each chip stores its own label as the filter and rebuilds the list; the chips are added
        // in FILTERS order, which fillList() depends on.
        for (final String f : FILTERS) {
            TextView chip = ui.chip(f, v -> {
                filter = f;
                fillList();
            });
            filterChips.add(chip);
            chipRow.addView(chip);
        }
        chips.addView(chipRow);
        page.addView(chips);

        LinearLayout listCard = ui.card();
        listCard.addView(list = ui.column());
        page.addView(listCard);

        // Starts with empty text because fillList() sets both its label and its visibility.
        more = ui.pill("", false, v -> {
            showAll = !showAll;
            fillList();
        });
        LinearLayout.LayoutParams mp = Ui.matchWrap();
        mp.topMargin = ui.dp(10);
        page.addView(more, mp);

        // Must come after every view above exists, since refresh() writes to the speed bar, the
        // style bars, the toggle and the "more" pill.
        refresh();
        ScrollView scroll = new ScrollView(activity);
        scroll.addView(page);
        return scroll;
    }

    /**
     * Chip labels; matches() compares against these exact strings, including the star in the
     * Favourites label.
     */
    private static final String[] FILTERS = {
            "All", "Female", "Male", "\u2605 Favourites", "Deep", "Warm", "Bright", "Relaxed", "Brisk"
    };

    /**
     * Row cap for the collapsed list; the "more" pill appears only when more voices than this
     * match.
     */
    private static final int SHOWN = 12;

    /**
     * Maps a filter label to one voice attribute: gender for Female/Male, pitch low/mid/high for
     * Deep/Warm/Bright, pace slow/fast for Relaxed/Brisk, or the favourites store.
     */
    private boolean matches(Voices.Voice v, String f) {
        return switch (f) {
            case "Female" -> "female".equals(v.gender);
            case "Male" -> "male".equals(v.gender);
            case "Deep" -> "low".equals(v.pitch);
            case "Warm" -> "mid".equals(v.pitch);
            case "Bright" -> "high".equals(v.pitch);
            case "Relaxed" -> "slow".equals(v.pace);
            case "Brisk" -> "fast".equals(v.pace);
            case "\u2605 Favourites" -> voices.isFavourite(v.id);
            // "All", and any label not listed above, lets every voice through.
            default -> true;
        };
    }

    /**
     * Rebuilds the voice list for the current filter, marks the selected voice, and updates the
     * "more" pill; it needs build() to have filled filterChips, which is indexed here in FILTERS
     * order.
     */
    private void fillList() {
        for (int i = 0; i < FILTERS.length; i++) {
            ui.select(filterChips.get(i), FILTERS[i].equals(filter));
        }
        list.removeAllViews();
        String current = currentId();
        // total counts every match, while shown counts only the rows drawn. With 30 matches and
        // showAll false, 12 rows are drawn and the pill reads "Show all 30 voices".
        int shown = 0, total = 0;
        for (Voices.Voice v : voices.all()) {
            if (!matches(v, filter)) {
                continue;
            }
            total++;
            // Once the cap is reached the loop keeps going, so total still counts the rest.
            if (!showAll && shown >= SHOWN) {
                continue;
            }
            // Adds a divider before every row except the first, so n rows get n − 1 dividers.
            if (shown++ > 0) {
                list.addView(ui.divider());
            }
            list.addView(row(v, v.id.equals(current)));
        }
        // Shown when nothing matches, for example the Favourites filter before any voice has a
        // star.
        if (shown == 0) {
            list.addView(ui.text("No voices here yet. Tap \u2606 on a voice to keep it in Favourites.",
                    14, Ui.MUTED, false));
        }
        // With 12 or fewer matches the pill is hidden, whatever showAll is.
        if (more != null) {
            more.setVisibility(total > SHOWN ? View.VISIBLE : View.GONE);
            more.setText(showAll ? "Show fewer" : "Show all " + total + " voices");
        }
    }

    /**
     * Pushes the stored style into every control. Setting progress in code fires the listeners
     * with user=false, which updates the value labels without writing back to the style.
     */
    public void refresh() {
        showCurrent();
        fillList();
        showStyle();
        Style a = host.base();
        // Inverse of the speed listener's mapping: pace 1.10 gives round(0.4 × 20) = 8, and 8 maps
        // back to 0.7 + 8/20 = 1.10.
        speed.setProgress(Math.round((a.pace - .7f) * 20f));
        for (int i = 0; i < bars.size(); i++) {
            // bars and barControls were filled together in control(), so index i names the control
            // that bar i shows.
            bars.get(i).setProgress(progressOf(zOf(a, barControls.get(i))));
        }
        // Android fires the toggle's change listener when this changes its state, and that
        // listener saves the style.
        contextual.setChecked(a.contextual);
    }

    // ---- try ----

    private final List<String> barControls = new ArrayList<>();

    /**
     * Builds the card where the user types a line, hears it in each preset or through the
     * contextual styler, and stops playback.
     */
    private View tryCard() {
        LinearLayout card = ui.card();
        card.setPadding(ui.dp(18), ui.dp(16), ui.dp(18), ui.dp(16));

        input = new EditText(activity);
        input.setText("Hi! I'm Steer, a voice that runs entirely on your phone."
                + " No internet needed.");
        input.setTextSize(16);
        input.setTextColor(Ui.INK);
        input.setHintTextColor(Ui.MUTED);
        input.setHint("Type anything to hear it");
        input.setMinLines(2);
        input.setMaxLines(4);
        input.setGravity(Gravity.TOP);
        input.setBackground(Ui.round(Ui.BG, ui.dp(16)));
        input.setPadding(ui.dp(14), ui.dp(12), ui.dp(14), ui.dp(12));
        card.addView(input, Ui.matchWrap());

        HorizontalScrollView presets = new HorizontalScrollView(activity);
        presets.setHorizontalScrollBarEnabled(false);
        LinearLayout row = ui.row();
        row.setPadding(0, ui.dp(10), 0, 0);
        // One tap to hear the typed line in each preset.
        for (final String p : Style.PRESETS) {
            // Each preset chip speaks the typed line with the result of host.base().preset(p) and
            // never calls saveBase().
            row.addView(ui.chip(p, v -> {
                // Text that is empty or only whitespace after trimming does nothing.
                String text = input.getText().toString().trim();
                if (!text.isEmpty()) {
                    host.preview(text, host.base().preset(p));
                }
            }));
        }
        presets.addView(row);
        card.addView(presets);

        LinearLayout actions = ui.row();
        actions.setPadding(0, ui.dp(10), 0, 0);
        TextView status = ui.text("", 12.5f, Ui.MUTED, false);
        // A polite live region makes accessibility services announce status changes the host
        // writes here.
        status.setAccessibilityLiveRegion(View.ACCESSIBILITY_LIVE_REGION_POLITE);
        // Hands this line to the host, which owns its text from then on.
        host.status(status);
        actions.addView(status, Ui.weight(1));
        // -2 is WRAP_CONTENT for both width and height.
        LinearLayout.LayoutParams right = new LinearLayout.LayoutParams(-2, -2);
        right.rightMargin = ui.dp(8);
        actions.addView(ui.pill("Stop",false, v -> {
            host.stop();
        }), right);
        actions.addView(ui.pill("Speak", true, v -> {
            String text = input.getText().toString().trim();
            if (!text.isEmpty()) {
                // Typed lines go through the contextual styler on a copy of the
                // base style, so the saved style is left untouched.
                host.preview(text, ContextStyler.decide(activity, host.base().copy(),
                        text, activity.getPackageName()));
            }
        }));
        card.addView(actions, Ui.matchWrap());
        return card;
    }

    // ---- the voice in use ----

    private void showCurrent() {
        // Redraws the "Your voice" card from currentId(); it is cleared first, so repeated calls
        // do not stack views.
        currentCard.removeAllViews();
        String id = currentId();
        Voices.Voice v = voices.voice(id);
        currentCard.addView(ui.label("Your voice"));
        LinearLayout row = ui.row();
        LinearLayout describe = ui.column();
        // If the stored id is not in the catalogue, the raw id is shown as the name and the
        // description line is left empty.
        describe.addView(ui.text(v != null ? v.name : id, 26, Ui.INK, true));
        describe.addView(ui.text(v != null ? v.gender() + " \u00b7 " + v.describe()
                + " \u00b7 " + host.base().preset : "",
                14, Ui.MUTED, false));
        row.addView(describe, Ui.weight(1));
        // This button passes the base style itself to ContextStyler.decide, while the Speak button
        // passes a copy.
        row.addView(ui.icon(R.drawable.ic_play, "Preview your voice", 52, true, v2 -> {
            host.preview("Hi, this is how I sound. Is this the voice you want?",
                    ContextStyler.decide(activity, host.base(),
                            "Hi, this is how I sound. Is this the voice you want?",
                            activity.getPackageName()));
        }));
        currentCard.addView(row);
    }

    /**
     * Turns the stored voice value into a catalogue id: null or "female" gives FEATURED[0], "male"
     * gives FEATURED[1], and any other value is used as it is.
     */
    private String currentId() {
        String stored = host.base().voice;
        return stored == null || "female".equals(stored)
                ? Voices.FEATURED[0] : ("male".equals(stored) ? Voices.FEATURED[1] : stored);
    }

    // ---- featured voices ----

    private View featuredCard(final Voices.Voice v) {
        // A fixed-width (150dp) card for the horizontal featured row; its spoken description tells
        // accessibility users that a double tap selects the voice.
        LinearLayout card = ui.column();
        card.setBackground(Ui.round(Ui.CARD, ui.dp(18)));
        card.setPadding(ui.dp(14), ui.dp(12), ui.dp(10), ui.dp(12));
        LinearLayout.LayoutParams width = new LinearLayout.LayoutParams(ui.dp(150), -2);
        width.rightMargin = ui.dp(10);
        width.topMargin = ui.dp(6);
        card.setLayoutParams(width);

        LinearLayout head = ui.row();
        head.addView(ui.text(v.name, 18, Ui.INK, true), Ui.weight(1));
        // The play button previews without committing; tapping the card itself
        // selects the voice.
        head.addView(ui.icon(R.drawable.ic_play, "Preview " + v.name, 44, false,
                b -> previewVoice(v)));
        card.addView(head);
        card.addView(ui.text(v.gender() + "\n" + v.describe(), 12.5f, Ui.MUTED, false));
        // Selecting saves right away, unlike the play icon, which only previews.
        card.setOnClickListener(v2 -> select(v.id));
        card.setContentDescription(v.name + ", " + v.gender() + ", " + v.describe()
                + ". Double tap to use this voice.");
        return card;
    }

    // ---- style ----

    private void showStyle() {
        // Highlights the chip whose label equals the base style's preset; after a slider drag the
        // preset is "Custom", so no chip is highlighted.
        String active = host.base().preset;
        for (int i = 0; i < Style.STYLES.length; i++) {
            ui.select(styleChips.get(i), Style.STYLES[i].equals(active));
        }
    }

    /**
     * Each row holds a control key as named in SteerTTS.CONTROLS, a display name, then the labels
     * for the left and right ends.
     */
    private static final String[][] MAIN = {
        {"f0_med", "Pitch", "Lower", "Higher"},
        {"f0_iqr", "Expressiveness", "Flatter", "Livelier"},
        {"loud",   "Loudness",        "Softer", "Louder"},
        {"f0_end", "Endings",         "Fall",   "Rise"},
    };
    /**
     * Same layout as MAIN; these rows go into the collapsible Advanced section.
     */
    private static final String[][] ADVANCED = {
        {"rate",     "Speaking rate", "Slower",   "Faster"},
        {"tilt",     "Brightness",    "Darker",   "Brighter"},
        {"h1h2",     "Breathiness",   "Pressed",  "Breathy"},
        {"centroid", "Timbre",        "Duller",   "Sharper"},
        {"pause",    "Pauses",        "Fewer",    "More"},
        {"voiced",   "Voicing",       "Less",     "More"},
        {"flat",     "Steadiness",    "Varied",   "Steady"},
        {"cpps",     "Clarity",       "Rougher",  "Clearer"},
    };

    /**
     * Parallel to barValues and barControls; every control() call appends to all three, so one
     * index refers to the same slider in each.
     */
    private final List<SeekBar> bars = new ArrayList<>();
    private final List<TextView> barValues = new ArrayList<>();
    /**
     * Slider resolution: progress runs 0..60 across z from -3 to +3, which is 0.1 per step with
     * the centre at 30.
     */
    static final int STEPS = 60;

    /**
     * Builds one style slider, registers it in the parallel lists, and wires it to write its
     * control value into the base style.
     */
    private View control(final String[] spec) {
        final SeekBar bar = new SeekBar(activity);
        bar.setMax(STEPS);
        bar.setContentDescription(spec[1] + ", from " + spec[2].toLowerCase(Locale.ROOT)
                + " to " + spec[3].toLowerCase(Locale.ROOT));
        final TextView shown = ui.text("", 13, Ui.MUTED, false);
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override public void onProgressChanged(SeekBar s, int value, boolean user) {
                // Maps progress to z = value × 6 / 60 − 3, so 0 gives −3.0, 30 gives 0.0 and 45
                // gives +1.5.
                float z = value * 2f * 3f / STEPS - 3f;
                shown.setText(String.format(Locale.US, "%+.1f", z));
                if (user) {
                    // Only the centre step falls within 0.05 of zero, so it is stored as exactly
                    // 0; every other value passes through setZ's clamp.
                    setZ(host.base(), spec[0], Math.abs(z) < 0.05f ? 0f : z);
                }
            }
            @Override public void onStartTrackingTouch(SeekBar s) { }
            @Override public void onStopTrackingTouch(SeekBar s) {
                // Manual sound shaping departs from any named style; saying so
                // keeps the presets chip row honest.
                host.base().preset = "Custom";
                // Saving and previewing happen once per release, not on every progress tick.
                changedControl();
                showStyle();
            }
        });
        bars.add(bar);
        barValues.add(shown);
        barControls.add(spec[0]);
        return sliderRow(spec[1], bar, shown, spec[2], spec[3]);
    }

    /** After a sound adjustment: save it and play it back immediately. */
    private void changedControl() {
        // Saves the edited base style, redraws the current-voice card because the preset text may
        // have changed, then speaks a fixed line through ContextStyler.
        host.saveBase();
        showCurrent();
        host.preview("Hi, this is how I sound. Is this the voice you want?",
                ContextStyler.decide(activity, host.base(),
                        "Hi, this is how I sound. Is this the voice you want?",
                        activity.getPackageName()));
    }

    /**
     * Inverse of the listener's mapping: z = 1.5 gives round(4.5 / 6 × 60) = 45, and z = 0 gives
     * 30.
     */
    private static int progressOf(float z) {
        return Math.round((z + 3f) / 6f * STEPS);
    }

    /**
     * Commits a voice: writes its id into the base style, saves it, redraws the current card and
     * the list so the check mark moves, then previews with a copy of the base style.
     */
    private void select(String id) {
        host.base().voice = id;
        host.saveBase();
        showCurrent();
        fillList();
        Voices.Voice v = voices.voice(id);
        host.preview("Hi, I'm " + (v != null ? v.name : "your new voice")
                + ". This is how I sound.", host.base().copy());
    }

    /**
     * Speaks a sample in another voice by changing the voice id on a copy, so the base style keeps
     * its voice and nothing is saved.
     */
    private void previewVoice(Voices.Voice v) {
        Style a = host.base().copy();
        a.voice = v.id;
        host.preview("Hi, I'm " + v.name + ". This is how I sound.", a);
    }

    /**
     * Builds one list row; on marks the selected voice with a check mark, an accent-coloured title
     * and "selected" in its spoken description.
     */
    private View row(final Voices.Voice v, boolean on) {
        LinearLayout row = ui.settingRow((on ? "\u2713  " : "") + v.name,
                v.gender() + " \u00b7 " + v.describe(), null, c -> select(v.id));
        row.setContentDescription(v.name + ", " + v.gender() + ", " + v.describe()
                + (on ? ", selected" : ""));
        // The star toggles the voice in the Favourites filter.
        final TextView heart = ui.text(voices.isFavourite(v.id) ? "\u2605" : "\u2606", 24,
                voices.isFavourite(v.id) ? Ui.RED : Ui.MUTED, false);
        heart.setGravity(Gravity.CENTER);
        heart.setMinWidth(ui.dp(48));
        heart.setMinHeight(ui.dp(48));
        heart.setContentDescription(voices.isFavourite(v.id)
                ? "Remove from favourites" : "Add to favourites");
        // Only this star is updated; the list is not rebuilt, so under the Favourites filter an
        // unstarred voice stays visible until fillList() runs again.
        heart.setOnClickListener(h -> {
            voices.toggleFavourite(v.id);
            boolean nowOn = voices.isFavourite(v.id);
            heart.setText(nowOn ? "\u2605" : "\u2606");
            heart.setTextColor(nowOn ? Ui.RED : Ui.MUTED);
            heart.setContentDescription(nowOn ? "Remove from favourites" : "Add to favourites");
        });
        // Preview *without* committing: clicking the row selects it, so the
        // preview needs its own button.
        View play = ui.icon(R.drawable.ic_play, "Preview " + v.name, 44, false,
                p -> previewVoice(v));
        row.addView(play);
        row.addView(heart);
        // Relies on settingRow's first child being a LinearLayout whose first child is the title
        // TextView.
        if (on) {
            ((TextView) ((LinearLayout) row.getChildAt(0)).getChildAt(0)).setTextColor(Ui.ACCENT);
        }
        return row;
    }

    /**
     * A section label with extra top padding.
     */
    private TextView section(String title) {
        TextView t = ui.label(title);
        t.setPadding(ui.dp(4), ui.dp(18), 0, 0);
        return t;
    }

    /**
     * Lays out a slider as a header (name on the left, live value on the right), the bar, and the
     * two end labels under it.
     */
    private LinearLayout sliderRow(String name, SeekBar bar, TextView shown,
                                   String left, String right) {
        LinearLayout col = ui.column();
        col.setPadding(0, ui.dp(6), 0, ui.dp(2));
        LinearLayout head = ui.row();
        head.addView(ui.text(name, 15, Ui.INK, true), Ui.weight(1));
        head.addView(shown);
        col.addView(head);
        col.addView(bar);
        LinearLayout ends = ui.row();
        ends.addView(ui.text(left, 12, Ui.MUTED, false), Ui.weight(1));
        ends.addView(ui.text(right, 12, Ui.MUTED, false));
        col.addView(ends);
        return col;
    }

    // ---- style and delivery cards ----

    private View styleCard() {
        // Builds the preset chips in two rows; picking one overwrites the base style's settings
        // with that preset, saves, and previews.
        LinearLayout card = ui.card();
        card.addView(ui.label("Style"));
        LinearLayout a = ui.row();
        LinearLayout b = ui.row();
        for (int i = 0; i < Style.STYLES.length; i++) {
            final String s = Style.STYLES[i];
            TextView chip = ui.chip(s, v -> {
                // picked is the shared base style itself, so applyPreset changes the saved values
                // in place.
                Style picked = host.base();
                // Picking a style applies its preset to the saved base style.
                picked.applyPreset(s);
                host.saveBase();
                showStyle();
                host.preview("Hi, this is how I sound. Is this the voice you want?",
                        ContextStyler.decide(activity, picked,
                                "Hi, this is how I sound. Is this the voice you want?",
                                activity.getPackageName()));
            });
            LinearLayout.LayoutParams p = Ui.weight(1);
            p.rightMargin = ui.dp(6);
            chip.setLayoutParams(p);
            // The first four styles go in the top row and the rest in the second; each chip has
            // weight 1, so chips share their row's width equally.
            styleChips.add(chip);
            (i < 4 ? a : b).addView(chip);
        }
        a.setPadding(0, ui.dp(8), 0, ui.dp(2));
        b.setPadding(0, ui.dp(6), 0, ui.dp(2));
        card.addView(a, Ui.matchWrap());
        card.addView(b, Ui.matchWrap());
        return card;
    }

    /**
     * Builds the speed slider, the main and advanced style sliders, the contextual toggle, and the
     * Reset and Preview buttons.
     */
    private View deliveryCard() {
        LinearLayout card = ui.card();
        card.addView(ui.label("Delivery"));

        // Speed is a plain slider: one drag across "slower ... faster", from
        // 0.70x to 1.60x in steps of 0.05x.
        speed = new SeekBar(activity);
        // 0.90 × 20 = 18 steps of 0.05 × each, so progress 0 is 0.70 × and 18 is 1.60 ×.
        speed.setMax(Math.round((1.6f - 0.7f) * 20f));
        speed.setContentDescription("Speed");
        speedVal = ui.text("", 13, Ui.MUTED, false);
        speed.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override public void onProgressChanged(SeekBar s, int value, boolean user) {
                float pace = .7f + value / 20f;
                speedVal.setText(String.format(Locale.US, "%.2f\u00d7", pace));
                if (user) {
                    // Pace is written while the user drags and saved on release; code-driven
                    // changes only update the label.
                    host.base().pace = pace;
                }
            }
            @Override public void onStartTrackingTouch(SeekBar s) { }
            // Unlike the style sliders, a speed change leaves the preset name as it is.
            @Override public void onStopTrackingTouch(SeekBar s) {
                changedControl();
            }
        });
        card.addView(sliderRow("Speed", speed, speedVal, "Slower", "Faster"));

        // The everyday controls first.
        for (String[] spec : MAIN) {
            card.addView(control(spec));
        }

        // The remaining controls sit in a collapsed Advanced section.
        final TextView advHead = ui.text("Advanced  \u25be", 14, Ui.ACCENT, true);
        // A minimum height of 44dp gives the text-only header a larger touch target.
        advHead.setPadding(0, ui.dp(12), 0, ui.dp(6));
        advHead.setMinHeight(ui.dp(44));
        final LinearLayout advSection = ui.column();
        advSection.setVisibility(View.GONE);
        advSection.addView(ui.text("These shape the voice too, but the model follows them"
                + " less reliably.", 12.5f, Ui.MUTED, false));
        for (String[] spec : ADVANCED) {
            advSection.addView(control(spec));
        }
        advHead.setOnClickListener(v -> {
            // Toggles by the section's current visibility, so no separate open flag is kept.
            boolean open = advSection.getVisibility() != View.VISIBLE;
            advSection.setVisibility(open ? View.VISIBLE : View.GONE);
            advHead.setText(open ? "Advanced  \u25b4" : "Advanced  \u25be");
        });
        card.addView(advHead);
        card.addView(advSection);

        // Starts in the stored state; refresh() keeps it in step later.
        contextual = ui.toggle(host.base().contextual);
        // Saves right away but does not preview.
        contextual.setOnCheckedChangeListener((b, on) -> {
            host.base().contextual = on;
            host.saveBase();
        });
        card.addView(ui.settingRow("Adapt to the moment",
                "Alerts faster and louder, questions rising, softer late at night",
                contextual, null));

        LinearLayout actions = ui.row();
        actions.setPadding(0, ui.dp(8), 0, 0);
        // Restores the Natural preset and a pace of 1.10 in the shared style, saves it, then
        // refresh() moves every control to match.
        actions.addView(ui.pill("Reset", false, v -> {
            Style reset = host.base();
            reset.applyPreset("Natural");
            reset.pace = 1.10f;
            host.saveBase();
            refresh();
        }));
        // An empty view with spacer params pushes Preview to the far end of the row.
        actions.addView(new View(activity), Ui.spacer());
        actions.addView(ui.pill("Preview", true, v -> {
            host.preview("Hi, this is how I sound. Is this the voice you want?",
                    ContextStyler.decide(activity, host.base(),
                            "Hi, this is how I sound. Is this the voice you want?",
                            activity.getPackageName()));
        }));
        card.addView(actions);
        return card;
    }

    /**
     * Finds the control's slot by name in SteerTTS.CONTROLS; a name that is not there reads as 0,
     * which puts its slider at the centre step.
     */
    private static float zOf(Style style, String control) {
        for (int i = 0; i < SteerTTS.CONTROLS.length; i++) {
            if (SteerTTS.CONTROLS[i].equals(control)) {
                return style.controlValues[i];
            }
        }
        return 0f;
    }

    /**
     * Writes the clamped value into every slot whose name matches; a name that is not found
     * changes nothing.
     */
    private static void setZ(Style style, String control, float value) {
        for (int i = 0; i < SteerTTS.CONTROLS.length; i++) {
            if (SteerTTS.CONTROLS[i].equals(control)) {
                style.controlValues[i] = Style.clamp(value);
            }
        }
    }
}
