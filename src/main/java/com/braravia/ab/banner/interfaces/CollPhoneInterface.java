/*
 * Callback that CollPhone invokes so a listener places its pending phone call.
 */
package com.braravia.ab.banner.interfaces;

public interface CollPhoneInterface {
    void setColl();
}
