/*
 * Runs a five-round spoken quiz: each round shows a book's opening line with its title words
 * blanked out, and the player names the book by voice. start() opens round one, and each later
 * heard(), hint() or skip() call either asks again, gives a clue, or settles the round through
 * after(). after() then starts the next round or, after the last one, asks a yes/no offer to read
 * a whole book. Calls share state across the game: score counters, a difficulty level that moves
 * with two-in-a-row streaks, the used list that pick() avoids, and the missed and hardestKnown
 * books that decide the final offer. Once the offer is answered, every later heard() returns an
 * empty end step.
 */
package ai.valtabex.steertts.demo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * "First Line" -- we read the first line of a book aloud; you name the book. At the end of the
 * game it offers to read a whole book: the one you missed, else the hardest one you knew.
 * Pure logic (deterministic via the injected Random).
 */
final class FirstLineGame implements GameKit.Game {

    /**
     * after() compares the round counter with this to decide between starting another round and
     * making the end-of-game offer.
     */
    static final int ROUNDS = 5;

    /** One book opening. {@code line} is the clipped word-for-word public-domain text. */
    public static final class Opening {
        /**
         * Passed as the book id in the GameKit.Offer made when the player accepts the final offer.
         */
        final int id;
        final String title;
        final String author;
        /**
         * pick() compares this with the game's current level by absolute distance. heard() also
         * uses it to update hardestKnown and to choose "Brilliant!" for an unaided level-3 guess.
         */
        final int level;           // 1 easiest .. 3 hardest
        /**
         * When the game is built with kids set, pick() only draws openings that have this flag.
         */
        final boolean kids;
        /**
         * Handed to Step.music when the round starts.
         */
        final String scene;
        /**
         * Never shown as is: masked() blanks title words out of it before it is spoken or
         * displayed.
         */
        final String line;

        public Opening(int id, String title, String author, int level, boolean kids, String scene, String line) {
            this.id = id; this.title = title; this.author = author;
            this.level = level; this.kids = kids; this.scene = scene; this.line = line;
        }
    }

