/*
 * Adds two time-lapse rows to the settings menu after the inherited DataMenu rows, filling them
 * from string-array titles and the timed-capture values in AppConfig.settingsData's PhotoVideo
 * settings.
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

public class TimeLapseMenuData extends DataMenu {
    private final FragmentActivity activity;
    private final int visible;
    public TimeLapseMenuData(FragmentActivity activity, int visible) {
        super(activity, visible);
        this.activity = activity;
        this.visible = visible;
    }

    @Override
    public void add(ArrayList<Item> items) {
        super.add(items);
        // Without an activity no titles can be read, so only the inherited rows are added;
        // settingsTitles' counterpart here, settingsTimeLapse, needs at least two entries.
        if (activity != null) {
            String[] names = activity.getResources().getStringArray(R.array.settingsTimeLapse);
            // The shot-count row shows an int value, which PhotoVideo holds at 2 until its
            // settings have been read from a device reply.
            items.add(new EntrySubItem()
                    .setItemTitle(names[0])
                    .setVisionMode(visible)
                    .setItemType(ItemStates.ItemType.EMPTY)
                    .setIconImage(R.drawable.ico_settings_time_lapse)
                    .setButtonValue(AppConfig.settingsData.getPhotoVideo().getTimedNumberOfShots())
                    .setMsgId(MessageID.AMBA_SETTINGS_TIMED_COUNT));
            // The interval row shows timedDelay, also starting at 2, and pairs it with the
            // frame-interval message ID.
            items.add(new EntrySubItem()
                    .setItemTitle(names[1])
                    .setVisionMode(visible)
                    .setItemType(ItemStates.ItemType.EMPTY)
                    .setIconImage(R.drawable.ico_settings_time_lapse)
                    .setButtonValue(AppConfig.settingsData.getPhotoVideo().getTimedDelay())
                    .setMsgId(MessageID.AMBA_SETTINGS_TIME_LAPSE_FRAME_INTERVAL));

        }

    }

}
