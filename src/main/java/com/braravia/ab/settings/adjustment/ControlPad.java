/*
 * Binds four arrow image views to a PadButtons listener and vibrates on each press. setButtonsId
 * looks up the views and attaches click handlers that first call the matching listener method and
 * then vibrate. The handlers read the listener when a click happens, so setOnControlListener must
 * run before any click, and setButtonsId must run before setEnabled.
 */
package com.braravia.ab.settings.adjustment;

import android.content.Context;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.braravia.ab.screens.AppConfig;

public class ControlPad {
    private PadButtons padButtons;
    private ImageView upButton;
    private ImageView downButton;
    private ImageView leftButton;
    private ImageView rightButton;
    private Vibrator vibro;

    /**
     * With a null activity no Vibrator is fetched, and the buttons still work but do not vibrate.
     */
    public ControlPad(FragmentActivity activity) {
        if (activity != null) {
            vibro = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        }
    }

    public void setOnControlListener(PadButtons pad) {
        this.padButtons = pad;
    }

    public void setButtonsId(View v, int up, int down, int left, int right) {
        upButton = v.findViewById(up);
        upButton.setOnClickListener(v1 -> {
            padButtons.onUp();
            onPressed();
        });
        downButton = v.findViewById(down);
        downButton.setOnClickListener(v12 -> {
            padButtons.onDown();
            onPressed();
        });
        leftButton = v.findViewById(left);
        leftButton.setOnClickListener(v13 -> {
            padButtons.onLeft();
            onPressed();
        });
        rightButton = v.findViewById(right);
        rightButton.setOnClickListener(v14 -> {
            padButtons.onRight();
            onPressed();
        });
    }

    public void setEnabled(boolean enabled) {
        Log.w(".ControlPad", "setEnabled control pad buttons : " + enabled);
        this.upButton.setEnabled(enabled);
        this.downButton.setEnabled(enabled);
        this.leftButton.setEnabled(enabled);
        this.rightButton.setEnabled(enabled);
    }

    /**
     * Vibrates for AppConfig.VIBRO_TIME milliseconds after the listener call, and does nothing
     * when no vibrator was obtained.
     */
    protected void onPressed() {
        if (vibro != null) vibro.vibrate(AppConfig.VIBRO_TIME);
    }
}
