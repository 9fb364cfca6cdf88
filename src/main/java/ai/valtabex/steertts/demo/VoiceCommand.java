package ai.valtabex.steertts.demo;

import android.content.Context;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Turns what was said into a command for the app. */
final class VoiceCommand {

    public enum Kind {
        REPEAT_LAST, STOP, OPEN, MUTE, REPLY, CATCH_UP,
        PAUSE, RESUME, FASTER, SLOWER, NEXT, BACK, SLEEP, TIME_LEFT, READ_SELECTION, TIME, DATE, BATTERY, CALENDAR, LAST_MESSAGE, LOUDER, QUIETER,
        SUMMARIZE,
        /** Play or change the background music. {text} is "on", "off", "none_book", "softer", "louder", "auto", "change" or "mood:" followed by a mood ("calm", "bedtime", ...). */
        MUSIC,
        /** Search the library for something to read. {text} is the search query, {minutes} is the requested chapter (or null). */
        FIND_BOOK,
        /** Open one of the top-level screens by name. {text} is home, settings, assistant, readingList, reader, freeBooks, voices or studio. */
        NAVIGATE,
        /** Switch the reading voice. {text} is male, female, hd, standard or name:<voice>. */
        SET_VOICE,
        /** Play or control media. {media} says what. */
        MEDIA,
        /** Start, stop or change watching. {monitor} says which. */
        MONITOR,
        /** Read the page open in the browser, out loud. */
        READ_PAGE,
        /**
         * parse() treats UNKNOWN as no match and moves on to its next stage.
         */
        UNKNOWN,
    }

    final Kind kind;
    final String text;     // place, voice, app to open or mute, reply text, music change, or book query
    /**
     * For SLEEP in exact(), 0 comes from "at the end of the chapter" phrasings and null from the
     * cancel-timer phrases.
     */
    final Integer minutes; // sleep or mute duration, or the chapter for FIND_BOOK
    /** What Kind.FIND_BOOK asked for (or null for every other command). */
    final BookMatch.Ask book;
    /** What Kind.MONITOR asked for (or null for any other command). */
    final MonitorRules.Ask monitor;
    /** What Kind.MEDIA asked for (or null for any other command). */
    final MediaAsk media;

    public VoiceCommand(Kind kind, String text, Integer minutes) {
        this(kind, text, minutes, null);
    }

    /**
     * Each constructor sets at most one of book, media and monitor; the other two stay null.
     */
    public VoiceCommand(Kind kind, String text, Integer minutes, BookMatch.Ask book) {
        this.kind = kind; this.text = text; this.minutes = minutes; this.book = book;
        this.media = null; this.monitor = null;
    }

    public VoiceCommand(MediaAsk ask) {
        this.kind = Kind.MEDIA; this.text = null; this.minutes = null; this.book = null;
        this.media = ask; this.monitor = null;
    }

    public VoiceCommand(MonitorRules.Ask ask) {
        this.kind = Kind.MONITOR; this.text = null; this.minutes = null; this.book = null;
        this.media = null; this.monitor = ask;
    }

    public static VoiceCommand of(Kind k) { return new VoiceCommand(k, null, null); }

    @Override public String toString() {
        return kind + (text != null ? " " + text : "") + (minutes != null ? " " + minutes : "")
                + (book != null ? " " + book : "") + (media != null ? " " + media : "") + (monitor != null ? " " + monitor : "");
    }

    @Override public boolean equals(Object other) {
        if (!(other instanceof VoiceCommand)) return false;
        VoiceCommand command = (VoiceCommand) other;
        return kind == command.kind && java.util.Objects.equals(text, command.text)
                && java.util.Objects.equals(minutes, command.minutes)
                && java.util.Objects.equals(book, command.book)
                && java.util.Objects.equals(media, command.media)
                && java.util.Objects.equals(monitor, command.monitor);
    }

    /**
     * monitor is left out of the hash. Equal commands still hash alike, because every hashed field
     * is also compared in equals.
     */
    @Override public int hashCode() { return java.util.Objects.hash(kind, text, minutes, book, media); }

    /**
     * Only these endings are accepted by linkTarget, whether written after a dot or spoken without
     * one.
     */
    private static final String TLD = "(?:com|org|net|edu|gov|io|ai|co|uk|us|ca|de|fr|in|au|dev|app|info|me|tv|ly|so|xyz)";

    static final String FREE_BOOKS = "freeBooks";
    static final String SETTINGS = "settings";
    static final String ASSISTANT = "assistant";
    static final String READING_LIST = "readingList";
    static final String READER = "reader";
    static final String VOICES = "voices";
    static final String STUDIO = "studio";
    static final String HOME = "home";

    /** Reply for a request that cannot be handled. */
    static final String CANT_DO = "Sorry, I can't do that. Say \"what can I say\" to hear what I can do.";

    /** When set, every monitor ask is taken, not only start, stop and bookmark. */
    static volatile boolean monitorNotes;
    /** Lower-cased names of the known voices, filled by knowVoices. */
    static Set<String> voiceNames = new HashSet<>();

    /** Spoken words for each music mood, as a regex alternation, and the mood they name. */
    private static final String[][] MUSIC_WORDS = {{"calm|calmer|calming|peaceful|relaxing|quiet|gentle|soothing",
            "calm"}, {"sleepy|bedtime|lullaby", "bedtime"}, {"suspense|suspenseful|mysterious|mystery", "suspense"},
            {"spooky|spookier|eerie|creepy|scary|scarier|haunting", "eerie"}, {"tense|tenser|dramatic", "tense"},
            {"action|exciting|intense|faster paced", "action"}, {"adventure|adventurous|epic", "adventure"},
            {"happy|happier|cheerful|joyful|upbeat", "joyful"}, {"playful|fun|funny|silly", "playful"},
            {"sad|sadder|melancholy", "sad"}, {"romantic|tender|love", "romantic"},
            {"magical|magic|wonder|dreamy", "wonder"}, {"triumphant|heroic|victorious", "triumphant"},
            {"reflective|thoughtful", "reflective"}, {"rain|rainy|raining", "rain"}, {"storm|stormy|thunder", "storm"},
            {"fire|fireside|fireplace|crackling fire", "fireside"}, {"forest|woods|birds", "forest"},
            {"sea|ocean|waves|seaside|beach", "seaside"}, {"space", "space"}, {"city|night city", "night_city"},
            {"winter|snow", "winter"}, {"focus|study", "focus"}};
    /** Moods that can be asked for by name alone ("play the rain"), without saying "music". */
    private static final List<String> SOUNDS = Arrays.asList("rain", "storm", "fireside", "forest",
            "seaside", "space", "night_city", "winter", "focus");

