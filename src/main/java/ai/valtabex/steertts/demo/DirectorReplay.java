package ai.valtabex.steertts.demo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dev bench receiver: replays recorded Director traces, times and runs book planning, and
 * reads documents aloud, with all files in the app's external "replay" folder.
 *
 * <p>It acts only when that folder holds an ALLOW file.
 */
public final class DirectorReplay extends BroadcastReceiver {

    private static final String TAG = "SteerTTS";

    // Wire labels for the runtime's timing and read indices.
    private static final String[] TIMING = {"ACT", "ASK", "CONFIRM", "IGNORE"};
    private static final String[] READ = {"KEEP", "DUCK", "PAUSE"};
    // Event kind wire names, indexed by the runtime's step kind; anything out of range is "tel".
    private static final String[] KINDS = {
        "arc.f", "arc.u", "arc.partial", "steer.doc", "steer.sent", "steer.play",
        "steer.say", "steer.said", "sys.key", "sys.mic", "sys.app", "sys.focus",
        "sys.notify", "sys.state", "cal", "screen.win", "screen.ax", "screen.ocr",
        "screen.sel", "idle"};

    @Override
    public void onReceive(Context context, Intent intent) {
        // The application context is used because the worker thread and posted runnables outlive
        // this call.
        Context app = context.getApplicationContext();
        File dir = app.getExternalFilesDir("replay");
        // Runs only where an ALLOW file sits in the replay folder.
        if (dir == null || !new File(dir, "ALLOW").exists()) return;
        // The short ops keep the broadcast alive with goAsync until the worker finishes;
        // live, replay, bench and plans do not hold it.
        String op   = intent.getStringExtra("op");
        // Only ops that finish quickly take goAsync, because the system gives a held broadcast a
        // limited time; live, replay, bench and plans can run much longer, so they run on the
        // thread without holding it.
        boolean voiceReply = !"live".equals(op) && !"replay".equals(op)
            && !"bench".equals(op) && !"plans".equals(op);
        final android.content.BroadcastReceiver.PendingResult pending =
            voiceReply ? goAsync() : null;
        final String operation = op;
        new Thread(() -> {
            try {
                if ("replay".equals(operation)) {
                    replay(app, dir, intent.getStringExtra("in"), intent.getStringExtra("out"));
                } else if ("bench".equals(operation)) {
                    bench(app, dir, intent.getStringExtra("doc"), intent.getStringExtra("out"),
                        intent.getIntExtra("n", 3));
                } else if ("plans".equals(operation)) {
                    plans(app, dir, intent.getStringExtra("in"), intent.getStringExtra("out"));
                } else if ("read".equals(operation)) {
                    // The doc extra names a file of blank-line-separated paragraphs in the replay folder.
                    StringBuilder raw = new StringBuilder();
                    try (java.io.BufferedReader r = new java.io.BufferedReader(
                        new java.io.FileReader(inside(dir, intent.getStringExtra("doc")), StandardCharsets.UTF_8))) {
                        String line; while ((line = r.readLine()) != null) raw.append(line).append('\n');
                    }
                    java.util.ArrayList<String> paras = new java.util.ArrayList<>();
                    // Splits on blank or whitespace-only lines and drops empty pieces; "a\nb\n\n
                    // \nc\n" gives "a b" and "c".
                    for (String p : raw.toString().split("\n\\s*\n"))
                        if (!p.trim().isEmpty()) paras.add(p.trim().replace('\n', ' '));
                    Doc doc = Doc.createTransient("soak", paras);
                    // The narrator is driven from the main thread.
                    new Handler(Looper.getMainLooper()).post(
                        () -> openNarration(app, doc));
                    Log.i(TAG, "director replay: reading " + paras.size() + " paragraphs");
                } else if ("stopread".equals(operation)) {
                    new Handler(Looper.getMainLooper()).post(
                        () -> pauseNarration(app));
                } else if ("live".equals(operation)) {
                    live(app, dir, intent.getStringExtra("in"),
                        intent.getFloatExtra("speed", 1f));
                } else if ("setting".equals(operation)) {
                    // The single Director has no setting to switch.
                    Log.i(TAG, "director replay: setting ignored: the single Director is the only "
                        + "model (enabled " + Director3.enabled(app) + ")");
                } else if ("stats".equals(operation)) {
                    Log.i(TAG, "director replay: live runtime " + Director3.liveStats());
                }
            } catch (Exception e) {
                Log.w(TAG, "director replay", e);
            } finally {
                // Runs on every path, including exceptions, so a held broadcast is always
                // released, and only when goAsync was taken.
                if (pending != null) pending.finish();
            }
        }, "steertts-replay").start();
    }

