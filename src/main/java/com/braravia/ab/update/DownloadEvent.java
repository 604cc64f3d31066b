/*
 * Declares one callback, interrupted(), for reporting that a download was cut off.
 */
package com.braravia.ab.update;

public interface DownloadEvent {
    void interrupted();
}
