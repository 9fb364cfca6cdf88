/*
 * Plays twenty questions against a fixed table of things, each with one expected answer per
 * question. next picks the unasked question that splits the best-fitting survivors most evenly,
 * records it in asked and counts it, or else makes a guess by setting guessing. heard turns speech
 * into 'y', 'n' or '?', and either appends it to given for a question or judges the guess with it.
 * A right guess ends the game; a wrong one rules the thing out, and three wrong guesses or no
 * survivors end it as the player's win.
 */
package ai.valtabex.steertts.demo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** You think of a thing; the game asks yes/no questions, eliminating until it can guess. */
final class TwentyQuestionsGame implements GameKit.Game {

  static final int MAX = 20;
  static final String[] QUESTIONS = {
    "Is it alive?",
    "Is it an animal?",
    "Does it live in water?",
    "Can it fly?",
    "Is it bigger than a person?",
    "Is it a pet?",
    "Does it have four legs?",
    "Is it found in a kitchen?",
    "Can you eat it?",
    "Is it electronic?",
    "Does it have wheels?",
    "Can you hold it in one hand?",
    "Is it found outdoors?",
    "Is it soft?",
    "Is it a plant?",
    "Does it make a sound?",
    "Do you write with it?",
    "Is it round?",
    "Do you read it?",
    "Does it bark?",
    "Is it sweet?",
    "Do you see it in the daytime sky?",
    "Is it grey?"
  };

  /**
   * Each row is a thing and its answer string, one character per entry of QUESTIONS in order: 'y',
   * 'n', or '?' where either answer fits; the constructor rejects any row whose length differs.
   */
  static final String[][] THINGS = {
    {"a dog", "yynnnyynnnnnyynynnnynnn"},
    {"a cat", "yynnnyynnnnn?ynynnnnnn?"},
    {"a goldfish", "yyynnynnnnnynnnnnnnnnnn"},
    {"a horse", "yynny?ynnnnny?nynnnnnnn"},
    {"an elephant", "yynnynynnnnnynnynnnnnny"},
    {"a whale", "yyynynnnnnnnynnynnnnnn?"},
    {"a shark", "yyyn?nnnnnnnynnnnnnnnny"},
    {"an eagle", "yynynnnnnnnnynnynnnnnnn"},
    {"a chicken", "yynnn?nnynnnyynynnnnnnn"},
    {"a bee", "yynynnnnnnnyynnynnnnnnn"},
    {"a butterfly", "yynynnnnnnnyy?nnnnnnnnn"},
    {"a frog", "yy?nn?nnnnnyynnynnnnnnn"},
    {"a snake", "yynnn?nnnnnnynnnnnnnnn?"},
    {"a tree", "ynnnynnnnnnnynynnnnnnnn"},
    {"a flower", "ynnnnnnnnnnyyyynnnnnnnn"},
    {"an apple", "ynnnnnnyynny?nynnynnynn"},
    {"a banana", "ynnnnnnyynny?yynnnnnynn"},
    {"a phone", "nnnnnnnnnynynnnynnnnnnn"},
    {"a television", "nnnnnnnnnynnnnnynnnnnnn"},
    {"a car", "nnnnynnnnyynynnynnnnnn?"},
    {"a bicycle", "nnnnnnnnnnynynn?nnnnnnn"},
    {"an airplane", "nnnyynnnnyynynnynnnnny?"},
    {"a boat", "nnynynnnn?nnynn?nnnnnnn"},
    {"a spoon", "nnnnnnnynnnynnnnnnnnnn?"},
    {"a fridge", "nnnnynnynynnnnnynnnnnn?"},
    {"a pencil", "nnnnnnnnnnnynnnnynnnnnn"},
    {"a book", "nnnnnnnnnnnynnnnnnynnnn"},
    {"a ball", "nnnnnnnnnnnyy?nnnynnnnn"},
    {"a pillow", "nnnnnnnnnnnynynnnnnnnnn"},
    {"a cake", "nnnnnnnyynn?nynnnynnynn"},
    {"a pizza", "nnnnnnnyynn?n?nnnynnnnn"},
    {"the sun", "nnnnynnnnnnnynnnnynnnyn"},
    {"the moon", "nnnnynnnnnnnynnnnynnn?y"},
    {"a guitar", "nnnnnnnnnnn?nnnynnnnnnn"},
    {"a clock", "nnnnnnn?n?n?nnnynynnnnn"},
    {"a teddy bear", "nnnnnnynnnnynynnnnnnnnn"},
  };

  private final Map<String, String> answers = new HashMap<>();
  /**
   * Indexes into QUESTIONS in the order asked; none repeats, since next skips those already here.
   */
  private final List<Integer> asked = new ArrayList<>();
  private final List<Character> given = new ArrayList<>(); // your answers, same length as asked
  /**
   * Things wrongly guessed; misses leaves them out, so they can never survive again.
   */
  private final List<String> ruledOut = new ArrayList<>();
  /**
   * Questions asked so far, shown in the status line.
   */
  private int questions;
  private int guesses;
  private String guessing;
  private boolean over;

  public TwentyQuestionsGame() {
    for (String[] thing : THINGS) {
      if (thing[1].length() != QUESTIONS.length) {
        throw new IllegalStateException(thing[0] + " has " + thing[1].length() + " answers");
      }
      answers.put(thing[0], thing[1]);
    }
  }

  @Override
  public String id() {
    return "twenty-questions";
  }

  private static String cap(String s) {
    return s.isEmpty() ? s : Character.toUpperCase(s.charAt(0)) + s.substring(1);
  }

