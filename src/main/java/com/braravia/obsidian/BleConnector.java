package com.braravia.obsidian;

import android.content.Context;
import android.content.IntentFilter;
import android.util.Log;

/**
 * The BLE link to the device, a singleton. Nothing in this version pairs a BLE device, so the link
 * is never up: ObsidianModel.isBLEConnected() stays false, every send returns
 * BluetoothLeService.BLE_NOT_CONNECTED and no reply buffer is ever filled.
 */
public class BleConnector {

    private static final String TAG = ".BleConnector";

    private static BleConnector mInstance;

    private BleConnectEvent bleConnectEvent;

    private BleConnector() {
    }

    /**
     * Creates the instance on the first call; later calls return it.
     */
    public static BleConnector getInstance(Context context) {
        // The context is neither used nor kept, so the singleton holds no activity.
        if (mInstance == null) {
            mInstance = new BleConnector();
        }
        return mInstance;
    }

    /**
     * Null until getInstance(Context) has run.
     */
    public static BleConnector getInstance() {
        return mInstance;
    }

    /**
     * The actions the reply broadcasts are sent with.
     */
    public static IntentFilter makeGattUpdateIntentFilter() {
        // A receiver registered with this filter hears both actions, but nothing sends them, so it
        // never fires.
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothLeService.ACTION_DATA_AVAILABLE);
        intentFilter.addAction(BluetoothLeService.ACTION_BUFFER_COMPLETE);
        return intentFilter;
    }

    public int sendData(int msgId) {
        // The same as sending with a null param.
        return sendData(msgId, null);
    }

    /**
     * @param param the message's param, or null
     * @return a BluetoothLeService result code; always BLE_NOT_CONNECTED, as no device is paired
     */
    public int sendData(int msgId, String param) {
        Log.w(TAG, "sendData " + msgId + " (" + param + "): no BLE device connected");
        // Every message is logged and dropped. strResult turns the returned code into the text
        // shown to the user.
        return BluetoothLeService.BLE_NOT_CONNECTED;
    }

    public String strResult(int result) {
        // Codes it does not know still give text, including the number, and never throw.
        return BluetoothLeService.bleResultToString(result);
    }

    /**
     * The last complete reply; null, as nothing is ever received.
     */
    public String getBuffer() {
        return null;
    }

    /**
     * Error status of the last reply; BLE_SUCCESS, as nothing is ever received.
     */
    public int getErrorStatus() {
        return BluetoothLeService.BLE_SUCCESS;
    }

    /**
     * The listener is told of link changes; null removes it.
     */
    public void setBleConnectStateListener(BleConnectEvent bleConnectEvent) {
        this.bleConnectEvent = bleConnectEvent;
    }

    /**
     * No link is up, so there is nothing to drop.
     */
    public void disconnect() {
        Log.w(TAG, "disconnect: no BLE device connected");
    }

    /**
     * Releases the connector when the activity goes. No receiver or GATT connection was opened, so
     * only the listener is dropped.
     */
    public void close(Context context) {
        bleConnectEvent = null;
        Log.w(TAG, "close: no BLE device connected");
    }
}
