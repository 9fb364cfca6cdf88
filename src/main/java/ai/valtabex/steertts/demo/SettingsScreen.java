/*
 * Builds the app's settings page as one scrolling column of cards, each row created through the Ui
 * helper and wired straight to the store or service that owns that setting. build() creates every
 * view and fills the voiceRow, smarter and themeChips fields. refresh() and the asynchronous Nano
 * status callback later rewrite those fields, so build() must run first. Dialogs for the voice
 * log, YouTube key, cache and pronunciations are opened from row taps and write their changes back
 * before closing. Work that finishes on other threads (the benchmark, Nano download progress,
 * YouTube store readiness) reports back through callbacks that set text on rows built here.
 */
package ai.valtabex.steertts.demo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import org.json.JSONObject;

/** The settings screen: sound, appearance, reading, voice commands, assistant, YouTube and about. */
final class SettingsScreen {

    /** What the settings screen needs from the activity it lives in. */
    public interface Host {
        int threads();
        void setThreads(int n);
        void benchmark(Consumer<String> onResult);
        void testSystemVoice();
        void compareSmooth();
        void showWelcome();
    }

    /**
     * Choices offered in the benchmark thread spinner, by position; 0 is labelled "Auto (one per
     * fast core)", and the other values are literal thread counts.
     */
    static final int[] THREADS = {0, 1, 2, 3, 4, 6, 8};

    private final Activity activity;
    private final Ui ui;
    private final Host host;

    /**
     * Holds the three theme chips in the same order as the names System, Light and Dark, so a
     * chip's index equals the stored theme preference; build() fills it and refresh() reads it.
     */
    private final List<TextView> themeChips = new ArrayList<>();
    /**
     * Set by build() and read by refresh(), which throws if it is called before build().
     */
    private LinearLayout voiceRow;
    /**
     * Empty column placed by build(); smarter(status) fills it with the assistant card once the
     * Nano status arrives, so it must be assigned before Nano.status is called.
     */
    private LinearLayout smarter;

    public SettingsScreen(Activity activity, Ui ui, Host host) {
        this.activity = activity;
        this.ui = ui;
        this.host = host;
    }

    /**
     * Rebuilds the assistant card for a Nano status; called from the Nano.status callback, so it
     * replaces whatever was there rather than adding a second card.
     */
    private void smarter(final int status) {
        // Clearing first keeps repeated status callbacks from stacking cards, and leaves the area
        // empty for any status other than 1, 2 or 3.
        smarter.removeAllViews();
        // 3 means Gemini Nano is ready; 1 means it still has to be fetched.
        if (status != 3 && status != 1 && status != 2) {
            return;
        }
        LinearLayout card = ui.card();
        card.addView(ui.label("Assistant"));

        Switch sw = ui.toggle(Nano.on(activity));
        View row = ui.settingRow("Smarter answers", "", sw, null);
        // The row's tag is cast to the TextView used as its subtitle, so explain and the download
        // progress can rewrite the text later.
        TextView sub = (TextView) row.getTag();
        sub.setMaxLines(4);

        // Picks the subtitle from the current switch state: the off text, the ready text when this
        // status or the last stored status is 3, otherwise the getting-ready text.
        Runnable explain = new Runnable() {
            @Override public void run() {
                sub.setText(!Nano.on(activity)
                        ? "Gemini Nano answers questions and writes summaries, on your phone. "
                            + "Nothing you ask or read leaves it."
                        : (status == 3 || Nano.lastStatus(activity) == 3)
                            ? "On. Gemini Nano answers on your phone; nothing you ask or read leaves it."
                            : "Android is getting Gemini Nano ready\u2026");
            }
        };
        explain.run();
        // Starts the Nano download and turns progress into a percentage, for example 512 of 2048
        // bytes shows 25%; a total of 0 or less is skipped to avoid dividing by zero.
        Runnable download = new Runnable() {
            @Override public void run() {
                Nano.download(activity, new Nano.Progress() {
                    @Override public void bytes(long d, long of) {
                        if (of > 0) {
                            sub.setText("Getting Gemini Nano ready\u2026 "
                                    + Math.round(d * 100.0 / of) + "%");
                        }
                    }
                    @Override public void finished(boolean ok) {
                        if (ok) {
                            // On success the subtitle goes back to the normal explanation rather
                            // than staying on the last percentage.
                            explain.run();
                        } else {
                            sub.setText("Android couldn't get Gemini Nano just now. It will "
                                    + "try again later, usually on Wi-Fi.");
                        }
                    }
                });
            }
        };
        // Saves the choice before explain runs, because explain reads Nano.on; turning it on
        // starts a download unless the last stored status is already 3.
        sw.setOnCheckedChangeListener((b, on) -> {
            Nano.setOn(activity, on);
            explain.run();
            if (on && Nano.lastStatus(activity) != 3) download.run();
        });
        card.addView(row);
        smarter.addView(card);
        // With the feature already on and status 1 (still to be fetched), the download starts as
        // soon as the card is shown, without a tap.
        if (Nano.on(activity) && status == 1) download.run();
    }

