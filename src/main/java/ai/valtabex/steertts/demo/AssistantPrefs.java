/*
 * Keeps the assistant's settings in the "assistant" SharedPreferences file and decides whether
 * speech is allowed at this moment. Each setter writes with apply(), and each getter reads the
 * stored value back with a default, so every instance built on any Context sees the same values.
 * The static checks combine call state, Do Not Disturb, the ringer and whether audio goes to
 * headphones. mayReadNow also applies the user's When mode and screen state, and whyNotNow turns a
 * refusal into a short phrase meant to be spoken. Mutes are stored as expiry times, one per key.
 */
package ai.valtabex.steertts.demo;

/**
 * What Steer is allowed to say, and when: the user's choices of apps and
 * topics, and the checks that decide whether it may speak right now.
 */
final class AssistantPrefs {
    /**
     * These values are stored under "when" and also index WHEN_LABELS and WHEN_SHORT, so their
     * order must stay 0, 1, 2 to match both arrays.
     */
    static final int PRIVATE = 0, PRIVATE_OR_SCREEN_OFF = 1, ANY_TIME = 2;
    /** Labels for the When setting, indexed by mode. */
    static final String[] WHEN_LABELS = {
        "Headphones or car only", "Headphones, car, or screen off", "Any time (not with the ringer off)"
    };
    /** Shorter labels for the same three modes. */
    static final String[] WHEN_SHORT = {
        "Headphones or car", "Headphones, car or screen off", "Any time"
    };

    // Chat apps, read aloud by default.
    static final java.util.Set<String> MESSAGING =
        new java.util.HashSet<>(java.util.Arrays.asList(
            "com.google.android.apps.messaging",
            "com.whatsapp", "com.whatsapp.w4b",
            "org.telegram.messenger", "org.thoughtcrime.securesms",
            "com.Slack", "com.facebook.orca", "com.instagram.android",
            "com.discord", "com.microsoft.teams", "com.google.android.apps.dynamite",
            "com.snapchat.android"));

    // Clock, task and note apps.
    static final java.util.Set<String> REMINDER_APPS = new java.util.HashSet<>(java.util.Arrays.asList(
        "com.google.android.deskclock", "com.android.deskclock", "com.sec.android.app.clockpackage",
        "com.google.android.apps.tasks", "com.google.android.keep", "com.todoist",
        "com.microsoft.todos", "com.ticktick.task", "com.anydo"));

    // Ride, food and parcel delivery apps.
    static final java.util.Set<String> DELIVERY_APPS = new java.util.HashSet<>(java.util.Arrays.asList(
        "com.ubercab", "com.ubercab.eats", "me.lyft.android", "com.dd.doordash",
        "com.instacart.client", "com.grubhub.android", "com.amazon.mShop.android.shopping",
        "in.swiggy.android", "com.application.zomato", "com.olacabs.customer",
        "com.fedex.ida.android", "com.ups.mobile.android",
        "com.deliveroo.orderapp", "com.global.foodpanda.android", "com.grabtaxi.passenger", "ee.mtakso.client", "com.postmates.android"));

    // Mail apps.
    static final java.util.Set<String> EMAIL_APPS = new java.util.HashSet<>(java.util.Arrays.asList(
        "com.google.android.gm", "com.microsoft.office.outlook", "com.yahoo.mobile.client.android.mail",
        "com.samsung.android.email.provider", "ch.protonmail.android", "com.readdle.spark"));

    // Calendar apps.
    static final java.util.Set<String> CALENDAR_APPS = new java.util.HashSet<>(java.util.Arrays.asList(
        "com.google.android.calendar", "com.samsung.android.calendar",
        "com.microsoft.office.outlook.calendar"));

    /**
     * Every getter and setter goes through this one preferences file, so the key strings are the
     * stored format, and renaming one drops the user's saved choice.
     */
    private final android.content.SharedPreferences p;

    public AssistantPrefs(android.content.Context ctx) {
        p = ctx.getSharedPreferences("assistant", android.content.Context.MODE_PRIVATE);
    }

    /** Apps whose notifications are read aloud. */
    public java.util.Set<String> appsOn() { return new java.util.HashSet<>(p.getStringSet("apps_on", MESSAGING)); }
    /**
     * Until the user saves a selection, MESSAGING is the default. appsOn hands back a copy that
     * callers may edit, but this check only reads, so it uses the stored set directly.
     */
    public boolean appOn(String pkg) { return p.getStringSet("apps_on", MESSAGING).contains(pkg); }
    /**
     * The set is copied before it is stored, so later changes the caller makes to its own set do
     * not reach the saved value.
     */
    public void setAppsOn(java.util.Set<String> pkgs) { p.edit().putStringSet("apps_on", new java.util.HashSet<>(pkgs)).apply(); }

