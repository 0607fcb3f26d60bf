package app.spannable;

import android.content.Context;

import app.util.ImageUtils;

import me.huedawn.pinnednote.R;

/**
 * A span that handles an image file path, with which you can view the file.
 */

public final class ImagePathSpan extends TapAgainSpan {

  private String path;

  /**
   * Class constructor.
   * @param path the image path
   */
  public ImagePathSpan(final String path) {
    this.path = path;
  }

  @Override
  protected String getHint(final Context context) {
    return context.getResources().getString(R.string.tap_again_to_open_image);
  }

  @Override
  protected void performAction(final Context context) {
    // Runs only on the second tap; the path is handed to ImageUtils as stored.
    ImageUtils.INSTANCE.openImage(context, this.path);
  }
}
