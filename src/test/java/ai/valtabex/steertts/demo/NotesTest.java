/*
 * Runs the note-taking monitor under Robolectric with microphone permission granted and on-device
 * recognition reported available, feeding it scripted recogniser results through
 * ShadowSpeechRecognizer and reading back the notes.md it writes. Monitor's process-wide instance
 * is cleared by reflection in fresh(), so a test can make a second Monitor that loads what the
 * first saved, as a restarted app would. Tests start MonitorActivity with the start and mode
 * extras and move the looper clock between lines, which sets each line's time stamp. Questions are
 * typed into the dialog Listen.typed opens, and the reply is read off the newest dialog.
 */
package ai.valtabex.steertts.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.speech.SpeechRecognizer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSpeechRecognizer;

/** Take notes: a meeting heard through the on-device recogniser becomes saved notes that can be asked about. */
@RunWith(RobolectricTestRunner.class)
public class NotesTest {
    private Application app;
    /**
     * Replaced by fresh() mid-test, so each assertion uses whichever Monitor is current.
     */
    private Monitor mon;

    @Before public void setUp() throws Exception {
        ReaderJobsTest.newProcess();   // a fresh narrator and announcer, as in a new process
        app = RuntimeEnvironment.getApplication();
        // Granted first, or the monitor cannot start listening.
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowSpeechRecognizer.setIsOnDeviceRecognitionAvailable(true);
        mon = fresh();
    }

    /** The Monitor a newly started app process makes, reading what is saved on the phone. */
    private Monitor fresh() throws Exception {
        // The static "instance" field is cleared so Monitor.get builds a new one that reads saved
        // sessions again.
        Field only = Monitor.class.getDeclaredField("instance");
        only.setAccessible(true);
        only.set(null, null);
        // Static, so it is reset here as well or a value set by an earlier test would carry over.
        VoiceCommand.monitorNotes = false;
        return Monitor.get(app);
    }

    /** Starts MonitorActivity the way "start taking notes" does. */
    private ActivityController<MonitorActivity> notes(String mode) {
        Intent i = new Intent(app, MonitorActivity.class).putExtra(MonitorActivity.EXTRA_START, true)
                .putExtra(MonitorActivity.EXTRA_MODE, mode);
        ActivityController<MonitorActivity> c = Robolectric.buildActivity(MonitorActivity.class, i).setup();
        // Idled so the start posted by the activity runs; the assertion then fails at once if
        // listening did not begin.
        ShadowLooper.idleMainLooper();
        assertTrue("listening", mon.running());
        return c;
    }

    /** Ten seconds of quiet, then the line: its first words as a partial result, the whole line five seconds later. */
    private static void hear(String text) {
        // Timing example: from the start, the first partial comes at 0:10 and the result at 0:15;
        // a second call gives the partial at 0:25 and the result at 0:30.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        ShadowSpeechRecognizer rec = Shadows.shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        // The partial is the text up to its first space, so text must contain a space or substring
        // throws.
        rec.triggerOnPartialResults(said(text.substring(0, text.indexOf(' '))));
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        rec.triggerOnResults(said(text));
        ShadowLooper.idleMainLooper();
    }

