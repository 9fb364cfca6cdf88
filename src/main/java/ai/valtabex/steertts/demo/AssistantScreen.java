/*
 * Builds the Assistant tab as a scrolling column of cards and feature tiles, and keeps each tile's
 * on state and status line in step with saved preferences and with what the system has granted.
 * Each feature is an index from 0 to N-1 that picks its tile, title, icon and description; on()
 * derives whether it is on, toggle() changes it, and set() writes the preference. Turning a
 * feature on may first need notification access, accessibility access or calendar permission, so
 * the code opens the matching system screen or permission request and records what it asked for in
 * fields. The next refresh() or onPermission() call reads those fields to finish the step, and
 * build() must run before refresh() does any work.
 */
package ai.valtabex.steertts.demo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.app.role.RoleManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

/**
 * The Assistant tab: notification read-out, package updates, daily briefings and
 * reading any screen aloud.
 */
final class AssistantScreen {

    /**
     * Request codes handed to requestPermissions; onPermission acts only on REQ_CALENDAR, so a
     * result carrying REQ_HEALTH just leads to a refresh.
     */
    static final int REQ_CALENDAR = 1;
    static final int REQ_HEALTH = 3;

    /**
     * Feature indices shared by tiles, TITLES, the icons and desc arrays in build and sheet, and
     * every switch in this class; each array must list its entries in this order, and N is the
     * count of features.
     */
    private static final int MESSAGES = 0, CALLS = 1, MEETINGS = 2, REMINDERS = 3,
            DELIVERIES = 4, EMAIL = 5, BATTERY = 6, BRIEFING = 7, CATCHUP = 8,
            VOICES = 9, SCREEN = 10, N = 11;

    /** Calendar access asked for before playing the briefing. */
    private static final int PLAY_BRIEFING = 100;

    /**
     * One title per feature index, used for the tile label and as the detail sheet's dialog title.
     */
    private static final String[] TITLES = {"Messages", "Calls", "Meetings", "Reminders & timers",
            "Deliveries & rides", "Email", "Battery", "Morning briefing", "Catch me up", "A voice for each person",
            "Read any screen"};

    /**
     * The hosting activity serves as the Context for prefs, system services, dialogs and
     * startActivity calls.
     */
    private final Activity activity;
    private final Ui theme;
    private final AssistantPrefs prefs;
    /**
     * Click handler for the top bar's settings control, passed straight to theme.topBar.
     */
    private final View.OnClickListener settings;

    /**
     * Assigned in build(); showRecent returns early while recent is still null, and refresh() is
     * guarded by the tiles check instead.
     */
    private LinearLayout access, recent;
    private TextView catchUpLabel;
    /**
     * Filled by build(): the three groups together list all N indices once each, so the loop in
     * refresh() finds a tile at every slot.
     */
    private final Ui.Tile[] tiles = new Ui.Tile[N];

    /**
     * Only stores its arguments and opens the preferences; no views exist until build() is called.
     */
    public AssistantScreen(Activity activity, Ui theme, View.OnClickListener settings) {
        this.activity = activity;
        this.theme = theme;
        this.settings = settings;
        prefs = new AssistantPrefs(activity);
    }

    /**
     * Assembles the whole tab top to bottom, then calls refresh() so the tiles and cards show
     * current state before the ScrollView is returned.
     */
    public View build() {
        LinearLayout content = theme.column();
        content.setPadding(theme.dp(18), theme.dp(14), theme.dp(18), theme.dp(28));

        content.addView(theme.topBar("Assistant", settings));

        // Hero: a sample of how it speaks.
        LinearLayout hero = theme.card();
        hero.setPadding(theme.dp(20), theme.dp(18), theme.dp(20), theme.dp(18));
        // The hero card swaps the card's default background for a rounded accent fill.
        hero.setBackground(Ui.round(Ui.ACCENT_SOFT, theme.dp(26)));
        LinearLayout top = theme.row();
        LinearLayout words = theme.column();
        words.addView(theme.text("It speaks the way people mean it", 18, Ui.INK, true));
        TextView sub = theme.text("A sorry sounds gentle, good news sounds bright, a third call sounds "
                + "urgent. Hear a sample.", 13.5f, Ui.MUTED, false);
        sub.setPadding(0, theme.dp(4), theme.dp(8), 0);
        words.addView(sub);
        top.addView(words, Ui.weight(1));
        top.addView(theme.icon(R.drawable.ic_play, "Play a sample", 56, true,
                v -> sample(activity)));
        hero.addView(top);
        content.addView(hero);

        // Access to notifications, shown until it is granted.
        access = theme.card();
        access.setPadding(theme.dp(20), theme.dp(16), theme.dp(20), theme.dp(16));
        LinearLayout arow = theme.row();
        arow.addView(theme.badge(R.drawable.ic_message, Ui.ACCENT, Ui.ON_ACCENT, 44));
        LinearLayout atext = theme.column();
        atext.setPadding(theme.dp(14), 0, theme.dp(8), 0);
        atext.addView(theme.text("One step to turn it on", 16, Ui.INK, true));
        atext.addView(theme.text("Allow notification access so Steer can read messages, calls, "
                + "reminders and deliveries to you.", 13.5f, Ui.MUTED, false));
        arow.addView(atext, Ui.weight(1));
        access.addView(arow);
        // The -1 means no tile is waiting, so after access is granted refresh() switches nothing
        // on and asks nothing further.
        TextView allow = theme.pill("Allow", true, v -> askListenerAccess(-1));
        LinearLayout.LayoutParams ap = Ui.matchWrap();
        ap.topMargin = theme.dp(12);
        access.addView(allow, ap);
        content.addView(access);

        int[] icons = {R.drawable.ic_message, R.drawable.ic_call, R.drawable.ic_calendar,
                R.drawable.ic_alarm, R.drawable.ic_delivery, R.drawable.ic_email,
                R.drawable.ic_battery, R.drawable.ic_sun, R.drawable.ic_inbox, R.drawable.ic_people,
                R.drawable.ic_speaker};

        // The tiles, grouped by what they do, two to a row.
        Object[][] groups = {
                {"Speaks up when", new int[]{MESSAGES, EMAIL, CALLS, MEETINGS, REMINDERS, DELIVERIES, BATTERY}},
                {"Every day", new int[]{BRIEFING, CATCHUP}},
                {"More", new int[]{SCREEN, VOICES}},
        };

        // Each group becomes a section heading followed by rows of two tiles; for a group of 7 the
        // rows start at r = 0, 2, 4 and 6, and the last row holds one tile.
        for (Object[] group : groups) {
            content.addView(theme.section((String) group[0]));
            int[] ids = (int[]) group[1];
            for (int r = 0; r < ids.length; r += 2) {
                LinearLayout row = theme.row();
                row.setGravity(Gravity.TOP);
                for (int c = r; c < Math.min(ids.length, r + 2); c++) {
                    int n = ids[c];
                    tiles[n] = new Ui.Tile(theme, icons[n], TITLES[n]);
                    // n is a fresh local in each pass, so each tile's listener opens the sheet for
                    // its own feature.
                    tiles[n].root.setOnClickListener(v -> sheet(n));
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0,
                            ViewGroup.LayoutParams.MATCH_PARENT, 1);
                    // The left tile of a row gets its gap on the right and the right tile on the
                    // left, so the two 6 dp margins make a 12 dp gutter.
                    if (c == r) {
                        lp.rightMargin = theme.dp(6);
                    } else {
                        lp.leftMargin = theme.dp(6);
                    }
                    lp.topMargin = theme.dp(12);
                    row.addView(tiles[n].root, lp);
                }
                // A tile alone on its row keeps half the width.
                if (ids.length - r == 1) {
                    row.addView(new View(activity),
                            new LinearLayout.LayoutParams(0, 1, 1));
                }
                content.addView(row, theme.matchWrap());
            }
        }

