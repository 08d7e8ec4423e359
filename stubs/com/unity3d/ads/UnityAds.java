// Stand-in for the Unity Ads SDK: ready once initialized with a game id; a shown video is logged
// and reported to the listener as started and finished.
package com.unity3d.ads;

import android.app.Activity;
import android.util.Log;

public final class UnityAds {

    public enum FinishState { COMPLETED }

    public enum UnityAdsError { INVALID_ARGUMENT }

    private static final String TAG = "UnityAds";
    private static final String PLACEMENT = "video";
    private static String gameId;
    private static IUnityAdsListener listener;

    public static void initialize(Activity activity, String gameId, IUnityAdsListener listener) {
        UnityAds.gameId = gameId;
        UnityAds.listener = listener;
        // Calls the listener at once, while Unity Ads reports readiness later, asynchronously.
        if (isReady()) {
            listener.onUnityAdsReady(PLACEMENT);
        } else {
            listener.onUnityAdsError(UnityAdsError.INVALID_ARGUMENT, "no game id");
        }
    }

    public static boolean isReady() {
        return gameId != null && !gameId.isEmpty();
    }

    public static void show(Activity activity) {
        Log.i(TAG, "video shown game " + gameId);
        listener.onUnityAdsStart(PLACEMENT);
        listener.onUnityAdsFinish(PLACEMENT, FinishState.COMPLETED);
    }
}
