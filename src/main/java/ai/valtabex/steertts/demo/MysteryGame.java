/*
 * A short spoken mystery driven through GameKit steps: start opens with the intro, then each
 * utterance passed to heard either picks a place to look or names a suspect. The seen list, the
 * accusing and over flags and the count of wrong names are shared by heard, hint and skip, so all
 * three advance the same game. After LOOKS places, or as soon as the player blames someone, only
 * names are taken. The guilty name ends with score 1, while a second wrong name or a skip while
 * accusing ends with score 0. Once over, heard and skip give an empty end and hint gives null.
 */
package ai.valtabex.steertts.demo;

import java.util.ArrayList;
import java.util.List;

/**
 * "The Lighthouse Key": a short mystery. You look in three of four places, then say who took the
 * key. A wrong name gets one more go, with a nudge; a second wrong name hears the answer.
 */
final class MysteryGame implements GameKit.Game {

    /** A place to look: its name, the words that pick it, what is found there and its music. */
    public static final class Place {
        /**
         * The scene is handed to music when the place is visited; words are matched as whole words
         * against what was heard.
         */
        final String name, found, scene;
        final String[] words;

        public Place(String name, String found, String scene, String... words) {
            this.name = name; this.found = found; this.scene = scene; this.words = words;
        }
    }

    /** Someone who might have taken the key, and why they didn't, for a wrong guess. */
    public static final class Suspect {
        final String name, alibi;
        /**
         * Only Jack is guilty, so his alibi is never spoken.
         */
        final boolean guilty;
        final String[] words;

        public Suspect(String name, boolean guilty, String alibi, String... words) {
            this.name = name; this.guilty = guilty; this.alibi = alibi; this.words = words;
        }
    }

    /**
     * With four places and three looks, at least one place stays unseen, so choices always has
     * something to list.
     */
    static final int LOOKS = 3;

    static final String INTRO = "The Lighthouse Key. A storm is rolling in over Gull Point. "
            + "Keeper Maud must light the great lamp by sunset, but the brass key to the lamp room is gone from its hook. "
            + "Three people called at the cottage today: Pip, her grandson; Mr Hale, the postman; and Rosa, who mends the nets. "
            + "And Jack, Maud's pet jackdaw, was flapping about as usual. "
            + "There's time to look in three places before the sun goes down. ";

    static final Place[] PLACES = {
        new Place("the kitchen",
                "In the kitchen, the key hook by the open window is empty. On the windowsill lies a small black feather, "
                        + "and Maud says her silver thimble has gone missing too.",
                "suspense", "kitchen", "cottage", "house", "hook", "window", "windowsill", "inside"),
        new Place("the harbour",
                "At the harbour, Rosa is mending nets on the quay. The fishermen all say she hasn't left the harbour since noon. "
                        + "Her hands are covered in tar, and there's no tar anywhere near the key hook.",
                "seaside", "harbour", "harbor", "quay", "dock", "boats", "boat", "sea", "beach"),
        new Place("the stairs",
                "On the lighthouse stairs you find Mr Hale's post bag, left on a step. Inside there are only letters and a parcel for Maud. "
                        + "He says he climbed up to leave the parcel, and forgot the bag on his way down.",
                "mystery", "stairs", "staircase", "steps", "lighthouse", "tower", "lamp"),
        new Place("the garden",
                "In the garden, Pip is staring up at the chimney. Jack the jackdaw is busy there, building a messy nest of twigs, "
                        + "and something small and shiny glints in it when the light catches.",
                "mystery", "garden", "chimney", "roof", "outside", "yard", "flowers"),
    };

    /**
     * Lookups return the first match in this order; "chimney" also picks the garden, which heard
     * resolves.
     */
    static final Suspect[] SUSPECTS = {
        new Suspect("Jack the jackdaw", true, "", "jack", "jackdaw", "bird", "crow", "raven", "magpie", "nest", "chimney"),
        new Suspect("Pip", false, "Pip was the one looking for it, and he showed you the chimney.", "pip", "grandson", "boy"),
        new Suspect("Mr Hale", false, "Mr Hale's bag held only letters and Maud's parcel.", "hale", "postman", "post"),
        new Suspect("Rosa", false, "Rosa never left the harbour all afternoon.", "rosa", "nets", "fisherwoman"),
    };

    static final String SOLVED = "Yes! Jack the jackdaw can't resist anything shiny. He flew in through the open window, "
            + "took the thimble and the brass key, and tucked them into his nest on the chimney. "
            + "Pip climbs up, brings the key down, and Maud lights the lamp just as the sun sets. Case closed, detective!";

    private final List<Place> seen = new ArrayList<>();
    /**
     * Neither flag is ever cleared: accusing stays on until the end, and over makes the game
     * answer only with empty ends.
     */
    private boolean accusing, over;
    /**
     * Wrong names so far; a hint while accusing also raises it to 1.
     */
    private int tries;

    @Override public String id() { return "mystery"; }

    @Override public GameKit.Step start() {
        return GameKit.Step.ask(INTRO + "Where do you look first? " + choices())
                .show("The Lighthouse Key\n\n" + choices())
                .music("mystery")
                .status(status());
    }

