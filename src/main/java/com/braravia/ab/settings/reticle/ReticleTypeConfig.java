/*
 * Turns a stored reticle type number into a drawable resource id. Types below 10 go through a
 * reordering table into nine basic images; larger types index a high-resolution table directly,
 * where the tens digit is the color and the units digit the shape. getReticleColor and
 * getReticleShape read those digits back out of a type. The high-resolution table is filled once
 * at class load, and its shape 5 entries depend on the device firmware build.
 */
package com.braravia.ab.settings.reticle;

import android.util.Log;

import com.braravia.amba.network.ObsidianModel;
import com.braravia.obsidian4K.R;
import com.garletra.utils.DateTimeUtils;

public class ReticleTypeConfig {
    /**
     * Config for reticles types
     */
    public final int reticle_colors_num = 9; //x9
    public final int reticle_shapes_num = 9; //x9
    private static final String TAG = ".ReticleTypeConfig";
    /**
     * Nine images ordered color-major: index = color group * 3 + shape, with groups red, black,
     * green and shapes whole, hollow, dot.
     */
    public static final int imagesRes[] = {
            R.drawable.reticle_whole_red,       // 0
            R.drawable.reticle_hollow_red,      // 1
            R.drawable.reticle_dot_red,         // 2
            R.drawable.reticle_whole_black,     // 3
            R.drawable.reticle_hollow_black,    // 4
            R.drawable.reticle_dot_black,       // 5
            R.drawable.reticle_whole_green,     // 6
            R.drawable.reticle_hollow_green,    // 7
            R.drawable.reticle_dot_green        // 8

    };
    /**
     * 81 entries indexed by color * 10 + shape: colors 1 to 7 fill the tens digit and shapes 1 to
     * 7 the units digit, while every other slot, including index 10 and units 8, 9 and 0, holds 0.
     */
    public static final int imagesHiRes2[] = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, R.drawable.reticle1_color1, R.drawable.reticle2_color1,
            R.drawable.reticle3_color1, R.drawable.reticle4_color1,
            addMilDot(R.drawable.reticle8_color1, R.drawable.reticle5_color1), R.drawable.reticle6_color1,
            R.drawable.reticle7_color1, 0, 0, 0, R.drawable.reticle1_color2, R.drawable.reticle2_color2,
            R.drawable.reticle3_color2, R.drawable.reticle4_color2,
            addMilDot(R.drawable.reticle8_color2, R.drawable.reticle5_color2), R.drawable.reticle6_color2,
            R.drawable.reticle7_color2, 0, 0, 0, R.drawable.reticle1_color3, R.drawable.reticle2_color3,
            R.drawable.reticle3_color3, R.drawable.reticle4_color3,
            addMilDot(R.drawable.reticle8_color3, R.drawable.reticle5_color3), R.drawable.reticle6_color3,
            R.drawable.reticle7_color3, 0, 0, 0, R.drawable.reticle1_color4, R.drawable.reticle2_color4,
            R.drawable.reticle3_color4, R.drawable.reticle4_color4,
            addMilDot(R.drawable.reticle8_color4, R.drawable.reticle5_color4), R.drawable.reticle6_color4,
            R.drawable.reticle7_color4, 0, 0, 0, R.drawable.reticle1_color5, R.drawable.reticle2_color5,
            R.drawable.reticle3_color5, R.drawable.reticle4_color5,
            addMilDot(R.drawable.reticle8_color5, R.drawable.reticle5_color5), R.drawable.reticle6_color5,
            R.drawable.reticle7_color5, 0, 0, 0, R.drawable.reticle1_color6, R.drawable.reticle2_color6,
            R.drawable.reticle3_color6, R.drawable.reticle4_color6,
            addMilDot(R.drawable.reticle8_color6, R.drawable.reticle5_color6), R.drawable.reticle6_color6,
            R.drawable.reticle7_color6, 0, 0, 0, R.drawable.reticle1_color7, R.drawable.reticle2_color7,

            R.drawable.reticle3_color7, R.drawable.reticle4_color7, addMilDot(R.drawable.reticle8_color7, R.drawable.reticle5_color7),
            R.drawable.reticle6_color7, R.drawable.reticle7_color7, 0, 0, 0};
    /**
     * Transposes a shape-major index into imagesRes order: input shape * 3 + color becomes color *
     * 3 + shape, so 1 maps to 3 (whole black) and 3 to 1 (hollow red).
     */
    public static final int embeddedKostyl[] = {0, 3, 6, 1, 4, 7, 2, 5, 8};
    /**
     * Entry i equals i % 3 here and i / 3 in the next table, splitting indexes 0 to 8 into a shape
     * and a color.
     */
    public static final int appOldShapeKostyl[] = {0, 1, 2, 0, 1, 2, 0, 1, 2};
    public static final int appOldColorKostyl[] = {0, 0, 0, 1, 1, 1, 2, 2, 2};
    /**
     * Returns the first decimal digit of type, e.g. 35 gives 3 and 7 gives 7.
     */
    public static int getReticleColor(int type) {
        String s = String.valueOf(type);
        int int_reticle_color = 0;
        try {
            int_reticle_color = Integer.parseInt(Character.toString(s.charAt(0)));
        } catch (StringIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        Log.w(TAG, "seek RC: " + int_reticle_color);

        return int_reticle_color;
    }

    /**
     * Returns the second decimal digit, e.g. 35 gives 5; a one-digit type has no second character,
     * so the caught exception leaves 0.
     */
    public static int getReticleShape(int type) {
        String s = String.valueOf(type);
        int int_reticle_shape = 0;
        try {
            int_reticle_shape = Integer.parseInt(Character.toString(s.charAt(1)));
        } catch (StringIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        Log.w(TAG, "seek RSHP: " + int_reticle_shape);

        return int_reticle_shape;
    }


    /**
     * Example: 4 gives embeddedKostyl[4] = 4, reticle_hollow_black; 23 gives imagesHiRes2[23],
     * reticle3_color2.
     */
    public static int getReticleImageId(int reticleTypeValue) {
        Log.w(TAG, "reticleTypeValue :" + reticleTypeValue);
        int res_id;

        if (reticleTypeValue < 10) {
            Log.w(TAG, "343 or less");
            res_id = imagesRes[embeddedKostyl[reticleTypeValue]];
        } else {
            Log.w(TAG, "343 or more");
            res_id = imagesHiRes2[reticleTypeValue];
        }
        return res_id;
    }

    /**
     * Uses the mil-dot shape resource when the device release build is >= 435.
     */
    private static int addMilDot(int resWithMilDotShape, int res) {
        // Runs during static initialization of imagesHiRes2, so the device version is read once
        // when the class loads and the choice does not change afterwards.
        if (DateTimeUtils.getNumericReleaseBuild(ObsidianModel.getInstance().getVersion()) >= DateTimeUtils
                .getNumericReleaseBuild("000.000.8.435")) {
            return resWithMilDotShape;
        } else {
            return res;
        }
    }

}
