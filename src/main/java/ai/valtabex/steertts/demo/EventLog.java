package ai.valtabex.steertts.demo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.LongSupplier;

/**
 * Append-only redacted interaction log: one JSON object per line, rotated once a log file reaches
 * the rotation size, retention capped by file count and by total bytes. Every field passes through a
 * denylist (PCM, locations, contact data, and free-text fields of notifications) before it is
 * written, and t is seconds since the log was opened, in millisecond steps.
 *
 * <p>Writes go to one background thread when async, so the caller never blocks on disk; with a null
 * directory the log is tap-only. The in-process {@link #tap} consumer receives every redacted line.
 */
final class EventLog {
  static final int SCHEMA = 2;
  static final String PLATFORM = "android";
  /**
   * Longer strings are truncated to MAX_STRING. Primitive arrays and collections longer than
   * MAX_ARRAY are dropped whole.
   */
  static final int MAX_STRING = 400;
  static final int MAX_ARRAY = 64;

  /** Process-wide tap; sees each redacted line. */
  static volatile Consumer<String> tap;

  // Redaction policy: free-text fields of notification-like events are never written; their kinds
  // and other fields still are.
  static final Set<String> NOTIFY_KINDS =
      new HashSet<>(Arrays.asList("sys.notify", "sys.notify_rm", "rule.announce"));
  static final Set<String> WORD_FIELDS =
      new HashSet<>(Arrays.asList(
          "title", "body", "text", "ticker", "who", "person", "sender", "subtext",
          "big_text", "lines", "summary", "conversation", "reply", "title_h", "body_h"));
  static final Set<String> NEVER =
      new HashSet<>(Arrays.asList(
          "audio", "pcm", "samples", "wav",           // owner voice never persisted
          "artist", "title_raw",                      // raw now-playing metadata
          "url", "ssid", "lat", "lon",                // network names, exact location
          "location", "email", "phone", "number", "contact"));

  private final LongSupplier nanos;
  private final long t0; // event clock anchor (monotonic ns)
  private final Map<String, Object> openFields; // stamped into every rotated file's log.open
  final File dir; // null = tap-only
  final long rotateBytes;
  final int keepFiles;
  final long capBytes;
  private final String stamp;

  private OutputStream out = null;
  private File current = null;
  private int part = 0;
  private long written = 0;
  private final ExecutorService writer; // null when synchronous
  private volatile boolean closed = false;

