package ai.valtabex.steertts.demo;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

/** Cache + quota holder for the YouTube voice strip. It serves results from the
 *  local cache whenever it can and only goes to the network when the cache has
 *  no good answer. When the network cannot be used it falls back to a looser
 *  cache match. */
final class YouTubeStore {
    volatile VideoCache cache;
    YouTubeApi.Quota quota = new YouTubeApi.Quota();
    String problem;

    private final Context c;
    private final ExecutorService io = Executors.newSingleThreadExecutor();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<Runnable> waiting = new ArrayList<>();
    private boolean loading;
    private static YouTubeStore shared;

    /** Search result. When [items] is empty, [why] may explain it. */
    public static final class Result {
        final List<VideoCache.Item> items; final String source; final String why;
        /** How the cache matched when answered from cache, else null. */
        final String via;
        public Result(List<VideoCache.Item> items, String source, String why,
                String via) {
            this.items = items; this.source = source; this.why = why; this.via = via;
        }
    }

    private YouTubeStore(Context c) { this.c = c; }

    private SharedPreferences prefs() {
        return c.getSharedPreferences("youtube", Context.MODE_PRIVATE);
    }
    public static synchronized YouTubeStore get(Context c) {
        // The application context is kept so the singleton does not hold an Activity.
        if (shared == null) shared = new YouTubeStore(c.getApplicationContext());
        return shared;
    }

    public File folder() {
        File d = new File(c.getFilesDir(), "cache"); d.mkdirs(); return d;
    }
    public File cacheFile() { return new File(folder(), "youtube-v1.json"); }
    public File quotaFile() { return new File(folder(), "youtube-quota.json"); }

    public int capMB() { return prefs().getInt("capMB", 20); }
    public String key() {
        String k = prefs().getString("apiKey", "");
        return k.isEmpty() ? null : k;
    }
    public String safe() { return prefs().getString("safe", "moderate"); }
    public boolean hasKey() { return key() != null; }
    public void setKey(String k) {
        // null is stored as "" so that key() reports no key. A new key clears the last problem and
        // resets the quota's failure state.
        prefs().edit().putString("apiKey", k == null ? "" : k.trim()).apply();
        problem = null; quota.succeeded();
    }

    /** Run [r] once the cache and quota are loaded from disk (load is async). */
    public void whenReady(Runnable r) {
        // waiting and loading are only touched on the main thread, so whenReady must be called
        // from it.
        if (cache != null) { r.run(); return; }
        waiting.add(r);
        if (loading) return;
        loading = true;
        io.execute(() -> {
            VideoCache k = new VideoCache();
            try {
                File f = cacheFile();
                if (f.exists())
                    k = VideoCache.fromJson(new String(Files.readAllBytes(f.toPath()),
                            StandardCharsets.UTF_8));
            } catch (Exception ignored) {}
            // Megabytes to bytes: the default 20 gives 20 << 20 = 20971520.
            k.maxBytes = capMB() << 20;
            YouTubeApi.Quota q = new YouTubeApi.Quota();
            try {
                File f = quotaFile();
                if (f.exists())
                    q = YouTubeApi.Quota.of(new String(Files.readAllBytes(f.toPath()),
                            StandardCharsets.UTF_8));
            } catch (Exception ignored) {}
            k.index();
            final VideoCache fk = k;
            final YouTubeApi.Quota fq = q;
            main.post(() -> {
                cache = fk; quota = fq;
                // Starting savedGen at the loaded generation keeps the saver from writing back
                // what was just read.
                savedGen = fk.generation;
                // The list is cleared before the callbacks run. A callback that calls whenReady
                // again runs at once, because cache is now set.
                List<Runnable> w = new ArrayList<>(waiting);
                waiting.clear();
                for (Runnable x : w) x.run();
            });
        });
    }

    /** Best result: cache lookup first, network only when the cache has no
     *  answer. [onDone] runs on the main thread. */
    public void search(String query, Consumer<Result> onDone) {
        whenReady(() -> io.execute(() -> {
            // The cache answers if it can, with no network call.
            VideoCache.Match hit = cache.answer(query, 0.78, 0.08);
            main.post(() -> cacheOrNetwork(this, hit, onDone, query));
        }));
    }

    static void cacheOrNetwork(YouTubeStore store, VideoCache.Match hit,
            Consumer<Result> onDone, String query) {
        if (hit != null) {
            // This only schedules a save, which writes only if the cache generation moved.
            store.changed();
            onDone.accept(new Result(hit.items, "cache", null, hit.via));
            return;
        }
        store.network(query, onDone);
    }

    private void network(String query, Consumer<Result> onDone) {
        String k = key();
        double now = System.currentTimeMillis() / 1000.0;
        if (k == null) { weak(query, "no key", onDone); return; }
        String blocked = quota.check(100, now);
        if (blocked != null) { weak(query, blocked, onDone); return; }

        // The 100 units are counted and saved before the request, so a failed call or a crash
        // during it still counts against the quota.
        quota.spend(100, now, true);   // reserve before the call
        saveQuota();
        String url = YouTubeApi.searchUrl(query, k, 10, safe());

        io.execute(() -> fetchSearch(this, url, query, onDone));
    }