    /** Whether the words are addressed to a group of people rather than to the app. */
    public static boolean toPeople(String said) {
        String text = said.toLowerCase(java.util.Locale.ROOT).replace('’', '\'');
        // Leading greetings and group names are dropped before the checks.
        text = text.replaceFirst("^(?:(?:hey|hi|so|and|okay|ok|guys|team|all|everyone|folks)[,\\s]+)+", "").trim();
        // Only plural or group subjects count as addressing the group. "can we start" is addressed
        // to people, while "can you start" alone is not. The leading greetings repeat, so "hey
        // guys, team, can we start" is tested as "can we start".
        if (has(text, "^(?:can|could|shall|should|would|will|do|did|are|were|have|must) "
                + "(?:we|you all|you guys|y'all|everyone|everybody|anyone|anybody|they)\\b")) return true;
        if (has(text, "^(?:let's|lets|let us)\\b")) return true;
        if (has(text, "^(?:does|did|is|has) (?:anyone|anybody|everyone|everybody|someone|somebody)\\b")) return true;
        // A question about "we"/"us" with no "me" or "my" in it.
        return text.endsWith("?") && has(text, "\\b(?:we|us|our|ours|y'all|you guys|the team)\\b")
                && !has(text, "\\b(?:my|me|i)\\b");
    }

    /** Whether what was said is a question or request best answered by a web search. */
    public static boolean forTheWeb(String said) {
        if (said == null) return false;
        String text = said.toLowerCase(java.util.Locale.ROOT).replace('’', '\'').trim();
        // Words said to other people never go to the web.
        if (text.isEmpty() || toPeople(text)) return false;
        // A question turned back on the listener is conversation, not a search.
        if (has(text, "\\b(?:what do you think|what about you|how about you|don't you think|dont you think)"
                + "|(?:right|isn't it|you know)\\?$")) return false;
        // Split into sentences, noting which ones end with a question mark.
        java.util.List<String> sentences = new java.util.ArrayList<>();
        java.util.List<Boolean> questions = new java.util.ArrayList<>();
        StringBuilder current = new StringBuilder();
        for (char c : text.toCharArray()) {
            if (c == '.' || c == '!' || c == '?') {
                String sentence = current.toString().trim();
                if (!sentence.isEmpty()) { sentences.add(sentence); questions.add(c == '?'); }
                current.setLength(0);
            } else {
                current.append(c);
            }
        }
        String trailing = current.toString().trim();
        // Text after the last mark counts as a sentence that was not marked as a question.
        if (!trailing.isEmpty()) { sentences.add(trailing); questions.add(false); }
        // Empty input, or more than two sentences, is taken as talk rather than a search.
        if (sentences.isEmpty() || sentences.size() > 2) return false;
        // A single sentence that asks for a search outright.
        if (sentences.size() == 1 && has(sentences.get(0),
                "^(?:(?:hey |ok |okay )?(?:steer,? )?)?(?:(?:can|could|would) you (?:please )?)?"
                + "(?:look up|search (?:for|the web for|google for)|google|find out|tell me about"
                + "|define|what's the meaning of|what is the meaning of)\\b")) return true;
        for (int i = 0; i < sentences.size(); i++) {
            // Every sentence has to be a question, by its mark or by its opening words.
            if (!questions.get(i) && !has(sentences.get(i), QUESTION_START)
                    && !has(sentences.get(i), "^(?:who|what|where|when|why|which|how)\\b")) return false;
        }
        return true;
    }

    /** The subject of a spoken "search for ..." / "look up ..." request, or null. */
    public static String searchRequest(String said) {
        if (said == null) return null;
        String s = said.replace('’', '\'').trim();
        java.util.regex.Matcher m = java.util.regex.Pattern.compile(
                "^(?:(?:hey |ok |okay )?(?:steer,? )?)?(?:(?:can|could|would|will) you (?:please )?)?"
                        + "(?:please )?(?:search (?:the web |the internet |online |google |the net )?for"
                        + "|search (?:the web|the internet|online|google) (?:about|on)|google|look up|search)"
                        + "\\s+(.+?)[.?!]*$", java.util.regex.Pattern.CASE_INSENSITIVE).matcher(s);
        // The pattern is anchored at both ends, so "search" in the middle of a sentence does not
        // count.
        if (!m.find()) return null;
        // Only one trailing courtesy is removed. "Can you search for pasta recipes please?" gives
        // "pasta recipes", with the original letter case kept.
        String query = m.group(1).replaceFirst("(?i) (?:please|for me|online|on the web|on google)$", "").trim();
        return query.isEmpty() ? null : query;
    }

    /** True for a spoken yes, false for a no, null when it is neither. */
    public static Boolean confirm(String said) {
        String t = said.toLowerCase(java.util.Locale.ROOT).replaceAll("[^a-z' ]+", " ").replaceAll(" +", " ").trim();
        // A yes must be the whole cleaned phrase, so "Yes!" counts but "yes please" is neither yes
        // nor no. A no only has to open the phrase, as in "don't send it".
        if (any(t, "send", "send it", "yes", "yes send", "yes send it", "yeah", "yep", "sure", "ok", "okay",
                "do it", "go ahead", "send that")) return Boolean.TRUE;
        if (t.matches("^(no|nope|don't|dont|cancel|stop|wait|never mind)\\b.*")) return Boolean.FALSE;
        return null;
    }

    /** True when the phrase is exactly one of the listed phrases. */
    private static boolean any(String phrase, String... list) {
        return java.util.Arrays.asList(list).contains(phrase);
    }

    /** "stop reading in ten minutes", "sleep for an hour" - a length spoken out, else null. */
    public static Integer duration(String t) {
        // This is checked first because the general pattern below would otherwise read "half an
        // hour" as "an hour" and return 60.
        if (has(t, "\\bhalf an hour\\b")) return 30;
        java.util.regex.Matcher m = java.util.regex.Pattern
                .compile("\\b(an?|one|two|three|\\d+) (minute|minutes|hour|hours|min|mins)\\b").matcher(t);
        if (!m.find()) return null;
        String n = m.group(1);
        int count = (n.equals("a") || n.equals("an") || n.equals("one")) ? 1
                : n.equals("two") ? 2 : n.equals("three") ? 3 : number(n);
        // Hours become minutes: "2 hours" gives 120, "an hour" 60 and "90 mins" 90.
        return m.group(2).startsWith("hour") ? count * 60 : count;
    }

