package com.braravia.ab.screens;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.braravia.obsidian4K.R;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.Socket;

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

        edit(R.id.currentProfileInitVelocityButton, "5000");
        await(() -> sent(2201, "0_1_0.5_168.0_3000.0_50.0_100.0"));
        assertEquals("3000.0", text(R.id.currentProfileInitVelocityValue));

        activity.findViewById(R.id.currentProfileDragFunctionButton).performClick();
        AlertDialog drag = shownDialog();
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
        await(() -> screen() instanceof FragCurrentProfile && text(R.id.currentProfileInitVelocityValue).equals("2624.7"));
        assertEquals(activity.getString(R.string.profileWrongValue), text(R.id.currentProfileDrugFunctionValue));
        assertEquals("109.4", text(R.id.currentProfileZeroRangeValue));
        assertEquals("2.0", text(R.id.currentProfileSightHeightValue));

        edit(R.id.currentProfileInitVelocityButton, "20000");
        await(() -> sent(2201, "_3000.0_"));
        assertEquals("9842.5", text(R.id.currentProfileInitVelocityValue));
        edit(R.id.currentProfileBalCoefButton, "2");
        await(() -> sent(2201, "_1.1_168.0_"));
        edit(R.id.currentProfileZeroRangeButton, "-3");
        await(() -> sent(2201, "_0.0\""));
    }

    private static void deviceGets(int msgId, String param) throws Exception {
        try (Socket socket = new Socket("127.0.0.1", 7878)) {
            OutputStream out = socket.getOutputStream();
            out.write(("{\"msg_id\":" + msgId + ",\"param\":\"" + param + "\"}").getBytes());
            out.flush();
            socket.getInputStream().read(new byte[256]);
        }
    }

    private void edit(int row, String value) throws InterruptedException {
        activity.findViewById(row).performClick();
        AlertDialog dialog = shownDialog();
        find(dialog.getWindow().getDecorView(), EditText.class).setText(value);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private AlertDialog shownDialog() throws InterruptedException {
        Dialog before = ShadowDialog.getLatestDialog();
        await(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