    /**
     * bench: best-of-n timing of planning a doc with the one Director against the old one;
     * the doc is a file of blank-line-separated paragraphs in the replay folder, and the result
     * is written as JSON.
     */
    private static void bench(Context context, File dir, String name, String outName, int repeats)
            throws IOException, JSONException {
        StringBuilder raw = new StringBuilder();
        try (java.io.BufferedReader r = new java.io.BufferedReader(
                new java.io.FileReader(inside(dir, name), StandardCharsets.UTF_8))) {
            String line; while ((line = r.readLine()) != null) raw.append(line).append('\n');
        }
        java.util.ArrayList<String> paras = new java.util.ArrayList<>();
        for (String p : raw.toString().split("\n\\s*\n"))
            if (!p.trim().isEmpty()) paras.add(p.trim().replace('\n', ' '));
        Doc doc = Doc.create(name, "text", "bench", paras);
        Director.Inputs in = new Director.Inputs(doc);

        // Best of N runs for each model; -1 when a model never planned.
        long oneNs = Long.MAX_VALUE, oldNs = Long.MAX_VALUE;
        for (int i = 0; i < repeats; i++) {
            long t = System.nanoTime();
            // Only runs that return a plan count toward the best time, and the two models
            // alternate within each round.
            if (Director3.plan(context, doc, in) != null) oneNs = Math.min(oneNs, System.nanoTime() - t);
            t = System.nanoTime();
            if (Director.benchOld(context, in) != null) oldNs = Math.min(oldNs, System.nanoTime() - t);
        }
        JSONObject row = new JSONObject()
            .put("sentences", doc.sentences.size())
            .put("one_ms", oneNs != Long.MAX_VALUE ? oneNs / 1e6 : -1)
            .put("old_ms", oldNs != Long.MAX_VALUE ? oldNs / 1e6 : -1);
        File out = inside(dir, outName != null ? outName : "bench.json");
        try (PrintWriter w = new PrintWriter(new java.io.FileWriter(out, StandardCharsets.UTF_8))) { w.println(row); }
        Log.i(TAG, "director bench: " + row);
    }

    /** A plain file name under the replay folder, rejecting any path construct. */
    private static File inside(File dir, String name) {
        // Any ".." is refused, even inside a name like "a..b"; a missing name throws rather than
        // falling back.
        if (name == null || name.contains("/") || name.contains("..")) {
            throw new IllegalArgumentException("a file in the replay folder");
        }
        return new File(dir, name);
    }

    /** Opens the doc in the narrator with music on and starts reading. */
    private static void openNarration(Context context, Doc doc) {
        Narrator n = Narrator.get(context);
        n.open(doc);
        n.setMusicOn(true);
        n.play();
    }

    private static void pauseNarration(Context context) {
        Narrator.get(context).pause();
    }

    /** The "stopread" task, the only one here that needs just a Context. */
    static void lambdaRetick(Context context) { pauseNarration(context); }

    /**
     * live: stream a recorded JSONL trace into the live event log at its recorded pace, scaled
     * by speed. Ground-truth, rule, sim and log.open events are skipped.
     */
    private static void live(Context context, File dir, String name, float speed)
            throws IOException, InterruptedException, JSONException {
        DirectorLog.ensure(context);
        EventLog log = DirectorLog.log();
        // With no live log, nothing is read or emitted.
        if (log == null) {
            Log.w(TAG, "director replay: no live stream");
            return;
        }
        long t0 = System.nanoTime();
        int events = 0;
        double firstT = -1;
        try (BufferedReader r = new BufferedReader(
                new FileReader(inside(dir, name), StandardCharsets.UTF_8))) {
            String line;
            while ((line = r.readLine()) != null) {
                if (line.isEmpty()) continue;
                JSONObject ev = new JSONObject(line);
                String k = ev.optString("k");
                if (k.startsWith("gt.") || k.startsWith("rule.") || k.startsWith("sim.")
                        || k.equals("log.open")) continue;
                double t = ev.optDouble("t", 0);
                // The first event's time is the baseline; a negative t leaves firstT below zero,
                // so the next event sets it again.
                if (firstT < 0) firstT = t;
                // Wait until the event's recorded offset from the first event, scaled by speed.
                long due = t0 + (long) (1e9 * ((t - firstT) / speed));
                long wait = due - System.nanoTime();
                // The wait in nanoseconds is split into milliseconds and a 0..999999 nanosecond
                // remainder.
                if (wait > 0) Thread.sleep(wait / 1_000_000, (int) (wait % 1_000_000));
                // k is passed separately and the event is stamped with the log's current time, so
                // these keys are dropped from the fields.
                ev.remove("_d3"); ev.remove("k"); ev.remove("t");
                @SuppressWarnings("unchecked")
                Map<String, Object> fields = (Map<String, Object>) plain(ev);
                log.emitMap(k, fields, log.now());
                events++;
            }
        }
        Log.i(TAG, "director replay: live " + name + ", " + events + " events in "
            + (System.nanoTime() - t0) / 1_000_000 + " ms");
    }