    /** Matches whole phrases, after normalizing the text and dropping a wake word. */
    private static VoiceCommand exact(String said) {
        String t = said.toLowerCase(java.util.Locale.ROOT).replaceAll("[^a-z0-9' ]+", " ").replaceAll(" +", " ").trim();
        // An optional "hey" or "ok", then the wake word, then "please" are each stripped once, in
        // that order. "hey steer please pause" becomes "pause".
        t = t.replaceFirst("^(hey |ok |okay )?(steer |stir |steal |narrate |valtabex |whistle )?(please )?", "");
        t = t.replaceFirst(" please$", "");
        // The original words are kept rather than the cleaned ones, so a later stage can start
        // again from them.
        if (t.isEmpty()) return new VoiceCommand(Kind.UNKNOWN, said, null);

        // Media, video, monitor and music asks are tried before the fixed phrase lists. Whatever
        // those parsers accept wins over the whole-phrase commands below.
        MediaAsk media = MediaAsk.parse(t);
        if (media != null) return new VoiceCommand(media);
        VideoAsk video = VideoAsk.parse(t);
        MediaAsk videoAsk = video == null ? null : MediaAsk.fromVideo(video);
        if (videoAsk != null) return new VoiceCommand(videoAsk);
        // Only start, stop and bookmark are taken unless monitorNotes is set; game mode never is.
        MonitorRules.Ask monitor = MonitorRules.Ask.parse(t);
        if (monitor != null && (monitorNotes || monitor.kind == MonitorRules.Ask.Kind.START
                || monitor.kind == MonitorRules.Ask.Kind.STOP || monitor.kind == MonitorRules.Ask.Kind.BOOKMARK)
                && monitor.mode != MonitorRules.Mode.GAME) {
            return new VoiceCommand(monitor);
        }
        VoiceCommand music = musicAsk(t);
        if (music != null) return music;

        if (any(t, "repeat", "repeat that", "again", "say that again", "say it again",
                "what", "pardon", "come again", "what did you say", "what was that", "one more time")) {
            return of(Kind.REPEAT_LAST);
        }
        if (any(t, "stop", "quiet", "be quiet", "shush", "shut up", "enough", "stop talking",
                "silence", "cancel", "never mind")) {
            return of(Kind.STOP);
        }

        if (any(t, "what did i miss", "catch me up", "what's new", "whats new", "anything new", "what happened")) {
            return of(Kind.CATCH_UP);
        }
        if (any(t, "pause", "pause reading", "hold on", "wait")) return of(Kind.PAUSE);
        if (any(t, "resume", "continue", "keep reading", "go on", "play", "carry on")) return of(Kind.RESUME);
        if (any(t, "faster", "speed up", "read faster", "quicker")) return of(Kind.FASTER);
        if (any(t, "louder", "speak up", "read louder", "too quiet", "i can't hear", "i cant hear",
                "louder please", "volume up")) return of(Kind.LOUDER);
        if (any(t, "quieter", "softer", "too loud", "not so loud", "read quieter", "volume down", "lower your voice")) return of(Kind.QUIETER);
        if (any(t, "slower", "slow down", "read slower")) return of(Kind.SLOWER);
        if (any(t, "next", "skip", "skip ahead", "next sentence")) return of(Kind.NEXT);
        if (any(t, "back", "go back", "previous", "rewind")) return of(Kind.BACK);
        if (any(t, "how long is left", "how much is left", "time left", "how long left",
                "how much longer", "how long to go")) return of(Kind.TIME_LEFT);
        if (any(t, "summarize", "summarise", "summarize this", "summarise this", "summarize it",
                "summarise it", "sum it up", "sum this up", "give me a summary", "summary",
                "what's this about", "whats this about", "what is this about", "what's it about",
                "whats it about", "tldr", "tl dr", "give me the gist", "the gist")) return of(Kind.SUMMARIZE);
        if (any(t, "read this", "read that", "read the selection", "read selection",
                "read what i selected", "read it to me",
                "read what i copied", "read what i've copied", "read what ive copied",
                "read my clipboard", "read the clipboard", "read clipboard",
                "read what's copied", "read whats copied", "read what i just copied")) return of(Kind.READ_SELECTION);
        // Checked before place(), so "read this page" is not taken as a screen to open.
        if (pageAsk(t)) return of(Kind.READ_PAGE);
        if (any(t, "what time is it", "what's the time", "whats the time", "the time", "time", "tell me the time", "what time is it now")) return of(Kind.TIME);
        if (any(t, "what's the date", "whats the date", "what day is it", "what's today's date",
                "whats todays date", "what is the date", "what's the date today", "what is today",
                "date", "today's date")) return of(Kind.DATE);
        if (t.matches("^(?:what's |whats |what is |how's |hows |how is |check )?(?:my |the )?battery(?: level| life)?$")
                || any(t, "how much battery", "how much battery do i have", "how much battery is left",
                "is my battery low")) return of(Kind.BATTERY);
        if (any(t, "what's next", "whats next", "what's on my calendar", "whats on my calendar",
                "what's my next meeting", "whats my next meeting", "my next meeting",
                "calendar", "my calendar", "what do i have today", "agenda",
                "what's on today", "whats on today", "do i have any meetings")) return of(Kind.CALENDAR);
        if (any(t, "read my last message", "last message", "what was the last message",
                "who texted me", "who messaged me", "read the last message", "read my messages",
                "who was that")) return of(Kind.LAST_MESSAGE);

        // The sleep timer before mute: "cancel the sleep timer" is not "cancel" followed by an app name.
        if (any(t, "cancel the sleep timer", "no sleep timer", "sleep timer off",
                "turn off the sleep timer")) return new VoiceCommand(Kind.SLEEP, null, null);
        if (t.matches("^(?:stop|sleep|pause)(?: reading)? at the end(?: of (?:the|this) (?:story|chapter|book))?$"))
            return new VoiceCommand(Kind.SLEEP, null, 0);
        String sleepDur = group(t, "^(?:sleep|stop|stop reading|pause|sleep timer)(?: reading)?"
                + "(?: in| for| after)? ((?:an?|one|two|three|\\d+) (?:minute|minutes|hour|hours))$", 1);
        if (sleepDur != null) {
            // Prefixing "for" gives minutes() the three words it requires, so "two hours" becomes
            // "for two hours" and 120.
            Integer duration = minutes("for " + sleepDur);
            return new VoiceCommand(Kind.SLEEP, null, duration);
        }

        String voice = voiceAsk(t);
        if (voice != null) return new VoiceCommand(Kind.SET_VOICE, voice, null);
        String place = place(t);
        if (place != null) return new VoiceCommand(Kind.NAVIGATE, place, null);

        // A named title with no reading words is media to resume rather than a book to find.
        BookMatch.Ask bookPeek = BookMatch.ask(t);
        String namedAsset = MediaAsk.named(t);
        if (bookPeek != null && namedAsset != null
                && !has(t, "\\b(read|reading|book|books|chapter|author|novel|story|stories|audiobook)\\b")) {
            return new VoiceCommand(new MediaAsk(MediaAsk.Kind.RESUME, null, namedAsset));
        }

        // The chapter travels in minutes alongside the query.
        if (bookPeek != null) {
            return new VoiceCommand(Kind.FIND_BOOK, bookPeek.query, bookPeek.chapter, bookPeek);
        }

        // The reply words are re-read from said so that their case and punctuation survive, since
        // t is lower-cased and stripped.
        String reply = group(t, "^(?:reply|answer|respond|tell (?:him|her|them))(?: with| saying| that)? (.+)$", 1);
        if (reply != null) return new VoiceCommand(Kind.REPLY, replyWords(said, reply), null);
        if (any(t, "open", "open it", "open that", "show me", "show it", "go to it", "take me there")) return of(Kind.OPEN);
        // This is reached only after place(), so a phrase that names a screen never gets here.
        String toOpen = group(t, "^(?:open|show me|switch to|go to) (.+)$", 1);
        if (toOpen != null) return new VoiceCommand(Kind.OPEN, toOpen, null);

        // A bare "stop reading", or one followed only by words like "now" or "the book", stops
        // now; with only a length spoken it sets the sleep timer.
        if (t.matches("^stop reading(?: (?:now|for now|right now|it|this|the book|the story|to me))*$")) return of(Kind.STOP);
        // This is taken only when nothing but the length and words like "the book" follow "stop
        // reading". "stop reading the book for half an hour" leaves nothing over and sets a
        // 30-minute timer, while "stop reading messages from work" falls through to muting.
        if (t.startsWith("stop reading") && duration(t) != null
                && t.replaceFirst("^stop reading", "").replaceAll(
                        "\\b(in|for|after)? ?(half an hour|(an?|one|two|three|\\d+) (minute|minutes|hour|hours|min|mins))\\b", "")
                        .replaceAll("\\b(it|this|the book|the story|to me)\\b", "").trim().isEmpty()) {
            return new VoiceCommand(Kind.SLEEP, null, duration(t));
        }

        // "mute", "mute WhatsApp for an hour", "stop reading messages from ..." - what to mute and for how long.
        if (t.startsWith("mute") || t.startsWith("silence") || t.startsWith("stop reading")) {
            String rest = t.replaceFirst("^(mute|silence|stop reading)( messages from| notifications from)?", "");
            // Group 0 is the whole "for an hour", three words as minutes() needs, and that same
            // text is then cut from rest. "mute whatsapp for an hour" gives the reference
            // "whatsapp" and 60 minutes.
            String dur = group(rest, "for (an?|one|two|three|\\d+) (minute|minutes|hour|hours)$", 0);
            Integer mins = dur != null ? minutes(dur) : null;
            if (dur != null) rest = rest.replace(dur, "");
            // A pronoun such as "this app" or "it" leaves no name, and MUTE then carries null
            // text.
            String reference = rest.replaceFirst("^ *(this app|that app|it|this|that|them)? *", "").trim();
            return new VoiceCommand(Kind.MUTE, reference.isEmpty() ? null : reference, mins);
        }
        return new VoiceCommand(Kind.UNKNOWN, said, null);
    }

