package app.spannable;

import android.content.Context;

import app.util.EmailUtils;

import me.huedawn.pinnednote.R;

/**
 * Like LinkSpan, but instead of opening an activity, open an action for sending an email.
 */

public final class EmailSpan extends TapAgainSpan {

  private final String email;

  /**
   * On the second tap the address is sent as a single-element recipients array.
   */
  public EmailSpan(final String email) {
    this.email = email;
  }

  @Override
  protected String getHint(final Context context) {
    return context.getResources().getString(R.string.tap_again_to_compose_email);
  }

  @Override
  protected void performAction(final Context context) {
    EmailUtils.INSTANCE.composeEmail(context, new String[]{this.email});
  }
}
