package com.braravia.ab.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import com.braravia.ab.settings.adjustment.MoveReticle;
import com.braravia.ab.viewfinder.StreamPlayer;
import com.braravia.obsidian4K.R;

import org.junit.Test;

import java.util.List;

public class ZeroSetupTest extends DeviceRun {

    @Test
    public void zeroSetupShowsTheStreamAndTheReticleAndMovesResetsAndZoomsIt() throws Exception {
        int from = openZeroSetup();
        // Since the count, 259 (view finder on) carries "none_force", and 2096 gives an empty
        // list.
        assertEquals("[\"none_force\"]", params(259, from).toString());
        assertEquals("[]", params(2096, from).toString());
        assertTrue(((StreamPlayer) field(FragReticleZeroSetup.class, "streamPlayer", screen())).isStreaming());
        assertEquals(".308 Win", text(R.id.zero_setup_profile_name));
        assertEquals("X: 0", text(R.id.adj_reticle_x));
        assertEquals("2 -0 1.0", text(R.id.zero_vertical_angle_value) + " " + text(R.id.zero_horizontal_angle_value)
                + " " + text(R.id.zero_zoom_value));
        // The reticle is the move area's last child; it is drawn once before its image's bounds
        // are read, and their centre must be half the area's width and height.
        ViewGroup area = activity.findViewById(R.id.reticle_move_area);
        View reticle = area.getChildAt(area.getChildCount() - 1);
        reticle.draw(new Canvas());
        Rect drawn = ((Drawable) field(MoveReticle.class, "reticleImage", reticle)).getBounds();
        assertEquals(View.VISIBLE, reticle.getVisibility());
        assertEquals(area.getWidth() / 2 + "," + area.getHeight() / 2, drawn.centerX() + "," + drawn.centerY());

        // One Right and one Up click should send the 2180 moves "1_0" then "1_-1", and the reset
        // "0_0"; one zoom-in sends 2068 "+1" and moves the label from 1.0 to 2.0.
        activity.findViewById(R.id.game_pad_Right).performClick();
        activity.findViewById(R.id.game_pad_Up).performClick();
        await(() -> text(R.id.adj_reticle_y).equals("Y: -1"));
        assertEquals("X: 1", text(R.id.adj_reticle_x));
        activity.findViewById(R.id.reset_reticle_button).performClick();
        activity.findViewById(R.id.zoom_in_button).performClick();
        await(() -> text(R.id.zero_zoom_value).equals("2.0"));
        assertEquals("\"1_0\" \"1_-1\" \"0_0\"", String.join(" ", params(2180, from)));
        assertEquals("\"+1\"", String.join(" ", params(2068, from)));
    }

    @Test
    public void thePadStopsAtTheModelsLimit() throws Exception {
        openZeroSetup();
        // Counted after opening, so moves sent while the screen loads are left out.
        int from = device.requests().size();
        View right = activity.findViewById(R.id.game_pad_Right);
        View down = activity.findViewById(R.id.game_pad_Down);
        // Each loop clicks twice more than half the model's limit, so the pad must stop. The move
        // just before the reset's "0_0" must be "426_266", and 427 in x or 267 in y must never be
        // sent.
        for (int i = 0; i < AppConfig.LIMIT_COORDINAT_X_Y_THOR4_640[0] / 2 + 2; i++) {
            right.performClick();
        }
        for (int i = 0; i < AppConfig.LIMIT_COORDINAT_X_Y_THOR4_640[1] / 2 + 2; i++) {
            down.performClick();
        }
        activity.findViewById(R.id.reset_reticle_button).performClick();
        await(() -> params(2180, from).contains("\"0_0\""));
        List<String> moves = params(2180, from);
        assertEquals("\"426_266\"", moves.get(moves.size() - 2));
        assertFalse(moves.contains("\"427_0\"") || moves.contains("\"426_267\""));
    }

    @Test
    public void aReticleWiderThanHighIsCentredWhereTheDeviceReportsIt() throws Exception {
        device.change(state -> state.getAsJsonObject("reticle").addProperty("height", 96));
        try {
            openZeroSetup();
            ViewGroup area = activity.findViewById(R.id.reticle_move_area);
            View reticle = area.getChildAt(area.getChildCount() - 1);
            reticle.draw(new Canvas());
            Rect drawn = ((Drawable) field(MoveReticle.class, "reticleImage", reticle)).getBounds();
            assertEquals(area.getWidth() / 2 + "," + area.getHeight() / 2, drawn.centerX() + "," + drawn.centerY());
        } finally {
            device.change(state -> state.getAsJsonObject("reticle").addProperty("height", 160));
        }
    }

    /** Opens zero setup as a user would, through the profiles and the profile editor; returns the device's request count before. */
    private int openZeroSetup() throws Exception {
        launch();
        // Taken after launch, so requests made during start-up fall before the returned index.
        int from = device.requests().size();
        openMenu(2, FragProfilesZero.class);
        activity.findViewById(R.id.openCurrentProfileButton).performClick();
        await(() -> screen() instanceof FragCurrentProfile);
        activity.findViewById(R.id.profileZeroReticleButton).performClick();
        await(() -> screen() instanceof FragReticleZeroSetup);
        // Waiting for the X label means a reticle position is shown before the caller checks
        // anything.
        await(() -> text(R.id.adj_reticle_x).startsWith("X: "));
        return from;
    }
}
