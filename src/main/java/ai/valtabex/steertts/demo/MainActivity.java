package ai.valtabex.steertts.demo;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Insets;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowInsets;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The launcher: the Listen, Assistant and Voices tabs above a row of tab buttons. It hands file
 * picks and permission answers to the tabs, and plays the Voices tab's previews.
 */
public class MainActivity extends Activity implements VoicesScreen.Host {

    private static final int LISTEN = 0, ASSISTANT = 1, VOICES = 2;
    private static final String[] TAB_NAMES = {"Listen", "Assistant", "Voices"};
    private static final int[] TAB_ICONS = {R.drawable.ic_listen, R.drawable.ic_assistant,
            R.drawable.ic_voices};

    private ListenScreen listen;
    private AssistantScreen assistant;
    private VoicesScreen voices;
    private final View[] pages = new View[3];
    private final LinearLayout[] tabs = new LinearLayout[3];
    private int tab;
    /** The palette the views were built with; a theme change while away rebuilds them. */
    private boolean builtDark;

    /** The saved style the Voices tab edits in place. */
    private Style base;
    private TextView previewStatus;

    /** Previews are synthesized here, off the UI thread, with one engine kept while open. */
    private final HandlerThread worker = new HandlerThread("steertts-preview");
    private Handler engineThread;
    private volatile SteerTTS tts;
    private volatile Player player;
    /** Bumped by every preview and stop, so a preview that was overtaken stays silent. */
    private final AtomicInteger previews = new AtomicInteger();

    /** What the speech engine is saying for any app, shown live on the Listen tab. */
    private final BroadcastReceiver speaking = new BroadcastReceiver() {
        @Override public void onReceive(Context c, Intent i) {
            String style = i.getStringExtra("style");
            if (!i.getBooleanExtra("speaking", false) || style == null) {
                listen.speaking(null, null, null);
                return;
            }
            String why = "";
            try {
                why = Style.fromJson(new JSONObject(style)).reason;
            } catch (JSONException ignored) { }
            listen.speaking(who(i.getStringExtra("voice"), i.getStringExtra("caller")),
                    i.getStringExtra("text"), why);
        }
    };

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        Ui.init(this);
        Ui ui = new Ui(this);
        builtDark = Ui.dark;
        base = Style.load(this);
        worker.start();
        engineThread = new Handler(worker.getLooper());

        View.OnClickListener settings = v -> openSettings();
        listen = new ListenScreen(this, ui, settings);
        assistant = new AssistantScreen(this, ui, settings);
        voices = new VoicesScreen(this, ui, this);

        LinearLayout root = ui.column();
        root.setBackgroundColor(Ui.BG);
        FrameLayout stage = new FrameLayout(this);
        pages[LISTEN] = listen.build();
        pages[ASSISTANT] = assistant.build();
        pages[VOICES] = voices.build();
        for (View page : pages) stage.addView(page, new FrameLayout.LayoutParams(-1, -1));
        root.addView(stage, new LinearLayout.LayoutParams(-1, 0, 1));