    /**
     * Each toggle below defaults to true, so a feature stays on until the user turns it off.
     */
    public boolean personVoices() { return p.getBoolean("person_voices", true); }
    public void setPersonVoices(boolean on) { p.edit().putBoolean("person_voices", on).apply(); }

    public boolean readMessages() { return p.getBoolean("read_messages", true); }
    public void setReadMessages(boolean on) { p.edit().putBoolean("read_messages", on).apply(); }

    public boolean reminders() { return p.getBoolean("reminders", true); }
    public void setReminders(boolean on) { p.edit().putBoolean("reminders", on).apply(); }

    public boolean email() { return p.getBoolean("email", true); }
    public void setEmail(boolean on) { p.edit().putBoolean("email", on).apply(); }

    public boolean deliveries() { return p.getBoolean("deliveries", true); }
    public void setDeliveries(boolean on) { p.edit().putBoolean("deliveries", on).apply(); }

    public boolean battery() { return p.getBoolean("battery", true); }
    public void setBattery(boolean on) { p.edit().putBoolean("battery", on).apply(); }

    public boolean catchUp() { return p.getBoolean("catch_up", true); }
    public void setCatchUp(boolean on) { p.edit().putBoolean("catch_up", on).apply(); }

    public boolean announceCalls() { return p.getBoolean("calls", true); }
    public void setAnnounceCalls(boolean on) { p.edit().putBoolean("calls", on).apply(); }

    public boolean announceMeetings() { return p.getBoolean("meetings", true); }
    public void setAnnounceMeetings(boolean on) { p.edit().putBoolean("meetings", on).apply(); }

    /** Events already announced. */
    public java.util.Set<String> announced() { return new java.util.HashSet<>(p.getStringSet("announced", new java.util.HashSet<>())); }
    /**
     * The caller's set is passed to putStringSet as it is, so pass a fresh set, such as the copy
     * announced() returns.
     */
    public void setAnnounced(java.util.Set<String> ids) { p.edit().putStringSet("announced", ids).apply(); }

    /** Entries already noted as seen. */
    public java.util.Set<String> seen() { return new java.util.HashSet<>(p.getStringSet("seen", new java.util.HashSet<>())); }
    public void noteSeen(String name) {
        java.util.Set<String> ids = seen();
        // seen() returns a copy, so adding to it changes nothing until the write. The early return
        // skips a write when the name is already present.
        if (ids.contains(name)) return;
        ids.add(name);
        p.edit().putStringSet("seen", ids).apply();
    }

    /** Silences one key for the given number of minutes. */
    public void muteFor(String key, int minutes) {
        // The expiry is now plus minutes times 60000 ms, so 30 gives now + 1,800,000. The long
        // literal keeps large values from overflowing int, and zero or a negative count gives an
        // expiry that muted() already treats as past.
        p.edit().putLong("muted_" + key, minutes * 60000L + System.currentTimeMillis()).apply();
    }

    public boolean muted(String key) {
        // A key that was never muted reads 0, which is never in the future. An expired entry stays
        // in the file but reads as not muted.
        return p.getLong("muted_" + key, 0L) > System.currentTimeMillis();
    }

    /** Choices for the lead time, in minutes. */
    static final int LEAD_MINUTES[] = { 1, 2, 5, 10, 15 };
    /**
     * The default is 5 minutes. The setter stores any number, not only one from LEAD_MINUTES.
     */
    public int leadMinutes() { return p.getInt("lead", 5); }
    public void setLeadMinutes(int mins) { p.edit().putInt("lead", mins).apply(); }

    /**
     * Until the user sets it, only headphones or a car count as allowed output.
     */
    public int when() { return p.getInt("when", PRIVATE); }
    public void setWhen(int mode) { p.edit().putInt("when", mode).apply(); }

    public static boolean doNotDisturb(android.content.Context ctx) {
        android.app.NotificationManager nm = ctx.getSystemService(android.app.NotificationManager.class);
        // Filters above ALL (priority only, alarms only, none) count as Do Not Disturb. UNKNOWN is
        // 0 and does not count, and a missing manager gives false.
        return nm != null && nm.getCurrentInterruptionFilter()
            > android.app.NotificationManager.INTERRUPTION_FILTER_ALL;
    }

    /** A phone call or a voice/video call in another app. */
    public static boolean inCall(android.media.AudioManager am) {
        int mode = am.getMode();
        // MODE_IN_COMMUNICATION covers voice or video calls in other apps, not only the phone's
        // own calls.
        return mode == android.media.AudioManager.MODE_IN_CALL
            || mode == android.media.AudioManager.MODE_IN_COMMUNICATION;
    }

