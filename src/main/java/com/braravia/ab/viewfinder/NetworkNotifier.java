/*
 * Sends one request per public method to the device through a socket task, but only while the
 * session is open. Each task's onPostExecute reads the reply from DeviceNetwork's static fields. A
 * reply matching the request with rvalValue 0 sets answerCode to that request's constant, and
 * onEvent then calls the SessionEvent listener and resets the code to 0. The listener reads the
 * code back through getAnswerCode during that call, so the order set, notify, clear matters. All
 * four requests write the same answerCode field.
 */
package com.braravia.ab.viewfinder;

import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.braravia.amba.core.MessageID;
import com.braravia.amba.core.SessionControl;
import com.braravia.amba.core.SocketCore;
import com.braravia.amba.network.DeviceNetwork;
import com.braravia.amba.network.SessionEvent;

public class NetworkNotifier {

  private final String TAG    = ".NetworkNotifier";
  /**
   * Answer codes 1 to 4 tell the listener which request a reply satisfied, while 0 means no
   * accepted reply, so none of these constants may be 0.
   */
  static final         int STREAM_TYPE         = 1;
  public static final  int APP_STATUS          = 2;
  public static final  int VIEW_FINDER_STOP    = 3;
  public static final  int VIEW_FINDER_START   = 4;
  /**
   * Holds the code of the accepted reply only while onEvent notifies the listener, and is 0 at
   * every other time.
   */
  private              int answerCode;
  private SessionEvent sessionEvent;

  NetworkNotifier(SessionEvent event) {
    sessionEvent = event;
    answerCode = 0;
  }

  int getAnswerCode() {
    return answerCode;
  }



  /**
   * Asks for the TYPE_VF_STREAM_TYPE setting with AMBA_GET_SETTING; nothing is sent when activity
   * is null or the session is closed, and in that case no event follows.
   */
  void checkStreamMode(FragmentActivity activity) {
    if (activity != null) {
      if (SessionControl.isSessionOpened()) {
        try {
          new SocketCore.DeviceNetworkSocketTask(activity) {
            @Override
            protected void onPostExecute(String result) {
              super.onPostExecute(result);
              Log.w(TAG, "stream_type onPost");
              // Accepted only when the reply type equals the requested type and rvalValue is 0;
              // for example rvalValue -1 leaves answerCode at 0, so onEvent does not notify.
              if (DeviceNetwork.typeValue != null &&
                  DeviceNetwork.typeValue.equals(MessageID.TYPE_VF_STREAM_TYPE) &
                      DeviceNetwork.rvalValue == 0) {
                answerCode = STREAM_TYPE;
              }
              // Runs for every reply, accepted or not, and onEvent notifies only when answerCode
              // is nonzero.
              onEvent();
            }
          }.setType(MessageID.TYPE_VF_STREAM_TYPE).execute(MessageID.AMBA_GET_SETTING);

        } catch (NullPointerException | IllegalStateException | IllegalArgumentException ee) {
          // Exceptions from building or starting the task are printed and swallowed, so the caller
          // gets neither an error nor an event.
          ee.printStackTrace();
        }
      } else {
        Log.w(TAG, "For some reason, the session is closed.(device_get_stream_mode)");
      }
    }
  }

  /**
   * Same flow as checkStreamMode, but for TYPE_APP_STATUS, and an accepted reply yields
   * APP_STATUS.
   */
  void checkDeviceMode(FragmentActivity activity) {

    if (activity != null) {
      if (SessionControl.isSessionOpened()) {
        try {
          new SocketCore.DeviceNetworkSocketTask(activity) {

            @Override
            protected void onPostExecute(String result) {
              super.onPostExecute(result);
              Log.w(TAG, "app_status onPost");
              if (DeviceNetwork.typeValue != null && DeviceNetwork.typeValue.equals(MessageID.TYPE_APP_STATUS) & DeviceNetwork.rvalValue == 0) {
                answerCode = APP_STATUS;
              }
              onEvent();
            }
          }.setType(MessageID.TYPE_APP_STATUS).execute(MessageID.AMBA_GET_SETTING);

        } catch (NullPointerException | IllegalStateException | IllegalArgumentException ee) {
          ee.printStackTrace();
        }
      } else {
        Log.w(TAG, "For some reason, the session is closed.(device_get_status)");
      }
    }
  }



  /**
   * Sends AMBA_STOP_VF without setting a type, so acceptance is judged by the reply's message id
   * rather than its type.
   */
  void stopViewfinder(FragmentActivity activity) {

    if (activity != null) {
      if (SessionControl.isSessionOpened()) {
        try {
          new SocketCore.DeviceNetworkSocketTask(activity) {

            @Override
            protected void onPostExecute(String result) {
              super.onPostExecute(result);
              Log.w(TAG, "view_finder_stop onPost");
              // A reply counts as the stop answer only when its message id is AMBA_STOP_VF, the id
              // sent by execute below, and rvalValue is 0.
              boolean isMsgIdOk = DeviceNetwork.msgIdValue == MessageID.AMBA_STOP_VF;
              boolean isCodeValOk = DeviceNetwork.rvalValue == 0;
              if (isMsgIdOk & isCodeValOk) {
                answerCode = VIEW_FINDER_STOP;
              }
              onEvent();
            }
          }.execute(MessageID.AMBA_STOP_VF);

        } catch (NullPointerException | IllegalStateException | IllegalArgumentException ee) {

          ee.printStackTrace();
        }
      } else {
        Log.w(TAG, "For some reason, the session is closed.(vf_stop)");
      }
    }
  }



  /**
   * Sends AMBA_RESET_VF with argument PARAM_VF_NONE_FORCE after the same session checks, and a
   * matching reply yields VIEW_FINDER_START.
   */
  void startViewfinder(FragmentActivity activity) {

    if ( activity != null) {
      if (SessionControl.isSessionOpened()) {
        try {
          new SocketCore.DeviceNetworkSocketTask(activity) {

            @Override
            protected void onPostExecute(String result) {
              super.onPostExecute(result);
              Log.w(TAG, "view_finder_reset onPost");
              // Accepted only when the reply carries message id AMBA_RESET_VF, the id sent below,
              // with rvalValue 0.
              boolean isMsgIdOk = DeviceNetwork.msgIdValue == MessageID.AMBA_RESET_VF;
              boolean isCodeValOk = DeviceNetwork.rvalValue == 0;
              if (isMsgIdOk & isCodeValOk) {
                answerCode = VIEW_FINDER_START;
              }
              onEvent();
            }
          }.setArgument(MessageID.PARAM_VF_NONE_FORCE).execute(MessageID.AMBA_RESET_VF);

        } catch (NullPointerException | IllegalStateException | IllegalArgumentException ee) {
          ee.printStackTrace();
        }
      } else {
        Log.w(TAG, "For some reason, the session is closed.(vf_start)");
      }
    }
  }

  /**
   * The listener is called synchronously while answerCode still holds the accepted code, so its
   * getAnswerCode sees it. Clearing afterwards means each reply starts from 0, and a rejected
   * reply cannot report an old code again.
   */
  private void onEvent() {
    Log.w(TAG, "onEvent(), answerCode: " + answerCode);
    if (answerCode != 0) {
      sessionEvent.onSessionStateChangedEvent();
      answerCode = 0;
    }
  }
}
