/*
 * Feeds the assistant's services made-up input under Robolectric: notifications go straight into
 * the listener service's callbacks, and the microphone is a ShadowAudioRecord source of
 * synthesized speech laid over noise. Whether anything was said aloud is measured by the bytes the
 * player writes under files/tap, and what the screen shows by the visible texts of the assistant
 * tab. After each test the services it built are destroyed, the audio source is cleared and the
 * announcer stopped, so nothing runs on into the next test.
 */
package ai.valtabex.steertts.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.Person;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.speech.SpeechRecognizer;
import android.view.View;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSpeechRecognizer;

/**
 * The assistant's own jobs: message readouts from the notification listener, "Catch me up" for
 * the ones kept, and always-listening hearing its name over the microphone.
 */
@RunWith(RobolectricTestRunner.class)
public class AssistantJobsTest {
    /**
     * Passed as both package and op package of every posted notification, so each looks as if it
     * came from that messaging app.
     */
    private static final String MESSAGES = "com.google.android.apps.messaging";

    private Application app;
    private File tap;
    private ServiceController<ReadoutListener> listener;
    private ServiceController<AmbientService> ambient;

    @Before public void start() throws Exception {
        ReaderJobsTest.newProcess();   // the narrator and announcer of an earlier test's app go
        app = RuntimeEnvironment.getApplication();
        // The onboarded flag keeps the first-run tour from starting over the assistant tab.
        app.getSharedPreferences("ui", Context.MODE_PRIVATE).edit().putBoolean("onboarded", true).commit();
        // The player's own tap: with files/tap present, every stream played is also kept there.
        tap = new File(app.getFilesDir(), "tap");
        // Made before Player.initTap so the directory already exists when the player sets up its
        // tap.
        tap.mkdirs();
        Player.initTap(app);
    }

    /**
     * Services go first, then the microphone source and the announcer; the last idle runs
     * main-thread work those stops posted.
     */
    @After public void stop() {
        if (listener != null) listener.destroy();
        if (ambient != null) ambient.destroy();
        ShadowAudioRecord.clearSource();
        Announcer.get(app).stop();
        ShadowLooper.idleMainLooper();
    }

    /** A chat message with the phone free to speak is read out, and Recently says so. */
    @Test public void messageIsReadOutAndShownInRecently() {
        // "Any time" makes the message speak at once instead of being kept, unlike the default
        // used in the next test.
        new AssistantPrefs(app).setWhen(AssistantPrefs.ANY_TIME);
        connect();
        post(1, "Ann", "Running late, see you at eight");
        // waitFor polls for up to ten seconds while advancing the main looper, because the sound
        // arrives some time after the post.
        assertTrue("the message is spoken", CommandsTest.waitFor(() -> heard() > 0));

        List<String> shown = texts(assistantTab());
        // Only the start of the row is fixed; what follows the second separator varies, so only
        // that prefix is matched.
        assertTrue(shown.toString(), shown.stream().anyMatch(t -> t.startsWith("Messaging · Ann  ·  ")));
        // The text right after the row's title in drawing order is its status; if no row matched,
        // indexOf(null) is -1 and the check reads the first text shown instead, which then fails.
        assertEquals("Read aloud", shown.get(shown.indexOf(first(shown, "Messaging · Ann")) + 1));
    }

    /** Without headphones (the default "When") a message waits; "Catch me up" reads it. */
    @Test public void catchMeUpReadsTheWaitingMessages() {
        connect();
        post(2, "Bob", "Did you get the tickets?");
        // The app posts the whole thread again with the next message: only the new line is kept.
        post(2, "Bob", "Did you get the tickets?", "They sold out at noon.");
        ShadowLooper.idleMainLooper();
        // Idling first lets any readout that would have started do so, so zero bytes means nothing
        // was spoken.
        assertEquals(0, heard());

        Activity main = assistantTab();
        List<String> shown = texts(main);
        assertEquals("Kept for catch-up: no headphones (change “When” to hear it out loud)",
                shown.get(shown.indexOf(first(shown, "Messaging · Bob")) + 1));
        // The label carries the count of waiting lines: two, the first post's line and the one new
        // line from the repost.
        View catchUp = CommandsTest.find(main.getWindow().getDecorView(), "Catch me up · 2");
        assertNotNull(shown.toString(), catchUp);
        catchUp.performClick();
        assertTrue("the waiting message is spoken", CommandsTest.waitFor(() -> heard() > 0));
        // Reading the catch-up empties the kept messages.
        assertEquals(0, Digest.size());
    }

