package ai.valtabex.steertts.demo;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.BatteryManager;

import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Turns the device's situation into {@link Style} overrides. Every adjustment is
 * recorded in the style's reason ("driving: clear", "ringer off: softer", "quiet
 * hours: softer").
 */
final class ContextStyler {

    private ContextStyler() {}

    /** Debuggable builds can fake a condition with a flag file in the app's files
     *  directory. */
    private static boolean demoFlag(Context ctx, String name) {
        // Release builds ignore flag files entirely.
        return (ctx.getApplicationInfo().flags & android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE) != 0
                && new java.io.File(ctx.getFilesDir(), name).exists();
    }

    /** The hour to judge by. Debuggable builds may override it with a demo_hour file. */
    public static int hour(Context ctx) {
        if ((ctx.getApplicationInfo().flags & android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            java.io.File f = new java.io.File(ctx.getFilesDir(), "demo_hour");
            // Only a valid hour overrides the clock.
            try (java.io.FileInputStream in = new java.io.FileInputStream(f)) {
                // A missing file, text that isn't a number, or a value outside 0..23 falls back to
                // the clock.
                int h = Integer.parseInt(new String(in.readAllBytes()).trim());
                if (h >= 0 && h < 24) return h;
            } catch (Exception ignored) {}
        }
        return java.util.Calendar.getInstance().get(java.util.Calendar.HOUR_OF_DAY);
    }

    /**
     * A negative hour removes the override. hour() only honours the file in debuggable builds.
     */
    public static void setDemoHour(Context ctx, int hour) {
        java.io.File f = new java.io.File(ctx.getFilesDir(), "demo_hour");
        if (hour < 0) { f.delete(); return; }
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(f)) {
            out.write(String.valueOf(hour).getBytes());
        } catch (java.io.IOException ignored) {}
    }

    public static boolean doNotDisturb(Context ctx) {
        if (demoFlag(ctx, "demo_dnd")) return true;
        android.app.NotificationManager nm = (android.app.NotificationManager)
                ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        // With no NotificationManager the filter is 0, which is INTERRUPTION_FILTER_UNKNOWN, so
        // not do-not-disturb. Priority, alarms-only and none all count as do-not-disturb.
        int filter = nm == null ? 0 : nm.getCurrentInterruptionFilter();
        return filter != android.app.NotificationManager.INTERRUPTION_FILTER_ALL
                && filter != android.app.NotificationManager.INTERRUPTION_FILTER_UNKNOWN;
    }

    static final String MAPS = "com.google.android.apps.maps";
    static final String WAZE = "com.waze";
    static final String TALKBACK = "com.google.android.marvin.talkback";

    /** Whether the device is in car mode. */
    public static boolean driving(Context ctx) {
        if (demoFlag(ctx, "demo_driving")) return true;
        android.app.UiModeManager ui = (android.app.UiModeManager)
                ctx.getSystemService(Context.UI_MODE_SERVICE);
        return ui != null && ui.getCurrentModeType()
                == android.content.res.Configuration.UI_MODE_TYPE_CAR;
    }

    /**
     * @param style  current settings (NOT mutated)
     * @param intent the text to be spoken
     * @param sourcePkg the package it came from; null if unknown
     */
    public static Style decide(Context ctx, Style style, String intent, String sourcePkg) {
        // Screen reader text is not ordinary text: skip the text cues for TalkBack.
        return decide(ctx, style, intent, sourcePkg,
                !TALKBACK.equals(sourcePkg));
    }

