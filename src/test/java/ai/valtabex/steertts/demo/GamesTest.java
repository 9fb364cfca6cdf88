/*
 * Plays each voice game end to end in GameActivity under Robolectric, and checks the spelling bee
 * and mystery rules directly on the game objects. The activity is driven by handing a reply to
 * Listen.testAnswer and waiting for it to be taken. The screen is read back as the text of every
 * visible TextView, each followed by " | ". The helpers work out the right reply by matching game
 * data against that text. setUp gives every test a fresh process state, the microphone permission
 * and a synthetic microphone.
 */
package ai.valtabex.steertts.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.media.AudioRecord;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Collections;
import java.util.Map;
import java.util.Random;
import java.util.WeakHashMap;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLooper;

import stubs.net.StandIns;

/** The voice games, played in GameActivity through its answer window (Listen.testAnswer). */
@RunWith(RobolectricTestRunner.class)
public class GamesTest {
    /**
     * Used to grant and deny the microphone permission and to build the game intents.
     */
    private Application app;
    /**
     * Holds only the current game screen; start destroys the previous one before building the
     * next.
     */
    private ActivityController<GameActivity> game;
    /** Whether the microphone hears a voice (Say It Like records one). */
    private static volatile boolean voice;

    @Before public void setUp() throws Exception {
        ReaderJobsTest.newProcess();   // a fresh narrator and announcer, as in a new process
        StandIns.install();
        app = RuntimeEnvironment.getApplication();
        // Granted up front because Say It Like records; its case denies the permission later to
        // check the pause.
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Each take (one AudioRecord): a moment of quiet, a second and a half of a voice gliding
        // up, then quiet.
        Map<AudioRecord, ShadowAudioRecord.AudioRecordSource> takes = new WeakHashMap<>();
        // Each new AudioRecord gets its own source, so every take starts at sample 0. The weak
        // keys let finished records drop out of the map.
        ShadowAudioRecord.setSourceProvider(record -> takes.computeIfAbsent(record, r -> new ShadowAudioRecord.AudioRecordSource() {
            // Counts samples across successive reads of one take, so time runs on from where the
            // last read stopped.
            private int n;
            @Override public int readInFloatArray(float[] a, int off, int size, boolean blocking) {
                for (int i = 0; i < size; i++, n++) {
                    // Samples are timed at 16000 per second; sample 8000, for example, is t = 0.5
                    // s.
                    double t = n / 16000.0;
                    // The voice flag is read on every sample, so setting it takes effect within a
                    // take. The phase 2π(150t + 20t²) gives a pitch of 150 + 40t Hz: about 162 Hz
                    // when the voice starts at 0.3 s and 222 Hz when it stops at 1.8 s, at
                    // amplitude 0.3.
                    a[off + i] = voice && t > 0.3 && t < 1.8 ? (float) (0.3 * Math.sin(2 * Math.PI * (150 + 20 * t) * t)) : 0f;
                }
                // Always fills the whole request, so a read never comes back short.
                return size;
            }
        }));
    }

