package ai.valtabex.steertts.demo;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Insets;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.media.ToneGenerator;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowInsets;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * Voice-played games. The picker lists the games; a running game goes step by step: each step is
 * shown and spoken, then the player's spoken answer (or, for voice games, a short recording) is
 * taken and handed to the game. Pause / Hint / Skip / Stop work by voice or by button.
 *
 * Every callback is checked against a generation number, so anything still running from a step
 * already left is ignored.
 *
 * Leaving the screen pauses the game.
 */
public class GameActivity extends Activity {
  private static final String TAG = "SteerTTS";
  private static final int RATE = 16000;

  private final Handler main = new Handler(Looper.getMainLooper());
  private final GameKit.TapGate taps = new GameKit.TapGate();

  private LinearLayout root, picker, playing;
  private TextView title, big, hearing, status, pauseBtn;
  private Ui ui;

  private GameKit.Game game;
  private GameKit.Step step;
  private int gen;            // bumped on every advance + on stop; stale callbacks check it
  /**
   * Read by the mic thread while the main thread clears it.
   */
  private volatile boolean recording;
  private boolean paused;     // waiting for Resume
  private boolean over;       // game ended: the result stays on screen, Pause becomes Play again
  private int silences;       // empty answers in a row; two pause the game

  private SharedPreferences prefs;

  public static Intent open(Context context, String gameId) {
    Intent intent = new Intent(context, GameActivity.class);
    if (gameId != null && !gameId.isEmpty()) intent.putExtra("game", gameId);
    return intent;
  }

  @Override
  public void onCreate(Bundle state) {
    super.onCreate(state);
    Ui.init(this);
    ui = new Ui(this);
    prefs = getSharedPreferences("games", MODE_PRIVATE);

    root = ui.column();
    root.setBackgroundColor(Ui.BG);

    LinearLayout bar = ui.row();
    bar.setPadding(ui.dp(6), ui.dp(6), ui.dp(18), ui.dp(6));
    View back = ui.img(R.drawable.ic_back, Ui.INK, 48);
    back.setPadding(ui.dp(12), ui.dp(12), ui.dp(12), ui.dp(12));
    back.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
    back.setContentDescription("Back");
    // During a game Back ends it with a goodbye. Otherwise, and after a game ends, Back closes the
    // screen.
    back.setOnClickListener(v -> { if (game != null && !over) quit(); else finish(); });
    bar.addView(back);
    title = ui.text("Games", 24, Ui.INK, true);
    if (Build.VERSION.SDK_INT >= 28) title.setAccessibilityHeading(true);
    bar.addView(title);
    root.addView(bar);

    ScrollView scroll = new ScrollView(this);
    LinearLayout content = ui.column();
    content.setPadding(ui.dp(18), 0, ui.dp(18), ui.dp(24));
    scroll.addView(content);
    // Full width, zero height, weight 1: the scroll takes whatever height the bar leaves.
    root.addView(scroll, new LinearLayout.LayoutParams(-1, 0, 1));

    picker = buildPicker();
    playing = buildPlaying();
    content.addView(picker);
    content.addView(playing);
    setContentView(root);

    if (Build.VERSION.SDK_INT >= 30) {
      root.setOnApplyWindowInsetsListener((v, insets) -> {
        Insets b = insets.getInsets(WindowInsets.Type.systemBars());
        v.setPadding(b.left, b.top, b.right, b.bottom);
        return WindowInsets.CONSUMED;
      });
    }

    String gameId = getIntent().getStringExtra("game");
    // An unknown or missing id opens the picker instead.
    if (gameId != null && Games.info(gameId) != null) begin(gameId);
    else showPicker();
  }

  /* ---- picker ---- */

  private LinearLayout buildPicker() {
    LinearLayout col = ui.column();
    col.addView(ui.text("Played by voice. Say \"pause\", \"hint\", \"skip\" or \"stop\" at any time.",
        15, Ui.MUTED, false));

    // Playing with a child: persisted, so it survives a restart.
    TextView kidsChip = ui.chip("", null);
    kidsChip.setOnClickListener(v -> {
      prefs.edit().putBoolean("kids", !kids()).apply();
      showKids(kidsChip);
    });
    showKids(kidsChip);
    LinearLayout chipRow = ui.row();
    chipRow.setPadding(0, ui.dp(10), 0, 0);
    chipRow.addView(kidsChip);
    col.addView(chipRow);

    for (Games.Info g : Games.ALL) {
      LinearLayout card = ui.card();
      card.addView(ui.text(g.name, 19, Ui.INK, true));
      card.addView(ui.text(g.blurb, 14, Ui.MUTED, false));
      card.setFocusable(true);
      card.setContentDescription(g.name + ". " + g.blurb + " Double tap to play.");
      card.setOnClickListener(v -> begin(g.id));
      col.addView(card);
    }
    return col;
  }

