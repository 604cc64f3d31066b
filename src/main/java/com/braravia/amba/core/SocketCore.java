/*
 * Keeps one process-wide TCP connection to the device at DeviceNetwork.IP_HOST and IP_PORT in
 * static fields and exchanges JSON commands over it. openSocket or AsyncOpenSocket fills in the
 * socket and its two streams. AmbaSocketTask and its subclass write a command built by MessageID,
 * then read until the reply parses as JSON. AsyncCloseSocket or closeSocket tears the connection
 * down. connect, reconnect and reconnectWithNewSession chain opening the socket with starting a
 * SessionControl session, while a shared Timer counts ticks during each reply wait and reports a
 * timeout through the same listener that receives the numbered connection failures.
 */
package com.braravia.amba.core;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.braravia.ab.views.CustomProgressDialog;
import com.braravia.amba.network.DeviceNetwork;
import com.braravia.amba.network.JSONParser;
import com.garletra.wifi.network.NetworkUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

public class SocketCore {

	private static final boolean DEBUG = false;

	private static final String TAG = ".socketCore";

	/**
	 * Shared by every exchange. closeTimer cancels it and sets it to null so that watchDogInit
	 * builds a new one, because a cancelled Timer cannot accept further tasks.
	 */
	private static Timer watchdogTimer;

	private static final int WAIT_STEP = 1000;
	private static final int ATTEMPTS_MAX = 25;
	/**
	 * 25 ticks of 1000 ms each, so a wait is reported as timed out once 25000 ms of ticks have
	 * been counted.
	 */
	private static final int WATCH_DOG_MAX = ATTEMPTS_MAX * WAIT_STEP;

	/**
	 * Upper bound on the bytes a single read call can return; longer replies arrive over several
	 * reads.
	 */
	private static int INPUT_BUFFER_SIZE = 1024 * 8;
	public static final int SOCKET_CLOSED = 2;
	public static final int SOCKET_EXCEPTION = 3;
	public static final int SOCKET_CLOSED_BY_TIMEOUT = 5;

	Context context = null;

	/**
	 * The socket and streams are static, so every task in the class writes and reads through one
	 * connection; the open paths set them and the close paths set them to null.
	 */
	private static Socket socket;
	private static OutputStream outputStream;
	private static InputStream inputStream;

	/**
	 * Receives codes 1 to 4 from the open and exchange paths on the thread that ran them, and code
	 * 5 from the watchdog on the main thread.
	 */
	private static WiFiSocketExceptionEvent socketExceptionEvent;

	public static void setOnChangeExceptionListener(WiFiSocketExceptionEvent listener) {
		SocketCore.socketExceptionEvent = listener;
	}

	public static void setOnChangeAmbaErrorListener(SocketAmbaErrorEvent listener) {
	}

	/*
	 * Execute on the timer, watch if there is time out, if so then raise an exception 5
	 */
	static class WatchDogTask extends TimerTask {

		/**
		 * Counts elapsed milliseconds in steps of WAIT_STEP. It is only changed inside the posted
		 * runnable, so every update happens on the main thread.
		 */
		int ticker = 0;
		int seconds = 0;
		int minutes = 0;
		int hours = 0;
		private Handler mHandler;
		{
			mHandler = new Handler(Looper.getMainLooper());
		}

		@Override
		public void run() {
			// Example: ticks at 0, 1000, 2000 ms raise ticker to 1000, 2000, 3000; the 25th tick
			// brings it to 25000, which meets WATCH_DOG_MAX and reports code 5. With no listener
			// set, the timer is not closed here and keeps ticking until closeTimer runs elsewhere.
			mHandler.post(() -> {
				ticker += WAIT_STEP;
				Log.d(TAG, "WATCH DOG TICK >> " + ticker);
				if (ticker >= WATCH_DOG_MAX) {
					if (socketExceptionEvent != null) {
						Log.w(TAG, "raise execption code " + SocketCore.SOCKET_CLOSED_BY_TIMEOUT);
						socketExceptionEvent.socketException(SocketCore.SOCKET_CLOSED_BY_TIMEOUT);
						closeTimer();
					}
				}
			});
		}
	}

