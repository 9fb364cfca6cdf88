/*
 * Turns reading progress, sentences, voice turns, announcements, media and notification activity
 * into named events on one shared EventLog, and runs that stream from two saved settings. ensure
 * starts the stream lazily the first time it gets a context, when either the log setting or the
 * Director is enabled. start gives the stream a folder only when the log setting is on, so with
 * only the Director enabled events flow but nothing is written. Emitters read the static log field
 * and return at once while it is null. A voice turn spans several calls through shared static
 * state: begin stamps attemptAt and resets routing, released, heard and result close the key and
 * mic, and sinceAttempt times later events from that begin.
 */
package ai.valtabex.steertts.demo;

import android.app.Notification;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import java.io.File;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

/**
 * The device's end of the Director event stream. {@link EventLog} stamps the events and,
 * when the log setting is on, writes a local jsonl history under {@link #folder}.
 *
 * <p>Default OFF (Settings). Every emitter below no-ops while {@code log == null}.
 */
final class DirectorLog {
    static final String PREFS = "director";
    static final String KEY = "eventlog.on";
    static final String KEY_ARC_ALL = "eventlog.arcall";

    /**
     * Null while the stream is off; volatile so start, restart and stop are seen on every thread.
     * emit, sys and media copy it to a local before using it, so the check and the call use the
     * same stream.
     */
    private static volatile EventLog log;
    /**
     * Inputs computed for the document whose id is in inputsOf; read only through the synchronized
     * inputs method.
     */
    private static Director.Inputs inputs;
    private static String inputsOf;
    /**
     * Set once ensure has looked at the settings; reconsider clears it to force another look.
     */
    private static volatile boolean checked;
    /**
     * Application context saved by start; stop and ambientHeard use it because they get no
     * context.
     */
    private static Context app;
    /**
     * True only when both the log setting and the arc-all setting are on; it gates the tagc,
     * tagsrc and target fields.
     */
    private static volatile boolean arcAll;
    /**
     * While false, focus emits nothing.
     */
    static volatile boolean format4;
    /**
     * Sent with steer.say only while arcAll is on.
     */
    static volatile String gameTarget;

    /** Re-checks the settings and (re)starts the stream and the Director runtime. */
    public static synchronized void reconsider(Context context) {
        // ensure only starts a stream that is not running yet; a running stream is left as it is.
        checked = false;
        ensure(context);
        // The runtime is started only when there is a stream to feed it.
        if (log != null && Director3.enabled(context)) {
            Director3.startRuntime(context.getApplicationContext());
        }
    }

    private DirectorLog() {}

    // --- emitters: call freely, cost nothing while off --------------------------------------

    public static void reading(
            Context context, boolean playing, boolean sus, Doc doc, int idx, float rate) {
        // ensure may start the stream here, so the null check has to come after it.
        DirectorLog.ensure(context);
        if (log == null) return;
        // exactly once per document
        if (doc != null && !doc.id.equals(lastDoc)) {
            // lastDoc holds the id of the last reported document; id_h keeps only the low 16 bits
            // of its hash.
            lastDoc = doc.id;
            DirectorLog.emit("steer.doc",
                    "kind", doc.transient_ ? "screen" : doc.kind,
                    "n", doc.sentences.size(),
                    "i", idx,
                    "id_h", EventLog.hash(doc.id) & 0xffffL);
        }
        // finished means the index is past the last sentence and playback has stopped, e.g. 12
        // sentences, idx 12, not playing.
        boolean finished = doc != null && idx >= doc.sentences.size() && !playing;
        // Nothing is emitted unless play state, suspension or speed (by at least 0.01) changed, or
        // the document is finished; a finished document emits on every call.
        if (playing == wasPlaying && sus == wasSuspended
                && Math.abs(rate - lastPace) < 0.01f && !finished) return;
        // Causes are tried in order: a speed change with the play state unchanged and an earlier
        // speed known, a phrase heard within 4 s, a focus suspension, an announcement still
        // speaking, else the hand. E.g. 1.0 to 1.25 while playing gives speed, and a pause 2 s
        // after a phrase gives voice.
        String why;
        if (Math.abs(rate - lastPace) >= 0.01f && lastPace > 0 && playing == wasPlaying) why = "speed";
        else if (SystemClock.elapsedRealtime() - lastVoiceAt < 4000) why = "voice";
        else if (sus) why = "focus";
        else if (saying > 0) why = "announcer";
        else why = "hand";
        // begin reads pausedAt to count a voice turn within 1.5 s of a pause as said while
        // reading.
        if (wasPlaying && !playing) pausedAt = SystemClock.elapsedRealtime();
        wasPlaying = playing;
        wasSuspended = sus;
        lastPace = rate;
        // speed is rounded to hundredths, so 1.234 becomes 1.23.
        DirectorLog.emit("steer.play",
                "state", finished ? "finished" : playing ? "playing" : "paused",
                "why", why,
                "speed", Math.round(rate * 100.0f) / 100.0,
                "i", idx,
                "suspended", sus ? Boolean.TRUE : null);
    }

