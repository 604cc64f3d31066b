/*
 * Binds a list of GridItemData to gallery grid rows. Images get thumbnails loaded with Glide, and
 * videos get a placeholder tile with fps, duration or file size text. Rows are recycled through
 * ViewHolder tags, and the fields dataItem and viewHolder are shared between getView and
 * getGlideImage. A checkMode flag, toggled by long presses, switches taps from opening content to
 * toggling selections. Opening means the image fragment, a transfer callback, or a warning for
 * high-frame-rate video. ViewCallback is told of each selection change, and the adapter also acts
 * as the list's scroll listener.
 */
package com.braravia.ab.views;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.braravia.ab.gallery.GridItemData;
import com.braravia.ab.screens.AppConfig;
import com.braravia.ab.screens.FragGalleryImageViewScreen;
import com.braravia.obsidian4K.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.util.List;

public class GalleryGridItemAdapter extends ArrayAdapter<GridItemData> implements AbsListView.OnScrollListener {

    private final String TAG = ".GalleryGridItemAdapter";
    private FragmentActivity activity;
    private List<GridItemData> imageGridItemList;
    private int layoutResID;
    private GridItemData dataItem;
    /**
     * Last scroll state stored by onScrollStateChanged. getView starts a Glide load only while it
     * equals SCROLL_STATE_IDLE.
     */
    private int scrollingState;
    /**
     * When true, taps on a preview toggle the item's checked flag instead of opening it, and every
     * row shows its checkbox container.
     */
    private boolean checkMode = false;
    private ViewCallback viewCallback;
    /**
     * When false, a long press on a preview hides the checkbox container and is not consumed, so
     * check mode cannot be entered.
     */
    private boolean canBeClicked = true;
    /**
     * The holder of the row bound last, which getGlideImage reads in the same getView pass; the
     * click lambdas keep their own row's holder.
     */
    private ViewHolder viewHolder;
    /**
     * Frame-rate cap. Videos at or above it are not passed to transferEvent, and their label shows
     * this value instead of the real rate.
     */
    private final int MAX_FPS = 120;


    /**
     * The same list reference goes to ArrayAdapter and to imageGridItemList, which the overrides
     * below read.
     */
    public GalleryGridItemAdapter(FragmentActivity act, int resLayoutId, List<GridItemData> imagesArray, int list_type) {

        super(act, resLayoutId, imagesArray);
        activity = act;
        imageGridItemList = imagesArray;
        layoutResID = resLayoutId;


    }

    /**
     * The callback gets viewEvent after each checked-state change made from a row, and
     * transferEvent with a video path on tap. It may be null; every call site checks for that.
     */
    public void setViewListener(ViewCallback callback) {
        viewCallback = callback;
    }


    public void setCheckMode(boolean checkMode) {
        this.checkMode = checkMode;
    }


    public void setClicked(boolean canBeClicked) {
        this.canBeClicked = canBeClicked;
    }

    /**
     * Replaces the backing list; getCount and getItem read it, not ArrayAdapter's own reference.
     */
    public void setList(List<GridItemData> imageGridItemList) {
        this.imageGridItemList = imageGridItemList;
    }

    @Override
    public int getCount() {
        return imageGridItemList.size();
    }

    @Override
    public GridItemData getItem(int position) {
        return imageGridItemList.get(position);
    }


    public List<GridItemData> getItems() {
        return imageGridItemList;
    }


