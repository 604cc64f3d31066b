package com.braravia.ab.screens;

import android.app.Activity;

/**
 * Screen to scan for BLE devices. Nothing in this version pairs a BLE device, so it shows nothing.
 * SettingsItemAdapter opens it from a "BLE system" item (msg id 65536) only while the phone's
 * Wi-Fi is off, which cannot be while the settings come over the device's Wi-Fi.
 */
public class DeviceScanActivity extends Activity {
}
