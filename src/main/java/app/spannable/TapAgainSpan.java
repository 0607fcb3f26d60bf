package app.spannable;

import android.content.Context;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Toast;

/**
 * A ClickableSpan which performs an action on tap again.
 * On first tap, a hint toast is shown of what the user is going to do. On second tap, an action
 * is performed.
 */

public abstract class TapAgainSpan extends ClickableSpan {

  /**
   * One flag per span, shared by every view showing it; it flips on each click.
   */
  private boolean clicked = false;

  /**
   * Set an action performed at the second tap.
   * @param context the View context
   */
  protected abstract void performAction(Context context);

  /**
   * Set the string of hint to prompt the user on what action is going to be performed.
   * @param context the View context
   */
  protected abstract String getHint(Context context);

  @Override
  public void onClick(View view) {
    final Context context = view.getContext();

    if (!clicked) {
      Toast.makeText(context, getHint(context),
          Toast.LENGTH_SHORT).show();
    }

    if (clicked) {
      performAction(context);
    }

    // Flipping after both checks makes taps alternate: the first shows the hint, the second acts,
    // the third shows the hint again.
    clicked = !clicked;
  }
}
