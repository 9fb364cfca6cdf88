/*
 * Works out, line by line, who speaks each quoted line of a chapter, how the line is delivered and
 * what mood the scene carries, and then hands out a stable voice per character. analyze() reads
 * the lines in order and carries state across them: the last woman and man mentioned (for
 * "she"/"he"), the last two distinct speakers (for turn-taking), and whether the previous lines
 * were dialogue. Each dialogue line is tried first against a speech-verb tag near its first real
 * quote, then against a known name or pronoun in the narration, and finally against alternation.
 * The gender map built during analysis doubles as the cast roster that voiceFor() later reads, so
 * voices should be requested only after analyze() has run.
 */
package ai.valtabex.steertts.demo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Contextual analysis of a chapter's lines.
 * Attributes each line to its speaking character from speech-verb cues
 * ("said Tom", "whispered Alice"), names and pronouns around the quote,
 * and alternating turn-taking. Also guesses each character's gender and
 * assigns recurring voices.
 */
final class Cast {

  /** One analysed line of the chapter. */
  public static final class Line {
    final String speaker;          // canonical character name, null = none or unknown
    final String gender;           // "male" | "female" | null (unknown)
    /**
     * Null when no verb was found or the verb is a plain one such as "said"; always null on
     * narration lines, as are speaker and gender.
     */
    final Expression.Mood delivery; // emotion implied by the speech verb
    final Expression.Mood scene;  // mood of the surrounding narration/scene

    public Line(String speaker, String gender, Expression.Mood delivery, Expression.Mood scene) {
      this.speaker = speaker;
      this.gender = gender;
      this.delivery = delivery;
      this.scene = scene;
    }
  }

  final Line[] lines;                              // one entry per input line
  /**
   * Doubles as the roster of known characters; values may be null while a character's gender is
   * unknown, and insertion order decides which name resolve() prefers.
   */
  final Map<String, String> gender = new LinkedHashMap<>();   // canonical name -> male/female
  private final Map<String, Pattern> namePatterns = new HashMap<>(); // name -> whole-word pattern
  private final Map<String, String> voices = new HashMap<>(); // canonical name -> voice id

  /**
   * Only analyze() builds instances, so lines always has exactly one slot per input line.
   */
  private Cast(int size) {
    this.lines = new Line[size];
  }

