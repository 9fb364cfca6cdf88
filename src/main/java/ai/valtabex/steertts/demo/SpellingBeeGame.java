package ai.valtabex.steertts.demo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * Spelling bee: five words, each said in a sentence, spelled back letter by letter. The words get
 * harder as you go. A wrong spelling gets one more go, then the right spelling is read out.
 */
final class SpellingBeeGame implements GameKit.Game {

    public static final class Word {
        final String word, sentence;

        public Word(String word, String sentence) {
            this.word = word; this.sentence = sentence;
        }
    }

    static final int ROUNDS = 5;

    /** One row per stage, easiest first. Each row must hold at least ROUNDS words. */
    static final Word[][] STAGES = {
        {new Word("cat", "The cat is asleep on the warm rug."), new Word("dog", "The dog wags its tail."),
            new Word("sun", "The sun came out after the rain."), new Word("hat", "Put on your hat, it's cold."),
            new Word("pig", "The pig rolled in the mud."), new Word("cup", "She drank milk from a blue cup."),
            new Word("bus", "We took the bus to school."), new Word("box", "The toys go back in the box."),
            new Word("egg", "A hen laid an egg."), new Word("fox", "A red fox ran across the field."),
            new Word("bed", "It's time for bed."), new Word("map", "We looked at the map to find the park.")},
        {new Word("frog", "A frog jumped into the pond."), new Word("milk", "Would you like a glass of milk?"),
            new Word("ship", "The ship sailed across the sea."), new Word("duck", "The duck swam to the bank."),
            new Word("cake", "We baked a cake for Grandma."), new Word("fish", "The fish swam around the tank."),
            new Word("star", "I saw a bright star in the sky."), new Word("bird", "A bird sang outside my window."),
            new Word("tree", "The cat climbed up the tree."), new Word("book", "I read a book before bed."),
            new Word("rain", "The rain tapped on the roof."), new Word("lamp", "Turn on the lamp, please.")},
        {new Word("happy", "The puppy looked happy to see us."), new Word("apple", "He ate a crunchy apple."),
            new Word("kitten", "The kitten chased a ball of wool."), new Word("rabbit", "The rabbit hopped into the garden."),
            new Word("yellow", "The sunflower is bright yellow."), new Word("little", "A little mouse hid under the chair."),
            new Word("school", "We walk to school together."), new Word("friend", "My friend came over to play."),
            new Word("bottle", "Fill the bottle with water."), new Word("letter", "I wrote a letter to my aunt."),
            new Word("pencil", "Sharpen your pencil before the test."), new Word("summer", "We go to the beach every summer.")},
        {new Word("because", "We stayed in because it was raining."), new Word("believe", "I believe you can do it."),
            new Word("library", "We borrowed books from the library."), new Word("answer", "Do you know the answer?"),
            new Word("castle", "The king lived in a stone castle."), new Word("island", "They sailed to a small island."),
            new Word("knight", "The knight rode a white horse."), new Word("thought", "I thought about it all day."),
            new Word("weather", "The weather is lovely today."), new Word("beautiful", "What a beautiful sunset."),
            new Word("different", "Every snowflake is different."), new Word("guitar", "She plays the guitar in a band.")},
        {new Word("necessary", "Is it really necessary to shout?"), new Word("rhythm", "Clap along to the rhythm."),
            new Word("separate", "Keep the eggs separate from the flour."), new Word("definitely", "I will definitely be there."),
            new Word("embarrass", "Please don't embarrass me in front of my friends."),
            new Word("accommodate", "The hotel can accommodate two hundred guests."),
            new Word("conscience", "He had a guilty conscience."), new Word("mischievous", "The mischievous puppy hid my sock."),
            new Word("occasion", "A birthday is a special occasion."), new Word("millennium", "A millennium is a thousand years."),
            new Word("queue", "We waited in a long queue."), new Word("colonel", "The colonel gave the orders.")},
    };

    /** The stage of each round, per level: 0 for children, 1 for everyone else. */
    static final int[][] PLAN = {{0, 0, 1, 1, 2}, {0, 1, 2, 3, 4}};

    /** How a recogniser writes spoken letter names. */
    static final Map<String, Character> LETTERS = new HashMap<>();
    static {
        String[] names = {
            "a ay eh", "b be bee", "c see sea si cee", "d dee de", "e ee", "f ef eff", "g gee ji", "h aitch haitch ach",
            "i eye aye", "j jay", "k kay cay", "l el ell elle", "m em", "n en", "o oh owe", "p pee pea",
            "q queue cue kew", "r are ar", "s es ess", "t tee tea ti", "u you yu ewe", "v vee", "w", "x ex",
            "y why wye", "z zed zee"};
        for (String n : names) for (String w : n.split(" ")) LETTERS.put(w, n.charAt(0));
    }

    /** Words said around the letters that are no part of the spelling. */
    static final Set<String> FILLER = new HashSet<>(Arrays.asList(
            "um", "uh", "er", "erm", "the", "letter", "letters", "capital", "small", "then", "and", "comma",
            "dash", "hyphen", "space", "is", "spelled", "spelt", "spells", "spell", "spelling", "it", "that"));

    private final List<Word> words = new ArrayList<>();
    private int round, right, tries;
    private boolean over;

    /**
     * Draws one word per round from the stage the level's plan gives; a stage used twice gives two
     * different words. The same seeded Random gives the same words.
     */
    public SpellingBeeGame(Random rng, int level) {
        int[] plan = PLAN[Math.max(0, Math.min(PLAN.length - 1, level))];
        Map<Integer, List<Word>> decks = new HashMap<>();
        for (int stage : plan) {
            List<Word> deck = decks.get(stage);
            if (deck == null) {
                deck = new ArrayList<>(Arrays.asList(STAGES[stage]));
                Collections.shuffle(deck, rng);
                decks.put(stage, deck);
            }
            words.add(deck.remove(0));
        }
    }

