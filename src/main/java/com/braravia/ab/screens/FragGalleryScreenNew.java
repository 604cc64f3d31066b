/*
 * Shows a media gallery with two sources: files on the camera device's SD card, read over socket
 * tasks, and files in a media folder on the phone. gridItems is the list the grid adapter shows,
 * gridItemsBuffer holds the unfiltered contents of the current source, and gridItemsDevice caches
 * the last device listing so switching back to the device tab does not query the device again. The
 * video/photo switcher rebuilds gridItems from gridItemsBuffer. Delete, share and transfer all
 * start from prepareGridSelection, which fills selectedFilesList; deletion then consumes that list
 * from its last entry, one file per step. Because the instance is retained, tab, filter, selection
 * and scroll state go into the saveUiInstance bundle in onDestroyView and are read back in
 * onCreateView.
 */
package com.braravia.ab.screens;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.braravia.ab.gallery.ContentFile;
import com.braravia.ab.gallery.GridItemData;
import com.braravia.ab.gallery.Parser;
import com.braravia.ab.gallery.TransferFile;
import com.braravia.ab.gallery.TransferFileInterface;
import com.braravia.ab.update.DownloadEvent;
import com.braravia.ab.update.FileDirectDownload;
import com.braravia.ab.views.CustomDialog;
import com.braravia.ab.views.CustomMessageBox;
import com.braravia.ab.views.CustomProgressDialog;
import com.braravia.ab.views.GalleryGridItemAdapter;
import com.braravia.ab.views.ICallback;
import com.braravia.ab.views.MultiStateButton;
import com.braravia.ab.views.ViewCallback;
import com.braravia.amba.core.MessageID;
import com.braravia.amba.core.SessionControl;
import com.braravia.amba.core.SocketCore;
import com.braravia.amba.network.DeviceNetwork;
import com.braravia.amba.network.ObsidianModel;
import com.braravia.obsidian4K.R;
import com.bumptech.glide.Glide;
import com.garletra.utils.ALog;
import com.garletra.utils.DateTimeUtils;
import com.garletra.utils.FileUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONException;

/**
 * Gallery screen for the device SD card and the mobile media folder
 */