  /** Attributes each line to a speaker in reading order and tags its delivery and scene mood. */
  public static Cast analyze(List<String> pageLines) {
    Cast cast = new Cast(pageLines.size());
    // Updated by dialogue and by plain narration alike, so "she" in a tag refers to whichever
    // woman was last named anywhere earlier.
    String lastF = null, lastM = null;               // most recent women/men, for pronoun coref
    // Hold distinct speakers only, with "?" standing for an unknown one; a run of lines by the
    // same speaker leaves secondLast unchanged.
    String last = null, secondLast = null;
    boolean inDialogue = false, prevInDialogue = false;
    for (int i = 0; i < pageLines.size(); i++) {
      String displayed = Narration.display(pageLines.get(i));
      Expression.Mood scene = scene(displayed);
      String speaker = null, verb = null;
      if (hasDialogue(displayed)) {
        Matcher m = QUOTE.matcher(displayed);
        String cue = null;                           // speaker as written in the tag
        int from = 0;                                // narration before this quote starts here
        // Stops at the first dialogue quote that yields a tag; non-dialogue quotes are skipped
        // without advancing from, so their text stays in the narration BEFORE_SV looks at.
        while (m.find() && cue == null) {            // first quote that is actually dialogue
          if (!Narration.isDialogue(inner(m))) continue;
          String tail = displayed.substring(m.end());
          // Tag patterns are tried in a fixed order: verb then name, verb then an indefinite
          // description, name then verb after the quote, and only then name then verb before it.
          Matcher mv = AFTER_VS.matcher(tail);       // "..." said Tom  /  whispered Alice.
          if (mv.find()) {
            cue = mv.group(2);
            verb = mv.group(1);
          } else if ((mv = AFTER_SOMEONE.matcher(tail)).find()) {
            verb = mv.group(1);                      // ...," said the doctor"   (an indefinite description)
            cue = "?";
          } else if ((mv = AFTER_SV.matcher(tail)).find()) {
            cue = mv.group(1);                       // "...?" Tom asked.   (subject-verb order)
            verb = mv.group(2);
          } else {
            // Looks only at the narration between the previous examined quote and this one, so a
            // tag belonging to an earlier quote is not reused.
            Matcher bs = BEFORE_SV.matcher(displayed.substring(from, m.start()));  // Tom asked, "...?"
            if (bs.find()) {
              cue = bs.group(1);
              verb = bs.group(2);
            }
          }
          from = m.end();
        }
        if (cue != null) {
          String s = cue.trim();
          if (s.equals("~") || s.equals("?")) {
            speaker = null;                          // unnamed speaker
          } else if (s.equalsIgnoreCase("she")) {
            speaker = lastF;                         // the woman last mentioned
          } else if (s.equalsIgnoreCase("he")) {
            speaker = lastM;
          } else if (s.equals("I")) {
            speaker = "Narrator";                    // first-person narration
          } else if (NOT_NAMES.contains(canonical(s).split(" ")[0])) {
            speaker = null;                          // a capitalised word that is no name ("Then")
          } else {
            speaker = cast.resolve(canonical(s));    // prefer a character already in the cast
          }
        }
        // With no tag, the known character whose name appears earliest in the narration wins;
        // dialogue text is blanked first so names spoken inside the quote do not count.
        if (cue == null) {                           // VERB-LESS cue: a known name inside the prose
          String body = outside(displayed);          // ("Tom looked at Alice, 'Stop.'")
          int best = Integer.MAX_VALUE;
          for (String known : cast.gender.keySet()) {
            Matcher km = cast.namePattern(known).matcher(body);
            if (km.find() && km.start() < best) {
              best = km.start();
              speaker = known;
            }
          }
          if (speaker == null) {
            Matcher pr = Pattern.compile("\\b(she|he|She|He)\\b").matcher(body);
            if (pr.find()) speaker = pr.group(1).equalsIgnoreCase("she") ? lastF : lastM;
          }
          // Marks the speaker as found, which also keeps the alternation step below from
          // overriding it.
          if (speaker != null) cue = "~";
        }
        // ALTERNATION: an un-tagged quote inside a dialogue run -> the other of the last two speakers
        if (cue == null && inDialogue) {
          // Needs at least two dialogue lines in a row before this one; example: Tom, then Alice,
          // then an untagged quote gives Tom again.
          if (prevInDialogue && secondLast != null && !secondLast.equals(last)) {
            speaker = secondLast.equals("?") ? null : secondLast;
          } else if (last != null && !last.equals("?")) {
            speaker = last;
          }
        }
        String g = null;
        if (speaker != null && !speaker.equals("Narrator")) {
          g = cast.genderFor(speaker);
          // A pronoun tag fixes the gender even when the resolved name is not on either word list.
          if (g == null && cue != null && (cue.equalsIgnoreCase("she") || cue.equalsIgnoreCase("he"))) {
            g = cue.equalsIgnoreCase("she") ? "female" : "male";
          }
          // The second statement fills in a gender for a character first recorded with none.
          cast.gender.putIfAbsent(speaker, g);       // record the character, keeping a gender already known
          if (g != null && (cast.gender.get(speaker) == null)) cast.gender.put(speaker, g);
          if ("female".equals(g)) {
            lastF = speaker;
          } else if ("male".equals(g)) {
            lastM = speaker;
          }
        }
        // Unknown speakers still advance the turn order as "?", so alternation can skip past them.
        String who = speaker == null ? "?" : speaker;
        if (!who.equals(last)) {
          secondLast = last;
          last = who;
        }
        cast.lines[i] = new Line(speaker, g, delivery(verb), scene);
        // Shifting before setting keeps prevInDialogue one line behind inDialogue for the
        // alternation test.
        prevInDialogue = inDialogue;
        inDialogue = true;
      } else {                                       // plain narration
        // Narration only refreshes pronoun targets; it never adds characters to the roster.
        for (String n : namesIn(displayed)) {
          String g = cast.genderFor(n);
          if ("female".equals(g)) {
            lastF = cast.resolve(n);
          } else if ("male".equals(g)) {
            lastM = cast.resolve(n);
          }
        }
        cast.lines[i] = new Line(null, null, null, scene);
        prevInDialogue = inDialogue;
        inDialogue = false;
      }
    }
    return cast;
  }