    /** Whether the words report what someone else said ("she said ...") rather than give a command. */
    public static boolean reportedSpeech(String said) {
        // The lookahead keeps "i said ..." out, so the speaker quoting themselves is not caught.
        // "my sister said stop" counts as reported speech, and loose() then returns nothing for
        // it.
        return has(said, "^(?:(?:yeah|yes|yep|so|and|oh|well|but|ok|okay|um|uh|apparently|anyway) )*"
                + "(?!i )(?:she|he|they|you|we|someone|somebody|everyone|"
                + "my [a-z]+|his [a-z]+|her [a-z]+|the [a-z]+|[a-z]+) "
                + "(?:said|says|told (?:me|us|him|her|them)|mentioned|wrote|thinks|thought|reckons|heard)\\b");
    }

    /** Whether the words ask for the open page, article or screen to be read out. */
    public static boolean pageAsk(String said) {
        return said.matches("^(?:can you |could you |would you )?(?:read|red|reed|listen to|read out|read aloud|start reading)"
                    + "(?: me| us| out| aloud)? (?:this|the|that|my|this whole|the whole)"
                    + "(?: current| open)? (?:page|web page|webpage|website|web site|site|article|tab|story|post|blog post|news story|screen)"
                    + "(?: (?:in|on|from) (?:chrome|the browser|my browser|firefox|edge|brave|samsung internet))?"
                    + "(?: (?:out loud|aloud|for me|to me|please))*$")
            || said.matches("^(?:read|read me|read out) (?:what's|whats|what is) (?:on|in) (?:the|my) (?:screen|page|browser|tab)$");
    }

    /** Opening words of a question. */
    static final String QUESTION_START = "^(?:how (?:much|many|long|often|far|old|big|do|does|did|can|could|should|would|is|are|was|were)"
            + "|(?:what|who|where|which|why|when)(?:'s| (?:is|are|was|were|does|do|did|can|could|should|would|will|has|have|kind|sort|type|time|one))|which)\\b";

    /** Drops filler words ("please", "can you", "um", ...) before the phrases are matched again. */
    public static String lean(String said) {
        // Padding with spaces lets a filler match at either end. Each match also swallows the
        // spaces on both sides, so a filler right after it loses its leading space. "can you
        // please pause" is left as "please pause" after the first pass, and the second pass
        // removes "please". The second pass covers only part of the first list.
        String t = " " + said + " ";
        t = t.replaceAll(" (can you|could you|would you|will you|can i|please|just|a bit|a little|a little bit|for a second|for a sec|a sec|a second|right now|now|sorry|ok|okay|um|uh|hey|so|for me|thanks|thank you) ", " ");
        // A second pass catches fillers that stood next to one another.
        t = t.replaceAll(" (can you|could you|please|just|a bit|a little|now|sorry|ok) ", " ");
        return t.replaceAll(" +", " ").trim();
    }

