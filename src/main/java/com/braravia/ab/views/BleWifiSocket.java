package com.braravia.ab.views;

/**
 * Forwards check responses to a listener shared by all instances, because the field is static.
 */
public class BleWifiSocket {

    private static BleWifiSocketInterface socketInterface;

    public void setBleWiFiSocketListener(BleWifiSocketInterface socket) {
        // Replaces the listener for every instance.
        socketInterface = socket;
    }

    public void setOnCheckingResponse(String value) {
        if (socketInterface != null) socketInterface.responseChecking(value);
    }
}
