package com.braravia.ab.gallery;

/**
 * Implemented by whoever should start the file transfer when TransferFile fires.
 */
public interface TransferFileInterface {
    /**
     * Called once the storage permission has been granted and the waiting transfer may go on.
     */
    void startTransfer();
}
