/*
 * Turns voice into actions: a tap or press-and-hold on a mic view starts an on-device
 * SpeechRecognizer, a bottom Panel dialog shows progress, partial words and the result, and the
 * heard text is parsed into a VoiceCommand and acted on or handed to an answer callback. Every
 * field is static and shared, so one session runs at a time: each start releases the previous
 * recognizer and pipe through done(), and every listener callback compares rec with its own
 * recognizer to ignore stale ones. On API 33+ with a MicPipe, the app feeds the audio and a 100 ms
 * watchdog ends input after silence; otherwise the recognizer owns the microphone and a 250 ms
 * watchdog stops it. Empty results can reopen the recognizer through again(), within limits from
 * keepListening, and the same panel later shows spoken replies.
 */
package ai.valtabex.steertts.demo;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.RecognitionListener;
import android.speech.SpeechRecognizer;
import android.util.Log;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

final class Listen {

  /** Phrases the recognizer is biased toward on phones that support it. */
  static final List<String> BIAS = Arrays.asList(
      "Steer", "hey Steer",
      "pause", "resume", "keep reading", "say that again", "stop",
      "louder", "quieter", "faster", "slower", "slow down", "speed up",
      "skip", "go back", "next", "what did I miss", "catch me up",
      "read my last message", "reply", "mute",
      "open", "sleep timer", "stop reading", "how long is left",
      "summarize this", "sum it up",
      "what time is it", "battery", "calendar", "next meeting");

  /** Testing: how long to wait before handing back the test answer. */
  static volatile long testDelayMs;

  /**
   * Confidence of the top alternative from the last onResults, or -1 when the engine sent no
   * scores.
   */
  static volatile float lastConfidence = -1f;

  /** Listening screen currently on screen, if any. */
  static Panel panel;

  /** The recognizer currently listening, if any. */
  static SpeechRecognizer rec;

  /** How long a press must last to count as press-and-hold. */
  private static final long HOLD_MS = 350L;

  /**
   * Event time of the last ACTION_DOWN on the mic; a press that only stops a running session sets
   * it far in the future so its ACTION_UP fails the hold test.
   */
  private static long downAt;

  /** Close the mic and destroy the recognizer. */
  static void done() {
    // Safe to call repeatedly; each field is cleared before its object is released, and rec is
    // nulled before destroy() so any late callback fails its rec == mine check.
    if (mic != null) {
      mic.close();
      mic = null;
    }
    if (rec != null) {
      SpeechRecognizer r = rec;
      rec = null;
      r.destroy();
    }
  }

  /** Show the result (or clear the panel) and stop the recognizer. */
  static void finish(String heard, boolean success) {
    // Clearing panel first keeps callbacks that run during the close from updating a card that is
    // going away.
    Panel p = panel;
    panel = null;
    if (p != null) {
      View v = p.root;
      v.performHapticFeedback(success
          ? (Build.VERSION.SDK_INT >= 30 ? HapticFeedbackConstants.CONFIRM
              : HapticFeedbackConstants.VIRTUAL_KEY)
          : (Build.VERSION.SDK_INT >= 30 ? HapticFeedbackConstants.REJECT
              : HapticFeedbackConstants.LONG_PRESS));
      // A heard result stays on the card for 1100 ms; any earlier heard card is closed at once by
      // cancelling its timer and running the closer, so at most one waits at a time.
      if (heard != null) {
        p.heard(heard);
        MAIN.removeCallbacks(recentClose);
        recentClose.run();
        recent = p;
        MAIN.postDelayed(recentClose, 1100);
      } else {
        p.close();
      }
    }
    // Runs even when no panel was showing, so the recognizer and pipe are always released.
    done();
  }

  /**
   * Card showing heard text and waiting for its delayed close; reply() may take it over before the
   * timer fires.
   */
  private static Panel recent;

  /** Closes the panel that last showed what was heard. */
  private static final Runnable recentClose = () -> {
    Panel p = recent;
    recent = null;
    if (p != null) {
      p.close();
    }
  };

  /**
   * Card currently showing a spoken reply; a newer reply on a different card closes it.
   */
  private static Panel replying;

  /** Whether to reopen the recognizer after it heard nothing. */
  static boolean keepListening(long recognizerReadyAt, long startedAt) {
    // Returns false whenever a pipe is open, and onResults and onError ask before done() runs, so
    // only the recognizer-owned path ever relistens.
    if (mic != null) {
      return false;
    }
    long now = SystemClock.elapsedRealtime();
    if (holding) {
      // Holding allows 12 reopenings within 29 s of the first audio, or of this start if no audio
      // came yet; for example 3 reopenings with audio 10 s ago gives true.
      return relistens < 12 && now - (windowFrom > 0 ? windowFrom : startedAt) < 29000;
    }
    if (windowFrom == 0) {
      // No audio has arrived anywhere in this window: at most two reopenings.
      return relistens < 2;
    }
    // Once audio has arrived: six reopenings within 6.5 s of it; with audio 7000 ms ago the answer
    // is false whatever the count.
    return relistens < 6 && now - windowFrom < 6500;
  }