	/**
	 * The initialization of response watch dog
	 */
	private static void watchDogInit() {
		if (watchdogTimer == null)
			watchdogTimer = new Timer();

		// Runs at once and then every WAIT_STEP ms. If the timer already exists, this adds a
		// second task to it rather than replacing the first.
		watchdogTimer.schedule(new WatchDogTask(), 0, WAIT_STEP);
	}

	/**
	 * Initializing the socket, runs synchronously
	 */
	public static boolean openSocket() {
		/* Socket connection details */
		final String dstAddress = DeviceNetwork.IP_HOST;
		final int dstPort = DeviceNetwork.IP_PORT;
		// Blocks on the network connect, so it must run off the main thread, as in
		// reconnectWithNewSession. Returns true only when a socket exists with both streams, and
		// false after any caught failure.
		boolean success = false;
		final String methodTitle = "(open socket *)";
		// 1 unknown host, 2 connect, 3 socket, 4 I/O; 0 reports nothing
		int exceptionCode = 0;

		Log.v(TAG, "Init socket " + (socket == null ? "(null)" : socket.toString()));

		try {

			// Trying to open/reopen socket
			if (socket == null || socket.isClosed()) {
				Log.w(TAG, "Socket null || closed");
				// A missing or closed socket is replaced by a new connection; the old closed
				// socket is simply dropped.
				socket = new Socket(dstAddress, dstPort);
				Log.w(TAG, "1 outputStream");
				outputStream = socket.getOutputStream();
				Log.w(TAG, "2 inputStream");
				inputStream = socket.getInputStream();
				success = true;
				Log.w(TAG, "Socket " + dstAddress + ":" + dstPort + " successfully opened");
			} else {
				Log.w(TAG, "Socket " + socket.getPort() + " is already open");
				Log.w(TAG, "Check the streams....");

				if (outputStream == null) {
					Log.w(TAG, "outputStream is null");
					outputStream = socket.getOutputStream();
				} else {
					Log.w(TAG, "outputStream is NOT NULL");
				}
				if (inputStream == null) {
					Log.w(TAG, "inputStream is null");
					inputStream = socket.getInputStream();
				} else {
					Log.w(TAG, "inputStream is NOT NULL");
				}
				// An already open socket only has its missing streams refilled; success then needs
				// both streams present.
				success = (outputStream != null) && (inputStream != null);
			}

		} catch (UnknownHostException e) {
			// ConnectException is a SocketException, and both it and UnknownHostException are
			// IOExceptions, so the specific catches must come first for codes 1 to 3 to be
			// reached.
			exceptionCode = 1;

			Log.w(TAG, "hostException " + methodTitle);
			e.printStackTrace();
		} catch (ConnectException e) {
			exceptionCode = 2;

			Log.w(TAG, "-> Connect Exception " + methodTitle);
			e.printStackTrace();
		} catch (SocketException e) {
			exceptionCode = 3;

			Log.w(TAG, "--> Socket Exception " + methodTitle);
			e.printStackTrace();
		} catch (IOException e) {
			exceptionCode = 4;

			Log.w(TAG, "---> IOException " + methodTitle);
			e.printStackTrace();
		} catch (NullPointerException e) {
			// A NullPointerException leaves the code at 0, so it is logged but the listener is not
			// called.
			Log.w(TAG, "---> NullPointerException " + methodTitle);
			e.printStackTrace();
		} finally {
			// The listener is called from finally, on the caller's thread, after the failure has
			// been logged.
			if (exceptionCode != 0) {
				if (socketExceptionEvent != null) {
					socketExceptionEvent.socketException(exceptionCode);
				} else {
					Log.w(TAG, "socketExceptionEvent is null");
				}
			}
		}

		Log.w(TAG, methodTitle + " finish, result: " + success);
		return success;
	}

	public static class AsyncOpenSocket extends AsyncTask<Void, Void, Void> {

		/**
		 * Host and port are captured at construction, so later changes to DeviceNetwork do not
		 * affect a task already built.
		 */
		String dstAddress;
		int dstPort;
		String methodTitle = "(open socket)";

		public AsyncOpenSocket(String dstAddress, int dstPort) {
			Log.w(TAG, "Mini init");
			this.dstAddress = dstAddress;
			this.dstPort = dstPort;
		}