    /**
     * Each game starts from its id, answers a wrong and a right reply as its rules say, and ends
     * when played on with right replies.
     */
    @Test public void everyGameStartsAnswersAndEnds() throws Exception {
        // Any game without a case below reaches the default branch and fails, so a new game needs
        // its own play here.
        for (Games.Info g : Games.ALL) {
            start(g.id);
            // The game's name must be the first non-empty visible text on the screen.
            assertTrue(g.id, screen().startsWith(g.name + " | "));
            switch (g.id) {
                case "riddles":
                    // A wrong answer keeps the player on riddle 1 and adds a hint.
                    reply("banana");
                    assertTrue(screen(), screen().contains("Riddle 1 of 5 | ") && screen().contains("Hint: "));
                    reply(riddle());
                    assertTrue(screen(), screen().contains("Riddle 2 of 5 · 1 right"));
                    while (!screen().contains(" | 5 of 5 | ")) reply(riddle());
                    break;
                case "spelling-bee":
                    reply("x y z");
                    assertTrue(screen(), screen().contains("Word 1 of 5 · 0 right"));
                    reply(spelling());
                    assertTrue(screen(), screen().contains("Word 2 of 5 · 1 right"));
                    while (!screen().contains(" | 5 of 5 | ")) reply(spelling());
                    break;
                case "tongue-twisters":
                    reply("banana");
                    assertTrue(screen(), screen().contains("0 percent. One more go!"));
                    reply(twister());
                    assertTrue(screen(), screen().contains("Twister 2 of 3 · 100 points"));
                    while (!screen().contains(" | 300 points | ")) reply(twister());
                    break;
                case "twenty-questions":
                    // The right answer is worked out before the off-topic reply, because the
                    // screen that follows it shows the yes/no reminder.
                    String first = aDog();
                    reply("purple");
                    assertTrue(screen(), screen().contains("Just yes, no, or not sure."));
                    reply(first);
                    while (!screen().contains(" | A dog! | ")) reply(aDog());
                    break;
                case "mystery":
                    reply("the moon");
                    assertTrue(screen(), screen().contains("Say where to look."));
                    // All three places are searched before anyone is accused.
                    for (String place : new String[] {"the kitchen", "the harbour", "the garden"}) reply(place);
                    // A wrong name gets a nudge; the right name then solves the case.
                    reply("Rosa");
                    assertTrue(screen(), screen().contains("Not Rosa. Rosa never left the harbour"));
                    reply("Jack the jackdaw");
                    assertTrue(screen(), screen().contains("Solved!"));
                    break;
                case "first-line":
                    reply("banana");
                    // The opening is shown in curly quotes, with the author on a line after a
                    // blank line.
                    assertTrue(screen(), screen().contains("Round 1 of 5") && screen().contains("”\n\nby "));
                    reply(book());
                    assertTrue(screen(), screen().contains("Round 2 of 5 · Easy · 2 points"));
                    while (screen().contains("Round ")) reply(book());
                    // Once the rounds are over the game offers the book, and a refusal is
                    // accepted.
                    assertTrue(screen(), screen().contains("Want to read it?"));
                    reply("no thanks");
                    assertTrue(screen(), screen().contains("Fair enough."));
                    break;
                case "say-it-like":
                    // Without the microphone it pauses and says why; Resume goes on once it is allowed.
                    Shadows.shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
                    // Restarted so the game meets the denied permission when it opens.
                    start(g.id);
                    until(() -> screen().contains(" | Steer needs the microphone for this game. Tap Resume once it's allowed. | Resume | "));
                    Shadows.shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
                    CommandsTest.find(game.get().getWindow().getDecorView(), "Resume").performClick();
                    // Silence is not taken as a try; a voice is measured and scored.
                    voice = false;
                    // Waits until the prompt for the normal voice has gone; with silence the game
                    // must still not have reached style 1.
                    until(() -> !screen().contains("Your normal voice"));
                    assertFalse(screen(), screen().contains("Style 1 of 5"));
                    voice = true;
                    until(this::over);
                    // The end screen must show a positive points total, then a blank line and a
                    // capitalised line.
                    assertTrue(screen(), screen().matches("(?s).* \\| [1-9]\\d* points\n\n[A-Z][a-z ]+ \\| .*"));
                    break;
                default:
                    throw new AssertionError("no play for " + g.id);
            }
            // Each game, whichever way it was played, must reach the Play again button.
            until(this::over);
        }
    }

