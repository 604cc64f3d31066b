/*
 * Provides static unit conversions between metric and imperial measures, and a clamping routine
 * that keeps ballistic inputs inside fixed ranges. The ranges are stored in metric units.
 * checkLimits converts several of them with the conversion helpers before comparing, so the
 * helpers' two-decimal rounding shapes the effective bounds. Item names the quantities that can be
 * clamped, and drag_function_enum pairs drag model names with numeric codes. Only constants are
 * kept, so the methods can be called in any order.
 */
package com.braravia.ab.ballistic;

import android.app.Activity;

import com.garletra.utils.ALog;

public class BallisticUtils
{
    
    private static final String TAG = ".Ballistic";
    
    /**
     * Each factor serves as a multiplier in one helper and a divisor in its inverse, so each pair
     * of helpers shares one constant.
     */
    private static final double FT_TO_M                  = 0.3048;
    private static final double MPH_TO_MPS               = 0.447038;
    private static final double MM_TO_INCH               = 0.03937;
    private static final double M_TO_YD                  = 1.0936;
    private static final double G_TO_GRAIN               = 15.432;
    
    public static final double  ACTUAL_DISTANCE_DEF      = 200.0;
    private static final double ACTUAL_DISTANCE_MIN      = 25.0;
    private static final double ACTUAL_DISTANCE_MAX      = 1500.0;
    
    /**
     * The default equals the minimum, so a default coefficient passes checkLimits unchanged.
     */
    public static final double  BALLISTIC_COEFF_DEF      = 0.010;
    public static final double  BALLISTIC_COEFF_MIN      = 0.010;
    public static final double  BALLISTIC_COEFF_MAX      = 1.100;
    
    public static final int     BULLET_WEIGHT_DEF        = 10;
    public static final int     BULLET_WEIGHT_MIN        = 10;
    public static final int     BULLET_WEIGHT_MAX        = 999;
    
    public static final double  CLICKS_DEF               = 0.0;
    private static final double CLICKS_MIN               = -500.0;                 // Clicks
    private static final double CLICKS_MAX               = 500.0;                  // Clicks
    
    public static final int     HUMIDITY_DEF             = 0;
    public static final int     HUMIDITY_MIN             = 0;
    public static final int     HUMIDITY_MAX             = 100;
    
    public static final int     INIT_VELOCITY_DEF        = 100;
    public static final int     INIT_VELOCITY_MIN        = 100;
    public static final int     INIT_VELOCITY_MAX        = 3000;
    
    public static final double  PITCH_ANGLE_DEF          = 0.0;
    private static final double PITCH_ANGLE_MIN          = -90.0;
    private static final double PITCH_ANGLE_MAX          = 90.0;
    
    public static final double  SIGHT_DEF                = 0.0;
    public static final double  SIGHT_HEIGHT_MIN         = 0.001;
    public static final double  SIGHT_HEIGHT_MAX         = 99.9;
    
    /**
     * Bounds in metres per second; for standard units checkLimits turns 44.26 into about 99.01
     * through m_per_s_To_mph.
     */
    public static final double  WIND_VELOCITY_MIN        = 0.0;
    public static final double  WIND_VELOCITY_MAX        = 44.26;
    
    public static final double  ZEROING_DISTANCE_DEF     = 0.0;
    public static final double  ZEROING_DISTANCE_MIN     = 0.001;
    public static final double  ZEROING_DISTANCE_MAX     = 999.0;
    
    /**
     * Codes for the private checkLimits overload: 0 keeps the metric bounds, 1 converts them, and
     * the public overload always passes 1.
     */
    public static final int     METRIC_UNITS             = 0;
    private static final int    STANDARD_UNITS           = 1;
    
    /**
     * Treated as millimetres, since checkLimits converts them with mm_To_hg: 300 becomes about
     * 11.81 and 850 about 33.46.
     */
    private static final double PRESSURE_MIN             = 300.0;
    private static final double PRESSURE_MAX             = 850.0;
    
    /**
     * Celsius bounds; C_To_F turns them into -148 and 212 for standard units.
     */
    private static final double TEMPERATURE_MIN          = -100.0;
    private static final double TEMPERATURE_MAX          = 100.0;
    
    /**
     * Metre bounds; m_To_ft rounds 8848 to 29028.87 for standard units.
     */
    private static final double ALTITUDE_MIN             = 0.0;
    private static final double ALTITUDE_MAX             = 8848.0;
    