    /** Always listening: speech on the mic goes to the recogniser; "Steer, pause" pauses reading. */
    @Test public void ambientHearsSteerPause() throws Exception {
        // Permission, on-device recognition and the microphone source are all in place before the
        // service starts, so its first reads already hear the utterance.
        Shadows.shadowOf(app).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        ShadowSpeechRecognizer.setIsOnDeviceRecognitionAvailable(true);
        ShadowSpeechRecognizer.reset();
        ShadowAudioRecord.setSource(new Recording(speech("Steer, pause.")));
        ambient = Robolectric.buildService(AmbientService.class,
                new Intent(app, AmbientService.class).putExtra("why", "user")).create().startCommand(0, 1);

        // The status text counts the utterances the service has picked out of the microphone
        // audio.
        assertTrue("the utterance reaches the recogniser", CommandsTest.waitFor(() -> AmbientService.status().contains("1 utterances")
                && ShadowSpeechRecognizer.getLatestSpeechRecognizer() != null));
        SpeechRecognizer sr = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        // The recogniser gets the audio through a file descriptor in the intent's audio-source
        // extra rather than from its own microphone.
        assertNotNull(Shadows.shadowOf(sr).getLastRecognizerIntent()
                .getParcelableExtra("android.speech.extra.AUDIO_SOURCE", android.os.ParcelFileDescriptor.class));

        // The reader starts while the recogniser works on the utterance.
        Narrator reader = Narrator.get(app);
        reader.open(Extract.fromText("The lighthouse stood on the rock. Waves broke below it.", "Lighthouse"));
        reader.play();
        ShadowLooper.idleMainLooper();
        assertTrue(reader.playing());

        // The shadow recogniser recognises nothing itself, so its result is delivered by hand.
        Shadows.shadowOf(sr).triggerOnResults(results("Steer, pause"));
        ShadowLooper.idleMainLooper();
        assertFalse(reader.playing());
        // The document stays open after the pause, which is what tells pausing apart from closing.
        assertNotNull("paused, not closed", reader.doc());
        reader.close();
        ShadowLooper.idleMainLooper();
    }

    /** Only what starts with Steer's name counts; "Steer, stop listening" turns the switch off and ends the service. */
    @Test public void ambientNeedsTheNameAndStopsOnRequest() throws Exception {
        Shadows.shadowOf(app).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        ShadowSpeechRecognizer.setIsOnDeviceRecognitionAvailable(true);
        ShadowSpeechRecognizer.reset();
        // Two utterances, each after a second of noise: the first lacks the assistant's name, the
        // second has it.
        ShadowAudioRecord.setSource(new Recording(speech("Stop listening."), speech("Steer, stop listening.")));
        // The Settings switch: on, the service is started for the microphone.
        Activity main = assistantTab();
        // Turning the switch on starts the service; Robolectric only records that start, so the
        // service is built from the recorded intent.
        AmbientService.setEnabled(main, true);
        Intent started = Shadows.shadowOf(app).getNextStartedService();
        assertEquals(AmbientService.class.getName(), started.getComponent().getClassName());
        ambient = Robolectric.buildService(AmbientService.class, started).create().startCommand(0, 1);

        // The status text is the assertion message, so a timeout shows how far the service got.
        assertTrue(AmbientService.status(), CommandsTest.waitFor(() -> AmbientService.status().contains("2 utterances")));
        SpeechRecognizer sr = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        // Without the name in front, the words are ignored: the service keeps running and the
        // switch stays on.
        Shadows.shadowOf(sr).triggerOnResults(results("stop listening"));
        ShadowLooper.idleMainLooper();
        assertFalse("no name, no command", Shadows.shadowOf(ambient.get()).isStoppedBySelf());
        assertTrue(AmbientService.enabled(app));

        Shadows.shadowOf(sr).triggerOnResults(results("Steer, stop listening"));
        ShadowLooper.idleMainLooper();
        assertTrue(Shadows.shadowOf(ambient.get()).isStoppedBySelf());
        assertFalse("the switch goes off", AmbientService.enabled(app));
    }

    // --- helpers ---------------------------------------------------------------------------------

    /** The listener as the system binds it once notification access is on. */
    private void connect() {
        // onListenerConnected is called by hand, as the system would call it once it binds the
        // listener.
        listener = Robolectric.buildService(ReadoutListener.class).create();
        listener.get().onListenerConnected();
    }

