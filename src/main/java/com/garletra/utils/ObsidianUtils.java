/*
 * Splits a four-part dotted firmware string into core generation, product code, release and build
 * numbers, held as instance fields that the getters read after parseFirmware has run.
 * DateTimeUtils.getNumericReleaseBuild uses a fresh instance and reads only release and build.
 * Product codes 1 to 4 map to display names used in the parse log.
 */
package com.garletra.utils;

import android.util.Log;

import java.util.Arrays;

public class ObsidianUtils {

    private static final int XSIGHT = 1;
    private static final int BINOX = 2;
    private static final int THORHD = 3;
    private static final int BINOXTHD = 4;
    public static final String[] SSID_NAME =
            {"xsight4k", "binox4k", "thorhd","binox"};
    /**
     * All four fields stay 0 until a successful parseFirmware call sets them.
     */
    private int coreGenerationNumber = 0;
    private int productCode = 0;
    private int releaseNumber = 0;
    private int buildNumber = 0;

    public int getCoreGenerationNumber() {
        return coreGenerationNumber;
    }

    public String getLanguage() {
        return "undefined";
    }

    public int getProductCode() {
        return productCode;
    }

    int getReleaseNumber() {
        return releaseNumber;
    }

    int getBuildNumber() {
        return buildNumber;
    }

    /**
     * parse firmware a.b.c.d into core generation, product code, release and build
     * @param firmware: a.b.c.d
     */
    void parseFirmware(String firmware) {
        String[] abcd = firmware.split("\\.");
        // Any count other than four parts only logs and leaves the fields as they were, so 1.2.3
        // keeps release and build at 0 on a fresh instance.
        if (abcd.length != 4) {
            Log.w("GGG", "XYZ1234: " + abcd.length + "fw: " + firmware + "A: " + abcd[0]);
        } else {
            try {
                // All four parts are parsed before any field is set, so a bad part leaves every
                // field unchanged.
                int[] parts = {Integer.parseInt(abcd[0]), Integer.parseInt(abcd[1]),
                        Integer.parseInt(abcd[2]), Integer.parseInt(abcd[3])};
                coreGenerationNumber = parts[0];
                productCode = parts[1];
                releaseNumber = parts[2];
                buildNumber = parts[3];

                Log.w("GGG", "XYZ1: " + abcd[0] + " / 2: " + abcd[1] + "(" + getProductNameById(productCode) + ") / 3: "
                        + abcd[2] + " /4: " + abcd[3]);
            } catch (NumberFormatException e) {
                Log.e("Obsdidian Utils", "NFE " + Arrays.toString(abcd));
                e.printStackTrace();
            }
        }
    }

    private String getProductNameById(int productCode) {
        switch (productCode){
            case XSIGHT:
                return "XSIGHT";
            case BINOX:
                return "BINOX";
            case THORHD:
                return "THOR HD";
            case BINOXTHD:
                return "BINOX THD";
            default:
                // Unknown codes give null, which the log concatenation prints as the text null.
                return null;
        }
    }

}
