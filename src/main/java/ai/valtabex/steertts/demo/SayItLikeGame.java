/*
 * Runs a five-round voice game in which the player speaks one line in several styles, scored only
 * on loudness, pitch, pitch range, duration and voicing. The constructor fixes the line and five
 * distinct styles from the shared Random. The first take that contains speech becomes the
 * baseline. Each later take is scored against the current style through score and part, and adds
 * to a running total. The fields round, total, base and over carry the state between calls, and
 * DirectorLog.gameTarget names the style being asked for until that round is scored, skipped or
 * stopped.
 */
package ai.valtabex.steertts.demo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * Say it like ... score five spoken attempts against concrete voice targets.
 * The game uses only measured prosody features; there is no claim that
 * this scores open-ended emotion.
 */
final class SayItLikeGame implements GameKit.Game {
    /**
     * One target per metric; a NaN field turns that metric off in score, so each style is graded
     * only on the metrics it sets.
     */
    public static final class Style {
        final String name;
        final String cue;
        final String scene;
        /** Deltas or ratios against the speaker's own baseline, per metric. */
        final double loudDb;      // dB above baseline; NaN = not a target
        final double pitchSt;     // semitones above baseline
        final double rangeX;      // pitch range ratio against baseline
        final double durX;        // speech duration ratio
        /**
         * Only the whispering style sets this; a take passes when its voiced fraction is at or
         * below it.
         */
        final double voicedMax;   // for whispered: ceiling on voiced fraction

        public Style(String name, String cue, String scene,
              double loudDb, double pitchSt, double rangeX, double durX, double voicedMax) {
            this.name = name;
            this.cue = cue;
            this.scene = scene;
            this.loudDb = loudDb;
            this.pitchSt = pitchSt;
            this.rangeX = rangeX;
            this.durX = durX;
            this.voicedMax = voicedMax;
        }
    }

    /**
     * Short alias so the STYLES table stays readable; score checks with Double.isNaN because NaN
     * never equals itself.
     */
    static final double N = Double.NaN;
    static final Style[] STYLES = {
        new Style("furious", "Say it furious!", "battle",
            +6, +2.0, 1.3, 0.9, N),
        new Style("whispering", "Now whisper it.", "night_city",
            -10, N, N, N, 0.35),
        new Style("as a pirate", "Say it like a pirate!", "voyage",
            +4, -3.0, 1.3, 1.15, N),
        new Style("over the moon", "Say it like you've just won the lottery!", "joyful",
            +4, +4.0, 1.5, 0.9, N),
        new Style("heartbroken", "Say it heartbroken.", "sad",
            -4, -2.0, 0.7, 1.3, N),
        new Style("half asleep", "Say it like you're half asleep.", "lullaby",
            -6, -2.0, 0.6, 1.4, N),
        new Style("like a robot", "Say it like a robot.", "focus",
            N, N, 0.35, 1.15, N),
        new Style("like a giant", "Say it like a giant.", "epic",
            +5, -5.0, N, 1.3, N),
        new Style("like a tiny mouse", "Say it like a tiny mouse.", "whimsical",
            -4, +6.0, N, 0.9, N),
        new Style("like a sports commentator", "Say it like a sports commentator!", "action",
            +5, +3.0, 1.4, 0.8, N),
    };
    /**
     * Must not exceed STYLES.length, or the constructor's subList(0, ROUNDS) throws.
     */
    static final int ROUNDS = 5;

    static final String[] LINES = {
        "Who ate the last slice of cake?",
        "I told you the bus leaves at nine.",
        "There's a spider in the bathtub.",
        "The cat is sitting on my homework again.",
        "We are going to need a bigger boat.",
        "Nobody touches the remote control.",
        "It is raining, and I forgot my umbrella.",
        "Pass the potatoes, please.",
    };

    private final Random random;
    private final String line;
    private final List<Style> styles = new ArrayList<>();
    /**
     * Index into styles of the style being asked for; it reaches ROUNDS only when the game ends.
     */
    private int round;
    private int total;
    private Prosody.Features base;
    private boolean over;

    public SayItLikeGame(Random random) {
        this.random = random;
        // The same Random picks the line and shuffles the styles, so a seeded Random replays the
        // same game.
        this.line = LINES[random.nextInt(LINES.length)];
        ArrayList<Style> pool = new ArrayList<>(Arrays.asList(STYLES));
        // Shuffling a copy and taking the first five gives five different styles in random order.
        Collections.shuffle(pool, random);
        styles.addAll(pool.subList(0, ROUNDS));
    }