  /**
   * @param rotateBytes soft per-file rotation size
   * @param keepFiles / @param capBytes retention caps (oldest whole files drop first)
   * @param async false = synchronous writes
   */
  public EventLog(
      File dir,
      Map<String, Object> openFields,
      long rotateBytes,
      int keepFiles,
      long capBytes,
      LongSupplier nanoClock,
      boolean async) {
    this.dir = dir;
    this.rotateBytes = rotateBytes;
    // At least one file is always kept, so the file being written is never the only candidate for
    // deletion.
    this.keepFiles = Math.max(1, keepFiles);
    this.capBytes = capBytes;
    this.nanos = nanoClock;
    this.t0 = nanoClock.getAsLong();
    this.openFields =
        openFields == null ? new TreeMap<>() : new TreeMap<String, Object>(openFields);
    // UTC with Locale.US keeps the stamp ASCII and zone-independent, which files() relies on for
    // ordering.
    DateFormat fmt = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US);
    fmt.setTimeZone(TimeZone.getTimeZone("UTC"));
    this.stamp = fmt.format(new Date());
    this.writer = async ? Executors.newSingleThreadExecutor(EventLog::newWorkerThread) : null;
    if (dir != null) dir.mkdirs();
  }

  /** 32-bit FNV-1a over the UTF-8 bytes. */
  public static long hash(String text) {
    long h = 0x811c9dc5L;
    for (byte b : text.getBytes(StandardCharsets.UTF_8)) {
      // & 0xFF stops sign extension of bytes above 0x7F. The mask keeps the result a non-negative
      // 32-bit value, and the multiply cannot overflow a long because h < 2^32.
      h = (h ^ (b & 0xFF)) * 0x01000193L & 0xFFFFFFFFL;
    }
    return h;
  }

  /** Minimal JSON encoder for the scalar/collection shapes log lines hold; map keys are sorted. */
  public static String json(Object value) {
    StringBuilder b = new StringBuilder();
    put(b, value);
    return b.toString();
  }

  private static void put(StringBuilder b, Object v) {
    if (v == null) {
      b.append("null");
    } else if (v instanceof String) {
      str(b, (String) v);
    } else if (v instanceof Boolean) {
      b.append(v);
    } else if (v instanceof Double || v instanceof Float) {
      double d = ((Number) v).doubleValue();
      if (Double.isNaN(d) || Double.isInfinite(d)) {
        b.append("null"); // JSON has no NaN/Infinity
      } else if (d == Math.rint(d) && Math.abs(d) < 1e15) {
        b.append((long) d);
      } else {
        // Exponent forms become plain decimals
        b.append(BigDecimalFormat.format(d));
      }
    } else if (v instanceof Number) {
      b.append(v);
    } else if (v instanceof Map) {
      // Sorted keys for deterministic output
      TreeMap<String, Object> sorted = new TreeMap<>();
      for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
        // Entries with null values are omitted, so their keys never appear in the output.
        if (e.getValue() != null) sorted.put(String.valueOf(e.getKey()), e.getValue());
      }
      b.append('{');
      boolean first = true;
      for (Map.Entry<String, Object> e : sorted.entrySet()) {
        if (!first) b.append(',');
        str(b, e.getKey());
        b.append(':');
        put(b, e.getValue());
        first = false;
      }
      b.append('}');
    } else if (v instanceof Collection) {
      b.append('[');
      boolean first = true;
      for (Object item : (Collection<?>) v) {
        if (!first) b.append(',');
        put(b, item);
        first = false;
      }
      b.append(']');
    } else if (v.getClass().isArray()) {
      int n = Array.getLength(v);
      b.append('[');
      for (int i = 0; i < n; i++) {
        if (i > 0) b.append(',');
        put(b, Array.get(v, i));
      }
      b.append(']');
    } else {
      // Anything else is written as its String.valueOf text, in quotes.
      str(b, String.valueOf(v));
    }
  }

  private static void str(StringBuilder b, String s) {
    b.append('"');
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
        case '"':
          b.append("\\\"");
          break;
        case '\\':
          b.append("\\\\");
          break;
        case '\n':
          b.append("\\n");
          break;
        case '\r':
          b.append("\\r");
          break;
        case '\t':
          b.append("\\t");
          break;
        default:
          if (c < 0x20) {
            b.append(String.format(Locale.US, "\\u%04x", (int) c));
          } else {
            b.append(c);
          }
      }
    }
    b.append('"');
  }

  /** Formats doubles, expanding exponent notation to a plain decimal with 12 significant digits. */
  public static final class BigDecimalFormat {
    private BigDecimalFormat() {}

    public static String format(double d) {
      String s = Double.toString(d);
      // Strings without an exponent pass through unchanged. With one, the value is expanded:
      // 1.0E-5 becomes 0.00001.
      if (!s.contains("E")) return s;
      BigDecimal rounded = new BigDecimal(d).round(new MathContext(12));
      return (rounded.signum() == 0
              ? new BigDecimal(BigInteger.ZERO, 0)
              : rounded.stripTrailingZeros())
          .toPlainString();
    }
  }

  /** Millisecond event clock (3 decimals). */
  public double now() {
    // Nanoseconds since opening are rounded to whole milliseconds, then given in seconds:
    // 1,234,567,890 ns becomes 1235 ms, which is 1.235.
    return Math.round((nanos.getAsLong() - t0) / 1e6) / 1000.0;
  }

  /** Emit one redacted event from key/value pairs; null values are skipped. */
  public void emit(String kind, Object... kv) {
    TreeMap<String, Object> fields = new TreeMap<>();
    // A trailing key with no value is ignored.
    for (int i = 0; i + 1 < kv.length; i += 2) {
      if (kv[i + 1] != null) fields.put(String.valueOf(kv[i]), kv[i + 1]);
    }
    emitMap(kind, fields, now());
  }

  public void emitMap(String kind, Map<String, Object> fields, double t) {
    // After close, or for a null kind, the event is dropped silently, including from the tap.
    if (closed || kind == null) return;
    Map<String, Object> clean = scrub(kind, fields);
    // scrub strips any caller-supplied k and t, so these two always come from here.
    clean.put("k", kind);
    clean.put("t", Math.round(t * 1000.0) / 1000.0);
    String line = json(clean);
    Consumer<String> tapConsumer = tap;
    // The tap runs on the caller's thread before any disk write, and it also runs when dir is
    // null.
    if (tapConsumer != null) tapConsumer.accept(line);
    if (dir == null) return;
    if (writer == null) {
      write(line);
    } else {
      try {
        // Once the writer is shut down, execute throws and the line is lost.
        writer.execute(() -> write(line));
      } catch (Exception ignored) {
        // rejected after close(); the line is dropped
      }
    }
  }

  /** Denylist pass over one event's fields. */
  public static Map<String, Object> scrub(String kind, Map<String, Object> fields) {
    TreeMap<String, Object> out = new TreeMap<>();
    if (fields == null) return out;
    // Any kind starting with sys.notify counts as a notification. steer.say kinds count too,
    // unless about is "voice".
    boolean notifyKind =
        NOTIFY_KINDS.contains(kind)
            || kind.startsWith("sys.notify")
            || (kind.startsWith("steer.say") && !"voice".equals(fields.get("about")));
    for (Map.Entry<String, Object> entry : fields.entrySet()) {
      String key = entry.getKey();
      Object val = entry.getValue();
      if (key == null || val == null || "k".equals(key) || "t".equals(key)) continue;
      if (NEVER.contains(key)) continue;
      if (notifyKind && WORD_FIELDS.contains(key)) continue;
      if (val instanceof byte[] || val instanceof short[] || val instanceof float[]
          || val instanceof double[] || val instanceof int[] || val instanceof long[]
          || val instanceof char[] || val instanceof boolean[]) {
        // Only primitive arrays are length-checked; object arrays pass at any length.
        if (Array.getLength(val) > MAX_ARRAY) continue;
      }
      if (val instanceof Collection && ((Collection<?>) val).size() > MAX_ARRAY) continue;
      if (val instanceof String && ((String) val).length() > MAX_STRING) {
        val = ((String) val).substring(0, MAX_STRING);
      }
      out.put(key, val);
    }
    return out;
  }

  /** Append one line, rotating as needed. */
  private synchronized void write(String line) {
    // Once close() has released the stream, late queued lines are dropped rather than reopening.
    if (closed && out == null) return;
    byte[] bytes = (line + "\n").getBytes(StandardCharsets.UTF_8);
    try {
      // Also opens the first file lazily, so no file exists before the first line. A line is never
      // split: a single line larger than rotateBytes still goes whole into a fresh file.
      if (out == null || written + bytes.length > rotateBytes) rotate();
      out.write(bytes);
      written += bytes.length;
    } catch (IOException e) {
      // Drop the line; the next write opens a new file
      if (out != null) {
        try {
          out.close();
        } catch (IOException ignored) {
        }
      }
      out = null;
    }
  }

  private void rotate() throws IOException {
    if (out != null) {
      try {
        out.close();
      } catch (IOException ignored) {
      }
    }
    // part increments on every rotation, so no name repeats within one run; stamp separates runs.
    current = new File(dir, String.format(Locale.US, "events-%s-%03d.jsonl", stamp, part++));
    out = new FileOutputStream(current, true);
    written = 0;
    // Pruning runs once the new file exists, so it counts toward keepFiles, but it is skipped as
    // current.
    prune();
    TreeMap<String, Object> header = new TreeMap<>(openFields);
    header.put("source", "app");
    header.put("platform", PLATFORM);
    header.put("schema", SCHEMA);
    // part was already post-incremented when the name was built.
    header.put("part", part - 1);
    header.put("wall", System.currentTimeMillis() / 1000.0);
    header.put("k", "log.open");
    header.put("t", now());
    byte[] bytes = (json(header) + "\n").getBytes(StandardCharsets.UTF_8);
    out.write(bytes);
    written += bytes.length;
  }

  /** Drop oldest whole files until count and total-byte caps hold (never the open one). */
  private void prune() {
    List<File> files = files();
    long total = 0;
    for (File f : files) total += f.length();
    int count = files.size();
    for (File f : files) {
      // The list is oldest first, and the loop stops at the first file that can stay.
      if (f.equals(current)) continue;
      if (count > keepFiles || total > capBytes) {
        total -= f.length();
        count--;
        //noinspection ResultOfMethodCallIgnored
        f.delete();
      } else {
        break;
      }
    }
  }

  /** Rotated files, oldest first (names embed a UTC timestamp, so lexical = chronological). */
  public List<File> files() {
    if (dir == null) return new ArrayList<>();
    File[] found = dir.listFiles((d, n) -> n.startsWith("events-") && n.endsWith(".jsonl"));
    List<File> list = found == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(found));
    // The name order is chronological only while part stays within its three padded digits.
    list.sort((a, b) -> a.getName().compareTo(b.getName()));
    return list;
  }

  /** Block up to 5 s until queued lines are written. */
  public void flush() {
    if (writer == null) return;
    try {
      // The executor has one thread, so this empty task finishes only after every line queued
      // before it.
      writer.submit(() -> {}).get(5, TimeUnit.SECONDS);
    } catch (Exception ignored) {
    }
    synchronized (this) {
      try {
        if (out != null) out.flush();
      } catch (IOException ignored) {
      }
    }
  }

  /** Flush, mark closed, free the handle. */
  public void close() {
    flush();
    // closed is set after flush, so lines emitted during flush are still queued. Later emits
    // return early.
    closed = true;
    synchronized (this) {
      try {
        if (out != null) out.close();
      } catch (IOException ignored) {
      }
      out = null;
    }
    if (writer != null) writer.shutdown();
  }

  private static Thread newWorkerThread(Runnable r) {
    return new Thread(r, "steertts-eventlog");
  }
}