    static void fetchSearch(YouTubeStore store, String url, String query,
            Consumer<Result> onDone) {
        String[] body = new String[1];
        int code = fetch(url, body);
        store.main.post(() -> {
            String fail = YouTubeApi.failure(code, body[0]);
            if (fail != null) {
                store.quota.failed(fail, System.currentTimeMillis() / 1000.0);
                store.problem = fail; store.saveQuota(); store.weak(query, fail, onDone); return;
            }
            store.quota.succeeded();
            List<VideoCache.Item> items = YouTubeApi.parseSearch(
                    body[0], System.currentTimeMillis() / 1000.0);
            store.cache.store(query, items);
            store.changed();
            store.saveQuota();
            onDone.accept(new Result(items, items.isEmpty() ? "none" : "api",
                    items.isEmpty() ? "nothing found" : null, null));
            // This runs after onDone, so the caller gets results first. Durations reach the
            // cache items later.
            store.details(items);   // fills in durations for what we just got
        });
    }

    /** Fill in durations for the given items, costing 1 quota unit. */
    private void details(List<VideoCache.Item> items) {
        String k = key();
        if (k == null || items.isEmpty()) return;
        double now = System.currentTimeMillis() / 1000.0;
        if (quota.check(1, now) != null) return;  // skip when the quota does not allow it
        List<String> ids = new ArrayList<>();
        for (VideoCache.Item it : items) ids.add(it.id);
        quota.spend(1, now, false);
        String url = YouTubeApi.videosUrl(ids, k);
        io.execute(() -> {
            String[] body = new String[1];
            int code = fetch(url, body);
            main.post(() -> {
                if (YouTubeApi.failure(code, body[0]) != null) return;
                synchronized (cache) {
                    for (VideoCache.Item got : YouTubeApi.parseVideos(
                            body[0], System.currentTimeMillis() / 1000.0)) {
                        VideoCache.Item have = cache.items.get(got.id);
                        if (have != null && got.seconds != null) have.seconds = got.seconds;
                    }
                    // Bumping the generation makes the next scheduled save write the new
                    // durations.
                    cache.generation++;
                }
                changed();
                saveQuota();
            });
        });
    }

    // ---------- persistence (batched off the main thread) ----------

    // A generation number lets one burst of changes lead to a single write:
    // the scheduled save is skipped if the cache has not changed since the
    // last one.
    private int savedGen = -1;

    private final Runnable saver = () -> {
        final VideoCache k = cache;
        // This runs on the main thread. savedGen moves before the write is queued, so a write that
        // fails is not retried until the generation changes again.
        if (k == null || k.generation == savedGen) return;
        savedGen = k.generation;
        io.execute(() -> { write(cacheFile(), k.toJson()); k.index(); });
    };

    public void changed() {
        // Debounce: each change restarts the 2 s timer, so a burst of changes less than 2 s apart
        // ends in one write, made 2 s after the last change.
        main.removeCallbacks(saver);
        main.postDelayed(saver, 2000);
    }

    // Keep the quota save off the main thread too.
    private void saveQuota() {
        // The JSON is built on the main thread, and the io thread writes that snapshot.
        String j = quota.json();
        io.execute(() -> write(quotaFile(), j));
    }

    // ---------- fallback ----------

    private void weak(String q, String why, Consumer<Result> onDone) {
        // The first threshold is 0.66 here, against 0.78 in search, so a fallback answer from the
        // cache can be looser. cache is loaded here because network runs only after whenReady.
        VideoCache.Match hit = cache.answer(q, 0.66, 0.08);
        if (hit != null) {
            onDone.accept(new Result(hit.items, "cache", null, hit.via));
        } else {
            onDone.accept(new Result(new ArrayList<>(), "none", why, null));
        }
    }

    // ---------- network + disk ----------

    /** Blocking GET. Returns the status code (0 = unreachable); body is out[0]. */
    private static int fetch(String url, String[] body) {
        try {
            HttpURLConnection conn =
                    (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(6000);
            conn.setReadTimeout(6000);
            int code = conn.getResponseCode();
            // Error responses keep their body so failure() can read it.
            InputStream is = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            if (is != null) {
                try {
                    byte[] buf = new byte[16384];
                    int n;
                    while ((n = is.read(buf)) > 0) b.write(buf, 0, n);
                } finally {
                    is.close();
                }
            }
            body[0] = b.toString("UTF-8");
            return code;
        } catch (Exception e) {
            // Code 0 with an empty body means the server was not reached.
            body[0] = "";
            return 0;
        }
    }

    /** Atomic write: a temp file and rename. */
    private static void write(File file, String json) {
        // If writing the temp file fails, the existing file stays untouched. The rename result is
        // not checked.
        File tmp = new File(file.getPath() + ".tmp");
        try (FileOutputStream out = new FileOutputStream(tmp)) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
            out.getFD().sync();
        } catch (Exception e) {
            return;
        }
        tmp.renameTo(file);
    }
}
