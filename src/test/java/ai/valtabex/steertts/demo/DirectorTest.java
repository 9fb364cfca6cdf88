/*
 * Drives the DirectorReplay receiver and the Narrator under Robolectric, and checks what they
 * write or log. The bench tests write their inputs into the folder from
 * getExternalFilesDir("replay"). They deliver an "op" broadcast that names the files in extras,
 * then poll until the output file holds complete JSON; an ALLOW file in that folder gates each op.
 * The narrator test resets the process-wide Narrator by reflection, plays a Doc, and reads from
 * the "SteerTTS" log which planner it used. Results are polled for because the work ends off the
 * calling thread, and a poll that gives up yields null.
 */
package ai.valtabex.steertts.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.Supplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/** The dev replay bench and which Director plans a reading. */
@RunWith(RobolectricTestRunner.class)
public class DirectorTest {

    /**
     * Every helper resolves files and preferences against this application, so the receiver and
     * the test see the same folder.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    private File replayDir(boolean allow) throws Exception {
        File dir = ctx.getExternalFilesDir("replay");
        // The ALLOW file is the flag the ops check; createNewFile just returns false when it
        // already exists, so arming twice does no harm.
        if (allow) new File(dir, "ALLOW").createNewFile();
        return dir;
    }

    /** Delivers the broadcast to the receiver as the system does for adb's explicit intent. */
    private void send(String op, String... extras) {
        Intent i = new Intent().setComponent(new ComponentName(ctx, DirectorReplay.class)).putExtra("op", op);
        // Extras come as key, value pairs: ("in", "book.json", "out", "plans.json") puts
        // in=book.json and out=plans.json; an odd count would index past the end.
        for (int k = 0; k < extras.length; k += 2) i.putExtra(extras[k], extras[k + 1]);
        // onReceive is called directly rather than through the system, then the main looper is
        // idled so anything it posted there runs before the test polls.
        new DirectorReplay().onReceive(ctx, i);
        ShadowLooper.idleMainLooper();
    }

    /** Polls up to 10 s (idling the main looper) for a value. */
    private static <T> T await(Supplier<T> s) throws InterruptedException {
        return await(s, 10);
    }

    private static <T> T await(Supplier<T> s, int seconds) throws InterruptedException {
        // Twenty tries a second, 50 ms apart, so 10 seconds gives 200 tries. The supplier must
        // return null until its value is ready, since null is both the "not yet" signal and what a
        // timeout returns.
        for (int i = 0; i < seconds * 20; i++) {
            T v = s.get();
            if (v != null) return v;
            // Idling between tries lets callbacks posted to the main thread run while the test
            // thread sleeps.
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        return null;
    }

    private static String readJson(File f) {
        try {
            String s = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).trim();
            if (s.isEmpty()) return null;
            // Wrapping the text as the value of "v" lets one parse check an array or an object
            // alike. A file caught mid-write fails to parse and yields null, so await keeps
            // polling instead of reading half a result.
            new JSONObject("{\"v\":" + s + "}");
            return s;
        } catch (Exception e) {
            return null;
        }
    }

    private static JSONObject sentence(String text, boolean dialogue, int plen, int pidx) throws Exception {
        return new JSONObject().put("text", text).put("dialogue", dialogue).put("plen", plen).put("pidx", pidx);
    }