    public static Style decide(Context ctx, Style style, String intent, String sourcePkg,
                        boolean allowTextCues) {
        // All changes go to the copy; the caller's style is left unchanged.
        Style s = style.copy();
        StringBuilder why = new StringBuilder();
        if (!style.contextual) {
            s.reason = "your settings (context styling off)";
            return s;
        }
        // Lowercased with Locale.ROOT so the lowercase patterns match whatever the device locale
        // is.
        String text = intent.toLowerCase(Locale.ROOT);
        // && binds tighter than ||: clock and alarm packages count as alerts even when text cues
        // are off.
        boolean alert = allowTextCues
                && (ALERT.matcher(text).find() || intent.trim().endsWith("!!"))
                || sourcePkg != null
                && (sourcePkg.contains("deskclock") || sourcePkg.contains("alarm"));
        // Alert and good news are exclusive; a question cue can still stack with either.
        if (alert) {
            // An interruption: say it sooner, brighter and louder.
            s.add("rate", 0.8f);
            s.add("loud", 1.2f);
            s.add("f0_med", 0.5f);
            s.add("tilt", 0.8f);
            s.add("pause", -0.5f);
            note(why, "alert: faster, louder, brighter");
        } else if (allowTextCues && GOOD.matcher(text).find()) {
            // Good news: livelier intonation, slightly lifted.
            s.add("f0_iqr", 1.2f);
            s.add("f0_med", 0.4f);
            s.add("loud", 0.3f);
            note(why, "good news: livelier");
        }
        if (allowTextCues && intent.trim().endsWith("?")) {
            s.add("f0_end", 1.5f); // rising question contour
            note(why, "question: rising end");
        }

        // --- Where it came from ---
        boolean nav = MAPS.equals(sourcePkg) || WAZE.equals(sourcePkg);
        // Navigation cues apply on top of any alert cues above.
        if (nav) {
            // Steady and clear, slightly louder.
            s.add("rate", 0.3f);
            s.add("loud", 0.6f);
            note(why, "navigation: clear");
        } else if (TALKBACK.equals(sourcePkg)) {
            // Screen reader feedback: faster.
            s.add("rate", 1.0f);
            note(why, "screen reader: brisk");
        }

        // --- Environment --- (skipped for alerts and navigation)
        if (!alert && !nav) {
            int h = hour(ctx);
            AudioManager am = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
            boolean ringerQuiet = am != null && am.getRingerMode() != AudioManager.RINGER_MODE_NORMAL;
            boolean driving = driving(ctx);
            if (driving) {
                // Driving: louder, not softer.
                s.add("loud", 0.4f);
                note(why, "driving: clear");
            } else if (doNotDisturb(ctx)) {
                s.add("loud", -1.2f);
                s.add("h1h2", 0.6f);
                note(why, "quiet hours: softer");
            } else if (h >= 22 || h < 7) {
                // Late or early: a little softer.
                s.add("loud", -0.6f);
                s.add("h1h2", 0.3f);
                note(why, h < 7 ? "early: a little softer" : "late: a little softer");
            } else if (ringerQuiet) {
                s.add("loud", -0.8f);
                note(why, "ringer off: softer");
            }
            if (lowBattery(ctx)) {
                s.add("rate", -0.3f);
                note(why, "battery low: calmer");
            }
        }

        // The reason is never empty.
        s.reason = why.length() > 0 ? why.toString() : "neutral: your settings";
        return s;
    }

    /**
     * Word boundaries require whole words: "alarm" matches, "alarms" does not.
     */
    private static final Pattern ALERT = Pattern.compile(
            "\\b(urgent|warning|emergency|alarm|critical|danger|fraud alert|low battery"
                    + "|battery (is )?low|wake up|incoming call)\\b");
    private static final Pattern GOOD = Pattern.compile(
            "\\b(congratulations|congrats|great news|happy birthday|well done)\\b");

    private static void note(StringBuilder sb, String part) {
        if (sb.length() > 0) sb.append("; ");
        sb.append(part);
    }

    private static boolean lowBattery(Context ctx) {
        // A null receiver just returns the sticky battery intent without registering anything.
        Intent i = ctx.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (i == null) return false;
        int level = i.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = i.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        boolean unplugged = i.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) == 0;
        // Integer comparison without division. With scale 100, level 14 gives 1400 < 1500, which
        // is low; level 15 is not. A missing level (-1) or a plugged-in charger is never low.
        return unplugged && level >= 0 && level * 100 < scale * 15; // < 15%
    }
}
