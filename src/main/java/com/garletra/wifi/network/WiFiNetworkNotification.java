/*
 * Callback interface for a single no-argument Wi-Fi network change notification.
 */
package com.garletra.wifi.network;

public interface WiFiNetworkNotification {
  void onWiFiNetworkChanged();
}
