// Stand-in for StartApp's banner: an empty view that logs the banner it would show.
package com.startapp.android.publish.ads.banner;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

public class Banner extends FrameLayout {

    public Banner(Context context) {
        super(context);
        Log.i("StartApp", "banner shown");
    }
}
