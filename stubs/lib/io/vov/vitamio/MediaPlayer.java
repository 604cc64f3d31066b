/*
 * Stand-in for the Vitamio media player (io.vov.vitamio.MediaPlayer), which no registry serves.
 * Vitamio is a renderer; this plain stand-in decodes and draws nothing. It keeps the data source
 * and display it was given, reports prepared on the main thread after prepareAsync(), and keeps a
 * play state that follows start, pause, stop and release.
 */
package io.vov.vitamio;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

public class MediaPlayer {

    public interface OnPreparedListener {
        void onPrepared(MediaPlayer mp);
    }

    public interface OnErrorListener {
        boolean onError(MediaPlayer mp, int what, int extra);
    }

    public interface OnBufferingUpdateListener {
        void onBufferingUpdate(MediaPlayer mp, int percent);
    }

    public interface OnCompletionListener {
        void onCompletion(MediaPlayer mp);
    }

    public interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(MediaPlayer mp, int width, int height);
    }

    /**
     * Nothing is decoded, so the frame size reported after prepare is this fixed one; callers that
     * wait for a size before starting (StreamPlayer) can then start.
     */
    public static final int VIDEO_WIDTH = 1280;
    public static final int VIDEO_HEIGHT = 720;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private String dataSource;
    private SurfaceHolder display;
    private boolean playing;
    private OnPreparedListener onPreparedListener;
    /**
     * The error, buffering and completion listeners are kept but never called in this stub,
     * whereas Vitamio reports errors, buffering progress and the end of playback through them.
     */
    private OnErrorListener onErrorListener;
    private OnBufferingUpdateListener onBufferingUpdateListener;
    private OnCompletionListener onCompletionListener;
    private OnVideoSizeChangedListener onVideoSizeChangedListener;

    public MediaPlayer(Context context) {
    }

    public void setBufferSize(long bufferSize) {
    }

    public void setDataSource(String path) {
        dataSource = path;
    }

    public void setDisplay(SurfaceHolder holder) {
        display = holder;
    }

    public void setWakeMode(Context context, int mode) {
    }

    /**
     * Listeners set after this call but before the main looper runs still get the reports.
     */
    public void prepareAsync() {
        handler.post(() -> {
            if (onPreparedListener != null) {
                onPreparedListener.onPrepared(this);
            }
            if (onVideoSizeChangedListener != null) {
                onVideoSizeChangedListener.onVideoSizeChanged(this, VIDEO_WIDTH, VIDEO_HEIGHT);
            }
        });
    }

    public void start() {
        playing = true;
    }

    public void pause() {
        playing = false;
    }

    public void stop() {
        playing = false;
    }

    /**
     * Drops a pending prepared report, so a player released before it arrives stays silent.
     */
    public void release() {
        playing = false;
        handler.removeCallbacksAndMessages(null);
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        onBufferingUpdateListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        onVideoSizeChangedListener = listener;
    }
}
