/*
 * Stores the country code from the SIM when one is present, otherwise through the internet lookup.
 * Both lookups are created, but each call uses only one.
 */
package com.braravia.ab.banner.location;

import android.content.Context;

import com.braravia.ab.banner.location.internet.InternetLocation;
import com.braravia.ab.banner.location.mobile.MobileLocation;

public class Location {

    public void initLocation(Context context) {
        MobileLocation mobileLocation = new MobileLocation(context);
        InternetLocation internetLocation = new InternetLocation();
        if (mobileLocation.isSimPresent()) {
            mobileLocation.getCountryLocation();
        } else {
            internetLocation.getCountryLocation();
        }
    }
}
