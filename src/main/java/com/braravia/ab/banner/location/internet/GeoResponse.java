package com.braravia.ab.banner.location.internet;

/**
 * The part of the ip-api reply that is read: the caller's two-letter country code (absent when the
 * lookup fails).
 */
public class GeoResponse {

    /**
     * Filled by Gson from the reply's countryCode field; it stays null when the reply has no such
     * field.
     */
    private String countryCode;

    public String getCountryCode() {
        return countryCode;
    }
}
