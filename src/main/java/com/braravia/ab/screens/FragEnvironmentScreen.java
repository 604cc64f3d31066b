/*
 * Shows the device's environment readings (temperature, pressure, altitude, humidity, wind speed
 * and wind direction) and lets the user edit humidity, wind speed and wind direction.
 * readBallistic asks the device for its environment settings over a Wi-Fi socket or over BLE.
 * Wi-Fi replies go straight to showBallistic, while BLE replies arrive through bleReceiver and
 * afterResponseChecking, which parses them into a Ballistic and fills the views. Edits go through
 * dialogs that showWhenReachable opens, then setEnvironmentValueById, checkLimits and setEnvParam,
 * which sends one combined parameter string. The fields ballistic, selectedIndex and timer are
 * shared by these paths, and an optional timer repeats the read every second.
 */
package com.braravia.ab.screens;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.FragmentActivity;

import com.braravia.ab.ballistic.Ballistic;
import com.braravia.ab.ballistic.BallisticUtils;
import com.braravia.ab.settings.ItemStates;
import com.braravia.ab.views.CustomMessageBox;
import com.braravia.amba.core.MessageID;
import com.braravia.amba.core.SessionControl;
import com.braravia.amba.core.SocketCore;
import com.braravia.amba.network.DeviceNetwork;
import com.braravia.amba.network.ObsidianModel;
import com.braravia.obsidian.BleConnector;
import com.braravia.obsidian.BluetoothLeService;
import com.braravia.obsidian4K.R;
import com.garletra.utils.ALog;
import com.garletra.utils.AppUtils;

import java.util.Arrays;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

/** @noinspection ALL*/
public class FragEnvironmentScreen extends ParentFragment {

    private final String TAG = ".BallisiticCalc";
    /**
     * Used as both the first delay and the period of Timer.schedule, in milliseconds, so auto sync
     * first reads one second after it is switched on and then once every second.
     */
    private final int autoSyncPeriod = 1000;

