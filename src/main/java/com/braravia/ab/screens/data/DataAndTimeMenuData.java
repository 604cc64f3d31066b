/*
 * Builds the date-and-time rows of the settings list from string-array resources and the current
 * values in AppConfig.settingsData. Three rows show a selectable value and send the clock source,
 * date format and time format messages. Two expandable rows send the date and time picker
 * messages. Nothing is added when the activity is null.
 */
package com.braravia.ab.screens.data;

import androidx.fragment.app.FragmentActivity;

import com.braravia.ab.screens.AppConfig;
import com.braravia.ab.settings.ItemStates;
import com.braravia.ab.settings.item.model.EntrySubItem;
import com.braravia.ab.settings.item.model.Item;
import com.braravia.amba.core.MessageID;
import com.braravia.obsidian4K.R;

import java.util.ArrayList;

public class DataAndTimeMenuData extends DataMenu {
    private final FragmentActivity activity;
    /**
     * Vision mode applied to every row this class adds, as passed in by the caller.
     */
    private final int visible;
    public DataAndTimeMenuData(FragmentActivity activity, int visible) {
        super(activity,visible);
        this.activity = activity;
        this.visible = visible;
    }

    @Override
    public void add(ArrayList<Item> arrayItems) {
        super.add(arrayItems);
        if (activity != null) {
            // Titles are read by index, so the array needs at least five entries. The rows use
            // indexes 0, 1, 3, 2 and 4 in that order, so the list order differs from the array
            // order.
            String[] settingsTitles = activity.getResources().getStringArray(R.array.settingsDateTime);
            // With two ids, getArrayParams and getArrayValue return only the first one, so the
            // clock source row always uses the Obsidian4 arrays. The current clock source from the
            // settings selects the shown value.
            arrayItems.add(new EntrySubItem()
                    .setItemTitle(settingsTitles[0])
                    .setVisionMode(visible)
                    .setItemType(ItemStates.ItemType.EMPTY)
                    .setIconImage(R.drawable.ico_settings_data_time)
                    .setParams(getArrayParams(
                            R.array.settingsDateClockSourceItemsParams_Obsidian4,R.array.settingsDateClockSourceItemsParams_Obsidian2))
                    .setButtonValue(getArrayValue(R.array.settingsDateClockSourceItems_Obsidian4,R.array.settingsDateClockSourceItems_Obsidian2),AppConfig.settingsData.getSettings().getDateClockSource())
                    .setMsgId(MessageID.AMBA_SETTINGS_CLOCK_SOURCE));
            arrayItems.add(new EntrySubItem()
                    .setItemTitle(settingsTitles[1])
                    .setVisionMode(visible)
                    .setItemType(ItemStates.ItemType.EMPTY)
                    .setIconImage(R.drawable.ico_settings_data_time)
                    .setParams(getArrayParams(
                            R.array.settingsDateFormatItemsParams))
                    .setButtonValue(activity.getResources().getStringArray(R.array.settingsDateFormatItems),AppConfig.settingsData.getSettings().getDateFormat())
                    .setMsgId(MessageID.AMBA_SETTINGS_DATE_FORMAT));
            // Unlike the other value rows, the time format row takes its shown value straight from
            // the settings rather than from a label array. Its params come from the item array
            // instead of a separate params array.
            arrayItems.add(new EntrySubItem()
                    .setItemTitle(settingsTitles[3])
                    .setVisionMode(visible)
                    .setItemType(ItemStates.ItemType.EMPTY)
                    .setIconImage(R.drawable.ico_settings_data_time)
                    .setParams(getArrayParams(
                            R.array.settingsTimeFormatItems))
                    .setButtonValue(AppConfig.settingsData.getSettings().getTimeFormatValue())
                    .setMsgId(MessageID.AMBA_SETTINGS_TIME_FORMAT));
            // EXPAND rows carry only a title, icon, vision mode and message id, with no params or
            // current value.
            arrayItems.add(new EntrySubItem()
                    .setItemTitle(settingsTitles[2])
                    .setVisionMode(visible)
                    .setItemType(ItemStates.ItemType.EXPAND)
                    .setIconImage(R.drawable.ico_settings_data_time)
                    .setMsgId(MessageID.APP_DATE_PICKER));
            arrayItems.add(new EntrySubItem()
                    .setItemTitle(settingsTitles[4])
                    .setVisionMode(visible)
                    .setItemType(ItemStates.ItemType.EXPAND)
                    .setIconImage(R.drawable.ico_settings_data_time)
                    .setMsgId(MessageID.APP_TIME_PICKER));
        }
    }

}
