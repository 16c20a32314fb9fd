/*
 * Connects the views of AddressBookDetailActivity to its fields: the constructor looks up each id
 * in the given root view and assigns it with the expected type, and unbind sets the same fields
 * back to null. The one-argument constructor uses the window's decor view as that root, so the
 * activity's layout must already be set.
 */
package com.pelsano.activity.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelsano.activity.R;

public class AddressBookDetailActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; its null state marks that the bindings were cleared.
   */
  private AddressBookDetailActivity target;

  @UiThread
  public AddressBookDetailActivity_ViewBinding(AddressBookDetailActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AddressBookDetailActivity_ViewBinding(AddressBookDetailActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType fails if the id is absent or the view is not of the given class, and
    // the quoted text names the field in that error.
    target.pic = Utils.findRequiredViewAsType(source, R.id.pic, "field 'pic'", ImageView.class);
    target.Email = Utils.findRequiredViewAsType(source, R.id.Email, "field 'Email'", TextView.class);
    target.username = Utils.findRequiredViewAsType(source, R.id.username, "field 'username'", TextView.class);
    target.DeptName = Utils.findRequiredViewAsType(source, R.id.DeptName, "field 'DeptName'", TextView.class);
    target.Dept = Utils.findRequiredViewAsType(source, R.id.Dept, "field 'Dept'", TextView.class);
    target.DutyName = Utils.findRequiredViewAsType(source, R.id.DutyName, "field 'DutyName'", TextView.class);
    target.Duty = Utils.findRequiredViewAsType(source, R.id.Duty, "field 'Duty'", TextView.class);
    target.RealName = Utils.findRequiredViewAsType(source, R.id.RealName, "field 'RealName'", TextView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    target.Sex = Utils.findRequiredViewAsType(source, R.id.Sex, "field 'Sex'", TextView.class);
    target.UserNum = Utils.findRequiredViewAsType(source, R.id.UserNum, "field 'UserNum'", TextView.class);
    target.jobTel = Utils.findRequiredViewAsType(source, R.id.jobTel, "field 'jobTel'", TextView.class);
    target.Mobile = Utils.findRequiredViewAsType(source, R.id.Mobile, "field 'Mobile'", TextView.class);
    target.add_phone = Utils.findRequiredViewAsType(source, R.id.add_phone, "field 'add_phone'", LinearLayout.class);
    target.talk = Utils.findRequiredViewAsType(source, R.id.talk, "field 'talk'", LinearLayout.class);
    target.message = Utils.findRequiredViewAsType(source, R.id.message, "field 'message'", LinearLayout.class);
    // The field name and the id differ here: jituanMobile is bound to R.id.jituan_Mobile.
    target.jituanMobile = Utils.findRequiredViewAsType(source, R.id.jituan_Mobile, "field 'jituanMobile'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AddressBookDetailActivity target = this.target;
    // A second call to unbind throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so this binding keeps no reference to the activity after unbind.
    this.target = null;

    target.pic = null;
    target.Email = null;
    target.username = null;
    target.DeptName = null;
    target.Dept = null;
    target.DutyName = null;
    target.Duty = null;
    target.RealName = null;
    target.name = null;
    target.Sex = null;
    target.UserNum = null;
    target.jobTel = null;
    target.Mobile = null;
    target.add_phone = null;
    target.talk = null;
    target.message = null;
    target.jituanMobile = null;
  }
}
