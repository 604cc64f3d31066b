/*
 * Interprets JSON replies from the camera's control socket and holds connection and result state
 * for the rest of the app. onSuccess parses each reply and turns negative rval codes into
 * localized messages through getErrorMsg. It starts a session reconnect on token or operation
 * errors. For successful replies it updates the session token or the notification outcome. Results
 * go into public static fields (rvalValue, msgIdValue, paramValue, typeValue, systemMessage) that
 * each call overwrites, so only the latest reply's outcome is visible; helpers also hash strings
 * and files, show the out-of-sync dialog and push the phone clock to the camera.
 */
package com.braravia.amba.network;

import android.content.Context;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.braravia.ab.screens.AppConfig;
import com.braravia.ab.views.CustomMessageBox;
import com.braravia.amba.core.MessageID;
import com.braravia.amba.core.SessionControl;
import com.braravia.amba.core.SocketCore;
import com.braravia.obsidian4K.R;
import com.garletra.utils.AppUtils;
import com.garletra.wifi.network.NetworkUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;

public class DeviceNetwork {

	/**
	 * JSON field names used when building requests and reading replies; rvalKey and pwdKey are
	 * read only by this class's own parsers.
	 */
	public static final String fetchSizeKey = "fetch_size";
	public static final String remSizeKey = "rem_size";
	public static final String sizeKey = "size";
	public static final String listingKey = "listing";
	public static final String offsetKey = "offset";
	public static final String typeKey = "type";
	public static final String msgIdKey = "msg_id";
	public static final String md5sumKey = "md5sum";
	private static final String rvalKey = "rval";
	public static final String paramKey = "param";


	private static final String pwdKey = "pwd";

	/**
	 * Values of a notification's "type" field that onSuccess matches to choose a message and an
	 * outcome.
	 */
	private static final String NOTIFICATION_putFileComplete = "put_file_complete";
	private static final String NOTIFICATION_deleteFileComplete = "delete_file_complete";
	private static final String NOTIFICATION_deleteFileError = "delete_file_error";
	private static final String NOTIFICATION_putFileTimeout = "timed_out";
	private static final String NOTIFICATION_putFileNospace = "no_space";
	private static final String NOTIFICATION_fwUpgradeComplete = "fw_upgrade_complete";
	private static final String NOTIFICATION_videoRecordComplete = "video_record_complete";

	public static final int REQUEST_OK = 0;

	public static final String IP_HOST_DEFAULT = "192.168.42.1";
	/**
	 * Empty until getIpHost fills it from the DHCP lookup.
	 */
	public static String IP_HOST = "";
	public static final int IP_PORT = 7878;
	public static final int IP_DATA_PORT = 8787;

	public static String SSID_HOST = "";


	/**
	 * Negative rval codes a reply can carry; onSuccess treats any rval below 0 as failure, and
	 * getErrorMsg maps these codes to string resources.
	 */
	public static final int UNKNOWN_ERROR = -1;
	public static final int SESSION_START_FAIL = -3;
	public static final int SESSION_WRONG_TOKEN = -4;
	public static final int REACH_MAC_CLIENT = -5;
	public static final int JSON_PACKAGE_ERROR = -7;
	public static final int JSON_PACKAGE_TIMEOUT = -8;
	public static final int JSON_SYNTAX_ERROR = -9;
	public static final int INVALID_OPTION_VALUE = -13;
	public static final int INVALID_OPERATION = -14;
	public static final int NO_MORE_SPACE = -17;
	public static final int HDMI_INSERTED = -16;
	public static final int CARD_PROTECTED = -18;
	public static final int NO_MORE_MEMORY = -19;
	public static final int PIV_NOT_ALLOWED = -20;
	public static final int SYSTEM_BUSY = -21;
	public static final int APP_NOT_READY = -22;
	public static final int SD_CARD_ABSENT = -23;
	public static final int OPERATION_NOT_SUPPORTED = -24;
	public static final int INVALID_TYPE = -25;
	public static final int INVALID_PARAM = -26;
	public static final int INVALID_PATH = -27;
	public static final int CLOSE_WIDGET_ERROR = -28;
	public static final int CHANGE_DAYNIGHT_ERROR = -29;


