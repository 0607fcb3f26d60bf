/*
 * Declares the data-binding holder for activity_main, exposing the add and delete buttons, the
 * frame, the pager and the web view as fields. Subclasses supply the binding logic. inflate builds
 * an instance through the data-binding runtime, which returns the generated binding class for this
 * layout; the one-argument form uses the default binding component.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.gms.ads.AdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import me.huedawn.pinnednote.R;

public abstract class ActivityMainBinding extends ViewDataBinding {
  public final FloatingActionButton fabAdd;

  public final FloatingActionButton fabDelete;

  public final FrameLayout viewFrame;

  public final ViewPager2 viewPager;

  public final WebView webView;

  protected ActivityMainBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AdView adView, FloatingActionButton fabAdd, FloatingActionButton fabDelete,
      FloatingActionButton fabMore, Toolbar toolbar, FrameLayout viewFrame, ViewPager2 viewPager,
      WebView webView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.fabAdd = fabAdd;
    this.fabDelete = fabDelete;
    this.viewFrame = viewFrame;
    this.viewPager = viewPager;
    this.webView = webView;
  }

  public static ActivityMainBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityMainBinding inflate(LayoutInflater inflater,
      Object component) {
    // Inflates with no parent and without attaching, then casts the runtime's generated binding
    // for R.layout.activity_main to this base type.
    return (ActivityMainBinding) ViewDataBinding.inflateInternal(inflater, R.layout.activity_main, null, false, component);
  }
}
