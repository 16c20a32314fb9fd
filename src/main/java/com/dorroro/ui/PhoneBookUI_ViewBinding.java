/*
 * Connects PhoneBookUI's annotated fields and click handlers to the views of a layout. The
 * one-argument constructor binds against the activity's decor view. Each required view is looked
 * up by id and cast, and the check_phone and check_ok views get debouncing listeners that call
 * showDialog and ok. unbind nulls every bound field and detaches both listeners, and a second call
 * throws IllegalStateException.
 */
package com.dorroro.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorroro.toolbar.TitleBar;
import com.dorroro.widget.RepertoryView;
import com.dorroro.widget.WrapRecyclerView;
import com.pelsano.activity.R;
import com.pelsano.activity.view.HorizontalListView;

public class PhoneBookUI_ViewBinding implements Unbinder {
  private PhoneBookUI target;

  /**
   * Both view fields keep the clickable views so unbind can remove their listeners later.
   */
  private View view2131296540;

  private View view2131296539;

  @UiThread
  public PhoneBookUI_ViewBinding(PhoneBookUI target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PhoneBookUI_ViewBinding(final PhoneBookUI target, View source) {
    this.target = target;

    View view;
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.main_recycler, "field 'recyclerView'", WrapRecyclerView.class);
    target.repertoryView = Utils.findRequiredViewAsType(source, R.id.repertoryView, "field 'repertoryView'", RepertoryView.class);
    target.searchText = Utils.findRequiredViewAsType(source, R.id.searchText, "field 'searchText'", EditText.class);
    target.hlistviewLl = Utils.findRequiredViewAsType(source, R.id.hlistview_ll, "field 'hlistviewLl'", LinearLayout.class);
    target.hlistview = Utils.findRequiredViewAsType(source, R.id.hlistview, "field 'hlistview'", HorizontalListView.class);
    target.titleBar = Utils.findRequiredViewAsType(source, R.id.base_toolbar, "field 'titleBar'", TitleBar.class);
    // check_phone is both a bound field and a click target, so it is looked up once and then cast
    // for the field.
    view = Utils.findRequiredView(source, R.id.check_phone, "field 'checkPhone' and method 'showDialog'");
    target.checkPhone = Utils.castView(view, R.id.check_phone, "field 'checkPhone'", TextView.class);
    view2131296540 = view;
    // The debouncing listener drops rapid repeated taps, so showDialog is not run twice for one
    // burst of taps.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showDialog();
      }
    });
    // check_ok has no field in the activity; only its click handler is bound.
    view = Utils.findRequiredView(source, R.id.check_ok, "method 'ok'");
    view2131296539 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.ok();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PhoneBookUI target = this.target;
    // Clearing target first makes any later unbind fail instead of touching views that were
    // already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.repertoryView = null;
    target.searchText = null;
    target.hlistviewLl = null;
    target.hlistview = null;
    target.titleBar = null;
    target.checkPhone = null;

    view2131296540.setOnClickListener(null);
    view2131296540 = null;
    view2131296539.setOnClickListener(null);
    view2131296539 = null;
  }
}
