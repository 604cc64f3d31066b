/*
 * Relays a string response to one listener held in a static field, so every instance shares the
 * last listener set.
 */
package com.braravia.ab.views;

public class BleWifiSocket {

    private static BleWifiSocketInterface listener;

    public void setBleWiFiSocketListener(BleWifiSocketInterface listener) {
        BleWifiSocket.listener = listener;
    }

    public void setOnCheckingResponse(String value) {
        if (listener != null) listener.responseChecking(value);
    }
}
