/*
 * Keeps one shared record of the connected camera device (SSID, IP, model name, firmware version,
 * region) and fills it either from a socket device-info request or from a web directory listing.
 * Views to update are queued first with setTextView or setViewVisibility. readObsidianWebUrl then
 * detects the device asynchronously on the serial executor, and the result is applied to the
 * queued views through updateTextViewGroup, which empties the queue. After that the static
 * listener is notified. getInstance(FragmentActivity) must run before the no-argument getInstance,
 * and it rebinds the shared instance to the current activity each time.
 */
package com.braravia.amba.network;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.braravia.ab.screens.AppConfig;
import com.braravia.amba.core.MessageID;
import com.braravia.amba.core.SessionControl;
import com.braravia.amba.core.SocketCore;
import com.braravia.obsidian4K.R;
import com.garletra.utils.ALog;
import com.garletra.utils.DateTimeUtils;
import com.garletra.utils.WebUtils;
import com.garletra.wifi.network.NetworkUtil;

import java.util.ArrayList;
import java.util.List;

public class ObsidianModel implements ObsidianEvent {

    private final String TAG = ".ObsidianModel";

    /**
     * Static, so a listener set through any instance replaces it for every caller; both detection
     * paths call it once they finish, and a null value only logs a warning.
     */
    private static ObsidianEvent obsidianEvent;

    //placeholders in UI messages and default device info values
    public static final String ssidKey = "_ssid";
    public static final String button = "_connectBtn";
    /**
     * Placeholder replaced with firmwareVersion in queued messages, alongside ssidKey, which is
     * replaced with the SSID text.
     */
    private static final String versionKey = "_ver";
    private static final String modelKey = "_model";
    /**
     * Defaults restored by clearData; the directory-list path counts the device as undetected
     * while either default is still in place.
     */
    private static final String emptyName = "Device";
    private static final String emptyVersion = "(no data)";


    /**
     * Shared singleton; it is created and rebound only by getInstance(FragmentActivity).
     */
    private static ObsidianModel mInstance;

    /**
     * prefUrl is appended to DeviceNetwork.IP_HOST to form the listing URL, and entries starting
     * with prefix or oldPrefix describe the device; whichever prefix matched is stored in pref so
     * parseDeviceInfo can strip it.
     */
    static final String prefUrl = "/pref";
    static final String prefix = "atn_";
    static final String oldPrefix = "amba_";
    String pref;

    /**
     * Reset to false at the start of each socket detection and set true only on a successful
     * device-info reply; it drives the visibility and texts in updateTextViewGroup.
     */
    private boolean detected;
    private String ip;
    private String wifiSSID;
    private String ssid;
    private String name;
    private String firmwareVersion;
    private AppConfig.RegionType region;
    private String disableBC;

    //BLE model attributes
    private boolean bleConnected;

    /**
     * Rebound on every getInstance(FragmentActivity) call; when null, socket detection returns at
     * once and queued view updates are skipped.
     */
    private FragmentActivity parentContext;
    /**
     * Pending view updates, emptied after every updateTextViewGroup call.
     */
    private ArrayList<ViewGroupItem> viewGroup = new ArrayList<>();


    public ObsidianModel(FragmentActivity context){
        parentContext = context;
        clearData();
    }

    /**
     * Returns the device fields to their undetected defaults; bleConnected, wifiSSID and the
     * listener are left unchanged.
     */
    public void clearData(){
        ssid = "";
        ip = "0.0.0.0";
        name = emptyName;
        firmwareVersion = emptyVersion;
        detected = false;
        region = AppConfig.RegionType.unknown;
    }

    public void setBLEConnection(boolean status){
        bleConnected = status;
    }

    public void setBleModelName(String name){
        this.name = name;
    }

    public boolean isBLEConnected(){
        ALog.e(TAG, "BLE connected: " + bleConnected + ", name: " + name);
        return bleConnected;
    }

    /**
     * Writes the static field, so the new listener replaces the old one for all instances; null is
     * accepted and only logged.
     */
    public void setDeviceListener(ObsidianEvent listener){
        if(listener == null)
            Log.w(TAG, "event is NULL");
        obsidianEvent = listener;
    }

    /**
     * The first call creates the instance; every call binds it to the activity passed, so a
     * recreated activity gets the later view updates.
     */
    public static ObsidianModel getInstance(FragmentActivity context){
        if(mInstance == null){
            Log.w("Obsidian model", "first init - OK");
            mInstance = new ObsidianModel(context);
        }
        mInstance.parentContext = context;
        return mInstance;
    }