    /**
     * Each constant here has its own case in checkLimits.
     */
    public enum Item
    {
        BAL_COEF, BULLET_WEIGHT, INIT_VELOCITY, ZERO_RANGE, SIGHT, DISTANCE, COMPASS_DIR, PITCH_ANGLE, CLICKS, HUMIDITY, WIND_VELOCITY, TEMPERATURE, BAROMETRIC_PRESSURE, ALTITUDE
    }
    
    /**
     * Codes run from 1 to 7 in declaration order, so getValue equals ordinal() plus one; G1 gives
     * 1 and GL gives 7.
     */
    public enum drag_function_enum
    {
        G1(1), G2(2), G5(3), G6(4), G7(5), G8(6), GL(7);
        
        private int value;
        
        private drag_function_enum(int value)
        {
            this.value = value;
        }
        
        public int getValue()
        {
            return value;
        }
        
    };
    
    /**
     * Ignores its argument and always returns true.
     */
    public static boolean getCompass(Activity activiy)
    {
        return true;
    }
    
    /**
     * Rounds to two decimals by scaling by 100, rounding to a whole number and dividing back: 328
     * ft/s gives 99.9744, stored as 99.97. A NaN input returns 0.0, because Math.round maps NaN to
     * zero.
     */
    public static double ft_per_s_To_m_per_s(double ft_per_s)
    {
        double result = ft_per_s * FT_TO_M;
        result = Math.round(result * 100) / 100.0d;
        return result;
    }
    
    /**
     * For example, 100 m/s gives 328.08399, stored as 328.08.
     */
    public static double m_per_s_To_ft_per_s(double m_per_s)
    {
        double result = m_per_s / FT_TO_M;
        result = Math.round(result * 100) / 100.0d;
        return result;
    }
    
    /**
     * Unlike the other speed helpers, this one and mph_To_m_per_s do not round; 10 m/s gives about
     * 22.37 mph.
     */
    public static double m_per_s_To_mph(double m_per_s)
    {
        return m_per_s / MPH_TO_MPS;
    }
    
    public static double mph_To_m_per_s(double mph)
    {
        return mph * MPH_TO_MPS;
    }
    
    /**
     * Uses its own literal factor instead of MPH_TO_MPS and rounds to two decimals, so 60 mph
     * gives 26.82 here, while mph_To_m_per_s(60) gives 26.82228.
     */
    public static double mph_Tp_m_per_s(double mph)
    {
        double result = mph * 0.44703888;
        result = Math.round(result * 100) / 100.0d;
        return result;
    }
    
    /**
     * For example, 100 mm gives 3.937, stored as 3.94.
     */
    public static double mm_To_inch(double mm)
    {
        double result = mm * MM_TO_INCH;
        result = Math.round(result * 100) / 100.0d;
        return result;
    }
    
    public static double inch_To_mm(double inch)
    {
        double result = inch / MM_TO_INCH;
        result = Math.round(result * 100) / 100.0d;
        return result;
    }
    
    /**
     * 1500 m gives 1640.4; for small inputs the rounding wipes the value out, so 0.001 m gives
     * 0.0.
     */
    public static double m_To_yd(double m)
    {
        double result = m * M_TO_YD;
        result = Math.round(result * 100) / 100.0d;
        return result;
    }
    
    public static double yd_To_m(double yd)
    {
        double result = yd / M_TO_YD;
        result = Math.round(result * 100) / 100.0d;
        return result;
    }
    
    /**
     * Rounding on both sides makes round trips drift: ft_To_m(1) is 0.30 and m_To_ft(0.30) is
     * 0.98, not 1.
     */
    public static double m_To_ft(double m)
    {
        double result = m / FT_TO_M;
        result = Math.round(result * 100) / 100.0d;
        return result;
    }
    
    public static double ft_To_m(double ft)
    {
        double result = ft * FT_TO_M;
        result = Math.round(result * 100) / 100.0d;
        return result;
    }
    
    /**
     * For example, 10 g gives 154.32 grains.
     */
    public static double g_To_gr(double g)
    {
        double result = g * G_TO_GRAIN;
        result = Math.round(result * 100) / 100.0d;
        return result;
    }
    
    public static double gr_To_g(double gr)
    {
        double result = gr / G_TO_GRAIN;
        result = Math.round(result * 100) / 100.0d;
        return result;
    }
    
