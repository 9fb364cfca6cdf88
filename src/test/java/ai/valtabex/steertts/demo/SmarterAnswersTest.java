/*
 * Checks that answers and summaries come from the on-device model only after Nano is switched on
 * and its download has finished, and from the app's own logic otherwise. Each test resets the
 * process state and installs StandIns and AiCoreStandIn. It also grants the microphone, makes
 * on-device recognition available and writes the onboarded preference. The first test works the
 * Settings switch and records every subtitle text to check the download progress in order. The
 * second test switches Nano on and downloads through Nano directly, then turns on refusal.
 * AiCoreStandIn.prompts() keeps each prompt sent, so an empty list shows the model was not asked.
 */
package ai.valtabex.steertts.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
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
import stubs.aicore.AiCoreStandIn;
import stubs.net.StandIns;

/**
 * Smarter answers: Gemini Nano through the prompt client and the phone's on-device model service
 * (the stand-in), switched on and downloaded in Settings, asked from the Listen tab and the
 * reader; Gist's summary when it is off or the service refuses.
 */
@RunWith(RobolectricTestRunner.class)
public class SmarterAnswersTest {
    /**
     * One passage of three sentences; the question about the deck shares most of its words with
     * the second sentence.
     */
    private static final List<String> SEA = Arrays.asList(
            "The ship left the harbour at dawn. Captain Ahab stood on the deck and watched the sea. "
                    + "The crew sang as they worked.");
    /**
     * Five sentences; the third is the aside that the later comment in the summary test refers to.
     */
    private static final String ARTICLE = "The school opened a new science class for students this year. "
            + "Students in the science class study water, light and energy with their teacher. "
            + "My old dog likes to sleep by the warm fire in the evening. "
            + "The teacher said the students learned more science than ever before. "
            + "Next year the school will give every student a science book.";

    private Application app;

    @Before public void phone() throws Exception {
        ReaderJobsTest.newProcess();   // a fresh narrator and announcer, as in a new process
        StandIns.install();
        app = RuntimeEnvironment.getApplication();
        AiCoreStandIn.install(app);
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowSpeechRecognizer.setIsOnDeviceRecognitionAvailable(true);
        // commit writes the preference synchronously, so it is in place before any activity is
        // built.
        app.getSharedPreferences("ui", Context.MODE_PRIVATE).edit().putBoolean("onboarded", true).commit();
    }

