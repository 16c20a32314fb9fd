/*
 * Fills OrganizationListMUI's view fields by looking up their ids under a root view, by default
 * the activity window's decor view. It wires check_phone to showDialog and check_ok to ok through
 * ButterKnife's debouncing click listener. unbind clears those fields and listeners and works only
 * once.
 */
package com.dorroro.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorroro.toolbar.TitleBar;
import com.pelsano.activity.R;

public class OrganizationListMUI_ViewBinding implements Unbinder {
  private OrganizationListMUI target;

  /**
   * Kept so unbind can detach the click listeners.
   */
  private View checkPhoneView;
  private View checkOkView;

  public OrganizationListMUI_ViewBinding(OrganizationListMUI target) {
    this(target, target.getWindow().getDecorView());
  }

  public OrganizationListMUI_ViewBinding(final OrganizationListMUI target, View source) {
    this.target = target;

    target.organizationRv = Utils.findRequiredViewAsType(source, R.id.organization_rv, "field 'organizationRv'", RecyclerView.class);
    target.titleBar = Utils.findRequiredViewAsType(source, R.id.base_toolbar, "field 'titleBar'", TitleBar.class);
    target.hlistviewLl = Utils.findRequiredViewAsType(source, R.id.hlistview_ll, "field 'hlistviewLl'", LinearLayout.class);
    View view;
    // One lookup serves both the checkPhone field and its showDialog click handler.
    view = Utils.findRequiredView(source, R.id.check_phone, "field 'checkPhone' and method 'showDialog'");
    target.checkPhone = Utils.castView(view, R.id.check_phone, "field 'checkPhone'", TextView.class);
    checkPhoneView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showDialog();
      }
    });
    view = Utils.findRequiredView(source, R.id.check_ok, "method 'ok'");
    checkOkView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.ok();
      }
    });
  }

  @Override
  public void unbind() {
    OrganizationListMUI target = this.target;
    // target is nulled below, so a second unbind call throws here instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.organizationRv = null;
    target.titleBar = null;
    target.hlistviewLl = null;
    target.checkPhone = null;

    checkPhoneView.setOnClickListener(null);
    checkPhoneView = null;
    checkOkView.setOnClickListener(null);
    checkOkView = null;
  }
}
