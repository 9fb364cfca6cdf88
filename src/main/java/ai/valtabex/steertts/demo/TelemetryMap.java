/*
 * Turns raw device readings into short labels or levels: idle time, ringer and do-not-disturb
 * codes, package names, network flags, audio output types, thermal status, accelerometer
 * magnitudes and notification removal codes. Every method is static and reads only its arguments,
 * so calls can come in any order. out(int[]) ranks the per-device results of out(int), route hands
 * command names to macCmd, and callSpeaker compares against the BUILTIN_SPEAKER constant.
 */
package ai.valtabex.steertts.demo;

import java.util.Locale;

/** Pure telemetry-to-label rules with no Android dependencies. */
final class TelemetryMap {
  private TelemetryMap() {}

  /**
   * E.g. 45 s gives 1; 300 s and more give 3.
   */
  public static int idleLevel(double idleSeconds) {
    return idleSeconds < 30 ? 0 : idleSeconds < 120 ? 1 : idleSeconds < 300 ? 2 : 3;
  }

  public static String ringer(int mode) {
    return mode == 0 ? "silent" : mode == 1 ? "vibrate" : "normal";
  }

  public static String dndFilter(int filter) {
    return filter == 1 ? "all" : filter == 2 ? "priority" : filter == 3 ? "none"
            : filter == 4 ? "alarms" : "unknown";
  }

  public static boolean dnd(int filter) {
    // Filters above 1 count as active; 1 and 0 do not.
    return filter > 1;
  }

  public static String appCategory(int tag, String packageName) {
    // Package checks run before the tag, in this order, so the first match wins; e.g.
    // com.android.mms is chat.
    var p = packageName == null ? "" : packageName.toLowerCase(Locale.ROOT);
    if (p.startsWith("ai.valtabex.steertts")) return "steer";
    if (p.contains("whatsapp") || p.contains("messaging") || p.contains("slack")
        || p.contains("telegram") || p.contains("signal") || p.contains("discord")
        || p.contains("messenger") || p.endsWith(".mms") || p.contains("teams")) return "chat";
    if (p.contains("chrome") || p.contains("firefox") || p.contains("browser")
        || p.contains("opera") || p.contains("duckduckgo")) return "browser";
    if (p.startsWith("com.google.android.gm") || p.contains("mail") || p.contains("outlook"))
      return "mail";
    if (p.contains("dialer") || p.contains("incallui") || p.contains("zoom") || p.contains("meet"))
      return "call";
    if (p.contains("launcher")) return "home";
    if (p.contains("kindle") || p.contains("books") || p.contains("audible") || p.contains("reader"))
      return "reader";
    // Tags 0 to 7 select a category; any other value, negative included, gives other.
    return switch (tag) { case 0 -> "game"; case 1 -> "audio"; case 2 -> "video";
      case 3 -> "image"; case 4 -> "social"; case 5 -> "news"; case 6 -> "maps";
      case 7 -> "productivity"; default -> "other"; };
  }

  public static String netKind(boolean hasNetwork, boolean wifi, boolean cellular, boolean ethernet) {
    // Wi-Fi outranks wired, which outranks cellular, when several flags are set.
    return !hasNetwork ? "none" : wifi ? "wifi" : ethernet ? "wired" : cellular ? "cell" : "other";
  }

  public static String mediaApp(String packageName) {
    switch (packageName == null ? "" : packageName) {
      case "com.spotify.music": return "spotify";
      case "com.google.android.apps.youtube.music": return "ytmusic";
      case "com.google.android.youtube": return "youtube";
      case "com.apple.android.music": return "music";
    }
    // Unlisted packages pass through unchanged; null becomes an empty string.
    return packageName == null ? "" : packageName;
  }

  /**
   * BLE_SPEAKER, HDMI and USB_DEVICE have no case in out and fall to other.
   */
  static final int BUILTIN_SPEAKER = 2, WIRED_HEADSET = 3, WIRED_HEADPHONES = 4,
      BLUETOOTH_SCO = 7, BLUETOOTH_A2DP = 8, HDMI = 9, USB_DEVICE = 11, HEARING_AID = 23,
      USB_HEADSET = 22, BUILTIN_EARPIECE = 1, BLE_HEADSET = 26, BLE_SPEAKER = 27, BLE_BROADCAST = 30;

