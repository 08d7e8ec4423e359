/*
 * Drives the songs screen's list and player through its views on songs the splash fetched from the
 * served config. The media shadow registered in Screens.reset gives every config song a fixed
 * length and prepare delay, so the tests move Robolectric's clock by those amounts to prepare or
 * finish songs. Helpers read visibility, text, the drawable's resource id and row highlights. Most
 * tests open the screen through open(); the time-update test keeps the controller so it can
 * destroy the screen.
 */
package com.jallazo.lagurohanikristen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jallazo.lagurohanikristen.activity.MainActivity;
import com.jallazo.lagurohanikristen.adapter.SongAdapter;
import com.jallazo.lagurohanikristen.b.Song;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The songs screen's list and player, on the songs that the splash fetched. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAdsActivity.class)
public class PlayerTest {

  private List<Song> songs;
  private MainActivity main;

  @Before
  public void setUp() throws Exception {
    Screens.reset();
    songs = Screens.configSongs();
  }

  @After
  public void tearDown() {
    Screens.stopServer();
  }

  private void open() throws Exception {
    main = Screens.openSongsScreen(true);
  }

  private void click(int id) {
    main.findViewById(id).performClick();
  }

  /**
   * Moves Robolectric's clock, running every message posted on the main looper that falls due
   * within that time.
   */
  private static void idle(long millis) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
  }

  /**
   * Waits exactly the prepare delay given to every config song, which is enough for the player to
   * finish preparing.
   */
  private static void prepare() {
    idle(Screens.PREPARE_MILLIS);
  }

  private int visibility(int id) {
    return main.findViewById(id).getVisibility();
  }

  private String text(int id) {
    return ((TextView) main.findViewById(id)).getText().toString();
  }

  /**
   * Compares by the resource id the drawable was created from, because drawable objects cannot be
   * compared directly.
   */
  private int drawable(int id) {
    return shadowOf(((ImageView) main.findViewById(id)).getDrawable()).getCreatedFromResId();
  }

  private SongAdapter adapter() {
    return (SongAdapter) ((RecyclerView) main.findViewById(R.id.recycler)).getAdapter();
  }

  /**
   * Only holders that are laid out are found; for a row that is not laid out the call returns
   * null.
   */
  private View row(int position) {
    RecyclerView recycler = main.findViewById(R.id.recycler);
    return recycler.findViewHolderForAdapterPosition(position).itemView;
  }

  private boolean highlighted(int position) {
    // The adapter redraws after notifyDataSetChanged, so the looper runs first to let the new
    // background be applied.
    idle(50);
    return row(position).getBackground() instanceof ColorDrawable
        && ((ColorDrawable) row(position).getBackground()).getColor()
            == ContextCompat.getColor(main, R.color.selectedSong);
  }

  @Test
  public void songsScreenListsTheFetchedSongsWithRowZeroSelected() throws Exception {
    open();
    assertEquals(songs.size(), adapter().getItemCount());
    for (int i = 0; i < songs.size(); i++) {
      assertEquals(songs.get(i).getTitle(), ((TextView) row(i)).getText().toString());
    }
    assertEquals(0, adapter().getSelectedPosition());
    assertTrue(highlighted(0));
    assertFalse(highlighted(1));
    assertEquals(View.GONE, visibility(R.id.pb_main_loader));
    assertEquals(View.VISIBLE, visibility(R.id.toolbar));
    assertEquals(View.GONE, visibility(R.id.tryAgain));
  }

  /**
   * The intent is taken while the network is up, and the network is cut only before the screen
   * opens.
   */
  @Test
  public void offlineSongsScreenShowsRetryAfterFiveSecondsAndNoSongs() throws Exception {
    Intent intent = Screens.songsScreenIntent(true);
    Screens.setOffline();
    main = Screens.openSongsScreen(intent);
    assertEquals(View.GONE, visibility(R.id.tryAgain));
    // Retry is expected after five seconds, so this waits up to ten in real time.
    Screens.idleUntil(10_000, () -> visibility(R.id.tryAgain) == View.VISIBLE);
    assertEquals(View.GONE, visibility(R.id.pb_main_loader));
    assertEquals(0, adapter().getItemCount());
    assertEquals(main.getString(R.string.syncFailedInt), ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void playBuffersThenPlaysAndPauseThenPlayResumesTheSameSong() throws Exception {
    open();
    click(R.id.iv_play);
    assertEquals(View.VISIBLE, visibility(R.id.tv_buffering));
    assertEquals(View.VISIBLE, visibility(R.id.pb_loader));
    prepare();
    assertEquals(View.GONE, visibility(R.id.tv_buffering));
    assertEquals(View.GONE, visibility(R.id.pb_loader));
    assertEquals(songs.get(0).getTitle(), text(R.id.tv_title));
    assertEquals(R.drawable.selector_pause, drawable(R.id.iv_play));
    // The time shows about 1:04 or 1:05 after 65 seconds, because buffering and the interval
    // between updates take a little off the total.
    idle(65_000);
    String playedTime = text(R.id.tv_time);
    assertTrue(playedTime, playedTime.matches("1:0[45]"));

    // In each round the four paused seconds must not move the time, and the resume must start
    // without buffering.
    for (int round = 0; round < 3; round++) {
      click(R.id.iv_play);
      assertEquals(R.drawable.selector_play, drawable(R.id.iv_play));
      idle(1_000);
      String pausedTime = text(R.id.tv_time);
      idle(3_000);
      assertEquals(pausedTime, text(R.id.tv_time));
      click(R.id.iv_play);
      assertEquals(View.GONE, visibility(R.id.tv_buffering));
      assertEquals(R.drawable.selector_pause, drawable(R.id.iv_play));
    }
    idle(3_000);
    // Only the last three seconds count after about 1:05, so the time is near 1:08 and the regex
    // allows 1:06 to 1:09.
    assertTrue(text(R.id.tv_time), text(R.id.tv_time).matches("1:0[6-9]"));
    assertEquals(songs.get(0).getTitle(), text(R.id.tv_title));
    assertFalse(ShadowToast.showedToast(main.getString(R.string.pleaseWait)));
  }

  /** The time updates that wait on the main looper. */
  private static int timeUpdates() {
    // An array holds the count because a lambda can only change captured state through a
    // reference.
    final int[] count = {0};
    Looper.getMainLooper().dump(line -> {
      // Looper.dump prints one line per queued message, and MainActivity's inner classes have
      // names that contain a $, so only the screen's own callbacks are counted.
      if (line.contains("callback=" + MainActivity.class.getName() + "$")) {
        count[0]++;
      }
    }, "");
    return count[0];
  }

  @Test
  public void onlyThePlayingSongUpdatesTheTimeAndClosingTheScreenStopsIt() throws Exception {
    // Keeps the controller so the screen can be destroyed later.
    ActivityController<MainActivity> screen = Screens.songsScreen(Screens.songsScreenIntent(true));
    main = screen.get();
    for (int i = 1; i <= 3; i++) {
      click(R.id.iv_next);
      prepare();
      assertEquals(songs.get(i).getTitle(), text(R.id.tv_title));
    }
    // After three skips exactly one update is waiting, so the earlier songs' updates were removed.
    assertEquals(1, timeUpdates());
    screen.destroy();
    idle(3_000);
    // After destroy and three more seconds no update is left queued.
    assertEquals(0, timeUpdates());
  }

  @Test
  public void tappingARowPlaysThatSongAndMovesTheHighlight() throws Exception {
    open();
    row(3).performClick();
    assertEquals(3, adapter().getSelectedPosition());
    assertTrue(highlighted(3));
    assertFalse(highlighted(0));
    prepare();
    assertEquals(songs.get(3).getTitle(), text(R.id.tv_title));
    assertEquals(R.drawable.selector_pause, drawable(R.id.iv_play));
  }

  @Test
  public void nextAndPreviousWrapAtBothEnds() throws Exception {
    open();
    int last = songs.size() - 1;
    // From index 0, previous wraps to the last song, next wraps back to 0, then next goes to 1 and
    // previous returns to 0.
    int[][] steps = {{R.id.iv_previous, last}, {R.id.iv_next, 0}, {R.id.iv_next, 1}, {R.id.iv_previous, 0}};
    for (int[] step : steps) {
      click(step[0]);
      prepare();
      assertEquals(step[1], adapter().getSelectedPosition());
      assertEquals(songs.get(step[1]).getTitle(), text(R.id.tv_title));
    }
  }

  @Test
  public void shuffleTogglesWithToastAndIconAndPicksAtRandom() throws Exception {
    open();
    click(R.id.iv_shuffle);
    assertEquals(main.getString(R.string.shuffle_is_on), ShadowToast.getTextOfLatestToast());
    assertEquals(R.drawable.ic_shufflehov, drawable(R.id.iv_shuffle));
    List<Integer> picked = new ArrayList<>();
    List<Integer> inOrder = new ArrayList<>();
    for (int i = 1; i <= 20; i++) {
      click(R.id.iv_next);
      prepare();
      picked.add(adapter().getSelectedPosition());
      // In order, the i-th next would land on i % size: with four songs that gives 1, 2, 3, 0, 1
      // and so on.
      inOrder.add(i % songs.size());
    }
    assertNotEquals(inOrder, picked);
    click(R.id.iv_shuffle);
    assertEquals(main.getString(R.string.shuffle_is_off), ShadowToast.getTextOfLatestToast());
    assertEquals(R.drawable.ic_shuffle, drawable(R.id.iv_shuffle));
  }

  @Test
  public void aFinishedSongPlaysTheNextWrappingAroundAndStopsOffline() throws Exception {
    open();
    // Starts from the last song so its end has to wrap to index 0.
    row(songs.size() - 1).performClick();
    prepare();
    // One song's length plus two prepare delays covers the end of the song and the preparing of
    // the next one.
    idle(Screens.SONG_MILLIS + 2 * Screens.PREPARE_MILLIS);
    assertEquals(0, adapter().getSelectedPosition());
    assertEquals(songs.get(0).getTitle(), text(R.id.tv_title));
    assertEquals(R.drawable.selector_pause, drawable(R.id.iv_play));

    Screens.setOffline();
    // Offline, song 0 ends and the next song is not loaded: the selection stays at 0 and the
    // player shows play.
    idle(Screens.SONG_MILLIS);
    assertEquals(0, adapter().getSelectedPosition());
    assertEquals(R.drawable.selector_play, drawable(R.id.iv_play));
    assertEquals(View.GONE, visibility(R.id.tv_buffering));
    assertEquals(main.getString(R.string.syncFailedInt), ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void aThirdRequestBeforeTheSongIsPreparedOnlyAsksToWait() throws Exception {
    open();
    // The first two requests are accepted before anything prepares, which moves the selection to
    // 2; the third only brings the pleaseWait toast.
    click(R.id.iv_next);
    click(R.id.iv_next);
    click(R.id.iv_next);
    assertEquals(2, adapter().getSelectedPosition());
    assertEquals(main.getString(R.string.pleaseWait), ShadowToast.getTextOfLatestToast());
    prepare();
    click(R.id.iv_next);
    assertEquals(3, adapter().getSelectedPosition());
  }

  @Test
  public void volumeDialogSeekBarSetsTheMusicVolume() throws Exception {
    open();
    click(R.id.iv_volume);
    Dialog dialog = ShadowDialog.getLatestDialog();
    assertTrue(dialog.isShowing());
    AudioManager audio = (AudioManager) main.getSystemService(Context.AUDIO_SERVICE);
    SeekBar seekBar = dialog.findViewById(R.id.seekBarVolume);
    assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), seekBar.getMax());
    // A SeekBar tells its listener only when the value changes, so the target always differs from
    // the current volume.
    int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC) == 2 ? 3 : 2;
    seekBar.setProgress(volume);
    assertEquals(volume, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
  }
}
