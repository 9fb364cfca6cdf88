package ai.valtabex.steertts.demo;

import android.accessibilityservice.AccessibilityService;
import android.app.ActivityManager;
import android.content.Context;
import android.view.accessibility.AccessibilityNodeInfo;

/**
 * A keyboard-agnostic read of what the user is looking at right now.
 *
 * <p>What is captured:
 * <ul>
 *   <li>Never the contents of the field -- only its kind and the length of a selection.</li>
 *   <li>The package name of the active window, if known.</li>
 *   <li>Never throws: a missing service, a null node or a failed call just yields {@code field=unknown}.</li>
 * </ul>
 */
final class FocusState {
    /**
     * The value is always one of these four literals, as returned by field().
     */
    final String field;   // none | text | secure | unknown
    final boolean steer;  // our own process is in the foreground
    final int selLen;     // length of a non-empty selection within the focused field; 0 otherwise
    final String pkg;     // package of the active window, or null

    public FocusState(String field, boolean steer, int selLen, String pkg) {
        this.field = field;
        this.steer = steer;
        this.selLen = selLen;
        this.pkg = pkg;
    }

    /** none | text | secure | unknown -- the field kind only, never content. */
    public static String field(boolean access, boolean focused, boolean secure, boolean editable) {
        // The checks run in order. Without accessibility the result is "unknown". With it, nothing
        // focused gives "none", and a password field gives "secure" even if it is editable.
        if (!access) return "unknown";   // can't tell without accessibility -- never guess "none"
        if (!focused) return "none";
        if (secure) return "secure";
        return editable ? "text" : "none";
    }

    /** Coarse selection-length bucket. */
    public static int lengthBucket(int selLen) {
        if (selLen <= 0) return 0;
        // Buckets are upper bounds: 150 gives 200, and anything over 2000 gives 5000.
        if (selLen <= 20) return 20;
        if (selLen <= 200) return 200;
        if (selLen <= 2000) return 2000;
        return 5000;
    }

    /** A snapshot of the current focus; every call is guarded so it never throws. */
    public static FocusState read(Context ctx) {
        // Is our own process in the foreground?
        boolean steer = false;
        try {
            ActivityManager.RunningAppProcessInfo me = new ActivityManager.RunningAppProcessInfo();
            // Fills `me` with the importance of this process.
            ActivityManager.getMyMemoryState(me);
            steer = me.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        } catch (Exception e) { /* best effort */ }

        AccessibilityService svc = ScreenReader.instance;
        // When this is null the result is "unknown" rather than "none". steer is still reported.
        if (svc == null) return new FocusState("unknown", steer, 0, null);
        try {
            AccessibilityNodeInfo root = svc.getRootInActiveWindow();
            AccessibilityNodeInfo focused = root == null ? null :
                root.findFocus(AccessibilityNodeInfo.FOCUS_INPUT);
            String pkg = root != null && root.getPackageName() != null ? root.getPackageName().toString() : null;
            int selLen = 0;
            // Both selection ends must be known, and the end must come after the start. A caret
            // with no selection, or a reversed pair, leaves selLen at 0.
            if (focused != null && focused.getTextSelectionStart() >= 0
                    && focused.getTextSelectionEnd() > focused.getTextSelectionStart()) {
                selLen = focused.getTextSelectionEnd() - focused.getTextSelectionStart();
            }
            return new FocusState(
                field(true, focused != null, focused != null && focused.isPassword(),
                    focused != null && focused.isEditable()),
                steer, selLen, pkg);
        } catch (Exception e) {
            // On any failure the result is "unknown", but the foreground result from above is
            // kept.
            return new FocusState("unknown", steer, 0, null);
        }
    }
}
