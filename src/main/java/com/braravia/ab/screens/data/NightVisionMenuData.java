/*
 * Adds the night vision section of the settings list, but only when the connected device reports
 * one of five listed model names. Other models get no section at all. Inside the section, a
 * day/night switch and a light sensitivity row appear when night vision settings exist, and the
 * binox models also get an IR LED brightness row. All values come from
 * AppConfig.settingsData.getNightVision().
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

public class NightVisionMenuData extends DataMenu {
    private final FragmentActivity activity;
    private final int visible;

    public NightVisionMenuData(FragmentActivity activity, int visible) {
        super(activity, visible);
        this.activity = activity;
        this.visible = visible;
    }

    @Override
    public void add(ArrayList<Item> arrayItems) {
        super.add(arrayItems);
        if (activity != null) {
            String[] settingsTitles = activity.getResources().getStringArray(R.array.settingsTitles);
            String[] settingsNightVisionItems = activity.getResources().getStringArray(R.array.settingsNightVisionItems);
            // The model check uses exact, case-sensitive equals. For example "Binox" matches none
            // of the names, and no section is added for it.
            String type = ObsidianModel.getInstance().getModel();
            if ((type.equals("xsight2"))
                    || type.equals("xsight2 BLE")
                    || (type.equals("binox"))
                    || (type.equals("XSIGHT")
                    || type.equals("BINOX4K"))) {
                // The header uses settingsTitles[1] and is added even when night vision settings
                // are null, which leaves an empty section.
                arrayItems.add(new SectionItem(settingsTitles[1]).setVisionMode(visible));
                if (AppConfig.settingsData.getNightVision() != null) {
                    // In this SWITCH row the two resource strings label the off and on positions,
                    // and setState gives the current day/night mode.
                    arrayItems.add(new EntrySubItem()
                            .setItemTitle(settingsNightVisionItems[0])
                            .setVisionMode(visible)
                            .setItemType(ItemStates.ItemType.SWITCH)
                            .setIconImage(R.drawable.ico_settings_night_mode)
                            .setOffOnTitle(activity.getResources().getString(R.string.settingsMenuItemDayNightSwitch0), activity.getResources().getString(R.string.settingsMenuItemDayNightSwitch1))
                            .setState(AppConfig.settingsData.getNightVision().getDayNightMode())
                            .setMsgId(MessageID.AMBA_SETTINGS_DAY_NIGHT));
                    // settingsNightVisionItems[1] is not used here: the sensitivity row takes
                    // index 2 and the IR LED row index 3. Of the two array pairs passed, only the
                    // Obsidian4 arrays are used.
                    arrayItems.add(new EntrySubItem()
                            .setItemTitle(settingsNightVisionItems[2])
                            .setVisionMode(visible)
                            .setItemType(ItemStates.ItemType.EMPTY)
                            .setIconImage(R.drawable.ico_settings_sensitivity)
                            .setParams(getArrayParams(
                                    R.array.settingsLightSensetivityItemsParams_Obsidian4,R.array.settingsLightSensetivityItemsParams_Obsidian2))
                            .setButtonValue(getArrayValue(R.array.settingsLightSensetivityItems_Obsidian4,R.array.settingsLightSensetivityItems_Obsidian2), AppConfig.settingsData.getNightVision().getLightAmplification())
                            .setMsgId(MessageID.AMBA_SETTINGS_SENSITIVITY));
                    // Only binox and BINOX4K, a subset of the models that pass the outer check,
                    // get the IR LED brightness row. Its params and labels come from the same
                    // array.
                    if (type.equals("binox") || type.equals("BINOX4K")) {
                        arrayItems.add(new EntrySubItem()
                                .setItemTitle(settingsNightVisionItems[3])
                                .setVisionMode(visible)
                                .setItemType(ItemStates.ItemType.EMPTY)
                                .setIconImage(R.drawable.ico_settings_illuminator)
                                .setParams(getArrayParams(
                                        R.array.displayBinoxIRLEDBrightnessItems))
                                .setButtonValue(getArrayValue(R.array.displayBinoxIRLEDBrightnessItems), AppConfig.settingsData.getNightVision().getIrLedLevel())
                                .setMsgId(MessageID.AMBA_SETTINGS_IR_LED_BRIGHTNES));
                    }
                }
            }
        }
    }
}
