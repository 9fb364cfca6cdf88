/*
 * Builds and speaks a daily spoken briefing and keeps its alarm armed. compose assembles a Speech
 * from a time-of-day greeting, Health Connect aggregates on API 34 and later, the calendar line
 * and waiting Digest messages; demo builds the same shape from values the caller supplies. The
 * alarm broadcast reaches onReceive, which hands off to a background thread, and receive, reached
 * through lambdaReceive, speaks through Announcer, waits, then always re-arms with schedule.
 * Settings live in the "briefing" preferences under "daily" and "at", the minute of the day.
 */
package ai.valtabex.steertts.demo;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.health.connect.AggregateRecordsRequest;
import android.health.connect.AggregateRecordsResponse;
import android.health.connect.HealthConnectException;
import android.health.connect.HealthConnectManager;
import android.health.connect.datatypes.AggregationType;
import android.health.connect.datatypes.RestingHeartRateRecord;
import android.health.connect.datatypes.SleepSessionRecord;
import android.health.connect.datatypes.StepsRecord;
import android.os.Build;
import android.os.OutcomeReceiver;
import android.provider.CalendarContract;
import android.util.Log;

import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

// The spoken daily briefing: a greeting, sleep, steps and resting heart rate
// from Health Connect, the rest of today's calendar, and waiting messages.
public class Briefing extends BroadcastReceiver {
    /**
     * The action the alarm intent carries; receive speaks for no other action.
     */
    private static final String ACTION = "ai.valtabex.steertts.BRIEFING";
    private static final String TAG = "SteerTTS";
    /**
     * Empty below API 34, so healthGranted finds nothing there; from 34 it lists the three read
     * permissions that agg checks one at a time.
     */
    static final String[] HEALTH_PERMISSIONS;
    /**
     * A single thread on which Health Connect delivers aggregate callbacks, so they never need the
     * caller's thread, which sits blocked on the latch in agg.
     */
    private static final Executor HEALTH;
    /**
     * Moods attached to the sleep and step lines in healthLines; each trailing array alternates a
     * string key with a numeric value.
     */
    static final Expression.Mood RESTED;
    static final Expression.Mood SHORT_NIGHT;
    static final Expression.Mood ACTIVE;

    static {
        HEALTH_PERMISSIONS = Build.VERSION.SDK_INT >= 34
                ? new String[]{"android.permission.health.READ_STEPS", "android.permission.health.READ_SLEEP",
                "android.permission.health.READ_RESTING_HEART_RATE"} : new String[0];
        HEALTH = Executors.newSingleThreadExecutor();
        RESTED = new Expression.Mood("rested", "contentment", "a good night: warm",
                new Object[]{"f0_iqr", 0.6, "h1h2", 0.5});
        SHORT_NIGHT = new Expression.Mood("short night", "sympathy", "a short night: gentle",
                new Object[]{"rate", -0.3, "loud", -0.3, "f0_iqr", -0.2});
        ACTIVE = new Expression.Mood("active", "pride", "an active day: upbeat",
                new Object[]{"f0_iqr", 0.9, "f0_med", 0.4, "rate", 0.2});
    }

    /**
     * lambdaReceive only forwards to receive, and lambdaPlay only to speakBriefing.
     */
    public static void lambdaReceive(Intent intent, Context context, BroadcastReceiver.PendingResult result) {
        receive(intent, context, result);
    }

    public static void lambdaPlay(Context context) {
        speakBriefing(context);
    }

