package ai.valtabex.steertts.demo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.util.ArrayDeque;
import java.util.Deque;
import org.junit.Test;
import stubs.net.StandIns;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start command (README): starts the app under Robolectric from its launcher intent, as the
 * phone's launcher would, and prints the texts of the visible views of the screen in front.
 * -Dtab=assistant|voices is the launch extra; -Dclicks=Assistant,Voices,Settings taps the views
 * with those labels (or the row around them) one after another and prints each screen that follows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test public void start() throws Exception {
        StandIns.install();
        stubs.aicore.AiCoreStandIn.install(RuntimeEnvironment.getApplication());
        Context ctx = RuntimeEnvironment.getApplication();
        Intent launch = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        if (System.getProperty("tab") != null) launch.putExtra("tab", System.getProperty("tab"));
        Class<? extends Activity> cls = Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class);
        stack.add(Robolectric.buildActivity(cls, launch).setup());
        Activity front = follow();
        print(front);
        String clicks = System.getProperty("clicks", "");
        for (String label : clicks.isEmpty() ? new String[0] : clicks.split(",")) {
            View v = find(front.getWindow().getDecorView(), label.trim());
            if (v == null) { System.out.println("== no view labelled " + label); continue; }
            v.performClick();
            ShadowLooper.idleMainLooper();
            front = follow();
            System.out.println("== after tapping " + label.trim());
            print(front);
        }
    }

    /** The activities of the task, the one in front last. */
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();

    /**
     * The activity in front: one that the front one started (CLEAR_TOP hands the intent to an
     * instance already in the task), else the one below when the front one finished.
     */
    private Activity follow() throws Exception {
        for (;;) {
            ActivityController<? extends Activity> top = stack.getLast();
            Intent next = Shadows.shadowOf(top.get()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                Class<? extends Activity> c = Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class);
                ActivityController<? extends Activity> old = null;
                if ((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0)
                    for (ActivityController<? extends Activity> k : stack) if (k.get().getClass() == c) old = k;
                if (!top.get().isFinishing()) top.pause().stop();
                if (old == null) { stack.add(Robolectric.buildActivity(c, next).setup()); continue; }
                while (stack.getLast() != old) stack.removeLast().get().finish();
                old.newIntent(next).restart().resume();
            } else if (top.get().isFinishing() && stack.size() > 1) {
                stack.removeLast().pause().stop().destroy();
                if (!stack.getLast().get().isFinishing()) stack.getLast().restart().resume();
            } else return top.get();
        }
    }

    private static void print(Activity a) throws InterruptedException {
        // A screen fills in what its background work brings back (the model's status, say).
        for (int i = 0; i < 20; i++) { ShadowLooper.idleMainLooper(); Thread.sleep(50); }
        System.out.println("== " + a.getClass().getSimpleName());
        walk(a.getWindow().getDecorView());
    }

    private static void walk(View v) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.toString().trim().length() > 0) System.out.println(t.toString().trim());
        }
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) walk(((ViewGroup) v).getChildAt(i));
    }

    private static View find(View v, String label) {
        if (v.getVisibility() != View.VISIBLE) return null;
        CharSequence d = v.getContentDescription();
        if (d != null && label.equalsIgnoreCase(d.toString())
                || v instanceof TextView && label.equalsIgnoreCase(((TextView) v).getText().toString()))
            // The view itself, or the row or card around it, that takes the tap.
            for (View c = v; c != null; c = c.getParent() instanceof View ? (View) c.getParent() : null)
                if (c.isClickable()) return c;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), label);
                if (f != null) return f;
            }
        return null;
    }
}
