/*
 * Presents the home action screen that routes the user to device connection, the media gallery, an
 * upgrade page or external web pages, depending on the device state reported by the ObsidianModel
 * singleton. onCreate builds two banner dialogs before any view exists. onCreateView wires the
 * buttons and the radar banner carousel to private handlers. onResume registers the fragment as
 * device listener and shows at most one pending one-shot banner, clearing its stored flag. The
 * connect and gallery handlers compare the device firmware build against
 * AppConfig.FIRMWARE_MIN_VERSION and, when it is lower, show a message box naming the model.
 */
package com.braravia.ab.screens;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.activity.OnBackPressedCallback;

import com.braravia.ab.banner.storage.SettingsStorage;
import com.braravia.ab.banner.view.BannerView;
import com.braravia.ab.views.CustomDialog;
import com.braravia.ab.views.CustomMessageBox;
import com.braravia.ab.views.UpdateView;
import com.braravia.amba.network.ObsidianModel;
import com.braravia.obsidian4K.R;
import com.garletra.utils.DateTimeUtils;

import java.util.Arrays;

public class FragSelectActionScreen extends ParentFragment {

    private final String TAG = ".SelectAction";
    private UpdateView updateView;

    private static final String homeURL = "http://www.vendor.example/channel";
    private static final String upgradeURL = "https://www.vendor.example/upgrade-program?utm_source=obsidian4_app&utm_medium=android&utm_campaign=upgrade_program_app";
    /**
     * Reassigned each time a message box is shown, so it only ever refers to the most recent one.
     */
    private CustomMessageBox infoBox;
    private CustomDialog bannerDialog;
    private CustomDialog radarBannerDialog;
    private boolean onlyWifi = true;

