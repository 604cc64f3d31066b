package com.braravia.ab.screens;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.braravia.obsidian4K.R;

import org.junit.Test;

import at.technikum.mti.fancycoverflow.FancyCoverFlow;

public class CarouselTest extends DeviceRun {

    @Test
    public void startScreenShowsTheModelsItemsAndATapSelectsOne() throws Exception {
        launch();
        activity.findViewById(R.id.connect_your_device_button).performClick();
        await(() -> activity.findViewById(R.id.fancyCoverFlow) != null
                && ((FancyCoverFlow) activity.findViewById(R.id.fancyCoverFlow)).getAdapter() != null);
        FancyCoverFlow menu = activity.findViewById(R.id.fancyCoverFlow);
        assertEquals(6, menu.getAdapter().getCount());
        await(() -> menu.getSelectedView() != null);
        assertEquals(activity.getString(R.string.titleSystemMenu), title());

        menu.setSelection(3);
        await(() -> true);
        assertEquals(activity.getString(R.string.titleReticleStyle), title());
    }

    private String title() {
        return ((TextView) activity.findViewById(R.id.system_menu_title)).getText().toString();
    }
}
