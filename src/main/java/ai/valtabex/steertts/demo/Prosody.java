package ai.valtabex.steertts.demo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The shape of a voice, from the audio alone: how loud, how high, how much the pitch moves, and
 * how much of it is voice.
 */
final class Prosody {
  private Prosody() {}

  /**
   * One reading of a clip.
   *
   * @param loudnessDb mean level of the louder half of the speaking frames, in dB
   * @param pitchSt    median pitch, in semitones above 100 Hz (100 Hz is 0, 200 Hz is 12)
   * @param rangeSt    the spread of pitch between the 10th and 90th percentiles, in semitones
   * @param voiced     fraction of the speaking frames that held a pitch at all
   * @param speechSec  span from first to last speaking frame, in seconds
   * @param speechFrames 10 ms steps whose frame was loud enough to count as speech
   */
  public static final class Features {
    final double loudnessDb;
    final double pitchSt;
    final double rangeSt;
    final double voiced;
    final double speechSec;
    final int speechFrames;

    public Features(double loudnessDb, double pitchSt, double rangeSt, double voiced,
        double speechSec, int speechFrames) {
      this.loudnessDb = loudnessDb;
      this.pitchSt = pitchSt;
      this.rangeSt = rangeSt;
      this.voiced = voiced;
      this.speechSec = speechSec;
      this.speechFrames = speechFrames;
    }

    /**
     * Enough speech in the clip to keep.
     */
    public boolean heardSpeech() {
      // 15 frames, at a 10 ms step.
      return speechFrames >= 15;
    }

    @Override
    public String toString() {
      return String.format(Locale.ROOT, "loud %.1f dB, pitch %.1f st, range %.1f st, voiced %.2f, %.2f s",
          loudnessDb, pitchSt, rangeSt, voiced, speechSec);
    }
  }

  /** Measures {@code samples} (mono floats at {@code rate} Hz); pitch is NaN when no voice is found. */
  public static Features measure(float[] samples, int rate) {
    // 30 ms frames every 10 ms. At 16000 Hz: frame 480, hop 160, and one second gives 1 + 15520 /
    // 160 = 98 frames.
    int frame = rate * 30 / 1000;
    int hop = rate / 100;
    int frames = samples.length < frame ? 0 : 1 + (samples.length - frame) / hop;
    double[] level = new double[frames];
    double peak = -Double.MAX_VALUE;
    double quiet = Double.MAX_VALUE;
    for (int f = 0; f < frames; f++) {
      double ss = 0;
      for (int i = 0; i < frame; i++) {
        double s = samples[f * hop + i];
        ss += s * s;
      }
      // Mean power in dB. The 1e-12 keeps silence finite at -120 dB instead of log(0).
      level[f] = 10 * Math.log10(ss / frame + 1e-12);
      peak = Math.max(peak, level[f]);
      quiet = Math.min(quiet, level[f]);
    }
    if (frames == 0) return new Features(-120.0, Double.NaN, 0, 0, 0, 0);

    // Speech is the frames near the loudest. The gate starts above the quiet floor of the clip
    // and is never more than 35 dB under the peak.
    double[] sorted = level.clone();
    Arrays.sort(sorted);
    double floor = sorted[Math.min(frames - 1, frames / 10)]; // the quiet 10% of the clip
    // Example: floor -70 and peak -10 give max(-61, max(-45, -62)) = -45. When floor + 9 is above
    // the peak, no frame passes the gate.
    double gate = Math.max(floor + 9, Math.max(peak - 35, -62)); // 9 dB over the floor, <=35 below peak, >=-62

    List<Double> speech = new ArrayList<>();
    List<Double> f0 = new ArrayList<>();
    int first = -1, last = -1, spoken = 0;
    for (int f = 0; f < frames; f++) {
      if (level[f] < gate) continue;
      spoken++;
      if (first < 0) first = f;
      last = f;
      speech.add(level[f]);
      double hz = pitch(samples, f * hop, frame, rate);
      // Semitones above 100 Hz: 12 * log2(hz / 100).
      if (hz > 0) f0.add(12 * Math.log(hz / 100) / Math.log(2));
    }
    // Nothing passed the gate: loudness falls back to the peak frame.
    if (spoken == 0) return new Features(peak, Double.NaN, 0, 0, 0, 0);

    // The loudest half of the speech rather than all of it: an utterance that breathed before it
    // spoke is not softer for the breath.
    Collections.sort(speech);
    double loudness = 0;
    int top = speech.size() / 2;
    for (int i = top; i < speech.size(); i++) loudness += speech.get(i);
    // With one speaking frame, top is 0 and that frame is the whole mean.
    loudness /= Math.max(1, speech.size() - top);

    double median = Double.NaN, range = 0;
    if (!f0.isEmpty()) {
      Collections.sort(f0);
      median = pct(f0, 0.5);
      range = pct(f0, 0.9) - pct(f0, 0.1);
    }
    // The span counts every frame from first to last speech, including quiet ones between them.
    return new Features(loudness, median, range, (double) f0.size() / spoken,
        (double) ((last - first + 1) * hop) / rate, spoken);
  }

  private static double pct(List<Double> sorted, double p) {
    // Nearest-rank percentile: with 10 values, p = 0.9 picks index round(8.1) = 8.
    return sorted.get((int) Math.min(sorted.size() - 1, Math.round(p * (sorted.size() - 1))));
  }

  /** Autocorrelation pitch for one frame, in Hz; 0 when the frame holds no pitch. */
  public static double pitch(float[] x, int start, int frame, int rate) {
    int lag0 = rate / 500; // 500 Hz: the highest pitch looked for
    // At 16000 Hz, lags run from 32 to 228 samples. The cap at frame - 1 keeps every lag inside
    // the frame.
    int lag1 = Math.min(frame - 1, rate / 70); // 70 Hz: down below most voices
    double mean = 0;
    for (int i = 0; i < frame; i++) mean += x[start + i];
    // The frame mean is taken out so a DC offset does not read as correlation at every lag.
    mean /= frame;
    double energy = 0;
    for (int i = 0; i < frame; i++) {
      double d = x[start + i] - mean;
      energy += d * d;
    }
    if (energy < 1e-9) return 0; // a silent frame has no pitch to take
    double best = 0;
    int bestLag = 0;
    // Sized past lag1 so r[lag + 1] below stays in bounds.
    double[] r = new double[lag1 + 2];
    for (int lag = lag0; lag <= lag1; lag++) {
      double num = 0, e1 = 0, e2 = 0;
      for (int i = 0; i + lag < frame; i++) {
        double a = x[start + i] - mean, b = x[start + i + lag] - mean;
        num += a * b;
        e1 += a * a;
        e2 += b * b;
      }
      // Normalised to between -1 and 1, so the 0.55 threshold does not depend on level.
      r[lag] = num / Math.sqrt(e1 * e2 + 1e-12);
      if (r[lag] > best) {
        best = r[lag];
        bestLag = lag;
      }
    }
    // best starts at 0, so a frame with no positive correlation keeps bestLag 0 and has no pitch.
    if (best < 0.55 || bestLag == 0) return 0;
    // Prefer the shortest lag whose local peak comes within 90% of the best.
    for (int lag = lag0; lag < bestLag; lag++) {
      if (r[lag] > 0.9 * best && r[lag] >= r[Math.max(lag0, lag - 1)] && r[lag] >= r[lag + 1]) {
        bestLag = lag;
        break;
      }
    }
    // At 16000 Hz, lag 160 is 100 Hz.
    return (double) rate / bestLag;
  }
}