    /**
     * Only ACTION_BUFFER_COMPLETE does any work. It takes the buffered BLE reply and hands it to
     * the same response handling that decides between an error message, a fresh read and a screen
     * update.
     */
    private final BroadcastReceiver bleReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            Log.e(TAG, "BroadcastReceiver, action = " + action);
            if (BluetoothLeService.ACTION_DATA_AVAILABLE.equals(action)) {
                Log.w(TAG, "BLE ACTION_DATA_AVAILABLE");
            } else if (BluetoothLeService.ACTION_BUFFER_COMPLETE.equals(action)) {
                Log.w(TAG, "BLE ACTION_BUFFER_COMPLETE");
                if (BleConnector.getInstance() != null) {
                    String data = BleConnector.getInstance().getBuffer();
                    Log.i(TAG, "BLE prepare parsing " + data);
                    if (data != null) {
                        // A timeout or incomplete status only raises a toast; the buffer is still
                        // passed on to the parsing below.
                        switch (BleConnector.getInstance().getErrorStatus()) {
                            case BluetoothLeService.BLE_REPLY_TIMEOUT:
                                Toast.makeText(getActivity(), BluetoothLeService.bleResultToString(BluetoothLeService.BLE_REPLY_TIMEOUT), Toast.LENGTH_LONG).show();
                                Log.i(TAG, BluetoothLeService.bleResultToString(BluetoothLeService.BLE_REPLY_TIMEOUT));
                                break;
                            case BluetoothLeService.BLE_REPLY_INCOMPLETE:
                                Toast.makeText(getActivity(), BluetoothLeService.bleResultToString(BluetoothLeService.BLE_REPLY_INCOMPLETE), Toast.LENGTH_LONG).show();
                                Log.i(TAG, BluetoothLeService.bleResultToString(BluetoothLeService.BLE_REPLY_INCOMPLETE));
                                break;
                            default:
                                break;
                        }
                        // afterResponseChecking decides on the static DeviceNetwork.rvalValue and
                        // systemMessage, so it is called only after DeviceNetwork.onSuccess has
                        // handled the same data.
                        try {
                            DeviceNetwork.onSuccess(getActivity(), data);
                            afterResponseChecking(data);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    };

    private TextView temperatureValue;
    private TextView pressureValue;
    private TextView altitudeValue;
    private SwitchCompat useDataSwitch;

    private TextView humidityValue;
    private TextView windSpeedValue;
    private TextView windSpeedUnits;
    private TextView windDirectionValue;

    /**
     * Direction labels in 45-degree steps: index i stands for i * 45 degrees, both when a reading
     * is shown and when a value is sent.
     */
    private CharSequence[] windDirections;

    /**
     * The last parsed reading. It is null until the first reply is shown, and its metric flag
     * decides the units used for display, clamping and sending.
     */
    private Ballistic ballistic;
    /**
     * Index of the shown direction in windDirections, or -1 when the label is not in the list.
     */
    private int selectedIndex;
    /**
     * Created lazily when auto sync is switched on; each switch-on schedules a new AutoSyncTask on
     * it.
     */
    private Timer timer;

    public FragEnvironmentScreen() {
        Log.w(TAG, "Ballistic calc init");
    }

    /**
     * Binds the views, wires the edit dialogs and the two switches, and starts the first read.
     * Without an activity it returns the inflated layout with nothing bound or wired.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_layout_environment, container, false);
        if(getActivity() != null) {
            ALog.i(TAG, "onCreateView env");
            windDirections = getResources().getStringArray(R.array.ballisticWindDirectionList);

            LinearLayout useDataButton = rootView.findViewById(R.id.environmentUseDataButton);
            LinearLayout humidityButton = rootView.findViewById(R.id.environmentHumidityButton);
            LinearLayout windSpeedButton = rootView.findViewById(R.id.environmentWindSpeedButton);
            LinearLayout windDirectionButton = rootView.findViewById(R.id.environmentWindDirectionButton);

            TextView humidityText = rootView.findViewById(R.id.environmentHumidityText);
            humidityValue = rootView.findViewById(R.id.environmentHumidityValue);
            windSpeedValue = rootView.findViewById(R.id.environmentWindSpeedValue);
            windSpeedUnits = rootView.findViewById(R.id.environmentWindSpeedUnits);
            windDirectionValue = rootView.findViewById(R.id.environmentWindDirectionValue);

            temperatureValue = rootView.findViewById(R.id.environmentTemperatureValue);
            pressureValue = rootView.findViewById(R.id.environmentPressureValue);
            altitudeValue = rootView.findViewById(R.id.environmentAltitudeValue);

            useDataSwitch = rootView.findViewById(R.id.environmentUseDataSwitch);
            SwitchCompat autoSyncSwitch = rootView.findViewById(R.id.environmentAutoSyncSwitch);
            autoSyncSwitch.setTextOn("On");
            autoSyncSwitch.setTextOff("Off");

            humidityText.setText(getActivity().getResources().getString(R.string.environmentRelativeHumidity) + getActivity().getResources().getString(R.string.environmentRelativeHumiditySize));


            // Humidity is edited without a decimal point, matching setEnvironmentValueById, which
            // parses it as an integer.
            humidityButton.setOnClickListener(v -> {
                Log.w(TAG, "id: " + humidityValue.getId() + ", value " + humidityValue.getText());
                if (getActivity() != null) {
                    showInputDialog(getActivity().getResources().getString(R.string.environmentDialogTitle), humidityValue.getId(), false);
                }
            });

            // Wind speed accepts decimals, which are later shown and sent with two decimal places.
            windSpeedButton.setOnClickListener(v -> {
                Log.w(TAG, "id: " + windSpeedValue.getId() + ", value " + windSpeedValue.getText());
                if (getActivity() != null) {
                    showInputDialog(getActivity().getResources().getString(R.string.environmentDialogTitle), windSpeedValue.getId(), true);
                }
            });

            windDirectionButton.setOnClickListener(v -> {
                Log.w(TAG, "id: " + windDirectionValue.getId() + ", value " + windDirectionValue.getText());

                // The index is taken from the shown label so the list opens with the current
                // direction checked. A -1 leaves no item checked.
                selectedIndex = Arrays.asList(windDirections).indexOf(windDirectionValue.getText().toString());
                selectSingleValueList(windDirections, getActivity().getResources().getString(R.string.environmentWindDirectionDialogTitle));
            });

            // The use-data button is hidden
            useDataButton.setVisibility(View.GONE);

            if (useDataSwitch != null) {
                // Sends "on" or "off" as AMBA_BALLISTIC_SWITCH over whichever link is up. Over
                // Wi-Fi the result is checked in dataSwitchPost once the task ends. Over BLE the
                // reply comes back through bleReceiver.
                useDataSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        Log.i(TAG, "balCalc switched " + (isChecked ? "On" : "Off"));
                        if (ObsidianModel.getInstance().toWiFiConnected()) { // WI-FI connection
                            try {
                                new SocketCore.DeviceNetworkSocketTask(getActivity()) {
                                    @Override
                                    protected void onPostExecute(final String res) {
                                        super.onPostExecute(res);
                                        dataSwitchPost();
                                    }
                                }.setArgument(isChecked ? "on" : "off").execute(MessageID.AMBA_BALLISTIC_SWITCH);
                            } catch (NullPointerException | IllegalStateException | IllegalArgumentException e) {
                                e.printStackTrace();
                            }
                        } else if (ObsidianModel.getInstance().isBLEConnected()) { // BLE connection
                            if (BleConnector.getInstance() != null) {
                                int bleRes = BleConnector.getInstance().sendData(MessageID.AMBA_BALLISTIC_SWITCH, isChecked ? "on" : "off");
                                Log.i(TAG, "sendDataBLE result " + BleConnector.getInstance().strResult(bleRes));
                            }
                        } else { // connection error
                            Log.d(TAG, "error");
                        }
                    }
                });
            }

            // Turning auto sync on schedules repeated reads, for example at 1 s, 2 s, 3 s after
            // the switch. Turning it off kills the timer.
            autoSyncSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (isChecked) {
                    if (timer == null) {
                        timer = new Timer();
                    }
                    timer.schedule(new AutoSyncTask(), autoSyncPeriod, autoSyncPeriod);
                } else {
                    if (timer != null) {
                        timer = AppUtils.killTimer(timer, true);
                    }
                }
            });

            // Initial read, so the fields are filled as soon as the view exists.
            readBallistic();
        }
        return rootView;
    }

    /**
     * Reads the static result of the last device request. When the device answers
     * OPERATION_NOT_SUPPORTED, it shows a message and unchecks the use-data switch. That change
     * fires the switch listener again, which sends "off".
     */
    private void dataSwitchPost(){
        if(getActivity() != null) {
            switch (DeviceNetwork.rvalValue) {
                case DeviceNetwork.REQUEST_OK:
                    Log.w(TAG, "All OK " + DeviceNetwork.systemMessage);
                    break;
                case DeviceNetwork.OPERATION_NOT_SUPPORTED:
                    Log.w(TAG, "Error " + DeviceNetwork.systemMessage);
                    new CustomMessageBox(getActivity(), getResources().getString(R.string.select_lense_type)).show();
                    useDataSwitch.setChecked(false);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(getActivity() != null) {
            // The receiver is registered on every resume and unregistered on every pause.
            getActivity().registerReceiver(bleReceiver, BleConnector.makeGattUpdateIntentFilter());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(getActivity() != null) {
            getActivity().unregisterReceiver(bleReceiver);
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Auto sync ends with the view; its restored switch starts it again.
        timer = AppUtils.killTimer(timer, true);
    }

    /**
     * Clamps the value that was just written into the field with the given id. Humidity must lie
     * in 0..100: 150 becomes "100" and -5 becomes "0", each with a toast, and text that cannot be
     * parsed becomes "0" with a limit-error toast. Wind speed is capped at 44.26 in metric units,
     * or 44.26 * 2.23694 ≈ 99.01 in standard units. A value over that cap is replaced without a
     * toast, and a negative value becomes "0.00" with a toast.
     */
    private void checkLimits(int id){
        if (id == humidityValue.getId() ) {
            Log.i(TAG, "checkLimits of Relative Humidity");
            try {
                if (Double.parseDouble(humidityValue.getText().toString()) > 100 ) {
                    String str = Integer.toString(100);
                    humidityValue.setText(str);
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.environmentRelativeHumidity) + " > " + str + getActivity().getResources().getString(R.string.wrongValueSetTo) + " " + str, Toast.LENGTH_LONG).show();
                    }
                }
                // The text is parsed again, so a value already clamped to 100 is not checked
                // against the lower bound a second time.
                if (Double.parseDouble(humidityValue.getText().toString()) < 0) {
                    String str = Integer.toString(0);
                    humidityValue.setText(str);
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.environmentRelativeHumidity) + " < " + str + getActivity().getResources().getString(R.string.wrongValueSetTo) + " " + str, Toast.LENGTH_LONG).show();
                    }
                }
            }catch (NumberFormatException | NullPointerException e){
                e.printStackTrace();
                String str = Integer.toString(0);
                humidityValue.setText(str);
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.environmentRelativeHumidityLimitError), Toast.LENGTH_LONG).show();
                }
            }
        }

        if (id == windSpeedValue.getId() ) {
            Log.i(TAG, "checkLimits of Wind Speed ");
            try {
                double windSpeed = Double.parseDouble(windSpeedValue.getText().toString());
                Log.w(TAG, "windSpeedValue 2 = " + windSpeed);
                double currWindMaxSpeed = ballistic.getMetricUnits() ? 44.26 : m_per_s_To_mph(44.26);
                if (windSpeed > currWindMaxSpeed ) {
                    String str = formatValue(currWindMaxSpeed);
                    windSpeedValue.setText(str);
                }
                if (windSpeed < 0) {
                    String str = formatValue(0);
                    windSpeedValue.setText(str);
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.environmentWindSpeed)+ " < " + str + getActivity().getResources().getString(R.string.wrongValueSetTo) + " " + str, Toast.LENGTH_LONG).show();
                    }
                }
            }catch (NumberFormatException | NullPointerException e){
                String str = formatValue(0);
                windSpeedValue.setText(str);
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.environmentWindSpeedLimitError), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Returns the current text for the given view id, used to prefill the input dialog. Any other
     * id gives null.
     */
    private String getEnvironmentValueById(int id){
        if (humidityValue.getId() == id) {
            return humidityValue.getText().toString();
        } else if (windSpeedValue.getId() == id) {
            Log.w(TAG, "windSpeedValue 1 =" +windSpeedValue.getText().toString());
            return windSpeedValue.getText().toString();
        } else if (windDirectionValue.getId() == id) {
            return windDirectionValue.getText().toString();
        } else {
            return null;
        }
    }
    /**
     * Writes a dialog value into the matching field. Humidity must parse as an integer, so "007"
     * becomes "7". A value such as "45.5" throws, the exception is caught, and the field keeps its
     * old text. Wind speed is reformatted, so "3.456" becomes "3.46".
     */
    private void setEnvironmentValueById(int id, String value){
        try {
            if (humidityValue.getId() == id) {
                Log.w(TAG, "hum Integer_value " + Integer.parseInt(value));
                humidityValue.setText(String.valueOf(Integer.parseInt(value)));
            }
            if (windSpeedValue.getId() == id) {
                windSpeedValue.setText(formatValue(Double.parseDouble(value)));
                Log.w(TAG, "windSpeedValue 3 = " +formatValue(Double.parseDouble(value)));
            }
            if (windDirectionValue.getId() == id) {
                windDirectionValue.setText(value);
            }
        } catch (NumberFormatException | NullPointerException  e) {
            e.printStackTrace();
        }
    }

    /**
     * Single-choice dialog for wind direction. Picking an item updates the label and
     * selectedIndex, sends the parameters and closes the dialog. Because it is not cancelable,
     * only a pick closes it, and showWhenReachable decides whether it appears at all.
     */
    private void selectSingleValueList(CharSequence[] items, String title) {
        if (getActivity() != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(title);
            Log.d(TAG, "selectedIndex = " + selectedIndex);
            builder.setSingleChoiceItems(items, selectedIndex, (dialog, item) -> {
                ALog.w(TAG, item + " - " + items[item]);
                windDirectionValue.setText(items[item]);
                selectedIndex = Arrays.asList(windDirections).indexOf(windDirectionValue.getText().toString());
                setEnvParam();
                dialog.dismiss();
            }).setCancelable(false);
            showWhenReachable(builder.create());
        }
    }

    /**
     * Builds "humidity_speed_degree" from the shown fields. Wind speed is always sent in m/s and
     * the direction in degrees. For example, humidity 45, metric speed 3.5 and index 2 give
     * "45_3.50_90". In standard units, 10 mph becomes 10 / 2.23694 ≈ 4.47 m/s, giving
     * "45_4.47_90". An index of -1 sends the degree from the last reading instead.
     */
    private void setEnvParam() {
        String param = (Integer.valueOf(humidityValue.getText().toString())) + "_" +
                (ballistic.getMetricUnits() ? formatValue(Double.parseDouble(windSpeedValue.getText().toString())) :
                        formatValue(mph_To_m_per_s(Double.parseDouble(windSpeedValue.getText().toString())))) + "_" +
                (selectedIndex < 0 ? ballistic.getWindDegree() : selectedIndex * 45);

        if (ObsidianModel.getInstance().toWiFiConnected()) { // WI-FI connection
            try {
                // AMBA_SET_ENVIRONMENTAL writes the environment parameter over the socket on IP_PORT.
                new SocketCore.AmbaSocketTask(DeviceNetwork.IP_HOST, DeviceNetwork.IP_PORT).setArgument(param).execute(MessageID.AMBA_SET_ENVIRONMENTAL);
            } catch (NullPointerException | IllegalArgumentException | IllegalStateException e) {
                e.printStackTrace();
            }
        } else if (ObsidianModel.getInstance().isBLEConnected()) { // BLE connection
            if (BleConnector.getInstance() != null && param != null) {
                try {
                    // The BLE path sends the same AMBA_SET_ENVIRONMENTAL command and parameter
                    // string as the Wi-Fi path.
                    int bleRes = BleConnector.getInstance().sendData(MessageID.AMBA_SET_ENVIRONMENTAL, param);
                    Log.i(TAG, "sendDataBLE result " + BleConnector.getInstance().strResult(bleRes));
                } catch (NullPointerException | IllegalArgumentException | IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        } else { // connection error
            Log.d(TAG, "error");
        }
    }

    /**
     * Opens a dialog only while a link is up. Wi-Fi is checked first, and with no link the dialog
     * is never shown. Exceptions from starting the task are caught, so the dialog then stays
     * unshown.
     */
    private void showWhenReachable(AlertDialog alert) {
        try {
            if (ObsidianModel.getInstance().toWiFiConnected()) { // WI-FI connection
                new SocketCore.DeviceNetworkSocketTask(getActivity()) {
                    @Override
                    protected void onPostExecute(final String res) {
                        // The dialog is shown only when the device answers the SD card status check
                        // with the same id. Any other reply closes it and reports a disconnect. Over
                        // BLE it is shown without this check.
                        if (DeviceNetwork.getMsgId(res) == MessageID.AMBA_STATUS_SD_CARD) {
                            alert.show();
                        } else {
                            alert.dismiss();
                            toastError(FragEnvironmentScreen.this.getActivity());
                        }
                    }
                }.execute(MessageID.AMBA_STATUS_SD_CARD);
            } else if (ObsidianModel.getInstance().isBLEConnected()) { // BLE connection
                alert.show();
            } else { // connection error
                Log.d(TAG, "error");
            }
        } catch (NullPointerException | IllegalArgumentException | IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a number-entry dialog for one field, prefilled with its current text and with the
     * cursor placed at the end. The input length is capped by AppConfig.VALUE_LENGTH_MAX and
     * long-click is disabled. Apply writes, clamps and sends the value; Cancel does nothing.
     */
    private void showInputDialog(String title, int id, boolean allowDecimalPoint) {
        if (getActivity() != null) {
            AlertDialog alertDialog = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle).create();
            alertDialog.setTitle(title);
            final EditText input = new EditText(getActivity());
            input.setLongClickable(false);
            if (!allowDecimalPoint) {
                input.setInputType(InputType.TYPE_CLASS_NUMBER);
            } else {
                input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            }
            InputFilter[] filters = new InputFilter[1];
            filters[0] = new InputFilter.LengthFilter(AppConfig.VALUE_LENGTH_MAX);
            input.setFilters(filters);
            input.setText(getEnvironmentValueById(id));
            input.setSelection(input.getText().length());
            input.setTextColor(getActivity().getResources().getColor(R.color.custom_dialog_text_color));
            alertDialog.setView(input);
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.custom_message_apply_button_text),
                    (dialog, which) -> {
                        Editable editableText = input.getText();
                        Log.w(TAG, "xxxx value " + editableText.toString());
                        setEnvironmentValueById(id, editableText.toString());
                        checkLimits(id);
                        // The index is re-derived from the shown direction label so the value sent
                        // matches what the user sees. A label not in the list gives -1, and the
                        // device's own degree is sent back.
                        selectedIndex = Arrays.asList(windDirections).indexOf(windDirectionValue.getText().toString());
                        Log.d(TAG, "selected_index " + selectedIndex);
                        setEnvParam();

                    });
            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.custom_message_cancel_button_text),
                    (dialog, which) -> {
            });
            showWhenReachable(alertDialog);
        }
    }


    /**
     * Parses a settings reply into a new Ballistic and fills every view. Values arrive in metric
     * units and are converted for standard display. For example, 20 °C shows as 68.0 °F and 100 m
     * shows as (int) 328.08 = 328 ft. The direction index is the degree divided by 45 with integer
     * division, so anything from 90 to 134 gives index 2.
     */
    private void showBallistic(String response) {
        ballistic = new Ballistic(response);
        ballistic.readBallistic();

        windSpeedValue.setText(formatValue(ballistic.getMetricUnits()
                ? ballistic.getWindVelocity()
                : m_per_s_To_mph(ballistic.getWindVelocity())));
        Log.w(TAG, "windSpeedValue 0 =" + windSpeedValue.getText().toString());
        if (getActivity() != null) {
            windSpeedUnits.setText(ballistic.getMetricUnits() ?
                    getActivity().getResources().getString(R.string.environmentWindSpeedUnitsSizeMetric)
                    : getActivity().getResources().getString(R.string.environmentWindSpeedUnitsSizeStandard));

            try {
                // A degree whose index falls outside windDirections shows the invalid-direction
                // label instead.
                windDirectionValue.setText(windDirections[ballistic.getWindDegree() / 45]);
            } catch (ArrayIndexOutOfBoundsException e) {
                System.out.println("Array is out of Bounds" + e);
                windDirectionValue.setText(getResources().getString(R.string.environmentWindDirectionInvalid));
            }

            humidityValue.setText(String.valueOf(ballistic.getHumidity()));
            temperatureValue.setText((ballistic.getMetricUnits() ? ballistic.getTemperature() : celsiusToFahrenheit(ballistic.getTemperature())) + (ballistic.getMetricUnits() ? getActivity().getResources().getString(R.string.environmentTemperatureUnitsSizeMetric) : getActivity().getResources().getString(R.string.environmentTemperatureUnitsSizeStandard)));
            // The pressure value is cast to float before it is concatenated with its unit string.
            pressureValue.setText((float) AppUtils.precision(ballistic.getMetricUnits() ? BallisticUtils.Pa_To_mm(ballistic.getPressure()) : BallisticUtils.Pa_To_hg(ballistic.getPressure()), 2) + (ballistic.getMetricUnits() ? getActivity().getResources().getString(R.string.environmentPressureUnitsSizeMetric) : getActivity().getResources().getString(R.string.environmentPressureUnitsSizeStandard)));
            altitudeValue.setText((int) (ballistic.getMetricUnits() ? ballistic.getAltitude() : mToFt(ballistic.getAltitude())) + (ballistic.getMetricUnits() ? getActivity().getResources().getString(R.string.environmentAltitudeUnitsSizeMetric) : getActivity().getResources().getString(R.string.environmentAltitudeUnitsSizeStandard)));
            // The switch is on unless the device reports OFF. setChecked fires the change listener
            // when the state actually changes, and that listener sends AMBA_BALLISTIC_SWITCH.
            useDataSwitch.setChecked(ballistic.getSwitch() != ItemStates.OnOffState.OFF);
        }
    }

    /**
     * A negative result code from the device is reported to the user. SYSTEM_BUSY and a wrong
     * session token get their own handling, and any other code shows the device's system message.
     */
    private void afterResponseChecking(String res) {
        if(getActivity() != null) {
            Log.e(TAG, "onPost, >>res" + res + ", rval123 :" + DeviceNetwork.rvalValue);
            Log.w(TAG, "(parent) before rval " + DeviceNetwork.rvalValue);
            if (DeviceNetwork.rvalValue < 0) {
                switch (DeviceNetwork.rvalValue) {
                    case DeviceNetwork.SYSTEM_BUSY:
                        new CustomMessageBox(getActivity(), getResources().getString(R.string.custom_message_recording_unavailable)).show();
                        break;
                    case DeviceNetwork.SESSION_WRONG_TOKEN:
                        DeviceNetwork.outOfSyncMessage(getActivity());
                        break;
                    default:
                        new CustomMessageBox(getActivity(), DeviceNetwork.systemMessage).show();
                }
            } else {
                // AMBA_GET_ALL_SETTINGS_MENU is the environment read reply, and only that reply
                // is parsed into the fields. Any other successful reply triggers a fresh read so
                // the screen follows the device state.
                if (DeviceNetwork.getMsgId(res) != MessageID.AMBA_GET_ALL_SETTINGS_MENU) {
                    readBallistic();
                } else {
                    showBallistic(res);
                }
                // The AMBA_BALLISTIC_SWITCH reply carries the use-data switch result, which may
                // reject the change with OPERATION_NOT_SUPPORTED.
                if (DeviceNetwork.getMsgId(res) == MessageID.AMBA_BALLISTIC_SWITCH) {
                    dataSwitchPost();
                }
            }
        }
    }

    /**
     * Requests the environment settings only when exactly one link is up; when both are up it
     * shows a message box instead. The Wi-Fi reply goes straight to showBallistic without the
     * result-code check in afterResponseChecking. A BLE reply takes the receiver path. Unlike
     * setEnvParam and showWhenReachable, which pick Wi-Fi whenever it is up, this method needs
     * Wi-Fi to be the only link.
     */
    private void readBallistic(){
        final boolean isWiFiConnected = ObsidianModel.getInstance().toWiFiConnected();
        final boolean isBLEConnected = ObsidianModel.getInstance().isBLEConnected();

        if ( isWiFiConnected && !isBLEConnected ) { // WI-FI connection
            // The socket is opened and a session started before the read command
            // AMBA_GET_ALL_SETTINGS_MENU with the PARAM_ENVIRONMENT argument.
            new SocketCore.AsyncOpenSocket(getActivity()).execute();
            new SessionControl.AsyncStartSession(getActivity()).execute();
            try {
                new SocketCore.AmbaSocketTask(DeviceNetwork.IP_HOST, DeviceNetwork.IP_PORT) {
                    @Override
                    protected void onPostExecute(final String res) {
                        showBallistic(res);
                    }
                }.setArgument(MessageID.PARAM_ENVIRONMENT).execute(MessageID.AMBA_GET_ALL_SETTINGS_MENU);
                ALog.w(TAG, "after execute get all settings");
            } catch (NullPointerException | IllegalStateException | IllegalArgumentException e) {
                e.printStackTrace();
            }
        } else if (!isWiFiConnected && isBLEConnected) { // BLE connection
            if (BleConnector.getInstance() != null) {
                int bleRes = BleConnector.getInstance().sendData(MessageID.AMBA_GET_ALL_SETTINGS_MENU, MessageID.PARAM_ENVIRONMENT);
                Log.i(TAG, "sendDataBLE result " + BleConnector.getInstance().strResult(bleRes));
            }
        } else if (isWiFiConnected && isBLEConnected) {
            // show messageBox
            messageBox();
        } else { // connection error
            Log.e(TAG, "error");
        }
    }

    /**
     * The multiplication comes first on a double, so no integer division happens: 25 gives 25 * 9
     * / 5 + 32 = 77.
     */
    private double celsiusToFahrenheit(double valCel) {
        Log.w(TAG, "C: " + valCel);
        return valCel * 9 / 5 + 32;
    }

    /**
     * Locale.US keeps a dot as the decimal separator, so Double.parseDouble can read the text back
     * in. For example, 3.456 becomes "3.46".
     */
    private String formatValue(double windSpeed) {
        return String.format(Locale.US, "%.2f", windSpeed);
    }

    /**
     * Null-safe, because it runs from a network callback after the fragment may have lost its
     * activity.
     */
    private void toastError(FragmentActivity activity) {
        if(activity != null) {
            Toast.makeText(activity, activity.getResources().getString(R.string.deviceDisconnect), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * For example, 100 m gives 328.08399 ft.
     */
    private double mToFt(double v) {
        return v * 3.2808399;
    }

    /**
     * For example, 10 m/s gives 22.3694 mph; mph_To_m_per_s below uses the same factor, so a round
     * trip returns the original value.
     */
    private double m_per_s_To_mph(double v) {
        return v * 2.23694;
    }

    private double mph_To_m_per_s(double v) {
        return v / 2.23694;
    }


    /**
     * The Timer calls run on its own background thread. The read is posted to the main looper
     * because readBallistic and its callbacks update views.
     */
    private class AutoSyncTask extends TimerTask {
        private final Handler mHandler = new Handler(Looper.getMainLooper());

        @Override
        public void run() {
            mHandler.post(FragEnvironmentScreen.this::readBallistic);
        }
    }
}