    /** The catalogue. */
    static final Opening[] OPENINGS = {
        new Opening(1342,  "Pride and Prejudice",                       "Jane Austen",                1, false, "romantic", "It is a truth universally acknowledged, that a single man in possession of a good fortune, must be in want of a wife."),
        new Opening(2701,  "Moby Dick",                                 "Herman Melville",            1, false, "voyage", "Call me Ishmael. Some years ago, never mind how long precisely, having little or no money in my purse, and nothing particular to interest me on shore, I thought I would sail about a little and see the watery part of the world."),
        new Opening(98,    "A Tale of Two Cities",                      "Charles Dickens",            1, false, "epic", "It was the best of times, it was the worst of times, it was the age of wisdom, it was the age of foolishness."),
        new Opening(11,    "Alice's Adventures in Wonderland",          "Lewis Carroll",              1, true,  "whimsical", "Alice was beginning to get very tired of sitting by her sister on the bank, and of having nothing to do."),
        new Opening(1399,  "Anna Karenina",                             "Leo Tolstoy",                1, false, "melancholy", "Happy families are all alike; every unhappy family is unhappy in its own way."),
        new Opening(16,    "Peter Pan",                                 "J. M. Barrie",               1, true,  "wonder", "All children, except one, grow up."),
        new Opening(55,    "The Wonderful Wizard of Oz",                "L. Frank Baum",              1, true,  "journey", "Dorothy lived in the midst of the great Kansas prairies, with Uncle Henry, who was a farmer, and Aunt Em, who was the farmer's wife."),
        new Opening(67098, "Winnie-the-Pooh",                           "A. A. Milne",                1, true,  "playful", "Here is Edward Bear, coming downstairs now, bump, bump, bump, on the back of his head, behind Christopher Robin."),
        new Opening(11757, "The Velveteen Rabbit",                      "Margery Williams",           1, true,  "tender", "There was once a velveteen rabbit, and in the beginning he was really splendid."),
        new Opening(64317, "The Great Gatsby",                          "F. Scott Fitzgerald",        2, false, "jazzy_brush", "In my younger and more vulnerable years my father gave me some advice that I've been turning over in my mind ever since."),
        new Opening(5200,  "Metamorphosis",                             "Franz Kafka",                2, false, "eerie", "One morning, when Gregor Samsa woke from troubled dreams, he found himself transformed in his bed into a horrible vermin."),
        new Opening(1260,  "Jane Eyre",                                 "Charlotte Brontë",           2, false, "rain", "There was no possibility of taking a walk that day."),
        new Opening(46,    "A Christmas Carol",                         "Charles Dickens",            2, false, "winter", "Marley was dead: to begin with. There is no doubt whatever about that."),
        new Opening(514,   "Little Women",                              "Louisa May Alcott",          2, true,  "fireside", "\"Christmas won't be Christmas without any presents,\" grumbled Jo, lying on the rug."),
        new Opening(1661,  "The Adventures of Sherlock Holmes",         "Arthur Conan Doyle",         2, false, "mystery", "To Sherlock Holmes she is always the woman."),
        new Opening(236,   "The Jungle Book",                           "Rudyard Kipling",            2, true,  "forest", "It was seven o'clock of a very warm evening in the Seeonee hills when Father Wolf woke up from his day's rest, scratched himself, yawned, and spread out his paws."),
        new Opening(113,   "The Secret Garden",                         "Frances Hodgson Burnett",    2, true,  "pastoral", "When Mary Lennox was sent to Misselthwaite Manor to live with her uncle everybody said she was the most disagreeable-looking child ever seen."),
        new Opening(289,   "The Wind in the Willows",                   "Kenneth Grahame",            2, true,  "gentle_morning", "The Mole had been working very hard all the morning, spring-cleaning his little home."),
        new Opening(215,   "The Call of the Wild",                      "Jack London",                2, false, "adventure", "Buck did not read the newspapers, or he would have known that trouble was brewing, not alone for himself, but for every tide-water dog."),
        new Opening(36,    "The War of the Worlds",                     "H. G. Wells",                2, false, "ominous", "No one would have believed in the last years of the nineteenth century that this world was being watched keenly and closely by intelligences greater than man's."),
        new Opening(35,    "The Time Machine",                          "H. G. Wells",                2, false, "space", "The Time Traveller, for so it will be convenient to speak of him, was expounding a recondite matter to us."),
        new Opening(1400,  "Great Expectations",                        "Charles Dickens",            2, false, "reflective", "My father's family name being Pirrip, and my Christian name Philip, my infant tongue could make of both names nothing longer or more explicit than Pip."),
        new Opening(76,    "Adventures of Huckleberry Finn",            "Mark Twain",                 2, false, "warm_acoustic", "You don't know about me without you have read a book by the name of The Adventures of Tom Sawyer; but that ain't no matter."),
        new Opening(74,    "The Adventures of Tom Sawyer",              "Mark Twain",                 2, true,  "comic", "\"Tom!\" No answer. \"Tom!\" No answer."),
        new Opening(12,    "Through the Looking-Glass",                 "Lewis Carroll",              2, true,  "whimsical", "One thing was certain, that the white kitten had had nothing to do with it: it was the black kitten's fault entirely."),
        new Opening(271,   "Black Beauty",                              "Anna Sewell",                2, true,  "pastoral", "The first place that I can well remember was a large pleasant meadow with a pond of clear water in it."),
        new Opening(996,   "Don Quixote",                               "Miguel de Cervantes",        2, false, "journey", "In a village of La Mancha, the name of which I have no desire to call to mind, there lived not long since one of those gentlemen that keep a lance in the lance-rack."),
        new Opening(158,   "Emma",                                      "Jane Austen",                2, false, "romantic", "Emma Woodhouse, handsome, clever, and rich, with a comfortable home and happy disposition, seemed to unite some of the best blessings of existence."),
        new Opening(120,   "Treasure Island",                           "Robert Louis Stevenson",     2, true,  "voyage", "Squire Trelawney, Doctor Livesey, and the rest of these gentlemen having asked me to write down the whole particulars about Treasure Island, from the beginning to the end."),
        new Opening(345,   "Dracula",                                   "Bram Stoker",                3, false, "dark", "Left Munich at 8:35 P. M., on 1st May, arriving at Vienna early next morning; should have arrived at 6:46, but train was an hour late."),
        new Opening(84,    "Frankenstein",                              "Mary Shelley",               3, false, "eerie_bells", "You will rejoice to hear that no disaster has accompanied the commencement of an enterprise which you have regarded with such evil forebodings."),
        new Opening(174,   "The Picture of Dorian Gray",                "Oscar Wilde",                3, false, "tender", "The studio was filled with the rich odour of roses, and when the light summer wind stirred amidst the trees of the garden, there came through the open door the heavy scent of the lilac."),
        new Opening(219,   "Heart of Darkness",                         "Joseph Conrad",              3, false, "seaside", "The Nellie, a cruising yawl, swung to her anchor without a flutter of the sails, and was at rest."),
        new Opening(43,    "The Strange Case of Dr Jekyll and Mr Hyde", "Robert Louis Stevenson",     3, false, "suspense", "Mr. Utterson the lawyer was a man of a rugged countenance that was never lighted by a smile."),
        new Opening(730,   "Oliver Twist",                              "Charles Dickens",            3, false, "sad", "Among other public buildings in a certain town, which for many reasons it will be prudent to refrain from mentioning, there is one anciently common to most towns, great or small: to wit, a workhouse."),
        new Opening(1184,  "The Count of Monte Cristo",                  "Alexandre Dumas",            3, false, "voyage", "On the 24th of February, 1815, the look-out at Notre-Dame de la Garde signalled the three-master, the Pharaon from Smyrna, Trieste, and Naples."),
        new Opening(521,   "Robinson Crusoe",                           "Daniel Defoe",               3, false, "seaside", "I was born in the year 1632, in the city of York, of a good family, though not of that country, my father being a foreigner of Bremen."),
        new Opening(829,   "Gulliver's Travels",                         "Jonathan Swift",             3, false, "comic", "My father had a small estate in Nottinghamshire: I was the third of five sons."),
        new Opening(45,    "Anne of Green Gables",                       "L. M. Montgomery",           3, true,  "pastoral", "Mrs. Rachel Lynde lived just where the Avonlea main road dipped down into a little hollow, fringed with alders and ladies' eardrops and traversed by a brook."),
        new Opening(161,   "Sense and Sensibility",                      "Jane Austen",                3, false, "calm", "The family of Dashwood had long been settled in Sussex."),
        new Opening(768,   "Wuthering Heights",                         "Emily Brontë",               3, false, "storm", "I have just returned from a visit to my landlord, the solitary neighbour that I shall be troubled with."),
        new Opening(2554,  "Crime and Punishment",                      "Fyodor Dostoevsky",          3, false, "tense", "On an exceptionally hot evening early in July a young man came out of the garret in which he lodged and walked slowly, as though in hesitation, towards the bridge."),
    };

