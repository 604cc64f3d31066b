/*
 * Slider adapter that shows each BannerModel as a still or GIF image, with its title string
 * resource. The "name" layout is shown only for radar entries. Taps on an image go to the
 * ClickListener given to setOnItemClickListener. That listener is stored statically, so every
 * instance shares the latest one. The tap handler calls it without a null check, so it has to be
 * set before any image is tapped.
 */
package com.braravia.ab.banner.controller;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;

import com.braravia.ab.banner.model.BannerModel;
import com.braravia.obsidian4K.R;
import com.bumptech.glide.Glide;
import com.smarteist.autoimageslider.SliderViewAdapter;

import java.util.List;

public class RadarBannerAdapter extends SliderViewAdapter<RadarBannerAdapter.ViewHolder> {

    /**
     * Static: a setOnItemClickListener call on any instance replaces the listener for all
     * RadarBannerAdapter instances.
     */
    private static ClickListener clickListener;
    private final FragmentActivity activity;
    private final List<BannerModel> data;

    public RadarBannerAdapter(FragmentActivity activity, List<BannerModel> data) {
        this.activity = activity;
        this.data = data;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.banner_layout_item, parent, false);
        return new ViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        BannerModel model = data.get(position);
        if (model.isStillImage()) {
            Glide.with(activity).asBitmap()
                    .load(model.getImageResId())
                    .into(viewHolder.imageView);
        } else {
            Glide.with(activity).asGif()
                    .load(model.getImageResId())
                    .into(viewHolder.imageView);
        }
        // GONE frees the layout space, unlike INVISIBLE, which would keep an empty gap.
        viewHolder.name.setVisibility(model.getRadar() ? View.VISIBLE : View.GONE);
        // getTitle returns a string resource id, resolved through the activity's resources.
        viewHolder.textView.setText(activity.getResources().getString(model.getTitle()));
        // Captures the position at bind time. The listener receives that index into data together
        // with the tapped image view.
        viewHolder.imageView.setOnClickListener(v -> RadarBannerAdapter.clickListener.onClick(position, v));
    }

    @Override
    public int getCount() {
        return data.size();
    }

    class ViewHolder extends SliderViewAdapter.ViewHolder {
        ImageView imageView;
        TextView textView;
        ConstraintLayout name;

        ViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.iv_auto_image_slider);
            textView = itemView.findViewById(R.id.image_library_title);
            name = itemView.findViewById(R.id.name);
        }
    }

    public void setOnItemClickListener(ClickListener clickListener) {
        RadarBannerAdapter.clickListener = clickListener;
    }

    public interface ClickListener {
        void onClick(int position, View view);
    }
}
