/*
 * Singleton factory for phone previews. Each preview renders the number, followed by a tinted
 * phone icon, into its own bitmap and wraps that bitmap in an ImageSpan for embedding in text.
 */
package app.spannable;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.style.ImageSpan;

import androidx.core.content.ContextCompat;

import app.util.ImageUtils;

import me.huedawn.pinnednote.R;

/**
 * This class is used for constructing phone number preview spans to be embedded
 * in body texts.
 */

public final class SpanFactory {

  /* Singleton construction */
  public final static SpanFactory instance;
  static {
    // Created eagerly when the class loads, and the private constructor prevents other instances.
    instance = new SpanFactory();
  }
  private SpanFactory() { }

  /**
   * Class representing and building a phone number preview.
   */
  public static final class PhonePreview {

    private final Context context;
    private final String phone;
    private final int width;
    private final int height;
    private final Bitmap bitmap;
    private final Canvas canvas;
    private final ImageSpan imageSpan;

    /**
     * All drawing happens here, so a PhonePreview is fully built once construction returns. Each
     * call allocates a new bitmap.
     */
    public PhonePreview(final Context context, final String phone) {
      this.context = context;
      this.phone = phone;

      final TextPaint paint = new TextPaint();
      paint.setTextSize(
        this.context.getResources().getDimension(R.dimen.text_size_medium_material));
      paint.setColor(
        ContextCompat.getColor(
          context, R.color.primaryDarkColor));

      // The layout width is the measured text width, so the number fits on one line in the normal
      // case.
      final int textWidth = (int) paint.measureText(phone);
      // The extra 48 px covers the 8 px left padding, the 8 px gap and the 32 px icon. For a text
      // width of 100, the bitmap is 148 px wide.
      this.width = textWidth + 24 + 24;  // extra room for padding and the phone icon
      StaticLayout layout = null;
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        // Both branches use a spacing multiplier of 1.5 and an added spacing of 2.5.
        // Builder.setLineSpacing takes the added value first.
        layout = StaticLayout.Builder
          .obtain(phone, 0, phone.length(), paint, textWidth)
          .setAlignment(Layout.Alignment.ALIGN_NORMAL)
          .setLineSpacing(2.5f, 1.5f)
          .setIncludePad(true)
          .build();
      } else {
        layout = buildLayout(paint, textWidth);
      }
      // The extra 16 px is 8 px of padding above the text and 8 px below it.
      this.height = layout.getHeight() + 16; // +16 for padding purposes

      this.bitmap = Bitmap.createBitmap(
        this.width,
        this.height,
        Bitmap.Config.ARGB_8888
      );
      this.bitmap.setHasAlpha(true);

      this.canvas = new Canvas(this.bitmap);
      // Translations add up on the canvas, so the later icon offset is measured from this 8,8
      // origin.
      this.canvas.translate(8.0f, 8.0f); // padding
      layout.draw(this.canvas);

      final Drawable phoneIcon = ContextCompat.getDrawable(
        context,
        R.drawable.ic_outline_phone_24
      );
      final Drawable phoneIconBounded;

      // A missing drawable skips tinting and drawing and leaves only the text in the bitmap.
      if (phoneIcon == null) {
        phoneIconBounded = null;
      } else {
        // The icon is drawn at 32 by 32, which matches the 32 used in the vertical centering and
        // width sums.
        phoneIcon.setBounds(
          0,
          0,
          32,
          32
        );
        phoneIconBounded = ImageUtils.INSTANCE.tintDrawable(phoneIcon,
          ContextCompat.getColor(
            this.getContext(), R.color.primaryColor));
      }

      // Place the icon after the text, centered vertically
      this.canvas.translate(
        textWidth + 8.0f,
        (layout.getHeight() - 32) / 2
      );

      if (phoneIconBounded != null) {
        phoneIconBounded.draw(this.canvas);
      }

      this.imageSpan = new ImageSpan(
        this.context,
        this.bitmap
      );
    }

    /**
     * Fallback for platforms before Builder support. It passes the same alignment and spacing as
     * the Builder path.
     */
    private StaticLayout buildLayout(TextPaint paint, int textWidth) {
      return new EllipsizedLayout(
        paint,
        textWidth,
        this.phone,
        Layout.Alignment.ALIGN_NORMAL);
    }

    public Context getContext() {
      return context;
    }

    public ImageSpan getImageSpan() {
      return this.imageSpan;
    }
  }

  /**
   * Create a visual representation of what will be displayed in body.
   * @param context Android context
   * @param phone number to preview
   */
  public PhonePreview createPreview(final Context context, final String phone) {
    return new PhonePreview(context, phone);
  }
}