  /** Testing: skip the mic and pretend the user said this. */
  static volatile String testAnswer;

  /**
   * All delayed steps are posted here, so removeCallbacks(recentClose) only works because
   * recentClose is always posted on this same handler.
   */
  static final Handler MAIN = new Handler(Looper.getMainLooper());

  /** When audio first arrived in this listening window; zero before that. */
  private static long windowFrom;

  /** A pending answer: resolves exactly once, no matter how many
   * recognizer callbacks arrive. */
  private static AnswerOnce pending;

  /**
   * Delay after answer() at which the pending answer is resolved with nothing if it is still open.
   */
  static final long ANSWER_BACKSTOP_MS = 40000;

  /** How many times the recognizer has reopened in this window. */
  static int relistens;

  /**
   * The mic, open the whole time raw bytes are being sent. Null means
   * the simpler recognizer-owned path runs instead.
   */
  private static MicPipe mic;

  /** Ask by typing instead of speaking. */
  public static void typed(Activity act) {
    // Opens a one-line dialog and runs the typed text through the same game check, command parsing
    // and act() as spoken input.
    EditText edit = new EditText(act);
    edit.setHint("“Summarise this”, “sleep in 20 minutes”, a question…");
    edit.setSingleLine(true);
    edit.setImeOptions(EditorInfo.IME_ACTION_GO);
    FrameLayout frame = new FrameLayout(act);
    Ui t = new Ui(act);
    frame.setPadding(t.dp(20), t.dp(8), t.dp(20), 0);
    frame.addView(edit);
    Narrator narrator = Narrator.get(act);
    // One-element holder lets the button lambda, built before the runnable exists, call the
    // runnable assigned just after.
    final Runnable[] go = new Runnable[1];
    AlertDialog dialog = new AlertDialog.Builder(act)
        .setTitle("Ask Steer")
        .setView(frame)
        .setPositiveButton("Go", (dialogInterface, which) -> go[0].run())
        .setNegativeButton("Cancel", null)
        .create();
    go[0] = () -> {
      String text = edit.getText().toString().trim();
      // Blank input does nothing; the dialog has already been dismissed by then.
      if (text.isEmpty()) {
        return;
      }

      // Combines current playback with pressWasReading from the last mic start, so asking via
      // "Type instead" (after listening paused the narrator) still resumes reading.
      boolean wasReading = typedWasReading(narrator.playing(), pressWasReading);
      if (narrator.playing()) {
        narrator.pause();
      }
      VoiceCommand.knowVoices(act);

      VoiceLog.begin(act, "typed");
      VoiceLog.heard(act, text, 0);
      // A game request opens the game and skips command handling and any resume.
      String game = Games.request(text);
      if (game != null) {
        act.startActivity(GameActivity.open(act, game));
        return;
      }
      // A single alternative wrapped in a list so best() applies its usual parsing rules.
      act(act, best(Arrays.asList(text)), wasReading);
    };
    // The keyboard Go key does what the Go button does; other editor actions return false and are
    // left to the system.
    edit.setOnEditorActionListener((textview, actionId, event) -> {
      if (actionId != EditorInfo.IME_ACTION_GO) {
        return false;
      }
      dialog.dismiss();
      go[0].run();
      return true;
    });
    // Asks for the keyboard to show as the dialog opens.
    dialog.getWindow().setSoftInputMode(
        WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    dialog.show();
    edit.requestFocus();
  }

  /** Keep hearing while still sitting on the mic. */
  private static boolean holding;

  /** Whether the narrator was reading when the mic was pressed. */
  private static boolean pressWasReading;

  /** Tap to listen once; press and hold to talk until release. */
  @SuppressLint("ClickableViewAccessibility")
  public static void attach(View mic, Activity act, Consumer<String> answer) {
    // The touch listener below returns true for every event, so ordinary touches never reach this;
    // it serves performClick callers such as accessibility actions: stop if listening, else listen
    // once.
    mic.setOnClickListener(v -> {
      if (rec != null) {
        release();
        return;
      }
      once(act, answer);
    });
    mic.setOnTouchListener((v, ev) -> {
      switch (ev.getActionMasked()) {
        // A press while listening only ends that session; otherwise it starts one at once so
        // listening begins before the press is known to be a hold.
        case MotionEvent.ACTION_DOWN:
          v.setPressed(true);
          downAt = ev.getEventTime();
          holding = false;
          if (rec != null) {
            release();
            // Keeps the matching release from stopping the mic a second time.
            downAt = Long.MAX_VALUE / 2;
            return true;
          }
          once(act, answer);
          // After HOLD_MS, if the view is still pressed and the recognizer still live, hold mode
          // lengthens the watchdog limits to 30 s.
          v.postDelayed(() -> {
            if (v.isPressed() && rec != null) {
              holding = true;
              DirectorLog.holding();
              Panel p = panel;
              if (p != null) {
                p.hint("Let go when you're done.");
              }
            }
          }, HOLD_MS);
          return true;

        case MotionEvent.ACTION_UP:
          v.setPressed(false);
          // Only a press of at least HOLD_MS ends input on release: down at 1000 and up at 1200
          // (200 ms) keeps listening, up at 1400 releases; a quick tap is left to the watchdog.
          if (ev.getEventTime() - downAt >= HOLD_MS && ev.getEventTime() > downAt) {
            release();
          }
          return true;

        case MotionEvent.ACTION_CANCEL:
          // A cancelled gesture ends input only when hold mode had begun.
          v.setPressed(false);
          if (holding) {
            release();
            return true;
          }
          return true;
      }
      return true;
    });
  }

  /**
   * Listens for an answer to a question; any older pending answer is resolved with nothing first
   * so exactly one is open.
   */
  public static void answer(Activity act, Consumer<String> answer) {
    AnswerOnce once = new AnswerOnce(answer);
    if (pending != null) {
      pending.nothing();
    }
    pending = once;
    // Backstop: nothing() resolves it unless the recognizer already did, and the log runs only
    // when nothing() returns true.
    MAIN.postDelayed(() -> {
      if (once.nothing()) {
        Log.i("SteerTTS", "listen: the answer never came back: nothing heard");
      }
    }, ANSWER_BACKSTOP_MS);
    // The status consumer ignores updates; the AnswerOnce receives the text.
    start(act, heard -> {
    }, once);
  }

  /** Resolve the pending answer with nothing. */
  private static void nothingHeard() {
    // Clears pending before resolving, so a second call finds nothing.
    AnswerOnce once = pending;
    pending = null;
    if (once != null) {
      once.nothing();
    }
  }

  private static void release() {
    // Clearing holding first returns the watchdog to its normal limits; with a pipe, ending its
    // input lets the recognizer finish, otherwise stopListening asks for a final result.
    holding = false;
    if (mic != null) {
      mic.finishInput();
    } else if (rec != null) {
      rec.stopListening();
    }
  }

  /**
   * Show the host's spoken answer on the listener panel instead of an
   * announcement. Returns a closer for when this reply's audio ends.
   */
  public static Runnable reply(Activity act, String said) {
    // Returns null when the activity is going away, so callers get no closer then.
    if (act.isFinishing() || act.isDestroyed()) {
      return null;
    }

    // Cancels the heard card's timer and reuses that card if it is still showing, so the heard
    // words turn into the reply in one card.
    MAIN.removeCallbacks(recentClose);
    Panel p = recent != null && recent.dialog.isShowing() ? recent : null;
    recent = null;
    // A different card still showing an older reply is closed.
    if (replying != null && replying != p) {
      replying.close();
    }
    if (p == null) {
      p = new Panel(act, "Steer", false);
    }
    p.reply(said);
    replying = p;

    Panel panel = p;
    // The closer waits 15 ms per character, capped at 4000, plus 1500: 100 characters give 3000
    // ms, 400 give 5500; it clears replying only if no newer reply took over.
    return () -> MAIN.postDelayed(() -> {
      if (replying == panel) {
        replying = null;
      }
      panel.close();
    }, Math.min(4000, said.length() * 15L) + 1500);
  }

  public static void once(Activity act, Consumer<String> answer) {
    start(act, answer, null);
  }

  /** The heard alternative that matches the chosen command, else the first. */
  static String shown(List<String> all, VoiceCommand chosen) {
    // Expects a non-empty list, since get(0) is the fallback; onResults only calls it with a
    // non-blank top result.
    for (String s : all) {
      if (VoiceCommand.parse(s).kind == chosen.kind) {
        return s;
      }
    }
    return all.get(0);
  }

  private static void start(Activity activity, Consumer<String> state, Consumer<String> answer) {
    start(activity, state, answer, false);
  }

  private static void start(Activity activity, Consumer<String> state, Consumer<String> answer,
      boolean retry) {
    // Test path for answer windows: the stored answer is used once and delivered after
    // testDelayMs, with no panel or recognizer.
    if (answer != null && testAnswer != null) {
      String said = testAnswer;
      testAnswer = null;
      MAIN.postDelayed(() -> answer.accept(said), testDelayMs);
      return;
    }
    // Without on-device recognition an answer window gets an empty answer at once, while a plain
    // tap does nothing.
    if (!available(activity)) {
      if (answer != null) {
        answer.accept("");
      }
      return;
    }
    // The permission is requested with code 41 and this attempt ends; an answer window receives an
    // empty answer.
    if (activity.checkSelfPermission(Manifest.permission.RECORD_AUDIO)
        != PackageManager.PERMISSION_GRANTED) {
      activity.requestPermissions(new String[] {Manifest.permission.RECORD_AUDIO}, 41);
      if (answer != null) {
        answer.accept("");
      }
      return;
    }
    AmbientService.hold();
    Announcer.get(activity).stop();
    Narrator narrator = Narrator.get(activity);
    // Retries keep pressWasReading, windowFrom and relistens from the fresh start, so
    // keepListening limits span the whole window.
    if (!retry) {
      pressWasReading = narrator.playing();
      windowFrom = 0;
      relistens = 0;
    }
    boolean wasReading = pressWasReading;
    if (narrator.playing()) {
      narrator.pause();
    }
    // Retries keep the same card so it does not flash; a fresh start closes any old one.
    if (panel != null && !retry) {
      panel.close();
      panel = null;
    }
    // Releases any earlier recognizer and pipe before the new one replaces rec; each callback
    // below compares rec with mine to drop work from a replaced recognizer.
    done();
    VoiceCommand.knowVoices(activity);
    if (!retry) {
      VoiceLog.begin(activity, answer != null ? "answer window" : "mic");
    } else {
      DirectorLog.retry(relistens, "relisten");
    }
    // Needs API 31, which available() already checked.
    SpeechRecognizer mine = SpeechRecognizer.createOnDeviceSpeechRecognizer(activity);
    rec = mine;
    // Asks for up to five alternatives plus partial results, preferring offline recognition.
    Intent intent = new Intent("android.speech.action.RECOGNIZE_SPEECH")
        .putExtra("android.speech.extra.LANGUAGE_MODEL", "free_form")
        .putExtra("android.speech.extra.LANGUAGE", "en-US")
        .putExtra("android.speech.extra.PREFER_OFFLINE", true)
        .putExtra("android.speech.extra.PARTIAL_RESULTS", true)
        .putExtra("android.speech.extra.MAX_RESULTS", 5);
    int sdk = Build.VERSION.SDK_INT;
    if (sdk >= 33) {
      intent.putStringArrayListExtra("android.speech.extra.BIASING_STRINGS", new ArrayList<>(BIAS));
    }
    // On API 33+ the recognizer reads from the app's pipe; the extras describe that audio as one
    // channel at MicPipe.RATE.
    MicPipe pipe = sdk >= 33 ? MicPipe.open() : null;
    mic = pipe;
    if (pipe != null) {
      intent.putExtra("android.speech.extra.AUDIO_SOURCE", pipe.source())
          .putExtra("android.speech.extra.AUDIO_SOURCE_CHANNEL_COUNT", 1)
          .putExtra("android.speech.extra.AUDIO_SOURCE_ENCODING", 2)
          .putExtra("android.speech.extra.AUDIO_SOURCE_SAMPLING_RATE", MicPipe.RATE);
    }
    String listening = answer != null ? "Listening for your answer…" : "Listening…";
    // With a pipe, audio flows at once so the card says it is listening; otherwise it shows
    // "Getting ready…" until first audio.
    if (panel == null) {
      panel = new Panel(activity, pipe != null ? listening : "Getting ready…", answer == null);
      if (pipe == null) {
        panel.hint("One moment…");
      }
    }
    // levels holds up to 600 RMS readings taken between start and end of speech; extra readings
    // are dropped. spoke holds those two times, zero until they happen.
    float[] levels = new float[600];
    int[] count = {0};
    long[] spoke = {0, 0};
    long startedAt = SystemClock.elapsedRealtime();
    long[] readyAt = {0};
    boolean[] heardAudio = {false};
    // Runs once, when audio first comes in.
    Runnable hearing = () -> {
      // Guarded so it runs once per start; windowFrom and the start haptic are set only on the
      // first audio of a window, so retries do not reset them.
      if (heardAudio[0]) {
        return;
      }
      heardAudio[0] = true;
      long now = SystemClock.elapsedRealtime();
      Log.i("SteerTTS", "listen: audio at +" + (now - startedAt) + " ms");
      DirectorLog.timing("audio", retry);
      boolean first = windowFrom == 0;
      if (first) {
        windowFrom = now;
      }
      if (panel != null) {
        panel.title(listening);
        panel.hint("Speak now; tap the mic again when you're done.");
      }
      state.accept("Listening…");
      if (first) {
        haptic(activity, Build.VERSION.SDK_INT >= 30 ? HapticFeedbackConstants.GESTURE_START
            : HapticFeedbackConstants.VIRTUAL_KEY);
      }
    };
    // A pipe delivers audio immediately, so it counts as heard now.
    if (pipe != null) {
      hearing.run();
    }
    // Latest non-empty partial text and when it last changed; the watchdog uses them to judge when
    // speech has settled.
    String[] partial = {""};
    long[] partialAt = {startedAt};
    long[] inputEnded = {0};
    // Ends the input once the speaker has gone quiet, or the recognizer once
    // the window has run out.
    Runnable watch = new Runnable() {
      @Override
      public void run() {
        // Stops polling once this recognizer has been replaced or released.
        if (rec != mine) {
          return;
        }
        long now = SystemClock.elapsedRealtime();
        long from = windowFrom > 0 ? windowFrom : startedAt;
        if (pipe != null) {
          if (panel != null) {
            // Maps the pipe level onto Panel.level: -36 gives 6, and -60 or lower gives 0.
            panel.level(Math.max(0f, (pipe.level() + 60f) / 4f));
          }
          long ended = inputEnded[0];
          if (ended == 0) {
            // Input ends after 30 s when holding; after detected speech, once the voice has been
            // quiet 800 ms and any partial has not changed for 600 ms; with only a partial, after
            // 1000 ms without change; with nothing at all, after 8 s.
            boolean over = holding ? now - from > 30000
                : pipe.speechAt() > 0
                    ? now - pipe.lastVoiceAt() > 800
                        && (partial[0].isEmpty() || now - partialAt[0] > 600)
                    : !partial[0].isEmpty() ? now - partialAt[0] > 1000
                    : now - from > 8000;
            if (over) {
              inputEnded[0] = now;
              Log.i("SteerTTS", "listen: input ended at +" + (now - startedAt) + " ms");
              // inputEnded is now non-zero, so input is finished only once and later polls watch
              // the result timeout.
              pipe.finishInput();
              if (panel != null && pipe.speechAt() > 0) {
                panel.hint("One moment…");
              }
            }
          } else if (now - ended > 15000) {
            mine.stopListening();
            return;
          }
          MAIN.postDelayed(this, 100);
          return;
        }
        // Recognizer-owned path: stop after 30 s when holding, 1.6 s after the partial last
        // changed, or 7 s with no partial; polled every 250 ms from onReadyForSpeech.
        if (holding ? now - from > 30000
            : !partial[0].isEmpty() ? now - partialAt[0] > 1600
            : now - from > 7000) {
          mine.stopListening();
          return;
        }
        MAIN.postDelayed(this, 250);
      }
    };
    rec.setRecognitionListener(new RecognitionListener() {
      @Override
      public void onReadyForSpeech(Bundle p) {
        if (rec != mine) {
          return;
        }
        // Records readiness time and, 3 s later, treats the session as hearing even if no RMS
        // arrived, so the card leaves "Getting ready…".
        readyAt[0] = SystemClock.elapsedRealtime();
        Log.i("SteerTTS", "listen ready in " + (readyAt[0] - startedAt) + " ms"
            + (retry ? " (again " + relistens + ")" : ""));
        DirectorLog.timing("ready", retry);
        MAIN.postDelayed(() -> {
          if (rec == mine) {
            hearing.run();
          }
        }, 3000);
        // The pipe path starts its watchdog after startListening instead.
        if (pipe == null) {
          MAIN.postDelayed(watch, 250);
        }
      }

      @Override
      public void onBeginningOfSpeech() {
        // Starts level capture in onRmsChanged.
        spoke[0] = SystemClock.elapsedRealtime();
        Log.i("SteerTTS", "listen: speech at +" + (spoke[0] - startedAt) + " ms");
        DirectorLog.timing("speech", retry);
      }

      @Override
      public void onRmsChanged(float db) {
        if (rec != mine) {
          return;
        }
        // The first RMS reading counts as audio arriving.
        if (!heardAudio[0]) {
          hearing.run();
        }
        if (spoke[0] > 0 && spoke[1] == 0 && count[0] < levels.length) {
          levels[count[0]++] = db;
        }
        Panel p = panel;
        if (p != null) {
          p.level(db);
        }
      }

      @Override
      public void onBufferReceived(byte[] b) {
      }

      @Override
      public void onEndOfSpeech() {
        // A non-zero end time stops level capture.
        spoke[1] = SystemClock.elapsedRealtime();
        VoiceLog.released();
        Log.i("SteerTTS", "listen: end of speech at +" + (spoke[1] - startedAt)
            + " ms, partial \"" + partial[0] + "\"");
      }

      @Override
      public void onResults(Bundle r) {
        if (rec != mine) {
          return;
        }
        ArrayList<String> all = r.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        // A missing list is treated as empty, and the last partial is used when the final list is
        // empty.
        if (all == null) {
          all = new ArrayList<>();
        }
        if (all.isEmpty() && !partial[0].isEmpty()) {
          all = new ArrayList<>(Arrays.asList(partial[0]));
        }
        Log.i("SteerTTS", "listen: results at +" + (SystemClock.elapsedRealtime() - startedAt)
            + " ms: " + all.size() + (all.isEmpty() ? "" : " \"" + all.get(0) + "\""));
        String text = all.isEmpty() ? "" : all.get(0).trim();

        // The engine's own confidence in this result.
        float[] scores = r.getFloatArray(SpeechRecognizer.CONFIDENCE_SCORES);
        lastConfidence = scores != null && scores.length > 0 ? scores[0] : -1f;

        // Remember how this was asked.
        long heardAt = spoke[0];
        // Speech length in seconds and word count, for example speech from 2000 to 3500 ms saying
        // "sleep timer" gives 1.5 and 2; without an end time the length is 0.
        float said = heardAt > 0 && spoke[1] > heardAt ? (spoke[1] - heardAt) / 1000f : 0;
        int gaps = text.isEmpty() ? 0 : text.split("\\s+").length;
        Asked.remember(activity, Asked.of(levels, count[0], said, gaps, Asked.usual(activity)));

        VoiceLog.heard(activity, text, said);
        // Answer windows skip relistening and command parsing: the card shows the text or closes,
        // the answer always gets the text (possibly empty) and reading resumes.
        if (answer != null) {
          VoiceLog.route(activity, "answer", null);
          finish(text.isEmpty() ? null : text, !text.isEmpty());
          answer.accept(text);
          if (wasReading) {
            narrator.play();
          }
          return;
        }
        // An empty plain-listen result may reopen the recognizer instead of failing.
        if (text.isEmpty() && keepListening(readyAt[0], startedAt)) {
          again(activity, state, answer);
          return;
        }
        // Clears the caller's status text.
        state.accept(null);
        if (text.isEmpty()) {
          VoiceLog.result(activity, "heard nothing", true);
          finish(null, false);
          Announcer.get(activity).say("I didn't catch that.", "voice", false, null);
          if (wasReading) {
            narrator.play();
          }
          return;
        }
        // Game requests take precedence over commands.
        String game = Games.request(text);
        if (game != null) {
          finish(text, true);
          activity.startActivity(GameActivity.open(activity, game));
          return;
        }
        // The card shows the alternative that produced the chosen command, or the top text when
        // nothing parsed.
        VoiceCommand command = best(all);
        String shown = command.kind == VoiceCommand.Kind.UNKNOWN ? text : shown(all, command);
        finish(shown, true);
        act(activity, command, wasReading);
      }

      @Override
      public void onPartialResults(Bundle p) {
        // Only a changed non-empty partial updates the card and resets partialAt, which the
        // watchdogs use to judge when speech has settled.
        ArrayList<String> r = p.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        String t = r == null || r.isEmpty() ? "" : r.get(0).trim();
        if (!t.isEmpty() && !t.equals(partial[0])) {
          partial[0] = t;
          partialAt[0] = SystemClock.elapsedRealtime();
          Panel p2 = panel;
          if (p2 != null) {
            p2.words(t);
          }
        }
      }

      @Override
      public void onEvent(int type, Bundle params) {
      }

      @Override
      public void onError(int error) {
        if (rec != mine) {
          return;
        }
        Log.i("SteerTTS", "listen: error " + error + " at +"
            + (SystemClock.elapsedRealtime() - startedAt) + " ms");
        // The first busy error closes the card, releases everything and retries once after 400 ms;
        // a retry that is busy again falls through to the general failure.
        if (error == SpeechRecognizer.ERROR_RECOGNIZER_BUSY && !retry) {
          if (panel != null) {
            panel.close();
          }
          panel = null;
          done();
          MAIN.postDelayed(() -> start(activity, state, answer, true), 400);
          return;
        }
        // A timeout or no-match with a partial is treated as a final result holding that partial.
        if ((error == SpeechRecognizer.ERROR_SPEECH_TIMEOUT
            || error == SpeechRecognizer.ERROR_NO_MATCH)
            && !partial[0].isEmpty()) {
          Log.i("SteerTTS", "listen: no final result, using the partial \"" + partial[0] + "\"");
          Bundle r = new Bundle();
          r.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION,
              new ArrayList<>(Arrays.asList(partial[0])));
          onResults(r);
          return;
        }
        // With no partial either, the recognizer may be reopened.
        if ((error == SpeechRecognizer.ERROR_SPEECH_TIMEOUT
            || error == SpeechRecognizer.ERROR_NO_MATCH)
            && partial[0].isEmpty() && keepListening(readyAt[0], startedAt)) {
          again(activity, state, answer);
          return;
        }
        state.accept(null);
        // Answer windows fail quietly with an empty answer instead of an announcement.
        if (answer != null
            && (error == SpeechRecognizer.ERROR_SPEECH_TIMEOUT
            || error == SpeechRecognizer.ERROR_NO_MATCH)) {
          finish(null, false);
          answer.accept("");
          if (wasReading) {
            narrator.play();
          }
          return;
        }
        // Runs before finish(), while rec still holds this recognizer, so problem() can start a
        // model download on it.
        String why = problem(error, intent);
        VoiceLog.result(activity, "failed: " + why, true);
        finish(null, false);
        Announcer.get(activity).say(why, "voice", false, null);
        if (answer != null) {
          answer.accept("");
        }
        if (wasReading) {
          narrator.play();
        }
        Log.i("SteerTTS", "listen error " + error);
      }
    });
    // The listener is set before listening starts so no early callback is missed.
    rec.startListening(intent);
    if (pipe != null) {
      MAIN.postDelayed(watch, 100);
    }
  }