    // Title words too common to count toward naming a book.
    private static final Set<String> GENERIC = new HashSet<>(Arrays.asList(
        "adventures", "strange", "case", "travels", "wonderful", "great", "little", "picture",
        "mr", "dr", "doctor", "life", "book", "two", "time", "call", "wild", "war", "worlds"));

    /**
     * Indexed directly by level, which stays in 1..3, so index 0 is never read and no offset is
     * needed.
     */
    private static final String[] LEVEL = { "", "Easy", "Medium", "Hard" };

    /**
     * The only source of randomness, used by pick(). The same seed with the same answers replays
     * the same sequence of books.
     */
    private final Random random;
    private final boolean kids;
    /**
     * Every opening played so far. pick() skips these, so a book does not come back within a game
     * while other candidates remain.
     */
    private final List<Opening> used = new ArrayList<>();

    /**
     * round counts rounds started, points is the running score, and right counts correctly named
     * books for the end summary.
     */
    private int round, points, right;
    /**
     * The opening in play; it stays null until start() runs the first round.
     */
    private Opening now;
    private Opening missed;      // the one you missed (offered for reading first), else null
    /**
     * Set on each correct guess whose level is at least the stored one, so among equally hard
     * known books the latest wins.
     */
    private Opening hardestKnown;// fallback offer if you knew them all
    /**
     * Reset to 0 at each round start. The first and second clue() calls give clues, and the third
     * reveals the answer.
     */
    private int tries;            // clues given this round -- shapes clue + points
    /**
     * Lets the "right author" prompt fire only once per round.
     */
    private boolean authorNamed;  // you've named the right author this round
    /**
     * Rises by one after two correct guesses in a row and falls by one after two misses in a row.
     */
    private int level;            // 1..3, steps with performance
    /**
     * Each streak resets when the opposite result happens and when it changes the level, so every
     * level step needs two fresh results.
     */
    private int streakUp, streakDown;
    private boolean offered;      // after ROUNDS, offering to read the missed book; next yes/no answers it
    private boolean over;

