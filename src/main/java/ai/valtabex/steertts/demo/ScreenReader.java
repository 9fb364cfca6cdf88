package ai.valtabex.steertts.demo;

import android.accessibilityservice.AccessibilityButtonController;
import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.GestureDescription;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityWindowInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Reads the text on screen aloud, paragraph by paragraph, outlining each one as it is spoken.
 *
 * The accessibility tree is walked in draw order; every item with text arrives with its bounds
 * on screen, which is used both to order the paragraphs and to draw a box around the one being
 * read. With auto-continue on, the reader scrolls along with the speech and, when a page's
 * paragraphs are done, swipes or scrolls on and keeps reading whatever new text appears.
 *
 * A floating row of controls (previous, play/pause, next, auto-continue, speed, stop) stays on
 * screen while reading and can be dragged around.
 */
public class ScreenReader extends AccessibilityService implements Narrator.Listener {

    private static final String TAG = "SteerTTS";
    /**
     * volatile so that enabled() called from another thread sees the latest connect or unbind.
     */
    static volatile ScreenReader instance;

    /** Is the reader service currently connected? */
    public static boolean enabled() { return instance != null; }

    /** A piece of text on screen with where it sits. */
    public static final class Item {
        final String text;
        final Rect box;
        public Item(String t, Rect b) { text = t; box = b; }
    }

    /** Per paragraph of the current turn: where it sits on screen, and its whitespace-normalised text. */
    private final List<Rect> boxes = new ArrayList<>();
    private final List<String> raw = new ArrayList<>();

    private WindowManager wm;
    private final Handler main = new Handler(Looper.getMainLooper());

    private View controls;
    private TextView playBtn, autoBtn;
    private Outline outline;

    /** The docId of the screen doc we're playing, or null when idle. */
    private String reading;
    private String readingPkg;
    private String pageTitle;

    /** Turn counter for the auto-continue chain: a late callback from an automatic turn
     *  compared against this so it can tell it's been superseded and stand down. */
    private int turn;

    /** Items already spoken, by visible text, so an infinite scroll reads only what's new. */
    private final Set<String> heard = new HashSet<>();
    private int emptyTurns;

    /** Follow the speech by scrolling and continue onto the next page? Default on. */
    private boolean auto = true;
    private boolean following;

    private final Runnable relocate = this::settle;
    private final Runnable checkLeft = new Runnable() {
        @Override public void run() {
            if (reading == null || readingPkg == null) return;
            String front = frontApp();
            // When the front app cannot be determined, reading continues.
            if (front != null && !front.equals(readingPkg) && !front.equals(getPackageName())) {
                log("left the page for " + front + ": stop");
                stop();
            }
        }
    };

    @Override public void onServiceConnected() {
        instance = this;
        wm = getSystemService(WindowManager.class);
        getAccessibilityButtonController().registerAccessibilityButtonCallback(
                new AccessibilityButtonController.AccessibilityButtonCallback() {
                    @Override public void onClicked(AccessibilityButtonController c) { toggle(); }
                });
    }

    @Override public void onAccessibilityEvent(AccessibilityEvent e) {
        if (e != null) DirectorLog.accessibility(this, e.getEventType(), e.getPackageName());

        // Stop reading once the user has left the page for another app.
        if (reading == null || e == null) return;
        CharSequence pkg = e.getPackageName();
        // systemui and this app's own windows do not count as leaving. Other window changes only
        // schedule a check, and a new change within 700 ms restarts the wait.
        if (e.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED && pkg != null
                && readingPkg != null && !pkg.toString().equals(readingPkg)
                && !pkg.toString().equals(getPackageName())
                && !pkg.toString().equals("com.android.systemui")) {
            // Wait a moment and check which app is really in front before deciding we left.
            main.removeCallbacks(checkLeft);
            main.postDelayed(checkLeft, 700);
        } else if (e.getEventType() == AccessibilityEvent.TYPE_VIEW_SCROLLED && !following) {
            // Something scrolled on its own: wait for it to land, then move the outline.
            // Debounced, because scrolling fires continuously.
            main.removeCallbacks(relocate);
            // A 250 ms debounce, so only the last scroll event of a burst leads to settle().
            main.postDelayed(relocate, 250);
        }
    }

    @Override public void onInterrupt() { stop(); }

    @Override public boolean onUnbind(Intent intent) {
        stop();
        instance = null;
        return super.onUnbind(intent);
    }

    /** Starts reading the screen, or stops if already reading. */
    public void toggle() {
        if (reading != null) { stop(); return; }
        read(false);
    }

