/*
 * Runs a note-taking screen on top of the Monitor returned by Monitor.get: onCreate builds the
 * whole view tree in code, and between onResume and onPause the activity is registered as the
 * monitor's watcher, so every callback to changed() re-renders buttons, status, transcript and
 * notes. Starting always passes through start(), which asks for the microphone when needed and
 * lets onRequestPermissionsResult finish the job through pendingStart. The rendered session is the
 * one picked from Earlier, else the live one, else lastSaved. An intent carrying EXTRA_START can
 * begin recording, both at creation and through onNewIntent.
 */
package ai.valtabex.steertts.demo;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Insets;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Takes notes through the microphone, for a meeting or for a lecture or video.
 */
public class MonitorActivity extends Activity implements Monitor.Watcher {

    /**
     * Boolean extra; when true, handle() sets the mode from EXTRA_MODE and starts recording unless
     * the monitor is already running.
     */
    static final String EXTRA_START = "start";
    static final String EXTRA_MODE  = "mode";
    /**
     * Request code of the microphone request; onRequestPermissionsResult ignores results with any
     * other code.
     */
    private static final int MIC = 51;

    /**
     * Posts the one-second tick and the delayed reload of Earlier; onPause removes pending tick
     * callbacks from it.
     */
    private final Handler main = new Handler(Looper.getMainLooper());

    private Monitor mon;
    private Ui ui;

    private LinearLayout modes;
    private TextView meeting, lecture, status, transcript, notesTitle;
    private TextView startStop, pause, bookmark;
    private LinearLayout notesBox;
    private LinearLayout earlier;
    private ScrollView transcriptScroll;
    private LinearLayout liveCard, notesCard;

    /** State of what the notes panel last showed. */
    private String notesKey = "";
    /** The session chosen from "Earlier", or null to follow the live one. */
    private MonitorRules.Session shown;
    /**
     * First session returned by the last refreshEarlier, or null; shown in the transcript when
     * nothing is picked and the monitor has no session.
     */
    private MonitorRules.Session lastSaved;

    private MonitorRules.Mode mode = MonitorRules.Mode.MEETING;
    /**
     * Whether the monitor was running at the previous changed() call, so a running-to-stopped
     * transition can be detected.
     */
    private boolean wasOn;
    /**
     * Set when start() had to ask for the microphone, so a grant continues the start instead of
     * only ending the request.
     */
    private boolean pendingStart;

    // ------------------------------------------------------------------------ lifecycle

    @Override
    public void onCreate(Bundle saved) {
        super.onCreate(saved);
        Ui.init(this);
        ui = new Ui(this);
        mon = Monitor.get(this);

        LinearLayout root = ui.column();
        root.setPadding(ui.dp(20), ui.dp(20), ui.dp(20), ui.dp(28));

        root.addView(ui.header("Take notes",
            "Steer listens through the microphone and writes notes on this phone. "
                + "Let people know first."));

        // State card: what this is for, and what is happening right now.
        LinearLayout state = ui.card();

        modes = ui.row();
        meeting = ui.chip("Meeting", v -> setMode(MonitorRules.Mode.MEETING));
        lecture = ui.chip("Lecture or video", v -> setMode(MonitorRules.Mode.WATCH));
        modes.addView(meeting);
        modes.addView(lecture);
        state.addView(modes);

        status = ui.text("", 15, Ui.MUTED, false);
        status.setPadding(0, ui.dp(10), 0, ui.dp(10));
        state.addView(status);

        LinearLayout buttons = ui.row();
        startStop = ui.pill("Start", true, v -> toggle());
        pause = ui.pill("Pause", false, v -> mon.pause(!mon.paused()));
        bookmark = ui.pill("Bookmark", false, v -> {
            if (mon.bookmark()) toast("Bookmarked");
        });
        buttons.addView(startStop, Ui.weight(1));
        // The first button has no margin; the next two each get their own params with an 8dp left
        // margin as a gap.
        LinearLayout.LayoutParams gap = Ui.weight(1);
        gap.leftMargin = ui.dp(8);
        buttons.addView(pause, gap);
        LinearLayout.LayoutParams gap2 = Ui.weight(1);
        gap2.leftMargin = ui.dp(8);
        buttons.addView(bookmark, gap2);
        state.addView(buttons);

        root.addView(state);

        // Live transcript, newest at the bottom.
        liveCard = ui.card();
        liveCard.addView(ui.label("Transcript"));
        transcript = ui.text("", 15, Ui.INK, false);
        transcript.setTextIsSelectable(true);
        transcriptScroll = new ScrollView(this);
        transcriptScroll.addView(transcript);
        // The transcript scrolls inside a fixed 220dp box, so a long transcript does not stretch
        // the outer page.
        liveCard.addView(transcriptScroll,
            new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ui.dp(220)));
        root.addView(liveCard);

