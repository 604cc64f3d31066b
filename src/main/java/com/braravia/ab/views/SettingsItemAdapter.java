/*
 * Builds the rows of a device settings list and turns taps, switch flips and text edits into
 * commands sent to a connected device. getView inflates a layout per row type and wires listeners.
 * A tap on a value row loads a choice array into the shared choices field, then opens a
 * single-choice dialog whose pick goes out through sendMenuParameter. Over WiFi, each action first
 * runs an AMBA_STATUS_SD_CARD socket round trip and only goes ahead when the reply carries that
 * id. Over BLE it runs at once. The two connection flags are read once in the constructor, so the
 * adapter has to be rebuilt to see a later change.
 */
package com.braravia.ab.views;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.braravia.ab.screens.AppConfig;
import com.braravia.ab.screens.DeviceScanActivity;
import com.braravia.ab.screens.FragSystemDateTime;
import com.braravia.ab.screens.FragSystemRecoilActivatedVideo;
import com.braravia.ab.screens.FragSystemSleepDelay;
import com.braravia.ab.screens.FragSystemTimeLapse;
import com.braravia.ab.screens.FragSystemWiFi;
import com.braravia.ab.settings.ItemStates;
import com.braravia.ab.settings.item.model.EntryItem;
import com.braravia.ab.settings.item.model.EntrySubItem;
import com.braravia.ab.settings.item.model.Item;
import com.braravia.ab.settings.item.model.SectionItem;
import com.braravia.amba.core.MessageID;
import com.braravia.amba.core.SocketCore;
import com.braravia.amba.network.BleWifiSocketTask;
import com.braravia.amba.network.DeviceNetwork;
import com.braravia.amba.network.ObsidianModel;
import com.braravia.obsidian4K.R;
import com.garletra.utils.ALog;
import com.garletra.wifi.network.NetworkUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ListIterator;

/**
 * List adapter over Item rows: section headers, top-level entries and sub items. The sub items
 * carry a message id that decides what a tap or switch sends.
 */
public class SettingsItemAdapter extends ArrayAdapter<Item> implements SettingsAdapterEventInterface {

	/**
	 * Host activity, used for resources, dialogs, fragment transactions and starting settings
	 * screens.
	 */
	private final FragmentActivity parentContext;
	/**
	 * The same list handed to the ArrayAdapter superclass, so getView reads the rows the adapter
	 * holds by position.
	 */
	private final ArrayList<Item> items;
	private final LayoutInflater inflater;
	/**
	 * Captured once at construction; every WiFi-gated path below uses this snapshot, not the live
	 * connection state.
	 */
	private final boolean isConnectedWiFi;
	/**
	 * Also a snapshot. When both this and isConnectedWiFi are true, most actions run once through
	 * each path.
	 */
	private final boolean isConnectedBle;
	/**
	 * Model name matched case-sensitively against literals such as "THOR4" and "thor", so each
	 * spelling selects its own branch.
	 */
	private final String atnModel;
	/**
	 * Passed to the ALog.i calls that take a flag, so those traces stay silent while this is
	 * false.
	 */
	private final boolean debug = false;
	/**
	 * This is shared by every row and set by the switch in the tap handler. An id with no case,
	 * or a 2324 model and lens combination that matches no branch, leaves it null.
	 */
	private CharSequence[] choices;

	/**
	 * Prompt shown by checkMobileDataDialog when mobile data is on, before the system data
	 * settings are opened.
	 */
	private final CustomDialog boxMobile;
	/**
	 * Prompt shown by checkWiFiDataDialog when WiFi data is on, before the system WiFi settings
	 * are opened.
	 */
	private final CustomDialog boxWiFi;

	private SettingsAdapterEvent event;
	private final static String TAG = ".SettingEntryItemAdapt";

