// Stand-in for Google Mobile Ads' MobileAds: the stand-in ad service needs no set-up, it keeps the app id.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static String appId;

    public static void initialize(Context context, String applicationId) {
        appId = applicationId;
    }
}