  /** Canonical form: "the Queen" -> "Queen", "Tom's" -> "Tom". */
  public static String canonical(String s) {
    // The article is stripped before the possessive, so "The Queen's" becomes "Queen".
    return s.replaceFirst("^(the|The)\\s+", "").replaceFirst("[’']s$", "").trim();
  }

  /**
   * Counts non-overlapping matches; each stem pattern swallows the rest of its word, so "darkness"
   * counts once.
   */
  private static int count(Pattern p, String s) {
    Matcher m = p.matcher(s);
    int n = 0;
    while (m.find()) n++;
    return n;
  }

  /**
   * Returns the mood of the first VERBS row whose pattern matches the whole verb, or null for
   * plain verbs and for a missing verb.
   */
  public static Expression.Mood delivery(String verb) {
    if (verb == null) return null;
    String v = verb.toLowerCase(Locale.ROOT).trim();
    for (int i = 0; i < VERBS.length; i++) {
      if (VERB_PATTERNS[i].matcher(v).matches()) {
        return (Expression.Mood) VERBS[i][0];
      }
    }
    return null;
  }

  /**
   * A gender already recorded for the character overrides the word-list guess.
   */
  private String genderFor(String s) {
    String known = gender.get(s);
    if (known != null) return known;
    return genderOf(s);
  }

  /**
   * Checks each word of the lowercased name against the female list and then the male list,
   * returning on the first hit; example: "Mrs. Hudson" splits into "mrs" and "hudson", and "mrs"
   * gives female.
   */
  public static String genderOf(String name) {
    for (String part : name.toLowerCase(Locale.ROOT).replace("the ", "").split("[\\s.]+")) {
      if (FEMALE.contains(part)) return "female";
      if (MALE.contains(part)) return "male";
    }
    return null;
  }

  public static boolean hasDialogue(String s) {
    Matcher m = QUOTE.matcher(s);
    while (m.find()) if (Narration.isDialogue(inner(m))) return true;
    return false;
  }

  /**
   * QUOTE has one capturing group per quote style and exactly one of them is set on a match; the
   * empty string is a fallback when none is.
   */
  public static String inner(Matcher m) {
    for (int g = 1; g <= 4; g++) {
      if (m.group(g) != null) return m.group(g);
    }
    return "";
  }

  /**
   * Cached per name; the name is quoted so punctuation in it is matched literally.
   */
  private Pattern namePattern(String name) {
    return namePatterns.computeIfAbsent(name, n -> Pattern.compile("\\b" + Pattern.quote(n) + "\\b"));
  }

  private static List<String> namesIn(String s) {
    List<String> names = new ArrayList<>();
    Matcher m = NAME_IN_TEXT.matcher(s);
    while (m.find()) {
      String w = m.group(2);
      if (NOT_NAMES.contains(w) || TITLES.contains(w)) continue;
      // The title group keeps its trailing space, so "Mr. " and "Smith" join as "Mr. Smith".
      names.add(m.group(1) == null ? w : m.group(1) + w);
    }
    return names;
  }

