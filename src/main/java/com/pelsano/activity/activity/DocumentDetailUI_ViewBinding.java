/*
 * Connects DocumentDetailUI's ButterKnife bindings. The constructor looks up DocumentZB,
 * DocumentJQ and DocumentPL, stores the first two in the activity's fields, and sends clicks on
 * all three to click through DebouncingOnClickListener. The views are kept so that unbind can
 * remove the listeners and clear the fields.
 */
package com.pelsano.activity.activity;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelsano.activity.R;

public class DocumentDetailUI_ViewBinding implements Unbinder {
  private DocumentDetailUI target;

  private View viewZB;
  private View viewJQ;
  private View viewPL;

  /**
   * Uses the window's decor view as the search root, so setContentView must already have run.
   */
  public DocumentDetailUI_ViewBinding(DocumentDetailUI target) {
    this(target, target.getWindow().getDecorView());
  }

  public DocumentDetailUI_ViewBinding(final DocumentDetailUI target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is missing; the text names the field and method for that
    // error message.
    view = Utils.findRequiredView(source, R.id.DocumentZB, "field 'DocumentZB' and method 'click'");
    target.DocumentZB = Utils.castView(view, R.id.DocumentZB, "field 'DocumentZB'", Button.class);
    viewZB = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.DocumentJQ, "field 'DocumentJQ' and method 'click'");
    target.DocumentJQ = Utils.castView(view, R.id.DocumentJQ, "field 'DocumentJQ'", Button.class);
    viewJQ = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.DocumentPL, "method 'click'");
    viewPL = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
  }

  @Override
  public void unbind() {
    DocumentDetailUI target = this.target;
    // A second unbind throws, because target is cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.DocumentZB = null;
    target.DocumentJQ = null;

    viewZB.setOnClickListener(null);
    viewZB = null;
    viewJQ.setOnClickListener(null);
    viewJQ = null;
    viewPL.setOnClickListener(null);
    viewPL = null;
  }
}
