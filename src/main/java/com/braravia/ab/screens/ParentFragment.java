/*
 * Base fragment that relays device-session and Wi-Fi events from its own receivers to the host
 * activity. It also offers shared helpers for navigation, message boxes and orientation locking.
 * onAttach takes the host as FragmentToActivityNotification and ObsidianEvent, and onCreateView
 * creates the SessionControl and NetworkConnectionReceiver. onResume registers this fragment as
 * their listener and onPause clears it again, so events arrive only between resume and pause.
 * Wi-Fi disconnect and internet status are forwarded by casting the stored activity to
 * WifiNetworkEvent, while detection-done goes to the stored ObsidianEvent.
 */
package com.braravia.ab.screens;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.braravia.ab.gallery.OnBackPressedListener;
import com.braravia.ab.views.CustomMessageBox;
import com.braravia.amba.core.SessionControl;
import com.braravia.amba.network.ObsidianEvent;
import com.braravia.amba.network.SessionEvent;
import com.braravia.obsidian4K.R;
import com.garletra.utils.ALog;
import com.garletra.wifi.network.NetworkConnectionReceiver;
import com.garletra.wifi.network.WifiNetworkEvent;

public class ParentFragment extends Fragment implements SessionEvent, WifiNetworkEvent, ObsidianEvent, OnBackPressedListener {
    private final String TAG = ".ParentFragment";
    /**
     * Set in onAttach from the host activity. It stays null when the fragment is attached to a
     * context that is not an AppCompatActivity, which wifiConnectEvent checks for.
     */
    private FragmentToActivityNotification mListener;

    private ObsidianEvent mObsidianEvent;
    private NetworkConnectionReceiver networkConnect;
    private SessionControl sessionControl;
    /**
     * Given to the second constructor, or replaced in onAttach when the context is an
     * AppCompatActivity. The Wi-Fi forwarding methods cast it to WifiNetworkEvent.
     */
    private AppCompatActivity activity;
    private boolean shouldRecreate = false;

    public ParentFragment() {

        Log.w(TAG, "parent constructor");
    }

    public ParentFragment(AppCompatActivity activity) {
        this.activity = activity;
        Log.w(TAG, "parent constructor with activity");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that is an AppCompatActivity but lacks either interface fails here. The
        // ClassCastException always names FragmentToActivityNotification, even when it was the
        // ObsidianEvent cast that failed.
        if (context instanceof AppCompatActivity) {
            this.activity = (AppCompatActivity) context;
            try {
                mListener = (FragmentToActivityNotification) activity;
                mObsidianEvent = (ObsidianEvent) activity;
            } catch (ClassCastException e) {
                throw new ClassCastException(activity.toString()
                        + " must implement FragmentToActivityNotification");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The receivers are created again each time the view is created, but they get this
        // fragment as listener only in onResume. The container that was passed in is returned as
        // the view, so it is null when no container is given.
        sessionControl = new SessionControl();
        networkConnect = new NetworkConnectionReceiver();
        Log.w(TAG, "init callbacks");
        return container;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (sessionControl != null) {
            sessionControl.setListener(this);
        } else {
            Log.w(TAG, "sessionControl is null");
        }
        if (networkConnect != null) {
            networkConnect.setOnChangeListener(this);
        } else {
            Log.w(TAG, "4K networkConnect is null");
            // If onResume runs before onCreateView has made a receiver, one is created here, but
            // it gets no listener until the next onResume.
            networkConnect = new NetworkConnectionReceiver();
        }
    }

    @Override
    public void onPause() {
        ALog.i(TAG, "-- onPause");
        super.onPause();
        if (sessionControl != null) {
            // Clearing the listeners keeps session and network callbacks from reaching this
            // fragment while it is paused.
            sessionControl.setListener(null);
            Log.w(TAG, "sessionControl is off " + sessionControl.getClass().getName());
        }
        if (networkConnect != null) {
            networkConnect.setOnChangeListener(null);
            Log.w(TAG, "networkConnect is off " + networkConnect.getClass().getName());
        } else {
            Log.w(TAG, "sessionControl is null");
        }
    }


    @Override
    public void onObsidianDetectionDone() {
        Log.e(TAG, "-- ObsidianDetectionDone #event");
        // Forwards the detection result to the host captured in onAttach.
        mObsidianEvent.onObsidianDetectionDone();
    }

    @Override
    public void onSessionStateChangedEvent() {
    }

    @Override
    public void doBack() {
        if (getActivity() != null) {
            // Passing null with POP_BACK_STACK_INCLUSIVE pops every entry on the back stack, so
            // this returns to the first screen rather than going one step back.
            getActivity().getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    @Override
    public void wifiConnectEvent() {

        Log.w(TAG, "wifiConnectEvent");
        if (mListener != null) {
            mListener.afterNetworkEvent();
        } else {
            Log.w(TAG, "mListener is null");
        }
    }

    @Override
    public void wifiCloseEvent() {

    }

    @Override
    public void wifiDisconnectEvent() {

        Log.w(TAG, "wifiDisconnectEvent");
        ((WifiNetworkEvent) activity).wifiDisconnectEvent();
    }

    @Override
    public void internetConnection(boolean isOn) {

        ((WifiNetworkEvent) activity).internetConnection(isOn);
    }

    /**
     * Replaces the workflow content frame with the given fragment and records the transaction on
     * the back stack, which is what doBack later pops. An IllegalStateException, such as one from
     * committing after the activity has saved its state, is printed and the navigation is skipped.
     */
    void redirectFragment(Fragment fragment, String tag) {
        if (getActivity() != null) {
            try {
                getActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .replace(
                                R.id.workflow_content_frame, fragment,
                                tag).addToBackStack(null).commit();
            } catch (IllegalStateException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Shows the default custom dialog message.
     */
    public void messageBox() {
        if (getActivity() != null) {
            CustomMessageBox msg = new CustomMessageBox(getActivity(), getActivity().getResources().getString(R.string.custom_dialog_message4));
            msg.show();
        }
    }

    public void otsSpotterMessageBox() {
        if (getActivity() != null) {
            // The message is the first resource string, AppConfig.otsSpotterDeviceName and the
            // second resource string, joined with single spaces.
            CustomMessageBox msg = new CustomMessageBox(getActivity(), getResources().getString(R.string.ots_spotter_message) + " " + AppConfig.otsSpotterDeviceName + " " + getResources().getString(R.string.ots_spotter_message_two));
            msg.show();
        }
    }

    public void lockScreenOrientation() {
        if (getActivity() != null) {
            // SCREEN_ORIENTATION_LOCKED keeps the activity in its current rotation until
            // unlockScreenOrientation switches back to sensor rotation in all four directions.
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        }
    }

    public void unlockScreenOrientation() {
        if (getActivity() != null) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
        }
    }

}
