/*
 * Sends one command, fixed at construction, as soon as the object is built. If ObsidianModel
 * reports a BLE connection it goes through BleConnector; otherwise it goes through a WiFi socket
 * task. On the WiFi path a new BleWifiSocket is created, and AdvancedAmbaSocketTask runs with the
 * method as its message ID plus the optional argument. That task passes the reply to
 * DeviceNetwork.onSuccess in the background and hands the raw reply to the BleWifiSocket on the UI
 * thread.
 */
package com.braravia.amba.network;

import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.braravia.ab.views.BleWifiSocket;
import com.braravia.amba.core.SocketCore;
import com.braravia.obsidian.BleConnector;

import org.json.JSONException;

public class BleWifiSocketTask {

    private final String TAG = ".BleWifiSocketTask";

    private FragmentActivity fragmentActivity;

    /**
     * Set only on the WiFi path; the BLE path leaves it null.
     */
    private BleWifiSocket bleWifiSocket;

    /**
     * Construction itself performs the send; no further call is needed.
     */
    public BleWifiSocketTask(FragmentActivity activity, boolean isOpen, int method) {
        fragmentActivity = activity;
        sendCommand(isOpen, method, null);
    }

    public BleWifiSocketTask(FragmentActivity activity, boolean isOpen, int method, String arg) {
        fragmentActivity = activity;
        sendCommand(isOpen, method, arg);
    }


    private void sendCommand(boolean isOpen, int method, String arg) {

        // When false, nothing is sent on either path.
        if (isOpen) {

            if (ObsidianModel.getInstance().isBLEConnected()) {
                // send data via BLE

                int iResult = BleConnector.getInstance().sendData(method, arg);

                // The BLE result is only logged, never returned to the caller.
                Log.i(TAG, "sendDataBLE result " + BleConnector.getInstance().strResult(iResult));

            }
            else {
                // *** hey, this device connected via WiFi just use this path

                bleWifiSocket = new BleWifiSocket();
                // bleWifiSocket must be set before the task runs, because onPostExecute hands the
                // result to it.
                new AdvancedAmbaSocketTask(fragmentActivity).setArgument(arg).execute(method);
            }
        }
    }

    // ********************************************************************************
    // **** AdvancedAmbaSocketTask ****************************************************
    // ********************************************************************************

    public class AdvancedAmbaSocketTask extends SocketCore.AmbaSocketTask {

        /**
         * The argument is ignored; the inner, non-static task reads the outer fragmentActivity
         * instead.
         */
        AdvancedAmbaSocketTask(FragmentActivity parentActivity) {
        }

        @Override
        protected String doInBackground(Integer... params) {
            // params is passed through unchanged, so its first element is the method given to
            // execute.
            super.doInBackground(params);

            try {
                if (fragmentActivity != null) {
                    DeviceNetwork.onSuccess(fragmentActivity, response);
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }
            return response;
        }

        /**
         * This will be run in UI thread, so we can perform UI changes
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            bleWifiSocket.setOnCheckingResponse(result);
        }
    }
}
