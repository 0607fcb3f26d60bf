package app.spannable;

import android.content.Context;

import app.util.DialerUtils;

import me.huedawn.pinnednote.R;

/**
 * Like LinkSpan, but instead of opening an activity, open an action for dialing up a phone number.
 */

public final class DialerSpan extends TapAgainSpan {

  private final String phone;

  public DialerSpan(final String phone) {
    this.phone = phone;
  }

  @Override
  protected String getHint(Context context) {
    return context.getResources().getString(R.string.tap_again_to_open_dialer);
  }

  @Override
  protected void performAction(Context context) {
    // Runs only on the second tap; the first tap shows the dialer hint instead.
    DialerUtils.INSTANCE.dial(context, this.phone);
  }
}
