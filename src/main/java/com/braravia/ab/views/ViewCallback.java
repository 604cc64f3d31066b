/*
 * Two callbacks: a bare view event and one carrying a string.
 */
package com.braravia.ab.views;

public interface ViewCallback {
    void viewEvent();
    void transferEvent(String dataString);
}
