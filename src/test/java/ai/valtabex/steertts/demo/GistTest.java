package ai.valtabex.steertts.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Gist: the on-phone summary behind the reader's Summary button when Smarter answers is off. */
@RunWith(RobolectricTestRunner.class)
public class GistTest {

    private static final String OFF_TOPIC = "My old dog likes to sleep by the warm fire in the evening.";
    private static final String ARTICLE = "The school opened a new science class for students this year. "
            + "Students in the science class study water, light and energy with their teacher. "
            + OFF_TOPIC + " "
            + "The teacher said the students learned more science than ever before. "
            + "Next year the school will give every student a science book.";

    /** The next reply the reader's "Steer" panel shows, other than {@code before}, waiting for the
     *  gist thread (up to 10 s). */
    private static String said(String before) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper();
            Dialog d = ShadowDialog.getLatestDialog();
            String s = d == null ? null : says(d.getWindow().getDecorView());
            if (s != null && !s.equals(before)) return s;
            Thread.sleep(50);
        }
        throw new AssertionError("nothing said");
    }

    /** What the "Steer" panel under {@code v} says, or null. */
    static String says(View v) {
        CharSequence cd = v.getContentDescription();
        if (cd != null && cd.toString().startsWith("Steer says: ")) return cd.toString().substring(12);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                String s = says(((ViewGroup) v).getChildAt(i));
                if (s != null) return s;
            }
        return null;
    }

    /** Indices of the doc's sentences the summary is made of, in order; fails on anything else. */
    private static List<Integer> picked(Doc doc, String summary) {
        List<Integer> out = new ArrayList<>();
        String rest = summary;
        for (int i = 0; i < doc.sentences.size() && !rest.isEmpty(); i++) {
            String s = doc.sentences.get(i).trim();
            if (rest.startsWith(s)) { out.add(i); rest = rest.substring(s.length()).trim(); }
        }
        assertEquals("only the article's own sentences: " + summary, "", rest);
        return out;
    }

    @Test public void readerSummaryPicksTheArticlesSentencesOnItsMainWords() throws Exception {
        ReaderJobsTest.newProcess();   // the narrator of an earlier test's app goes
        Application app = RuntimeEnvironment.getApplication();
        Gist g = Gist.get(app);
        try (InputStream in = app.getAssets().open("gist.bin")) {
            assertEquals(Gist.sha16(in.readAllBytes()), g.tableId);   // the packaged table is the one in use
        }
        assertFalse(Nano.ready(app));

        Doc doc = Doc.create("Science at school", "text", "", Collections.singletonList(ARTICLE));
        doc.save(app);
        assertEquals(5, doc.sentences.size());
        ReaderActivity reader = Robolectric.buildActivity(ReaderActivity.class,
                ReaderActivity.open(app, doc.id, false)).setup().get();
        View summary = CommandsTest.find(reader.getWindow().getDecorView(), "Summarise what has been read so far");
        assertNotNull(summary);

        // nothing heard yet: the whole article, three sentences on its main words, the aside left out
        summary.performClick();
        String whole = said(null);
        List<Integer> all = picked(doc, whole);
        assertEquals(3, all.size());
        for (int i : all) assertTrue(doc.sentences.get(i).contains("science"));

        // four sentences heard: only those, prefixed "So far: "
        Narrator.get(app).seek(3);
        summary.performClick();
        String soFar = said(whole);
        assertTrue(soFar, soFar.startsWith("So far: "));
        List<Integer> heard = picked(doc, soFar.substring(8));
        assertEquals(3, heard.size());
        assertFalse(heard.contains(4));
        assertFalse(heard.contains(2));

        // one sentence, too short to qualify, still sums up as itself
        assertEquals("Rain again.", g.summary(Collections.singletonList(" Rain again. "), false));
    }
}