		public AsyncOpenSocket(FragmentActivity context) {

			if (context != null) {
				if (DeviceNetwork.IP_HOST.isEmpty() || DeviceNetwork.IP_HOST.equals("0.0.0.0")) {
					Log.w(TAG, "asyncOpenScoket >>>> ip adress of host is empty " + DeviceNetwork.IP_HOST.isEmpty());
					Log.i(TAG, ">> ip adress of android device: " + NetworkUtil.getDeviceIpAddr(context));
					Log.i(TAG, ">> ip adress of network router: " + NetworkUtil.getDHCPIpAddr(context));
					DeviceNetwork.IP_HOST = NetworkUtil.getDHCPIpAddr(context);
				}
				/* Socket connection details */
				this.dstAddress = DeviceNetwork.IP_HOST;
				this.dstPort = DeviceNetwork.IP_PORT;

				Log.w(TAG, "async_open_socket_init");
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			Log.w(TAG, "async_open_socket_doInBackground");
			// Follows the same steps as openSocket but runs on the AsyncTask background thread and
			// returns nothing. Callers learn the outcome only through the listener or by
			// overriding onPostExecute, as connect does.
			int exceptionCode = 0;

			Log.v(TAG, "Init socket " + (socket == null ? "(null)" : socket.toString()));

			try {

				// Trying to open/reopen socket
				if (socket == null || socket.isClosed()) {
					Log.w(TAG, "Socket null || closed");
					socket = new Socket(dstAddress, dstPort);
					Log.w(TAG, "1 outputStream");
					outputStream = socket.getOutputStream();
					Log.w(TAG, "2 inputStream");
					inputStream = socket.getInputStream();
					Log.w(TAG, "Socket " + dstAddress + ":" + dstPort + " successfully opened");
				} else {
					Log.w(TAG, "Socket " + socket.getPort() + " is already open");
					Log.w(TAG, "Check the streams....");

					if (outputStream == null) {
						Log.w(TAG, "outputStream is null");
						if (socket != null) {
							outputStream = socket.getOutputStream();
						}
					} else {
						Log.w(TAG, "outputStream is NOT NULL");
					}
					if (inputStream == null) {
						Log.w(TAG, "inputStream is null");
						if (socket != null) {
							inputStream = socket.getInputStream();
						}
					} else {
						Log.w(TAG, "inputStream is NOT NULL");
					}
				}

			} catch (UnknownHostException e) {
				exceptionCode = 1;

				Log.w(TAG, "hostException " + methodTitle);
				e.printStackTrace();
			} catch (ConnectException e) {
				exceptionCode = 2;

				Log.w(TAG, "-> Connect Exception " + methodTitle);
				e.printStackTrace();
			} catch (SocketException e) {
				exceptionCode = 3;

				Log.w(TAG, "--> Socket Exception " + methodTitle);
				e.printStackTrace();
			} catch (IOException e) {
				exceptionCode = 4;

				Log.w(TAG, "---> IOException " + methodTitle);
				e.printStackTrace();
			} catch (NullPointerException e) {
				Log.w(TAG, "---> NullPointerException " + methodTitle);
				e.printStackTrace();
			} finally {
				if (exceptionCode != 0) {
					if (socketExceptionEvent != null) {
						socketExceptionEvent.socketException(exceptionCode);
					} else {
						Log.w(TAG, "socketExceptionEvent is null");
					}
				}
			}

			Log.w(TAG, methodTitle + " finsih");
			return null;
		}
	};

	/**
	 * Close the socket, runs ASYNCHRONOSLY
	 */

	public static class AsyncCloseSocket extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			// Closes the output stream, then the input stream, then the socket. Each reference is
			// set to null only after its close succeeds. A socket that was already closed stays
			// referenced, and openSocket treats it as closed and replaces it.
			Log.w(TAG, "Async close socket");

			if (outputStream != null) {
				try {
					outputStream.close();
					outputStream = null;
					Log.w(TAG, "outputStream is closed.." + outputStream);
				} catch (IOException e) {
					e.printStackTrace();
				}

			} else {
				Log.w(TAG, "Unfortunately outputStream is null.. " + outputStream);
			}