    public static void sentence(Doc doc, int idx) {
        // No ensure here: sentence emits nothing until another emitter has started the stream.
        if (log == null) return;
        // Out-of-range indexes emit nothing, including the finished index equal to the sentence
        // count.
        if (doc == null || idx < 0 || idx >= doc.sentences.size()) return;
        String s = doc.sentences.get(idx);
        if (doc.transient_) {
            // screen passages: length only, never text
            DirectorLog.emit("steer.sent", "i", idx, "len", s.length());
            return;
        }
        // The Inputs arrays are indexed like doc.sentences and are built once per document.
        Director.Inputs io = inputs(doc);
        // the following sentence's text (cut to 240) and inputs ride along
        Map<String, Object> next = null;
        // The last sentence gets no next entry.
        if (idx + 1 < doc.sentences.size()) {
            next = new TreeMap<>();
            next.put("text", cut(doc.sentences.get(idx + 1)));
            next.put("dialogue", io.dialogue[idx + 1]);
            next.put("plen", io.paraLen[idx + 1]);
            next.put("pidx", io.paraIndex[idx + 1]);
            if (io.speaker[idx + 1]) next.put("speaker", 1);
        }
        // para falls back to 0 when paraOf is shorter than the sentence list.
        DirectorLog.emit("steer.sent",
                "i", idx,
                "n", doc.sentences.size(),
                "len", s.length(),
                "text", cut(s),
                "para", idx < doc.paraOf.length ? doc.paraOf[idx] : 0,
                "dialogue", io.dialogue[idx],
                "plen", io.paraLen[idx],
                "pidx", io.paraIndex[idx],
                "speaker", io.speaker[idx] ? 1 : null,
                "next", next);
    }

    /**
     * Synchronized so inputs and inputsOf always change together; a new document id rebuilds the
     * arrays, and a repeated id returns the cached ones.
     */
    private static synchronized Director.Inputs inputs(Doc doc) {
        // cached per document id
        if (!doc.id.equals(inputsOf)) {
            inputs = new Director.Inputs(doc);
            inputsOf = doc.id;
        }
        return inputs;
    }

    /**
     * A 300-character sentence is logged as its first 240 characters, while its len field still
     * says 300.
     */
    private static String cut(String s) {
        return s.length() > 240 ? s.substring(0, 240) : s;
    }

    /** public: UI controls (media keys, sheet) emit steer.* directly. */
    public static void action(String cmd) {
        if (log == null) return;
        // kind is the first space-separated word; a null cmd gives an empty kind.
        String kind = cmd == null ? "" : cmd.split(" ")[0];
        // the route, once per phrase
        if (!routed) {
            // begin clears routed, so if route() logged nothing for this phrase, the first action
            // logs one command route.
            routed = true;
            DirectorLog.emit("rule.route",
                    "route", "command: " + TelemetryMap.macCmd(kind),
                    "raw", "command: " + kind);
        }
        // ms is the time since the last voice.begin.
        DirectorLog.emit("steer.action", "kind", kind, "cmd", TelemetryMap.macCmd(kind), "ms", sinceAttempt());
    }