    @Test public void plansAndBenchWriteTheirJson() throws Exception {
        File dir = replayDir(true);
        // Two chapters: "fight", with two sentences full of action words, and "garden", with one
        // calm sentence and a "bedtime" genre, so each should come back with a different top mood.
        JSONArray book = new JSONArray()
            .put(new JSONObject().put("id", "fight").put("sentences", new JSONArray()
                .put(sentence("He ran and fought, the sword crashing against the shield!", false, 2, 0))
                .put(sentence("\"Run!\" she shouted as the battle raged.", true, 2, 1))))
            .put(new JSONObject().put("id", "garden").put("genre", "bedtime").put("sentences", new JSONArray()
                .put(sentence("The garden was quiet and calm under the gentle evening sky.", false, 1, 0))));
        Files.write(new File(dir, "book.json").toPath(), book.toString().getBytes(StandardCharsets.UTF_8));
        send("plans", "in", "book.json", "out", "plans.json");
        String plans = await(() -> readJson(new File(dir, "plans.json")));
        assertNotNull("plans.json written", plans);
        JSONArray out = new JSONArray(plans);
        // One output entry per input chapter, in input order, so index 0 is fight and 1 is garden.
        assertEquals(2, out.length());
        JSONObject fight = out.getJSONObject(0), garden = out.getJSONObject(1);
        assertEquals("fight", fight.getString("id"));
        assertEquals(2, fight.getJSONArray("plans").length());
        // One plan per input sentence, each six numbers long.
        assertEquals(6, fight.getJSONArray("plans").getJSONArray(0).length());
        JSONArray m = fight.getJSONArray("music").getJSONArray(0);
        assertEquals(16, m.length());
        // intensity, change, then a weight per mood that add up to one
        double sum = 0;
        // Entries 0 and 1 are skipped, which leaves the fourteen mood weights.
        for (int k = 2; k < 16; k++) sum += m.getDouble(k);
        assertEquals(1.0, sum, 1e-3);
        // top gives the index of the largest weight counted from entry 2, the same indexing MOODS
        // uses.
        assertEquals("action", Director3.MOODS[top(m)]);
        assertEquals("calm", Director3.MOODS[top(garden.getJSONArray("music").getJSONArray(0))]);
        // the fight is read faster than the calm garden
        assertTrue(fight.getJSONArray("plans").getJSONArray(0).getDouble(0)
                > garden.getJSONArray("plans").getJSONArray(0).getDouble(0));

        // Four sentences are expected: the two lines of the first paragraph, the quoted question,
        // and the last line; the paragraph of only spaces adds none.
        Files.write(new File(dir, "doc.txt").toPath(),
                "It was a dark night.\nThe wind howled.\n\n\"Who's there?\" she asked.\n\n  \nNo one answered."
                        .getBytes(StandardCharsets.UTF_8));
        send("bench", "doc", "doc.txt", "out", "bench.json");
        String bench = await(() -> readJson(new File(dir, "bench.json")));
        assertNotNull("bench.json written", bench);
        JSONObject b = new JSONObject(bench);
        assertEquals(4, b.getInt("sentences"));
        assertTrue(b.toString(), b.getDouble("one_ms") >= 0);
        // getDouble throws if either timing key is missing, so both timings must be present as
        // well as non-negative.
        assertTrue("director.bin planned too: " + b, b.getDouble("old_ms") >= 0);
    }

