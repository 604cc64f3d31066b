package com.braravia.obsidian;

/**
 * Called when the BLE link to the device comes up or goes down.
 */
public interface BleConnectEvent {
    /**
     * No state is passed, so the listener has to read the link state itself.
     */
    void bleEvent();
}