    public static void accessibility(Context context, int eventType, CharSequence pkg) {
        if (log == null || pkg == null) return;
        // Any event with a package counts as a touch; only window state changes report the
        // foreground package.
        DirectorTelemetry.touched();
        if (eventType != android.view.accessibility.AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) return;
        DirectorTelemetry.front(context, pkg.toString());
    }

    public static void announce(String decision, boolean now, String app, String why) {
        if (log == null) return;
        DirectorLog.emit("rule.announce", "decision", TelemetryMap.announce(decision, now), "kind", "message",
                "app", app, "why", why);
        // An immediate announcement also emits the ANNOUNCE_NOW skill event after the rule event.
        if (now) {
            SkillOut.emit("announce", "ANNOUNCE_NOW", true, null, null, null, null, null, null, null);
        }
    }

    public static void book(String fetch, boolean toc, boolean nav) {
        // emit checks the log itself, so no null check is needed here or in fix, mediaAction and
        // monitor.
        emit("steer.book", "kind", fetch,
                "chapter", toc ? Boolean.TRUE : null, "list", nav ? Boolean.TRUE : null);
    }

    public static void fix(String what, long afterMs) {
        // after_s is in seconds with one decimal: 12345 ms gives round(123.45) = 123, then 12.3. A
        // negative afterMs leaves it out.
        emit("user.fix", "what", what,
                "after_s", afterMs < 0L ? null : Double.valueOf(Math.round(afterMs / 100.0) / 10.0));
    }

    /** What is focused and selected on screen; selection presence/length only, never text. */
    public static void focus(Context context) {
        if (log == null || !format4) return;
        FocusState fs = FocusState.read(context);
        DirectorLog.emit("sys.focus", "field", fs.field, "steer", fs.steer);
        // len is a bucket from FocusState, and the package is sent only when something is
        // selected.
        DirectorLog.emit("screen.sel",
                "exists", fs.selLen > 0,
                "len", FocusState.lengthBucket(fs.selLen),
                "bundle", fs.selLen > 0 ? fs.pkg : null,
                "src", "android");
    }

    public static void media(String event, String... pairs) {
        if (log == null) return;
        java.util.TreeMap<String, Object> f = new java.util.TreeMap<>();
        // pairs alternate key and value; a trailing unpaired key is ignored, and a repeated key
        // keeps its last value.
        for (int i = 0; i + 1 < pairs.length; i += 2) f.put(pairs[i], pairs[i + 1]);
        // content fields are dropped, never logged
        f.remove("title"); f.remove("artist"); f.remove("query");
        // logical app names, never raw package names
        Object app = f.get("app");
        if (app instanceof String) f.put("app", TelemetryMap.mediaApp((String) app));
        // pos/dur as numbers; unparseable values are dropped
        for (String k : new String[] {"pos", "dur"}) {
            Object v = f.get(k);
            // E.g. pos "12.5" is stored as 12.5, while "n/a" removes pos.
            if (v instanceof String) try { f.put(k, Double.parseDouble((String) v)); }
                catch (NumberFormatException e) { f.remove(k); }
        }
        EventLog l = log;
        // emitMap gets the stream's own time stamp from l.now().
        if (l != null) l.emitMap(event, f, l.now());
        // The state is passed on as a string; a missing state becomes "null" through
        // String.valueOf.
        if ("media.state".equals(event)) DirectorTelemetry.media(String.valueOf(f.get("state")));
    }

    public static void mediaAction(String op, String app) {
        DirectorLog.emit("media.action", "op", op,
                "app", app == null ? null : TelemetryMap.mediaApp(app));
    }

    public static void monitor(String what, String mode) {
        DirectorLog.emit("steer.monitor", "what", what, "mode", mode);
    }

