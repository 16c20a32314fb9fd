/*
 * Binds the clock-in screen's close icon, remark input, confirm button and list to fields of a
 * ClockInUI. It also wires three taps to separate target methods: close, btnOk and startTakePhoto.
 * The take_photo view only gets a listener and has no field on the target. unbind clears the four
 * fields and detaches the three listeners, and can run only once per binding.
 */
package com.dorroro.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelsano.activity.R;

public class ClockInUI_ViewBinding implements Unbinder {
  private ClockInUI target;

  private View closeClickView;
  private View btnOkClickView;
  private View takePhotoClickView;

  /**
   * The decor view is the search root, so the content view must be set before this constructor is
   * called.
   */
  public ClockInUI_ViewBinding(ClockInUI target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * A missing id or a wrong widget class makes the Utils lookup throw, quoting the description.
   */
  public ClockInUI_ViewBinding(final ClockInUI target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.close, "field 'close' and method 'close'");
    target.close = Utils.castView(view, R.id.close, "field 'close'", ImageView.class);
    closeClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.close();
      }
    });
    target.Remark = Utils.findRequiredViewAsType(source, R.id.Remark, "field 'Remark'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btn_ok, "field 'btnOk' and method 'btnOk'");
    target.btnOk = Utils.castView(view, R.id.btn_ok, "field 'btnOk'", Button.class);
    btnOkClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnOk();
      }
    });
    target.clockSignRv = Utils.findRequiredViewAsType(source, R.id.clock_sign_rv, "field 'clockSignRv'", RecyclerView.class);
    // take_photo is still looked up as a required view, so the layout must contain it even though
    // the target has no field for it.
    view = Utils.findRequiredView(source, R.id.take_photo, "method 'startTakePhoto'");
    takePhotoClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.startTakePhoto();
      }
    });
  }

  @Override
  public void unbind() {
    ClockInUI target = this.target;
    // The target is set to null before anything is cleared, so a repeated unbind throws rather
    // than running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.close = null;
    target.Remark = null;
    target.btnOk = null;
    target.clockSignRv = null;

    // The listeners are removed through the views kept here, because the target's close and btnOk
    // fields are already null and take_photo never had a field.
    closeClickView.setOnClickListener(null);
    closeClickView = null;
    btnOkClickView.setOnClickListener(null);
    btnOkClickView = null;
    takePhotoClickView.setOnClickListener(null);
    takePhotoClickView = null;
  }
}
