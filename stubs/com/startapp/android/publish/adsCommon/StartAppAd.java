// Stand-in for StartApp's interstitial: logs the ad that it would show.
package com.startapp.android.publish.adsCommon;

import android.content.Context;
import android.util.Log;

public class StartAppAd {

    public static void showAd(Context context) {
        Log.i(StartAppSDK.TAG, "interstitial shown app " + StartAppSDK.appId
                + " personalised=" + StartAppSDK.personalisedAds);
    }
}
