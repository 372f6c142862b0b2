/*
 * Wraps Firebase Analytics in a shared instance. init must run with a Context before anything is
 * logged, because both log methods return silently while analytics is null. logScreen sends the
 * screen name as the event parameter of an any_vpn event and also sets the current screen.
 */
package e.j.a.b.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class FirebaseLogger {

    public static FirebaseLogger instance = new FirebaseLogger();
    public FirebaseAnalytics analytics;

    public void init(Context context){
        analytics = FirebaseAnalytics.getInstance(context);
    }

    /**
     * instance is created eagerly, so the null check only matters if the public field is set to
     * null.
     */
    public static FirebaseLogger getInstance() {
        if (instance == null) instance = new FirebaseLogger();
        return instance;
    }

    public void logScreen(Activity activity, String name) {
        if (analytics == null) return;
        Bundle bundle = new Bundle();
        bundle.putString("event", name);
        analytics.logEvent("any_vpn", bundle);
        analytics.setCurrentScreen(activity, name, null);
    }

    public void logEvent(String eventName, String param, String value) {
        if (analytics == null) return;
        Bundle bundle = new Bundle();
        bundle.putString(param, value);
        analytics.logEvent(eventName, bundle);
    }
}