    /** A messaging app's notification: the thread so far, oldest first. */
    private void post(int id, String who, String... thread) {
        Person me = new Person.Builder().setName("Me").build();
        Notification.MessagingStyle style = new Notification.MessagingStyle(me);
        for (String text : thread) style.addMessage(text, System.currentTimeMillis(), new Person.Builder().setName(who).build());
        Notification n = new Notification.Builder(app, "chats")
                .setSmallIcon(android.R.drawable.sym_action_chat)
                .setCategory(Notification.CATEGORY_MESSAGE)
                .setStyle(style)
                .build();
        // The null is the tag; the three numbers after it fill uid, initial pid and score.
        StatusBarNotification sbn = new StatusBarNotification(MESSAGES, MESSAGES, id, null, 10123, 0, 0, n,
                Process.myUserHandle(), System.currentTimeMillis());
        // An empty ranking map: the listener gets no ranking for the notification.
        listener.get().onNotificationPosted(sbn, new NotificationListenerService.RankingMap(
                new NotificationListenerService.Ranking[0]));
    }

    private Activity assistantTab() {
        // The "tab" extra opens the launcher straight on the assistant tab.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(MainActivity.class, launch.putExtra("tab", "assistant")).setup().get();
    }

    /** Bytes of sound played since the test began. */
    private long heard() {
        // The total only grows as the player writes, so any positive value means some sound was
        // played.
        long n = 0;
        for (File f : tap.listFiles()) n += f.length();
        return n;
    }

    /** What the speech engine says for the text, as 16 kHz mono audio. */
    private float[] speech(String text) throws Exception {
        SteerTTS engine = Narrator.engine(app);
        engine.resetCancel();
        float[] at24 = engine.synthesize(text, null, null, 1f);
        // Resamples 24 kHz output to 16 kHz by taking the sample at index i*3/2: 24000 samples
        // give 16000, and out[1], out[2], out[3] take at24[1], at24[3], at24[4].
        float[] out = new float[at24.length * 2 / 3];
        for (int i = 0; i < out.length; i++) out[i] = at24[i * 3 / 2];
        return out;
    }

    /**
     * A single recognition result, under the key the recogniser uses for its results.
     */
    private static Bundle results(String said) {
        Bundle b = new Bundle();
        b.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(said)));
        return b;
    }

    /** A microphone in a quiet room that hears each utterance after a second of room noise. */
    private static final class Recording implements ShadowAudioRecord.AudioRecordSource {
        /**
         * The whole recording, built once; at is the next sample to hand out.
         */
        private final short[] pcm;
        private int at;
        /**
         * The fixed seed makes the noise the same on every run.
         */
        private final java.util.Random noise = new java.util.Random(7);

        Recording(float[]... utterances) {
            // Room for one second of noise (16000 samples at 16 kHz) before the first utterance
            // and after each one; two utterances of 8000 samples give 16000 + 24000 + 24000 =
            // 64000 samples.
            int n = 16000;
            for (float[] u : utterances) n += u.length + 16000;
            pcm = new short[n];
            // Gaussian noise with a spread of 20 fills every sample, far below the level of the
            // speech added on top.
            for (int i = 0; i < pcm.length; i++) pcm[i] = (short) (noise.nextGaussian() * 20);
            int from = 16000;
            for (float[] u : utterances) {
                for (int i = 0; i < u.length; i++)
                    pcm[from + i] += (short) Math.max(-32000, Math.min(32000, u[i] * 20000));
                from += u.length + 16000;
            }
        }

        /**
         * The 5 ms sleep paces the reads, and once the recording runs out fresh noise is returned,
         * so a read always fills the full size asked for; an interrupt returns 0.
         */
        @Override public int readInShortArray(short[] buf, int offset, int size, boolean blocking) {
            try { Thread.sleep(5); } catch (InterruptedException e) { return 0; }
            // Guards the read position and the random generator, which any reading thread shares.
            synchronized (this) {
                for (int i = 0; i < size; i++)
                    buf[offset + i] = at < pcm.length ? pcm[at++] : (short) (noise.nextGaussian() * 20);
            }
            return size;
        }
    }

    private static String first(List<String> texts, String prefix) {
        for (String t : texts) if (t.startsWith(prefix)) return t;
        // Null when no text has the prefix.
        return null;
    }

    /**
     * The visible texts of the whole window, in drawing order.
     */
    private static List<String> texts(Activity a) {
        return CommandsTest.collect(a.getWindow().getDecorView(), new ArrayList<>());
    }
}