    // --- voice life: begin..reply belongs to one phrase --------------------------------------

    public static void begin(Context context, String trigger) {
        DirectorLog.ensure(context);
        if (log == null) return;
        // reading now, or paused within the last 1.5 s
        boolean reading = wasPlaying || SystemClock.elapsedRealtime() - pausedAt < 1500;
        // attemptAt is the zero point for every later ms field in this turn; routed and lastHeard
        // are reset so the previous phrase does not carry over.
        attemptAt = SystemClock.elapsedRealtime();
        routed = false;
        lastHeard = "";
        DirectorLog.emit("voice.begin", "trigger", trigger, "reading", reading);
        // Only a mic tap or an answer window presses the key and opens the mic; other triggers
        // leave keyDown and micOpen as they were.
        if (trigger.equals("mic") || trigger.equals("answer window")) {
            keySrc = trigger.equals("mic") ? "tap" : "answer";
            keyDown = true;
            micOpen = true;
            DirectorLog.emit("sys.key", "e", "down", "src", keySrc);
            DirectorLog.emit("sys.mic", "open", Boolean.TRUE, "why", keySrc);
        }
    }

    /** Key release; idempotent. */
    public static void released() {
        if (log == null || !keyDown) return;
        keyDown = false;
        DirectorLog.emit("sys.key", "e", "up", "src", keySrc, "ms", sinceAttempt());
    }

    public static void heard(Context context, String asr, float audioSeconds, int candidates) {
        DirectorLog.ensure(context);
        if (log == null) return;
        // The key and the mic are each closed at most once, guarded by their flags.
        released();
        closeMic();
        // route() later reads a yes or no from lastHeard.
        lastHeard = asr == null ? "" : asr.trim();
        // reading() blames a play change within 4 s of this stamp on voice.
        lastVoiceAt = SystemClock.elapsedRealtime();
        boolean empty = lastHeard.isEmpty();
        // The focus events are emitted ahead of arc.u, so the screen state comes before the
        // utterance.
        DirectorLog.focus(context);
        // audio_s is rounded to hundredths (2.346 gives 2.35); words splits on runs of whitespace,
        // so "read  it" counts 2.
        DirectorLog.emit("arc.u",
                "text", lastHeard,
                "audio_s", audioSeconds > 0 ? (double) Math.round(audioSeconds * 100) / 100 : null,
                "words", empty ? 0 : lastHeard.split("\\s+").length,
                "alts", candidates > 0 ? candidates : null,
                "noSpeech", empty ? Boolean.TRUE : null,
                "src", "android-sr",
                "ms", sinceAttempt(),
                "tagc", arcAll ? ArcAllRows.tagClasses(lastHeard) : null,
                "tagsrc", arcAll ? "text" : null);
        if (!empty) {
            VoiceCommand vc = VoiceCommand.parse(lastHeard);
            Boolean vy = VoiceCommand.confirm(lastHeard);
            // question is true when the phrase opens with a word from QUESTION or ends in "?";
            // yesno is 1 for yes, -1 for no, and absent when confirm returns null.
            DirectorLog.emit("arc.parse",
                    "cmd", TelemetryMap.macCmd(vc.kind.name()),
                    "kind", vc.kind.name(),
                    "question", QUESTION.matcher(lastHeard).matches() || lastHeard.endsWith("?"),
                    "yesno", vy == null ? null : vy ? Integer.valueOf(1) : Integer.valueOf(-1),
                    "src", "android");
        }
    }

