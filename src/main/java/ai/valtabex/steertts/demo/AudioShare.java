/*
 * Lets a reader share a document as an audio file. offer asks where to start and estimates the
 * length of each choice. lambdaShareDoc shows a wait card whose Back sets a cancelled flag, then
 * renders on its own thread through Narrator.Performance into an AacWriter in cache/share. Back on
 * the UI thread, lambdaShareFile copies the file into Music/Steer with publish, deletes the cache
 * copy and opens the share chooser. The cancelled flag is the only state the wait card and the
 * render thread share: the render thread polls it for every block of audio.
 */
package ai.valtabex.steertts.demo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Shares a document as audio: renders it, from a sentence on, the way the narrator reads it,
 * into an AAC file, puts that in the Music folder and offers it to other apps.
 */
final class AudioShare {
    private AudioShare() {}

    private static final String TAG = "SteerTTS";

    /** Asks where the audio should start, then makes and shares it. */
    public static void offer(Activity activity, Doc doc, int fromSentence) {
        // Clamps the start into [0, size-1]; with no sentences at all, min gives -1 and max lifts
        // it back to 0.
        int from = Math.max(0, Math.min(fromSentence, doc.sentences.size() - 1));
        ArrayList<Integer> starts = new ArrayList<>();
        ArrayList<String> labels = new ArrayList<>();
        // "From here" is offered only when the reader is past the first sentence, so the dialog
        // may have a single row; starts and labels are filled in step, so a row's index also
        // indexes starts.
        if (from > 0) {
            starts.add(from);
            labels.add("From here, about " + minutes(activity, doc, from) + " min");
        }
        starts.add(0);
        labels.add("All of it, about " + minutes(activity, doc, 0) + " min");
        new AlertDialog.Builder(activity)
                .setTitle("Share as audio")
                .setItems(labels.toArray(new String[0]),
                        (d, which) -> lambdaShareDoc(activity, doc, starts, d, which))
                .setNegativeButton("Cancel", null)
                .show();
    }

    /** Minutes of audio from sentence {@code from}, at the reading speed. */
    private static int minutes(Context context, Doc doc, int from) {
        long chars = 0;
        for (int i = from; i < doc.sentences.size(); i++) chars += doc.sentences.get(i).length();
        // The speed is floored at 0.5, so very slow reading at most doubles the estimate.
        float speed = Math.max(0.5f, Narrator.get(context).pace() * Style.load(context).pace);
        // Assumes 15 characters a second: 9000 characters at speed 1 give 9000/15 = 600 s, which
        // is 10 minutes. Never less than 1.
        return Math.max(1, Math.round(chars / 15f / speed / 60f));
    }

    /** A start was picked: renders on a worker behind a wait card that cancels with Back. */
    static void lambdaShareDoc(Activity activity, Doc doc, ArrayList starts, DialogInterface d, int which) {
        int from = (Integer) starts.get(which);
        Context app = activity.getApplicationContext();
        AtomicBoolean cancelled = new AtomicBoolean();
        // Back cancels the card, which sets the flag that writeUnlessCancelled checks before every
        // write.
        Dialog wait = Ui.busy(activity, "Making the audio…", null);
        wait.setCancelable(true);
        wait.setOnCancelListener(c -> cancelled.set(true));
        String title = Narration.display(doc.title);
        // The file name keeps only letters, digits, spaces, dots, underscores and hyphens from the
        // title.
        File file = new File(new File(app.getCacheDir(), "share"),
                title.replaceAll("[^\\p{L}\\p{N} ._-]", "").trim() + ".m4a");
        // The narrator settings are read here, on the UI thread, so the render uses the values in
        // force when the start was picked.
        Narrator n = Narrator.get(app);
        boolean natural = n.natural(), voices = n.dialogueVoice();
        float pace = n.pace();
        new Thread(() -> {
            String error = render(app, doc, from, file, cancelled, natural, voices, pace);
            activity.runOnUiThread(() -> lambdaShareFile(activity, wait, cancelled, file, title, app, error));
        }, "steertts-share").start();
    }

