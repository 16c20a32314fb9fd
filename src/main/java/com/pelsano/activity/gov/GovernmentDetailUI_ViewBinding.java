/*
 * Connects GovernmentDetailUI's annotated members to its layout. The constructor finds DocumentZB
 * and DocumentJQ, casts them into the activity's fields, and puts debouncing click listeners on
 * them and on DocumentPL, each forwarding to click(View). unbind reverses all of this and throws
 * if called a second time.
 */
package com.pelsano.activity.gov;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelsano.activity.R;

public class GovernmentDetailUI_ViewBinding implements Unbinder {
  private GovernmentDetailUI target;

  /**
   * Kept so unbind can detach each listener without looking the views up again.
   */
  private View zbClickView;
  private View jqClickView;
  private View plClickView;

  /**
   * Uses the window's decor view as the root, so the activity's content view must already be set.
   */
  public GovernmentDetailUI_ViewBinding(GovernmentDetailUI target) {
    this(target, target.getWindow().getDecorView());
  }

  public GovernmentDetailUI_ViewBinding(final GovernmentDetailUI target, View source) {
    this.target = target;

    View view;
    // Throws IllegalStateException naming this field and method if the id is missing from the
    // tree.
    view = Utils.findRequiredView(source, R.id.DocumentZB, "field 'DocumentZB' and method 'click'");
    target.DocumentZB = Utils.castView(view, R.id.DocumentZB, "field 'DocumentZB'", Button.class);
    zbClickView = view;
    // The debouncing listener drops repeat taps that arrive before the previous one has been
    // released, so one quick double tap opens one screen.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.DocumentJQ, "field 'DocumentJQ' and method 'click'");
    target.DocumentJQ = Utils.castView(view, R.id.DocumentJQ, "field 'DocumentJQ'", Button.class);
    jqClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.DocumentPL, "method 'click'");
    plClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
  }

  @Override
  public void unbind() {
    GovernmentDetailUI target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first so a second unbind hits the check above instead of touching released views.
    this.target = null;

    target.DocumentZB = null;
    target.DocumentJQ = null;

    zbClickView.setOnClickListener(null);
    zbClickView = null;
    jqClickView.setOnClickListener(null);
    jqClickView = null;
    plClickView.setOnClickListener(null);
    plClickView = null;
  }
}
