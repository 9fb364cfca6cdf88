/*
 * Runs a five-round riddle quiz over a shuffled copy of the riddle table. start asks the first
 * riddle; each reply goes to heard, which checks it with Riddle.right. A correct reply, a second
 * wrong reply or a skip moves on through next. next advances round and builds the next question
 * through ask, or ends the game after ROUNDS. Once over is set, heard and skip return an empty end
 * step and hint returns null.
 */
package ai.valtabex.steertts.demo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * Riddle game: five shuffled riddles, a hint after the first wrong answer, then the answer.
 */
final class RiddleGame implements GameKit.Game {

    /**
     * A reply is right when GameKit.names accepts it against any listed answer. The first answer
     * is the one read back, so each riddle needs at least one.
     */
    public static final class Riddle {
        final String q, hint;
        final List<String> answers;
        public Riddle(String q, String hint, String... answers) {
            this.q = q; this.hint = hint; this.answers = Arrays.asList(answers);
        }
        public boolean right(String said) {
            for (String a : answers) if (GameKit.names(said, a)) return true;
            return false;
        }
    }

    /**
     * Must not exceed RIDDLES.length (22), since current() indexes the shuffled deck by round.
     */
    static final int ROUNDS = 5;

    static final Riddle[] RIDDLES = {
        new Riddle("What has keys but can't open locks?", "You might play it.", "piano", "keyboard"),
        new Riddle("What has hands but can't clap?", "It's on the wall, or your wrist.", "clock", "watch"),
        new Riddle("What gets wetter the more it dries?", "You use it after a bath.", "towel"),
        new Riddle("What has a neck but no head?", "It holds water, or juice.", "bottle"),
        new Riddle("What can you catch but not throw?", "Achoo.", "cold", "a cold"),
        new Riddle("What has to be broken before you can use it?", "Breakfast.", "egg"),
        new Riddle("I'm tall when I'm young and short when I'm old. What am I?",
                "I glow on a birthday cake.", "candle"),
        new Riddle("What goes up but never comes down?",
                "Everyone has one, and it changes every birthday.", "age", "your age"),
        new Riddle("What has one eye but can't see?", "You thread it.", "needle"),
        new Riddle("What is full of holes but still holds water?", "It lives by the sink.", "sponge"),
        new Riddle("What has many teeth but can't bite?", "You use it on your hair.", "comb"),
        new Riddle("What runs but never walks, and has a mouth but never talks?",
                "Fish live in it.", "river"),
        new Riddle("What can travel around the world while staying in a corner?",
                "It goes on an envelope.", "stamp"),
        new Riddle("What has a thumb and four fingers but isn't alive?",
                "You wear it in winter.", "glove"),
        new Riddle("The more you take, the more you leave behind. What are they?",
                "You make them when you walk.", "footsteps", "steps", "footprints"),
        new Riddle("What has words but never speaks?", "You're thinking of one in Steer.", "book"),
        new Riddle("What building has the most stories?", "Shh. It's quiet in there.", "library"),
        new Riddle("What month has twenty-eight days?", "Think about it. All of them?",
                "all", "all of them", "every month"),
        new Riddle("What belongs to you, but other people use it more than you do?",
                "They call you by it.", "name", "your name"),
        new Riddle("What can fill a room but takes up no space?", "Flip a switch.", "light"),
        new Riddle("What has legs but doesn't walk?", "You eat dinner at it.", "table", "chair"),
        new Riddle("What kind of band never plays music?", "It holds things together.",
                "rubber band", "elastic band"),
    };

    /**
     * round indexes deck. right counts correct answers. tries counts misses on the current riddle
     * and drives the hint-then-reveal choice.
     */
    private final List<Riddle> deck;
    private int round, right, tries;
    private boolean over;

    public RiddleGame(Random rng) {
        this.deck = new ArrayList<>(Arrays.asList(RIDDLES));
        // Shuffling a copy leaves the static RIDDLES order untouched; the same seeded Random gives
        // the same order.
        Collections.shuffle(deck, rng);
    }

    @Override public String id() { return "riddles"; }

    public Riddle current() { return deck.get(round); }

    @Override public GameKit.Step start() {
        return ask("Riddle time. Five riddles. Here's the first. ");
    }

    private GameKit.Step ask(String prefix) {
        // Each new riddle starts with no misses, so its first wrong reply gets a hint again.
        tries = 0;
        Riddle r = current();
        return GameKit.Step.ask(prefix + r.q)
                .show(r.q)
                .music("playful")
                .status("Riddle " + (round + 1) + " of " + ROUNDS + " · " + right + " right")
                .score(right);
    }

    @Override public GameKit.Step heard(String said) {
        if (over) return GameKit.Step.end("");
        Riddle r = current();
        // A blank or null reply repeats the question without counting as a try.
        if (said == null || said.trim().isEmpty())
            return GameKit.Step.ask(r.q).status("Riddle " + (round + 1) + " of " + ROUNDS);
        if (r.right(said)) {
            right++;
            // Reads back the first listed answer, capitalised: "piano" becomes "Yes! Piano. ".
            return next("Yes! " + cap(r.answers.get(0)) + ". ");
        }
        tries++;
        // The first miss gives a hint and stays on this riddle. The second miss (tries == 2)
        // reveals the answer and moves on.
        if (tries == 1)
            return GameKit.Step.ask("Not quite. Here's a hint: " + r.hint)
                    .show(r.q + "\n\nHint: " + r.hint)
                    .status("Riddle " + (round + 1) + " of " + ROUNDS);
        return next("The answer was: " + r.answers.get(0) + ". ");
    }

    @Override public GameKit.Step hint() {
        if (over) return null;
        // Asking for a hint counts as the first miss, so the next wrong reply reveals the answer
        // instead of hinting again.
        tries = Math.max(tries, 1);
        Riddle r = current();
        return GameKit.Step.ask("Hint: " + r.hint).show(r.q + "\n\nHint: " + r.hint);
    }

    @Override public GameKit.Step skip() {
        if (over) return GameKit.Step.end("");
        return next("It was: " + current().answers.get(0) + ". ");
    }

    private GameKit.Step next(String prefix) {
        round++;
        // After the fifth riddle round is 5 and the game ends. A score of 4 or 5 earns "Riddle
        // master!", 2 or 3 gets "Well done." and 0 or 1 gets "They were tricky ones."
        if (round >= ROUNDS) {
            over = true;
            return GameKit.Step.end(prefix + "You got " + right + " of " + ROUNDS + ". "
                    + (right >= ROUNDS - 1 ? "Riddle master!"
                       : right >= 2 ? "Well done." : "They were tricky ones."))
                    .show(right + " of " + ROUNDS)
                    .score(right);
        }
        // round == 4 is the final riddle, so it is introduced as "Last one." rather than "Next."
        return ask(prefix + (round == ROUNDS - 1 ? "Last one. " : "Next. "));
    }

    /**
     * Only upper-cases the first character; unlike Readout.cap it does not trim or shorten.
     */
    private static String cap(String s) {
        if (s.isEmpty()) return s;
        return Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }
}
