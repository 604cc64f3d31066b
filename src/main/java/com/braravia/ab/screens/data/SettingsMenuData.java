/*
 * Builds the device settings list by appending a section header and a run of EntrySubItem rows to
 * the caller's menuItems list. Which rows appear depends on the connected model string, the
 * firmware build number and the settings snapshot in AppConfig.settingsData. Each row takes its
 * title by position from string-array resources and carries a MessageID. The mil/moa interval
 * helpers are reached only from add() and read the settingsItems and interval-title fields that
 * add() sets first. add() also writes the shared AppConfig fields isOtsSpotter,
 * otsSpotterDeviceName and is24HourFormat as side effects.
 */
package com.braravia.ab.screens.data;

import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.braravia.ab.screens.AppConfig;
import com.braravia.ab.settings.ItemStates;
import com.braravia.ab.settings.item.model.EntrySubItem;
import com.braravia.ab.settings.item.model.Item;
import com.braravia.ab.settings.item.model.SectionItem;
import com.braravia.amba.core.MessageID;
import com.braravia.amba.network.ObsidianModel;
import com.braravia.obsidian4K.R;
import com.garletra.utils.DateTimeUtils;
import com.garletra.wifi.network.NetworkUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/**
 * Relies on DataMenu for the two-argument constructor and for the getArrayParams, getArrayValue
 * and getArrayRes helpers used below.
 */
public class SettingsMenuData extends DataMenu {
    private final FragmentActivity activity;
    private final ArrayList<Item> menuItems;
    private final EntrySubItem deviceType;
    /**
     * Set by add() and read by the interval helpers, so those helpers need add() to have run with
     * a non-null activity.
     */
    private String settingsBinoxMilDotInterval;
    /**
     * Positional row titles from R.array.settingsSetup, read by index 1 to 15 below. Null until
     * add() loads it.
     */
    private String[] settingsItems;
    /**
     * Kept so that every row built here, including those made in the helpers, gets the same vision
     * mode the superclass received.
     */
    private final int visible;

    public SettingsMenuData(FragmentActivity activity, int visible, ArrayList<Item> menuItems) {
        super(activity, visible);
        this.activity = activity;
        this.visible = visible;
        this.menuItems = menuItems;
        // Created once per instance. It is filled in only when a device-type table matches the
        // model, but it is added to the menu either way.
        deviceType = new EntrySubItem();
    }