  private boolean kids() {
    return prefs.getBoolean("kids", false);
  }

  private void showKids(TextView chip) {
    chip.setText(kids() ? "✓ Playing with a child" : "Playing with a child?");
    chip.setContentDescription(kids() ? "Playing with a child: on" : "Playing with a child: off");
    ui.select(chip, kids());
  }

  /* ---- playing ---- */

  private LinearLayout buildPlaying() {
    LinearLayout col = ui.column();
    status = ui.text("", 14, Ui.MUTED, false);
    status.setPadding(0, ui.dp(4), 0, 0);
    col.addView(status);

    LinearLayout stage = ui.card();
    stage.setMinimumHeight(ui.dp(220));
    stage.setGravity(Gravity.CENTER_VERTICAL);
    big = ui.text("", 24, Ui.INK, true);
    big.setLineSpacing(0, 1.15f);
    big.setAccessibilityLiveRegion(View.ACCESSIBILITY_LIVE_REGION_POLITE);
    stage.addView(big);
    col.addView(stage);

    // what the mic heard
    hearing = ui.text("", 15, Ui.ACCENT, true);
    hearing.setPadding(0, ui.dp(12), 0, ui.dp(4));
    hearing.setAccessibilityLiveRegion(View.ACCESSIBILITY_LIVE_REGION_POLITE);
    col.addView(hearing);

    LinearLayout controls = ui.row();
    controls.setPadding(0, ui.dp(12), 0, 0);
    pauseBtn = ui.pill("Pause", true, v -> {
      if (over) again();
      else if (paused) resume();
      else pause(true);
    });
    controls.addView(pauseBtn, Ui.weight(1));
    controls.addView(new View(this), new LinearLayout.LayoutParams(ui.dp(10), 1));
    controls.addView(ui.pill("Hint", false, v -> tap(GameKit.Control.HINT)), Ui.weight(1));
    controls.addView(new View(this), new LinearLayout.LayoutParams(ui.dp(10), 1));
    controls.addView(ui.pill("Skip", false, v -> tap(GameKit.Control.SKIP)), Ui.weight(1));
    col.addView(controls);

    LinearLayout bottom = ui.row();
    bottom.setPadding(0, ui.dp(10), 0, 0);
    bottom.addView(ui.pill("Stop", false, v -> { if (over) showPicker(); else quit(); }), Ui.weight(1));
    bottom.addView(new View(this), new LinearLayout.LayoutParams(ui.dp(10), 1));
    TextView musicBtn = ui.pill("", false, null);
    musicBtn.setOnClickListener(v -> {
      prefs.edit().putBoolean("music", !musicOn()).apply();
      showMusic(musicBtn);
      if (!musicOn()) {
        StoryMusic m = Narrator.get(this).music();
        if (m != null) m.stop();
        // With the hint cleared, the next steps' music(null) calls do not restart the music.
        musicHint = null;
      } else if (step != null) {
        music(step.music != null ? step.music : musicHint, true);
      }
    });
    showMusic(musicBtn);
    bottom.addView(musicBtn, Ui.weight(1));
    col.addView(bottom);
    return col;
  }

  private void showMusic(TextView b) {
    b.setText(musicOn() ? "♪ Music on" : "♪ Music off");
    b.setContentDescription(musicOn() ? "Music on. Double tap to turn it off."
        : "Music off. Double tap to turn it on.");
  }

  private String musicHint;

  private boolean musicOn() {
    return prefs.getBoolean("music", true);
  }

  /* ---- flow ---- */

