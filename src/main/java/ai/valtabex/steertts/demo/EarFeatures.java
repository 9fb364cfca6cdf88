/*
 * Reduces one committed 16 kHz mono segment to loudness, signal-to-noise, pitch, voicing,
 * syllable-rate and clipping figures. measure trims the pre-roll and tail pads, then feeds the
 * trimmed samples to pitch and syllableRate, while clipping checks the full buffer. pitch and
 * syllableRate each rebuild their own frames from raw samples and share no state, so they can be
 * called in any order. round gives the fixed decimal steps used when these values are logged.
 */
package ai.valtabex.steertts.demo;

import java.util.Arrays;

/** Per-utterance feature block on the committed audio. */
final class EarFeatures {
  private EarFeatures() {}

  /**
   * Filled only by measure; f0Med, f0Iqr and voiced stay 0 when pitch finds no usable frames.
   */
  public static final class Measure {
    float rmsDb;
    float snrDb;
    float f0Med;
    float f0Iqr;
    float voiced; // voiced-frame ratio
    float rate;   // syllable peaks per second
    boolean clip;
  }

  /** 16 kHz float mono PCM -> measurements; bounds exclude the context pads. */
  public static Measure measure(float[] pcm, int preRollSamples, int tailSamples, float noiseFloor) {
    int start = Math.min(Math.max(0, preRollSamples), pcm.length);
    int end = Math.max(start, pcm.length - Math.max(0, tailSamples));
    // Trimmed spans under 1600 samples (0.1 s) fall back to the whole buffer, so very short
    // segments are still measured.
    float[] bounded = end - start >= 1600 ? Arrays.copyOfRange(pcm, start, end) : pcm;
    float energy = 0;
    for (float v : bounded) {
      energy += v * v;
    }
    float rms = (float) Math.sqrt(energy / Math.max(1, bounded.length));
    Measure m = new Measure();
    // The 1e-6 floor keeps silence finite: an all-zero span gives -120 dB instead of negative
    // infinity.
    m.rmsDb = 20 * log10f(Math.max(rms, 1e-6f));
    // A zero noise floor is treated as 1e-4, so snrDb stays finite.
    m.snrDb = 20 * log10f(Math.max(rms, 1e-6f) / Math.max(noiseFloor, 1e-4f));
    float[] f0 = pitch(bounded);
    m.f0Med = f0[0];
    m.f0Iqr = f0[1];
    m.voiced = f0[2];
    m.rate = syllableRate(bounded);
    m.clip = clipping(pcm); // whole field, bounds included
    return m;
  }

  public static float log10f(float x) {
    return (float) Math.log10(x);
  }

  /** Lowest-lag NORMALIZED-acf peak -> {f0_hz_med, f0_hz_iqr, voiced_ratio}. */
  public static float[] pitch(float[] pcm) {
    int sr = 8000; // effective rate after the 2:1 decimation below
    int frame = 320;
    int hop = 160;
    int lagMin = 16; // 500 Hz
    int lagMax = 114; // ~70 Hz
    // Adjacent sample pairs are averaged, halving the rate to 8 kHz; below 640 input samples no
    // full 320-sample frame fits.
    int n = pcm.length / 2;
    if (n < frame) {
      return new float[] {0, 0, 0};
    }
    float mean2 = 0;
    float[] mono = new float[n];
    for (int i = 0; i < n; i++) {
      mono[i] = (pcm[2 * i] + pcm[2 * i + 1]) * 0.5f;
      mean2 += mono[i] * mono[i];
    }
    // Frames carrying under a quarter of this average energy are skipped as unvoiced, but they
    // still count toward totalFrames.
    float noise2 = mean2 / n * frame; // mean per-frame energy
    float[] f0s = new float[n / hop + 1];
    int k = 0;
    int totalFrames = 0;
    // Each frame needs lagMax extra samples after it so every lag compares in-bounds data.
    for (int start = 0; start + lagMax + frame <= n; start += hop) {
      totalFrames++;
      float e = 0;
      for (int i = 0; i < frame; i++) {
        e += mono[start + i] * mono[start + i];
      }
      if (!(e >= 0.25f * noise2 && e > 0)) {
        continue;
      }
      float best = 0;
      int bestLag = 0;
      float[] acf = new float[lagMax + 1];
      for (int lag = lagMin; lag <= lagMax; lag++) {
        float acc = 0;
        float e2 = 0;
        for (int i = 0; i < frame; i++) {
          acc += mono[start + i] * mono[start + lag + i];
          e2 += mono[start + lag + i] * mono[start + lag + i];
        }
        // Normalizing by both windows' energy bounds r to [-1, 1], so the 0.5 and 0.85 thresholds
        // do not depend on loudness.
        float r = acc / Math.max(1e-12f, (float) Math.sqrt(e * e2));
        acf[lag] = r;
        if (r > best) {
          best = r;
        }
      }
      if (best >= 0.5f) {
        // Takes the first local maximum within 85% of the best, preferring the shortest period
        // over its multiples; lag 40 gives 8000/40 = 200 Hz.
        for (int lag = lagMin + 1; lag < lagMax; lag++) {
          if (acf[lag] >= 0.85f * best && acf[lag] >= acf[lag - 1] && acf[lag] >= acf[lag + 1]) {
            bestLag = lag;
            break;
          }
        }
      }
      if (bestLag > 0) {
        f0s[k] = (float) sr / bestLag;
        k++;
      }
    }
    if (k == 0) {
      return new float[] {0, 0, 0};
    }
    float[] voiced = Arrays.copyOf(f0s, k);
    Arrays.sort(voiced);
    float med = quantile(voiced, 0.50f);
    float iqr = quantile(voiced, 0.75f) - quantile(voiced, 0.25f);
    return new float[] {med, iqr, (float) k / Math.max(1, totalFrames)};
  }

