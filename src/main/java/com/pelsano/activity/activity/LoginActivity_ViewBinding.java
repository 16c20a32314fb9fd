/*
 * Wires views from the activity's layout into fields of a LoginActivity and routes clicks on three
 * text views to its explain method. The constructor looks up and assigns every view and listener
 * in one pass; unbind later nulls those fields and detaches the listeners, and may run only once
 * per binding.
 */
package com.pelsano.activity.activity;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelsano.activity.R;

public class LoginActivity_ViewBinding implements Unbinder {
  private LoginActivity target;

  /**
   * Kept only so unbind can detach the click listeners.
   */
  private View explain1View;
  private View explain2View;
  private View explain3View;

  public LoginActivity_ViewBinding(LoginActivity target) {
    // Searches from the window's decor view, so the activity's content view must already be set or
    // the lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.explain1, "field 'explain1' and method 'explain'");
    target.explain1 = Utils.castView(view, R.id.explain1, "field 'explain1'", TextView.class);
    explain1View = view;
    // All three text views share explain; p0 is the clicked view, which lets explain tell them
    // apart.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.explain(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.explain2, "field 'explain2' and method 'explain'");
    target.explain2 = Utils.castView(view, R.id.explain2, "field 'explain2'", TextView.class);
    explain2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.explain(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.explain3, "field 'explain3' and method 'explain'");
    target.explain3 = Utils.castView(view, R.id.explain3, "field 'explain3'", TextView.class);
    explain3View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.explain(p0);
      }
    });
    // These two get no listener, so no view reference is kept for them.
    target.checkBox = Utils.findRequiredViewAsType(source, R.id.checkbox, "field 'checkBox'", CheckBox.class);
    target.forgetPwd = Utils.findRequiredViewAsType(source, R.id.forget_pwd, "field 'forgetPwd'", TextView.class);
  }

  @Override
  public void unbind() {
    LoginActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any second unbind call throw.
    this.target = null;

    target.explain1 = null;
    target.explain2 = null;
    target.explain3 = null;
    target.checkBox = null;
    target.forgetPwd = null;

    // Detaching drops the listeners' hold on the activity.
    explain1View.setOnClickListener(null);
    explain1View = null;
    explain2View.setOnClickListener(null);
    explain2View = null;
    explain3View.setOnClickListener(null);
    explain3View = null;
  }
}