    @Override
    public String id() {
        return "say-it-like";
    }

    public String line() {
        return line;
    }

    @Override
    public GameKit.Step start() {
        return GameKit.Step.voice("Here's your line: \"" + line + "\". "
                + "First, say it in your normal voice, after the beep.")
            .show("\u201c" + line + "\u201d\n\nYour normal voice")
            .status("Scored on loudness, pitch and pace \u2014 not emotion")
            .music("");
    }

    @Override
    public GameKit.Step heard(String transcript) {
        // The transcript is ignored; passing null takes the not-heard path, so a transcript alone
        // never scores a round.
        return measured(null);
    }

    @Override
    public GameKit.Step measured(Prosody.Features current) {
        if (over) return GameKit.Step.end("");
        // A silent take does not advance the round; once a baseline exists, it is logged as a
        // failed attempt at the current style.
        if (current == null || !current.heardSpeech()) {
            if (base != null && round < ROUNDS) {
                userGame(styles.get(round).name, null,
                    ArcAllRows.gameOutcome(false, false, false));
            }
            return GameKit.Step.voice("I didn't hear you. Say it again, after the beep.")
                .show("\u201c" + line + "\u201d");
        }
        // The first take with speech only sets the baseline and earns no points.
        if (base == null) {
            base = current;
            return prompt("Got your voice. ");
        }
        Style style = styles.get(round);
        Score points = score(base, current, style);
        DirectorLog.emit("steer.game.score",
            "game", "sayItLike",
            "target", style.name,
            "prosody", points.points / 100.0,
            "total", points.points);
        total += points.points;
        userGame(style.name, points.points,
            ArcAllRows.gameOutcome(true, true, false));
        DirectorLog.gameTarget = null;
        round++;
        // For example, 80 points opens with "Wow.", 55 to 79 with "Nice." and anything lower with
        // "Hmm.".
        String feedback = (points.points >= 80 ? "Wow. "
            : points.points >= 55 ? "Nice. " : "Hmm. ")
            + points.points + " points. " + points.tip + " ";
        if (round < ROUNDS) {
            return prompt(feedback);
        }
        over = true;
        // Divides by ROUNDS rather than by rounds scored, so skipped rounds count as zero; a total
        // of 300 averages 60, which earns "Drama club".
        int average = Math.round(total / (float) ROUNDS);
        String title = average >= 75 ? "Voice actor"
            : average >= 55 ? "Drama club" : "Shy narrator";
        return GameKit.Step.end(feedback + "That's the game: " + total
            + " points. Your title: " + title + ".")
            .show(total + " points\n\n" + title)
            .score(total);
    }

    @Override
    public GameKit.Step skip() {
        // Skipping is refused until a baseline exists, because every score is measured against it.
        if (base == null) {
            return GameKit.Step.voice("Say the line in your own voice first, after the beep.")
                .show("\u201c" + line + "\u201d");
        }
        if (round < ROUNDS) {
            userGame(styles.get(round).name, null,
                ArcAllRows.gameOutcome(false, false, true));
        }
        DirectorLog.gameTarget = null;
        round++;
        // Skipping the last round ends the game with the total but no title.
        if (round >= ROUNDS) {
            over = true;
            return GameKit.Step.end("That's the game: " + total + " points.");
        }
        return prompt("Skipped. ");
    }

    public void stopped() {
        // Logs a stop only while a round is in progress.
        if (base != null && !over && round < ROUNDS) {
            userGame(styles.get(round).name, null, "stopped");
        }
        DirectorLog.gameTarget = null;
    }

    /**
     * Reads styles.get(round), so callers only reach it while round < ROUNDS.
     */
    private GameKit.Step prompt(String lead) {
        Style style = styles.get(round);
        DirectorLog.emit("steer.game",
            "state", "ask",
            "game", "sayItLike",
            "target", style.name);
        DirectorLog.gameTarget = style.name;
        return GameKit.Step.voice(lead + style.cue)
            .show("\u201c" + line + "\u201d\n\n" + style.name)
            .status("Style " + (round + 1) + " of " + ROUNDS + " \u00b7 " + total + " points")
            .music(style.scene)
            .score(total);
    }

    private static void userGame(String target, Integer scoreShipped, String outcome) {
        // These per-attempt events are emitted only when DirectorLog.arcAll() is true.
        if (!DirectorLog.arcAll()) return;
        DirectorLog.emit("user.game",
            "game", "sayItLike",
            "target", target,
            "score_shipped", scoreShipped,
            "outcome", outcome);
    }

