package com.braravia.ab.screens;

import androidx.fragment.app.Fragment;

/**
 * Choice between a BLE and a Wi-Fi connection. Nothing in this version pairs a BLE device; it is
 * opened only from FragSelectActionScreen.connectYourDeviceObs2, which nothing calls, so it shows
 * nothing.
 */
public class FragBleWiFiSelection extends Fragment {
}