    /** The address named in what was said: a domain (with its path) when one is spoken or typed,
     *  "name com" after a link word taken as "name.com", "" when a link is asked for but no
     *  address is named, and null when no link is mentioned at all. */
    public static String linkTarget(String said) {
        if (said == null) return null;
        // A spoken " dot " becomes ".", so "example dot com" is found as a domain.
        String s = said.toLowerCase(java.util.Locale.ROOT).replace('’', '\'').replaceAll("\\s+dot\\s+", ".").trim();
        java.util.regex.Matcher dom = java.util.regex.Pattern.compile(
                "\\b((?:https?://)?(?:www\\.)?(?:[a-z0-9-]+\\.)+" + TLD + ")\\b(/[^\\s]*)?").matcher(s);
        if (dom.find()) return (dom.group(1) + (dom.group(2) == null ? "" : dom.group(2)))
                .replaceFirst("^https?://", "").replaceAll("[.,!?]+$", "");
        String w = s.replaceAll("[^a-z0-9' -]+", " ").replaceAll(" +", " ").trim();
        java.util.regex.Matcher kw = java.util.regex.Pattern
                .compile("^(?:(?:open|go to|take me to|visit|show me) )?(?:the |a |this |that )?"
                        + "(?:link|website|web site|site|web page|webpage|url|web address)"
                        + "(?: (?:to|for|at|called|named))?(?: (.*))?$").matcher(w);
        if (!kw.find()) return null;
        String rest = kw.group(1) == null ? "" : kw.group(1).trim();
        // A name followed by a domain ending, spoken without the dot.
        java.util.regex.Matcher label = java.util.regex.Pattern
                .compile("^(?:www )?([a-z0-9-]+) (?:" + TLD + ")$").matcher(rest);
        // "open the website example com" becomes "example.com"; a leading spoken "www" is dropped.
        if (label.find()) return rest.replaceFirst("^www ", "").replace(' ', '.');
        // A link word with no recognizable address gives "" rather than null, which tells the
        // caller that a link was asked for.
        return "";
    }

    /** Repairs common speech-recognition mishearings of command words. */
    public static String misheard(String said) {
        if (said == null) return "";
        // The replacements run in order on the original case. Those anchored with ^ change only
        // the opening words, after any leading punctuation.
        return said
                .replaceAll("(?i)\\bpaws\\b", "pause")
                .replaceAll("(?i)\\bsteer ?paw?ls?\\b", "steer pause")    // "steer pals", "steer pawls"
                .replaceAll("(?i)\\b(rewained|rewine|re wind)\\b", "rewind")
                .replaceAll("(?i)\\bwhat'?s ?app\\b", "WhatsApp")
                .replaceAll("(?i)\\b(read|mute|silence|open|from) what'?s (bad|back|baph|up)\\b", "$1 WhatsApp")
                .replaceAll("(?i)^\\W*(ute|nute|noot|mutt) ", "mute ")
                .replaceAll("(?i)^(\\W*(hey|ok|okay)?\\W*(steer|stir)\\W+)weight\\b", "$1wait")
                .replaceAll("(?i)^\\W*beat (it |this )?up\\b", "speed $1up")
                .replaceAll("(?i)^\\W*quiet or\\b", "quieter")
                .replaceAll("(?i)^\\W*dear,? (?=(stop|pause|read|skip|go|say|louder|quieter|faster|slower)\\b)", "steer ")
                // Misheard "what's the time".
                .replaceAll("(?i)^\\W*(pop|about|got) the time\\b", "what's the time")
                .replaceAll("(?i)\\bwhat'?s the day today\\b", "what's the date today")
                // Near-misses of "library", whole words only.
                .replaceAll("(?i)\\blibrar(?:i|ie|ee|ey)\\b", "library");
    }

    /** A mood asked for as a change ("something calmer", "something more spooky"), as the mood's name, or null. */
    public static String moodChange(String t) {
        java.util.regex.Matcher m = java.util.regex.Pattern
                .compile("^(?:(?:play|put on|give me|i want|i'd like|id like|can we have|can i have|let's have|lets have)(?: me| us)? )?"
                        + "(?:something|anything|some music|music that's|music thats)(?: a (?:bit|little|lot)| much| a little bit)? "
                        + "((?:more |less )?[a-z]+)(?: music)?(?: please| instead| now)?$")
                .matcher(t);
        if (!m.find()) return null;
        String change = m.group(1);
        // Only "more ..." or a comparative counts as a change; a bare mood word does not.
        List<String> moods = Arrays.asList("calmer", "gentler", "spookier", "scarier", "tenser", "happier",
                "sadder", "creepier", "dreamier", "cheerier");
        // A bare mood word such as "something calm" is not a change and gives null. "less ..." is
        // never accepted, since only "more " is stripped.
        if (!change.startsWith("more ") && !moods.contains(change)) return null;
        if (change.startsWith("more ")) change = change.substring(5);
        else if (change.equals("gentler")) change = "calm";
        else if (change.equals("creepier")) change = "creepy";
        else if (change.equals("dreamier")) change = "dreamy";
        else if (change.equals("cheerier")) change = "cheerful";
        // The word must match one of a mood's words in full. "calmer" gives "calm", "more spooky"
        // gives "eerie", and "creepier" becomes "creepy" and then "eerie".
        for (String[] s : MUSIC_WORDS) if (change.matches("^(" + s[0] + ")$")) return s[1];
        return null;
    }

    /** True when a phrase asks for book recommendations. */
    public static boolean askForBooks(String said) {
        if (said == null) return false;
        // Curly apostrophes are straightened, digits and punctuation dropped, and leading filler,
        // wake word and "can you" removed before the whole-phrase patterns run.
        String t = said.toLowerCase(Locale.ROOT).replace('\u2019', '\'').replaceAll("[^a-z' ]+", " ")
                .replaceAll(" +", " ").trim().replaceFirst("^(?:(?:ok|okay|hey|so|um|uh|alright|and|please) )+", "")
                .replaceFirst("^(?:hey |ok |okay )?(?:steer |stir )", "")
                .replaceFirst("^(?:can|could|would|will) you (?:please )?", "");
        String[] asks = {"^what (?:are|is|were) (?:some|a few|a|any|the best|the|your|good)(?: of the)?(?: good| great| nice| new| best| fun| interesting)? (?:books?|novels?|stories|story|reads?|audiobooks?|audio books?)(?: (?:to read|for me|i should read|worth reading|to listen to|you'd recommend|you would recommend|for (?:tonight|kids|the weekend)))?$",
                "^what (?:books? |novels? )?should i (?:read|listen to)(?: next| now| tonight)?$",
                "^(?:recommend|suggest)(?: me| to me)? (?:a|an|some|any|a few)(?: good| great| new)? (?:books?|novels?|stories|story|reads?|audiobooks?|audio books?)(?: to read)?$",
                "^(?:give me|any) (?:some |a few )?(?:good )?(?:book|reading) (?:recommendations|suggestions|ideas)$",
                "^(?:do you have|got) any (?:good )?(?:book )?(?:recommendations|suggestions)$"};
        // Each pattern must match the entire cleaned phrase.
        for (String ask : asks) {
            if (t.matches(ask)) return true;
        }
        return false;
    }

    /** The given group of the first match, trimmed, or null when nothing matches. */
    private static String group(String t, String regex, int index) {
        Matcher m = Pattern.compile(regex).matcher(t);
        if (m.find()) return m.group(index).trim();
        return null;
    }

    private static boolean has(String t, String regex) {
        return Pattern.compile(regex).matcher(t).find();
    }

