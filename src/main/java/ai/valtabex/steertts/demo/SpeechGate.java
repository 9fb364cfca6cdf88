package ai.valtabex.steertts.demo;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

/**
 * Voice-activity gate over 0.1 s frames of 16 kHz mono audio. Two loud frames in a row open a
 * segment, backdated with 0.3 s of the audio before them; six quiet frames in a row close it,
 * and those 0.6 s stay on as its tail.
 */
final class SpeechGate {
    /** Frames kept before the onset. */
    private static final int PRE_ROLL = 3;
    /** Loud frames in a row that start speech (0.2 s). */
    private static final int ONSET = 2;
    /** Quiet frames in a row that end it (0.6 s). */
    private static final int HANG = 6;
    /** A segment is cut after 20 s, so steady noise cannot hold the gate open. */
    private static final int MAX_FRAMES = 200;

    /** What a frame started or ended. */
    public static final class Event {
        /** 0 = speech started, 1 = speech ended. */
        final int kind;
        /** The segment's audio so far: pre-roll, speech and, for an end, the tail. */
        final float[] pcm;

        public Event(int kind, float[] pcm) {
            this.kind = kind;
            this.pcm = pcm;
        }
    }

    /** Samples of pre-roll and of tail in the last segment that ended. */
    int lastPreRoll, lastTail;

    private final ArrayDeque<float[]> before = new ArrayDeque<>();
    private final List<float[]> segment = new ArrayList<>();
    private float floorDb = Float.NaN;
    private boolean speech;
    private int loud, quiet, preRoll;

    public List<Event> feed(float[] frame) {
        List<Event> out = new ArrayList<>(1);
        float[] f = frame.clone();
        float db = db(f);
        // The floor is learned from quiet audio only: it drops at once to a quieter frame and
        // rises 2 % of the gap a frame, so a run of speech barely lifts it.
        if (Float.isNaN(floorDb)) floorDb = db;
        boolean isLoud = db > Math.max(floorDb + 10f, -52f);
        if (!speech) {
            before.addLast(f);
            if (isLoud) loud++;
            else {
                loud = 0;
                if (db < floorDb) floorDb = db;
                else floorDb += (db - floorDb) * 0.02f;
            }
            while (before.size() > PRE_ROLL + loud) before.removeFirst();
            if (loud >= ONSET) {
                speech = true;
                quiet = 0;
                preRoll = 0;
                int i = 0;
                for (float[] b : before) if (i++ < before.size() - loud) preRoll += b.length;
                segment.addAll(before);
                before.clear();
                out.add(new Event(0, current()));
            }
            return out;
        }
        segment.add(f);
        quiet = isLoud ? 0 : quiet + 1;
        if (quiet >= HANG || segment.size() >= MAX_FRAMES) {
            float[] pcm = current();
            int tail = 0;
            for (int i = segment.size() - quiet; i < segment.size(); i++) tail += segment.get(i).length;
            if (quiet < HANG) {
                // Cut for length: whatever stayed loud that long is taken as the room's new level.
                float least = 0f;
                for (float[] s : segment) least = Math.min(least, db(s));
                floorDb = least;
            }
            lastPreRoll = preRoll;
            lastTail = tail;
            speech = false;
            loud = 0;
            segment.clear();
            out.add(new Event(1, pcm));
        }
        return out;
    }

    public boolean inSpeech() {
        return speech;
    }

    /** The open segment's audio so far, empty between segments. */
    public float[] current() {
        int n = 0;
        for (float[] s : segment) n += s.length;
        float[] pcm = new float[n];
        int at = 0;
        for (float[] s : segment) {
            System.arraycopy(s, 0, pcm, at, s.length);
            at += s.length;
        }
        return pcm;
    }

    /** The noise floor as a linear RMS level, 1e-4 before any audio. */
    public float floorLevel() {
        return Float.isNaN(floorDb) ? 1e-4f : (float) Math.pow(10, floorDb / 20.0);
    }

    private static float db(float[] f) {
        double sum = 0;
        for (float v : f) sum += v * v;
        // The 1e-10 keeps log10 finite on silence, bottoming out at -100 dB.
        return (float) (10 * Math.log10(sum / Math.max(1, f.length) + 1e-10));
    }
}