    @Override
    public void add() {
        // Without an activity no resources can be read, so add() appends nothing at all.
        if (activity != null) {
            String[] settingsTitles = activity.getResources().getStringArray(R.array.settingsTitles);
            settingsItems = activity.getResources().getStringArray(R.array.settingsSetup);
            String settingsSetupBroadcast = activity.getResources().getString(R.string.settingsSetupBroadcast);
            String settingsSetupBinox = activity.getResources().getString(R.string.settingsSetupBinox);
            String settingsBinoxMilDotUnits = activity.getResources().getString(R.string.settingsBinoxMilDotUnits);
            settingsBinoxMilDotInterval = activity.getResources().getString(R.string.settingsBinoxMilDotInterval);
            // Every model check below is an exact, case-sensitive equals on this string, so
            // "xsight2" and "XSIGHT" are separate cases. A null model would throw at the first
            // equals.
            String model = ObsidianModel.getInstance().getModel();
            // Added before the settings null check, so the header appears even when there is no
            // settings snapshot and no rows follow it.
            menuItems.add(new SectionItem(settingsTitles[4]).setVisionMode(visible));
            if (AppConfig.settingsData.getSettings() != null) {
                // Refreshes the shared OTS-spotter flags from the current lens mode before any
                // rows are built.
                isOtsSpotter();
                // EMPTY rows carry a parameter list and a label list, with the current units
                // format passed to setButtonValue as the selected value.
                menuItems.add(new EntrySubItem().setItemTitle(settingsItems[1]).setVisionMode(visible)
                        .setItemType(ItemStates.ItemType.EMPTY)
                        .setIconImage(R.drawable.ico_settings_units)
                        .setParams(getArrayParams(R.array.settingsUnitsParams))
                        .setButtonValue(getArrayValue(R.array.settingsUnits),
                                AppConfig.settingsData.getSettings().getUnitsFormat()).setMsgId(MessageID.AMBA_SETTINGS_UNITS));
                // EXPAND rows carry only a title, an icon and a message ID, with no choice list.
                menuItems.add(new EntrySubItem().setItemTitle(settingsItems[2]).setVisionMode(visible)
                        .setItemType(ItemStates.ItemType.EXPAND)
                        .setIconImage(R.drawable.ico_settings_data_time).setMsgId(MessageID.AMBA_SETTINGS_DATE_SCREEN));
                menuItems.add(new EntrySubItem().setItemTitle(settingsItems[3]).setVisionMode(visible)
                        .setItemType(ItemStates.ItemType.EXPAND)
                        .setIconImage(R.drawable.ico_settings_wifi).setMsgId(MessageID.APP_SETTINGS_WIFI_MENU));
                // The remote-keyboard position row is offered only to the eight listed model
                // strings. Any other spelling gets no row.
                if (model.equals("xsight2") || model.equals("xsight2 BLE") || model.equals("XSIGHT") || model.equals("thor") || model.equals("THOR4") || model.equals("BINOX4K") || model.equals("BINOX4T") || model.equals("OTS4T"))
                    menuItems.add(new EntrySubItem().setItemTitle(settingsItems[10]).setVisionMode(visible)
                            .setItemType(ItemStates.ItemType.EMPTY)
                            .setIconImage(R.drawable.ico_settings_controller_ble)
                            .setParams(getArrayParams(R.array.settingsRemoteKbPositionParams))
                            .setButtonValue(getArrayValue(R.array.settingsRemoteKbPosition),
                                    AppConfig.settingsData.getSettings().getRemoteKb()).setMsgId(MessageID.AMBA_SETUP_REMOTE_KB_POSITION));
                // For XSIGHT and THOR4 the title is rewritten by replaceAll, which treats
                // settingsSetupBroadcast as a regular expression, so metacharacters in that
                // resource would change the match.
                if (model.equals("XSIGHT") || model.equals("THOR4") || model.equals("BINOX4K") || model.equals("BINOX4T"))
                    menuItems.add(new EntrySubItem().setItemTitle((model.equals("XSIGHT") || model.equals("THOR4")) ? settingsItems[11].replaceAll(settingsSetupBroadcast, settingsSetupBinox) : settingsItems[11]).setVisionMode(visible)
                            .setItemType(ItemStates.ItemType.SWITCH)
                            .setIconImage(R.drawable.ico_settings_wifi)
                            .setState(AppConfig.settingsData.getSettings().getBinoxBroadcast()).setMsgId(MessageID.AMBA_SETUP_BINOX_BROADCAST_LRF));

                // Every mil-dot related row below needs the device build to be at least
                // FIRMWARE_MIL_DOT_SUPPORT_VERSION, compared as numeric release builds. Some rows
                // also need FIRMWARE_BINOX_MIL_DOT_SUPPORT_VERSION.
                if (DateTimeUtils.getNumericReleaseBuild(ObsidianModel.getInstance().getVersion()) >= DateTimeUtils.getNumericReleaseBuild(AppConfig.FIRMWARE_MIL_DOT_SUPPORT_VERSION)) {
                    if (model.equals("BINOX4K") || model.equals("BINOX4T")) {
                        // Binocular models get an LRF preview choice row before any mil-dot rows.
                        menuItems.add(new EntrySubItem().setItemTitle(settingsItems[12]).setVisionMode(visible)
                                .setItemType(ItemStates.ItemType.EMPTY)
                                .setIconImage(R.drawable.ico_settings_lrf_preview)
                                .setParams(getArrayParams(R.array.settingLrfPreviewItemsParams))
                                .setButtonValue(getArrayValue(R.array.settingLrfPreviewItems),
                                        AppConfig.settingsData.getSettings().getBinoxLrfPrw()).setMsgId(MessageID.AMBA_SETUP_LRF_PREVIEW));

                            // The mil-dot status switch needs the second, binocular firmware
                            // threshold as well as the outer one.
                            if (DateTimeUtils.getNumericReleaseBuild(ObsidianModel.getInstance().getVersion()) >= DateTimeUtils.getNumericReleaseBuild(AppConfig.FIRMWARE_BINOX_MIL_DOT_SUPPORT_VERSION)){
                                menuItems.add(new EntrySubItem().setItemTitle(settingsItems[15]).setVisionMode(visible).setItemType(ItemStates.ItemType.SWITCH).setIconImage(R.drawable.ico_settings_mildot).setState(AppConfig.settingsData.getSettings().getBinoxMilDotStatus()).setMsgId(MessageID.AMBA_SETUP_BINOX_MIL_DOT_STATUS));

                            }
                    }

                    // The units row and the interval row for XSIGHT and BINOX4K come here. Thermal
                    // models take the separate branch further down.
                    if ((model.equals("XSIGHT") || model.equals("BINOX4K")) && DateTimeUtils.getNumericReleaseBuild(ObsidianModel.getInstance().getVersion()) >= DateTimeUtils.getNumericReleaseBuild(AppConfig.FIRMWARE_BINOX_MIL_DOT_SUPPORT_VERSION)) {
                        // This check also protects dataMilMoa, which calls equals on the same
                        // value.
                        if (AppConfig.settingsData.getSettings().getMilDotUnits() != null){
                            // getSettingItemName picks the title by model: BINOX4K gets
                            // settingsBinoxMilDotUnits and XSIGHT gets settingsItems[13].
                            menuItems.add(new EntrySubItem().setItemTitle(getSettingItemName(settingsBinoxMilDotUnits, settingsItems[13])).setVisionMode(visible)
                                    .setItemType(ItemStates.ItemType.EMPTY)
                                    .setIconImage(R.drawable.ico_settings_mildot_units)
                                    .setParams(getArrayParams(R.array.settingMilDotItemsParams))
                                    .setButtonValue(getArrayValue(R.array.settingMilDotItems),
                                            AppConfig.settingsData.getSettings().getMilDotUnits()).setMsgId(MessageID.AMBA_SETUP_MIL_DOT_UNITS));
                            // Adds the mil or MOA interval row right after the units row, so the
                            // two stay next to each other in the menu.
                            dataMilMoa();
                        }

                    }

                    // Thermal models
                    if ((model.equals("THOR4") || model.equals("BINOX4T")) && DateTimeUtils.getNumericReleaseBuild(ObsidianModel.getInstance().getVersion()) >= DateTimeUtils.getNumericReleaseBuild(AppConfig.FIRMWARE_BINOX_MIL_DOT_SUPPORT_VERSION)) {
                        // When mil-dot units are null, thermal models get neither the units row
                        // nor any interval row.
                        if (AppConfig.settingsData.getSettings().getMilDotUnits() != null) {
                            // THOR4 gets settingsItems[13] as the title and BINOX4T gets the binox
                            // units string.
                            menuItems.add(new EntrySubItem().setItemTitle(getSettingItemName(settingsBinoxMilDotUnits, settingsItems[13])).setVisionMode(visible)
                                    .setItemType(ItemStates.ItemType.EMPTY)
                                    .setIconImage(R.drawable.ico_settings_mildot_units)
                                    .setParams(getArrayParams(R.array.settingMilDotItemsParams))
                                    .setButtonValue(getArrayValue(R.array.settingMilDotItems),
                                            AppConfig.settingsData.getSettings().getMilDotUnits()).setMsgId(MessageID.AMBA_SETUP_MIL_DOT_UNITS));

                            // Must be non-null, because each branch below calls equals on it.
                            String lensMode = AppConfig.settingsData.getSettings().getNewLensMode();
                            // The sensor type chooses which lens-mode tables are compared. A type
                            // other than 384 or 640 leaves the units row without an interval row.
                            switch (AppConfig.settingsData.getThermalVision().getSensorType()){
                                case 384:
                                    // Lens modes equal to entries 0 to 2 of either 384 table use
                                    // the ThorOne intervals. Entry 3 of either table uses ThorTwo,
                                    // and only mono entry 4 uses the general list. For example, a
                                    // lens mode equal to deviceTypeIndexBinoThermal384[3] reaches
                                    // dataMilMoaThorTwo, and an unmatched lens mode adds no
                                    // interval row.
                                    if (lensMode.equals(AppConfig.deviceTypeIndexMonoThermal384[0]) ||
                                            lensMode.equals(AppConfig.deviceTypeIndexMonoThermal384[1]) ||
                                            lensMode.equals(AppConfig.deviceTypeIndexMonoThermal384[2]) ||
                                            lensMode.equals(AppConfig.deviceTypeIndexBinoThermal384[0]) ||
                                            lensMode.equals(AppConfig.deviceTypeIndexBinoThermal384[1]) ||
                                            lensMode.equals(AppConfig.deviceTypeIndexBinoThermal384[2])){
                                        Log.d("111111111111111111", "384");

                                        dataMilMoaThorOne();

                                    } else if (lensMode.equals(AppConfig.deviceTypeIndexMonoThermal384[3]) || lensMode.equals(AppConfig.deviceTypeIndexBinoThermal384[3])) {
                                        dataMilMoaThorTwo();

                                    } else if (lensMode.equals(AppConfig.deviceTypeIndexMonoThermal384[4])){
                                        dataMilMoa();
                                    }
                                    break;

                                case 640:
                                    // The same three-way split as for 384, using the 640 mono
                                    // table and deviceType4IndexBinoThermal640.
                                    if (lensMode.equals(AppConfig.deviceTypeIndexMonoThermal640[0]) ||
                                            lensMode.equals(AppConfig.deviceTypeIndexMonoThermal640[1]) ||
                                            lensMode.equals(AppConfig.deviceTypeIndexMonoThermal640[2]) ||
                                            lensMode.equals(AppConfig.deviceType4IndexBinoThermal640[0]) ||
                                            lensMode.equals(AppConfig.deviceType4IndexBinoThermal640[1]) ||
                                            lensMode.equals(AppConfig.deviceType4IndexBinoThermal640[2])
                                    ){
                                        dataMilMoaThorOne();
                                        Log.d("111111111111111111", "640_1");

                                    } else if (lensMode.equals(AppConfig.deviceTypeIndexMonoThermal640[3]) || lensMode.equals(AppConfig.deviceType4IndexBinoThermal640[3])){
                                        Log.d("111111111111111111", "640_2");

                                        dataMilMoaThorTwo();

                                    } else if (lensMode.equals(AppConfig.deviceTypeIndexMonoThermal640[4])){
                                        Log.d("111111111111111111", "640_3");

                                        dataMilMoa();

                                    }
                                    break;
                            }
                        }
                    }
                }

                // Stays null when no model block matches. The deviceType row is then added without
                // being filled in.
                String[] deviceTypes = null;
                // Used if no model block below matches. It is also the array logged below.
                int deviceTypeLabels = R.array.settingsDeviceTypeNone;
                if (AppConfig.settingsData.getThermalVision() != null) {
                    // These model checks are not exclusive. If several match, the last assignment
                    // wins, and the night-vision checks below run even when there
                    // is no thermal data.
                    if (model.equals("THOR4") || model.equals("thor")) {
                        // A sensor type other than 384 or 640 leaves both the label array and the
                        // table unchanged.
                        switch (AppConfig.settingsData.getThermalVision().getSensorType()) {
                            case 384:
                                // getArrayRes receives the Obsidian4 and Obsidian2 label arrays
                                // and returns the resource ID used for the labels.
                                deviceTypeLabels = getArrayRes(R.array.settingsDeviceTypeMonoThermal384_Obsidian4, R.array.settingsDeviceTypeMonoThermal384_Obsidian2);
                                deviceTypes = AppConfig.deviceTypeIndexMonoThermal384;
                                break;

                            case 640:
                                deviceTypeLabels = getArrayRes(R.array.settingsDeviceTypeMonoThermal640_Obsidian4, R.array.settingsDeviceTypeMonoThermal640_Obsidian2);
                                deviceTypes = AppConfig.deviceTypeIndexMonoThermal640;
                                break;

                        }
                    }

                    // OTS4T uses the Obsidian4 label arrays directly, with no getArrayRes choice,
                    // and its own OTS index tables.
                    if (model.equals("OTS4T")) {
                        switch (AppConfig.settingsData.getThermalVision().getSensorType()) {
                            case 384:
                                deviceTypeLabels = R.array.settingsDeviceTypeMonoThermal384_Obsidian4;
                                deviceTypes = AppConfig.deviceTypeIndexMonoOTSThermal384;
                                break;

                            case 640:
                                deviceTypeLabels = R.array.settingsDeviceTypeMonoThermal640_Obsidian4;
                                deviceTypes = AppConfig.deviceTypeIndexMonoOTSThermal640;
                                break;

                        }
                    }

                    if (model.equals("BINOX4T") || model.equals("binoxt")) {
                        switch (AppConfig.settingsData.getThermalVision().getSensorType()) {
                            case 384:
                                deviceTypeLabels = getArrayRes(R.array.settingsDeviceTypeBinoThermal384_Obsidian4, R.array.settingsDeviceTypeBinoThermal384_Obsidian2);
                                deviceTypes = AppConfig.deviceTypeIndexBinoThermal384;
                                break;

                            case 640:
                                deviceTypeLabels = getArrayRes(R.array.settingsDeviceTypeBinoThermal640_Obsidian4, R.array.settingsDeviceTypeBinoThermal640_Obsidian2);
                                // The 640 binocular table is deviceType4IndexBinoThermal640, the
                                // same table the mil-dot branch above compares against.
                                deviceTypes = AppConfig.deviceType4IndexBinoThermal640;

                                break;
                        }
                    }
                }
                // Night-vision models are matched outside the thermal null check, so they get a
                // device-type table even without thermal data.
                if (model.equals("XSIGHT") || model.equals("xsight2") || model.equals("xsight2 BLE")) {
                    deviceTypeLabels = getArrayRes(R.array.settingsDeviceTypeMonoNight_Obsidian4, R.array.settingsDeviceTypeMonoNight_Obsidian2);
                    deviceTypes = AppConfig.deviceType4IndexMonoNight;
                }

                if (model.equals("BINOX4K") || model.equals("binox")) {
                    deviceTypeLabels = getArrayRes(R.array.settingsDeviceTypeBinoNight_Obsidian4, R.array.settingsDeviceTypeBinoNight_Obsidian2);
                    deviceTypes = AppConfig.deviceTypeIndexBinoNight;
                }

                // The lens-mode strings become the row's parameters, deviceTypeLabels gives its
                // labels, and the current lens mode selects the shown value.
                if (deviceTypes != null) {
                    Log.e("111", "********************************************** 99 :" + AppConfig.settingsData.getSettings().getNewLensMode());
                    Log.e("222", "********************************************** 99 :" + new ArrayList<>(Arrays.asList(deviceTypes)) );
                    Log.e("333", "********************************************** 99 :" + model );
                    deviceType.setVisionMode(visible)
                            .setItemTitle(settingsItems[5]).setItemType(ItemStates.ItemType.EMPTY)
                            .setIconImage(R.drawable.ico_settings_device_type)
                            .setParams(new ArrayList<>(Arrays.asList(deviceTypes)))
                            .setButtonValue(getArrayValue(deviceTypeLabels), AppConfig.settingsData.getSettings().getNewLensMode())
                            .setMsgId(MessageID.AMBA_SETTINGS_LENS_MODE);
                }
                // Reads the state of the shared deviceType instance whether or not it was filled
                // above.
                Log.e(NetworkUtil.TAG, "********************************************** 99 :" + deviceType.getOnState() + " / " + ObsidianModel.getInstance().getModel());
                menuItems.add(deviceType);
                Log.e(NetworkUtil.TAG, "----------------------- Array " + getArrayParams(deviceTypeLabels).toString());
                // toLowerCase needs a non-null lens mode here, even for models that matched no
                // device-type table.
                Log.e(NetworkUtil.TAG, "----------------------- Value " + AppConfig.settingsData.getSettings().getNewLensMode().toLowerCase(Locale.US));

                // The zoom-mode row is added for every model once settings exist.
                menuItems.add(new EntrySubItem().setItemTitle(settingsItems[6]).setVisionMode(visible).setItemType(ItemStates.ItemType.EMPTY).setIconImage(R.drawable.ico_settings_zoom).setParams(getArrayParams(R.array.settingsZoomModeItemsParams))
                        .setButtonValue(getArrayValue(R.array.settingsZoomModeItems), AppConfig.settingsData.getSettings().getZoomMode()).setMsgId(MessageID.AMBA_SETTINGS_ZOOM_MODE));

                // The firmware row shows the disconnect string together with the night-vision
                // firmware version, so getNightVision() must be non-null at this point.
                menuItems.add(new EntrySubItem().setItemTitle(settingsItems[8]).setVisionMode(visible).setItemType(ItemStates.ItemType.EMPTY).setIconImage(R.drawable.ico_settings_firmware).setOffOnTitle(activity.getResources().getString(R.string.deviceDisconnect), AppConfig.settingsData.getNightVision().getFwVersion()));
                // The shared flag is true only when the time format is exactly ON. Any other state
                // clears it on each add().
                AppConfig.is24HourFormat = AppConfig.settingsData.getSettings().getTimeFormat() == ItemStates.OnOffState.ON;
            }
        }
    }

