/*
 * Relays a call request to a single CollPhoneInterface listener held statically, so every instance
 * shares the latest registered listener.
 */
package com.braravia.ab.banner.interfaces;

public class CollPhone {
    private static CollPhoneInterface collPhoneInterface;

    public void setCollPhoneListener(CollPhoneInterface collPhoneInterface) {
        CollPhone.collPhoneInterface = collPhoneInterface;
    }

    public void setCollPhone() {
        if (CollPhone.collPhoneInterface != null) CollPhone.collPhoneInterface.setColl();
    }
}
