/*
 * Inflates activity_splashscreen and holds its image view plus the root, which is also exposed as
 * layout. Both inflate overloads route through bind. bind requires the image view child and
 * otherwise throws with the resource name of the missing ID.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import me.huedawn.pinnednote.R;

import androidx.viewbinding.ViewBindings;

public final class ActivitySplashscreenBinding {
  private final ConstraintLayout rootView;

  public final ImageView imageView;

  public final ConstraintLayout layout;

  private ActivitySplashscreenBinding(ConstraintLayout rootView,
      ImageView imageView, ConstraintLayout layout) {
    this.rootView = rootView;
    this.imageView = imageView;
    this.layout = layout;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static ActivitySplashscreenBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ActivitySplashscreenBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so the attach choice is made once below; parent must be non-null
    // when attachToParent is true, or addView throws.
    View root = inflater.inflate(R.layout.activity_splashscreen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ActivitySplashscreenBinding bind(View rootView) {

    int id;
    // A missing image view breaks out of this block to the error path below, with id still set to
    // R.id.imageView.
    missingId: {
      id = R.id.imageView;
      ImageView imageView = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      // Requires the inflated root to be a ConstraintLayout; any other root type fails here with a
      // ClassCastException.
      ConstraintLayout layout = (ConstraintLayout) rootView;

      return new ActivitySplashscreenBinding((ConstraintLayout) rootView, imageView, layout);
    }
    // Resolves the ID to its resource name so the exception message names the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