    /** Loads the voice names once, so they can be asked for by name. */
    public static void knowVoices(Context context) {
        // The names load only while the set is empty. The new set replaces the old one in a single
        // assignment rather than being filled in place.
        if (!voiceNames.isEmpty()) return;
        Set<String> names = new HashSet<>();
        for (Voices.Voice voice : Voices.get(context).all()) {
            names.add(voice.name.toLowerCase(Locale.ROOT));
        }
        voiceNames = names;
    }

    /** Looser, conversational forms of the commands; null when nothing fits. */
    public static VoiceCommand loose(String t) {
        // Reported speech and music asks are sorted out first. Talk about messaging or calling
        // someone else is left alone rather than read as a reader command.
        if (reportedSpeech(t)) return null;
        VoiceCommand music = musicAsk(t);
        if (music != null) return music;
        // Messages to send or calls to make are not commands for the reader.
        if (has(t, "^(text|send|message|email|call|tell|whatsapp)\\b") && !has(t, "^tell (him|her|them)\\b")) return null;
        if (has(t, "\\b(messaged|texted|wrote to|emailed|called) (the|a|an|his|her|their) ")) return null;
        // personal is used only by the battery check, so battery words alone need me, my, phone or
        // the like: "the battery in the story" does not count.
        boolean personal = has(t, "\\b(me|my|i|i'm|im|anyone|anybody|someone|somebody|new|last|that|this|phone)\\b");
        Integer length = duration(t);
        // Any spoken length with stop, pause or sleep sets the timer. Turning the timer off with no
        // length cancels it; otherwise "sleep timer" with no length gives 0, the same value the
        // end-of-chapter phrasings give.
        if (length == null && has(t, "\\b(stop|cancel|disable|remove|clear|kill|turn off|switch off|shut off)\\b.*\\bsleep timer\\b"
                + "|\\bsleep timer\\b.*\\boff\\b|\\bno sleep timer\\b")) {
            return new VoiceCommand(Kind.SLEEP, null, null);
        }
        if (has(t, "\\bsleep timer\\b") || (length != null && has(t, "^(stop|pause|sleep)\\b"))) {
            return new VoiceCommand(Kind.SLEEP, null, length != null ? length : 0);
        }
        if (has(t, "^(stop|pause)\\b.*\\bend of (the|this) (chapter|story|book)$")
                || has(t, "^(stop|pause)( reading)? (when|once|after) (the|this) (chapter|story|book)( ends| is over| is done)?$")) {
            return new VoiceCommand(Kind.SLEEP, null, 0);
        }
        if (length != null && has(t, "^(turn off|switch off|shut off|turn yourself off)\\b")) {
            return new VoiceCommand(Kind.SLEEP, null, length);
        }
        // The lookahead keeps "stop reading the book" or "mute my ..." from being taken as an app
        // to mute.
        String app = group(t,
                "^(?:don't read|dont read|stop reading|no more|mute|silence) (?!the |this |a |my )([a-z0-9 ]+?)(?: messages| notifications)?(?: for (?:a while|now|today))?$",
                1);
        if (app != null && !app.isEmpty()) {
            // "for a while" mutes for 60 minutes; "for now" and "for today" give no length.
            return new VoiceCommand(Kind.MUTE, app, has(t, "for a while") ? Integer.valueOf(60) : null);
        }
        // Battery words are excluded so that "how much battery is left" reaches the battery check
        // below.
        if (has(t, "\\bhow (much|long)\\b.*\\b(left|to go|until the end|remaining)\\b")
                && has(t, "\\b(book|chapter|story|left|end)\\b") && !has(t, "\\b(battery|charge|juice)\\b")) {
            return of(Kind.TIME_LEFT);
        }
        if (has(t, "\\b(battery|charge|charging|juice)\\b") && (personal || t.matches("^(battery|charge)$")
                || has(t, "^how's the (battery|charge)|^hows the (battery|charge)"))
                || has(t, "\\bphone (dying|dead|about to die)\\b") || has(t, "\\bshould i plug in\\b")
                || has(t, "^how much (charge|battery)\\b|^what's the (battery|charge) at$|^whats the (battery|charge) at$")
                || has(t, "\\bwhat (percent|percentage)\\b.*\\b(phone|battery)\\b")) {
            return of(Kind.BATTERY);
        }
        if (has(t, "\\b(miss|missed)\\b") || has(t, "\\banything i should know\\b")
                || has(t, "\\bcatch me up\\b") || has(t, "\\bfill me in\\b")
                || has(t, "^(is there )?anything new\\b")) {
            return of(Kind.CATCH_UP);
        }
        // "say that again" is excluded so that it reaches REPEAT_LAST despite containing "again".
        if (has(t, "\\b(text|texted|texts|message|messaged|messages)\\b")
                && has(t, "\\b(who|anyone|anybody|someone|somebody|any|what|that|last|again|new)\\b")
                && !has(t, "\\b(say that again|say it again)\\b")) {
            return of(Kind.LAST_MESSAGE);
        }
        if (t.matches("^what did [a-z]+ (say|write|send)$")) return of(Kind.LAST_MESSAGE);
        if (has(t, "\\b(summary|summarise|summarize|summarising|summarizing|sum (it|this|that) up|tl ?dr|gist)\\b")
                || has(t, "^what('s| is|s) (this|it|the|this) ?(book|story|article|chapter|page|part)? about$")) {
            return of(Kind.SUMMARIZE);
        }
        if (has(t, "\\b(schedule|calendar|meeting|meetings|agenda|appointment|appointments)\\b")
                || has(t, "\\bam i (free|busy)\\b") || has(t, "\\b(coming up|what do i have)\\b")
                || has(t, "^(is there )?anything on (today|tonight|this (morning|afternoon|evening))$")
                || has(t, "\\bmy day look")) {
            return of(Kind.CALENDAR);
        }
        if (has(t, "\\b(what|which) day\\b") || has(t, "\\bthe date\\b")
                || has(t, "\\btoday'?s date\\b") || t.matches("^what's today$|^whats today$")
                || t.matches("^is (it|today) (monday|tuesday|wednesday|thursday|friday|saturday|sunday)$")) {
            return of(Kind.DATE);
        }
        if (t.matches("^is it (late|early|morning|night|evening)( yet)?$") || t.matches("^(a )?time check$")) {
            return of(Kind.TIME);
        }
        if (has(t, "\\b(what|got the|tell me the) ?time\\b") && !has(t, "\\btimer\\b")) return of(Kind.TIME);
        if (has(t, "\\b(say that again|say it again|repeat|didn't (hear|catch)|didnt (hear|catch)|come again)\\b")
                || t.matches("^(what|pardon|huh)$")) {
            return of(Kind.REPEAT_LAST);
        }
        if (has(t, "\\b(faster|speed up|quicker)\\b") || has(t, "\\bspeed (it|this) up\\b")) return of(Kind.FASTER);
        if (has(t, "\\b(louder|speak up|too quiet|can't hear|cant hear)\\b")
                || has(t, "^turn (it|the volume|yourself) up\\b")) {
            return of(Kind.LOUDER);
        }
        if (has(t, "\\b(quieter|softer|too loud|lower your voice)\\b")
                || has(t, "^turn (it|the volume|yourself) down\\b")) {
            return of(Kind.QUIETER);
        }
        if (has(t, "\\b(slower|slow down)\\b")) return of(Kind.SLOWER);
        if (has(t, "\\b(hold on|hang on|pause|wait|one moment|just a moment)\\b")) return of(Kind.PAUSE);
        if (has(t, "\\b(keep going|keep reading|continue|carry on|go on)\\b")
                || has(t, "^(resume|unpause|play)( the| my)? (book|story|reading|chapter)$")
                || has(t, "^(start|begin) reading( again)?$|\\bpick up where (you|we|i) left off\\b|^read on$")) {
            return of(Kind.RESUME);
        }
        if (has(t, "^skip\\b")) return of(Kind.NEXT);
        if (has(t, "^go back\\b|^back up\\b|^rewind\\b")) return of(Kind.BACK);
        if (has(t, "^(stop|that's enough|thats enough|enough|be quiet|quiet|shut up)\\b")) return of(Kind.STOP);
        return null;
    }