    /**
     * startLevel is clamped into 1..3, so 0 becomes 1 and 7 becomes 3.
     */
    public FirstLineGame(Random random, boolean kids, int startLevel) {
        this.random = random;
        this.kids = kids;
        this.level = Math.max(1, Math.min(3, startLevel));
    }

    @Override
    public String id() { return "first-line"; }

    /** The book in play. */
    public Opening current() { return now; }
    public int points() { return points; }
    public int round() { return round; }
    public int level() { return level; }

    @Override
    public GameKit.Step start() {
        // The introduction is passed as a prefix, so it is spoken just before round one's opener
        // and line.
        return round("I'll read the first line of a book. You tell me which book it is. "
                + "Say \"hint\" for a clue, or \"skip\". ");
    }

    /**
     * Advances the round, clears the per-round clue and author state, then draws and records a new
     * book before building the prompt. The masked line is both spoken and displayed in curly
     * quotes, with the book's scene as music.
     */
    private GameKit.Step round(String prefix) {
        round++;
        tries = 0;
        authorNamed = false;
        now = pick();
        used.add(now);
        // Round 1 says "Here's the first one.", round 5 says "Last one.", and every other round is
        // announced by number.
        String opener = round == 1 ? "Here's the first one."
                : round == 5 ? "Last one." : "Round " + round + ".";
        String shown = masked(now);
        return GameKit.Step.ask(prefix + opener + ' ' + shown)
                .show('“' + shown + '”').music(now.scene)
                .status(status()).score(points);
    }

    /**
     * For example, round 2 at level 2 gives "Round 2 of 5 · Medium · " followed by the points
     * worded by GameKit.plural.
     */
    private String status() {
        return "Round " + round + " of 5 · " + LEVEL[level] + " · " + GameKit.plural(points, "point");
    }

