/*
 * Base activity that holds ad setup and remote-config state for screens such as SplashActivity.
 * Its static fields are shared by every instance in the process. onCreate checks the package name
 * and starts an interstitial load. applyRemoteConfig rewrites adUnitIds from remoteIds. showAd
 * rotates between the interstitial, Unity and StartApp, and reloads the interstitial and Unity
 * after each show.
 */
package com.jallazo.lagurohanikristen.c;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.RelativeLayout;

import com.jallazo.lagurohanikristen.R;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class AdsActivity extends AppCompatActivity {

    private InterstitialAd interstitial;
    private AdView bannerView;
    private RelativeLayout bannerContainer;
    /**
     * Set to 1 after an interstitial show and to 2 after another network is used; showAd reads it
     * so two interstitials never run back to back.
     */
    private static int interstitialState;
    private static int unityState;
    public static final String TAG = "a";
    public static String activePackage;
    /**
     * The two AdMob entries are stored without the prefix from getAdIdPrefix, which is prepended
     * where they are used.
     */
    public static String[] adUnitIds = {"YOUR_PUBLISHER_ID/YOUR_INTERSTITIAL_UNIT_ID",      // interstitial AdMob
            "YOUR_PUBLISHER_ID/YOUR_BANNER_UNIT_ID",      // banner AdMob
            "YOUR_STARTAPP_APP_ID",                        // Startapp App ID
            "YOUR_UNITY_GAME_ID"};                         // Unity App ID
    /**
     * Index 0 is a flag where "1" turns on the overrides; indexes 1 to 4 map onto adUnitIds 0 to
     * 3.
     */
    public static String[] remoteIds = {"", "", "", "", ""};
    public static ArrayList<com.jallazo.lagurohanikristen.b.Song> songs = new ArrayList<>();
    public static boolean nonPersonalAds = false;
    /**
     * Because these flags are static, showFirstAd and showSecondAd each show an ad at most once
     * per process, across all activities.
     */
    private static boolean firstAdPending = true;
    private static boolean secondAdPending = true;
    private final UnityListener unityListener = new UnityListener();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before any ad loading in every subclass; if the package name differs from the
        // decoded constant, the process exits.
        verifyPackage();
        // Uses whatever adUnitIds and nonPersonalAds hold at this moment, which in SplashActivity
        // is before the remote config is applied.
        loadInterstitial();
    }

    private void verifyPackage() {
        try {
            byte[] data = Base64.decode("Y29tLmRyYWdvYm9neS5sYWd1cm9oYW5pa3Jpc3Rlbg==", Base64.DEFAULT);
            String pack = new String(data, "UTF-8");
            if (!pack.equals(getPackageName())) {
                finish();
                System.exit(0);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Built from single characters and prepended to adUnitIds[0] and adUnitIds[1].
     */
    private String getAdIdPrefix() {
        return TextUtils.join("", new String[]{"c", "a", "-", "a", "p", "p", "-", "p", "u", "b", "-"});
    }

    /**
     * Example: with key equal to the package name and remoteIds {"1","A","B","C","D"}, adUnitIds
     * becomes {A,B,C,D}. With a different key, indexes 0 and 1 are blanked, and 2 and 3 still
     * change when the flag is "1".
     */
    public void applyRemoteConfig(String key) {
        activePackage = key;
        if (activePackage.equals(getPackageName())) {
            if (remoteIds[0].equals("1")) {
                adUnitIds[0] = remoteIds[1];
                adUnitIds[1] = remoteIds[2];
            }
        } else {
            adUnitIds[0] = "";
            adUnitIds[1] = "";
        }
        if (remoteIds[0].equals("1")) {
            adUnitIds[2] = remoteIds[3];
            adUnitIds[3] = remoteIds[4];
        }
    }

    public void initUnityAds() {
        UnityAds.initialize(this, adUnitIds[3], unityListener);
    }

    public void initStartApp() {
        StartAppSDK.init(this, adUnitIds[2], true);
        // Non-personal consent is passed as false and full consent as true, both stamped with the
        // current time.
        if (nonPersonalAds) {
            StartAppSDK.setUserConsent(this, "pas", System.currentTimeMillis(), false);
        } else {
            StartAppSDK.setUserConsent(this, "pas", System.currentTimeMillis(), true);
        }
    }

    public void loadInterstitial() {
        interstitial = new InterstitialAd(this);
        interstitial.a(getAdIdPrefix() + adUnitIds[0]);
        AdRequest adRequest;
        // The "npa" = "1" extra is attached through AdMobAdapter, and loadBanner builds its
        // request the same way.
        if (nonPersonalAds) {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            adRequest = new AdRequest.Builder()
                    .a(AdMobAdapter.class, extras)
                    .a();
        } else {
            adRequest = new AdRequest.Builder().a();
        }
        interstitial.a(adRequest);
    }

    private void showAd() {
        // Example: 1st call uses the interstitial (state 1), 2nd uses Unity if ready (unityState
        // 1), 3rd can use the interstitial again; otherwise StartApp is used and unityState
        // becomes 2.
        if (interstitial.a() && interstitialState != 1) {
            interstitial.b();
            interstitialState = 1;
        } else {
            if (UnityAds.isReady() && unityState != 1) {
                UnityAds.show(this);
                unityState = 1;
            } else {
                StartAppAd.showAd(this);
                unityState = 2;
            }
            interstitialState = 2;
        }
        // Reloading after every show gives the next call a fresh interstitial and Unity candidate.
        loadInterstitial();
        initUnityAds();
    }

    public void showFirstAd() {
        if (firstAdPending) {
            firstAdPending = false;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showAd();
                }
            });
        }
    }

    public void showSecondAd() {
        if (secondAdPending) {
            secondAdPending = false;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showAd();
                }
            });
        }
    }

    public void loadBanner() {
        // Needs a layout that contains R.id.sBan; the AdView is added to it only from the
        // listener.
        bannerContainer = findViewById(R.id.sBan);
        bannerView = new AdView(this);
        bannerView.setAdUnitId(getAdIdPrefix() + adUnitIds[1]);
        bannerView.setAdSize(AdSize.g);
        AdRequest adRequest;
        if (nonPersonalAds) {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            adRequest = new AdRequest.Builder()
                    .a(AdMobAdapter.class, extras)
                    .a();
        } else {
            adRequest = new AdRequest.Builder().a();
        }
        bannerView.a(adRequest);
        bannerView.setAdListener(new AdListener() {
            @Override
            public void a() {
                // The view is removed before it is added, because a view that already has a parent
                // cannot be added again.
                if (bannerView != null)
                    bannerContainer.removeView(bannerView);
                bannerContainer.addView(bannerView);
            }

            @Override
            public void a(int i) {
                // Replaces the AdView with a StartApp Banner in the same container.
                if (bannerView != null)
                    bannerContainer.removeView(bannerView);
                Banner banner = new Banner(getApplicationContext());
                bannerContainer.addView(banner);
            }
        });
    }

    /**
     * Every callback is empty; the instance exists because UnityAds.initialize takes a listener.
     */
    private class UnityListener implements IUnityAdsListener {
        @Override
        public void onUnityAdsReady(String s) {

        }

        @Override
        public void onUnityAdsStart(String s) {

        }

        @Override
        public void onUnityAdsFinish(String s, UnityAds.FinishState finishState) {

        }

        @Override
        public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String s) {

        }
    }

}
