/*
 * Wraps single platform calls that exist only on a newer API level than the app's minimum, so
 * callers can guard them with a version check before reaching this class; each one applies one
 * setting to the object passed in, and one creates a text params builder.
 */
package ai.valtabex.steertts.demo;

import android.app.Notification;
import android.app.RemoteInput;
import android.content.Intent;
import android.text.PrecomputedText;
import android.text.TextPaint;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * Calls that exist only on a newer release than the minimum; callers check the version first.
 */
public abstract class ApiHelper {
  /**
   * With the class abstract and this constructor private, it is never instantiated.
   */
  private ApiHelper() {}

  public static PrecomputedText.Params.Builder newParamsBuilder(TextPaint paint) {
    return new PrecomputedText.Params.Builder(paint);
  }

  public static void clearSemanticAction(Notification.Action.Builder b) {
    b.setSemanticAction(Notification.Action.SEMANTIC_ACTION_NONE);
  }

  public static void setResultsSource(Intent i) {
    // Tags the reply results in the intent as free-form typed input.
    RemoteInput.setResultsSource(i, RemoteInput.SOURCE_FREE_FORM_INPUT);
  }

  public static void buildParams(PrecomputedText.Params.Builder b) {
    b.build();
  }

  public static void allowCutoutOverlay(WindowManager.LayoutParams lp) {
    // Lets the window's content extend into a display cutout on the short edges.
    lp.layoutInDisplayCutoutMode =
        WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
  }

  public static void markAsHeading(TextView v) {
    v.setAccessibilityHeading(true);
  }
}
