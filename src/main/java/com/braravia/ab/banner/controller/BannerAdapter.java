/*
 * Slider adapter that shows each BannerModel as a Glide-loaded image, either a still bitmap or an
 * animated GIF, above a phone number. Tapping the number records it in phone and then calls
 * checkPermission. If CALL_PHONE is already granted, or the device is below API 23, the call
 * starts at once. Otherwise the permission is requested and the adapter registers itself with
 * CollPhone. Later, when CollPhone.setCollPhone() is invoked, setColl places the call using the
 * stored number.
 */
package com.braravia.ab.banner.controller;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import com.braravia.ab.banner.interfaces.CollPhone;
import com.braravia.ab.banner.interfaces.CollPhoneInterface;
import com.braravia.ab.banner.model.BannerModel;
import com.braravia.obsidian4K.R;
import com.bumptech.glide.Glide;
import com.smarteist.autoimageslider.SliderViewAdapter;

import java.util.List;

import static com.braravia.ab.banner.Constants.KEY_PERMISSION_CALL_PHONE;

public class BannerAdapter extends SliderViewAdapter<BannerAdapter.ViewHolder> implements CollPhoneInterface {

    private final FragmentActivity activity;
    private final List<BannerModel> data;
    private final CollPhone collPhone;
    /**
     * Kept in a field because the call may happen after the permission dialog closes, long after
     * the click lambda has returned. Each tap overwrites it, so a deferred call uses the number
     * from the latest tap.
     */
    private CharSequence phone;

    public BannerAdapter(FragmentActivity activity, List<BannerModel> data) {
        this.activity = activity;
        this.data = data;
        collPhone = new CollPhone();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.banner_layout_item, parent, false);
        return new ViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        // position must lie in 0..getCount()-1. data is the list reference the constructor
        // received, so changes made to that list appear on the next bind.
        BannerModel model = data.get(position);
        // isStillImage selects bitmap decoding. Otherwise asGif is used so the frames animate.
        // Both branches load the same getImageResId value.
        if (model.isStillImage()) {
            Glide.with(activity).asBitmap()
                    .load(model.getImageResId())
                    .into(viewHolder.imageView);
        } else {
            Glide.with(activity).asGif()
                    .load(model.getImageResId())
                    .into(viewHolder.imageView);
        }
        viewHolder.textView.setText(model.getPhoneNumber());
        viewHolder.textView.setOnClickListener(view -> {
            // The number is read from the view, not the model. Holders are reused across
            // positions, so the view holds whatever number the latest bind set.
            phone = viewHolder.textView.getText();
            checkPermission();
        });
    }

    @Override
    public int getCount() {
        return data.size();
    }

    class ViewHolder extends SliderViewAdapter.ViewHolder {
        ImageView imageView;
        TextView textView;

        ViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.iv_auto_image_slider);
            textView = itemView.findViewById(R.id.id_phone);
        }
    }

    /**
     * The lint check is suppressed because the grant is checked in checkPermission, not here. A
     * missing grant at runtime raises SecurityException, and a device with no handler for
     * ACTION_CALL raises ActivityNotFoundException. Both are only printed, so the tap then has no
     * visible effect.
     */
    @SuppressLint("MissingPermission")
    private void setCollPhone() {
        try {
            Intent callIntent = new Intent(Intent.ACTION_CALL);
            callIntent.setData(Uri.parse("tel:" + phone));
            activity.startActivity(callIntent);
        } catch (ActivityNotFoundException | SecurityException activityException) {
            activityException.printStackTrace();
        }
    }

    /**
     * Below API 23 the permission is granted at install, so the call is placed at once.
     */
    private void checkPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // When the permission is not granted, the system dialog opens asynchronously and no
            // call is placed on this path. The call can follow only through the listener
            // registered on the next line.
            if (activity.checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CALL_PHONE}, KEY_PERMISSION_CALL_PHONE);
                // CollPhone stores the listener in a static field, so this registration replaces
                // any earlier one, including one from another adapter.
                collPhone.setCollPhoneListener(this);
            } else {
                setCollPhone();
            }
        } else {
            setCollPhone();
        }
    }

    /**
     * Reached through CollPhone.setCollPhone(). It dials whatever phone currently holds.
     */
    @Override
    public void setColl() {
        setCollPhone();
    }
}