    /** Spelling bee: letters however the recogniser writes them; a whole word is no spelling; two misses spell it. */
    @Test public void spellingBeeRules() {
        SpellingBeeGame bee = null;
        // Tries seeds 0, 1, 2 and so on until the first word drawn is "cat", so the spelling below
        // is known.
        for (int seed = 0; bee == null || !bee.word().equals("cat"); seed++) bee = new SpellingBeeGame(new Random(seed), 1);
        bee.start();
        assertTrue(bee.heard("c a t").say.startsWith("Yes! C, A, T. Next. Word 2: "));
        // letters turns what the recogniser wrote into the letters: sound-alikes, surrounding
        // words, "double" and a whole word followed by its letters all give the plain spelling.
        assertEquals("cat", SpellingBeeGame.letters("see a tea", "cat"));
        assertEquals("cat", SpellingBeeGame.letters("I think it's C. A. T.", "cat"));
        assertEquals("bottle", SpellingBeeGame.letters("b o double t l e", "bottle"));
        assertEquals("queue", SpellingBeeGame.letters("queue, q u e u e", "queue"));
        String word = bee.word();
        // Word 2 is now showing; saying the whole word only gets a reminder to spell it.
        assertTrue(bee.heard(word).say.startsWith("Letter by letter, please."));
        assertTrue(bee.heard("x").say.startsWith("Not quite."));
        GameKit.Step miss = bee.heard("x");
        // The second miss on one word gives its spelling and moves on to word 3, with "cat" still
        // the only right answer.
        assertTrue(miss.say, miss.say.startsWith("It's spelled " + SpellingBeeGame.spelled(word) + " Next. Word 3: "));
        assertEquals("Word 3 of 5 · 1 right", miss.status);
        // The last word comes from the third stage for children, from the fifth for everyone else.
        SpellingBeeGame kids = new SpellingBeeGame(new Random(1), 0);
        // Four skips bring the children's game to its fifth and last word.
        for (int i = 0; i < 4; i++) kids.skip();
        // word returns null unless the word is in STAGES[2], so this fails if the last word came
        // from any other stage.
        assertNotNull(kids.word(), word(2, kids.word()));
        // The bee is on word 3, so two skips reach word 5.
        for (int i = 0; i < 2; i++) bee.skip();
        assertNotNull(bee.word(), word(4, bee.word()));
    }

    /**
     * Mystery: looking, looking twice, a look where a suspect's word points, an early accusation, a
     * nudge after one wrong name, the answer after two.
     */
    @Test public void mysteryRules() {
        MysteryGame m = new MysteryGame();
        m.start();
        assertTrue(m.heard("the kitchen").say.contains("small black feather"));
        assertTrue(m.heard("kitchen").say.startsWith("You've looked in the kitchen already."));
        assertTrue(m.hint().say.contains("Try the garden."));
        assertTrue(m.heard("let's check the bird's nest").say.startsWith("Say where to look."));
        m.heard("the garden");
        // The garden has already been searched, so this reply is refused as a repeat look.
        assertTrue(m.heard("look at the chimney again").say.startsWith("You've looked in the garden already."));
        assertTrue(m.heard("I think it was Pip").say.startsWith("Not Pip. Pip was the one looking for it"));
        // After one wrong name, a second wrong name ends the game with the answer and a score of
        // 0.
        GameKit.Step end = m.heard("the postman");
        assertEquals(GameKit.Expect.END, end.expect);
        assertTrue(end.say.startsWith("Not Mr Hale. It was Jack the jackdaw. He flew in"));
        assertEquals(0, end.score);

        m = new MysteryGame();
        m.start();
        m.heard("the stairs");
        m.heard("the harbour");
        // Once three places have been searched, the game asks who took the key.
        assertTrue(m.heard("the garden").say.endsWith("Who took the key: Pip, Mr Hale, Rosa, or Jack the jackdaw?"));
        // After that question a place is no longer accepted, only a name.
        assertTrue(m.heard("the garden").say.startsWith("Name one of them."));
        // This reply counts as naming Jack the jackdaw, so the case is solved and scores 1.
        end = m.heard("the bird in the chimney");
        assertEquals(1, end.score);
        assertEquals("Solved!\n\nJack the jackdaw took the key.", end.show);
    }

    private static SpellingBeeGame.Word word(int stage, String w) {
        // Searches only the given stage; a word from any other stage gives null.
        for (SpellingBeeGame.Word x : SpellingBeeGame.STAGES[stage]) if (x.word.equals(w)) return x;
        return null;
    }

    // ------------------------------------------------------------------------ right replies, read off the screen

    private String riddle() {
        // The question must begin a text view, since the screen puts " | " before it; the first
        // accepted answer is returned.
        for (RiddleGame.Riddle r : RiddleGame.RIDDLES) if (screen().contains(" | " + r.q)) return r.answers.get(0);
        throw new AssertionError("no riddle on " + screen());
    }

