package ai.valtabex.steertts.demo;

import android.content.Context;
import android.graphics.RectF;
import android.graphics.pdf.PdfRenderer;
import android.graphics.pdf.content.PdfPageTextContent;
import android.graphics.pdf.models.selection.PageSelection;
import android.graphics.pdf.models.selection.SelectionBoundary;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads a PDF for narration: one {@link Result} of paragraphs plus, per paragraph,
 * the page rectangles of its spans.
 */
final class PdfText {

  private PdfText() {
  }

  /** The stored copy of a book's PDF. */
  public static File file(Context ctx, String bookId) {
    File dir = new File(ctx.getFilesDir(), "pdf");
    //noinspection ResultOfMethodCallIgnored
    dir.mkdirs();
    return new File(dir, bookId + ".pdf");
  }

  /** Paragraphs in the reading order, with geometry. */
  public static final class Result {
    final List<String> paragraphs = new ArrayList<>();
    final List<List<PdfLayout.Span>> spans = new ArrayList<>();
  }

  /** Parses a PDF into narration paragraphs plus highlight rectangles. */
  public static Result read(File pdf) throws IOException {
    List<PdfLayout.Line> lines = new ArrayList<>();
    try (ParcelFileDescriptor fd = ParcelFileDescriptor
        .open(pdf, ParcelFileDescriptor.MODE_READ_ONLY);
        PdfRenderer renderer = new PdfRenderer(fd)) {
      for (int index = 0; index < renderer.getPageCount(); index++) {
        try (PdfRenderer.Page page = renderer.openPage(index)) {
          StringBuilder text = new StringBuilder();
          for (PdfPageTextContent content : page.getTextContents()) {
            if (text.length() > 0) text.append('\n');
            text.append(content.getText());
          }
          int offset = 0; // char offset within the page's text
          for (String raw : text.toString().split("\n", -1)) {
            int start = offset;
            offset += raw.length() + 1;
            String line = TextClean.normalizeChars(raw).replace('\r', ' ').trim();
            if (line.isEmpty()) continue;
            RectF box = box(page, start, start + raw.length());
            if (box != null) {
              lines.add(new PdfLayout.Line(index, line,
                  box.left, box.top, box.right, box.bottom,
                  page.getWidth(), page.getHeight()));
            }
          }
        }
      }
    }
    // reconstruct the reading order from the lines
    Result result = new Result();
    for (PdfLayout.Para para : PdfLayout.layout(lines)) {
      String chunk = para.text();
      boolean numbered = para.heading;
      List<PdfLayout.Span> boxes = new ArrayList<>();
      for (PdfLayout.Span span : para.spans) {
        boxes.add(new PdfLayout.Span(span.page,
            span.start + (numbered ? 1 : 0), span.end + (numbered ? 1 : 0),
            span.l, span.t, span.r, span.b));
      }
      result.paragraphs.add(chunk);
      result.spans.add(boxes);
    }
    return result;
  }

  /** Union of the bounds of the text between two character offsets, or null. */
  private static RectF box(PdfRenderer.Page page, int start, int end) {
    if (end <= start) return null;
    try {
      PageSelection selection = page.selectContent(
          new SelectionBoundary(start),
          new SelectionBoundary(end));
      if (selection == null) return null;
      RectF result = null;
      for (PdfPageTextContent content : selection.getSelectedTextContents()) {
        for (RectF bounds : content.getBounds()) {
          if (result == null) result = new RectF(bounds);
          else result.union(bounds);
        }
      }
      return result;
    } catch (RuntimeException e) {
      return null;
    }
  }
}