    /** Like {@link #heard}, but for speech recognized outside a voice turn. */
    public static void ambientHeard(String asr, float audioSeconds, int candidates, long ms, Float conf) {
        // Needs no context, since focus uses the saved application context. It leaves key, mic,
        // lastHeard and lastVoiceAt alone, so a voice turn in progress is not disturbed.
        if (log == null) return;
        String text = asr == null ? "" : asr.trim();
        boolean empty = text.isEmpty();
        Context context = app;
        if (context != null) DirectorLog.focus(context);
        // ms comes from the caller rather than sinceAttempt; conf is rounded to thousandths, so
        // 0.87654 gives 0.877.
        DirectorLog.emit("arc.u",
                "text", text,
                "audio_s", audioSeconds > 0 ? (double) Math.round(audioSeconds * 100) / 100 : null,
                "words", empty ? 0 : text.split("\\s+").length,
                "alts", candidates > 0 ? candidates : null,
                "noSpeech", empty ? Boolean.TRUE : null,
                "src", "android-sr",
                "ms", ms >= 0L ? Long.valueOf(ms) : null,
                "conf", conf == null ? null : Double.valueOf(Math.round(conf * 1000.0f) / 1000.0),
                "tagc", arcAll ? ArcAllRows.tagClasses(text) : null,
                "tagsrc", arcAll ? "text" : null);
        if (!empty) {
            VoiceCommand vc = VoiceCommand.parse(text);
            Boolean vy = VoiceCommand.confirm(text);
            DirectorLog.emit("arc.parse",
                    "cmd", TelemetryMap.macCmd(vc.kind.name()),
                    "kind", vc.kind.name(),
                    "question", QUESTION.matcher(text).matches() || text.endsWith("?"),
                    "yesno", vy == null ? null : vy ? Integer.valueOf(1) : Integer.valueOf(-1),
                    "src", "android");
        }
    }
    /**
     * Whether the current phrase has emitted a rule.route; begin clears it.
     */
    private static boolean routed;
    /** Utterances that open like a question. */
    private static final java.util.regex.Pattern QUESTION = java.util.regex.Pattern.compile(
            "^(what|who|whom|whose|when|where|why|how|is|are|am|do|does|did|can|could|"
                    + "would|will|should|shall|which|have|has|was|were)\\b.*",
            java.util.regex.Pattern.CASE_INSENSITIVE);
    /**
     * Trimmed text of the last voice-turn phrase; never null.
     */
    private static String lastHeard = "";

    public static void holding() {
        if (log == null) return;
        // A later release is then reported with src hold.
        keySrc = "hold";
        DirectorLog.emit("voice.hold", "ms", sinceAttempt());
    }
    /**
     * Id of the last document that got a steer.doc event.
     */
    private static String lastDoc;

    private static void closeMic() {
        // Only a mic opened by begin is closed, so repeated closes log once.
        if (!micOpen) return;
        micOpen = false;
        DirectorLog.emit("sys.mic", "open", Boolean.FALSE);
    }

    /** Milliseconds since the last voice.begin; 0 if there was none. */
    private static long sinceAttempt() {
        // E.g. begin at 10000 ms and a call at 10850 ms gives 850.
        return attemptAt == 0 ? 0 : SystemClock.elapsedRealtime() - attemptAt;
    }
    public static void timing(String event, boolean concurrent) {
        if (log == null) return;
        // event is the suffix after voice.; again marks a concurrent attempt.
        DirectorLog.emit("voice." + event, "ms", sinceAttempt(), "again", concurrent ? Boolean.TRUE : null);
    }
    /** first TTS samples */
    public static void firstAudio() {
        if (log == null) return;
        DirectorLog.emit("voice.reply", "ms", sinceAttempt());
    }
    public static void result(String r, boolean spoken) {
        if (log == null || r == null) return;
        // "said..." and "failed..." collapse to their prefix; a failure's message goes to "why"
        String r2;
        // "failed: timeout" gives r failed and why timeout, and "said hello" gives said with no
        // why; "failed" without ": " has no why.
        if (r.startsWith("said")) r2 = "said";
        else if (r.startsWith("failed")) r2 = "failed";
        else r2 = r;
        DirectorLog.emit("rule.result", "r", r2,
                "why", r.startsWith("failed: ") ? r.substring(8) : null,
                "ms", sinceAttempt());
        // Any outcome other than said or done ends the key press and closes the mic.
        if (!r2.equals("said") && !r2.equals("done")) { released(); closeMic(); }
    }

