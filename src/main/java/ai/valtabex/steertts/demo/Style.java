/*
 * Holds one voice style (an emotion tag, steering values, a pace, a preset name and flags) and
 * moves it between memory and a JSON file in the app's files directory. fromJson and load rebuild
 * a style, clamping each steering value to ±LIMIT and pace to [MIN_PACE, MAX_PACE], while toJson
 * and save write the same keys back, so the two sides must keep matching key names. applyPreset
 * resets the instance and then takes its values from preset, which builds on a copy of this style;
 * ctrl and tagOrNull render the result for callers.
 */
package ai.valtabex.steertts.demo;

import java.util.Arrays;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/** Voice style settings: tag, steering controls, pace and preset. */
final class Style {
  /**
   * preset also handles Warm, Serious and Natural; an unlisted name matches no case and changes
   * nothing.
   */
  static final String[] PRESETS = { "Happy", "Whisper", "Excited", "Sad", "Calm" };
  static final String[] STYLES = {
          "Natural", "Calm", "Warm", "Happy", "Excited", "Serious", "Sad", "Whisper" };
  /**
   * Pace range enforced by fromJson; a stored 2.0 loads as 1.60.
   */
  static final float MIN_PACE = 0.70f, MAX_PACE = 1.60f, DEFAULT_PACE = 1.10f;
  static final float LIMIT = 3f;

  String tag = "none", voice;
  /**
   * Parallel to SteerTTS.CONTROLS: index i holds the value of the control named at that index.
   */
  final float[] controlValues = new float[SteerTTS.CONTROLS.length];
  boolean contextual = true;
  float pace = 1.10f;
  String preset = "Natural";
  boolean smooth;
  String reason = "";

  public Style() {}

  /** Clamps one steering value to the allowed range. */
  public static float clamp(float v) {
    return Math.max(-LIMIT, Math.min(LIMIT, v));
  }

  private static java.io.File file(android.content.Context c) {
    return new java.io.File(c.getFilesDir(), "style.json");
  }

  public static Style fromJson(JSONObject o) {
    Style s = new Style();
    // isNull catches the JSONObject.NULL that toJson writes, restoring a null voice.
    s.voice = o.isNull("voice") ? null : o.optString("voice", null);
    s.tag = o.optString("tag", "none");
    var z = o.optJSONArray("z");
    // A missing or short z leaves the remaining controls at 0; extra entries are ignored.
    for (int i = 0; z != null && i < Math.min(z.length(), s.controlValues.length); i++)
      s.controlValues[i] = clamp((float) z.optDouble(i, 0));
    s.contextual = o.optBoolean("contextual", true);
    s.pace = Math.max(MIN_PACE, Math.min(MAX_PACE, (float) o.optDouble("pace", 1.1)));
    s.preset = o.optString("preset", "Natural");
    s.smooth = o.optBoolean("smooth", false);
    s.reason = o.optString("reason", "");
    return s;
  }

  public static Style load(android.content.Context c) {
    try (var in = new java.io.FileInputStream(file(c))) {
      return fromJson(new JSONObject(new String(in.readAllBytes())));
    } catch (Exception _e) {
      return new Style();
    }
  }

  /** Adds an offset to the named control, clamped to the allowed range. */
  public void add(String name, float value) {
    // Unknown names change nothing; e.g. rate 2.8 plus 0.4 clamps to 3.0.
    for (int i = 0; i < controlValues.length; i++)
      if (SteerTTS.CONTROLS[i].equals(name)) controlValues[i] = clamp(controlValues[i] + value);
  }

  /** Applies a named preset by replacing controls. */
  public void applyPreset(String name) {
    // preset copies this instance, so resetting first makes presets start from neutral rather than
    // stacking on earlier offsets.
    Arrays.fill(controlValues, 0);
    tag = "none";
    var s = preset(name);
    tag = s.tag;
    System.arraycopy(s.controlValues, 0, controlValues, 0, controlValues.length);
    preset = name;
  }

  public Style copy() {
    var s = new Style();
    s.voice = voice;
    s.tag = tag;
    System.arraycopy(controlValues, 0, s.controlValues, 0, controlValues.length);
    s.contextual = contextual;
    s.pace = pace;
    s.preset = preset;
    s.smooth = smooth;
    s.reason = reason;
    return s;
  }

  /** Formats active non-zero style controls as comma-separated name=value pairs. */
  public String ctrl() {
    var parts = new StringBuilder();
    // Magnitudes under 0.05 count as inactive; the US locale keeps dot decimals, e.g.
    // rate=0.40,loud=-0.80; if none is active the result is null.
    for (int i = 0; i < controlValues.length; i++) if (Math.abs(controlValues[i]) >= .05f)
      parts.append(parts.length() > 0 ? "," : "")
              .append(SteerTTS.CONTROLS[i])
              .append('=')
              .append(String.format(Locale.US, "%.2f", controlValues[i]));
    return parts.length() > 0 ? parts.toString() : null;
  }

  /** Built-in deterministic voice preset definitions. */
  public Style preset(String name) {
    var s = copy();
    switch (name) {
      case "Happy" -> { s.tag = "happiness"; s.add("f0_iqr", 1.3f); s.add("f0_med", .7f); s.add("rate", .4f); s.add("tilt", .5f); }
      case "Whisper" -> s.tag = "whisper";
      case "Excited" -> { s.tag = "excited"; s.add("rate", .9f); s.add("loud", 1.1f); s.add("f0_iqr", 1.6f); s.add("f0_med", 1f); }
      case "Sad" -> { s.tag = "sadness"; s.add("rate", -.8f); s.add("f0_med", -.9f); s.add("f0_iqr", -.9f); s.add("loud", -.8f); }
      case "Calm" -> { s.tag = "serenity"; s.add("rate", -.4f); s.add("f0_iqr", -.6f); s.add("loud", -.4f); }
      case "Warm" -> { s.tag = "contentment"; s.add("f0_iqr", .6f); s.add("h1h2", .6f); s.add("rate", -.2f); }
      case "Serious" -> { s.tag = "confidence"; s.add("f0_med", -.6f); s.add("f0_iqr", -.5f); s.add("loud", .4f); s.add("f0_end", -.8f); }
      case "Natural" -> s.tag = "none";
      default -> { }
    }
    s.contextual = false;
    // E.g. "happy: happiness + controls", or "natural: controls" when the tag is none.
    s.reason = name.toLowerCase(Locale.ROOT) + ": " + (s.tag.equals("none") ? "" : s.tag + " + ") + "controls";
    return s;
  }

  /** Persists style JSON atomically via a temporary file rename. */
  public void save(android.content.Context c) {
    var tmp = new java.io.File(c.getFilesDir(), "style.json.tmp");
    // A failed write returns before the rename, so the previous style.json is left untouched.
    try (var out = new java.io.FileOutputStream(tmp)) {
      out.write(toJson().toString().getBytes());
    } catch (Exception _e) {
      return;
    }
    tmp.renameTo(file(c));
  }

  public String tagOrNull() {
    return tag == null || tag.equals("none") ? null : tag;
  }

  public JSONObject toJson() {
    try {
      var o = new JSONObject();
      o.put("voice", voice == null ? JSONObject.NULL : voice);
      o.put("tag", tag);
      var z = new JSONArray();
      for (float v : controlValues) z.put((double) v);
      o.put("z", z);
      o.put("contextual", contextual);
      o.put("pace", (double) pace);
      o.put("preset", preset);
      o.put("smooth", smooth);
      o.put("reason", reason);
      return o;
    } catch (Exception _e) {
      throw new IllegalStateException(_e);
    }
  }
}