    public static final class Score {
        final int points;
        final String tip;

        public Score(int points, String tip) {
            this.points = points;
            this.tip = tip;
        }
    }

    /** One ratio in [0,1]: 1 when the measurement reaches the target,
     *  less when it falls short or overshoots far. A mild opposite swing
     *  still earns a quarter of the points. */
    public static double part(double measured, double wanted, double scale) {
        // With no change wanted, the part falls linearly from 1 and reaches 0 at twice the scale.
        if (wanted == 0) return Math.max(0, 1 - Math.abs(measured) / (scale * 2));
        double ratio = measured / wanted;
        // Wrong direction: with target +6 dB and scale 4, a drop of 1 dB still earns 0.25, but a
        // drop of 3 dB earns 0.
        if (ratio <= 0) return Math.abs(measured) < scale * 0.5 ? 0.25 : 0;
        // Reaching the target earns full marks up to 2.5 times it; with target +6 dB, +15 dB gives
        // 1.0 and +18 dB gives 0.8.
        if (ratio >= 1) return ratio <= 2.5 ? 1.0 : 0.8;
        // A partial reach maps linearly onto 0.5 to 1; 3 dB of a wanted 6 dB gives 0.75.
        return 0.5 + 0.5 * Math.max(0, (Math.abs(measured) - 0) / Math.abs(wanted));
    }

    public static Score score(Prosody.Features base, Prosody.Features take, Style style) {
        double sum = 0;
        int count = 0;
        // The weakest part says what to do differently next time.
        double weakest = 2;
        String tip = "Spot on.";
        if (!Double.isNaN(style.loudDb)) {
            double loudDb = take.loudnessDb - base.loudnessDb;
            double part = part(loudDb, style.loudDb, 4);
            sum += part;
            count++;
            if (part < weakest) {
                weakest = part;
                tip = style.loudDb > 0 ? "Louder next time!" : "Softer next time.";
            }
        }
        // Pitch is left out when either take has a NaN pitch.
        if (!Double.isNaN(style.pitchSt)
                && !Double.isNaN(take.pitchSt) && !Double.isNaN(base.pitchSt)) {
            double semitones = take.pitchSt - base.pitchSt;
            double part = part(semitones, style.pitchSt, 2);
            sum += part;
            count++;
            if (part < weakest) {
                weakest = part;
                tip = style.pitchSt > 0 ? "Go higher!" : "Go deeper!";
            }
        }
        // Range is compared as a log ratio, so halving and doubling are the same distance; a
        // baseline range of 0.3 or less is too flat to compare against.
        if (!Double.isNaN(style.rangeX) && base.rangeSt > 0.3) {
            // Floor at 0.05 keeps the logarithm finite when the take is flat. With rangeX 1.3 the
            // target is about 0.262, and a doubled range (log about 0.693) is about 2.6 times
            // that, which scores 0.8.
            double log = Math.log(Math.max(0.05, take.rangeSt) / base.rangeSt);
            double part = part(log, Math.log(style.rangeX), 0.3);
            sum += part;
            count++;
            if (part < weakest) {
                weakest = part;
                tip = style.rangeX > 1 ? "More up and down in your voice!"
                    : "Flatter: keep it on one note.";
            }
        }
        if (!Double.isNaN(style.durX) && base.speechSec > 0.3) {
            // Floor at 0.1 keeps the logarithm finite for an empty or very short take.
            double log = Math.log(Math.max(0.1, take.speechSec) / base.speechSec);
            double part = part(log, Math.log(style.durX), 0.15);
            sum += part;
            count++;
            if (part < weakest) {
                weakest = part;
                tip = style.durX > 1 ? "Take it slower." : "Faster!";
            }
        }
        if (!Double.isNaN(style.voicedMax)) {
            // With a ceiling of 0.35, a voiced fraction of 0.5 earns 0.5 and 0.7 earns 0.
            double part = take.voiced <= style.voicedMax ? 1
                : take.voiced <= style.voicedMax + 0.25 ? 0.5 : 0;
            sum += part;
            count++;
            if (part < weakest) {
                weakest = part;
                tip = "Breathier: no voice, just air.";
            }
        }
        // Points are the mean of the enabled parts times 100; if every metric was skipped, count
        // is 0 and the take scores 0.
        int points = count == 0 ? 0 : (int) Math.round(sum * 100 / count);
        // When no part fell below 0.85, the tip is overwritten back to "Spot on." even if a weaker
        // metric had set another.
        if (weakest >= 0.85) tip = "Spot on.";
        return new Score(points, tip);
    }
}
