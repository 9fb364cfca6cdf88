package ai.valtabex.steertts.demo;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/** Streams decoded float frames to the speaker. Backpressure via the blocking write. */
final class Player {
  public static final class Mark {
    final Runnable r;
    public Mark(Runnable r) { this.r = r; }
  }

  private static final float[] END = new float[0];
  private static final long IDLE_MS = 3000;
  private static final Handler MAIN = new Handler(Looper.getMainLooper());

  private final AudioTrack track;
  private final Thread thread;
  private final LinkedBlockingQueue<Object> queue = new LinkedBlockingQueue<>();
  private final AtomicLong pending = new AtomicLong();
  private Smooth smooth;
  private volatile long frames;       // playback clock: stream start time vs samples given
  private volatile long playStartNs;
  private long heardAtNs;             // when the last ended stream will have been heard
  private OutputStream tap; // .f32 tap - see initTap()

  public Player() { this(AudioAttributes.USAGE_ASSISTANT); }

  public Player(int usage) {
    int minBuffer = AudioTrack.getMinBufferSize(
        SteerTTS.SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_FLOAT);
    track = new AudioTrack.Builder()
        .setAudioAttributes(new AudioAttributes.Builder()
            .setUsage(usage)
            .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
            .build())
        .setAudioFormat(new AudioFormat.Builder()
            .setEncoding(AudioFormat.ENCODING_PCM_FLOAT)
            .setSampleRate(SteerTTS.SAMPLE_RATE)
            .setChannelMask(AudioFormat.CHANNEL_OUT_MONO).build())
        .setBufferSizeInBytes(Math.max(minBuffer, 19200))
        .setTransferMode(AudioTrack.MODE_STREAM)
        .build();
    thread = new Thread(this::run, "steertts-player");
    thread.start();
  }

  public void write(float[] frame) {
    if (Smooth.on) {
      if (smooth == null) smooth = new Smooth();
      smooth.process(frame);
    }
    pending.addAndGet(frame.length);
    queue.add(frame);
  }

  /** Ends the stream, then runs {@code onDone} once the audio should have been heard. */
  public void end(Runnable onDone) {
    queue.add(END);
    queue.add(onDone);
  }

  /** Ends the stream. */
  public void end() {
    Smooth smooth = this.smooth;
    if (smooth != null) smooth.reset();
    queue.add(END);
  }

  /** Samples written but not yet handed to the track. */
  public long pendingSamples() { return Math.max(0, pending.get()); }

  /** Directory that raw float recordings of played streams go to; set only if it exists. */
  static volatile File tapDir;

  public static void initTap(Context c) {
    File d = new File(c.getFilesDir(), "tap");
    if (d.isDirectory()) tapDir = d;
  }

  public static OutputStream newTap() {
    File d = tapDir;
    if (d == null) return null;
    try { return new BufferedOutputStream(new FileOutputStream(
        new File(d, System.currentTimeMillis() + ".f32"))); }
    catch (IOException e) { return null; }
  }

  public static void writeTap(OutputStream tap, float[] frame) {
    if (tap == null) return;
    ByteBuffer buffer = ByteBuffer.allocate(frame.length * 4).order(ByteOrder.LITTLE_ENDIAN);
    buffer.asFloatBuffer().put(frame);
    try { tap.write(buffer.array()); } catch (IOException ignored) { }
  }

  private void run() {
    try {
      while (!Thread.interrupted()) {
        Object item = queue.poll(IDLE_MS, TimeUnit.MILLISECONDS);
        if (item == null) {
          if (track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) { // idle: stop the track
            closeTap(tap); tap = null;
            track.stop();
          }
          continue;
        }
        if (item instanceof Mark) {
          // run the mark when the audio queued before it is heard
          long waitMs = track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING
              ? (playStartNs + frames * 1_000_000_000L / SteerTTS.SAMPLE_RATE
                  - System.nanoTime()) / 1_000_000 : 0;
          MAIN.postDelayed(((Mark) item).r, Math.max(0, waitMs));
          continue;
        }
        if (item instanceof Runnable) {
          long waitMs = (heardAtNs - System.nanoTime()) / 1_000_000;
          if (waitMs > 0) Thread.sleep(waitMs);
          ((Runnable) item).run();
          continue;
        }
        float[] frame = (float[]) item;
        if (frame == END) {
          closeTap(tap); tap = null;
          track.stop();
          heardAtNs = playStartNs + frames * 1_000_000_000L / SteerTTS.SAMPLE_RATE
              + 250_000_000L; // plus a 250 ms margin
          continue;
        }
        if (track.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
          track.play();
          playStartNs = System.nanoTime();
          frames = 0;
          closeTap(tap);
          tap = newTap();
        }
        track.write(frame, 0, frame.length, AudioTrack.WRITE_BLOCKING);
        frames += frame.length;
        writeTap(tap, frame);
        pending.addAndGet(-frame.length);
      }
    } catch (InterruptedException | IllegalStateException ignored) {
    }
  }

  public static void closeTap(OutputStream tap) {
    if (tap == null) return;
    try {
      tap.close();
    } catch (IOException ignored) {
    }
  }

  /** Drops everything queued and stops the track at once. */
  public void flush() {
    queue.clear();
    pending.set(0);
    track.pause();
    track.flush();
  }

  /** Keeps what is queued before the next mark and drops the mark and the rest;
   *  true if a mark was found. */
  public boolean dropFromNextMark() {
    List<Object> items = new ArrayList<>();
    queue.drainTo(items);
    int cut = -1;
    for (int i = 0; i < items.size() && cut < 0; i++) {
      if (items.get(i) instanceof Mark) cut = i;
    }
    int end = cut < 0 ? items.size() : cut;
    for (int i = 0; i < end; i++) queue.add(items.get(i));
    for (int i = end; i < items.size(); i++) {
      if (items.get(i) instanceof float[]) {
        pending.addAndGet(-((float[]) items.get(i)).length);
      }
    }
    return cut >= 0;
  }

  /** Runs r on the main thread once the samples queued before this call have played. */
  public void mark(Runnable r) { queue.add(new Mark(r)); }

  /** Estimate of audible time still queued. */
  public double queuedSeconds() {
    double playing = track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING
        ? Math.max(0, playStartNs + frames * 1_000_000_000L / SteerTTS.SAMPLE_RATE
            - System.nanoTime()) / 1e9
        : 0;
    return playing + pendingSamples() / (double) SteerTTS.SAMPLE_RATE;
  }

  public void release() {
    thread.interrupt();
    track.release();
  }
}