    /** The bench acts only while the flag file is there, and only on files inside its folder. */
    @Test public void benchNeedsTheFlagAndStaysInItsFolder() throws Exception {
        // No ALLOW file this time, so the first request must do nothing.
        File dir = replayDir(false);
        Files.write(new File(dir, "doc.txt").toPath(), "One line.".getBytes(StandardCharsets.UTF_8));
        send("bench", "doc", "doc.txt", "out", "bench.json");
        // Absence can't be polled for, so the test waits a fixed second before checking that
        // nothing was written.
        Thread.sleep(1000);
        assertFalse("no flag, no bench", new File(dir, "bench.json").exists());

        new File(dir, "ALLOW").createNewFile();
        ShadowLog.clear();
        // With the flag in place, an output path that climbs out of the folder must be refused.
        // The proof is an IllegalArgumentException logged under "SteerTTS", which is why the log
        // is cleared just before.
        send("bench", "doc", "doc.txt", "out", "../bench.json");
        assertNotNull("refused", await(() -> {
            for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("SteerTTS"))
                if (l.throwable instanceof IllegalArgumentException) return l;
            return null;
        }));
        // The refused file must not appear in the folder's parent either.
        assertFalse(new File(dir.getParentFile(), "bench.json").exists());
    }

    /** replay: a recorded trace through a replay runtime, one JSON line per step. */
    @Test public void replayWritesAStepPerEvent() throws Exception {
        stubs.net.StandIns.install();
        File dir = replayDir(true);
        // Seven events, of which log.open and gt.action produce no step, so five rows are
        // expected, in order: steer.doc, steer.play, steer.sent, arc.u, sys.notify.
        String[] trace = {
            "{\"k\":\"log.open\",\"t\":0}",
            "{\"k\":\"steer.doc\",\"t\":0.1,\"kind\":\"epub\"}",
            "{\"k\":\"steer.play\",\"t\":0.2,\"state\":\"playing\"}",
            "{\"k\":\"steer.sent\",\"t\":0.3,\"text\":\"Swords crashed and they fought and ran!\",\"plen\":1,\"pidx\":0}",
            "{\"k\":\"gt.action\",\"t\":0.4,\"a\":\"PAUSE\"}",
            "{\"k\":\"arc.u\",\"t\":0.5,\"text\":\"steer pause\",\"_d3\":{\"ambient\":true}}",
            "{\"k\":\"sys.notify\",\"t\":0.6,\"cls\":\"msg\",\"importance\":3}"};
        Files.write(new File(dir, "trace.jsonl").toPath(), String.join("\n", trace).getBytes(StandardCharsets.UTF_8));
        // The replay first waits up to 10 s for the book catalog, which stays absent here.
        send("replay", "in", "trace.jsonl");
        File out = new File(dir, "trace.jsonl.out");
        // The whole output file is reread on each try and accepted only once it has exactly five
        // lines. A read error or a shorter file counts as not ready, and the 20 s limit leaves
        // room for the replay's own wait of up to 10 s.
        String[] rows = await(() -> {
            try {
                String[] r = new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8).trim().split("\n");
                return r.length == 5 ? r : null;
            } catch (Exception e) {
                return null;
            }
        }, 20);
        assertNotNull("a step for each event but the log's and ground truth", rows);
        JSONObject sent = new JSONObject(rows[2]), heard = new JSONObject(rows[3]), note = new JSONObject(rows[4]);
        assertEquals("steer.sent", sent.getString("k"));
        // The steer.sent step carries a six-number plan like those of the plans op, and a mood
        // index into MOODS.
        assertEquals(6, sent.getJSONArray("plan").length());
        assertEquals("action", Director3.MOODS[sent.getInt("mood")]);
        // "pause" heard while reading: the reading pauses and the app would pause
        assertEquals("arc.u", heard.getString("k"));
        // a, r and x must all be PAUSE on the arc.u step.
        assertEquals("PAUSE", heard.getString("a"));
        assertEquals("PAUSE", heard.getString("r"));
        assertEquals("PAUSE", heard.getString("x"));
        // a message during the reading waits
        assertEquals("DEFER", note.getString("a"));
    }

    /** The reader plans a played document with the single Director only while it is on. */
    @Test public void readerPlansWithTheSingleDirectorOnlyWhenItIsOn() throws Exception {
        Narrator n = freshNarrator();
        Doc d = Doc.create("Story", "epub", "",
                Arrays.asList("The storm broke over the hills. Thunder rolled.", "\"Wait,\" he said."));
        android.content.SharedPreferences director = ctx.getSharedPreferences("director", Context.MODE_PRIVATE);
        // With neither preference set, the plan comes from director.bin.
        assertTrue(plannedBy(n, d).contains("by director.bin"));
        // switched on, the same document is planned again rather than taken from the old plan
        director.edit().putBoolean("one.on", true).putBoolean("one.reading", true).commit();
        assertTrue(plannedBy(n, d).contains("by the single Director"));
        // Closing the narrator and idling keeps this reading from running into later tests.
        n.close();
        ShadowLooper.idleMainLooper();
    }

    /** Opens and plays the document; the Director's log line for its planning. */
    private String plannedBy(Narrator n, Doc d) throws Exception {
        // Clearing first means a line left by an earlier plan can't be matched.
        ShadowLog.clear();
        n.open(d);
        n.play();
        String line = await(() -> {
            for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("SteerTTS"))
                if (l.msg.startsWith("director: ") && l.msg.contains("planned by")) return l.msg;
            return null;
        });
        assertNotNull("the reading was planned", line);
        // The document has three sentences: two in the first paragraph and the quoted line in the
        // second.
        assertTrue(line, line.startsWith("director: 3 sentences"));
        n.pause();
        return line;
    }

    /** The narrator of this test's application (the process-wide one outlives a test). */
    static Narrator freshNarrator() throws Exception {
        // Clears the static instance field by reflection, so Narrator.get builds a narrator for
        // the current application instead of returning one from an earlier test.
        java.lang.reflect.Field f = Narrator.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        return Narrator.get(RuntimeEnvironment.getApplication());
    }

    private static int top(JSONArray music) throws Exception {
        // Starts at the first weight, entry 2, and keeps the earliest of any tie, since only a
        // strictly larger value replaces it. With weights 0.1, 0.6, 0.3 at entries 2 to 4, best
        // ends at 3 and the result is 1.
        int best = 2;
        for (int k = 3; k < music.length(); k++) if (music.getDouble(k) > music.getDouble(best)) best = k;
        return best - 2;
    }
}
