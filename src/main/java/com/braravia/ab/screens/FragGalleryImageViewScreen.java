/*
 * Shows one gallery image full-screen and, for paths with a file: scheme, a slide-in panel with
 * its name, size, resolution and path. onCreateView reads the path and date from the arguments,
 * wires the share and tap handlers, shows a cancelable progress dialog and starts a Glide bitmap
 * load; for file: paths it also reads EXIF and fills the panel. When Glide delivers the bitmap,
 * onResourceReady stores its width-to-height ratio in a field that scaleImageToLayout reads to
 * size and reveal the image view, so ratio must be set before that method runs. On failure the
 * dialog closes and an error text and a toast appear instead.
 */
package com.braravia.ab.screens;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.FileProvider;
import androidx.exifinterface.media.ExifInterface;

import com.braravia.ab.views.CustomProgressDialog;
import com.braravia.ab.views.MyMath;
import com.braravia.obsidian4K.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.garletra.utils.ALog;

import java.io.File;
import java.io.IOException;

public class FragGalleryImageViewScreen extends ParentFragment {
	private final static String TAG = ".GalleryImageView";
	private LinearLayout imageSpec;
	private TextView specDateTimeTitle, specDateTime, specName, specSize, specResolution, specPath, imageLoadError;
	private String fileName;
	private FrameLayout screenLayout;
	/**
	 * Last computed size of the image view in pixels; both stay 0 until scaleImageToLayout runs,
	 * and keep their previous values there if the fragment has no activity.
	 */
	private int newWidth = 0, newHeight = 0;
	/**
	 * Set in onResourceReady before scaleImageToLayout reads it.
	 */
	private double ratio;
	private CustomProgressDialog pDialog;
	private AppCompatImageView galleryImage;
	private String noData, imageFilePath, imageFileDate;
	/**
	 * Set by readExif; prepareSpecifications fills the panel only when this is non-null, that is
	 * when the first EXIF read did not throw.
	 */
	private ExifInterface exif;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View v = inflater.inflate(R.layout.fragment_layout_gallery_image_view,container, false);
		if(getActivity() != null)
		{
			ALog.i(TAG, "getArg "+getArguments());
			if(getArguments() != null) {
				// Both default to an empty string when the key is absent, so the substring below
				// gets a non-null value.
				imageFilePath = getArguments().getString(AppConfig.EXTRA_GALLERY_MEDIA_FILE_NAME_KEY, "");
				imageFileDate = getArguments().getString(AppConfig.EXTRA_GALLERY_MEDIA_FILE_DATE_KEY, "");
				fileName = imageFilePath.substring(imageFilePath.lastIndexOf("/")+1);
				Log.i(TAG, "Glide received imageFilePath: "+imageFilePath);
			}
			imageSpec = v.findViewById(R.id.image_specification);
			Log.w(TAG, "The filename to view is " + imageFilePath.replaceAll("file:///","")); 
			screenLayout = v.findViewById(R.id.gallery_image_layout);
			galleryImage = v.findViewById(R.id.gallery_image_view);
			imageLoadError = v.findViewById(R.id.imageLoadingErrorText);
			specDateTimeTitle = v.findViewById(R.id.image_date_title);
			specDateTime = v.findViewById(R.id.image_date);
			specName = v.findViewById(R.id.image_name);
			specSize = v.findViewById(R.id.image_size);
			specResolution = v.findViewById(R.id.image_resolution);
			specPath = v.findViewById(R.id.image_path);
			noData = getActivity().getResources().getString(R.string.no_data);
			ImageView shareButton = v.findViewById(R.id.image_spec_share_button);
			shareButton.setOnClickListener(button -> {
				if (getActivity() != null) {
					Intent shareIntent = new Intent(Intent.ACTION_SEND);
					// The file: prefix is removed before building the File, and FileProvider turns
					// it into a content URI under the authority from resources; the read-grant
					// flag lets the app picked in the chooser open that URI.
					File imageFile = new File(imageFilePath.replaceAll("file:///",""));

					Uri fileUri = FileProvider.getUriForFile(getActivity(),getActivity().getResources().getString(R.string.file_provider_authority_obsidian4k),imageFile);
					Log.w(TAG, "The filename to view is " + imageFilePath);
					shareIntent.setType("*/*");
					shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
					shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					getActivity().startActivity(Intent.createChooser(shareIntent, "Share media file"));
				}
			});
			galleryImage.setOnClickListener(image -> {
				// Only file: paths get the panel toggle, matching the EXIF step below that fills
				// the panel only for such paths.
				if (imageFilePath.contains("file:")) {
					if(imageSpec.getVisibility() == View.VISIBLE){
						hideView(imageSpec);
					}else{
						showView(imageSpec);
					}
				}
			});
	        // The back override calls super first and then only logs.
	        pDialog = new CustomProgressDialog(getActivity()){
					@Override
					public void onBackPressed() {
						super.onBackPressed();
						ALog.i(TAG, "Dialog back pressed, close fragment");
					}
				};
			pDialog.init();
			if(getActivity() != null)
				pDialog.setTextDialog(getActivity().getResources().getString(R.string.galleryDialogReadingImage));
			// Cancelable, so the user can close the reading dialog before Glide answers.
			pDialog.setCancelable(true);
			pDialog.show();
			// Stays hidden until onResourceReady has the bitmap's aspect ratio and
			// scaleImageToLayout has sized the view, so it never shows at the layout's default
			// size.
			galleryImage.setVisibility(View.INVISIBLE);
			loadGlideImage();
			if (imageFilePath.contains("file:")) {
				// runOnUiThread runs the block at once when called on the main thread, where
				// onCreateView runs; readExif must come first because prepareSpecifications checks
				// the exif field it sets, and any exception is only printed so the view is still
				// returned.
				getActivity().runOnUiThread(() -> {
					try {
						readExif(imageFilePath.replaceAll("file:/",""));
						prepareSpecifications();
					} catch (Exception e) {
						e.printStackTrace();
					}
				});
			}
		}
		return v;
	}

	private void readExif(String path) {
		String str = "Exif: " + path;

		try {
			exif = new ExifInterface(path);

			str += "\nIMAGE_LENGTH: " + exif.getAttribute(ExifInterface.TAG_IMAGE_LENGTH);
			str += "\nIMAGE_WIDTH: " + exif.getAttribute(ExifInterface.TAG_IMAGE_WIDTH);
			str += "\n DATETIME: " + exif.getAttribute(ExifInterface.TAG_DATETIME);
			str += "\n TAG_MAKE: " + exif.getAttribute(ExifInterface.TAG_MAKE);
			str += "\n TAG_MODEL: " + exif.getAttribute(ExifInterface.TAG_MODEL);

			str += "\n TAG_ORIENTATION: " + exif.getAttribute(ExifInterface.TAG_ORIENTATION);

			str += "\n TAG_WHITE_BALANCE: " + exif.getAttribute(ExifInterface.TAG_WHITE_BALANCE);
			str += "\n TAG_FOCAL_LENGTH: " + exif.getAttribute(ExifInterface.TAG_FOCAL_LENGTH);

			str += "\n TAG_FLASH: " + exif.getAttribute(ExifInterface.TAG_FLASH);
			str += "\n GPS related:";
			str += "\n TAG_GPS_DATESTAMP: " + exif.getAttribute(ExifInterface.TAG_GPS_DATESTAMP);
			str += "\n TAG_GPS_TIMESTAMP: " + exif.getAttribute(ExifInterface.TAG_GPS_TIMESTAMP);
			str += "\n TAG_GPS_LATITUDE: " + exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
			str += "\n TAG_GPS_LATITUDE_REF: " + exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF);
			str += "\n TAG_GPS_LONGITUDE: " + exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
			str += "\n TAG_GPS_LONGITUDE_REF: " + exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF);
			str += "\n TAG_GPS_PROCESSING_METHOD: " + exif.getAttribute(ExifInterface.TAG_GPS_PROCESSING_METHOD);

			Log.i(TAG,str);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void prepareSpecifications() {
		// Re-reads EXIF from the File; the date rows are hidden, and the resolution comes from the
		// EXIF width and length tags rather than from the decoded bitmap.
		if(exif != null && imageFilePath != null) {
			File f = new File(imageFilePath.replaceAll("file:/",""));
			try {
				exif = new ExifInterface(f);
				specDateTimeTitle.setVisibility(View.GONE);
				specDateTime.setVisibility(View.GONE);
				String name = f.getName();
				// Bytes to megabytes, e.g. 3145728 bytes gives 3.0 before MyMath.precision(..., 2)
				// is applied.
				String size = MyMath.precision(((double) f.length() / 1024 / 1024), 2) + " MB";

				specName.setText(name);
				specSize.setText(size);
				specResolution.setText(exif.getAttribute(ExifInterface.TAG_IMAGE_WIDTH) + "x" + exif.getAttribute(ExifInterface.TAG_IMAGE_LENGTH));
				// A 0x0 resolution is shown as the no-data string.
				if (specResolution.getText().equals("0x0")) {
					specResolution.setText(noData);
				}
				if (imageFilePath != null) {
					String path = imageFilePath.replaceAll("file://", "");
					specPath.setText(path);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Plays slide_out_down and sets GONE only when the animation ends, so the panel stays visible
	 * while it slides and a tap mid-slide still sees VISIBLE.
	 */
	private void hideView(final View v) {
		Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_down);
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}
			@Override
			public void onAnimationRepeat(Animation animation) {

			}
			@Override
			public void onAnimationEnd(Animation animation) {
				v.setVisibility(View.GONE);
			}
		});
		v.startAnimation(animation);
	}

	/**
	 * Same pattern as hideView with slide_out_top; VISIBLE is set only at the animation's end.
	 */
	private void showView(final View v) {
		Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_top);
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}
			@Override
			public void onAnimationRepeat(Animation animation) {

			}
			@Override
			public void onAnimationEnd(Animation animation) {
				v.setVisibility(View.VISIBLE);
			}
		});
		v.startAnimation(animation);
	}
	/**
	 * Fits the view to the layout's measured size while keeping ratio: in portrait a 1080-wide
	 * layout with ratio 1.5 gives 1080x720, in landscape a 1000-high layout gives 1500x1000. The
	 * view is centered and made visible last, so it first appears at the new size.
	 */
	private void scaleImageToLayout() {
		if(getActivity() != null) {
			screenLayout.setBackgroundColor(getActivity().getResources().getColor(R.color.custom_dialog_text_bg_color));
			// Check for orientation
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				// If portrait - maximum width and set height accordingly
				newWidth = screenLayout.getMeasuredWidth();
				newHeight = (int) (newWidth / ratio);
			} else {
				// Otherwise - maximum layout height and set width accordingly
				newHeight = screenLayout.getMeasuredHeight();
				newWidth = (int) (newHeight * ratio);
			}
		}

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(newWidth, newHeight);
		params.gravity = Gravity.CENTER;
		galleryImage.setLayoutParams(params);
		galleryImage.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Loads the path as a bitmap into galleryImage with RGB_565 decoding, which uses 2 bytes per
	 * pixel instead of 4, and fitCenter. Both listener callbacks return false, so Glide still
	 * passes the result or failure on to the target after them.
	 */
	private void loadGlideImage(){
		if(getActivity() != null) {
			Glide.with(this)
					.asBitmap()
					.load(imageFilePath)
					.listener(new RequestListener<Bitmap>() {
						@Override
						public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
							Log.w(TAG, "onError");
							// Dismissed in both callbacks, so the reading dialog closes whichever
							// way the load ends.
							pDialog.dismiss();
							imageLoadError.setVisibility(View.VISIBLE);
							// The callback arrives asynchronously, so the activity is checked
							// again before building the toast.
							if (getActivity() != null) {
								Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.galleryImageReadingError) + " " + fileName, Toast.LENGTH_LONG).show();
							}
							return false;
						}

						@Override
						public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {

							Log.w(TAG, "onSuccess");
							pDialog.dismiss();
							// Width over height, e.g. a 3000x2000 bitmap gives 1.5;
							// scaleImageToLayout divides or multiplies by this.
							ratio = (double) resource.getWidth()
									/ (resource.getHeight() * 1.0d);
							ALog.w(TAG, "ratio: " + ratio + "w: " + screenLayout.getWidth() + "h: " + screenLayout.getHeight());
							scaleImageToLayout();
							return false;
						}
					})
					.format(DecodeFormat.PREFER_RGB_565)
					.fitCenter()
					.into(galleryImage);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	    ALog.w(TAG,"onSaveInstanceState file name: "+imageFilePath);
	    ALog.w(TAG,"onSaveInstanceState file date: "+imageFileDate);
	    // Saved under the same keys the arguments use.
	    outState.putString(AppConfig.EXTRA_GALLERY_MEDIA_FILE_NAME_KEY, imageFilePath);
	    outState.putString(AppConfig.EXTRA_GALLERY_MEDIA_FILE_DATE_KEY, imageFileDate);
	}
}