	/**
	 * Builds both prompt dialogs once, up front. The getters and check methods reuse the same
	 * instances on every call.
	 */
	public SettingsItemAdapter(FragmentActivity context, ArrayList<Item> items) {
		super(context, 0, items);
		parentContext = context;
		this.items = items;
		this.inflater = (LayoutInflater) parentContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.isConnectedWiFi = ObsidianModel.getInstance().toWiFiConnected();
        this.isConnectedBle = ObsidianModel.getInstance().isBLEConnected();
        this.atnModel = ObsidianModel.getInstance().getModel();
        this.boxMobile = new CustomDialog(context, context.getResources().getString(R.string.custom_dialog_message7));
		this.boxWiFi = new CustomDialog(context, context.getResources().getString(R.string.custom_dialog_message8));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (parentContext != null) {
			View v = convertView;
			final Item i = items.get(position);

			v = inflater.inflate(R.layout.settings_menu_item_title, null);

			if (i != null) {
				if (i.isSection()) {
					SectionItem si = (SectionItem)i;
					// Vision mode 8 hides the header, matching the GONE case used for sub items
					// below.
					if(si.getVisionMode() == 8){
						v.setVisibility(View.GONE);
					} else {
						v.setVisibility(View.VISIBLE);
						// Headers get no click handlers and no long-click, so tapping a section
						// does nothing.
						v.setOnClickListener(null);
						v.setOnLongClickListener(null);
						v.setLongClickable(false);
						final TextView sectionView = v.findViewById(R.id.menuItemTitleText);
						sectionView.setText(si.getTitle());
					}
				} else if (!i.isSubMenu()) {
					EntryItem ei = (EntryItem) i;
					// Swaps the title view for the layout of this entry's type. Top-level rows
					// read their title from menuItemText, not menuSubItemText.
					v = getTypedItemView(v, i.isSubMenu(), ei.getItemType());

					TextView titleView = v.findViewById(R.id.menuItemText);
					

					if (ei.getItemType() == ItemStates.ItemType.EXPAND) {
						final ImageView expandButton = v.findViewById(R.id.menuItemExpand);
						// The expand icon of a top-level EXPAND row always sends AMBA_FORMAT,
						// whatever the row is, so it ends in the format confirmation in sendParam.
						expandButton.setOnClickListener(v1 -> sendMenuParameter(MessageID.AMBA_FORMAT));
					}
					
					if (titleView != null){
						titleView.setText(ei.getTitle());
					}
				} else {
					EntrySubItem esi = (EntrySubItem) i;
					v = getTypedItemView(v, i.isSubMenu(), esi.getItemType());

					LinearLayout sl = v.findViewById(R.id.settingsItem);

					TextView titleView = v.findViewById(R.id.menuSubItemText);
					TextView valueView = v.findViewById(R.id.menuSubItemValueText);
					ImageView itemIconView = v.findViewById(R.id.menuSubItemIcon);

					// An icon id of 0 means no icon, and the layout's own image stays.
					if( esi.getItemIconId() != 0 ){
						itemIconView.setImageResource( esi.getItemIconId() );
					}

					if (esi.getItemType() == ItemStates.ItemType.SWITCH) {
						final SwitchCompat switchItem = v.findViewById(R.id.menuSubItemSwitch);
						// The checked state is set before the listener is attached, so restoring
						// the row's state sends nothing to the device.
						switchItem.setChecked( esi.getOnOffState() == ItemStates.OnOffState.ON );
						if (esi.getOnState() != null) {
							switchItem.setTextOn(esi.getOnState());
							switchItem.setTextOff(esi.getOffState());
						} else {
							switchItem.setTextOn(parentContext.getResources().getString(R.string.settingsSubmenuItemSwitchOn));
							switchItem.setTextOff(parentContext.getResources().getString(R.string.settingsSubmenuItemSwitchOff));
						}
						
						switchItem.setOnCheckedChangeListener((buttonView, isChecked) -> switchChecked(esi, buttonView, isChecked));
						// Only vision mode 0 leaves the switch usable. Modes 2 and 8 also disable
						// or hide the whole row further down.
						switchItem.setEnabled(esi.getVisionMode() == 0);
					}

					if (esi.getItemType() == ItemStates.ItemType.EDIT) {
						final LinearLayout sbtn = v.findViewById(R.id.menuItemButton);
						sbtn.setOnClickListener(v1 -> {
							// Quotes are removed and spaces become underscores. For example, "Cam
							// 42" becomes "Cam_42", and the first underscore gives prefix 4. With
							// no underscore, indexOf returns -1 and prefix is 0.
							String str = esi.getOnState().replaceAll("\"", "").replaceAll(" ", "_");
							String title = esi.getTitle();
							int prefix = str.indexOf("_") + 1;

							ALog.w(TAG, "prefix " + prefix + ", str: " + str);

							if (esi.getMsgId() == MessageID.AMBA_SETTINGS_WIFI_SSID) {
								// Only the part after the first underscore is offered for editing
								// ("42" in the example). showInputDialog puts the "Cam_" head back
								// before sending.
								str = str.substring(prefix);
								// The title starts with the underscored full name, so
								// showInputDialog can find the same prefix in it again.
								title  = esi.getOnState().replaceAll("\"", "").replaceAll(" ", "_") + " " +
										parentContext.getResources().getString(R.string.custom_dialog_wifi_edit_password_title);
								showInputDialog( title, str, esi.getMsgId());
							}
							if (esi.getMsgId() == MessageID.AMBA_SETTINGS_WIFI_PASSWORD) {
								// Tells the user the 8 to 20 character range up front. The dialog
								// opens empty, so the current password is never shown.
								Toast.makeText(parentContext,
										parentContext.getResources().getString(R.string.wifi_password_length_one) +
												" " + 8 + " .. " + 20 + " " +
												parentContext.getResources().getString(R.string.wifi_password_length_two)
												, Toast.LENGTH_LONG).show();
								showInputDialog( title, "", esi.getMsgId());
							}
						});
					}
					
					if (esi.getItemType() == ItemStates.ItemType.EMPTY) {
						final LinearLayout sbtn = v.findViewById(R.id.menuItemButton);

                        // Rewrites the stored value at bind time, e.g. "Auto_Off" becomes "Auto
                        // Off". The lookups on tap then compare the spaced form against the choice
                        // arrays.
                        esi.setOnState(esi.getOnState().replaceAll("_", " "));

						sbtn.setOnClickListener(v12 -> {
							// unknown ids load no choices
							choices = null;
							// Picks the choice array for this id. Choices is cleared first, so an
							// id with no case, or a branch that matches nothing, reaches the null
							// handling below.
							switch (esi.getMsgId()) {
								case MessageID.AMBA_SETTINGS_THERMAL_PALETTE:
									choices = parentContext.getResources().getStringArray(R.array.settingsThermalColorPalettes);
									break;
								case MessageID.AMBA_SETTINGS_BRIGHT:
									choices = parentContext.getResources().getStringArray(R.array.settingsBrightnessItems);
									break;
								case MessageID.AMBA_SETTINGS_SENSITIVITY:
									choices = parentContext.getResources().getStringArray(R.array.settingsLightSensetivityItems_Obsidian4);
									break;
	
								case MessageID.AMBA_SETTINGS_ZOOM_MODE:
									choices = parentContext.getResources().getStringArray(R.array.settingsZoomModeItems);
									break;
								case MessageID.AMBA_SETTINGS_DISPLAY_WIDGETS:
									choices = parentContext.getResources().getStringArray(R.array.settingsDisplayWidgets);
									break;
	
								case MessageID.AMBA_SETTINGS_TIME_FORMAT:
									choices = parentContext.getResources().getStringArray(R.array.settingsTimeFormatItems);
									break;
								case MessageID.AMBA_SETTINGS_DATE_FORMAT:
									choices = parentContext.getResources().getStringArray(R.array.settingsDateFormatItems);
									break;
								case MessageID.AMBA_SETTINGS_TIME_ZONE:
									choices = parentContext.getResources().getStringArray(R.array.settingsTimeZoneItems);
									break;
	
								case MessageID.AMBA_SETTINGS_UNITS:
									choices = parentContext.getResources().getStringArray(R.array.settingsUnits);
									break;
	
								case MessageID.AMBA_SETTINGS_THERMAL_CONTRAST:
									choices = parentContext.getResources().getStringArray(R.array.settingsThermalContrastItems_Obsidian4);
									break;
								case MessageID.AMBA_SETTINGS_THERMAL_CONTRAST_OBSIDIAN2:
									choices = parentContext.getResources().getStringArray(R.array.settingsThermalContrastItems_Obsidian2);
									break;
								case MessageID.AMBA_SETTINGS_THERMAL_EXPOSURE:
									choices = parentContext.getResources().getStringArray(R.array.settingsThermalExposureItems);
									break;
								case MessageID.AMBA_SETTINGS_THERMAL_PROFILES:
									choices = parentContext.getResources().getStringArray(R.array.settingsThermalProfilesItems);
									break;
								case MessageID.AMBA_SETUP_THERMAL_METERING:
									choices = parentContext.getResources().getStringArray(R.array.settingsThermalMeteringMode);
									break;
	
								case MessageID.AMBA_SETUP_LRF_PREVIEW:
									choices = parentContext.getResources().getStringArray(R.array.settingLrfPreviewItems);
									break;
	
	
								case MessageID.AMBA_SETTINGS_IR_LED_BRIGHTNES:
									choices = parentContext.getResources().getStringArray(R.array.displayBinoxIRLEDBrightnessItems);
									break;
								case MessageID.AMBA_SETTINGS_SLEEP_TIME:
									choices = parentContext.getResources().getStringArray(R.array.settingsHibernationTimeItems);
									break;
	
								case MessageID.AMBA_SETUP_REMOTE_KB_POSITION:
									choices = parentContext.getResources().getStringArray(R.array.settingsRemoteKbPosition);
									break;
	
								case MessageID.AMBA_SETUP_THERMAL_SENSITIVITY:
									choices = parentContext.getResources().getStringArray(R.array.settingsThermalSensitivity_Obsidian4);
									break;
	
								case MessageID.AMBA_SETTINGS_TIMED_COUNT:
									choices = parentContext.getResources().getStringArray(R.array.settingsTimedShotsItems);
									break;
	
								case MessageID.AMBA_SETTINGS_PHOTO_MODE:
									// One message id serves two rows, and the icon tells them
									// apart: the photo-mode row gets mode names, and any other row
									// gets burst counts.
									if (esi.getItemIconId() == R.drawable.ico_settings_photo_mode) {
										choices = parentContext.getResources().getStringArray(R.array.settingsPhotoMode);
									} else {
										choices = parentContext.getResources().getStringArray(R.array.settingsPhotosInBurst);
									}
									break;
	
								case MessageID.AMBA_SETTINGS_TIME_LAPSE_FRAME_INTERVAL:
									choices = parentContext.getResources().getStringArray(R.array.settingsBinoxTimedDelayItems);
									break;
								case MessageID.AMBA_SETUP_BINOX_BROADCAST_LRF:
									choices = parentContext.getResources().getStringArray(R.array.settingsBinoxBroadcast);
									break;
	
								case MessageID.AMBA_SETTINGS_LANGUAGE:
									choices = parentContext.getResources().getStringArray(R.array.settingsLanguageItems_Obsidian4);
									break;
	
								case MessageID.AMBA_SETTINGS_VIDEO_MODE:
									choices = parentContext.getResources().getStringArray(R.array.settingsVideoMode);
									break;
	
								case MessageID.AMBA_SETTINGS_RECOIL_VIDEO_REC_BEFORE_SHOT:
									choices = parentContext.getResources().getStringArray(R.array.settingsRecoilBeforeItems_Obsidian4k);
									break;
	
								case MessageID.AMBA_SETTINGS_RECOIL_VIDEO_REC_AFTER_SHOT:
									choices = parentContext.getResources().getStringArray(R.array.settingsRecoilAfterItems);
									break;
	
								case MessageID.AMBA_SETTINGS_VIDEO_QUALITY:
									choices = parentContext.getResources().getStringArray(R.array.settingsResolutionItems_Obsidian4k);
									break;
	
								case MessageID.AMBA_SETTINGS_GREEN_LED:
									choices = parentContext.getResources().getStringArray(R.array.settingsGreenLEDItems);
									break;
	
								case MessageID.AMBA_SETTINGS_CLOCK_SOURCE:
									choices = parentContext.getResources().getStringArray(R.array.settingsDateClockSourceItems_Obsidian4);
									break;
	
								case MessageID.AMBA_SETUP_BINOX_MIL_DOT_STATUS:
									choices = parentContext.getResources().getStringArray(R.array.settingsBinoxMilDotStatus);
									break;
								case MessageID.AMBA_SETUP_MIL_DOT_UNITS:
									choices = parentContext.getResources().getStringArray(R.array.settingMilDotItems);
									break;
								case MessageID.AMBA_SETUP_MIL_DOT_INTERVAL:
									// For these night models, the stored mil-dot units pick the
									// list: "mil" gives mil intervals, and any other value gives
									// MOA.
									if (atnModel.equals("XSIGHT") || atnModel.equals("BINOX4K")) {
										if (AppConfig.settingsData.getSettings().getMilDotUnits().equals("mil")) {
											choices = parentContext.getResources().getStringArray(R.array.settingMilInterval);
										} else {
											choices = parentContext.getResources().getStringArray(R.array.settingMoaInterval);
										}
									}
	
									// For these thermal models, the list depends on sensor width
									// and lens mode. Lens index 0 to 2 uses the ThorOne lists and
									// index 3 the ThorTwo lists. Mono index 4 uses the plain
									// lists, and anything else leaves choices null.
									if (atnModel.equals("THOR4") || atnModel.equals("BINOX4T")) {
										String lensMode = AppConfig.settingsData.getSettings().getNewLensMode();
										int sensorType = AppConfig.settingsData.getThermalVision().getSensorType();
	
										switch (sensorType) {
											case 384:
												if (lensMode.equals(AppConfig.deviceTypeIndexMonoThermal384[0])
														|| lensMode.equals(AppConfig.deviceTypeIndexMonoThermal384[1])
														|| lensMode.equals(AppConfig.deviceTypeIndexMonoThermal384[2])
														|| lensMode.equals(AppConfig.deviceTypeIndexBinoThermal384[0])
														|| lensMode.equals(AppConfig.deviceTypeIndexBinoThermal384[1])
														|| lensMode.equals(AppConfig.deviceTypeIndexBinoThermal384[2])) {
													dataMilMoaThorOne();
												} else if (lensMode.equals(AppConfig.deviceTypeIndexMonoThermal384[3])
														|| lensMode.equals(AppConfig.deviceTypeIndexBinoThermal384[3])) {
													dataMilMoaThorTwo();
												} else if (lensMode.equals(AppConfig.deviceTypeIndexMonoThermal384[4])) {
													dataMilMoa();
												}
												break;
											case 640:
												if (lensMode.equals(AppConfig.deviceTypeIndexMonoThermal640[0])
														|| lensMode.equals(AppConfig.deviceTypeIndexMonoThermal640[1])
														|| lensMode.equals(AppConfig.deviceTypeIndexMonoThermal640[2])
														|| lensMode.equals(AppConfig.deviceType4IndexBinoThermal640[0])
														|| lensMode.equals(AppConfig.deviceType4IndexBinoThermal640[1])
														|| lensMode.equals(AppConfig.deviceType4IndexBinoThermal640[2])) {
													dataMilMoaThorOne();
												} else if (lensMode.equals(AppConfig.deviceTypeIndexMonoThermal640[3])
														|| lensMode.equals(AppConfig.deviceType4IndexBinoThermal640[3])) {
													dataMilMoaThorTwo();
												} else if (lensMode.equals(AppConfig.deviceTypeIndexMonoThermal640[4])) {
													dataMilMoa();
												}
	
												break;
										}
									}
									break;
	
								case MessageID.AMBA_SETTINGS_LENS_MODE:
									// Default list. It stays in place for a thermal model whose
									// sensor is neither 384 nor 640, and for a model named in none
									// of the checks below.
									choices = parentContext.getResources().getStringArray(R.array.settingsDeviceTypeNone);
	
									// Each check compares the model with a different literal, so
									// at most one of these blocks replaces the default.
									if (atnModel.equals("thor")) {
										int sensorType = AppConfig.settingsData.getThermalVision().getSensorType();
										switch (sensorType) {
										case 384:
											choices = parentContext.getResources().getStringArray(R.array.settingsDeviceTypeMonoThermal384_Obsidian2);
											break;
										case 640:
											choices = parentContext.getResources().getStringArray(R.array.settingsDeviceTypeMonoThermal640_Obsidian2);
											break;
										}
									}
									
									if (atnModel.equals("THOR4") || atnModel.equals("OTS4T")) {
										int sensorType = AppConfig.settingsData.getThermalVision().getSensorType();
										switch (sensorType) {
										case 384:
											choices = parentContext.getResources().getStringArray(R.array.settingsDeviceTypeMonoThermal384_Obsidian4);
											break;
										case 640:
											choices = parentContext.getResources().getStringArray(R.array.settingsDeviceTypeMonoThermal640_Obsidian4);
											break;
										}
									}
	
									if (atnModel.equals("binoxt")) {
										int sensorType = AppConfig.settingsData.getThermalVision().getSensorType();
										switch (sensorType) {
										case 384:
											choices = parentContext.getResources().getStringArray(R.array.settingsDeviceTypeBinoThermal384_Obsidian2);
											break;
										case 640:
											choices = parentContext.getResources().getStringArray(R.array.settingsDeviceTypeBinoThermal640_Obsidian2);
											break;
										}
									}
									
									if (atnModel.equals("BINOX4T")) {
										int sensorType = AppConfig.settingsData.getThermalVision().getSensorType();
										switch (sensorType) {
										case 384:
											choices = parentContext.getResources().getStringArray(R.array.settingsDeviceTypeBinoThermal384_Obsidian4);
											break;
										case 640:
											choices = parentContext.getResources().getStringArray(R.array.settingsDeviceTypeBinoThermal640_Obsidian4);
											break;
										}
									}
	
									if (atnModel.equals("xsight2"))
										choices = parentContext.getResources().getStringArray(R.array.settingsDeviceTypeMonoNight_Obsidian2);
									if (atnModel.equals("XSIGHT"))
										choices = parentContext.getResources().getStringArray(R.array.settingsDeviceTypeMonoNight_Obsidian4);
									if (atnModel.equals("binox"))
										choices = parentContext.getResources().getStringArray(R.array.settingsDeviceTypeBinoNight_Obsidian2);
									if (atnModel.equals("BINOX4K"))
										choices = parentContext.getResources().getStringArray(R.array.settingsDeviceTypeBinoNight_Obsidian4);
									break;
							}


							// Rows with message id 0 do nothing when tapped.
							if(esi.getMsgId() != 0) {
								// For these five ids, the stored value is matched as is, so a
								// hyphenated value like "DD-MM-YYYY" still finds its hyphenated
								// choice. The match ignores case.
								if ( choices != null && ( esi.getMsgId() == MessageID.AMBA_SETTINGS_DATE_FORMAT || esi.getMsgId() == MessageID.AMBA_SETTINGS_LENS_MODE ||
										esi.getMsgId() == MessageID.AMBA_SETTINGS_THERMAL_PALETTE || esi.getMsgId() == MessageID.AMBA_SETTINGS_PHOTO_MODE || esi.getMsgId() == MessageID.AMBA_SETTINGS_TIME_ZONE )) {
									// indexOf returns -1 when nothing matches, and the dialog then
									// opens with no item checked.
									int esi_index = listElementToLowerCase(Arrays.asList(choices)).indexOf(esi.getOnState().toLowerCase());
									ALog.i(debug, TAG, "tag1 esi_ index: " + esi_index + ", ESI > " + esi.getOnState().replace("-"," ") );
									selectSingleValueList( esi, choices, esi_index);
								} else if ( choices != null ) {
									// Here hyphens become spaces before the match, so "Auto-Off"
									// is looked up as "auto off".
									int esi_index = listElementToLowerCase(Arrays.asList(choices)).indexOf(esi.getOnState().replace("-"," ").toLowerCase());
									ALog.i(debug, TAG, "tag1 esi_ index: " + esi_index + ", ESI > " + esi.getOnState().replace("-"," ") );
									selectSingleValueList( esi, choices, esi_index);
								} else {
									Log.w(TAG, "cArray is null");
									// With no list to choose from, the id is sent alone, with no
									// parameter.
									sendMenuParameter(esi.getMsgId());
								}
							}
						});
					}
					
					if (esi.getItemType() == ItemStates.ItemType.EXPAND) {
						final ImageView cbtn = v.findViewById(R.id.menuSubItemExpand);
						cbtn.setOnClickListener(v13 -> {

							// Each expand id opens one screen or action. Only the ids listed here
							// do anything, and all of them go through the WiFi probe or the BLE
							// path in their helper.
							if (esi.getMsgId() == MessageID.AMBA_SETTINGS_TIME_LAPSE_FRAME_INTERVAL) {
								// A fragment commit after the activity has saved its state throws
								// IllegalStateException. This catch covers only the synchronous
								// BLE path in redirectFragment.
								try {
									redirectFragment(new FragSystemTimeLapse());
								}
								catch (IllegalStateException e) {
									e.printStackTrace();
								}
							}
							if (esi.getMsgId() == MessageID.AMBA_SETTINGS_SMART_TRIGGER_SCREEN) {
								try {
									redirectFragment(new FragSystemRecoilActivatedVideo());
								} catch (IllegalStateException e) {
									e.printStackTrace();
								}
							}
							if (esi.getMsgId() == MessageID.APP_SETTINGS_WIFI_MENU) {
								try {
									redirectFragment(new FragSystemWiFi());
								} catch (IllegalStateException e) {
									e.printStackTrace();
								}
							}
							if (esi.getMsgId() == MessageID.AMBA_SETTINGS_DATE_SCREEN) {
								try {
									redirectFragment(new FragSystemDateTime());
								}
								catch (IllegalStateException e) {
									e.printStackTrace();
								}
							}
							if (esi.getMsgId() == MessageID.AMBA_SETTINGS_SLEEP_DELAY) {
								try {
									redirectFragment(new FragSystemSleepDelay());
								} catch (IllegalStateException e) {
									e.printStackTrace();
			                    }
							}

							if (esi.getMsgId() == MessageID.APP_TIME_PICKER) {
								ALog.e(TAG, "Time picker");
								redirectFragmentDialog(new TimePickerFragment(), "timePicker");
							}

							if (esi.getMsgId() == MessageID.APP_DATE_PICKER) {
								ALog.e(TAG, "Date picker");
								redirectFragmentDialog(new DatePickerFragment(), "datePicker");
							}

							if (esi.getMsgId() == MessageID.APP_SHOW_SYSTEM_WIFI) {
								ALog.e(TAG, "WiFi system");
								// Opens the system WiFi settings; if mobile data is on, the user
								// is warned first.
								checkMobileDataDialog();
							}

							if (esi.getMsgId() == MessageID.APP_SHOW_SYSTEM_BLUETOOTH) {
								ALog.e(TAG, "BLE system");
								// Starts the device scan screen, or warns first when WiFi data is
								// on.
								checkWiFiDataDialog();
							}

							if (esi.getMsgId() == MessageID.AMBA_FORMAT) {
								sendMenuParameter(MessageID.AMBA_FORMAT);
							}
						});
					}

					if (titleView != null){
						titleView.setText(esi.getTitle());
					}

					if (valueView != null){
						// The SSID keeps its underscores, since the edit handler splits the name
						// at the first underscore. Every other value is shown with spaces.
						if ( esi.getMsgId() != MessageID.AMBA_SETTINGS_WIFI_SSID) {
							esi.setOnState(esi.getOnState().replaceAll("_", " "));
						}
						valueView.setText(esi.getOnState());
					}

					// Vision mode: 0 shows an active row, 2 shows it greyed out and 8 removes it
					// from the layout. Any other value leaves the layout's defaults.
					switch(esi.getVisionMode()){
						case 0:
							sl.setVisibility(View.VISIBLE);
							sl.setEnabled(true);
							break;
						case 2:
							sl.setVisibility(View.VISIBLE);
							sl.setEnabled(false);
							break;
						case 8:
							sl.setVisibility(View.GONE);
							break;
					}

				}
			}

			return v;
		}

		// Reached only when no host activity is set, in which case the recycled view is handed
		// back untouched.
		return convertView;
	}

