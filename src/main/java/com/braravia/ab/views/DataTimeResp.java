package com.braravia.ab.views;

/**
 * Like BleWifiSocket, but the signal carries no payload. The listener is static and shared by all
 * instances.
 */
public class DataTimeResp {

    private static DataTimeRespInterface socketInterface;

    public void setBleWiFiSocketListener(DataTimeRespInterface socket) {
        socketInterface = socket;
    }

    public void setOnCheckingResponse() {
        if (socketInterface != null) socketInterface.responseChecking();
    }

}
