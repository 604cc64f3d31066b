/*
 * Builds the thermal-imaging part of the settings menu. The inherited DataMenu rows are appended
 * first. Then a section header and a run of EntrySubItem rows are added, each filled from
 * string-array resources for its title and from the thermal settings held in
 * AppConfig.settingsData. Rows appear only for five model names reported by ObsidianModel, and two
 * rows differ further for BINOX4T. Every row carries the constructor's vision-mode value and a
 * MessageID.
 */
package com.braravia.ab.screens.data;

import androidx.fragment.app.FragmentActivity;

import com.braravia.ab.screens.AppConfig;
import com.braravia.ab.settings.ItemStates;
import com.braravia.ab.settings.item.model.EntrySubItem;
import com.braravia.ab.settings.item.model.Item;
import com.braravia.ab.settings.item.model.SectionItem;
import com.braravia.amba.core.MessageID;
import com.braravia.amba.network.ObsidianModel;
import com.braravia.obsidian4K.R;

import java.util.ArrayList;

public class ThermalMenuData extends DataMenu {
    private final FragmentActivity activity;
    private final int visible;
    public ThermalMenuData(FragmentActivity activity, int visible) {
        super(activity, visible);
        this.activity = activity;
        this.visible = visible;
    }

    @Override
    public void add(ArrayList<Item> items) {
        // The base rows go in first, so the thermal rows always follow them in the list.
        super.add(items);

        // With no activity there are no resources to read titles from, so only the inherited rows
        // are added.
        if (activity != null) {

            // Titles are taken by position. settingsTitles needs at least one entry,
            // settingsThermalVisionItems at least six (indices 0 to 5) and
            // settingsNightVisionItems at least four, or the indexing below throws
            // ArrayIndexOutOfBoundsException.
            String[] titles = activity.getResources().getStringArray(R.array.settingsTitles);
            String[] names = activity.getResources().getStringArray(R.array.settingsThermalVisionItems);
            String[] nightVisionItems = activity.getResources().getStringArray(R.array.settingsNightVisionItems);

            // The model string decides which rows appear; the comparisons below are exact and
            // case-sensitive, so "Thor" matches neither "THOR4" nor "thor".
            String model = ObsidianModel.getInstance().getModel();

            // Any model outside these five gets no thermal section at all, not even the header.
            boolean isThermalModel = model.equals("THOR4") || model.equals("BINOX4T") || model.equals("OTS4T") || model.equals("thor") || model.equals("binoxt");
            if (isThermalModel) {
                // The header is added before the thermal-settings null check, so a listed model
                // with no thermal data yet shows a header with no rows under it.
                items.add(new SectionItem(titles[0]).setVisionMode(visible));

                // Every row below reads its current value from this object, so they are all
                // skipped together when it is null.
                if(AppConfig.settingsData.getThermalVision() != null){
                    // Contrast row: the params, the displayed values and the message ID each come
                    // from an inherited helper given two resource alternatives, with the current
                    // contrast as the selected value.
                    items.add(new EntrySubItem()
                            .setItemTitle(names[0])
                            .setVisionMode(visible)
                            .setItemType(ItemStates.ItemType.EMPTY)
                            .setIconImage(R.drawable.ico_settings_contrast)
                            .setParams(getArrayParams(R.array.settingsThermalContrastItemsParams_Obsidian4, R.array.settingsThermalContrastItemsParams_Obsidian2))
                            .setButtonValue(getArrayValue(R.array.settingsThermalContrastItems_Obsidian4, R.array.settingsThermalContrastItems_Obsidian2), AppConfig.settingsData.getThermalVision().getContrast())
                            .setMsgId(getArrayRes(MessageID.AMBA_SETTINGS_THERMAL_CONTRAST, MessageID.AMBA_SETTINGS_THERMAL_CONTRAST_OBSIDIAN2)));

                    // Sensitivity gets params and values from resource pairs as contrast does, but
                    // its message ID is a single fixed one.
                    items.add(new EntrySubItem()
                            .setItemTitle(names[1])
                            .setVisionMode(visible)
                            .setItemType(ItemStates.ItemType.EMPTY)
                            .setIconImage(R.drawable.ico_settings_sensetivity)
                            .setParams(getArrayParams(R.array.settingsThermalSensitivity_Obsidian4,R.array.settingsThermalSensitivityParams_Obsidian2))
                            .setButtonValue(getArrayValue(R.array.settingsThermalSensitivity_Obsidian4, R.array.settingsThermalSensitivity_Obsidian2), AppConfig.settingsData.getThermalVision().getSensitivity())
                            .setMsgId(MessageID.AMBA_SETUP_THERMAL_SENSITIVITY));

                    // Metering uses the single-resource helper overloads, so it has one params
                    // array and one values array.
                    items.add(new EntrySubItem()
                            .setItemTitle(names[2])
                            .setVisionMode(visible)
                            .setItemType(ItemStates.ItemType.EMPTY)
                            .setIconImage(R.drawable.ico_settings_metering_mode)
                            .setParams(getArrayParams(R.array.settingsThermalMeteringModeParams))
                            .setButtonValue(getArrayValue(R.array.settingsThermalMeteringMode), AppConfig.settingsData.getThermalVision().getMetering())
                            .setMsgId(MessageID.AMBA_SETUP_THERMAL_METERING));

                    // NUC mode is a SWITCH row, so it takes an on/off state instead of params and
                    // a button value.
                    items.add(new EntrySubItem()
                            .setItemTitle(names[3])
                            .setVisionMode(visible)
                            .setItemType(ItemStates.ItemType.SWITCH)
                            .setIconImage(R.drawable.ico_settings_button_nuc)
                            .setState(AppConfig.settingsData.getThermalVision().getNucMode())
                            .setMsgId(MessageID.AMBA_SETUP_THERMAL_NUC_MODE));

                    // BINOX4T shows the power-button NUC switch under an altered title; its state,
                    // icon and message ID match the else branch.
                    if (model.equals("BINOX4T")) {
                        // replaceAll treats "Power" as a regex with no special characters, so
                        // every literal occurrence is swapped: a title "Power NUC" becomes "OK
                        // NUC", and a title without "Power" stays unchanged.
                        String names4 = names[4].replaceAll("Power", "OK");
                        items.add(new EntrySubItem()
                                .setItemTitle(names4)
                                .setVisionMode(visible)
                                .setItemType(ItemStates.ItemType.SWITCH)
                                .setIconImage(R.drawable.ico_settings_nuc)
                                .setState(AppConfig.settingsData.getThermalVision().getPowerButtonNuc())
                                .setMsgId(MessageID.AMBA_SETTINGS_THERMAL_NUC));
                    } else {
                        items.add(new EntrySubItem()
                                .setItemTitle(names[4])
                                .setVisionMode(visible)
                                .setItemType(ItemStates.ItemType.SWITCH)
                                .setIconImage(R.drawable.ico_settings_nuc)
                                .setState(AppConfig.settingsData.getThermalVision().getPowerButtonNuc())
                                .setMsgId(MessageID.AMBA_SETTINGS_THERMAL_NUC));
                    }
                    // Palette takes its params from a resource pair but its displayed values from
                    // one array, so the value list is the same whichever alternative is chosen.
                    items.add(new EntrySubItem()
                            .setItemTitle(names[5])
                            .setVisionMode(visible)
                            .setItemType(ItemStates.ItemType.EMPTY)
                            .setIconImage(R.drawable.ico_settings_palettes)
                            .setParams(getArrayParams(R.array.settingsThermalColorPalettesParams_Obsidian4, R.array.settingsThermalColorPalettesParams_Obsidian2))
                            .setButtonValue(getArrayValue(R.array.settingsThermalColorPalettes), AppConfig.settingsData.getThermalVision().getPalette())
                            .setMsgId(MessageID.AMBA_SETTINGS_THERMAL_PALETTE));

                    // Only BINOX4T adds the IR LED brightness row. It reads the night-vision
                    // settings instead of the thermal ones and uses
                    // displayBinoxIRLEDBrightnessItems for both params and values.
                    if (model.equals("BINOX4T")) {
                        items.add(new EntrySubItem()
                                .setItemTitle(nightVisionItems[3])
                                .setVisionMode(visible)
                                .setItemType(ItemStates.ItemType.EMPTY)
                                .setIconImage(R.drawable.ico_settings_illuminator)
                                .setParams(getArrayParams(R.array.displayBinoxIRLEDBrightnessItems))
                                .setButtonValue(getArrayValue(R.array.displayBinoxIRLEDBrightnessItems), AppConfig.settingsData.getNightVision().getIrLedLevel())
                                .setMsgId(MessageID.AMBA_SETTINGS_IR_LED_BRIGHTNES));
                    }
                }
            }

        }
    }

}
