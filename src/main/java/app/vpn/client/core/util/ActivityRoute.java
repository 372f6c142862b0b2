/*
 * A Route that opens a target Activity class for a result. The caller's activity later receives
 * the result in onActivityResult tagged with requestCode.
 */
package app.vpn.client.core.util;

import android.app.Activity;
import android.content.Intent;

import app.router.api.nav.core.RouterHost;

/**
 * Starts an Activity class for a result with the given request code.
 */
public final class ActivityRoute implements RouterHost.Route {
    public final Activity activity;
    public final Class<?> target;
    public final int requestCode;

    public ActivityRoute(Activity activity, Class<?> target, int requestCode) {
        this.activity = activity;
        this.target = target;
        this.requestCode = requestCode;
    }

    @Override
    public void start() {
        // An explicit intent built from the target class, so only that Activity is started. The
        // request code comes back unchanged with the result.
        activity.startActivityForResult(new Intent(activity, target), requestCode);
    }
}
