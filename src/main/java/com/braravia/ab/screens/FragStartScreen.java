/*
 * Builds the start screen's carousel of device-settings menus and opens the screen for the tapped
 * entry. On create it loads the localized menu titles, picks the title set for the connected model
 * (Wi-Fi) or a fixed two-item set (BLE), and maps each title to an icon for the cover-flow
 * adapter. Clicks over Wi-Fi first ask the device for SD card status and navigate only when that
 * reply arrives, while BLE clicks navigate at once. On resume it reads all settings from the
 * device into AppConfig, deriving the streaming and spotter flags that block some menus. Device
 * events rebuild the carousel through prepareUI.
 */
package com.braravia.ab.screens;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import at.technikum.mti.fancycoverflow.FancyCoverFlow;

import com.braravia.ab.settings.Parser;
import com.braravia.ab.views.FancyCoverFlowUniversalAdapter;
import com.braravia.amba.core.MessageID;
import com.braravia.amba.core.SocketCore;
import com.braravia.amba.network.DeviceNetwork;
import com.braravia.amba.network.ObsidianModel;
import com.braravia.obsidian4K.R;
import com.garletra.utils.ALog;

import java.util.Arrays;

public class FragStartScreen extends ParentFragment {

    private final String TAG = ".StartScreen";
    private final boolean DEBUG = false;
    private View view;
    private String[] menuItemsText;
    private String systemMenu;
    private String envMenu;
    private String profilesMenu;
    private String reticleStyleMenu;
    private String viewfinderMenu;
    private String galleryMenu;
    private String ballisticMenu;
    private String zeroSetupMenu;
    private TextView selectedItemTitle;
    /**
     * Carousel position, kept across recreation under "MENU_ITEM_NUMBER" and reapplied with
     * setSelection. An index beyond a shorter menu list falls back to its last item.
     */
    private int selectedItemId = 0;
    private LinearLayout noConnectionLayout;
    private LinearLayout carouselMenuLayout;
    private TextView textNoConnection;