    /**
     * Returns binoxName for BINOX4K and BINOX4T, and xSightName for XSIGHT and THOR4. Any other
     * model gets an empty string, for example an OTS4T title would be blank.
     */
    private String getSettingItemName(String binoxName, String xSightName) {
        String model = ObsidianModel.getInstance().getModel();
        String settingName = "";
        if (model.equals("BINOX4K") || model.equals("BINOX4T")) settingName = binoxName;
        if (model.equals("XSIGHT") || model.equals("THOR4")) settingName = xSightName;
        return settingName;
    }

    /**
     * Only the exact, case-sensitive value "mil" selects the mil intervals. Any other value, such
     * as "MIL" or "moa", selects MOA. Callers check first that the units are non-null.
     */
    private void dataMilMoa() {
        if (AppConfig.settingsData.getSettings().getMilDotUnits().equals("mil")) {
            setMil();
        }
        else {
            setMoa();
        }
    }


    /**
     * The same mil/MOA split as dataMilMoa, but it chooses the ThorOne interval arrays.
     */
    private void dataMilMoaThorOne() {
        if (AppConfig.settingsData.getSettings().getMilDotUnits().equals("mil")) {
            setMilThorOne();
        }
        else {
            setMoaThorOne();
        }
    }



    /**
     * The same mil/MOA split, but it chooses the ThorTwo interval arrays.
     */
    private void dataMilMoaThorTwo() {
        if (AppConfig.settingsData.getSettings().getMilDotUnits().equals("mil")) {
            setMilThorTwo();
        }
        else {
            setMoaThorTwo();
        }
    }