    /** The audio is made (error is null) or not: shares it, or says why not. */
    static void lambdaShareFile(Activity activity, Dialog wait, AtomicBoolean cancelled, File file,
                                String title, Context app, String error) {
        // When the activity is gone, no dialog can be shown, so the file is only deleted.
        if (activity.isDestroyed()) {
            file.delete();
            return;
        }
        wait.dismiss();
        // A cancelled share throws the audio away even if the render finished.
        if (cancelled.get()) {
            file.delete();
            return;
        }
        // Publishing copies the file, so the cache copy is deleted on success and on failure
        // alike.
        Uri uri = error == null ? publish(app, file, title) : null;
        file.delete();
        // A null Uri with no error means the render worked but publish failed.
        if (uri == null) {
            new AlertDialog.Builder(activity).setTitle("Couldn't share the audio")
                    .setMessage(error != null ? error : "There was no room to save it.")
                    .setPositiveButton("OK", null).show();
            return;
        }
        // The read grant lets the receiving app open the MediaStore item.
        Intent send = new Intent(Intent.ACTION_SEND).setType("audio/mp4")
                .putExtra(Intent.EXTRA_STREAM, uri)
                .putExtra(Intent.EXTRA_SUBJECT, title)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(send, "Share as audio"));
    }

    /** Where the performance goes: into the file, until cancelled. */
    static boolean writeUnlessCancelled(AacWriter writer, AtomicBoolean cancelled, float[] pcm) {
        // Returning false stops the performance; the short-circuit means nothing is written once
        // the flag is set.
        return !cancelled.get() && writer.write(pcm);
    }

    /** Renders the document into the file; null when done, else why not. */
    private static String render(Context app, Doc doc, int from, File file, AtomicBoolean cancelled,
                                 boolean natural, boolean voices, float pace) {
        // writer stays non-null only while this method must still release it; it is cleared before
        // finish, which releases in its own finally.
        AacWriter writer = null;
        try {
            SteerTTS tts = Narrator.engine(app);
            Narrator.Performance perf = new Narrator.Performance(app, tts, doc, natural, voices, pace);
            file.getParentFile().mkdirs();
            AacWriter w = writer = new AacWriter(file);
            boolean whole = perf.render(from, pcm -> writeUnlessCancelled(w, cancelled, pcm));
            writer = null;
            w.finish();
            // A cancelled render reports no error, leaving lambdaShareFile to drop it by the flag;
            // an incomplete render without a cancel is an error, although the file is still
            // finished.
            return whole || cancelled.get() ? null : "The audio couldn't be made.";
        } catch (IOException | RuntimeException | LinkageError e) {
            Log.e(TAG, "share: render", e);
            if (writer != null) writer.release();
            return "The audio couldn't be made.";
        }
    }

    /** Copies the file into the Music folder; its content Uri, or null. */
    private static Uri publish(Context app, File file, String title) {
        ContentResolver r = app.getContentResolver();
        ContentValues v = new ContentValues();
        v.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        v.put(MediaStore.MediaColumns.TITLE, title);
        v.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp4");
        v.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_MUSIC + "/Steer");
        // The item stays pending, hidden from other apps, until the copy is complete and
        // IS_PENDING is set back to 0 below.
        v.put(MediaStore.MediaColumns.IS_PENDING, 1);
        Uri uri = null;
        try {
            uri = r.insert(MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), v);
            if (uri == null) return null;
            try (InputStream in = new FileInputStream(file); OutputStream out = r.openOutputStream(uri)) {
                // openOutputStream may return null, which is turned into an IOException so the
                // catch removes the item.
                if (out == null) throw new IOException("cannot write " + uri);
                byte[] buf = new byte[65536];
                // Copies in 64 KiB chunks until read returns -1.
                for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            }
            v.clear();
            v.put(MediaStore.MediaColumns.IS_PENDING, 0);
            r.update(uri, v, null, null);
            return uri;
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "share: publish", e);
            // Deletes the half-made item so no broken file is left in the Music folder.
            if (uri != null) {
                try { r.delete(uri, null, null); } catch (RuntimeException ignored) {}
            }
            return null;
        }
    }

    /** Encodes 24 kHz mono float audio as AAC in an MPEG-4 file. */
    static final class AacWriter {
        private static final int RATE = SteerTTS.SAMPLE_RATE;
        /** Waits on the codec, in microseconds, and how many of them a buffer may take. */
        private static final long WAIT_US = 10_000;
        /**
         * 500 tries of 10 ms each let the codec stall for about five seconds before giving up.
         */
        private static final int TRIES = 500;

        private final MediaCodec codec;
        private final MediaMuxer muxer;
        private final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        /**
         * Stays -1 until the codec reports its output format; only then are the track added and
         * the muxer started.
         */
        private int track = -1;
        /**
         * Samples queued so far, the clock for presentation timestamps.
         */
        private long samples;

        AacWriter(File out) throws IOException {
            // Mono AAC-LC at 64 kbit/s; an input buffer holds up to 16384 bytes, which is 8192
            // 16-bit samples.
            MediaFormat f = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, RATE, 1);
            f.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
            f.setInteger(MediaFormat.KEY_BIT_RATE, 64_000);
            f.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 16_384);
            codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
            // If configure, start or the muxer fails, the codec already made is released before
            // the exception goes on.
            try {
                codec.configure(f, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                codec.start();
                muxer = new MediaMuxer(out.getPath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            } catch (IOException | RuntimeException e) {
                codec.release();
                throw e;
            }
        }

        /** Queues the samples as 16-bit PCM; false when the codec fails. */
        boolean write(float[] pcm) {
            try {
                int at = 0, tries = 0;
                while (at < pcm.length) {
                    // When no input buffer frees up within 10 ms, pending output is drained to
                    // make room; tries is not reset after a success, so it counts failures over
                    // the whole call.
                    int in = codec.dequeueInputBuffer(WAIT_US);
                    if (in < 0) {
                        if (++tries > TRIES) return false;
                        drain(false);
                        continue;
                    }
                    ByteBuffer buf = codec.getInputBuffer(in).order(ByteOrder.LITTLE_ENDIAN);
                    buf.clear();
                    // Counts samples that fit, at two bytes each.
                    int n = Math.min(pcm.length - at, buf.remaining() / 2);
                    for (int i = 0; i < n; i++)
                        buf.putShort((short) Math.round(Math.max(-1f, Math.min(1f, pcm[at + i])) * 32767f));
                    // The timestamp comes from the samples already queued: at 24000 Hz, 48000
                    // samples give 2,000,000 µs.
                    codec.queueInputBuffer(in, 0, n * 2, samples * 1_000_000L / RATE, 0);
                    samples += n;
                    at += n;
                    // Draining after each buffer keeps encoded frames from piling up in the codec.
                    drain(false);
                }
                return true;
            } catch (IllegalStateException e) {
                Log.w(TAG, "share: encoder", e);
                return false;
            }
        }

        /** Ends the stream and closes the file. */
        void finish() throws IOException {
            try {
                // Signals the end with an empty input buffer carrying END_OF_STREAM, stamped at
                // the current end time.
                for (int tries = 0; ; tries++) {
                    int in = codec.dequeueInputBuffer(WAIT_US);
                    if (in >= 0) {
                        codec.queueInputBuffer(in, 0, 0, samples * 1_000_000L / RATE,
                                MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        break;
                    }
                    if (tries > TRIES) throw new IOException("the encoder stalled");
                    drain(false);
                }
                // In end mode drain waits for the end-of-stream frame, so every frame reaches the
                // muxer before it stops.
                drain(true);
                // With no track, the muxer was never started, and stopping it would fail.
                if (track < 0) throw new IOException("the encoder gave no audio");
                muxer.stop();
            } catch (IllegalStateException e) {
                throw new IOException("the encoder failed", e);
            } finally {
                release();
            }
        }

        /** Frees the codec and the muxer, leaving the file as it is. */
        void release() {
            // stop can throw when the codec never started or already failed; that is ignored so
            // both releases still run.
            try { codec.stop(); } catch (RuntimeException ignored) {}
            codec.release();
            muxer.release();
        }

        /** Moves encoded frames into the file; to the end of the stream when {@code end}. */
        private void drain(boolean end) {
            // Counts empty polls; only end mode waits through them, up to TRIES.
            int idle = 0;
            while (true) {
                // Outside end mode this polls without waiting and returns at the first empty
                // result.
                int out = codec.dequeueOutputBuffer(info, end ? WAIT_US : 0);
                if (out == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    if (!end || ++idle > TRIES) return;
                    continue;
                }
                // The output format arrives once, before the first frame, and carries the setup
                // data the track needs.
                if (out == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    track = muxer.addTrack(codec.getOutputFormat());
                    muxer.start();
                    continue;
                }
                // Any other negative status is skipped and the loop polls again.
                if (out < 0) continue;
                ByteBuffer buf = codec.getOutputBuffer(out);
                // The codec's setup bytes travel in the track format, not as a frame.
                if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) info.size = 0;
                // Frames that come before the track exists, and empty ones, are not written, but
                // their buffers are still released below.
                if (info.size > 0 && track >= 0 && buf != null) {
                    // Narrows the buffer to the frame's bytes, which the muxer writes.
                    buf.position(info.offset);
                    buf.limit(info.offset + info.size);
                    muxer.writeSampleData(track, buf, info);
                }
                codec.releaseOutputBuffer(out, false);
                // The end-of-stream frame ends the drain; without it, end mode returns only after
                // TRIES empty polls.
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) return;
            }
        }
    }
}