	/**
	 * Mil or MOA interval list for the mono 384 and 640 sensors at lens index 4. "mil" picks the
	 * mil list, and any other unit string picks MOA.
	 */
	private void dataMilMoa() {
		if (AppConfig.settingsData.getSettings().getMilDotUnits().equals("mil")) {
			choices = parentContext.getResources().getStringArray(R.array.settingMilInterval);
		} else {
			choices = parentContext.getResources().getStringArray(R.array.settingMoaInterval);
		}
	}

	/**
	 * Same units switch, over the lists used for lens indexes 0 to 2.
	 */
	private void dataMilMoaThorOne() {
		if (AppConfig.settingsData.getSettings().getMilDotUnits().equals("mil")) {
			choices = parentContext.getResources().getStringArray(R.array.settingMilIntervalThorOne);
		} else {
			choices = parentContext.getResources().getStringArray(R.array.settingMoaIntervalThorOne);
		}
	}

	/**
	 * Same units switch, over the lists used for lens index 3.
	 */
	private void dataMilMoaThorTwo() {
		if (AppConfig.settingsData.getSettings().getMilDotUnits().equals("mil")) {
			choices = parentContext.getResources().getStringArray(R.array.settingMilIntervalThorTwo);
		} else {
			choices = parentContext.getResources().getStringArray(R.array.settingMoaIntervalThorTwo);
		}
	}

