package ai.valtabex.steertts.demo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.mlkit.common.sdkinternal.MlKitContext;
import com.google.mlkit.genai.common.DownloadCallback;
import com.google.mlkit.genai.common.GenAiException;
import com.google.mlkit.genai.prompt.GenerateContentRequest;
import com.google.mlkit.genai.prompt.GenerateContentResponse;
import com.google.mlkit.genai.prompt.Generation;
import com.google.mlkit.genai.prompt.TextPart;
import com.google.mlkit.genai.prompt.java.GenerativeModelFutures;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

/**
 * Answers, summaries and command choices from Gemini Nano on the phone,
 * through ML Kit's prompt API. Whether it is switched on and the last
 * status of the model are kept in the "ai" preferences.
 */
final class Nano {
    /** Reports a model download on the main thread. */
    public interface Progress {
        void bytes(long downloaded, long total);
        /** True when the model arrived, false when the download failed. */
        void finished(boolean ok);
    }

    /** One thread, so only one request reaches the model at a time. */
    private static final ExecutorService WORK =
            Executors.newSingleThreadExecutor(runnable -> new Thread(runnable, "steertts-nano"));
    /**
     * Every callback to the caller is posted through this handler, so callers never run on WORK.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** The model client, created on first use. */
    private static GenerativeModelFutures model;

    /**
     * Synchronized so that concurrent first calls create only one client.
     */
    private static synchronized GenerativeModelFutures model(Context context) {
        if (model == null) {
            // ML Kit needs its context set up once; an IllegalStateException
            // means it already is.
            try {
                Context applicationContext = context.getApplicationContext();
                synchronized (MlKitContext.zza) {
                    MlKitContext.zzb(applicationContext);
                }
            } catch (IllegalStateException ignored) {
            }
            model = GenerativeModelFutures.from(Generation.INSTANCE.getClient());
        }
        return model;
    }

    // ── availability ────────────────────────────────────────────────────

    /** Whether the person has turned Gemini Nano on; off until they do. */
    public static boolean on(Context context) {
        // Off by default: a missing key reads as false.
        return context.getSharedPreferences("ai", Context.MODE_PRIVATE).getBoolean("nano", false);
    }

    public static void setOn(Context context, boolean on) {
        context.getSharedPreferences("ai", Context.MODE_PRIVATE).edit().putBoolean("nano", on).apply();
    }

    /** The last status read from the model, so it can be answered without
     *  waiting; -1 when it has not been read. */
    public static int lastStatus(Context context) {
        // -1 is the default when no check or download has stored a status yet.
        return context.getSharedPreferences("ai", Context.MODE_PRIVATE).getInt("nano_status", -1);
    }

    /** Whether answers can come from the phone: switched on and the model
     *  known to be available. */
    public static boolean ready(Context context) {
        if (!on(context)) return false;
        int status = lastStatus(context);
        // 3 is what a finished download records: the model is on the phone.
        return status == 3;
    }

    /** Asks Gemini Nano where it stands, on a thread that can afford to wait
     *  for it, and reports on the main thread. */
    public static void status(Context context, Consumer<Integer> done) {
        Context app = context.getApplicationContext();
        WORK.execute(() -> {
            int status;
            try {
                // Blocking here is fine because this runs on WORK, never on the main thread.
                status = model(app).checkStatus().get();
            } catch (Throwable t) {
                // Recorded as -1: the status is unknown.
                Log.i("SteerNano", "status unavailable: " + t);
                // -1 is stored too, replacing an earlier 3, so ready() stays false until a later
                // check succeeds.
                status = -1;
            }
            Log.i("SteerNano", "status " + status);
            app.getSharedPreferences("ai", Context.MODE_PRIVATE)
                    .edit().putInt("nano_status", status).apply();
            // Copied into a final local for the posted lambda; status itself is assigned twice.
            int result = status;
            MAIN.post(() -> done.accept(result));
        });
    }

