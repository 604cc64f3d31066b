/*
 * Shows up to six profiles stored on a device reached over Wi-Fi as radio buttons, with the active
 * one checked, its name in a header and a shot counter below. Creating the view wires the controls
 * and calls readProfiles, which opens a socket, starts a session and requests the profile
 * settings; the reply labels or hides each button and sets activeProfileIndex and
 * activeProfileName. Picking a button sends the new active index and, on success, reads the
 * profiles again. The header button waits for an SD card status reply, then opens
 * FragCurrentProfile with the stored index and name.
 */
package com.braravia.ab.screens;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.braravia.ab.ballistic.Ballistic;
import com.braravia.ab.settings.Parser;
import com.braravia.amba.core.MessageID;
import com.braravia.amba.core.SessionControl;
import com.braravia.amba.core.SocketCore;
import com.braravia.amba.network.DeviceNetwork;
import com.braravia.amba.network.ObsidianModel;
import com.braravia.obsidian4K.R;
import com.garletra.utils.ALog;

import org.json.JSONException;

public class FragProfilesZero extends ParentFragment{

    private final String TAG = ".ProfilesZero";
    private final boolean DEBUG = false;
    private TextView currentProfileText;
    private TextView shotCountValue;
    /**
     * Last button the selection listener found checked; it is set only inside that listener.
     */
    private RadioButton radioButton;

    private RadioGroup radioGroup;
    private RadioButton radioProfile1;
    private RadioButton radioProfile2;
    private RadioButton radioProfile3;
    private RadioButton radioProfile4;
    private RadioButton radioProfile5;

    private RadioButton radioProfile6;

    /**
     * Child position of the active profile's button in radioGroup, taken from the device's
     * "active" setting by readProfiles (0 when that value is missing or not a number) and handed
     * on by redirectFragment.
     */
    private int activeProfileIndex;
    /**
     * Label of the active button with its distance suffix cut off, e.g. "Deer (109.36 yd)" becomes
     * "Deer"; it stays null until the first profile reply arrives.
     */
    private String activeProfileName;

    public FragProfilesZero() {
        Log.w(TAG, TAG);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle args) {
        super.onCreateView(inflater, container, args);
        View root = inflater.inflate(R.layout.fragment_layout_profiles_zero, container, false);
        // The socket tasks need the activity, so without one the bare layout is returned with no
        // views bound and no listeners set.
        if(getActivity() == null) return root;

        // Just renamed profile - reset when new profile screen opened
        AppConfig.justRenamedProfile = null;
        
        // Read once here; the selection listener below uses this captured value, so a later change
        // in Wi-Fi state is not seen there.
        final boolean connected = ObsidianModel.getInstance().toWiFiConnected();

        LinearLayout openProfileButton = root.findViewById(R.id.openCurrentProfileButton);
        this.currentProfileText = root.findViewById(R.id.currentProfile);
        this.radioGroup = root.findViewById(R.id.profilesRadioGroup);
        this.radioProfile1 = root.findViewById(R.id.profile1RadioButton);
        this.radioProfile2 = root.findViewById(R.id.profile2RadioButton);
        this.radioProfile3 = root.findViewById(R.id.profile3RadioButton);
        this.radioProfile4 = root.findViewById(R.id.profile4RadioButton);
        this.radioProfile5 = root.findViewById(R.id.profile5RadioButton);
        this.radioProfile6 = root.findViewById(R.id.profile6RadioButton);
        LinearLayout shotCountLayout = root.findViewById(R.id.shotCountLayout);
        this.shotCountValue = root.findViewById(R.id.shotCountValue);


        shotCountLayout.setVisibility(View.VISIBLE);
        openProfileButton.setOnClickListener(v -> redirectFragment());



        this.radioGroup.setOnCheckedChangeListener((group, checkedId) -> {

            if(getActivity() == null) return;

            // The checked button is looked up by id from the root view; idx is its child position,
            // the same numbering readProfiles uses for the device's "active" value, so the third
            // button sends "2".
            this.radioButton = root.findViewById(radioGroup.getCheckedRadioButtonId());
            final int idx = this.radioGroup.indexOfChild(radioButton);
            Log.e(TAG, "idx " + idx + ", " + this.radioButton.getText());

            // Each selection opens a socket and a session, then sends AMBA_SET_ACTIVE_PROFILE with
            // the chosen index as its argument.
            if(connected) {
                // create socket
                new SocketCore.AsyncOpenSocket(getActivity()).execute();
                // start session
                new SessionControl.AsyncStartSession(getActivity()).execute();

                // The catch covers only building and starting the set-profile task; the socket and
                // session tasks above run outside it.
                try {
                    // change active profile
                    new SocketCore.AmbaSocketTask(DeviceNetwork.IP_HOST, DeviceNetwork.IP_PORT) {
                        @Override
                        protected void onPostExecute(String result) {
                            // Success is judged from the shared DeviceNetwork.rvalValue rather
                            // than from result, and a negative value is treated as failure.
                            if(DeviceNetwork.rvalValue < 0) {
                                Log.e(TAG, "Error while changing active profile" + idx);
                            } else {
                                Log.e(TAG, "The active profile is changed to " + idx);
                                // Reading again brings the labels, the checked button and
                                // activeProfileName back in line with the device's own state.
                                readProfiles();
                            }
                        }
                    }.setArgument(Integer.toString(idx)).execute(MessageID.AMBA_SET_ACTIVE_PROFILE);
                } catch(NullPointerException | IllegalArgumentException | IllegalStateException ex) {
                    ex.printStackTrace();
                }
            }


        });

        this.readProfiles();
        return root;
    }