    public boolean isReading() {
        return reading != null;
    }

    /** Close the notification shade, then read the screen beneath it. */
    public void readAfterShade() {
        // The shade dismiss action exists from API 31. On older versions this just waits the same
        // 700 ms before reading.
        if (Build.VERSION.SDK_INT >= 31) performGlobalAction(GLOBAL_ACTION_DISMISS_NOTIFICATION_SHADE);
        main.postDelayed(() -> read(false), 700);
    }

    /** Like read(false), but after delayMs. */
    public void readIn(long delayMs) { main.postDelayed(() -> read(false), delayMs); }

    /** @param continuing true when this turn was started by auto-continue: an empty turn then
     *  means the end of the page, so stop and say so. */
    private void read(boolean continuing) {
        AccessibilityNodeInfo root = getRootInActiveWindow();
        if (root == null) {
            // A manual read explains why nothing happens. An automatic turn just ends the chain.
            if (!continuing) say("There's nothing to read on this screen.");
            else stop();
            return;
        }
        CharSequence pkg = root.getPackageName();
        // Reading this app's own screens or the system UI is refused with a prompt.
        if (pkg != null && (pkg.toString().equals(getPackageName()) || pkg.toString().equals("com.android.systemui"))) {
            if (!continuing) say("Open the page you want to hear, then start reading.");
            else stop();
            return;
        }

        List<Item> shown = new ArrayList<>();
        collect(root, shown, 0);
        readingOrder(shown);
        // A manual read starts fresh. A continued one remembers what it already said.
        if (!continuing) { heard.clear(); emptyTurns = 0; }

        List<String> texts = new ArrayList<>();
        boxes.clear();
        raw.clear();
        Set<String> seen = new HashSet<>();
        for (Item it : shown) {
            // This is the same normalisation used by hasNew() and settle(). seen drops repeats
            // within this turn, and heard drops anything spoken in an earlier turn of the same
            // chain.
            String key = it.text.replaceAll("\\s+", " ").trim();
            if (!seen.add(key) || heard.contains(key)) continue;
            // The spoken form can differ from the key, so raw keeps the normalised on-screen text.
            // settle() needs that text to find the paragraph again.
            texts.add(TextClean.speakable(key));
            boxes.add(it.box);
            raw.add(key);
            heard.add(key);
        }
        if (texts.isEmpty()) {
            // The page may still be loading after a scroll: retry a few times a quarter-second
            // apart before treating it as the end.
            if (continuing && ++emptyTurns <= 6) {
                main.postDelayed(() -> ended(), 250);
                return;
            }
            // Reached after the retries run out on an automatic turn, or at once on a manual read.
            if (continuing) { say("That's the end of the page."); stop(); }
            else say("There's no text to read on this screen.");
            return;
        }
        emptyTurns = 0;
        if (SteerTTS.debug(this)) {
            for (String s : texts) Log.i(TAG, "screen para [" + s.substring(0, Math.min(150, s.length())) + "]");
        }

        // If the package has no label, label() falls back to "This screen".
        String title = label(pkg == null ? "" : pkg.toString());
        readingPkg = pkg == null ? null : pkg.toString();
        Doc doc = Doc.createTransient(title, texts);
        reading = doc.id;
        // Reset so the first changed() of this doc always outlines a paragraph, even if its index
        // equals the one last outlined.
        lastPara = -1;

        Narrator n = Narrator.get(this);
        n.addListener(this);
        log(continuing ? "continue: " + texts.size() + " paragraphs" : "read: " + texts.size() + " paragraphs");
        if (continuing) {
            n.continueTransient(doc, () -> ended());
        } else {
            n.openTransient(doc, () -> ended());
            n.play();
        }
        // This does nothing when the controls are already showing, so automatic turns keep the
        // same overlay.
        showControls();
    }

