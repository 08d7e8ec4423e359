/*
 * Tests which ad network receives each banner and interstitial. Each test gets a songs screen
 * through the splash and reads the ad shadows' log lines by tag. Screens.reset puts the app's
 * static ad state back before every test, and the config server is stopped after it.
 */
package com.jallazo.lagurohanikristen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdView;
import com.jallazo.lagurohanikristen.activity.MainActivity;
import com.startapp.android.publish.ads.banner.Banner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** Which ad network each ad goes to, with the ids and the consent that the app worked out. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAdsActivity.class)
public class AdsTest {

  /**
   * Only the prefix is added here, so the rest of each unit id in the expected log lines is the
   * part taken from the served config.
   */
  private static final String ADMOB_PREFIX = "ca-app-pub-";

  @Before
  public void setUp() throws Exception {
    Screens.reset();
  }

  @After
  public void tearDown() {
    Screens.stopServer();
  }

  /**
   * Returns the messages logged under one tag, in the order they were logged.
   */
  private static List<String> logs(String tag) {
    List<String> messages = new ArrayList<>();
    for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
      messages.add(item.msg);
    }
    return messages;
  }

  /**
   * The container in which the screen places its banner views.
   */
  private static RelativeLayout banners(MainActivity main) {
    return main.findViewById(R.id.sBan);
  }

  @Test
  public void nonPersonalConsentAsksAdMobWithTheConfigUnitsAndNpaAndTheArrowLeavesWithAnAd() throws Exception {
    // false answers the consent dialog with non-personalised ads, which the AdMob lines show as
    // npa=1 and the StartApp line as pas=false.
    MainActivity main = Screens.openSongsScreen(false);
    assertTrue(banners(main).getChildAt(0) instanceof AdView);
    assertTrue(logs("AdMob").contains("banner 320x50 shown " + ADMOB_PREFIX + "pub-0000000000000000/2222222222 npa=1"));
    assertTrue(logs("StartApp").contains("init app 200000000"));
    assertTrue(logs("StartApp").contains("consent pas=false"));

    Screens.clickNavigation((Toolbar) main.findViewById(R.id.topToolbar));
    // Runs the work the click posted, so the finish and the interstitial log are in place before
    // the assertions.
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(main.isFinishing());
    assertTrue(logs("AdMob").contains("interstitial shown " + ADMOB_PREFIX + "pub-0000000000000000/1111111111 npa=1"));
  }

  @Test
  public void withoutAdMobUnitsAdsFallBackToUnityThenStartApp() throws Exception {
    MainActivity main = Screens.openSongsScreen(true);
    // Applying the config under a package other than the app's leaves no AdMob units, so loading
    // has to fall back to the other networks.
    main.applyRemoteConfig("com.example.other");
    main.loadInterstitial();
    main.loadBanner();
    shadowOf(Looper.getMainLooper()).idle();
    RelativeLayout banners = banners(main);
    // The fallback banner is added last, so it is checked as the container's final child.
    assertTrue(banners.getChildAt(banners.getChildCount() - 1) instanceof Banner);

    main.showFirstAd();
    shadowOf(Looper.getMainLooper()).idle();
    // Exactly one Unity line proves the first ad was a Unity video.
    assertEquals(1, logs("UnityAds").size());
    assertTrue(logs("UnityAds").contains("video shown game 3000000"));

    main.showSecondAd();
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(logs("StartApp").contains("interstitial shown app 200000000 personalised=true"));
    // Unity's count stays at 1, so the second ad went only to StartApp.
    assertEquals(1, logs("UnityAds").size());
  }
}
