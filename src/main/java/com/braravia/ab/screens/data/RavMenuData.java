/*
 * Adds the recoil activated video rows to a settings list. There is a switch between normal and
 * triggered recording, plus the recording time before and after a shot. Every value comes from
 * AppConfig.settingsData.getExtended(). Unlike the other menu builders, it takes no vision mode
 * and sets none on its rows.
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

public class RavMenuData extends DataMenu {
    private final FragmentActivity activity;
    private final boolean deviceInternalMode = false;

    public RavMenuData(FragmentActivity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    public void add(ArrayList<Item> arrayItems) {
        super.add(arrayItems);
        if (activity != null) {
            // Titles are read from indexes 0 to 2, so the array needs at least three entries.
            String[] recoilActivatedVideo = activity.getResources().getStringArray(R.array.settingsRecoilActivatedVideo);
            // The switch labels its positions with the literal strings "norm" and "trig" rather
            // than resources. Its state is the current RAV mode.
            arrayItems.add(new EntrySubItem()
                    .setItemTitle(recoilActivatedVideo[0])
                    .setItemType(ItemStates.ItemType.SWITCH)
                    .setIconImage(R.drawable.ico_settings_smart_trigger)
                    .setOffOnTitle("norm", "trig")
                    .setState(AppConfig.settingsData.getExtended().getRavMode())
                    .setMsgId(MessageID.AMBA_SETTINGS_VIDEO_MODE));
            // The before-shot row gets the Obsidian4k array, since the two-id helpers return the
            // first id. That one array serves as both params and labels.
            arrayItems.add(new EntrySubItem()
                    .setItemTitle(recoilActivatedVideo[1])
                    .setItemType(ItemStates.ItemType.EMPTY)
                    .setIconImage(R.drawable.ico_settings_smart_trigger)
                    .setParams(getArrayParams(
                            R.array.settingsRecoilBeforeItems_Obsidian4k,R.array.settingsRecoilBeforeItems_Obsidian2))
                    .setButtonValue(getArrayValue(R.array.settingsRecoilBeforeItems_Obsidian4k,R.array.settingsRecoilBeforeItems_Obsidian2), AppConfig.settingsData.getExtended().getBeforeShotValue())
                    .setMsgId(MessageID.AMBA_SETTINGS_RECOIL_VIDEO_REC_BEFORE_SHOT));
            // The after-shot row pairs a separate params array with the labels array, and the
            // current after-shot value selects among them.
            arrayItems.add(new EntrySubItem()
                    .setItemTitle(recoilActivatedVideo[2])
                    .setItemType(ItemStates.ItemType.EMPTY)
                    .setIconImage(R.drawable.ico_settings_smart_trigger)
                    .setParams(getArrayParams(
                            R.array.settingsRecoilAfterItemsParams))
                    .setButtonValue(getArrayValue(R.array.settingsRecoilAfterItems), AppConfig.settingsData.getExtended().getAfterShotValue())
                    .setMsgId(MessageID.AMBA_SETTINGS_RECOIL_VIDEO_REC_AFTER_SHOT));
        }
    }

}
