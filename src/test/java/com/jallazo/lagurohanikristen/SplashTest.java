/*
 * Tests the splash activity: its consent dialog, fetching the config from the local server and
 * what each answer leads to. A good config fills the app's static song list and ad ids and opens
 * the songs screen. Turning remote ids off keeps the built-in ids, and a config naming another
 * package makes the app exit. A bad body or an HTTP error shows the sync failure with a try-again
 * button, and offline the splash shows the offline message without asking for consent.
 * Screens.reset clears that static state before every test.
 */
package com.jallazo.lagurohanikristen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.jallazo.lagurohanikristen.activity.SplashActivity;
import com.jallazo.lagurohanikristen.b.Song;
import com.jallazo.lagurohanikristen.c.AdsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAdsActivity.class)
public class SplashTest {

  @Before
  public void setUp() throws Exception {
    Screens.reset();
  }

  @After
  public void tearDown() {
    Screens.stopServer();
  }

  @Test
  public void consentAnswerChoosesPersonalisedAdsThenFetchesTheConfig() throws Exception {
    Screens.serve(200, Screens.configFile());
    // Both answers are checked against one running server, one new splash per answer.
    for (boolean personalised : new boolean[] {false, true}) {
      SplashActivity splash = Screens.startSplash();
      AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
      assertTrue(dialog.isShowing());
      assertTrue(shadowOf(dialog).getMessage().toString().contains("AdMob"));
      Screens.answerConsent(personalised);
      // nonPersonalAds holds the inverse of the consent answer.
      assertEquals(!personalised, AdsActivity.nonPersonalAds);
      Screens.awaitSongsScreen(splash);
    }
  }

  @Test
  public void configFillsTheSongsAndAdIdsAndOpensTheSongsScreen() throws Exception {
    Screens.serve(200, Screens.configFile());
    SplashActivity splash = Screens.startSplash();
    Screens.answerConsent(true);
    Screens.awaitSongsScreen(splash);
    assertTrue(splash.isFinishing());
    List<Song> expected = Screens.configSongs();
    assertEquals(expected.size(), AdsActivity.songs.size());
    for (int i = 0; i < expected.size(); i++) {
      assertEquals(expected.get(i).getTitle(), AdsActivity.songs.get(i).getTitle());
      assertEquals(expected.get(i).getUrl(), AdsActivity.songs.get(i).getUrl());
    }
    assertEquals(splash.getPackageName(), AdsActivity.activePackage);
    // The ids are expected in the order the served config gives them.
    assertArrayEquals(new String[] {"pub-0000000000000000/1111111111", "pub-0000000000000000/2222222222",
        "200000000", "3000000"}, AdsActivity.adUnitIds);
  }

  @Test
  public void configWithRemoteIdsOffKeepsTheBuiltInIds() throws Exception {
    String[] builtIn = AdsActivity.adUnitIds.clone();
    // String.replace changes every occurrence of "1", in the body to "0", which turns remote ids
    // off in this config.
    Screens.serve(200, new String(Screens.configFile(), "UTF-8").replace("\"1\",", "\"0\",").getBytes("UTF-8"));
    SplashActivity splash = Screens.startSplash();
    Screens.answerConsent(true);
    Screens.awaitSongsScreen(splash);
    assertArrayEquals(builtIn, AdsActivity.adUnitIds);
  }

  @Test
  public void configOfAnotherPackageClosesTheApp() throws Exception {
    Screens.serve(200, new String(Screens.configFile(), "UTF-8")
        .replace("\"com.jallazo.lagurohanikristen\"", "\"com.example.other\"").getBytes("UTF-8"));
    final SplashActivity splash = Screens.startSplash();
    // The exit comes only after the asynchronous fetch, so the trap covers answering the dialog
    // and waiting for the finish.
    int status = Screens.trapExit(() -> {
      try {
        Screens.answerConsent(true);
        Screens.idleUntil(10_000, splash::isFinishing);
      } catch (InterruptedException e) {
        throw new IllegalStateException(e);
      }
    });
    assertEquals(0, status);
    assertTrue(splash.isFinishing());
    // The songs stay empty and no screen is started, so nothing from the other package's config is
    // used.
    assertTrue(AdsActivity.songs.isEmpty());
    assertNull(shadowOf(splash).getNextStartedActivity());
  }

  @Test
  public void badBodyOrHttpErrorShowsSyncFailedAndTryAgainRestartsTheSplash() throws Exception {
    Screens.serve(200, "{\"key\": []}".getBytes("UTF-8"));
    final SplashActivity badBody = Screens.startSplash();
    Screens.answerConsent(true);
    // serve stops the previous server, so the first splash's fetch must end before the second
    // server takes its place.
    Screens.idleUntil(10_000, () -> badBody.findViewById(R.id.progressBar).getVisibility() == View.GONE);
    Screens.serve(500, "{}".getBytes("UTF-8"));
    final SplashActivity httpError = Screens.startSplash();
    Screens.answerConsent(true);
    for (final SplashActivity splash : new SplashActivity[] {badBody, httpError}) {
      final View tryAgain = splash.findViewById(R.id.tryAgain);
      // Try again is hidden at first and appears only after a delay.
      assertEquals(View.GONE, tryAgain.getVisibility());
      Screens.idleUntil(10_000, () -> tryAgain.getVisibility() == View.VISIBLE);
      assertEquals(View.GONE, splash.findViewById(R.id.progressBar).getVisibility());
      assertTrue(ShadowToast.showedToast(splash.getString(R.string.syncFailed)));
      assertNull(shadowOf(splash).getNextStartedActivity());
    }
    // Try again finishes this splash and starts a new one.
    httpError.findViewById(R.id.tryAgain).performClick();
    assertTrue(httpError.isFinishing());
    Intent restart = shadowOf(httpError).getNextStartedActivity();
    assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
  }

  @Test
  public void offlineSplashShowsTheOfflineMessageAndTryAgain() throws Exception {
    Screens.setOffline();
    final SplashActivity splash = Screens.startSplash();
    // No network means no consent dialog is ever shown.
    assertNull(ShadowAlertDialog.getLatestAlertDialog());
    final View tryAgain = splash.findViewById(R.id.tryAgain);
    Screens.idleUntil(10_000, () -> tryAgain.getVisibility() == View.VISIBLE);
    assertEquals(View.GONE, splash.findViewById(R.id.progressBar).getVisibility());
    assertEquals(splash.getString(R.string.syncFailedInt), ShadowToast.getTextOfLatestToast());
    assertFalse(splash.isFinishing());
  }
}
