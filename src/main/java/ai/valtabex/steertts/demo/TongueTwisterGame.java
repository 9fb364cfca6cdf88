/*
 * Runs a three-round tongue-twister game: the constructor draws one twister per row of TWISTERS,
 * each round scores the player's transcript with accuracy, and the scores add into a running
 * total. Both heard and skip advance round, and once it passes the last pick the over flag makes
 * every later call return an empty end step. A round scoring below 70 gets one retry, counted in
 * tries, which ask resets at the start of each round.
 */
package ai.valtabex.steertts.demo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

/** Your speech is scored word by word against a twister picked for you. */
final class TongueTwisterGame implements GameKit.Game {

  /**
   * Three rows of interchangeable twisters; one from each row is played, in row order, so the row
   * count sets the number of rounds.
   */
  static final String[][] TWISTERS = {
      {"Red lorry, yellow lorry.", "Six slippery snails slid slowly seaward.",
          "Fresh fried fish, fish fresh fried."},
      {"She sells seashells by the seashore.", "Peter Piper picked a peck of pickled peppers.",
          "A proper copper coffee pot."},
      {"How much wood would a woodchuck chuck if a woodchuck could chuck wood?",
          "Fuzzy Wuzzy was a bear. Fuzzy Wuzzy had no hair.",
          "I saw Susie sitting in a shoeshine shop."},
  };

  private final List<String> picks = new ArrayList<>();
  private int round;
  private int total;
  private int tries;
  private boolean over;

  public TongueTwisterGame(Random rng) {
    for (String[] options : TWISTERS) {
      List<String> shuffled = new ArrayList<>(Arrays.asList(options));
      // Shuffling a copy and taking its first element picks one option per row with the given
      // Random, so a seeded Random replays the same game.
      Collections.shuffle(shuffled, rng);
      picks.add(shuffled.get(0));
    }
  }

  public String twister() {
    return picks.get(round);
  }

  /** 0-100 word accuracy of {@code said} against {@code target}; compounds are forgiven. */
  public static int accuracy(String said, String target) {
    String[] want = GameKit.norm(target).split(" ");
    Set<String> known = new HashSet<>(Arrays.asList(want));
    List<String> got = new ArrayList<>();
    String[] heard = GameKit.norm(said).split(" ");
    for (int i = 0; i < heard.length; i++) {
      // Merges a split compound: if a heard word is not in the target but it joined to the next
      // heard word is, the pair counts as one word and the loop skips the second, so "sea" then
      // "shells" against a target holding "seashells" yields "seashells".
      if (i + 1 < heard.length
          && !known.contains(heard[i])
          && known.contains(heard[i] + heard[i + 1])) {
        got.add(heard[i] + heard[i + 1]); // "slipper" + "y" is the word you meant
        i++;
      } else {
        got.add(heard[i]);
      }
    }
    int[][] dp = new int[want.length + 1][got.size() + 1]; // longest common subsequence
    for (int i = 1; i <= want.length; i++) {
      for (int j = 1; j <= got.size(); j++) {
        // Plural slips match too: "shell" against "shells", or the reverse, counts as the same
        // word.
        boolean same =
            want[i - 1].equals(got.get(j - 1))
                || want[i - 1].concat("s").equals(got.get(j - 1))
                || got.get(j - 1).concat("s").equals(want[i - 1]);
        dp[i][j] = same ? dp[i - 1][j - 1] + 1 : Math.max(dp[i - 1][j], dp[i][j - 1]);
      }
    }
    // Score is the matched-word count over the target length, so extra words cost nothing while
    // missing or out-of-order ones do; 5 of 6 target words matched gives round(83.3) = 83.
    return (int) Math.round(100.0 * dp[want.length][got.size()] / want.length);
  }

  @Override
  public String id() {
    return "tongue-twisters";
  }

  @Override
  public GameKit.Step start() {
    return ask("Tongue twisters! Listen, then say it back as fast as you can. ");
  }

  private GameKit.Step ask(String lead) {
    tries = 0;
    return GameKit.Step.ask(lead + "Number " + (round + 1) + ": " + twister() + " Your turn!")
        .show("\u201c" + twister() + "\u201d")
        .music("comic")
        .status("Twister " + (round + 1) + " of " + picks.size() + " \u00b7 " + total + " points")
        .score(total);
  }

  @Override
  public GameKit.Step heard(String text) {
    if (over) {
      return GameKit.Step.end("");
    }
    if (text == null || text.trim().isEmpty()) {
      return GameKit.Step.ask("Your turn: " + twister());
    }
    int acc = accuracy(text, twister());
    // tries++ runs only when the score is under 70, so the first low score returns a retry and the
    // second is accepted whatever it is; empty input above never uses up the retry.
    if (acc < 70 && tries++ == 0) {
      return GameKit.Step.ask(acc + " percent. One more go! " + twister());
    }
    total += acc;
    String verdict =
        acc >= 95 ? "Perfect! " : acc >= 75 ? "Nice and clear! " : "Tricky one! ";
    verdict += acc + " percent. ";
    if (++round < picks.size()) {
      return ask(verdict);
    }
    over = true;
    // With three rounds the total tops out at 300, so 270 means an average of 90 percent.
    return GameKit.Step.end(
            verdict + "That's all three: " + total + " points. "
                + (total >= 270 ? "Silver tongue!" : "Twisty!"))
        .show(total + " points")
        .score(total);
  }

  @Override
  public GameKit.Step skip() {
    if (over) {
      return GameKit.Step.end("");
    }
    // A skipped round adds nothing to total.
    if (++round < picks.size()) {
      return ask("Skipped. ");
    }
    over = true;
    return GameKit.Step.end("That's the game: " + total + " points.");
  }
}
