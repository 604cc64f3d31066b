package com.braravia.ab.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

import io.vov.vitamio.MediaPlayer;

/**
 * Plays one video file or URL through a Vitamio MediaPlayer on this surface. Playback starts as
 * soon as the player is prepared; prepared and error reports are then handed on to the listeners
 * set here, which may be set after setVideoPath.
 */
public class VideoView extends SurfaceView {

    private MediaPlayer mediaPlayer;
    private MediaController mediaController;
    private MediaPlayer.OnPreparedListener onPreparedListener;
    private MediaPlayer.OnErrorListener onErrorListener;

    public VideoView(Context context) {
        super(context);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returns before the video is ready. prepareAsync prepares in the background, and the prepared
     * callback starts playback.
     */
    public void setVideoPath(String path) {
        mediaPlayer = new MediaPlayer(getContext());
        mediaPlayer.setDataSource(path);
        mediaPlayer.setDisplay(getHolder());
        // start runs before the controller gets the player, so the controller's icon already shows
        // pause.
        mediaPlayer.setOnPreparedListener(mp -> {
            mp.start();
            if (mediaController != null) {
                mediaController.setMediaPlayer(mp);
            }
            if (onPreparedListener != null) {
                onPreparedListener.onPrepared(mp);
            }
        });
        // An error not handled by the listener counts as unhandled (false).
        mediaPlayer.setOnErrorListener((mp, what, extra) ->
                onErrorListener != null && onErrorListener.onError(mp, what, extra));
        mediaPlayer.prepareAsync();
    }

    public void setMediaController(MediaController controller) {
        mediaController = controller;
        // The controller uses this view's root window to lay itself over when shown.
        controller.setAnchorView(this);
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        onErrorListener = listener;
    }
}
