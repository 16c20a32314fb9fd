package com.dorroro.ui;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelsano.activity.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

/**
 * Looks up six views under a root by id, stores them in AtteNClockUI's fields, and clears them
 * again on unbind. findRequiredViewAsType throws when an id is missing or the view has another
 * type, so a layout mismatch shows up at bind time rather than as a null field later.
 */
public class AtteNClockUI_ViewBinding implements Unbinder {
  private AtteNClockUI target;

  public AtteNClockUI_ViewBinding(AtteNClockUI target) {
    // With only the activity given, the lookup root is its window's decor view, so setContentView
    // must already have run.
    this(target, target.getWindow().getDecorView());
  }

  public AtteNClockUI_ViewBinding(AtteNClockUI target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.toolbarIcon = Utils.findRequiredViewAsType(source, R.id.toolbar_icon, "field 'toolbarIcon'", ImageView.class);
    target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbarTitle'", TextView.class);
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'refreshLayout'", SmartRefreshLayout.class);
    target.refreshRv = Utils.findRequiredViewAsType(source, R.id.refresh_rv, "field 'refreshRv'", RecyclerView.class);
    target.toolbarSave = Utils.findRequiredViewAsType(source, R.id.toolbar_save, "field 'toolbarSave'", TextView.class);
  }

  @Override
  public void unbind() {
    AtteNClockUI target = this.target;
    // The target is cleared before the fields, so a second unbind throws IllegalStateException
    // instead of silently passing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.toolbarIcon = null;
    target.toolbarTitle = null;
    target.refreshLayout = null;
    target.refreshRv = null;
    target.toolbarSave = null;
  }
}
