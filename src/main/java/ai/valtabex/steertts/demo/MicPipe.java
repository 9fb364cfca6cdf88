package ai.valtabex.steertts.demo;

import android.annotation.SuppressLint;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.LinkedBlockingQueue;

final class MicPipe {
    static final int RATE = 16000;
    /**
     * 320 samples, one 20 ms frame at 16 kHz; the speech timing below counts in these frames.
     */
    private static final int FRAME = RATE / 50;
    /**
     * Matched by identity in writeLoop, so only this instance ends the stream; any other empty
     * array would be written as a chunk.
     */
    private static final byte[] END = new byte[0];

    private final LinkedBlockingQueue<byte[]> queue = new LinkedBlockingQueue<>();
    private AudioRecord rec;
    private ParcelFileDescriptor read;
    private ParcelFileDescriptor write;
    private Thread capture;
    private Thread writer;
    private volatile boolean running;
    private volatile boolean closed;
    private volatile int written;
    private volatile long speechAt;
    private volatile long lastVoiceAt;
    final long startedAt = SystemClock.elapsedRealtime();

    // capture: level for the UI, adaptive noise floor for speech detection
    // (13 net loud frames, ~260 ms, confirm speech, so a short click doesn't open a turn)
    private volatile float levelDb = -90;
    private volatile float floorDb = -55;

    private void captureLoop() {
        short[] pcm = new short[FRAME];
        int loud = 0;
        while (running) {
            int n = rec.read(pcm, 0, pcm.length);
            if (n > 0) {
                double sum = 0;
                for (int i = 0; i < n; i++) sum += (double) pcm[i] * pcm[i];
                // Mean power relative to full scale; the 1e-10 keeps log10 finite on all-zero
                // frames, bottoming out at -100 dB.
                float db = (float) (10 * Math.log10(sum / n / (32768.0 * 32768.0) + 1e-10));
                levelDb = db;
                // The floor drops at once to a quieter frame but rises only 0.4% of the gap per
                // frame, so speech barely lifts it.
                if (db < floorDb) floorDb = db;
                else floorDb += (db - floorDb) * 0.004f;

                // At least 10 dB above the floor, and never below -52 dB however quiet the room.
                boolean isSpeech = db > Math.max(floorDb + 10f, -52f);
                long now = SystemClock.elapsedRealtime();
                if (isSpeech) {
                    if (speechAt != 0) lastVoiceAt = now;
                    if (++loud >= 13 && speechAt == 0) {
                        // Backdated to the first loud frame, e.g. 13 frames put it 260 ms before
                        // now.
                        speechAt = now - loud * 20L;
                        lastVoiceAt = now;
                    }
                } else loud = Math.max(0, loud - 1);

                byte[] out = new byte[n * 2];
                for (int i = 0; i < n; i++) {
                    // Little-endian 16-bit PCM, low byte first.
                    out[i * 2] = (byte) pcm[i];
                    out[i * 2 + 1] = (byte) (pcm[i] >> 8);
                }
                queue.offer(out);
            } else if (n < 0) break;
        }
        // After close() the trailing silence is skipped and only END follows.
        if (!closed)
            // 0.6 s of trailing silence after the recorded audio
            queue.offer(new byte[19200]);
        queue.offer(END);
    }

    @SuppressLint("MissingPermission")
    public static MicPipe open() {
        MicPipe self = new MicPipe();
        try {
            int minBuf = AudioRecord.getMinBufferSize(RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            self.rec = new AudioRecord(MediaRecorder.AudioSource.VOICE_RECOGNITION,
                    RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, Math.max(minBuf, 32000));
            if (self.rec.getState() != AudioRecord.STATE_INITIALIZED) {
                self.rec.release();
                return null;
            }
            ParcelFileDescriptor[] pipe = ParcelFileDescriptor.createPipe();
            self.read = pipe[0];
            self.write = pipe[1];
            self.rec.startRecording();
            if (self.rec.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                self.close();
                return null;
            }
        } catch (Exception e) {
            Log.w("SteerTTS", "listen: own microphone failed: " + e);
            self.close();
            return null;
        }
        self.running = true;
        self.capture = new Thread(self::captureLoop, "steer-mic");
        self.writer = new Thread(self::writeLoop, "steer-mic-pipe");
        self.capture.start();
        self.writer.start();
        return self;
    }

    /**
     * Both close() and finishInput() may call this; the lock and the null check make the second
     * call do nothing.
     */
    private synchronized void releaseRec() {
        if (rec == null) return;
        try { rec.stop(); } catch (Exception ignored) {}
        rec.release();
        rec = null;
    }

    // Pacing: chunks are written as fast as the reader takes them until a write
    // blocks for more than 40 ms. From that point on, the bytes written after it
    // are held to at most 96 bytes per millisecond (three times realtime).
    @SuppressWarnings({"SleepWhileInLoop", "BusyWait"})
    private void writeLoop() {
        // Closing this stream closes the write end, so the reader sees end of stream.
        try (OutputStream out = new ParcelFileDescriptor.AutoCloseOutputStream(write)) {
            int gapFill = 0;
            long gapStart = 0;
            while (true) {
                byte[] chunk = queue.take();
                if (chunk == END) break;
                if (gapStart > 0) {
                    long lead = written - gapFill;
                    // Realtime is 16000 × 2 bytes / 1000 = 32 bytes per ms; 96 is three times
                    // that.
                    while (lead > (SystemClock.elapsedRealtime() - gapStart) * 96L)
                        Thread.sleep(10);
                }
                long t = SystemClock.elapsedRealtime();
                out.write(chunk);
                written += chunk.length;
                // gapStart is set once, so pacing starts at the first slow write and never stops.
                if (gapStart == 0 && SystemClock.elapsedRealtime() - t > 40) {
                    gapStart = SystemClock.elapsedRealtime();
                    gapFill = written;
                }
            }
        } catch (IOException | InterruptedException ignored) {
        }
    }

    public ParcelFileDescriptor source() { return read; }

    public float level() { return levelDb; }

    // Seconds of audio written to the pipe.
    public double secondsTaken() { return written / 2.0 / RATE; }

    // SystemClock.elapsedRealtime() of the first detected speech frame.
    public long speechAt() { return speechAt; }

    // Time of the most recent voice frame once speech has started.
    public long lastVoiceAt() { return lastVoiceAt; }

    public void close() {
        // Set before running is cleared, so the capture loop sees it and adds no trailing silence.
        closed = true;
        running = false;
        queue.clear();
        // clear() may drop a pending END, so offer it again.
        queue.offer(END);
        if (writer != null) writer.interrupt();
        // Closing the read end makes a blocked write fail, which ends the writer thread.
        try { if (read != null) read.close(); } catch (IOException ignored) {}
        // Without a writer thread nothing else closes the write end.
        try { if (writer == null && write != null) write.close(); } catch (IOException ignored) {}
        // Blocks on capture.join(), so keep it off the caller's thread.
        new Thread(() -> {
            try { if (capture != null) capture.join(500); } catch (InterruptedException ignored) {}
            releaseRec();
        }, "steer-mic-close").start();
    }

    // Stops the microphone but keeps delivering what was already recorded;
    // the reader then sees the end of the stream. Idempotent.
    public void finishInput() {
        if (!running) return;
        running = false;
        // Off the caller's thread, since it blocks on capture.join().
        new Thread(() -> {
            try { if (capture != null) capture.join(500); } catch (InterruptedException ignored) {}
            releaseRec();
        }, "steer-mic-stop").start();
    }
}
