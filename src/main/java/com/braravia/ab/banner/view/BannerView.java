package com.braravia.ab.banner.view;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.braravia.ab.banner.controller.RadarBannerAdapter;
import com.braravia.ab.banner.model.BannerModel;
import com.braravia.obsidian4K.R;
import com.smarteist.autoimageslider.SliderView;

import java.util.ArrayList;
import java.util.List;

/**
 * Fills the home screen's radar banner slider (radar_banner_slider in the given root view).
 */
public class BannerView {

    private final FragmentActivity activity;
    private final View root;
    /**
     * Null until addRadarBanner() has run.
     */
    public RadarBannerAdapter radarBannerAdapter;

    public BannerView(FragmentActivity activity, View root) {
        this.activity = activity;
        this.root = root;
    }

    /**
     * The item order is what the click listener's positions mean: 0 media library, 1 radar link.
     */
    public void addRadarBanner() {
        List<BannerModel> items = new ArrayList<>();
        // The third argument marks both items as radar items. They carry a title, so phoneNumber
        // is null.
        items.add(new BannerModel(true, R.drawable.radar_banner_media_library, true,
                R.string.radar_banner_media_library_title, null));
        items.add(new BannerModel(true, R.drawable.radar_banner_radar, true,
                R.string.radar_banner_radar_title, null));
        // Each call builds a new adapter and list, which replaces any earlier adapter on the
        // slider.
        radarBannerAdapter = new RadarBannerAdapter(activity, items);
        // The root must contain radar_banner_slider; if findViewById finds nothing, the next line
        // throws NullPointerException.
        SliderView slider = root.findViewById(R.id.radar_banner_slider);
        slider.setSliderAdapter(radarBannerAdapter);
    }
}