        root.addView(ui.divider());
        LinearLayout bar = ui.row();
        bar.setBackgroundColor(Ui.CARD);
        for (int i = 0; i < tabs.length; i++) {
            final int n = i;
            LinearLayout item = ui.column();
            item.setGravity(Gravity.CENTER_HORIZONTAL);
            item.setPadding(0, ui.dp(8), 0, ui.dp(8));
            item.addView(ui.img(TAB_ICONS[i], Ui.MUTED, 26));
            item.addView(ui.text(TAB_NAMES[i], 12.5f, Ui.MUTED, true));
            item.setContentDescription(TAB_NAMES[i]);
            item.setOnClickListener(v -> show(n));
            tabs[i] = item;
            bar.addView(item, Ui.weight(1));
        }
        root.addView(bar, Ui.matchWrap());
        setContentView(root);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // WindowInsets.Type needs API 30; the root padding keeps the tabs clear of the bars.
            root.setOnApplyWindowInsetsListener((v, insets) -> {
                Insets system = insets.getInsets(WindowInsets.Type.systemBars());
                v.setPadding(system.left, system.top, system.right, system.bottom);
                return WindowInsets.CONSUMED;
            });
        }

        show(state != null ? state.getInt("tab", LISTEN) : LISTEN);
        // A recreated activity keeps its tab and does not act on the launch extras again.
        if (state == null) {
            handle(getIntent());
            // OnboardingActivity marks itself done; finishing it comes back here.
            if (!OnboardingActivity.done(this)) {
                startActivity(new Intent(this, OnboardingActivity.class));
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handle(intent);
    }

    /** Extras: "tab" (assistant or voices) and "setup_screen" (open Read any screen). */
    private void handle(Intent intent) {
        String t = intent.getStringExtra("tab");
        if ("assistant".equals(t)) show(ASSISTANT);
        else if ("voices".equals(t)) show(VOICES);
        if (intent.getBooleanExtra("setup_screen", false)) assistant.setupScreen();
    }

    private void show(int n) {
        tab = n;
        for (int i = 0; i < pages.length; i++) {
            boolean on = i == n;
            pages[i].setVisibility(on ? View.VISIBLE : View.GONE);
            int color = on ? Ui.ACCENT : Ui.MUTED;
            ((ImageView) tabs[i].getChildAt(0)).setImageTintList(ColorStateList.valueOf(color));
            ((TextView) tabs[i].getChildAt(1)).setTextColor(color);
            tabs[i].setSelected(on);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Ui.init(this);
        // Settings may have saved the style since, so the Voices tab edits a fresh copy.
        base = Style.load(this);
        voices.refresh();
        listen.refresh();
        assistant.refresh();
        Narrator.get(this).addListener(listen);
        IntentFilter filter = new IntentFilter(SteerTtsService.ACTION_STYLE);
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(speaking, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(speaking, filter);
        }
        MeetingAnnouncer.watchCalendar(this);
        // The theme was changed in Settings: build the views again in the new palette.
        if (Ui.dark != builtDark) recreate();
    }

    @Override
    public void onPause() {
        Narrator.get(this).removeListener(listen);
        unregisterReceiver(speaking);
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle out) {
        super.onSaveInstanceState(out);
        out.putInt("tab", tab);
    }

    @Override
    public void onDestroy() {
        stop();
        // Closed on the worker, after any synthesis still running there has been cancelled.
        engineThread.post(() -> {
            if (tts != null) tts.close();
            if (player != null) player.release();
        });
        worker.quitSafely();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int request, int result, Intent data) {
        super.onActivityResult(request, result, data);
        if (request == ListenScreen.PICK && result == RESULT_OK && data != null) {
            listen.picked(data.getData());
        }
    }

    @Override
    public void onRequestPermissionsResult(int code, String[] permissions, int[] results) {
        assistant.onPermission(code,
                results.length > 0 && results[0] == PackageManager.PERMISSION_GRANTED);
    }

    /** The voice's name, and the app it speaks for when that isn't Steer. */
    private String who(String voice, String caller) {
        String name = Voices.get(this).nameOf(voice, null);
        if (caller == null || caller.equals(getPackageName())) return name;
        String app = caller;
        try {
            PackageManager pm = getPackageManager();
            app = pm.getApplicationLabel(pm.getApplicationInfo(caller, 0)).toString();
        } catch (PackageManager.NameNotFoundException ignored) { }
        return name + " for " + app;
    }

    // ---- VoicesScreen.Host ----

    @Override
    public void openSettings() {
        startActivity(new Intent(this, SettingsActivity.class));
    }

    @Override
    public Style base() {
        return base;
    }

    @Override
    public void saveBase() {
        base.save(this);
    }

    @Override
    public void status(TextView line) {
        previewStatus = line;
    }

    @Override
    public void preview(String text, Style detail) {
        int id = previews.incrementAndGet();
        cancelPreview();
        showStatus(id, tts == null ? "Getting the voice ready\u2026" : "");
        engineThread.post(() -> speakPreview(id, text, detail));
    }

    @Override
    public void stop() {
        showStatus(previews.incrementAndGet(), "");
        cancelPreview();
    }

    private void cancelPreview() {
        SteerTTS t = tts;
        if (t != null) t.cancel();
        Player p = player;
        if (p != null) p.flush();
    }

    /** On the worker: synthesize one line in the given style and play it. */
    private void speakPreview(int id, String text, Style style) {
        // A later preview or a stop came first.
        if (id != previews.get()) return;
        try {
            if (tts == null) tts = new SteerTTS(SteerTTS.installModel(this).getPath(), 0);
            tts.resetCancel();
            String voice = SteerTtsService.resolveVoice(tts, null, style.voice);
            float[] wave = tts.synthesize(text, voice, style.tagOrNull(), style.ctrl(),
                    style.pace, false);
            if (wave == null || id != previews.get()) return;
            if (player == null) player = new Player();
            String name = Voices.get(this).nameOf(voice, tts);
            runOnUiThread(() -> showStatus(id, "Speaking as " + name));
            player.write(wave);
            // Runs on the main thread once the line has been heard.
            player.mark(() -> showStatus(id, ""));
        } catch (Exception e) {
            Log.e("SteerTTS", "preview", e);
            runOnUiThread(() -> showStatus(id, "Couldn't play the preview."));
        }
    }

    /** Sets the preview line, unless a newer preview owns it by now. */
    private void showStatus(int id, String s) {
        if (previewStatus != null && id == previews.get()) previewStatus.setText(s);
    }
}
