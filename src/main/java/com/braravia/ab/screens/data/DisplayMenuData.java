/*
 * Adds the display section of the settings list: a section header, then brightness, widgets,
 * language and sleep delay rows. Each value row pairs a params list with its shown labels and the
 * current value from AppConfig.settingsData. Each row also carries the message id sent when it
 * changes. Only the header appears when display settings are null, and the widgets row also needs
 * photo/video settings.
 */
package com.braravia.ab.screens.data;

import androidx.fragment.app.FragmentActivity;

import com.braravia.ab.screens.AppConfig;
import com.braravia.ab.settings.ItemStates;
import com.braravia.ab.settings.item.model.EntrySubItem;
import com.braravia.ab.settings.item.model.Item;
import com.braravia.ab.settings.item.model.SectionItem;
import com.braravia.amba.core.MessageID;
import com.braravia.obsidian4K.R;

import java.util.ArrayList;

public class DisplayMenuData extends DataMenu {
    private final FragmentActivity activity;
    private final int visible;

    public DisplayMenuData(FragmentActivity activity, int visible) {
        super(activity, visible);
        this.activity = activity;
        this.visible = visible;
    }


    @Override
    public void add(ArrayList<Item> arrayItems) {
        super.add(arrayItems);
        if (activity != null) {
            // Index use is settingsTitles[2], settingsDisplayItems[0] to [2] and settingsSetup[0].
            // An array shorter than that throws ArrayIndexOutOfBoundsException.
            String[] settingsTitles = activity.getResources().getStringArray(R.array.settingsTitles);
            String[] settingsDisplayItems = activity.getResources().getStringArray(R.array.settingsDisplayItems);
            String[] settingsLanguageItems = activity.getResources().getStringArray(R.array.settingsSetup);
            // The header is added even when display settings are null, and the section then has no
            // rows under it.
            arrayItems.add(new SectionItem(settingsTitles[2]).setVisionMode(visible));
            if (AppConfig.settingsData.getDisplay() != null) {
                // Brightness uses one array for both params and labels, so each offered value is
                // also its shown text. The current brightness level selects among them.
                arrayItems.add(new EntrySubItem()
                        .setItemTitle(settingsDisplayItems[0])
                        .setVisionMode(visible)
                        .setItemType(ItemStates.ItemType.EMPTY)
                        .setIconImage(R.drawable.ico_settings_screen_brightness)
                        .setParams(getArrayParams(
                                R.array.settingsBrightnessItems))
                        .setButtonValue(activity.getResources().getStringArray(R.array.settingsBrightnessItems), AppConfig.settingsData.getDisplay().getBrightnessLevel())
                        .setMsgId(MessageID.AMBA_SETTINGS_BRIGHT));

                // The widgets entry reads photo/video data, so it is added only when that data exists.
                if (AppConfig.settingsData.getPhotoVideo() != null)
                    arrayItems.add(new EntrySubItem()
                            .setItemTitle(settingsDisplayItems[1])
                            .setVisionMode(visible)
                            .setItemType(ItemStates.ItemType.EMPTY)
                            .setIconImage(R.drawable.ico_settings_display_widgets)
                            .setParams(getArrayParams(
                                    R.array.settingsDisplayWidgetsParams))
                            .setButtonValue(activity.getResources().getStringArray(R.array.settingsDisplayWidgets), AppConfig.settingsData.getPhotoVideo().getWidgetsMode())
                            .setMsgId(MessageID.AMBA_SETTINGS_DISPLAY_WIDGETS));
                // Language passes both the Obsidian4 and Obsidian2 arrays, but the helpers return
                // the first, so the Obsidian4 lists are used. The shown value is selected by the
                // language from the general settings.
                arrayItems.add(new EntrySubItem()
                        .setItemTitle(settingsLanguageItems[0])
                        .setVisionMode(visible)
                        .setItemType(ItemStates.ItemType.EMPTY)
                        .setIconImage(R.drawable.ico_settings_language)
                        .setParams(getArrayParams(
                                R.array.settingsLanguageItemsParams_Obsidian4,R.array.settingsLanguageItemsParams_Obsidian2))
                        .setButtonValue(getArrayValue(R.array.settingsLanguageItems_Obsidian4,R.array.settingsLanguageItems_Obsidian2), AppConfig.settingsData.getSettings().getLanguage())
                        .setMsgId(MessageID.AMBA_SETTINGS_LANGUAGE));
                // Sleep delay is an EXPAND row with no params or current value, only its message
                // id.
                arrayItems.add(new EntrySubItem()
                        .setItemTitle(settingsDisplayItems[2])
                        .setVisionMode(visible)
                        .setItemType(ItemStates.ItemType.EXPAND)
                        .setIconImage(R.drawable.ico_settings_sleep)
                        .setMsgId(MessageID.AMBA_SETTINGS_SLEEP_DELAY));
            }
        }
    }

}
