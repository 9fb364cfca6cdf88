/*
 * Tests ReaderService under Robolectric from three sides. A MediaBrowser bound through the browse
 * action lists root, library and continue nodes built from saved Docs. Transport commands reach
 * the session's callback stub by reflection and are checked against the shared Narrator.
 * Start-command intents, like the ones the notification's buttons send, act only when they carry
 * the install token. Each test starts from ReaderJobsTest.newProcess() and saves its books before
 * the service lists or opens them. tearDown closes the Narrator and idles the main looper, so
 * anything the close posted runs before the service is destroyed.
 */
package ai.valtabex.steertts.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.browse.MediaBrowser;
import android.media.session.MediaSession;
import android.os.Bundle;
import android.os.Process;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowService;

/** The reading media surface: browsing by media hosts, transport commands, the notification. */
@RunWith(RobolectricTestRunner.class)
public class ReaderServiceTest {
    /**
     * The action a media host binds with; onBind answers it, while the first test shows that any
     * other action gets a null binder.
     */
    private static final String BROWSE = "android.media.browse.MediaBrowserService";
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Set by each test that builds the service; tearDown destroys it only when it is not null.
     */
    private ServiceController<ReaderService> service;

    @Before public void setUp() throws Exception {
        ReaderJobsTest.newProcess();
    }

    @After public void tearDown() {
        Narrator.get(app).close();
        ShadowLooper.idleMainLooper();
        if (service != null) service.destroy();
    }

    /**
     * Saves a four-sentence doc together with its sentence position. With pos 2 of 4 sentences the
     * library shows "50% read"; with pos 0 it shows "Not started".
     */
    private static Doc book(Context c, String title, int pos) {
        Doc d = Doc.create(title, "text", "", Arrays.asList(
                "The first sentence. The second sentence. The third sentence. The fourth sentence."));
        d.pos = pos;
        d.save(c);
        d.savePos(c);
        return d;
    }

    /** The service bound the way a media host binds it, and a browser connected through it. */
    private MediaBrowser connect() throws Exception {
        // Built with the browse intent, as a host would build it. Its onBind binder is then
        // registered for the component, so MediaBrowser.connect reaches this very instance.
        service = Robolectric.buildService(ReaderService.class, new Intent(BROWSE)).create();
        ComponentName cn = new ComponentName(app, ReaderService.class);
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(cn,
                service.get().onBind(new Intent(BROWSE)));
        // Registers the own package for this uid, so the connection comes from the app's own
        // package, which the assertion below expects to be allowed.
        Shadows.shadowOf(app.getPackageManager()).setPackagesForUid(Process.myUid(), app.getPackageName());
        // A one-element array, so the callback can set it. Connecting is asynchronous, and poll
        // waits for the flag.
        boolean[] connected = {false};
        MediaBrowser b = new MediaBrowser(app, cn, new MediaBrowser.ConnectionCallback() {
            @Override public void onConnected() { connected[0] = true; }
        }, null);
        b.connect();
        assertTrue("the own package may browse", ReaderJobsTest.poll(() -> connected[0]));
        return b;
    }

    /**
     * Subscribes, waits for the first onChildrenLoaded and returns that list. It unsubscribes so
     * that a later call for the same id starts a fresh subscription.
     */
    private static List<MediaBrowser.MediaItem> children(MediaBrowser b, String id) throws Exception {
        List<List<MediaBrowser.MediaItem>> got = new ArrayList<>();
        b.subscribe(id, new MediaBrowser.SubscriptionCallback() {
            @Override public void onChildrenLoaded(String parent, List<MediaBrowser.MediaItem> kids) { got.add(kids); }
        });
        assertTrue(ReaderJobsTest.poll(() -> !got.isEmpty()));
        b.unsubscribe(id);
        return got.get(0);
    }

    /**
     * Keyed by media id, each value "title / subtitle", for example "Started Book / 50% read"; a
     * repeated id keeps the last item.
     */
    private static Map<String, String> titles(List<MediaBrowser.MediaItem> items) {
        Map<String, String> m = new HashMap<>();
        for (MediaBrowser.MediaItem i : items)
            m.put(i.getMediaId(), i.getDescription().getTitle() + " / " + i.getDescription().getSubtitle());
        return m;
    }

    /**
     * Two books, one at sentence 2 and one at sentence 0. The root must have exactly two nodes,
     * the library both books, and continue only the started one.
     */
    @Test public void mediaHostsBrowseContinueAndLibrary() throws Exception {
        Doc started = book(app, "Started Book", 2), fresh = book(app, "Fresh Book", 0);
        MediaBrowser b = connect();
        assertEquals("root", b.getRoot());
        assertNotNull(b.getSessionToken());
        Map<String, String> root = titles(children(b, b.getRoot()));
        assertEquals(2, root.size());
        assertTrue(root.toString(), root.get("continue").startsWith("Continue"));
        assertTrue(root.toString(), root.get("library").startsWith("Library"));

        Map<String, String> library = titles(children(b, "library"));
        assertEquals(2, library.size());
        assertEquals("Started Book / 50% read", library.get("doc:" + started.id));
        assertEquals("Fresh Book / Not started", library.get("doc:" + fresh.id));
        // Fresh Book sits at position 0 and counts as not started, so continue holds only Started
        // Book's id.
        assertEquals("only what was started and not finished", Arrays.asList("doc:" + started.id),
                new ArrayList<>(titles(children(b, "continue")).keySet()));
        b.disconnect();

        // The allow-list: known hosts and the system uid may browse, any other app may not.
        ReaderService s = service.get();
        assertNotNull(s.onGetRoot("com.google.android.projection.gearhead", 10234, null));
        assertNotNull(s.onGetRoot("com.android.shell", 1000, null));
        // An unknown package at an ordinary app uid gets a null root, and a null root refuses the
        // connection.
        assertNull(s.onGetRoot("com.example.snoop", 10999, null));
        assertNull("only media browser binds", s.onBind(new Intent("com.example.OTHER")));
    }