    @Override public String id() { return "spelling-bee"; }

    /** The word to spell now. */
    public String word() { return words.get(round).word; }

    @Override public GameKit.Step start() {
        return ask("Spelling bee! I'll say a word, then you spell it, letter by letter. ");
    }

    private GameKit.Step ask(String prefix) {
        tries = 0;
        Word w = words.get(round);
        return GameKit.Step.ask(prefix + "Word " + (round + 1) + ": " + w.word + ". " + w.sentence + " Spell " + w.word + ".")
                .show(hidden(w))
                .music("playful")
                .status(status())
                .score(right);
    }

    private String status() {
        return "Word " + (round + 1) + " of " + ROUNDS + " · " + right + " right";
    }

    /** The sentence on screen with the word blanked out, so it can't be read off. */
    private static String hidden(Word w) {
        StringBuilder blank = new StringBuilder();
        for (int i = 0; i < w.word.length(); i++) blank.append(i == 0 ? "_" : " _");
        return w.sentence.replaceAll("(?i)\\b" + w.word + "\\b", blank.toString())
                + "\n\n" + GameKit.plural(w.word.length(), "letter");
    }

    /** "C, A, T." — capitals with commas, so each letter is said by its name. */
    static String spelled(String word) {
        StringBuilder b = new StringBuilder();
        for (char c : word.toUpperCase(Locale.ROOT).toCharArray()) b.append(b.length() == 0 ? "" : ", ").append(c);
        return b.append('.').toString();
    }

    /**
     * The letters heard, in order: "c a t", "see a tea" and "C. A. T." all give "cat", and "double t"
     * gives "tt". A word the recogniser ran together is kept as its letters.
     */
    static String letters(String heard, String word) {
        String t = GameKit.norm(heard).replaceFirst("^(?:i think |i guess |so |ok |okay )*(?:it s |that s |it is |that is )?", "");
        List<String> tokens = new ArrayList<>(Arrays.asList(t.split(" ")));
        // The word said before or after its spelling ("cat, c a t") is not part of it; said first,
        // it is dropped even when it is a letter's name ("queue, q u e u e").
        if (tokens.size() > 1 && tokens.get(0).equals(word)) tokens.remove(0);
        if (tokens.size() > 1 && !LETTERS.containsKey(word)) tokens.removeIf(word::equals);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < tokens.size(); i++) {
            String tok = tokens.get(i);
            if (tok.isEmpty() || FILLER.contains(tok)) continue;
            if ((tok.equals("double") || tok.equals("triple")) && i + 1 < tokens.size()) {
                Character next = LETTERS.get(tokens.get(i + 1));
                if (next != null) {
                    i++;
                    // "double u" is the letter w unless the word has two u's together.
                    if (next == 'u' && tok.equals("double") && !word.contains("uu")) out.append('w');
                    else out.append(tok.equals("double") ? "" + next + next : "" + next + next + next);
                    continue;
                }
            }
            Character c = LETTERS.get(tok);
            if (c != null) out.append(c);
            else out.append(tok);
        }
        return out.toString();
    }

    @Override public GameKit.Step heard(String said) {
        if (over) return GameKit.Step.end("");
        Word w = words.get(round);
        if (said == null || said.trim().isEmpty())
            return GameKit.Step.ask("Spell " + w.word + ".").show(hidden(w)).status(status());
        // The word said whole is no spelling, unless the recogniser wrote the letters in capitals.
        if (GameKit.norm(said).equals(w.word) && !said.trim().equals(w.word.toUpperCase(Locale.ROOT)))
            return GameKit.Step.ask("Letter by letter, please. Spell " + w.word + ".").show(hidden(w)).status(status());
        if (letters(said, w.word).equals(w.word)) {
            right++;
            return next("Yes! " + spelled(w.word) + " ");
        }
        tries++;
        // The first miss gets one more go; the second spells the word and moves on.
        if (tries == 1)
            return GameKit.Step.ask("Not quite. Have another go. Spell " + w.word + ".").show(hidden(w)).status(status());
        return next("It's spelled " + spelled(w.word) + " ");
    }

    @Override public GameKit.Step hint() {
        if (over) return null;
        // A hint counts as the first try, so the next miss spells the word.
        tries = Math.max(tries, 1);
        Word w = words.get(round);
        String h = "It has " + GameKit.plural(w.word.length(), "letter") + " and starts with "
                + Character.toUpperCase(w.word.charAt(0)) + ".";
        return GameKit.Step.ask(h + " Spell " + w.word + ".").show(hidden(w) + "\n\nStarts with "
                + Character.toUpperCase(w.word.charAt(0))).status(status());
    }

    @Override public GameKit.Step skip() {
        if (over) return GameKit.Step.end("");
        return next("It's spelled " + spelled(word()) + " ");
    }

    private GameKit.Step next(String prefix) {
        round++;
        if (round >= ROUNDS) {
            over = true;
            return GameKit.Step.end(prefix + "You spelled " + right + " of " + ROUNDS + ". "
                    + (right >= ROUNDS - 1 ? "Champion speller!" : right >= 2 ? "Well spelled." : "Those were tricky ones."))
                    .show(right + " of " + ROUNDS)
                    .score(right);
        }
        return ask(prefix + (round == ROUNDS - 1 ? "Last one. " : "Next. "));
    }
}