    /**
     * plans: plan every chapter of a JSON book file and write the per-sentence plan and music
     * records as JSON.
     */
    private static void plans(Context context, File dir, String inName, String outName)
            throws IOException, JSONException {
        StringBuilder raw = new StringBuilder();
        try (java.io.BufferedReader r = new java.io.BufferedReader(
                new java.io.FileReader(inside(dir, inName), StandardCharsets.UTF_8))) {
            // Line breaks are dropped; valid JSON has them only between tokens, so parsing is
            // unaffected.
            String line;
            while ((line = r.readLine()) != null) raw.append(line);
        }
        JSONArray chapters = new JSONArray(raw.toString());
        JSONArray out = new JSONArray();
        long t0 = System.nanoTime();
        int planned = 0;
        for (int c = 0; c < chapters.length(); c++) {
            JSONObject ch = chapters.getJSONObject(c);
            JSONArray sents = ch.getJSONArray("sentences");
            int n = sents.length();
            planned += n;
            String[] text = new String[n];
            boolean[] dlg = new boolean[n], spk = new boolean[n];
            int[] plen = new int[n], pidx = new int[n];
            for (int i = 0; i < n; i++) {
                JSONObject s = sents.getJSONObject(i);
                text[i] = s.optString("text");
                dlg[i]  = s.optBoolean("dialogue");
                spk[i]  = s.optBoolean("speaker");
                // A missing plen counts as 1 and a missing pidx as 0.
                plen[i] = s.optInt("plen", 1);
                pidx[i] = s.optInt("pidx", 0);
            }
            // A missing or null genre is passed as null.
            String genre = ch.isNull("genre") ? null : ch.optString("genre", null);
            float[] sent = Director3.planSentences(context, text, dlg, spk, plen, pidx, genre);
            JSONArray plans = new JSONArray(), music = new JSONArray();
            // A null result still writes the chapter with empty plans and music, and its sentences
            // still count in planned.
            for (int i = 0; sent != null && i < n; i++) {
                JSONArray p = new JSONArray();
                for (int k = 0; k < D_PLAN; k++) p.put(sent[i * D_PLAN + k]);
                plans.put(p);
                // Music records, when present, follow all plan records: the last two floats
                // first, then the other fourteen.
                if (sent.length >= n * (D_PLAN + MSTRIDE)) {
                    int m = n * D_PLAN + i * MSTRIDE;
                    JSONArray mi = new JSONArray()
                        .put(sent[m + 14]).put(sent[m + 15]);
                    for (int k = 0; k < 14; k++) mi.put(sent[m + k]);
                    music.put(mi);
                }
            }
            out.put(new org.json.JSONObject()
                .put("id", ch.optString("id")).put("plans", plans).put("music", music));
        }
        java.io.File o = inside(dir, outName);
        try (java.io.PrintWriter w = new java.io.PrintWriter(new java.io.FileWriter(o, StandardCharsets.UTF_8))) {
            w.println(out);
        }
        Log.i(TAG, String.format(Locale.US,
            "director replay: plans %d chapters, %d sentences in %.0f ms",
            chapters.length(), planned, (System.nanoTime() - t0) / 1e6));
    }

    /** Floats per sentence in the plan record. */
    private static final int D_PLAN  = 6;
    /** Floats per sentence in the music record. */
    private static final int MSTRIDE = 16;

