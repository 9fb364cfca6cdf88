/*
 * Covers reading aloud under Robolectric: shared or copied text opens ReaderActivity on the
 * process-wide Narrator, whose transport, sleep timer and audio export are driven by tapping views
 * found by description. It also checks the Announcer's announcements and their end callbacks. Two
 * helpers serve other tests too: poll waits while moving the looper clock along with wall time,
 * and newProcess clears the Narrator and Announcer instances by reflection. Each test starts with
 * newProcess, and tearDown closes the narrator, stops the announcer and idles the looper, so no
 * playback carries into the next test.
 */
package ai.valtabex.steertts.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Reading shared or copied text aloud, the reader's transport, audio export, announcements. */
@RunWith(RobolectricTestRunner.class)
public class ReaderJobsTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /** Waits up to 10 s until ok holds, running the main looper with its clock kept to real time
     *  (the player posts its marks with delays measured in real time). */
    static boolean poll(BooleanSupplier ok) throws InterruptedException {
        // Both the deadline and the clock step are measured in wall time.
        long end = System.currentTimeMillis() + 10_000, last = System.currentTimeMillis();
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            // Checked right after running due tasks, before any wait.
            if (ok.getAsBoolean()) return true;
            Thread.sleep(20);
            long now = System.currentTimeMillis();
            // Moves the looper clock by the real time that passed: a 20 ms sleep lets ~20 ms of
            // delayed tasks come due.
            ShadowLooper.idleMainLooper(now - last, TimeUnit.MILLISECONDS);
            last = now;
        }
        // One last check after the deadline; returns false rather than failing, so callers assert
        // on the result.
        return ok.getAsBoolean();
    }

    /** Each test has an application of its own: the process-wide narrator and announcer are made
     *  afresh for it, as in a new process. */
    static void newProcess() throws Exception {
        for (Class<?> c : new Class<?>[]{Narrator.class, Announcer.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            // Cleared so the next get builds a new one; both classes must keep a static field
            // named "instance".
            f.set(null, null);
        }
    }

    @Before public void setUp() throws Exception {
        newProcess();
    }

    @After public void tearDown() {
        Narrator.get(app).close();
        Announcer.get(app).stop();
        // Idled so work posted by close and stop runs before the next test.
        ShadowLooper.idleMainLooper();
    }

    /** Shares the text with ReadAloudActivity and opens the reader it starts. */
    private ReaderActivity share(String text) throws Exception {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
        Activity a = Robolectric.buildActivity(ReadAloudActivity.class, send).setup().get();
        // Peeked, not taken, so the started intent is still there to be read on the next line.
        assertTrue(poll(() -> Shadows.shadowOf(a).peekNextStartedActivity() != null));
        Intent open = Shadows.shadowOf(a).getNextStartedActivity();
        assertEquals(ReaderActivity.class.getName(), open.getComponent().getClassName());
        return Robolectric.buildActivity(ReaderActivity.class, open).setup().get();
    }

    private static void tap(Activity a, String desc) {
        View v = CommandsTest.find(a.getWindow().getDecorView(), desc);
        assertNotNull(desc, v);
        v.performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test public void sharedTextPlaysSentenceBySentenceWithTransportAndSleepTimer() throws Exception {
        ReaderActivity r = share("The cat sat. The dog ran far away. The bird flew. The fish swam. The end came.");
        Narrator n = Narrator.get(app);
        // Split at each full stop: five sentences.
        assertEquals(5, n.doc().sentences.size());
        assertTrue(n.playing());
        // Polled because the narrator advances on delayed posts timed in real time.
        assertTrue("reading moves on by itself", poll(() -> n.position() >= 1));

        int at = n.position();
        tap(r, "Next sentence");
        assertEquals(at + 1, n.position());
        tap(r, "Say that again (twice: the sentence before)");
        // Pressed once it repeats the current sentence, so the position stays at at + 1.
        assertEquals("once: the same sentence again", at + 1, n.position());
        tap(r, "Say that again (twice: the sentence before)");
        // Pressed again it steps back one: from at + 1 to at.
        assertEquals("twice: the one before", at, n.position());

        tap(r, "Pause");
        assertFalse(n.playing());
        int paused = n.position();
        // Both wall time and the looper clock move 1.5 s, so playing would have advanced.
        Thread.sleep(1500);
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertEquals("no progress while paused", paused, n.position());
        tap(r, "Play");
        assertTrue(n.playing());

        tap(r, "Sleep timer");
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1); // 15 minutes
        ShadowLooper.idleMainLooper();
        assertEquals("15 min", n.sleepLabel());
        // The looper clock is moved past the 15 minutes.
        ShadowLooper.idleMainLooper(15, TimeUnit.MINUTES);
        assertTrue("the sleep timer stops reading", poll(() -> !n.playing()));
        // The label is cleared once the timer fires.
        assertNull(n.sleepLabel());
    }

    @Test public void emptyShareIsAnsweredWithAMessage() {
        // Text of only whitespace counts as nothing to read.
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "  \n ");
        Activity a = Robolectric.buildActivity(ReadAloudActivity.class, send).setup().get();
        assertEquals("Nothing to read", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
        assertNull(Shadows.shadowOf(a).getNextStartedActivity());
    }

    @Test public void copiedTextIsReadAloud() throws Exception {
        ClipboardManager cm = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText("copied", "Copied words are here. And read aloud."));
        // The clipboard is read once the window has focus.
        Activity a = Robolectric.buildActivity(ClipReadActivity.class).setup().windowFocusChanged(true).get();
        Narrator n = Narrator.get(app);
        assertEquals("Reading what you copied", ShadowToast.getTextOfLatestToast());
        // Polled, since reading starts after the focus change.
        assertTrue(poll(() -> n.doc() != null && n.playing()));
        assertEquals(2, n.doc().sentences.size());
        assertTrue(poll(() -> n.position() >= 1));
        // The activity finishes once it has handed the text on.
        assertTrue(a.isFinishing());
    }

    @Test public void shareAsAudioWritesTheChosenRange() throws Exception {
        ReaderActivity r = share("First of all. Then the second one. And a third sentence. Last one here.");
        Narrator n = Narrator.get(app);
        tap(r, "Pause");
        // Paused first so the position cannot move; seeking to index 3, the last of four
        // sentences, makes "From here" cover one sentence where "All of it" covers four.
        n.seek(3);
        ShadowLooper.idleMainLooper();
        long from3 = exported(r, "From here"), all = exported(r, "All of it");
        assertTrue("from here: " + from3, from3 > 0);
        assertTrue("all of it is longer: " + all + " vs " + from3, all > from3);
    }

    /** Runs "Share as audio" with the given choice; the bytes that went to the Music folder. */
    private long exported(ReaderActivity r, String choice) throws Exception {
        // The stream of the next row of the media store is caught, and the row checked after.
        Uri audio = MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
        // Guesses the id the next row will get: one more than the highest id, or 1 when the store
        // is empty.
        long id = 1;
        try (Cursor c = app.getContentResolver().query(audio, new String[]{MediaStore.MediaColumns._ID},
                null, null, MediaStore.MediaColumns._ID + " DESC")) {
            if (c.moveToFirst()) id = c.getLong(0) + 1;
        }
        Uri uri = ContentUris.withAppendedId(audio, id);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Registered before the export, so the bytes written to that row are caught here.
        Shadows.shadowOf(app.getContentResolver()).registerOutputStream(uri, out);
        tap(r, "Share as audio");
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        int which = -1;
        for (int i = 0; i < d.getListView().getCount(); i++)
            if (d.getListView().getItemAtPosition(i).toString().startsWith(choice)) which = i;
        assertTrue(choice, which >= 0);
        d.getListView().performItemClick(null, which, which);
        assertTrue(poll(() -> Shadows.shadowOf(r).peekNextStartedActivity() != null));
        // The share goes out as a chooser whose wrapped intent, in EXTRA_INTENT, carries the audio
        // row.
        Intent send = Shadows.shadowOf(r).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(uri, send.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class));
        try (Cursor c = app.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.IS_PENDING},
                null, null, null)) {
            assertTrue(c.moveToFirst());
            // IS_PENDING back at 0 means the row was published after writing.
            assertEquals("published", 0, c.getInt(0));
        }
        // The size of the caught bytes is the export's length, compared between the two choices.
        return out.size();
    }

    @Test public void announcementEndsWithItsCallback() throws Exception {
        Announcer a = Announcer.get(app);
        AtomicReference<Boolean> first = new AtomicReference<>(), second = new AtomicReference<>();
        // The callback gets true when the announcement is spoken to its end.
        a.say(new Speech().add("Hello there.").pause(200).add("This is a longer announcement, said in parts."),
                "test", false, first::set);
        assertTrue(a.speaking());
        assertTrue(poll(() -> first.get() != null));
        assertTrue("spoken to the end", first.get());
        // speaking() clears after the callback.
        assertTrue(poll(() -> !a.speaking()));

        // One said now cuts off the one being said, which ends not ok.
        first.set(null);
        a.say(new Speech().add("A long first announcement that goes on and on for quite a while."),
                "test", false, first::set);
        a.say(new Speech().add("Now."), "test", true, second::set);
        assertTrue(poll(() -> first.get() != null && second.get() != null));
        // The cut-off announcement reports false and the one said now reports true.
        assertFalse(first.get());
        assertTrue(second.get());
    }
}