    /** "The kitchen, the harbour, the stairs or the garden?" with the places not yet seen. */
    private String choices() {
        // For example, after the kitchen, this holds the harbour, the stairs and the garden.
        List<String> left = new ArrayList<>();
        for (Place p : PLACES) if (!seen.contains(p)) left.add(p.name);
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < left.size(); i++) {
            // No separator before the first name, " or " before the last, ", " otherwise, giving
            // "the harbour, the stairs or the garden".
            b.append(i == 0 ? "" : i == left.size() - 1 ? " or " : ", ").append(left.get(i));
        }
        return Character.toUpperCase(b.charAt(0)) + b.substring(1) + "?";
    }

    private String status() {
        int left = LOOKS - seen.size();
        // After one look this reads "2 looks left"; the singular is used at exactly one.
        return accusing ? "Who took the key?" : left + (left == 1 ? " look left" : " looks left");
    }

    private static boolean says(String heard, String... words) {
        // Padding with spaces makes each word or phrase match only on word boundaries, so "jack"
        // does not match "jacket".
        String t = " " + GameKit.norm(heard) + " ";
        for (String w : words) if (t.contains(" " + w + " ")) return true;
        return false;
    }

    private static Place place(String heard) {
        for (Place p : PLACES) if (says(heard, p.words)) return p;
        return null;
    }

    private static Suspect suspect(String heard) {
        for (Suspect s : SUSPECTS) if (says(heard, s.words)) return s;
        return null;
    }

    private GameKit.Step look(Place p) {
        seen.add(p);
        // The third look goes straight to the accusation, with the found text as its prefix; the
        // place's scene is set after accuse's own music call.
        if (seen.size() >= LOOKS) {
            accusing = true;
            return accuse(p.found + " The sun is touching the sea. Time to decide. ").music(p.scene);
        }
        return GameKit.Step.ask(p.found + " Where next? " + choices())
                .show(p.found + "\n\n" + choices())
                .music(p.scene)
                .status(status());
    }

    private GameKit.Step accuse(String prefix) {
        String q = "Who took the key: Pip, Mr Hale, Rosa, or Jack the jackdaw?";
        return GameKit.Step.ask(prefix + q).show((prefix + "\n\n" + q).trim()).music("suspense").status(status());
    }

    @Override public GameKit.Step heard(String said) {
        if (over) return GameKit.Step.end("");
        // Silence repeats the current question without changing any state.
        if (said == null || said.trim().isEmpty()) {
            return accusing ? accuse("") : GameKit.Step.ask("Where do you look? " + choices()).status(status());
        }
        if (!accusing) {
            Place p = place(said);
            // Blaming someone before the looks are done is taken as the answer; asking to look
            // somewhere is a look, even where a suspect's word names the spot.
            boolean blames = suspect(said) != null && ((p == null || seen.contains(p)) && !says(said, "look", "check", "search")
                    || says(said, "it was", "did it", "took it", "took the key", "stole", "i think", "i know"));
            if (!blames) {
                if (p == null) return GameKit.Step.ask("Say where to look. " + choices()).status(status());
                if (seen.contains(p)) {
                    return GameKit.Step.ask("You've looked in " + p.name + " already. " + choices()).status(status());
                }
                return look(p);
            }
            // Falls through with the same utterance, so the name just heard is judged at once.
            accusing = true;
        }
        Suspect s = suspect(said);
        // An unrecognised name does not count as a wrong try.
        if (s == null) return accuse("Name one of them. ");
        if (s.guilty) {
            over = true;
            return GameKit.Step.end(SOLVED).music("triumphant").show("Solved!\n\nJack the jackdaw took the key.").score(1);
        }
        tries++;
        // The first wrong name gets that suspect's alibi and a nudge toward the feather and the
        // thimble.
        if (tries == 1) return accuse("Not " + s.name + ". " + s.alibi + " Think about the feather, and what went missing with the key. ");
        over = true;
        // Reuses the end of SOLVED from "He flew" onward, leaving out its opening "Yes!".
        return GameKit.Step.end("Not " + s.name + ". It was Jack the jackdaw. " + SOLVED.substring(SOLVED.indexOf("He flew")))
                .show("Jack the jackdaw took the key.")
                .score(0);
    }

    @Override public GameKit.Step hint() {
        if (over) return null;
        if (!accusing) {
            for (Place p : PLACES) {
                // The garden hint is given only while the garden is still unseen; otherwise a
                // general nudge is given with the remaining choices.
                if (p.name.equals("the garden") && !seen.contains(p))
                    return GameKit.Step.ask("Hint: something was glinting outside. Try the garden.").status(status());
            }
            return GameKit.Step.ask("Hint: look closely at what you've found so far. " + choices()).status(status());
        }
        // A hint counts as the first wrong name, so the next wrong name hears the answer.
        tries = Math.max(tries, 1);
        return accuse("Hint: which of them loves shiny things? ");
    }

    @Override public GameKit.Step skip() {
        if (over) return GameKit.Step.end("");
        if (!accusing) {
            // Skipping while looking visits the first unseen place in array order, which may be
            // the third look and so open the accusation.
            for (Place p : PLACES) if (!seen.contains(p)) return look(p);
        }
        // Skipping the accusation reveals the answer and scores 0.
        over = true;
        return GameKit.Step.end("It was Jack the jackdaw. " + SOLVED.substring(SOLVED.indexOf("He flew")))
                .show("Jack the jackdaw took the key.")
                .score(0);
    }
}