  @Override
  public GameKit.Step start() {
    return GameKit.Step.ask(
            "Think of an animal or a thing. Something like a dog, a banana or a car. Got it? "
                + "I'll ask yes or no questions. "
                + next())
        .music("mystery")
        .status("Question 1 of " + MAX);
  }

  /** Things not ruled out with the fewest disagreements with your answers, sorted. */
  private List<String> live() {
    // Keeps every thing tied for the fewest misses, so one contradicting answer drops a thing only
    // when another fits better; misses of 0, 1 and 1 leave just the zero. If every thing is ruled
    // out, the map is empty and so is the result.
    Map<String, Integer> misses = misses();
    int least = Integer.MAX_VALUE;
    for (int m : misses.values()) {
      least = Math.min(least, m);
    }
    List<String> alive = new ArrayList<>();
    for (Map.Entry<String, Integer> e : misses.entrySet()) {
      if (e.getValue() == least) {
        alive.add(e.getKey());
      }
    }
    // Sorting makes the thing that gets guessed the alphabetically first survivor.
    Collections.sort(alive);
    return alive;
  }

  /** The unasked question splitting the survivors most evenly; a guess once none can. */
  private String next() {
    List<String> alive = live();
    // Guesses when one thing remains, when the question count reaches MAX - 1, or when two or
    // fewer remain after at least eight questions.
    if (alive.size() == 1 || questions >= MAX - 1 || (alive.size() <= 2 && questions >= 8)) {
      guessing = alive.get(0);
      return "Is it " + guessing + "?";
    }
    int bestQ = -1;
    double bestSplit = -1;
    for (int q = 0; q < QUESTIONS.length; q++) {
      if (asked.contains(q)) {
        continue;
      }
      int yes = 0;
      int no = 0;
      for (String t : alive) {
        char a = answers.get(t).charAt(q);
        if (a == 'y') {
          yes++;
        } else if (a == 'n') {
          no++;
        }
      }
      // Only a question that some survivor answers yes and another answers no can narrow the
      // field; '?' entries count on neither side.
      if (yes == 0 || no == 0) {
        continue;
      }
      // Balance is the smaller side over the larger, 1.0 for an even split; 3 yes and 5 no give
      // 0.6. The strict comparison keeps the lowest index among ties.
      double balance = (double) Math.min(yes, no) / Math.max(yes, no);
      if (balance > bestSplit) {
        bestSplit = balance;
        bestQ = q;
      }
    }
    // No unasked question separates the survivors, so the game guesses instead.
    if (bestQ < 0) {
      guessing = alive.get(0);
      return "Is it " + guessing + "?";
    }
    // Clearing guessing tells heard that the next reply answers this question, not a guess.
    guessing = null;
    asked.add(bestQ);
    questions++;
    return QUESTIONS[bestQ];
  }

  private String status() {
    // Capped so the label never reads past MAX.
    return "Question " + Math.min(MAX, questions) + " of " + MAX;
  }

  public String guessing() {
    return guessing;
  }

  @Override
  public GameKit.Step heard(String text) {
    if (over) {
      return GameKit.Step.end("");
    }
    String t = GameKit.norm(text);
    if (t.isEmpty()) {
      return GameKit.Step.ask("Yes or no?");
    }
    // Hedging phrases are checked before yes/no, so a reply such as "maybe yes" records '?' rather
    // than yes.
    Character a =
        t.matches(".*\\b(not sure|don t know|dunno|maybe|sometimes|kind of|sort of|depends)\\b.*")
            ? '?'
            : null;
    if (a == null) {
      Boolean yn = GameKit.yesNo(text);
      if (yn == null) {
        return GameKit.Step.ask("Just yes, no, or not sure.");
      }
      a = yn ? 'y' : 'n';
    }
    // Any reply to a guess other than yes, unsure included, counts as wrong and rules the thing
    // out; it is not added to given, since no question was asked.
    if (guessing != null) {
      guesses++;
      if (a == 'y') {
        over = true;
        return GameKit.Step.end(
                "I got it! " + cap(guessing) + ", in " + GameKit.plural(questions, "question") + ".")
            .music("triumphant")
            .show(cap(guessing) + "!");
      }
      ruledOut.add(guessing);
      if (guesses >= 3 || questions >= MAX || live().isEmpty()) {
        over = true;
        return GameKit.Step.end("You win! You stumped me. I'll get you next time.")
            .music("comic")
            .show("You win!");
      }
      return GameKit.Step.ask("Hmm. " + next()).status(status());
    }
    // Appending here, before next adds the following question, keeps given the same length as
    // asked when misses reads them pairwise.
    given.add(a);
    return GameKit.Step.ask(next()).status(status());
  }

  /**
   * How many of your answers each thing still standing disagrees with: 0 means it fits every
   * one. Unsure answers on either side never count.
   */
  public Map<String, Integer> misses() {
    Map<String, Integer> miss = new HashMap<>();
    for (String[] thing : THINGS) {
      if (ruledOut.contains(thing[0])) continue;
      String row = answers.get(thing[0]);
      int m = 0;
      for (int i = 0; i < asked.size(); i++) {
        char mine = row.charAt(asked.get(i));
        char you = given.get(i);
        if (mine != '?' && you != '?' && mine != you) m++;
      }
      miss.put(thing[0], m);
    }
    return miss;
  }

  @Override
  public GameKit.Step skip() {
    // Skipping answers as unsure: a question gets '?', which never counts against any thing, while
    // a pending guess counts as wrong.
    return heard("not sure");
  }
}
