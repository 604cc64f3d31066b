package com.braravia.ab.screens;

import static org.robolectric.Shadows.shadowOf;

import android.net.DhcpInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import org.robolectric.shadows.ShadowWifiInfo;

/**
 * The phone of the runs and tests: an Android id, a US SIM, and Wi-Fi joined to the device's network, whose
 * DHCP gateway (the device's address) is this machine, 127.0.0.1. Then the app's own start.
 */
public class PhoneApplication extends ObsidianApplication {

    public static final String SSID = "THOR4_123456";

    @Override
    public void onCreate() {
        // A fixed Android id, so every run reports the same one.
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        shadowOf(getSystemService(TelephonyManager.class)).setSimCountryIso("us");
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(wifiInfo).setSSID(SSID);
        // COMPLETED makes the Wi-Fi read as joined, not just found.
        shadowOf(wifiInfo).setSupplicantState(SupplicantState.COMPLETED);
        DhcpInfo dhcpInfo = new DhcpInfo();
        // DhcpInfo keeps the address as a little-endian int: bytes 7f 00 00 01 give 127.0.0.1.
        dhcpInfo.gateway = 0x0100007f;
        shadowOf(getSystemService(WifiManager.class)).setConnectionInfo(wifiInfo);
        shadowOf(getSystemService(WifiManager.class)).setDhcpInfo(dhcpInfo);
        // The app starts last, so its own start already sees this phone.
        super.onCreate();
    }
}