    /** Downloads the model, reporting progress on the main thread, and ends
     *  with true when it is on the phone or false when the download failed. */
    public static void download(Context context, Progress progress) {
        Context app = context.getApplicationContext();
        // A one-element array so the download callback can record the size it is told at the
        // start; progress reported before onDownloadStarted is sent with a total of 0.
        long[] total = {0};
        WORK.execute(() -> {
            try {
                model(app).download(
                        new DownloadCallback() {
                    @Override public void onDownloadStarted(long bytes) {
                        Log.i("SteerNano", "download started, " + bytes + " bytes");
                        total[0] = bytes;
                        MAIN.post(() -> progress.bytes(0, bytes));
                    }
                    @Override public void onDownloadProgress(long done) {
                        MAIN.post(() -> progress.bytes(done, total[0]));
                    }
                    @Override public void onDownloadCompleted() {
                        Log.i("SteerNano", "download completed");
                    }
                    @Override public void onDownloadFailed(GenAiException e) {
                        Log.i("SteerNano", "download failed: " + e.getErrorCode()
                                + " " + e.getMessage());
                    }
                }).get();
                // The model is now available.
                app.getSharedPreferences("ai", Context.MODE_PRIVATE).edit()
                        .putInt("nano_status", 3).apply();
                // Reached only when the wait returned without throwing, so 3 is recorded only for
                // a completed download.
                MAIN.post(() -> progress.finished(true));
            } catch (Throwable t) {
                Log.i("SteerNano", "download ended: " + t);
                MAIN.post(() -> progress.finished(false));
            }
        });
    }

    // ── asking ──────────────────────────────────────────────────────────

    /** Instructions for answering a question; the reply is spoken aloud,
     *  and WEB marks a question the phone should not answer itself. */
    private static final String ANSWER =
            "You are Steer, a voice assistant on the person's phone. Your answer "
          + "is spoken aloud, so answer in one to three short, plain sentences: "
          + "no lists, no Markdown, no emoji, no URLs. Answer general knowledge "
          + "yourself: books and authors, history, science, words and their "
          + "meanings, how things work, simple maths. If something is being read "
          + "to them, use it when the question is about it. Only when the answer "
          + "depends on what is happening now or on their own data (today's news, "
          + "weather, prices, sports results, opening hours, their email, messages "
          + "or files), answer with exactly the word WEB.";

    /** Answers a question from the phone, from the passage if there
     *  is one. Null means the model gave no reply; WEB means the
     *  question needs the server. */
    public static void answer(Context context, String question, String title,
                       String passage, Consumer<String> done) {
        StringBuilder prompt = new StringBuilder(ANSWER).append("\n\n");
        // With no passage, the prompt goes straight from the instructions to the question.
        if (passage != null && !passage.isEmpty())
            prompt.append("Being read now, from \"").append(title).append("\": ")
                    .append(passage).append("\n\n");
        prompt.append("Question: ").append(question);
        // A low temperature and 160 output tokens, enough for the one to three sentences that
        // ANSWER asks for.
        ask(context, prompt.toString(), 0.3f, 160, reply -> {
            // A failed request stays null rather than becoming WEB, so the caller can tell the two
            // apart.
            if (reply == null) { done.accept(null); return; }
            String spoken = ModelReply.spoken(reply, 3);
            // No speakable answer in the reply: hand the question on as WEB.
            done.accept(spoken != null ? spoken : "WEB");
        });
    }

