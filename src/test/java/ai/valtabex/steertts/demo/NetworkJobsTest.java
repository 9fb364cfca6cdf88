/*
 * Exercises the app's network-backed screens and voice commands under Robolectric, with assertions
 * on what the user sees or hears and on the exact request lines StandIns logs. Each test first
 * makes the narrator and announcer afresh, sets StandIns online and empties its log. It then
 * starts an activity, feeds it a command or a share intent, and pumps the main looper through
 * waitFor or nextStarted until the expected text, dialog or started intent appears. The recursive
 * helpers at the end walk a window's view tree to read visible text, find a widget by type, or
 * find a clickable row by its label. said() reads the reply from content descriptions prefixed
 * "Steer says: ".
 */
package ai.valtabex.steertts.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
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
import org.robolectric.shadows.ShadowToast;
import stubs.net.Pages;
import stubs.net.StandIns;
import stubs.net.YouTube;

/**
 * The jobs that fetch from the network, against the stand-in hosts (stubs.net): Free books,
 * finding a book by voice, YouTube by voice, and a link shared to Read aloud.
 *
 * <p>Extract's hidden (blanked) regexes make every OPDS feed parse and every EPUB read fail; the
 * book jobs are held to the messages the code gives at that point.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkJobsTest {
    /**
     * Base of every expected request line, compared as "GET " + GUTENBERG + path, so a change of
     * scheme or host here must match what the app requests.
     */
    private static final String GUTENBERG = "https://www.gutenberg.org";
    private Application app;

    @Before public void setUp() throws Exception {
        ReaderJobsTest.newProcess();   // a fresh narrator and announcer, as in a new process
        // Installed, set online and emptied for each test, so request assertions see only what
        // this test caused, whatever an earlier test left.
        StandIns.install();
        StandIns.offline(false);
        StandIns.clearRequests();
        app = RuntimeEnvironment.getApplication();
    }

    @Test public void freeBooksFetchesShelfAndSearchThenSaysTheFeedCouldNotBeRead() {
        Activity books = Robolectric.buildActivity(FreeBooks.class, new Intent(app, FreeBooks.class)).setup().get();
        View screen = books.getWindow().getDecorView();
        String failed = "Couldn't reach Project Gutenberg. Check the connection and try again.";
        // The shelf fetch runs off the main thread, so the test polls until the failure text shows
        // instead of checking right after setup.
        waitFor(() -> texts(screen).contains(failed));
        // The first load asks for bookshelf 20, sorted by downloads, starting at index 1.
        assertTrue(StandIns.requests().contains(
                "GET " + GUTENBERG + "/ebooks/bookshelf/20.opds?sort_order=downloads&start_index=1"));

        // Emptied so the assertEquals below can require that the search made exactly one request
        // and no repeat of the shelf fetch.
        StandIns.clearRequests();
        EditText search = find(screen, EditText.class);
        search.setText("Pride and Prejudice");
        // Acts as the keyboard's search key, which starts the search.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Checked before any idling, so the loading text must be set at once by the search action
        // itself.
        assertTrue(texts(screen).contains("Loading…"));
        waitFor(() -> texts(screen).contains(failed));
        // The typed words are joined with '+' and "+l.en" is appended; comparing the whole list
        // also proves nothing else was fetched.
        assertEquals(Arrays.asList("GET " + GUTENBERG
                + "/ebooks/search.opds/?sort_order=downloads&start_index=1&query=Pride+and+Prejudice+l.en"),
                StandIns.requests());
    }

    @Test public void openingAFreeBookUsesTheSavedCopyElseDownloadsTheEpub() {
        Activity books = Robolectric.buildActivity(FreeBooks.class, new Intent(app, FreeBooks.class)).setup().get();
        Doc saved = Doc.create("Pride and Prejudice", "epub", GUTENBERG + "/ebooks/1342",
                Arrays.asList("It is a truth universally acknowledged."));
        // Saved before listen is called, so the lookup for book 1342 finds this copy by its source
        // link.
        saved.save(app);
        // Cleared after setup's shelf request so the isEmpty check below reflects only the listen
        // call.
        StandIns.clearRequests();
        FreeBooks.listen(books, new FreeBooks.Book("1342", "Pride and Prejudice", "Jane Austen"));
        // Read without waiting: opening a saved book starts the reader within the listen call
        // itself.
        Intent reader = Shadows.shadowOf(books).getNextStartedActivity();
        assertEquals(ReaderActivity.class.getName(), reader.getComponent().getClassName());
        // The reader is told which document to open through the "doc" extra, which must be the
        // saved copy's id.
        assertEquals(saved.id, reader.getStringExtra("doc"));
        assertTrue("a saved book is not fetched again", StandIns.requests().isEmpty());

        // Book 11 was never saved, so this one has to be downloaded.
        FreeBooks.listen(books, new FreeBooks.Book("11", "Alice's Adventures in Wonderland", "Lewis Carroll"));
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Couldn't get the book", Shadows.shadowOf(failed).getTitle().toString());
        assertEquals("This EPUB could not be opened.", Shadows.shadowOf(failed).getMessage().toString());
        // Both EPUB addresses must have been tried before the failure dialog; containsAll leaves
        // their order unchecked.
        assertTrue(StandIns.requests().containsAll(Arrays.asList("GET " + GUTENBERG + "/ebooks/11.epub.noimages",
                "GET " + GUTENBERG + "/cache/epub/11/pg11.epub")));
        // On failure no reader is started.
        assertNull(Shadows.shadowOf(books).getNextStartedActivity());
    }

    @Test public void findABookByVoicePlaysTheSavedCopyElseSearchesAndSaysItCannotReadTheFeed() {
        Activity main = mainScreen();
        heard(main, "find Pride and Prejudice");
        // The reply is posted once the search has failed, so it is awaited.
        waitFor(() -> said() != null);
        assertEquals("I can't reach the free library right now. Check the connection, then ask again.", said());
        // Unlike the typed search, the spoken title is lowercased and sent with no "+l.en" suffix.
        assertTrue(StandIns.requests().contains("GET " + GUTENBERG
                + "/ebooks/search.opds/?sort_order=downloads&start_index=1&query=pride+and+prejudice"));

        Doc saved = Doc.create("Pride and Prejudice", "epub", GUTENBERG + "/ebooks/1342",
                Arrays.asList("It is a truth universally acknowledged."));
        saved.save(app);
        // Cleared so the final check sees only what the second command requested.
        StandIns.clearRequests();
        heard(main, "find Pride and Prejudice");
        // Asserted with no waiting: with a saved copy the reply comes at once, without going to
        // the network.
        assertEquals("Reading Pride and Prejudice.", said());
        // Reading starts once the reply has been said (15 s at most).
        ShadowLooper.idleMainLooper(16, TimeUnit.SECONDS);
        // Built from the app's start queue, so the reader may be started from any activity or
        // context.
        Intent reader = nextStarted();
        assertEquals(ReaderActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals(saved.id, reader.getStringExtra("doc"));
        // Checked on the whole log's text, so any request to that host fails the test.
        assertFalse(StandIns.requests().toString().contains("gutenberg"));
    }

    @Test public void playCatVideosOnYouTubeWithTheSavedKeyOpensTheTopVideo() {
        // The key is saved through the settings screen before the main screen is built, so the
        // command finds it.
        saveYouTubeKey(YouTube.KEY);
        Activity main = mainScreen();
        heard(main, "play cat videos on YouTube");
        Intent video = nextStarted();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        // The top result is opened with the vnd.youtube scheme and its video id.
        assertEquals("vnd.youtube:c4tCmp1Lq8A", video.getDataString());
        // No media session can be seen here, so after its 6 s wait Steer says what it asked for.
        ShadowLooper.idleMainLooper(7, TimeUnit.SECONDS);
        waitFor(() -> said() != null);
        // The reply is passed as the message, so a failure shows what was actually said.
        assertTrue(said(), said().startsWith("I asked YouTube to play Funny Cats Compilation"));
    }

    @Test public void youTubeSearchWithNoVideoOrARefusedKeyHandsTheQueryToYouTube() {
        saveYouTubeKey(YouTube.KEY);
        Activity main = mainScreen();
        heard(main, "play zebra accordion videos on YouTube");
        Intent search = nextStarted();
        // When the search gives no video, the query goes to a play-from-search intent instead.
        assertEquals(MediaStore.INTENT_ACTION_MEDIA_PLAY_FROM_SEARCH, search.getAction());
        // Only the subject words are handed on: "play zebra accordion videos on YouTube" gives
        // "zebra accordion".
        assertEquals("zebra accordion", search.getStringExtra(SearchManager.QUERY));
        // The data API search was still tried first.
        assertTrue(StandIns.requests().toString().contains("/youtube/v3/search?"));

        // A key the search refuses: the command must still fall back to the search intent.
        saveYouTubeKey("AIzaNotAKeyThatWorks");
        StandIns.clearRequests();
        heard(main, "play puppy videos on YouTube");
        search = nextStarted();
        assertEquals(MediaStore.INTENT_ACTION_MEDIA_PLAY_FROM_SEARCH, search.getAction());
        assertEquals("puppy", search.getStringExtra(SearchManager.QUERY));
        // The refusal is recorded in YouTubeStore as "badKey".
        assertEquals("badKey", YouTubeStore.get(app).problem);
    }

    @Test public void aSharedLinkIsFetchedAndReadInTheReader() throws Exception {
        // Targeted at ReadAloudActivity explicitly, as a share from another app would resolve.
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, Pages.ARTICLE_URL).setClass(app, ReadAloudActivity.class);
        Activity share = Robolectric.buildActivity(ReadAloudActivity.class, send).setup().get();
        Intent reader = nextStarted();
        // ReaderJobsTest.poll keeps the looper clock moving with real time while the page is
        // fetched and the share finishes.
        assertTrue(ReaderJobsTest.poll(share::isFinishing));
        // Setting up the reader with the started intent is what loads the document into the
        // narrator.
        Robolectric.buildActivity(ReaderActivity.class, reader).setup();
        Narrator narrator = Narrator.get(app);
        assertEquals(Pages.TITLE, narrator.doc().title);
        assertEquals(Pages.ARTICLE_URL, narrator.doc().source);
        // The page's first line must be among the sentences read.
        assertTrue(narrator.doc().sentences.contains(Pages.FIRST_LINE));
        assertFalse("the site's furniture is not read",
                narrator.doc().sentences.toString().contains("newsletter"));
        // Reading is asked for; it may wait while an announcement of an earlier job ends.
        assertTrue(narrator.playing() || narrator.suspended());
    }

    @Test public void aSharedLinkThatCannotBeFetchedSaysWhy() {
        // share waits until the activity finishes, so the toast has been shown by the time it
        // returns.
        share("https://" + Pages.HOST + "/articles/gone.html");
        assertEquals("That page doesn't exist any more (the site says it was not found).", ShadowToast.getTextOfLatestToast());
        // A host that cannot be reached gets a different message from a page the site reports as
        // not found.
        share("https://unreachable.example/story");
        assertEquals("Couldn't open that link. Check the connection, or share the article's text instead.",
                ShadowToast.getTextOfLatestToast());
        // Neither failed share opens the reader.
        assertNull(Shadows.shadowOf(app).getNextStartedActivity());
    }

    // ---------- helpers ----------

    /** The Listen tab, where the mic is; the first-run tour it starts is left aside. */
    private Activity mainScreen() {
        // Setup also starts the first-run tour, which is discarded below.
        Activity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        // Empty loop body: it drains every intent queued during setup, so nextStarted later sees
        // only what a command starts.
        while (Shadows.shadowOf(app).getNextStartedActivity() != null) { }
        // Requests made while the screen started are dropped, so tests see only the command's own.
        StandIns.clearRequests();
        return main;
    }

    /** What the recognizer's result does once the mic has closed: the best command is run. */
    private static void heard(Activity host, String words) {
        // Listen.best picks the command from a list of one heard phrase, and Listen.act runs it as
        // a finished recognition would.
        Listen.act(host, Listen.best(Arrays.asList(words)), false);
    }

    /** Settings → Music and YouTube → YouTube key → Save. */
    private void saveYouTubeKey(String key) {
        Activity settings = Robolectric.buildActivity(SettingsActivity.class, new Intent(app, SettingsActivity.class)).setup().get();
        // The row is found by its visible text, so renaming the label breaks this helper.
        View row = labelled(settings.getWindow().getDecorView(), "YouTube key");
        row.performClick();
        // Clicking the row opens the key editor, which is the newest alert dialog.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        find(dialog.getWindow().getDecorView(), EditText.class).setText(key);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idled so the save handler's posted work runs before the row is checked.
        ShadowLooper.idleMainLooper();
        // The row's own text changes to confirm the key was stored.
        assertTrue(texts(row).contains("Saved on this phone"));
    }

    /** Shares text to Read aloud and waits until it has finished. */
    private void share(String text) {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, text).setClass(app, ReadAloudActivity.class);
        Activity share = Robolectric.buildActivity(ReadAloudActivity.class, send).setup().get();
        // Finishing is how the share activity ends on both its success and failure paths in these
        // tests.
        waitFor(share::isFinishing);
    }

    /** The next activity started anywhere in the app, waited for. */
    private Intent nextStarted() {
        // A one-element array, because the lambda cannot assign a local; each check both pops the
        // next intent and keeps it.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = Shadows.shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    /** What Steer's reply panel says last, or null. */
    private static String said() {
        String last = null;
        // Walks every dialog shown so far and keeps the last match, so the newest reply panel
        // wins; null if none carries the prefix.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            View root = d.getWindow().getDecorView();
            String s = described(root, "Steer says: ");
            if (s != null) last = s;
        }
        return last;
    }

    private static String described(View v, String prefix) {
        // The reply is read from content descriptions, not from visible text.
        CharSequence d = v.getContentDescription();
        // The prefix is cut off: "Steer says: Reading Pride and Prejudice." gives "Reading Pride
        // and Prejudice.".
        if (d != null && d.toString().startsWith(prefix)) return d.toString().substring(prefix.length());
        // Depth-first, parent before children; the first match in tree order is returned.
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                String s = described(((ViewGroup) v).getChildAt(i), prefix);
                if (s != null) return s;
            }
        return null;
    }

    /** Idles the main looper until the condition holds, for up to 10 s. */
    private static void waitFor(BooleanSupplier done) {
        // The deadline is wall-clock time, so slow background fetches get a real 10 s.
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            // Fails the test with "timed out" rather than returning, so callers need no check of
            // their own.
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            // The short sleep gives background threads time to finish and post back before the
            // next idle.
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
    }

    private static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        // A hidden view and everything under it contribute nothing, so text in gone panels cannot
        // satisfy a check.
        if (v.getVisibility() != View.VISIBLE) return "";
        // Each TextView, buttons and edit fields included, adds its text and a newline, in tree
        // order.
        if (v instanceof TextView) sb.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }

    private static <T extends View> T find(View v, Class<T> type) {
        // The root itself counts, and the first match in depth-first order is returned; null if
        // there is none.
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T f = find(((ViewGroup) v).getChildAt(i), type);
                if (f != null) return f;
            }
        return null;
    }

    /** The clickable view whose text starts with the label. */
    private static View labelled(View v, String label) {
        // The view must be clickable and its whole visible text must begin with the label, so the
        // label has to be its first text; the outermost such view wins.
        if (v.hasOnClickListeners() && texts(v).startsWith(label)) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = labelled(((ViewGroup) v).getChildAt(i), label);
                if (f != null) return f;
            }
        return null;
    }
}
