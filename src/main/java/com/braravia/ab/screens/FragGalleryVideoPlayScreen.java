/*
 * Plays one gallery video full-screen: onCreateView hides the action bar, locks orientation and
 * points the video view at the path from the arguments with a media controller attached, behind a
 * buffering dialog that cannot be cancelled. The prepared callback closes the dialog and keeps the
 * player so onDestroyView can stop and release it; the error callback only closes the dialog.
 */
package com.braravia.ab.screens;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;

import com.braravia.ab.views.CustomProgressDialog;
import com.braravia.ab.views.MediaController;
import com.braravia.ab.views.VideoView;
import com.braravia.obsidian4K.R;

import io.vov.vitamio.MediaPlayer;

public class FragGalleryVideoPlayScreen extends ParentFragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View v = inflater.inflate(R.layout.fragment_layout_gallery_video_play, container, false);
		if (getActivity() != null) {
			ActionBar actionBar = ((WorkflowActivity) getActivity()).getSupportActionBar();
			if (actionBar != null) {
				actionBar.hide();
			}
			lockScreenOrientation();
			pDialog = new CustomProgressDialog(getActivity());
			pDialog.init();
			pDialog.setTextDialog(getActivity().getResources().getString(R.string.galleryBufferingVideo));
			// Not cancelable, so the dialog stays until the prepared or error callback dismisses
			// it.
			pDialog.setCancelable(false);
			try{
				if(getArguments() != null) {
					String videoFile = getArguments().getString(AppConfig.EXTRA_GALLERY_MEDIA_FILE_NAME_KEY, "");
					Log.w(TAG, "The filename to view is " + videoFile);
					mVideoView = v.findViewById(R.id.video_view_play);
					mediaController = new MediaController(getActivity());
					mVideoView.setVideoPath(videoFile);
					mVideoView.setMediaController(mediaController);
					mVideoView.requestFocus();
					mVideoView.setOnErrorListener((mp, what, extra) -> {
						Log.i(TAG, "zxc onEror");
						if (pDialog.isShowing()) {
							pDialog.dismiss();
						}
						return false;
					});

					// The player is kept and the controller shown only while the dialog is still
					// up, so a later prepared call does nothing.
					mVideoView.setOnPreparedListener(mp -> {
						if (pDialog.isShowing()) {
							pDialog.dismiss();

							mediaPlayer = mp;
							mediaController.show();
						}
					});
					// Shown after both listeners are set; without arguments neither the dialog nor
					// the video is set up.
					pDialog.show();
				}
			}catch (IllegalArgumentException | IllegalStateException e) {
				e.printStackTrace();
			}
		}
		return v;

	}

	public FragGalleryVideoPlayScreen() {
	}

	private VideoView mVideoView;
	private MediaPlayer mediaPlayer;
	private MediaController mediaController;
	private CustomProgressDialog pDialog;
	private final String TAG = ".GalleryPlayVideo";
	/**
	 * Releases the player before hiding the controller, clearing listeners and closing a buffering
	 * dialog, then calls super last; exceptions are only logged, so super still runs.
	 */
	@Override
	public void onDestroyView() {
		try {
			if (mediaPlayer != null) {
				mediaPlayer.stop();
				mediaPlayer.release();
				mediaPlayer = null;
				Log.d(TAG, "_onDestroyView()"+"mediaPlayer");
			}
			if (mediaController != null) {
				mediaController.hide();
				mediaController = null;
				Log.d(TAG, "_onDestroyView()"+"_mediacontroller");
			}
			if (mVideoView != null) {
				mVideoView.setOnErrorListener(null);
				mVideoView.setOnPreparedListener(null);
				mVideoView = null;
				Log.d(TAG, "_onDestroyView()"+"_mVideoView");
			}
			if (pDialog != null && pDialog.isShowing()) {
				pDialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroyView();
	}
}