    private static Bundle said(String text) {
        // A one-candidate list under RESULTS_RECOGNITION, the shape the recogniser's result
        // callbacks deliver.
        Bundle b = new Bundle();
        b.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(text)));
        return b;
    }

    @Test public void meetingNotesAreSavedReloadedAndAnswered() throws Exception {
        MonitorActivity act = notes("meeting").get();
        hear("Thanks Priya. The launch budget is 40,000 dollars and the launch date is March 3rd.");
        hear("After a long talk we decided to move the launch to April.");
        // Pressed after the second line, at 0:30 on the clock, so the bookmark is stamped 0:30
        // with that line.
        click(act, "Bookmark");
        hear("Sam will send the updated launch budget to the team by Friday.");
        click(act, "Stop");
        assertFalse(mon.running());

        MonitorRules.Session s = mon.session();
        // Each session's notes sit in a folder named by its id under the monitor's directory.
        String notes = read(new File(new File(mon.dir(), s.id), "notes.md"));
        // The line with "decided" is filed under Decisions.
        assertTrue(notes, notes.contains("## Decisions\n\n- After a long talk we decided to move the launch to April.\n"));
        // The task line is rewritten as an unchecked action item with its owner first and its
        // deadline in brackets.
        assertTrue(notes, notes.contains("- [ ] Sam: send the updated launch budget to the team (by Friday)\n"));
        // The amount is bolded and tagged as money, followed by the sentence it came from.
        assertTrue(notes, notes.contains("- **40,000 dollars** (money): The launch budget is 40,000 dollars"));
        assertTrue(notes, notes.contains("## Bookmarks\n\n- 0:30 — After a long talk we decided to move the launch to April.\n"));

        // A fresh start of the app reads the session back from session.json and answers from it.
        mon = fresh();
        MonitorRules.Session back = mon.last();
        assertEquals(s.id, back.id);
        // Markdown rebuilt from the reloaded session must equal the file byte for byte, so the
        // saved session keeps everything the notes show.
        assertEquals(notes, MonitorRules.markdown(back));
        assertEquals("One decision: After a long talk we decided to move the launch to April.",
                ask(act, "What did they decide?"));
        assertEquals("1 action item. Sam: send the updated launch budget to the team (by Friday).",
                ask(act, "what are the action items"));
    }

    @Test public void nothingHeardGivesNoNotes() throws Exception {
        MonitorActivity act = notes("meeting").get();
        // The stop command is typed like a question, and its reply is checked the same way.
        assertEquals("Stopped taking notes.", ask(act, "stop taking notes"));
        assertNull(mon.session());
        // With nothing heard no session is saved at all.
        assertTrue(mon.saved(10).isEmpty());
        assertTrue(texts(act.getWindow().getDecorView()).contains("Nothing was heard, so there are no notes."));
    }

    /** Silence keeps a line heard in part and listening goes on; losing the microphone ends it and keeps the notes. */
    @Test public void recogniserErrorsKeepWhatWasHeard() throws Exception {
        MonitorActivity act = notes("watch").get();
        // Quiet until 0:10, so the partial below is stamped 0:10.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        ShadowSpeechRecognizer rec = Shadows.shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        rec.triggerOnPartialResults(said("Photosynthesis turns light into chemical energy"));
        // A speech timeout after a partial keeps that partial as a line and listening goes on.
        rec.triggerOnError(SpeechRecognizer.ERROR_SPEECH_TIMEOUT);
        ShadowLooper.idleMainLooper();
        assertTrue(mon.running());
        // Its partial comes 10 s later, at 0:20.
        hear("The Calvin cycle uses that energy to fix carbon dioxide.");
        // A permission error ends listening, unlike the timeout above.
        rec.triggerOnError(SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS);
        ShadowLooper.idleMainLooper();

        assertFalse(mon.running());
        assertTrue(texts(act.getWindow().getDecorView()).contains("Steer needs the microphone to take notes."));
        MonitorRules.Session s = mon.session();
        // The "watch" mode gives the title "Lecture notes".
        assertEquals("Lecture notes", s.title);
        String notes = read(new File(new File(mon.dir(), s.id), "notes.md"));
        assertTrue(notes, notes.contains("\n\nA lecture or video of under a minute"));
        // Lines are time-stamped and joined by a markdown line break, two spaces before the
        // newline.
        assertTrue(notes, notes.contains("**0:10** Photosynthesis turns light into chemical energy  \n"
                + "**0:20** The Calvin cycle uses that energy to fix carbon dioxide."));
    }

    private static String ask(MonitorActivity act, String words) {
        // Opens the typed-question dialog as the newest dialog.
        Listen.typed(act);
        ShadowLooper.idleMainLooper();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) find(d.getWindow().getDecorView(), EditText.class)).setText(words);
        // Idled after the click so the answer is shown before the panel is read.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The reply shows on the listening panel under "Steer".
        String[] shown = texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).split("\n");
        // Only the line after "Steer" is returned, so a reply spread over several lines is cut to
        // its first.
        assertEquals("Steer", shown[0]);
        return shown[1];
    }

    private void click(MonitorActivity act, String label) {
        // Found with CommandsTest.find by the given label; the assertion names the label that was
        // missing.
        View v = CommandsTest.find(act.getWindow().getDecorView(), label);
        assertNotNull(label, v);
        v.performClick();
        ShadowLooper.idleMainLooper();
    }

    private static String read(File f) throws Exception {
        // Waits up to 10 s, 100 checks 100 ms apart, for the file, then 100 ms more before
        // reading; if it never appears, readAllBytes throws NoSuchFileException.
        for (int i = 0; i < 100 && !f.exists(); i++) Thread.sleep(100);
        Thread.sleep(100);
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    private static View find(View v, Class<?> type) {
        // Depth-first with the root included; first match or null.
        if (type.isInstance(v)) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), type);
            if (f != null) return f;
        }
        return null;
    }

    private static String texts(View v) {
        StringBuilder b = new StringBuilder();
        // Unlike the visibility-aware helper in NetworkJobsTest, hidden views count, but empty
        // TextViews are skipped so blank views add no empty lines to ask's split.
        if (v instanceof TextView && ((TextView) v).length() > 0) b.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
        return b.toString();
    }
}
