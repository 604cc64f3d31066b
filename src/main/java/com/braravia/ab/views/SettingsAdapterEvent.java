/*
 * Keeps one listener in a static field shared by all instances, and the latest registration wins;
 * setOnEventSettingsRead notifies it, or does nothing when none is set.
 */
package com.braravia.ab.views;

public class SettingsAdapterEvent {

    private static SettingsAdapterEventInterface settingsAdapterEventInterface;

    public void setSettingsAdapterEventListener(SettingsAdapterEventInterface listener) {
        SettingsAdapterEvent.settingsAdapterEventInterface = listener;
    }

    public void setOnEventSettingsRead() {
        if (settingsAdapterEventInterface != null) {
            settingsAdapterEventInterface.allSettingsAlreadyRead();
        }
    }
}