    /** Whether an announcement may be spoken now: not on a call or in Do Not Disturb, and only through
     private output or with the ringer on. */
    public static boolean mayAnnounceNow(android.content.Context ctx) {
        android.media.AudioManager am =
            (android.media.AudioManager) ctx.getSystemService(android.content.Context.AUDIO_SERVICE);
        // Vibrate or silent mode blocks speech unless the output is private. Unlike mayReadNow,
        // this ignores the When mode and the screen.
        return !inCall(am) && !doNotDisturb(ctx)
            && (privateOutput(am) || am.getRingerMode() == android.media.AudioManager.RINGER_MODE_NORMAL);
    }

    /** Whether a notification may be read aloud now under the user's When setting. */
    public boolean mayReadNow(android.content.Context ctx) {
        android.media.AudioManager am =
            (android.media.AudioManager) ctx.getSystemService(android.content.Context.AUDIO_SERVICE);
        // A phone that is ringing is also refused, so reading does not talk over an incoming call.
        if (inCall(am) || am.getMode() == android.media.AudioManager.MODE_RINGTONE) return false;
        // Private output skips the When mode entirely, even with the ringer off.
        if (privateOutput(am)) return true;
        boolean ringerOn = am.getRingerMode() == android.media.AudioManager.RINGER_MODE_NORMAL;
        android.os.PowerManager pm =
            (android.os.PowerManager) ctx.getSystemService(android.content.Context.POWER_SERVICE);
        switch (when()) {
            case ANY_TIME: return ringerOn;
            // For example, screen off with the ringer normal gives true, while the screen on or
            // the phone in vibrate gives false.
            case PRIVATE_OR_SCREEN_OFF: return ringerOn && !pm.isInteractive();
            case PRIVATE:
            // An unknown stored mode is treated as PRIVATE, and by this point no private output
            // was found, so the answer is no.
            default: return false;
        }
    }

    /** Why Steer may not read aloud now, told to the user so a muted phone is not mistaken for a broken one. Null when it may speak. */
    public String whyNotNow(android.content.Context ctx) {
        android.media.AudioManager am =
            (android.media.AudioManager) ctx.getSystemService(android.content.Context.AUDIO_SERVICE);
        // The reasons are tested in a fixed order, so the first condition that blocks speech is
        // the one reported, and Do Not Disturb comes before a call.
        if (doNotDisturb(ctx)) return "Do Not Disturb is on";
        if (inCall(am) || am.getMode() == android.media.AudioManager.MODE_RINGTONE)
            return "you were on a call";
        // Private output may always be used.
        if (privateOutput(am)) return null;
        boolean ringerOn = am.getRingerMode() == android.media.AudioManager.RINGER_MODE_NORMAL;
        android.os.PowerManager pm =
            (android.os.PowerManager) ctx.getSystemService(android.content.Context.POWER_SERVICE);
        // These cases follow mayReadNow's switch: null where it would allow speech, and a phrase
        // where it would refuse.
        switch (when()) {
            case ANY_TIME: return ringerOn ? null : "the phone is on silent";
            case PRIVATE_OR_SCREEN_OFF:
                if (!ringerOn) return "the phone is on silent";
                if (pm.isInteractive()) return "the screen was on, and no headphones";
                return null;
            case PRIVATE:
            // This also covers an unknown stored mode, matching PRIVATE.
            default: return "no headphones (change “When” to hear it out loud)";
        }
    }

    /** Whether spoken output stays private: wired, USB or Bluetooth headphones and headsets, or Bluetooth audio. */
    public static boolean privateOutput(android.media.AudioManager am) {
        android.media.AudioDeviceInfo[] outs;
        // On API 33 and above, only the devices that assistant audio would actually go to are
        // checked, so a headset that is connected but not in use does not count. Older versions
        // check every attached output device.
        if (android.os.Build.VERSION.SDK_INT >= 33) {
            // Where assistant audio would be routed right now
            outs = am.getAudioDevicesForAttributes(new android.media.AudioAttributes.Builder()
                    .setUsage(android.media.AudioAttributes.USAGE_ASSISTANT).build())
                    .toArray(new android.media.AudioDeviceInfo[0]);
        } else {
            outs = am.getDevices(android.media.AudioManager.GET_DEVICES_OUTPUTS);
        }
        for (android.media.AudioDeviceInfo out : outs) {
            // Any one matching device is enough, and an empty list gives false. TYPE_BLE_HEADSET
            // exists only from API 31, which is why it is tested behind a version check.
            int t = out.getType();
            if (t == android.media.AudioDeviceInfo.TYPE_WIRED_HEADSET
                    || t == android.media.AudioDeviceInfo.TYPE_WIRED_HEADPHONES
                    || t == android.media.AudioDeviceInfo.TYPE_BLUETOOTH_SCO
                    || t == android.media.AudioDeviceInfo.TYPE_BLUETOOTH_A2DP
                    || t == android.media.AudioDeviceInfo.TYPE_USB_HEADSET
                    || (android.os.Build.VERSION.SDK_INT >= 31
                        && t == android.media.AudioDeviceInfo.TYPE_BLE_HEADSET)) return true;
        }
        return false;
    }
}