			if (inputStream != null) {
				try {
					inputStream.close();
					inputStream = null;
					Log.w(TAG, "inputStream is closed.." + inputStream);
				} catch (IOException e) {
					e.printStackTrace();
				}

			} else {
				Log.w(TAG, "Unfortunately inputStream is null.. " + inputStream);
			}

			if (socket != null) {
				if (socket.isClosed()) {
					Log.w(TAG, "The socket " + DeviceNetwork.IP_HOST + ":7878 is already closed");
				} else {
					try {
						socket.close();
						socket = null;
						Log.w(TAG, "socket is closed.." + socket);
					} catch (IOException e) {
						e.printStackTrace();
					}

				}
			} else {
				Log.w(TAG, "Unfortunately socket is null.. " + socket);
			}

			return null;
		}

	};

	public static class AmbaSocketTask extends AsyncTask<Integer, Integer, String> {
		/**
		 * Starts empty and holds the text of the last exchange; subclasses read it after
		 * super.doInBackground returns.
		 */
		protected String response = "";
		String argument = null;
		protected String type = null;
		String methodTitle = "(Amba socket, output/input)";

		String dstAddress;
		int dstPort;

		/**
		 * setArgument and setType return this so they can be chained before execute. Both values
		 * go to MessageID.getAmbaJSON together with the message id.
		 */
		public AmbaSocketTask setArgument(String argument) {
			this.argument = argument;
			return this;
		}

		public AmbaSocketTask setType(String type) {
			this.type = type;
			return this;
		}

		public AmbaSocketTask(String dstAddress, int dstPort) {
			this.dstAddress = dstAddress;
			this.dstPort = dstPort;
		}

		/**
		 * Reads DeviceNetwork once, at construction, so a host updated later is not seen by an
		 * existing task.
		 */
		public AmbaSocketTask() {
			this.dstAddress = DeviceNetwork.IP_HOST;
			this.dstPort = DeviceNetwork.IP_PORT;
		}

		@Override
		protected String doInBackground(Integer... id) {

			int exceptionCode = 0;

			byte[] inputBuffer = new byte[INPUT_BUFFER_SIZE];

			String commandVal = "";

			try {
				// Only the first id is used. If building the JSON throws, commandVal stays empty
				// and an empty write follows.
				commandVal = MessageID.getAmbaJSON(id[0], argument, type);
			} catch (JSONException e2) {
				e2.printStackTrace();
			}

			final int MAX_ATTEMPTS = 25;

			// All three shared references must have been set by an earlier open; otherwise nothing
			// is sent and the empty response is returned.
			if (SocketCore.socket == null || SocketCore.outputStream == null || SocketCore.inputStream == null) {
				Log.e(TAG, "socket " + methodTitle + " :" + (socket != null ? socket.toString() : "null")
						+ "outputStream:" + (outputStream != null ? outputStream.toString() : "null") + "inputStream:"
						+ (inputStream != null ? inputStream.toString() : "null"));
			} else {
				try {
					byte[] send_buf = commandVal.getBytes("UTF-8");
					outputStream.write(send_buf);

					response = "";

					Log.w(TAG, "send_cmd: " + commandVal);

					// setTimer
					watchDogInit();

					int attempts = 0;
					ByteArrayOutputStream received = new ByteArrayOutputStream();
					// The loop ends when the accumulated text parses as JSON or after MAX_ATTEMPTS
					// reads. Example: a reply split into {"rval":0, and "p":1} takes two reads,
					// because the text after the first read is not valid JSON.
					while (!JSONParser.isJSONValid(response)) {

						Log.w(TAG, "attempt N:" + attempts);
						int bytesRead = inputStream.read(inputBuffer);
						attempts++;
						Log.w(TAG, "\n >>>>>>>, bytesRead: " + bytesRead + ", response: " + response
								+ ", attempts: " + attempts);

						try {
							// The bytes read so far are decoded whole, so a character split between
							// reads stays intact. At end of stream, read returns -1 and write throws.
							// The inner catch absorbs that, and the loop goes on until the attempt
							// limit.
							received.write(inputBuffer, 0, bytesRead);
							response = received.toString("UTF-8");
							Log.w(TAG, "\nresponse updated:" + response + "---" + bytesRead + " bytes read "
									+ inputBuffer[0] + ", -- available: " + SocketCore.inputStream.available());
						} catch (Exception e) {
							Log.e(TAG, "probaly index out of bounds exceptions");
							e.printStackTrace();
						}

						if (attempts >= MAX_ATTEMPTS) {
							break;
						}

					}

					// reset timer
					closeTimer();

					// Braces are added only after the loop. If the loop stopped at the attempt
					// limit, the partial text still gets them.
					response = addMissingBraces(response);

				} catch (UnknownHostException e) {
					exceptionCode = 1;

					Log.w(TAG, "hostException " + methodTitle);
					e.printStackTrace();
				} catch (ConnectException e) {
					exceptionCode = 2;

					Log.w(TAG, "-> Connect Exception " + methodTitle);
					e.printStackTrace();
				} catch (SocketException e) {
					exceptionCode = 3;

					Log.w(TAG, "--> Socket Exception " + methodTitle);
					e.printStackTrace();
				} catch (IOException e) {
					exceptionCode = 4;

					Log.w(TAG, "---> IOException " + methodTitle);
					e.printStackTrace();
				} catch (NullPointerException e) {
					Log.w(TAG, "---> NullPointerException " + methodTitle);
					e.printStackTrace();
				} catch (IllegalStateException e) {
					Log.w(TAG, "---> IllegalStateException " + methodTitle);
					e.printStackTrace();
				} finally {
					// A read that throws skips the reset above, so the watchdog is closed here too.
					closeTimer();
					if (exceptionCode != 0) {
						if (socketExceptionEvent != null) {
							socketExceptionEvent.socketException(exceptionCode);
						} else {
							Log.w(TAG, "socketExceptionEvent is null");
						}
					}
				}
			}

			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			// addMissingBraces makes no change to text that already starts with "{" and ends with
			// "}", so applying it a second time leaves the result the same.
			String bracedResponse = addMissingBraces(result);
			Log.w(TAG, "AmbaSocketTask, response: " + bracedResponse);
			super.onPostExecute(bracedResponse);

		}
	};

	public static class ReadSocketTask extends AsyncTask<Integer, Integer, String> {
		protected String response = "";
		FragmentActivity parentContext;
		CustomProgressDialog mProgressDialog;
		boolean showDialog;
		String dialogMessage;

		/**
		 * msg is the text shown in the progress dialog; passing false for show keeps the dialog
		 * hidden.
		 */
		public ReadSocketTask(String msg, boolean show) {
			this.dialogMessage = msg;
			this.showDialog = show;
		}

		public ReadSocketTask() {
			this.dialogMessage = "Please wait..";
			this.showDialog = true;
		}

		/**
		 * Must be called before execute, because onPreExecute shows the dialog only when a context
		 * is set.
		 */
		public ReadSocketTask setContext(FragmentActivity context) {
			this.parentContext = context;
			return this;
		}

		@Override
		protected String doInBackground(Integer... id) {
			int bytesRead = 0;
			byte[] inputBuffer = new byte[INPUT_BUFFER_SIZE];
			Log.i(TAG, "WaitForResponse " + DeviceNetwork.IP_HOST + ":" + DeviceNetwork.IP_PORT);
			// Makes a single read with no watchdog, and only when the shared socket is open and
			// both streams exist. The read blocks until data or end of stream arrives; a return of
			// -1 leaves response unchanged.
			if (socket != null && outputStream != null && inputStream != null && !socket.isClosed()) {
				try {

					Log.i(TAG, "Wait .. >>>>>>>>, bytesRead: " + bytesRead);
					Log.i(TAG, "read -- read.inputBuffer");

					bytesRead = inputStream.read(inputBuffer);

					if (bytesRead != -1) {
						// response starts empty for each task instance, so after this line it
						// holds only the text of this one read.
						response += new String(inputBuffer, 0, bytesRead, "UTF-8");

						response = addMissingBraces(response);

						Log.w(TAG, "after while res_j_filter " + response);
					}

					Log.w(TAG, "response:" + response + "---" + +bytesRead + " bytes read " + inputBuffer[0]);

				} catch (IOException e) {
					Log.i(TAG, "IOException SocketTask");
					e.printStackTrace();
				}
			}

			// The read text stays in the response field, and onPostExecute receives null here.
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			if (parentContext != null && showDialog) {
				mProgressDialog = new CustomProgressDialog(parentContext);
				mProgressDialog.init();
				mProgressDialog.setCancelable(false);
				mProgressDialog.setTextDialog(dialogMessage);
				mProgressDialog.setCancelable(false);
				mProgressDialog.show();
			}
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			if (mProgressDialog != null && showDialog) {
				mProgressDialog.dismiss();
			}

		}
	};

	public static class DeviceNetworkSocketTask extends AmbaSocketTask {

		protected FragmentActivity mContext;

		/**
		 * The implicit super() call takes the host and port from DeviceNetwork at construction.
		 */
		public DeviceNetworkSocketTask(FragmentActivity mContext) {
			this.mContext = mContext;
		}

		@Override
		protected String doInBackground(Integer... id) {

			// Runs the whole exchange first, then passes the response text to
			// DeviceNetwork.onSuccess, still on the background thread. The returned text reaches
			// the inherited onPostExecute, which leaves already braced text unchanged.
			super.doInBackground(id);

			// The substring "rval":- marks a negative rval, which is logged as an error; the
			// response is passed on either way.
			Log.i(TAG, "DeviceNetworkTask to check a response " + (this.response.contains("\"rval\":-") ? "Error"
					: "No errors"));

			try {
				DeviceNetwork.onSuccess(mContext, response);
			} catch (JSONException e) {
				Log.e(TAG, "Unexpected JSON exception on response execution");
				e.printStackTrace();
			}
			return response;
		}

	};

	/**
	 * Closes the streams and then the socket, synchronously
	 */
	private static void closeSocket() {
		// Uses the same order and null rules as AsyncCloseSocket but runs on the caller's thread,
		// which must not be the main thread; reconnectWithNewSession calls it from its own thread.
		Log.w(TAG, "Async close socket");

		if (outputStream != null) {
			try {
				outputStream.close();
				outputStream = null;
				Log.w(TAG, "outputStream is closed.." + outputStream);
			} catch (IOException e) {
				e.printStackTrace();
			}

		} else {
			Log.w(TAG, "Unfortunately outputStream is null.. " + outputStream);
		}

		if (inputStream != null) {
			try {
				inputStream.close();
				inputStream = null;
				Log.w(TAG, "inputStream is closed.." + inputStream);
			} catch (IOException e) {
				e.printStackTrace();
			}

		} else {
			Log.w(TAG, "Unfortunately inputStream is null.. " + inputStream);
		}

		if (socket != null) {

			// Socket is already closed
			if (socket.isClosed()) {
				Log.w(TAG, "The socket " + DeviceNetwork.IP_HOST + ":7878" + " is already closed");
			} else {
				// Trying to close the open socket
				try {
					socket.close();
					socket = null;
					Log.w(TAG, "socket is closed.." + socket);
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
		}
	}

	/**
	 * Checks a Socket for its closed state
	 */
	private static boolean isSocketClosed() {
		// A null socket counts as closed, so connect opens one when no socket exists yet.
		boolean isClosed = true;
		// Socket check for null
		if (socket != null) {
			isClosed = socket.isClosed();
			Log.w(TAG, "socket is closed " + isClosed);
		} else {
			Log.w(TAG, "socket is null (doesn't exists");
		}

		return isClosed;
	}

	/**
	 * Example: "rval":0 becomes {"rval":0}, and an empty string becomes {}. A null response is
	 * returned as null.
	 */
	private static String addMissingBraces(String response) {
		if (response != null) {
			if (!response.startsWith("{")) {
				// Prepending an opening brace
				response = "{" + response;
			}
			if (!response.endsWith("}")) {
				// Appending a closing brace
				response += "}";
			}
		}
		return response;
	}

	/**
	 * cancel stops the scheduled watchdog tasks and purge removes them from the queue. Setting the
	 * field to null lets the next watchDogInit create a fresh timer. With no timer, the method
	 * only logs.
	 */
	private static void closeTimer() {
		Log.w(TAG, "close timer");
		if (watchdogTimer != null) {
			watchdogTimer.cancel();
			watchdogTimer.purge();
			watchdogTimer = null;
		}
		Log.w(TAG, "timer was null");
	}

	/**
	 * Opens a socket only when none exists or the current one is closed. With a closed socket and
	 * a null appContext, nothing happens. The session check runs in onPostExecute on the main
	 * thread after the open attempt ends, whether or not it succeeded.
	 */
	public static void connect(final FragmentActivity appContext) {

		if (isSocketClosed()) {
			Log.w(TAG, "--> 1 [connect] isSocketClosed true (socket closed), appContext = " + appContext);
			if (appContext != null) {
				Log.w(TAG, "--> 2 [connect] async open socket, appContext = " + appContext);
				AsyncOpenSocket createSocket = new AsyncOpenSocket(appContext) {

					@Override
					protected void onPostExecute(Void result) {
						Log.w(TAG, "--> 3 [connect] socket opened, check the Session");
						if (!SessionControl.isSessionOpened()) {
							Log.w(TAG, "--> 4 [connect] session is closed, try to open new one");
							SessionControl.AsyncStartSession sessionStart = new SessionControl.AsyncStartSession(
									appContext);
							sessionStart.execute();
						} else {
							Log.w(TAG, "--> 5 [connect] session is opened");
						}
					}
				};
				createSocket.execute();
			}
		} else {
			Log.w(TAG, "--> 6 [connect] isSocketClosed false (socket opened), appContext = " + appContext);
			// With the socket already open, only the session is checked, and one is started when
			// SessionControl reports none.
			if (!SessionControl.isSessionOpened()) {
				SessionControl.AsyncStartSession sessionStart = new SessionControl.AsyncStartSession(appContext);
				sessionStart.execute();
			}
		}

	}

	/**
	 * Both tasks are queued with execute, which runs AsyncTasks one after another on the default
	 * serial executor, so the open starts after the close finishes. Unlike connect, a session is
	 * started after every open, without checking for an existing one.
	 */
	public static void reconnect(FragmentActivity appContext) {
		Log.w(TAG, "--> 0 [reconnect] closing socket");
		AsyncCloseSocket closeSocket = new AsyncCloseSocket();
		closeSocket.execute();

		Log.w(TAG, "--> 01 [reconnect] isSocketClosed true (socket closed), appContext = " + appContext);
		if (appContext != null) {
			Log.w(TAG, "--> 02 [reconnect] async open socket, appContext = " + appContext);
			AsyncOpenSocket createSocket = new AsyncOpenSocket(appContext) {

				@Override
				protected void onPostExecute(Void result) {
					Log.w(TAG, "--> 03 [reconnect] session is closed, try to open new one");
					SessionControl.AsyncStartSession sessionStart = new SessionControl.AsyncStartSession(appContext);
					sessionStart.execute();
				}
			};
			createSocket.execute();
		}
	}

	public static void reconnectWithNewSession(final FragmentActivity appContext) {
		Log.w(TAG, "--> 0 [reconnect] closing socket");
		// A plain thread is used because closeSocket and openSocket block on the network, which
		// Android rejects on the main thread with NetworkOnMainThreadException.
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {

				closeSocket();
				// The stored session token is set to 0 between closing and reopening, so the
				// session started below does not reuse the old token.
				SessionControl.setSessionToken(0);
				if (appContext != null) {
					Log.w(TAG, "--> 1 [reconnect] isSocketClosed true (socket closed), appContext = " + appContext);

					Log.w(TAG, "--> 2 [reconnect] async open socket, appContext = " + appContext);
					try {
						// A session is started only when openSocket returns true; openSocket has
						// already reported numbered failures through the listener.
						if (openSocket()) {
							Log.w(TAG, "--> 3 [reconnect] session is closed, try to open new one");
							SessionControl.AsyncStartSession sessionStart = new SessionControl.AsyncStartSession(
									appContext);
							sessionStart.execute();

						}

					} catch (NullPointerException e) {
						e.printStackTrace();
					}
				}

			}
		});

		thread.start();

	}

}
