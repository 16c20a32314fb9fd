/*
 * Binds a MainGvoDocumentUI's layout views to its fields and routes clicks on the five tab views
 * to its onClick, following ButterKnife's Unbinder contract. The constructor finds each view by id
 * under the source view, casts it to the field's declared type and assigns it on the target. It
 * also keeps the five clickable views itself so their listeners can be removed at teardown. unbind
 * is valid only once: it releases the target, nulls every bound field and clears the listeners,
 * and any later call throws.
 */
package com.dorroro.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelsano.activity.R;

public class MainGvoDocumentUI_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; unbind's null check on it blocks a second teardown.
   */
  private MainGvoDocumentUI target;

  /**
   * Kept here, not only on the target, because unbind nulls the target's fields before it removes
   * the listeners from these views.
   */
  private View dealClickView;

  private View applyClickView;

  private View tellClickView;

  private View draftClickView;

  private View doneClickView;

  /**
   * Uses the whole window's decor view as the lookup root, so each bound id only has to exist
   * somewhere in the activity's window.
   */
  public MainGvoDocumentUI_ViewBinding(MainGvoDocumentUI target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * target is final because the five anonymous listeners capture it and call its onClick.
   */
  public MainGvoDocumentUI_ViewBinding(final MainGvoDocumentUI target, View source) {
    this.target = target;

    // A missing id or a view of the wrong type throws at once with the field name in the message,
    // rather than leaving a null field to fail later.
    target.topBg = Utils.findRequiredViewAsType(source, R.id.top_bg, "field 'topBg'", ImageView.class);
    View view;
    // The lookup and the cast are split so the same View fills the deal field and gets the click
    // listener; apply, tell, draft and done follow the same pattern.
    view = Utils.findRequiredView(source, R.id.deal, "field 'deal' and method 'onClick'");
    target.deal = Utils.castView(view, R.id.deal, "field 'deal'", TextView.class);
    dealClickView = view;
    // Drops a click that arrives while a previous click is still pending, then passes the view on;
    // onClick picks the type and title from its id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.dealNum = Utils.findRequiredViewAsType(source, R.id.deal_num, "field 'dealNum'", TextView.class);
    view = Utils.findRequiredView(source, R.id.apply, "field 'apply' and method 'onClick'");
    target.apply = Utils.castView(view, R.id.apply, "field 'apply'", TextView.class);
    applyClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.applyNum = Utils.findRequiredViewAsType(source, R.id.apply_num, "field 'applyNum'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tell, "field 'tell' and method 'onClick'");
    target.tell = Utils.castView(view, R.id.tell, "field 'tell'", TextView.class);
    tellClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tellNum = Utils.findRequiredViewAsType(source, R.id.tell_num, "field 'tellNum'", TextView.class);
    view = Utils.findRequiredView(source, R.id.draft, "field 'draft' and method 'onClick'");
    target.draft = Utils.castView(view, R.id.draft, "field 'draft'", TextView.class);
    draftClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.draftNum = Utils.findRequiredViewAsType(source, R.id.draft_num, "field 'draftNum'", TextView.class);
    view = Utils.findRequiredView(source, R.id.done, "field 'done' and method 'onClick'");
    target.done = Utils.castView(view, R.id.done, "field 'done'", TextView.class);
    doneClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.doneNum = Utils.findRequiredViewAsType(source, R.id.done_num, "field 'doneNum'", TextView.class);
    target.searchText = Utils.findRequiredViewAsType(source, R.id.searchText, "field 'searchText'", EditText.class);
    target.CountNum = Utils.findRequiredViewAsType(source, R.id.CountNum, "field 'CountNum'", TextView.class);
    target.inputLayout = Utils.findRequiredViewAsType(source, R.id.input_layout, "field 'inputLayout'", LinearLayout.class);
    target.recyclerview = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'recyclerview'", RecyclerView.class);
    target.tipsImage = Utils.findRequiredViewAsType(source, R.id.tips_image, "field 'tipsImage'", ImageView.class);
    target.backBtn = Utils.findRequiredViewAsType(source, R.id.back_btn, "field 'backBtn'", ImageView.class);
    target.headTitle = Utils.findRequiredViewAsType(source, R.id.head_title, "field 'headTitle'", TextView.class);
    target.homeBtn = Utils.findRequiredViewAsType(source, R.id.home_btn, "field 'homeBtn'", ImageView.class);
    target.headRight = Utils.findRequiredViewAsType(source, R.id.head_right, "field 'headRight'", TextView.class);
    target.headRightWithArrow = Utils.findRequiredViewAsType(source, R.id.head_right_with_arrow, "field 'headRightWithArrow'", TextView.class);
  }

  @Override
  public void unbind() {
    MainGvoDocumentUI target = this.target;
    // Repeated teardown is caught here, before the click views, which are null after the first
    // call, are touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first, so this binding counts as spent even if a later step throws.
    this.target = null;

    // Releasing every view reference lets the layout be collected even while the activity object
    // is still referenced.
    target.topBg = null;
    target.deal = null;
    target.dealNum = null;
    target.apply = null;
    target.applyNum = null;
    target.tell = null;
    target.tellNum = null;
    target.draft = null;
    target.draftNum = null;
    target.done = null;
    target.doneNum = null;
    target.searchText = null;
    target.CountNum = null;
    target.inputLayout = null;
    target.recyclerview = null;
    target.tipsImage = null;
    target.backBtn = null;
    target.headTitle = null;
    target.homeBtn = null;
    target.headRight = null;
    target.headRightWithArrow = null;

    // Goes through the saved views because the target's fields are already null; otherwise each
    // view would keep a listener holding the activity.
    dealClickView.setOnClickListener(null);
    dealClickView = null;
    applyClickView.setOnClickListener(null);
    applyClickView = null;
    tellClickView.setOnClickListener(null);
    tellClickView = null;
    draftClickView.setOnClickListener(null);
    draftClickView = null;
    doneClickView.setOnClickListener(null);
    doneClickView = null;
  }
}
