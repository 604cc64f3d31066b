/*
 * Classifies the device's current connection as Wi-Fi, mobile or none, reads Wi-Fi details such as
 * link speed, SSID, device and gateway addresses, and builds and submits a WifiConfiguration from
 * a scan result's capabilities text. getConnectivityStatus is the shared classifier behind the
 * status text and link-speed methods, and getWiFiSecuredType decides which credential fields
 * connectToWifi fills. Reachability checks come as blocking static methods and two AsyncTask
 * wrappers. hasActiveInternetConnection and both wrappers call isNetworkAvailable before opening
 * an HTTP or TCP connection. Conversion helpers map between a 0–100 signal quality and a -100 to
 * -50 dBm range.
 */
package com.garletra.wifi.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Objects;

public class NetworkUtil {
	public static final String TAG = NetworkUtil.class.getName();
	/**
	 * Codes returned by getConnectivityStatus and matched by getConnectivityStatusString and
	 * getConnectionSpeed.
	 */
	private static final int TYPE_WIFI = 1;
	private static final int TYPE_MOBILE = 2;
	private static final int TYPE_NOT_CONNECTED = 0;

	private static final String testURL = "203.0.113.10";
	private static final String newTestURL = "http://www.google.com/";
	private static final String testURL2 = "8.8.8.8";
	private final boolean isInternet;

	public NetworkUtil() {
		isInternet = false;
	}