    /**
     * Never creates the instance, so it returns null until getInstance(FragmentActivity) has run
     * once.
     */
    public static ObsidianModel getInstance(){
        if(mInstance == null){
            Log.e("Obsidian model", "fatal error - instance is null");
        }
        return mInstance;
    }


    public boolean isDetected() { return detected; }

    public String getSSID() {
        return ssid;
    }

    public String getModel(){
        return name;
    }

    public String getVersion(){
        return firmwareVersion;
    }

    public AppConfig.RegionType getRegion() {
        return region;
    }

    /**
     * Example with pref "atn_" and entry "atn_M_1_2_3/": modelS is "M_1_2_3/", the name is "M" and
     * the version is "1.2.3". The last part "3" is numeric, so region is untouched; with a
     * non-numeric last part such as "1.2.ab", "ab" is removed from the version and passed to
     * RegionType.valueOf.
     */
    private boolean parseDeviceInfo(String info)
    {
        if(info == null || info.isEmpty()){
            Log.e(TAG, "parseDeviceInfo() - argument is null or empty");
            return false;
        }

        // Strips every occurrence of pref, so the caller must set pref before calling.
        String modelS = info.replace(pref, "");
        int sep = modelS.indexOf("_");
        String vers = "", name = "";
        String region_str = "";
        String regionName = "";


        //get firmware version
        vers = modelS.substring(sep + 1, modelS.length() - 1);
        vers = vers.replace("_", ".");

        //get sensor name
        name = modelS.substring(0, sep);

        // Takes the text after the last dot; with no dot, lastIndexOf gives -1 and the whole
        // version is used.
        region_str = vers.substring(vers.lastIndexOf(".") + 1, vers.length());

        // a non-numeric last part of the version is the region
        try {
            Integer.valueOf(region_str);
        }catch (NumberFormatException e){
            region_str = "." + region_str;
            // replace removes every occurrence of ".suffix", not only the trailing one.
            vers = vers.replace(region_str, "");

            Log.e(TAG, "model region " + region.toString());
            region_str = region_str.replace(".", "");
            try {
                // A suffix that matches no RegionType constant throws, and region keeps its
                // previous value.
                region = AppConfig.RegionType.valueOf(region_str);
            }catch (IllegalArgumentException ex){
                ex.printStackTrace();
                Log.e(TAG, "model exception region: " + region.toString());
            }

            Log.e(TAG, "model defined region:" + region.toString());
            regionName = region_str;
        }

        // Fields are overwritten only with non-empty values, so values from an earlier detection
        // survive an empty part.
        if (!name.isEmpty()) {
            this.name = name;
        }

        if (!vers.isEmpty()) {
            firmwareVersion = vers;
        }

        Log.w(TAG, ">> Model: " + name + "; Version: " + firmwareVersion + "; Region: " + regionName);
        // True only when both the name and the version are non-empty; the non-short-circuit &
        // evaluates every operand.
        return !name.isEmpty() & !vers.isEmpty() & name != null & vers != null;
    }

    @Override
    public String toString(){

        return "Model :" + name + "\n"
                + "SSID: " + ssid + "\n"
                + "IP: " +  ip + "\n"
                + "Version: " + firmwareVersion;
    }

    /**
     * True only when the shared instance is detected and holds a non-empty SSID; it reads through
     * getInstance() rather than this.
     */
    public boolean toWiFiConnected(){
        Log.w(TAG, "toObsidianConnected, obs.ssid: " +
                ObsidianModel.getInstance().getSSID() + "; "
                + NetworkUtil.getCurrentSsid(parentContext) + ", isEmpty: "
                + getInstance().getSSID().isEmpty());

        return ObsidianModel.getInstance().isDetected() && !getInstance().getSSID().isEmpty();
    }



    /**
     * Detects the device over the socket connection.
     *
     * {@link #readObsidianWebUrlObsidian2()} reads the web directory list instead.
     *
     * **/
    public ObsidianModel readObsidianWebUrl(){
        // Returns before detection finishes; the result arrives later through updateTextViewGroup
        // and the listener, so the returned model is not yet updated.
        readObsidianWebUrlObsidian4();
        return this;
    }

