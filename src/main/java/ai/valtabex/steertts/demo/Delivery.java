package ai.valtabex.steertts.demo;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A move in delivery space with a stated reason: an ordered map of quality-vector deltas
 * plus a note for the transcript.
 */
final class Delivery {

    /**
     * Insertion order is kept. merge sums repeated keys, so two "rate" deltas add up.
     */
    final Map<String, Float> z = new LinkedHashMap<>();
    final StringBuilder why = new StringBuilder();

    public Delivery() {}

    /**
     * Arguments are name/value pairs. An odd count throws at the missing value.
     */
    private Delivery add(String note, Object... qualityDeltas) {
        for (int i = 0; i < qualityDeltas.length; i += 2) {
            z.merge((String) qualityDeltas[i], ((Number) qualityDeltas[i + 1]).floatValue(), Float::sum);
        }
        why.append(why.length() == 0 ? "" : "; ").append(note);
        return this;
    }

    /** "Again": slower and clearer, quiet if the question was whispered, a little louder otherwise. */
    public static Delivery again(Asked asked) {
        Delivery d = new Delivery().add("again: slower, clearer", "rate", -0.35f, "pause", 0.30f);
        // A whisper lowers loudness by 0.9; otherwise loudness rises by 0.20.
        if (asked != null && asked.whisper) d.add("you whispered: quiet", "loud", -0.9f, "f0_med", -0.4f);
        else d.add("", "loud", 0.20f);
        // The non-whisper branch appends an empty note, leaving "...; ". This trims that trailing
        // separator.
        if (d.why.toString().endsWith("; ")) d.why.setLength(d.why.length() - 2);
        return d;
    }

    /** A spoken reply mirrors how the question was asked: answer quietly to a whisper, quickly
     *  to a person in a hurry. Everything else speaks in the neutral voice (empty delivery). */
    public static Delivery reply(Asked asked) {
        Delivery d = new Delivery();
        if (asked == null) return d;
        if (asked.whisper) d.add("you whispered: quiet", "loud", -0.9f, "rate", -0.15f, "f0_med", -0.4f);
        else if (asked.hurried) d.add("you were in a hurry: quick", "rate", 0.4f);
        return d;
    }

    public boolean isEmpty() {
        return z.isEmpty();
    }
}
