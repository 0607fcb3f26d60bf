package app.spannable;

import android.content.Context;
import android.net.Uri;

import app.util.WebUtils;

import me.huedawn.pinnednote.R;

/**
 * This class constructs URL text Spans that open up a web link.
 * The user needs to tap twice to load up the link.
 */

public final class LinkSpan extends TapAgainSpan {

  private String link;

  /**
   * Class constructor.
   * @param link to open
   */
  public LinkSpan(final String link) {
    this.link = link;
  }

  @Override
  protected void performAction(Context context) {
    // The link is parsed into a Uri on each second tap, not when the span is created.
    WebUtils.INSTANCE.openWebLink(context, Uri.parse(this.link));
  }

  @Override
  protected String getHint(Context context) {
    return context.getResources().getString(R.string.tap_again_to_open_link);
  }
}
