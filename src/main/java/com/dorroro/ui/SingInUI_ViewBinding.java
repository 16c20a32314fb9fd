/*
 * Finds each view SingInUI needs by id under a source view and assigns it to the matching field.
 * Clicks on close and btn_ok go to close() and btnOk() through debouncing listeners. The two
 * clickable views are kept so that unbind can detach their listeners.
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

public class SingInUI_ViewBinding implements Unbinder {
  private SingInUI target;

  private View view2131296566;

  private View view2131296493;

  public SingInUI_ViewBinding(SingInUI target) {
    // When no view is given, the window's decor view is searched.
    this(target, target.getWindow().getDecorView());
  }

  public SingInUI_ViewBinding(final SingInUI target, View source) {
    this.target = target;

    View view;
    // The required-view lookups throw if an id is missing from the layout, so a layout change
    // fails here rather than later.
    view = Utils.findRequiredView(source, R.id.close, "field 'close' and method 'close'");
    target.close = Utils.castView(view, R.id.close, "field 'close'", ImageView.class);
    view2131296566 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.close();
      }
    });
    target.takePhoto = Utils.findRequiredViewAsType(source, R.id.take_photo, "field 'takePhoto'", ImageView.class);
    target.Remark = Utils.findRequiredViewAsType(source, R.id.Remark, "field 'Remark'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btn_ok, "field 'btnOk' and method 'btnOk'");
    target.btnOk = Utils.castView(view, R.id.btn_ok, "field 'btnOk'", Button.class);
    view2131296493 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnOk();
      }
    });
    target.outSignRv = Utils.findRequiredViewAsType(source, R.id.out_sign_rv, "field 'outSignRv'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    SingInUI target = this.target;
    // Calling unbind twice throws, because target is nulled on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.close = null;
    target.takePhoto = null;
    target.Remark = null;
    target.btnOk = null;
    target.outSignRv = null;

    view2131296566.setOnClickListener(null);
    view2131296566 = null;
    view2131296493.setOnClickListener(null);
    view2131296493 = null;
  }
}