public class FragGalleryScreenNew extends ParentFragment implements ICallback, ViewCallback, DownloadEvent,
        TransferFileInterface, View.OnClickListener {

    private final String TAG = ".GalleryScreen(frag)";     // debug tag
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    /* Gallery types */
    private static final int VIDEO_TYPE_CONTENT = 0;
    /**
     * Filter codes compared in getFilteredDataByType with the value contentFilter gets from
     * contentMultiSwitcher.getFirstActiveButton(), so VIDEO_TYPE_CONTENT (0) and
     * IMAGE_TYPE_CONTENT (1) must line up with the order in which initUI adds the video and photo
     * views.
     */
    private static final int IMAGE_TYPE_CONTENT = 1;

    /**
     * Root of the inflated gallery layout. Every findViewById in initUI goes through it, and a new
     * one replaces it on each onCreateView.
     */
    private View view;
    private ImageView deleteItemsButton, shareItemsButton, selectAllItems, transferItemsButton;
    /**
     * Select-all state that outlives the view. onPause copies it from the selectAllItems tag,
     * saveUIState writes it to the bundle, and onResume shows it again through
     * changeSelectAllState.
     */
    private boolean selectAllFlag;
    /**
     * Working directory on the device, taken from the change-directory reply in
     * readObsidianGallery. deleteObsidianFilesObs4 puts it in front of each file name it deletes.
     */
    private String mediaPath = null;
    private LinearLayout noConnectionLayout;
    private CustomDialog deleteConfirmDialog;
    /**
     * Progress dialogs for reading, copying and deleting. readObsidianGallery sets pGalleryDialog
     * to null after a read, so checkObsidianSDcard builds it again before the next read.
     */
    private CustomProgressDialog pGalleryDialog, pCopyDialog, pDeletionDialog;
    /**
     * Number of files selected when a delete started. The deletion loops run up to it, and the
     * device chain compares its 1-based index against it to find the last file.
     */
    private int countFiles;
    private GridView gridView;
    /**
     * Items the adapter currently shows, after any video/photo filter. Created in the constructor
     * and refilled in place, never replaced, so anything holding the list sees the new contents.
     */
    private ArrayList<GridItemData> gridItems;
    /**
     * Unfiltered items of the active source. getFilteredDataByType reads from it whenever the
     * filter changes.
     */
    private ArrayList<GridItemData> gridItemsBuffer;
    /**
     * Cache of the last device listing. Only readObsidianGallery writes it; switchToDeviceBuffer
     * and onResume read it so returning to the device tab does not query the device again.
     */
    private ArrayList<GridItemData> gridItemsDevice;
    /**
     * Kept in a field rather than in the framework's saved state, because the retained fragment
     * survives activity recreation while its views do not. onDestroyView writes it and
     * onCreateView reads it.
     */
    private Bundle saveUiInstance = null;
    /**
     * Tab indexes passed to MyFlatSwitcher. Their values 0 and 1 equal its LEFT_SIDE and
     * RIGHT_SIDE, so the device tab is the left text and the phone tab the right.
     */
    private static final int SOURCE_DEVICE = 0;
    private static final int SOURCE_ANDROID = 1;
    private int activeSourceTab;
    private LinearLayout sdCardLayout;
    private CustomMessageBox messageBox;
    /**
     * Saved filter choice: -1 means nothing was saved, MultiStateButton.ALL_SELECTED means both
     * media types, and any other value is the index of the single active view.
     */
    private int savedContentFilter = -1;
    /**
     * True while a transfer runs. enableUI sets it to the inverse of its argument, and
     * openMobileTab refuses to switch tabs while it is true.
     */
    private boolean isTransferMode;
    private TransferFile transferFile;
    /**
     * Content paths of the checked items and their adapter positions, rebuilt by each
     * prepareGridSelection. The delete routines shrink selectedFilesList from the end as each file
     * is handled.
     */
    private ArrayList<String> selectedFilesList;
    private ArrayList<Integer> selectedPositionsList;
    /**
     * Number of download tasks that have finished in the current transfer, whatever their result.
     * When it reaches the selection size, the copy ends.
     */
    private int copiedFilesCounter;
    private int mFactDeletedCounter;
    private MyFlatSwitcher sourceGallery;
    private GalleryGridItemAdapter adapter = null;
    /**
     * Number of device files deleted successfully in the current delete run. prepareGridSelection
     * resets it to zero.
     */
    private int countDeleted;
    /**
     * Checked state of each adapter position from before the view was destroyed. adapterInit
     * applies it only when its length equals the new adapter's item count.
     */
    private boolean[] mediaSelection;
    private MultiStateButton contentMultiSwitcher;
    /**
     * Permissions asked for on API levels below R, both by checkPermission and by
     * verifyStoragePermissions, with request code 3.
     */
    private static final String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * Grid scroll states, one per source. The grid view's onSaveInstanceState is saved into the
     * field of the source being left and restored when that source is shown again.
     */
    private Parcelable deviceGalleryState;
    private Parcelable mobileGalleryState;

    /**
     * Constructor
     */

    public FragGalleryScreenNew() {
        if (gridItems == null)
            gridItems = new ArrayList<>();

        if (gridItemsBuffer == null)
            gridItemsBuffer = new ArrayList<>();

        if (gridItemsDevice == null)
            gridItemsDevice = new ArrayList<>();

        // Retaining the instance keeps the three lists, saveUiInstance and the cached device
        // listing alive across activity recreation; only the views are rebuilt through
        // onCreateView.
        this.setRetainInstance(true);
    }


    // =============================================================================================
    //                            Events section, Lifecycle
    // =============================================================================================

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.fragment_layout_gallery_new, container, false);


        // The action bar, the restore logic and initUI all need the hosting activity, so without
        // one only the bare inflated view is returned.
        if (getActivity() != null) {
            // show the action bar
            ActionBar actionBar = ((WorkflowActivity) getActivity()).getSupportActionBar();
            // The activity must supply a support action bar; requireNonNull throws
            // NullPointerException instead of failing later at show().
            Objects.requireNonNull(actionBar);
            actionBar.show();

            // Default for a fresh view; the restore branch below can set it back to true when a
            // transfer was running at the time the previous view was destroyed.
            isTransferMode = false;
            Log.w(TAG, "onCreate isTransferMode: " + isTransferMode);

            // On the first creation the field is null and the else branch creates an empty bundle.
            // On later creations it holds what saveUIState wrote in onDestroyView.
            if (saveUiInstance != null) {
                // restore ui state
                Log.i(TAG, "saveUiInstance 1");
                selectAllFlag = saveUiInstance.getBoolean(AppConfig.EXTRA_GALLERY_SELECT_ALL_KEY, false);
                activeSourceTab = saveUiInstance.getInt(AppConfig.EXTRA_GALLERY_ACTIVE_MEDIA_TAB_KEY, -1);
                // getInt without a default returns 0 when the key is missing, which initUI takes
                // as a single-filter index rather than as -1, the no-saved-filter value.
                savedContentFilter = saveUiInstance.getInt(AppConfig.EXTRA_GALLERY_MULTI_STATE_BUTTON_KEY);
                isTransferMode = saveUiInstance.getBoolean(AppConfig.EXTRA_GALLERY_TRANSFER_MODE_KEY);
                contentMultiSwitcher.setTouchMode(!isTransferMode);
                Log.i(TAG, "saveUiInstance 1 isTransferMode: " + isTransferMode);
                // reload saved selection mapping
                if (saveUiInstance.getBooleanArray(AppConfig.EXTRA_GALLERY_SELECTION_MEDIA_KEY) != null) {
                    mediaSelection = saveUiInstance.getBooleanArray(AppConfig.EXTRA_GALLERY_SELECTION_MEDIA_KEY);
                    Log.e(TAG, "savedInstanceState flag: " + selectAllFlag);
                }
                // restore grid scroll
                deviceGalleryState = saveUiInstance.getParcelable(AppConfig.EXTRA_GALLERY_SCROLL_POSITION_DEV);
                mobileGalleryState = saveUiInstance.getParcelable(AppConfig.EXTRA_GALLERY_SCROLL_POSITION_MOB);
            } else {
                // init default grid state
                selectAllFlag = false;
                activeSourceTab = SOURCE_DEVICE;
                Log.e(TAG, "saveUiInstance is NULL flag FALSE ");
                Log.i(TAG, "saveUiInstance 2 " + savedInstanceState);
                // An empty bundle, so that saveUIState has a target when this view is destroyed.
                saveUiInstance = new Bundle();
            }

            // initUI reads activeSourceTab, selectAllFlag and savedContentFilter, so those fields
            // must be restored before this call.
            initUI();
            Log.i(TAG, "saveUiInstance 00 " + activeSourceTab);
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (getActivity() != null) {
            Log.w(TAG, "ON_RESUME isTransferMode " + isTransferMode);
            /* Set OnDownloadListener */
            FileDirectDownload.setOnDownloadListener(this);
            // onDestroyView sets adapter to null, so a null adapter here means the view was just
            // created and the grid has no content yet.
            if (adapter == null) {
                /* Read last saved content */
                if (sourceGallery.getActiveButton() == SOURCE_ANDROID) {
                    Log.w(TAG, "readMobileGallery(1)");
                    /* Update the contents of the Mobile gallery */
                    readMobileGallery();
                } else {
                    /*
                     * If the gridItems is zero, that means the data is not in the buffer,
                     * so check the connection to the Obsidian and the presence of the SD card.
                     * Otherwise, we should just take the data from the buffer.
                     */
                    Log.w(TAG, "readDeviceGallery(1)");
                    // An empty cache means the device has not been listed since the instance was
                    // created. checkObsidianSDcard(true) first asks for the SD card status and
                    // reads the gallery only if the card is reported present.
                    if (gridItemsDevice.size() == 0) {
                        Log.w(TAG, "readDeviceGallery(2)");
                        /* Check SD card availability */
                        checkObsidianSDcard(true);
                    } else {
                        Log.w(TAG, "readDeviceGallery(3)");
                        switchToDeviceBuffer();
                    }
                }
                Log.e(TAG, ">> Read Select flag : " + selectAllFlag);
            }
        }
        // set grid state
        changeSelectAllState(selectAllFlag);
        toolButtonsOnOff();
        // storage needs to be checked by application
        verifyStoragePermissions(getActivity());
        lockScreenOrientation();
    }

    @Override
    public void onPause() {
        super.onPause();

        Log.w(TAG, "ON_PAUSE isTransferMode " + isTransferMode);

        if (selectAllItems != null) {
            // The tag holds the Boolean that changeSelectAllState (or initUI) stored; the cast
            // unboxes it.
            selectAllFlag = (boolean) selectAllItems.getTag();
            Log.e(TAG, "Save select flag: " + selectAllFlag);
        }

        // Scroll state is saved while the grid has an adapter.
        if (adapter != null) {
            // Saves the scroll position of whichever source is on screen into that source's field,
            // so switching or recreating later can restore it.
            if (sourceGallery.getActiveButton() == SOURCE_ANDROID)
                mobileGalleryState = gridView.onSaveInstanceState();
            else
                deviceGalleryState = gridView.onSaveInstanceState();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.i(TAG, "onDestroyView");
        // Must run before the adapter is set to null below, because saveUIState reads each item's
        // checked state from the adapter.
        saveUIState();
        // onDestroyView runs on the main thread, and runOnUiThread then runs the lambda at once.
        // The marks are therefore cleared after saveUIState has captured them and before the
        // adapter is dropped.
        unmarkAllFiles();


        if (adapter != null) {
            adapter.clear();
            adapter = null;
        }

        if (transferFile != null) {
            // Detaches this fragment from the transfer helper so its permission callback no longer
            // reaches a fragment without a view.
            transferFile.setTransferFileListener(null);
        }
    }

    /*
     * Button actions
     */
    @Override
    public void onClick(View view) {

        // One listener serves every clickable view registered in initUI, including the OK button
        // of the delete confirmation dialog.
        switch (view.getId()) {

            case R.id.gallery_button_refresh:
                refreshGallery();
                break;

            case R.id.right_button_text:
                openMobileTab();
                break;

            case R.id.left_button_text:
                openDeviceTab();
                break;

            case R.id.trash:
                askToDeleteSelected();
                break;

            case R.id.shareFiles:
                shareSelectedFiles();
                break;

            case R.id.selectAll:
                toggleSelectAll();
                break;

            case R.id.transferFiles:
                // Transfer goes through the storage permission check, which starts the copy itself
                // or after the permission request.
                checkPermission();
                break;

            case R.id.dialogConfirmButton:
                // Reached from the confirmation dialog's OK button, after askToDeleteSelected has
                // filled selectedFilesList.
                deleteSelectedFiles();
                break;
            default:
                break;
        }
    }

    // =============================================================================================
    //                      UI Elements & Callbacks section
    // =============================================================================================

    private void initUI() {
        // Left side switch text, shows the device model
        TextView leftSide = view.findViewById(R.id.left_button_text);
        // The model name is shown as the left (device) tab text only when a model instance exists;
        // otherwise the layout's own text remains.
        if (ObsidianModel.getInstance() != null) {
            leftSide.setText(ObsidianModel.getInstance().getModel());
        }
        leftSide.setOnClickListener(this);
        // Right side switch text
        TextView rightSide = view.findViewById(R.id.right_button_text);
        rightSide.setOnClickListener(this);
        // "Connect to Obsidian" notification text
        TextView connectTextToSettings = view.findViewById(R.id.settings_no_connection_text_gallery);
        connectTextToSettings.setOnClickListener(this);
        // Register the Gridview
        gridView = view.findViewById(R.id.gallery_gridView);
        // Multiplying the system scroll friction by 50 makes flings in the grid stop much sooner.
        gridView.setFriction(50 * ViewConfiguration.getScrollFriction());
        gridView.setFastScrollEnabled(false);
        // layout shown when the SD card is absent
        sdCardLayout = view.findViewById(R.id.gallery_SDcard_layout);
        // register refresh button
        Button refresh = view.findViewById(R.id.gallery_button_refresh);
        refresh.setOnClickListener(this);


        // Delete files
        deleteItemsButton = view.findViewById(R.id.trash);
        deleteItemsButton.setOnClickListener(this);
        // Transfer files
        transferItemsButton = view.findViewById(R.id.transferFiles);
        transferItemsButton.setOnClickListener(this);
        // Share files
        shareItemsButton = view.findViewById(R.id.shareFiles);
        shareItemsButton.setOnClickListener(this);
        // Set View Switcher for content filter
        contentMultiSwitcher = view.findViewById(R.id.leftSide);
        contentMultiSwitcher.setICallListener(this);
        // The video view is added first and the photo view second, matching VIDEO_TYPE_CONTENT and
        // IMAGE_TYPE_CONTENT used by the filter.
        contentMultiSwitcher.addView(R.id.mediaVideo,
                R.drawable.gallery_video_enabled,
                R.drawable.gallery_video_disabled
        );
        contentMultiSwitcher.addView(R.id.mediaPhoto,
                R.drawable.gallery_photo_enabled,
                R.drawable.gallery_photo_disabled
        );

        // Multi mode lets both media views be active at once, which is the all-selected state the
        // filter maps to ALL_SELECTED.
        contentMultiSwitcher.setMultiMode(true);
        // layout with Connection error message
        noConnectionLayout = view.findViewById(R.id.settings_no_connection_gallery);
        // Shown by default; the connection check at the end of this method hides it when the
        // device is reachable over WiFi or BLE.
        noConnectionLayout.setVisibility(View.VISIBLE);
        // select all files button
        selectAllItems = view.findViewById(R.id.selectAll);
        selectAllItems.setOnClickListener(this);
        // The tag is set here so that the (boolean) casts on getTag in toggleSelectAll and onPause
        // never unbox null.
        selectAllItems.setTag(selectAllFlag);

        deleteConfirmDialog = new CustomDialog(getActivity(), "");
        // The OK button's id is handled in onClick as dialogConfirmButton, which starts the
        // deletion.
        deleteConfirmDialog.getOkButton().setOnClickListener(this);

        messageBox = new CustomMessageBox(getActivity(), "");

        // The switcher draws the left tab as active by default, so the restored tab is applied
        // right after.
        sourceGallery = new MyFlatSwitcher(getActivity(), leftSide, rightSide);
        sourceGallery.setActiveButton(activeSourceTab);

        transferFile = new TransferFile();

        // With no saved filter (-1) or the all-selected value, both views turn on and no filtering
        // is needed. Otherwise the single saved view is restored and the current lists are
        // refiltered.
        if (savedContentFilter == -1 || savedContentFilter == MultiStateButton.ALL_SELECTED) {
            Log.w(TAG, "multiStateButton restore 111: " + savedContentFilter);
            contentMultiSwitcher.setAllButtonsActive();
        } else {
            Log.w(TAG, "multiStateButton restore 222: " + savedContentFilter);
            contentMultiSwitcher.setActiveButton(savedContentFilter);
            contentFilter();
        }

        // The notice stays visible from the default set above when the model exists but neither
        // WiFi nor BLE is connected.
        if (ObsidianModel.getInstance() != null) {
            if (ObsidianModel.getInstance().toWiFiConnected() || ObsidianModel.getInstance().isBLEConnected())
                noConnectionLayout.setVisibility(View.GONE);
        } else {
            noConnectionLayout.setVisibility(View.VISIBLE);
        }

        // init progress dialogs for different kind of actions
        setProgressGalleryDialog();
        setProgressDeletionDialog();
        setProgressCopyDialog();
    }

    /**
     * Switch to the device gallery tab
     */
    private void openDeviceTab() {
        openDeviceTabObs4();
    }

    private void openDeviceTabObs4() {
        // Over WiFi, the device tab opens only when the firmware version, turned into a number by
        // getNumericReleaseBuild, is at or above the fixed threshold; a lower version gets a
        // message naming the model. Without WiFi the tab still switches but shows the
        // no-connection notice.
        if (ObsidianModel.getInstance().toWiFiConnected()) {
            if (DateTimeUtils.getNumericReleaseBuild(ObsidianModel.getInstance().getVersion())
                    >= DateTimeUtils.getNumericReleaseBuild("000.000.4.329")) {
                switchToLeftButton();
                noConnectionLayout.setVisibility(View.GONE);
            } else {
                if (getActivity() != null) {
                    messageBox.setText(getActivity().getResources().getString(R.string.galleryImageCheckAppVersionPartOne)
                            + " " + ObsidianModel.getInstance().getModel() + " "
                            + getActivity().getResources().getString(R.string.galleryImageCheckAppVersionPartTwo));
                    messageBox.show();
                }
            }
        } else {
            switchToLeftButton();
            noConnectionLayout.setVisibility(View.VISIBLE);
        }
    }

    private void openDeviceTabObs2() {
        // In this variant only WiFi switches the tab. A BLE-only link just hides the notice, and
        // no link only logs.
        if (ObsidianModel.getInstance().toWiFiConnected()) {
            switchToLeftButton();
            noConnectionLayout.setVisibility(View.GONE);
        } else {
            if (ObsidianModel.getInstance().isBLEConnected()) {
                noConnectionLayout.setVisibility(View.GONE);
            } else {
                Log.d(TAG, "error");
            }
        }
    }
    /*
    case Switched to the mobile gallery
     */
    private void openMobileTab() {
        // Switching to the phone tab is refused while a transfer runs, which enableUI(false) marks
        // by setting isTransferMode.
        if (isTransferMode) {
            if (getActivity() != null) {
                messageBox.setText(getActivity().getResources().getString(R.string.galleryImageTransfer));
                messageBox.show();
            }
        } else {
            switchToRightButton();
            noConnectionLayout.setVisibility(View.GONE);
        }
    }

    /*
    case Refresh button
     */
    private void refreshGallery() {
        ALog.w(TAG, "Refresh button clicked");
        // Clears the shown and unfiltered lists but keeps gridItemsDevice.
        // checkObsidianSDcard(true) lists the device again and readObsidianGallery then replaces
        // the cache.
        if (gridItems != null)
            gridItems.clear();
        if (gridItemsBuffer != null)
            gridItemsBuffer.clear();
        checkObsidianSDcard(true);
    }


    private void askToDeleteSelected() {
        // prepareGridSelection always leaves selectedFilesList non-null, so the requireNonNull
        // below passes; it may still be empty.
        prepareGridSelection();
        if (selectedFilesList != null && getActivity() != null) {
            // The word after the count depends on the count, e.g. 3 files give
            // galleryImageWontDeleteTwo and 1 file gives galleryImageDeleteThree.
            deleteConfirmDialog.setText(getActivity().getResources().getString(R.string.galleryImageWontDeleteOne)
                    + " " + selectedFilesList.size() + " "
                    + (selectedFilesList.size() > 1
                    ? getActivity().getResources().getString(R.string.galleryImageWontDeleteTwo)
                    : getActivity().getResources().getString(R.string.galleryImageDeleteThree)));
        }

        // The dialog only opens with at least one selected file; otherwise a toast says nothing is
        // selected.
        if (Objects.requireNonNull(selectedFilesList).size() > 0) {
            deleteConfirmDialog.show();
        } else {
            if (getActivity() != null) {
                Toast.makeText(getActivity(),
                        (getActivity().getResources().getString(R.string.galleryImageNoSelectedFile)),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void shareSelectedFiles() {
        prepareGridSelection();

        // The toast shows the count even when it is zero; the empty case is handled after the
        // select-all reset.
        if (getActivity() != null) {
            Toast.makeText(getActivity(), getActivity().getResources()
                    .getString(R.string.galleryImageShareFile) + " ( " + selectedFilesList.size() + " )", Toast.LENGTH_SHORT).show();
        }

        selectAllItems.setSelected(false);
        changeSelectAllState(false);

        boolean success = false;
        if (selectedFilesList.size() > 0) {
            // Below API level R the shared media folder must exist, so it is checked and created
            // if missing. From R on, paths live in app-specific storage and no folder step is
            // needed.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                success = FileUtils.isDirExist(getMediaFolder());
                if (!success) {
                    success = FileUtils.makeDir(getMediaFolder());
                }
            } else {
                success = true;
            }
        } else {
            if (getActivity() != null) {
                Toast.makeText(getActivity(),
                        (getActivity().getResources().getString(R.string.galleryImageNoSelectedFile)),
                        Toast.LENGTH_SHORT).show();
                Log.e(TAG, "No selected files");
            }
        }

        if (success) {
            try {
                Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                ArrayList<Uri> files = new ArrayList<>();
                for (String path : selectedFilesList) {
                    File file = new File(path.replaceAll("file:///", ""));
                    Uri uri;
                    if (getActivity() != null) {
                        try {
                            // Each file gets a content URI from the app's FileProvider authority;
                            // a file whose URI cannot be built is skipped and the rest are still
                            // shared.
                            uri = FileProvider.getUriForFile(getActivity(), getActivity().getResources().getString(R.string.file_provider_authority_obsidian4k), file);
                            files.add(uri);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                intent.setType("*/*");
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
                if (getActivity() != null) {
                    getActivity().startActivity(Intent.createChooser(intent, "Share media files"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void toggleSelectAll() {

        if (gridItems != null) {
            // The new state is the inverse of the tag, except that an empty grid always ends up
            // unselected.
            boolean selectionFlag = gridItems.size() > 0 && !(boolean) selectAllItems.getTag();
            changeSelectAllState(selectionFlag);
        } else {
            if (getActivity() != null) {
                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.gallerySate), Toast.LENGTH_LONG).show();
            }
        }

        // selectItems applies the tag's new value to every adapter item and returns false when no
        // adapter exists yet.
        boolean selectStatus = selectItems((boolean) selectAllItems.getTag());
        if (!selectStatus) {
            Log.w(TAG, "Some reason the gallery is not init");
        }
    }

    private void deleteSelectedFiles() {
        Log.i(TAG, "--------------------------------------------------------------");
        // The count must be fixed before deletion starts, because both delete routines compare
        // their progress index to it while selectedFilesList shrinks.
        countFiles = selectedFilesList.size();
        deleteConfirmDialog.dismiss();
        selectAllItems.setSelected(false);
        changeSelectAllState(false);

        if (sourceGallery.getActiveButton() == SOURCE_ANDROID) {
            deleteMobileFiles();
        } else {
            // Device deletion starts with index 1 for the last selected entry, and each successful
            // step starts the next one.
            deleteObsidianFiles(1);
        }
    }

    /**
     * Reading progress dialog
     */
    private void setProgressGalleryDialog() {
        try {
            // Back press dismisses the reading dialog if it is still showing.
            pGalleryDialog = new CustomProgressDialog(getActivity()) {
                @Override
                public void onBackPressed() {
                    super.onBackPressed();
                    Log.i(TAG, "Dialog back pressed, close fragment");
                    if (pGalleryDialog != null) {
                        Log.i(TAG, "pGalleryDialog showing " + pGalleryDialog.isShowing());
                        if (pGalleryDialog.isShowing()) {
                            pGalleryDialog.dismiss();
                        }
                    }
                }
            };
            pGalleryDialog.init();
            pGalleryDialog.setTextDialog(getActivity().getResources().getString(R.string.galleryDialogReading));
            // The reading dialog cannot be cancelled; it closes when the listing finishes or
            // fails.
            pGalleryDialog.setCancelable(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deleting progress dialog
     */
    private void setProgressDeletionDialog() {
        try {
            pDeletionDialog = new CustomProgressDialog(getActivity()) {
                @Override
                public void onBackPressed() {
                    super.onBackPressed();

                }
            };
            pDeletionDialog.init();
            pDeletionDialog.setCancelable(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setDeletionDialogText(Integer... values) {
        // Only values[0], the 1-based index of the file being deleted, is shown; a value above 1
        // picks the plural string, e.g. (2, 5) shows "(2 <galleryImageDeleteFour> )".
        pDeletionDialog.setTextDialog(getActivity().getResources().getString(R.string.galleryImageDeleteOne)
                + " (" + values[0] + " " + (values[0] > 1 ?
                getActivity().getResources().getString(R.string.galleryImageDeleteFour) :
                getActivity().getResources().getString(R.string.galleryImageDeleteThree)) + " )");
    }

    /**
     * Copy files progress dialog
     */
    private void setProgressCopyDialog() {
        try {
            pCopyDialog = new CustomProgressDialog(getActivity()) {
                @Override
                public void onBackPressed() {
                    super.onBackPressed();
                }
            };
            pCopyDialog.init();
            pCopyDialog.setCancelable(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setCopyDialogText(int copiedCount) {
        // Same wording rule as the deletion text, using the number of finished downloads: 1 takes
        // galleryImageDeleteThree, more take galleryImageDeleteFour.
        pCopyDialog.setTextDialog(getActivity().getResources().getString(R.string.galleryImageDownloadOne)
                + " (" + copiedCount + " " + (copiedCount > 1 ?
                getActivity().getResources().getString(R.string.galleryImageDeleteFour) :
                getActivity().getResources().getString(R.string.galleryImageDeleteThree)) + " )");
    }


    /**
     * Change tab to Left side, obsidian gallery view
     */
    private void switchToLeftButton() {
        // show the status of the slider in OFF state
        if (sourceGallery.getActiveButton() != SOURCE_DEVICE) {
            // Nothing happens when the device tab is already active. Otherwise the grid is filled
            // from the cached device listing, even an empty one, without querying the device.
            sourceGallery.setActiveButton(SOURCE_DEVICE);
            // looking for data in gallery buffer
            switchToDeviceBuffer();
            Log.w(TAG, "readDeviceGallery..");
            // set the state of the buttons
            toolButtonsOnOff();
            changeSelectAllState(false);
        }
    }

    /**
     * Change tab to Right side, mobile gallery view
     */
    private void switchToRightButton() {
        // show the status of the slider in ON state
        if (sourceGallery.getActiveButton() != SOURCE_ANDROID) {
            // Unlike the device tab, the phone tab rereads the local media folder on every switch.
            sourceGallery.setActiveButton(SOURCE_ANDROID);
            Log.w(TAG, "readMobileGallery..");
            readMobileGallery();
            toolButtonsOnOff();
            changeSelectAllState(false);
        }
    }

    private void transferSelectedFiles() {
        // The selection is taken before select-all is reset, so the checked items still count.
        prepareGridSelection();
        selectAllItems.setSelected(false);
        changeSelectAllState(false);

        boolean success = false;
        if (selectedFilesList.size() > 0) {
            // Same folder rule as sharing: below API level R the shared media folder is created if
            // missing, and from R on no folder step is needed.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                success = FileUtils.isDirExist(getMediaFolder());
                if (!success) {
                    success = FileUtils.makeDir(getMediaFolder());
                }
            } else {
                success = true;
            }
        } else {
            if (getActivity() != null) {
                Toast.makeText(getActivity(),
                        (getActivity().getResources().getString(R.string.galleryImageNoSelectedFile)),
                        Toast.LENGTH_SHORT).show();
                Log.e(TAG, "No selected files");
            }
        }

        if (success) {

            // transfer files
            copiedFilesCounter = 0;
            enableUI(false);
            isTransferMode = true;

            // 1-based position of the file shown in its own dialog text, e.g. "(2 of 3)". Each
            // file gets its own task on SERIAL_EXECUTOR, so the downloads run one after another in
            // selection order.
            int fileNumber = 0;
            for (String filePath : selectedFilesList) {
                fileNumber++;
                if (getActivity() != null) {
                    new FileDirectDownload.DownloadFile() {

                        @Override
                        protected void onPreExecute() {
                            super.onPreExecute();

                            if (!pCopyDialog.isShowing()) {
                                pCopyDialog.show();
                            }

                            lockScreenOrientation();
                        }

                        @Override
                        protected String doInBackground(String... strings) {
                            super.doInBackground(strings);
                            // scanning for a SD card
                            checkObsidianSDcard(false);
                            return downloadStatus;
                        }

                        @Override
                        protected void onProgressUpdate(Integer... values) {
                            super.onProgressUpdate(values);

                            if (values[0] != null) {
                                if (getActivity() != null) {
                                    setCopyDialogText(copiedFilesCounter);
                                }
                            }
                        }

                        @Override
                        protected void onPostExecute(String result) {
                            super.onPostExecute(result);
                            // Counted whatever the result, so the completion check below still
                            // fires after the last task when some downloads failed.
                            copiedFilesCounter ++;

                            if (adapter != null) {
                                Log.e(TAG, "--> UNMARK " + downloadFileName(filePath));

                                // Unchecks only this file's item, so finished files clear from the
                                // grid one by one.
                                adapter.markFile(filePath, false);
                                adapter.notifyDataSetChanged();
                            }

                            // A failed download shows a toast and unblocks the UI early, while the
                            // remaining queued tasks still run.
                            if (result == null) {
                                if (getActivity() != null) {
                                    Toast.makeText(getActivity(),
                                            getActivity().getResources().getString(R.string.galleryImageTransferError),
                                            Toast.LENGTH_SHORT).show();
                                    enableUI(true);
                                }
                            }

                            // After the last task: check mode off, every mark cleared and the copy
                            // dialog closed. The dialog is closed only while the adapter exists.
                            if (copiedFilesCounter >= selectedFilesList.size()) {
                                enableUI(true);

                                ALog.e(TAG, "copiedFilesCounter: " + copiedFilesCounter + ", selectedFilesList.size(): " + selectedFilesList.size());

                                if (adapter != null) {
                                    adapter.setCheckMode(false);
                                    // remove checked
                                    Log.e(TAG, "--> UNCHECK " + downloadFileName(filePath));

                                    adapter.markAllFiles(false);
                                    adapter.notifyDataSetChanged();

                                    terminateDialog(pCopyDialog);
                                }

                            }

                        }
                    }.setCancelable(false)
                            .setContext(getActivity())
                            .setTextDialog(requireActivity().getResources().getString(R.string.gallery_transfer_file_dialog_text)
                                    + " (" + fileNumber + " of " + selectedFilesList.size() + ") "
                                    + getActivity().getResources().getString(R.string.gallery_transfer_destination_dialog_text))
                            .executeOnExecutor(AsyncTask.SERIAL_EXECUTOR,
                                    new File(filePath).getPath().replaceAll("http:/", "http://"),
                                    getMediaPath(),
                                    downloadFileName(filePath));
                }
            }
        } else {
            // success is false both when folder creation failed and when nothing was selected, so
            // this message also follows the empty-selection toast.
            if (getActivity() != null) {
                Log.e(TAG, "Unable to create folder " + getMediaFolder());
                Toast.makeText(getActivity(),
                        getActivity().getResources().getString(R.string.galleryImageCreateFolderError)+ " " + getMediaFolder(),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Load the device gallery from buffer
     */
    private void switchToDeviceBuffer() {

        if (getActivity() != null) {
            // Runs on the main thread because it touches the grid and adapter. It saves the phone
            // grid's scroll before replacing the contents with the device cache.
            getActivity().runOnUiThread(() -> {
                mobileGalleryState = gridView.onSaveInstanceState();
                gridItemsBuffer.clear();
                gridItems.clear();
                // Both the shown list and the unfiltered list get the cache, so a later filter
                // change filters device items.
                gridItems.addAll(gridItemsDevice);
                gridItemsBuffer.addAll(gridItemsDevice);

                if (adapter == null) {
                    adapterInit();
                } else {
                    // With a single media type active, contentFilter rebuilds gridItems from the
                    // buffer just filled; otherwise the full list is shown as is.
                    if (contentMultiSwitcher.isAllButtonsActive()) {
                        adapter.notifyDataSetChanged();
                    } else {
                        contentFilter();
                    }
                }


                if (deviceGalleryState != null) {
                    gridView.onRestoreInstanceState(deviceGalleryState);
                }
            });
        }
    }

    /**
     * Change select all view
     *
     * @param state true/false
     */
    private void changeSelectAllState(boolean state) {
        if (selectAllItems != null) {
            selectAllItems.setImageResource(state ? R.drawable.gallery_select_all_pressed : R.drawable.gallery_select_all_normal);
            // The tag stores the state that toggleSelectAll, onPause and initUI read back, so the
            // icon and tag never disagree.
            selectAllItems.setTag(state);
        }
    }

    /**
     * Marking all items at a time
     * @param flag depending on button swipe state
     */
    private boolean selectItems(boolean flag) {
        ALog.w(TAG, "selectItems " + flag);
        if (adapter != null) {
            // Marking all also turns check mode on or off with the same flag, and the tool buttons
            // follow the new checked count.
            adapter.markAllFiles(flag);
            // set Check mode
            adapter.setCheckMode(flag);
            toolButtonsOnOff();
            adapter.notifyDataSetChanged();
        }
        return adapter != null;
    }

    /**
     * Selected files check for showing/hide selectable buttons
     * And Local/Remote button
     */
    private void toolButtonsOnOff() {
        // Counts only items in the adapter, so files hidden by the video/photo filter are not
        // counted.
        int checkedCounter = getSelectedFilesCounter();
        boolean hasSelected = checkedCounter > 0;

        Log.i(TAG, "toolButtonsOnOff | do something");

        if (hasSelected) {
            Log.w(TAG, ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> " + checkedCounter);
        } else {
            Log.w(TAG, "<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<");
        }

        // Delete is offered on either tab, share only on the phone tab and transfer only on the
        // device tab, and each only when at least one item is checked. The single & gives the same
        // result as && on these booleans.
        deleteItemsButton.setVisibility(hasSelected ? View.VISIBLE : View.GONE);
        // only for the mobile device
        shareItemsButton.setVisibility(((sourceGallery.getActiveButton() == SOURCE_ANDROID) & hasSelected) ? View.VISIBLE : View.GONE);
        // only for the Amba device
        transferItemsButton.setVisibility(((sourceGallery.getActiveButton() == SOURCE_DEVICE) & hasSelected) ? View.VISIBLE : View.GONE);
    }

    /**
     * Blocking UI for threads
     * @param enabled true for enabling, false means disabling
     */
    private void enableUI(boolean enabled) {
        // isTransferMode is always the inverse of enabled, so enableUI(true) also ends transfer
        // mode.
        isTransferMode = !enabled;
        ALog.w(TAG, "Block UI (isTransferMode): " +  isTransferMode);
        // The filter switcher is blocked while the UI is disabled, so gridItems is not rebuilt
        // during a transfer.
        contentMultiSwitcher.setTouchMode(enabled);

        if (deleteItemsButton != null) {
            ALog.w(TAG, "deleteItemsButton enabled: " + enabled);
            deleteItemsButton.setEnabled(enabled);
        }

        if (transferItemsButton != null) {
            ALog.w(TAG, "transferItemsButton enabled: " + enabled);
            transferItemsButton.setEnabled(enabled);
        }

        if (adapter != null){
            ALog.w(TAG, "adapter setclicked enabled: " + enabled);
            // Turns item clicks in the grid on or off together with the buttons.
            adapter.setClicked(enabled);
        }
    }

    /**
     * Return number of checked files in grid
     *
     * @return counter
     */
    private int getSelectedFilesCounter() {
        int checkedCounter = 0;

        if (adapter != null) {
            for (GridItemData item : adapter.getItems()) {
                if (item.isChecked()) {
                    checkedCounter++;
                }
            }
        }
        return checkedCounter;
    }

    /**
     * Getting selected gallery elements for delete options
     */
    private void prepareGridSelection() {
        // initialize data list
        if (selectedFilesList == null) {
            selectedFilesList = new ArrayList<>();
            selectedPositionsList = new ArrayList<>();
        } else {
            selectedFilesList.clear();
            selectedPositionsList.clear();
        }

        // The delete counter is reset with each new selection, so it counts only the current run.
        countDeleted = 0;
        if (adapter != null) {
            // fill name list by selected files
            for (GridItemData item : adapter.getItems()) {
                if (item.isChecked()) {
                    selectedFilesList.add(item.getContentPath().replace("rtsp", "http"));
                    // The position is found with indexOf, meaning the first item equal to this one
                    // in the adapter's list.
                    selectedPositionsList.add(adapter.getItems().indexOf(item));

                    Log.w(TAG, "position N: (" + (selectedPositionsList.size()-1) + ") " + selectedPositionsList.get(selectedPositionsList.size()-1));

                }
            }
        }
    }

    /**
     * Check the SD card state on the device and optionally read its gallery
     */
    private void checkObsidianSDcard(boolean readMode) {
        ALog.i(TAG, "Check SD card for gallery reading");
        if (getActivity() != null) {
            Log.w(TAG, "async start session");
            // check if SD card inserted to camera
            try {

                // Sends the SD card status command; the result code arrives through the static
                // DeviceNetwork.rvalValue, read in onPostExecute on the main thread.
                new SocketCore.DeviceNetworkSocketTask(getActivity()) {
                    @Override
                    protected void onPostExecute(String s) {
                        super.onPostExecute(s);
                        Log.w(TAG, "SD card detecting.. " + DeviceNetwork.rvalValue);
                        // The global flag is true only when the result code is 0; the switch below
                        // decides the layout from the named codes.
                        AppConfig.isSDcardPresent = DeviceNetwork.rvalValue == 0;

                        switch (DeviceNetwork.rvalValue) {
                            case DeviceNetwork.SD_CARD_ABSENT:
                                Log.w(TAG, "SD card is absent");
                                sdCardLayout.setVisibility(View.VISIBLE);
                                break;

                            case DeviceNetwork.REQUEST_OK:
                                Log.w(TAG, "SD card is present: true");
                                sdCardLayout.setVisibility(View.GONE);
                                noConnectionLayout.setVisibility(View.GONE);
                                // readMode is false during transfers, where only the layouts
                                // should update and no new listing should start.
                                if (readMode) {
                                    // dialog can be null if began reading the remote Amba storage
                                    if (pGalleryDialog == null) {
                                        // readObsidianGallery sets pGalleryDialog to null after
                                        // each read, so a second read needs a new dialog.
                                        setProgressGalleryDialog();
                                    }
                                    readObsidianGallery();
                                }
                                break;

                            default:
                                // Any other code shows the no-connection notice; getErrorMsg turns
                                // the code into text using the task's context.
                                String error = "SD card detecting" + DeviceNetwork.getErrorMsg(DeviceNetwork.rvalValue, mContext);
                                Log.w(TAG, "Error was occured: " + error);
                                noConnectionLayout.setVisibility(View.VISIBLE);
                                break;
                        }
                    }
                }.execute(MessageID.AMBA_STATUS_SD_CARD);
            } catch (NullPointerException | IllegalStateException | IllegalArgumentException exp) {
                exp.printStackTrace();
            }
        }
    }

    /**
     * Checking file exist in mobile's gallery
     * @param newPath path to media file
     * @return true if the file was found
     */
    private boolean isFileExistOnMobile(String newPath){
        Log.w(TAG, "if file exists on mobile " + newPath);
        if (getActivity() != null) {
            for (File file : FileUtils.getFilesList(getMediaPath(), getActivity())) {
                ALog.e(TAG, "if exist -> ////" + file.getAbsolutePath());
                // Substring match on absolute paths: a target path counts as found when any listed
                // file's absolute path contains it.
                if (file.getAbsolutePath().contains(newPath)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Remote Play video on Mobile gallery
     * @param filePath on mobile device
     */
    private void playVideoOnMobileStorage(String filePath) {

        try {
            if (getActivity() != null) {
                try {
                    Log.i(TAG, "Play video " + filePath);
                    Fragment fragment = new FragGalleryVideoPlayScreen();
                    Bundle bundle = new Bundle();
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    bundle.putString(AppConfig.EXTRA_GALLERY_MEDIA_FILE_NAME_KEY, filePath);
                    fragment.setArguments(bundle);
                    // The player replaces the workflow content frame and is added to the back
                    // stack, so Back returns to this gallery, whose retained instance keeps the
                    // lists.
                    fragmentManager.beginTransaction()
                            .replace(R.id.workflow_content_frame, fragment, "FRAG_PLAY_VIDEO")
                            .addToBackStack(null)
                            .commit();
                } catch (NullPointerException | IllegalStateException exp) {
                    exp.printStackTrace();
                }
            }
        } catch (NullPointerException | IllegalStateException exp) {
            Log.e(TAG, "playVideoOnMobileStorage NPE..");
            exp.printStackTrace();
        }
    }

    /**
     * Grid item adding
     */
    private void readMobileGallery() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> {
                // Saves the device grid's scroll before the phone content replaces it; the phone
                // grid's scroll is restored at the end.
                deviceGalleryState = gridView.onSaveInstanceState();
                sdCardLayout.setVisibility(View.GONE);
                gridView.setVisibility(View.VISIBLE);
                if (gridItems != null) {
                    gridItems.clear();
                }
                if (gridItemsBuffer != null) {
                    gridItemsBuffer.clear();
                }
                for (File file : FileUtils.getFilesList(getMediaPath(), getActivity())) {
                    ALog.e(TAG, "parser -> ////" + file.getAbsolutePath());
                    ALog.e(TAG, "@" + getMediaPath());
                    gridItems.add(
                            new GridItemData(("file:///" + file.getAbsolutePath()),
                                    "n/a",
                                    "0",
                                    0,
                                    new Date(file.lastModified()),
                                    file.getName().contains("MP4") || file.getName().contains("MOV")
                            ));
                }
                // store raw data for future
                gridItemsBuffer.addAll(gridItems);

                // host gallery is empty
                if (gridItems == null) {
                    if (pGalleryDialog != null && pGalleryDialog.isShowing()) {
                        pGalleryDialog.dismiss();
                    }
                    Log.e(TAG, "Error reading media content files list");
                    return;
                } else {
                    // created adapter is need, if it's null
                    if (adapter == null) {
                        adapterInit();
                    } else {
                        if (contentMultiSwitcher.isAllButtonsActive()) {
                            adapter.notifyDataSetChanged();
                        } else {
                            contentFilter();
                        }
                    }
                }

                // Restores the phone grid's scroll after the contents are in place.
                if(mobileGalleryState != null) {
                    gridView.onRestoreInstanceState(mobileGalleryState);
                }
            });
        }
    }

    /**
     * Reading media content from Obsidian's SD card
     */
    private void readObsidianGallery() {
        // Clears Glide's memory and disk caches so the thumbnails of a new listing are fetched
        // again rather than served from cache.
        clearGlide();
        if (getActivity() != null) {
            try {
                // Two steps follow: a change-directory command with the media path, then on
                // success a listing command. The second task is created in the first one's
                // onPostExecute, so the listing only starts after the directory change has
                // answered.
                new SocketCore.DeviceNetworkSocketTask(getActivity()) {
                    @Override
                    protected void onPreExecute() {
                        /*
                         * Start reading progress dialog
                         */
                        if (pGalleryDialog != null) {
                            pGalleryDialog.show();
                            lockScreenOrientation();
                        }

                        gridView.setVisibility(View.VISIBLE);
                        noConnectionLayout.setVisibility(View.GONE);
                    }

                    @Override
                    protected void onPostExecute(String s) {
                        super.onPostExecute(s);
                        switch (DeviceNetwork.rvalValue) {

                            case DeviceNetwork.REQUEST_OK:
                                Log.w(TAG, "Change DIR OK " + DeviceNetwork.systemMessage);
                                Log.i(TAG, "READ THE CATALOG " + mediaPath + " / result: " + s);
                                try {
                                    // The reply's working directory becomes mediaPath, used later
                                    // to build device delete paths. On a JSON error the grid is
                                    // hidden, and the listing below still runs.
                                    mediaPath = DeviceNetwork.getPwd(s);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    gridView.setVisibility(View.GONE);
                                    noConnectionLayout.setVisibility(View.VISIBLE);
                                }
                                // reading content list
                                if (getActivity() != null) {
                                    {
                                        try {
                                            new SocketCore.DeviceNetworkSocketTask(getActivity()) {

                                                @Override
                                                protected void onPostExecute(String s) {
                                                    super.onPostExecute(s);

                                                    // Every literal "{}" is stripped from the reply
                                                    // before parsing; the regex escapes the braces so
                                                    // they match as characters.
                                                    Parser parser = new Parser(s.replaceAll("\\{\\}", ""));
                                                    parser.readMediaList();

                                                    if (gridItems != null) {
                                                        gridItems.clear();
                                                    }

                                                    for (ContentFile file : parser.getFilesList()) {
                                                        // Only names containing "MP4", "MOV" or the image
                                                        // extension are shown. addDeviceUrl turns each kept
                                                        // name into a full URL before the item is built, so
                                                        // the item's content path is that URL.
                                                        if (file.getFullName().contains("MP4") || file.getFullName().contains("MOV") || file.getFullName().contains(AppConfig.IMAGE_EXT)) {
                                                            addDeviceUrl(file);
                                                            gridItems.add(
                                                                    new GridItemData(file.getFullName(),
                                                                            getDuration(file.getDuration()),
                                                                            "0",
                                                                            file.getFps(),
                                                                            file.getDateTime(),
                                                                            file.getFullName().contains("MP4") || file.getFullName().contains("MOV")
                                                                    ));
                                                        } else {
                                                            ALog.e(TAG, "parser -> //// " + file.getFullName() + " not a file!");
                                                        }
                                                    }

                                                    // store raw data for future
                                                    gridItemsBuffer.clear();
                                                    gridItemsBuffer.addAll(gridItems);

                                                    // store raw data for caching
                                                    gridItemsDevice.clear();
                                                    gridItemsDevice.addAll(gridItems);

                                                    // host gallery is empty
                                                    if (gridItems == null) {
                                                        if (pGalleryDialog != null && pGalleryDialog.isShowing()) {
                                                            pGalleryDialog.dismiss();
                                                        }
                                                        Log.e(TAG, "Error reading media content files list");
                                                        return;
                                                    } else {
                                                        // created adapter is need, if it's null
                                                        if (adapter == null) {
                                                            adapterInit();
                                                        } else {
                                                            // An existing adapter is notified of the full new
                                                            // listing.
                                                            adapter.notifyDataSetChanged();
                                                        }
                                                    }
                                                    try {
                                                        if (pGalleryDialog != null) {
                                                            if (pGalleryDialog.isShowing()) {
                                                                pGalleryDialog.dismiss();
                                                            }
                                                        }
                                                    } catch (Exception ignored) {
                                                    } finally {
                                                        // Cleared in finally so that the next read, started
                                                        // through checkObsidianSDcard, builds a new dialog.
                                                        pGalleryDialog = null;
                                                    }
                                                }
                                            }.setArgument(AppConfig.AMBA_LS_ARGUMENT)
                                                    .execute(MessageID.AMBA_LS);
                                        } catch (NullPointerException | IllegalStateException | IllegalArgumentException exp) {
                                            exp.printStackTrace();
                                        }
                                    }
                                }
                                break;

                            // UNKNOWN_ERROR from the directory change shows a toast, hides the
                            // grid while keeping its space (INVISIBLE) and closes the reading
                            // dialog. Other codes change nothing here.
                            case DeviceNetwork.UNKNOWN_ERROR:
                                if (getActivity() != null) {
                                    Toast.makeText(getActivity(),
                                            getActivity().getResources().getString(R.string.galleryImageMediaFolderError),
                                            Toast.LENGTH_LONG).show();
                                    Log.e(TAG, "Something going wrong, HIDE THE GRID 111");
                                    gridView.setVisibility(View.INVISIBLE);
                                    if (pGalleryDialog != null && pGalleryDialog.isShowing()) {
                                        pGalleryDialog.dismiss();
                                    }
                                }
                                break;
                        }
                    }
                }.setArgument(AppConfig.AMBA_MEDIA_PATH)
                        .execute(MessageID.AMBA_CD);
            } catch (NullPointerException | IllegalStateException | IllegalArgumentException exp) {
                exp.printStackTrace();
            }
        }

        // show the grid if the application is in the Device tab
        if (sourceGallery.getActiveButton() == SOURCE_DEVICE) {
            gridView.setVisibility(View.VISIBLE);
        } else {
            if (getActivity() != null) {
                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.galleryOpenTooFast), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Correcting file name to a full URL depending on the device firmware version
     * @param file content file
     */
    private void addDeviceUrl(ContentFile file) {
        // Firmware at or above the fixed build threshold serves every file at one prefix. Older
        // firmware uses HTTP_PREF for images and RTSP_PREF for videos, e.g. "a.MOV" becomes
        // RTSP_PREF + host + media path + "a.MOV".
        if (DateTimeUtils.getNumericReleaseBuild(ObsidianModel.getInstance().getVersion()) >= DateTimeUtils.getNumericReleaseBuild("000.000.6.396")) {
            file.setFullName(AppConfig.PROTOCOLS[AppConfig.HTTP] + DeviceNetwork.IP_HOST + AppConfig.AMBA_MEDIA_PATH + file.getFullName());
        } else {
            if (file.getFullName().contains(AppConfig.IMAGE_EXT)) {
                file.setFullName(AppConfig.HTTP_PREF + DeviceNetwork.IP_HOST + AppConfig.AMBA_MEDIA_PATH + file.getFullName());
                Log.e(TAG, "XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX");
            } else {
                file.setFullName(AppConfig.RTSP_PREF + DeviceNetwork.IP_HOST + AppConfig.AMBA_MEDIA_PATH + file.getFullName());
            }
        }
    }

    /*
    Activity is destroyed, fragment not. Storing UI state
     */
    private void saveUIState() {

        if (saveUiInstance != null) {
            saveUiInstance = new Bundle();
        }
        // save active gallery tab
        Log.i(TAG, "onSaveInstanceState 1 tab: " + (sourceGallery != null ? sourceGallery.getActiveButton() : SOURCE_DEVICE) + " / isTransferMode: " + isTransferMode);

        // Written for onCreateView of the next view, which reads the same keys back.
        saveUiInstance.putBoolean(AppConfig.EXTRA_GALLERY_SELECT_ALL_KEY, selectAllFlag);
        saveUiInstance.putInt(AppConfig.EXTRA_GALLERY_ACTIVE_MEDIA_TAB_KEY, sourceGallery != null ? sourceGallery.getActiveButton() : SOURCE_DEVICE);

        saveUiInstance.putBoolean(AppConfig.EXTRA_GALLERY_TRANSFER_MODE_KEY, isTransferMode);
        Log.w(TAG, "multiStateButton save " + (contentMultiSwitcher.isAllButtonsActive()? MultiStateButton.ALL_SELECTED : contentMultiSwitcher.getFirstActiveButton()));
        // The filter is stored as ALL_SELECTED when both views are active, otherwise as the index
        // of the first active view; initUI reverses this through savedContentFilter.
        saveUiInstance.putInt(AppConfig.EXTRA_GALLERY_MULTI_STATE_BUTTON_KEY, !contentMultiSwitcher.isAllButtonsActive() ? contentMultiSwitcher.getFirstActiveButton() : MultiStateButton.ALL_SELECTED);

        // grid data save
        if (adapter != null) {
            Log.i(TAG, "onSaveInstanceState 2");
            int position = 0;
            // The array follows adapter positions in the shown, possibly filtered list.
            // adapterInit applies it only if the next adapter has the same count, so e.g. 5 saved
            // entries are ignored when the reload shows 8 items.
            boolean[] mediaSelection = new boolean[adapter.getCount()];
            for (GridItemData item : adapter.getItems()) {
                mediaSelection[position] = item.isChecked();
                Log.e(TAG, "filter save selection[" + position + "] / " + item.getContentPath() + " / " + item.isChecked());
                position++;
            }

            saveUiInstance.putBooleanArray(AppConfig.EXTRA_GALLERY_SELECTION_MEDIA_KEY, mediaSelection);
            // grid position save
            saveUiInstance.putParcelable(AppConfig.EXTRA_GALLERY_SCROLL_POSITION_DEV, deviceGalleryState);
            saveUiInstance.putParcelable(AppConfig.EXTRA_GALLERY_SCROLL_POSITION_MOB, mobileGalleryState);
        }
    }

    /**
     * Adapter initialization
     */
    private void adapterInit() {
        Log.i(TAG, "getActivity() :" + (getActivity() == null ? "NULL" : "NOT NULL") + ", gridItems :" + (gridItems != null ? "NOT NULL" : "NULL"));
        if (getActivity() != null) {
            // The adapter is built over gridItems, which the rest of the class refills in place
            // before calling notifyDataSetChanged.
            adapter = new GalleryGridItemAdapter(getActivity(), R.layout.gallery_grid_item, gridItems, 100);
            // set selection while device rotated
            if (mediaSelection != null && mediaSelection.length == adapter.getCount()) {
                int counter = 0;
                for (boolean isChecked : mediaSelection) {
                    Log.e(TAG, "adapter[" + counter + "] counter");
                    Objects.requireNonNull(adapter.getItem(counter)).setChecked(isChecked);
                    counter++;
                    Log.e(TAG, " counter++ : " + counter);
                    if (isChecked) {
                        adapter.setCheckMode(true);
                    }
                }
            }

            gridView.setAdapter(adapter);
            // The adapter reports check changes through viewEvent, which updates the tool buttons.
            adapter.setViewListener(this);
            toolButtonsOnOff();
        }
    }

    /**
     * Unmark all files
     */
    private void unmarkAllFiles() {
        // data mapping section
        if (getActivity() != null) {
            // runOnUiThread lets callers on any thread clear the marks; on the main thread it runs
            // at once.
            getActivity().runOnUiThread(() -> {
                if (adapter != null) {
                    adapter.markAllFiles(false);
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Dismiss the dialog if it is showing
     * @param dialog progress dialog
     */
    private void terminateDialog(CustomProgressDialog dialog) {
        // Accepts null and an already closed dialog, so callers can close dialogs whose setup may
        // have failed.
        if (dialog == null) {
            return;
        }
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Remove files from the app library
     */
    private void deleteMobileFiles() {
        try {
            AsyncTask<Integer, Integer, Integer> deleteTask = new AsyncTask<Integer, Integer, Integer>() {

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    lockScreenOrientation();
                }

                @Override
                protected void onProgressUpdate(Integer... values) {
                    super.onProgressUpdate(values);

                    if (pDeletionDialog != null) {
                        if (!pDeletionDialog.isShowing()) {
                            pDeletionDialog.show();
                        }
                        if (getActivity() != null) {
                            setDeletionDialogText(values);
                        }
                    }
                }

                @Override
                protected Integer doInBackground(Integer... params) {

                    // Deletes countFiles files: on each pass deleteMobileFile removes the last
                    // entry of selectedFilesList, then the 1-based count is published. With 3
                    // files the entries go third, second, first, and the dialog shows 1, 2, 3.
                    for (int i = 1; i <= countFiles; i++) {
                        deleteMobileFile(i);
                        publishProgress(i);
                    }

                    return null;
                }

                @Override
                protected void onPostExecute(Integer integer) {
                    super.onPostExecute(integer);
                    if (pDeletionDialog != null && pDeletionDialog.isShowing()) {
                        pDeletionDialog.dismiss();
                    }
                    if (deleteConfirmDialog.isShowing()) {
                        deleteConfirmDialog.dismiss();
                    }

                    // Both lists are cleared before rereading the folder, so deleted files
                    // disappear and the filter buffer matches the new listing.
                    gridItems.clear();
                    gridItemsBuffer.clear();

                    readMobileGallery();
                }
            };

            deleteTask.execute();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void deleteMobileFile(int fileIndex) {
        try {

            // Every step works on the last entry of selectedFilesList, not on fileIndex; fileIndex
            // only appears in the logs.
            if (selectedFilesList.size() > 0) {
                Log.i(TAG, "-- fileINDEX: " + fileIndex + "; size: " + selectedFilesList.size() + "; filename: " + selectedFilesList.get(selectedFilesList.size() - 1));
            }

            //delete file
            if (selectedFilesList.size() > 0) {
                if (!FileUtils.deleteFile(selectedFilesList.get(selectedFilesList.size() - 1))) {
                    if (getActivity() != null) {
                        FragmentActivity activity = getActivity();
                        String text = activity.getResources().getString(R.string.galleryImageDeleteError)
                                + " " + selectedFilesList.get(selectedFilesList.size() - 1) + " "
                                + activity.getResources().getString(R.string.galleryImageDeleteThree);
                        // doInBackground runs this, and a toast can only be shown from the UI thread.
                        activity.runOnUiThread(() -> Toast.makeText(activity, text, Toast.LENGTH_LONG).show());
                        Log.e(TAG, "Delete error(" + fileIndex + "): " + selectedFilesList.get(selectedFilesList.size() - 1));
                    }
                }
            }

            try {
                // Pauses half a second after each file, so deleting 4 files takes at least 2
                // seconds on the background thread.
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            if (selectedFilesList.size() > 0) {
                // The entry is removed even when deletion failed, so the next pass moves on to the
                // previous entry.
                selectedFilesList.remove(selectedFilesList.size() - 1);
            }

            Log.e(TAG, "countfiles: " + countFiles);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Delete media from the remote device (Obs4 protocol)
     * @param fileIndex file delete counter
     */
    private void deleteObsidianFilesObs4(int fileIndex) {

        if (selectedFilesList.size() > 0) {
            Log.i(TAG, "-- fileINDEX: " + fileIndex + "; size: " + selectedFilesList.size() + "; filename: " + selectedFilesList.get(selectedFilesList.size() - 1));
        }

        try {
            // Waits 100 ms before sending each delete command to the device.
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        if (getActivity() != null) {
            try {
                SocketCore.DeviceNetworkSocketTask deviceNetworkSocketTask = new SocketCore.DeviceNetworkSocketTask(getActivity()) {

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();

                        lockScreenOrientation();
                    }

                    @Override
                    protected String doInBackground(Integer... integers) {
                        super.doInBackground(integers);
                        Log.w(TAG, "-- #DeviceNetworkSocketTask -> call progress");
                        // Publishes the 1-based index and the total; only the index appears in the
                        // dialog text.
                        publishProgress(fileIndex, countFiles);
                        return response;
                    }

                    @Override
                    protected void onProgressUpdate(Integer... values) {
                        super.onProgressUpdate(values);

                        if (pDeletionDialog != null) {
                            try {
                                Log.w(TAG, "-- #DeviceNetworkSocketTask, progress, " + pDeletionDialog.isShowing());
                                if (!pDeletionDialog.isShowing()) {
                                    pDeletionDialog.show();
                                }
                                if (getActivity() != null) {
                                    setDeletionDialogText(values);
                                }
                                ALog.w(TAG, "-- #ReadSocketTask, progress, " + pDeletionDialog.isShowing());
                            } catch (WindowManager.BadTokenException e) {
                                e.printStackTrace();
                            }
                        } else {
                            Log.w(TAG, "pDeletion dialog is null!");
                        }
                    }

                    @Override
                    protected void onPostExecute(String s) {
                        super.onPostExecute(s);
                        Log.i(TAG, "--COMMAND RESPOND, #DeviceNetworkSocketTask");
                        // A negative code is a failure. The message is chosen by code, the dialog
                        // closes and the failed entry is dropped; no further delete is started, so
                        // the rest of the selection stays undeleted.
                        if (DeviceNetwork.rvalValue < 0) {
                            if (getActivity() != null) {
                                String errMessage = getActivity().getResources().getString(R.string.galleryImageSomeError);
                                Log.e(TAG, "Error of executing a delete file command");
                                switch (DeviceNetwork.rvalValue) {
                                    case DeviceNetwork.UNKNOWN_ERROR:
                                        // UNKNOWN ERROR
                                        ALog.w(TAG, " >>> UNKNOWN_ERROR selectedFilesList.size() " + selectedFilesList.size());
                                        ALog.w(TAG, " >>> Obsidian connected : " + ObsidianModel.getInstance().toWiFiConnected());
                                        errMessage = getActivity().getResources().getString(R.string.galleryImageAccessDeniedError);
                                        break;

                                    case DeviceNetwork.JSON_SYNTAX_ERROR:
                                        // JSON syntax error
                                        ALog.w(TAG, " >>> JSON_SYNTAX_ERROR selectedFilesList.size() " + selectedFilesList.size());
                                        ALog.w(TAG, " >>> Obsidian connected : " + ObsidianModel.getInstance().toWiFiConnected());
                                        break;
                                }

                                // close delete dialog
                                terminateDialog(pDeletionDialog);

                                messageBox.setText(errMessage);
                                messageBox.show();
                            }

                            // remove checked item from selected list if unable to delete file
                            Log.w(TAG, "-- #ReadSocketTask, unable to delete file " + selectedFilesList.get(selectedFilesList.size() - 1));
                            if (selectedFilesList.size() > 0) {
                                selectedFilesList.remove(selectedFilesList.size() - 1);
                            }
                        } else {
                            // On success the last entry, which was just deleted, is dropped and
                            // counted, and the next step targets the new last entry.
                            if (selectedFilesList.size() > 0) {
                                Log.w(TAG, "---file " + selectedFilesList.get(selectedFilesList.size() - 1) + " was deleted");
                                selectedFilesList.remove(selectedFilesList.size() - 1);
                                countDeleted++;
                            }
                            Log.w(TAG, "deleted: " + countDeleted);

                            // Reaching the saved count means the last file is done: dialogs close,
                            // the lists are cleared and the device gallery is read again, which
                            // also refreshes the device cache.
                            if (fileIndex >= countFiles) {

                                Log.e(TAG, "---LAST FILE DELETED!!!!");

                                if (deleteConfirmDialog.isShowing()) {
                                    deleteConfirmDialog.dismiss();
                                }
                                // close delete dialog
                                if (pDeletionDialog != null && pDeletionDialog.isShowing()) {
                                    pDeletionDialog.dismiss();
                                }
                                // clear grid data before rebuilding the grid
                                gridItems.clear();
                                gridItemsBuffer.clear();

                                readObsidianGallery();
                            }

                            if (selectedFilesList.size() > 0) {
                                // Starts the next step with the next index. E.g. with 3 selected,
                                // step 1 deletes the third entry, step 2 the second, and step 3
                                // the first, which triggers the reload.
                                deleteObsidianFiles(fileIndex + 1);
                            }
                        }
                    }
                };

                deviceNetworkSocketTask.setArgument(mediaPath + "/" + selectedFilesList.get(selectedFilesList.size() - 1)
                        .substring(selectedFilesList.get(selectedFilesList.size() - 1).lastIndexOf("/") + 1));
                deviceNetworkSocketTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, MessageID.AMBA_DEL_FILE);

            } catch (WindowManager.BadTokenException | NullPointerException | IllegalStateException | IllegalArgumentException exp) {
                exp.printStackTrace();
            }
        }
    }



    /**
     * Delete media from the remote device (Obs2 protocol)
     * @param fileIndex file delete counter
     */
    private void deleteObsidianFilesObs2(int fileIndex) {

        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        if (getActivity() != null) {
            try {
                SocketCore.DeviceNetworkSocketTask deviceNetworkSocketTask = new SocketCore.DeviceNetworkSocketTask(getActivity()) {

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();

                        lockScreenOrientation();
                    }

                    @Override
                    protected String doInBackground(Integer... integers) {
                        super.doInBackground(integers);
                        Log.w(TAG, "-- #DeviceNetworkSocketTask -> call progress");
                        publishProgress(fileIndex, countFiles);
                        return response;
                    }

                    @Override
                    protected void onProgressUpdate(Integer... values) {
                        super.onProgressUpdate(values);

                        if (pDeletionDialog != null) {
                            try {
                                if (!pDeletionDialog.isShowing()) {
                                    pDeletionDialog.show();
                                }
                                Log.w(TAG, "-- #DeviceNetworkSocketTask, progress, " + pDeletionDialog.isShowing());

                                ALog.w(TAG, "-- #ReadSocketTask, progress, " + pDeletionDialog.isShowing());
                            } catch (WindowManager.BadTokenException e) {
                                e.printStackTrace();
                            }
                        } else {
                            Log.w(TAG, "pDeletion dialog is null!");
                        }
                    }

                    @Override
                    protected void onPostExecute(String s) {
                        super.onPostExecute(s);
                        Log.i(TAG, "--COMMAND RESPOND, #DeviceNetworkSocketTask");
                        if (DeviceNetwork.rvalValue < 0) {
                            Log.e(TAG, "Error of executing a delete file command");
                            switch (DeviceNetwork.rvalValue) {
                                case DeviceNetwork.JSON_SYNTAX_ERROR:
                                    // JSON syntax error
                                    ALog.i(TAG, " >>> JSON_SYNTAX_ERROR selectedFilesList.size() " + selectedFilesList.size());
                                    ALog.i(TAG, " >>> Obsidian connected : " + ObsidianModel.getInstance().toWiFiConnected());
                                    // close delete dialog
                                    terminateDialog(pDeletionDialog);
                                    Toast.makeText(getActivity(), "Some error was occured", Toast.LENGTH_SHORT).show();
                                    break;
                            }
                        }
                    }
                };

                // This variant sends only the file name, without mediaPath. Its first task reacts
                // only to JSON_SYNTAX_ERROR; the result handling and chaining happen in the read
                // task below.
                deviceNetworkSocketTask.setArgument(selectedFilesList.get(selectedFilesList.size() - 1)
                        .substring(selectedFilesList.get(selectedFilesList.size() - 1).lastIndexOf("/") + 1));
                deviceNetworkSocketTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, MessageID.AMBA_DEL_FILE);

                // Queued on the same serial executor, so it runs after the delete command's task.
                // It reads the reply, lets DeviceNetwork.onSuccess parse it, and then does the
                // same progress, error and chaining steps as the Obs4 variant.
                new SocketCore.ReadSocketTask(null, false) {
                    @Override
                    protected String doInBackground(Integer... integers) {
                        super.doInBackground(integers);

                        try {
                            DeviceNetwork.onSuccess(getActivity(), response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        ALog.w(TAG, "-- #ReadSocketTask -> call progress");
                        publishProgress(fileIndex, countFiles);
                        return response;
                    }

                    @Override
                    protected void onProgressUpdate(Integer... values) {
                        super.onProgressUpdate(values);

                        if (pDeletionDialog != null) {
                            try {
                                if (!pDeletionDialog.isShowing()) {
                                    pDeletionDialog.show();
                                }
                                Log.w(TAG, "-- #DeviceNetworkSocketTask, progress, " + pDeletionDialog.isShowing());

                                if (getActivity() != null) {
                                    setDeletionDialogText(values);
                                }
                                ALog.w(TAG, "-- #ReadSocketTask, progress, " + pDeletionDialog.isShowing());
                            } catch (WindowManager.BadTokenException e) {
                                e.printStackTrace();
                            }
                        } else {
                            Log.w(TAG, "pDeletion dialog is null!");
                        }
                    }

                    @Override
                    protected void onPostExecute(String s) {
                        super.onPostExecute(s);
                        ALog.i(TAG, "-- #ReadSocketTask, ready to CHECK");
                        Log.i(TAG, "--COMMAND RESPOND, #DeviceNetworkSocketTask");
                        if (DeviceNetwork.rvalValue < 0) {
                            if (getActivity() != null) {
                                String errMessage = getActivity().getResources().getString(R.string.galleryImageSomeError);
                                Log.e(TAG, "Error of executing a delete file command");
                                switch (DeviceNetwork.rvalValue) {
                                    case DeviceNetwork.UNKNOWN_ERROR:
                                        // UNKNOWN ERROR
                                        ALog.w(TAG, " >>> UNKNOWN_ERROR selectedFilesList.size() " + selectedFilesList.size());
                                        ALog.w(TAG, " >>> Obsidian connected : " + ObsidianModel.getInstance().toWiFiConnected());
                                        errMessage = getActivity().getResources().getString(R.string.galleryImageAccessDeniedError);
                                        break;

                                    case DeviceNetwork.JSON_SYNTAX_ERROR:
                                        // JSON syntax error
                                        ALog.w(TAG, " >>> JSON_SYNTAX_ERROR selectedFilesList.size() " + selectedFilesList.size());
                                        ALog.w(TAG, " >>> Obsidian connected : " + ObsidianModel.getInstance().toWiFiConnected());
                                        break;
                                }

                                // close delete dialog
                                terminateDialog(pDeletionDialog);

                                messageBox.setText(errMessage);
                                messageBox.show();
                            }

                            // remove checked item from selected list if unable to delete file
                            Log.w(TAG, "-- #ReadSocketTask, unable to delete file " + selectedFilesList.get(selectedFilesList.size() - 1));
                            if (selectedFilesList.size() > 0) {
                                selectedFilesList.remove(selectedFilesList.size() - 1);
                            }
                        } else {
                            if (selectedFilesList.size() > 0) {
                                Log.w(TAG, "---file " + selectedFilesList.get(selectedFilesList.size() - 1) + " was deleted");
                                selectedFilesList.remove(selectedFilesList.size() - 1);
                                countDeleted++;
                            }
                            Log.w(TAG, "deleted: " + countDeleted);

                            if (fileIndex >= countFiles) {

                                Log.e(TAG, "---LAST FILE DELETED!!!!");

                                if (deleteConfirmDialog.isShowing()) {
                                    deleteConfirmDialog.dismiss();
                                }
                                // close delete dialog
                                if (pDeletionDialog != null && pDeletionDialog.isShowing()) {
                                    pDeletionDialog.dismiss();
                                }
                                // clear grid data before rebuilding the grid
                                gridItems.clear();
                                gridItemsBuffer.clear();

                                readObsidianGallery();
                            }

                            if (selectedFilesList.size() > 0) {
                                deleteObsidianFiles(fileIndex + 1);
                            }
                        }
                    }
                }.setContext(getActivity()).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);

            } catch (WindowManager.BadTokenException | NullPointerException | IllegalStateException | IllegalArgumentException exp) {
                exp.printStackTrace();
            }
        }
    }

    /**
     * Delete media from remote amba's device
     *
     * @param fileIndex file delete counter
     */
    private void deleteObsidianFiles(int fileIndex) {
            // Device deletion always goes through the Obs4 routine, which builds the path from
            // mediaPath.
            deleteObsidianFilesObs4(fileIndex);
    }

    /**
     * Log session state changes
     */
    @Override
    public void onSessionStateChangedEvent() {
        Log.w(TAG, "onSessionStateChangedEvent :" + SessionControl.isSessionOpened());
    }

    /**
     * Drop the current selection and close open dialogs
     */
    private void unselectMedia() {
        // Acts only while files are selected: the marks and the list are cleared and every dialog
        // is closed, since no pending operation can finish once the network is gone.
        if (selectedFilesList != null) {
            if (selectedFilesList.size() > 0) {
                unmarkAllFiles();
                selectedFilesList.clear();
                if (deleteConfirmDialog.isShowing()) {
                    deleteConfirmDialog.dismiss();
                }
                terminateDialog(pDeletionDialog);
                terminateDialog(pCopyDialog);
                terminateDialog(pGalleryDialog);
            }
            Log.w(TAG, "onWiFiNetworkChanged(), selectedFilesList.size() " + selectedFilesList.size());
        }
    }

    @Override
    public void wifiDisconnectEvent() {
        // The base class handles the disconnect first; then the selection and any open dialogs are
        // dropped.
        super.wifiDisconnectEvent();
        Log.w(TAG, "[gallery] wifiDisconnectEvent");
        unselectMedia();
    }


    /**
     * ICallback interface override
     * For the Case of using the MultiStateButton, switch the button
     */
    @Override
    public void callbackExecute() {
        Log.e(TAG, "1111111111111111111111pressed");
        // Called by the switcher whenever a media type is toggled; the grid is rebuilt from the
        // unfiltered buffer.
        contentFilter();
    }


    /**
     * Grid selection changed, update the tool buttons
     */
    @Override
    public void viewEvent() {
        Log.e(TAG, "Checked / unchecked");

        // Checking or unchecking an item changes which tool buttons apply.
        toolButtonsOnOff();
    }


    /**
     * Two-button switcher between the device and the mobile gallery
     */
    static class MyFlatSwitcher {
        /**
         * Values match SOURCE_DEVICE and SOURCE_ANDROID, so the fragment's tab indexes can be
         * passed in directly.
         */
        static final int LEFT_SIDE = 0;
        static final int RIGHT_SIDE = 1;
        private TextView rightSideText;
        private TextView leftSideText;
        private FragmentActivity parentContext;
        private int active;

        MyFlatSwitcher (FragmentActivity context, TextView left, TextView right) {
            parentContext = context;
            leftSideText = left;
            rightSideText = right;
            // Starts on the left side and draws it, and the caller then sets the saved tab.
            active = LEFT_SIDE;
            draw();
        }

        /**
         * Returns the number of active button
         * @return active button index
         */
        int getActiveButton()    {
            return active;
        }

        /**
         * Set up of active button in switcher
         * @param newState active button index
         */
        void setActiveButton(int newState)   {
            // No range check: a value other than LEFT_SIDE or RIGHT_SIDE is stored and returned by
            // getActiveButton, but draw leaves both texts as they were.
            active = newState;
            draw();
        }

        /**
         * Set text field
         * @param text
         */
        void setTextLeft(String text) {
            leftSideText.setText(text);
        }

        /**
         * Set text field
         * @param text
         */
        public void setTextRight(String text) {
            rightSideText.setText(text);
        }

        /**
         * Set button to Left position
         * @param flag indicate the position
         */
        void drawLeft(boolean flag) {
            // The active side gets the active rounded background and black text; the inactive side
            // gets the inactive background and white text.
            leftSideText.setBackground(ContextCompat.getDrawable(parentContext, flag ? R.drawable.gallery_shape_round_corner_rect_active_left : R.drawable.gallery_shape_round_corner_rect_inactive_left));
            leftSideText.setTextColor(parentContext.getResources().getColor(flag ? android.R.color.black : android.R.color.white));
        }

        /**
         * Set button to Right position
         * @param flag indicate the position
         */
        void drawRight(boolean flag) {
            rightSideText.setBackground(ContextCompat.getDrawable(parentContext, flag ? R.drawable.gallery_shape_round_corner_rect_active_right : R.drawable.gallery_shape_round_corner_rect_inactive_right));
            rightSideText.setTextColor(parentContext.getResources().getColor(flag ? android.R.color.black : android.R.color.white));
        }

        /**
         * Set buttons to Active state
         */
        private void draw() {
            switch (active)    {

                case LEFT_SIDE:
                    // The inactive side is drawn first, then the active side.
                    drawRight(false);
                    drawLeft(true);
                    break;

                case RIGHT_SIDE:
                    drawLeft(false);
                    drawRight(true);
                    break;
            }
        }
    }

    /**
     * Calculate total time duration of video into format: "min:sec" e.g: "02:15"
     * @param totalSeconds duration in seconds
     * @return formatted duration
     */
    private String getDuration(int totalSeconds) {
        // Hours are dropped: minutes come from the remainder within an hour. E.g. 135 gives
        // "02:15" and 3725 gives (125 / 60 = 2, 3725 % 60 = 5) "02:05".
        int minute = (totalSeconds % 3600) / 60;
        int second = (totalSeconds % 60);
        return String.format("%02d:%02d", minute, second);
    }

    /**
     * Check the storage permission before transferring the selected files
     */
    private void checkPermission() {
        if (getActivity() != null) {
            // Runtime storage permission only matters from API level 23 up to below R. Outside
            // that range, or when the permission is already granted, the transfer starts at once.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                // check permission if android version is below Build.VERSION_CODES.R
                if (getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(getActivity(), PERMISSIONS_STORAGE, 3);
                    if (transferFile != null) {
                        // After a request the transfer continues through the listener callback
                        // (startTransfer) instead of starting here.
                        transferFile.setTransferFileListener(this);
                    }
                } else {
                    transferSelectedFiles();
                }
            } else {
                transferSelectedFiles();
            }
        }
    }

    /**
     * Checks if the app has permission to write to device storage
     * If the app does not has permission then the user will be prompted to grant permissions
     * @param activity activity
     */
    private void verifyStoragePermissions(FragmentActivity activity) {
        // Check if we have write permission
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return;
        }

        int permission = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permission != PackageManager.PERMISSION_GRANTED) {
            // The system dialog is requested only when no rationale should be shown; otherwise
            // nothing is asked here.
            boolean shouldShowRequest = ActivityCompat.shouldShowRequestPermissionRationale(activity,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (!shouldShowRequest) {
                ActivityCompat.requestPermissions(
                        activity,
                        PERMISSIONS_STORAGE,
                        3
                );
            }
        }
    }

    /**
     * Transfer status
     * @param filePath
     */
    @Override
    public void transferEvent(final String filePath) {
        if (getActivity() != null) {
            // When a file with the same name already exists in the local media folder, its grid
            // mark is cleared and the local copy is played; otherwise the given path is played.
            getActivity().runOnUiThread(() -> {
                Log.w(TAG, "transfer: " + filePath);
                File file = new File(filePath);
                if (isFileExistOnMobile(getMediaPath() + "/" + file.getName())) {
                    if (adapter != null) {
                        adapter.markFile(file.getName(), false);
                        adapter.setCheckMode(false);
                        adapter.notifyDataSetChanged();
                    }
                    playVideoOnMobileStorage(getMediaPath() + "/" + file.getName());
                } else {
                    playVideoOnMobileStorage(filePath);
                }
            });
        }
    }

    @Override
    public void interrupted() {
        // Ends transfer mode through enableUI(true) and names the model in the error message, so
        // the user can start again.
        Log.w(TAG, "File trasnmit was interrupted");
        if (getActivity() != null) {
            messageBox.setText(getActivity().getResources().getString(R.string.galleryFileTransferError) +
                    " " + ObsidianModel.getInstance().getModel() + " " +
                    getActivity().getResources().getString(R.string.galleryFileTransferErrorTwo));
            messageBox.show();
            enableUI(true);
        }
    }

    /**
     * Mobile device Media path
     */
    private String getMediaPath() {
        String path;
        // From API level R the folder sits in the app-specific Documents directory; before that it
        // sits at the root of shared external storage.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            path = requireContext().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) + AppConfig.app_media_folder_new;
        } else {
            path = Environment.getExternalStorageDirectory() + AppConfig.app_media_folder;
        }
        return path;
    }

    private String getMediaFolder() {
        String path;
        // Returns only the folder part, without a storage root; FileUtils.isDirExist and makeDir
        // take it in this form, and error toasts show it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            path = AppConfig.app_media_folder_new;
        } else {
            path = AppConfig.app_media_folder;
        }
        return path;
    }

    /**
     * Memory clearing
     */
    private void clearGlide() {
        if (getActivity() != null) {
            // Glide requires clearMemory on the main thread and clearDiskCache off it, so the disk
            // clear runs in its own AsyncTask.
            Glide.get(getActivity()).clearMemory();

            try {
                new AsyncTask<Void, Void, Void>() {

                    @Override
                    protected Void doInBackground(Void... voids) {
                        if (getActivity() != null) {
                            Glide.get(getActivity()).clearDiskCache();
                        }
                        return null;
                    }
                }.execute();

            } catch (NullPointerException | IllegalArgumentException | IllegalStateException exp) {
                exp.printStackTrace();
            }
        }
    }

    private String downloadFileName(String itemFullName) {
        // The pattern ends with "_" and another "_" is added, so names take the form
        // "yyyy_MM_dd_HH_mm_ss__a.MP4". The timestamp prefix keeps repeated downloads of the same
        // file apart.
        SimpleDateFormat formatter= new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss_", Locale.US);
        Date now = new Date();
        String fileName = new File(itemFullName).getName();
        Log.d(TAG, "fileName = " + formatter.format(now) + "_" + fileName);
        return formatter.format(now) + "_" + fileName;
    }

    private ArrayList<GridItemData> getFilteredDataByType(int type) {
        ArrayList<GridItemData> tempItems = new ArrayList<>();
        Log.w(TAG, "-- gridItemsBuffer.size() " + gridItemsBuffer.size());
        // NO_SELECTION and any code not listed here return an empty list, which leaves the grid
        // empty.
        switch (type) {

            case VIDEO_TYPE_CONTENT:
                for (GridItemData dataItem : gridItemsBuffer) {
                    if (dataItem.isVideo()) {
                        tempItems.add(dataItem);
                    }
                }
                Log.w(TAG, "-- VIDEO::tempItem.size() " + tempItems.size());
                break;

            case IMAGE_TYPE_CONTENT:
                for (GridItemData dataItem : gridItemsBuffer) {
                    if (!dataItem.isVideo()) {
                        tempItems.add(dataItem);
                    }
                }
                Log.w(TAG, "-- IMAGE::tempItem.size() " + tempItems.size());
                break;

            case MultiStateButton.ALL_SELECTED:
                tempItems.addAll(gridItemsBuffer);
                Log.w(TAG, "-- BOTH::tempItem.size() " + tempItems.size());
                break;

            case MultiStateButton.NO_SELECTION:
                Log.e(TAG, "Some reason MultiStateButton return " + type);
                break;
        }
        return tempItems;
    }

    private void contentFilter() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> {
                if (gridItems != null) {
                    if (adapter != null) {
                        // The adapter is cleared before gridItems is rebuilt from the buffer, and
                        // then notified (or created if missing) so the grid shows only the chosen
                        // media type.
                        adapter.clear();
                    }
                    Log.e(TAG, "items number (before) " + gridItems.size());
                    gridItems.clear();
                    // When both media views are active the full buffer is used; otherwise the
                    // first active view's index selects video or photo.
                    gridItems.addAll(getFilteredDataByType(contentMultiSwitcher.isAllButtonsActive() ? MultiStateButton.ALL_SELECTED : contentMultiSwitcher.getFirstActiveButton()));
                    Log.e(TAG, "items number (after) " + gridItems.size());

                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    } else {
                        adapterInit();
                    }
                }
            });
        }
    }

    @Override
    public void startTransfer() {
        // Called through the TransferFileInterface listener that checkPermission registers before
        // requesting permission.
        transferSelectedFiles();
    }
}
