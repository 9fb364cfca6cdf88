/*
 * Shows each page of a PDF as a row of a ListView and draws translucent highlight boxes over the
 * pages. The constructor starts a worker thread, which opens the file and measures every page's
 * height-to-width ratio, then hands the ratios to the main thread so the adapter can create one
 * PageView per page. A PageView sizes itself from its ratio and draws its page from the cache. If
 * the page is missing, it asks render() for it. The worker draws the bitmap, and onRendered caches
 * it and redraws any row showing that page. The renderer and the file descriptor are only touched
 * by tasks posted to the worker.
 */
package ai.valtabex.steertts.demo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.pdf.PdfRenderer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.util.LruCache;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows a PDF's pages as a scrolling list, rendered on device, with highlight boxes
 * drawn over them. Keeps at most five page bitmaps in memory.
 */
final class PdfPagesView extends ListView {

  /** Tap on a page; x, y as fractions of the page view. */
  public interface OnTap { void tapped(int page, float x, float y); }

  private final OnTap onTap;

  private final HandlerThread thread = new HandlerThread("steertts-pdf-pages");
  private final Handler worker;
  private final Handler main = new Handler(Looper.getMainLooper());
  /**
   * LruCache does not override sizeOf here, so its limit counts entries, not bytes: at most five
   * bitmaps are held.
   */
  private final LruCache<Integer, Bitmap> cache = new LruCache<>(5);
  /**
   * Pages whose render is queued. The main thread and the worker both touch it, so every access
   * holds its lock.
   */
  private final List<Integer> pending = new ArrayList<>();
  private final Paint mark = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final Paint shade = new Paint();
  private PdfRenderer renderer;
  private ParcelFileDescriptor fd;
  /**
   * Stays empty until loadPages finishes, so the adapter reports zero rows meanwhile.
   */
  private float[] ratio = new float[0];     // per page height/width
  private List<float[]> boxes = new ArrayList<>(); // {page, left, top, right, bottom}
  /**
   * Width of the last drawn row, which reveal() uses to compute page heights.
   */
  private int widthPx;

  private final BaseAdapter adapter = new BaseAdapter() {
    @Override public int getCount()            { return ratio.length; }
    @Override public Object getItem(int p)     { return p; }
    @Override public long getItemId(int p)     { return p; }
    @Override public View getView(int p, View convert, ViewGroup parent) {
      PageView page = convert instanceof PageView
          ? (PageView) convert : new PageView(getContext());
      page.page = p;
      page.setContentDescription("Page " + (p + 1) + " of " + ratio.length);
      // A recycled row may have shown a page of another ratio, so it must be measured again.
      page.requestLayout();
      page.invalidate();
      return page;
    }
  };

  public PdfPagesView(Context context, File pdf, OnTap listener) {
    super(context);
    onTap = listener;
    setDivider(null);
    setDividerHeight(0);
    setClipToPadding(false);
    setBackgroundColor(Ui.dark ? 0xFF2A302E : 0xFFE9ECEB);
    // Keeps the accent's RGB and replaces its alpha with 0x55, so the text shows through the
    // highlight.
    mark.setColor(Ui.ACCENT & 0x00FFFFFF | 0x55000000);
    shade.setColor(0xFFF2F2F2);
    thread.start();
    worker = new Handler(thread.getLooper());
    worker.post(() -> loadPages(pdf));
    setAdapter(adapter);
  }

  /** Stops the render thread and closes the renderer; safe at any time. */
  public void close() {
    // Runs on the worker, after the tasks already queued there, so a render that is queued before
    // close runs before the renderer is closed.
    worker.post(() -> {
      try {
        if (renderer != null) renderer.close();
        if (fd != null) fd.close();
      } catch (Exception ignored) {
      }
      thread.quitSafely();
    });
  }

  /** Highlights boxes {page, left, top, right, bottom}, given as page fractions. */
  public void highlight(List<float[]> rects) {
    // The list is kept as given, not copied; null clears all highlights.
    boxes = rects == null ? new ArrayList<>() : rects;
    for (int i = 0; i < getChildCount(); i++) getChildAt(i).invalidate();
  }

  /** Scrolls so a rect (the text being spoken) sits a third of the way down the view. */
  public void reveal(float[] rect) {
    if (rect == null || ratio.length == 0) return;
    int page = (int) rect[0];
    // Height of the page as drawn. Example: width 1000 and ratio 1.4 give 1400; a rect top of 0.5
    // is 700 px into the page, and a view 1800 high gives offset 600 - 700 = -100, which puts the
    // text 600 px down.
    int rendered = Math.round(widthPx() * ratio[Math.min(page, ratio.length - 1)]);
    int offset = getHeight() / 3 - Math.round(rect[2] * rendered);
    setSelectionFromTop(page, offset);
  }

  private void setRatio(float[] pageRatio) {
    ratio = pageRatio;
    adapter.notifyDataSetChanged();
  }

