/*
 * A single no-argument callback, raised once detection has finished.
 */
package com.braravia.amba.network;

public interface ObsidianEvent {
    void onObsidianDetectionDone();
}