  public static String outside(String s) {
    Matcher m = QUOTE.matcher(s);
    StringBuffer sb = new StringBuffer();
    while (m.find()) {
      // Dialogue spans become a pilcrow marker, while other quoted spans stay verbatim;
      // quoteReplacement stops "$" or "\" in them from being read as group references.
      m.appendReplacement(sb, Narration.isDialogue(inner(m)) ? " ¶ " : Matcher.quoteReplacement(m.group()));
    }
    m.appendTail(sb);
    return sb.toString();
  }

  /**
   * Maps a name onto an existing character when either name's words contain all of the other's;
   * example: "Tom" matches a known "Tom Sawyer" and returns it; the comparison is case-sensitive
   * and the first hit in roster order wins.
   */
  private String resolve(String s) {
    List<String> w = Arrays.asList(s.split(" "));
    for (String known : gender.keySet()) {
      List<String> k = Arrays.asList(known.split(" "));
      if (k.containsAll(w) || w.containsAll(k)) return known;
    }
    return s;
  }

  /** Mood of a scene from its cue-word density. */
  public static Expression.Mood scene(String text) {
    int tense = count(P_TENSE, text), sombre = count(P_SOMBRE, text), bright = count(P_BRIGHT, text), action = count(P_ACTION, text);
    int top = Math.max(Math.max(tense, sombre), Math.max(bright, action));
    // Ties are settled in the order sombre, tense, action, bright; example: two tense words and
    // two sombre words give SOMBRE, while one of each stays neutral.
    if (top < 2) return Expression.NEUTRAL;
    if (top == sombre) return SOMBRE;
    if (top == tense) return TENSE;
    if (top == action) return ACTION;
    return BRIGHT;
  }

  /**
   * Assign each character a recurring voice by gender (male/female voice pools), avoiding the
   * narrator's voice and voices already taken where possible. Unknown gender draws from both pools.
   */
  public synchronized String voiceFor(String name, String narratorVoice,
                                      List<String> femaleVoices, List<String> maleVoices) {
    if (name == null) return null;
    if (name.equals("Narrator")) return narratorVoice;
    String v = voices.get(name);
    if (v != null) return v;
    String g = gender.get(name);
    // For an unknown gender the female pool comes first, followed by the male pool.
    List<String> pool = "male".equals(g) ? maleVoices : femaleVoices;
    List<String> candidates = new ArrayList<>(pool);
    if (g == null) candidates.addAll(maleVoices);
    // Removes one occurrence of the narrator's voice and every voice already handed out.
    candidates.remove(narratorVoice);
    candidates.removeAll(voices.values());
    if (candidates.isEmpty()) {
      // When every voice is taken, voices are reused from the gender's full pool (female for an
      // unknown gender), narrator voice included; an empty pool here makes floorMod divide by
      // zero.
      candidates = new ArrayList<>("male".equals(g) ? maleVoices : femaleVoices);
    }
    // A case-insensitive string hash, so the pick is repeatable for a given name and candidate
    // list; example: "Tom" hashes to 115026, and with three candidates 115026 mod 3 gives index 0.
    int h = 0;
    for (int i = 0; i < name.length(); i++) {
      h = 31 * h + Character.toLowerCase(name.charAt(i));
    }
    // floorMod keeps the index non-negative when the hash overflows into a negative int.
    String voice = candidates.get(Math.floorMod(h, candidates.size()));
    voices.put(name, voice);
    return voice;
  }

  // ---- attribution -------------------------------------------------------

