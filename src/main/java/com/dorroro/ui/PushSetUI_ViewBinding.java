/*
 * Binds PushSetUI's view fields and click handlers to views found by id. The constructor looks up
 * every view as required and wires the settings row to toSetting and the re-set button to reSet
 * through debouncing listeners. It keeps the two clickable views so unbind can detach their
 * listeners.
 */
package com.dorroro.ui;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelsano.activity.R;

public class PushSetUI_ViewBinding implements Unbinder {
    private PushSetUI target;

    private View pushSetLayoutView;
    private View pushReSetView;

    public PushSetUI_ViewBinding(PushSetUI target) {
        // With no explicit root, views are searched under the activity window's decor view.
        this(target, target.getWindow().getDecorView());
    }

    public PushSetUI_ViewBinding(final PushSetUI target, View source) {
        this.target = target;

        // Required lookups throw if the id is missing or the view has the wrong type, and the
        // string names the field in that error.
        target.headTitle = Utils.findRequiredViewAsType(source, R.id.head_title, "field 'headTitle'", TextView.class);
        target.pushSetHint = Utils.findRequiredViewAsType(source, R.id.push_set_hint, "field 'pushSetHint'", TextView.class);
        View view = Utils.findRequiredView(source, R.id.push_set_layout, "field 'pushSetLayout' and method 'toSetting'");
        target.pushSetLayout = Utils.castView(view, R.id.push_set_layout, "field 'pushSetLayout'", RelativeLayout.class);
        pushSetLayoutView = view;
        // The debouncing listener drops a second click that arrives before the first has been
        // handled, so a double tap does not open settings twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.toSetting();
            }
        });
        view = Utils.findRequiredView(source, R.id.push_re_set, "field 'pushReSet' and method 'reSet'");
        target.pushReSet = Utils.castView(view, R.id.push_re_set, "field 'pushReSet'", TextView.class);
        pushReSetView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.reSet();
            }
        });
        target.pushHint = Utils.findRequiredViewAsType(source, R.id.push_hint, "field 'pushHint'", TextView.class);
    }

    @Override
    public void unbind() {
        PushSetUI target = this.target;
        // A second call to unbind fails here, because target was cleared by the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.headTitle = null;
        target.pushSetHint = null;
        target.pushSetLayout = null;
        target.pushReSet = null;
        target.pushHint = null;

        // Removing the listeners stops the views from keeping the activity reachable through the
        // anonymous click handlers.
        pushSetLayoutView.setOnClickListener(null);
        pushSetLayoutView = null;
        pushReSetView.setOnClickListener(null);
        pushReSetView = null;
    }
}
