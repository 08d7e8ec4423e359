// Stand-in for AdMob's banner view: an empty view whose load answers its listener later on the
// main thread, as the real one does; it logs the banner that it would show.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    private static final String TAG = "AdMob";
    /** The error code of a request whose unit id is not valid. */
    private static final int ERROR_CODE_INVALID_REQUEST = 1;
    private String unitId;
    private AdSize adSize;
    private AdListener listener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String unitId) {
        this.unitId = unitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /** Loads a banner for the request. */
    public void a(final AdRequest request) {
        // Posts even with no size or unit id set, where AdMob's loadAd throws.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                boolean loaded = request.loads(unitId);
                Log.i(TAG, "banner " + adSize + (loaded ? " shown " : " failed ") + request.describe(unitId));
                if (listener == null) {
                    return;
                }
                if (loaded) {
                    listener.a();
                } else {
                    listener.a(ERROR_CODE_INVALID_REQUEST);
                }
            }
        });
    }
}