  public static void act(Activity activity, VoiceCommand command, boolean wasReading) {
    Narrator narrator = Narrator.get(activity);
    VoiceCommand.Kind kind = command.kind;
    // Commands after which reading carries on.
    boolean resumes = kind == VoiceCommand.Kind.RESUME || kind == VoiceCommand.Kind.FASTER
        || kind == VoiceCommand.Kind.SLOWER || kind == VoiceCommand.Kind.NEXT
        || kind == VoiceCommand.Kind.BACK
        || (kind == VoiceCommand.Kind.REPEAT_LAST && wasReading)
        || kind == VoiceCommand.Kind.SLEEP;
    VoiceActions.heard(activity, command, wasReading, false);
    // Reading restarts only if it was on before listening, the command keeps reading going, and
    // VoiceActions has not already restarted it.
    if (wasReading && resumes && !narrator.playing() && command.kind != VoiceCommand.Kind.PAUSE) {
      narrator.play();
    }
  }

  static void again(Activity activity, Consumer<String> state, Consumer<String> answer) {
    // Releases the current recognizer, then 60 ms later restarts as a retry only if the card is
    // still open; closing it in between, as the stop button does, ends the loop, and an answer
    // window then gets an empty answer.
    relistens++;
    Log.i("SteerTTS", "listen: nothing yet, listening again (" + relistens + ")");
    done();
    MAIN.postDelayed(() -> {
      if (panel != null) {
        start(activity, state, answer, true);
        return;
      }
      if (answer != null) {
        answer.accept("");
      }
    }, 60);
  }

