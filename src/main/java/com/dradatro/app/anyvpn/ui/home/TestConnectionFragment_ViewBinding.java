/*
 * Butter Knife binding for TestConnectionFragment. The constructor assigns all five views. For the
 * button layout and the title it also keeps the raw View and installs a debouncing click listener
 * that passes the clicked view to onViewClicked. unbind nulls every field, detaches both listeners
 * and may run only once.
 */
package com.dradatro.app.anyvpn.ui.home;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.wazirllc.canadavpnpro.R;

public class TestConnectionFragment_ViewBinding implements Unbinder {
    public TestConnectionFragment target;

    /**
     * These two raw views are held so unbind can remove the click listeners installed on them.
     */
    public View btnLayoutView;
    public View titleView;

    public TestConnectionFragment_ViewBinding(final TestConnectionFragment target, View source) {
        this.target = target;

        target.ivCheckIcon = Utils.findRequiredViewAsType(source, R.id.iv_check_icon, "field 'ivCheckIcon'", ImageView.class);
        target.tvCheckBtn = Utils.findRequiredViewAsType(source, R.id.tv_check_btn, "field 'tvCheckBtn'", TextView.class);
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);

        // Lookup and cast are split because the same untyped View is reused below for the click
        // listener.
        View view = Utils.findRequiredView(source, R.id.btn_layout, "field 'btnLayout' and method 'onViewClicked'");
        target.btnLayout = Utils.castView(view, R.id.btn_layout, "field 'btnLayout'", FrameLayout.class);
        btnLayoutView = view;
        // The debouncing listener drops clicks that arrive before the previous one has been
        // handled, so a quick double tap gives one onViewClicked call.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // The clicked view is passed on so onViewClicked can switch on its id.
                target.onViewClicked(p0);
            }
        });

        view = Utils.findRequiredView(source, R.id.tv_check_title, "field 'tvCheckTitle' and method 'onViewClicked'");
        target.tvCheckTitle = Utils.castView(view, R.id.tv_check_title, "field 'tvCheckTitle'", TextView.class);
        titleView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
    }

    @Override
    public void unbind() {
        TestConnectionFragment target = this.target;
        // A second unbind throws, because the first call already set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivCheckIcon = null;
        target.tvCheckBtn = null;
        target.progressBar = null;
        target.btnLayout = null;
        target.tvCheckTitle = null;

        // The listeners are detached so these views no longer call into the released fragment.
        btnLayoutView.setOnClickListener(null);
        btnLayoutView = null;
        titleView.setOnClickListener(null);
        titleView = null;
    }
}
