/*
 * Callback a host activity implements so that fragments can report network connection events to
 * it.
 */
package com.braravia.ab.screens;

public interface FragmentToActivityNotification {

    void afterNetworkEvent();
}
