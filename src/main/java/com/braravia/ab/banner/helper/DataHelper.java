/*
 * Selects banner images and phone numbers for the stored country and the current month from two
 * array resources. init must run before either getter, because it creates the helpers and obtains
 * both arrays. The saved country code is uppercased and mapped by LocationHelper to an index: 0
 * for "US" and -1 otherwise. TypedArrayParser uses that index to pick a nested array, then picks
 * again with MonthHelper's month index.
 */
package com.braravia.ab.banner.helper;

import android.content.res.TypedArray;

import androidx.fragment.app.FragmentActivity;

import com.braravia.ab.banner.parser.TypedArrayParser;
import com.braravia.ab.banner.storage.SettingsStorage;
import com.braravia.obsidian4K.R;

public class DataHelper {

    private FragmentActivity activity;
    private TypedArray bannerImage;
    private TypedArray bannerPhone;
    private LocationHelper locationHelper;
    private MonthHelper monthHelper;
    private TypedArrayParser parser;

    public DataHelper(FragmentActivity activity) {
        this.activity = activity;
    }

    public void init() {
        locationHelper = new LocationHelper();
        monthHelper = new MonthHelper();
        parser = new TypedArrayParser();
        bannerImage = activity.getResources().obtainTypedArray(R.array.country_banner_image);
        bannerPhone = activity.getResources().obtainTypedArray(R.array.country_banner_phone);
    }

    private TypedArray getCountryBannerImage() {
        return parser.getTypedArray(bannerImage, locationHelper.getLocation(SettingsStorage.getSettings().getCountryCode().toUpperCase()));
    }

    private TypedArray getCountryBannerPhone() {
        return parser.getTypedArray(bannerPhone, locationHelper.getLocation(SettingsStorage.getSettings().getCountryCode().toUpperCase()));
    }

    /**
     * Two lookups: first country, then month. The country array is re-derived from settings on
     * every call, so a changed country code takes effect without calling init again.
     */
    public TypedArray getImageByMonth() {
        return parser.getTypedArray(getCountryBannerImage(), monthHelper.getMonth());
    }

    public String[] getPhoneByMonth() {
        return parser.getArrayString(getCountryBannerPhone(), monthHelper.getMonth());
    }
}