    private void readObsidianWebUrlObsidian4() {
        if(parentContext == null){
            return;
        }

        Log.i(TAG, ">>>>>>>>> "+"readObsidianWebUrl/1 "+DeviceNetwork.IP_HOST+" /context: "+parentContext);
        Log.i(TAG, ">>>>>>>>> "+"readObsidianWebUrl/2 device_ssid: "+DeviceNetwork.SSID_HOST+" /ssid: "+ssid);


        // Cleared before the async work starts, so a failed or pending detection never reports an
        // earlier success.
        detected = false;

        Log.i(TAG, "Before OPEN SOCKET");
        // The device-info task is started from this task's onPostExecute, so the request is sent
        // only after the socket task has finished.
        new SocketCore.AsyncOpenSocket(parentContext)
        {
            protected void onPostExecute(Void result)
            {
                super.onPostExecute(result);

                // run the networking task
                try
                {


                    new SocketCore.DeviceNetworkSocketTask(parentContext)
                    {
                        protected void onPostExecute(String result)
                        {
                            super.onPostExecute(result);

                            Log.e(TAG, ">>>>>>>>>>>>> ASYNC OPEN SOCKET rval: " + DeviceNetwork.rvalValue + " / msg_id: " +DeviceNetwork.msgIdValue);

                            // Success is judged only by the rval the request stored in
                            // DeviceNetwork, not by the returned string.
                            if(DeviceNetwork.rvalValue == DeviceNetwork.NO_SESSION_API_RESPONSE) {
                                Log.w(TAG, "All OK " + DeviceNetwork.systemMessage);
                                // The raw reply is stored in the settings first; the name and
                                // version are then read back from the parsed settings.
                                AppConfig.settingsData.setModelFirmware(result);
                                detected = true;

                                ssid = DeviceNetwork.SSID_HOST;
                                name = AppConfig.settingsData.getSettings().getModel();

                                Log.d("TAG", "Device Name = " + name);

                                if(AppConfig.settingsData.getSettings().getFwVersion() != null )
                            {
                                firmwareVersion = AppConfig.settingsData.getSettings().getFwVersion();
                            }
                            else
                            {
                                firmwareVersion = emptyVersion;
                            }

                            // The socket reply supplies no region here, so region is reset to
                            // unknown on every successful detection.
                            region = AppConfig.RegionType.unknown;

                            ALog.w(TAG, "Device detected: open socket and start new session (ReadObsidianUrl)");

                            //start new session
                                    new SessionControl.AsyncStartSession(parentContext).execute();

                            // The queued views are updated before the listener is called, so the
                            // listener sees views that already match the new state.
                            if(!viewGroup.isEmpty()){
                                updateTextViewGroup();
                            }

                            ALog.e(TAG, "-->  Callback obsidian detection [" + detected + "]");
                            if(obsidianEvent != null){
                                obsidianEvent.onObsidianDetectionDone();
                            } else {
                                ALog.w(TAG, "Obsidian event detection is null");

                            }

                        }else{
                                ALog.w(TAG, "Device not detected: close the socket");

                                if(!viewGroup.isEmpty()){
                                    updateTextViewGroup();
                                }

                                ALog.e(TAG, "-->  Callback obsidian detection [" + detected + "]");
                                if(obsidianEvent != null){
                                    obsidianEvent.onObsidianDetectionDone();
                                } else {
                                    ALog.w(TAG, "Obsidian event detection is null");

                                    //close socket
                                    new SessionControl.AsyncStopSession(DeviceNetwork.IP_HOST, DeviceNetwork.IP_PORT, parentContext).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
                                    // This stop-session and reset runs only in the branch where no
                                    // listener is registered; with a listener present, the socket
                                    // and data are left as they are.
                                    getInstance().clearData();
                                }

                            }
                        }
                    }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, MessageID.AMBA_GET_DEVICE_INFO);


                }catch (NullPointerException | IllegalStateException | IllegalArgumentException e){
                    // An exception while starting the request is only printed; neither the views
                    // nor the listener are notified in that case.
                    e.printStackTrace();

                }

            }
        }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }


    /**
     * Scans the listing at IP_HOST + prefUrl in the background and parses the first entry with a
     * known prefix. The socket and session are then opened only if the device was detected. The
     * views and the listener are updated either way.
     */
    private void readObsidianWebUrlObsidian2() {
        new WebUtils.GetWebUrlDirectoryList(){

            @Override
            protected List<String> doInBackground(String... params) {
                super.doInBackground(params);
                for(String str : results){
                    if(str.startsWith(prefix) || str.startsWith(oldPrefix)){

                        // prefix is tested before oldPrefix, so an entry matching both is handled
                        // with prefix.
                        if(str.startsWith(prefix)) pref = prefix;
                        else pref = oldPrefix;

                        if (parseDeviceInfo(str)) {
                            ssid = DeviceNetwork.SSID_HOST;
                        }else{
                            ssid = "SSID not detected";
                        }

                        // Set true even when parsing fails; the failure shows only in the
                        // placeholder SSID text.
                        detected = true;
                        return results;
                    }
                }

                // No matching entry was found, so detection falls back to whether the name and
                // version still hold their defaults; values from an earlier run can keep this
                // true.
                detected = !(name.equals(emptyName)
                        || firmwareVersion.equals(emptyVersion));

                ALog.i(TAG, "detected -> name: " + name
                        + ", version: " + firmwareVersion );

                return results;
            }


            @Override
            protected void onPostExecute(List<String> strings) {

                if(detected){
                    new SocketCore.AsyncOpenSocket(parentContext)
                            .execute();
                    ALog.w(TAG, "Device detected: open socket and start new session (ReadObsidianUrl)");

                    new SessionControl.AsyncStartSession(parentContext).execute();

                }


                if(!viewGroup.isEmpty()){
                    updateTextViewGroup();
                }

                ALog.e(TAG, "callback obsidian detection");
                if(obsidianEvent != null){
                    obsidianEvent.onObsidianDetectionDone();
                } else {
                    ALog.w(TAG, "Obsidian event detection is null");

                }
            }
        }.execute(DeviceNetwork.IP_HOST + prefUrl);
    }


    ////////////////////////////////////////////////////////////////////////////
    //                          TextView utils
    ////////////////////////////////////////////////////////////////////////////


    public ObsidianModel setTextView(int id, String uiDetectMsg){
        // Queues a view id with a message whose _ver and _ssid placeholders are filled on the next
        // update; it returns this so calls can be chained.
        if(viewGroup != null)
            viewGroup.add(new ViewGroupItem(id, uiDetectMsg));
        else Log.e(TAG, "textViewGroup is null");
        return this;
    }

    /**
     * Each queued item either toggles visibility (null message) or sets text. The queue is cleared
     * at the end even when no activity is bound, which discards those updates.
     */
    public void updateTextViewGroup(){

        if(parentContext != null){

            for (ViewGroupItem item : viewGroup) {
                Log.w(TAG, "viewgroup update: [id] - " + item.getResId() + ", [msg] - " + item.getMessage());
                if(item.getMessage() == null){
                    Log.w(TAG, "toObsConnected: " + detected);
                    if(parentContext.findViewById(item.getResId()) != null){
                        parentContext.findViewById(item.getResId()).setVisibility(
                            detected ? View.VISIBLE : View.GONE
                        );

                        // These two views use the inverted rule: shown when the device is not
                        // detected, hidden when it is.
                        if(item.getResId() == R.id.settings_no_connection || item.getResId() == R.id.smart_hd_channel){
                            parentContext.findViewById(item.getResId()).setVisibility(
                                    detected ? View.GONE : View.VISIBLE
                            );
                        }
                    }
                    continue;
                }
                TextView uiTextView = parentContext.findViewById(item.getResId());
                // The connect button is looked up for every text item, so its label is rewritten
                // once per queued message.
                Button uiButton = parentContext.findViewById(R.id.connect_your_device_button);


                if(uiTextView != null) {
                    uiTextView.setText(
                        item.getMessage()
                                .replace(versionKey, firmwareVersion)
                                .replace(ssidKey, detected ? stringSSID() : (isBLEConnected() ? stringSSID() : parentContext.getResources().getString(R.string.deviceDisconnect)))
                    );
                }
                if(uiButton != null){
                    Log.d(TAG, "ssid2" + " Obsidian21 = " + getModel());
                    uiButton.setText((detected ? getModel() : (isBLEConnected() ? getModel() : parentContext.getResources().getString(R.string.defaultConnected))));

                } else {
                    Log.w(TAG, "uiTextView is NULL! resourceId " + item.getResId() + " not init");
                }

            }
        }
        viewGroup.clear();
    }

    /**
     * For firmware builds at or above a fixed build number, the SSID comes from the stored
     * settings, or stays empty if none are loaded; older builds use the SSID stored on the shared
     * model.
     */
    public String stringSSID(){
        String ssid = "";
        if(DateTimeUtils.getNumericReleaseBuild(getVersion()) >= DateTimeUtils.getNumericReleaseBuild("000.000.6.402")) {
            if (AppConfig.settingsData.getSettings() != null) {
                ssid = AppConfig.settingsData.getSettings().getWiFiSSID();

                Log.d(TAG, "ssid1" + " = " + ssid);

            }
        }
        else {
            ssid = ObsidianModel.getInstance().getSSID();
            Log.d(TAG, "ssid2" + " = " + ssid);
        }
        return ssid;
    }

    /**
     * Queues a null-message item, so the next update only sets this view's visibility from
     * detected.
     */
    public ObsidianModel setViewVisibility(int id){
        if(viewGroup != null)
            viewGroup.add(new ViewGroupItem(id, null));
        else Log.e(TAG, "textViewGroup is null");
        return this;
    }

    /**
     * The model implements the callback itself but does nothing with it; notification goes to the
     * listener set with setDeviceListener.
     */
    @Override
    public void onObsidianDetectionDone() {
    }
}
