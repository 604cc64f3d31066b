/*
 * Callback that receives the string response relayed by BleWifiSocket.
 */
package com.braravia.ab.views;

public interface BleWifiSocketInterface {
    public void responseChecking(String response);
}