    /**
     * replay: feed a recorded JSONL trace through a replay runtime of the one Director and write
     * each step it produced as a JSON line; logs event and step latencies.
     */
    private static void replay(Context context, File dir, String inName, String outName)
            throws IOException, InterruptedException, JSONException {
        File in = inside(dir, inName);
        // The default output is the input name plus ".out", and it is checked by inside as well.
        File out = inside(dir, outName != null ? outName : inName + ".out");
        // 0 means no runtime; it returns before the try, so there is nothing to free.
        long rt = Director3.replayRuntime(context);
        if (rt == 0) { Log.w(TAG, "director replay: no one-Director model"); return; }
        // Start the book catalog and wait up to ten seconds for it to load.
        CatalogStore.start(context);
        // Polls 100 times at 100 ms, then continues even without a catalog.
        for (int w = 0; w < 100 && CatalogStore.catalog == null; w++) Thread.sleep(100);
        Log.i(TAG, "director replay: book catalog "
            + (CatalogStore.catalog != null ? "loaded" : "absent (the Director stands on books)"));
        java.util.ArrayDeque<JSONObject> jobs = new java.util.ArrayDeque<>();
        long t0 = System.nanoTime();
        int n = 0, steps = 0, ti = 0;
        java.util.ArrayList<Float>
            steps_us = new java.util.ArrayList<>(),
            evt_us   = new java.util.ArrayList<>();
        try (BufferedReader r = new BufferedReader(new FileReader(in, StandardCharsets.UTF_8));
             PrintWriter w = new PrintWriter(new FileWriter(out, StandardCharsets.UTF_8))) {
            String line;
            while ((line = r.readLine()) != null) {
                if (line.isEmpty()) continue;
                JSONObject ev = new JSONObject(line);
                // The _d3 sidecar is kept from the model; each arc.u queues its sidecar (or an
                // empty one) for the write of its listen step.
                JSONObject sidecar = ev.optJSONObject("_d3");
                ev.remove("_d3");
                // Sidecars queue in arc.u order and are taken first-in, first-out by listen steps
                // in write, so the nth listen step gets the nth arc.u's sidecar.
                if ("arc.u".equals(ev.optString("k"))) {
                    jobs.add(sidecar != null ? sidecar : new JSONObject());
                }
                @SuppressWarnings("unchecked")
                Map<String, Object> fields = (Map<String, Object>) plain(ev);
                float[] fed = Director3.replayFeed(rt, EventLog.json(fields));
                n++;
                // null when the event produced no steps; else the ready step count and the event's time.
                if (fed == null) continue;
                evt_us.add(fed[1]);
                // ti carries the output step index across calls, so row "i" values are numbered
                // across the whole trace.
                ti = write(rt, (int) fed[0], ti, jobs, w, steps_us);
            }
            // Flush writes the steps still pending; the returned index equals the total number of
            // steps written.
            steps = write(rt, Director3.replayFlush(rt), ti, jobs, w, steps_us);
        } finally {
            // The native runtime is freed even when parsing or writing throws.
            Director3.replayFree(rt);
        }
        Log.i(TAG, String.format(Locale.US,
            "director replay: %s, %d events, %d steps in %.0f ms; step p50 %.3f p99 %.3f max %.3f ms; event max %.2f ms",
            inName, n, steps, (System.nanoTime() - t0) / 1e6,
            pct(steps_us, 50) / 1000, pct(steps_us, 99) / 1000, pct(steps_us, 100) / 1000,
            pct(evt_us, 100) / 1000));
    }

