/*
 * Keeps one process-wide session token, where 0 means no session, and one shared listener, both
 * held in static fields. It also defines two socket tasks that send the start or stop session
 * command. Each task passes the reply to DeviceNetwork.onSuccess in the background, then reads the
 * shared DeviceNetwork.rvalValue on the UI thread. From that code it either notifies the listener,
 * shows a message box, or resets the token. The start task sends nothing while a token is held;
 * the stop task always sends.
 */
package com.braravia.amba.core;

import android.util.Log;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;

import com.braravia.ab.views.CustomMessageBox;
import com.braravia.amba.network.DeviceNetwork;
import com.braravia.amba.network.SessionEvent;
import com.braravia.obsidian4K.R;
import com.garletra.utils.ALog;

import org.json.JSONException;

public class SessionControl {
	private static final String TAG = ".sessionControl";

	private static final boolean DEBUG = false;

	/**
	 * Zero means no session; isSessionOpened tests only this, so any nonzero value counts as open.
	 */
	private static int sessionToken = 0;

	/**
	 * Static, so one listener serves the whole process: setListener on any instance replaces it,
	 * and null clears it.
	 */
	private static SessionEvent sessionEventListener = null;

	static public int getSessionToken() {
		return sessionToken;
	}

	public static void setSessionToken(int sessionToken) {
		SessionControl.sessionToken = sessionToken;
		ALog.i(TAG, "session token is set to " + sessionToken);
	}

	public static boolean isSessionOpened() {
		ALog.i(TAG, "session is opened: " + (getSessionToken() != 0));
		return (getSessionToken() != 0);
	}

	/**
	 * An instance method that returns this for chaining, though the field it writes is shared by
	 * every instance.
	 */
	public SessionControl setListener(SessionEvent listener) {
		if (listener == null)
			Log.w(TAG, "event clear to NULL"); // set null for clear

		sessionEventListener = listener;
		return this;
	}

	/**
	 * Called only after a successful start, or after a stop once the token is already 0; the
	 * logged state comes from the token at that moment.
	 */
	private static void onEvent() {
		Log.w(TAG, "SessionControl->onEvent("
				+ (isSessionOpened() ? "OPENED" : "CLOSED") + ")");
		if (null != sessionEventListener)
			sessionEventListener.onSessionStateChangedEvent();

	}

	// ********************************************************************************
	// **** StartSession *************************************************************
	// ********************************************************************************

	public static class AsyncStartSession extends SocketCore.AmbaSocketTask {

		int resultValue = 0;
		/**
		 * When null, the start task neither parses the reply nor does anything in onPostExecute.
		 */
		FragmentActivity parentActivity;

		public AsyncStartSession(String address, int port) {
			super(address, port);
		}

		public AsyncStartSession(FragmentActivity parentActivity) {
			this.parentActivity = parentActivity;
		}

		public AsyncStartSession(String address, int port,
				FragmentActivity parentActivity) {
			super(address, port);
			this.parentActivity = parentActivity;
		}

		protected String doInBackground(Integer... arg0) {
			// Keeps a second start from going out while a token is held; null is returned then,
			// and onPostExecute skips its switch.
			if (!isSessionOpened()) {
				Log.w(TAG, "AMBA START SESSION");

				// *** 257: start session command
				super.doInBackground(MessageID.AMBA_START_SESSION);
				Log.e(TAG, "asyncStart doInBg");
				try {
					if (parentActivity != null) {
						// response holds the raw reply filled in by super.doInBackground, and
						// onPostExecute later reads the code from the static
						// DeviceNetwork.rvalValue.
						DeviceNetwork.onSuccess(parentActivity, response);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				return response;
			}
			Log.w(TAG, "The session is already open with token "
					+ getSessionToken());

			return null;
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// Acts only when both an activity and a reply exist.
			if (!(null == parentActivity || null == result)) {

				try {
					switch (DeviceNetwork.rvalValue) {
					case 0:

						Log.w(TAG,
								"Session has been started successfully (token: "
										+ getSessionToken() + ")");
						onEvent();

						break;
					// Falls through to the -4 branch, so both codes clear the token and show the
					// system message.
					case -14:
						// *** the port is already under streaming
					case -4:
						// *** the device is busy
						setSessionToken(0);

						new CustomMessageBox(parentActivity,
								DeviceNetwork.systemMessage).show();

						break;
					// Shows systemMessage followed directly by the resource text, with no
					// separator added.
					case -3:
						// *** there was already a primary client before
						new CustomMessageBox(
								parentActivity,
								DeviceNetwork.systemMessage
										+ parentActivity
												.getResources()
												.getString(
														R.string.custom_dialog_message3))
								.show();
						break;
					default:
						Log.i(TAG, " >> asyncStart rval "
								+ DeviceNetwork.rvalValue);

					}
				} catch (WindowManager.BadTokenException e) {
					// *** we'll here when activity has been killed (e.g.
					// killActivity)
					e.printStackTrace();
				}
			}
		}
	};

	// ********************************************************************************
	// **** StopSession *************************************************************
	// ********************************************************************************

	public static class AsyncStopSession extends SocketCore.AmbaSocketTask {

		protected int resultValue = 0;

		FragmentActivity parentActivity;

		public AsyncStopSession(String address, int port) {
			super(address, port);
		}

		public AsyncStopSession(FragmentActivity parentActivity) {
			this.parentActivity = parentActivity;
		}

		public AsyncStopSession(String address, int port,
				FragmentActivity parentActivity) {
			super(address, port);
			this.parentActivity = parentActivity;
		}

		/**
		 * Unlike the start task, there is no open-session check, so the stop command is sent even
		 * with token 0.
		 */
		protected String doInBackground(Integer... arg0) {

			// *** 258: stop session command
			super.doInBackground(MessageID.AMBA_STOP_SESSION);
			Log.e(TAG, "moved code from onPost");

			// Parsed with or without an activity (onSuccess takes null), so onPostExecute reads
			// this reply's code, not the one the last task left.
			try {
				DeviceNetwork.onSuccess(parentActivity, response);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return response;
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			Log.v(TAG, "(AsyncStopSession (rval): "
					+ DeviceNetwork.rvalValue);
			Log.v(TAG, "isSessionOpened : " + isSessionOpened());

			switch (DeviceNetwork.rvalValue) {
			case 0:
				// The listener is notified only if the token is already 0 by the time the reply is
				// handled; otherwise this is just logged.
				if (!isSessionOpened()) {
					Log.w(TAG, "Session has been stoped (token: "
							+ getSessionToken());

					onEvent();
				} else {
					Log.w(TAG, "Some reason the session still opened "
							+ getSessionToken());
				}
				break;
			// Clears the local token so isSessionOpened reports closed, but the listener is not
			// notified.
			case DeviceNetwork.SESSION_WRONG_TOKEN:
				// *** missed token
				setSessionToken(0);
				Log.e(TAG, "Reset token to 0 - wrong token detected");

				break;
			// On any other code the token is left as it was.
			default:
				Log.w(TAG,
						"Unable to stop session, error code ("
								+ DeviceNetwork.rvalValue
								+ ") " + getSessionToken());
			}
		}
	};
}
