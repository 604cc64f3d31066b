/*
 * Notifies one listener, held in a static field shared by all instances, that a response check
 * arrived.
 */
package com.braravia.ab.views;

public class DataTimeResp {

    private static DataTimeRespInterface listener;

    public void setDataTimeRespListener(DataTimeRespInterface listener) {
        DataTimeResp.listener = listener;
    }

    public void setOnCheckingResponse() {
        if (listener != null) listener.responseChecking();
    }

}
