/*
 * Concrete data binding for activity_main, a layout that declares no variables, so there is
 * nothing to copy into views. The constructor has the runtime scan the view tree into a nine-slot
 * array and passes the typed slots to the base class. Slot 0 is the root, and slots 1 to 8 are the
 * views listed in viewsWithIds. dirtyFlags records whether a rebind is pending: invalidateAll sets
 * it and schedules a rebind, and executeBindings only clears it.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.gms.ads.AdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import me.huedawn.pinnednote.R;

public class ActivityMainBindingImpl extends ActivityMainBinding {
  private static final ViewDataBinding.IncludedLayouts includedLayouts = null;

  /**
   * Maps each view ID to its slot in the bindings array; for example, R.id.fabAdd lands in
   * bindings[8] and is passed to the base as fabAdd.
   */
  private static final SparseIntArray viewsWithIds;
  static {
    viewsWithIds = new SparseIntArray();
    viewsWithIds.put(R.id.toolbar, 1);
    viewsWithIds.put(R.id.adView, 2);
    viewsWithIds.put(R.id.viewFrame, 3);
    viewsWithIds.put(R.id.webView, 4);
    viewsWithIds.put(R.id.viewPager, 5);
    viewsWithIds.put(R.id.fabMore, 6);
    viewsWithIds.put(R.id.fabDelete, 7);
    viewsWithIds.put(R.id.fabAdd, 8);
  }

  /**
   * Starts at -1 so every bit counts as dirty before the first pass; it is read and written only
   * inside synchronized(this).
   */
  private long dirtyFlags = -1L;
  // views
  private final ConstraintLayout rootLayout;

  public ActivityMainBindingImpl(DataBindingComponent bindingComponent, View root) {
    // 9 is the slot count: the root in slot 0 plus the eight IDs mapped above.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 9, includedLayouts, viewsWithIds));
  }
  private ActivityMainBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (com.google.android.gms.ads.AdView) bindings[2]
        , (com.google.android.material.floatingactionbutton.FloatingActionButton) bindings[8]
        , (com.google.android.material.floatingactionbutton.FloatingActionButton) bindings[7]
        , (com.google.android.material.floatingactionbutton.FloatingActionButton) bindings[6]
        , (androidx.appcompat.widget.Toolbar) bindings[1]
        , (android.widget.FrameLayout) bindings[3]
        , (androidx.viewpager2.widget.ViewPager2) bindings[5]
        , (android.webkit.WebView) bindings[4]
        );
    this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
    // Clears the root's tag, which the runtime used while mapping the bindings, then links the
    // root view to this binding.
    this.rootLayout.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
        // No expressions to evaluate, so a pass only marks the binding clean.
        dirtyFlags = 0L;
    }
  }

  @Override
  public boolean setVariable(int variableId, Object variable) {
    // The layout declares no variables.
    return false;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // No observable fields are bound, so a field change never calls for a rebind.
    return false;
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
        // 0x1 is the only flag used here; it keeps hasPendingBindings true until executeBindings
        // clears it.
        dirtyFlags = 0x1L;
    }
    requestRebind();
  }
}
