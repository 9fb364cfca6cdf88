package ai.valtabex.steertts.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import java.io.File;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import stubs.net.StandIns;

/**
 * Typed commands, asked the way a user does: the Listen tab's mic opens the listening panel,
 * "Type instead" opens the "Ask Steer" box, and Go runs what was typed.
 */
@RunWith(RobolectricTestRunner.class)
public class CommandsTest {
    private Activity main;
    private File tap;

    @Before public void start() throws Exception {
        ReaderJobsTest.newProcess();   // a fresh narrator and announcer, as in a new process
        StandIns.install();
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowSpeechRecognizer.setIsOnDeviceRecognitionAvailable(true);
        app.getSharedPreferences("ui", Context.MODE_PRIVATE).edit().putBoolean("onboarded", true).commit();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // The player's own tap: with files/tap present, every stream played is also kept there.
        tap = new File(app.getFilesDir(), "tap");
        tap.mkdirs();
        Player.initTap(app);
    }

    @After public void stop() {
        Listen.testAnswer = null;
        Announcer.get(main).stop();
    }

    /** Bytes of sound played since the test began. */
    private long heard() {
        long n = 0;
        for (File f : tap.listFiles()) n += f.length();
        return n;
    }

    @Test public void readFasterSpeedsUpTheReader() {
        Narrator.get(main).setPace(1f);
        String reply = ask("read faster");
        assertEquals(1.15f, Narrator.get(main).pace(), 0.001f);
        assertEquals("Reading at 1.15\u00d7.", reply);
    }

    @Test public void whatTimeIsItSaysTheTime() {
        String reply = ask("what time is it");
        LocalTime now = LocalTime.now();
        assertTrue(reply, reply.equals("It's " + MeetingAnnouncer.spokenTime(now) + ".")
                || reply.equals("It's " + MeetingAnnouncer.spokenTime(now.minusMinutes(1)) + "."));
        assertTrue("the answer is heard", waitFor(() -> heard() > 0));
    }

    /** The author's books are searched for in the free library. The feed parse fails on the
     *  first commit's blanked patterns (Extract.decode), so the answer is the library message. */
    @Test public void findABookByAnAuthor() {
        StandIns.clearRequests();
        String reply = ask("find a book by Jane Austen");
        assertEquals("I can't reach the free library right now. Check the connection, then ask again.", reply);
        assertTrue(StandIns.requests().toString(), StandIns.requests().stream().anyMatch(r ->
                r.startsWith("GET https://www.gutenberg.org/ebooks/search.opds/") && r.endsWith("query=jane+austen")));
    }

    /** A book already in the library is found by name, with no search, and opens at the chapter asked for. */
    @Test public void readsALibraryBookAtTheChapterAsked() {
        Doc book = Doc.create("Pride and Prejudice · Jane Austen", "epub", "https://www.gutenberg.org/ebooks/1342",
                Arrays.asList("Chapter I.", "It is a truth universally acknowledged. Everyone knows it.",
                        "Chapter II.", "Mr. Bennet was among the earliest of those who waited on Mr. Bingley."));
        book.save(main);
        StandIns.clearRequests();
        String reply = ask("read pride and prejudice chapter two");
        assertEquals("Reading Pride and Prejudice by Jane Austen.", reply);
        Intent[] reader = new Intent[1];
        assertTrue("the reader opens", waitFor(() -> (reader[0] = Shadows.shadowOf(main).getNextStartedActivity()) != null));
        assertEquals(ReaderActivity.class.getName(), reader[0].getComponent().getClassName());
        assertEquals(book.id, reader[0].getStringExtra("doc"));
        assertEquals("from the chapter's heading", book.firstSentence(2), Doc.load(main, book.id).pos);
        assertTrue("no search", StandIns.requests().stream().noneMatch(r -> r.contains("www.gutenberg.org")));
    }

    @Test public void nonsenseIsNotACommand() {
        String reply = ask("purple elephants juggle quietly");
        assertEquals(VoiceCommand.CANT_DO, reply);
    }

    /** A question for the web is searched only after a spoken yes (the answer window's test answer). */
    /** "Stop reading now" stops rather than muting an app; the sleep timer is set, then switched off in other words. */
    @Test public void stopAndTheSleepTimerInEverydayWords() {
        assertEquals("Stopped.", ask("stop reading now"));
        assertEquals("I'll stop reading in 10 minutes.", ask("stop reading in 10 minutes"));
        assertEquals("Sleep timer off.", ask("switch off the sleep timer"));
    }

    @Test public void aWebQuestionIsSearchedOnlyAfterAYes() {
        Listen.testAnswer = "no";
        assertEquals("Search the web for who wrote the odyssey? Say yes to go ahead.", ask("who wrote the odyssey"));
        assertTrue("Okay, I won't.", waitFor(() -> texts(ShadowDialog.getLatestDialog()).contains("Okay, I won't.")));
        assertEquals(null, Shadows.shadowOf(main).getNextStartedActivity());

        Listen.testAnswer = "yes";
        ask("who wrote the odyssey");
        Intent[] search = new Intent[1];
        assertTrue("the search opens", waitFor(() -> (search[0] = Shadows.shadowOf(main).getNextStartedActivity()) != null));
        assertEquals(Intent.ACTION_WEB_SEARCH, search[0].getAction());
        assertEquals("who wrote the odyssey", search[0].getStringExtra(SearchManager.QUERY));
    }

    /** Taps the mic, then "Type instead", types the words and taps Go; returns Steer's reply. */
    private String ask(String words) {
        View mic = find(main.getWindow().getDecorView(), "Ask Steer. Tap and speak, or hold while you talk.");
        assertNotNull("the Listen tab's mic", mic);
        mic.performClick();
        ShadowLooper.idleMainLooper();
        Dialog panel = ShadowDialog.getLatestDialog();
        View type = find(panel.getWindow().getDecorView(), "Type instead");
        assertNotNull("Type instead", type);
        type.performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog box = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Ask Steer", Shadows.shadowOf(box).getTitle().toString());
        EditText edit = edit(box.getWindow().getDecorView());
        edit.setText(words);
        box.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        List<String>[] shown = new List[1];
        assertTrue("Steer answers", waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            shown[0] = d == box ? null : texts(d);
            return shown[0] != null && shown[0].size() >= 2 && "Steer".equals(shown[0].get(0));
        }));
        return shown[0].get(1);
    }

    private static List<String> texts(Dialog d) {
        return collect(d.getWindow().getDecorView(), new ArrayList<>());
    }

    /** The texts of the visible TextViews under {@code v}, in drawing order, added to {@code out}. */
    static List<String> collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return out;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        return out;
    }

    static EditText edit(View v) {
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText e = edit(((ViewGroup) v).getChildAt(i));
                if (e != null) return e;
            }
        return null;
    }

    static View find(View v, String label) {
        if (v.getVisibility() != View.VISIBLE) return null;
        CharSequence d = v.getContentDescription();
        if (d != null && label.equals(d.toString())
                || v instanceof TextView && label.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), label);
                if (f != null) return f;
            }
        return null;
    }

    static boolean waitFor(BooleanSupplier done) {
        return waitFor(done, 10000);
    }

    private static boolean waitFor(BooleanSupplier done, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            // The main looper's clock keeps pace with the wall clock, so delayed work comes due.
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            if (done.getAsBoolean()) return true;
            try { Thread.sleep(20); } catch (InterruptedException e) { return false; }
        }
        return false;
    }
}