    private String spelling() {
        for (SpellingBeeGame.Word[] stage : SpellingBeeGame.STAGES) for (SpellingBeeGame.Word w : stage) {
            // One underscore per letter, so "cat" becomes "_ _ _".
            String blank = String.join(" ", Collections.nCopies(w.word.length(), "_"));
            // Rebuilds the sentence with the word blanked, matched as a whole word in any case;
            // the reply is the word split into spaced letters, e.g. "c a t".
            if (screen().contains(w.sentence.replaceAll("(?i)\\b" + w.word + "\\b", blank))) return String.join(" ", w.word.split(""));
        }
        throw new AssertionError("no word on " + screen());
    }

    private String twister() {
        // Returns the first twister line found on the screen and reads it back word for word.
        for (String[] row : TongueTwisterGame.TWISTERS) for (String t : row) if (screen().contains(t)) return t;
        throw new AssertionError("no twister on " + screen());
    }

    private String book() {
        // Matches the masked opening in curly quotes and answers with that book's title.
        for (FirstLineGame.Opening o : FirstLineGame.OPENINGS) if (screen().contains("“" + FirstLineGame.masked(o) + "”")) return o.title;
        throw new AssertionError("no opening on " + screen());
    }

    /** Honest answers for a dog, a "no" to a question said as "it is not". */
    private String aDog() {
        // A final guess of a dog gets "yes"; a final guess of any other thing gets "no".
        if (screen().contains("Is it a dog?")) return "yes";
        for (String[] t : TwentyQuestionsGame.THINGS) if (screen().contains("Is it " + t[0] + "?")) return "no";
        // Row 0's answer string has one character per question: 'y' gives "yes", 'n' gives "it is
        // not", anything else gives "not sure".
        String row = TwentyQuestionsGame.THINGS[0][1];
        for (int q = 0; q < TwentyQuestionsGame.QUESTIONS.length; q++) {
            if (screen().contains(TwentyQuestionsGame.QUESTIONS[q])) {
                return row.charAt(q) == 'y' ? "yes" : row.charAt(q) == 'n' ? "it is not" : "not sure";
            }
        }
        throw new AssertionError("no question on " + screen());
    }

    // ------------------------------------------------------------------------ driving the screen

    private void start(String id) throws Exception {
        // Pauses, stops and destroys the previous game so two games never run at once.
        if (game != null) game.pause().stop().destroy();
        game = Robolectric.buildActivity(GameActivity.class, GameActivity.open(app, id)).setup();
        // Runs the work the new activity has posted so its first screen is drawn.
        ShadowLooper.idleMainLooper();
    }

    /**
     * The player says {@code words} in the next answer window. What Steer is saying is cut short
     * (as the panel's stop does), so the test needn't wait it out.
     */
    private void reply(String words) throws Exception {
        Listen.testAnswer = words;
        // The test clears testAnswer once the answer window has taken it, so this waits until the
        // reply has been heard.
        until(() -> Listen.testAnswer == null);
        // Lets the game's response reach the screen before the caller reads it.
        ShadowLooper.idleMainLooper();
    }

    private void until(BooleanSupplier done) throws Exception {
        // Polls at most 2000 times with a 5 ms sleep, so it waits at least 10 s. Each round stops
        // any speech so the game moves straight to its next step.
        for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
            Announcer.get(app).stop();
            ShadowLooper.idleMainLooper();
            Thread.sleep(5);
        }
        // Checked once more after the loop, so a timeout fails with the current screen in the
        // message.
        assertTrue("timed out on " + screen(), done.getAsBoolean());
    }

    private boolean over() {
        return screen().contains(" | Play again | ");
    }

    private String screen() {
        return texts(game.get().getWindow().getDecorView());
    }

    private static String texts(View v) {
        // A hidden view adds nothing, and neither do its children.
        if (v.getVisibility() != View.VISIBLE) return "";
        StringBuilder b = new StringBuilder();
        // Buttons are TextViews too, so their labels appear as well, e.g. "Resume | ".
        if (v instanceof TextView && ((TextView) v).length() > 0) b.append(((TextView) v).getText()).append(" | ");
        // Children are visited depth first in layout order, so the text follows the order of the
        // view tree.
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
        return b.toString();
    }
}
