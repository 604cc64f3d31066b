/*
 * Plays a stream URL into a SurfaceView with the Vitamio MediaPlayer. The constructor finds the
 * surface and registers for its callbacks. playerInit creates the player, can show a
 * non-cancelable progress dialog with a one-second timeout timer, prepares asynchronously and
 * holds a Wi-Fi lock. Playback starts only after both onPrepared and a nonzero onVideoSizeChanged
 * have arrived, in either order. If the timer reaches the timeout first, it dismisses the dialog
 * and sets canceled for callers to poll, and releaseMediaPlayer frees the player, lock, dialog and
 * timer.
 */
package com.braravia.ab.viewfinder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.braravia.ab.views.CustomProgressDialog;
import com.braravia.obsidian4K.R;
import com.garletra.utils.ALog;
import com.garletra.utils.AppUtils;

import io.vov.vitamio.MediaPlayer;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class StreamPlayer implements MediaPlayer.OnBufferingUpdateListener,
    MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener,
    MediaPlayer.OnVideoSizeChangedListener, SurfaceHolder.Callback {

  private MediaPlayer          mMediaPlayer;
  private SurfaceView          mPreview;
  private SurfaceHolder        holder;
  private WifiManager.WifiLock wifiLock;
  private int mVideoWidth;
  private int mVideoHeight;
  /**
   * These two flags gate startVideoPlayback: both must be true, so whichever callback arrives last
   * starts playback.
   */
  private boolean mIsVideoSizeKnown = false;
  private boolean mIsVideoReadyToBePlayed = false;

  private boolean DEBUG = true;
  private final String TAG = ".StreamPlayer";

  private CustomProgressDialog pDialog;
  private boolean showDialog;
  /**
   * Number of one-second ticks before the Timeout task gives up; the timer is created only when
   * the value is above 0 and showDialog is true.
   */
  private int timeout;

  private FragmentActivity parentActivity;
  private String       streamURL;
  private Timer        playerTimer;
  /**
   * Set only by the Timeout task and cleared by doCleanUp at the start of each init.
   */
  private boolean      canceled;

  /**
   * streamURL is kept so that startVideoPlayback can re-initialize from it if the player has been
   * released.
   */
  public StreamPlayer(FragmentActivity activity, View parentView, String url, int surfaceId) {
    super();
    Log.v(TAG, "StreamPlayer");
    parentActivity = activity;
    streamURL = url;
    showDialog = true;
    timeout = 0;
    canceled = false;
    mPreview = parentView.findViewById(surfaceId);
    holder = mPreview.getHolder();
    if (holder != null) {
      holder.addCallback(this);
      holder.setFormat(PixelFormat.RGBA_8888);
    }
    else {
      Log.e(TAG, "Error creating stream player: the surface view is null");
    }
  }

  public void setShowDialog(boolean showDialog) {
    this.showDialog = showDialog;
  }
  public void setTimeout(int timeout) {
    this.timeout = timeout;
  }
  public boolean isCanceled() {
    return this.canceled;
  }

  /**
   * Does nothing when url is null or empty, or when a player already exists, so repeated calls
   * never create a second player.
   */
  public void playerInit(String url) {
    try {
      if (url != null && !url.isEmpty()) {
        if (mMediaPlayer == null) {
          doCleanUp();
          if (parentActivity == null) {
            ALog.w(TAG, "Some reason parentActivity is null  :((");
            return;
          }
          mMediaPlayer = new MediaPlayer(parentActivity);
          initProgressBar();
          try {
            if (showDialog) {
              pDialog.show();
              if (this.timeout > 0) {
                playerTimer = new Timer();
                // The first tick runs immediately and then once per second, so with timeout 15 the
                // fifteenth tick comes about 14 seconds later, plus the delay of posting to the
                // main thread.
                playerTimer.schedule(new Timeout(), 0, 1000);
              }
            }

            // 2 * 1024 * 1024 gives a buffer of 2,097,152 bytes.
            mMediaPlayer.setBufferSize(2 * 1024 * 1024L);

            mMediaPlayer.setDataSource(url);
            mMediaPlayer.setDisplay(holder);
            // prepareAsync returns at once, and onPrepared arrives later to start the playback
            // check.
            mMediaPlayer.prepareAsync();

            mMediaPlayer.setOnBufferingUpdateListener(this);
            mMediaPlayer.setOnCompletionListener(this);
            mMediaPlayer.setOnPreparedListener(this);
            mMediaPlayer.setOnVideoSizeChangedListener(this);
            mMediaPlayer.setWakeMode(parentActivity, PowerManager.FULL_WAKE_LOCK);

            // The Wi-Fi lock is held while the player exists and is released in
            // releaseMediaPlayer.
            wifiLock = ((WifiManager) parentActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).createWifiLock(WifiManager.WIFI_MODE_FULL, "mylock");
            wifiLock.acquire();

            parentActivity.setVolumeControlStream(AudioManager.STREAM_MUSIC);

          } catch (Exception e) {
            Log.e(TAG, "error: " + e.getMessage(), e);
            // Releases the player, its dialog and timer, so a later init starts afresh.
            releaseMediaPlayer();
          }
        }
      }
    }catch(Exception e){
      e.printStackTrace();
    }
  }

  /**
   * Each resource is set to null after release, so a second call skips it. The dialog is dismissed
   * and dropped only if it is showing; a hidden one stays referenced until initProgressBar
   * replaces it.
   */
  public void releaseMediaPlayer() {
    if (mMediaPlayer != null) {
      mMediaPlayer.release();
      mMediaPlayer = null;
    }
    if (wifiLock != null ) {
      wifiLock.release();
      wifiLock = null;
    }
    ALog.i(TAG, "Fix the buffering");
    if (pDialog != null) {
      ALog.i(TAG, "Fix the buffering pDialog != null");
      if (pDialog.isShowing()) {
        ALog.i(TAG, "Buffering dialog is still showing - close it");
        pDialog.dismiss();
        pDialog = null;
      }
    }
    if (playerTimer != null) {
      playerTimer = AppUtils.killTimer(playerTimer, DEBUG);
    }
  }

  /**
   * Resets only the per-attempt flags and the size; it does not touch the player, the lock, the
   * dialog or the timer.
   */
  public void doCleanUp() {
    mVideoWidth = 0;
    mVideoHeight = 0;
    mIsVideoReadyToBePlayed = false;
    mIsVideoSizeKnown = false;
    canceled = false;
  }


  /**
   * The dialog is dismissed and the timer stopped only when the dialog is still showing. If the
   * player is null, playerInit starts a new prepare cycle, and playback then waits for both
   * callbacks again.
   */
  private void startVideoPlayback() {
    Log.v(TAG, "startVideoPlayback, "+mVideoWidth+"x"+mVideoHeight);

    if (pDialog != null) {
      if (pDialog.isShowing()) {
        pDialog.dismiss();
        pDialog = null;
        if (playerTimer != null) {
          playerTimer = AppUtils.killTimer(playerTimer, DEBUG);
        }
      }
    }
    holder.setFixedSize(mVideoWidth, mVideoHeight);

    if (mMediaPlayer != null) {
      mMediaPlayer.start();
    }
    else{
      if (DEBUG) Log.v(TAG, "mediaPlayer is null");
      playerInit(streamURL);
    }
  }

  @Override
  public void surfaceChanged(SurfaceHolder surfaceholder, int format, int width, int height) {
    Log.d(TAG, "surfaceChanged called");

  }

  @Override
  public void surfaceDestroyed(SurfaceHolder surfaceholder) {
    Log.d(TAG, "surfaceDestroyed called");
  }

  @Override
  public void surfaceCreated(SurfaceHolder surfaceholder) {
    Log.d(TAG, "surfaceCreated called");

  }

  @Override
  public void onPrepared(MediaPlayer mediaplayer) {
    Log.d(TAG, "onPrepared called");
    mIsVideoReadyToBePlayed = true;
    if (mIsVideoReadyToBePlayed && mIsVideoSizeKnown) {
      startVideoPlayback();
    }
  }

  @Override
  public void onVideoSizeChanged(MediaPlayer mediaplayer, int width, int height) {
    Log.v(TAG, "onVideoSizeChanged called");

    // A zero dimension leaves the size unknown, so this callback cannot start playback.
    if (width == 0 || height == 0) {
      Log.e(TAG, "invalid video width(" + width + ") or height(" + height + ")");
      return;
    }
    mIsVideoSizeKnown = true;
    mVideoWidth = width;
    mVideoHeight = height;
    if (DEBUG) Log.i(TAG, "w:" + mVideoWidth + "; h:" + mVideoHeight + "; isVideoReady:" + mIsVideoReadyToBePlayed);
    if (mIsVideoReadyToBePlayed && mIsVideoSizeKnown) {
      startVideoPlayback();
    }
  }

  @Override
  public void onCompletion(MediaPlayer arg0) {
    Log.d(TAG, "onCompletion called");
  }

  /**
   * Returns false when no player exists.
   */
  public boolean isStreaming() {
    return (mMediaPlayer != null && mMediaPlayer.isPlaying());
  }

  /**
   * Each tick is posted to the main looper, so ticker, the dialog and canceled are changed on the
   * main thread rather than on the Timer thread.
   */
  private class Timeout extends TimerTask {

    int ticker = 0;

    private Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    public void run() {
      mHandler.post(()-> {
        ticker++;
        ALog.v(".StreamPlayer", "timer tick >> " + ticker );
        // With timeout 15, ticks 1 to 14 only log, and tick 15 dismisses the dialog, stops the
        // timer and sets canceled. The player itself is not released here.
        if (ticker >= timeout) {
          Log.w(".StreamPlayer", "Stream Player init timeout ("+ticker+")");
          if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
            pDialog = null;
          }
          if (playerTimer != null) {
            playerTimer = AppUtils.killTimer(playerTimer, DEBUG);
          }
          canceled = true;
        }
      });
    }
  }

  @Override
  public void onBufferingUpdate(MediaPlayer mp, int percent) {
  }

  /**
   * Builds a new non-cancelable dialog on each init, replacing any earlier reference in pDialog.
   */
  private void initProgressBar() {
    if (DEBUG) Log.v(TAG, "progress_bar_init");
    pDialog = new CustomProgressDialog(parentActivity);
    pDialog.init();
    pDialog.setTitle(parentActivity.getResources().getString(R.string.custom_dialog_stream_title));
    pDialog.setTextDialog(parentActivity.getResources().getString(R.string.custom_dialog_stream_message));
    pDialog.setCancelable(false);
  }

  /**
   * Enables the preview's drawing cache, compresses its bitmap as JPEG at quality 95 to the fixed
   * file path, and returns the bitmap.
   */
  public Bitmap takePicture(int quality, String root) {
    Bitmap bitmap;
    mPreview.setDrawingCacheEnabled(true);
    bitmap = mPreview.getDrawingCache();
    try {
      FileOutputStream fout = new FileOutputStream("/some/location/image.jpg");
      bitmap.compress(Bitmap.CompressFormat.JPEG,95, fout);
      fout.close();
    } catch(IOException e){
      e.printStackTrace();
    }
    return bitmap;
  }

}
