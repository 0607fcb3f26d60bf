/*
 * Maps a layout id, together with the tag on its root view, to the binding class for the two
 * layouts activity_main and view_main. getDataBinder needs both the id and the matching tag, or it
 * returns null. getLayoutId goes the other way, from tag to id, and returns 0 for an unknown tag.
 * convertBrIdToString names the only binding variable, id 1.
 */
package androidx.databinding;

import android.view.View;

import app.ui.binding.ActivityMainBindingImpl;
import app.ui.binding.ViewMainBindingImpl;

import me.huedawn.pinnednote.R;

/**
 * What data binding's generator writes into an app: DataBindingUtil instantiates this mapper to
 * make the binding of a layout from its root's layout tag.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    Object tag = view.getTag();
    if (layoutId == R.layout.activity_main && "layout/activity_main_0".equals(tag)) {
      return new ActivityMainBindingImpl(component, view);
    }
    if (layoutId == R.layout.view_main && "layout/view_main_0".equals(tag)) {
      return new ViewMainBindingImpl(component, view);
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // The form for several root views always returns null, so only single-root layouts get a
    // binding from this mapper.
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if ("layout/activity_main_0".equals(tag)) {
      return R.layout.activity_main;
    }
    if ("layout/view_main_0".equals(tag)) {
      return R.layout.view_main;
    }
    return 0;
  }

  @Override
  public String convertBrIdToString(int localId) {
    return localId == 1 ? "viewModel" : null;
  }
}
