package ai.valtabex.steertts.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Rect;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.CalendarContract;
import android.service.quicksettings.IQSService;
import android.service.quicksettings.IQSTileService;
import android.service.quicksettings.TileService;
import android.speech.SpeechRecognizer;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.View;
import android.view.WindowManager;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAccessibilityButtonController;
import org.robolectric.shadows.ShadowAccessibilityService;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

/** The system's ways into the app: steer:// links, the screen reader, meeting alarms, Ask by voice, Quick Settings tiles. */
@RunWith(RobolectricTestRunner.class)
public class EntryPointsTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before public void setUp() throws Exception {
        ReaderJobsTest.newProcess();
    }

    @After public void tearDown() {
        if (ScreenReader.instance != null) ScreenReader.instance.onUnbind(new Intent());
        Narrator.get(app).close();
        Announcer.get(app).stop();
        ShadowLooper.idleMainLooper();
        Player.tapDir = null;
    }

    // --- steer:// links -------------------------------------------------------------------------

    /** Opens a link as a browser or another app does; the activity it started, if any. */
    private Activity link(String uri) {
        // The link is the VIEW intent's data, as a browser passes it; setup() runs the activity
        // through create, start and resume before isFinishing is checked.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        Activity a = Robolectric.buildActivity(LinkActivity.class, view).setup().get();
        assertTrue("it handles the link and goes", a.isFinishing());
        return a;
    }

    @Test public void readLinkSendsItsTextToReadAloud() {
        // %20 and %2C are a space and a comma, so the text extra must arrive decoded.
        Intent sent = Shadows.shadowOf(link("steer://read?text=Hello%20there%2C%20reader.")).getNextStartedActivity();
        assertEquals(ReadAloudActivity.class.getName(), sent.getComponent().getClassName());
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("Hello there, reader.", sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test public void controlLinksDriveTheNarrator() {
        // With nothing open, play opens the last unfinished book in the reader.
        Doc d = Doc.create("Unfinished", "text", "", Arrays.asList("One line here. Another line."));
        // The saved document gives play something to resume; the reader must be asked to open it
        // by its id with autoplay set.
        d.save(app);
        Intent open = Shadows.shadowOf(link("steer://play")).getNextStartedActivity();
        assertEquals(ReaderActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(d.id, open.getStringExtra("doc"));
        assertTrue(open.getBooleanExtra("autoplay", false));

        Narrator n = Narrator.get(app);
        n.open(Doc.create("Link Book", "text", "", Arrays.asList("The first one here. The second one here.")));
        n.play();
        // pause stops the reading, and toggle then flips it back to playing.
        link("steer://pause");
        assertFalse(n.playing());
        link("steer://toggle");
        assertTrue(n.playing());
        // The rate can come as a query parameter, and the toast shows it with a × sign.
        link("steer://speed?rate=1.5");
        assertEquals(1.5f, n.pace(), 0.001f);
        assertEquals("Reading at 1.5×", ShadowToast.getTextOfLatestToast());
        // The rate can also come as a path segment ending in x; 9x is above the limit, so the pace
        // ends at 3.
        link("steer://speed/9x");
        assertEquals("clamped", 3f, n.pace(), 0.001f);
    }

    @Test public void gameLinkOpensTheGame() {
        Intent game = Shadows.shadowOf(link("steer://game/riddles")).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), game.getComponent().getClassName());
        assertEquals("riddles", game.getStringExtra("game"));
        // The game activity is started with FLAG_ACTIVITY_NEW_TASK set.
        assertTrue((game.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test public void shortcutFeatureWithoutDataMapsToItsLink() {
        // "catch me up", as an App Action hands it over: the catch-up is said (here, that it needs
        // notification access first).
        Intent shortcut = new Intent(Intent.ACTION_VIEW).putExtra("feature", "catch me up");
        // There is no data URI here, only the "feature" extra, which must map to the catch-up;
        // nothing is started and the announcer speaks instead.
        Activity a = Robolectric.buildActivity(LinkActivity.class, shortcut).setup().get();
        assertTrue(a.isFinishing());
        assertTrue("catch-up is said", Announcer.get(app).speaking());
        assertNull(Shadows.shadowOf(a).getNextStartedActivity());
    }

    @Test public void unknownLinkIsToldSo() {
        // An unknown link only gets a toast: nothing is started and nothing is said.
        Activity a = link("steer://fly-me-to-the-moon");
        assertEquals("Steer doesn't know that link.", ShadowToast.getTextOfLatestToast());
        assertNull(Shadows.shadowOf(a).getNextStartedActivity());
        assertFalse(Announcer.get(app).speaking());
    }

    // --- the screen reader ----------------------------------------------------------------------

    private static AccessibilityNodeInfo node(String pkg, String text, int top) {
        // Each node is a visible TextView of the given package, spanning x 10 to 300 and 60 px
        // tall from top.
        AccessibilityNodeInfo n = AccessibilityNodeInfo.obtain();
        n.setPackageName(pkg);
        n.setClassName("android.widget.TextView");
        n.setText(text);
        n.setBoundsInScreen(new Rect(10, top, 300, top + 60));
        n.setVisibleToUser(true);
        return n;
    }

    /**
     * Two distinct sentences, so a test can tell which paragraphs were read and in what order.
     */
    private static final String TRAFFIC = "Traffic is expected to ease across the river town.",
            BRIDGE = "The bridge reopens on Monday after a long repair.";

    /** An app's window: paragraphs in a column, from the top. */
    private static AccessibilityNodeInfo page(String pkg, String... paragraphs) {
        AccessibilityNodeInfo root = AccessibilityNodeInfo.obtain();
        root.setPackageName(pkg);
        root.setClassName("android.widget.FrameLayout");
        root.setBoundsInScreen(new Rect(0, 0, 320, 470));
        root.setVisibleToUser(true);
        // Children sit 80 px apart from y 40: the first spans 40 to 100, the second 120 to 180, so
        // top-to-bottom order matches argument order.
        for (int i = 0; i < paragraphs.length; i++)
            Shadows.shadowOf(root).addChild(node(pkg, paragraphs[i], 40 + 80 * i));
        return root;
    }

    /** The screen reader, turned on by the user, over {@code window}. */
    private static ScreenReader reader(AccessibilityNodeInfo window) {
        // The service is created and connected as the system does once the user turns it on; the
        // given tree is what it sees as the active window.
        ScreenReader s = Robolectric.buildService(ScreenReader.class).create().get();
        s.onServiceConnected();
        Shadows.shadowOf(s).setRootInActiveWindow(window);
        return s;
    }

    @Test public void accessibilityButtonReadsTheFrontAppUntilItIsLeft() throws Exception {
        ScreenReader s = reader(page("com.example.news", TRAFFIC, BRIDGE));
        // Connecting is enough for enabled() to report true.
        assertTrue(ScreenReader.enabled());
        ShadowAccessibilityButtonController button = Shadow.extract(s.getAccessibilityButtonController());

        // A button click reads the front window, each TextView becoming one paragraph of the
        // narrator's document.
        button.performAccessibilityButtonClick();
        ShadowLooper.idleMainLooper();
        Narrator n = Narrator.get(app);
        assertNotNull(n.doc());
        assertEquals("paragraph by paragraph", Arrays.asList(TRAFFIC, BRIDGE), n.doc().paragraphs);
        assertTrue(n.playing());
        assertTrue(s.isReading());
        List<View> overlays = ((ShadowWindowManagerImpl) Shadow.extract(s.getSystemService(WindowManager.class))).getViews();
        // Reading adds two views to the window manager.
        assertEquals("outline and controls", 2, overlays.size());

        // The user goes to the launcher: reading stops.
        Shadows.shadowOf(s).setRootInActiveWindow(page("com.example.launcher", "Good morning. Three apps need updates."));
        AccessibilityEvent left = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        left.setPackageName("com.example.launcher");
        s.onAccessibilityEvent(left);
        ShadowLooper.idleMainLooper(700, TimeUnit.MILLISECONDS);
        assertFalse(s.isReading());
        assertNull(n.doc());

        // readIn, as the Read-this-screen tile asks for it once its panel is gone; the button
        // again stops it.
        Shadows.shadowOf(s).setRootInActiveWindow(page("com.example.news", TRAFFIC, BRIDGE));
        // The clock moves 500 ms after readIn(500), after which reading has begun.
        s.readIn(500);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertTrue(s.isReading());
        // A second button click while reading stops it.
        button.performAccessibilityButtonClick();
        ShadowLooper.idleMainLooper();
        assertFalse(s.isReading());
        assertNull(n.doc());
    }

    @Test public void screenReaderSwipesOnAtTheEndAndReadsWhatIsNew() throws Exception {
        ScreenReader s = reader(page("com.example.news", TRAFFIC, BRIDGE));
        s.toggle();
        Narrator n = Narrator.get(app);
        // Seeking to the last sentence brings the narrator to the end of the page quickly, which
        // is what must set off the swipe.
        n.seek(n.doc().sentences.size() - 1);
        // Read to the end of the page, it turns the page with a swipe.
        List<ShadowAccessibilityService.GestureDispatch> gestures = Shadows.shadowOf(s).getGesturesDispatched();
        assertTrue(ReaderJobsTest.poll(() -> !gestures.isEmpty()));
        String fresh = "Repairs cost less than first feared, the council says.";
        // The new page keeps BRIDGE and adds one fresh paragraph. The gesture's completion
        // callback is run by hand because the shadow only records gestures.
        Shadows.shadowOf(s).setRootInActiveWindow(page("com.example.news", BRIDGE, fresh));
        gestures.get(0).callback().onCompleted(gestures.get(0).description());
        ShadowLooper.idleMainLooper(700, TimeUnit.MILLISECONDS);
        assertTrue(s.isReading());
        // Text already read is left out, so only the fresh paragraph is in the new document.
        assertEquals("only the new text", Arrays.asList(fresh), n.doc().paragraphs);
        assertTrue(n.playing());
    }

    @Test public void screenReaderRefusesTheAppsOwnScreen() {
        // The front window is this app's own package, so toggling must not start reading.
        ScreenReader s = reader(page(app.getPackageName(), TRAFFIC));
        s.toggle();
        assertFalse(s.isReading());
        assertNull(Narrator.get(app).doc());
        assertTrue("it says why", Announcer.get(app).speaking());
    }

    // --- meeting reminders ----------------------------------------------------------------------

    /** The calendar provider: instances in the window the query asks for. */
    public static class Calendar extends ContentProvider {
        /**
         * Rows shared by every provider instance, each laid out in the order of all below; the
         * meeting test clears and refills them before registering the provider.
         */
        static final List<Object[]> rows = new ArrayList<>();

        @Override public boolean onCreate() { return true; }

        @Override public Cursor query(Uri uri, String[] cols, String sel, String[] args, String order) {
            // For instances/when/1000/2000, segments 2 and 3 give a query window from 1000 to
            // 2000.
            List<String> seg = uri.getPathSegments();   // instances/when/<begin>/<end>
            long from = Long.parseLong(seg.get(2)), to = Long.parseLong(seg.get(3));
            MatrixCursor c = new MatrixCursor(cols);
            List<String> all = Arrays.asList(CalendarContract.Instances.EVENT_ID, CalendarContract.Instances.BEGIN,
                    CalendarContract.Instances.TITLE, CalendarContract.Instances.EVENT_LOCATION,
                    CalendarContract.Instances.DESCRIPTION, CalendarContract.Instances.ALL_DAY,
                    CalendarContract.Instances.SELF_ATTENDEE_STATUS, CalendarContract.Instances.STATUS);
            for (Object[] r : rows) {
                long begin = (Long) r[1];
                // The window is inclusive at both ends, so an instance beginning exactly at from
                // or at to is returned.
                if (begin < from || begin > to) continue;
                Object[] out = new Object[cols.length];
                // Each requested column is copied from that column's place in all, so the cursor
                // follows the caller's column order; every requested column must be one of these
                // eight.
                for (int i = 0; i < cols.length; i++) out[i] = r[all.indexOf(cols[i])];
                c.addRow(out);
            }
            return c;
        }

        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * A confirmed, accepted event, not all-day, with an empty description, laid out in the order
     * of Calendar's all list.
     */
    private static Object[] event(long id, long begin, String title, String location) {
        return new Object[]{id, begin, title, location, "", 0, CalendarContract.Attendees.ATTENDEE_STATUS_ACCEPTED,
                CalendarContract.Events.STATUS_CONFIRMED};
    }

    @Test public void meetingAlarmAnnouncesTheMeetingAndAimsTheNext() throws Exception {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR);
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        ShadowAlarmManager alarms = Shadows.shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAudioManager audio = Shadows.shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE));
        long now = System.currentTimeMillis();
        // soon is now + 310,000 ms (5 min 10 s) and later is now + 1,200,000 ms. The next alarm is
        // expected five minutes before later, at now + 900,000 ms.
        long soon = now + 5 * 60_000 + 10_000, later = now + 20 * 60_000;
        Calendar.rows.clear();
        Calendar.rows.add(event(7, soon, "Design review", "https://zoom.us/j/123"));
        Calendar.rows.add(event(8, later, "Lunch", "Cafe Nord"));
        // Registering under CalendarContract.AUTHORITY routes the app's calendar queries to the
        // Calendar class above.
        Robolectric.setupContentProvider(Calendar.class, CalendarContract.AUTHORITY);
        // The receiver as the manifest declares it, reached by its alarm's action.
        app.registerReceiver(new MeetingAnnouncer(), new IntentFilter(MeetingAnnouncer.ACTION), Context.RECEIVER_NOT_EXPORTED);

        // What is played is kept in files/tap, to be set against the line it should be.
        File tap = new File(app.getFilesDir(), "tap");
        tap.mkdirs();
        // initTap points the player's output at files/tap, which is created first; the folder's
        // total size then shows whether audio was written.
        Player.initTap(app);

        app.sendBroadcast(new Intent(MeetingAnnouncer.ACTION).setClass(app, MeetingAnnouncer.class));
        assertTrue("the meeting is announced", ReaderJobsTest.poll(() -> audio.getLastAudioFocusRequest() != null));
        assertTrue(ReaderJobsTest.poll(() -> alarms.peekNextScheduledAlarm() != null));
        // announced() must hold the meeting as its event id and begin time joined by a colon, "7:"
        // followed by soon.
        assertTrue(new AssistantPrefs(app).announced().contains("7:" + soon));
        // getNextScheduledAlarm also removes the alarm; its operation is sent below.
        ShadowAlarmManager.ScheduledAlarm next = alarms.getNextScheduledAlarm();
        assertEquals("five minutes before lunch", later - 5 * 60_000, next.getTriggerAtMs());
        assertEquals(MeetingAnnouncer.ACTION, Shadows.shadowOf(next.operation).getSavedIntent().getAction());
        assertTrue(ReaderJobsTest.poll(() -> !Announcer.get(app).speaking()));
        long announced = bytes(tap);
        assertTrue(announced > 0);

        // The next alarm does not say it again.
        Object said = audio.getLastAudioFocusRequest();
        next.operation.send();
        assertTrue(ReaderJobsTest.poll(() -> alarms.peekNextScheduledAlarm() != null));
        // The same focus request object as before means nothing new took focus, so the meeting
        // already in announced() was not said twice.
        assertSame(said, audio.getLastAudioFocusRequest());
    }

    private static long bytes(File dir) {
        // Sums the sizes of files directly inside dir, not in subfolders; dir must exist.
        long n = 0;
        for (File f : dir.listFiles()) n += f.length();
        return n;
    }

    // --- Ask by voice ---------------------------------------------------------------------------

    @Test public void askActivityRunsTheSpokenCommand() {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Recognition is marked available and the shadow reset, so getLatestSpeechRecognizer
        // returns the recognizer this activity creates.
        ShadowSpeechRecognizer.setIsOnDeviceRecognitionAvailable(true);
        ShadowSpeechRecognizer.reset();
        Narrator n = Narrator.get(app);
        Activity a = Robolectric.buildActivity(AskActivity.class).setup().get();
        SpeechRecognizer rec = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        assertNotNull("listening", rec);
        Bundle heard = new Bundle();
        heard.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("read faster")));
        // "read faster" is delivered as the recognized result, and the narrator's pace must become
        // 1.15.
        Shadows.shadowOf(rec).triggerOnResults(heard);
        ShadowLooper.idleMainLooper();
        assertEquals(1.15f, n.pace(), 0.001f);
        // The activity finishes on its own once the clock has moved 1.3 s.
        ShadowLooper.idleMainLooper(1300, TimeUnit.MILLISECONDS);
        assertTrue("closes once done", a.isFinishing());
    }

    // --- Quick Settings tiles -------------------------------------------------------------------

    /**
     * Taps a tile as the Quick Settings panel does: finds it by the QS_TILE action, binds it with
     * the panel's service and clicks it through its binder. What it asked the panel to open, if anything.
     */
    private Intent tap(Class<? extends TileService> tile) throws Exception {
        ComponentName name = new ComponentName(app, tile);
        boolean declared = false;
        // The tile must be declared for the QS_TILE action and guarded by
        // BIND_QUICK_SETTINGS_TILE; |= keeps the flag set once any entry matches.
        for (ResolveInfo r : app.getPackageManager().queryIntentServices(new Intent(TileService.ACTION_QS_TILE), 0))
            declared |= name.getClassName().equals(r.serviceInfo.name)
                    && Manifest.permission.BIND_QUICK_SETTINGS_TILE.equals(r.serviceInfo.permission);
        assertTrue(tile + " is in the manifest", declared);
        PendingIntent[] opened = {null};
        Binder panel = new Binder();
        // The Binder carries an IQSService implementation as the panel's service; its
        // startActivity keeps the PendingIntent the tile asks the panel to open.
        panel.attachInterface(new IQSService.Default() {
            @Override public void startActivity(IBinder token, PendingIntent pi) { opened[0] = pi; }
        }, IQSService.class.getName());
        Bundle extras = new Bundle();
        extras.putBinder(TileService.EXTRA_SERVICE, panel);
        Intent bind = new Intent(TileService.ACTION_QS_TILE).setComponent(name).putExtras(extras);
        // The tile is bound with the panel binder in EXTRA_SERVICE, the returned binder is used as
        // an IQSTileService, and onClick goes through it with a new token.
        IQSTileService.Stub.asInterface(Robolectric.buildService(tile, bind).create().get().onBind(bind)).onClick(new Binder());
        ShadowLooper.idleMainLooper();
        // Null when the tile opened nothing, otherwise the intent inside the kept PendingIntent.
        return opened[0] == null ? null : Shadows.shadowOf(opened[0]).getSavedIntent();
    }

    @Test public void askTileOpensAsk() throws Exception {
        assertEquals(AskActivity.class.getName(), tap(Tiles.Ask.class).getComponent().getClassName());
    }

    @Test public void copiedTextTileOpensTheClipboardReader() throws Exception {
        assertEquals(ClipReadActivity.class.getName(), tap(Tiles.CopiedText.class).getComponent().getClassName());
    }

    /** Off, it shows how to turn the reader on; on, it reads the app under the shade, and a second tap stops it. */
    @Test public void readScreenTileReadsOrStopsOrShowsTheSetup() throws Exception {
        // No screen reader is connected yet, so the tile opens MainActivity with setup_screen set.
        Intent setup = tap(Tiles.ReadScreen.class);
        assertEquals(MainActivity.class.getName(), setup.getComponent().getClassName());
        assertTrue(setup.getBooleanExtra("setup_screen", false));

        ScreenReader s = reader(page("com.example.news", TRAFFIC, BRIDGE));
        // Once the reader is connected, the tap opens nothing itself and reading starts after the
        // clock moves 700 ms; the next tap stops it.
        assertNull(tap(Tiles.ReadScreen.class));
        ShadowLooper.idleMainLooper(700, TimeUnit.MILLISECONDS);
        assertTrue(s.isReading());
        assertEquals(Arrays.asList(TRAFFIC, BRIDGE), Narrator.get(app).doc().paragraphs);
        tap(Tiles.ReadScreen.class);
        assertFalse(s.isReading());
    }

    @Test public void catchUpTileSpeaksWithNoScreen() throws Exception {
        // Without notification access, the catch-up says it needs it first.
        assertNull(tap(Tiles.CatchUp.class));
        // The tap starts no activity, yet the announcer is speaking.
        assertTrue("catch-up is said", Announcer.get(app).speaking());
    }
}