    @Override
    public GameKit.Step heard(String said) {
        if (over) return GameKit.Step.end("");
        if (offered) {   // this answer settles the offer to read the whole book
            over = true;
            // Any answer that clearYes does not accept counts as declining the offer.
            boolean yes = GameKit.clearYes(said, -1.0F);
            if (yes) {   // the one you missed, else the hardest you knew
                // One of the two is always set here. Every round ends either through reveal(),
                // which sets missed, or through a correct guess, which sets hardestKnown.
                Opening opening = missed != null ? missed : hardestKnown;
                return GameKit.Step.end("Opening " + opening.title + ". Enjoy it.")
                        .offer(new GameKit.Offer(opening.id, opening.title, opening.author));
            }
            return GameKit.Step.end("Fair enough. Say \"play First Line\" any time for another round.");
        }
        // Silence or blank input re-asks the question without costing a try or changing the score.
        if (said == null || said.trim().isEmpty()) {
            return GameKit.Step.ask("Which book do you think it is?")
                    .show('“' + masked(now) + '”').status(status()).score(points);
        }
        if (guessed(said, now)) {
            // A wrong guess or a hint adds a try, so a book named after one clue earns 2 points.
            // The floor of 1 keeps every correct guess worth at least a point.
            int gained =
                Math.max(1, 3 - tries);   // no clue 3, one clue 2, two clues 1
            points += gained;
            right++;
            streakDown = 0;
            // After two correct guesses in a row the level goes up one, to at most 3, and the
            // streak restarts. At level 3 the streak simply keeps growing.
            if (++streakUp >= 2 && level < 3)
            {
              level++;
              streakUp = 0;
            }
            if (hardestKnown == null || now.level >= hardestKnown.level)
            {
              hardestKnown = now;
            }
            // An unaided guess earns "Brilliant!" for a level-3 book and "Yes!" otherwise. Any
            // guess after a clue gets "Got it!".
            String nice =
                    tries == 0 ? now.level == 3 ? "Brilliant!" : "Yes!"
                            : "Got it!";
            return after(nice + ' ' + now.title + ", by " + now.author + ". ");
        }
        // Naming the author costs no try, but only the first time in a round. Repeating the author
        // afterwards falls through to a clue like any wrong answer.
        if (!authorNamed && namedAuthor(said, now)) {
            authorNamed =
                true;
            return GameKit.Step.ask("Right author! Which of their books?")
                    .show('“' + masked(now) + '”').status(status()).score(points);
        }
        // Every wrong guess spends a clue, so a third wrong answer after both clues reveals the
        // book.
        return clue("Not quite. ");
    }

    @Override
    public GameKit.Step hint() {
        // Returns null before the first round and while the offer is pending. Otherwise it runs
        // the same clue path a wrong guess does, with no "Not quite." prefix.
        return now == null || offered ? null : clue("");
    }

    @Override
    public GameKit.Step skip() {
        // During the offer, skipping counts as declining it. Otherwise it ends the round as a miss
        // without giving any clues.
        return offered ? heard("no") : reveal("");
    }

    // --- internals -------------------------------------------------------------

    public GameKit.Step reveal(String prefix) {
        // Each miss overwrites missed, so the final offer names the most recently missed book.
        missed = now;
        streakUp = 0;
        // Mirrors the rise in heard(): two misses in a row drop the level by one, to no lower than
        // 1.
        if (++streakDown >= 2 && level > 1)
        {
          level--;
          streakDown = 0;
        }
        return after(prefix + "It was " + now.title + ", by " + now.author + ". ");
    }

    /** After a settled round: the next line, or the end-of-game offer to read the missed book. */
    private GameKit.Step after(String feedback) {
        // Before the last round, the feedback becomes the prefix of the next round's prompt.
        if (round < ROUNDS) return round(feedback);
        // End of game -- offer to read the book you missed, else the hardest one you knew.
        offered = true;
        Opening opening = missed != null ? missed : hardestKnown;
        String closing = missed != null
                ? "The one that got away was " + opening.title + ". Want to read it?"
                : "You knew them all. Want to read " + opening.title + "?";
        // For example, four right with 9 points reads "That's the game: 4 of 5," followed by the
        // plural-worded points.
        String end = "That's the game: " + right + " of 5, " + GameKit.plural(points, "point") + ". ";
        return GameKit.Step.ask(feedback + end + closing)
                .show(opening.title + "\nby " + opening.author + "\n\nWant to read it? Say \"yes, read it\".")
                .music("").status(right + " of 5 · " + GameKit.plural(points, "point"))
                .score(points).confirm();
    }