    public static void retry(int n, String why) {
        if (log == null) return;
        DirectorLog.emit("voice.retry", "n", n, "why", why, "ms", sinceAttempt());
    }

    public static void route(String reply, String why) {
        if (log == null) return;
        // Marks the phrase as routed, so action() does not add its own command route.
        routed = true;
        String r = TelemetryMap.route(reply, null);
        // The mapped route and the raw reply are logged side by side.
        DirectorLog.emit("rule.route", "route", r, "raw", reply, "why", why);
        // an answer: whether the last heard phrase said yes or no
        if (r.equals("answer")) {
            Boolean vy = VoiceCommand.confirm(lastHeard);
            DirectorLog.emit("rule.action",
                    "what", vy == null ? "unknown" : vy ? "yes" : "no");
        }
    }

    /**
     * Number of say calls whose runnable has not run yet; reading() uses it to blame a play change
     * on the announcer.
     */
    private static volatile int saying;
    /**
     * Elapsed-realtime stamps of the last heard voice phrase and of the last pause.
     */
    private static long lastVoiceAt, pausedAt;
    private static boolean wasPlaying, wasSuspended;
    /**
     * -1 means no speed seen yet, which keeps the first reading() call from reporting a speed
     * change.
     */
    private static float lastPace = -1f;

    /**
     * Logs steer.say and returns a runnable that logs steer.said (once) before running
     * {@code cancel}. With the log off, {@code cancel} is returned as is.
     */
    public static Runnable say(Context context, String text, String kind, Runnable cancel) {
        ensure(context);
        if (log == null) return cancel;
        // A null kind becomes other and voice stays voice; a kind with a dot becomes message and
        // is kept as app; anything else is logged as it is.
        String about = kind == null ? "other" : kind.equals("voice") ? "voice"
                : kind.contains(".") ? "message" : kind;
        if (text == null) text = "";
        saying += 1;
        DirectorLog.emit("steer.say",
                "about", about,
                "app", about.equals("message") ? kind : null,
                "text", about.equals("voice") ? text : null,
                "len", text.length(),
                "target", arcAll ? gameTarget : null);
        // A one-element array is a flag the lambda can change: steer.said and the decrement happen
        // on the first run only, while cancel runs on every run.
        boolean[] done = new boolean[1];
        return () -> {
            if (!done[0]) {
                done[0] = true;
                saying = Math.max(0, saying - 1);
                DirectorLog.emit("steer.said", "about", about);
            }
            if (cancel != null) cancel.run();
        };
    }

    /**
     * elapsedRealtime of the last voice.begin; 0 until there has been one.
     */
    private static long attemptAt;
    /** Post times by hashed notification key, for sys.notify_rm's after_s; the 200 newest. */
    private static final Map<String, Long> posted = new LinkedHashMap<String, Long>() {
        // Access stays in insertion order and the oldest entry is dropped past 200; a removal
        // whose post was dropped gets no after_s.
        protected boolean removeEldestEntry(Map.Entry<String, Long> e) { return size() > 200; }
    };

    public static void notifyPosted(Context context, StatusBarNotification sbn,
            NotificationListenerService.RankingMap rankingMap) {
        ensure(context);
        // The app's own notifications are skipped.
        if (log == null || sbn == null || sbn.getPackageName().equals(context.getPackageName())) return;
        Notification n = sbn.getNotification();
        // Only the title and category go to FraudEvents; the event below carries only lengths and
        // counts.
        if (FraudEvents.enabled(context) && n.extras != null) {
            FraudEvents.notice(context, sbn.getPackageName(),
                    n.extras.getCharSequence("android.title"), n.category);
        }
        NotificationListenerService.Ranking ranking = new NotificationListenerService.Ranking();
        // Importance is -1 when there is no ranking map or the key is not in it.
        int rank = rankingMap != null && rankingMap.getRanking(sbn.getKey(), ranking) ? ranking.getImportance() : -1;
        Bundle extras = n.extras;
        CharSequence text = extras == null ? null : extras.getCharSequence("android.text");
        CharSequence[] lines = extras == null ? null : extras.getCharSequenceArray("android.textLines");
        // FLAG_ONGOING_EVENT | FLAG_FOREGROUND_SERVICE
        boolean ongoing = (n.flags & 0x42) != 0;
        notifyPosted(context, sbn.getKey(), sbn.getPackageName(), n.category, rank, ongoing,
                text == null ? 0 : text.length(), lines != null ? lines.length : 0);
    }

