/*
 * Inflates view_attachment, a FrameLayout-rooted view, and exposes its attachment image view. bind
 * requires both the attachment and open image views to exist. It checks them in that order and
 * throws with the name of the first one not found.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import me.huedawn.pinnednote.R;

import androidx.viewbinding.ViewBindings;

public final class ViewAttachmentBinding {
  private final FrameLayout rootView;

  public final ImageView attachmentImageView;

  private ViewAttachmentBinding(FrameLayout rootView,
      ImageView attachmentImageView, ImageView openImageView) {
    this.rootView = rootView;
    this.attachmentImageView = attachmentImageView;
  }

  public FrameLayout getRoot() {
    return rootView;
  }

  public static ViewAttachmentBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ViewAttachmentBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflated detached; when attachToParent is true the view is added to parent here, so parent
    // must then be non-null.
    View root = inflater.inflate(R.layout.view_attachment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ViewAttachmentBinding bind(View rootView) {

    int id;
    // Labeled block: a null lookup breaks out with id holding the ID that failed, for the message
    // built below.
    missingId: {
      id = R.id.attachmentImageView;
      ImageView attachmentImageView = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (attachmentImageView == null) {
        break missingId;
      }

      // Required just like the first view: if it is absent, bind fails with this ID in the
      // message, even though the holder keeps no field for it.
      id = R.id.openImageView;
      ImageView openImageView = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (openImageView == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a FrameLayout.
      return new ViewAttachmentBinding((FrameLayout) rootView, attachmentImageView, openImageView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
