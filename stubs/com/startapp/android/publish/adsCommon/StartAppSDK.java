// Stand-in for the StartApp SDK's setup: keeps the app id and the user's consent that the ads
// are logged with.
package com.startapp.android.publish.adsCommon;

import android.content.Context;
import android.util.Log;

public class StartAppSDK {

    static final String TAG = "StartApp";
    static String appId;
    static boolean personalisedAds;

    /**
     * returnAds is ignored here; in StartApp it turns return ads on.
     */
    public static void init(Context context, String appId, boolean returnAds) {
        StartAppSDK.appId = appId;
        Log.i(TAG, "init app " + appId);
    }

    public static void setUserConsent(Context context, String consentType, long timestamp, boolean accepted) {
        personalisedAds = accepted;
        Log.i(TAG, "consent " + consentType + "=" + accepted);
    }
}