    /**
     * Not rounded; 1 mil is 3.4377 MOA, and moa_To_Mil divides by the same factor, so the pair
     * round-trips up to floating-point error.
     */
    public static double mil_To_Moa(double mil)
    {
        return mil * 3.4377;
    }
    
    public static double moa_To_Mil(double moa)
    {
        return moa / 3.4377;
    }
    
    /**
     * -40 maps to -40 in both directions; 100 gives 212.
     */
    public static double C_To_F(double c)
    {
        return c * 9.0 / 5.0 + 32.0;
    }
    
    public static double F_To_C(double f)
    {
        return (f - 32.0) * 5.0 / 9.0;
    }
    
    /**
     * The pressure helpers multiply one way and divide the other by the same factor, without
     * rounding; hg_To_mm(1) gives 25.399904.
     */
    public static double Pa_To_hg(double pa)
    {
        return pa * 0.000295;
    }
    
    public static double hg_To_Pa(double hg)
    {
        return hg / 0.000295;
    }
    
    public static double Pa_To_mm(double pa)
    {
        return pa * 0.0075;
    }
    
    public static double mm_To_Pa(double mm)
    {
        return mm / 0.0075;
    }
    
    public static double hg_To_mm(double hg)
    {
        return hg * 25.399904;
    }
    
    public static double mm_To_hg(double mm)
    {
        return mm / 25.399904;
    }
    
    /**
     * Check Item limits for standard units by default
     * 
     * @param item
     * @param value
     * @return
     */
    public static double checkLimits(Item item, double value)
    {
        // Always passes STANDARD_UNITS, so bounds with a conversion are compared in imperial
        // units: a temperature clamps to -148..212, and a 2000 ft/s muzzle velocity lies inside
        // 328.08..9842.52.
        return checkLimits(item, value, STANDARD_UNITS);
    }
    