  private void loadPages(File pdf) {
    try {
      fd = ParcelFileDescriptor.open(pdf, ParcelFileDescriptor.MODE_READ_ONLY);
      renderer = new PdfRenderer(fd);
      float[] pageRatio = new float[renderer.getPageCount()];
      for (int index = 0; index < pageRatio.length; index++) {
        try (PdfRenderer.Page page = renderer.openPage(index)) {
          pageRatio[index] = (float) page.getHeight() / page.getWidth();
        }
      }
      // The ratios are applied on the main thread because the adapter and the rows read them
      // there.
      main.post(() -> setRatio(pageRatio));
    } catch (Exception e) {
      Log.e("SteerTTS", "pdf pages", e);
    }
  }

  private int widthPx() {
    int width = getWidth() - getPaddingLeft() - getPaddingRight();
    // Before the first layout the width is 0, so the display width stands in for it.
    return width > 0 ? width : getResources().getDisplayMetrics().widthPixels;
  }

  // ---- render (worker thread) ------------------------------------------------

  private void render(int page, final int targetWidth) {
    synchronized (pending) {
      // A page already queued is not queued again, however many draws ask for it.
      if (pending.contains(page)) return;
      pending.add(page);
    }
    worker.post(() -> renderPage(page, targetWidth));
  }

  private void renderPage(int page, int targetWidth) {
    Bitmap bitmap = null;
    try {
      if (renderer != null) {
        try (PdfRenderer.Page pdfPage = renderer.openPage(page)) {
          // The height follows the page's aspect ratio and is at least 1. Example: a 612x792 page
          // at width 1080 gives 792*1080/612 ≈ 1397.6, which rounds to 1398.
          bitmap = Bitmap.createBitmap(targetWidth, Math.max(1,
              Math.round((float) (pdfPage.getHeight() * targetWidth) / pdfPage.getWidth())),
              Bitmap.Config.ARGB_8888);
          // Pages can leave areas unpainted, so the bitmap starts white.
          bitmap.eraseColor(0xFFFFFFFF);
          pdfPage.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
        }
      }
    } catch (Exception e) {
      Log.e("SteerTTS", "render page " + page, e);
    }
    Bitmap done = bitmap;
    // On failure the bitmap is null. onRendered then only clears the pending entry, so a later
    // draw can queue the page again.
    main.post(() -> onRendered(page, done));
  }

  private void onRendered(int page, Bitmap bitmap) {
    synchronized (pending) {
      pending.remove(Integer.valueOf(page));
    }
    if (bitmap == null) return;
    cache.put(page, bitmap);
    for (int i = 0; i < getChildCount(); i++) {
      View child = getChildAt(i);
      // Only rows on screen that show this page are redrawn.
      if (child instanceof PageView && ((PageView) child).page == page) {
        child.invalidate();
      }
    }
  }

  // ---- one page --------------------------------------------------------------

  /** Draws one page, asking for its render when missing, and forwards taps. */
  public final class PageView extends View {
    private float downX, downY;
    int page;

    public PageView(Context context) {
      super(context);
      setLayoutParams(new AbsListView.LayoutParams(
          AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
    }

    @Override public void onMeasure(int widthSpec, int heightSpec) {
      int width = MeasureSpec.getSize(widthSpec);
      // Before the ratios arrive, rows use 1.3 as a placeholder ratio.
      float r = page < ratio.length ? ratio[page] : 1.3f;
      int gap = Math.round(10 * getResources().getDisplayMetrics().density);
      // Each row adds a gap of 10 dp below its page.
      setMeasuredDimension(width, Math.round(width * r) + gap);
    }

    @Override public void onDraw(Canvas canvas) {
      int width = getWidth();
      int gap = Math.round(10 * getResources().getDisplayMetrics().density);
      int content = getHeight() - gap;
      widthPx = width;
      Bitmap bitmap = cache.get(page);
      // A cached bitmap of a different width (after a resize) is stretched to fit while a render
      // at the new width is requested.
      if (bitmap != null && bitmap.getWidth() == width) {
        canvas.drawBitmap(bitmap, 0, 0, null);
      } else {
        canvas.drawRect(0, 0, width, content, shade);
        render(page, width);
        if (bitmap != null) { // a stale bitmap of another width until the right one arrives
          canvas.drawBitmap(bitmap, null, new RectF(0, 0, width, content), null);
        }
      }
      float r = 3 * getResources().getDisplayMetrics().density; // padding around the highlighted text
      for (float[] box : boxes) {
        // Box coordinates are fractions of the width and of the content height without the gap,
        // padded by r on every side.
        if ((int) box[0] == page) {
          canvas.drawRoundRect(
              box[1] * width - r, box[2] * content - r,
              box[3] * width + r, box[4] * content + r, 2 * r, 2 * r, mark);
        }
      }
    }

    @Override public boolean onTouchEvent(MotionEvent e) {
      if (e.getAction() == MotionEvent.ACTION_DOWN) {
        downX = e.getX(); downY = e.getY(); return true;
      }
      // A release within 20 px of the press counts as a tap; anything else is not consumed.
      if (e.getAction() == MotionEvent.ACTION_UP
          && Math.abs(e.getX() - downX) < 20 && Math.abs(e.getY() - downY) < 20) {
        // y as a fraction of the page, leaving out the gap below it
        int gap = Math.round(10 * getResources().getDisplayMetrics().density);
        onTap.tapped(page, e.getX() / getWidth(), e.getY() / (getHeight() - gap));
        performClick();
        return true;
      }
      return false;
    }

    @Override public boolean performClick() { return super.performClick(); }
  }
}