    /**
     * The same resource, settingMilInterval, supplies both the parameter list and the labels. The
     * stored interval selects the shown value.
     */
    private void setMil() {
        if (activity != null) menuItems.add(new EntrySubItem().setItemTitle(getSettingItemName(settingsBinoxMilDotInterval, settingsItems[14])).setVisionMode(visible).setItemType(ItemStates.ItemType.EMPTY)
                .setIconImage(R.drawable.ico_settings_mildot_interval).setParams(getArrayParams(R.array.settingMilInterval))
                .setButtonValue(getArrayValue(R.array.settingMilInterval), AppConfig.settingsData.getSettings().getMilDotInterval()).setMsgId(MessageID.AMBA_SETUP_MIL_DOT_INTERVAL));
    }
    /**
     * Same as setMil, except the MOA interval array supplies both the parameters and the labels.
     */
    private void setMoa() {
        if (activity != null) menuItems.add(new EntrySubItem().setItemTitle(getSettingItemName(settingsBinoxMilDotInterval, settingsItems[14])).setVisionMode(visible).setItemType(ItemStates.ItemType.EMPTY)
                .setIconImage(R.drawable.ico_settings_mildot_interval).setParams(getArrayParams(R.array.settingMoaInterval))
                .setButtonValue(getArrayValue(R.array.settingMoaInterval), AppConfig.settingsData.getSettings().getMilDotInterval()).setMsgId(MessageID.AMBA_SETUP_MIL_DOT_INTERVAL));
    }
    /**
     * Differs from setMil only in using the ThorOne mil interval array. All six interval rows
     * share one message ID.
     */
    private void setMilThorOne() {
        if (activity != null) menuItems.add(new EntrySubItem().setItemTitle(getSettingItemName(settingsBinoxMilDotInterval, settingsItems[14])).setVisionMode(visible).setItemType(ItemStates.ItemType.EMPTY)
                .setIconImage(R.drawable.ico_settings_mildot_interval).setParams(getArrayParams(R.array.settingMilIntervalThorOne))
                .setButtonValue(getArrayValue(R.array.settingMilIntervalThorOne), AppConfig.settingsData.getSettings().getMilDotInterval()).setMsgId(MessageID.AMBA_SETUP_MIL_DOT_INTERVAL));
    }
    /**
     * Uses the ThorOne MOA interval array for both the parameters and the labels.
     */
    private void setMoaThorOne() {
        if (activity != null) menuItems.add(new EntrySubItem().setItemTitle(getSettingItemName(settingsBinoxMilDotInterval, settingsItems[14])).setVisionMode(visible).setItemType(ItemStates.ItemType.EMPTY)
                .setIconImage(R.drawable.ico_settings_mildot_interval).setParams(getArrayParams(R.array.settingMoaIntervalThorOne))
                .setButtonValue(getArrayValue(R.array.settingMoaIntervalThorOne), AppConfig.settingsData.getSettings().getMilDotInterval()).setMsgId(MessageID.AMBA_SETUP_MIL_DOT_INTERVAL));
    }