    public static void notifyPosted(Context context, String key, String app,
            String cat, int rank, boolean ongoing, int textLen, int lines) {
        DirectorLog.ensure(context);
        if (log == null) return;
        synchronized (posted) {
            // Keys are stored by hash, so the raw notification key is not kept.
            posted.put(String.valueOf(EventLog.hash(key)), SystemClock.elapsedRealtime());
        }
        // urgent means a call or alarm category, or an importance of IMPORTANCE_HIGH or more.
        boolean urgent = "call".equals(cat) || "alarm".equals(cat) || rank >= android.app.NotificationManager.IMPORTANCE_HIGH;
        DirectorLog.sys("sys.notify", "app", app, "cls", cat,
                      "importance", rank, "ongoing", ongoing ? Boolean.TRUE : null,
                      "body_len", textLen,
                      "lines", lines > 1 ? lines : null,
                      "urgent", urgent,
                      "live", Boolean.TRUE,
                      "on", Boolean.TRUE);
        DirectorTelemetry.counted("posted");
    }

    public static void notifyRemoved(String key, String app, int reason) {
        if (log == null) return;
        Long p;
        synchronized (posted) {
            // remove rather than get, so a second removal of the same key has no after_s.
            p = posted.remove(String.valueOf(EventLog.hash(key)));
        }
        // E.g. 65432 ms after posting gives round(654.32) = 654, then 65.4 s.
        DirectorLog.sys("sys.notify_rm", "app", app,
                      "reason", TelemetryMap.removed(reason),
                      "after_s", p == null ? null
                          : (double) Math.round((SystemClock.elapsedRealtime() - p) / 100.0) / 10.0);
        // A user click counts as opened, and every other reason as dismissed.
        DirectorTelemetry.counted(reason == NotificationListenerService.REASON_CLICK ? "opened" : "dismissed");
    }

    // --- plumbing ---------------------------------------------------------------------------
    private static boolean keyDown, micOpen;
    /**
     * Source of the current key press: tap, answer or hold.
     */
    private static String keySrc = "tap";

    /**
     * Callers pass alternating field names and values.
     */
    public static void emit(String event, Object... fields) {
        EventLog l = log;
        if (l != null) l.emit(event, fields);
    }

    /** Like {@link #emit}, tagged with the platform. */
    public static void sys(String event, Object... fields) {
        EventLog l = log;
        if (l == null) return;
        // The copy gets two extra slots, so the platform pair ends the field list and the caller's
        // array is not changed.
        Object[] all = Arrays.copyOf(fields, fields.length + 2);
        all[fields.length] = "platform";
        all[fields.length + 1] = "android";
        l.emit(event, all);
    }

    public static EventLog log() {
        return log;
    }

    public static boolean arcAll() {
        return arcAll;
    }

    private static SharedPreferences prefs(Context context) {
        // Mode 0 is MODE_PRIVATE.
        return context.getSharedPreferences(PREFS, 0);
    }

    public static boolean enabled(Context context) {
        return prefs(context).getBoolean(KEY, false);
    }

    public static boolean arcAllSetting(Context context) {
        return prefs(context).getBoolean(KEY_ARC_ALL, false);
    }

    public static void setArcAll(Context context, boolean on) {
        prefs(context).edit().putBoolean(KEY_ARC_ALL, on).apply();
        // The runtime flag stays off while the log setting is off, even when arc-all is saved as
        // on.
        arcAll = on && enabled(context);
    }

