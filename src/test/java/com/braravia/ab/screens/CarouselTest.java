package com.braravia.ab.screens;

import static org.junit.Assert.assertEquals;

import com.braravia.obsidian4K.R;

import org.junit.Test;

import at.technikum.mti.fancycoverflow.FancyCoverFlow;

public class CarouselTest extends DeviceRun {

    @Test
    public void startScreenShowsTheModelsItemsAndATapSelectsOne() throws Exception {
        launch();
        FancyCoverFlow menu = deviceMenu();
        assertEquals(6, menu.getAdapter().getCount());
        await(() -> menu.getSelectedView() != null);
        assertEquals(activity.getString(R.string.titleSystemMenu), text(R.id.system_menu_title));

        menu.setSelection(3);
        await(() -> true);
        assertEquals(activity.getString(R.string.titleReticleStyle), text(R.id.system_menu_title));
    }
}
