package com.braravia.ab.banner.helper;

class LocationHelper {

    // Index of the country's banner set; -1 for every code except "US"
    int getLocation(String code) {
        switch (code) {
            case "RU":
            case "UA":
            default:
                return -1;
            case "US":
                return 0;
        }
    }
}