    /**
     * Does nothing when not connected or when detached. The SD card status reply is never
     * inspected; its arrival alone triggers the screen change. activeProfileIndex and
     * activeProfileName are read at that moment, so before the first profile reply they are still
     * 0 and null.
     */
    private void redirectFragment() {
        final boolean connected = ObsidianModel.getInstance().toWiFiConnected();
        Log.w(TAG, "-- readProfiles_connected:" + connected);
        if(connected && (getActivity() != null)){
            try {
                new SocketCore.DeviceNetworkSocketTask(getActivity()) {
                    @Override
                    protected void onPostExecute(String result) {
                        try {
                            if(getActivity() == null) return;

                            // go to current profile screen
                            final Fragment profileFragment = new FragCurrentProfile();
                            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();

                                    Bundle profileArgs = new Bundle();

                                    profileArgs.putInt(AppConfig.EXTRA_PROFILE_INDEX_KEY, activeProfileIndex);
                                    profileArgs.putString(AppConfig.EXTRA_PROFILE_NAME_KEY, activeProfileName);

                                    profileFragment.setArguments(profileArgs);

                                    // replace plus addToBackStack lets Back return to this screen;
                                    // a commit after the activity state is saved throws
                                    // IllegalStateException, which the catch below takes.
                                    fragmentManager.beginTransaction()
                                            .replace(R.id.workflow_content_frame, profileFragment, AppConfig.EXTRA_FRAG_CURRENT_PROFILE_VALUE)
                                            .addToBackStack(null)
                                            .commit();

                        } catch(IllegalStateException e) {
                            e.printStackTrace();
                        }
                    }
                }.execute(MessageID.AMBA_STATUS_SD_CARD);

            } catch(NullPointerException | IllegalArgumentException | IllegalStateException ex) {
                ex.printStackTrace();
            }
        }
    }


