package ai.valtabex.steertts.demo;

/**
 * How far ahead to keep the phone's buffer, learned from what the device actually did.
 */
final class RenderAhead {

    static final double MARGIN = 1.0;
    static final double MINIMUM = 6.0;
    static final double MAXIMUM = 60.0;

    /** Seed for the wall-clock-to-audio ratio. */
    double rtf = 0.30;

    /** Seconds of wall-clock per character, seed. */
    double secondsPerChar = 0.065;

    public RenderAhead() {}

    /** Estimated seconds for {@code chars} of text at this playback rate. */
    public double estimate(int chars, float playbackRate) {
        // At least one char and a rate floored at 0.25: 100 chars at 1.0x gives 6.5 s, at 2.0x
        // 3.25 s.
        return Math.max(chars, 1) * secondsPerChar / Math.max(playbackRate, 0.25f);
    }

    /**
     * The render finished. Report what it really cost: {@code wallSeconds} is wall-clock
     * spent rendering, {@code audioSeconds} the audio it produced. Renders of 0.2 s or less
     * are not sampled.
     */
    public void rendered(double wallSeconds, double audioSeconds, int chars, float playbackRate) {
        // Short renders are too noisy to learn from; this also keeps wallSeconds above zero, so
        // the ratio below is never 0/0.
        if (wallSeconds <= 0.20 || audioSeconds < 0) return;
        if (chars > 0) {
            // moving average of the per-character cost, clamped to 0.03..0.2
            double rate = Math.max(playbackRate, 0.25f);
            // Normalised to 1.0x: 3 s for 60 chars at 1.5x is 0.075 s per char.
            double marginal = wallSeconds * rate / chars;
            secondsPerChar = 0.7 * secondsPerChar + 0.3 * Math.min(0.20, Math.max(0.03, marginal));
        }
        // moving average of the real-time factor, capped at 5
        rtf = 0.5 * rtf + 0.5 * Math.min(5.0, wallSeconds / audioSeconds);
    }

    /**
     * rtf 0.3 with 10 s of audio gives 2 × 0.3 × 10 + 1 = 7 s. 5 s gives 4, raised to the 6 s
     * minimum.
     */
    public double target(double audioSeconds) {
        // twice the expected render time plus a margin, clamped to MINIMUM..MAXIMUM
        return Math.min(MAXIMUM, Math.max(MINIMUM, 2.0 * rtf * audioSeconds + MARGIN));
    }
}
