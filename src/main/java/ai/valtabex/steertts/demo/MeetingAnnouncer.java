package ai.valtabex.steertts.demo;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.CalendarContract;
import android.util.Log;

import java.time.LocalTime;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Speaks an alert a set number of minutes before a calendar event. Each alarm speaks the meetings
 * now due and schedules the next alarm; calendar changes are picked up by the
 * {@link #watchCalendar} content observer. {@link AssistantPrefs#announced} holds the
 * event instances already announced, so none is spoken twice.
 */
public class MeetingAnnouncer extends BroadcastReceiver {

    private static final String TAG = "SteerTTS";
    static final String ACTION = "ai.valtabex.steertts.demo.MEETINGS";
    private static final long MIN = 60_000L;
    private static final long DAY = 24 * 60 * MIN;
    private static final long RECHECK = 30 * MIN;   // never sleep unboundedly across a missed edit

    /**
     * The column order is fixed by the cursor indexes used in check: 0 id, 1 begin, 2 title, 3
     * location, 4 description, 5 all-day, 6 self status, 7 status.
     */
    private static final String[] COLS = {
            CalendarContract.Instances.EVENT_ID, CalendarContract.Instances.BEGIN,
            CalendarContract.Instances.TITLE, CalendarContract.Instances.EVENT_LOCATION,
            CalendarContract.Instances.DESCRIPTION, CalendarContract.Instances.ALL_DAY,
            CalendarContract.Instances.SELF_ATTENDEE_STATUS,
            CalendarContract.Instances.STATUS };

    public static boolean allowed(Context ctx) {
        return ctx.checkSelfPermission(Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Matches the scheduled alarm because alarm() builds the same request code, component and
     * action.
     */
    public static void cancel(Context ctx) {
        ((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE)).cancel(alarm(ctx));
    }

    /** Recompute on a background thread. Safe to call after any calendar or preference change. */
    public static void reschedule(Context ctx) {
        Context app = ctx.getApplicationContext();
        new Thread(() -> check(app, 0)).start();   // also cancels the alarm when the feature is off
    }

    // The reschedule and calendar-change checks, as DeferredRunnable runs them.
    static void lambdaCheckAnnounceNext(Context ctx) { check(ctx, 0); }
    static void lambdaCheckMeetings(Context ctx) { check(ctx, 0); }

    /** Speak every meeting now due, prune stale ids, and aim the next alarm — all in one read. */
    public static synchronized void check(Context ctx, int overrideLead) {
        AssistantPrefs prefs = new AssistantPrefs(ctx);
        if (!prefs.announceMeetings() || !allowed(ctx)) { cancel(ctx); return; }
        long now = System.currentTimeMillis();
        // A positive override forces the lead, speaks events again even if already announced, and
        // records nothing.
        int leadMin = overrideLead > 0 ? overrideLead : prefs.leadMinutes();
        long lead = leadMin * MIN;
        // With nothing nearer, wake again in 30 minutes on an inexact alarm.
        long next = now + RECHECK;
        boolean exact = false;
        Set<String> seen = prefs.announced();
        Set<String> keep = new HashSet<>();
        List<String> phrases = new ArrayList<>();
        try (Cursor c = CalendarContract.Instances.query(ctx.getContentResolver(), COLS,
                now - MIN, now + Math.max(DAY, lead + MIN))) {
            while (c != null && c.moveToNext()) {
                long begin = c.getLong(1);
                // Event id plus begin time, so each occurrence of a repeating event is separate.
                String key = c.getLong(0) + ":" + begin;
                // Stored keys still in the window are kept; those outside it are pruned.
                if (seen.contains(key)) keep.add(key);
                // Skip all-day, declined, cancelled and already started events.
                if (c.getInt(5) != 0 || c.getInt(6) == CalendarContract.Attendees.ATTENDEE_STATUS_DECLINED
                        || c.getInt(7) == CalendarContract.Events.STATUS_CANCELED || begin <= now) continue;
                long remind = begin - lead;
                // One minute of slack. With a 5-minute lead and begin 5 m 30 s away, remind is 30
                // s out, so it is spoken now as "In 6 minutes".
                if (remind <= now + MIN) {
                    if (overrideLead > 0 || !seen.contains(key)) phrases.add(phrase(c, begin, now));
                    if (overrideLead == 0) keep.add(key);   // spoken once; overlapping alarms dedupe
                } else if (remind < next) { next = remind; exact = true; }
            }
        } catch (Exception e) { Log.e(TAG, "calendar", e); }
        // The set is saved and the alarm aimed before speaking, so a slow announcement cannot lose
        // either.
        prefs.setAnnounced(keep);
        schedule(ctx, next, exact);
        // All due meetings in one utterance; wait up to 20 seconds for it to finish.
        if (!phrases.isEmpty() && AssistantPrefs.mayAnnounceNow(ctx)) {
            CountDownLatch done = new CountDownLatch(1);
            Announcer.get(ctx).say(String.join(" ", phrases), "calendar", false,
                    ok -> done.countDown());
            // The bound keeps the lock from being held indefinitely if the callback never comes.
            try { done.await(20, TimeUnit.SECONDS); } catch (InterruptedException ignored) {}
        }
    }

    /** "In N minutes: title, on Zoom." — the spoken line for one event. */
    private static String phrase(Cursor c, long begin, long now) {
        // Rounded to the nearest minute: 90 s gives 2, and under 30 s gives "Starting now".
        long mins = Math.round((begin - now) / (double) MIN);
        String when = mins <= 0 ? "Starting now"
                : mins == 1 ? "In 1 minute" : "In " + mins + " minutes";
        String title = c.getString(2) == null || c.getString(2).trim().isEmpty()
                ? "a meeting" : c.getString(2).trim();
        String loc = c.getString(3) == null ? "" : c.getString(3).trim();
        String blob = loc + " " + (c.getString(4) == null ? "" : c.getString(4));
        blob = blob.toLowerCase(Locale.ROOT);
        String where = blob.contains("meet.google.com") ? ", on Google Meet"
                : blob.contains("zoom.us") ? ", on Zoom"
                : blob.contains("teams.microsoft") ? ", on Teams"
                : loc.isEmpty() || loc.contains("://") ? "" : ", at " + loc;
        return when + ": " + title + where + ".";
    }

    private static PendingIntent alarm(Context ctx) {
        Intent i = new Intent(ctx, MeetingAnnouncer.class).setAction(ACTION);
        // FLAG_IMMUTABLE is required for PendingIntents from Android 12 on.
        return PendingIntent.getBroadcast(ctx, 0, i,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    @Override public void onReceive(Context ctx, Intent intent) {
        // goAsync keeps the broadcast alive past onReceive, so the query and speech run off the
        // main thread.
        PendingResult async = goAsync();
        new Thread(() -> { try { check(ctx, 0); } finally { async.finish(); } }).start();
    }

    /** Handler of the thread that re-checks the calendar when it changes. */
    private static Handler watcher;

    public static synchronized void watchCalendar(Context ctx) {
        // Registers once per process. Without calendar permission nothing is registered, so a
        // later call can still succeed.
        if (watcher != null || !allowed(ctx)) return;
        HandlerThread t = new HandlerThread("steertts-calendar");
        t.start();
        watcher = new Handler(t.getLooper());
        Context app = ctx.getApplicationContext();
        Runnable recheck = () -> check(app, 0);
        // true also covers every URI beneath CONTENT_URI.
        app.getContentResolver().registerContentObserver(CalendarContract.CONTENT_URI,
                true, new ContentObserver(watcher) {
                    @Override public void onChange(boolean selfChange) {
                        // Coalesce bursts of changes into one check.
                        watcher.removeCallbacks(recheck);
                        watcher.postDelayed(recheck, 5_000);
                    }
                });
        watcher.post(recheck);   // and once right away
    }

    private static void schedule(Context ctx, long at, boolean exact) {
        AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        // Exact alarms only where allowed; otherwise an inexact one.
        if (exact && (Build.VERSION.SDK_INT < 31 || am.canScheduleExactAlarms()))
            am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, at, alarm(ctx));
        else
            am.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, at, alarm(ctx));
    }

    /** Clock time as it is spoken: "9:05 AM", "noon", "midnight". */
    public static String spokenTime(LocalTime t) {
        int h = t.getHour(), m = t.getMinute();
        if (h == 12 && m == 0) return "noon";
        if (h == 0 && m == 0) return "midnight";
        // Hour 0 becomes 12 and 13 becomes 1, e.g. 00:30 gives "12:30 AM".
        int h12 = h % 12 == 0 ? 12 : h % 12;
        // Minutes under 10 are zero-padded: 9:05 gives "9:05 AM".
        return h12 + (m == 0 ? "" : (m < 10 ? ":0" : ":") + m) + (h < 12 ? " AM" : " PM");
    }
}