  public static String out(int type) {
    return switch (type) {
      case BUILTIN_SPEAKER -> "speaker";
      case BUILTIN_EARPIECE -> "speaker";
      case WIRED_HEADSET, WIRED_HEADPHONES, HEARING_AID, USB_HEADSET -> "headphones";
      case BLUETOOTH_SCO, BLUETOOTH_A2DP, BLE_HEADSET, BLE_BROADCAST -> "bluetooth";
      default -> "other"; // HDMI, USB devices and any other output
    };
  }

  /**
   * The first headphones or bluetooth type returns at once; otherwise any other type beats
   * speaker, e.g. [2, 9] gives other.
   */
  public static String out(int[] types) {
    String best = "speaker";
    for (int t : types) {
      String cat = out(t);
      if (cat.equals("headphones") || cat.equals("bluetooth")) return cat;
      if (cat.equals("other")) best = "other";
    }
    return types.length == 0 ? "speaker" : best;
  }

  public static boolean isPrivate(String output) {
    return output.equals("headphones") || output.equals("bluetooth");
  }

  public static String route(String wit, String macCmdName) {
    wit = wit == null ? "" : wit;
    if (wit.startsWith("command: ")) {
      // With no explicit name, the first word after the prefix is used; e.g. "command: SET_VOICE
      // calm" routes to "command: setVoice".
      if (macCmdName == null) macCmdName = wit.substring("command: ".length()).split(" ")[0];
      return "command: " + macCmd(macCmdName);
    }
    if (wit.startsWith("model") || wit.startsWith("assistant")) return "assistant";
    if (wit.equals("answer")) return "answer";
    return wit.isEmpty() ? "nothing: no route" : wit;
  }

  public static String macCmd(String name) {
    if (name == null) return "unknown";
    return switch (name) {
      case "LAST_MESSAGE" -> "lastMessage";
      case "REPEAT_LAST" -> "repeatLast";
      case "CATCH_UP" -> "catchUp";
      case "READ_SELECTION" -> "readSelection";
      case "FIND_BOOK" -> "findBook";
      case "MEDIA" -> "media";
      case "SET_VOICE" -> "setVoice";
      case "MONITOR" -> "monitor";
      case "TIME_LEFT" -> "timeLeft";
      // Unlisted names are lowercased, and an empty one becomes unknown.
      default -> { var s = name.toLowerCase(Locale.ROOT); yield s.isEmpty() ? "unknown" : s; }
    };
  }

  public static Boolean callSpeaker(Integer commDevice, boolean legacySpeakerOn, int sdkInt) {
    // From SDK 31 only the communication device decides; null means unknown, and the legacy flag
    // is ignored.
    if (sdkInt >= 31) return commDevice == null ? null : commDevice == BUILTIN_SPEAKER;
    return legacySpeakerOn;
  }

  public static int thermal(int status) {
    // Status 1–2 gives 1, 3 gives 2, 4 and above give 3.
    return status <= 0 ? 0 : status <= 2 ? 1 : status == 3 ? 2 : 3;
  }

  public static String announce(String reason, boolean priority) {
    // A null reason counts as empty, so it drops.
    return priority ? "speak" : (reason == null ? "" : reason).startsWith("Kept for catch-up") ? "defer" : "drop";
  }

  public static String motion(float[] mag, int n, float sampleRate) {
    if (n < 8) return "unknown";
    // Mean of the first n magnitudes; mag must hold at least n values.
    double m = 0; for (int i = 0; i < n; i++) m += mag[i]; m /= n;
    double v = 0; int cross = 0;
    for (int i = 0; i < n; i++) {
      double d = mag[i] - m; v += d * d;
      if (i > 0 && (mag[i - 1] - m) < 0 && d >= 0) cross++;
    }
    double std = Math.sqrt(v / n);
    // E.g. 4 upward crossings of the mean over 50 samples at 25 Hz give 2 Hz.
    double hz = cross * sampleRate / n;
    if (std < 0.25) return "still";
    // Checks run in order; std 3.0 at 2.0 Hz misses running and lands on walking.
    if (std > 4.0 || (std > 2.0 && hz >= 2.5)) return "running";
    if (std >= 0.8 && hz >= 1.2 && hz <= 2.6) return "walking";
    return "moving";
  }

  public static String removed(int reason) {
    return switch (reason) {
      case 1 -> "click"; case 2 -> "cancel"; case 3 -> "cancel_all";
      case 8 -> "app"; case 9 -> "app"; case 12 -> "group";
      case 18 -> "snooze"; case 19 -> "timeout"; default -> "other";
    };
  }
}
