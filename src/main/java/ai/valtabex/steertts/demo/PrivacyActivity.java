/*
 * Builds a privacy screen entirely in code, with no layout file. A column holds a header, one card
 * per title and body pair, and a button that opens the full policy through a view intent. The
 * column sits in a scroll view so the cards can be scrolled when they are taller than the screen.
 * On API 30 and above, the scroll view pads itself by the system-bar insets.
 */
package ai.valtabex.steertts.demo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Insets;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Explains what the app reads and what it keeps, with a link to the full policy.
 */
public class PrivacyActivity extends Activity {
  static final String POLICY =
      "https://policy.example/steer/privacy-policy.md";

  @Override
  public void onCreate(Bundle state) {
    super.onCreate(state);
    // Ui.init(this) runs before the Ui helper instance is created.
    Ui.init(this);
    Ui c = new Ui(this);
    // The column gets 20 dp of padding at the sides and 24 dp at the top and bottom.
    int p = c.dp(20);
    LinearLayout col = c.column();
    col.setPadding(p, c.dp(24), p, c.dp(24));
    col.addView(c.header("Your data stays on your phone", null));
    // Each row is {title, body}: s[0] becomes the bold 16-size heading of a card and s[1] the
    // muted 14.5-size text under it.
    String[][] sections = {
      {"Health",
       "For the daily briefing, Steer reads last night's sleep, your steps and resting heart rate from "
       + "Health Connect. It speaks them and keeps nothing."},
      {"Notifications",
       "For message readouts and caller announcements, it reads new notifications from the apps you choose "
       + "and speaks them. Message text is never stored; a short history of what was read or kept back "
       + "(the app, who, and the outcome, never the words) stays on the phone for the Recently list."},
      {"Calendar",
       "For meeting reminders and the briefing, it reads the title, time and place of upcoming events."},
      {"Documents and links",
       "Files you open are turned into text on the phone. A link you share is downloaded from that website, "
       + "like a browser would."},
      {"Questions and summaries",
       "Summaries are picked from the text on the phone. With Smarter answers on, Gemini Nano, the language "
       + "model Android keeps on the phone, answers questions and writes summaries; what you ask and what is "
       + "read stay on the phone. A question it can't answer opens a Google search, as one you typed would."},
      {"No accounts, no tracking",
       "Steer has no account, no analytics and no ads, and never sends what it reads anywhere."},
    };
    for (String[] s : sections) {
      ViewGroup b = c.card();
      b.addView(c.text(s[0], 16, Ui.INK, true));
      b.addView(c.text(s[1], 14.5f, Ui.MUTED, false));
      col.addView(b);
    }
    TextView full = c.pill("Read the full privacy policy", false, v -> openPrivacyPolicy(v));
    LinearLayout.LayoutParams lp = Ui.matchWrap();
    // Adds 16 dp of space between the last card and the policy button.
    lp.topMargin = c.dp(16);
    col.addView(full, lp);
    ScrollView sc = new ScrollView(this);
    sc.setBackgroundColor(Ui.BG);
    sc.addView(col);
    setContentView(sc);
    // WindowInsets.Type, used by the listener below, exists only from API 30.
    if (Build.VERSION.SDK_INT >= 30) {
      sc.setOnApplyWindowInsetsListener((v, insets) -> {
        // The variable holds the system-bar insets, not the keyboard's.
        Insets ime = insets.getInsets(WindowInsets.Type.systemBars());
        v.setPadding(ime.left, ime.top, ime.right, ime.bottom);
        // Returning CONSUMED stops the insets from being passed on to the column, so they are not
        // applied a second time.
        return WindowInsets.CONSUMED;
      });
    }
  }

  private void openPrivacyPolicy(View v) {
    // Hands the policy address to whichever app handles viewing it.
    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(POLICY)));
  }
}