    /**
     * selectedFileId is used as a list index, not as a file id, so an out-of-range value throws
     * IndexOutOfBoundsException.
     */
    public void setProgress(int selectedFileId, int value) {

        imageGridItemList.get(selectedFileId).setProgress(value);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // If activity is null nothing is bound, and convertView (possibly null) is returned
        // unchanged.
        View rowView = convertView;
        if (activity != null) {

            // Only a newly inflated row runs findViewById. The holder is stored as the row's tag
            // so that recycled rows reuse it.
            if (convertView == null) {
                LayoutInflater inflater = activity.getLayoutInflater();
                viewHolder = new ViewHolder();
                rowView = inflater.inflate(layoutResID, parent, false);

                viewHolder.container = rowView.findViewById(R.id.gallery_grid_container);
                viewHolder.contentPreview = rowView.findViewById(R.id.gallery_grid_image_view);
                viewHolder.checkbox = rowView.findViewById(R.id.gallery_grid_item_checkbox);
                viewHolder.progress = rowView.findViewById(R.id.gallery_grid_progress_text);
                viewHolder.fpsText = rowView.findViewById(R.id.gallery_fps_text);
                viewHolder.durationTimeText = rowView.findViewById(R.id.gallery_duration_text);
                viewHolder.videoInfoLayer = rowView.findViewById(R.id.gallery_grid_item_videoInfoLayer);

                rowView.setTag(viewHolder);

            } else {
                viewHolder = (ViewHolder) rowView.getTag();

            }
            final ViewHolder holder = viewHolder;

            // On a bad position the error is only printed, and dataItem keeps the item from the
            // previous bind.
            try {
                dataItem = imageGridItemList.get(position);

            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }


            // Every click listener captures position, so each action applies to the position this view
            // was last bound to.
            viewHolder.checkbox.setOnClickListener(view -> {
                try {
                    if (((CompoundButton) view).isChecked()) {
                        imageGridItemList.get(position).setChecked(true);
                    } else {
                        imageGridItemList.get(position).setChecked(false);
                    }
                    Log.i(TAG, "checked state :" + imageGridItemList.get(position).isChecked());
                    if (viewCallback != null)
                        viewCallback.viewEvent();
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            });


            // A long press on the checkbox always leaves check mode. It hides this row's
            // container, unchecks every item, and redraws all rows so their containers hide too.
            viewHolder.checkbox.setOnLongClickListener(view -> {
                try {
                    activity.runOnUiThread(() -> {
                        Log.d(TAG, "@@@@@@@@@@@@@@@@@@@@@@");
                                checkMode=false;
                                holder.container.setVisibility(View.GONE);
                                markAllFiles(false);

                        notifyDataSetChanged();
                    });
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
                return true;
            });


            // Outside check mode, a video at MAX_FPS or above shows a message and stops, for
            // example fps 240. Other videos, such as fps 30, go to transferEvent with their path,
            // and images open FragGalleryImageViewScreen through switchFragment. In check mode the
            // tap flips the item's checked flag and copies it to this row's checkbox.
            viewHolder.contentPreview.setOnClickListener(view -> {
                try {
                    Log.i(TAG, "onClick event, canBeClicked: " + canBeClicked + ", checkMode: " + checkMode);
                    if (!checkMode) {
                        if (imageGridItemList.get(position).isVideo()) {
                            if (imageGridItemList.get(position).getFps() >= MAX_FPS) {
                                String fileName = imageGridItemList.get(position).getContentPath();
                                Log.i(TAG,"120 fps file "+fileName.substring(fileName.lastIndexOf("/")+1));
                                CustomMessageBox customMessageBox = new CustomMessageBox(activity, activity.getResources().getString(R.string.streaming_video_120_fps));
                                customMessageBox.show();
                                return;
                            }

                            if (viewCallback != null)
                                viewCallback.transferEvent(imageGridItemList.get(position).getContentPath());

                        } else switchFragment(
                                new FragGalleryImageViewScreen(), "FRAG_IMAGE_VIEW",
                                imageGridItemList.get(position).getContentPath()
                        );
                    } else {
                        imageGridItemList.get(position).setChecked(!imageGridItemList.get(position).isChecked());
                        holder.checkbox.setChecked(imageGridItemList.get(position).isChecked());
                        if (viewCallback != null) viewCallback.viewEvent();
                    }
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            });


            // The first long press enters check mode and selects the pressed item; the second
            // leaves it and clears every selection. Returning true keeps the release from also
            // counting as a click, which would toggle the item back.
            viewHolder.contentPreview.setOnLongClickListener(view -> {
                try {

                    // The container is shown before the canBeClicked test and hidden again when
                    // clicks are off. Returning false in that case leaves the press unconsumed.
                    holder.container.setVisibility(View.VISIBLE);
                    if (!canBeClicked) {
                        holder.container.setVisibility(View.GONE);
                        return false;
                    }

                    if (activity != null)
                        activity.runOnUiThread(() -> {

                            checkMode = !checkMode;


                            // The non-short-circuit & still calls get(position) before checkMode is
                            // tested, so a bad index throws whichever mode is active.
                            if (imageGridItemList.get(position) != null & checkMode) {

                                imageGridItemList.get(position).setChecked(true);

                                holder.checkbox.setChecked(true);
                                if (viewCallback != null)
                                    viewCallback.viewEvent();
                            }

                            // Leaving check mode clears every selection. notifyDataSetChanged then
                            // rebinds the rows so each container follows the new checkMode.
                            if (!checkMode)
                                markAllFiles(false);

                            notifyDataSetChanged();

                        });
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
                return true;
            });

            // Video rows get a placeholder background and no bitmap. Image rows get a placeholder
            // that the Glide load then covers.
            try {
                if (dataItem.getContentPath() != null) {
                    if (dataItem.isVideo()) {
                        viewHolder.contentPreview.setImageBitmap(null);
                        viewHolder.contentPreview.setBackgroundResource(R.drawable.gallery_place_video);
                        // A content path containing "file" shows the file size in MB with an empty
                        // fps label. Any other video shows its fps, capped at MAX_FPS, and its
                        // duration: fps 240 shows "120fps" and fps 60 shows "60fps".
                        if (imageGridItemList.get(position).getContentPath().contains("file")) {
                            viewHolder.fpsText.setText("");
                            viewHolder.durationTimeText.setText(getVideoFileSize(imageGridItemList.get(position).getContentPath()));
                        } else {
                            if (imageGridItemList.get(position).getFps() >= MAX_FPS) viewHolder.fpsText.setText(MAX_FPS + "fps");
                            else viewHolder.fpsText.setText(imageGridItemList.get(position).getFps() + "fps");
                            viewHolder.durationTimeText.setText(imageGridItemList.get(position).getDurationTime());
                        }
                    } else {
                        viewHolder.contentPreview.setBackgroundResource(R.drawable.gallery_place_holder);
                        if (scrollingState == SCROLL_STATE_IDLE) {
                            getGlideImage();
                        }
                    }
                }
                viewHolder.videoInfoLayer.setVisibility(dataItem.isVideo() ? View.VISIBLE : View.INVISIBLE);

                // Container visibility and checkbox state are set on every bind, so recycled rows
                // never keep another item's selection display.
                viewHolder.container.setVisibility(checkMode ? View.VISIBLE : View.GONE);
                viewHolder.checkbox.setChecked(imageGridItemList.get(position).isChecked());


            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }
        return rowView;
    }

    /**
     * The file path goes to the new fragment under AppConfig.EXTRA_GALLERY_MEDIA_FILE_NAME_KEY.
     * The replace is added to the back stack, so Back returns to the grid. Any exception from the
     * transaction is logged, not thrown.
     */
    private void switchFragment(Fragment frag, String fragName, String filepath) {
        if (activity != null) {
            try {
                FragmentManager manager = activity.getSupportFragmentManager();


                Bundle args = new Bundle();
                Log.w(TAG, "Glide send " + filepath);
                args.putString(AppConfig.EXTRA_GALLERY_MEDIA_FILE_NAME_KEY, filepath);
                frag.setArguments(args);

                // Replace navigation frame with fragment instance
                manager.beginTransaction().
                        replace(R.id.workflow_content_frame, frag, fragName)
                        .addToBackStack(null).commit();
            } catch (Exception e) {
                Log.e(TAG, "Some reason an empty arg");
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the index of the first item whose content path contains filename, or -1 if none
     * does. Matching is by substring, so a short name can match any longer path that includes it.
     */
    private int getItemByFilename(String filename) {
        int item = -1;
        for (int i = 0; i < imageGridItemList.size(); i++) {
            if (imageGridItemList.get(i).getContentPath().contains(filename)) {
                item = i;
                break;
            }
        }
        return item;
    }

    /**
     * An unmatched path only logs a warning. Neither overload notifies the adapter, so callers
     * must refresh the rows themselves.
     */
    public void markFile(String filePath, boolean mark) {
        int index = getItemByFilename(filePath);
        if (index > -1)
            imageGridItemList.get(index).setChecked(mark);
        else Log.w(TAG, "The index for file " + filePath + "not found");
    }

    public void markFile(int position, boolean mark) {
        imageGridItemList.get(position).setChecked(mark);
    }

    /**
     * Sets the flag on every item without calling notifyDataSetChanged; the long-press handlers
     * call it right after.
     */
    public void markAllFiles(boolean mark) {
        for (int i = 0; i < imageGridItemList.size(); i++)
            imageGridItemList.get(i).setChecked(mark);
    }


    /**
     * String.replaceAll treats "file:/" as a regex and removes every occurrence before the path is
     * opened. File.length gives bytes, or 0 for a missing file, and this is divided twice by 1024:
     * 5,242,880 bytes gives 5.0, which is passed with 2 to MyMath.precision.
     */
    private String getVideoFileSize(String filename) {

        filename = filename.replaceAll("file:/", "");
        File file = new File(filename);
        // size in megabytes
        double f = (file.length() / 1024.0 / 1024.0);

        f = MyMath.precision(f, 2);
        return String.valueOf(f) + " MB";
    }


    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

        // Only a change into the idle state is stored; other states leave the field as it was.
        if (scrollState == SCROLL_STATE_IDLE) {
            scrollingState = scrollState;
        }
    }


    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    /**
     * The memory cache is skipped, and only the center-cropped, transformed bitmap is cached on
     * disk. Both listener methods return false, so Glide still sets the image on the target
     * itself.
     */
    private void getGlideImage(){
        if (activity != null) {
            Glide.with(activity).asBitmap()
                    .load(dataItem.getContentPath())
                    .apply(new RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.RESOURCE).transform(new CenterCrop()))
                    .listener(new RequestListener<Bitmap>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                            return false;
                        }
                    })
                    .into(viewHolder.contentPreview);
        }
    }

    /**
     * Per-row cache of the child views, found once at inflation and kept as the row's tag.
     */
    protected static class ViewHolder {
        ImageView contentPreview;
        LinearLayout container;
        CheckBox checkbox;
        TextView progress;
        TextView fpsText;
        TextView durationTimeText;
        LinearLayout videoInfoLayer;
    }


}
