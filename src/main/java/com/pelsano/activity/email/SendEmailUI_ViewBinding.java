/*
 * Binds SendEmailUI's views and click handlers with ButterKnife: the constructor finds each
 * required view under the given root, stores it in the target's fields and attaches debounced
 * click listeners, and unbind undoes all of it. The one-argument constructor uses the window's
 * decor view as root, so it must run after the activity's setContentView. The send button calls
 * send(), while both the recipient icon and the copy icon call receipt with the tapped view, which
 * lets receipt tell them apart by id.
 */
package com.pelsano.activity.email;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelsano.activity.R;

public class SendEmailUI_ViewBinding implements Unbinder {
  private SendEmailUI target;

  /**
   * These click views are kept so unbind can remove their listeners.
   */
  private View headRightClickView;
  private View receiptImgClickView;
  private View ccImgClickView;

  public SendEmailUI_ViewBinding(SendEmailUI target) {
    this(target, target.getWindow().getDecorView());
  }

  public SendEmailUI_ViewBinding(final SendEmailUI target, View source) {
    this.target = target;

    View view;
    target.head_title = Utils.findRequiredViewAsType(source, R.id.head_title, "field 'head_title'", TextView.class);
    // findRequiredView throws IllegalStateException naming the field and method when the id is
    // absent from the layout, so a layout change fails at bind time rather than on first use.
    view = Utils.findRequiredView(source, R.id.head_right, "field 'head_right' and method 'send'");
    target.head_right = Utils.castView(view, R.id.head_right, "field 'head_right'", TextView.class);
    headRightClickView = view;
    // DebouncingOnClickListener ignores further clicks until the main thread has posted again, so
    // a fast double tap calls send() once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.send();
      }
    });
    view = Utils.findRequiredView(source, R.id.email_receipt_img, "field 'email_receipt_img' and method 'receipt'");
    target.email_receipt_img = Utils.castView(view, R.id.email_receipt_img, "field 'email_receipt_img'", ImageView.class);
    receiptImgClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.receipt(p0);
      }
    });
    target.email_receipt_people = Utils.findRequiredViewAsType(source, R.id.email_receipt_people, "field 'email_receipt_people'", TextView.class);
    target.email_cc_people = Utils.findRequiredViewAsType(source, R.id.email_cc_people, "field 'email_cc_people'", TextView.class);
    target.email_receipt_theme = Utils.findRequiredViewAsType(source, R.id.email_receipt_theme, "field 'email_receipt_theme'", TextView.class);
    target.email_content = Utils.findRequiredViewAsType(source, R.id.email_content, "field 'email_content'", EditText.class);
    // The copy icon gets only a listener; it has no field on the target.
    view = Utils.findRequiredView(source, R.id.email_cc_img, "method 'receipt'");
    ccImgClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.receipt(p0);
      }
    });
  }

  @Override
  public void unbind() {
    SendEmailUI target = this.target;
    // A second unbind throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before anything else is what makes that check catch a repeat call.
    this.target = null;

    target.head_title = null;
    target.head_right = null;
    target.email_receipt_img = null;
    target.email_receipt_people = null;
    target.email_cc_people = null;
    target.email_receipt_theme = null;
    target.email_content = null;

    // Removing the listeners drops the anonymous classes that still reference the target, so the
    // views no longer keep the activity reachable.
    headRightClickView.setOnClickListener(null);
    headRightClickView = null;
    receiptImgClickView.setOnClickListener(null);
    receiptImgClickView = null;
    ccImgClickView.setOnClickListener(null);
    ccImgClickView = null;
  }
}
