package ai.valtabex.steertts.demo;

/**
 * How a spoken request sounded: its level and pace, and whether it was a
 * whisper or hurried. The user's usual level is learned from the requests that
 * were not whispers, and a whisper is judged against it.
 */
final class Asked {
    final float db;
    /** Words spoken per second. */
    final float wordsPerSecond;
    /** Noticeably quieter than the user's usual level. */
    final boolean whisper;
    /** At least three words, said fast, and not a whisper. */
    final boolean hurried;

    public Asked(float db, float wordsPerSecond, boolean whisper, boolean hurried) {
        this.db = db; this.wordsPerSecond = wordsPerSecond; this.whisper = whisper; this.hurried = hurried;
    }

    /** {@code usual} is NaN while the habit has not been learned yet. */
    public static Asked of(float[] perSample, int n, float seconds, int words, float usual) {
        if (n == 0) return null;
        // Too short to hold a word the speaker meant to say.
        if (seconds <= 0.2f) return null;
        float sum = 0;
        for (int i = 0; i < n; i++) sum += perSample[i];
        // This is the mean of the first n samples, so perSample must hold at least n.
        float db = sum / n;
        // 4 words in 1.2 s give 3.33 words per second, enough to count as hurried.
        float wps = words / seconds;
        // Until a usual level is learned, a fixed level of 2 decides. Once it is learned, a usual
        // level of 10 makes anything under 6.5 a whisper.
        boolean whisper = Float.isNaN(usual) ? db < 2f : db < usual - QUIETER_THAN_YOU;
        // Needs at least three words: "uhh yeah" arriving together is a start, not an exclamation.
        boolean hurried = !whisper && words >= 3 && wps >= FROM_THE_HIP;
        return new Asked(db, wps, whisper, hurried);
    }

    /** How far below the usual level a request counts as a whisper. */
    static final float QUIETER_THAN_YOU = 3.5f;
    /** Words per second from which a request counts as hurried. */
    static final float FROM_THE_HIP = 3.3f;

    /** The most recent request, or null. */
    static volatile Asked last;

    /** Keep the request as the latest and fold its level into the usual one. Whispers are left out of it. */
    public static void remember(android.content.Context ctx, Asked a) {
        last = a;
        if (a != null && !a.whisper) {
            android.content.SharedPreferences p = ctx.getSharedPreferences("asked", 0);
            // n stops at 20, so after twenty requests each new level moves the mean by a
            // twentieth: a mean of 10 and a level of 14 give 10.2.
            int n = Math.min(p.getInt("n", 0) + 1, 20);
            // The first request seeds the mean with its own level.
            float mean = p.getFloat("mean", a.db);
            p.edit()
                .putInt("n", n).putFloat("mean", mean + (a.db - mean) / n).apply();
        }
    }

    /** The running mean level of requests that were not whispers, or NaN until three have been heard. */
    public static float usual(android.content.Context ctx) {
        android.content.SharedPreferences p = ctx.getSharedPreferences("asked", 0);
        // Returns NaN until n reaches 3, which Asked.of takes as not learned yet.
        return p.getInt("n", 0) >= 3 ? p.getFloat("mean", 0) : Float.NaN;
    }
}