    /**
     * Title sets per model family; the carousel position is used as an index into the same array
     * both when building icons and when navigating, so order here decides which screen each slot
     * opens.
     */
    private String[] GlobalBleItemsSet;
    private String[] XSight2ItemsSet;
    private String[] BinoxItemsSet;
    private String[] BinoXTItemsSet;
    private String[] ThORItemsSet;
    private String[] OtsItemsSet;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.fragment_layout_main_screen, container, false);

        noConnectionLayout = view.findViewById(R.id.settings_no_connection);
        carouselMenuLayout = view.findViewById(R.id.layoutMainMenu);
        textNoConnection = view.findViewById(R.id.settings_no_connection_text);

        // A restored position may exceed the new model's item count; prepareUI clamps it before
        // use.
        if (savedInstanceState != null) {
            selectedItemId = savedInstanceState.getInt(AppConfig.EXTRA_MENU_ITEM_NUMBER, 0);
            ALog.i(TAG, "Stored selected item ID's is :" + selectedItemId);
        } else {
            ALog.i(TAG, "Set the default selected item ID : " + selectedItemId);
        }
        ALog.i(TAG, "onCreate start");
        // initStrings must run first: prepareUI reads the title sets it builds, and an unset array
        // would fail there.
        initStrings();
        prepareUI();
        unlockScreenOrientation();
        return view;

    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers this fragment as the device listener, then picks the thermal read for the two
        // thor model names and the general read for every other model.
        if (ObsidianModel.getInstance() != null) {
            ObsidianModel.getInstance().setDeviceListener(this);
            if (ObsidianModel.getInstance().getModel().equals("thor") || ObsidianModel.getInstance().getModel().equals("THOR4")) {
                readAllThermalSettings();
            } else {
                readAllSettings();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        ALog.w(TAG, "onSaveInstanceState current menu item: " + selectedItemId);
        outState.putInt(AppConfig.EXTRA_MENU_ITEM_NUMBER, selectedItemId);
    }

    /**
     * Titles come from string resources, so navigation and icon lookup compare against localized
     * text and must use these same fields, not literals.
     */
    private void initStrings() {
        systemMenu = getResources().getString(R.string.titleSystemMenu);
        envMenu = getResources().getString(R.string.titleEnvironment);
        profilesMenu = getResources().getString(R.string.titleProfilesZero);
        reticleStyleMenu = getResources().getString(R.string.titleReticleStyle);
        viewfinderMenu = getResources().getString(R.string.titleViewfinder);
        galleryMenu = getResources().getString(R.string.titleGallery);
        ballisticMenu = getResources().getString(R.string.titleBallistic);
        zeroSetupMenu = getResources().getString(R.string.titleZeroSetup);

        GlobalBleItemsSet = new String[]{systemMenu, envMenu};
        XSight2ItemsSet = new String[]{systemMenu, envMenu, profilesMenu, reticleStyleMenu, viewfinderMenu, galleryMenu};
        BinoxItemsSet = new String[]{systemMenu, envMenu, viewfinderMenu, galleryMenu};
        BinoXTItemsSet = new String[]{systemMenu, envMenu, viewfinderMenu, galleryMenu};
        ThORItemsSet = new String[]{systemMenu, envMenu, profilesMenu, reticleStyleMenu, viewfinderMenu, galleryMenu};

        // The OTS set has no environment entry, so its three positions map to system, viewfinder
        // and gallery.
        OtsItemsSet = new String[]{systemMenu, viewfinderMenu, galleryMenu};

    }

    private void prepareUI() {
        if (getActivity() != null) {

            // Both connection flags are read once and captured by the listeners below; a later
            // change only takes effect when prepareUI runs again through uiEnabling.
            final boolean isConnected = ObsidianModel.getInstance().toWiFiConnected();
            final boolean isBLEConnected = ObsidianModel.getInstance().isBLEConnected();
            final boolean readsettings_connected = isConnected || isBLEConnected;

            Log.w(TAG, "-- readsettings_connected:" + readsettings_connected);

            // A connected but unsupported model only gets the no-connection text and returns
            // before the layout visibility is switched and the carousel is set up.
            if (!Arrays.asList(AppConfig.supportModelsList).contains(ObsidianModel.getInstance().getModel()) && readsettings_connected) {
                ALog.i(TAG, "Model does not support: " + ObsidianModel.getInstance().getModel());
                textNoConnection.setText(getActivity().getResources().getString(R.string.no_connection));
                return;
            }

            if (readsettings_connected) {

                noConnectionLayout.setVisibility(View.GONE);
                carouselMenuLayout.setVisibility(View.VISIBLE);

                final String modelName = ObsidianModel.getInstance().getModel();
                FancyCoverFlow fancyCoverFlow = view.findViewById(R.id.fancyCoverFlow);

                // When Wi-Fi and BLE are both up, the Wi-Fi branch wins and the menu follows the
                // model name.
                if (isConnected) {
                    //obs4 device
                    switchDataObs4(modelName);
                } else if (isBLEConnected) {

                    menuItemsText = new String[GlobalBleItemsSet.length];
                    Log.e(TAG, ">> 2222222222222222222222222222222222222222222");
                    System.arraycopy(GlobalBleItemsSet, 0, menuItemsText, 0, GlobalBleItemsSet.length);
                } else {
                    Log.d(TAG, "error");
                }
                ALog.i(TAG, "Connected model name: " + modelName);

                selectedItemTitle = view.findViewById(R.id.system_menu_title);
                try {
                    // The adapter gets drawable ids parallel to menuItemsText; a title with no
                    // known icon leaves 0 in its slot.
                    fancyCoverFlow.setAdapter(new FancyCoverFlowUniversalAdapter(getImagesIdByMenu(menuItemsText)));
                    Log.w(TAG, "ENV_ITEM X: " + ObsidianModel.getInstance().getModel());
                    fancyCoverFlow.setUnselectedAlpha(1f);
                    fancyCoverFlow.setUnselectedSaturation(0f);
                    fancyCoverFlow.setUnselectedScale(0.5f);
                    fancyCoverFlow.setSpacing(50);
                    fancyCoverFlow.setMaxRotation(0);
                    fancyCoverFlow.setScaleDownGravity(0.2f);
                    fancyCoverFlow.setActionDistance(Integer.MAX_VALUE);
                    // Example: position 5 saved while a six-item set was shown, then a BLE
                    // connection with two items gives min(5, 1) = 1, the last entry.
                    selectedItemId = Math.min(selectedItemId, menuItemsText.length - 1);
                    fancyCoverFlow.setSelection(selectedItemId);
                    // Selection updates the title label and selectedItemId, which redirectFragment
                    // later compares against the clicked position.
                    fancyCoverFlow.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            Log.i(TAG, "selected item position:" + position + " / menuItemsText [" + menuItemsText.length + "]");

                            if (readsettings_connected) {
                                selectedItemTitle.setText(menuItemsText[position]);
                                selectedItemId = position;
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    });
                    // Over Wi-Fi the click is routed through an SD card status request before
                    // navigating; over BLE the position indexes GlobalBleItemsSet directly,
                    // matching the array copied into menuItemsText above.
                    fancyCoverFlow.setOnItemClickListener((parent, view, position, id) -> {
                        Log.i(TAG, "clicked item position:" + position + " for model " + ObsidianModel.getInstance().getModel());

                        if (isConnected) {
                            redirectFragment(position);
                            Log.d(TAG, "redirectFragment1");
                        } else if (isBLEConnected) {
                            openFragmentByMenuTitle(GlobalBleItemsSet[position]);
                            Log.d(TAG, "redirectFragment2");
                        } else {
                            Log.d(TAG, "error");
                        }

                    });

                } catch (NullPointerException e) {
                    e.printStackTrace();
                }

            } else {
                // Not connected: the carousel is hidden and the no-connection layout shown
                // instead.
                ALog.e(DEBUG, TAG, "Some reason fragment not relates to activity! Error while reading settings, please try again later.");
                noConnectionLayout.setVisibility(View.VISIBLE);
                carouselMenuLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sends AMBA_STATUS_SD_CARD and navigates only from the asynchronous reply, when its message
     * id is that same status and the clicked position is still the selected one; if the user has
     * scrolled to another item in the meantime, the click is dropped.
     */
    private void redirectFragment(final int position) {

        if (getActivity() != null) {
            try {
                new SocketCore.DeviceNetworkSocketTask(getActivity()) {
                    @Override
                    protected void onPostExecute(String reply) {
                        if (DeviceNetwork.getMsgId(reply) == MessageID.AMBA_STATUS_SD_CARD) {
                            if (position == selectedItemId) {
                                switchRedirectObs4(position);
                            }
                        }
                    }
                }.execute(MessageID.AMBA_STATUS_SD_CARD);
            } catch (NullPointerException | IllegalArgumentException | IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Copies the item set for the upper-case model names reported over Wi-Fi; any other name
     * leaves menuItemsText as it was, which may be null on a first call.
     */
    private void switchDataObs4(String modelName) {
        switch (modelName) {
            case "BINOX4K":
                menuItemsText = new String[BinoxItemsSet.length];
                System.arraycopy(BinoxItemsSet, 0, menuItemsText, 0, BinoxItemsSet.length);
                break;
            case "THOR4":
                menuItemsText = new String[ThORItemsSet.length];
                System.arraycopy(ThORItemsSet, 0, menuItemsText, 0, ThORItemsSet.length);
                break;
            case "OTS4T":
                menuItemsText = new String[OtsItemsSet.length];
                System.arraycopy(OtsItemsSet, 0, menuItemsText, 0, OtsItemsSet.length);
                break;
            case "XSIGHT":
                menuItemsText = new String[XSight2ItemsSet.length];
                Log.e(TAG, ">> 444444444444444444");
                System.arraycopy(XSight2ItemsSet, 0, menuItemsText, 0, XSight2ItemsSet.length);
                break;
            case "BINOX4T":
                menuItemsText = new String[BinoXTItemsSet.length];
                System.arraycopy(BinoXTItemsSet, 0, menuItemsText, 0, BinoXTItemsSet.length);
                break;
        }
    }

    /**
     * Same mapping for the lower-case model names; "xsight2" and "xsight2 BLE" share one set.
     */
    private void switchDataObs2(String modelName) {
        switch (modelName) {
            case "xsight2":
            case "xsight2 BLE":
                menuItemsText = new String[XSight2ItemsSet.length];
                Log.e(TAG, ">> 444444444444444444");
                System.arraycopy(XSight2ItemsSet, 0, menuItemsText, 0, XSight2ItemsSet.length);
                break;
            case "binox":
                menuItemsText = new String[BinoxItemsSet.length];
                System.arraycopy(BinoxItemsSet, 0, menuItemsText, 0, BinoxItemsSet.length);
                break;
            case "binoxt":
                menuItemsText = new String[BinoXTItemsSet.length];
                System.arraycopy(BinoXTItemsSet, 0, menuItemsText, 0, BinoXTItemsSet.length);
                break;
            case "thor":
                menuItemsText = new String[ThORItemsSet.length];
                System.arraycopy(ThORItemsSet, 0, menuItemsText, 0, ThORItemsSet.length);
                break;
        }
    }

    /**
     * Must use the same model-to-array mapping as switchDataObs4, so the index the carousel
     * reports selects the title that was drawn in that slot; an unmatched model opens nothing.
     */
    private void switchRedirectObs4(int position) {
        String modelName = ObsidianModel.getInstance().getModel();
        switch (modelName) {
            case "BINOX4K":
                openFragmentByMenuTitle(BinoxItemsSet[position]);
                break;
            case "THOR4":
                openFragmentByMenuTitle(ThORItemsSet[position]);
                break;
            case "OTS4T":
                openFragmentByMenuTitle(OtsItemsSet[position]);
                break;
            case "XSIGHT":
                openFragmentByMenuTitle(XSight2ItemsSet[position]);
                break;
            case "BINOX4T":
                openFragmentByMenuTitle(BinoXTItemsSet[position]);
                break;
        }
    }

    /**
     * Lower-case counterpart of switchRedirectObs4, paired with the mapping in switchDataObs2.
     */
    private void switchRedirectObs2(int position) {
        String modelName = ObsidianModel.getInstance().getModel();
        switch (modelName) {
            case "binox":
                openFragmentByMenuTitle(BinoxItemsSet[position]);
                break;
            case "binoxt":
                openFragmentByMenuTitle(BinoXTItemsSet[position]);
                break;
            case "thor":
                openFragmentByMenuTitle(ThORItemsSet[position]);
                break;
            case "xsight2":
            case "xsight2 BLE":
                openFragmentByMenuTitle(XSight2ItemsSet[position]);
                break;
        }
    }

    /**
     * Rebuilds the whole carousel, including adapter and listeners, so connection flags captured
     * earlier are refreshed.
     */
    private void uiEnabling() {
        ALog.i(DEBUG, TAG, "uiEnabling()");
        if (ObsidianModel.getInstance() != null) {
            ALog.i(DEBUG, TAG, "ObsidianModel not NULL23");
            prepareUI();
        } else {
            Log.w(TAG, "Some reason ObsidianModel is null");
        }
    }

    /**
     * Matches the title against each menu field in turn; only the titles handled below open a
     * screen, and any other title does nothing.
     */
    private void openFragmentByMenuTitle(String menuName) {
        Log.i(TAG, "openMenuScreen: " + menuName);
        if (menuName.equals(systemMenu)) {
            Log.i(TAG, "menuName equals > " + systemMenu);

            redirectFragment(new FragSystemMenuScreen(), AppConfig.EXTRA_FRAG_SETTINGS_VALUE);

        }
        if (menuName.equals(envMenu)) {
            Log.i(TAG, "menuName equals > " + envMenu);

            redirectFragment(new FragEnvironmentScreen(), AppConfig.EXTRA_FRAG_ENV_VALUE);
        }
        if (menuName.equals(profilesMenu)) {
            Log.i(TAG, "menuName equals > " + profilesMenu);
            // When the lens mode is in the spotter list, profiles and reticle style show the
            // spotter message instead of opening.
            if (AppConfig.isOtsSpotter) {
                otsSpotterMessageBox();
            } else {
                redirectFragment(new FragProfilesZero(), AppConfig.EXTRA_FRAG_PROFILES_VALUE);
            }

        }
        if (menuName.equals(reticleStyleMenu)) {
            Log.i(TAG, "menuName equals > " + reticleStyleMenu);
            // While streaming is enabled (video quality containing "120fps"), reticle style and
            // viewfinder show a toast and open nothing.
            if (AppConfig.isStreamingEnable) {
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.streaming_not_supported), Toast.LENGTH_LONG).show();
                }
                return;
            } else {
                if (AppConfig.isOtsSpotter) {
                    otsSpotterMessageBox();
                } else {
                    redirectFragment(new FragReticleStyleScreen(), AppConfig.EXTRA_FRAG_RETICLE_STYLE_VALUE);
                }
            }
        }
        if (menuName.equals(viewfinderMenu)) {
            Log.i(TAG, "menuName equals > " + viewfinderMenu);
            if (AppConfig.isStreamingEnable) {
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.streaming_not_supported), Toast.LENGTH_LONG).show();
                }
                return;
            } else {
                redirectFragment(new FragViewFinderScreen(), AppConfig.EXTRA_FRAG_VIEW_FINDER_VALUE);
            }
        }
        if (menuName.equals(galleryMenu)) {
            Log.i(TAG, "menuName equals > " + galleryMenu);

            redirectFragment(new FragGalleryScreenNew(), AppConfig.EXTRA_FRAG_GALLERY_VALUE);
        }
        if (menuName.equals(zeroSetupMenu)) {
            Log.i(TAG, "menuName equals > " + zeroSetupMenu);
            redirectFragment(new FragReticleZeroSetup(), AppConfig.EXTRA_FRAG_ZERO_SETUP_VALUE);
        }
    }

    /**
     * Returns -1 for a title with no icon so the caller can skip it; ballistic and zero setup have
     * icons even though no item set above includes them.
     */
    private int getIdResourceByMenuName(String menuName) {
        if (menuName.equals(systemMenu)) {
            return R.drawable.ico_system;
        }
        if (menuName.equals(envMenu)) {
            return R.drawable.ico_environment;
        }
        if (menuName.equals(profilesMenu)) {
            return R.drawable.ico_profiles;
        }
        if (menuName.equals(reticleStyleMenu)) {
            return R.drawable.ico_reticle_styles;
        }
        if (menuName.equals(viewfinderMenu)) {
            return R.drawable.ico_viewfinder;
        }
        if (menuName.equals(galleryMenu)) {
            return R.drawable.ico_gallery;
        }
        if (menuName.equals(ballisticMenu)) {
            return R.drawable.ico_ballistic;
        }
        if (menuName.equals(zeroSetupMenu)) {
            return R.drawable.ico_zero_setup;
        }
        return -1;
    }

    /**
     * Returns null for a null or empty list; otherwise one id per title, with 0 left where
     * getIdResourceByMenuName returned -1. Each title is looked up twice: once to test, once to
     * store.
     */
    private int[] getImagesIdByMenu(String[] menuItems) {
        int[] imagesId = null;
        if (menuItems != null && menuItems.length > 0) {
            imagesId = new int[menuItems.length];
            for (int i = 0; i < menuItems.length; i++) {
                if (getIdResourceByMenuName(menuItems[i]) != -1) {
                    imagesId[i] = getIdResourceByMenuName(menuItems[i]);
                }
            }
        }
        return imagesId;
    }

    /**
     * Both device callbacks rebuild the carousel so it reflects the newly detected model and
     * connection.
     */
    @Override
    public void wifiConnectEvent() {
        super.wifiConnectEvent();
        Log.w(TAG, "[start] wifiConnectEvent");
        uiEnabling();
    }

    @Override
    public void onObsidianDetectionDone() {
        super.onObsidianDetectionDone();
        Log.e(TAG, "--ObsidianDetected START_FRAG");
        uiEnabling();
    }

    /**
     * Reads run only over Wi-Fi; the reply is parsed later on the task's callback, so the log
     * below runs before any settings arrive.
     */
    private void readAllSettings() {
        if (getActivity() != null && ObsidianModel.getInstance().toWiFiConnected()) {
            try {
                new SocketCore.DeviceNetworkSocketTask(getActivity()) {
                    @Override
                    protected void onPostExecute(String reply) {
                        parseSettings(reply);
                    }
                }.execute(MessageID.AMBA_GET_ALL_SETTINGS_MENU);
            } catch (NullPointerException | IllegalArgumentException | IllegalStateException e) {
                e.printStackTrace();
            }
        }
        ALog.w(TAG, "after execute get all settings");
    }

    /**
     * Same request with PARAM_MENU_THERMAL as argument, and its reply is also stored as thermal
     * data.
     */
    private void readAllThermalSettings() {
        if (getActivity() != null && ObsidianModel.getInstance().toWiFiConnected()) {
            try {
                new SocketCore.DeviceNetworkSocketTask(getActivity()) {
                    @Override
                    protected void onPostExecute(String reply) {
                        parseThermal(reply);
                    }
                }.setArgument(MessageID.PARAM_MENU_THERMAL).execute(MessageID.AMBA_GET_ALL_SETTINGS_MENU);
            } catch (NullPointerException | IllegalArgumentException | IllegalStateException e) {
                e.printStackTrace();
            }
        }
        ALog.w(TAG, "after execute get all settings");
    }

    /**
     * The same reply fills photo/video and general settings, then the flags that
     * openFragmentByMenuTitle checks are derived from it.
     */
    private void parseSettings(String result) {
        AppConfig.settingsData.setPhotoVideo(result);
        AppConfig.settingsData.setSettings(result);
        new Parser(result).readSettings();
        // Example: a video quality string containing "120fps" sets streaming on, which blocks the
        // reticle style and viewfinder menus.
        AppConfig.isStreamingEnable = AppConfig.settingsData.getPhotoVideo().getVideoQuality().contains("120fps");
        isOtsSpotter();

    }

    private void parseThermal(String reply) {
        AppConfig.settingsData.setThermal(reply);
        AppConfig.settingsData.setPhotoVideo(reply);
        AppConfig.settingsData.setSettings(reply);
        new Parser(reply).readSettings();
        AppConfig.isStreamingEnable = AppConfig.settingsData.getPhotoVideo().getVideoQuality().contains("120fps");
        isOtsSpotter();
    }

    /**
     * The lens mode's index in notSupportRAVByLens_Obsidian2 selects the device name at the same
     * index in the parallel name array, so the two arrays must stay aligned; example: a match at
     * index 2 takes name[2]. No match leaves the previous device name in place.
     */
    private void isOtsSpotter() {
        AppConfig.isOtsSpotter = Arrays.asList(AppConfig.notSupportRAVByLens_Obsidian2).contains(AppConfig.settingsData.getSettings().getNewLensMode());
        if (AppConfig.isOtsSpotter) {
            int lensIndex = Arrays.asList(AppConfig.notSupportRAVByLens_Obsidian2).indexOf(AppConfig.settingsData.getSettings().getNewLensMode());
            AppConfig.otsSpotterDeviceName = AppConfig.notSupportRAVByLensDeviceName_Obsidian2[lensIndex];
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
