/*
 * Runs a three-page first-launch tour. onCreate builds a fixed frame: a skip link, a page body, a
 * dot indicator and a next button. show(p) rebuilds only the body, the dots and the button label.
 * The page field is the shared state: Next advances it, onResume reads it, and a press on the last
 * page ends the tour. finishTour sets the "onboarded" flag that done() reads, then either just
 * closes or opens MainActivity on the assistant tab.
 */
package ai.valtabex.steertts.demo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Insets;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A short three-page tour, shown once: what the app is, setting it as the
 * phone's text-to-speech engine, and what the assistant can do.
 */
public class OnboardingActivity extends Activity {

  private static final int PAGES = 3;
  private Ui ui;
  /**
   * Index of the page on screen, from 0 to PAGES - 1; only show() assigns it.
   */
  private int page;
  private FrameLayout body;
  private TextView dots, next;

  /** Whether the tour has been seen. */
  public static boolean done(Context c) {
    // Reads the key finishTour writes, so this stays false until the tour has been finished or
    // skipped once.
    return c.getSharedPreferences("ui", MODE_PRIVATE).getBoolean("onboarded", false);
  }

  @Override public void onCreate(Bundle b) {
    super.onCreate(b);
    Ui.init(this);
    ui = new Ui(this);
    LinearLayout root = ui.column();
    root.setBackgroundColor(Ui.BG);
    root.setPadding(ui.dp(24), ui.dp(24), ui.dp(24), ui.dp(24));

    ViewGroup head = ui.row();
    head.addView(new View(this), Ui.spacer());
    TextView skip = ui.text("Skip", 15, Ui.MUTED, true);
    skip.setPadding(ui.dp(12), ui.dp(12), ui.dp(4), ui.dp(12));
    // Passing null marks the tour done and closes it without opening any tab.
    skip.setOnClickListener(v -> finishTour(null));
    head.addView(skip);
    root.addView(head);

    body = new FrameLayout(this);
    // Height 0 with weight 1 lets the body fill all space left between the header and the dots and
    // button below it.
    root.addView(body, new LinearLayout.LayoutParams(-1, 0, 1f));

    dots = ui.text("", 18, Ui.ACCENT, true);
    dots.setGravity(Gravity.CENTER);
    root.addView(dots, Ui.matchWrap());

    next = ui.pill("Next", true, v -> {
      // On pages 0 and 1 this advances; on page 2 (PAGES - 1) the same button ends the tour into
      // the "assistant" tab.
      if (page < PAGES - 1) show(page + 1);
      else finishTour("assistant");
    });
    LinearLayout.LayoutParams np = Ui.matchWrap();
    np.topMargin = ui.dp(14);
    root.addView(next, np);

    setContentView(root);
    // On API 30 and later, this padding replaces the fixed 24dp padding above, adding each system
    // bar inset to its side, so content clears the status and navigation bars.
    if (Build.VERSION.SDK_INT >= 30) {
      root.setOnApplyWindowInsetsListener((v, i) -> {
        Insets s = i.getInsets(WindowInsets.Type.systemBars());
        v.setPadding(ui.dp(24) + s.left, ui.dp(12) + s.top,
            ui.dp(24) + s.right, ui.dp(16) + s.bottom);
        // Returning CONSUMED stops the insets from being dispatched further to child views.
        return WindowInsets.CONSUMED;
      });
    }
    // Must run after body, dots and next are created, since show() writes to all three.
    show(0);
  }

  @Override public void onResume() {
    super.onResume();
    // The TTS settings screen lives outside the app: redraw the page that asks
    // for it when the user comes back, so the new state shows.
    if (page == 1) show(1);
  }