        // The notes, once there are any to show.
        notesCard = ui.card();
        notesTitle = ui.label("Notes");
        notesCard.addView(notesTitle);
        notesBox = ui.column();
        notesCard.addView(notesBox);
        root.addView(notesCard);

        root.addView(ui.section("Earlier"));
        earlier = ui.column();
        root.addView(earlier);

        ScrollView scroll = new ScrollView(this);
        scroll.setBackgroundColor(Ui.BG);
        scroll.addView(root);
        setContentView(scroll);
        // From API 30 the outer scroll pads itself by the system bar insets and consumes them;
        // older versions get no inset handling here.
        if (Build.VERSION.SDK_INT >= 30) {
            scroll.setOnApplyWindowInsetsListener((view, insets) -> {
                Insets bars = insets.getInsets(WindowInsets.Type.systemBars());
                view.setPadding(bars.left, bars.top, bars.right, bars.bottom);
                return WindowInsets.CONSUMED;
            });
        }

        // If the monitor already has a session, the chips start on that session's mode rather than
        // on Meeting.
        setMode(mon.session() != null ? mon.session().mode : MonitorRules.Mode.MEETING);
        handle(getIntent());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Watching only while resumed; changed() runs at once so the screen catches up with
        // anything that happened while it was not watching.
        mon.watch(this);
        refreshEarlier();
        changed();
    }

    @Override
    public void onPause() {
        super.onPause();
        mon.unwatch(this);
        // The tick reschedules itself while running, so it must be cancelled here or it would keep
        // running while the screen is hidden.
        main.removeCallbacks(tick);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stop the microphone when this screen is finished for good.
        if (isFinishing() && mon.running()) {
            mon.stop();
            toast(mon.session() != null && !mon.session().segments.isEmpty()
                ? "Stopped. Your notes are saved." : "Stopped taking notes.");
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handle(intent);
    }

    private void handle(Intent intent) {
        // The flag is removed once acted on, so handling the same intent again does not trigger
        // another start.
        if (intent == null || !intent.getBooleanExtra(EXTRA_START, false)) return;
        intent.removeExtra(EXTRA_START);
        setMode(MonitorRules.Mode.of(intent.getStringExtra(EXTRA_MODE)));
        if (!mon.running()) start();
    }

    @Override
    public void onRequestPermissionsResult(int code, String[] perms, int[] results) {
        super.onRequestPermissionsResult(code, perms, results);
        if (code != MIC) return;
        // Only the first result is read because only RECORD_AUDIO is requested; an empty results
        // array, as when the request is cancelled, counts as denied.
        boolean ok = results.length > 0 && results[0] == PackageManager.PERMISSION_GRANTED;
        if (ok && pendingStart) start();
        else if (!ok) toast("Steer needs the microphone to take notes.");
        // Cleared on every outcome, so a later grant for another reason cannot start recording.
        pendingStart = false;
    }

    // ------------------------------------------------------------------------ model actions

    private void setMode(MonitorRules.Mode m) {
        // Any value other than WATCH, null included, falls back to MEETING.
        mode = m == MonitorRules.Mode.WATCH ? MonitorRules.Mode.WATCH
            : MonitorRules.Mode.MEETING;
        ui.select(meeting, mode == MonitorRules.Mode.MEETING);
        ui.select(lecture, mode == MonitorRules.Mode.WATCH);
    }

    private void toggle() {
        if (mon.running()) mon.stop();
        else start();
    }

    private void start() {
        if (checkSelfPermission(Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            pendingStart = true;
            requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, MIC);
            return;
        }
        // Starting returns the screen to the live session, dropping any session picked from
        // Earlier.
        shown = null;
        // The toast appears only when mon.start reports that recording began.
        if (mon.start(mode)) {
            toast("Taking notes. Let people know.");
        }
    }

    private void share(MonitorRules.Session s) {
        // Shares the session as plain text: its title as subject and MonitorRules.markdown output
        // as body.
        Intent send = new Intent(Intent.ACTION_SEND)
            .setType("text/plain")
            .putExtra(Intent.EXTRA_SUBJECT, s.title)
            .putExtra(Intent.EXTRA_TEXT, MonitorRules.markdown(s));
        startActivity(Intent.createChooser(send, "Share notes"));
    }

    private void toast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    // ------------------------------------------------------------------------ rendering

    /** Refresh every second while recording, so the elapsed time ticks. */
    private final Runnable tick = new Runnable() {
        @Override public void run() {
            updateStatus();
            // Reposts itself only while running, so the chain ends on its own once recording
            // stops.
            if (mon.running()) main.postDelayed(this, 1000);
        }
    };

    @Override
    public void changed() {
        boolean on = mon.running();

        // The session just finished: reload "Earlier" shortly after.
        if (wasOn && !on) main.postDelayed(this::refreshEarlier, 300);
        wasOn = on;

        // The screen is kept awake only while recording.
        if (on) getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        else getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        startStop.setText(on ? "Stop" : "Start");
        pause.setText(mon.paused() ? "Resume" : "Pause");
        pause.setVisibility(on ? View.VISIBLE : View.GONE);
        bookmark.setVisibility(on ? View.VISIBLE : View.GONE);
        modes.setVisibility(on ? View.GONE : View.VISIBLE);

        updateStatus();
        // Removing before posting leaves at most one pending tick, however often changed() is
        // called.
        main.removeCallbacks(tick);
        if (on) main.postDelayed(tick, 1000);

        // Transcript: what is said so far, plus the line in progress.
        MonitorRules.Session view = shown != null ? shown
            : mon.session() != null ? mon.session() : lastSaved;

        StringBuilder text = new StringBuilder();
        if (view != null) {
            List<MonitorRules.Segment> segs = view.segments;
            // Only the last 200 segments are shown; with 250 segments, from is 50 and segments 50
            // to 249 are printed.
            int from = Math.max(0, segs.size() - 200);
            for (int i = from; i < segs.size(); i++) {
                text.append(MonitorRules.Format.clock(segs.get(i).start))
                    .append("  ").append(segs.get(i).text).append("\n");
            }
        }
        // The line in progress is appended only when following a running session, marked with an
        // ellipsis.
        String live = shown == null && on ? mon.partial() : "";
        if (!live.isEmpty()) text.append("…  ").append(live);
        String body = text.toString().trim();
        transcript.setText(body.isEmpty()
            ? (on ? "Listening… what is said appears here." : "Nothing yet. Tap Start, "
                + "or say \"start taking notes\".") : body);
        transcript.setTextColor(body.isEmpty() ? Ui.MUTED : Ui.INK);
        // Posted so the scroll to the bottom runs after the new text is laid out; only done when
        // following live recording.
        if (on && shown == null) {
            transcriptScroll.post(() -> transcriptScroll.fullScroll(View.FOCUS_DOWN));
        }

        // Notes panel. Rebuild only when the session or its state changes.
        String key = (view != null ? view.id + ":" + view.segments.size() + ":" + (view.notes != null) : "")
            + ":" + on + ":" + (shown != null);
        if (!key.equals(notesKey)) {
            notesKey = key;
            // Notes count as work in progress only when following a running session.
            showNotes(view, on && shown == null);
        }
    }

    private void updateStatus() {
        String error = mon.error();
        String state;
        if (mon.running()) {
            // With no session yet, the line count reads 0.
            int n = mon.session() == null ? 0 : mon.session().segments.size();
            state = (mon.paused() ? "Paused" : "Listening") + " · "
                + MonitorRules.Format.clock(mon.seconds()) + " · "
                + n + (n == 1 ? " line" : " lines");
            status.setText(state);
            status.setTextColor(mon.paused() ? Ui.MUTED : Ui.ACCENT);
        } else if (error != null) {
            status.setText(error);
            status.setTextColor(Ui.WARN);
        } else {
            status.setText(mode == MonitorRules.Mode.WATCH
                ? "For a lecture or a video playing out loud."
                : "For a meeting in the room, or a call on speaker.");
            status.setTextColor(Ui.MUTED);
        }
    }

    private void showNotes(MonitorRules.Session s, boolean working) {
        notesBox.removeAllViews();
        // An absent or empty session hides the whole notes card.
        if (s == null || s.segments.isEmpty()) {
            notesCard.setVisibility(View.GONE);
            return;
        }
        notesCard.setVisibility(View.VISIBLE);

        // The session's saved notes when there are some; otherwise, or while recording, built from it.
        MonitorRules.Notes n = s.notes;
        // Stored notes are used for a finished session that has them; otherwise, and always while
        // recording, they are rebuilt from the segments.
        if (n == null || working) n = MonitorRules.notes(s);

        // Title is "Notes so far" while recording, the picked session's title and time when one is
        // picked, else "Notes"; uppercased with Locale.ROOT so the result does not depend on the
        // device language.
        notesTitle.setText((working ? "Notes so far" : shown != null
            ? s.title + " · " + when(s) : "Notes").toUpperCase(Locale.ROOT));

        notesBox.addView(ui.text(n.summary, 15.5f, Ui.INK, false));
        // All people are joined into one bullet, e.g. "Ana, Ben".
        if (!n.people.isEmpty()) notes("People", Collections.singletonList(String.join(", ", n.people)));
        notes("Key points", n.keyPoints);
        notes("Decisions", n.decisions);
        List<String> actions = new ArrayList<>();
        for (MonitorRules.Action a : n.actions) actions.add(MonitorRules.Format.action(a));
        notes("Action items", actions);
        notes("Open questions", n.questions);
        List<String> nums = new ArrayList<>();
        // Each key number reads as value, kind in parentheses, then its context.
        for (MonitorRules.KeyNumber k : n.keyNumbers) nums.add(k.value + " (" + k.kind + "): " + k.context);
        notes("Key numbers", nums);

        // Share and Delete appear only for notes that are no longer being recorded.
        if (!working) {
            LinearLayout row = ui.row();
            row.setPadding(0, ui.dp(12), 0, 0);
            row.addView(ui.pill("Share notes", false, v -> share(s)), Ui.weight(1));
            TextView del = ui.pill("Delete", false, v -> {
                new AlertDialog.Builder(this)
                    .setTitle("Delete these notes?")
                    .setMessage("The transcript and notes are removed from this phone.")
                    .setPositiveButton("Delete", (d, w) -> {
                        // After deleting, the view falls back to live or latest and Earlier is
                        // reloaded so the removed entry disappears.
                        mon.delete(s);
                        shown = null;
                        refreshEarlier();
                        changed();
                    })
                    .setNegativeButton("Cancel", null).show();
            });
            del.setTextColor(Ui.WARN);
            LinearLayout.LayoutParams dp = Ui.weight(1);
            dp.leftMargin = ui.dp(8);
            row.addView(del, dp);
            notesBox.addView(row);
        }
    }

    private void notes(String heading, List<String> items) {
        // A null or empty list adds no heading.
        if (items == null || items.isEmpty()) return;
        TextView h = ui.text(heading, 15, Ui.INK, true);
        h.setPadding(0, ui.dp(12), 0, ui.dp(2));
        notesBox.addView(h);
        for (String line : items) {
            notesBox.addView(ui.text("•  " + line, 14.5f, Ui.INK, false));
        }
    }

    private void refreshEarlier() {
        earlier.removeAllViews();
        List<MonitorRules.Session> sessions = mon.saved(8);
        // lastSaved is the first entry of the list, or null when there is none.
        lastSaved = sessions.isEmpty() ? null : sessions.get(0);
        if (sessions.isEmpty()) {
            earlier.addView(ui.text("Notes you take are kept here, on this phone.",
                14, Ui.MUTED, false));
            return;
        }
        LinearLayout card = ui.card();
        for (MonitorRules.Session s : sessions) {
            int lines = s.segments.size();
            card.addView(ui.settingRow(s.title,
                when(s) + " · " + MonitorRules.Format.clock(s.duration) + " · "
                    + lines + (lines == 1 ? " line" : " lines"),
                ui.chevron(),
                v -> {
                    // Picking an earlier session does nothing while recording.
                    if (mon.running()) return;
                    shown = s;
                    changed();
                }));
        }
        earlier.addView(card);
    }

    private static String when(MonitorRules.Session s) {
        // Medium date with short time, in the device's default locale and time zone.
        return DateTimeFormatter.ofLocalizedDateTime(FormatStyle.MEDIUM, FormatStyle.SHORT)
            .withLocale(Locale.getDefault())
            .format(Instant.ofEpochMilli(s.startedMs).atZone(ZoneId.systemDefault()));
    }
}