    /**
     * Shows logged voice commands in a dialog with Close, Copy (the whole log as JSON lines onto
     * the clipboard) and Clear.
     */
    private void voiceLog() {
        List<JSONObject> entries = VoiceLog.entries(activity);
        LinearLayout col = ui.column();
        col.setPadding(ui.dp(20), ui.dp(8), ui.dp(20), ui.dp(8));
        if (entries.isEmpty()) {
            col.addView(ui.text("Nothing yet. Tap the mic and say something.", 14, Ui.MUTED, false));
        }
        // Walks the entries from last to first, so the last entry in the list is shown at the top;
        // a divider goes only between lines, not after the final one.
        for (int i = entries.size() - 1; i >= 0; i--) {
            TextView line = ui.text(VoiceLog.describe(entries.get(i)), 13.5f, Ui.INK, false);
            line.setPadding(0, ui.dp(8), 0, ui.dp(8));
            line.setTextIsSelectable(true);
            col.addView(line);
            if (i > 0) col.addView(ui.divider());
        }
        ScrollView scroll = new ScrollView(activity);
        scroll.addView(col);
        new AlertDialog.Builder(activity)
                .setTitle("Recent voice commands")
                .setView(scroll)
                .setPositiveButton("Close", null)
                .setNeutralButton("Copy", (d, w) -> {
                    ClipboardManager clip = (ClipboardManager)
                            activity.getSystemService(Activity.CLIPBOARD_SERVICE);
                    clip.setPrimaryClip(ClipData.newPlainText(
                            "Steer voice log", VoiceLog.jsonl(activity)));
                })
                .setNegativeButton("Clear", (d, w) -> VoiceLog.clear(activity))
                .show();
    }

