/*
 * Opens the profiles screen and then the current profile, checks the values read from the device,
 * edits them and follows what the app sends in its 2201 and 2204 requests. As the values on screen
 * show, the underscore-separated 2201 payload holds a first field, then the drag function value,
 * ballistic coefficient, bullet weight, initial velocity, sight height and zero range. Edits
 * outside the limits are clamped before they are sent. In standard units, values are converted
 * both for display and back for sending.
 */
package com.braravia.ab.screens;

import static org.junit.Assert.assertEquals;

import androidx.appcompat.app.AlertDialog;

import com.braravia.obsidian4K.R;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The job runs first on the stand-in's own data; the units test then changes the device's units and profile. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ProfileEditorTest extends DeviceRun {

    @Test
    public void editsTheActiveProfileWithinLimitsAndOpensZeroSetup() throws Exception {
        launch();
        openMenu(2, FragProfilesZero.class);
        await(() -> text(R.id.currentProfile).equals(".308 Win"));
        activity.findViewById(R.id.openCurrentProfileButton).performClick();
        await(() -> screen() instanceof FragCurrentProfile && text(R.id.currentProfileBalCoefficientValue).equals("0.5"));
        assertEquals(".308 Win", text(R.id.currentProfileNameValue));
        assertEquals("G1", text(R.id.currentProfileDrugFunctionValue));
        assertEquals("168.0", text(R.id.currentProfileBulletWeightValue));
        assertEquals("800.0", text(R.id.currentProfileInitVelocityValue));
        assertEquals("100.0", text(R.id.currentProfileZeroRangeValue));
        assertEquals("50.0", text(R.id.currentProfileSightHeightValue));

        // 5000 is above the velocity limit, so 3000.0 is sent and shown.
        edit(R.id.currentProfileInitVelocityButton, "5000");
        await(() -> sent(2201, "0_1_0.5_168.0_3000.0_50.0_100.0"));
        assertEquals("3000.0", text(R.id.currentProfileInitVelocityValue));

        activity.findViewById(R.id.currentProfileDragFunctionButton).performClick();
        AlertDialog drag = shownDialog();
        // The drag list's fifth entry, at position 4, is sent as 5 in the second field.
        drag.getListView().performItemClick(drag.getListView().getChildAt(4), 4, 4);
        await(() -> sent(2201, "0_5_0.5_168.0_3000.0_50.0_100.0"));

        edit(R.id.currentProfileRenameButton, "Match 1");
        await(() -> sent(2204, "Match 1"));

        activity.findViewById(R.id.profileZeroReticleButton).performClick();
        await(() -> screen() instanceof FragReticleZeroSetup);
    }

    @Test
    public void standardUnitsAreConvertedBothWaysAndEditsClampedToTheLimits() throws Exception {
        deviceGets(2177, "standard");
        deviceGets(2201, "0_0_0.5_168.0_800.0_50.0_100.0");
        launch();
        openMenu(2, FragProfilesZero.class);
        await(() -> text(R.id.profile1RadioButton).endsWith(" (109.36 yd)"));
        activity.findViewById(R.id.openCurrentProfileButton).performClick();
        // The device's 800 shows in feet per second: 800 × 3.28084 ≈ 2624.7. Likewise 100 shows as
        // 109.4 yd.
        await(() -> screen() instanceof FragCurrentProfile && text(R.id.currentProfileInitVelocityValue).equals("2624.7"));
        // The device's drag value 0 matches no entry, so the wrong-value text is shown.
        assertEquals(activity.getString(R.string.profileWrongValue), text(R.id.currentProfileDrugFunctionValue));
        assertEquals("109.4", text(R.id.currentProfileZeroRangeValue));
        assertEquals("2.0", text(R.id.currentProfileSightHeightValue));

        edit(R.id.currentProfileInitVelocityButton, "20000");
        // 20000 is clamped to the limit, so 3000.0 is sent and shown back as 3000 × 3.28084 ≈
        // 9842.5.
        await(() -> sent(2201, "_3000.0_"));
        assertEquals("9842.5", text(R.id.currentProfileInitVelocityValue));
        // A coefficient of 2 is above the limit and is sent as 1.1.
        edit(R.id.currentProfileBalCoefButton, "2");
        await(() -> sent(2201, "_1.1_168.0_"));
        // A negative zero range is sent as 0.0, the last field, closed by a quote.
        edit(R.id.currentProfileZeroRangeButton, "-3");
        await(() -> sent(2201, "_0.0\""));
    }

    @Test
    public void theBallisticCoefficientKeepsTheDevicesDecimalsAndItsLowerLimit() throws Exception {
        // Sets a three-decimal coefficient and waits for a fresh clock setting, so the launch has
        // read this reply.
        deviceGets(2201, "0_1_0.452_168.0_800.0_50.0_100.0");
        long clocks = clockSettings();
        launch();
        await(() -> clockSettings() > clocks);
        openMenu(2, FragProfilesZero.class);
        await(() -> !text(R.id.currentProfile).isEmpty());
        activity.findViewById(R.id.openCurrentProfileButton).performClick();
        await(() -> screen() instanceof FragCurrentProfile && text(R.id.currentProfileBulletWeightValue).equals("168.0"));
        assertEquals("0.452", text(R.id.currentProfileBalCoefficientValue));
        edit(R.id.currentProfileBulletWeightButton, "150");
        await(() -> sent(2201, "_1_0.452_150.0_"));
        // 0.001 lies under the lower limit and becomes 0.01, while 0.452 from the device kept its
        // three decimals.
        edit(R.id.currentProfileBalCoefButton, "0.001");
        await(() -> sent(2201, "_1_0.01_150.0_"));
        assertEquals("0.01", text(R.id.currentProfileBalCoefficientValue));
    }
}
