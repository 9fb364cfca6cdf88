package ai.valtabex.steertts.demo;

import java.util.ArrayList;
import java.util.List;

/** An utterance for the {@link Announcer}, built from parts each with its own mood, voice and pause. */
final class Speech {

    /** One piece of the utterance. */
    public static final class Part {
        final String text;
        final Expression.Mood mood;   // null: the text's own reading
        final String voice;           // null: the user's voice
        final int pauseAfterMs;

        public Part(String text, Expression.Mood mood, String voice, int pauseAfterMs) {
            this.text = text;
            this.mood = mood;
            this.voice = voice;
            this.pauseAfterMs = pauseAfterMs;
        }
    }

    final List<Part> parts = new ArrayList<>();

    public Speech() {}

    public Speech add(String text) {
        return add(text, null, null, 0);
    }

    public Speech add(String text, Expression.Mood mood) {
        return add(text, mood, null, 0);
    }

    public Speech add(String text, Expression.Mood mood, String voice, int pauseAfterMs) {
        parts.add(new Part(text, mood, voice, pauseAfterMs));
        return this;
    }

    /** Silence after what has been added so far. */
    public Speech pause(int ms) {
        if (parts.isEmpty()) return add("", null, null, ms);
        Part last = parts.get(parts.size() - 1);
        parts.set(parts.size() - 1,
                new Part(last.text, last.mood, last.voice, last.pauseAfterMs + ms));
        return this;
    }

    /** The words of every part, in order. */
    public String text() {
        StringBuilder b = new StringBuilder();
        for (Part p : parts) {
            if (p.text.isEmpty()) continue;
            if (b.length() > 0) b.append(' ');
            b.append(p.text);
        }
        return b.toString();
    }
}