  public static boolean available(Context context) {
    // On-device recognition needs API 31 and a device that reports it available.
    return Build.VERSION.SDK_INT >= 31 && SpeechRecognizer.isOnDeviceRecognitionAvailable(context);
  }

  /** The first alternative that parses as a known command, else the first non-blank one. */
  public static VoiceCommand best(List<String> all) {
    // For example ["please the", "pause"] returns the pause command if the first parses as
    // unknown; null or blank entries are skipped, and an all-blank list parses "".
    VoiceCommand first = null;
    for (String s : all) {
      if (s != null && !s.trim().isEmpty()) {
        VoiceCommand command = VoiceCommand.parse(s);
        if (command.kind != VoiceCommand.Kind.UNKNOWN) {
          return command;
        }
        if (first == null) {
          first = command;
        }
      }
    }
    if (first != null) {
      return first;
    }
    return VoiceCommand.parse("");
  }

  public static boolean busy() {
    // True while either a recognizer or a pipe is held.
    return rec != null || mic != null;
  }

  private static void haptic(Activity activity, int feedback) {
    View view;
    // The activity may have no window, in which case no feedback is given.
    if (activity.getWindow() == null) {
      view = null;
    } else {
      view = activity.getWindow().getDecorView();
    }
    if (view != null) {
      view.performHapticFeedback(feedback);
    }
  }

