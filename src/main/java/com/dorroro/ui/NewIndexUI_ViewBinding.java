package com.dorroro.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelsano.activity.R;
import com.pelsano.activity.sliding.AbSlidingPlayView;
import com.pelsano.activity.view.MyGridView;
import com.pelsano.activity.view.PullDownScrollView;
import com.pelsano.activity.view.ScrollViewExtend;

/**
 * Fills nine NewIndexUI view fields from a root view by id and wires the home button's click to
 * homeBtnClick; unbind reverses both. The home button view is kept in homeBtnClickView so that
 * unbind can detach its listener, which holds the target activity.
 */
public class NewIndexUI_ViewBinding implements Unbinder {
  private NewIndexUI target;

  private View homeBtnClickView;

  public NewIndexUI_ViewBinding(NewIndexUI target) {
    // The root is the activity's decor view, so the activity's content must be set before this
    // runs.
    this(target, target.getWindow().getDecorView());
  }

  public NewIndexUI_ViewBinding(final NewIndexUI target, View source) {
    this.target = target;

    View view;
    target.indexGrid = Utils.findRequiredViewAsType(source, R.id.index_grid, "field 'indexGrid'", MyGridView.class);
    target.mAbSlidingPlayView = Utils.findRequiredViewAsType(source, R.id.mAbSlidingPlayView, "field 'mAbSlidingPlayView'", AbSlidingPlayView.class);
    target.refreshRoot = Utils.findRequiredViewAsType(source, R.id.refresh_root, "field 'refreshRoot'", PullDownScrollView.class);
    target.scrollViewRoot = Utils.findRequiredViewAsType(source, R.id.scroll_view_root, "field 'scrollViewRoot'", ScrollViewExtend.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", RelativeLayout.class);
    target.backBtn = Utils.findRequiredViewAsType(source, R.id.back_btn, "field 'backBtn'", ImageView.class);
    target.headTitle = Utils.findRequiredViewAsType(source, R.id.head_title, "field 'headTitle'", TextView.class);
    // The view is found first without a type check and only then cast, because the same view
    // object also receives the click listener. The description names both the field and the
    // method, so an error points to either use.
    view = Utils.findRequiredView(source, R.id.home_btn, "field 'homeBtn' and method 'homeBtnClick'");
    target.homeBtn = Utils.castView(view, R.id.home_btn, "field 'homeBtn'", ImageView.class);
    homeBtnClickView = view;
    // DebouncingOnClickListener ignores further clicks until the main thread has run again after a
    // handled click, so a quick double tap calls homeBtnClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.homeBtnClick();
      }
    });
    target.layout = Utils.findRequiredViewAsType(source, R.id.layout, "field 'layout'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    NewIndexUI target = this.target;
    // Calling unbind a second time throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.indexGrid = null;
    target.mAbSlidingPlayView = null;
    target.refreshRoot = null;
    target.scrollViewRoot = null;
    target.toolbar = null;
    target.backBtn = null;
    target.headTitle = null;
    target.homeBtn = null;
    target.layout = null;

    // Removing the listener drops its reference to the activity, so the view no longer keeps the
    // activity reachable.
    homeBtnClickView.setOnClickListener(null);
    homeBtnClickView = null;
  }
}
