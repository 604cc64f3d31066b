/*
 * Declares one no-argument callback method, callbackExecute, with no result.
 */
package com.braravia.ab.views;

public interface ICallback {
    public void callbackExecute();
}
