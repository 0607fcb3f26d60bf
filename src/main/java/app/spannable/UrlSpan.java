package app.spannable;

import android.content.Context;
import android.net.Uri;

import app.util.WebUtils;

import me.huedawn.pinnednote.R;

/**
 * This class constructs URL text Spans that open up the web page
 * on the second tap.
 */
public final class UrlSpan extends TapAgainSpan {
  private String url;

  /**
   * Class constructor.
   * @param url to load up
   */
  public UrlSpan(final String url) {
    this.url = url;
  }

  @Override
  protected String getHint(final Context context) {
    return context.getResources().getString(R.string.tap_again_to_open_link);
  }

  @Override
  protected void performAction(final Context context) {
    // The url stays a plain string until the second tap, when it is parsed into a Uri each time.
    WebUtils.INSTANCE.openWebLink(context, Uri.parse(this.url));
  }
}