    /**
     * Requests the profiles with AMBA_GET_ALL_SETTINGS_MENU and PARAM_GET_PROFILES, then queues
     * the shot count request. When not connected it only logs and every label keeps its earlier
     * text; with no activity it does nothing.
     */
    private void readProfiles() {
        final boolean connected = ObsidianModel.getInstance().toWiFiConnected();
        Log.w(TAG, "-- readProfiles_connected:" + connected);

        if(!connected) {
            Log.e(TAG, "Unable to read settings: not Obsidian connection");
        } else if(getActivity() != null) {
            // create socket
            new SocketCore.AsyncOpenSocket(getActivity()).execute();
            // start session
            new SessionControl.AsyncStartSession(getActivity()).execute();

            try {
                // request profiles
                new SocketCore.AmbaSocketTask(DeviceNetwork.IP_HOST, DeviceNetwork.IP_PORT) {
                    @Override
                    protected void onPostExecute(String result) {

                        ALog.i(TAG, "result: " + result);

                        // Both objects read the same reply: Ballistic decides through
                        // getMetricUnits whether distances are shown in metres, and Parser pulls
                        // the individual keys.
                        Ballistic ballistic = new Ballistic(result);
                        Parser parser = new Parser(result);

                        ballistic.readBallistic();

                        // All six profiles share this one try, so a distance that fails to parse
                        // stops the labelling at that profile and every later button keeps its
                        // earlier text and visibility.
                        try {
                            // Each ProfileN value holds a name and a distance in metres joined by
                            // "_", and an empty value hides button N. In metric every "_" becomes
                            // " (", so "Deer_100" shows "Deer (100 m)". Otherwise the text before
                            // the first "_" is kept and the rest is converted, so "Deer_100" shows
                            // "Deer (109.36 yd)".
                            if(parser.readSettings("Profile1").isEmpty()) {
                                radioProfile1.setVisibility(View.GONE);
                            } else {
                                // Without a "_", indexOfSeparator is 0 and substring(0, -1) throws
                                // StringIndexOutOfBoundsException, handled below as an unreadable
                                // distance.
                                final int indexOfSeparator = parser.readSettings("Profile1").indexOf("_") + 1;
                                radioProfile1.setText(ballistic.getMetricUnits() ? parser.readSettings("Profile1").replace("_", " (") + " m)" :
                                        parser.readSettings("Profile1").substring(0, indexOfSeparator-1) + " ("
                                                + m_To_yd(Double.parseDouble(parser.readSettings("Profile1").substring(indexOfSeparator))) + " yd)");
                                radioProfile1.setVisibility(View.VISIBLE);
                            }

                            if(parser.readSettings("Profile2").isEmpty()) {
                                radioProfile2.setVisibility(View.GONE);
                            } else {
                                final int indexOfSeparator = parser.readSettings("Profile2").indexOf("_") + 1;
                                radioProfile2.setText(ballistic.getMetricUnits() ? parser.readSettings("Profile2").replace("_", " (") + " m)" :
                                        parser.readSettings("Profile2").substring(0, indexOfSeparator-1) + " ("
                                                + m_To_yd(Double.parseDouble(parser.readSettings("Profile2").substring(indexOfSeparator))) + " yd)");
                                radioProfile2.setVisibility(View.VISIBLE);
                            }

                            if(parser.readSettings("Profile3").isEmpty()) {
                                radioProfile3.setVisibility(View.GONE);
                            } else {
                                final int indexOfSeparator = parser.readSettings("Profile3").indexOf("_") + 1;
                                radioProfile3.setText(ballistic.getMetricUnits() ? parser.readSettings("Profile3").replace("_", " (") + " m)" :
                                        parser.readSettings("Profile3").substring(0, indexOfSeparator-1) + " ("
                                                + m_To_yd(Double.parseDouble(parser.readSettings("Profile3").substring(indexOfSeparator))) + " yd)");
                                radioProfile3.setVisibility(View.VISIBLE);
                            }

                            if(parser.readSettings("Profile4").isEmpty()) {
                                radioProfile4.setVisibility(View.GONE);
                            } else {
                                final int indexOfSeparator = parser.readSettings("Profile4").indexOf("_") + 1;
                                radioProfile4.setText(ballistic.getMetricUnits() ? parser.readSettings("Profile4").replace("_", " (") + " m)" :
                                        parser.readSettings("Profile4").substring(0, indexOfSeparator-1) + " ("
                                                + m_To_yd(Double.parseDouble(parser.readSettings("Profile4").substring(indexOfSeparator))) + " yd)");
                                radioProfile4.setVisibility(View.VISIBLE);
                            }

                            if(parser.readSettings("Profile5").isEmpty()) {
                                radioProfile5.setVisibility(View.GONE);
                            } else {
                                final int indexOfSeparator = parser.readSettings("Profile5").indexOf("_") + 1;
                                radioProfile5.setText(ballistic.getMetricUnits() ? parser.readSettings("Profile5").replace("_", " (") + " m)" :
                                        parser.readSettings("Profile5").substring(0, indexOfSeparator-1) + " ("
                                                + m_To_yd(Double.parseDouble(parser.readSettings("Profile5").substring(indexOfSeparator))) + " yd)");
                                radioProfile5.setVisibility(View.VISIBLE);
                            }

                            if(parser.readSettings("Profile6").isEmpty()) {
                                radioProfile6.setVisibility(View.GONE);
                            } else {
                                final int indexOfSeparator = parser.readSettings("Profile6").indexOf("_") + 1;
                                radioProfile6.setText(ballistic.getMetricUnits() ? parser.readSettings("Profile6").replace("_", " (") + " m)" :
                                        parser.readSettings("Profile6").substring(0, indexOfSeparator-1) + " ("
                                                + m_To_yd(Double.parseDouble(parser.readSettings("Profile6").substring(indexOfSeparator))) + " yd)");
                                radioProfile6.setVisibility(View.VISIBLE);
                            }

                        } catch (NumberFormatException | StringIndexOutOfBoundsException e) {
                            Log.e(TAG, "Error to format profile distance inside the profile name");
                            e.printStackTrace();
                        }


                        // Reset before parsing so that a missing or non-numeric "active" value
                        // falls back to the first button.
                        activeProfileIndex = 0;
                        try{

                            if(!parser.readSettings("active").isEmpty()){
                                activeProfileIndex = Integer.parseInt(parser.readSettings("active"));
                            }
                            Log.e(TAG, "----------------->> index: " + activeProfileIndex + " / str: " + parser.readSettings("active"));

                        } catch (NumberFormatException e) {
                            Log.e(TAG, "Error to format index string value to int");
                            e.printStackTrace();
                        }

                        ((RadioButton) radioGroup.getChildAt(activeProfileIndex)).setChecked(true);

                        // The device's "active" value must be a valid child position in
                        // radioGroup. If checking the button above changes the selection,
                        // radioGroup's listener runs and sends that same index back to the device.
                        activeProfileName = ((RadioButton) radioGroup.getChildAt(activeProfileIndex)).getText().toString();

                        Log.i(TAG, "activeProfileIndex " + activeProfileIndex + ", activeProfileName :" + activeProfileName);


                        // Removes the suffix added while labelling, e.g. "Deer (109.36 yd)"
                        // becomes "Deer"; a label without " (" is kept whole.
                        if(activeProfileName.contains(" (")){
                            activeProfileName = activeProfileName.substring(0, activeProfileName.indexOf(" ("));
                        }

                        Log.i(TAG, "activeProfileIndex " + activeProfileIndex + ", activeProfileName " + activeProfileName);

                        // Both branches set the typeface, so a later non-empty read undoes the
                        // italic style used for the placeholder.
                        if (activeProfileName.isEmpty()) {
                            currentProfileText.setTypeface(Typeface.DEFAULT, Typeface.ITALIC);
                            if(getActivity() != null) currentProfileText.setText(getActivity().getResources().getString(R.string.profileZeroCurrentProfileText));
                        } else {
                            currentProfileText.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
                            currentProfileText.setText(activeProfileName);
                        }

                    }
                }.setArgument(MessageID.PARAM_GET_PROFILES).execute(MessageID.AMBA_GET_ALL_SETTINGS_MENU);

                // The shot count is requested half a second after the profiles, without blocking
                // the calling thread.
                shotCountValue.postDelayed(() ->
                /*request shots count*/
                new SocketCore.AmbaSocketTask(DeviceNetwork.IP_HOST, DeviceNetwork.IP_PORT) {
                    @Override
                    protected void onPostExecute(String result) {
                        // getParam extracts the value from the JSON reply; a parse failure leaves
                        // value null, and like an empty value this shows the no-data string.
                        String value = null;

                        try {
                            value = DeviceNetwork.getParam(result);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        if(getActivity() != null)
                            shotCountValue.setText((value != null && !value.isEmpty()) ? value : getActivity().getResources().getString(R.string.profileZeroShotCountNoData));
                    }
                }.execute(MessageID.AMBA_GET_SHOT_COUNT), 500);

            } catch(NullPointerException | IllegalArgumentException | IllegalStateException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Converts metres to yards with the factor 1.0936, rounded to two decimals: 100 m gives
     * 109.36, while 250 m gives 273.4 because the double drops the trailing zero.
     */
    private double m_To_yd(double m) {
        return Math.round(m * 1.0936 * 100.00)/100.00;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        ALog.i(TAG, "-- onPause");


        super.onPause();

    }
}
