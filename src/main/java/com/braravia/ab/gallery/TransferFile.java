package com.braravia.ab.gallery;

/**
 * Relays a granted storage permission to the last registered listener, so that the waiting file
 * transfer can go on.
 */
public class TransferFile {
    /**
     * Static, so every instance shares one listener.
     */
    private static TransferFileInterface transferFileInterface;

    /**
     * The field is static, so this replaces the listener for every instance; only the last one set
     * is called.
     */
    public void setTransferFileListener(TransferFileInterface transferFileInterface) {
        TransferFile.transferFileInterface = transferFileInterface;
    }

    public void startTransfer() {
        // No-op until a listener has been registered.
        if (TransferFile.transferFileInterface != null) TransferFile.transferFileInterface.startTransfer();
    }
}