	/**
	 * Sends an id with no value; sendParam then uses the constructor without a parameter.
	 */
	private void sendMenuParameter(int msgId) {
		sendMenuParameter(msgId, null);
	}

	/**
	 * Over WiFi, an AMBA_STATUS_SD_CARD round trip runs before sending, so the send happens in
	 * onPostExecute whatever the reply. Over BLE it sends at once. If both flags are set, the
	 * parameter goes out twice.
	 */
	private void sendMenuParameter(int msgId, String param) {
		if (parentContext != null){
			// Built on every call but shown only for AMBA_FORMAT. Every other id dismisses it at
			// once in sendParam.
			final CustomDialog formatDialog = new CustomDialog(parentContext, parentContext.getResources().getString(R.string.custom_dialog_question3));
	
			try {
				if (isConnectedWiFi) {
					new SocketCore.DeviceNetworkSocketTask(parentContext) {
						@Override
						protected void onPostExecute(String jsonF) {
							// The probe's reply is not checked here, unlike the dialog and
							// fragment helpers below.
							sendParam(formatDialog, msgId, param);
						}
					}.execute(MessageID.AMBA_STATUS_SD_CARD);

				}
				if (isConnectedBle) {
					sendParam(formatDialog, msgId, param);
				}
			} catch (NullPointerException | IllegalArgumentException | IllegalStateException | IndexOutOfBoundsException e ) {
				e.printStackTrace();
			}
		}
	}