    /** Minutes in a phrase of the form "for two hours", or null when it is not three words. */
    public static Integer minutes(String said) {
        // The phrase must be exactly three words split on single spaces. The first word is not
        // checked, the second is the count and the third the unit, so "for 3 hours" gives 180.
        String[] words = said.trim().split(" ");
        if (words.length != 3) return null;
        int count;
        if (Arrays.asList("a", "an", "one").contains(words[1])) count = 1;
        else if (words[1].equals("two")) count = 2;
        else if (words[1].equals("three")) count = 3;
        else count = number(words[1]);
        return words[2].startsWith("hour") ? count * 60 : count;
    }

    private static VoiceCommand music(String change) {
        return new VoiceCommand(Kind.MUSIC, change, null);
    }

    /** A request about the background music, or null. */
    public static VoiceCommand musicAsk(String t) {
        boolean saysMusic = has(t, "\\b(music|soundtrack|background (sound|sounds|track))\\b");
        // Without the word "music", a comparative mood such as "something calmer" is tried first.
        String mood = saysMusic ? null : moodChange(t);
        if (mood != null) return music("mood:" + mood);
        if (!saysMusic) {
            // Without the word "music", only a named background sound or "more ..." counts.
            Matcher play = Pattern.compile("^(?:play|put on|give me) (?:the |some )?(?:sound of (?:the )?|sounds of (?:the )?)?([a-z ]+?)(?: sounds?)?$")
                    .matcher(t);
            if (play.find()) {
                String sound = musicMood(play.group(1));
                // Only the background sounds can be asked for by name alone. "play the rain" gives
                // "mood:rain", while "play calm" gives no music command.
                if (sound != null && SOUNDS.contains(sound)) return music("mood:" + sound);
            }
            Matcher more = Pattern.compile("^(?:more|make it (?:more )?)([a-z ]+)$").matcher(t);
            if (more.find() && !more.group(1).equals("faster paced")) {
                String moreMood = musicMood(more.group(1));
                if (moreMood != null) return music("mood:" + moreMood);
            }
            return null;
        }
        // This is checked before "off", since "no music for this book" would also match "^no
        // music" and only turn the music off.
        if (has(t, "\\bno music\\b.*\\b(this|the) (book|story)\\b|\\b(this|the) (book|story)\\b.*\\bno music\\b|\\bnever\\b.*\\bmusic\\b.*\\b(book|story)\\b|\\bwithout music\\b")) {
            return music("none_book");
        }
        if (has(t, "^(no|stop|kill|mute|end)( the)? music\\b|\\bmusic off\\b|\\b(turn|switch|shut) (the )?music off\\b|\\b(turn|switch|shut) off (the )?music\\b|\\bstop playing (the )?music\\b|\\bno more music\\b")) {
            return music("off");
        }
        if (has(t, "\\b(turn|bring|put) (the )?music (down|lower)\\b|\\b(turn|bring) down (the )?music\\b|\\b(softer|quieter|lower) music\\b|\\bmusic (is )?(too loud|softer|quieter|lower|down)\\b")) {
            return music("softer");
        }
        if (has(t, "\\b(turn|bring|put) (the )?music up\\b|\\b(turn|bring) up (the )?music\\b|\\blouder music\\b|\\bmusic (is )?(too (quiet|soft)|louder|up)\\b|\\bcan'?t hear the music\\b")) {
            return music("louder");
        }
        if (has(t, "\\b(let the (story|book) (choose|pick|decide)|automatic music|music automatic|music (follow|follows) the story|default music)\\b")) {
            return music("auto");
        }
        String rest = t.replace("music", "");
        // A change that names a mood goes straight to that mood. "change the music to something
        // calm" gives "mood:calm"; without a mood it is just "change".
        if (has(t, "\\b(change|switch|skip|different|another|other|new) (the |this )?music\\b|\\bmusic\\b.*\\b(change|something else|different)\\b|\\bnext (song|track|music)\\b|\\bdon'?t like (this|the) music\\b")) {
            String changed = musicMood(rest);
            return music(changed != null ? "mood:" + changed : "change");
        }
        String named = musicMood(rest);
        if (named != null) return music("mood:" + named);
        // This is reached only when no mood was named, so "play some calm music" has already
        // become "mood:calm".
        if (has(t, "^(music|music on|play (some |the )?music|turn (on )?(the )?music( on)?|switch (on )?(the )?music( on)?|start (the )?music|i want music|put (on )?(some )?music( on)?)$")) {
            return music("on");
        }
        return null;
    }

    /** The first mood whose words appear in the text, or null. */
    private static String musicMood(String t) {
        // The first entry in MUSIC_WORDS wins, so their order settles ties: "peaceful rain" gives
        // "calm".
        for (String[] words : MUSIC_WORDS) {
            if (has(t, "\\b(" + words[0] + ")\\b")) return words[1];
        }
        return null;
    }

    /** Lower-cased, punctuation and wake word dropped - the same cleanup exact() starts with. */
    private static String norm(String said) {
        // This is kept the same as the cleanup exact() starts with, so leaned text fed back into
        // exact() is not changed again by it.
        return said.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9' ]+", " ").replaceAll(" +", " ").trim()
                .replaceFirst("^(hey |ok |okay )?(steer |stir |steal |narrate |valtabex |whistle )?(please )?", "")
                .replaceFirst(" please$", "");
    }

