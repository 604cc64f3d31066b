/*
 * Callbacks for Wi-Fi close, connect and disconnect events and internet reachability.
 */
package com.garletra.wifi.network;

public interface WifiNetworkEvent {
    void wifiCloseEvent();
    void wifiConnectEvent();
	void wifiDisconnectEvent();
	void internetConnection(boolean state);
 }
