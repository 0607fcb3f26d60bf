/*
 * Concrete binding for view_main that copies the bound Note's text into editNote. setViewModel
 * stores the note, sets bit 0x1 and schedules a rebind, while invalidateAll sets bit 0x2.
 * executeBindings takes and clears the flags under the lock, then reads the note's text and writes
 * it to the editor if either bit was set. A null note therefore leaves null as the text passed on.
 * The flags are touched only while holding this object's lock.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import androidx.databinding.adapters.TextViewBindingAdapter;

import me.huedawn.pinnednote.R;

import app.model.Note;

public class ViewMainBindingImpl extends ViewMainBinding {
  private final ScrollView scrollView;

  /**
   * Bit 0x1 means the view model changed and bit 0x2 means all bindings are invalid; -1 marks
   * everything dirty at construction.
   */
  private long dirtyFlags = -1L;

  private static final ViewDataBinding.IncludedLayouts includedLayouts = null;

  private static final SparseIntArray viewsWithIds;
  static {
    viewsWithIds = new SparseIntArray();
    // Only imagesLayout is found by id. The root (slot 0) and editNote (slot 1) come from layout
    // tags, giving 3 slots.
    viewsWithIds.put(R.id.imagesLayout, 2);
  }

  public ViewMainBindingImpl(DataBindingComponent bindingComponent, View root) {
    // 3 slots: root, editNote and imagesLayout, matching the indexes cast below.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, includedLayouts, viewsWithIds));
  }
  private ViewMainBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (android.widget.EditText) bindings[1]
        , (android.widget.LinearLayout) bindings[2]
        );
    // Clears the tags the runtime used to find the tagged views.
    this.editNote.setTag(null);
    this.scrollView = (android.widget.ScrollView) bindings[0];
    this.scrollView.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        if (dirtyFlags != 0L) {
            return true;
        }
        return false;
    }
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Either bit triggers the text update in executeBindings, so this alone refreshes the
        // editor from the current view model.
        dirtyFlags = 0x2L;
    }
    requestRebind();
  }

    // 1 is the binding id of the viewModel variable
    @Override
    public boolean setVariable(int variableId, Object variable)  {
      boolean variableSet = true;
        if (1 == variableId) {
            setViewModel((Note) variable);
        }
        else {
            // Any other ID returns false, telling the caller that this layout does not declare
            // that variable.
            variableSet = false;
        }
            return variableSet;
    }

    public void setViewModel(Note ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            dirtyFlags |= 0x1L;
        }
        // Notifies listeners of property 1, the viewModel, before asking the runtime for a rebind.
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The viewModel is a plain object, so no field is observed.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copies and clears the flags in one locked step, so a setViewModel arriving during a pass
        // sets fresh bits and schedules another pass rather than being lost.
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        java.lang.String viewModelText = null;
        Note viewModel = mViewModel;

        // Example: after setViewModel the flags are 0x1, and 0x1 & 0x3 is nonzero, so the text is
        // read; with flags at 0 nothing is touched.
        if ((dirtyFlags & 0x3L) != 0) {



                if (viewModel != null) {
                    // read viewModel.text
                    viewModelText = viewModel.getText();
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            // Runs whenever either bit is set, so with a null viewModel the adapter receives null
            // as the text.
            TextViewBindingAdapter.setText(this.editNote, viewModelText);
        }
    }
}