    private GameKit.Step clue(String prefix) {
        // The try count goes up before it is checked. The first call gives the author, the second
        // gives the title's shape, and the third reveals.
        tries++;
        if (tries == 1)
        {
          return GameKit.Step.ask(prefix + "A clue: it's by " + now.author + ". Your guess?")
                    .show('“' + masked(now) + "”\n\nby " + now.author)
                    .status(status()).score(points);
        }
        if (tries == 2) {   // the title's word count and its first word
            // The title is split on single spaces, so "The Call of the Wild" is reported as 5
            // words starting with "The".
            String[] words = now.title.split(" ");
            return GameKit.Step.ask(prefix + "Another clue: the title has " + GameKit.plural(words.length, "word")
                            + ", and starts with \"" + words[0] + "\".")
                    .show('“' + masked(now) + "”\n\nby " + now.author + " · " + words[0] + " …")
                    .status(status()).score(points);
        }
        // A third clue request ends the round as a miss, passing the prefix through to the reveal
        // text.
        return reveal(prefix);
    }

    // --- the rules, pure and seeded --------------------------------------------

    /** Does this spoken guess name {@code opening}? */
    public static boolean guessed(String guess, Opening opening) {
        // GameKit.names is tried first against the whole title. Only if it fails does the loose
        // word-by-word match below run.
        if (GameKit.names(guess, opening.title)) {
            return true;
        }
        // Spoken answers aren't exact, so distinctive title words are matched loosely.
        List<String> titleWords = GameKit.words(opening.title);
        List<String> guessWords = GameKit.words(guess);
        int counted = 0;
        int matched = 0;
        for (String word : titleWords) {
            // Words shorter than 3 letters and words in GENERIC neither count toward the total nor
            // can match, so a generic title word alone is not enough.
            if (word.length() < 3 || GENERIC.contains(word)) {
                continue;
            }
            counted++;
            for (String said : guessWords) {
                if (GameKit.close(word, said)) {
                    matched++;
                    // The break stops the search at the first close spoken word, so each title
                    // word adds at most one match.
                    break;
                }
            }
        }
        // No counted words means no loose match. One counted word needs one match, and two or more
        // counted words need exactly two matches, however long the title.
        return counted > 0 && matched >= Math.max(1, Math.min(2, counted));
    }

    /** The line you're shown: title words of four or more letters blanked out, so it can't be read for free. */
    public static String masked(Opening opening) {
        // Each title word of 4 or more letters is replaced wherever it appears as a whole word, in
        // any case and with an optional "'s", by "blank". For example, Emma's line starts "blank
        // Woodhouse". Pattern.quote keeps any regex characters in the word literal, and shorter
        // words such as "Pan" stay visible.
        String masked = opening.line;
        for (String word : GameKit.words(opening.title)) {
            if (word.length() < 4) {
                continue;
            }
            masked = masked.replaceAll("(?i)\\b" + Pattern.quote(word) + "(?:'s)?\\b", "blank");
        }
        return masked;
    }

    private boolean namedAuthor(String said, Opening opening) {
        // The surname is the last space-separated part of the author, so "Jack London" gives
        // "London". A surname under 4 letters can never match.
        String[] parts = opening.author.split(" ");
        String surname = parts[parts.length - 1];
        for (String word : GameKit.words(said)) {
            if (surname.length() >= 4 && GameKit.close(GameKit.norm(surname), word)) {
                return true;
            }
        }
        return false;
    }

    /** An unused opening (kids' books only if {@code kids}), from the level nearest the current one that still has some. */
    public Opening pick() {
        // The search widens by distance from the current level: distance 0 first, then 1, then 2.
        // At level 2, once the level-2 books run out, distance 1 draws from levels 1 and 3
        // together.
        for (int diff = 0; diff <= 2; diff++) {
            ArrayList<Opening> fresh = new ArrayList<>();
            for (Opening opening : OPENINGS) {
                // Opening does not override equals, so this checks the very same catalogue object
                // was already played.
                if (used.contains(opening)) {
                    continue;
                }
                if (kids && !opening.kids) {
                    continue;
                }
                if (Math.abs(opening.level - level) == diff) {
                    fresh.add(opening);
                }
            }
            if (!fresh.isEmpty()) {
                return fresh.get(random.nextInt(fresh.size()));
            }
        }
        // Reached only when no unused opening passes the kids filter at any distance. It then
        // draws from the whole catalogue, ignoring both used and the kids filter.
        return OPENINGS[random.nextInt(OPENINGS.length)];
    }
}