  private void show(int p) {
    page = p;
    // Drops the previous page's column so the body only ever holds one page.
    body.removeAllViews();
    LinearLayout c = ui.column();
    c.setGravity(Gravity.CENTER_HORIZONTAL);
    ImageView mark = new ImageView(this);
    mark.setImageResource(R.mipmap.ic_launcher);
    LinearLayout.LayoutParams mp = new LinearLayout.LayoutParams(ui.dp(112), ui.dp(112));
    mp.topMargin = ui.dp(36);
    mp.bottomMargin = ui.dp(28);
    c.addView(mark, mp);

    if (p == 0) {
      title(c, "Meet Steer");
      text(c, "An expressive voice that runs entirely on your phone. "
          + "No account, no internet, nothing leaves the device.");
      TextView hear = ui.pill("\u25B6  Hear it", false, v ->
          Announcer.get(this).say("Hi! I'm " + Voices.get(this).nameOf(
              Style.load(this).voice, null)
              + ", one of two hundred voices in Steer. I can read your messages, "
              + "books and articles, and I sound the way you want me to.",
              "onboarding", true, null));
      LinearLayout.LayoutParams hp = Ui.matchWrap();
      hp.topMargin = ui.dp(28);
      c.addView(hear, hp);
    } else if (p == 1) {
      title(c, "Make it your phone's voice");
      text(c, "Set Steer as Android's text-to-speech engine and every app that "
          + "speaks (navigation, screen readers, readers) uses this voice.");
      // Re-checked on each draw of page 1, so after onResume the button switches to the confirmed
      // label and the hint below is dropped.
      boolean on = SettingsScreen.isPhoneVoice(this);
      TextView set = ui.pill(on ? "\u2713  Steer is your phone's voice"
          : "Open the setting", !on, v -> SettingsScreen.openTtsSettings(this));
      LinearLayout.LayoutParams sp = Ui.matchWrap();
      sp.topMargin = ui.dp(28);
      c.addView(set, sp);
      if (!on) text(c, "Choose \u201cPreferred engine\u201d, then Steer.");
    } else {
      title(c, "It speaks up for you");
      text(c, "Read new messages aloud when you have headphones in. Say who's "
          + "calling. Remind you before meetings. Brief you each morning on your "
          + "day, your sleep and your steps. Read any article or e-book.");
      // The microphone paragraph appears only when Listen.available returns true.
      if (Listen.available(this)) text(c, "And talk back: tap the mic and say "
          + "\u201cwhat did I miss\u201d or \u201csay that again\u201d. It hears "
          + "you only when you tap.");
      text(c, "You choose what it may do on the Assistant tab. Each feature "
          + "explains what it reads before asking.");
    }
    body.addView(c);

    // The filled circle marks the current page; the content description gives the same position
    // for screen readers.
    dots.setText(p == 0 ? "\u25CF  \u25CB  \u25CB" : p == 1 ? "\u25CB  \u25CF  \u25CB" : "\u25CB  \u25CB  \u25CF");
    dots.setContentDescription("Page " + (p + 1) + " of " + PAGES);
    next.setText(p == PAGES - 1 ? "Set up the assistant" : "Next");
  }

  private void title(LinearLayout c, String s) {
    TextView t = ui.text(s, 28, Ui.INK, true);
    t.setGravity(Gravity.CENTER);
    c.addView(t, Ui.matchWrap());
  }

  private void text(LinearLayout c, String s) {
    TextView t = ui.text(s, 16, Ui.MUTED, false);
    t.setGravity(Gravity.CENTER);
    t.setLineSpacing(0, 1.2f);
    t.setPadding(0, ui.dp(12), 0, 0);
    c.addView(t, Ui.matchWrap());
  }

  private void finishTour(String intoTab) {
    // The flag is stored before either exit path, so Skip and the final button both keep the tour
    // from being shown again.
    getSharedPreferences("ui", MODE_PRIVATE).edit().putBoolean("onboarded", true).apply();
    if (intoTab == null) {
      finish();
      return;
    }
    Intent i = new Intent(this, MainActivity.class)
        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    i.putExtra("tab", intoTab);
    startActivity(i);
    // Finishing here keeps Back from returning to the tour.
    finish();
  }
}
