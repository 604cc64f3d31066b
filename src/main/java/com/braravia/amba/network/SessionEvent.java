package com.braravia.amba.network;

//callback for session state changes
public interface SessionEvent {
    /**
     * Called when the session state changes.
     */
    void onSessionStateChangedEvent();
}