	private void sendParam(CustomDialog formatDialog, int msgId, String param ){
		// AMBA_FORMAT needs the user to confirm, and it sends the drive argument "C:" regardless of
		// param. Every other id is sent immediately, with param in lower case.
		if (msgId == MessageID.AMBA_FORMAT) {    //  just for format SD CARD only
			ALog.w(TAG, "Do format of SD CARD");
			ALog.e(TAG, " >> send_menu: msgId " + msgId + ", param " + param);
			ALog.w(TAG, "-- send_menu_connected:" + isConnectedWiFi + ", WiFi: " + isConnectedWiFi + ", BLE: " + isConnectedBle);
			formatDialog.getOkButton().setOnClickListener(v -> {
				// This send passes isConnectedWiFi alone as the boolean, where the other sends
				// pass isConnectedWiFi || isConnectedBle.
				new BleWifiSocketTask(parentContext, isConnectedWiFi, MessageID.AMBA_FORMAT, "C:");
				formatDialog.dismiss();
			});
			formatDialog.show();
		} else {
			formatDialog.dismiss();
			// The value is lower-cased, so a choice label such as "Auto Off" goes out as "auto
			// off".
			if (param == null) new BleWifiSocketTask(parentContext, isConnectedWiFi || isConnectedBle, msgId);
			else new BleWifiSocketTask(parentContext, isConnectedWiFi || isConnectedBle, msgId, param.toLowerCase());
		}
	}

