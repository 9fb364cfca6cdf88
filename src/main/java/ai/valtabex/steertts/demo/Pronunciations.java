package ai.valtabex.steertts.demo;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Names and terms the voice gets wrong, taught once as a word and its respelling.
 *
 * <p>It edits a copy of the text to be spoken, never the words you see.
 */
final class Pronunciations {
  static final String PREFS = "pronunciations";

  /**
   * False until set() runs once. After that, ensure() never reads preferences again.
   */
  private static volatile boolean loaded;

  /** Replaced whole, never edited in place: reads never lock. */
  private static volatile List<String[]> list = new ArrayList<>();

  // -- Using it -------------------------------------------------------------------------------

  /** The text with the corrections applied; {@code text} untouched. */
  public static String apply(String text) {
    // Rules apply in list order, so a later rule also sees what an earlier one wrote. The
    // lookarounds match only a whole word, never part of a longer word or number, ignoring case in
    // any script. quote and quoteReplacement keep symbols like $ or \ literal.
    for (String[] p : list) {
      text = Pattern.compile("(?<![\\p{L}\\p{N}])" + Pattern.quote(p[0]) + "(?![\\p{L}\\p{N}])",
              Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE)
          .matcher(text)
          .replaceAll(Matcher.quoteReplacement(joined(p[1])));
    }
    return text;
  }

  public static void ensure(Context c) {
    if (!loaded) {
      set(load(c));
    }
  }

  /**
   * Drops hyphens between letters, so a respelling is spoken as one word.
   */
  public static String joined(String respelling) {
    // "Shi-vawn" becomes "Shivawn". "A-1" and "re - do" keep their hyphens, because a letter is
    // needed on both sides.
    return respelling.replaceAll("(?<=\\p{L})-(?=\\p{L})", "");
  }

  // -- The list -------------------------------------------------------------------------------

  public static List<String[]> load(Context c) {
    List<String[]> out = new ArrayList<>();
    try {
      // With nothing saved, "[]" gives an empty list.
      JSONArray a = new JSONArray(
          c.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("list", "[]"));
      for (int i = 0; i < a.length(); i++) {
        out.add(new String[] {a.getJSONArray(i).getString(0), a.getJSONArray(i).getString(1)});
      }
    } catch (JSONException ignored) {
    }
    return out;
  }

  public static void save(Context c, List<String[]> rules) {
    JSONArray a = new JSONArray();
    for (String[] r : rules) {
      a.put(new JSONArray().put(r[0]).put(r[1]));
    }
    // The write finishes in the background, and set() makes the new rules live at once.
    c.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("list", a.toString()).apply();
    set(rules);
  }

  public static void set(List<String[]> rules) {
    List<String[]> clean = new ArrayList<>();
    for (String[] r : rules) {
      // A pair with a blank word or respelling is dropped. Both halves are stored trimmed.
      if (r[0].trim().length() > 0 && r[1].trim().length() > 0) {
        clean.add(new String[] {r[0].trim(), r[1].trim()});
      }
    }
    // The whole list is built first and swapped in with one write, so apply() never sees it half
    // done.
    list = clean;
    loaded = true;
  }
}