  static String problem(int error, Intent intent) {
    // Turns a recognizer error code into the sentence that is announced.
    if (error == SpeechRecognizer.ERROR_NO_MATCH || error == SpeechRecognizer.ERROR_SPEECH_TIMEOUT) {
      return "I didn't catch that.";
    }
    if (error == SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS) {
      return "I need the microphone for that.";
    }
    if (Build.VERSION.SDK_INT >= 33
        && (error == SpeechRecognizer.ERROR_LANGUAGE_UNAVAILABLE
        || error == SpeechRecognizer.ERROR_LANGUAGE_NOT_SUPPORTED)) {
      // On API 33+ a missing language asks the live recognizer to download its model, if one is
      // still held.
      SpeechRecognizer r = rec;
      if (r != null) {
        r.triggerModelDownload(intent);
      }
      return "Your phone is getting its English speech pack. Try again in a minute.";
    }
    if (error == SpeechRecognizer.ERROR_RECOGNIZER_BUSY) {
      return "The microphone is busy. Try again in a moment.";
    }
    return "I couldn't listen just now. Try again in a moment.";
  }

  public static boolean typedWasReading(boolean readingNow, boolean wasReadingAtPress) {
    return readingNow || wasReadingAtPress;
  }

  /** The bottom card shown while listening and while Steer replies. */
  public static final class Panel {
    /**
     * Set by reply(); from then on the close button stops the announcer and closes the card
     * instead of touching the recognizer.
     */
    private boolean replyingNow;
    final Dialog dialog;
    private final Ui.Bars bars;
    private final TextView label;
    private final TextView words;
    private final TextView hint;
    final View root;

