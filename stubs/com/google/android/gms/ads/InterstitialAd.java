// Stand-in for AdMob's InterstitialAd, under the shortened names that the app calls: it logs the
// ad that it would show instead of showing one.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {

    private static final String TAG = "AdMob";
    private String unitId;
    private AdRequest request;

    public InterstitialAd(Context context) {
    }

    /** Sets the ad unit id. */
    public void a(String unitId) {
        this.unitId = unitId;
    }

    /** Loads an ad for the request. */
    public void a(AdRequest request) {
        // Loads at once here, while AdMob's interstitial loads asynchronously.
        this.request = request.loads(unitId) ? request : null;
        Log.i(TAG, "interstitial " + (this.request != null ? "loaded " : "failed ") + request.describe(unitId));
    }

    /** Whether an ad is loaded. */
    public boolean a() {
        return request != null;
    }

    /** Shows the loaded ad, which is then used up. */
    public void b() {
        if (request != null) {
            Log.i(TAG, "interstitial shown " + request.describe(unitId));
            request = null;
        }
    }
}