    /** A spoken number in digits, 1 when it is not one. */
    private static int number(String t) {
        try {
            return Integer.parseInt(t);
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    /** Understands what was said: exact phrases first, then without filler words, then looser forms. */
    public static VoiceCommand parse(String said) {
        // Mishearings are repaired before any matching, so every later stage sees "pause" for
        // "paws" and the like. A request for book recommendations skips the phrase tables and
        // always becomes a search of the "classic" genre.
        String heard = misheard(said);
        if (askForBooks(heard)) {
            return new VoiceCommand(Kind.FIND_BOOK, "classic", null,
                    new BookMatch.Ask("genre", "classic", null, null, true, null));
        }
        // An UNKNOWN result means try the next stage; any other kind is final.
        VoiceCommand command = exact(heard);
        if (command.kind != Kind.UNKNOWN) return command;
        String normal = norm(heard);
        String leaned = lean(normal);
        // The filler-free text is tried again only when leaning removed something. Otherwise
        // exact() would just repeat the same miss.
        if (!leaned.equals(normal) && !leaned.isEmpty()) {
            VoiceCommand leanCommand = exact(leaned);
            if (leanCommand.kind != Kind.UNKNOWN) {
                // The reply text is taken from the original words, not the shortened ones.
                if (leanCommand.kind == Kind.REPLY) {
                    // heard keeps the case and punctuation that norm() and lean() dropped.
                    return new VoiceCommand(Kind.REPLY, replyWords(heard, leanCommand.text), null);
                }
                return leanCommand;
            }
        }
        // Looser forms get the leaned text, unless leaning left nothing, in which case the
        // normalized text is used.
        VoiceCommand looseCommand = loose(!leaned.isEmpty() ? leaned : normal);
        if (looseCommand != null) return looseCommand;
        return new VoiceCommand(Kind.UNKNOWN, heard, null);
    }

    /** The screen a phrase asks to open, or null. */
    public static String place(String t) {
        // The verb is optional, so a bare "settings" or "library" names its screen too.
        String verb = "^(?:(?:please )?(?:open|show|show me|go to|take me to|switch to|bring up|let me see|i want to see|can you show me|can i see)(?: up)? )?";
        if (t.matches(verb + "(?:my |the |our )?(?:reading list|library|books|book list|bookshelf|list of books|list of (?:my |the |our )?books(?: (?:we|i) have)?|books (?:we|i) have|books in my library)$")
                || t.matches("^what books do (?:i|we) have$")) return READING_LIST;
        if (t.matches(verb + "(?:the )?(?:home|home screen|home page|start)$")
                || any(t, "go home", "take me home", "go back home", "back home")) return HOME;
        if (t.matches(verb + "(?:the )?studio$")
                || t.matches("^(?:let's |i want to |help me )?(?:make|create|record|start) (?:a |an )?(?:podcast|audiobook|audio book)(?: episode)?$")) return STUDIO;
        if (t.matches(verb + "(?:the )?(?:free books|free classics|classics|free library|gutenberg|project gutenberg)$")
                || t.matches("^(?:browse|find|explore)(?: (?:some |the ))? ?(?:free )?(?:books|classics)$")) return FREE_BOOKS;
        if (t.matches(verb + "(?:the )?(?:voices|voice library|voice list|voice settings)$")
                || t.matches("^(?:change|pick|choose|select) (?:a |the |your |my )?(?:reading )?voice$")) return VOICES;
        if (t.matches(verb + "(?:the |steer's |steers |your )?(?:settings|preferences|options)$")) return SETTINGS;
        if (t.matches(verb + "(?:the )?assistant$")) return ASSISTANT;
        if (t.matches(verb + "(?:the )?(?:reader|book|book i'm reading|book im reading|what i'm reading|what im reading|what i was reading)$")
                || t.matches("^what (?:am i|was i|are we|were we) reading$")) return READER;
        return null;
    }

    /** The words of a reply taken from the original text, or the fallback when none are found there. */
    public static String replyWords(String said, String fallback) {
        Matcher m = Pattern.compile("(?i)\\b(?:reply|answer|respond|tell (?:him|her|them))(?:\\s+(?:with|saying|that))?\\s*[:,]?\\s+(.+)$")
                .matcher(said);
        // "Reply: sounds good!" gives "sounds good"; a trailing question mark is kept.
        if (m.find()) return m.group(1).trim().replaceAll("[.!\\s]+$", "");
        return fallback;
    }

    /** The voice a phrase asks for: male, female, hd, standard, name:<voice>, or null. */
    public static String voiceAsk(String t) {
        String use = "^(?:use|switch to|change to|go with|read with|read in|try|give me|i want|change the voice to|switch the voice to|set the voice to|make the voice)(?: an?| the)? ";
        if (t.matches(use + "(?:male|mail|man's|mans|man|men's|deeper male) voice$")
                || any(t, "male voice", "mail voice", "a male voice", "a mail voice", "a man's voice")) return "male";
        if (t.matches(use + "(?:female|woman's|womans|woman|women's) voice$")
                || any(t, "female voice", "a female voice", "a woman's voice")) return "female";
        if (t.matches(use + "(?:hd|h d|high definition|high quality|better|best) voice$")
                || any(t, "hd voice", "the hd voice", "switch to hd", "use hd", "turn on the hd voice",
                "turn on hd")) return "hd";
        if (t.matches(use + "(?:standard|normal|regular|basic|lighter|faster) voice$")
                || any(t, "standard voice", "turn off the hd voice", "turn off hd")) return "standard";
        // The lazy match drops a possessive or plural "s", so "use emma's voice" gives "emma".
        String name = group(t, use + "([a-z]+?)(?:'s|s)? voice$", 1);
        if (name == null) {
            name = group(t, "^(?:use|read with|change the voice to|switch the voice to|set the voice to) ([a-z]+)$", 1);
        }
        if (name == null) {
            // "switch to ..." alone only counts for a known voice name.
            String tried = group(t, "^(?:switch to|change to|try) ([a-z]+)$", 1);
            // Bare "switch to X" counts only for a known name. That lets "switch to home" fall
            // through to place().
            if (tried != null && voiceNames.contains(tried)) name = tried;
        }
        if (name != null) {
            // With no voice names loaded, any name is accepted as said. "use emmas" with only
            // "emma" known gives "name:emma".
            if (voiceNames.isEmpty() || voiceNames.contains(name)) return "name:" + name;
            if (voiceNames.contains(name + "s")) return "name:" + name + "s";
            if (name.endsWith("s") && voiceNames.contains(name.substring(0, name.length() - 1))) {
                return "name:" + name.substring(0, name.length() - 1);
            }
        }
        return null;
    }
}
