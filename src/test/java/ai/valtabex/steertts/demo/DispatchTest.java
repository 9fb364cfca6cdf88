/*
 * Checks the Briefing entry points under Robolectric. Briefing.play must have the Announcer take
 * audio focus with assistant usage and then finish. The Briefing receiver must re-arm its daily
 * alarm on every broadcast it gets, but speak only for the alarm's own action. The evidence is the
 * audio focus requests and scheduled alarms the shadows record, polled for because speaking ends
 * asynchronously.
 */
package ai.valtabex.steertts.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioAttributes;
import android.media.AudioManager;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowLooper;

/** The dispatchers the app creates run the bodies they stand for. */
@RunWith(RobolectricTestRunner.class)
public class DispatchTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before public void setUp() throws Exception {
        // Each test starts from ReaderJobsTest.newProcess().
        ReaderJobsTest.newProcess();
    }

    @After public void tearDown() {
        // Stopping the announcer keeps a briefing still being spoken from showing up in the next
        // test.
        Announcer.get(app).stop();
    }

    @Test public void playBriefingSpeaksIt() throws Exception {
        Announcer a = Announcer.get(app);
        Briefing.play(app);
        ShadowAudioManager audio = Shadows.shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE));
        // The announcer takes the speaker for the assistant, says the briefing, and lets go.
        assertTrue(ReaderJobsTest.poll(() -> audio.getLastAudioFocusRequest() != null));
        assertTrue(a.speaking());
        assertEquals(AudioAttributes.USAGE_ASSISTANT,
                audio.getLastAudioFocusRequest().audioFocusRequest.getAudioAttributes().getUsage());
        assertTrue(ReaderJobsTest.poll(() -> !a.speaking()));
    }

    @Test public void briefingBroadcastReArmsTheAlarmWhetherOrNotItSpeaks() throws Exception {
        ShadowAlarmManager alarms = Shadows.shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        Briefing.setDaily(app, true, 450);
        ShadowAlarmManager.ScheduledAlarm armed = alarms.getNextScheduledAlarm();
        assertNotNull(armed);
        Announcer a = Announcer.get(app);
        ShadowAudioManager audio = Shadows.shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE));
        // The receiver as the manifest declares it, plus the alarm's action.
        IntentFilter filter = new IntentFilter(Intent.ACTION_BOOT_COMPLETED);
        // Registering for the action that the armed alarm's PendingIntent carries means sending
        // that PendingIntent later reaches this receiver.
        filter.addAction(Shadows.shadowOf(armed.operation).getSavedIntent().getAction());
        app.registerReceiver(new Briefing(), filter, Context.RECEIVER_EXPORTED);

        // Another action (boot) only re-arms. (getNextScheduledAlarm took the alarm off.)
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setClass(app, Briefing.class));
        // getNextScheduledAlarm removed the first alarm, so any alarm now pending was set by the
        // boot broadcast.
        assertTrue(ReaderJobsTest.poll(() -> alarms.peekNextScheduledAlarm() != null));
        assertNull("nothing was said", audio.getLastAudioFocusRequest());

        // The alarm itself: the briefing is said, then tomorrow's alarm is armed.
        alarms.getNextScheduledAlarm().operation.send();
        assertTrue(ReaderJobsTest.poll(() -> audio.getLastAudioFocusRequest() != null));
        assertTrue(ReaderJobsTest.poll(() -> alarms.peekNextScheduledAlarm() != null));
        // The new alarm is looked at only after it exists, and by then the briefing has already
        // ended.
        assertFalse("the alarm waits for the end of the briefing", a.speaking());
        // The re-armed alarm must lie in the future, so it can't fire again at once.
        assertTrue(alarms.peekNextScheduledAlarm().getTriggerAtMs() > System.currentTimeMillis());
    }
}