        // Shortcuts: catch up on missed messages, or play the briefing.
        LinearLayout reflow = theme.row();
        reflow.setPadding(0, theme.dp(18), 0, 0);
        TextView catchUp = theme.pill("Catch me up", true,
                v -> ReadoutListener.catchUp(activity, true));
        // Kept as a field so refresh() can append the waiting count to this pill's text.
        catchUpLabel = catchUp;
        LinearLayout.LayoutParams c1 = Ui.weight(1);
        c1.rightMargin = theme.dp(6);
        reflow.addView(catchUp, c1);
        LinearLayout.LayoutParams c2 = Ui.weight(1);
        c2.leftMargin = theme.dp(6);
        reflow.addView(theme.pill("Play briefing", false, v -> playBriefing()), c2);
        content.addView(reflow, theme.matchWrap());

        // Voice commands, where listening is available.
        if (Listen.available(activity)) {
            LinearLayout voice = theme.card();
            voice.setPadding(theme.dp(20), theme.dp(16), theme.dp(20), theme.dp(16));
            LinearLayout trow = theme.row();
            trow.addView(theme.badge(R.drawable.ic_mic, Ui.ACCENT, Ui.ON_ACCENT, 44));
            LinearLayout ttext = theme.column();
            ttext.setPadding(theme.dp(14), 0, theme.dp(8), 0);
            ttext.addView(theme.text("Talk to Steer", 16, Ui.INK, true));
            ttext.addView(theme.text("“Say that again”, “what did I miss”, “reply on my way”, "
                    + "“mute WhatsApp for an hour”, “sleep in 20 minutes”. Tap the mic and speak, "
                    + "or hold it while you talk: on the Listen tab, in the reader, or the Ask "
                    + "Steer tile. Heard on your phone, only when you ask.",
                    13.5f, Ui.MUTED, false));
            trow.addView(ttext, Ui.weight(1));
            voice.addView(trow);
            TextView tryIt = theme.pill("Try it: tap and speak, or hold", false,
                    v -> { });
            Listen.attach(tryIt, activity, transcript -> { });
            LinearLayout.LayoutParams tp = theme.matchWrap();
            tp.topMargin = theme.dp(12);
            voice.addView(tryIt, tp);
            // The explanation and the assistant-app button appear only while Steer does not hold
            // the assistant role, as checked once at build time.
            if (!assistantRole(activity)) {
                TextView why = theme.text("“Hey Google” and the power button go to Gemini, "
                        + "which can't do these. To talk to Steer by holding the power button, "
                        + "choose Steer as your digital assistant app.",
                        13, Ui.MUTED, false);
                LinearLayout.LayoutParams wp = theme.matchWrap();
                wp.topMargin = theme.dp(14);
                voice.addView(why, wp);
                TextView pick = theme.pill("Choose assistant app", false, v -> {
                    // If no activity handles the default-apps screen, the general Settings screen
                    // opens instead.
                    try {
                        activity.startActivity(new Intent(
                                Settings.ACTION_MANAGE_DEFAULT_APPS_SETTINGS));
                    } catch (ActivityNotFoundException e) {
                        activity.startActivity(new Intent(Settings.ACTION_SETTINGS));
                    }
                });
                LinearLayout.LayoutParams pp = theme.matchWrap();
                pp.topMargin = theme.dp(8);
                voice.addView(pick, pp);
            }
            LinearLayout.LayoutParams tl = theme.matchWrap();
            tl.topMargin = theme.dp(18);
            content.addView(voice, tl);
        }