    // Runs one Health Connect aggregate and waits up to 2.5 s for it; null when
    // unavailable, not permitted, failed or too slow.
    @SuppressWarnings("unchecked")
    private static <T> T agg(Context context, Object healthManager, Object aggregationType, Instant start, Instant end,
            String permission) {
        // Both the API level and this one permission are checked before any Health Connect call;
        // failing either returns null at once with no request made.
        if (Build.VERSION.SDK_INT >= 34 && context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
            HealthConnectManager manager = (HealthConnectManager) healthManager;
            AggregationType<T> type = (AggregationType<T>) aggregationType;
            BriefingHealthApi.ensureLoaded();
            AggregateRecordsRequest<T> request = BriefingHealthApi.newAggregateBuilder(BriefingHealthApi.newTimeRangeBuilder()
                    .setStartTime(start).setEndTime(end).build()).addAggregationType(type).build();
            // A one-slot array lets the anonymous callback hand back the value. It stays null on
            // error or timeout.
            Object[] out = {null};
            CountDownLatch done = new CountDownLatch(1);
            manager.aggregate(request, HEALTH, new OutcomeReceiver<AggregateRecordsResponse<T>, HealthConnectException>() {
                @Override
                public void onResult(AggregateRecordsResponse<T> response) {
                    out[0] = response.get(type);
                    done.countDown();
                }

                @Override
                public void onError(HealthConnectException e) {
                    Log.w(TAG, "health " + permission + ": " + e.getMessage());
                    done.countDown();
                }
            });
            try {
                // The await result is ignored. After 2.5 s the method returns whatever out[0]
                // holds, null if no callback has fired; a late callback still writes the slot, but
                // nothing reads it.
                done.await(2500L, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                // give up waiting; whatever arrived so far is returned
            }
            // The unchecked cast relies on the aggregation type's result matching T at the call
            // site; in health every call expects a Long.
            return (T) out[0];
        }
        return null;
    }

    /**
     * Request code 7 and the same explicit intent with ACTION yield the same PendingIntent on
     * every call. schedule's set and cancel therefore act on one alarm, and FLAG_UPDATE_CURRENT
     * refreshes it rather than adding another.
     */
    private static PendingIntent alarm(Context context) {
        return PendingIntent.getBroadcast(context, 7,
                new Intent(context, Briefing.class).setAction(ACTION),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Summarises timed, not-declined event instances from now to local midnight. It returns null
     * without calendar permission or on any query error, and the clear-calendar sentence when none
     * remain. Otherwise it gives the count with the earliest event's title and spoken time.
     */
    public static String calendar(Context context) {
        if (context.checkSelfPermission("android.permission.READ_CALENDAR") != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        long now = System.currentTimeMillis();
        // The start of tomorrow in the device zone; at 15:20 on a Tuesday this is Wednesday 00:00.
        long endOfDay = LocalDate.now().plusDays(1L).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        long nextBegin = 0L;
        int count = 0;
        String nextTitle = null;
        try (Cursor cursor = CalendarContract.Instances.query(context.getContentResolver(),
                new String[]{CalendarContract.Instances.TITLE, CalendarContract.Instances.BEGIN,
                        CalendarContract.Instances.ALL_DAY, CalendarContract.Instances.SELF_ATTENDEE_STATUS},
                now, endOfDay)) {
            // Column indices follow the projection: 0 title, 1 begin, 2 all-day, 3 the user's
            // attendee status.
            while (cursor != null && cursor.moveToNext()) {
                // timed events the user has not declined
                if (cursor.getInt(2) == 0
                        && cursor.getInt(3) != CalendarContract.Attendees.ATTENDEE_STATUS_DECLINED) {
                    long begin = cursor.getLong(1);
                    // Instances overlapping the range may have started earlier; those already
                    // begun are neither counted nor chosen.
                    if (begin < now) {
                        continue;
                    }
                    count++;
                    // Keeps the earliest begin, and on a tie the first row seen wins. For rows
                    // beginning at 14:00, 11:00 and 11:00, the first 11:00 row is kept and count
                    // ends at 3.
                    if (nextTitle != null && begin >= nextBegin) {
                        continue;
                    }
                    nextTitle = cursor.getString(0);
                    nextBegin = begin;
                }
            }
        } catch (Exception e) {
            return null;
        }
        if (count == 0) {
            return "Your calendar is clear for the rest of today.";
        }
        String spoken = MeetingAnnouncer.spokenTime(Instant.ofEpochMilli(nextBegin).atZone(ZoneId.systemDefault()).toLocalTime());
        String title;
        // A null or blank title is spoken as "an event".
        if (nextTitle != null && !nextTitle.trim().isEmpty()) {
            title = nextTitle.trim();
        } else {
            title = "an event";
        }
        if (count == 1) {
            return "You have one more event today: " + title + ", at " + spoken + ".";
        }
        // For example, a count of 3 gives "You have 3 more events today; the next, <title>, is at
        // " followed by MeetingAnnouncer's spoken time.
        return "You have " + count + " more events today; the next, " + title + ", is at " + spoken + ".";
    }

    public static Speech compose(Context context) {
        Speech speech = new Speech();
        int hour = LocalTime.now().getHour();
        // Hours 0–11 get a happy morning greeting, 12–17 a neutral afternoon one and 18–23 a calm
        // evening one.
        if (hour < 12) {
            speech.add("Good morning.", Expression.HAPPY, null, 250);
        } else if (hour < 18) {
            speech.add("Good afternoon.", null, null, 250);
        } else {
            speech.add("Good evening.", Expression.CALM, null, 250);
        }
        // The part count after the greeting; if no later step adds a part, the fallback sentence
        // at the end is spoken instead.
        int before = speech.parts.size();
        if (healthGranted(context)) {
            health(context, speech);
        }
        String line = calendar(context);
        if (line != null) {
            // The line is calm only when it contains "clear", which the clear-calendar sentence
            // does; any other line is confident.
            speech.add(line, line.contains("clear") ? Expression.CALM : Expression.CONFIDENT, null, 250);
        }
        // Waiting messages are read out only when the assistant may speak now;
        // otherwise they are just counted.
        AssistantPrefs prefs = new AssistantPrefs(context);
        int pending = Digest.size();
        // A null from whyNotNow is taken as leave to speak now; the parts Digest.take returns are
        // appended in order.
        if (pending > 0 && prefs.whyNotNow(context) == null) {
            for (Speech.Part part : Digest.take(prefs.personVoices(), Style.load(context).voice).parts) {
                speech.parts.add(part);
            }
        } else if (pending > 0) {
            // With pending at 3 this reads "3 messages are waiting for you. Put on headphones, or
            // tap Catch me up, to hear them."
            speech.add(new StringBuilder().append(pending == 1 ? "One message is" : pending + " messages are")
                    .append(" waiting for you. Put on headphones, or tap Catch me up, to hear ")
                    .append(pending == 1 ? "it." : "them.").toString(), null, null, 250);
        }
        if (speech.parts.size() == before) {
            speech.add("There's nothing new to tell you. Connect Health Connect or your calendar on the Assistant tab to hear more.");
        }
        return speech;
    }

    public static boolean daily(Context context) {
        // Defaults to off, so schedule cancels the alarm until setDaily turns it on.
        return prefs(context).getBoolean("daily", false);
    }

    /**
     * Same shape as compose, but health and calendar values come from the caller, with sleep
     * already in minutes, and the hour comes from ContextStyler. Waiting messages are read with
     * true passed to Digest.take and no whyNotNow check. No fallback sentence is added when
     * nothing else is.
     */
    public static Speech demo(Context context, Long sleepMin, Long stepsYest, Long stepsToday, String calendar) {
        Speech speech = new Speech();
        int hour = ContextStyler.hour(context);
        speech.add(hour < 12 ? "Good morning." : hour < 18 ? "Good afternoon." : "Good evening.",
                hour < 12 ? Expression.HAPPY : hour < 18 ? null : Expression.CALM, null, 250);
        healthLines(speech, sleepMin, stepsYest, stepsToday);
        if (calendar != null && !calendar.isEmpty()) {
            speech.add(calendar, calendar.contains("clear") ? Expression.CALM : Expression.CONFIDENT, null, 250);
        }
        if (Digest.size() > 0) {
            for (Speech.Part part : Digest.take(true, Style.load(context).voice).parts) {
                speech.parts.add(part);
            }
        }
        return speech;
    }

    private static void health(Context context, Speech speech) {
        // Below API 34, or when the system service is missing, nothing is added.
        if (Build.VERSION.SDK_INT >= 34) {
            HealthConnectManager manager = context.getSystemService(HealthConnectManager.class);
            if (manager != null) {
                ZoneId zone = ZoneId.systemDefault();
                Instant now = Instant.now();
                Instant todayStart = LocalDate.now().atStartOfDay(zone).toInstant();
                // Steps are queried twice: yesterday midnight to today midnight, and today
                // midnight to now.
                Instant yesterdayStart = todayStart.minus(Duration.ofDays(1L));
                // sleep since 18:00 yesterday
                Long sleepMs = agg(context, manager, SleepSessionRecord.SLEEP_DURATION_TOTAL,
                        LocalDateTime.of(LocalDate.now().minusDays(1L), LocalTime.of(18, 0)).atZone(zone).toInstant(),
                        now, "android.permission.health.READ_SLEEP");
                Long stepsToday = agg(context, manager, StepsRecord.STEPS_COUNT_TOTAL, todayStart, now,
                        "android.permission.health.READ_STEPS");
                Long stepsYesterday = agg(context, manager, StepsRecord.STEPS_COUNT_TOTAL, yesterdayStart, todayStart,
                        "android.permission.health.READ_STEPS");
                // The sleep total arrives in milliseconds and is floored to minutes. For example,
                // 27,540,000 ms gives 459 min, spoken as "7 hours and 39 minutes".
                healthLines(speech, sleepMs == null ? null : Long.valueOf(sleepMs.longValue() / 60000L), stepsYesterday,
                        stepsToday);
                // Resting heart rate is averaged over the last 48 hours and spoken only when
                // positive. Each agg call can block up to 2.5 s, so the four calls can take about
                // 10 s.
                Long restingBpm = agg(context, manager, RestingHeartRateRecord.BPM_AVG,
                        now.minus(Duration.ofDays(2L)), now,
                        "android.permission.health.READ_RESTING_HEART_RATE");
                if (restingBpm != null && restingBpm > 0L) {
                    speech.add("Your resting heart rate is " + restingBpm + " beats per minute.", null, null, 200);
                }
            }
        }
    }

    public static boolean healthAvailable() {
        return Build.VERSION.SDK_INT >= 34;
    }

    // True when at least one of the health permissions is granted.
    public static boolean healthGranted(Context context) {
        // Any single grant is enough here; agg still checks each permission, so the ones not
        // granted just give null values.
        if (!healthAvailable()) {
            return false;
        }
        for (String permission : HEALTH_PERMISSIONS) {
            if (context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }

    public static void healthLines(Speech speech, Long sleepMin, Long stepsYesterday, Long stepsToday) {
        // Sleep of 30 minutes or less is skipped. 420 min (7 h) or more gets the rested mood,
        // under 360 min (6 h) the short-night mood, and 360–419 min a neutral line.
        if (sleepMin != null && sleepMin > 30L) {
            long minutes = sleepMin;
            if (minutes >= 420L) {
                speech.add("You slept " + hours(minutes) + " last night. Nicely done.", RESTED, null, 200);
            } else if (minutes < 360L) {
                speech.add("You only slept " + hours(minutes) + " last night. Go easy on yourself today.",
                        SHORT_NIGHT, null, 200);
            } else {
                speech.add("Last night you slept " + hours(minutes) + ".", null, null, 200);
            }
        }
        // Yesterday's steps at 8,000 or more get the active mood, any other positive count a plain
        // line, and zero or null nothing.
        if (stepsYesterday != null && stepsYesterday >= 8000L) {
            speech.add(String.format(Locale.US, "Yesterday you walked %,d steps. Great job.", stepsYesterday), ACTIVE,
                    null, 200);
        } else if (stepsYesterday != null && stepsYesterday > 0L) {
            speech.add(String.format(Locale.US, "Yesterday you walked %,d steps.", stepsYesterday), null, null, 200);
        }
        // Today's steps are spoken only from 500 up; Locale.US with %,d groups with commas, so
        // 12345 becomes "12,345".
        if (stepsToday != null && stepsToday >= 500L) {
            speech.add(String.format(Locale.US, "So far today, %,d.", stepsToday), null, null, 200);
        }
    }

    // Minutes in spoken form, e.g. "9 hours and 19 minutes".
    private static String hours(long minutes) {
        // For example, 61 gives "1 hour and 1 minute" and 120 gives "2 hours". Under 60 still has
        // an hours part, so 45 gives "0 hours and 45 minutes".
        long h = minutes / 60L;
        long m = minutes % 60L;
        String hh;
        if (h == 1L) {
            hh = "1 hour";
        } else {
            hh = h + " hours";
        }
        if (m == 0L) {
            return hh;
        }
        return hh + " and " + (m == 1L ? "1 minute" : m + " minutes");
    }

    private static void receive(Intent intent, Context context, BroadcastReceiver.PendingResult result) {
        try {
            // Speaks only for this action, with the daily setting on and mayAnnounceNow allowing
            // it; otherwise it goes straight to re-arming.
            if (ACTION.equals(intent.getAction()) && daily(context)
                    && AssistantPrefs.mayAnnounceNow(context)) {
                // The latch, handed to ListenCallback, holds this thread and the open broadcast
                // until it reaches zero or 25 s pass.
                CountDownLatch latch = new CountDownLatch(1);
                Announcer.get(context)
                        .say(compose(context), "briefing", false, new ListenCallback(15, latch));
                latch.await(25L, TimeUnit.SECONDS);
            }
        } catch (InterruptedException e) {
            // stop waiting; the alarm is still re-armed below
        } finally {
            // always re-arm for tomorrow
            schedule(context);
            // finish releases the broadcast that onReceive kept open with goAsync. It sits in
            // finally so that it runs after schedule on every path.
            result.finish();
        }
    }

    private static void speakBriefing(Context context) {
        // Unlike receive, it passes true and no callback, so nothing waits for playback.
        Announcer.get(context).say(compose(context), "briefing", true, null);
    }

    public static int minuteOfDay(Context context) {
        // The default 450 is 07:30, since 450 / 60 = 7 and 450 % 60 = 30.
        return prefs(context).getInt("at", 450);
    }

    public static void play(Context context) {
        // The application context keeps the thread from holding an Activity. A separate thread is
        // used because compose may block on the health queries.
        Context applicationContext = context.getApplicationContext();
        new Thread(new DeferredRunnable(applicationContext, 0), "steertts-briefing").start();
    }

    public static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("briefing", Context.MODE_PRIVATE);
    }

    // Arms the next briefing alarm, or cancels it when the daily briefing is off.
    // Falls back to an inexact alarm when exact alarms are not allowed.
    public static void schedule(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (!daily(context)) {
            alarmManager.cancel(alarm(context));
            return;
        }
        int minuteOfDay = minuteOfDay(context);
        // If today's time is now or already past, tomorrow's is used; with 450 at 09:00 the alarm
        // is due tomorrow at 07:30.
        LocalDateTime time = LocalDate.now().atTime(minuteOfDay / 60, minuteOfDay % 60);
        long due = (!time.isAfter(LocalDateTime.now()) ? time.plusDays(1L) : time)
                .atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        // From API 31, exact alarms can be refused; the inexact call still arms the briefing when
        // they are.
        if (Build.VERSION.SDK_INT >= 31 && !alarmManager.canScheduleExactAlarms()) {
            alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, due, alarm(context));
            return;
        }
        alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, due, alarm(context));
    }

    public static void setDaily(Context context, boolean on, int minutes) {
        // Both values are saved and the alarm is re-armed at once, so a new time or a switch-off
        // applies without waiting for the pending alarm.
        prefs(context).edit().putBoolean("daily", on).putInt("at", minutes).apply();
        schedule(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // goAsync keeps the broadcast open after onReceive returns; the pending result goes to the
        // new thread so it can be finished there.
        BroadcastReceiver.PendingResult result = goAsync();
        Context applicationContext = context.getApplicationContext();
        new Thread(new ListenRunnable(intent, applicationContext, result, 16)).start();
    }
}
