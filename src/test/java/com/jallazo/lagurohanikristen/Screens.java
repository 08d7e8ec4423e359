package com.jallazo.lagurohanikristen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.widget.ImageButton;

import com.jallazo.lagurohanikristen.activity.MainActivity;
import com.jallazo.lagurohanikristen.activity.SplashActivity;
import com.jallazo.lagurohanikristen.b.Song;
import com.jallazo.lagurohanikristen.c.AdsActivity;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * What the tests share: the config server, the splash that opens the songs screen, waiting for
 * answers from other threads, and the app's static state, which outlives a screen.
 */
final class Screens {

  /**
   * Each configured song lasts 3 min and takes 100 ms to prepare.
   */
  static final int SONG_MILLIS = 180_000;
  static final int PREPARE_MILLIS = 100;
  /**
   * Copied when this class is first used, so reset can put the ids of that moment back.
   */
  private static final String[] DEFAULT_IDS = AdsActivity.adUnitIds.clone();
  private static HttpServer server;

  private Screens() {
  }

  /** The app as a new process finds it, with the songs of stubs/remote-config.json playable. */
  static void reset() throws Exception {
    // Every static the app keeps is set back, because statics outlive the screens.
    stopServer();
    AdsActivity.songs.clear();
    AdsActivity.activePackage = null;
    AdsActivity.nonPersonalAds = false;
    // Copies into the existing array rather than replacing it.
    System.arraycopy(DEFAULT_IDS, 0, AdsActivity.adUnitIds, 0, DEFAULT_IDS.length);
    for (String flag : new String[] {"firstAdPending", "secondAdPending"}) {
      // These names must match AdsActivity's fields. Field.set unboxes the value for primitive
      // fields.
      setStatic(flag, true);
    }
    for (String state : new String[] {"interstitialState", "unityState"}) {
      setStatic(state, 0);
    }
    for (Song song : configSongs()) {
      // Gives each configured song a length of SONG_MILLIS and a preparation time of
      // PREPARE_MILLIS.
      ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getUrl()),
          new ShadowMediaPlayer.MediaInfo(SONG_MILLIS, PREPARE_MILLIS));
    }
  }

  private static void setStatic(String name, Object value) throws Exception {
    Field field = AdsActivity.class.getDeclaredField(name);
    field.setAccessible(true);
    field.set(null, value);
  }

  static List<Song> configSongs() throws Exception {
    JSONArray music = new JSONObject(new String(configFile(), "UTF-8")).getJSONArray("music");
    List<Song> songs = new ArrayList<>();
    for (int i = 0; i < music.length(); i++) {
      songs.add(new Song(music.getJSONObject(i).getString("title"), music.getJSONObject(i).getString("url")));
    }
    return songs;
  }

  static byte[] configFile() throws Exception {
    // The path is relative to the working directory, so tests must run from the module root.
    return Files.readAllBytes(Paths.get("stubs/remote-config.json"));
  }

  /** Serves the config on 127.0.0.1 and points the app at it. */
  static void serve(final int status, final byte[] body) throws Exception {
    stopServer();
    // Port 0 takes a free port. Every path gets the same status and body.
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", exchange -> {
      exchange.getResponseHeaders().add("Content-Type", "application/json");
      // With a zero-length body, HttpServer sends a chunked reply.
      exchange.sendResponseHeaders(status, body.length);
      exchange.getResponseBody().write(body);
      exchange.close();
    });
    server.start();
    // The app reads its config address from this property.
    System.setProperty("config.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/config");
  }

  static void stopServer() {
    if (server != null) {
      server.stop(0);
      server = null;
    }
    // Cleared even when no server ran.
    System.clearProperty("config.url");
  }

  static void setOffline() {
    ConnectivityManager connectivity = (ConnectivityManager)
        RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    shadowOf(connectivity).setActiveNetworkInfo(null);
  }

  /** Runs the main looper until the condition holds, for at most the given time. */
  static void idleUntil(long millis, BooleanSupplier condition) throws InterruptedException {
    // Real time: the test's clock is Robolectric's, which stands still while the looper idles.
    boolean met = false;
    // Polls every 20 ms, so 10_000 ms allows 500 rounds.
    for (long waited = 0; !met && waited < millis; waited += 20) {
      Thread.sleep(20);
      shadowOf(Looper.getMainLooper()).idle();
      met = condition.getAsBoolean();
    }
    assertTrue("waited " + millis + " ms", met);
  }

  static SplashActivity startSplash() {
    return Robolectric.buildActivity(SplashActivity.class).setup().get();
  }

  /** Answers the consent dialog of the splash: personalised ads, or non-personalised. */
  static void answerConsent(boolean personalised) {
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    // Positive means personalised ads, negative means non-personalised.
    dialog.getButton(personalised ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** Waits for the splash to open the songs screen, and returns the screen's intent. */
  static Intent awaitSongsScreen(SplashActivity splash) throws InterruptedException {
    final Intent[] next = new Intent[1];
    // getNextStartedActivity removes the intent it returns, so the result is kept in next[0].
    idleUntil(10_000, () -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
    assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
    return next[0];
  }

  /** The intent with which the splash opens the songs screen, given the served config. */
  static Intent songsScreenIntent(boolean personalised) throws Exception {
    serve(200, configFile());
    SplashActivity splash = startSplash();
    answerConsent(personalised);
    return awaitSongsScreen(splash);
  }

  static ActivityController<MainActivity> songsScreen(Intent intent) {
    ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class, intent).setup();
    // Runs the work posted during setup.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    return screen;
  }

  static MainActivity openSongsScreen(Intent intent) {
    return songsScreen(intent).get();
  }

  static MainActivity openSongsScreen(boolean personalised) throws Exception {
    return openSongsScreen(songsScreenIntent(personalised));
  }

  /** Clicks the toolbar's navigation arrow. */
  static void clickNavigation(Toolbar toolbar) {
    // Clicks every direct ImageButton child of the toolbar; the navigation arrow is one of them.
    for (int i = 0; i < toolbar.getChildCount(); i++) {
      if (toolbar.getChildAt(i) instanceof ImageButton) {
        toolbar.getChildAt(i).performClick();
      }
    }
  }

  /** Runs the action with System.exit trapped, and returns the exit status asked for, or -1. */
  @SuppressWarnings("removal")
  static int trapExit(Runnable action) {
    final int[] status = {-1};
    SecurityManager previous = System.getSecurityManager();
    // checkPermission allows everything, including putting the previous manager back. On Java 18
    // and later, the JVM must allow a security manager.
    System.setSecurityManager(new SecurityManager() {
      @Override
      public void checkPermission(Permission permission) {
      }

      @Override
      public void checkExit(int code) {
        // Recording the code and throwing keeps the JVM alive and ends the action at the exit.
        status[0] = code;
        throw new SecurityException("exit(" + code + ")");
      }
    });
    try {
      action.run();
    } catch (RuntimeException expected) {
      // the trapped exit
    } finally {
      System.setSecurityManager(previous);
    }
    return status[0];
  }
}
