package com.dorroro.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelsano.activity.R;

/**
 * Binds six WifiAddressUI fields to views found by id under a root, and sets them back to null on
 * unbind. No listeners are attached, so unbinding only clears fields. A missing id or a wrong view
 * type makes findRequiredViewAsType throw during construction.
 */
public class WifiAddressUI_ViewBinding implements Unbinder {
  private WifiAddressUI target;

  public WifiAddressUI_ViewBinding(WifiAddressUI target) {
    // The root is the activity's decor view, so the activity's content must be set first.
    this(target, target.getWindow().getDecorView());
  }

  public WifiAddressUI_ViewBinding(WifiAddressUI target, View source) {
    this.target = target;

    target.backBtn = Utils.findRequiredViewAsType(source, R.id.back_btn, "field 'backBtn'", ImageView.class);
    target.headTitle = Utils.findRequiredViewAsType(source, R.id.head_title, "field 'headTitle'", TextView.class);
    target.more = Utils.findRequiredViewAsType(source, R.id.more, "field 'more'", ImageView.class);
    target.wifiListRv = Utils.findRequiredViewAsType(source, R.id.wifi_list_rv, "field 'wifiListRv'", RecyclerView.class);
    target.searchText = Utils.findRequiredViewAsType(source, R.id.searchText, "field 'searchText'", EditText.class);
    target.tipsImage = Utils.findRequiredViewAsType(source, R.id.tips_image, "field 'tipsImage'", ImageView.class);
  }

  @Override
  public void unbind() {
    WifiAddressUI target = this.target;
    // The target is cleared before the fields, so a second unbind throws rather than repeating the
    // work.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.backBtn = null;
    target.headTitle = null;
    target.more = null;
    target.wifiListRv = null;
    target.searchText = null;
    target.tipsImage = null;
  }
}
