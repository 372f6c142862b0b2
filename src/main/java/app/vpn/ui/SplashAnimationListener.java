/*
 * Animation listener for the splash mask. Only the end of the animation matters: it opens the main
 * screen.
 */
package app.vpn.ui;

import android.view.animation.Animation;

import com.dradatro.app.anyvpn.ui.SplashActivity;

/**
 * Opens MainActivity once the splash mask has slid out.
 */
public final class SplashAnimationListener implements Animation.AnimationListener {
    public final SplashActivity activity;

    public SplashAnimationListener(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // A zero delay because the animation has already taken its time.
        activity.openMainAfterDelay(0L);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
