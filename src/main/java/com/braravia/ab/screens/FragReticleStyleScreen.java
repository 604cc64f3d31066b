/*
 * Reuses the reticle zero-setup screen for choosing reticle style. It runs the parent's
 * visibleItem, then hides the zeroing readouts and controls it inherited and shows the reticle
 * shape frame and the colour picker.
 */
package com.braravia.ab.screens;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braravia.ab.views.CustomSeekBar;
import com.braravia.obsidian4K.R;

public class FragReticleStyleScreen  extends FragReticleZeroSetup {

    public FragReticleStyleScreen() {}

    @Override
    public void visibleItem(View rootView) {
        // The parent runs first so that these settings override whatever it chose for the same
        // views; every id looked up below must exist in the inherited layout, since each result is
        // used without a null check.
        super.visibleItem(rootView);
        TextView profileName = rootView.findViewById(R.id.zero_setup_profile_name);
        profileName.setVisibility(View.GONE);
        TextView verticalAngleText = rootView.findViewById(R.id.zero_vertical_angle_value);
        verticalAngleText.setVisibility(View.GONE);
        TextView horizontalAngleText = rootView.findViewById(R.id.zero_horizontal_angle_value);
        horizontalAngleText.setVisibility(View.GONE);

        TextView adjReticleX = rootView.findViewById(R.id.adj_reticle_x);
        adjReticleX.setVisibility(View.GONE);

        TextView adjReticleY = rootView.findViewById(R.id.adj_reticle_y);
        adjReticleY.setVisibility(View.GONE);

        TextView compassDivider = rootView.findViewById(R.id.adj_compass_divider);
        compassDivider.setVisibility(View.GONE);

        LinearLayout coordLayout = rootView.findViewById(R.id.reticle_coords);
        coordLayout.setVisibility(View.GONE);

        // Of the views this method touches, only this shape frame and the colour seek bar below
        // end up visible.
        FrameLayout coverFlow = rootView.findViewById(R.id.cover_flow_reticle_shape_layout);
        coverFlow.setVisibility(View.VISIBLE);

        LinearLayout zeroSetupPanel = rootView.findViewById(R.id.reticle_zero_setup_panel);
        zeroSetupPanel.setVisibility(View.GONE);


        LinearLayout padLayout = rootView.findViewById(R.id.pad_layout);
        padLayout.setVisibility(View.GONE);

        LinearLayout resetButton = rootView.findViewById(R.id.reset_button_layout);
        resetButton.setVisibility(View.GONE);

        LinearLayout zoomLayout = rootView.findViewById(R.id.profile_zoom_layout);
        zoomLayout.setVisibility(View.GONE);

        CustomSeekBar colorSeekBar = rootView.findViewById(R.id.reticle_color_picker);
        colorSeekBar.setVisibility(View.VISIBLE);

    }
}
