/*
 * Fills the sleep-delay menu: the base class adds its items first, then add() appends a sleep
 * on/off switch and a sleep-time choice row, both read from the extended settings in
 * AppConfig.settingsData.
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

public class SleepDelayData extends DataMenu {
    private final FragmentActivity activity;

    public SleepDelayData(FragmentActivity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    public void add(ArrayList<Item> menuData) {
        // Called first so that the base class's items come before the two sleep rows.
        super.add(menuData);
        if (activity != null) {
            String[] titles = activity.getResources().getStringArray(R.array.settingsSleepDelay);
            // Only the exact string "off" gives OFF. Any other value, including "Off", shows the
            // switch as ON.
            menuData.add(new EntrySubItem().setItemTitle(titles[0]).setItemType(ItemStates.ItemType.SWITCH).setIconImage(R.drawable.ico_settings_sleep).setOffOnParams("Off", "On").setState(AppConfig.settingsData.getExtended().getSleepModeValue().equals("off") ? ItemStates.OnOffState.OFF : ItemStates.OnOffState.ON).setMsgId(MessageID.AMBA_SETTINGS_SLEEP_DELAY));
            // Here only the current sleep time is passed to setButtonValue, without a separate
            // label array.
            menuData.add(new EntrySubItem().setItemTitle(titles[1]).setItemType(ItemStates.ItemType.EMPTY).setIconImage(R.drawable.ico_settings_sleep).setParams(getArrayParams(R.array.settingsHibernationTimeItems)).setButtonValue(AppConfig.settingsData.getExtended().getSleepTimeValue()).setMsgId(MessageID.AMBA_SETTINGS_SLEEP_TIME));
        }
    }
}
