/*
 * Binds the attendance clock screen's views to fields of an AttendClockUI and sends taps on seven
 * of them to its single click(View) method. The constructor looks up every view by id under source
 * and assigns it to the target. unbind later sets those fields to null and detaches the listeners.
 * A binding is meant to be built once and unbound once. Views that carry a listener are also kept
 * in this object's own fields, because unbind needs them after the target's matching fields have
 * been cleared.
 */
package com.dorroro.ui;

import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelsano.activity.R;

public class AttendClockUI_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; a null value afterwards marks the binding as already
   * cleared.
   */
  private AttendClockUI target;

  /**
   * These seven fields hold the clickable views so unbind can remove their listeners without going
   * through the target's fields, which it clears first.
   */
  private View moreClickView;
  private View wifiCheckClickView;
  private View jobCheckClickView;
  private View goWorkBtnClickView;
  private View afterWorkBtnClickView;
  private View goWorkPathClickView;
  private View afterWorkPathClickView;

  /**
   * The window's decor view is used as the search root, so the activity's content view must
   * already be set when this runs, or every required lookup fails.
   */
  public AttendClockUI_ViewBinding(AttendClockUI target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * If an id is missing from source, or the view found is not of the requested class, the Utils
   * call throws and quotes the description string. The layout must therefore contain every id
   * looked up here, with the matching widget types.
   */
  public AttendClockUI_ViewBinding(final AttendClockUI target, View source) {
    this.target = target;

    // Plain fields are looked up and cast in one call; the order of assignments does not matter,
    // because no lookup depends on an earlier one.
    target.backBtn = Utils.findRequiredViewAsType(source, R.id.back_btn, "field 'backBtn'", ImageView.class);
    target.headTitle = Utils.findRequiredViewAsType(source, R.id.head_title, "field 'headTitle'", TextView.class);
    View view;
    // For a clickable view the raw View is fetched once, cast for the target field, and then
    // reused both for the listener and for the stored reference, so one lookup serves all three.
    view = Utils.findRequiredView(source, R.id.more, "field 'more' and method 'click'");
    target.more = Utils.castView(view, R.id.more, "field 'more'", ImageView.class);
    moreClickView = view;
    // Each of the seven listeners forwards the tapped view to the same target.click, so click has
    // to tell them apart by the view's id. The debouncing base class ignores repeated taps that
    // come before the pending one has been handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    target.clockName = Utils.findRequiredViewAsType(source, R.id.clock_name, "field 'clockName'", TextView.class);
    target.clockTime = Utils.findRequiredViewAsType(source, R.id.clock_time, "field 'clockTime'", TextView.class);
    target.clockWifi = Utils.findRequiredViewAsType(source, R.id.clock_wifi, "field 'clockWifi'", TextView.class);
    // The wifi check view gets both a field and a listener, like the job check and the work
    // buttons below.
    view = Utils.findRequiredView(source, R.id.clock_wifi_check, "field 'clockWifiCheck' and method 'click'");
    target.clockWifiCheck = Utils.castView(view, R.id.clock_wifi_check, "field 'clockWifiCheck'", TextView.class);
    wifiCheckClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    target.clockJob = Utils.findRequiredViewAsType(source, R.id.clock_job, "field 'clockJob'", TextView.class);
    view = Utils.findRequiredView(source, R.id.clock_job_check, "field 'clockJobCheck' and method 'click'");
    target.clockJobCheck = Utils.castView(view, R.id.clock_job_check, "field 'clockJobCheck'", TextView.class);
    jobCheckClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    // Layout containers are bound as ConstraintLayout, so the matching ids in the layout must be
    // that class.
    target.clockHeadLayout = Utils.findRequiredViewAsType(source, R.id.clock_head_layout, "field 'clockHeadLayout'", ConstraintLayout.class);
    target.clockScopeHint = Utils.findRequiredViewAsType(source, R.id.clock_scope_hint, "field 'clockScopeHint'", TextView.class);
    target.goWorkIcon = Utils.findRequiredViewAsType(source, R.id.go_work_icon, "field 'goWorkIcon'", ImageView.class);
    target.goWorkTime = Utils.findRequiredViewAsType(source, R.id.go_work_time, "field 'goWorkTime'", TextView.class);
    target.goWorkContent = Utils.findRequiredViewAsType(source, R.id.go_work_content, "field 'goWorkContent'", TextView.class);
    view = Utils.findRequiredView(source, R.id.go_work_btn, "field 'goWorkBtn' and method 'click'");
    target.goWorkBtn = Utils.castView(view, R.id.go_work_btn, "field 'goWorkBtn'", TextView.class);
    goWorkBtnClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    target.goWorkLayout = Utils.findRequiredViewAsType(source, R.id.go_work_layout, "field 'goWorkLayout'", ConstraintLayout.class);
    target.goWorkAddress = Utils.findRequiredViewAsType(source, R.id.go_work_address, "field 'goWorkAddress'", TextView.class);
    target.afterWorkIcon = Utils.findRequiredViewAsType(source, R.id.after_work_icon, "field 'afterWorkIcon'", ImageView.class);
    target.afterWorkTime = Utils.findRequiredViewAsType(source, R.id.after_work_time, "field 'afterWorkTime'", TextView.class);
    target.afterWorkContent = Utils.findRequiredViewAsType(source, R.id.after_work_content, "field 'afterWorkContent'", TextView.class);
    view = Utils.findRequiredView(source, R.id.after_work_btn, "field 'afterWorkBtn' and method 'click'");
    target.afterWorkBtn = Utils.castView(view, R.id.after_work_btn, "field 'afterWorkBtn'", TextView.class);
    afterWorkBtnClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    target.afterWorkLayout = Utils.findRequiredViewAsType(source, R.id.after_work_layout, "field 'afterWorkLayout'", ConstraintLayout.class);
    target.afterWorkAddress = Utils.findRequiredViewAsType(source, R.id.after_work_address, "field 'afterWorkAddress'", TextView.class);
    // The two path icons are bound last among the clickable views. They are ImageViews, unlike the
    // TextView buttons above.
    view = Utils.findRequiredView(source, R.id.go_work_path, "field 'goWorkPath' and method 'click'");
    target.goWorkPath = Utils.castView(view, R.id.go_work_path, "field 'goWorkPath'", ImageView.class);
    goWorkPathClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.after_work_path, "field 'afterWorkPath' and method 'click'");
    target.afterWorkPath = Utils.castView(view, R.id.after_work_path, "field 'afterWorkPath'", ImageView.class);
    afterWorkPathClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    // clockWorkZ and clockWorkD are bound as plain TextViews with no listener, so no reference to
    // them is kept for unbind.
    target.clockWorkZ = Utils.findRequiredViewAsType(source, R.id.clock_work_z, "field 'clockWorkZ'", TextView.class);
    target.clockWorkD = Utils.findRequiredViewAsType(source, R.id.clock_work_d, "field 'clockWorkD'", TextView.class);
  }

  @Override
  public void unbind() {
    // Taking the target into a local and setting the field to null before any other work makes a
    // second unbind call throw IllegalStateException instead of clearing things twice.
    AttendClockUI target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every view field set in the constructor is reset here, so the target holds no views after
    // unbind.
    target.backBtn = null;
    target.headTitle = null;
    target.more = null;
    target.clockName = null;
    target.clockTime = null;
    target.clockWifi = null;
    target.clockWifiCheck = null;
    target.clockJob = null;
    target.clockJobCheck = null;
    target.clockHeadLayout = null;
    target.clockScopeHint = null;
    target.goWorkIcon = null;
    target.goWorkTime = null;
    target.goWorkContent = null;
    target.goWorkBtn = null;
    target.goWorkLayout = null;
    target.goWorkAddress = null;
    target.afterWorkIcon = null;
    target.afterWorkTime = null;
    target.afterWorkContent = null;
    target.afterWorkBtn = null;
    target.afterWorkLayout = null;
    target.afterWorkAddress = null;
    target.goWorkPath = null;
    target.afterWorkPath = null;
    target.clockWorkZ = null;
    target.clockWorkD = null;

    // The listeners are detached through the locally kept views, since the target's fields were
    // just cleared. Removing them also drops each listener's reference to the target.
    moreClickView.setOnClickListener(null);
    moreClickView = null;
    wifiCheckClickView.setOnClickListener(null);
    wifiCheckClickView = null;
    jobCheckClickView.setOnClickListener(null);
    jobCheckClickView = null;
    goWorkBtnClickView.setOnClickListener(null);
    goWorkBtnClickView = null;
    afterWorkBtnClickView.setOnClickListener(null);
    afterWorkBtnClickView = null;
    goWorkPathClickView.setOnClickListener(null);
    goWorkPathClickView = null;
    afterWorkPathClickView.setOnClickListener(null);
    afterWorkPathClickView = null;
  }
}
