package ai.valtabex.steertts.demo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.View;
import android.view.ViewOutlineProvider;

import java.io.IOException;

/**
 * A book's cover for the shelf grid: the Project Gutenberg pg-<id>.cover.medium.jpg when we know
 * the id, center-cropped to the tile. Otherwise a two-tone gradient with the title and author at
 * fixed anchors.
 *
 * Bitmaps come over the network, so they are fetched off the UI thread, cached to disk, and kept
 * in a process-wide LRU so rebinding a recycled tile never refetches.
 */
final class Cover extends View {

    /**
     * Target decoded width. sampleFor keeps a decode at least this wide whenever the source is,
     * and under twice this width.
     */
    private static final int MAX_DECODE_WIDTH = 360;

    /**
     * Each pair is the start and end color of the fallback gradient, as ARGB ints. onDraw picks a
     * pair from the title's character sum, so a title always gets the same pair.
     */
    private static final int[][] PALETTE = {
            { -14714269, -15777997 },
            { -13809030, -15259835 },
            { -9749906, -13165510 },
            { -6665429, -11590636 },
            { -12692128, -14800079 },
            { -8754643, -12766186 },
            { -7720122, -12249054 },
            { -13668742, -15321283 }
    };

    /**
     * The budget is 12 MiB (12 << 20 bytes), counted in bitmap bytes rather than entries, and
     * shared by every tile in the process.
     */
    private static final LruCache<String, Bitmap> MEMORY = new LruCache<String, Bitmap>(12 << 20) {
        @Override
        public int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    /**
     * Three workers cap concurrent cover fetches; further ids queue behind them.
     */
    private static final java.util.concurrent.ExecutorService POOL = java.util.concurrent.Executors.newFixedThreadPool(3);
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * Maps an id to the tiles waiting on its in-flight fetch. A present key means a fetch is
     * already running. Guard every access with this map's monitor.
     */
    private static final java.util.HashMap<String, java.util.List<java.lang.ref.WeakReference<Cover>>> WAITING
            = new java.util.HashMap<>();

    private String title = "";
    private String author = "";
    private String gutenberg;
    /**
     * Null means the painted gradient is drawn instead.
     */
    private Bitmap image;

    private Shader shader;
    private float pad, barW, barH;
    private StaticLayout titleLayout, authorLayout;
    /**
     * A value of -1 forces the fallback layout to be rebuilt on the next draw.
     */
    private int laidW = -1, laidH = -1;

    private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pic = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final TextPaint titlePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint byPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final android.graphics.Rect src = new android.graphics.Rect();
    private final RectF dst = new RectF();

    public Cover(Context context) {
        super(context);
        titlePaint.setColor(0xFFFFFFFF);
        titlePaint.setTypeface(Typeface.create(Typeface.SERIF, Typeface.BOLD));
        byPaint.setColor(0xD9FFFFFF);
        byPaint.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, android.graphics.Outline outline) {
                // The corner radius is 6% of the width but never below 4 px, so a 200 px tile gets
                // 12.
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(),
                        Math.max(4f, view.getWidth() * 0.06f));
            }
        });
        setClipToOutline(true);
        // Keep the tile out of the accessibility tree.
        setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
    }

    public Cover set(Doc.Meta d) {
        String[] split = ListenScreen.titleAndAuthor(d.title);
        return set(split[0], split[1], gutenbergId(d.source));
    }

    public Cover set(String title, String author, String gutenberg) {
        this.title = title == null ? "" : title;
        this.author = author == null ? "" : author;
        // Compare before overwriting. TextUtils.equals treats two nulls as equal.
        boolean same = TextUtils.equals(gutenberg, this.gutenberg);
        this.gutenberg = gutenberg;
        laidW = -1;                              // re-measure on the next draw
        if (!same) image = null;                 // a recycled tile must not keep the old cover
        // The same id with a bitmap already bound skips the fetch entirely.
        if (gutenberg != null && image == null) load(this, gutenberg);
        invalidate();
        return this;
    }

    /** The Gutenberg id behind a book's source link, or null. */
    public static String gutenbergId(String source) {
        if (source == null) return null;
        int i = source.indexOf("gutenberg.org/ebooks/");
        if (i < 0) return null;
        // 21 is the length of "gutenberg.org/ebooks/". ".../ebooks/1342" gives "1342", but
        // ".../ebooks/1342.epub" gives null.
        String id = source.substring(i + 21);
        return id.matches("\\d+") ? id : null;
    }

    /** Whether a 200x300 cover is a generated fallback thumbnail: more than 60% of a 12x6 grid of
     *  samples in its top quarter are near-white. */
    public static boolean generated(Bitmap bitmap) {
        if (bitmap.getWidth() != 200 || bitmap.getHeight() != 300) return false;
        int width = bitmap.getWidth(), height = bitmap.getHeight() / 4, bright = 0, total = 0;
        for (int y = 0; y < 6; y++) {
            for (int x = 0; x < 12; x++) {
                // Samples cell centers. x runs over 200*(2x+1)/24, so 8 up to 191. y covers the
                // top 75 rows, starting at 6.
                int pixel = bitmap.getPixel(width * (x * 2 + 1) / 24, height * (y * 2 + 1) / 12);
                if ((pixel >> 16 & 0xFF) > 225 && (pixel >> 8 & 0xFF) > 225
                        && (pixel & 0xFF) > 225) bright++;
                total++;
            }
        }
        // With 72 samples, 44 or more bright ones mark the cover as generated (more than 43.2).
        return bright > total * 0.6;
    }

    /** Binds a cached bitmap, or queues the view and starts one background fetch per id. */
    private static void load(Cover view, String id) {
        Bitmap hot = MEMORY.get(id);
        if (hot != null) {
            view.image = hot;
            return;
        }
        // Lookup and insert happen under one lock, so two tiles binding the same id start only one
        // fetch.
        synchronized (WAITING) {
            java.util.List<java.lang.ref.WeakReference<Cover>> list = WAITING.get(id);
            if (list != null) {
                list.add(new java.lang.ref.WeakReference<>(view));
                return;
            }
            list = new java.util.ArrayList<>();
            list.add(new java.lang.ref.WeakReference<>(view));
            WAITING.put(id, list);
        }
        java.io.File dir = new java.io.File(view.getContext().getCacheDir(), "covers");
        POOL.execute(() -> fetchAndPost(dir, id));
    }

    private static void fetchAndPost(java.io.File dir, String id) {
        Bitmap bitmap = fetch(dir, id);
        if (bitmap != null) MEMORY.put(id, bitmap);
        // Posted even on failure, so the WAITING entry is always removed and a later bind can
        // fetch again.
        MAIN.post(() -> notifyWaiting(id, bitmap));
    }

    private static void notifyWaiting(String id, Bitmap bitmap) {
        java.util.List<java.lang.ref.WeakReference<Cover>> list;
        synchronized (WAITING) {
            list = WAITING.remove(id);
        }
        if (bitmap == null || list == null) return;
        for (java.lang.ref.WeakReference<Cover> ref : list) {
            Cover cover = ref.get();
            // Skips tiles that were rebound to another id while the fetch ran.
            if (cover != null && id.equals(cover.gutenberg)) {
                cover.image = bitmap;
                cover.invalidate();
            }
        }
    }

    private static Bitmap fetch(java.io.File dir, String id) {
        java.io.File file = new java.io.File(dir, id + ".jpg");
        // While the ".none" marker exists, this id is never requested from the network again.
        java.io.File gone = new java.io.File(dir, id + ".none");
        try {
            if (!file.exists() && !gone.exists()) {
                dir.mkdirs();
                try {
                    byte[] bytes = FreeBooks.get("https://www.gutenberg.org/cache/epub/"
                            + id + "/pg" + id + ".cover.medium.jpg", 2 << 20);
                    // Writing to ".part" and then renaming means a half-written file is never read
                    // as the ".jpg".
                    java.io.File tmp = new java.io.File(dir, id + ".part");
                    try (java.io.FileOutputStream out = new java.io.FileOutputStream(tmp)) {
                        out.write(bytes);
                    }
                    if (!tmp.renameTo(file)) tmp.delete();
                } catch (IOException e) {
                    // Only an HTTP 4xx is remembered as "no cover" for this id; other failures retry later.
                    String reason = String.valueOf(e.getMessage());
                    if (reason.startsWith("HTTP 4")) gone.createNewFile();
                }
            }
            if (!file.exists()) return null;
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // This first pass reads only the dimensions and allocates no pixels.
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getPath(), opts);
            if (opts.outWidth <= 0) {
                file.delete();            // corrupt; let a later fetch try again
                return null;
            }
            // sampleFor(200) is 1, so generated() sees the full 200x300 pixels.
            boolean placeholder = opts.outWidth == 200 && opts.outHeight == 300;
            opts.inJustDecodeBounds = false;
            // Uses 2 bytes per pixel instead of 4. Covers need no alpha.
            opts.inPreferredConfig = Bitmap.Config.RGB_565;
            opts.inSampleSize = sampleFor(opts.outWidth);
            Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), opts);
            // A generated placeholder is dropped and the id marked as having no cover, so the
            // tile falls back to its painted cover.
            if (bitmap != null && placeholder && generated(bitmap)) {
                file.delete();
                gone.createNewFile();
                return null;
            }
            return bitmap;
        } catch (Exception | OutOfMemoryError e) {
            return null;                  // offline / malformed: stay on the gradient
        }
    }

    /** Power-of-two sample size: keeps halving until one more halving would drop the decoded
     *  width below MAX_DECODE_WIDTH. */
    public static int sampleFor(int outWidth) {
        int sample = 1;
        while (outWidth / (sample * 2) >= MAX_DECODE_WIDTH) sample *= 2;
        return sample;
    }

    @Override
    public void onSizeChanged(int w, int h, int ow, int oh) {
        laidW = -1;                      // re-measure lazily at first draw
    }

    @Override
    public void onDraw(Canvas canvas) {
        int w = getWidth(), h = getHeight();
        // Before layout the width is 0, and the crop scale would come out zero.
        if (w == 0) return;

        if (image != null) {             // cover: center-crop so the aspect survives any tile shape
            // The larger ratio fills the tile and crops the overflow. A 400x600 image in a 200x200
            // tile gets scale 0.5, a 400x400 window and sy 100.
            float scale = Math.max(w / (float) image.getWidth(), h / (float) image.getHeight());
            float window_w = w / scale, window_h = h / scale;
            int sx = Math.round((image.getWidth() - window_w) / 2f);
            int sy = Math.round((image.getHeight() - window_h) / 2f);
            src.set(sx, sy, sx + Math.round(window_w), sy + Math.round(window_h));
            dst.set(0, 0, w, h);
            canvas.drawBitmap(image, src, dst, pic);
            return;
        }

        if (w != laidW || h != laidH) {
            laidW = w; laidH = h;
            // The palette entry is picked by the sum of the title's characters.
            int sum = 0;
            for (int i = 0; i < title.length(); i++) {
                sum += title.charAt(i);
            }
            int[] c = PALETTE[Math.abs(sum) % PALETTE.length];
            shader = new LinearGradient(0, 0, w, h, c[0], c[1], Shader.TileMode.CLAMP);
            pad = w * 0.10f;
            barW = w * 0.22f;
            barH = Math.max(1f, w * 0.015f);
            // Below 60 dp the tile uses poster mode: a larger title, at most 3 lines, and no
            // author.
            boolean poster = w < 60 * getResources().getDisplayMetrics().density;
            titlePaint.setTextSize(w * (poster ? 0.17f : 0.13f));
            // Kept at least 1 so StaticLayout always gets a positive width.
            int titleWidth = Math.max(1, Math.round(w - pad * 2f));
            // Scale the type down so the widest single word fits the column.
            float widest = 0;
            for (String word : title.split("\\s+")) {
                widest = Math.max(widest, titlePaint.measureText(word));
            }
            // Shrinks proportionally but never below 7% of the width. Past that floor, a long word
            // can still wrap.
            if (widest > titleWidth) {
                titlePaint.setTextSize(Math.max(w * 0.07f, titlePaint.getTextSize()
                        * titleWidth / widest));
            }
            titleLayout = StaticLayout.Builder.obtain(title, 0, title.length(), titlePaint, titleWidth)
                    .setMaxLines(poster ? 3 : 5)
                    .setEllipsize(TextUtils.TruncateAt.END)
                    .setLineSpacing(0, 1.05f)
                    .build();
            authorLayout = null;
            if (!author.isEmpty() && !poster) {
                byPaint.setTextSize(w * 0.085f);
                authorLayout = StaticLayout.Builder.obtain(author, 0, author.length(), byPaint, titleWidth)
                        .setMaxLines(2)
                        .setEllipsize(TextUtils.TruncateAt.END)
                        .setAlignment(Layout.Alignment.ALIGN_NORMAL)
                        .build();
            }
        }

        fill.setShader(shader);
        canvas.drawRect(0, 0, w, h, fill);
        // Clears the shader so the accent bar is drawn in the flat color.
        fill.setShader(null);
        fill.setColor(0x99FFFFFF);
        canvas.drawRect(pad, pad, pad + barW, pad + barH, fill);
        canvas.save();
        // The title starts 8% of the width below the top pad, under the accent bar.
        canvas.translate(pad, pad + w * 0.08f);
        titleLayout.draw(canvas);
        canvas.restore();
        if (authorLayout != null) {
            canvas.save();
            // Bottom-anchored: the author's last line sits one pad above the bottom edge.
            canvas.translate(pad, h - pad - authorLayout.getHeight());
            authorLayout.draw(canvas);
            canvas.restore();
        }
    }
}
