/*
 * Base data binding for view_main that exposes the note editor and the images container, and keeps
 * the bound Note for subclasses to read. inflate hands off to the data-binding runtime, which
 * builds the generated binding for this layout.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import me.huedawn.pinnednote.R;

import app.model.Note;

/**
 * Base binding for view_main. mViewModel holds the Note whose text is shown in editNote.
 */
public abstract class ViewMainBinding extends ViewDataBinding {
  public final EditText editNote;

  public final LinearLayout imagesLayout;

  protected Note mViewModel;

  protected ViewMainBinding(Object _bindingComponent, View _root, int _localFieldCount,
      EditText editText, LinearLayout imagesLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.editNote = editText;
    this.imagesLayout = imagesLayout;
  }

  public static ViewMainBinding inflate(LayoutInflater inflater, ViewGroup root,
      boolean attachToRoot) {
    // Uses the default binding component; attachToRoot decides whether the runtime adds the
    // inflated view to root.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ViewMainBinding inflate(LayoutInflater inflater, ViewGroup root,
      boolean attachToRoot, Object component) {
    return (ViewMainBinding) ViewDataBinding.inflateInternal(inflater, R.layout.view_main, root, attachToRoot, component);
  }
}