	/**
	 * Picks the layout for a row type. EMPTY and EDIT share the tap layout, and SELECT gives a
	 * radio layout only for top-level rows. For a sub item of an unlisted type, v comes back
	 * unchanged.
	 */
	private View getTypedItemView(View v, boolean subItem, ItemStates.ItemType it){
		switch(it){
		case SWITCH:
			if(!subItem) {
				v = inflater.inflate(R.layout.settings_menu_item_switch, null);
			} else {
				v = inflater.inflate(R.layout.settings_menu_sub_item_switch, null);
			}
			break;
		case SELECT:
			if(!subItem) {
				v = inflater.inflate(R.layout.settings_menu_item_radio, null);
			} else {
				v = null;
			}
			break;
		case EXPAND:
			if(!subItem) {
				v = inflater.inflate(R.layout.settings_menu_item_expand, null);
			} else {
				v = inflater.inflate(R.layout.settings_menu_sub_item_expand, null);
			}
			break;
		case EMPTY:
			v = inflater.inflate(R.layout.settings_menu_sub_item_tap, null);
			break;
		case EDIT:
			v = inflater.inflate(R.layout.settings_menu_sub_item_tap, null);
			break;
		default:
			if(!subItem) v = inflater.inflate(R.layout.settings_menu_sub_item_tap, null);
			break;
		}
		return v;
	}