    /**
     * Builds the YouTube card: a key row that opens an entry dialog, a cache row that shows sizes
     * and can clear the cache, and a switch for remembering what was played.
     */
    private View youTube() {
        LinearLayout card = ui.card();
        card.addView(ui.label("Music and YouTube"));
        YouTubeStore store = YouTubeStore.get(activity);

        View key = ui.settingRow("YouTube key",
                store.hasKey()
                        ? "Saved on this phone"
                        : "Add one to search YouTube by voice; without it, Steer plays what's "
                                + "in its cache and opens YouTube for the rest",
                ui.chevron(), null);
        TextView keySub = (TextView) key.getTag();
        keySub.setMaxLines(4);
        key.setOnClickListener(v -> {
            EditText field = new EditText(activity);
            field.setHint("YouTube Data API key");
            field.setSingleLine(true);
            // The password variation hides the key's characters while it is typed.
            field.setInputType(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            new AlertDialog.Builder(activity)
                    .setTitle("YouTube key")
                    .setMessage("Steer searches with the official YouTube Data API and your own "
                            + "key (enable \"YouTube Data API v3\" in a Google Cloud project, "
                            + "then create an API key).")
                    .setView(field)
                    .setPositiveButton("Save", (d, w) -> lambdaSaveKey(store, field, keySub, d, w))
                    .setNeutralButton("Remove", (d, w) -> {
                        // Removing passes null to the store and sets the subtitle to "No key"
                        // directly, without asking the store again.
                        store.setKey(null);
                        keySub.setText("No key");
                    })
                    .setNegativeButton("Cancel", null)
                    .show();
        });
        card.addView(key);
        card.addView(ui.divider());

        View cache = ui.settingRow("Video cache", "Titles, channels and links only; tap to clear",
                ui.chevron(), null);
        TextView cacheSub = (TextView) cache.getTag();
        // The cache counts are read only once the store is ready; for example 2621440 bytes is
        // divided by 1048576 to show "2.5 MB". Locale.ROOT keeps the decimal point a dot whatever
        // the phone's language.
        store.whenReady(() ->
                cacheSub.setText(store.cache.items.size() + " videos · " +
                        String.format(Locale.ROOT, "%.1f MB", store.cache.bytes() / 1048576.0)
                        + " · " + store.quota.used + " units used today. Tap to clear."));
        cache.setOnClickListener(v -> new AlertDialog.Builder(activity)
                .setTitle("Clear Steer's YouTube cache?")
                .setMessage("Searches will go to YouTube again. Your key stays.")
                .setPositiveButton("Clear", (d, w) -> store.whenReady(() -> {
                    store.cache.clear();
                    store.changed();
                    cacheSub.setText("0 videos");
                }))
                .setNegativeButton("Cancel", null)
                .show());
        card.addView(cache);

        card.addView(ui.divider());
        Switch remember = ui.toggle(MediaControl.remember(activity));
        // The switch writes the "remember" flag into the private "youtube" preferences; its
        // starting state comes from MediaControl.remember.
        remember.setOnCheckedChangeListener((v, on) ->
                activity.getSharedPreferences("youtube", Activity.MODE_PRIVATE)
                        .edit().putBoolean("remember", on).apply());
        card.addView(ui.settingRow("Remember what I play",
                "For \"play that song again\" and to learn when to pause or lower your music. "
                        + "Stays on this phone.", remember, null));
        return card;
    }

    /** A card naming the Director model, or saying that rules decide when there is none. */
    private LinearLayout oneDirector(Ui ui) {
        LinearLayout card = ui.card();
        card.addView(ui.label(activity.getResources().getBoolean(R.bool.director_preview)
                ? "Preview" : "Director"));
        TextView line = new TextView(activity);
        line.setText(Director3.enabled(activity)
                ? "The single Director (" + activity.getString(R.string.one_director_name)
                + ") decides voice commands, stray speech, notifications and the reading control, "
                + "and plans each sentence's delivery and the music. Confirmations before sending "
                + "or calling always stay."
                : "No Director model: today's rules decide; reading uses neutral plans.");
        line.setPadding(0, ui.dp(6), 0, ui.dp(4));
        line.setTextSize(13);
        card.addView(line);
        return card;
    }

    /** Straight to Android's own Text-to-speech screen, falling back to plain Settings on a
      build that doesn't have the TTS screen */
    public static void openTtsSettings(Activity a) {
        // Any exception while starting the TTS screen, such as no activity handling that action,
        // falls through to the general Settings screen.
        try {
            a.startActivity(new Intent("com.android.settings.TTS_SETTINGS"));
        } catch (Exception e) {
            a.startActivity(new Intent(Settings.ACTION_SETTINGS));
        }
    }

    /**
     * Lists taught pronunciations as "written → spoken" pairs; tapping one deletes it, and "Add a
     * word" opens the entry dialog with the same list.
     */
    private void pronunciations() {
        final List<String[]> list = Pronunciations.load(activity);
        String[] items = new String[list.size()];
        for (int i = 0; i < items.length; i++) {
            items[i] = list.get(i)[0] + "  \u2192  " + list.get(i)[1];
        }
        new AlertDialog.Builder(activity)
                .setTitle("Pronunciations")
                .setItems(items.length == 0
                        ? new String[]{"Nothing taught yet."} : items,
                        (d, which) -> lambdaChooseOption(this, items, list, d, which))
                .setPositiveButton("Add a word", (d, w) -> addPronunciation(list))
                .setNegativeButton("Done", null)
                .show();
    }

    /**
     * Saves the entered text as the key, then asks the store whether it now has a key, so the
     * subtitle reflects what the store kept rather than what was typed.
     */
    static void lambdaSaveKey(YouTubeStore store, EditText field, TextView keySub,
            android.content.DialogInterface d, int w) {
        store.setKey(field.getText().toString());
        keySub.setText(store.hasKey()
                ? "Saved on this phone" : "No key");
    }

    /**
     * Removes the tapped entry by position, saves the list and reopens the dialog so the list
     * shown matches storage; the length check stops a tap on the placeholder from removing from an
     * empty list.
     */
    static void lambdaChooseOption(SettingsScreen screen, String[] items, List<String[]> list,
            android.content.DialogInterface d, int which) {
        if (items.length == 0) return;
        list.remove(which);
        Pronunciations.save(screen.activity, list);
        screen.pronunciations();
    }

    /**
     * Compares only the written form and ignores case, so "saoirse" replaces an existing "Saoirse"
     * entry.
     */
    static boolean sameWord(String word, String[] x) { return x[0].equalsIgnoreCase(word); }

    /**
     * Posts the text to the UI thread, so the benchmark can report from any thread.
     */
    static void showBenchmark(SettingsScreen screen, TextView result, String text) {
        screen.activity.runOnUiThread(() -> result.setText(text));
    }

    /**
     * Both fields are trimmed and a blank field cancels the save; an existing entry for the same
     * word is removed before the new pair is added, so each word has one entry.
     */
    private void addPronunciation(final List<String[]> list) {
        LinearLayout col = ui.column();
        col.setPadding(ui.dp(20), ui.dp(8), ui.dp(20), 0);
        final EditText written = new EditText(activity);
        final EditText spoken = new EditText(activity);
        written.setHint("Word, as written (Saoirse)");
        spoken.setHint("Say it as (Seersha)");
        col.addView(written);
        col.addView(spoken);
        new AlertDialog.Builder(activity)
                .setTitle("Add a word")
                .setView(col)
                .setPositiveButton("Save and hear it", (d, w) -> {
                    String word = written.getText().toString().trim();
                    String sounds = spoken.getText().toString().trim();
                    if (word.isEmpty() || sounds.isEmpty()) return;
                    list.removeIf(x -> sameWord(word, x));
                    list.add(new String[]{word, sounds});
                    Pronunciations.save(activity, list);
                    // Say the word straight away so the new pronunciation is heard.
                    Announcer.get(activity).say(word + ".", activity.getPackageName(), true, null);
                    // Reopening the list loads from storage, so it shows the pair just saved.
                    pronunciations();
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    /** Whether this app is the phone's chosen speech engine. */
    public static boolean isPhoneVoice(Activity a) {
        // Reads the system's default speech engine package; a missing setting gives null, and
        // equals(null) is false, so the answer is then no.
        String chosen = Settings.Secure.getString(a.getContentResolver(), "tts_default_synth");
        return a.getPackageName().equals(chosen);
    }

    /** The settings screen as a view: Sound, Appearance, Reading and the rest. */
    public View build() {
        // Cards are added top to bottom in display order; the whole column is wrapped in a
        // ScrollView at the end.
        LinearLayout col = ui.column();
        col.setPadding(ui.dp(18), ui.dp(6), ui.dp(18), ui.dp(28));

        LinearLayout soundCard = ui.card();
        soundCard.addView(ui.label("Sound"));
        Style style = Style.load(activity);
        Switch smooth = ui.toggle(style.smooth);
        // Reloads the saved Style before changing it, so other fields saved since the screen
        // opened are kept, and sets Smooth.on so the change takes effect without a reload.
        smooth.setOnCheckedChangeListener((b, on) -> {
            Style s = Style.load(activity);
            s.smooth = on;
            s.save(activity);
            Smooth.on = on;
        });
        soundCard.addView(ui.settingRow("Smoother sound", "Softens a metallic edge some "
                + "phone speakers bring out", smooth, null));
        soundCard.addView(ui.divider());
        soundCard.addView(ui.settingRow("Hear the difference", "The same sentence, first as it "
                + "is, then smoothed", ui.chevron(), v -> host.compareSmooth()));
        col.addView(soundCard);

        LinearLayout appearance = ui.card();
        appearance.addView(ui.label("Appearance"));
        LinearLayout themeRow = ui.row();
        final String[] themeNames = {"System", "Light", "Dark"};
        for (int i = 0; i < 3; i++) {
            final int choice = i;
            // A theme tap stores the choice and recreates the activity so the new theme applies;
            // the chip highlight itself is set by refresh().
            TextView chip = ui.chip(themeNames[i], v -> {
                Ui.setThemePref(activity, choice);
                activity.recreate();
            });
            themeChips.add(chip);
            themeRow.addView(chip);
        }
        appearance.addView(themeRow);
        col.addView(appearance);

        LinearLayout readingCard = ui.card();
        readingCard.addView(ui.label("Reading"));
        Narrator narrator = Narrator.get(activity);
        Switch natural = ui.toggle(narrator.natural());
        natural.setOnCheckedChangeListener((b, on) -> narrator.setNatural(on));
        readingCard.addView(ui.settingRow("Natural narration",
                "Pace, pitch, endings and pauses planned across sentences, as narrators read",
                natural, null));
        readingCard.addView(ui.divider());
        Switch character = ui.toggle(narrator.dialogueVoice());
        character.setOnCheckedChangeListener((b, on) -> narrator.setDialogueVoice(on));
        readingCard.addView(ui.settingRow("Character voices",
                "Dialogue in a second voice, characters in voices of their own", character,
                null));
        readingCard.addView(ui.divider());
        Switch autoNext = ui.toggle(narrator.autoNext());
        autoNext.setOnCheckedChangeListener((b, on) -> narrator.setAutoNext(on));
        readingCard.addView(ui.settingRow("Play the next one",
                "When a document ends, start the next in your list", autoNext, null));
        readingCard.addView(ui.divider());
        Switch music = ui.toggle(narrator.musicOn());
        music.setOnCheckedChangeListener((b, on) -> narrator.setMusicOn(on));
        readingCard.addView(ui.settingRow("Music under the reading",
                "Quiet music that follows the story: calmer, darker or brighter with the scene",
                music, null));
        LinearLayout volRow = ui.row();
        volRow.setPadding(0, 0, 0, ui.dp(8));
        final float[] volumes = {0.35f, 0.6f, 0.85f};
        final String[] volumeNames = {"Soft", "Medium", "Full"};
        final List<TextView> volChips = new ArrayList<>();
        // Picks the preset closest to the stored music volume; for example 0.5 is 0.15 from Soft,
        // 0.1 from Medium and 0.35 from Full, so Medium is lit. On a tie the earlier preset wins
        // because the comparison is strict.
        int nearest = 0;
        for (int i = 1; i < volumes.length; i++) {
            if (Math.abs(volumes[i] - narrator.musicVolume()) <
                    Math.abs(volumes[nearest] - narrator.musicVolume())) nearest = i;
        }
        for (int i = 0; i < volumes.length; i++) {
            final float level = volumes[i];
            // A tap stores the preset and relights the chips by comparing each preset with the
            // chosen level within 0.01, so only the tapped chip stays selected.
            TextView chip = ui.chip("Music " + volumeNames[i].toLowerCase(Locale.ROOT), v -> {
                narrator.setMusicVolume(level);
                for (int k = 0; k < volChips.size(); k++) {
                    ui.select(volChips.get(k), Math.abs(volumes[k] - level) < 0.01f);
                }
            });
            chip.setContentDescription("Music loudness: " + volumeNames[i]);
            ui.select(chip, i == nearest);
            volChips.add(chip);
            volRow.addView(chip);
        }
        readingCard.addView(volRow);
        readingCard.addView(ui.divider());
        readingCard.addView(ui.settingRow("Pronunciations", "Teach Steer a name it says wrong: "
                + "Saoirse as Seersha", ui.chevron(), v -> pronunciations()));
        col.addView(readingCard);

        LinearLayout commands = ui.card();
        commands.addView(ui.label("Voice commands"));
        Switch commandLog = ui.toggle(VoiceLog.enabled(activity));
        commandLog.setOnCheckedChangeListener((v, on) -> VoiceLog.setEnabled(activity, on));
        commands.addView(ui.settingRow("Keep recent voice commands",
                "What was heard and what Steer did, so a miss can be fixed. Words only, on this phone",
                commandLog, null));
        commands.addView(ui.divider());
        View shown = ui.settingRow("Recent voice commands", "The last 50, newest first",
                ui.chevron(), v -> voiceLog());
        commands.addView(shown);

        commands.addView(ui.divider());
        Switch dev = ui.toggle(DirectorLog.enabled(activity));
        dev.setOnCheckedChangeListener((v, on) -> DirectorLog.setEnabled(activity, on));
        commands.addView(ui.settingRow("Session log for Steer's director (developer)",
                "Every command, reply and the phone's state, to train Steer's director. "
                        + "On this phone only; no audio, no message words. "
                        + DirectorLog.describe(activity),
                dev, null));
        commands.addView(ui.divider());
        // When always listening can't run here, the row says why and the switch stays off.
        String alwaysLocked = AmbientService.unavailable(activity);
        Switch always = ui.toggle(
                alwaysLocked == null && AmbientService.enabled(activity));
        always.setEnabled(alwaysLocked == null);
        always.setOnCheckedChangeListener((v, on) -> AmbientService.setEnabled(activity, on));
        commands.addView(ui.settingRow("Always listening",
                alwaysLocked != null ? alwaysLocked : "Steer listens for its name: "
                        + "\u201cSteer, pause\u201d. On this phone only: nothing is recorded, "
                        + "kept or sent. A notification shows while it listens, with Pause",
                always, null));
        commands.addView(ui.divider());
        Switch events = ui.toggle(AmbientService.eventsOn(activity));
        events.setOnCheckedChangeListener((v, on) -> AmbientService.setEvents(activity, on));
        commands.addView(ui.settingRow("Always-listening events (developer)",
                "The room's speech and quiet as events for Steer's director (levels and timing, no audio)",
                events, null));
        col.addView(commands);

        col.addView(oneDirector(ui));

        // Assigned inside the call so the field exists before Nano.status below can call
        // smarter().
        col.addView(smarter = ui.column(), Ui.matchWrap());
        col.addView(youTube());
        Nano.status(activity, s -> smarter(s));

        LinearLayout system = ui.card();
        system.addView(ui.label("Your phone"));
        voiceRow = ui.settingRow("Phone's voice", "", ui.chevron(),
                v -> openTtsSettings(activity));
        system.addView(voiceRow);
        system.addView(ui.divider());
        system.addView(ui.settingRow("Your data", "What Steer reads, and why it never leaves "
                + "your phone", ui.chevron(),
                v -> activity.startActivity(new Intent(activity, PrivacyActivity.class))));
        col.addView(system);

        LinearLayout about = ui.card();
        about.addView(ui.label("About"));
        // If the package lookup fails the version stays empty and the row reads just "Steer ".
        String version = "";
        try {
            version = activity.getPackageManager()
                    .getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (Exception ignored) { }
        about.addView(ui.settingRow("Steer " + version, "An expressive voice that runs entirely "
                + "on your phone. Made by Example Labs.", null, null));
        about.addView(ui.divider());
        about.addView(ui.settingRow("Example Labs", "examplelabs.example", ui.chevron(),
                v -> activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://examplelabs.example")))));
        about.addView(ui.divider());
        about.addView(ui.settingRow("Privacy policy", "The full policy", ui.chevron(),
                v -> activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                        "https://github.com/ExampleLabs/steer-tts/blob/main/android"
                        + "/play/privacy-policy.md")))));
        about.addView(ui.divider());
        about.addView(ui.settingRow("Licences", "Open-source notices", ui.chevron(),
                v -> new AlertDialog.Builder(activity)
                        .setTitle("Licences")
                        .setMessage("Steer speaks with the SteerTTS engine (MIT licence, "
                                + "github.com/ExampleLabs/steer-tts).\n\nThe Steer voice model is "
                                + "Example Labs' own and is included for use in this app.\n\n"
                                + "Pronunciation data derived from the CMU Pronouncing "
                                + "Dictionary (BSD licence).\n\nSummaries pick sentences with "
                                + "Model2Vec potion-base-2M by Minish (MIT licence).\n\nSmarter "
                                + "answers use Gemini Nano through Google's ML Kit (Google APIs "
                                + "Terms of Service).\n\nType: Sora, © 2019 The Sora Project "
                                + "Authors, and Atkinson Hyperlegible, © 2020 Braille Institute "
                                + "of America, both under the SIL Open Font License 1.1 (the "
                                + "full text is in the app's assets/fonts).")
                        .setPositiveButton("OK", null)
                        .show()));
        about.addView(ui.divider());
        about.addView(ui.settingRow("Show the welcome again", "The short tour from the first start",
                ui.chevron(), v -> host.showWelcome()));
        col.addView(about);

        // Developer options, folded away until the header is tapped.
        LinearLayout debug = ui.card();
        TextView header = ui.text("Developer  \u25be", 14, Ui.ACCENT, true);
        header.setMinHeight(ui.dp(44));
        header.setGravity(Gravity.CENTER_VERTICAL);
        debug.setPadding(debug.getPaddingLeft(), ui.dp(6), debug.getPaddingRight(), ui.dp(6));
        LinearLayout body = ui.column();
        // Starts collapsed; the header tap swaps visibility and the arrow between down and up.
        body.setVisibility(View.GONE);
        header.setOnClickListener(v -> {
            boolean open = body.getVisibility() != View.VISIBLE;
            body.setVisibility(open ? View.VISIBLE : View.GONE);
            header.setText(open ? "Developer  \u25b4" : "Developer  \u25be");
        });
        debug.addView(header);

        Spinner spinner = new Spinner(activity);
        List<String> labels = new ArrayList<>();
        // Index of the entry matching host.threads(); if no THREADS value matches, the spinner
        // starts on position 0, Auto.
        int chosen = 0;
        for (int i = 0; i < THREADS.length; i++) {
            labels.add(THREADS[i] == 0 ? "Auto (one per fast core)"
                    : THREADS[i] + (THREADS[i] == 1 ? " thread" : " threads"));
            if (THREADS[i] == host.threads()) chosen = i;
        }
        spinner.setAdapter(new ArrayAdapter<>(activity,
                android.R.layout.simple_spinner_dropdown_item, labels));
        spinner.setSelection(chosen);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> p, View v, int pos, long id) {
                // The position indexes THREADS directly because the labels were built in the same
                // order.
                host.setThreads(THREADS[pos]);
            }
            @Override public void onNothingSelected(AdapterView<?> p) { }
        });

        Switch arcAll = ui.toggle(DirectorLog.arcAllSetting(activity));
        arcAll.setOnCheckedChangeListener((v, on) -> DirectorLog.setArcAll(activity, on));
        body.addView(ui.settingRow("Log tag classes and game targets",
                "With the session log on: money, codes and contacts in what was heard, and "
                        + "Say It Like\u2026 targets (developer)", arcAll, null));

        body.addView(ui.text("Benchmark threads", 13, Ui.MUTED, false));
        body.addView(spinner);
        TextView result = ui.text("", 13, Ui.MUTED, false);
        result.setPadding(0, ui.dp(8), 0, 0);
        LinearLayout testRow = ui.row();
        testRow.addView(ui.pill("Run benchmark", false, v -> {
            // The placeholder text stays until the host calls back, and showBenchmark then
            // replaces it on the UI thread.
            result.setText("Benchmarking\u2026");
            host.benchmark(text -> showBenchmark(this, result, text));
        }));
        // An empty 8dp-wide view spaces the two pills apart.
        testRow.addView(new View(activity), new LinearLayout.LayoutParams(ui.dp(8), 1));
        testRow.addView(ui.pill("Test system voice", false, v -> host.testSystemVoice()));
        body.addView(testRow);
        body.addView(result);
        debug.addView(body);
        col.addView(debug);

        // Runs once all rows exist, since refresh() needs voiceRow and all three theme chips.
        refresh();
        ScrollView scroll = new ScrollView(activity);
        scroll.addView(col);
        return scroll;
    }

    /** Updates the phone's-voice row and lights the chosen theme chip. */
    public void refresh() {
        // The row shows a tick and the accent colour only when this app is the system's default
        // speech engine.
        boolean mine = isPhoneVoice(activity);
        TextView voiceSub = (TextView) voiceRow.getTag();
        voiceSub.setText(mine
                ? "\u2713 Steer is your phone's voice: other apps speak with it"
                : "Not set: tap, then choose Steer as the preferred engine");
        voiceSub.setTextColor(mine ? Ui.ACCENT : Ui.MUTED);

        // The stored preference is compared with each chip's index, so exactly one chip is lit
        // when it is 0, 1 or 2, and none for any other value.
        int pref = Ui.themePref(activity);
        for (int i = 0; i < 3; i++) {
            ui.select(themeChips.get(i), i == pref);
        }
    }
}
