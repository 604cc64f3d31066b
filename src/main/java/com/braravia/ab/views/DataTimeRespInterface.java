/*
 * Callback with no arguments, invoked by DataTimeResp.setOnCheckingResponse.
 */
package com.braravia.ab.views;

public interface DataTimeRespInterface {
    public void responseChecking();
}