    public Panel(Activity activity, String title, boolean listening) {
      Ui ui = new Ui(activity);
      dialog = new Dialog(activity);
      dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
      LinearLayout card = ui.column();
      card.setBackground(Ui.round(Ui.CARD, ui.dp(24f)));
      card.setPadding(ui.dp(20f), ui.dp(14f), ui.dp(10f), ui.dp(18f));
      LinearLayout top = ui.row();
      bars = new Ui.Bars(activity, Ui.ACCENT);
      top.addView(bars, new LinearLayout.LayoutParams(ui.dp(26f), ui.dp(26f)));
      label = ui.text(title, 15f, Ui.ACCENT, true);
      label.setPadding(ui.dp(12f), 0, 0, 0);
      top.addView(label, Ui.weight(1f));
      View stop = ui.img(R.drawable.ic_close, Ui.MUTED, 44f);
      int pad = ui.dp(11f);
      stop.setPadding(pad, pad, pad, pad);
      stop.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
      stop.setContentDescription(listening ? "Stop listening" : "Stop");
      // While listening: cancel and destroy the recognizer (after clearing rec, so its callbacks
      // are ignored), close the card, then resolve any pending answer with nothing.
      stop.setOnClickListener(v -> {
        if (replyingNow) {
          Announcer.get(activity).stop();
          close();
          return;
        }
        SpeechRecognizer r = rec;
        rec = null;
        if (r != null) {
          r.cancel();
        }
        if (r != null) {
          r.destroy();
        }
        finish(null, false);
        nothingHeard();
      });
      top.addView(stop);
      card.addView(top);
      words = ui.text("", 20f, Ui.INK, false);
      words.setTypeface(Typeface.SERIF);
      words.setMinHeight(ui.dp(30f));
      words.setPadding(0, ui.dp(8f), ui.dp(10f), 0);
      words.setAccessibilityLiveRegion(View.ACCESSIBILITY_LIVE_REGION_POLITE);
      card.addView(words);
      LinearLayout bottom = ui.row();
      hint = ui.text("Speak now; tap the mic again when you're done.", 13f, Ui.MUTED, false);
      bottom.addView(hint, Ui.weight(1f));
      if (listening) {
        TextView type = ui.text("Type instead", 13.5f, Ui.ACCENT, true);
        type.setPadding(ui.dp(12f), ui.dp(10f), ui.dp(10f), ui.dp(10f));
        // Drops the recognizer and card, then opens the typed dialog, which still sees
        // pressWasReading from this start.
        type.setOnClickListener(v -> {
          SpeechRecognizer r = rec;
          rec = null;
          if (r != null) {
            r.cancel();
            r.destroy();
          }
          finish(null, false);
          typed(activity);
        });
        bottom.addView(type);
      }
      bottom.setPadding(0, ui.dp(2f), 0, 0);
      card.addView(bottom);
      root = card;
      dialog.setContentView(root);
      Window window = dialog.getWindow();
      if (window != null) {
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.getDecorView().setPadding(ui.dp(12f), 0, ui.dp(12f), ui.dp(28f));
        // Not focusable and not touch-modal, so touches outside the card reach the activity and
        // the mic can be pressed again to stop.
        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
            | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        window.setDimAmount(0.12f);
      }
      dialog.setCanceledOnTouchOutside(false);
      // Shown only while the activity is alive; a card built later still exists but stays hidden.
      if (!activity.isFinishing() && !activity.isDestroyed()) {
        dialog.show();
        bars.play(true);
      }
    }

