package ai.valtabex.steertts.demo;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;

import java.util.Locale;

/**
 * How you like your audio, remembered on the phone: rate and loudness offsets learned from your
 * corrections, stored globally and per situation (see {@link Situation}).
 *
 * <p>Each correction is small and it fades: a stored offset loses half its pull every two weeks.
 */
final class Tuning {

  static final float CAP = 0.6f;
  static final float HALF_LIFE_DAYS = 14.0f;
  static final float SHARE = 0.5f;
  final float rate; // clamped to +/-0.6
  final float loud; // clamped to +/-0.6

  /** What you handed back. */
  public enum Signal {
    AGAIN, SLOWER, FASTER, LOUDER, QUIETER
  }

  /** Where you are listening; each keeps its own tuning. */
  public enum Situation {
    HEADPHONES, SPEAKER, CAR, NIGHT
  }

  public Tuning(float rate, float loud) {
    this.rate = rate;
    this.loud = loud;
  }

  /** Headphones, speaker, car or night (see {@link Situation}). */
  public static Situation situation(Context c) {
    // The order decides overlaps: driving wins over night, and night (do not disturb, or 22:00 to
    // 06:59) wins over headphones.
    if (ContextStyler.driving(c)) return Situation.CAR;
    int hour = ContextStyler.hour(c);
    if (AssistantPrefs.doNotDisturb(c) || hour >= 22 || hour < 7) return Situation.NIGHT;
    AudioManager am = c.getSystemService(AudioManager.class);
    return (am != null && AssistantPrefs.privateOutput(am))
        ? Situation.HEADPHONES
        : Situation.SPEAKER;
  }

  private static float clamp(float v) {
    return Math.max(-CAP, Math.min(CAP, v));
  }

  /** Turn a handed-back correction into new taste. AGAIN changes nothing. */
  public static Tuning after(Tuning t, Signal s) {
    float rate = t.rate;
    float loud = t.loud;
    switch (s) {
      case SLOWER:
        rate -= 0.12f;
        break;
      case FASTER:
        rate += 0.12f;
        break;
      case LOUDER:
        loud += 0.12f;
        break;
      case QUIETER:
        loud -= 0.12f;
        break;
      default:
        break;
    }
    return new Tuning(clamp(rate), clamp(loud));
  }

  /** Remember that it was asked for again, and return how often today. */
  public static int againToday(Context c) {
    SharedPreferences p = prefs(c);
    // This is days since the epoch in UTC, so the count restarts at UTC midnight, not local
    // midnight.
    long day = System.currentTimeMillis() / 86_400_000L;
    int n = p.getLong("again_day", -1L) == day ? p.getInt("again_n", 0) + 1 : 1;
    p.edit().putLong("again_day", day).putInt("again_n", n).apply();
    return n;
  }

  /**
   * Reads a spoken reply: talk of speed means slower, talk of volume means louder. Only an answer
   * that clearly says one over the other teaches anything; both or neither give null.
   */
  public static Signal answer(String spoken) {
    String t = spoken.toLowerCase(Locale.ROOT);
    // Only whole words match, so "faster" does not match "fast". Saying it is too fast asks for
    // slower speech, and anything about hearing or volume asks for louder.
    boolean fast = t.matches(".*\\b(fast|quick|slower|speed)\\b.*");
    boolean quiet = t.matches(".*\\b(quiet|soft|louder|hear|volume|low)\\b.*");
    if (fast == quiet) return null;
    return fast ? Signal.SLOWER : Signal.LOUDER;
  }

  /** Both tunings added together, bounded both ways by the cap. */
  public static Tuning combine(Tuning a, Tuning b) {
    // Example: a global rate of 0.5 plus a situation rate of 0.3 gives 0.6, not 0.8.
    return new Tuning(clamp(a.rate + b.rate), clamp(a.loud + b.loud));
  }

  /** Half its pull every two weeks. */
  public static Tuning faded(Tuning t, float daysOld) {
    // Example: after 14 days k is 0.5 and after 28 days it is 0.25, so a rate of 0.4 reads as 0.2
    // and then 0.1.
    float k = (float) Math.pow(0.5, daysOld / 14f);
    return new Tuning(t.rate * k, t.loud * k);
  }

  /** Records a correction in the global and situation tunings and counts the signal. */
  public static Tuning note(Context c, Signal signal) {
    String prefix = situation(c).name() + ".";
    Tuning[] split = split(part(c, ""), part(c, prefix), signal);
    long now = System.currentTimeMillis();
    // The faded values are written back with a fresh timestamp, so the fade restarts from now
    // without counting past days twice.
    prefs(c).edit()
        .putFloat("rate", split[0].rate)
        .putFloat("loud", split[0].loud)
        .putLong("at", now)
        .putFloat(prefix + "rate", split[1].rate)
        .putFloat(prefix + "loud", split[1].loud)
        .putLong(prefix + "at", now)
        .putInt(signal.name(), prefs(c).getInt(signal.name(), 0) + 1)
        .apply();
    return combine(split[0], split[1]);
  }

  /** Half the signal's step goes to the global tuning, half to the situation's. */
  public static Tuning[] split(Tuning base, Tuning situ, Signal signal) {
    // A step from zero is +/-0.12. Each half gets 0.06, so the combined tuning moves by the full
    // 0.12 unless a cap bites.
    Tuning one = after(new Tuning(0f, 0f), signal);
    float spill = 0.5f;
    return new Tuning[] {
      new Tuning(clamp(base.rate + one.rate * spill), clamp(base.loud + one.loud * spill)),
      new Tuning(clamp(situ.rate + one.rate * spill), clamp(situ.loud + one.loud * spill))
    };
  }

  private static Tuning part(Context c, String prefix) {
    SharedPreferences p = prefs(c);
    // A missing timestamp means age 0, and a timestamp in the future is also treated as age 0.
    float age =
        Math.max(
            0f, System.currentTimeMillis() - p.getLong(prefix + "at", System.currentTimeMillis()))
            / 86_400_000f;
    return faded(
        new Tuning(
            p.getFloat(prefix + "rate", 0f), p.getFloat(prefix + "loud", 0f)),
        age);
  }

  /** Global and situation tuning combined. */
  public static Tuning load(Context c) {
    return load(c, situation(c));
  }

  public static Tuning load(Context c, Situation s) {
    return combine(part(c, ""), part(c, s.name() + "."));
  }

  private static SharedPreferences prefs(Context c) {
    return c.getSharedPreferences("tuning", Context.MODE_PRIVATE);
  }
}
