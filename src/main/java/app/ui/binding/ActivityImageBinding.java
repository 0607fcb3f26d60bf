/*
 * Inflates the activity_image layout and exposes its ad view, toolbar and image view as final
 * fields, so callers avoid repeated lookups. Both inflate overloads end in bind, which looks up
 * each required child by ID and builds the holder. If a child is missing, bind throws with the
 * resource name of the first ID it could not find. The root view also serves as the layout field.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.gms.ads.AdView;

import me.huedawn.pinnednote.R;

import androidx.viewbinding.ViewBindings;

public final class ActivityImageBinding {
  private final ConstraintLayout rootView;

  public final AdView adView;

  public final ConstraintLayout layout;

  public final Toolbar toolbar;

  public final ImageView imageView;

  private ActivityImageBinding(ConstraintLayout rootView, AdView adView,
      ConstraintLayout layout, Toolbar toolbar, ImageView imageView) {
    this.rootView = rootView;
    this.adView = adView;
    this.layout = layout;
    this.toolbar = toolbar;
    this.imageView = imageView;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static ActivityImageBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ActivityImageBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so the attach decision is made once below; when attachToParent is
    // true, parent must be non-null or addView throws.
    View root = inflater.inflate(R.layout.activity_image, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ActivityImageBinding bind(View rootView) {
    int id;
    // Labeled block: a missing child breaks out with id still holding the ID just tried, which the
    // code after the block reports.
    missingId: {
      id = R.id.ad_view;
      AdView adView = (AdView) ViewBindings.findChildViewById(rootView, id);
      if (adView == null) {
        break missingId;
      }
      // The root itself is the layout, so this cast requires the layout's top element to be a
      // ConstraintLayout, else a ClassCastException is thrown.
      ConstraintLayout layout = (ConstraintLayout) rootView;

      id = R.id.image_toolbar;
      Toolbar toolbar = (Toolbar) ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.image_view;
      ImageView imageView = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      return new ActivityImageBinding((ConstraintLayout) rootView, adView, layout, toolbar,
          imageView);
    }
    // Turns the numeric ID into its resource name for the message, so a missing toolbar reports
    // the name of R.id.image_toolbar.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
