/*
 * Shows one centred button that switches a MediaPlayer between playing and paused. VideoView sets
 * the anchor through setMediaController and hands over the player once it is prepared. show() adds
 * this view to the anchor's root view at the bottom, and hide() removes it from whatever parent
 * holds it. The button icon is refreshed after each toggle, each new player and each show.
 */
package com.braravia.ab.views;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import io.vov.vitamio.MediaPlayer;

/**
 * Play/pause control for a VideoView's player. show() lays it over the bottom of the anchor's
 * window; hide() takes it off again.
 */
public class MediaController extends FrameLayout {

    private final ImageButton playPauseButton;
    /**
     * Null until setMediaPlayer runs; until then clicks do nothing and the icon shows play.
     */
    private MediaPlayer mediaPlayer;
    private View anchor;

    public MediaController(Context context) {
        super(context);
        playPauseButton = new ImageButton(context);
        playPauseButton.setOnClickListener(v -> {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                } else {
                    mediaPlayer.start();
                }
                updatePlayPause();
            }
        });
        addView(playPauseButton, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setAnchorView(View anchor) {
        this.anchor = anchor;
    }

    public void setMediaPlayer(MediaPlayer mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
        updatePlayPause();
    }

    /**
     * Does nothing while the anchor is not in a view tree.
     */
    public void show() {
        // The parent check makes a second show() only refresh the icon, since adding a view that
        // already has a parent throws IllegalStateException.
        if (getParent() == null && anchor != null && anchor.getRootView() instanceof ViewGroup) {
            ((ViewGroup) anchor.getRootView()).addView(this, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        }
        updatePlayPause();
    }

    public void hide() {
        // When the view is not attached, this does nothing.
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    private void updatePlayPause() {
        // With no player this reads as not playing, so the play icon is shown.
        boolean playing = mediaPlayer != null && mediaPlayer.isPlaying();
        playPauseButton.setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
    }
}
