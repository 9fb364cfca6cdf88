package ai.valtabex.steertts.demo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

/**
 * Turns text into speakable {@link Seg}s: prose read in the scene mood, and
 * quoted dialogue read in a mood taken from its wording or from the line's
 * delivery.
 *
 * <p>{@link #segments(String, Cast.Line)} takes an extracted line, or null.
 * {@link #segments(String)} is the same with no line. Text may carry private-use
 * markers for emphasis and headings; an unbalanced emphasis marker is stripped
 * rather than turned into a {@code *}.
 */
final class Narration {

  private Narration() {}

  /**
   * One speakable utterance.
   *
   * @param text      speech-clean text, safe to hand to the synthesizer
   * @param dialogue  whether this span is quoted dialogue
   * @param heading   whether this is a heading rather than prose
   * @param mood      mood to deliver the span in
   * @param pauseAfterMs silence following this span
   */
  public static final class Seg {
    final String text;
    final boolean dialogue;
    final boolean heading;
    final Expression.Mood mood;
    final int pauseAfterMs;

    public Seg(String text, boolean dialogue, boolean heading,
               Expression.Mood mood, int pauseAfterMs) {
      this.text = text;
      this.dialogue = dialogue;
      this.heading = heading;
      this.mood = mood;
      this.pauseAfterMs = pauseAfterMs;
    }
  }

  // Private-use markers opening and closing an emphasised span.
  static final char EM_ON = '\uE000';
  static final char EM_OFF = '\uE001';
  /** Marker put one character ahead of a heading's text. */
  static final char HEAD = '\uE002';

  /** Mood a heading is read in, followed by a long pause. */
  static final Expression.Mood HEADING =
      new Expression.Mood("heading", null, "a heading: slower", "rate", -0.30,
          "f0_iqr", 0.30, "loud", 0.20);

  /** Segment text with no extracted line. */
  public static List<Seg> segments(String document) {
    return segments(document, null);
  }

  /** Segment text; pass the extracted line, or null. */
  public static List<Seg> segments(String text, Cast.Line line) {
    List<Seg> out = new ArrayList<>();
    // A null text throws here. An empty text gives an empty list.
    if (text.isEmpty()) return out;
    // Only a leading HEAD makes a heading. A HEAD anywhere else is stripped by markup.
    if (text.charAt(0) == HEAD) {
      // A heading reads as one piece, then a long pause.
      out.add(new Seg(markup(text.substring(1)), false, true, HEADING, 650));
      return out;
    }
    Matcher m = Cast.QUOTE.matcher(text);
    int at = 0;
    Expression.Mood scene = line != null ? line.scene : Expression.NEUTRAL;
    while (m.find()) {
      String quoted = Cast.inner(m);
      // A short quoted term is skipped without moving at, so it stays inside the next prose span,
      // quote marks included.
      if (!isDialogue(quoted)) continue;
      // The text before the quote is prose, read in the scene's mood.
      narration(out, text.substring(at, m.start()), scene);
      // The mood is read off the words themselves. A tagged delivery replaces
      // it; an untagged one replaces a neutral mood or adds its controls.
      Expression.Mood mood = Expression.of(display(quoted));
      if (line != null && line.delivery != null) {
        if (line.delivery.tag != null) mood = line.delivery;
        else if (mood.neutral()) mood = line.delivery;
        else mood = mood.plus(line.delivery.why, flat(line.delivery));
      }
      // Dialogue gets the same 120 ms pause as prose. Only headings get the long one.
      out.add(new Seg(markup(quoted), true, false, mood, 120));
      at = m.end();
    }
    narration(out, text.substring(at), scene);
    return out;
  }

  /** The control knobs of a mood, flattened to name, value pairs. */
  private static Object[] flat(Expression.Mood m) {
    // Pairs alternate name then value. For example, a rate of -0.30 becomes "rate", -0.3f.
    Object[] out = new Object[m.ctrl.size() * 2];
    int i = 0;
    for (Map.Entry<String, Float> e : m.ctrl.entrySet()) {
      out[i++] = e.getKey();
      out[i++] = e.getValue();
    }
    return out;
  }

  /** Text with the private-use markers stripped and trimmed. */
  public static String display(String s) {
    return strip(s).trim();
  }

  /** True if a quoted span is dialogue rather than a quoted term. */
  public static boolean isDialogue(String s) {
    String t = s.trim();
    // An empty or all-space span still counts as one word. "New York" is two words and ends in no
    // punctuation, so it is a term. "Hi there." ends in a full stop, so it is a line.
    int words = t.split("\\s+").length;
    // Three or more words, or a span ending in dialogue punctuation, reads as
    // a line; anything shorter is treated as a term.
    return words >= 3 || t.matches(".*[.!?,]$");
  }

  /**
   * Clean text for the synthesizer: square brackets become round, angle
   * brackets and asterisks become spaces, and balanced emphasis markers become
   * {@code *} pairs. Unbalanced markers are stripped instead.
   */
  public static String markup(String s) {
    // Real asterisks go first, so every * in the result comes from an emphasis marker.
    String bracketed = s.replace('[', '(').replace(']', ')')
        .replace('<', ' ').replace('>', ' ').replace('*', ' ');
    int on = 0, off = 0;
    for (int i = 0; i < bracketed.length(); i++) {
      if (bracketed.charAt(i) == EM_ON) on++;
      else if (bracketed.charAt(i) == EM_OFF) off++;
    }
    // Only the counts are compared, not the order. Adjacent spans merge: "*a* *b*" becomes "*a
    // b*", and an empty "**" becomes a space.
    String out = on == off && on > 0
        ? bracketed.replace(String.valueOf(HEAD), "").replace(EM_ON, '*').replace(EM_OFF, '*')
            .replaceAll("\\*\\s*\\*", " ")
        : strip(bracketed);
    return out.replaceAll("\\s{2,}", " ").trim();
  }

  /**
   * Adds a narration span, unless it holds only whitespace, punctuation,
   * curly quotes and dashes.
   */
  private static void narration(List<Seg> out, String text, Expression.Mood scene) {
    String t = text.trim();
    // This drops leftovers such as the lone comma between two quotes.
    if (t.replaceAll("[\\p{Punct}\\s\u201C\u201D\u2018\u2019\u2014\u2013]", "").isEmpty()) return;
    out.add(new Seg(markup(t), false, false, scene, 120));
  }

  public static String strip(String s) {
    // With no markers present, the same instance comes back.
    if (s.indexOf(EM_ON) < 0 && s.indexOf(EM_OFF) < 0 && s.indexOf(HEAD) < 0) return s;
    return s.replace(String.valueOf(EM_ON), "")
            .replace(String.valueOf(EM_OFF), "")
            .replace(String.valueOf(HEAD), "");
  }
}