  private void begin(String id) {
    stopAll();
    // A game pauses a story that is playing.
    Narrator story = Narrator.get(this);
    if (story.playing()) story.pause();
    // Make sure the catalogue is loading.
    if (CatalogStore.catalog == null) CatalogStore.start(this);

    // Child mode is on if the chip is set. It is also on for the spelling bee during
    // Games.kidsHour.
    boolean kids = kids() || (Games.kidsHour(Calendar.getInstance().get(Calendar.HOUR_OF_DAY))
        && "spelling-bee".equals(id));
    game = Games.make(id, new Random(), kids);
    Games.Info info = Games.info(id);
    title.setText(info.name);
    picker.setVisibility(View.GONE);
    playing.setVisibility(View.VISIBLE);
    over = false;
    paused = false;
    silences = 0;
    pauseBtn.setText("Pause");
    getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    // Say It Like records the voice: ask for the microphone up front.
    if ("say-it-like".equals(id)
        && checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
      // Asked at the start as well as in record(), so the prompt does not come in the middle of a
      // turn.
      requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 42);
    }
    Log.i(TAG, "game: start " + id);
    play(game.start());
  }

  /** What follows a spoken step: end the game, advance, record the voice or listen. */
  private void after(int g) {
    if (g != gen || paused || isFinishing()) return;
    switch (step.expect) {
      case END:
        over = true;
        pauseBtn.setText("Play again");
        hearing.setText("");
        music("", false);
        getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Log.i(TAG, "game: over " + game.id() + (step.score >= 0 ? " score " + step.score : ""));
        // An offered book goes to the player.
        if (step.offer != null)
          FreeBooks.listen(this,
              new FreeBooks.Book(String.valueOf(step.offer.id), step.offer.title, step.offer.author));
        break;

      case NEXT:
        // Nothing to hear: advance at once.
        play(game.heard(""));
        break;

      case VOICE:
        quietMusic();
        record(g);
        break;

      default:
        quietMusic();
        listen(g);
        break;
    }
  }

  private void listen(int g) {
    hearing.setText("Listening…");
    // The answer is handed back on the main thread. A null result counts as an empty answer, which
    // counts toward the two silences.
    Listen.answer(this, result -> main.post(() -> heard(g, result == null ? "" : result)));
  }

  private void record(int g) {
    if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
      requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 42);
      // Paused silently: the text set after it tells the player why.
      pause(false);
      hearing.setText("Steer needs the microphone for this game. Tap Resume once it's allowed.");
      return;
    }
    hearing.setText("Your turn…");
    // Set before the thread starts; pause and stop clear it to end the loop early.
    recording = true;
    new Thread(() -> {
      Prosody.Features features = null;
      AudioRecord mic = null;
      try {
        // A beep marks the player's turn.
        try {
          ToneGenerator tg = new ToneGenerator(AudioManager.STREAM_MUSIC, 60);
          tg.startTone(ToneGenerator.TONE_PROP_BEEP, 120);
          // The 120 ms tone is given time to play out before the generator is released and the mic
          // opens.
          SystemClock.sleep(220);
          tg.release();
        } catch (RuntimeException ignore) {}
        int min = AudioRecord.getMinBufferSize(RATE,
            AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_FLOAT);
        mic = new AudioRecord(MediaRecorder.AudioSource.VOICE_RECOGNITION, RATE,
            AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_FLOAT,
            Math.max(min, RATE));

        // Record until the voice stops, at most six seconds.
        float[] buf = new float[RATE * 6];
        float[] frame = new float[800];
        mic.startRecording();
        int total = 0, quiet = 0;
        boolean voiced = false;
        while (recording && total < buf.length) {
          // Never asks for more than the buffer has left, so total never passes buf.length.
          int n = mic.read(frame, 0, Math.min(frame.length, buf.length - total),
              AudioRecord.READ_BLOCKING);
          // A negative read is an error code; either way the samples so far are kept and measured.
          if (n <= 0) break;
          double e = 0;
          for (int i = 0; i < n; i++) { buf[total + i] = frame[i]; e += frame[i] * frame[i]; }
          total += n;
          // Mean square of the frame in decibels; the 1e-12 keeps an all-zero frame at -120 dB
          // instead of taking the log of zero.
          double db = 10 * Math.log10(e / n + 1e-12);
          if (db > -45) { voiced = true; quiet = 0; }
          else if (voiced && (quiet += n) > RATE * 9 / 10) break;
          // 64000 samples is 4 s. Without it, a silent player would hold the turn for the full 6
          // s.
          if (!voiced && total > RATE * 4) break;  // nothing said: give up early
        }
        // A pause or stop during the turn clears recording, and the partial take is dropped
        // unmeasured.
        if (recording) features = Prosody.measure(Arrays.copyOf(buf, total), RATE);
      } catch (RuntimeException e) {
        Log.w(TAG, "game: recording", e);
      } finally {
        // stop() can throw if recording never started; release() still runs.
        if (mic != null) { try { mic.stop(); } catch (RuntimeException ignore) {} mic.release(); }
      }
      // A final copy for the lambda below.
      Prosody.Features measured = features;
      main.post(() -> {
        // The gen check drops a take that finishes after a pause, stop or new step.
        if (g != gen || paused || game == null) return;
        recording = false;
        if (measured != null) Log.i(TAG, "game: voice " + measured);
        hearing.setText("");
        play(game.measured(measured));
      });
    }, "steertts-game-mic").start();
  }

  private void heard(int g, String words) {
    if (g != gen || paused || game == null || over) return;
    // A confirming step takes only a clear yes; anything else counts as no.
    float conf = Listen.lastConfidence;
    // REPEAT still gets through as a command. Any other answer that is not a clear yes is turned
    // into "no".
    if (step != null && step.confirm && GameKit.control(words) != GameKit.Control.REPEAT
        && !GameKit.clearYes(words, conf)) {
      Log.i(TAG, "game: \"" + words + "\" (confidence " + conf + ") is not a clear yes: no book");
      // An empty answer stays empty, so it still counts as a silence rather than a no.
      words = words.trim().isEmpty() ? "" : "no";
    }
    Log.i(TAG, "game: heard \"" + words + "\"");
    hearing.setText(words.isEmpty() ? "" : "“" + words + "”");

    // Two silent answers in a row pause the game.
    if (words.trim().isEmpty()) {
      if (++silences >= 2) {
        pause(true);
        return;
      }
    } else {
      silences = 0;
    }

    GameKit.Control c = GameKit.control(words);
    // In Twenty Questions a "skip" that also carries a yes or no is an answer, not a command.
    if (c != GameKit.Control.NONE && !(c == GameKit.Control.SKIP
        && game instanceof TwentyQuestionsGame && GameKit.yesNo(words) != null)) {
      control(c);
      return;
    }
    play(game.heard(words));
  }

  /** Hint and Skip taps, dropped when they come too soon. */
  private void tap(GameKit.Control c) {
    if (!taps.allow(SystemClock.uptimeMillis())) {
      Log.i(TAG, "game: tap dropped (too soon)");
      return;
    }
    control(c);
  }

  private void control(GameKit.Control c) {
    if (game == null) return;
    if (over) return;  // the result is on screen; there is nothing to control
    // Hint, skip and repeat also end a pause.
    if (paused && (c == GameKit.Control.HINT || c == GameKit.Control.SKIP || c == GameKit.Control.REPEAT)) {
      paused = false;
      silences = 0;
      pauseBtn.setText("Pause");
      getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
    switch (c) {
      case STOP: quit(); return;
      case PAUSE: pause(true); return;
      case REPEAT: play(step); return;
      case HINT: {
        // With no hint to give, say so and repeat the question.
        GameKit.Step h = game.hint();
        // The fallback step keeps the current picture and status and says the question again after
        // the notice.
        play(h == null ? GameKit.Step.ask("No hints for this one. " + step.say).show(step.show).status(step.status)
            : h);
        return;
      }
      case SKIP: play(game.skip()); return;
    }
  }

  private void pause(boolean aloud) {
    if (game == null || over) return;
    paused = true;
    // The mic thread, the listener and the announcer's done callback all check gen.
    gen++;  // anything in flight is now stale
    recording = false;
    Announcer.get(this).stop();
    StoryMusic m = Narrator.get(this).music();
    if (m != null && m.active()) m.pause();
    pauseBtn.setText("Resume");
    hearing.setText("Paused");
    getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    Log.i(TAG, "game: paused");
    if (aloud) Announcer.get(this).say("Paused.", "voice", true, null);
  }

  private void resume() {
    if (game == null || over) return;
    paused = false;
    silences = 0;
    pauseBtn.setText("Pause");
    getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    // Carry the music from before the pause over to the replayed step.
    String hint = musicHint;
    musicHint = null;
    // resume() cleared musicHint, so the hint no longer matches in music(). The track is prepared
    // and started again instead of being kept as paused.
    if (step.music == null && hint != null) step.music = hint;
    play(step);
  }

  /** Leaving the screen is pausing, not forfeiting. */
  @Override
  public void onPause() {
    super.onPause();
    // Leaving the screen pauses the game silently. A game already paused or over is left as it is.
    if (game != null && !over && !paused) pause(false);
  }

  private void play(GameKit.Step st) {
    if (st == null) return;
    this.step = st;
    // The time the step was shown is the mark the tap gate measures from.
    taps.stepShown(SystemClock.uptimeMillis());
    // Every callback captures this number. Any later advance, pause or stop bumps gen, and the old
    // callbacks return without acting.
    int g = ++gen;
    big.setText(st.show);
    status.setText(st.status == null ? "" : st.status);
    hearing.setText("");
    music(st.music, false);
    // Duck the music while the voice speaks.
    StoryMusic m = musicHint != null ? Narrator.get(this).music() : null;
    if (m != null && m.active()) m.heard(0, 600, 600);

    // A step with nothing to say runs after() at once, without going through the announcer. A
    // chain of silent NEXT steps nests play and after calls, one pair per step.
    if (st.say.isEmpty()) { after(g); return; }
    Announcer.get(this).say(st.say, "voice", true, () -> main.post(() -> after(g)));
  }

  /** Starts, keeps or stops the music for a hint; the same hint keeps the track that is playing. */
  private void music(String hint, boolean force) {
    // A null hint keeps the current music; force turns a null into a stop.
    if (hint == null && !force) {
      hint = musicHint;
      if (hint == null) return;
    }
    StoryMusic m = Narrator.get(this).music();
    if (m == null) return;
    // An empty hint stops the music. With music off, a non-empty hint is still remembered.
    if (hint == null || hint.isEmpty() || !musicOn()) {
      if (m.active()) m.stop();
      musicHint = hint == null || hint.isEmpty() ? null : hint;
      return;
    }
    boolean same = hint.equals(musicHint);
    musicHint = hint;
    // The same hint with a track still playing keeps that track instead of starting it over.
    if (same && m.active()) return;

    String wanted = hint;
    List<String> sung = Collections.singletonList(
        step != null ? step.show : hint);
    m.prepare("game:" + game.id() + ":" + hint, sung,
        new SceneDirector.Context("game", false, kids(), hint), null,
        () -> {
          // Start only if the game still wants this music.
          if (!paused && game != null && wanted.equals(musicHint)) {
            m.begin(0);
            // Music that is ready while the voice is speaking starts ducked.
            if (Announcer.get(this).speaking()) m.heard(0, 600, 600);
          }
        });
  }

  private void quietMusic() {
    StoryMusic m = Narrator.get(this).music();
    if (m != null && m.active()) m.pause();
  }

  /** Stops the game and goes back to the picker. */
  private void quit() {
    if (game == null) { finish(); return; }
    String id = game.id();
    if (game instanceof SayItLikeGame) ((SayItLikeGame) game).stopped();
    // stopAll() stops the announcer, so the goodbye has to be said after it.
    stopAll();
    over = true;
    Announcer.get(this).say("Okay, game over. Thanks for playing.", "voice", true, null);
    Log.i(TAG, "game: stopped " + id);
    showPicker();
  }

  private void stopAll() {
    gen++;
    recording = false;
    Announcer.get(this).stop();
    StoryMusic m = Narrator.get(this).music();
    if (m != null) m.stop();
    musicHint = null;
  }

  private void showPicker() {
    stopAll();
    game = null;
    over = false;
    title.setText("Games");
    picker.setVisibility(View.VISIBLE);
    playing.setVisibility(View.GONE);
    getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
  }

  /** A game asked for while this screen is open. */
  @Override
  public void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    String id = intent.getStringExtra("game");
    if (id != null && Games.info(id) != null) { stopAll(); begin(id); }
  }

  @Override
  public void onRequestPermissionsResult(int code, String[] perms, int[] results) {
    super.onRequestPermissionsResult(code, perms, results);
    // 42 is the code used by both microphone requests.
    if (code != 42 || results.length == 0) return;
    // Only a paused game resumes on the grant. The request made in begin() does not pause, so
    // granting it just lets the game go on.
    if (results[0] == PackageManager.PERMISSION_GRANTED && paused && game != null) {
      resume();
    }
  }

  private void again() {
    if (game == null) return;
    begin(game.id());
  }

  @Override
  public void onDestroy() {
    DirectorLog.gameTarget = null;
    stopAll();
    super.onDestroy();
  }

}
