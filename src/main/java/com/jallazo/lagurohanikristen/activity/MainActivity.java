/*
 * Streams a list of songs from their URLs through one reused MediaPlayer, with a selectable list,
 * search filter, shuffle, a volume dialog and ad calls inherited from AdsActivity. When online,
 * onCreate fills songList from the inherited songs list; when offline, it schedules a retry link
 * instead. Every way of choosing a song (list row, play, next, previous, end of a song) moves
 * currentIndex through setCurrentIndex and then calls playSong. playSong resets the player and
 * prepares it asynchronously, and onPrepared runs startPlayback, which starts the audio and the
 * one-second elapsed-time loop. The listeners share firstPlay, pendingClicks, currentIndex and
 * shuffleEnabled.
 */
package com.jallazo.lagurohanikristen.activity;

import android.app.Dialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jallazo.lagurohanikristen.R;
import com.jallazo.lagurohanikristen.adapter.SongAdapter;
import com.jallazo.lagurohanikristen.c.AdsActivity;
import com.jallazo.lagurohanikristen.c.DurationFormat;
import com.jallazo.lagurohanikristen.b.Song;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends AdsActivity {

  private TextView titleText, timeText, bufferingText, tryAgainText, spaceText;
  private ImageView playButton, nextButton, prevButton,  shuffleButton, volumeButton;
  private ProgressBar bufferingBar, mainLoader;
  private RecyclerView recyclerView;
  private SongAdapter songAdapter;
  private ArrayList<Song> songList;
  private MediaPlayer mediaPlayer;
  private SearchView searchView;
  /**
   * True until the user first presses play, picks a song or presses next/previous; while true, the
   * play button starts the first song instead of resuming.
   */
  private boolean firstPlay = true;
  /**
   * Set by the first back press and cleared 2000 ms later by a posted runnable; a second press
   * while it is set leaves the screen.
   */
  boolean exitPending = false;
  private boolean shuffleEnabled = false;
  /**
   * Index into songList of the selected song. setCurrentIndex keeps it equal to the adapter's
   * selected position, and next, previous and completion step from it.
   */
  private int currentIndex;

  /**
   * Counts song requests whose prepare has not finished. Each accepted click raises it, and
   * startPlayback or a setDataSource failure sets it back to 0. Clicks are refused with a
   * please-wait toast once it exceeds 1, so at most two requests are counted at once.
   */
  private int pendingClicks = 0;
  /**
   * Last toast made by showToast; canShowToast checks its view so a new message is not shown while
   * this one is still visible.
   */
  private Toast toast = null;
  /** Runs the elapsed-time updates of the song that plays. */
  private final Handler handler = new Handler();
  /**
   * Set only by showRetry; onDestroy cancels it so the delayed task cannot touch views after the
   * screen is gone.
   */
  private Timer timer;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The layout is only set when activePackage equals this app's package name; otherwise
    // findViewById below returns null and the view setup fails.
    if (activePackage.equals(getPackageName())) {
      setContentView(R.layout.activity_main);
    }

    initStartApp();
    initUnityAds();
    loadBanner();

    Toolbar toolbar = findViewById(R.id.topToolbar);
    toolbar.setTitle(R.string.app_name);
    setSupportActionBar(toolbar);

    toolbar.setNavigationIcon(R.drawable.ic_back);
    toolbar.setNavigationOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        showSecondAd();
        finish();
      }
    });

    initViews();

    songList = new ArrayList<>();
    recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
    // Row clicks are checked for a connection and the pending-click limit before they select the
    // row and start loading that song.
    songAdapter = new SongAdapter(getApplicationContext(), songList, new SongAdapter.OnSongClickListener() {
      @Override
      public void onSongClick(Song song, int position) {
        if (!isOnline()) {
          showToast(getResources().getString(R.string.syncFailedInt));
        } else {
          if (pendingClicks > 1) {
            showToast(getResources().getString(R.string.pleaseWait));
          } else {
            pendingClicks++;
            firstPlay = false;
            setCurrentIndex(position);
            playSong(song);
          }
        }
      }
    });
    recyclerView.setAdapter(songAdapter);

    // One player serves the whole screen; playSong resets it for each song instead of making a new
    // one.
    mediaPlayer = new MediaPlayer();
    // API 24 and later describe the audio with AudioAttributes, while older versions use the
    // stream-type call; both route playback as music.
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N){
      mediaPlayer.setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build());
    } else {
      mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
    }

    mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
      @Override
      public void onPrepared(MediaPlayer mediaPlayer) {
        startPlayback(mediaPlayer);
      }
    });

    // When a song ends, the next one is chosen as follows: a random index if shuffle is on (it may
    // repeat the same song), otherwise currentIndex + 1, wrapping to 0 after the last. For
    // example, with 10 songs and currentIndex 9, the next index is 0. If the device is offline,
    // playback stops and the play icon is shown instead.
    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
      @Override
      public void onCompletion(MediaPlayer mediaPlayer) {
        if (!isOnline()) {
          bufferingBar.setVisibility(View.GONE);
          bufferingText.setVisibility(View.GONE);
          playButton.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.selector_play));
          Toast.makeText(getApplicationContext(), getResources().getString(R.string.syncFailedInt), Toast.LENGTH_LONG).show();
        } else {
          if (shuffleEnabled) {
            int randomIndex = new Random().nextInt(songList.size());
            Song randomSong = songList.get(randomIndex);
            setCurrentIndex(randomIndex);
            playSong(randomSong);
          } else if ((currentIndex + 1) < songList.size()) {
            Song nextSong = songList.get(currentIndex + 1);
            setCurrentIndex(currentIndex + 1);
            playSong(nextSong);
          } else {
            Song nextSong = songList.get(0);
            setCurrentIndex(0);
            playSong(nextSong);
          }
        }
      }
    });

    setupPlayButton();
    setupPrevButton();
    setupNextButton();

    // The flag only changes how next, previous and completion pick a song; the icon shows its
    // state.
    shuffleButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        if (shuffleEnabled){
          shuffleEnabled = false;
          Toast.makeText(getApplicationContext(), getResources().getString(R.string.shuffle_is_off), Toast.LENGTH_SHORT).show();
          shuffleButton.setImageResource(R.drawable.ic_shuffle);
        } else {
          shuffleEnabled = true;
          Toast.makeText(getApplicationContext(), getResources().getString(R.string.shuffle_is_on), Toast.LENGTH_SHORT).show();
          shuffleButton.setImageResource(R.drawable.ic_shufflehov);
        }
      }
    });

    // Opens a dialog whose seek bar runs from 0 to the music stream's maximum volume and starts at
    // the current volume. Each move sets that volume directly, with flags 0, so no system volume
    // panel appears.
    volumeButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        final Dialog dialog = new Dialog(MainActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog);
        dialog.getWindow().setLayout(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT); //set layout
        final SeekBar seekBar = dialog.findViewById(R.id.seekBarVolume);
        final AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        seekBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)); // Set max volume
        seekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)); // Set current progress
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
          @Override
          public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0); // Set current volume, depending of seek bar progress
          }

          @Override
          public void onStartTrackingTouch(SeekBar seekBar) {
          }

          @Override
          public void onStopTrackingTouch(SeekBar seekBar) {
          }
        });
        dialog.show();
      }
    });
    // Retrying finishes this screen and relaunches it with the same intent, so onCreate runs its
    // online check again.
    tryAgainText = findViewById(R.id.tryAgain);
    tryAgainText.setPaintFlags(tryAgainText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    tryAgainText.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = getIntent();
        finish();
        startActivity(intent);
      }
    });

    // When online, the bottom player bar and the banner area become visible and the list is
    // filled; otherwise only the delayed retry link appears.
    if(isOnline()){
      Toolbar bottomToolbar = findViewById(R.id.toolbar);
      bottomToolbar.setVisibility(View.VISIBLE);

      RelativeLayout bottomView = findViewById(R.id.sBan);
      bottomView.setVisibility(View.VISIBLE);
      loadSongs();
    } else {
      showRetry();
    }
  }


  private void initViews(){
    titleText = findViewById(R.id.tv_title);
    playButton = findViewById(R.id.iv_play);
    nextButton = findViewById(R.id.iv_next);
    prevButton = findViewById(R.id.iv_previous);
    bufferingBar = findViewById(R.id.pb_loader);
    bufferingText = findViewById(R.id.tv_buffering);
    mainLoader = findViewById(R.id.pb_main_loader);
    recyclerView = findViewById(R.id.recycler);
    timeText = findViewById(R.id.tv_time);
    spaceText = findViewById(R.id.tv_space);
    shuffleButton = findViewById(R.id.iv_shuffle);
    volumeButton = findViewById(R.id.iv_volume);
  }

  /**
   * songList is the list the adapter was built with, so it is cleared and refilled in place before
   * notifying. Row 0 is highlighted to match currentIndex 0, and the main loader is hidden.
   */
  public void loadSongs(){
    currentIndex = 0;
    songList.clear();
    songList.addAll(songs);
    songAdapter.notifyDataSetChanged();
    songAdapter.setSelectedPosition(0);
    mainLoader.setVisibility(View.GONE);
  }

  /**
   * Puts the bar in its buffering state (time and title hidden, play icon) until startPlayback
   * runs. reset returns the player to its idle state, which setDataSource needs even while another
   * song is playing. prepareAsync returns at once, and the rest continues in onPrepared.
   */
  private void playSong(Song song) {
    timeText.setVisibility(View.GONE);
    spaceText.setVisibility(View.GONE);
    bufferingBar.setVisibility(View.VISIBLE);
    bufferingText.setVisibility(View.VISIBLE);
    titleText.setVisibility(View.GONE);
    playButton.setImageDrawable(ContextCompat.getDrawable(MainActivity.this, R.drawable.selector_play));
    titleText.setText(song.getTitle());
    String songUrl = song.getUrl();
    mediaPlayer.reset();
    try {
      mediaPlayer.setDataSource(songUrl);
      mediaPlayer.prepareAsync();
    } catch (IOException e) {
      e.printStackTrace();
      // Nothing will prepare, so the request no longer counts and the buffering state ends.
      pendingClicks = 0;
      bufferingBar.setVisibility(View.GONE);
      bufferingText.setVisibility(View.GONE);
      titleText.setVisibility(View.VISIBLE);
      showToast(getResources().getString(R.string.syncFailedInt));
    }
  }

  /**
   * Called from onPrepared. If the player is already playing, it is stopped and reset. Otherwise
   * this clears pendingClicks, swaps the buffering views for the time and title, starts playback
   * and shows the pause icon.
   */
  private void startPlayback(MediaPlayer mediaPlayer) {
    if (mediaPlayer.isPlaying()) {
      mediaPlayer.stop();
      mediaPlayer.reset();
    } else {
      pendingClicks = 0;
      timeText.setVisibility(View.VISIBLE);
      spaceText.setVisibility(View.VISIBLE);
      bufferingBar.setVisibility(View.GONE);
      bufferingText.setVisibility(View.GONE);
      titleText.setVisibility(View.VISIBLE);
      mediaPlayer.start();
      playButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.selector_pause));

      // Updates the elapsed time every 1000 ms by re-posting itself. The previous song's loop is
      // removed first, and onDestroy removes the last one.
      handler.removeCallbacksAndMessages(null);
      runOnUiThread(new Runnable() {
        @Override
        public void run() {
          timeText.setText(DurationFormat.formatDuration(MainActivity.this.mediaPlayer.getCurrentPosition()));
          handler.postDelayed(this, 1000);
        }
      });
    }
  }

  /**
   * The old selected row is notified before the selection changes and the new row after it, so
   * both rows rebind. For example, moving from 3 to 5 redraws row 3 without the highlight and row
   * 5 with it.
   */
  private void setCurrentIndex(int index) {
    songAdapter.notifyItemChanged(songAdapter.getSelectedPosition());
    currentIndex = index;
    songAdapter.setSelectedPosition(currentIndex);
    songAdapter.notifyItemChanged(currentIndex);
  }

  private void setupPlayButton() {
    playButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // A press while playing only pauses; the paused player keeps its prepared song, so a later
        // press can resume it with start.
        if (mediaPlayer.isPlaying() && mediaPlayer != null) {
          playButton.setImageDrawable(ContextCompat.getDrawable(MainActivity.this, R.drawable.selector_play));
          mediaPlayer.pause();
        } else {
          if (!isOnline()) {
            showToast(getResources().getString(R.string.syncFailedInt));
          } else {
            if (pendingClicks > 1) {
              showToast(getResources().getString(R.string.pleaseWait));
            } else {
              // First press plays song 0; later presses resume the paused player without preparing
              // it again, so only the first counts as a pending prepare.
              if (firstPlay) {
                pendingClicks++;
                firstPlay = false;
                Song song = songList.get(0);
                setCurrentIndex(0);
                playSong(song);
              } else {
                mediaPlayer.start();
              }
              playButton.setImageDrawable(ContextCompat.getDrawable(MainActivity.this, R.drawable.selector_pause));
            }
          }
        }
      }
    });
  }

  /**
   * Without shuffle, previous steps back one song and wraps from the first song to the last. For
   * example, with 10 songs, index 0 goes to 9. firstPlay is cleared so the play button later
   * resumes instead of restarting song 0.
   */
  private void setupPrevButton() {
    prevButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (!isOnline()) {
          showToast(getResources().getString(R.string.syncFailedInt));
        } else {
          if (pendingClicks > 1) {
            showToast(getResources().getString(R.string.pleaseWait));
          } else {
            pendingClicks++;
            firstPlay = false;
            if (mediaPlayer != null) {
              if (shuffleEnabled) {
                int random = new Random().nextInt(songList.size());
                Song song = songList.get(random);
                setCurrentIndex(random);
                playSong(song);
              } else if ((currentIndex - 1) >= 0) {
                Song prevSong = songList.get(currentIndex - 1);
                setCurrentIndex(currentIndex - 1);
                playSong(prevSong);
              } else {
                setCurrentIndex(songList.size() - 1);
                Song prevSong = songList.get(songList.size() - 1);
                playSong(prevSong);
              }
            }
          }
        }
      }
    });
  }

  /**
   * Without shuffle, next steps forward one song and wraps from the last song to 0, the same rule
   * that completion uses.
   */
  private void setupNextButton() {
    nextButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (!isOnline()) {
          showToast(getResources().getString(R.string.syncFailedInt));
        } else {
          if (pendingClicks > 1) {
            showToast(getResources().getString(R.string.pleaseWait));
          } else {
            pendingClicks++;
            firstPlay = false;
            if (mediaPlayer != null) {
              if (shuffleEnabled) {
                int random = new Random().nextInt(songList.size());
                Song song = songList.get(random);
                setCurrentIndex(random);
                playSong(song);
              } else if ((currentIndex + 1) < songList.size()) {
                Song nextSong = songList.get(currentIndex + 1);
                setCurrentIndex(currentIndex + 1);
                playSong(nextSong);
              } else {
                setCurrentIndex(0);
                Song nextSong = songList.get(0);
                playSong(nextSong);
              }
            }
          }
        }
      }
    });
  }

  /**
   * The time loop is removed and the retry timer cancelled before the player is released, so
   * neither one can use the player or views afterwards. The field is then nulled.
   */
  @Override
  protected void onDestroy() {
    handler.removeCallbacksAndMessages(null);
    if (timer != null) {
      timer.cancel();
    }
    //Stop media player
    if (mediaPlayer != null) {
      if (mediaPlayer.isPlaying()) {
        mediaPlayer.stop();
      }
      // release frees the native player.
      mediaPlayer.release();
      mediaPlayer = null;
    }
    super.onDestroy();
  }

  @Override
  public void onBackPressed() {
    // An open search box is closed first, and that press is consumed without starting the exit
    // check.
    if (!searchView.isIconified()) {
      searchView.setIconified(true);
      return;
    }
    /*
    Checks the last time the back button was pressed,
    if within 2seconds, exit app, else show a Toast
     */
    if (exitPending) {
      showSecondAd();
      super.onBackPressed();
    } else {
      exitPending = true;
      Toast.makeText(getApplicationContext(), getResources().getString(R.string.clickBack), Toast.LENGTH_SHORT).show();
      // A new Handler on the main thread clears exitPending after 2000 ms, which sets the window
      // for the second press.
      new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
          exitPending = false;
        }
      }, 2000);
    }
  }

  /**
   * Both submit and every text change pass the query to the adapter's filter. Returning false
   * leaves the SearchView's default handling in place.
   */
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.menu, menu);

    SearchManager searchManager = (SearchManager) getSystemService(SEARCH_SERVICE);
    searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
    searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
    searchView.setMaxWidth(Integer.MAX_VALUE);

    // listening to search query text change
    searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
      @Override
      public boolean onQueryTextSubmit(String query) {
        // filter recycler view when query submitted
        songAdapter.getFilter().filter(query);
        return false;
      }

      @Override
      public boolean onQueryTextChange(String query) {
        songAdapter.getFilter().filter(query);
        return false;
      }
    });
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();
    if (id == R.id.action_search) {
      return true;
    } else if (id == R.id.ratethisapp) {
      openRateApp();
      return true;
    } else if (id == R.id.privacyapp) {
      openPrivacyPolicy();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  /**
   * The market: link opens a store app if one is installed. If no activity handles it, the same
   * package id is opened as a web page instead.
   */
  private void openRateApp() {
    String rateapp = getPackageName();
    Intent intent = new Intent(Intent.ACTION_VIEW);
    try {
      intent.setData(Uri.parse("market://details?id="+rateapp));
      startActivity(intent);
    } catch (android.content.ActivityNotFoundException anfe) {
      intent.setData(Uri.parse("https://play.google.com/store/apps/details?id="+rateapp));
      startActivity(intent);
    }
  }

  public void openPrivacyPolicy() {
    final Intent intent = new Intent(this, PrivacyActivity.class);
    startActivity(intent);
  }

  /**
   * getActiveNetworkInfo returns null with no active network. A network that is still connecting
   * already counts as online.
   */
  private boolean isOnline() {
    ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo netInfo = cm.getActiveNetworkInfo();
    return netInfo != null && netInfo.isConnectedOrConnecting();
  }

  public void showToast(final String message) {
    if (canShowToast()) {
      runOnUiThread(new Runnable() {
        @Override
        public void run() {
          toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG);
          toast.show();
        }
      });
    }
  }

  /**
   * A new toast is allowed when none has been shown yet or when the previous one's view is no
   * longer visible.
   */
  boolean canShowToast() {
    if (toast == null) return true;

    return toast.getView().getWindowVisibility() != View.VISIBLE;
  }

  /**
   * The loader keeps spinning for 5000 ms before the failure toast and the retry link appear.
   */
  public void showRetry(){
    // After 5000 ms the loader is hidden and the retry link shown; the Timer's task runs off the
    // UI thread, so the view changes are moved onto it. onDestroy cancels it.
    final int DELAY = 5000; //milliseconds
    timer = new Timer();
    timer.schedule(new TimerTask() {
      @Override
      public void run() {
        runOnUiThread(new Runnable() {
          public void run() {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.syncFailedInt), Toast.LENGTH_LONG).show();
            tryAgainText.setVisibility(View.VISIBLE);
            mainLoader.setVisibility(View.GONE);
          }
        });
      }
    }, DELAY);
  }

}