	/**
	 * Shows the choice dialog with esi_index pre-checked. With no item, it uses the title "No
	 * data" and message id 0.
	 */
	private void selectSingleValueList(  final EntrySubItem esi,  final CharSequence[] cArray, final int esi_index) {
		if (parentContext != null) {
			String title = "No data";
			int msgId = 0;

			if(esi != null){
				title = esi.getTitle();
				msgId = esi.getMsgId();
			}

			final int msg_id = msgId;

			AlertDialog.Builder builder = new AlertDialog.Builder(parentContext)
					.setTitle(title)
					.setSingleChoiceItems(cArray, esi_index, (dialog, which) -> {
						// A pick sends only while a connection flag is set; otherwise the dialog
						// stays open.
						if (isConnectedWiFi || isConnectedBle) {
							try {
                                ALog.w(TAG, which + " - " + cArray[which]);

								if (esi != null) {
									// When the row has its own parameter list, the position of the
									// pick selects the wire value. Otherwise the visible label
									// itself is sent.
									if (esi.getParams() != null) {
										sendMenuParameter(msg_id, esi.getParam(which));
										ALog.w(TAG, which + " p- " + esi.getParam(which));
									} else {
										sendMenuParameter(msg_id, cArray[which].toString());
										ALog.w(TAG, which + " s- " + cArray[which].toString());
									}
								} else {
									sendMenuParameter(msg_id, cArray[which].toString());
                                }
								dialog.dismiss();
							} catch (IndexOutOfBoundsException e) {
								e.printStackTrace();
							}
						}
					})
					.setCancelable(false);
			try {
				if (isConnectedWiFi) {
					new SocketCore.DeviceNetworkSocketTask(parentContext) {
						@Override
						protected void onPostExecute(String jsonF) {
							// A new dialog is built from the shared builder in each path, so with
							// both flags set, two dialogs appear.
							final AlertDialog dialog = builder.create();

							if (DeviceNetwork.getMsgId(jsonF) == MessageID.AMBA_STATUS_SD_CARD) {
								dialog.show();
							} else {
								// The dialog was never shown, so this has no visible effect; a
								// failed probe simply opens nothing.
								dialog.dismiss();
							}
						}
					}.execute(MessageID.AMBA_STATUS_SD_CARD);
				}
				if (isConnectedBle) {
					final AlertDialog dialog = builder.create();
					dialog.show();
				}
			} catch (NullPointerException | IllegalArgumentException | IllegalStateException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Text dialog for the WiFi SSID suffix or password. Apply hands the value to rebootDialog,
	 * which confirms before sending.
	 */
	private void showInputDialog( final String title,  final String text,  final int msgId){
		if (parentContext != null) {
			ALog.w(TAG, "-- send_menu_connected:" + isConnectedWiFi + ", WiFi: " + isConnectedWiFi + ", BLE: " + isConnectedBle);
			final AlertDialog alert = new AlertDialog.Builder(parentContext, R.style.AppCompatAlertDialogStyle)
								.create();
					alert.setTitle(title);

			final EditText text_view = new EditText(parentContext);
			// Only ASCII letters, digits and underscore can be typed, so spaces and quotes never
			// reach the device.
			text_view.setKeyListener(DigitsKeyListener.getInstance("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789_"));
			// The length filter caps typed input at 20 characters, the upper bound of the password
			// check below.
			text_view.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20) });
			text_view.setRawInputType(InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
			text_view.setText(text);
			text_view.setSelection(text_view.getText().length());
			text_view.setTextColor(parentContext.getResources().getColor(R.color.custom_dialog_text_color));
			// With long-click and selection turned off, the edit menu does not appear and nothing
			// can be pasted.
			text_view.setLongClickable(false);
			text_view.setTextIsSelectable(false);
			alert.setView(text_view);

			alert.setButton(DialogInterface.BUTTON_POSITIVE, parentContext.getResources().getString(R.string.custom_message_apply_button_text),
					(dialog, which) -> {
						String data = text_view.getText().toString();
						Log.e(TAG, ">>>>>>>>>>>>>> msg_id: " + msgId);
						if (msgId == MessageID.AMBA_SETTINGS_WIFI_SSID) {
							// Puts back the head that was cut off in getView. With title "Cam_42
							// …", prefix is 4, and typing "7" gives "Cam_7". If the title has no
							// underscore, prefix is 0 and only the typed text is sent.
							int prefix = title.indexOf("_") + 1;
							data = title.substring(0, prefix) + data;
							String question = parentContext.getResources().getString(R.string.custom_dialog_question6);

							rebootDialog(MessageID.AMBA_SETTINGS_WIFI_SSID, data, question);
						}
						if (msgId == MessageID.AMBA_SETTINGS_WIFI_PASSWORD) {
							// Out-of-range passwords only raise a toast; nothing is sent.
							if (data.length() < 8) {
								Log.w(TAG, "The password length is less than 8");
								Toast.makeText(parentContext,
										parentContext.getResources().getString(R.string.wifi_password_length_three) +
												" " + 8 + " " +
												parentContext.getResources().getString(R.string.wifi_password_length_five) +
												" " + data, Toast.LENGTH_LONG).show();
							}
							else if (data.length() > 20){
								Log.w(TAG, "The password length is more than 20");
								Toast.makeText(parentContext,
										parentContext.getResources().getString(R.string.wifi_password_length_four) +
												" " + 20 + " " +
												parentContext.getResources().getString(R.string.wifi_password_length_five) +
												" " + data, Toast.LENGTH_LONG).show();
							}
							else {
								String question = parentContext.getResources().getString(R.string.custom_dialog_question7);
								rebootDialog(MessageID.AMBA_SETTINGS_WIFI_PASSWORD, data, question);
							}
						}
					});

			alert.setButton(DialogInterface.BUTTON_NEGATIVE, parentContext.getResources().getString(R.string.custom_message_cancel_button_text),
					(dialog, which) -> alert.dismiss());


			try {
				if (isConnectedWiFi) {
					new SocketCore.DeviceNetworkSocketTask(parentContext) {
						@Override
						protected void onPostExecute(String jsonF) {

							if (DeviceNetwork.getMsgId(jsonF) == MessageID.AMBA_STATUS_SD_CARD) {
								alert.show();
							} else {
								alert.dismiss();
							}
						}
					}.execute(MessageID.AMBA_STATUS_SD_CARD);
				}
				if (isConnectedBle) {
					alert.show();
				}
			} catch (NullPointerException | IllegalArgumentException | IllegalStateException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Builds a new lower-case list, leaving the choices array in its original case for the dialog.
	 * Each element uses toString and the default locale.
	 */
	private static List<CharSequence> listElementToLowerCase(List<CharSequence> list) {
		final ListIterator<CharSequence> iterator = list.listIterator();
		List<CharSequence> lowerCaseList = new ArrayList<>();

		while (iterator.hasNext()) {
			lowerCaseList.add(iterator.next().toString().toLowerCase());
		}
		return lowerCaseList;
	}

	/**
	 * The confirmation dialog behind SSID and password changes. Its OK sends the new value and
	 * then a reboot command, as two separate tasks.
	 */
	private void rebootDialog(final int msgId,  final String data,  String question ){
		if (parentContext != null) {
			final CustomDialog formatDialog = new CustomDialog(parentContext, question);

			formatDialog.getOkButton().setOnClickListener(v -> {
				new BleWifiSocketTask(parentContext, isConnectedWiFi || isConnectedBle, msgId, data);
				// The new value is sent first, then the reboot. These are two separate tasks, so
				// their delivery order rests on BleWifiSocketTask.
				new BleWifiSocketTask(parentContext, isConnectedWiFi || isConnectedBle, MessageID.AMBA_REBOOT);
				formatDialog.dismiss();
			});

			try {
				if (isConnectedWiFi) {
					new SocketCore.DeviceNetworkSocketTask(parentContext) {
						@Override
						protected void onPostExecute(String jsonF) {
							ALog.w(TAG, "Do you need a reboot?");

							if (DeviceNetwork.getMsgId(jsonF) == MessageID.AMBA_STATUS_SD_CARD) {
								formatDialog.show();
							} else {
								formatDialog.dismiss();
							}
						}
					}.execute(MessageID.AMBA_STATUS_SD_CARD);
				}
				if (isConnectedBle) {
					formatDialog.show();
				}
			} catch (NullPointerException | IllegalArgumentException | IllegalStateException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Over WiFi, the screen opens only when the probe reply carries the SD card status id. Any
	 * other reply does nothing. Over BLE it opens at once.
	 */
	private void redirectFragment(final Fragment frag) {
		try {
			if (isConnectedWiFi) {
				new SocketCore.DeviceNetworkSocketTask(parentContext) {
					@Override
					protected void onPostExecute(String jsonF) {
						if (DeviceNetwork.getMsgId(jsonF) == MessageID.AMBA_STATUS_SD_CARD) {
							getTransaction(frag);
						}
					}
				}.execute(MessageID.AMBA_STATUS_SD_CARD);
			}
			if (isConnectedBle) {
				getTransaction(frag);
			}
		} catch (NullPointerException | IllegalArgumentException | IllegalStateException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Replaces the workflow content frame and adds the step to the back stack, so Back returns to
	 * the settings list.
	 */
	private void getTransaction(Fragment frag) {
		parentContext.getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.workflow_content_frame, frag)
				.addToBackStack(null)
				.commit();
	}

	/**
	 * Shows a dialog fragment under the given tag, using the same probe rule as redirectFragment.
	 */
	private void redirectFragmentDialog(final DialogFragment fragment, final String tag) {
		if (parentContext != null) {
			final FragmentManager fm = parentContext.getSupportFragmentManager();
			try {
				if (isConnectedWiFi) {
					new SocketCore.DeviceNetworkSocketTask(parentContext) {
						@Override
						protected void onPostExecute(String jsonF) {
							if (DeviceNetwork.getMsgId(jsonF) == MessageID.AMBA_STATUS_SD_CARD) {
								fragment.show(fm, tag);
							}
						}
					}.execute(MessageID.AMBA_STATUS_SD_CARD);
				}
				if (isConnectedBle) {
					fragment.show(fm, tag);
				}
			} catch (NullPointerException | IllegalArgumentException | IllegalStateException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Over WiFi, a failed 2181 probe flips the switch back with its listener detached, so the
	 * revert starts no probe of its own.
	 */
	private void switchChecked(final EntrySubItem esi, CompoundButton buttonView, final boolean isChecked){
		final SwitchCompat s = (SwitchCompat) buttonView;
		// The button already holds this state, so setting it again does not fire the listener a
		// second time.
		s.setChecked(isChecked);
		try {
			if (isConnectedWiFi) {
				new SocketCore.DeviceNetworkSocketTask(parentContext) {
					@Override
					protected void onPostExecute(String jsonF) {
						if (DeviceNetwork.getMsgId(jsonF) == MessageID.AMBA_STATUS_SD_CARD) {
							ALog.i(TAG, " switched " + (isChecked ?  s.getTextOn() :s.getTextOff()) );
							// The on or off value is sent only after a matching probe reply. Over
							// BLE it is sent right away, so with both flags set the value goes out
							// twice.
							setSwitch(esi, isChecked);
						} else {
							s.setOnCheckedChangeListener(null);
							s.setChecked(!s.isChecked());
							s.setOnCheckedChangeListener((button, checked) -> switchChecked(esi, button, checked));
						}
					}
				}.execute(MessageID.AMBA_STATUS_SD_CARD);
			}
			if (isConnectedBle) {
				setSwitch(esi, isChecked);
			}
		} catch (NullPointerException | IllegalArgumentException | IllegalStateException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends the row's on or off wire value, lower-cased, through the usual send path.
	 */
	private void setSwitch(final EntrySubItem esi, final boolean isChecked){
        if (isChecked) {
            sendMenuParameter( esi.getMsgId(), esi.getOnParam().toLowerCase());
        } else {
            sendMenuParameter( esi.getMsgId(), esi.getOffParam().toLowerCase());
        }
	}

	@Override
	public void allSettingsAlreadyRead() {
		
	}

	/**
	 * The getters hand out the single instances built in the constructor.
	 */
	public CustomDialog getMobileDialog() {
		return boxMobile;
	}
	public CustomDialog getWiFiDialog() {
		return boxWiFi;
	}


	/**
	 * With mobile data on, the warning dialog's OK opens the data settings. Otherwise the system
	 * WiFi settings open directly.
	 */
	public void checkMobileDataDialog() {
		if (parentContext != null){
			if (NetworkUtil.hasMobileData(parentContext)) {
				Log.d(TAG, "111122222222222222");
				boxMobile.show();
                boxMobile.getOkButton().setOnClickListener(v -> {
                    try {
                        // From Android P on, one device brand named in the code gets the roaming
                        // settings and all others get data usage. Older versions always get
                        // roaming.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                            if (Build.BRAND.equals("HUAWEI")) {
                                Intent intent = new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS);
                                parentContext.startActivity(intent);
                            } else {
                                Intent intent = new Intent(Settings.ACTION_DATA_USAGE_SETTINGS);
                                parentContext.startActivity(intent);
                            }
                        } else {
                            Intent intent = new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS);
                            parentContext.startActivity(intent);
                        }
                    } catch (Exception e) {
                        // If the chosen settings screen cannot start, roaming settings are tried
                        // once. A second failure is only printed.
                        try {
                            Intent intent = new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS);
                            parentContext.startActivity(intent);
                        } catch (Exception ei) {
                            ei.printStackTrace();
                        }
                    }
                });
            } else {
                boxMobile.dismiss();
                parentContext.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
			}
		}
	}

	/**
	 * With WiFi data on, the warning dialog's OK opens the WiFi settings. Otherwise the device
	 * scan screen starts directly.
	 */
	public void checkWiFiDataDialog() {
		if (parentContext != null){
			if (NetworkUtil.hasWiFiData(parentContext)) {
				Log.d(TAG, "33333333333333");
				boxWiFi.show();
				boxWiFi.getOkButton().setOnClickListener(view -> {
					try {
						// Open WiFi settings
						parentContext.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
					} catch (Exception e) {
						e.printStackTrace();
					}
				});
			}
			else {
				boxWiFi.dismiss();
                Intent intent = new Intent(parentContext, DeviceScanActivity.class );
                parentContext.startActivity(intent);
			}
		}
	}
}