    public void close() {
      bars.play(false);
      // Dismissing after the window has gone throws IllegalArgumentException, which is ignored.
      try {
        if (dialog.isShowing()) {
          dialog.dismiss();
        }
      } catch (IllegalArgumentException e) {
        // The window is already gone.
      }
    }

    public void heard(String s) {
      bars.play(false);
      bars.setScaleY(1f);
      label.setText("Heard");
      words.setText("“" + s + "”");
      hint.setText("");
    }

    public void hint(String s) {
      hint.setText(s);
    }

    public void level(float db) {
      // Scale is db/12 + 0.6 clamped to 0.6–1.4: 6 gives 1.1, 12 would give 1.6 and is held at
      // 1.4, and negative values stay at 0.6.
      bars.setScaleY(Math.max(0.6f, Math.min(1.4f, db / 12f + 0.6f)));
    }

    public void reply(String s) {
      // Switches the card from listening to showing speech: smaller text, no hint, and a content
      // description that reads the reply.
      replyingNow = true;
      bars.play(true);
      bars.setScaleY(1f);
      label.setText("Steer");
      words.setText(s);
      words.setTextSize(17f);
      hint.setText("");
      hint.setVisibility(View.GONE);
      root.setContentDescription("Steer says: " + s);
    }

    public void title(String s) {
      label.setText(s);
    }

    public void words(String s) {
      words.setText("“" + s + "”");
    }
  }
}