    /** Asks the model which command the person's words mean. A null
     *  command means the reply was not taken, and the words go to the
     *  assistant. */
    public static void choose(Context context, String said, Consumer<VoiceCommand> done) {
        String prompt =
                "Someone spoke to Steer, an app that reads books and articles aloud. "
              + "Choose what they want Steer to do. navigate: show a page of the app; "
              + "the argument is one of readingList (their books), home, freeBooks "
              + "(free classics to download), voices, settings, assistant, reader "
              + "(what is being read). findBook: read a particular book, author or "
              + "kind of story; the argument is the title or author. setVoice: change "
              + "the reading voice; the argument is a voice name, or male or female. "
              + "music: the music under the reading; the argument is on, off, louder, "
              + "softer, change, or a mood. pause, resume, faster, slower, louder, "
              + "quieter, next, back, repeatLast, stop, timeLeft, summarize: the "
              + "reading. time, date, battery, calendar, lastMessage, catchUp: "
              + "everyday questions Steer answers itself. question: anything else, "
              + "such as a question about the world, or something Steer cannot do. "
              + "Reply with one line only: action|argument|confidence, where "
              + "confidence is how sure you are from 0 to 100; when unsure, choose "
              + "question.\n\nThey said: " + said;
        // Temperature 0 keeps the choice repeatable, and 30 tokens is enough for a single
        // action|argument|confidence line.
        ask(context, prompt, 0.0f, 30, reply -> {
            // Record what the model chose and whether it was taken.
            VoiceCommand command = ModelReply.command(reply, said);
            VoiceLog.route(context,
                    command == null ? "assistant" : "model: " + command,
                    "Gemini Nano chose " + (reply == null ? "nothing (failed)"
                            : reply.trim().split("\n")[0]) + (command == null && reply != null
                            ? " (not taken: a question, unsure, or nothing said points to it)" : ""));
            done.accept(command);
        });
    }

    /** Summarises a passage to be spoken aloud; null when the model gave
     *  nothing. With {@code persisted} the summary opens with "So far: ". */
    public static void summary(Context context, String title, String text, boolean persisted,
                        Consumer<String> done) {
        String prompt = "Summarise the passage for someone listening to it. "
                + "Your summary is spoken aloud: three or four short, plain "
                + "sentences, no lists, no Markdown, no headings. Say what "
                + "happens or what it argues; do not add anything that is not "
                + "in the passage.\n\nTitle: " + title + "\n\n" + text;
        ask(context, prompt, 0.2f, 220, reply -> {
            // A null reply skips ModelReply and gives null.
            String spoken = reply == null ? null : ModelReply.spoken(reply, 4);
            // For example, "He leaves home." with persisted becomes "So far: He leaves home.", and
            // without it stays as it is.
            done.accept(spoken != null ? (persisted ? "So far: " : "") + spoken : null);
        });
    }

    /** One question to the model, off this thread, back on the main
     *  one with whatever came home (and nothing, if it did not). */
    private static void ask(Context context, String prompt, float temperature,
                            int maxOutput, Consumer<String> done) {
        Context app = context.getApplicationContext();
        WORK.execute(() -> {
            long start = System.nanoTime();
            String reply = null;
            try {
                GenerateContentRequest.Builder builder =
                        new GenerateContentRequest.Builder(new TextPart(prompt));
                builder.setTemperature(temperature);
                builder.setMaxOutputTokens(maxOutput);
                GenerateContentRequest request = builder.build();
                GenerateContentResponse response = model(app)
                        .generateContent(request)
                        .get(30, TimeUnit.SECONDS);
                // With no candidates, reply stays null and counts as a failure.
                if (!response.getCandidates().isEmpty())
                    reply = response.getCandidates().get(0).getText();
            } catch (Throwable t) {
                Log.w("SteerNano", "generate failed", t);
            }
            // The label only affects the log. "web" covers any reply that starts with WEB in any
            // case after trimming, for example " Web.", and done still gets the reply unchanged.
            Log.i("SteerNano", (reply == null ? "failed" : reply.trim()
                    .toUpperCase().startsWith("WEB") ? "web" : "answered")
                    + " in " + ((System.nanoTime() - start) / 1_000_000) + " ms");
            // Copied into a final local so the posted lambda can capture it.
            String result = reply;
            MAIN.post(() -> done.accept(result));
        });
    }
}