    /**
     * Uses the ThorTwo mil interval array for both the parameters and the labels.
     */
    private void setMilThorTwo() {
        if (activity != null) menuItems.add(new EntrySubItem().setItemTitle(getSettingItemName(settingsBinoxMilDotInterval, settingsItems[14])).setVisionMode(visible).setItemType(ItemStates.ItemType.EMPTY)
                .setIconImage(R.drawable.ico_settings_mildot_interval).setParams(getArrayParams(R.array.settingMilIntervalThorTwo))
                .setButtonValue(getArrayValue(R.array.settingMilIntervalThorTwo), AppConfig.settingsData.getSettings().getMilDotInterval()).setMsgId(MessageID.AMBA_SETUP_MIL_DOT_INTERVAL));
    }

    /**
     * Uses the ThorTwo MOA interval array for both the parameters and the labels.
     */
    private void setMoaThorTwo() {
        if (activity != null) menuItems.add(new EntrySubItem().setItemTitle(getSettingItemName(settingsBinoxMilDotInterval, settingsItems[14])).setVisionMode(visible).setItemType(ItemStates.ItemType.EMPTY)
                .setIconImage(R.drawable.ico_settings_mildot_interval).setParams(getArrayParams(R.array.settingMoaIntervalThorTwo))
                .setButtonValue(getArrayValue(R.array.settingMoaIntervalThorTwo), AppConfig.settingsData.getSettings().getMilDotInterval()).setMsgId(MessageID.AMBA_SETUP_MIL_DOT_INTERVAL));
    }

    /**
     * Sets the shared flag to whether the current lens mode appears in
     * notSupportRAVByLens_Obsidian2. The device name is taken from the parallel name array at the
     * first matching index. When no entry matches, otsSpotterDeviceName keeps whatever value it
     * held before.
     */
    private void isOtsSpotter(){
        AppConfig.isOtsSpotter = Arrays.asList(AppConfig.notSupportRAVByLens_Obsidian2).contains(AppConfig.settingsData.getSettings().getNewLensMode());

        if (AppConfig.isOtsSpotter){
            int lensIndex = Arrays.asList(AppConfig.notSupportRAVByLens_Obsidian2).indexOf(AppConfig.settingsData.getSettings().getNewLensMode());
            AppConfig.otsSpotterDeviceName = AppConfig.notSupportRAVByLensDeviceName_Obsidian2[lensIndex];
        }
    }
}
