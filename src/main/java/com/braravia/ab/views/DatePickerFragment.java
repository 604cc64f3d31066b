/*
 * Shows a date picker dialog that opens on the current date. When the user confirms, it stores the
 * chosen date as the app's system date string and then sends it to the device through
 * DeviceNetwork.
 */
package com.braravia.ab.views;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.braravia.ab.screens.AppConfig;
import com.braravia.amba.network.DeviceNetwork;
import com.garletra.utils.AppUtils;

import java.util.Calendar;
import java.util.Objects;

public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {


    final String TAG = ".DatePicker";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Calendar calendar = Calendar.getInstance();

        int yy = calendar.get(Calendar.YEAR);
        int mm = calendar.get(Calendar.MONTH);
        int dd = calendar.get(Calendar.DAY_OF_MONTH);
        // requireNonNull throws if the fragment is not attached to an activity when the dialog is
        // built.
        return new DatePickerDialog(Objects.requireNonNull(getActivity()),
                this, yy, mm, dd);
    }

    @Override
    public void onDateSet(DatePicker view, int yy, int mm, int dd) {

        // DatePicker months are 0-based, so +1 gives the calendar month: the third month arrives
        // as mm 2 and is passed as 3. The string is stored in AppConfig before setObsidianDateTime
        // is called.
        AppConfig.app_system_date = AppUtils.appDateToStr(yy, mm+1, dd);
        DeviceNetwork.setObsidianDateTime(getActivity());

    }
}