	/**
	 * On API 23 and later the active network's transport flags decide, and earlier releases use
	 * the legacy NetworkInfo type. Wi-Fi is tested before cellular, so a network reporting both
	 * counts as Wi-Fi. Any other transport, a null manager or no active network yields
	 * TYPE_NOT_CONNECTED.
	 */
	private static int getConnectivityStatus(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				Network network = cm.getActiveNetwork();
				NetworkCapabilities networkCapabilities = cm.getNetworkCapabilities(network);
				if (network != null && networkCapabilities != null) {
					if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
						return TYPE_WIFI;
					}
					if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
						return TYPE_MOBILE;
					}
				}
			}else {
				NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
				if (null != activeNetwork) {
					if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI)
						return TYPE_WIFI;

					if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE)
						return TYPE_MOBILE;
				}
			}

		}

		return TYPE_NOT_CONNECTED;
	}

	/**
	 * getConnectivityStatus only returns the three codes tested here, so one branch always sets
	 * the text and null is never returned.
	 */
	static String getConnectivityStatusString(Context context) {
		int conn = getConnectivityStatus(context);
		String status = null;
		if (conn == TYPE_WIFI) {
			status = "Wifi enabled";
		} else if (conn == TYPE_MOBILE) {
			status = "Mobile data enabled";
		} else if (conn == TYPE_NOT_CONNECTED) {
			status = "Not connected to Internet";
		}
		return status;
	}

	/**
	 * On Wi-Fi the result is the link speed from WifiInfo, in Mbps. A missing Wi-Fi manager or
	 * connection info also gives 0.
	 */
	public static int getConnectionSpeed(Context mContext) {
		WifiInfo wfInfo = null;
		// On any transport other than Wi-Fi the speed is 0.
		if (getConnectivityStatus(mContext) == TYPE_WIFI) {
			WifiManager wMan = (WifiManager) mContext
					.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			if (wMan != null) {
				wfInfo = wMan.getConnectionInfo();
			}
			if (wfInfo != null) {
				return wfInfo.getLinkSpeed();
			}
		}
		return 0;
	}

	/**
	 * These markers are matched as plain substrings of a scan result's capabilities text. They are
	 * not final, so reassigning one changes classification both here and in WifiUtil.
	 */
	static String KEY_WPA = "WPA";
	static String KEY_WPA2 = "WPA2";
	static String KEY_OPEN = "OPEN";
	static String KEY_WEP = "WEP";

	/**
	 * "WPA2" contains "WPA", so the first test already covers WPA2 entries. Text with neither
	 * marker, such as "[ESS]", counts as unsecured, and null capabilities throws
	 * NullPointerException.
	 */
	public static boolean isWiFiSecured(String capabilities) {
		Log.w(TAG, "capabilities: " + capabilities);
		return capabilities.contains(KEY_WPA) || capabilities.contains(KEY_WPA2) || capabilities.contains(KEY_WEP);
	}

	/**
	 * WPA2 must be tested before WPA because "WPA2" contains "WPA". For "[WPA2-PSK-CCMP][ESS]" the
	 * first branch returns WPA2, whereas testing WPA first would report WPA. Text with none of the
	 * markers falls through to OPEN.
	 */
	public static String getWiFiSecuredType(String capabilities) {
		if (capabilities.contains(KEY_WPA2)) {
			return KEY_WPA2;
		} else if (capabilities.contains(KEY_WPA)) {
			return KEY_WPA;
		} else if (capabilities.contains(KEY_WEP)) {
			return KEY_WEP;
		} else {
			return KEY_OPEN;
		}
	}

	/**
	 * Maps 0–100 quality linearly onto -100 to -50 dBm, clamped at both ends. Quality 50 gives
	 * -100 + 25 = -75, and integer division makes 51 give -75 as well.
	 */
	public static int qualityTodBm(int quality) {
		if (quality <= 0) {
			return -100;
		} else if (quality >= 100) {
			return  -50;
		} else {
			return -100 + (quality/2);
		}
	}

	/**
	 * Wraps the value in double quotes, the form WifiConfiguration uses for ASCII SSIDs and
	 * passphrases. Null becomes an empty quoted pair.
	 */
	public static String convertToQuotedString(String string) {
		return "\"" + ((string == null) ? "" : string) + "\"";
	}

	/**
	 * The SSID is read only after a completed supplicant handshake, and WifiInfo returns UTF-8
	 * names already wrapped in quotes. In any other state the result is a single space rather than
	 * an empty string.
	 */
	public static String getCurrentSsid(Context context) {
		WifiManager mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		String ssid = "";
		WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
		if(wifiInfo.getSupplicantState() == SupplicantState.COMPLETED) {
			ssid = wifiInfo.getSSID();
			Log.d(TAG, "SSIDXXXXXXXXXXXX" + ssid);
		} else {
			ssid = " ";
		}
		return ssid;
	}

	/**
	 * The SSID is always quoted. WEP puts the quoted password in key slot 0 with the WEP40 group
	 * cipher and no key management, while WPA and WPA2 both set a quoted pre-shared key, which is
	 * read as a passphrase rather than hex. Open networks only set KeyMgmt.NONE. The id from
	 * addNetwork is enabled with attemptConnect true, which disables other configured networks,
	 * and the radio is switched on.
	 */
	public static void connectToWifi(String networkSSID, String networkPassword, String capabilities, Context context) {
		String securityMode = getWiFiSecuredType(capabilities);
		Log.w(TAG, "secured mode: " + securityMode);
		Log.w(TAG, "network SSID: " + networkSSID);
		WifiConfiguration wifiConfig = new WifiConfiguration();
		wifiConfig.SSID =  "\"" + networkSSID + "\"";
		if (securityMode.equals(KEY_WEP)) {
			wifiConfig.wepKeys[0] = "\"" + networkPassword + "\"";
			wifiConfig.wepTxKeyIndex = 0;
			wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
		} else if (securityMode.equals(KEY_WPA) || securityMode.equals(KEY_WPA2)) {
			wifiConfig.preSharedKey = "\"" + networkPassword + "\"";
		} else {
			wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		}

		WifiManager mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		if (mWifiManager != null) {
			int netId = mWifiManager.addNetwork(wifiConfig);
			mWifiManager.enableNetwork(netId, true);
			mWifiManager.setWifiEnabled(true);
		}
	}

	public static void disconnectWiFi(Context context) {
		WifiManager mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		if (mWifiManager != null) {
			mWifiManager.disconnect();
		}
		Log.w(TAG, "WiFi network disconnect");
	}

	public static String getDeviceIpAddr(Context context) {
		WifiManager wifiMgr = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = null;
		if (wifiMgr != null) {
			wifiInfo = wifiMgr.getConnectionInfo();
		}
		int ip = 0;
		if (wifiInfo != null) {
			ip = wifiInfo.getIpAddress();
		}
		try {
			InetAddress inetAddress = InetAddress.getByAddress(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(ip).array());
			return inetAddress.getHostAddress();
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Returns true only when the active network is metered and the mobile network is connected or
	 * connecting. Any exception, such as from a null manager or absent mobile NetworkInfo, is
	 * swallowed and gives false.
	 */
	public static boolean hasMobileData(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean isConnected = false;
		try {
			boolean isMetered = connectivityManager.isActiveNetworkMetered() ;
			if (isMetered && connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnectedOrConnecting()) {
				isConnected = true;
			}
		}catch (Exception e) {
		}
		return isConnected;
	}

	/**
	 * Reports whether the Wi-Fi radio is switched on, not whether a network is joined.
	 */
	public static boolean hasWiFiData(Context context) {
		return ((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).isWifiEnabled();
	}

	/**
	 * Returns the gateway field of the DHCP info, converted with the same little-endian octet
	 * order as getDeviceIpAddr. A missing Wi-Fi manager throws NullPointerException from
	 * requireNonNull.
	 */
	public static String getDHCPIpAddr(Context context) {
		WifiManager wifiMgr = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		wifiMgr = Objects.requireNonNull(wifiMgr);
		DhcpInfo mDhcpInfo = wifiMgr.getDhcpInfo();
		int ip = mDhcpInfo.gateway;
		try {
			InetAddress inetAddress = InetAddress.getByAddress(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(ip).array());
			return inetAddress.getHostAddress();
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * A network that is still connecting counts as available, so the HTTP and socket probes that
	 * follow can still fail.
	 */
	private static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager)
				context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = null;
		if (connectivityManager != null) {
			activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		}
		Log.w(TAG, "TEST-");
		return activeNetworkInfo != null &&  activeNetworkInfo.isConnectedOrConnecting();
	}

	/**
	 * Blocks the caller for up to 2000 ms to connect and 2000 ms to read, so it has to run off the
	 * main thread. Only an HTTP 200 from newTestURL counts as online; an IOException or no
	 * available network gives false.
	 */
	public static boolean hasActiveInternetConnection(Context context) {
		if (isNetworkAvailable(context)) {
			try {
				Log.d(TAG, "Start ping..");

				HttpURLConnection urlc = (HttpURLConnection) (new URL(newTestURL).openConnection());
				urlc.setRequestProperty("User-Agent", "Test");
				urlc.setRequestProperty("Connection", "close");
				urlc.setReadTimeout(2000);
				urlc.setConnectTimeout(2000);
				urlc.connect();
				Log.d(TAG, "End ping");
				return (urlc.getResponseCode() == 200);
			} catch (IOException e) {
				Log.e(TAG, "Error checking internet connection", e);
			}
		} else {
			Log.d(TAG, "No network available!");
		}
		return false;
	}

	/**
	 * Opens a plain TCP connection with a timeout in milliseconds. isConnected is true once
	 * connect returns, so the result is true exactly when the connection was made, and any
	 * IOException yields false.
	 */
	public static boolean testConnection(String host, int portNum, int timeout) {
		try {
			Socket pingSocket = new Socket();
			pingSocket.connect(new InetSocketAddress(host, portNum), timeout);
			boolean status = pingSocket.isConnected();
			pingSocket.close();
			return status;
		} catch (IOException e) {
			Log.e(TAG, "Ping test exception");
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Inverse of qualityTodBm: -75 dBm gives (-75 + 100) × 2 = 50. Levels at or below -100 give 0,
	 * and -50 or stronger give 100.
	 */
	public static int dBmToQuality(int level) {
		int quality;
		if (level <= -100) {
			quality = 0;
		} else if (level < -50) {
			quality = (level + 100) * 2;
		} else {
			quality = 100;
		}
		return quality;
	}

	/**
	 * Background form of hasActiveInternetConnection with a 1000 ms connect timeout and no read
	 * timeout. The string parameters are ignored, and the result is only logged in onPostExecute
	 * on the main thread.
	 */
	public static class HasActiveInternetConnection extends AsyncTask<String, Integer, Boolean> {
		Context parentContext;
		public HasActiveInternetConnection(Context context) {
			this.parentContext = context;
		}

		@Override
		protected Boolean doInBackground(String... strings) {
			if (isNetworkAvailable(parentContext)) {
				try {
					Log.d(TAG, "Ping START..");
					HttpURLConnection urlc = (HttpURLConnection) (new URL(newTestURL).openConnection());
					urlc.setRequestProperty("User-Agent", "Test");
					urlc.setRequestProperty("Connection", "close");
					urlc.setConnectTimeout(1000);
					urlc.connect();
					Log.d(TAG, "Ping END..");
					return (urlc.getResponseCode() == 200);
				} catch (IOException e) {
					Log.e(TAG, "Error checking internet connection", e);
				}
			} else {
				Log.d(TAG, "No network available!");
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean s) {
			Log.w(TAG, "Has active internet:" + s );
		}
	}


	/**
	 * Background check that opens a TCP socket to port 80 on the host of newTestURL within
	 * connectionTimeout milliseconds. The protected constructor limits creation to this package
	 * and subclasses, and the outcome is only logged.
	 */
	public static class TestConnection extends AsyncTask<String, Integer, Boolean> {
		Context parentContext;
		int connectionTimeout = 1000;

		protected TestConnection(Context context) {
			this.parentContext = context;
			Log.w(TAG, "Test constructor time ::");
		}

		@Override
		protected Boolean doInBackground(String... strings) {
			boolean isOnline = false;
			Socket socket;
			if (isNetworkAvailable(parentContext)) {
				try {
					socket = new Socket();
					Log.e(TAG, "Ping test.con init..");
					// The host of newTestURL, without its scheme and path.
					socket.connect(new InetSocketAddress(new URL(newTestURL).getHost(), 80), connectionTimeout);
					Log.e(TAG, "Ping test.con start..");
					isOnline = socket.isConnected();
					socket.close();
					return isOnline;
				} catch (IOException e) {
					Log.e(TAG, "Ping test exception");
					e.printStackTrace();
				}
			} else {
				Log.i(TAG, "Ping test: network is not available");
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean s) {
			Log.w(TAG, "Test connection: " + s);
		}
	}



	/**
	 * Numeric encryption-mode codes, converted to and from their ids by FromEnumToInt and
	 * FromIntToEnum.
	 */
	public enum TEncMode {
		ENC_NONE(0),
		ENC_UNKNOWN(1),
		ENC_WEP(2),
		ENC_WPA(3),	// v1.0
		ENC_WPA2(4),	// v2.0
		ENC_WPA2_ENTERPRISE(5);


		private final int mId;

		/**
		 * Scans the constants in order. An id with no match, such as 6 or -1, raises a checked
		 * Exception instead of returning null.
		 */
		public  static TEncMode FromIntToEnum(int id) throws Exception {
			for (TEncMode et : values() ) {
				if (et.mId == id) {
					return et;
				}
			}
			throw new Exception("Illegal TEncMode: " + id);
		}

		public int FromEnumToInt() {
			return mId;
		}

		TEncMode(int id) {
			mId = id;
		}
	}
}