	static final int NO_SESSION_API_RESPONSE = 0xAAAA;

	private static final int NO_MSG_ID = -2048; // when msg_id is not present
	private static final String TAG = ".DeviceNetwork";

	public static int rvalValue;						// return value of last response
	/**
	 * msg_id of the last reply handled by onSuccess: NO_MSG_ID when the reply text lacks msg_id,
	 * or -1 when it could not be parsed.
	 */
	public static int msgIdValue;

	/**
	 * Looks up the DHCP-provided address once and caches it in IP_HOST; later calls return the
	 * cached value, even after a network change, until IP_HOST is cleared to null or empty.
	 */
	public static String getIpHost(FragmentActivity context) {
		if(IP_HOST==null || IP_HOST.isEmpty()) {
			IP_HOST = NetworkUtil.getDHCPIpAddr(context);
		}
		return IP_HOST;
	}



	/**
	 * Hashes the ISO-8859-1 bytes of text and returns the digest as 32 lowercase hex digits built
	 * by convertToHex.
	 */
	public static String MD5(String text) throws NoSuchAlgorithmException, UnsupportedEncodingException {
		MessageDigest md = MessageDigest.getInstance("MD5");
		// ISO-8859-1 maps each char to one byte, so text.length() equals the byte count. Chars
		// outside that charset become '?' before hashing.
		md.update(text.getBytes("iso-8859-1"), 0, text.length());
		byte[] md5hash = md.digest();
		Log.w(TAG, " >>> >>> >>> >>> md5hash : "+convertToHex(md5hash)+" length is "+ convertToHex(md5hash).length() );
		return convertToHex(md5hash);
	}



	/**
	 * Emits two lowercase hex digits per byte, high nibble first, so leading zeros are kept: byte
	 * 0x0a gives "0a", and byte -1 gives "ff" because the mask drops the sign bits that >>>
	 * leaves. The do-while runs exactly twice, first with the high nibble and then with the low
	 * one.
	 */
	private static String convertToHex(byte[] data) {
		StringBuilder buf = new StringBuilder();
		for (byte b : data) {
			int halfbyte = (b >>> 4) & 0x0F;
			int two_halfs = 0;
			do {
				buf.append((0 <= halfbyte) && (halfbyte <= 9) ? (char) ('0' + halfbyte) : (char) ('a' + (halfbyte - 10)));
				halfbyte = b & 0x0F;
			} while (two_halfs++ < 1);
		}
		return buf.toString();
	}


	/**
	 * Streams the file through MD5 in 8 KB chunks so large files are never held whole in memory. A
	 * missing file throws FileNotFoundException before any reading starts, while read errors come
	 * back as RuntimeException.
	 */
	public static String md5OfFile(String filePath) throws NoSuchAlgorithmException, FileNotFoundException {
		MessageDigest md = MessageDigest.getInstance("MD5");
		File f = new File(filePath);
		InputStream is = new FileInputStream(f);
		byte[] buffer = new byte[8192];
		int read = 0;
		try {
			// read returns -1 at end of stream, which ends the loop.
			while( (read = is.read(buffer)) > 0) {
				md.update(buffer, 0, read);
			}
			byte[] digest = md.digest();
			BigInteger bigInt = new BigInteger(1,digest);
			// Padded to 32 hex chars, since BigInteger drops leading zero digits: a digest starting
			// 0x0a yields "0a...", not "a...".
			String md5 = String.format("%032x", bigInt);
			System.out.println("MD5: " + md5);
			return md5;
		}
		catch(IOException e) {
			throw new RuntimeException("Unable to process file for MD5", e);
		}
		finally {
			try {
				// Runs on every exit path; an exception thrown here from finally replaces any
				// exception already in flight.
				is.close();
			}
			catch(IOException e) {
				throw new RuntimeException("Unable to close input stream for MD5 calculation", e);
			}
		}
	}


