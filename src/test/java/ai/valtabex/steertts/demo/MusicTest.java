package ai.valtabex.steertts.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** The story music under the reading. */
@RunWith(RobolectricTestRunner.class)
public class MusicTest {

    private final Context ctx = RuntimeEnvironment.getApplication();
    private Narrator narrator;

    private static final String CALM = "The garden was quiet and calm. A gentle breeze drifted over the meadow.";
    private static final String FIGHT = "He ran at them! Swords crashed, they fought and chased, the battle raged!";
    /** A story that turns from calm to a fight at its second chapter; sentence 4 opens the fight
     *  (a heading lets the words planner turn the mood at once). */
    private final Doc story = Doc.create("Story", "epub", "",
            Arrays.asList("Chapter One", CALM, "Chapter Two", FIGHT));

    @After public void quiet() {
        // The render thread parks once the music is stopped and its fade has passed.
        if (narrator != null) narrator.close();
        idle(1000);
    }

    private static void idle(long ms) {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Polls up to 10 s, letting the main looper's clock run a little, for a value. */
    private static <T> T await(Supplier<T> s) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            T v = s.get();
            if (v != null) return v;
            idle(10);
            Thread.sleep(50);
        }
        return null;
    }

    /** Opens the story with music on and plays it from sentence 'from'; the scene that plays there. */
    private String play(int from) throws Exception {
        narrator = DirectorTest.freshNarrator();
        narrator.setMusicOn(true);
        narrator.open(story);
        narrator.seek(from);
        narrator.play();
        return await(narrator::musicScene);
    }

    private String sceneMood(String scene) {
        for (SceneDirector.Scene s : narrator.music().scenes) if (s.name.equals(scene)) return s.mood;
        return null;
    }

    @Test public void readingCarriesMusicThatFollowsTheMood() throws Exception {
        String calm = play(0);
        assertNotNull("music plays under the reading", calm);
        assertEquals("calm", sceneMood(calm));
        narrator.seek(4);
        String fight = await(() -> calm.equals(narrator.musicScene()) ? null : narrator.musicScene());
        assertNotNull("the scene moves with the story", fight);
        assertEquals("action", sceneMood(fight));
        StoryMusic m = narrator.music();
        rms(m, 5 * 48000);                       // past the crossfade
        double full = rms(m, 48000);
        assertTrue("the track is not silent: " + full, full > 0.005);

        narrator.setMusicVolume(0.1f);
        rms(m, 24000);
        double low = rms(m, 48000);
        assertTrue(low + " is softer than " + full, low < full * 0.4 && low > 0);

        narrator.setMusicOn(false);
        rms(m, 24000);
        assertEquals(0.0, rms(m, 48000), 0.0);
        assertNull(narrator.musicScene());
    }

    /** A scene chosen for a mood is saved and still chosen by the next process's music. */
    @Test public void tuningSurvivesASaveAndLoad() throws Exception {
        String planned = play(4);
        assertEquals("action", sceneMood(planned));
        String other = "battle".equals(planned) ? "action" : "battle";
        narrator.music().react(MusicTuning.Reaction.prefer(other));
        File saved = new File(ctx.getFilesDir(), "music/" + MusicTuning.FILE);
        assertNotNull("the tuning is saved", await(() -> saved.exists() ? saved : null));
        narrator.close();
        idle(1000);

        assertEquals(other, play(4));
    }

    /** The dev bench's read op reads a file of paragraphs aloud with music on. */
    @Test public void benchReadPlaysWithMusic() throws Exception {
        narrator = DirectorTest.freshNarrator();
        File dir = ctx.getExternalFilesDir("replay");
        new File(dir, "ALLOW").createNewFile();
        Files.write(new File(dir, "soak.txt").toPath(), (CALM + "\n\n" + FIGHT).getBytes(StandardCharsets.UTF_8));
        new DirectorReplay().onReceive(ctx, new Intent().putExtra("op", "read").putExtra("doc", "soak.txt"));
        assertNotNull("music under the reading", await(narrator::musicScene));
        assertEquals(2, narrator.doc().paragraphs.size());
    }

    /** The level of the music the track is fed, over the next frames. */
    private static double rms(StoryMusic m, int frames) throws Exception {
        java.lang.reflect.Field f = StoryMusic.class.getDeclaredField("music");
        f.setAccessible(true);
        float[] buf = new float[frames * 2];
        ((MusicEngine) f.get(m)).render(buf, frames);
        double sum = 0;
        for (float v : buf) sum += v * v;
        return Math.sqrt(sum / buf.length);
    }
}
