/*
 * Holds a socket task for firmware updates. UpdateFirmwareTask runs the inherited socket exchange
 * in doInBackground, passes the inherited response to DeviceNetwork.onSuccess and then returns it.
 * onPostExecute then shows DeviceNetwork.systemMessage in a long toast, so the toast reflects
 * whatever that static text holds after onSuccess has run.
 */
package com.braravia.amba.core;

import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.braravia.amba.network.DeviceNetwork;

import org.json.JSONException;

public class FileSystemControl {

    private static final String TAG = ".FileSystemControl";


    public static class UpdateFirmwareTask extends SocketCore.AmbaSocketTask {

        FragmentActivity parentActivity;

        public UpdateFirmwareTask(FragmentActivity activity){
            super();
            this.parentActivity = activity;
        }

        public UpdateFirmwareTask(String address, int port, FragmentActivity activity) {
            super(address, port);
            this.parentActivity = activity;

        }

        protected String doInBackground(Integer... params) {

           super.doInBackground(params);

            Log.e(TAG, "moved code from onPost (firmware)");
            try {
                // A JSONException here is only printed, and the raw response is still returned for
                // onPostExecute.
                DeviceNetwork.onSuccess(parentActivity, response);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            return response;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            Toast.makeText(parentActivity, DeviceNetwork.systemMessage, Toast.LENGTH_LONG).show();
        }
    }

}
