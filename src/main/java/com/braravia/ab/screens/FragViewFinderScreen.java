/*
 * Reuses the reticle zero-setup screen for the viewfinder. It runs the parent's visibility setup
 * first and then overrides it. The profile name, per-axis reticle offsets, reticle shape carousel
 * and color picker are hidden. The angle values, compass divider, coordinate row, setup panel and
 * zoom row are shown, and the pad and reset rows become invisible.
 */
package com.braravia.ab.screens;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braravia.ab.views.CustomSeekBar;
import com.braravia.obsidian4K.R;

public class FragViewFinderScreen extends FragReticleZeroSetup {
    @Override
    public void visibleItem(View rootView) {
        // The parent's setup must run first, because every call below overrides a visibility it
        // may have set. In the reverse order the parent's choices would win.
        super.visibleItem(rootView);
      // Each lookup expects the id to exist in rootView; a view missing from the layout would make
      // the following setVisibility throw a NullPointerException.
      final TextView zeroSetupProfileName = rootView.findViewById(R.id.zero_setup_profile_name);
        zeroSetupProfileName.setVisibility(View.GONE);

        final TextView zeroVerticalValueMills = rootView.findViewById(R.id.zero_vertical_angle_value);
        zeroVerticalValueMills.setVisibility(View.VISIBLE);

        final TextView zeroHorizontalValueMills = rootView.findViewById(R.id.zero_horizontal_angle_value);
        zeroHorizontalValueMills.setVisibility(View.VISIBLE);

        final TextView reticleX = rootView.findViewById(R.id.adj_reticle_x);
        reticleX.setVisibility(View.GONE);
        final TextView reticleY = rootView.findViewById(R.id.adj_reticle_y);
        reticleY.setVisibility(View.GONE);
        final TextView compassDivider = rootView.findViewById(R.id.adj_compass_divider);
        compassDivider.setVisibility(View.VISIBLE);
        final LinearLayout reticleCoords = rootView.findViewById(R.id.reticle_coords);
        reticleCoords.setVisibility(View.VISIBLE);

        final FrameLayout coverFlow = rootView.findViewById(R.id.cover_flow_reticle_shape_layout);
        coverFlow.setVisibility(View.GONE);

        final LinearLayout reticleLayout = rootView.findViewById(R.id.reticle_zero_setup_panel);
        reticleLayout.setVisibility(View.VISIBLE);

        // INVISIBLE, unlike GONE, keeps the pad and reset rows' space in the layout, so the
        // surrounding views keep their positions while these controls are hidden.
        final LinearLayout padLayout = rootView.findViewById(R.id.pad_layout);
        padLayout.setVisibility(View.INVISIBLE);
        final LinearLayout resetLayout = rootView.findViewById(R.id.reset_button_layout);
        resetLayout.setVisibility(View.INVISIBLE);

        final LinearLayout zoomLayout = rootView.findViewById(R.id.profile_zoom_layout);
        zoomLayout.setVisibility(View.VISIBLE);

        final CustomSeekBar reticleColorPicker = rootView.findViewById(R.id.reticle_color_picker);
        reticleColorPicker.setVisibility(View.GONE);

    }
}