    /**
     * Check Item limits
     * 
     * @param item
     * @param value
     * @param units
     *            : 0 - metric , 1 - standard
     * @return
     */
    private static double checkLimits(Item item, double value, int units)
    {
        ALog.w(TAG, "checkLimits " + item.toString() + " [" + value + "]");
        
        // Raises a value below the minimum to the minimum, then lowers a value above the maximum
        // to the maximum. A NaN value fails both comparisons and is returned unchanged; a null
        // item throws at item.toString() before reaching this switch.
        switch (item)
        {
        // The cases from here through CLICKS apply the same bounds whatever the units argument is.
        case BAL_COEF:
            
            if (value < BALLISTIC_COEFF_MIN)
            {
                value = BALLISTIC_COEFF_MIN;
            }
            
            if (value > BALLISTIC_COEFF_MAX)
            {
                value = BALLISTIC_COEFF_MAX;
            }
            
            break;
        
        case BULLET_WEIGHT:
            
            if (value < BULLET_WEIGHT_MIN)
            {
                value = BULLET_WEIGHT_MIN;
            }
            
            if (value > BULLET_WEIGHT_MAX)
            {
                value = BULLET_WEIGHT_MAX;
            }
            
            break;
        
        case HUMIDITY:
            
            if (value < HUMIDITY_MIN)
            {
                value = HUMIDITY_MIN;
            }
            
            if (value > HUMIDITY_MAX)
            {
                value = HUMIDITY_MAX;
            }
            
            break;
        
        // Clamps rather than wraps: 370 becomes 359 and -10 becomes 0.
        case COMPASS_DIR:
            
            if (value < 0)
            {
                value = 0;
            }
            
            if (value > 359)
            {
                value = 359;
            }
            
            break;
        
        case PITCH_ANGLE:
            
            if (value < PITCH_ANGLE_MIN)
            {
                value = PITCH_ANGLE_MIN;
            }
            
            if (value > PITCH_ANGLE_MAX)
            {
                value = PITCH_ANGLE_MAX;
            }
            
            break;
        
        case CLICKS:
            
            if (value < CLICKS_MIN)
            {
                value = CLICKS_MIN;
            }
            
            if (value > CLICKS_MAX)
            {
                value = CLICKS_MAX;
            }
            
            break;
        
        case WIND_VELOCITY:
        {
            double min = WIND_VELOCITY_MIN;
            double max = WIND_VELOCITY_MAX;
            
            // Only STANDARD_UNITS triggers the conversion; METRIC_UNITS or any other code keeps
            // the metric bounds.
            if (units == STANDARD_UNITS)
            {
                min = m_per_s_To_mph(WIND_VELOCITY_MIN);
                max = m_per_s_To_mph(WIND_VELOCITY_MAX);
            }
            
            if (value < min)
            {
                value = min;
            }
            
            if (value > max)
            {
                value = max;
            }
            
            break;
        }
        
        case TEMPERATURE:
        {
            double min = TEMPERATURE_MIN;
            double max = TEMPERATURE_MAX;
            
            if (units == STANDARD_UNITS)
            {
                min = C_To_F(TEMPERATURE_MIN);
                max = C_To_F(TEMPERATURE_MAX);
            }
            
            if (value < min)
            {
                value = min;
            }
            
            if (value > max)
            {
                value = max;
            }
            
            break;
        }
        
        case ALTITUDE:
        {
            double min = ALTITUDE_MIN;
            double max = ALTITUDE_MAX;
            
            if (units == STANDARD_UNITS)
            {
                min = m_To_ft(ALTITUDE_MIN);
                max = m_To_ft(ALTITUDE_MAX);
            }
            
            if (value < min)
            {
                value = min;
            }
            
            if (value > max)
            {
                value = max;
            }
            
            break;
        }
        
        case BAROMETRIC_PRESSURE:
        {
            double min = PRESSURE_MIN;
            double max = PRESSURE_MAX;
            
            if (units == STANDARD_UNITS)
            {
                min = mm_To_hg(PRESSURE_MIN);
                max = mm_To_hg(PRESSURE_MAX);
            }
            
            if (value < min)
            {
                value = min;
            }
            
            if (value > max)
            {
                value = max;
            }
            
            break;
        }
        
        // The int constants widen to double; for standard units they become 328.08 and 9842.52.
        case INIT_VELOCITY:
        {
            double min = INIT_VELOCITY_MIN;
            double max = INIT_VELOCITY_MAX;
            
            if (units == STANDARD_UNITS)
            {
                min = m_per_s_To_ft_per_s(INIT_VELOCITY_MIN);
                max = m_per_s_To_ft_per_s(INIT_VELOCITY_MAX);
            }
            
            if (value < min)
            {
                value = min;
            }
            
            if (value > max)
            {
                value = max;
            }
            
            break;
        }
        case DISTANCE:
        {
            double min = ACTUAL_DISTANCE_MIN;
            double max = ACTUAL_DISTANCE_MAX;
            
            // For standard units, 25 to 1500 m becomes 27.34 to 1640.4 yd.
            if (units == STANDARD_UNITS)
            {
                min = m_To_yd(ACTUAL_DISTANCE_MIN);
                max = m_To_yd(ACTUAL_DISTANCE_MAX);
            }
            
            if (value < min)
            {
                value = min;
            }
            
            if (value > max)
            {
                value = max;
            }
            
            break;
        }
        
        case ZERO_RANGE:
        {
            double min = ZEROING_DISTANCE_MIN;
            double max = ZEROING_DISTANCE_MAX;
            
            // For standard units the 0.001 minimum rounds to 0.0 and the maximum becomes 1092.51.
            // A ZEROING_DISTANCE_DEF of 0.0 therefore passes unchanged here, but the metric bounds
            // would raise it to 0.001.
            if (units == STANDARD_UNITS)
            {
                min = m_To_yd(ZEROING_DISTANCE_MIN);
                max = m_To_yd(ZEROING_DISTANCE_MAX);
            }
            
            if (value < min)
            {
                value = min;
            }
            
            if (value > max)
            {
                value = max;
            }
            break;
        }
        
        case SIGHT:
        {
            double min = SIGHT_HEIGHT_MIN;
            double max = SIGHT_HEIGHT_MAX;
            
            // mm_To_inch rounds 0.001 to 0.0 and 99.9 to 3.93, so in standard units a sight height
            // of zero is accepted.
            if (units == STANDARD_UNITS)
            {
                min = mm_To_inch(SIGHT_HEIGHT_MIN);
                max = mm_To_inch(SIGHT_HEIGHT_MAX);
            }
            
            if (value < min)
            {
                value = min;
            }
            
            if (value > max)
            {
                value = max;
            }
            break;
        }
        // No current Item constant reaches this branch; it would return the value unchanged.
        default:
            break;
        }
        
        ALog.w(TAG, "return value " + value);
        return value;
    }
    
}