  private static float quantile(float[] sorted, float q) {
    // Nearest-rank with rounding: 5 sorted values and q = 0.25 give index (int)(1.0 + 0.5) = 1.
    int idx = (int) (q * (sorted.length - 1) + 0.5f);
    return sorted[Math.min(sorted.length - 1, idx)];
  }

  /** More than 0.5% of samples at >= 99.5% of the peak, OR more than 0.1% at |x| >= 0.99. */
  public static boolean clipping(float[] pcm) {
    // Buffers under 1600 samples and peaks below 0.05 never report clipping.
    if (pcm.length < 1600) {
      return false;
    }
    float max = 0;
    for (float v : pcm) {
      max = Math.max(max, Math.abs(v));
    }
    if (max < 0.05f) {
      return false;
    }
    int atMax = 0;
    int inHalf = 0;
    for (float v : pcm) {
      float a = Math.abs(v);
      if (a >= max * 0.995f) {
        atMax++;
      }
      if (a >= 0.99f) {
        inHalf++;
      }
    }
    // Either test alone is enough: relative flat-topping near the buffer's own peak, or absolute
    // samples at full scale.
    return (double) atMax / pcm.length > 0.005 || (double) inHalf / pcm.length > 0.001;
  }

  /**
   * Syllable-peak rate: RMS envelope (10 ms frames) smoothed over 5 frames; a new peak counts when
   * it is >= 100 ms after the last one and the envelope dipped below 80% in between.
   */
  public static float syllableRate(float[] pcm) {
    // 160 samples is 10 ms at 16 kHz, so 10 frames are the 100 ms peak spacing.
    int hop = 160;
    int frames = pcm.length / hop;
    if (frames < 10) {
      return 0;
    }
    float[] env = new float[frames];
    for (int f = 0; f < frames; f++) {
      float acc = 0;
      for (int i = 0; i < hop; i++) {
        float v = pcm[f * hop + i];
        acc += v * v;
      }
      env[f] = (float) Math.sqrt(acc / hop);
    }
    float[] smooth = new float[frames];
    for (int f = 0; f < frames; f++) {
      float acc = 0;
      int c = 0;
      for (int d = -2; d <= 2; d++) {
        int i = f + d;
        if (i >= 0 && i < frames) {
          acc += env[i];
          c++;
        }
      }
      // Edge frames average over fewer neighbours because c counts only in-range indices.
      smooth[f] = acc / c;
    }
    float globalMax = 0;
    for (float v : smooth) {
      if (v > globalMax) {
        globalMax = v;
      }
    }
    if (globalMax <= 0) {
      return 0;
    }
    int peaks = 0;
    int lastPeak = -100;
    float lastPeakVal = 0;
    float lastValley = Float.MAX_VALUE;
    for (int f = 1; f < frames - 1; f++) {
      lastValley = Math.min(lastValley, smooth[f]);
      if (smooth[f] >= smooth[f - 1]
          && smooth[f] > smooth[f + 1]
          && smooth[f] >= 0.3f * globalMax) {
        if (peaks == 0
            || ((f - lastPeak) >= 10 && lastValley <= Math.min(lastPeakVal, smooth[f]) * 0.8f)) {
          peaks++;
          lastPeak = f;
          lastPeakVal = smooth[f];
          lastValley = lastPeakVal;
        } else if (smooth[f] > lastPeakVal && (f - lastPeak) < 10) {
          lastPeak = f;
          lastPeakVal = smooth[f];
          lastValley = lastPeakVal;
        }
      }
    }
    // The rate divides by the whole buffer length, including any leading or trailing silence.
    float seconds = pcm.length / 16000f;
    return peaks / seconds;
  }

  /** Round-half-away-from-zero to a multiple of 1/places. */
  public static double round(float v, double places) {
    // Example: 12.34f with places 10 gives 123.4, floored after +0.5 to 123, so 12.3; -0.25 gives
    // -0.3.
    double x = v * places;
    double sign = Math.signum(x);
    return sign * Math.floor(Math.abs(x) + 0.5) / places;
  }
}