        // Meeting and lecture notes, in their own card.
        if (MonitorListen.available(activity)) {
            content.addView(theme.section("Take notes"));
            LinearLayout notes = theme.card();
            notes.addView(theme.settingRow("Meeting and lecture notes",
                    "A live transcript, then a summary, decisions and action items. On this phone.",
                    theme.chevron(),
                    v -> activity.startActivity(new Intent(activity, MonitorActivity.class))));
            content.addView(notes);
        }

        content.addView(theme.section("Recently"));
        recent = theme.card();
        content.addView(recent);
        // Recent is set up before its change hook points at showRecent, so later changes to the
        // list redraw the Recently card.
        Recent.init(activity);
        Recent.onChange = this::showRecent;

        TextView where = theme.text("Read aloud anywhere: select text or tap Share in any app, then "
                + "“Read with Steer”. Add the “Ask Steer”, “Read this screen”, “Read copied text” "
                + "and “Catch me up” tiles to Quick Settings for one-tap access.",
                13, Ui.MUTED, false);
        where.setPadding(theme.dp(4), theme.dp(18), theme.dp(4), 0);
        content.addView(where);

        // Runs after every tile and the catchUpLabel exist, which refresh() needs.
        refresh();
        ScrollView scroll = new ScrollView(activity);
        scroll.addView(content);
        return scroll;
    }

    /**
     * Called with a permission result; only a calendar result acts, based on calendarFor, which
     * askCalendarAccess set.
     */
    public void onPermission(int code, boolean granted) {
        if (code == REQ_CALENDAR) {
            // A grant turns meetings on only if meetings asked for it; a grant for the briefing's
            // Calendar row just shows as a new status.
            if (granted && calendarFor == MEETINGS) {
                set(MEETINGS, true);
            }
            // The briefing plays whether calendar access was granted or refused, since it was only
            // waiting on the answer.
            if (calendarFor == PLAY_BRIEFING) {
                Briefing.play(activity);
            }
            // Cleared so a later calendar result does not act for the earlier request.
            calendarFor = -1;
        }
        refresh();
    }

    /**
     * Finishes at most one pending permission step per call, chosen in the order listener, screen,
     * retry, then redraws every tile, the access card, Recently and the catch-up label.
     */
    public void refresh() {
        if (tiles[0] == null) {
            return;  // not built yet
        }
        // askedListener is set just before the notification access screen opens; here pending says
        // which tile wanted it, or -1 for the Allow button.
        if (askedListener) {
            askedListener = false;
            int asked = pending;
            pending = -1;
            if (listenerOn(activity)) {
                if (asked >= 0 && needsListener(asked)) {
                    set(asked, true);
                    if (asked == MESSAGES || asked == EMAIL) {
                        askWhen();   // now that it is granted, choose when to read them out
                    }
                }
            } else if (Build.VERSION.SDK_INT >= 33 && !fromStore()) {
                restrictedHelp(asked);
            }
        } else if (askedScreen) {
            askedScreen = false;
            // Same check for the accessibility service after askScreenAccess sent the user to its
            // settings.
            if (!screenReaderOn(activity) && Build.VERSION.SDK_INT >= 33 && !fromStore()) {
                restrictedHelp(SCREEN);
            }
        } else if (retryListener) {
            retryListener = false;
            if (!listenerOn(activity)) {
                askedListener = true;
                openListenerSettings();
            }
        }

        // Redraws every tile from on() and status(), so a preference or grant that changed
        // elsewhere shows here too.
        for (int i = 0; i < N; i++) {
            tiles[i].set(on(i), status(i));
        }
        access.setVisibility(listenerOn(activity) ? View.GONE : View.VISIBLE);
        showRecent();
        int waiting = Digest.size();
        // For example, 3 waiting messages give "Catch me up · 3"; zero shows the plain label.
        catchUpLabel.setText(waiting > 0
                ? "Catch me up · " + waiting : "Catch me up");
        // Rescheduled on each refresh so meeting announcements follow the latest setting, lead
        // time and calendar access.
        MeetingAnnouncer.reschedule(activity);
    }

    /** Whether a tile's feature is on. */
    public boolean on(int n) {
        // Notification-based features count as on only when both their preference and listener
        // access hold, so revoking access shows them off without touching prefs; SCREEN reads only
        // the accessibility setting, and the default case is VOICES.
        switch (n) {
            case MESSAGES: return prefs.readMessages() && listenerOn(activity);
            case CALLS: return prefs.announceCalls() && listenerOn(activity);
            case MEETINGS: return prefs.announceMeetings() && MeetingAnnouncer.allowed(activity);
            case REMINDERS: return prefs.reminders() && listenerOn(activity);
            case DELIVERIES: return prefs.deliveries() && listenerOn(activity);
            case EMAIL: return prefs.email() && listenerOn(activity);
            case BATTERY: return prefs.battery() && listenerOn(activity);
            case BRIEFING: return Briefing.daily(activity);
            case CATCHUP: return prefs.catchUp() && listenerOn(activity);
            case SCREEN: return screenReaderOn(activity);
            default: return prefs.personVoices();
        }
    }

    public void setupScreen() {
        sheet(SCREEN);
    }

    /**
     * Builds the one-line status under a tile, one wording when on and another when off.
     */
    private String status(int n) {
        boolean on = on(n);
        switch (n) {
            case MESSAGES:
                // Shows the short read-out choice and how many chosen apps are still installed,
                // for example "With headphones · 4 apps".
                return on ? AssistantPrefs.WHEN_SHORT[prefs.when()]
                        + " · " + appsOnCount() + " apps" : "New messages read out as they arrive";
            case CALLS:
                return on ? "Who is calling, missed calls, and when it's urgent" : "Hear who's calling without looking";
            case MEETINGS: {
                // Singular for 1, so a lead of 1 reads "1 minute before each event" and 10 reads
                // "10 minutes before each event".
                int lead = prefs.leadMinutes();
                return on ? lead + (lead == 1 ? " minute" : " minutes") + " before each event"
                        : "A heads-up before each meeting";
            }
            case REMINDERS:
                return on ? "Alarms, timers and to-do reminders, read out" : "Hear what an alarm or reminder is for";
            case DELIVERIES:
                return on ? "Rides, food and parcels, as they move" : "“Your driver is arriving”, read out";
            case EMAIL:
                return on ? "Who it's from, the subject and how it starts" : "Hear who emailed and what about";
            case BATTERY:
                return on ? "When it's low, and when it's full" : "A heads-up before the battery runs out";
            case BRIEFING: {
                // minuteOfDay counts minutes from midnight, so 450 becomes LocalTime 7:30 via 450
                // / 60 = 7 and 450 % 60 = 30.
                int mm = Briefing.minuteOfDay(activity);
                return on ? "Every day at " + MeetingAnnouncer.spokenTime(LocalTime.of(mm / 60, mm % 60))
                        : "Your day, sleep and steps, each morning";
            }
            case CATCHUP: {
                int waiting = Digest.size();
                return on
                        ? (waiting > 0 ? waiting + " waiting · read when headphones connect"
                                : "Missed messages read when headphones connect")
                        : "Missed messages, when you're ready";
            }
            case SCREEN:
                return on ? "Tap “Read this screen” in Quick Settings, in any app"
                        : "Any app's page, read aloud, with a tiny control";
            default:
                return on ? "Each sender has a voice of their own" : "Know who it's from by the voice";
        }
    }

    /**
     * Flips a feature, first going through whatever grant it lacks; the early returns skip
     * refresh() because the grant flow ends in its own refresh.
     */
    private void toggle(int n) {
        boolean on = on(n);
        // The accessibility service cannot be switched off from here, so turning SCREEN off opens
        // the system accessibility settings instead.
        if (on && n == SCREEN) {
            activity.startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
            return;
        }
        if (on) {
            set(n, false);
        } else {
            if (n == SCREEN) {
                askScreenAccess();
                return;
            }
            // Checked before the calendar case, so a missing listener grant is always asked for
            // first for the features that need it.
            if (needsListener(n) && !listenerOn(activity)) {
                askListenerAccess(n);
                return;
            }
            if (n == MEETINGS && !MeetingAnnouncer.allowed(activity)) {
                askCalendarAccess(MEETINGS);
                return;
            }
            set(n, true);
            // Turning messages or email on goes straight to the When choice.
            if (n == MESSAGES || n == EMAIL) {
                askWhen();
            }
        }
        refresh();
    }

    /**
     * Writes the saved preference for a feature; SCREEN has no case here, and toggle handles it
     * before reaching set while needsListener keeps it off the refresh path.
     */
    private void set(int n, boolean v) {
        switch (n) {
            case MESSAGES: prefs.setReadMessages(v); break;
            case CALLS: prefs.setAnnounceCalls(v); break;
            case MEETINGS:
                prefs.setAnnounceMeetings(v);
                MeetingAnnouncer.reschedule(activity);
                break;
            case REMINDERS: prefs.setReminders(v); break;
            case DELIVERIES: prefs.setDeliveries(v); break;
            case EMAIL: prefs.setEmail(v); break;
            case BATTERY: prefs.setBattery(v); break;
            case BRIEFING:
                // Switching the daily briefing on or off keeps its currently saved time.
                Briefing.setDaily(activity, v, Briefing.minuteOfDay(activity));
                break;
            case CATCHUP: prefs.setCatchUp(v); break;
            default: prefs.setPersonVoices(v); break;
        }
    }

    /** The detail sheet for a tile: what it does, its settings, and its switch. */
    private void sheet(int n) {
        // Descriptions are indexed by feature constant, so they follow the same order as TITLES.
        String[] desc = {
                "New messages from the apps you choose are read aloud as they arrive, in the "
                        + "mood they were written: a sorry sounds gentle, good news sounds bright. "
                        + "By default only with headphones or in the car, never during a call or "
                        + "in Do Not Disturb.",
                "While the phone rings, Steer says who is calling. If the same person calls again "
                        + "within a few minutes, it says so, and on the third call it tells you it "
                        + "may be urgent.",
                "A spoken heads-up a few minutes before each event on your calendar, with where it "
                        + "happens.",
                "When an alarm rings, a timer ends or a to-do app reminds you, Steer says what it "
                        + "is for: “Reminder: call the dentist.” Works with the Clock, Google Tasks, "
                        + "Keep, Todoist and other reminder apps.",
                "Updates from ride, food and delivery apps (Uber, Lyft, DoorDash, Instacart, "
                        + "Amazon, Swiggy, Zomato and more) are read out as they happen: “Your "
                        + "driver is arriving.”",
                "New email from the apps in your list (Gmail, Outlook and other mail apps) is "
                        + "announced with who it's from, the subject and its first sentence, only "
                        + "when you can hear it privately (or as “When” allows).",
                "A spoken heads-up when the battery falls to 15 percent, and when it's fully "
                        + "charged.",
                "Every morning, or whenever you ask: your day ahead, last night's sleep and your "
                        + "steps, and any messages that waited overnight. Each line sounds like "
                        + "what it says.",
                "Messages that arrived while Steer couldn't read them out wait here. When you put "
                        + "headphones in, it tells you who wrote and what they said. They wait in "
                        + "memory only, never written to storage.",
                "Each person's messages are read in a voice of their own, always the same one, so "
                        + "you know who wrote without hearing the name. The assistant's own voice "
                        + "says who it's from.",
                "Any app's page read aloud: an article, a recipe, a long message. Open it, then "
                        + "tap “Read this screen” in Quick Settings (or the accessibility button). "
                        + "A small control floats on top to pause, skip and keep going: with "
                        + "auto-continue on, Steer scrolls the page and keeps reading.",
        };

        LinearLayout box = theme.column();
        box.setPadding(theme.dp(24), theme.dp(8), theme.dp(24), 0);
        TextView d = theme.text(desc[n], 15, Ui.MUTED, false);
        d.setLineSpacing(0, 1.2f);
        box.addView(d);

        // The settings rows this tile has, if any.
        java.util.List<View> controls = new java.util.ArrayList<>();
        switch (n) {
            case BRIEFING: {
                int mm = Briefing.minuteOfDay(activity);
                controls.add(theme.settingRow("Time",
                        MeetingAnnouncer.spokenTime(LocalTime.of(mm / 60, mm % 60)),
                        theme.chevron(), v -> new TimePickerDialog(activity,
                        (pick, h, mi) -> {
                            // The picker's hours and minutes are stored as minutes from midnight,
                            // so 7:30 saves 450, and picking a time also turns the daily briefing
                            // on.
                            Briefing.setDaily(activity, true, h * 60 + mi);
                            refresh();
                        }, mm / 60, mm % 60, DateFormat.is24HourFormat(activity)).show()));
                controls.add(theme.settingRow("Sleep, steps and heart rate",
                        !Briefing.healthAvailable() ? "Needs Android 14 or later"
                                : Briefing.healthGranted(activity)
                                        ? "✓ From Health Connect" : "Connect Health Connect",
                        theme.chevron(), v -> askHealthAccess()));
                controls.add(theme.settingRow("Calendar",
                        MeetingAnnouncer.allowed(activity) ? "✓ Today's events" : "Allow calendar access",
                        theme.chevron(), v -> {
                    // Once calendar access is allowed, tapping this row does nothing.
                    if (!MeetingAnnouncer.allowed(activity)) {
                        askCalendarAccess(BRIEFING);
                    }
                }));
                controls.add(theme.settingRow("Play it now", "Hear today's briefing",
                        theme.chevron(), v -> playBriefing()));
                break;
            }
            case VOICES:
                controls.add(theme.settingRow("Hear an example", "Two people, two voices",
                        theme.chevron(),
                        v -> sample(activity)));
                break;
            case MESSAGES:
                controls.add(theme.settingRow("When", AssistantPrefs.WHEN_SHORT[prefs.when()],
                        theme.chevron(), v -> readoutOptions()));
                controls.add(theme.settingRow("Apps", appsOnCount() + " apps",
                        theme.chevron(), v -> pickApps()));
                break;
            case MEETINGS:
                controls.add(theme.settingRow("How early", prefs.leadMinutes() + " minutes before",
                        theme.chevron(), v -> leadOptions()));
                break;
            case CATCHUP:
                controls.add(theme.settingRow("Catch me up now", Digest.size() + " waiting",
                        theme.chevron(), v -> ReadoutListener.catchUp(activity, true)));
                break;
        }
        // The settings column is added only when this feature has rows, so plain sheets keep just
        // the description.
        if (!controls.isEmpty()) {
            LinearLayout c = theme.column();
            c.setPadding(0, theme.dp(12), 0, 0);
            for (View control : controls) {
                c.addView(control);
            }
            box.addView(c);
        }

        android.widget.ScrollView sv = new android.widget.ScrollView(activity);
        sv.addView(box);
        // The button label is fixed when the sheet opens; its tap runs toggle, and closing the
        // sheet by any route triggers refresh().
        boolean on = on(n);
        new AlertDialog.Builder(activity)
                .setTitle(TITLES[n]).setView(sv)
                .setPositiveButton(on ? "Turn off" : "Turn on", (dlg, w) -> toggle(n))
                .setNegativeButton("Close", null)
                .setOnDismissListener(dlg -> refresh())
                .show();
    }

    /**
     * Rebuilds the Recently card from Recent.all(), showing at most the first 5 events in the
     * order given, with a divider between rows.
     */
    private void showRecent() {
        if (recent == null) {
            return;
        }
        recent.removeAllViews();
        java.util.List<Recent.Event> events = Recent.all();
        if (events.isEmpty()) {
            recent.addView(theme.text("Nothing yet. When a message, an email or a call comes in, "
                    + "you'll see here whether Steer read it out, and why if it didn't.",
                    13.5f, Ui.MUTED, false));
            return;
        }
        java.text.DateFormat time = DateFormat.getTimeFormat(activity);
        int shown = Math.min(5, events.size());
        for (int i = 0; i < shown; i++) {
            Recent.Event e = events.get(i);
            if (i > 0) {
                recent.addView(theme.divider());
            }
            LinearLayout row = theme.row();
            row.setPadding(0, theme.dp(8), 0, theme.dp(8));
            row.setGravity(Gravity.TOP);
            // Spoken events get a check badge in accent colours; the rest get the inbox badge in
            // muted colours.
            row.addView(theme.badge(e.spoken ? R.drawable.ic_check : R.drawable.ic_inbox,
                    e.spoken ? Ui.ACCENT_SOFT : Ui.LINE, e.spoken ? Ui.ACCENT : Ui.MUTED, 30));
            LinearLayout col = theme.column();
            col.setPadding(theme.dp(12), 0, 0, 0);
            // The sender is skipped when empty, giving rows such as "Messages · Sam  ·  9:41" or
            // "Messages  ·  9:41".
            col.addView(theme.text(e.app + (e.who.isEmpty() ? "" : " · " + e.who)
                    + "  ·  " + when(e.time, time), 14, Ui.INK, true));
            col.addView(theme.text(e.outcome, 13, e.spoken ? Ui.ACCENT : Ui.MUTED, false));
            row.addView(col, Ui.weight(1));
            // A row with a fix opens it when tapped.
            if (e.fix != null) {
                row.setOnClickListener(v -> fix(e));
                row.addView(theme.chevron());
            }
            recent.addView(row);
        }
    }

    /** Act on a Recently row: the app to add, the setting to turn on, or when to read out. */
    private void fix(Recent.Event e) {
        // Chooses by the event's fix code; a code not listed here does nothing, and a null fix is
        // never passed because only rows with a fix call this.
        switch (e.fix) {
            case "app":
                new AlertDialog.Builder(activity)
                        .setTitle("Read messages from " + e.app + "?")
                        .setPositiveButton("Add " + e.app, (d, w) -> {
                            // The event's package joins the chosen apps and is saved before the
                            // tiles redraw.
                            Set<String> apps = prefs.appsOn();
                            apps.add(e.pkg);
                            prefs.setAppsOn(apps);
                            refresh();
                        }).setNegativeButton("Not now", null).show();
                return;
            case "messages":
                toggle(MESSAGES);
                return;
            case "calls":
                toggle(CALLS);
                return;
            case "email":
                toggle(EMAIL);
                return;
            case "when":
                askWhen();
                return;
        }
    }

    /**
     * Formats an event time by day: today shows only the time, the day before gives "Yesterday
     * 9:41", and anything older gives month and day such as "Mar 4" with no time; both days come
     * from the system default zone.
     */
    private static String when(long at, java.text.DateFormat time) {
        LocalDate day = Instant.ofEpochMilli(at).atZone(ZoneId.systemDefault()).toLocalDate();
        LocalDate today = LocalDate.now();
        String t = time.format(new Date(at));
        if (day.equals(today)) {
            return t;
        }
        if (day.equals(today.minusDays(1))) {
            return "Yesterday " + t;
        }
        return day.format(DateTimeFormatter.ofPattern("MMM d", Locale.getDefault()));
    }

    /**
     * Flags set just before leaving for a system screen and read by the next refresh(); pending
     * holds the tile index that wanted the grant, or -1.
     */
    private boolean askedListener, askedScreen, retryListener;
    private int pending = -1;

    /**
     * Which request the calendar prompt is for: MEETINGS, BRIEFING, PLAY_BRIEFING, or -1 when none
     * is open.
     */
    private int calendarFor = -1;

    /** Explain calendar access before Android asks for it. */
    private void askCalendarAccess(int forSetting) {
        // Stored before the dialog shows, because both the permission result and the Not now
        // button read it.
        calendarFor = forSetting;
        new AlertDialog.Builder(activity)
                .setTitle("Let Steer see your calendar?")
                .setMessage("To announce meetings before they start and tell you about "
                        + "your day, Steer reads the title, time and place of your upcoming "
                        + "events. It stays on this phone and is never sent anywhere.")
                .setPositiveButton("Continue", (d, w) ->
                        activity.requestPermissions(new String[]{"android.permission.READ_CALENDAR"},
                                REQ_CALENDAR))
                .setNegativeButton("Not now", (d, w) -> {
                    // Refusing still plays a briefing that was waiting, just without calendar
                    // events.
                    if (calendarFor == PLAY_BRIEFING) {
                        Briefing.play(activity);
                    }
                    calendarFor = -1;
                })
                .show();
    }

    /** Explain Health Connect access, or open its settings once it is granted. */
    private void askHealthAccess() {
        // Does nothing below Android 14; otherwise it opens Health Connect's settings if access is
        // already granted, or explains and asks for it.
        if (!Briefing.healthAvailable()) {
            return;  // the row already says why
        }
        if (Briefing.healthGranted(activity)) {
            // Already allowed: open Health Connect's permissions for this app instead.
            try {
                // Tries the per-app permissions screen first and falls back to Health Connect's
                // home settings if starting it throws.
                activity.startActivity(new Intent(
                        "android.health.connect.action.MANAGE_HEALTH_PERMISSIONS")
                        .putExtra(Intent.EXTRA_PACKAGE_NAME, activity.getPackageName()));
            } catch (Exception e) {
                activity.startActivity(new Intent(
                        "android.health.connect.action.HEALTH_HOME_SETTINGS"));
            }
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle("Add your health to the briefing?")
                .setMessage("Steer can read last night's sleep, your steps and your resting "
                        + "heart rate from Health Connect, and say them in your briefing.\n\n"
                        + "It only reads; it stores nothing and sends nothing anywhere. Next, "
                        + "choose what to allow.")
                .setPositiveButton("Continue", (d, w) -> activity.requestPermissions(
                        Briefing.HEALTH_PERMISSIONS, REQ_HEALTH))
                .setNegativeButton("Not now", null)
                .show();
    }

    /**
     * Single-choice dialog for when messages are read out; picking an item saves it, redraws and
     * closes, while Keep this leaves the saved choice as it was.
     */
    private void askWhen() {
        new AlertDialog.Builder(activity).setTitle("When should Steer read them out?")
                .setSingleChoiceItems(AssistantPrefs.WHEN_LABELS, prefs.when(), (d, w) -> {
                    prefs.setWhen(w);
                    refresh();
                    d.dismiss();
                }).setNegativeButton("Keep this", null).show();
    }

    /** Ask for the calendar once before the first briefing, then play it. */
    private void playBriefing() {
        // The asked_calendar flag is written before the prompt shows, so the calendar is asked for
        // at most once from here even if the dialog is dismissed; after that the briefing plays
        // with or without calendar access.
        if (!MeetingAnnouncer.allowed(activity)
                && !activity.getSharedPreferences("briefing", 0).getBoolean("asked_calendar", false)) {
            activity.getSharedPreferences("briefing", 0).edit().putBoolean("asked_calendar", true).apply();
            askCalendarAccess(PLAY_BRIEFING);
            return;
        }
        Briefing.play(activity);
    }

    /**
     * Offers every package seen before plus the built-in messaging list; the TreeSet sorts by
     * package name and drops duplicates, so labels appear in package order.
     */
    private void pickApps() {
        PackageManager pm = activity.getPackageManager();
        TreeSet<String> packages = new TreeSet<>(prefs.seen());
        packages.addAll(AssistantPrefs.MESSAGING);
        List<String> names = new ArrayList<>();
        List<String> labels = new ArrayList<>();
        for (String pkg : packages) {
            try {
                // Packages no longer installed are skipped, which keeps names, labels and the on
                // array aligned by index with the dialog's items.
                ApplicationInfo info = pm.getApplicationInfo(pkg, 0);
                names.add(pkg);
                labels.add(pm.getApplicationLabel(info).toString());
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }
        // Ticks change chosen as they happen, and it is saved only when Done is pressed.
        Set<String> chosen = prefs.appsOn();
        boolean[] on = new boolean[names.size()];
        for (int i = 0; i < on.length; i++) {
            on[i] = chosen.contains(names.get(i));
        }
        new AlertDialog.Builder(activity)
                .setTitle("Read messages from")
                .setMultiChoiceItems(labels.toArray(new String[0]), on, (d, i, c) -> {
                    if (c) {
                        chosen.add(names.get(i));
                    } else {
                        chosen.remove(names.get(i));
                    }
                })
                .setPositiveButton("Done", (d, w) -> {
                    prefs.setAppsOn(chosen);
                    refresh();
                })
                .setNegativeButton("Cancel", null).show();
    }

    /**
     * Counts only chosen apps still installed, so an uninstalled app drops out of the status
     * number without being removed from prefs.
     */
    private int appsOnCount() {
        int n = 0;
        for (String pkg : prefs.appsOn()) {
            if (installed(pkg)) {
                n++;
            }
        }
        return n;
    }

    private boolean installed(String pkg) {
        try {
            activity.getPackageManager().getApplicationInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Same choices as askWhen but without a dismiss button; opened from the Messages sheet's When
     * row.
     */
    private void readoutOptions() {
        new AlertDialog.Builder(activity).setTitle("Read messages")
                .setSingleChoiceItems(AssistantPrefs.WHEN_LABELS, prefs.when(), (d, w) -> {
                    prefs.setWhen(w);
                    refresh();
                    d.dismiss();
                }).show();
    }

    /**
     * Speaks a demo of two messages and a call through the Announcer, honouring the current
     * per-person voice setting and saved voice; each message is followed by a 500 ms pause.
     */
    public static void sample(Context context) {
        AssistantPrefs p = new AssistantPrefs(context);
        String voice = Style.load(context).voice;
        ArrayList<String> sorry = new ArrayList<>();
        ArrayList<String> joy = new ArrayList<>();
        sorry.add("I'm so sorry, the flight got cancelled. Call me when you can?");
        joy.add("HAPPY BIRTHDAY!!! 🎉 We're so proud of you!");
        Announcer a = Announcer.get(context);
        a.say(Readout.message("Sam", null, "WhatsApp", sorry, p.personVoices(), voice).pause(500),
                "sample", true, null);
        a.say(Readout.message("Mom", null, "Messages", joy, p.personVoices(), voice).pause(500),
                "sample", false, null);
        // The count 3 pairs with the hero text's claim that a third call sounds urgent.
        a.say(Readout.call("Alex", null, 3), "sample", false, null);
    }

    private void leadOptions() {
        // Labels follow LEAD_MINUTES order; if the saved lead matches no entry, the first item
        // starts selected.
        String[] labels = new String[AssistantPrefs.LEAD_MINUTES.length];
        int current = 0;
        for (int i = 0; i < labels.length; i++) {
            int m = AssistantPrefs.LEAD_MINUTES[i];
            labels[i] = m + (m == 1 ? " minute before" : " minutes before");
            if (m == prefs.leadMinutes()) {
                current = i;
            }
        }
        new AlertDialog.Builder(activity).setTitle("Announce meetings")
                .setSingleChoiceItems(labels, current, (d, w) -> {
                    // A new lead time reschedules meeting announcements straight away so they use
                    // it.
                    prefs.setLeadMinutes(AssistantPrefs.LEAD_MINUTES[w]);
                    MeetingAnnouncer.reschedule(activity);
                    refresh();
                    d.dismiss();
                }).show();
    }

    /** Whether Steer holds the device's assistant role. */
    public static boolean assistantRole(Context context) {
        // The role API exists from Android 10 (API 29); below that Steer is never reported as the
        // assistant.
        if (Build.VERSION.SDK_INT < 29) {
            return false;
        }
        RoleManager r = context.getSystemService(RoleManager.class);
        return r != null && r.isRoleAvailable(RoleManager.ROLE_ASSISTANT)
                && r.isRoleHeld(RoleManager.ROLE_ASSISTANT);
    }

    /**
     * Android 8.1 (API 27) and later answer directly; older versions read the secure setting
     * listing enabled listeners and look for this component's flattened name in it.
     */
    public static boolean listenerOn(Context context) {
        ComponentName cn = new ComponentName(context, ReadoutListener.class);
        if (Build.VERSION.SDK_INT >= 27) {
            return context.getSystemService(NotificationManager.class)
                    .isNotificationListenerAccessGranted(cn);
        }
        String enabled = Settings.Secure.getString(context.getContentResolver(),
                "enabled_notification_listeners");
        return enabled != null && enabled.contains(cn.flattenToString());
    }

    public static boolean screenReaderOn(Context context) {
        // The secure setting lists enabled services, and a substring match on this component's
        // flattened name decides.
        String enabled = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        return enabled != null && enabled.contains(
                new ComponentName(context, ScreenReader.class).flattenToString());
    }

    /** Whether Steer came from an app store (or adb) rather than from a file. */
    private boolean fromStore() {
        // Android 11 (API 30) and later read the install source info; older versions use the
        // installer package name. Any failure counts as not from a store, which lets the
        // restricted-settings help appear.
        try {
            String installer;
            if (Build.VERSION.SDK_INT >= 30) {
                installer = activity.getPackageManager()
                        .getInstallSourceInfo(activity.getPackageName()).getInstallingPackageName();
            } else {
                installer = activity.getPackageManager()
                        .getInstallerPackageName(activity.getPackageName());
            }
            // "com.android.shell" is an install over adb.
            return installer != null && (installer.equals("com.android.vending")
                    || installer.equals("com.android.shell")
                    || installer.equals("com.sec.android.app.samsungapps")
                    || installer.equals("com.amazon.venezia")
                    || installer.equals("com.huawei.appmarket"));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Explain how to allow restricted settings for an app installed from a file,
     * and open its app info page.
     */
    private void restrictedHelp(int tile) {
        // Sets pending and retryListener only when the user goes to app info; for SCREEN no retry
        // is armed, so the user turns it on again by hand.
        new AlertDialog.Builder(activity)
                .setTitle(tile == SCREEN
                        ? "Android blocked screen reading" : "Android blocked notification access")
                .setMessage("Steer was installed from a file, so Android asks you to "
                        + "confirm before it can " + (tile == SCREEN ? "read the screen." : "read notifications.")
                        + "\n\n1. Tap Open app info.\n"
                        + "2. Tap the ⋮ menu at the top right, then \u201cAllow restricted settings\u201d, and confirm.\n"
                        + "3. Come back and turn Steer on again.")
                .setPositiveButton("Open app info", (d, w) -> {
                    pending = tile;
                    retryListener = tile != SCREEN;
                    activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", activity.getPackageName(), null)));
                })
                .setNegativeButton("Not now", null).show();
    }

    /** Whether a tile needs notification access. */
    private static boolean needsListener(int tile) {
        // Every feature except meetings, briefing, voices and screen reads notifications, so it
        // needs listener access.
        return tile != MEETINGS && tile != BRIEFING && tile != VOICES && tile != SCREEN;
    }

    /**
     * Explains notification access, then records the tile and sets askedListener before opening
     * the system screen, so the following refresh() can switch the tile on once access is granted.
     */
    private void askListenerAccess(int tile) {
        new AlertDialog.Builder(activity)
                .setTitle("Let Steer read notifications?")
                .setMessage("To read new messages aloud and say who is calling, Steer needs "
                        + "notification access.\n\nIt reads the text of new notifications from the "
                        + "apps you choose and speaks it on this phone. Message text is never stored "
                        + "and nothing leaves your phone. A short history (which app, who, and "
                        + "whether it was read) is kept on the phone for the Recently list.\n\nNext, "
                        + "Android shows its notification access screen: switch Steer on there.")
                .setPositiveButton("Continue", (d, w) -> {
                    pending = tile;
                    askedListener = true;
                    openListenerSettings();
                })
                .setNegativeButton("Not now", null)
                .show();
    }

    /**
     * Explains accessibility access, sets askedScreen, and opens this service's own settings page,
     * falling back to the full accessibility list if that page can't be started.
     */
    private void askScreenAccess() {
        new AlertDialog.Builder(activity)
                .setTitle("Let Steer read your screen?")
                .setMessage("To read any app's page aloud, Steer uses Android's accessibility "
                        + "access. It reads the visible text of the app in front of you only when "
                        + "you start it (the Quick Settings tile or the accessibility button), can "
                        + "scroll that page to keep reading, and never stores or sends what it reads."
                        + "\n\nNext, Android shows its accessibility settings: open “Steer: read "
                        + "this screen” and switch it on.")
                .setPositiveButton("Continue", (d, w) -> {
                    askedScreen = true;
                    Intent i = new Intent("android.settings.ACCESSIBILITY_DETAILS_SETTINGS")
                            .putExtra(Intent.EXTRA_COMPONENT_NAME,
                                    new ComponentName(activity, ScreenReader.class).flattenToString());
                    try {
                        activity.startActivity(i);
                    } catch (Exception e) {
                        activity.startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
                    }
                })
                .setNegativeButton("Not now", null)
                .show();
    }

    private void openListenerSettings() {
        // The flattened component name tells the detail screen which listener's entry to open.
        ComponentName cn = new ComponentName(activity, ReadoutListener.class);
        Intent intent = Build.VERSION.SDK_INT >= 30
                // Open this app's own entry rather than the generic list.
                ? new Intent("android.settings.NOTIFICATION_LISTENER_DETAIL_SETTINGS")
                .putExtra("android.provider.extra.NOTIFICATION_LISTENER_COMPONENT_NAME", cn.flattenToString())
                : new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            // If the chosen screen cannot be started, the generic notification listener list opens
            // instead.
            activity.startActivity(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));
        }
    }
}
