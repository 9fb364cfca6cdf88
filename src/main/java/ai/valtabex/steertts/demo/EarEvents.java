package ai.valtabex.steertts.demo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** Edge events from the per-utterance feature block (ear.seg/ear.u/ear.quiet). */
final class EarEvents {
  /**
   * Quiet-stretch thresholds in seconds. Each is reported at most once per stretch and in this
   * order, and a committed segment restarts the sequence.
   */
  static final double[] QUIET_MARKS = {5.0, 20.0, 60.0, 300.0};

  private Double onsetAt = null;          // onset time (s) of the segment in progress
  private double quietFrom;               // epoch for ear.quiet stretches
  private Double prevEnd = null;          // end of the previous segment (overlap marking)
  private int marks = 0;

  public EarEvents(double quietFrom) {
    this.quietFrom = quietFrom;
  }

  /** A scheduled ear.* row: kind + fields + logical clock time. */
  public static final class Row {
    final String kind;
    final Map<String, Object> fields;
    final double t;

    public Row(String kind, Map<String, Object> fields, double t) {
      this.kind = kind;
      this.fields = fields;
      this.t = t;
    }
  }

  /** Forgets the onset of the segment in progress. */
  public void gateReset() {
    onsetAt = null;
  }

  /** Turn gate events into ear.seg/u/quiet rows; `now` is the current logical time. */
  public List<Row> rows(List<SpeechGate.Event> events, SpeechGate gate, double now) {
    List<Row> out = new ArrayList<>(2);
    for (SpeechGate.Event ev : events) {
      if (ev.kind == 0) { // onset detected
        onsetAt = now - 0.2; // onset is taken as 0.2 s before detection
        TreeMap<String, Object> fields = new TreeMap<>();
        fields.put("on", Boolean.TRUE);
        out.add(new Row("ear.seg", fields, now));
      } else if (ev.kind == 1) { // segment committed
        // lastTail is counted in samples at 16 kHz, so a 3200-sample tail puts the end 0.2 s
        // before now.
        double end = now - gate.lastTail / 16000.0;
        // With no recorded onset, the onset is estimated from the committed length minus the
        // pre-roll. For example, 32000 samples with a 4800-sample pre-roll gives now - 1.7 s.
        double onset = onsetAt != null ? onsetAt : now - ((ev.pcm.length - gate.lastPreRoll) / 16000.0);
        EarFeatures.Measure m = EarFeatures.measure(ev.pcm, gate.lastPreRoll, gate.lastTail, gate.floorLevel());
        double prev = prevEnd != null ? prevEnd : quietFrom;
        // Clamped to 0..3600 s, so an overlapping segment or a stale epoch never yields a negative
        // or unbounded gap.
        double quietBefore = Math.min(3600.0, Math.max(0.0, onset - prev));
        TreeMap<String, Object> on = new TreeMap<>();
        on.put("on", Boolean.FALSE);
        on.put("dur", r3(end - onset));
        out.add(new Row("ear.seg", on, now));
        TreeMap<String, Object> f = new TreeMap<>();
        f.put("start", r3(onset));
        f.put("end", r3(end));
        f.put("rms_db", EarFeatures.round(m.rmsDb, 10));
        f.put("snr_db", EarFeatures.round(m.snrDb, 10));
        f.put("f0_med", EarFeatures.round(m.f0Med, 10));
        f.put("f0_iqr", EarFeatures.round(m.f0Iqr, 10));
        f.put("voiced", EarFeatures.round(m.voiced, 100));
        f.put("rate", EarFeatures.round(m.rate, 10));
        f.put("quiet_before_s", r3(quietBefore));
        // Never true for the first segment, because no previous end exists yet.
        f.put("overlap", prevEnd != null && (onset - prevEnd) < 1.0);
        f.put("clip", m.clip);
        out.add(new Row("ear.u", f, now));
        prevEnd = end;
        quietFrom = end;
        marks = 0;
        onsetAt = null;
      }
    }
    // At most one quiet mark per call, and none while a segment is in progress. A long silence
    // spread over several calls emits its marks one call at a time.
    if (onsetAt == null
        && marks < QUIET_MARKS.length
        && now - quietFrom >= QUIET_MARKS[marks]) {
      TreeMap<String, Object> f = new TreeMap<>();
      f.put("s", QUIET_MARKS[marks]);
      out.add(new Row("ear.quiet", f, now));
      marks++;
    }
    return out;
  }

  /**
   * Rounds half away from zero to 3 decimals, symmetric in sign. Zero stays zero because signum(0)
   * is 0.
   */
  public static double r3(double v) {
    double sign = Math.signum(v);
    return sign * (Math.floor(Math.abs(v * 1000) + 0.5)) / 1000;
  }
}