    /** write: one JSON line per ready output step; listen steps also carry the decision and its
     *  routing. Returns the advanced step index. */
    private static int write(long rt, int ready, int ti, java.util.ArrayDeque<JSONObject> jobs,
                             PrintWriter w, java.util.List<Float> steps_us) throws JSONException {
        float[] o = Director3.replayOutputs(rt, ready);
        if (o == null) return ti;
        // Step layout: 0 kind, 1 action, 2 p, 3 timing index, 4 read index, 5 step time in
        // microseconds, 6..11 plan, 12 mood, 13 event time.
        final int DP = 14;                    // floats per output step
        for (int i = 0; i < ready; i++, ti++) {
            int base = i * DP;
            int dkind = (int) o[base];
            steps_us.add(o[base + 5]);
            JSONObject row = new JSONObject();
            // Timing must be 0..3 and read 0..2; any other index throws and ends the replay,
            // unlike an unknown kind, which becomes "tel".
            row.put("i", ti).put("t", o[base + 13])
                .put("k", (dkind >= 0 && dkind < KINDS.length) ? KINDS[dkind] : "tel")
                .put("a", Director3.actionName((int) o[base + 1])).put("p", o[base + 2])
                .put("tim", TIMING[(int) o[base + 3]]).put("r", READ[(int) o[base + 4]])
                .put("us", o[base + 5]);
            if (dkind == 4) {   // sentence step: carries its plan and mood
                JSONArray plan = new JSONArray();
                for (int k = 0; k < 6; k++) plan.put(o[base + 6 + k]);
                row.put("plan", plan).put("mood", (int) o[base + 12]);
            }
            // Listen step: paired with the next queued arc.u sidecar, then decided and routed.
            if (dkind == 1) {
                // With no queued sidecar, the step is decided with no rule hint and ambient and aw
                // false.
                JSONObject job = jobs.isEmpty() ? new JSONObject() : jobs.poll();
                String rule = job.optString("rule", "");
                boolean ambient = job.optBoolean("ambient"), aw = job.optBoolean("aw");
                String v = Director3.replayDecide(rt, ambient, aw,
                    rule.isEmpty() ? null : rule);
                if (v != null) {
                    // The -1 limit keeps trailing empty fields, so an empty last field still
                    // yields g[4]; the verdict must hold at least five fields.
                    String[] g = v.split("\\|", -1);
                    row.put("g", g[0]).put("gt", g[1]).put("use", "1".equals(g[3])).put("why", g[4]);
                    // Route the decision as the app would, next to the rule arm's action.
                    Director3.Decision dec = Director3.Decision.parse(v);
                    VoiceCommand cmd = VoiceCommand.parse(dec.text);
                    String ruleAction = OneRouting.ruleAction(cmd);
                    // Decide again without the rule hint; that verdict, when present, is routed.
                    String vF = Director3.replayDecide(rt, job.optBoolean("ambient"),
                        job.optBoolean("aw"), null);
                    OneRouting.Outcome out = OneRouting.route(
                        vF != null ? Director3.Decision.parse(vF) : dec, cmd,
                        job.optBoolean("ambient"), dec.text.trim().isEmpty(), CatalogStore.catalog);
                    // Precedence: a NOTHING route gives NONE, then the routed action, then the
                    // rule arm's action, then NONE.
                    row.put("x", out.route == OneRouting.Route.NOTHING ? "NONE"
                        : out.exec != null ? out.exec.action
                        : ruleAction != null ? ruleAction : "NONE");
                    row.put("xrule", ruleAction != null ? ruleAction : "NONE");
                    if (out.exec != null) row.put("xa", out.exec.toString());
                    // Only the prefix is kept, so rows do not depend on the rest of the reason
                    // text.
                    if (out.why != null && out.why.startsWith("parse kept: FIND_BOOK"))
                        row.put("xwhy", "parse kept: FIND_BOOK");
                    // The span of the text the decision marked.
                    String s = DirectorCommand.spanText(dec.text, dec.spanStart, dec.spanEnd);
                    if (s != null) row.put("span", s);
                }
            }
            w.println(row);
        }
        return ti;
    }

    /** pct: p-th percentile of a sample; empty is 0. */
    private static float pct(java.util.List<Float> xs, int p) {
        if (xs.isEmpty()) return 0f;
        // The sort runs on a copy, so the caller's list keeps its order.
        java.util.ArrayList<Float> s = new java.util.ArrayList<>(xs);
        java.util.Collections.sort(s);
        // Lower nearest rank at floor(p/100 * (size-1)). With 10 samples, p50 takes index 4, p99
        // index 8 and p100 the maximum.
        return s.get(Math.min(s.size() - 1, (int) Math.floor(p / 100.0 * (s.size() - 1))));
    }

    /** plain: a JSON tree as plain Java values (sorted maps, lists, null for JSON null). */
    private static Object plain(Object v) {
        if (v instanceof JSONObject) {
            // A TreeMap gives sorted keys, so the same event always serialises with the same key
            // order.
            Map<String, Object> m = new java.util.TreeMap<>();
            JSONObject o = (JSONObject) v;
            for (Iterator<String> k = o.keys(); k.hasNext(); ) {
                String key = k.next();
                m.put(key, plain(o.opt(key)));
            }
            return m;
        }
        if (v instanceof org.json.JSONArray) {
            org.json.JSONArray a = (org.json.JSONArray) v;
            java.util.ArrayList<Object> l = new java.util.ArrayList<>(a.length());
            for (int i = 0; i < a.length(); i++) l.add(plain(a.opt(i)));
            return l;
        }
        // JSON null becomes Java null; every other leaf is returned as is.
        return v == JSONObject.NULL ? null : v;
    }
}