    /** The doc's paragraphs played to the end. */
    private void ended() {
        if (!auto || reading == null) { stop(); return; }
        // Fresh content? Continue immediately.
        final int mine = ++turn;
        if (hasNew()) { log("auto-continue: new text on screen"); read(true); return; }
        // Otherwise turn the page and let it settle. The signature is taken before the swipe,
        // so any movement is detected.
        final String before = visibleSignature();
        swipe(() -> main.postDelayed(() -> {
            if (mine != turn || reading == null) return; // stopped or superseded
            if (moved(before)) { log("auto-continue: swiped on"); read(true); return; }
            // The swipe moved nothing: scroll the largest scrollable node directly instead.
            boolean scrolled = false;
            AccessibilityNodeInfo r = getRootInActiveWindow();
            AccessibilityNodeInfo host = r == null ? null : scrollable(r);
            if (host != null)
                scrolled = host.performAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_DOWN.getId())
                        || host.performAction(AccessibilityNodeInfo.ACTION_SCROLL_FORWARD);
            // Give the scroll time to settle before checking whether it moved.
            final boolean scrolledOnce = scrolled;
            main.postDelayed(() -> {
                if (mine != turn || reading == null) return;
                if (scrolledOnce && moved(before)) { log("auto-continue: scrolled on"); read(true); return; }
                log("auto-continue: nothing more (acted " + scrolledOnce + ")");
                say("That's the end of the page.");
                stop();
            }, 900);
        }, 700));
    }

    /** The visible items' text and vertical positions, to tell whether the screen moved. */
    private String visibleSignature() {
        AccessibilityNodeInfo r = getRootInActiveWindow();
        if (r == null) return "";
        List<Item> s = new ArrayList<>();
        collect(r, s, 0);
        StringBuilder sb = new StringBuilder();
        // The top edge is part of the signature, so a scroll that only shifts the same text up or
        // down still counts as movement, not just text that is new.
        for (Item it : s) sb.append(it.text).append('|').append(it.box.top).append('\n');
        return sb.toString();
    }
    private boolean moved(String before) { return !visibleSignature().equals(before); }

    /** An upward swipe across the screen, to turn the page; then runs next either way. */
    private void swipe(final Runnable then) {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        Path p = new Path();
        float x = dm.widthPixels * 0.4f;
        p.moveTo(x, dm.heightPixels * 0.70f);
        p.lineTo(x, dm.heightPixels * 0.28f);
        boolean started = dispatchGesture(new GestureDescription.Builder()
                        .addStroke(new GestureDescription.StrokeDescription(p, 0, 400)).build(),
                new GestureResultCallback() {
                    @Override public void onCompleted(GestureDescription g) { then.run(); }
                    @Override public void onCancelled(GestureDescription g) { then.run(); }
                }, main);
        log("auto-continue: swipe dispatched " + started);
        // When the gesture is not dispatched, neither callback will fire, so the continuation runs
        // here instead.
        if (!started) then.run();
    }

    /** Whether every node beneath this one, up to three levels down, is a non-editable,
     *  non-image leaf with text - i.e. the subtree can be read as one run of text. */
    private static boolean inline(AccessibilityNodeInfo n, int depth) {
        // Past three levels below the starting node, the subtree is not treated as inline.
        if (depth > 3 || n.isEditable() || image(n)) return false;
        if (n.getChildCount() == 0) return n.getText() != null && n.getText().length() > 0;
        int labelled = 0;
        for (int i = 0; i < n.getChildCount(); i++) {
            AccessibilityNodeInfo c = n.getChild(i);
            if (c == null) continue;
            if (!inline(c, depth + 1)) return false;
            labelled++;
        }
        // A node whose children are all null counts as not inline.
        return labelled > 0;
    }

    /** Whether the first container with several children (past up to six single-child
     *  wrappers) lays them out as a vertical stack of blocks. */
    private static boolean stacked(AccessibilityNodeInfo n) {
        int depth = 0;
        while (n != null && n.getChildCount() == 1 && depth++ < 6) n = n.getChild(0);
        if (n == null) return false;

        List<Rect> kids = new ArrayList<>();
        for (int i = 0; i < n.getChildCount(); i++) {
            AccessibilityNodeInfo c = n.getChild(i);
            if (c == null) continue;
            Rect b = new Rect();
            c.getBoundsInScreen(b);
            if (b.height() > 0) kids.add(b);
        }
        int[] tops = new int[kids.size()], bots = new int[kids.size()];
        for (int i = 0; i < kids.size(); i++) { tops[i] = kids.get(i).top; bots[i] = kids.get(i).bottom; }
        return blocks(tops, bots);
    }

    /** Whether a set of child boxes, top to bottom, reads as a stack of blocks rather than
     *  items on one line. */
    public static boolean blocks(int[] tops, int[] bottoms) {
        if (tops.length < 2) return false;
        for (int i = 1; i < tops.length; i++)
            if (tops[i] < bottoms[i - 1] - 4) return false;
        return true;
    }

    private static boolean toolbar(AccessibilityNodeInfo n) {
        // At least two text leaves, all of them short and clickable (or in a clickable parent).
        List<AccessibilityNodeInfo> stack = new ArrayList<>();
        stack.add(n);
        int labels = 0, tappable = 0;
        while (!stack.isEmpty()) {
            AccessibilityNodeInfo c = stack.remove(stack.size() - 1);
            if (c == null) continue;
            if (c.getChildCount() == 0 && c.getText() != null) {
                labels++;
                if ((c.isClickable() || (c.getParent() != null && c.getParent().isClickable()))
                        && c.getText().length() < 24) tappable++;
            }
            for (int i = 0; i < c.getChildCount(); i++) stack.add(c.getChild(i));
        }
        // Every text leaf must be short and tappable, so a single long or plain label disqualifies
        // the group.
        return labels >= 2 && tappable == labels;
    }

    private static boolean image(AccessibilityNodeInfo n) {
        CharSequence c = n.getClassName();
        return c != null && (c.toString().endsWith(".Image") || c.toString().endsWith("ImageView") || c.toString().endsWith("ImageButton"));
    }

    /** Sorts items top to bottom, then each row (items within 12 px vertically) in the
     *  layout direction: right to left for RTL, else left to right. */
    private void readingOrder(List<Item> items) {
        // List.sort is stable, so items with the same top keep their draw order before the row
        // sort.
        items.sort((a, b) -> Integer.compare(a.box.top, b.box.top));
        boolean rtl = getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        int i = 0;
        while (i < items.size()) {
            int row = items.get(i).box.top, j = i + 1;
            while (j < items.size() && items.get(j).box.top - row <= 12) j++;
            // Sorting the subList reorders that range of items in place.
            items.subList(i, j).sort(rtl ? (a, b) -> Integer.compare(b.box.right, a.box.right)
                                         : (a, b) -> Integer.compare(a.box.left, b.box.left));
            i = j;
        }
    }

    /** Walk the tree in draw order, keeping everything with text in it, with each node's
     *  own bounds on screen. */
    private void collect(AccessibilityNodeInfo node, List<Item> out, int depth) {
        // The depth cap bounds the recursion on very deep trees.
        if (node == null || depth > 80) return;
        if (node.getClassName() != null && node.getClassName().toString().endsWith("WebView"))
            pageTitle = node.getText() == null ? null : node.getText().toString().trim();

        String media = Summary.of(node);
        // A non-null result stands in for the whole node, so its children are not walked. An empty
        // result adds nothing.
        if (media != null) {
            Rect box = new Rect();
            node.getBoundsInScreen(box);
            if (node.isVisibleToUser() && !media.isEmpty()) out.add(new Item(media, box));
            return;
        }

        // A node that qualifies here never has its children walked, whatever happens inside. If it
        // is a toolbar, a link rail, or yields no text, the whole subtree contributes nothing.
        if (node.getChildCount() > 0 && inline(node, 0) && !stacked(node)) {
            // An inline run of text is read as one paragraph; toolbars are skipped.
            if (!toolbar(node)) {
                StringBuilder group = new StringBuilder();
                Rect box = new Rect();
                // text() fills these as it goes: [0] is the trimmed length of clickable leaves'
                // text, [1] is how many clickable leaves there are.
                int[] metrics = new int[2]; // clickable characters, clickable leaves
                if (text(node, group, box, 0, metrics) && node.isVisibleToUser()
                        && !navigation(group.toString(), metrics)) {
                    add(group.toString(), box, out, heading(node, group.toString()));
                    return;
                }
            }
        } else {
            // Only leaves contribute their own text here. A container's own text is ignored, and
            // its children are walked instead.
            CharSequence nt = node.getText();
            if (node.getChildCount() == 0 && nt != null && node.isVisibleToUser()
                    && !control(node) && !image(node)) {
                Rect box = new Rect();
                node.getBoundsInScreen(box);
                add(nt.toString(), box, out, heading(node, nt.toString()));
            }
            for (int i = 0; i < node.getChildCount(); i++) collect(node.getChild(i), out, depth + 1);
        }
    }

    /** A heading is the page title, or (API 28+) a node marked as a heading, or a non-clickable
     *  child of one. */
    private boolean heading(AccessibilityNodeInfo n, String t) {
        String title = pageTitle;
        if (title != null && !title.isEmpty() && t.trim().equals(title)) return true;
        // isHeading() needs API 28, so older versions rely on the page title alone.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return false;
        AccessibilityNodeInfo parent = n.getParent();
        return n.isHeading() || (parent != null && parent.isHeading() && !n.isClickable());
    }

    private static boolean control(AccessibilityNodeInfo n) {
        CharSequence text = n.getText();
        return n.isEditable() || n.isCheckable()
                || (n.isClickable() && (text == null || text.length() < 40) && n.getChildCount() == 0
                    && !"android.widget.TextView".contentEquals(n.getClassName() == null ? "" : n.getClassName()));
    }

    private static final Pattern LEGAL = Pattern.compile(
            "(?i)(CC BY-SA|Creative Commons|all rights reserved|©|terms of (use|service)"
            + "|privacy policy|cookie (policy|settings)|rendered with Parsoid"
            + "|content is available under|this page was last edited)");

    /** The largest visible node on screen that can scroll forward or down. */
    private static AccessibilityNodeInfo scrollable(AccessibilityNodeInfo root) {
        List<AccessibilityNodeInfo> stack = new ArrayList<>();
        stack.add(root);
        AccessibilityNodeInfo best = null;
        long bestArea = 0;
        while (!stack.isEmpty()) {
            AccessibilityNodeInfo n = stack.remove(stack.size() - 1);
            if (n == null) continue;
            if (scrolls(n) && n.isVisibleToUser()) {
                Rect b = new Rect();
                n.getBoundsInScreen(b);
                // Computed as a long so that width times height cannot overflow an int.
                long area = (long) b.width() * b.height();
                if (area > bestArea) { best = n; bestArea = area; }
            }
            for (int i = 0; i < n.getChildCount(); i++) stack.add(n.getChild(i));
        }
        return best;
    }

    private static boolean scrolls(AccessibilityNodeInfo n) {
        if (n.isScrollable()) return true;
        for (AccessibilityNodeInfo.AccessibilityAction action : n.getActionList()) {
            int id = action.getId();
            if (id == AccessibilityNodeInfo.ACTION_SCROLL_FORWARD
                    || id == AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_DOWN.getId()) return true;
        }
        return false;
    }

    private static void add(String s, Rect b, List<Item> out, boolean isHeading) {
        String t = s.replaceAll("\\s+", " ").trim();
        // Skip one-character fragments, zero-height boxes and short legal boilerplate.
        if (t.length() < 2 || b.height() <= 0) return;
        // Longer text that merely mentions one of these phrases is still kept.
        if (LEGAL.matcher(t).find() && t.length() < 400) return;
        if (isHeading) {
            // A heading gets closing punctuation so it is spoken as a phrase of its own.
            String ht = t.matches(".*[.!?:]$") ? t : t + ".";
            out.add(new Item(ht, b));
            return;
        }
        // Body text of fewer than three words is kept only when it ends a sentence.
        if (t.split(" ").length < 3 && !t.matches(".*[.!?:]$")) return;
        out.add(new Item(t, b));
    }

    /** Appends a part of a text made of several nodes, putting a space between parts where the
     *  next starts with a letter or digit and the previous did not end in whitespace or an
     *  opening character. */
    public static void join(StringBuilder sb, String part) {
        if (sb.length() > 0 && !part.isEmpty() && Character.isLetterOrDigit(part.charAt(0))) {
            char last = sb.charAt(sb.length() - 1);
            // No space goes after an opening bracket, an opening quote, a slash or a hyphen.
            // Example: "(" followed by "see" stays "(see".
            if (!Character.isWhitespace(last) && "([{“‘\"'/-".indexOf(last) < 0) sb.append(' ');
        }
        sb.append(part);
    }

    private static boolean text(AccessibilityNodeInfo n, StringBuilder out, Rect box,
            int depth, int[] links) {
        if (n.getChildCount() == 0) {
            CharSequence t = n.getText();
            if (t == null) return false;
            String part = t.toString();
            if (n.isClickable() || (n.getParent() != null && n.getParent().isClickable())) {
                links[0] += part.trim().length();
                links[1]++;
            }
            join(out, part);
            Rect b = new Rect();
            n.getBoundsInScreen(b);
            // Leaves with zero width or height add their text but do not widen the box. The first
            // sized leaf sets the box, and later ones are united into it.
            if (b.height() > 0 && b.width() > 0) { if (box.isEmpty()) box.set(b); else box.union(b); }
            return true;
        }
        boolean got = false;
        for (int i = 0; i < n.getChildCount(); i++)
            if (text(n.getChild(i), out, box, depth + 1, links)) got = true;
        return got;
    }

    /** Four or more clickable leaves making up at least three quarters of the text: a link rail. */
    private static boolean navigation(String text, int[] links) {
        String t = text.trim();
        // links[0] counts trimmed text, inner spaces included, but it is compared with the whole
        // text stripped of all whitespace. Example: 5 clickable leaves holding 80 characters of a
        // 100 non-space-character run count as navigation.
        return links[1] >= 4 && links[0] >= t.replaceAll("\\s", "").length() * 0.75f;
    }

    private String label(String pkg) {
        try {
            return getPackageManager().getApplicationLabel(
                    getPackageManager().getApplicationInfo(pkg, 0)).toString();
        } catch (Exception e) { return "This screen"; }
    }

    private String frontApp() {
        try {
            // getWindows() may fail or find no active application window. In that case the active
            // window's root decides.
            for (AccessibilityWindowInfo window : getWindows())
                if (window.getType() == AccessibilityWindowInfo.TYPE_APPLICATION && window.isActive()) {
                    AccessibilityNodeInfo root = window.getRoot();
                    if (root != null && root.getPackageName() != null) return root.getPackageName().toString();
                }
        } catch (Exception ignored) {}
        AccessibilityNodeInfo root = getRootInActiveWindow();
        return root != null && root.getPackageName() != null ? root.getPackageName().toString() : null;
    }

    private boolean hasNew() {
        AccessibilityNodeInfo r = getRootInActiveWindow();
        if (r == null) return false;
        List<Item> s = new ArrayList<>();
        collect(r, s, 0);
        for (Item it : s) if (!heard.contains(it.text.replaceAll("\\s+", " ").trim())) return true;
        return false;
    }

    private void log(String what) { Log.i(TAG, "screen reader: " + what); }

    private void say(String s) {
        Announcer.get(this).say(s, "screen", true, null);
    }

    // --- following the speech ----------------------------------------------------------------

    /** The paragraph last outlined, so we only act when the speech crosses into another one. */
    private int lastPara = -1;

    /** After a scroll, find each paragraph's new box by its text and move the outline there. */
    private void settle() {
        // The extra 350 ms lets the scroll come to rest before the boxes are re-measured.
        // following is cleared only then, so scroll events from this gesture do not queue another
        // relocation.
        main.postDelayed(() -> {
            following = false;
            AccessibilityNodeInfo r = getRootInActiveWindow();
            if (r == null || reading == null) return;
            List<Item> now = new ArrayList<>();
            collect(r, now, 0);
            // boxes and raw are parallel, one entry per paragraph of the current turn. A paragraph
            // whose text is no longer on screen gets an empty Rect, which hides the outline for
            // it.
            for (int i = 0; i < raw.size(); i++) {
                Rect moved = new Rect();
                for (Item it : now)
                    if (it.text.replaceAll("\\s+", " ").trim().equals(raw.get(i))) {
                        moved = it.box;
                        break;
                    }
                boxes.set(i, moved);
            }
            if (outline != null && lastPara >= 0 && lastPara < boxes.size())
                outline.show(boxes.get(lastPara).isEmpty() ? null : boxes.get(lastPara));
        }, 350);
    }

    /** When the paragraph being read sits low on the screen, scroll it up towards the top.
     *  Only ever forward. */
    private void follow(int index) {
        // following blocks a second gesture until settle() has run for the first one, and it also
        // makes onAccessibilityEvent ignore the scrolls this gesture causes.
        if (!auto || following || index < 0 || index >= boxes.size()) return;
        Rect at = boxes.get(index);
        int h = getResources().getDisplayMetrics().heightPixels;
        // Example on a 2000 px tall screen: only a paragraph whose bottom is at or below 1560 and
        // whose top is at or below 440 from the top or lower is scrolled. Anything higher is left
        // alone.
        if (at.isEmpty() || at.bottom < h * 0.78f || at.top < h * 0.22f) return; // already in view

        // Example, h = 2000 and top = 1700: dy = min(1400, 1100) = 1100, so the swipe runs from y
        // 1440 to 340. A dy under 200 is skipped below.
        int dy = (int) Math.min(at.top - h * 0.15f, h * 0.55f);
        if (dy < h * 0.10f) return; // not worth a gesture

        following = true;
        Path swipe = new Path();
        float x = getResources().getDisplayMetrics().widthPixels * 0.4f;
        swipe.moveTo(x, h * 0.72f);
        swipe.lineTo(x, h * 0.72f - dy);
        // Slow enough to scroll without a fling; at least 450 ms.
        final long hop = Math.max(450, (long) (dy / 0.9f));
        boolean sent = dispatchGesture(new GestureDescription.Builder()
                        .addStroke(new GestureDescription.StrokeDescription(swipe, 0, hop)).build(),
                new GestureResultCallback() {
                    @Override public void onCompleted(GestureDescription g) { settle(); }
                    @Override public void onCancelled(GestureDescription g) { settle(); }
                }, main);
        log("follow: scroll " + dy + " px " + sent);
        // No callback will call settle() for a gesture that was never sent, so the flag is cleared
        // here.
        if (!sent) following = false;
    }

    // --- the outline + controls --------------------------------------------------------------

    private void showControls() {
        // Only one set of controls and one outline exist at a time. hideControls() clears both.
        if (controls != null) return;
        Ui.init(this);
        Ui t = new Ui(this);

        // The outline first, so the buttons paint on top of it. Touch passes straight through.
        outline = new Outline(this);
        WindowManager.LayoutParams olp = new WindowManager.LayoutParams(
                -1, -1, WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);
        if (Build.VERSION.SDK_INT >= 28) olp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        wm.addView(outline, olp);

        LinearLayout row = t.row();
        row.setPadding(t.dp(6), t.dp(4), t.dp(6), t.dp(4));
        row.setBackground(Ui.round(0xEE13201C, t.dp(26)));
        row.setElevation(t.dp(6));

        playBtn = button(t, "❚❚", "Pause", v -> Narrator.get(this).toggle());
        TextView back = button(t, "⏮", "Previous paragraph", v -> skipParagraph(-1));
        TextView fwd = button(t, "⏭", "Next paragraph", v -> skipParagraph(1));
        autoBtn = button(t, "⟳", "", v -> { auto = !auto; showAuto(); });
        TextView speed = button(t, "", "", null);
        speed.setTextSize(14);
        showSpeed(speed);
        speed.setOnClickListener(v -> {
            float[] s = ReaderActivity.SPEEDS;
            float cur = Narrator.get(this).pace();
            int i = 0;
            // The last speed within 0.01 of the current pace is taken as the current one. With no
            // match, cycling starts from index 0, so the next speed is s[1]. The modulo wraps from
            // the last speed back to the first.
            for (int k = 0; k < s.length; k++) if (Math.abs(s[k] - cur) < 0.01f) i = k;
            Narrator.get(this).setPace(s[(i + 1) % s.length]);
            showSpeed(speed);
        });
        TextView stop = button(t, "✕", "Stop reading", v -> stop());

        row.addView(back);
        row.addView(playBtn);
        row.addView(fwd);
        row.addView(autoBtn);
        row.addView(speed);
        row.addView(stop);
        showAuto();

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                PixelFormat.TRANSLUCENT);
        // With BOTTOM | END gravity, x and y are offsets in from the end and bottom edges. That is
        // why draggable() subtracts the finger's movement.
        lp.gravity = Gravity.BOTTOM | Gravity.END;
        lp.x = t.dp(16);
        lp.y = t.dp(120);
        draggable(row, lp);
        controls = row;
        wm.addView(row, lp);
    }

    private TextView button(Ui t, String text, String desc, View.OnClickListener go) {
        TextView b = t.text(text, 18, -1, true);
        b.setGravity(Gravity.CENTER);
        b.setMinWidth(t.dp(44));
        b.setMinHeight(t.dp(44));
        b.setContentDescription(desc);
        b.setOnClickListener(go);
        return b;
    }

    private void showSpeed(TextView b) {
        String s = ReaderActivity.trim(Narrator.get(this).pace()) + "×";
        b.setText(s);
        b.setContentDescription("Speed " + s + ". Tap for the next speed.");
    }

    private void showAuto() {
        if (autoBtn == null) return;
        autoBtn.setAlpha(auto ? 1f : 0.45f);
        autoBtn.setContentDescription(auto
                ? "Auto-continue on: scrolls on and keeps reading"
                : "Auto-continue off");
    }

    private void skipParagraph(int dir) {
        Narrator n = Narrator.get(this);
        Doc d = n.doc();
        if (d == null || reading == null || !d.id.equals(reading)) return;
        // paraOf maps a narrator position to its paragraph. A position past the end counts as
        // paragraph 0.
        int cur = n.position() < d.paraOf.length ? d.paraOf[n.position()] : 0;
        int target = Math.max(0, cur + dir);
        // Seeks to the first position of the target paragraph. Going back from paragraph 0 lands
        // on its start again.
        for (int i = 0; i < d.paraOf.length; i++)
            if (d.paraOf[i] == target) { n.seek(i); if (!n.playing()) n.play(); return; }
        // Skipping forward past the last paragraph turns the page the same way finishing it would.
        if (dir > 0) ended();
    }

    private void hideControls() {
        try {
            if (controls != null) wm.removeView(controls);
            if (outline != null) wm.removeView(outline);
        } catch (RuntimeException ignored) {}
        controls = null;
        outline = null;
        autoBtn = playBtn = null;
    }

    public void stop() {
        if (reading != null) {
            // Frame [2] of the trace is the caller of stop(), which is logged to show who ended
            // the reading.
            log("stop" + (SteerTTS.debug(this)
                    ? " " + Log.getStackTraceString(new Throwable()).split("\n")[2].trim() : ""));
        }
        Narrator n = Narrator.get(this);
        n.removeListener(this);
        // The narrator is closed only if it still holds this reader's doc.
        if (reading != null && n.doc() != null && n.doc().id.equals(reading)) n.close();
        reading = null;
        turn++;
        hideControls();
    }

    /** Drawn around whichever item is being spoken. */
    public static final class Outline extends View {
        private final Paint stroke = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
        private Rect box;

        public Outline(Context c) {
            super(c);
            float dp = c.getResources().getDisplayMetrics().density;
            stroke.setStyle(Paint.Style.STROKE);
            stroke.setStrokeWidth(2.5f * dp);
            stroke.setColor(0xFF1A6A55);
            // The same green as the stroke, at alpha 0x22.
            fill.setColor(0x22000000 | (0xFF1A6A55 & 0x00FFFFFF));
        }

        public void show(Rect b) { box = b; invalidate(); }

        @Override public void onDraw(Canvas c) {
            if (box == null) return;
            int[] xy = new int[2];
            getLocationOnScreen(xy);
            // Boxes are in screen coordinates; shift them by where this view sits.
            float dp = getResources().getDisplayMetrics().density;
            RectF r = new RectF(box.left - xy[0] - 4 * dp, box.top - xy[1] - 4 * dp,
                    box.right - xy[0] + 4 * dp, box.bottom - xy[1] + 4 * dp);
            c.drawRoundRect(r, 10 * dp, 10 * dp, fill);
            c.drawRoundRect(r, 10 * dp, 10 * dp, stroke);
        }
    }

    private void draggable(View v, final WindowManager.LayoutParams lp) {
        final float[] touch = new float[4];
        View.OnTouchListener drag = (view, e) -> {
            switch (e.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touch[0] = e.getRawX(); touch[1] = e.getRawY();
                    touch[2] = lp.x; touch[3] = lp.y;
                    // A button returns false so it still receives the press; the row itself takes
                    // it, so a drag from its padding follows.
                    return view == v;
                case MotionEvent.ACTION_MOVE:
                    lp.x = (int) (touch[2] - (e.getRawX() - touch[0]));
                    lp.y = (int) (touch[3] - (e.getRawY() - touch[1]));
                    wm.updateViewLayout(v, lp);
                    // The move is consumed only once the finger has travelled more than 20 px in x
                    // plus y, so a slightly shaky tap still clicks.
                    boolean dragged = Math.abs(e.getRawX() - touch[0]) + Math.abs(e.getRawY() - touch[1]) > 20;
                    if (dragged) view.setPressed(false);
                    return dragged;
            }
            return false;
        };
        v.setOnTouchListener(drag);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                ((ViewGroup) v).getChildAt(i).setOnTouchListener(drag);
    }

    // --- Narrator.Listener ---

    @Override public void changed() {
        Narrator n = Narrator.get(this);
        if (reading == null) return;
        // Another doc has taken the narrator, so this reader lets go without closing it.
        if (n.doc() == null || !n.doc().id.equals(reading)) { reading = null; n.removeListener(this); hideControls(); return; }
        if (playBtn != null) {
            // A suspended narrator still shows Pause, as if it were playing.
            boolean keeps = n.playing() || n.suspended();
            playBtn.setText(keeps ? "❚❚" : "▶");
            playBtn.setContentDescription(keeps ? "Pause" : "Play");
        }
        // -1 means the position is past the last paragraph, which hides the outline.
        int p = n.position() < n.doc().paraOf.length ? n.doc().paraOf[n.position()] : -1;
        // The outline and follow() act only when speech crosses into another paragraph.
        if (p == lastPara || outline == null) return;
        lastPara = p;
        outline.show(p >= 0 && p < boxes.size() ? boxes.get(p) : null);
        follow(p);
    }
}