    /** A transport command, as the system hands it to the session from a controller. */
    private void command(String name, Object... args) throws Exception {
        // Reads the private session field, then the MediaSession's private callback stub; both
        // names are platform internals.
        Field f = ReaderService.class.getDeclaredField("session");
        f.setAccessible(true);
        Field cb = MediaSession.class.getDeclaredField("mCbStub");
        cb.setAccessible(true);
        Object stub = cb.get(f.get(service.get()));
        // The stub's methods take the caller's package, pid and uid first: here systemui, pid 0
        // and uid 1000, followed by the command's own arguments. So command("onNext") looks for a
        // three-parameter onNext.
        Object[] all = new Object[args.length + 3];
        all[0] = "com.android.systemui";
        all[1] = 0;
        all[2] = 1000;
        System.arraycopy(args, 0, all, 3, args.length);
        // Matches by name and parameter count only and invokes the first match found.
        for (Method m : stub.getClass().getMethods())
            if (m.getName().equals(name) && m.getParameterCount() == all.length) {
                m.invoke(stub, all);
                // Idling lets the session deliver the command on the main looper before the test
                // checks the narrator.
                ShadowLooper.idleMainLooper();
                return;
            }
        // A command with no matching method fails the test instead of passing silently.
        throw new AssertionError("no " + name);
    }

    @Test public void readingStartsTheServiceWhoseControlsDriveTheNarrator() throws Exception {
        Doc first = book(app, "Sea Stories", 0), other = book(app, "Mountain Tales", 0);
        Narrator n = Narrator.get(app);
        // Reading in the app starts the service in front, which posts its notification.
        n.open(Doc.load(app, first.id));
        n.play();
        // Robolectric only records started services, so the intent that play() sent is taken from
        // the record and used to build and start the service by hand.
        Intent started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(ReaderService.class.getName(), started.getComponent().getClassName());
        service = Robolectric.buildService(ReaderService.class, started).create().startCommand(0, 1);
        ShadowService shadow = Shadows.shadowOf(service.get());
        // Notification id 2 is the id looked up again later through the NotificationManager once
        // playback is paused.
        assertEquals(2, shadow.getLastForegroundNotificationId());
        Notification note = shadow.getLastForegroundNotification();
        assertEquals("reading", note.getChannelId());
        assertEquals("Sea Stories", note.extras.getString(Notification.EXTRA_TITLE));
        // Three actions; the middle one is the play/pause toggle, which reads Pause while playing.
        assertEquals(3, note.actions.length);
        assertEquals("Pause", note.actions[1].title.toString());

        // A media host plays another book from the library.
        command("onPlayFromMediaId", "doc:" + other.id, new Bundle());
        // Playing from a media id completes asynchronously, so poll until the narrator holds the
        // other doc and is playing.
        assertTrue(ReaderJobsTest.poll(() -> n.doc() != null && n.doc().id.equals(other.id) && n.playing()));
        assertEquals("Mountain Tales", shadow.getLastForegroundNotification().extras.getString(Notification.EXTRA_TITLE));
        // Seeking to 0 first makes onNext land on sentence 1.
        n.seek(0);
        command("onNext");
        assertEquals(1, n.position());
        float pace = n.pace();
        // The custom action steps the speed; the new pace must equal nextSpeed of the pace read
        // just before.
        command("onCustomAction", ReaderService.SPEED_ACTION, new Bundle());
        assertEquals(ReaderService.nextSpeed(pace), n.pace(), 0.001f);
        command("onPause");
        assertFalse(n.playing());
        // Paused: the notification stays, no longer in front, and offers Play.
        ShadowNotificationManager nm = Shadows.shadowOf(app.getSystemService(NotificationManager.class));
        Notification paused = nm.getNotification(2);
        assertNotNull(paused);
        assertEquals("Play", paused.actions[1].title.toString());
        // Its Play button.
        service.withIntent(Shadows.shadowOf(paused.actions[1].actionIntent).getSavedIntent()).startCommand(0, 2);
        assertTrue(n.playing());

        command("onStop");
        assertNull(n.doc());
        // Stop clears the narrator's document, and the service stops itself.
        assertTrue(shadow.isStoppedBySelf());
    }

    @Test public void notificationButtonsNeedTheInstallToken() throws Exception {
        Doc d = book(app, "Token Tale", 0);
        service = Robolectric.buildService(ReaderService.class, new Intent(BROWSE)).create();
        Narrator n = Narrator.get(app);
        // A forged command is dropped; the notification's own pause button (with the token) works.
        service.withIntent(new Intent().putExtra("cmd", "toggle").putExtra("t", "guess")).startCommand(0, 1);
        assertNull("nothing reopened", n.doc());
        Intent toggle = new Intent().putExtra("cmd", "toggle").putExtra("t", ReaderService.token(app));
        // With the token from ReaderService.token(app), a toggle while nothing is open reopens
        // Token Tale, the only saved doc, and plays it.
        service.withIntent(toggle).startCommand(0, 2);
        ShadowLooper.idleMainLooper();
        assertTrue("the last unfinished doc is reopened and played", n.doc() != null && n.playing());
        assertEquals(d.id, n.doc().id);
        // The same toggle sent again pauses.
        service.withIntent(toggle).startCommand(0, 3);
        assertFalse(n.playing());
    }
}