    public static void setEnabled(Context context, boolean on) {
        // start recomputes arcAll from the saved settings during restart.
        arcAll = on && arcAllSetting(context);
        prefs(context).edit().putBoolean(KEY, on).apply();
        if (on) {
            // a fileless stream already running is replaced by one that writes
            restart(context);
            return;
        }
        // stop keeps a fileless stream running while the Director is enabled.
        stop();
    }

    /** Starts the stream once, if the log or the Director is enabled. */
    public static void ensure(Context context) {
        // Only the first call with a non-null context reads the settings; later calls cost a
        // single volatile read.
        if (!checked && context != null) {
            checked = true;
            if (enabled(context) || Director3.enabled(context)) {
                start(context);
            }
        }
    }

    private static String appVersion(Context context) {
        // Any failure, such as an unknown package, gives "?".
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "?";
        }
    }

    private static synchronized void start(Context context) {
        checked = true;
        // A running stream is kept; restart clears log first to get a new one.
        if (log != null) return;
        app = context.getApplicationContext();
        TreeMap<String, Object> header = new TreeMap<>();
        header.put("app", appVersion(app));
        header.put("sdk", Build.VERSION.SDK_INT);
        header.put("device", "phone");
        // Offset from UTC right now, in minutes; e.g. UTC+5:30 gives 330.
        header.put("tz_min", TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000);
        boolean enabled = enabled(app);
        arcAll = enabled && arcAllSetting(app);
        // without the log setting there is no folder: events reach the Director but nothing is written
        log = new EventLog(enabled ? folder(app) : null, header, 1048576L, 40, 33554432L,
                SystemClock::elapsedRealtimeNanos, true);
        Log.i("SteerTTS", "director event stream on"
                + (enabled ? ", logged to " + folder(app) : " (the one Director; nothing written)"));
        if (Director3.enabled(app)) {
            Director3.startRuntime(app);
        }
        // Telemetry starts with every stream, whether it writes a file or not.
        DirectorTelemetry.start(app);
    }

    /** Closes the running stream, if any, and starts a new one under the current settings. */
    private static synchronized void restart(Context context) {
        EventLog l = log;
        // The field is cleared before close, so emitters stop picking up the old stream.
        log = null;
        if (l != null) l.close();
        start(context);
    }

    private static synchronized void stop() {
        Context context = app;
        if (context != null && Director3.enabled(context)) {
            // the Director still needs the stream: restart it without the file
            restart(app);
            return;
        }
        // Only a full stop ends telemetry.
        DirectorTelemetry.stop();
        EventLog l = log;
        log = null;
        if (l != null) l.close();
    }

    public static File folder(Context context) {
        // Falls back to an eventlog folder in internal storage when getExternalFilesDir returns
        // null.
        File dir = context.getExternalFilesDir("eventlog");
        if (dir != null) return dir;
        return new File(context.getFilesDir(), "eventlog");
    }

    public static void clear(Context context) {
        EventLog l = log;
        // Flushes the running stream, then deletes each .jsonl file; other files and the folder
        // itself stay.
        if (l != null) l.flush();
        File[] files = folder(context).listFiles((dir, name) -> name.endsWith(".jsonl"));
        // listFiles returns null when the folder cannot be listed, and then nothing is deleted.
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    public static String describe(Context context) {
        File[] files = folder(context).listFiles((dir, name) -> name.endsWith(".jsonl"));
        int count = files == null ? 0 : files.length;
        long bytes = 0L;
        if (files != null) {
            for (File file : files) {
                bytes += file.length();
            }
        }
        // Uses decimal megabytes, so 2500000 bytes shows 2.5 MB; a single file is singular, and
        // the folder path is appended for pulling.
        return String.format(Locale.US, "%.1f MB in %d file%s \u00b7 adb pull %s", Double.valueOf(bytes / 1E06),
                Integer.valueOf(count), count == 1 ? "" : "s", folder(context).getAbsolutePath());
    }
}
