package com.braravia.obsidian;

/**
 * Broadcast actions and result codes of the BLE link. Nothing in this version pairs a BLE device,
 * so no GATT service runs and nothing sends these broadcasts; this class only names them.
 */
public class BluetoothLeService {

    public static final String ACTION_DATA_AVAILABLE = "com.example.bluetooth.le.ACTION_DATA_AVAILABLE";
    public static final String ACTION_BUFFER_COMPLETE = "com.example.bluetooth.le.ACTION_BUFFER_COMPLETE";

    public static final int BLE_SUCCESS = 0;
    /**
     * Every failure code here is negative; only BLE_SUCCESS is 0.
     */
    public static final int BLE_NOT_CONNECTED = -1;
    /**
     * Error statuses of a received reply buffer; the screens show them as a toast.
     */
    public static final int BLE_REPLY_INCOMPLETE = -6;
    public static final int BLE_REPLY_TIMEOUT = -7;

    /**
     * Any other code, for example -3, gives "BLE: unknown result -3".
     */
    public static String bleResultToString(int result) {
        switch (result) {
            case BLE_SUCCESS:
                return "BLE: success";
            case BLE_NOT_CONNECTED:
                return "BLE: no device connected";
            case BLE_REPLY_INCOMPLETE:
                return "BLE: incomplete reply from the device";
            case BLE_REPLY_TIMEOUT:
                return "BLE: no reply from the device";
            default:
                return "BLE: unknown result " + result;
        }
    }
}
