/*
 * Image span built with no bitmap. Its static sizes of 96 by 72 are computed once, when the class
 * loads.
 */
package app.spannable;

import android.graphics.Bitmap;
import android.text.style.ImageSpan;
import android.view.View;

import kotlin.math.MathKt;

/**
 * Image span for displaying a preview.
 */


public final class PreviewSpan extends ImageSpan {
  private static int previewWidth = MathKt.roundToInt(96.0);

  private static int previewHeight = MathKt.roundToInt(72.0);

  static {
    // MeasureSpec.getSize keeps only the size bits, so 96 and 72 pass through unchanged.
    previewWidth = View.MeasureSpec.getSize(previewWidth);
    previewHeight = View.MeasureSpec.getSize(previewHeight);
    Bitmap.createBitmap(previewWidth, previewHeight, Bitmap.Config.ARGB_8888);
  }

  protected PreviewSpan() {
    super((Bitmap) null);
  }
}
