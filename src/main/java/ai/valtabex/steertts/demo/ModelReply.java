package ai.valtabex.steertts.demo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * ModelReply — interprets the replies of a small on-device language model: the
 * {@link #CHOICE} line that maps an utterance to a command, and a prose answer trimmed
 * for speech. Also finds the article sentences a question is about.
 */
final class ModelReply {

  // ---- the model's fixed multiple-choice question ----

  /**
   * The fixed question put to the model. It answers with one line
   * {@code action|argument|confidence}, which {@link #command(String, String)} reads.
   */
  static final String CHOICE =
      "Someone spoke to Steer, an app that reads books and articles aloud. Choose what they want"
          + " Steer to do. navigate: show a page of the app; the argument is one of readingList (their"
          + " books), home, freeBooks (free classics to download), voices, settings, assistant, reader"
          + " (what is being read). findBook: read a particular book, author or kind of story; the"
          + " argument is the title or author. setVoice: change the reading voice; the argument is a"
          + " voice name, or male or female. music: the music under the reading; the argument is on,"
          + " off, louder, softer, change, or a mood. pause, resume, faster, slower, louder, quieter,"
          + " next, back, repeatLast, stop, timeLeft, summarize: the reading. time, date, battery,"
          + " calendar, lastMessage, catchUp: everyday questions Steer answers itself. question: anything"
          + " else, such as a question about the world, or something Steer cannot do. Reply with one"
          + " line only: action|argument|confidence, where confidence is how sure you are from 0 to 100;"
          + " when unsure, choose question.";

  /**
   * The lowest self-reported confidence (0–100) at which a CHOICE reply is acted on.
   */
  static final int MODEL_MIN_CONFIDENCE = 70;

  /**
   * Stopwords for gist matching: question words and ordinary glue that carry no
   * content, so matching is left with the subject terms. The app's own name, "steer",
   * is among them.
   */
  static final Set<String> QUESTION_STOP =
      new HashSet<>(Arrays.asList(("what whats what's how much many does did do is are was were the a an it its it's "
          + "this that these those of for to in on at and or need needs use uses there they them he she his her who whom which "
          + "when where why can could would should will you your me my i we our be have has had say said says tell about with from "
          + "by long take takes again please go get put add make one some any all more less than then so if just really steer").split(" ")));

  /**
   * A reply that is just this word (up to five characters in all) is treated as empty.
   */
  static final String WEB = "WEB";

  /**
   * Abbreviations whose trailing period must not end a sentence.
   */
  private static final List<String> ABBREVIATIONS =
      Arrays.asList("Mr.", "Mrs.", "Ms.", "Dr.", "St.", "e.g.", "i.e.", "vs.");

  /**
   * The whitelisted model actions handled by {@link #choice}'s default case, each mapped
   * to a phrase that {@link VoiceCommand#parse} understands. Any other action is rejected.
   */
  static final Map<String, String> MODEL_ACTIONS = new LinkedHashMap<>();

  static {
    // Keys and values alternate, so the array must have even length or class initialization fails.
    // Insertion order is kept.
    String[] pairs = {
        "repeatLast", "say that again",
        "stop", "stop",
        "catchUp", "what did i miss",
        "pause", "pause",
        "resume", "resume",
        "faster", "faster",
        "slower", "slower",
        "louder", "louder",
        "quieter", "quieter",
        "next", "next",
        "back", "go back",
        "timeLeft", "how long is left",
        "time", "what time is it",
        "date", "what's the date",
        "battery", "how's my battery",
        "calendar", "what's on my calendar",
        "lastMessage", "read my last message",
        "summarize", "summarize this",
    };
    for (int i = 0; i < pairs.length; i += 2) {
      MODEL_ACTIONS.put(pairs[i], pairs[i + 1]);
    }
  }

  // ---- evidence gate ----

  /**
   * Per-action evidence regexes for {@link #backed}: action → the word forms whose
   * presence in the utterance supports it.
   */
  private static final Map<String, String> EVIDENCE;

  static {
    EVIDENCE = new HashMap<>();
    String[] pairs = {
        "setVoice", "\\b(voice|voices|narrator|speaker|sound|sounds|accent|male|female|man|woman|hd)\\b",
        "music", "\\b(music|song|songs|soundtrack|background|tune|melody)\\b",
        "pause", "\\b(pause|hold|wait|stop|sec|second|moment|minute|break)\\b",
        "resume", "\\b(resume|continue|carry|keep|go on|play|start|left off|pick up|back to)\\b",
        "faster", "\\b(fast|faster|quick|quicker|speed|pace|hurry|slow)\\b",
        "slower", "\\b(slow|slower|pace|speed|fast|calm|down)\\b",
        "louder", "\\b(loud|louder|volume|hear|up|turn)\\b",
        "quieter", "\\b(loud|quiet|quieter|soft|softer|volume|down|turn)\\b",
        "next", "\\b(next|skip|ahead|forward|on)\\b",
        "back", "\\b(back|previous|again|rewind|last|before)\\b",
        "repeatLast", "\\b(again|repeat|missed|pardon|catch|say)\\b",
        "stop", "\\b(stop|quiet|enough|shut|silence|cancel)\\b",
        "timeLeft", "\\b(left|long|remaining|finish|end|until)\\b",
        "summarize", "\\b(summar\\w*|gist|about|recap|so far|happened|overview)\\b",
        "time", "\\b(time|clock|o'clock|hour)\\b",
        "date", "\\b(date|day|today|month|year)\\b",
        "battery", "\\b(battery|charge|charged|power|plug)\\b",
        "calendar", "\\b(calendar|meeting|meetings|schedule|agenda|appointment|appointments)\\b",
        "lastMessage", "\\b(message|messages|text|texted|wrote|email)\\b",
        "catchUp", "\\b(miss|missed|new|catch|update|updates|notification|notifications)\\b",
    };
    for (int i = 0; i < pairs.length; i += 2) {
      EVIDENCE.put(pairs[i], pairs[i + 1]);
    }
  }

  /**
   * Per-place evidence regexes for {@link #backed}: the place names plus the synonym
   * words that select each page. Its keys are also the exact place names
   * {@link #choice} accepts.
   */
  private static final Map<String, String> PLACE_EVIDENCE;

  static {
    PLACE_EVIDENCE = new HashMap<>();
    String[] pairs = {
        "readingList", "\\b(book|books|library|list|shelf|bookshelf|reading)\\b",
        "home", "\\b(home|start|main)\\b",
        "studio", "\\b(studio|podcast|audiobook|record|recording)\\b",
        "freeBooks", "\\b(free|classic|classics|gutenberg|browse|download)\\b",
        "voices", "\\b(voice|voices|narrator|narrators|speaker)\\b",
        "settings", "\\b(setting|settings|preference|preferences|options|configure)\\b",
        "assistant", "\\b(assistant)\\b",
        "reader", "\\b(read|reading|book|reader)\\b",
    };
    for (int i = 0; i < pairs.length; i += 2) {
      PLACE_EVIDENCE.put(pairs[i], pairs[i + 1]);
    }
  }

  // ---- the choice gate ----

  /**
   * Reads the model's CHOICE reply into a command, or null unless it is confident (at
   * least {@link #MODEL_MIN_CONFIDENCE}), the action is whitelisted, it maps to a
   * concrete command, and the live utterance actually supports it.
   */
  public static VoiceCommand command(String reply, String userText) {
    if (reply == null) {
      return null;
    }
    // Only the first line is read. Backticks, asterisks and quotes are stripped, so a reply
    // wrapped in markdown or quotes still parses.
    String line = reply.trim().split("\\n")[0].replaceAll("[`*\"]", "").trim();
    // The -1 limit keeps trailing empty fields, so "stop||" still yields three fields. Any fields
    // after the third are ignored.
    String[] fields = line.split("\\|", -1);
    if (fields.length < 3) {
      return null;
    }
    int confidence;
    try {
      // Non-digits are dropped first, so "85%" reads as 85. A field with no digits, or one too
      // long for an int, throws, and the reply is rejected.
      confidence = Integer.parseInt(fields[2].replaceAll("[^0-9]", ""));
    } catch (NumberFormatException e) {
      return null;
    }
    return command(fields[0].trim(), fields[1].trim(), confidence, userText);
  }

  /** {@link #spoken(String, int)} with at most 3 sentences. */
  public static String spoken(String raw) {
    return spoken(raw, 3);
  }

  /** {@link #command(String, String)} over fields already split out of the reply. */
  public static VoiceCommand command(String action, String argument, int confidence, String userText) {
    if (confidence < MODEL_MIN_CONFIDENCE) {
      return null;  // too unsure to act on
    }
    VoiceCommand command = choice(action, argument);
    // choice runs first because backed needs a non-null command to read its kind.
    return command != null && backed(action, command, userText) ? command : null;
  }

  /**
   * The model's prose reply made speakable, or null when it is empty, a bare
   * {@link #WEB}, or a refusal: list markers and markup stripped, each line closed as a
   * sentence, and only the first {@code maxSentences} sentences kept.
   */
  public static String spoken(String raw, int maxSentences) {
    String text = raw == null ? "" : raw.trim();
    // && binds tighter than ||, so this is "empty, or a WEB-prefixed reply of at most five
    // characters". "web." counts as empty; "website" does not.
    if (text.isEmpty() || text.toUpperCase().startsWith(WEB) && text.length() <= 5) {
      return null;
    }
    if (refuses(text)) {
      return null;
    }
    // Strip lists and markup, fold the hard line breaks, and be done: prose.
    text = text.replaceAll("(?m)^\\s*(#+|[-*•]|\\d+[.)])\\s+", "")
        .replaceAll("\\*\\*|__|`|\\*|#", "").replaceAll("\\[([^\\]]+)\\]\\([^)]+\\)", "$1");
    StringBuilder prose = new StringBuilder();
    for (String line : text.split("\\R")) {
      line = line.trim();
      if (line.isEmpty()) {
        continue;
      }
      // Colon and semicolon count as closed here, but sentenceSplit breaks only on . ! ?, so a
      // line ending in ":" runs on into the next line's sentence.
      if (".!?:;".indexOf(line.charAt(line.length() - 1)) < 0) {
        line += ".";
      }
      prose.append(prose.length() > 0 ? " " : "").append(line);
    }
    List<String> sentences = sentenceSplit(prose.toString().replaceAll(" +", " "));
    // maxSentences must not be negative, or subList throws.
    return String.join(" ", sentences.subList(0, Math.min(maxSentences, sentences.size())));
  }

  /**
   * Turns a model action and its argument into a command; null when it maps to nothing
   * concrete.
   */
  public static VoiceCommand choice(String action, String argument) {
    // The argument must not be null. Anything other than letters, digits, apostrophes and spaces
    // becomes a single space.
    String say = argument.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9' ]+", " ")
        .replaceAll(" +", " ").trim();
    switch (action) {
      case "navigate":
        // Exact place names map directly (the prompt quotes them); anything else
        // goes through the ordinary place vocabulary.
        for (String place : PLACE_EVIDENCE.keySet()) {
          // Spaces are removed before comparing, so "reading list" matches readingList. "studio"
          // is accepted too, although the prompt does not list it.
          if (place.toLowerCase(Locale.ROOT).equals(say.replace(" ", ""))) {
            return new VoiceCommand(VoiceCommand.Kind.NAVIGATE, place, null);
          }
        }
        String where = VoiceCommand.place("open " + say);
        return where == null ? null : new VoiceCommand(VoiceCommand.Kind.NAVIGATE, where, null);
      case "findBook":
        if (say.isEmpty()) {
          return null;
        }
        BookMatch.Ask ask = BookMatch.ask("read " + say);
        if (ask == null) {
          // When BookMatch reads nothing, the whole argument is used as the title.
          ask = new BookMatch.Ask("title", say, null, null);
        }
        return new VoiceCommand(VoiceCommand.Kind.FIND_BOOK, ask.query, ask.chapter, ask);
      case "setVoice":
        if (say.isEmpty()) {
          return null;
        }
        // " voice" is added unless the argument already ends with "voice", so "male" becomes "use
        // male voice".
        String name = VoiceCommand.voiceAsk("use " + say + (say.endsWith("voice") ? "" : " voice"));
        return name == null ? null : new VoiceCommand(VoiceCommand.Kind.SET_VOICE, name, null);
      case "music":
        // An empty music argument means "music on".
        VoiceCommand music = VoiceCommand.musicAsk(say.isEmpty() ? "music on" : say);
        // An argument that is not understood alone is retried with "music" added, so "calm"
        // becomes "calm music".
        return music != null ? music : VoiceCommand.musicAsk(say + " music");
      default:
        String phrase = MODEL_ACTIONS.get(action);
        if (phrase == null) {
          return null;
        }
        VoiceCommand command = VoiceCommand.parse(phrase);
        // A whitelisted phrase that still parses as UNKNOWN yields no command.
        return command.kind == VoiceCommand.Kind.UNKNOWN ? null : command;
    }
  }

  /**
   * Whether a whitelisted action has surface evidence in the live utterance.
   */
  public static boolean backed(String action, VoiceCommand command, String userText) {
    // userText must not be null.
    String text = userText.toLowerCase(Locale.ROOT);
    switch (command.kind) {
      case FIND_BOOK: {
        // At least half of the query's words of three letters or more must be heard.
        int substantive = 0, hit = 0;
        // Words are matched as substrings of the utterance, and "the" counts as substantive. For
        // the query "the hobbit", hearing only "hobbit" gives 1 of 2 words, and 2*1 >= 2 passes.
        for (String w : command.book.query.split(" ")) {
          if (w.length() >= 3) {
            substantive++;
            if (text.contains(w)) {
              hit++;
            }
          }
        }
        // A query with no word of three or more letters is never backed.
        return substantive > 0 && 2 * hit >= substantive;
      }
      case SET_VOICE:
        // A named voice is backed when its name after "name:" is heard verbatim.
        if (command.text.startsWith("name:") && text.contains(command.text.substring(5))) {
          return true;
        }
        return has(text, EVIDENCE.get("setVoice"));
      case NAVIGATE:
        // An unknown place falls back to "^$", which without multiline mode finds a match only in
        // an empty utterance, so such a navigation is almost never backed.
        return has(text, PLACE_EVIDENCE.getOrDefault(command.text, "^$"));
      default:
        // The lookup uses the model's action name, not the command kind. An action with no
        // EVIDENCE entry is never backed.
        String pattern = EVIDENCE.get(action);
        return pattern != null && has(text, pattern);
    }
  }

  private static boolean has(String text, String pattern) {
    return Pattern.compile(pattern).matcher(text).find();
  }

  // ---- the live-data boundary ----

  /**
   * Whether a question is about the live world — weather, scores, prices, schedules —
   * which no offline text can answer. Word boundaries keep "newspaper" off it.
   */
  public static boolean live(String question) {
    return question.toLowerCase(Locale.ROOT)
        .matches(".*\\b(weather|forecast|rain(ing)?|snow(ing)?|temperature (outside|today|tomorrow)"
            + "|news|headlines|score|scores|stock|stocks|share price|price of|exchange rate"
            + "|traffic|open now|opening hours|closing time|flight status|who won|game tonight"
            + "|election results)\\b.*");
  }

  /**
   * Whether the question names something from the candidates: one of its subject words
   * appears, stem-tolerant, as a capitalized word that does not open its sentence.
   */
  public static boolean namesFrom(String question, List<String> candidates) {
    Set<String> query = aboutWords(question);
    if (query.isEmpty() || candidates == null) {
      return false;
    }
    for (String sentence : candidates) {
      String[] words = sentence.replace('\u2019', '\'').replaceAll("[^A-Za-z0-9' ]+", " ").trim().split(" +");
      // Index 0 is skipped because a sentence's first word is capitalized regardless of content.
      for (int i = 1; i < words.length; i++) {  // index 0 opens the sentence: capitalized by form
        if (words[i].isEmpty() || !Character.isUpperCase(words[i].charAt(0))) {
          continue;
        }
        // Candidate words are reduced the same way as the question's, with the possessive removed
        // and then stemmed, so "Goblins" matches goblin.
        if (query.contains(stem(words[i].toLowerCase(Locale.ROOT).replaceFirst("'s$", "")))) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * {@link #passageSentences} joined with spaces.
   */
  public static String passage(List<String> articleSentences, int sentence, int maxChars) {
    return String.join(" ", passageSentences(articleSentences, sentence, maxChars));
  }

  /**
   * The article's sentences in display form, all of them when they fit in maxChars;
   * otherwise, from the start when the focus sentence is at or before the beginning,
   * else the stretch ending at the focus sentence, as much as fits. At least one
   * sentence is always kept.
   */
  public static List<String> passageSentences(List<String> articleSentences, int sentence, int maxChars) {
    List<String> spoken = new ArrayList<>();
    for (String line : articleSentences) {
      spoken.add(Narration.display(line));
    }
    int all = 0;
    for (String line : spoken) {
      // Each sentence is counted with one joining space, so lengths 10 and 20 total 32.
      all += line.length() + 1;
    }
    if (all <= maxChars) {
      return spoken;
    }
    List<String> hardBudget = new ArrayList<>();
    if (sentence <= 0) {  // about the beginning: fill forward until the budget is reached
      int used = 0;
      for (String line : spoken) {
        // The first sentence is always kept, even when it alone exceeds maxChars.
        if (used + line.length() + 1 > maxChars && !hardBudget.isEmpty()) {
          break;
        }
        hardBudget.add(line);
        used += line.length() + 1;
      }
      return hardBudget;
    }
    // Walk back from the focus sentence, keeping reading order, until the next
    // sentence would overflow.
    int fromIndex = Math.min(spoken.size(), sentence + 1) - 1;
    int used = 0;
    for (int index = fromIndex; index >= 0; index--) {
      String line = spoken.get(index);
      if (used + line.length() + 1 > maxChars && !hardBudget.isEmpty()) {
        break;
      }
      // Inserting at the front keeps reading order while walking backward.
      hardBudget.add(0, line);
      used += line.length() + 1;
    }
    return hardBudget;
  }

  /**
   * Whether the model's reply is a dodge ("I cannot...", "I don't have access...").
   */
  public static boolean refuses(String answer) {
    // (?s) lets the match span line breaks in a multi-line answer.
    return answer.toLowerCase(Locale.ROOT).matches(
        "(?s).*\\b(i (do not|don't|cannot|can't) (have )?(access|browse|look up|check)"
            + "|real[- ]time (information|data|weather)|my knowledge (cutoff|cut-off)"
            + "|as an ai,? i (can't|cannot|don't)|check a (weather|news) (app|application|website))\\b.*");
  }

  /**
   * What an {@link #aboutText} search produced.
   */
  public static final class About {
    /** The chosen passages, in reading order. */
    final String text;
    /** The single best-matching passage. */
    final String best;
    /** Whether the matches together cover every question word. */
    final boolean all;

    public About(String text, String best, boolean all) {
      this.text = text;
      this.best = best;
      this.all = all;
    }
  }

  /**
   * The question's subject words, stemmed: lowercased, apostrophe-folded, words shorter
   * than three letters and stopwords dropped, 's removed, and plural endings stripped
   * ("goblins" → goblin).
   */
  public static Set<String> aboutWords(String question) {
    Set<String> out = new LinkedHashSet<>();
    // A null question yields no words.
    String q = question == null ? "" : question.toLowerCase(Locale.ROOT)
        .replace('\u2019', '\'').replaceAll("[^a-z0-9' ]+", " ");
    for (String word : q.split(" +")) {
      if (word.length() >= 3 && !QUESTION_STOP.contains(word)) {
        out.add(stem(word.replaceFirst("'s$", "")));
      }
    }
    return out;
  }

  private static String stem(String w) {
    for (String drop : new String[] {"ies", "es", "s"}) {
      // Only words that keep more than three letters after the cut are stemmed: "goblins" gives
      // goblin and "classes" gives class. "ies" is dropped whole, so "stories" gives stor.
      if (w.length() > drop.length() + 3 && w.endsWith(drop) && !(drop.equals("s") && w.endsWith("ss"))) {
        return w.substring(0, w.length() - drop.length());
      }
    }
    return w;
  }

  /** Orders hits best first: highest score, then article order. */
  private static int compareHits(int[] a, int[] b) {
    // Subtracting cannot overflow, because scores and indices are small and non-negative.
    return a[1] != b[1] ? b[1] - a[1] : a[0] - b[0];
  }

  /**
   * The docs that share the most subject words with the question, taken strongest
   * first until maxPassageChars is reached (at least one is always taken) and quoted in
   * reading order; null when the question has no subject words or nothing matches.
   */
  public static About aboutText(String question, List<String> articleDocs, int maxPassageChars) {
    Set<String> query = aboutWords(question);
    if (query.isEmpty() || articleDocs == null) {
      return null;
    }
    // "How much/many/long/..." questions prefer a line that contains a number.
    boolean numericAnswer = question.matches("(?is)^\\s*how (much|many|long|big|hot|old)\\b.*");
    Pattern numbered = Pattern.compile(
        "(?i)\\b(\\d+|one|two|three|four|five|six|seven|eight|nine|ten|eleven|twelve|fifteen|twenty"
            + "|thirty|forty|fifty|sixty|hundred|thousand|half|quarter|dozen)\\b");
    List<int[]> hits = new ArrayList<>();  // {doc index, score}
    Set<String> seen = new HashSet<>();    // question words found on any doc
    for (int i = 0; i < articleDocs.size(); i++) {
      Set<String> onLine = aboutWords(articleDocs.get(i));
      // aboutWords returns a fresh set, so narrowing it in place is local to this doc.
      onLine.retainAll(query);
      seen.addAll(onLine);
      if (!onLine.isEmpty()) {
        // Each shared word counts double, so the number bias only breaks ties.
        int bias = numericAnswer && numbered.matcher(articleDocs.get(i)).find() ? 1 : 0;
        // Example: two shared words plus a number score 5. That beats two words alone (4) but not
        // three words (6).
        hits.add(new int[] {i, onLine.size() * 2 + bias});
      }
    }
    if (hits.isEmpty()) {
      return null;
    }
    hits.sort(ModelReply::compareHits);
    List<Integer> chosen = new ArrayList<>();
    int used = 0;
    for (int[] hit : hits) {
      int length = Narration.display(articleDocs.get(hit[0])).length();
      // Joining spaces are not counted, and the strongest hit is always taken.
      if (used + length > maxPassageChars && !chosen.isEmpty()) {
        break;
      }
      chosen.add(hit[0]);
      used += length;
    }
    Collections.sort(chosen);  // quote in reading order
    List<String> texts = new ArrayList<>();
    for (int doc : chosen) {
      texts.add(Narration.display(articleDocs.get(doc)));
    }
    // The best passage is always among the chosen ones. "all" checks the words seen across every
    // doc, not only the chosen ones.
    return new About(String.join(" ", texts),
        Narration.display(articleDocs.get(hits.get(0)[0])), seen.equals(query));
  }

  /**
   * The doc's reading-order neighborhood, expanding alternately backward and forward
   * (at most two docs past the focus) while the total length stays under maxChars.
   * The focus doc is always included; the result is in display form.
   */
  public static String around(List<String> docs, int focus, int maxChars) {
    if (docs.isEmpty()) {
      return "";
    }
    // An out-of-range focus is clamped into the list.
    focus = Math.max(0, Math.min(focus, docs.size() - 1));
    // Raw lengths are summed with no joining spaces, and each side must stay strictly under
    // maxChars. The focus doc counts even when it alone exceeds maxChars.
    int length = docs.get(focus).length();
    int lo = focus;
    int hi = lo;
    boolean grew = true;
    while (grew) {
      grew = false;
      // Growth backward is limited only by maxChars. Forward growth stops two docs past the focus,
      // and the loop keeps going while either side grows.
      if (lo > 0 && length + docs.get(lo - 1).length() < maxChars) {
        lo--;
        length += docs.get(lo).length();
        grew = true;
      }
      if (hi + 1 < docs.size() && hi - focus < 2
          && length + docs.get(hi + 1).length() < maxChars) {
        hi++;
        length += docs.get(hi).length();
        grew = true;
      }
    }
    List<String> parts = new ArrayList<>();
    for (int i = lo; i <= hi; i++) {
      parts.add(Narration.display(docs.get(i)));
    }
    return String.join(" ", parts);
  }

  // ---- pure helpers ----

  /**
   * Splits text into sentences at terminal punctuation followed by a space (or end of
   * text), keeping a single trailing fragment for whatever remains. Curated against a
   * short abbreviation list so "Mr. Dursley" survives.
   */
  private static List<String> sentenceSplit(String text) {
    List<String> sentences = new ArrayList<>();
    StringBuilder current = new StringBuilder();
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      current.append(c);
      // The end of the text counts as a following space, so final punctuation closes the last
      // sentence.
      char next = i + 1 < text.length() ? text.charAt(i + 1) : ' ';
      if (".!?".indexOf(c) >= 0 && next == ' ') {
        String sentence = current.toString().trim();
        // A listed abbreviation or a capital initial ("J.") does not end the sentence.
        String lastWord = sentence.substring(sentence.lastIndexOf(' ') + 1);
        if (!ABBREVIATIONS.contains(lastWord)
            && !(lastWord.length() == 2 && Character.isUpperCase(lastWord.charAt(0)))) {
          sentences.add(sentence);
          current.setLength(0);
        }
      }
    }
    // Text after the last terminator is kept as one trailing fragment.
    String rest = current.toString().trim();
    if (!rest.isEmpty()) {
      sentences.add(rest);
    }
    return sentences;
  }
}
