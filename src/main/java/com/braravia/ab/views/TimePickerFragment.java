package com.braravia.ab.views;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;

import com.braravia.ab.screens.AppConfig;
import com.braravia.amba.network.DeviceNetwork;
import com.garletra.utils.AppUtils;

import java.util.Calendar;

/**
 * Time picker whose result becomes the app's system time and is then pushed to the camera.
 */
public class TimePickerFragment extends DialogFragment
        implements TimePickerDialog.OnTimeSetListener  {

        final String TAG = ".TimePicker";

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current time as the default values for the picker
            final Calendar c = Calendar.getInstance();
            // The 24-hour clock value, whatever display format AppConfig.is24HourFormat selects.
            int hour = c.get(Calendar.HOUR_OF_DAY);
            int minute = c.get(Calendar.MINUTE);


            // Create a new instance of TimePickerDialog and return it
            return new TimePickerDialog(getActivity(), this, hour, minute,
                            AppConfig.is24HourFormat);
        }

        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

            // The stored time must be updated before the device call, which sends the app's date
            // and time.
            AppConfig.app_system_time = AppUtils.appTimeToStr(hourOfDay,minute);

            //set camera system time
            DeviceNetwork.setObsidianDateTime(getActivity());

        }
    }