  /** Optional adjective before a speaker's name ("old Tom"). */
  private static final String ADJ = "(?:(?:old|young|little|poor|dear|kind|good|wise|tall|small|big)\\s+)?";
  /** A character name, optionally with an article and a title, as one group. */
  private static final String NAME = "((?:the |The )?(?:Mr\\.|Mrs\\.|Ms\\.|Miss|Dr\\.|Sir|Lady|Lord|Aunt|Uncle|Captain|King|Queen|Prince|Princess)?\\s?\\p{Lu}[\\p{L}’'-]+(?: \\p{Lu}[\\p{L}’'-]+){0,2})";
  /** A quoted span: straight ", curly “” (must be a closed pair), curly ‘’, or prose '. */
  static final Pattern QUOTE = Pattern.compile("“([^”]+)”|\"([^\"]+)\"|‘((?:[^’]|’(?=\\p{L}))+)’(?!\\p{L})|(?<![\\p{L}\\d])'((?:[^']|'(?=\\p{L}))+?)'(?!\\p{L})");
  /** A cue verb and the delivery it implies if that verb tags the line. */
  private static final Expression.Mood WHISPER = new Expression.Mood("whispered", "whisper", "whispered");
  /**
   * These mood values are passed through unchanged; this class only returns them from delivery().
   */
  private static final Expression.Mood SHOUT = new Expression.Mood("shouted", "loud", "shouted: loud", "loud", 1.4, "rate", 0.3, "f0_med", 0.6, "f0_iqr", 0.8);
  private static final Expression.Mood MUTTER = new Expression.Mood("muttered", "irritation", "muttered: low", "loud", -0.8, "f0_med", -0.4, "rate", 0.2);
  private static final Expression.Mood STAMMER = new Expression.Mood("stammered", "hesitant", "hesitant", "rate", -0.4, "pause", 0.6);
  private static final Expression.Mood GASP = new Expression.Mood("gasped", "amazement", "surprised", "f0_med", 0.8, "f0_iqr", 1.0);
  private static final Expression.Mood PLEAD = new Expression.Mood("pleaded", "distress", "pleading", "f0_med", 0.4, "f0_iqr", 0.6, "rate", -0.2);
  private static final Expression.Mood SIGH = new Expression.Mood("sighed", "tired", "tired", "rate", -0.4, "f0_iqr", -0.5, "loud", -0.4);
  private static final Expression.Mood GROWL = new Expression.Mood("growled", "anger", "angry", "loud", 0.8, "f0_med", -0.6, "f0_end", -0.8);
  private static final Expression.Mood ASK = new Expression.Mood("asked", null, "a question", "f0_end", 1.2);
  /**
   * Order matters because delivery() takes the first matching row; example: "cried out" matches
   * SHOUT before the plain row, while a bare "cried" falls through to the plain row.
   */
  private static final Object[][] VERBS = {
      {WHISPER, "whisper(ed|s)?|murmur(ed|s)?|breathed"},
      {SHOUT, "shout(ed|s)?|yell(ed|s)?|scream(ed|s)?|roar(ed|s)?|bellow(ed|s)?|cried out|exclaim(ed|s)?|called out"},
      {Expression.SAD, "sob(bed|s)?|wept|weep(s)?|wail(ed|s)?"},
      {Expression.AMUSED, "laugh(ed|s)?|giggl(ed|es)|chuckl(ed|es)|grinn?ed"},
      {GROWL, "growl(ed|s)?|snarl(ed|s)?|snapp?ed|hiss(ed|es)?|thunder(ed|s)?"},
      {MUTTER, "mutter(ed|s)?|grumbl(ed|es)|mumbl(ed|es)"},
      {STAMMER, "stammer(ed|s)?|stutter(ed|s)?|faltered"},
      {GASP, "gasp(ed|s)?"},
      {PLEAD, "plead(ed|s)?|pled|begg?ed|implor(ed|es)"},
      {SIGH, "sigh(ed|s)?"},
      {ASK, "ask(ed|s)?|enquir(ed|es)|inquir(ed|es)|wonder(ed|s)?"},
      {null, "said|says|say|replied|replies|answered|added|continued|went on|told|remarked|repeated|agreed|explained|began|called|cried|insisted|announced|declared|suggested|interrupted|thought|admitted|observed"},
  };
  /**
   * The union of every row's verbs, embedded in the tag patterns below.
   */
  private static final String VERB;
  private static final Pattern[] VERB_PATTERNS;
  static {
    StringBuilder all = new StringBuilder();
    for (Object[] row : VERBS) {
      // Turning each "(" into "(?:" keeps VERB free of capturing groups, so the group numbers read
      // in analyze() stay fixed.
      all.append(all.length() > 0 ? "|" : "").append(((String) row[1]).replace("(", "(?:"));
    }
    VERB = "(?:" + all + ")";
    VERB_PATTERNS = new Pattern[VERBS.length];
    for (int i = 0; i < VERBS.length; i++) {
      // Anchored and case-insensitive so a verb must match a row exactly, never as a fragment.
      VERB_PATTERNS[i] = Pattern.compile("(?i)^(?:" + VERBS[i][1] + ")$");
    }
  }
  // NAME without its own outer group, so the speaker is a single group
  private static final String WHO = ADJ + "("
      + NAME.substring(1, NAME.length() - 1) + "|he|she|He|She|I)";
  /**
   * Group 1 is the verb and group 2 the speaker; the lookahead stops a name being cut mid-word.
   * These fields must stay after the static block, since fields initialise in textual order and
   * they read VERB.
   */
  private static final Pattern AFTER_VS =
      Pattern.compile("^\\s*[,.!?—–-]?\\s*(" + VERB + ")\\s+" + WHO + "(?=[\\s,.;!?]|$)");
  /**
   * Group 1 is the speaker and group 2 the verb; one "-ly" adverb may sit between them, as in "Tom
   * quietly asked".
   */
  private static final Pattern AFTER_SV =
      Pattern.compile("^\\s*[,.!?—–-]?\\s*" + WHO + "\\s+(?:\\w+ly\\s+)?(" + VERB + ")\\b");
  /**
   * A verb followed by a determiner and a lowercase word, as in "said the doctor", marks a speaker
   * who has no name.
   */
  private static final Pattern AFTER_SOMEONE =
      Pattern.compile("^\\s*[,.!?—–-]?\\s*(" + VERB + ")\\s+(?:our|the|a|an|his|her|my|their|old|young)\\s+\\p{Ll}");
  /**
   * The verb must come within 40 characters of the quote, with no sentence end in between, so the
   * tag leads straight into it.
   */
  private static final Pattern BEFORE_SV =
      Pattern.compile(WHO + "\\s+(?:\\w+ly\\s+)?(" + VERB + ")[^.!?]{0,40}$");
  /**
   * Capitalised words that often open a sentence or a tag but are no names; matched exactly, case
   * included.
   */
  private static final Set<String> NOT_NAMES = new HashSet<>(Arrays.asList(
      "The", "Then", "But", "And", "It", "They", "We", "You", "There", "This", "That", "What",
      "When", "Where", "Why", "How", "Yes", "No", "Oh", "Well", "So", "If", "As", "At", "In",
      "On", "Now", "Here", "Just", "All", "One", "His", "Her", "Its", "Our", "Their", "My", "Your",
      "A", "An", "Nobody", "Everyone", "Someone", "Somebody"));
  /**
   * Matched against lowercased words of a name; role words such as "aunt" or "queen" let titled
   * names get a gender too.
   */
  private static final Set<String> FEMALE = new HashSet<>(Arrays.asList(
      "alice", "mary", "anna", "emma", "elizabeth", "jane", "lucy", "sarah", "sophie", "grace",
      "mia", "olivia", "ava", "lily", "ella", "hannah", "kate", "katie", "laura", "rose", "ruby",
      "amy", "beth", "meg", "jo", "wendy", "dorothy", "susan", "margaret", "helen", "clara",
      "heidi", "matilda", "hermione", "ginny", "luna", "molly", "petunia", "anne", "diana",
      "marianne", "eleanor", "catherine", "isabella", "harriet", "fanny", "emily", "charlotte",
      "maria", "nora", "zoe", "chloe", "julia", "rachel", "nancy", "betty", "linda", "karen",
      "lisa", "amelia", "isla", "mother", "mum", "mom", "mama", "grandma", "granny", "sister",
      "aunt", "queen", "princess", "duchess", "lady", "girl", "woman", "witch", "mrs", "miss",
      "ms", "madam", "wife", "daughter", "hen", "mrs."));
  private static final Set<String> MALE = new HashSet<>(Arrays.asList(
      "tom", "john", "james", "peter", "harry", "ron", "jack", "sam", "ben", "george", "william",
      "henry", "charles", "edward", "robert", "david", "michael", "paul", "mark", "luke",
      "matthew", "oliver", "noah", "leo", "max", "finn", "arthur", "frank", "fred", "bob", "jim",
      "joe", "huck", "oliver", "pip", "darcy", "bingley", "heathcliff", "sherlock", "watson",
      "holmes", "frodo", "bilbo", "gandalf", "aragorn", "sam", "merry", "pippin", "dumbledore",
      "snape", "hagrid", "draco", "neville", "father", "dad", "papa", "grandpa", "grandfather",
      "brother", "uncle", "king", "prince", "duke", "lord", "sir", "boy", "man", "wizard", "mr",
      "mr.", "husband", "son", "captain", "rabbit", "hatter", "caterpillar", "mouse", "dodo",
      "gryphon", "knave"));