    public FragSelectActionScreen() {
        Log.w(TAG, "Select action");
    }

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both dialogs are built once per fragment instance, not per view, so they already exist
        // when onResume or the banner button calls show on them.
        bannerDialog = new CustomDialog();
        radarBannerDialog = new CustomDialog();
        bannerDialog.initBannerDialog(requireActivity());
        radarBannerDialog.initRadarDialog(requireActivity());
    }

    @SuppressLint("UseRequireInsteadOfGet")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_layout_select_action, container, false);
        Log.d(TAG, "XXXXXXX");
        updateView = new UpdateView();
        Button connectYourDeviceBtn = view.findViewById(R.id.connect_your_device_button);
        Button upgradeYourDeviceBtn = view.findViewById(R.id.upgrade_your_device_button);
        LinearLayout bannerButton = view.findViewById(R.id.time_banner);
        LinearLayout smartHdChannels = view.findViewById(R.id.smart_hd_channel);
        FrameLayout myMediaLibraryBtn = view.findViewById(R.id.my_media_library);

        // The upgrade button is visible only when the stored country code is exactly "US"; the
        // comparison is case-sensitive, and a null code would throw here.
        if(SettingsStorage.getSettings().getCountryCode().equals("US")){
            upgradeYourDeviceBtn.setVisibility(View.VISIBLE);
        } else {
            upgradeYourDeviceBtn.setVisibility(View.GONE);
        }

        connectYourDeviceBtn.setOnClickListener(v -> connectYourDeviceObs4());
        // If the model singleton is null, a click does nothing. When toWiFiConnected reports true,
        // a non-cancelable info dialog is shown instead of the upgrade page. Otherwise the upgrade
        // address opens in a browser.
        upgradeYourDeviceBtn.setOnClickListener(v -> {
            if (getActivity() != null) {
                if(ObsidianModel.getInstance() != null) {
                    if(ObsidianModel.getInstance().toWiFiConnected()){
                        new AlertDialog.Builder(getActivity())
                                .setTitle(getResources().getString(R.string.upgrade_information_title))
                                .setMessage(getResources().getString(R.string.upgrade_information_dialog_text))
                                .setPositiveButton("OK", (dialog, which) -> dialog.dismiss())
                                .setCancelable(false)
                                .show();
                    } else {
                        openUrl(upgradeURL);
                    }
                }

            }
        });
        smartHdChannels.setOnClickListener(v -> openUrl(homeURL));

        BannerView bannerView = new BannerView(requireActivity(), view);
        bannerView.addRadarBanner();

        // Carousel position 0 takes the gallery path with its firmware check, position 1 opens the
        // address held in the radar_banner_url string resource, and any other position is ignored.
        bannerView.radarBannerAdapter.setOnItemClickListener((position, itemView) -> {
            switch (position) {
                case 0:
                    myMediaLibraryObs4();
                    break;
                case 1:
                    openUrl(requireActivity().getResources().getString(R.string.radar_banner_url));
                    break;
            }
        });
        bannerButton.setOnClickListener(v -> bannerDialog.show());

        // Tied to the view lifecycle owner, so the callback is dropped when this view is
        // destroyed. While the callback is registered and enabled it consumes back presses and
        // only logs them, so back neither pops the stack nor leaves this screen.
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), new OnBackPressedCallback(true) {
            @SuppressLint("LogNotTimber")
            @Override
            public void handleOnBackPressed() {
                Log.d(TAG, "backPress");
            }
        });
        unlockScreenOrientation();
        return view;
    }

    private void onMediaLibraryClick(View view){
        myMediaLibraryObs2();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering on each resume makes this fragment the receiver of detection callbacks such
        // as onObsidianDetectionDone. The call is skipped if the singleton does not exist yet.
        if (ObsidianModel.getInstance() != null)
            ObsidianModel.getInstance().setDeviceListener(this);
        updateView.setUpdateView();

        // The main banner takes priority. Its flag is cleared and saved before showing, so a later
        // resume does not show it again.
        if(SettingsStorage.getSettings().getBannerVisible()){
            SettingsStorage.getSettings().setBannerVisible(false);
            SettingsStorage.saveSettings();
            bannerDialog.show();
        } else if(SettingsStorage.getSettings().getRadarBannerVisible()) {
            // The radar banner, also a one-shot, is shown only if the main banner dialog is not
            // currently open.
            if(!bannerDialog.isShowing()) {
                SettingsStorage.getSettings().setRadarBannerVisible(false);
                SettingsStorage.saveSettings();
                radarBannerDialog.show();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @SuppressLint({"NonConstantResourceId", "LogNotTimber", "UseRequireInsteadOfGet"})
    private void connectYourDeviceObs4() {
        // Not connected sends the user to the system Wi-Fi settings. When connected, the two
        // version strings are reduced to numbers and compared: if the device maps to 120 and the
        // minimum maps to 110, the start flow opens; if the device maps to 100, the version
        // message box appears.
        if (ObsidianModel.getInstance().toWiFiConnected()) {
            if(DateTimeUtils.getNumericReleaseBuild(ObsidianModel.getInstance().getVersion()) >= DateTimeUtils.getNumericReleaseBuild(AppConfig.FIRMWARE_MIN_VERSION)){
                openStartFragmentObs4();
            } else {
                if (getActivity() != null) {
                    customMessageBox();
                }
            }
        } else {
            if (getActivity() != null) {
                getActivity().startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            }
        }
    }

    @SuppressLint("LogNotTimber")
    private void connectYourDeviceObs2(){
        // Opens the BLE/Wi-Fi selection screen only when neither a Wi-Fi nor a BLE connection is
        // reported; either connection alone proceeds to the start flow.
        if (!ObsidianModel.getInstance().toWiFiConnected() && !ObsidianModel.getInstance().isBLEConnected()) {
            openBleWifiFragment();
            Log.d(TAG, "error");
        } else {
            openStartFragmentObs2();
        }
    }

    @SuppressLint("UseRequireInsteadOfGet")
    private void myMediaLibraryObs4(){
        // The firmware check applies only while connected. Without a connection the gallery opens
        // directly.
        if (ObsidianModel.getInstance().toWiFiConnected()) {
            if(DateTimeUtils.getNumericReleaseBuild(ObsidianModel.getInstance().getVersion()) >= DateTimeUtils.getNumericReleaseBuild(AppConfig.FIRMWARE_MIN_VERSION)) {
                redirectFragment(new FragGalleryScreenNew(), AppConfig.EXTRA_FRAG_GALLERY_VALUE);
            }
            else {
                customMessageBox();
            }
        } else {
            redirectFragment(new FragGalleryScreenNew(), AppConfig.EXTRA_FRAG_GALLERY_VALUE);
        }
    }

    @SuppressLint("LogNotTimber")
    private void myMediaLibraryObs2(){
        if (!ObsidianModel.getInstance().toWiFiConnected() && !ObsidianModel.getInstance().isBLEConnected()) {
            redirectFragment(new FragGalleryScreenNew(), AppConfig.EXTRA_FRAG_GALLERY_VALUE);
            Log.d(TAG, "error");
        } else {
            redirectFragment(new FragGalleryScreenNew(), AppConfig.EXTRA_FRAG_GALLERY_VALUE);
        }
    }

    @SuppressLint("UseRequireInsteadOfGet")
    private void openStartFragmentObs4() {
        if (getActivity() != null) {
            try {
                // Entering the start screen requires the reported model to appear in
                // AppConfig.supportModelsList and the connection to still be up; otherwise the
                // custom_dialog_message2 box is shown.
                if (Arrays.asList(AppConfig.supportModelsList).contains(ObsidianModel.getInstance().getModel())
                        && ObsidianModel.getInstance().toWiFiConnected()) {
                    redirectFragment(new FragStartScreen(), AppConfig.EXTRA_FRAG_START_VALUE);
                } else {
                    infoBox = new CustomMessageBox(getActivity(), getActivity().getResources().getString(R.string.custom_dialog_message2));
                    infoBox.show();
                }
            } catch (IllegalStateException e) {
                // An IllegalStateException from the check or from redirectFragment is printed and
                // swallowed, leaving this screen as it was.
                e.printStackTrace();
            }
        }
    }

    @SuppressLint("LogNotTimber")
    private void openStartFragmentObs2() {
        if (getActivity() != null) {
            try {
                // An unsupported model does nothing at all. A supported model proceeds only when
                // Wi-Fi or BLE is connected; otherwise the attempt is just logged.
                if (Arrays.asList(AppConfig.supportModelsList).contains(ObsidianModel.getInstance().getModel())) {
                    if (!ObsidianModel.getInstance().toWiFiConnected() && !ObsidianModel.getInstance().isBLEConnected()) {
                        Log.d(TAG, "error");
                    } else {
                        redirectFragment(new FragStartScreen(), AppConfig.EXTRA_FRAG_START_VALUE);
                    }
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }

    }

    @SuppressLint("UseRequireInsteadOfGet")
    private void openBleWifiFragment() {
        if (getActivity() != null) {
            FragBleWiFiSelection bleWiFiFrag = new FragBleWiFiSelection();
            // Replaces the workflow_content_frame contents under the connection-type tag. Adding
            // to the back stack lets back return to this screen.
            getActivity().getSupportFragmentManager().beginTransaction()
                    .replace(R.id.workflow_content_frame, bleWiFiFrag, AppConfig.EXTRA_FRAG_CONNECTION_TYPE)
                    .addToBackStack(null)
                    .commit();
        }
    }

    @SuppressLint("UseRequireInsteadOfGet")
    private void customMessageBox(){
        if (getActivity() != null){
            // The message is built as part one, the model name and part two, separated by single
            // spaces.
            infoBox = new CustomMessageBox(getActivity(), getActivity().getResources().getString(R.string.galleryImageCheckAppVersionPartOne) + " " +
                    ObsidianModel.getInstance().getModel() + " " + getActivity().getResources().getString(R.string.galleryImageCheckAppVersionPartTwo));
            infoBox.show();
        }
    }

    @SuppressLint("UseRequireInsteadOfGet")
    private void openUrl(String url){
        if (getActivity() != null){
            // ACTION_VIEW with the parsed address hands it to whatever app handles that URI,
            // normally a browser.
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            getActivity().startActivity(browserIntent);
        }
    }

    @SuppressLint("LogNotTimber")
    @Override
    public void onObsidianDetectionDone() {
        Log.w(TAG, "--onObsidianDetectionDone");
        // The base class runs first, then the update view is refreshed so it reflects the newly
        // detected device.
        super.onObsidianDetectionDone();
        updateView.setUpdateView();
    }

}