	/**
	 * File.length() gives 0 for a path that does not exist, so a missing file reads the same as an
	 * empty one.
	 */
	public static long getFileSize(String filePath) {
		File file = new File(filePath);
		return file.length();
	}

	/**
	 * Returns -1 when the string is null, is not a JSON object, lacks msg_id or holds a
	 * non-integer msg_id; parse errors are only printed.
	 */
	public static int getMsgId(String json_string) {
		int msg_id = -1;
		if(json_string != null) {
			try {
				Log.w(TAG, "parsing of msg_id json_string: " + json_string);
				msg_id = Integer.parseInt(JSONParser.parseJSONObject(json_string, msgIdKey));
			} catch ( NumberFormatException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return msg_id;
	}


	/**
	 * Unlike getMsgId, this defaults to 0, so in onSuccess a reply with no readable rval counts as
	 * success (REQUEST_OK).
	 */
	private static int getRval(String json_string) {
		int rval = 0;
		if(json_string != null) {
			try {
				Log.w(TAG, "parsing of rval json_string: " + json_string);
				rval = Integer.parseInt(JSONParser.parseJSONObject(json_string, rvalKey));
			} catch ( NumberFormatException e) {
				Log.e(TAG, "getRval: "+rval);
				e.printStackTrace();
			} catch (JSONException e) {
				Log.e(TAG, "getRval: "+rval);
				e.printStackTrace();
			}
		}

		return rval;
	}

	// Gets the pwd value
	public static String pwdValue = "";
	/**
	 * Throws JSONException when pwd is missing or the string is not a JSON object.
	 */
	public static String getPwd(String json_string) throws JSONException {
		return JSONParser.parseJSONObject(json_string, pwdKey);
	}

	// Gets the param value
	public static String paramValue;
	public static String getParam(String json_string) throws JSONException {
        return JSONParser.parseJSONObject(json_string, paramKey);
    }
	// Gets the type value
	public static String typeValue;
	public static String getType(String json_string) throws JSONException {
        return JSONParser.parseJSONObject(json_string, typeKey);
    }

	/**
	 * With a null context this returns a fixed English message. Otherwise each listed code returns
	 * its resource string and any other code returns null; for example, rval -6 yields null.
	 */
	public static String getErrorMsg(int rval, Context context){
		String errorMsg = null;
		if (context != null) {
            switch (rval) {
				case UNKNOWN_ERROR:
					return context.getString(R.string.unknown_error);
				case SESSION_START_FAIL:
					return context.getString(R.string.session_start_fail);
				case SESSION_WRONG_TOKEN:
					return context.getString(R.string.session_wrong_token);
				case REACH_MAC_CLIENT:
					return context.getString(R.string.reach_mac_clnt);
				case JSON_PACKAGE_ERROR:
					return context.getString(R.string.json_package_error);
				case JSON_PACKAGE_TIMEOUT:
					return context.getString(R.string.json_package_timeout);
				case JSON_SYNTAX_ERROR:
					return context.getString(R.string.json_syntax_error);
				case INVALID_OPTION_VALUE:
					return context.getString(R.string.invalid_option_value);
				case INVALID_OPERATION:
					return context.getString(R.string.invalid_operation);
				case HDMI_INSERTED:
					return context.getString(R.string.hdmi_inserted);
				case NO_MORE_SPACE:
					return context.getString(R.string.no_more_space);
				case CARD_PROTECTED:
					return context.getString(R.string.card_protected);
				case NO_MORE_MEMORY:
					return context.getString(R.string.no_more_memory);
				case PIV_NOT_ALLOWED:
					return context.getString(R.string.piv_not_allowed);
				case SYSTEM_BUSY:
					return context.getString(R.string.system_busy);
				case APP_NOT_READY:
					return context.getString(R.string.app_not_ready);
				case SD_CARD_ABSENT:
					return context.getString(R.string.stream_no_sd_card);
				case OPERATION_NOT_SUPPORTED:
					return context.getString(R.string.operation_not_supported);
				case INVALID_TYPE:
					return context.getString(R.string.invalid_param);
				case INVALID_PARAM:
					return context.getString(R.string.invalid_path);
				case INVALID_PATH:
					return context.getString(R.string.directory_exists);
				case CLOSE_WIDGET_ERROR:
					return context.getString(R.string.permission_denied);
				case CHANGE_DAYNIGHT_ERROR:
					return context.getString(R.string.auth_failed);
				case -30:
					return context.getString(R.string.operation_not_supported);
				case -31:
					return context.getString(R.string.video_recording);
				default:
					break;
            }
        }else{
            errorMsg = "Some error was occured";
        }

		return errorMsg;
	}
	public static String systemMessage;


	/***
	 * Handles a camera response
	 * @param parentActivity Value of current Context
     * @param response Camera response data
     */
	public static void onSuccess(FragmentActivity parentActivity,
                                 String response)
			throws JSONException {
        Log.w(TAG, "onSuccess() :"+ response);

		int rval = getRval(response);
		// checks for param value
		try {
			// contains checks the raw text, so "param" appearing anywhere triggers getParam, which
			// throws if there is no such key. The catch keeps onSuccess running, but any later
			// fields in this block keep their values from the previous reply.
			paramValue = response.contains("param")?getParam(response):null;
			typeValue = response.contains("type")?getType(response):null;
			msgIdValue = response.contains(msgIdKey)?getMsgId(response):NO_MSG_ID;
		} catch (JSONException e) {
			Log.e(TAG, "paramValue contains: "+response.contains("param") +
					"typeValue contains: "+response.contains("type") +
					"MsgIdValue contains: "+response.contains(msgIdKey));
			e.printStackTrace();
		}
		// A negative rval records the code and message and skips the msg_id dispatch below.
		if (rval < 0) {
            if (parentActivity != null) {

                systemMessage = getErrorMsg(rval, parentActivity);

            }else {
                systemMessage = "The operation not done";
            }

			Log.e(TAG, "chip_error("+rval+") :"+systemMessage);
			rvalValue = rval;
                // RE-connecting to the camera (wrong token or invalid operation)
                if (rval == SESSION_WRONG_TOKEN || rval == INVALID_OPERATION) {
                    Log.e(TAG,"reconnectWithNewSession ... parentActivity: "+parentActivity);
                    // Reconnecting needs an activity; without one, only the error is recorded.
                    if(parentActivity != null)
                    SocketCore.reconnectWithNewSession(parentActivity);
                }
        }
		else {
            rvalValue = rval;
			// msg_id is parsed again here, so a reply without it gives -1 and falls through to
			// default.
			switch (getMsgId(response)) {
				case MessageID.AMBA_START_SESSION:
					Log.e(TAG, "AMBA_START_SESSION");
					rvalValue = rval;
					// param carries the new token as decimal text; a non-numeric value throws
					// NumberFormatException out of onSuccess.
					SessionControl.setSessionToken(Integer.parseInt(getParam(response)));
					Log.w(TAG, "start session response OK. Token is " + SessionControl.getSessionToken());
					break;

				case MessageID.AMBA_STOP_SESSION:
					Log.e(TAG, "AMBA_STOP_SESSION");
					rvalValue = rval;
					// Token 0 marks no session, the same value outOfSyncMessage sets before
					// starting a new one.
					SessionControl.setSessionToken(0);
					// Session is now closed.
					Log.w(TAG, "stop session response OK. Token is " + SessionControl.getSessionToken());
					break;
				case MessageID.AMBA_PUT_FILE:
					if (rval == 0)
						Log.w(TAG, "Ambarella chip is ready to receive a file.. ");
					break;

				case MessageID.AMBA_FORMAT:
					Log.e(TAG, "AMBA_FORMAT");
					rvalValue = rval;
					systemMessage = "Device will be format the SD CARD now! \n Please wait a few minutes device until device rebooting...";
					break;

				case MessageID.AMBA_NOTIFICATION:
					Log.e(TAG, "AMBA_NOTIFICATION, type(full_response):" + response);
					// Starts pessimistic. Only completion types reset it to 0; timed_out,
					// no_space and delete_file_error leave it at -1.
					rvalValue = -1;
					// Without an activity no resources are available, so a fixed text is used and
					// rvalValue stays -1.
					if (parentActivity == null) {

						systemMessage = "Operation was successfully done";

					} else {
						// type is read again for each check, and at most one check matches. An
						// unmatched type keeps systemMessage from the previous reply and leaves
						// rvalValue at -1.
						if (getType(response).equals(NOTIFICATION_putFileComplete)) {

							systemMessage = parentActivity.getResources().getString(R.string.amba_put_file_complete);
							rvalValue = 0;
						}
						if (getType(response).equals(NOTIFICATION_deleteFileComplete)) {
							systemMessage = parentActivity.getResources().getString(R.string.amba_delete_file_complete);
							rvalValue = 0;
						}
						if (getType(response).equals(NOTIFICATION_deleteFileError)) {
							systemMessage = parentActivity.getResources().getString(R.string.galleryImageSomeError);
						}
						if (getType(response).equals(NOTIFICATION_putFileTimeout)) {
							systemMessage = parentActivity.getResources().getString(R.string.amba_put_file_timeout);
						}
						if (getType(response).equals(NOTIFICATION_putFileNospace)) {
							systemMessage = parentActivity.getResources().getString(R.string.amba_put_file_nospace);
						}
						if (getType(response).equals(NOTIFICATION_fwUpgradeComplete)) {
							systemMessage = parentActivity.getResources().getString(R.string.amba_firmware_upgrade_complete);
							rvalValue = 0;
						}
						if (getType(response).equals(NOTIFICATION_videoRecordComplete)) {
							systemMessage = parentActivity.getResources().getString(R.string.amba_video_record_complete);
							rvalValue = 0;
						}
						Log.w(TAG, systemMessage
								+ " session token is " + SessionControl.getSessionToken() + ". rval of action is " + rvalValue);
					}
					break;

				case MessageID.AMBA_BURNIN_FW:
					Log.e(TAG, "AMBA_BURNIN_FW");
					rvalValue = rval;
					systemMessage = "Device will be updated now! \n Please wait a few minutes device until device rebooting...";
					break;

				default:
					break;
			}
		}
	}

	/**
	 * Shows a dialog whose OK button clears the session token, starts a new session in the
	 * background, then closes the dialog; the token is cleared first so session state is reset
	 * before the new start is issued.
	 */
	public static void outOfSyncMessage(FragmentActivity parentActivity){
		final CustomMessageBox mb = new CustomMessageBox(parentActivity,parentActivity.getResources().getString(R.string.amba_session_out_of_sync));
		mb.getOkButton().setOnClickListener(v -> {
			SessionControl.setSessionToken(0);
			new SessionControl.AsyncStartSession(parentActivity).execute(new Integer[0]);
			mb.dismiss();
		});
		mb.show();

	}




	/**
	 * Sends the app's date and time as one "date time" camera-clock setting, and only while a
	 * session is open. Both values are captured on first use and cached in AppConfig, so later
	 * calls resend the same values unless AppConfig is reset.
	 */
	public static void setObsidianDateTime(FragmentActivity parentActivity) {
		Log.e(TAG, "set camera_clock time");
		if (AppConfig.app_system_date==null) AppConfig.app_system_date = AppUtils.getAppSystemDate();
		if (AppConfig.app_system_time==null) AppConfig.app_system_time = AppUtils.getAppSystemTime();

		if (SessionControl.isSessionOpened()) {
			try {
				new SocketCore.DeviceNetworkSocketTask(parentActivity) {
					@Override
					protected void onPostExecute(String result) {
						super.onPostExecute(result);

						Log.w(TAG, "camera_clock onPost");
					}
				}.setType(MessageID.TYPE_CAMERA_CLOCK).setArgument(AppConfig.app_system_date + " "
                        + AppConfig.app_system_time)
						.execute(MessageID.AMBA_SET_SETTING);
			} catch (NullPointerException | IllegalStateException | IllegalArgumentException e) {
				e.printStackTrace();
			}
		}
		else
			Log.w(TAG, "For some reason, the session is closed.(device_set_camera_clock)");


	}

}
