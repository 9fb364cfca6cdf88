package ai.valtabex.steertts.demo;

import java.util.HashMap;
import java.util.Map;

/**
 * Start and end times per streamed sentence, keyed by sequence number.
 */
final class SentenceTimes {
    private final Map<Integer, double[]> timings = new HashMap<>();

    /** Quiet tail in samples; a chunk that is quiet throughout counts whole, on top of start. */
    public static long trailingSilence(float[] chunk, long start) {
        // Samples under 0.003 in magnitude count as quiet. For example, a 10-sample chunk ending
        // in 3 quiet samples returns 3, and an all-quiet chunk returns start + 10.
        int end = chunk.length;
        while (end > 0 && Math.abs(chunk[end - 1]) < 0.003f) end--;
        return end == 0 ? start + chunk.length : chunk.length - end;
    }

    public synchronized void set(int seq, double startSec, double endSec) {
        timings.put(seq, new double[] {startSec, endSec});
        // Past 400 entries, keys 100 or more away from seq are dropped, leaving at most 199.
        if (timings.size() > 400) {
            // Keep only this sentence's neighbourhood.
            timings.keySet().removeIf(k -> Math.abs(k - seq) >= 100);
        }
    }

    public synchronized double[] get(int seq) {
        return timings.get(seq);
    }
}