  /** Overall emotion of a scene, from what happens in it. */
  private static final Expression.Mood TENSE = new Expression.Mood("tense", "mysterious", "a tense scene", "rate", -0.15, "loud", -0.25, "f0_iqr", -0.2);
  /**
   * Scene moods chosen by scene() from the keyword counts below.
   */
  private static final Expression.Mood SOMBRE = new Expression.Mood("sombre", "sadness", "a sad scene", "rate", -0.25, "f0_med", -0.25, "f0_iqr", -0.3);
  private static final Expression.Mood BRIGHT = new Expression.Mood("bright", "contentment", "a happy scene", "f0_iqr", 0.35, "f0_med", 0.15);
  private static final Expression.Mood ACTION = new Expression.Mood("action", null, "action", "rate", 0.3, "loud", 0.2);
  /**
   * Stems are matched at word starts and extended by \w*, so "trembling" counts under "trembl".
   */
  private static final Pattern P_TENSE = Pattern.compile("(?i)\\b(dark(ness)?|shadow|creep|crept|silence|silent|whisper|fear|afraid|terrif|horror|dread|ghost|cold|trembl|shiver|eerie|strange noise|footsteps)\\w*");
  private static final Pattern P_SOMBRE = Pattern.compile("(?i)\\b(tears|wept|weeping|grief|griev|funeral|died|death|dead|mourn|lonely|alone|sorrow|sad)\\w*");
  private static final Pattern P_BRIGHT = Pattern.compile("(?i)\\b(laugh|smil|joy|happ|delight|sunshine|cheer|merr|danced|sang|wonderful)\\w*");
  private static final Pattern P_ACTION = Pattern.compile("(?i)\\b(ran|run|rushed|dashed|leapt|jumped|crash|suddenly|chased|fled|raced|grabbed|burst)\\w*");
  /**
   * Skips words at the start of the text or right after sentence punctuation, and needs at least
   * three letters, so sentence-initial capitals and short words are not read as names.
   */
  private static final Pattern NAME_IN_TEXT =
      Pattern.compile("(?<![.!?]\\s)(?<!^)\\b((?:(?:Mr|Mrs|Ms|Dr)\\.|Miss|Sir|Lady|Lord)\\s)?(\\p{Lu}[a-z]{2,})\\b");
  /**
   * A title with no name after it is not counted as a name.
   */
  private static final Set<String> TITLES = new HashSet<>(Arrays.asList("Mr", "Mrs", "Ms", "Miss", "Dr", "Sir", "Lady", "Lord"));
}
