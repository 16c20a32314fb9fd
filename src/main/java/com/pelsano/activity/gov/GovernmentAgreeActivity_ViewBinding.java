/*
 * ButterKnife binding for GovernmentAgreeActivity. The constructor finds four required views by id
 * and stores them in the activity's fields. It also gives the choose, save and edit views
 * debounced click listeners that call the matching activity methods. unbind undoes all of this and
 * may run only once.
 */
package com.pelsano.activity.gov;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelsano.activity.R;

public class GovernmentAgreeActivity_ViewBinding implements Unbinder {
  private GovernmentAgreeActivity target;

  private View chooseView;

  private View saveView;

  private View editView;

  public GovernmentAgreeActivity_ViewBinding(GovernmentAgreeActivity target) {
    // Uses the window's decor view as the root, so it needs the activity's content view to be set
    // already.
    this(target, target.getWindow().getDecorView());
  }

  public GovernmentAgreeActivity_ViewBinding(final GovernmentAgreeActivity target, View source) {
    this.target = target;

    View view;
    // The description string names the field in the error thrown when the view is missing or has
    // another type.
    target.addRv = Utils.findRequiredViewAsType(source, R.id.add_rv, "field 'addRv'", RecyclerView.class);
    target.ideaLayout = Utils.findRequiredViewAsType(source, R.id.idea_layout, "field 'ideaLayout'", RelativeLayout.class);
    target.ccLayout = Utils.findRequiredViewAsType(source, R.id.cc_layout, "field 'ccLayout'", LinearLayout.class);
    target.ccUser = Utils.findRequiredViewAsType(source, R.id.cc_user, "field 'ccUser'", TextView.class);
    view = Utils.findRequiredView(source, R.id.choose, "method 'choose'");
    chooseView = view;
    // The debouncing listener ignores a second click that arrives before the first one is handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.choose();
      }
    });
    view = Utils.findRequiredView(source, R.id.save, "method 'save'");
    saveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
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
  public void unbind() {
    GovernmentAgreeActivity target = this.target;
    // A second unbind throws, because the target was nulled the first time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.addRv = null;
    target.ideaLayout = null;
    target.ccLayout = null;
    target.ccUser = null;

    // Listeners are detached so the views no longer hold a reference to the activity.
    chooseView.setOnClickListener(null);
    chooseView = null;
    saveView.setOnClickListener(null);
    saveView = null;
    editView.setOnClickListener(null);
    editView = null;
  }
}
