/*
 * ButterKnife binder for ContactUsFragment that binds tvFeedbackBtn and routes its debounced
 * clicks to onViewClicked, which takes no argument. The button view is kept so that unbind can
 * remove its listener.
 */
package com.dradatro.app.anyvpn.ui.home;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.wazirllc.canadavpnpro.R;

public class ContactUsFragment_ViewBinding implements Unbinder {
  public ContactUsFragment target;

  public View feedbackBtnView;

  public ContactUsFragment_ViewBinding(final ContactUsFragment target, View source) {
    this.target = target;

    View view;
    // Throws if tv_feedback_btn is not in the layout, so the feedback layout must contain it.
    view = Utils.findRequiredView(source, R.id.tv_feedback_btn, "field 'tvFeedbackBtn' and method 'onViewClicked'");
    target.tvFeedbackBtn = Utils.castView(view, R.id.tv_feedback_btn, "field 'tvFeedbackBtn'", TextView.class);
    feedbackBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked();
      }
    });
  }

  @Override
  public void unbind() {
    ContactUsFragment target = this.target;
    // Unbinding twice throws, since the first call sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvFeedbackBtn = null;

    feedbackBtnView.setOnClickListener(null);
    feedbackBtnView = null;
  }
}
