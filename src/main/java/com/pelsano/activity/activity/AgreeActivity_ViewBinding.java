/*
 * Binds five AgreeActivity fields and two click handlers: the save and edit views call target.save
 * and target.edit. The two views are kept so unbind can remove their listeners as well as clear
 * the fields.
 */
package com.pelsano.activity.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelsano.activity.R;

public class AgreeActivity_ViewBinding implements Unbinder {
  private AgreeActivity target;

  /**
   * Held only so unbind can detach the listeners; the activity has no fields for these views.
   */
  private View saveView;
  private View editView;

  @UiThread
  public AgreeActivity_ViewBinding(AgreeActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AgreeActivity_ViewBinding(final AgreeActivity target, View source) {
    this.target = target;

    target.addRv = Utils.findRequiredViewAsType(source, R.id.add_rv, "field 'addRv'", RecyclerView.class);
    target.ideaLayout = Utils.findRequiredViewAsType(source, R.id.idea_layout, "field 'ideaLayout'", RelativeLayout.class);
    target.choose = Utils.findRequiredViewAsType(source, R.id.choose, "field 'choose'", TextView.class);
    target.ccLayout = Utils.findRequiredViewAsType(source, R.id.cc_layout, "field 'ccLayout'", LinearLayout.class);
    target.ccUser = Utils.findRequiredViewAsType(source, R.id.cc_user, "field 'ccUser'", TextView.class);
    View view;
    // findRequiredView checks only that the id exists, not its type, since only setOnClickListener
    // is called on the result.
    view = Utils.findRequiredView(source, R.id.save, "method 'save'");
    saveView = view;
    // DebouncingOnClickListener forwards a click to doClick and drops repeated clicks that come in
    // quick succession.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // target is declared final in the constructor so this anonymous listener can call the
        // activity.
        target.save();
      }
    });
    view = Utils.findRequiredView(source, R.id.edit, "method 'edit'");
    editView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.edit();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AgreeActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.addRv = null;
    target.ideaLayout = null;
    target.choose = null;
    target.ccLayout = null;
    target.ccUser = null;

    // Removing the listener releases the anonymous class that refers to the activity.
    saveView.setOnClickListener(null);
    saveView = null;
    editView.setOnClickListener(null);
    editView = null;
  }
}
