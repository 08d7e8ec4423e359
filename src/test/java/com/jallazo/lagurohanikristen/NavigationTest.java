/*
 * Covers the songs screen's search, its menu pages and the back and arrow exits, on a screen
 * opened through the splash with personalised ads. The songs are read from the same config file
 * the server sends, so expected titles come from songs by index.
 */
package com.jallazo.lagurohanikristen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.jallazo.lagurohanikristen.activity.MainActivity;
import com.jallazo.lagurohanikristen.activity.PrivacyActivity;
import com.jallazo.lagurohanikristen.adapter.SongAdapter;
import com.jallazo.lagurohanikristen.b.Song;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.List;

/** Search, the menu's pages and leaving the songs screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAdsActivity.class)
public class NavigationTest {

  private List<Song> songs;
  private MainActivity main;

  @Before
  public void setUp() throws Exception {
    Screens.reset();
    songs = Screens.configSongs();
    main = Screens.openSongsScreen(true);
  }

  @After
  public void tearDown() {
    Screens.stopServer();
  }

  /**
   * An ad counts as shown when any logged message reports an interstitial or a video, whichever
   * network logged it.
   */
  private static boolean interstitialShown() {
    for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
      if (item.msg.contains("interstitial shown") || item.msg.contains("video shown")) {
        return true;
      }
    }
    return false;
  }

  @Test
  public void searchFiltersByTitleAndBackClosesTheSearchFirst() throws Exception {
    final SongAdapter adapter = (SongAdapter) ((RecyclerView) main.findViewById(R.id.recycler)).getAdapter();
    MenuItem search = ((Toolbar) main.findViewById(R.id.topToolbar)).getMenu().findItem(R.id.action_search);
    search.expandActionView();
    SearchView searchView = (SearchView) search.getActionView();
    assertFalse(searchView.isIconified());

    // "holy" matches one title, the song at full index 1.
    searchView.setQuery("holy", false);
    // Filtering runs on a worker thread, so this waits in real time until the result is published.
    Screens.idleUntil(5_000, () -> adapter.getItemCount() == 1);
    RecyclerView recycler = main.findViewById(R.id.recycler);
    // Gives the RecyclerView time to lay out the new row before it is looked up.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    View row = recycler.findViewHolderForAdapterPosition(0).itemView;
    assertEquals(songs.get(1).getTitle(), ((TextView) row).getText().toString());
    row.performClick();
    // The row sits at position 0 but reports the full-list index 1 through the adapter's click
    // listener.
    assertEquals(1, adapter.getSelectedPosition());
    assertEquals(songs.get(1).getTitle(), ((TextView) main.findViewById(R.id.tv_title)).getText().toString());

    searchView.setQuery("", false);
    // An empty query restores every song.
    Screens.idleUntil(5_000, () -> adapter.getItemCount() == songs.size());

    // With the search open, back only collapses the search: the screen does not finish and the
    // back toast does not appear.
    main.onBackPressed();
    assertTrue(searchView.isIconified());
    assertFalse(main.isFinishing());
    assertFalse(ShadowToast.showedToast(main.getString(R.string.clickBack)));
  }

  @Test
  public void rateOpensTheStorePageOrItsWebPageWhenNoStoreApp() {
    String page = "details?id=" + main.getPackageName();
    // Robolectric does not check activities by default, so the market intent is started even
    // though no store app is installed.
    shadowOf(main).clickMenuItem(R.id.ratethisapp);
    assertEquals(Uri.parse("market://" + page), shadowOf(main).getNextStartedActivity().getData());

    Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/" + page));
    ResolveInfo browser = new ResolveInfo();
    browser.activityInfo = new ActivityInfo();
    browser.activityInfo.packageName = "com.example.browser";
    browser.activityInfo.name = "com.example.browser.Browser";
    // Registers a browser only for the web page, so once activities are checked the market intent
    // cannot resolve and the app must fall back to the web page.
    shadowOf(main.getPackageManager()).addResolveInfoForIntent(web, browser);
    shadowOf(main.getApplication()).checkActivities(true);
    shadowOf(main).clickMenuItem(R.id.ratethisapp);
    assertEquals(web.getData(), shadowOf(main).getNextStartedActivity().getData());
  }

  @Test
  public void privacyOpensThePolicyWithTheContactAndItsArrowClosesIt() {
    shadowOf(main).clickMenuItem(R.id.privacyapp);
    Intent intent = shadowOf(main).getNextStartedActivity();
    assertEquals(PrivacyActivity.class.getName(), intent.getComponent().getClassName());
    PrivacyActivity privacy = Robolectric.buildActivity(PrivacyActivity.class, intent).setup().get();
    ShadowWebView webView = shadowOf((android.webkit.WebView) privacy.findViewById(R.id.webView));
    // The policy is loaded as HTML data that contains the developer contact string.
    assertTrue(webView.getLastLoadDataWithBaseURL().data.contains(privacy.getString(R.string.email_dev)));
    Screens.clickNavigation((Toolbar) privacy.findViewById(R.id.toolbar));
    assertTrue(privacy.isFinishing());
  }

  @Test
  public void backTwiceWithinTwoSecondsLeavesWithAnAd() {
    // The first back only shows the clickBack toast.
    main.onBackPressed();
    assertEquals(main.getString(R.string.clickBack), ShadowToast.getTextOfLatestToast());
    // Waiting 2.1 seconds lets the two-second window lapse, so the next back counts as a first
    // press again.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2_100));
    main.onBackPressed();
    assertFalse(main.isFinishing());
    // Two toasts and no finish show that the second press started a new window.
    assertEquals(2, ShadowToast.shownToastCount());
    assertFalse(interstitialShown());
    // This press comes within the window, so the screen finishes and an ad is shown.
    main.onBackPressed();
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(main.isFinishing());
    assertTrue(interstitialShown());
  }
}