    @Test public void switchedOnInSettingsItDownloadsAndTheListenTabsQuestionIsAnsweredByTheModel() {
        // A fresh process starts with Nano switched off.
        assertFalse(Nano.on(app));
        ReaderActivity reader = open(Doc.create("At sea", "text", "", SEA));
        // Switched off: the code's own answer, a web search offered; the model is not asked.
        assertTrue(ask("Who stood on the deck of the ship?").startsWith("Search the web for Who stood"));
        assertTrue(AiCoreStandIn.prompts().isEmpty());

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // An array cell, so the lambda can keep the view it found.
        View[] row = new View[1];
        assertTrue("the Smarter answers row", waitFor(() ->
                (row[0] = CommandsTest.find(settings.getWindow().getDecorView(), "Smarter answers")) != null));
        // Relies on the row layout: the label's grandparent is the line, the line's last child is
        // the switch, and the line's tag is the subtitle TextView.
        ViewGroup line = (ViewGroup) row[0].getParent().getParent();
        Switch on = (Switch) line.getChildAt(line.getChildCount() - 1);
        TextView sub = (TextView) line.getTag();
        assertFalse(on.isChecked());
        // Records every text set on the subtitle, so the intermediate progress texts can be
        // checked even though waitFor only sees the final one.
        List<String> shown = new ArrayList<>();
        sub.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int a, int b, int c) {}
            public void onTextChanged(CharSequence s, int a, int b, int c) {}
            public void afterTextChanged(Editable s) { shown.add(s.toString()); }
        });
        on.performClick();
        String ready = "On. Gemini Nano answers on your phone; nothing you ask or read leaves it.";
        assertTrue(shown.toString(), waitFor(() -> sub.getText().toString().equals(ready)));
        // The service's start and progress, in order, before the end.
        assertEquals(Arrays.asList("Android is getting Gemini Nano ready\u2026", "Getting Gemini Nano ready\u2026 0%",
                "Getting Gemini Nano ready\u2026 25%", "Getting Gemini Nano ready\u2026 50%",
                "Getting Gemini Nano ready\u2026 100%", ready), shown);
        // After the download, lastStatus reads 3; the second test shows a failed check replacing
        // it.
        assertEquals(3, Nano.lastStatus(app));
        assertTrue(Nano.ready(app));
        settings.finish();

        // The reply is the passage's sentence the service picked from the question's words.
        assertEquals("Captain Ahab stood on the deck and watched the sea.", ask("Who stood on the deck of the ship?"));
        // The newest prompt belongs to this question. It carries the passage being read and ends
        // with the question after a blank line.
        String prompt = AiCoreStandIn.prompts().get(AiCoreStandIn.prompts().size() - 1);
        assertTrue(prompt, prompt.contains("Being read now, from \"At sea\": The ship left the harbour"));
        assertTrue(prompt, prompt.endsWith("\n\nQuestion: Who stood on the deck of the ship?"));
        reader.finish();
    }

    @Test public void summaryIsTheModelsWhenReadyAndGistsWhenOffOrRefused() throws Exception {
        Doc doc = Doc.create("Science at school", "text", "", Arrays.asList(ARTICLE));
        ReaderActivity reader = open(doc);
        // The summary control, found by its label, is tapped three times in different states.
        View summary = CommandsTest.find(reader.getWindow().getDecorView(), "Summarise what has been read so far");
        // Gist's summary, computed directly, is what both fallback cases must say.
        String gist = Gist.get(app).summary(doc.sentences, false);

        summary.performClick();
        assertEquals(gist, said(null));                         // switched off: Gist, the model not asked
        assertTrue(AiCoreStandIn.prompts().isEmpty());

        Nano.setOn(app, true);
        // Stays null until finished is called, so waitFor can tell a download still running from
        // one that failed.
        Boolean[] finished = new Boolean[1];
        Nano.download(app, new Nano.Progress() {
            public void bytes(long downloaded, long total) {}
            public void finished(boolean ok) { finished[0] = ok; }
        });
        assertTrue(waitFor(() -> finished[0] != null));
        assertTrue(Nano.ready(app));
        // Remembers the latest dialog, so said() waits for a newer panel and does not read the
        // previous one.
        Dialog before = ShadowDialog.getLatestDialog();
        summary.performClick();
        // The model's summary: the passage's first three sentences, the aside Gist leaves out among them.
        assertEquals(String.join(" ", doc.sentences.subList(0, 3)), said(before));
        assertTrue(AiCoreStandIn.prompts().get(0).startsWith("Summarise the passage"));

        // From here the model refuses, so the summary falls back to Gist even though Nano is
        // ready.
        AiCoreStandIn.refuse(true);
        before = ShadowDialog.getLatestDialog();
        summary.performClick();
        assertEquals(gist, said(before));                       // refused: Gist again

        // A check that fails records -1, replacing the 3 of the download: no longer ready.
        Integer[] status = new Integer[1];
        Nano.status(app, s -> status[0] = s);
        assertTrue(waitFor(() -> status[0] != null));
        assertEquals(-1, (int) status[0]);
        assertEquals(-1, Nano.lastStatus(app));
        assertFalse(Nano.ready(app));
    }

    /** Opens the document in the reader, which hands it to the narrator. */
    private ReaderActivity open(Doc doc) {
        // Saved first, because the reader opens the document by its id.
        doc.save(app);
        return Robolectric.buildActivity(ReaderActivity.class, ReaderActivity.open(app, doc.id, false)).setup().get();
    }

    /** Asks in the Listen tab's typed "Ask Steer" box (mic, Type instead, Go); returns Steer's reply. */
    private String ask(String words) {
        // Builds MainActivity fresh from the launch intent for each question, and finishes it
        // afterwards.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // Taps the mic, then "Type instead" in the dialog that opens, types into the box and
        // presses its positive button.
        CommandsTest.find(main.getWindow().getDecorView(), "Ask Steer. Tap and speak, or hold while you talk.").performClick();
        ShadowLooper.idleMainLooper();
        CommandsTest.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Type instead").performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog box = ShadowAlertDialog.getLatestAlertDialog();
        CommandsTest.edit(box.getWindow().getDecorView()).setText(words);
        box.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A raw array, because Java cannot create a generic array.
        List<String>[] shown = new List[1];
        assertTrue("Steer answers", waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            // Until Steer's panel opens, the typed box is still the latest dialog. The panel's
            // texts must start with "Steer", with the reply next.
            shown[0] = d == box ? null : CommandsTest.collect(d.getWindow().getDecorView(), new ArrayList<>());
            return shown[0] != null && shown[0].size() >= 2 && "Steer".equals(shown[0].get(0));
        }));
        main.finish();
        return shown[0].get(1);
    }

    /** What the "Steer" panel opened after {@code before} says. */
    private static String said(Dialog before) {
        String[] s = new String[1];
        assertTrue("Steer says something", waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            // Accepts only a dialog other than before whose text GistTest.says finds; a null
            // before accepts the first such dialog.
            return d != null && d != before && (s[0] = GistTest.says(d.getWindow().getDecorView())) != null;
        }));
        return s[0];
    }

    /** Idles the main looper until {@code done}, for up to 10 s. */
    private static boolean waitFor(BooleanSupplier done) {
        // A wall-clock deadline. Each round idles the main looper, checks the condition and sleeps
        // 20 ms so background threads can progress, giving about 500 rounds at most.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (done.getAsBoolean()) return true;
            // An interrupt ends the wait as a failure.
            try { Thread.sleep(20); } catch (InterruptedException e) { return false; }
        }
        return false;
    }
}
