/*
 * Tracks the camera's stream mode, device mode and whether the viewfinder is active. It sends
 * requests through a NetworkNotifier and acts as that notifier's SessionEvent listener. Each
 * accepted reply reaches onSessionStateChangedEvent, which uses the answer code to pick the
 * request and parses DeviceNetwork.paramValue or rvalValue into fields. getStreamMode and
 * getDeviceMode return placeholder strings until their replies have been handled.
 */
package com.braravia.ab.viewfinder;

import android.os.Handler;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.braravia.amba.network.DeviceNetwork;
import com.braravia.amba.network.SessionEvent;

public class ViewFinder implements SessionEvent {

  /**
   * Constant names must match the device's text exactly, because valueOf is case-sensitive; any
   * other text maps to Unknown or Error.
   */
  enum StreamMode {mjpg, rtsp, hls, Unknown}
  enum DeviceMode {idle, vf, record, Error}

  public static final int STREAM_TIMEOUT = 15;

  private       DeviceMode     deviceMode      = DeviceMode.idle;
  private       StreamMode     streamMode      = StreamMode.mjpg;

  private       boolean        viewFinderMode  = false;
  private       boolean        isStreamModeRequested = false;
  private       boolean        isDeviceModeRequested = false;

  private       FragmentActivity mContext;
  private       NetworkNotifier networkNotifier;

  private final String         TAG             = ".ViewFinder";
  private final boolean        DEBUG           = true;

  /**
   * With checkModes true, both queries go out at once, and their replies arrive later and
   * independently.
   */
  public ViewFinder(FragmentActivity context, boolean checkModes) {
    this.networkNotifier = new NetworkNotifier(this);
    this.mContext = context;
    if (checkModes) {
      checkStreamMode();
      checkDeviceMode();
    }
  }

  private void checkStreamMode() {
    if (mContext != null) {
      if (DEBUG) Log.v(TAG, "checkStreamMode");
      networkNotifier.checkStreamMode(mContext);
    }
  }

  private void checkDeviceMode() {
    if (mContext != null) {
      if (DEBUG) Log.v(TAG, "checkDeviceMode");
      networkNotifier.checkDeviceMode(mContext);
    }
  }

  public void stopVF() {
    if (mContext != null) {
      if (DEBUG) Log.v(TAG, "stopVF");
      networkNotifier.stopViewfinder(mContext);
    }
  }

  public void startVF() {
    if (mContext != null) {
      if (DEBUG) Log.v(TAG, "startVF [1]");
      // A Handler made with no argument posts to the calling thread's looper, so the start request
      // is sent 200 ms later on that thread.
      final Handler handler = new Handler();
      handler.postDelayed(() -> {
        if (DEBUG) Log.v(TAG, "startVF [2]");
        networkNotifier.startViewfinder(mContext);
      }, 200);
    }
  }

  protected boolean isViewFinderMode() {
    return viewFinderMode;
  }

  public String getStreamMode() {
    return isStreamModeRequested ? streamMode.name() : "null1";
  }

  public String getDeviceMode() {
    return isDeviceModeRequested ? deviceMode.name() : "null2";
  }

  /**
   * Outside the listener callback this returns 0, because onEvent clears the code right after
   * notifying.
   */
  protected int getRequestCode() {
    return networkNotifier.getAnswerCode();
  }

  @Override
  public void onSessionStateChangedEvent() {
    Log.i(TAG, "getResuestEvent()");
    // Called by NetworkNotifier.onEvent before the code is cleared, so the switch sees the request
    // that was accepted; any other code changes nothing.
    switch (networkNotifier.getAnswerCode()) {
      case NetworkNotifier.STREAM_TYPE:
        Log.w(TAG, "stream_type: " + DeviceNetwork.paramValue);
        if (DeviceNetwork.paramValue == null) {
          streamMode = StreamMode.Unknown;
        }
        else {
          try {
            // For example, "rtsp" gives rtsp, while "RTSP" throws and becomes Unknown.
            streamMode = StreamMode.valueOf(DeviceNetwork.paramValue);
          } catch (IllegalArgumentException ex) {
            streamMode = StreamMode.Unknown;
          }
        }
        isStreamModeRequested = true;
        break;
      case NetworkNotifier.APP_STATUS:
        Log.w(TAG, "app_status: " + DeviceNetwork.paramValue);
        if (DeviceNetwork.paramValue == null) {
          deviceMode = DeviceMode.Error;
        } else {
          try {
            deviceMode  = DeviceMode.valueOf(DeviceNetwork.paramValue);
          } catch (IllegalArgumentException ex) {
            deviceMode = DeviceMode.Error;
          }
        }
        isDeviceModeRequested = true;
        // True only when the device reports vf, so Error or any other mode gives false.
        viewFinderMode  = deviceMode.name().equals(DeviceMode.vf.toString());
        Log.e(TAG, ">>> device mode: "+ deviceMode.name() +" / undetected param: "+DeviceNetwork.paramValue+" / Model: "+DeviceMode.vf.toString() + " / " + viewFinderMode);
        break;
      case NetworkNotifier.VIEW_FINDER_STOP:
        Log.w(TAG, "vf-stop: " + DeviceNetwork.rvalValue);
        // A stop answer is delivered only with rvalValue 0, so this sets viewFinderMode to false.
        viewFinderMode  = (DeviceNetwork.rvalValue != 0);
        break;
      case NetworkNotifier.VIEW_FINDER_START:
        Log.w(TAG, "vf-start: " + DeviceNetwork.rvalValue);
        // A start answer is delivered only with rvalValue 0, so this sets viewFinderMode to true.
        viewFinderMode  = (DeviceNetwork.rvalValue == 0);
        break;
    }
  }

}
