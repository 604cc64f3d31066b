/*
 * Adds the photo and video section of the settings list, with some rows depending on the connected
 * device's model name. When photo/video settings exist, the header is followed by a microphone
 * switch, a video quality row for some models and an SD card format row. A smart trigger row is
 * added for some models unless AppConfig.isOtsSpotter is set.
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

public class PhotoVideoMenuData extends DataMenu {
    private boolean isOtsSpotter;
    private final FragmentActivity activity;
    private final int visible;


    public PhotoVideoMenuData(FragmentActivity activity, int visible) {
        super(activity, visible);
        this.activity = activity;
        this.visible = visible;
    }

    @Override
    public void add(ArrayList<Item> arrayItems) {
        super.add(arrayItems);
        if (activity != null) {
            String[] settingsTitles = activity.getResources().getStringArray(R.array.settingsTitles);
            String[] settingsPhotoVideoItems = activity.getResources().getStringArray(R.array.settingsPhotoVideoItems);
            String type = ObsidianModel.getInstance().getModel();
            // The header uses settingsTitles[3] and is added even when photo/video settings are
            // null.
            arrayItems.add(new SectionItem(settingsTitles[3]).setVisionMode(visible));
            if (AppConfig.settingsData.getPhotoVideo() != null) {
                arrayItems.add(new EntrySubItem()
                        .setItemTitle(settingsPhotoVideoItems[3])
                        .setVisionMode(visible)
                        .setItemType(ItemStates.ItemType.SWITCH)
                        .setIconImage(R.drawable.ico_settings_microphone)
                        .setState(AppConfig.settingsData.getPhotoVideo().getMicrophone())
                        .setMsgId(MessageID.AMBA_SETTINGS_MICROPHONE));
                // Video quality is offered for xsight2, binox, XSIGHT and BINOX4K. Unlike the
                // night vision check, this list lacks "xsight2 BLE", so that model gets no video
                // quality row.
                if ((type.equals("xsight2"))
                        || type.equals("binox")
                        || (type.equals("XSIGHT")
                        || type.equals("BINOX4K"))) {
                    // This row has no params list; its value comes straight from
                    // getVideoQuality().
                    arrayItems.add(new EntrySubItem()
                            .setItemTitle(settingsPhotoVideoItems[5])
                            .setVisionMode(visible)
                            .setItemType(ItemStates.ItemType.EMPTY)
                            .setIconImage(R.drawable.ico_settings_video_quality)
                            .setButtonValue(AppConfig.settingsData.getPhotoVideo().getVideoQuality())
                            .setMsgId(MessageID.AMBA_SETTINGS_VIDEO_QUALITY));
                }
                arrayItems.add(new EntrySubItem()
                        .setItemTitle(settingsPhotoVideoItems[6])
                        .setVisionMode(visible)
                        .setItemType(ItemStates.ItemType.EXPAND)
                        .setIconImage(R.drawable.ico_settings_sd_card)
                        .setMsgId(MessageID.AMBA_FORMAT));

                // Smart trigger needs both a model match (xsight2, thor, XSIGHT or THOR4) and
                // AppConfig.isOtsSpotter being false. For example, a THOR4 in OTS spotter mode
                // gets no smart trigger row.
                if ((type.equals("xsight2")
                        || type.equals("thor")
                        || type.equals("XSIGHT")
                        || type.equals("THOR4")) && (!AppConfig.isOtsSpotter)) {
                    arrayItems.add(new EntrySubItem()
                            .setItemTitle(settingsPhotoVideoItems[4])
                            .setVisionMode(visible)
                            .setItemType(ItemStates.ItemType.EXPAND)
                            .setIconImage(R.drawable.ico_settings_smart_trigger)
                            .setMsgId(MessageID.AMBA_SETTINGS_SMART_TRIGGER_SCREEN));
                }
            }
        }
    }

}
