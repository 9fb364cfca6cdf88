/*
 * Lists the available games, maps a spoken phrase to a game id and builds the game for that id.
 * request normalises the transcript with GameKit.norm and tests its patterns in a fixed order,
 * returning an id, an empty string for a general play request, or null. make turns those same id
 * strings into a GameKit.Game, with kidsHour choosing some constructor arguments.
 */
package ai.valtabex.steertts.demo;

import java.util.Random;

/** The games registry: catalog, speech routing and factory. */
final class Games {
    private Games() {}

    public static final class Info {
        final String id, name, blurb;
        public Info(String id, String name, String blurb) {
            this.id = id; this.name = name; this.blurb = blurb;
        }
    }

    /**
     * These ids are the same strings that request returns and make switches on.
     */
    static final Info[] ALL = {
            new Info("first-line", "First Line",
                    "Hear a book's opening line with its music. Name the book."),
            new Info("say-it-like", "Say It Like…",
                    "Say a line furious, whispering, as a pirate. Scored on pitch, loudness and pace."),
            new Info("riddles", "Riddles", "Five quick riddles. Say your answer."),
            new Info("twenty-questions", "Twenty Questions",
                    "Think of an animal or a thing. Steer guesses."),
            new Info("mystery", "The Lighthouse Key", "A two-minute mystery. You choose where to look."),
            new Info("spelling-bee", "Spelling Bee",
                    "Spell words letter by letter. They get harder as you go."),
            new Info("tongue-twisters", "Tongue Twisters",
                    "Say them back as fast and clear as you can."),
    };
    public static Info info(String id) {
        for (Info i : ALL) if (i.id.equals(id)) return i;
        return null;
    }

    /** 19:00–20:59 local. */
    public static boolean kidsHour(int hour) { return hour >= 19 && hour < 21; }

    /** {@code null} means the local game matcher has no claim. {@code ""} means
     *  a menu request. */
    public static String request(String heard) {
        // A leading "steer" or "hey steer" is dropped, so "hey steer play riddles" is tested as
        // "play riddles".
        String t = GameKit.norm(heard).replaceFirst("^(?:hey )?steer ", "");
        // Named games are checked before the menu phrases, so "let s play twenty questions" yields
        // twenty-questions, not the empty string.
        if (t.matches(".*\\bfirst lines?\\b.*")
                || t.matches(".*\\bguess the book\\b.*")) return "first-line";
        if (t.matches(".*\\bsay it like\\b.*")) return "say-it-like";
        if (t.matches(".*\\b(?:riddles?|riddle me)\\b.*"))
            return "riddles";
        if (t.matches(".*\\b(?:twenty|20) questions\\b.*")) return "twenty-questions";
        if (t.matches(".*\\b(?:spelling bee|spelling game|spell(?:ing)? words)\\b.*")) return "spelling-bee";
        if (t.matches(".*\\btongue twisters?\\b.*")) return "tongue-twisters";
        // Unlike the checks above, this pattern must match the whole phrase, as in "can we play a
        // mystery game"; "lighthouse key" may appear anywhere.
        if (t.matches("(?:let s |can we |i want to |play |start )?"
                + "(?:play |do |hear |start )?(?:a |the )?(?:mini )?mystery"
                + "(?: game| story)?") || t.matches(".*\\blighthouse key\\b.*"))
            return "mystery";
        // Whole-phrase requests such as "let s play a game" or "i m bored" return the empty menu
        // string.
        if (t.matches("(?:let s|can we|i want to|shall we) play"
                + "(?: a)?(?: game| something)?|play a game|(?:a )?games?"
                + "|(?:start|open) (?:a |the )?games?|i m bored"
                + "|entertain me")) return "";
        return null;
    }

    public static GameKit.Game make(String id, java.util.Random random, boolean kidsHour) {
        switch (id) {
            // The spelling bee gets 1 outside 19:00 to 20:59 and 0 during it.
            case "spelling-bee": return new SpellingBeeGame(random, !kidsHour ? 1 : 0);
            case "first-line":      return new FirstLineGame(random, kidsHour, 1);
            case "riddles":      return new RiddleGame(random);
            case "mystery":      return new MysteryGame();
            case "twenty-questions": return new TwentyQuestionsGame();
            case "tongue-twisters":  return new TongueTwisterGame(random);
            case "say-it-like":      return new SayItLikeGame(random);
            // Unknown ids, including the empty menu string, give null.
            default:             return null;
        }
    }
}
