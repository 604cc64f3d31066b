/*
 * Holds one set of shooting and weather settings as plain fields, and fills part of them from a
 * JSON string through Parser. A caller builds it with the string, calls readBallistic, then reads
 * the values through the getters. readBallistic writes wind velocity and direction, the units
 * flag, the on/off switch, humidity, pressure, altitude and temperature. Escape velocity, target
 * distance and ballistic coefficient change only through their setters.
 */
package com.braravia.ab.ballistic;

import com.braravia.ab.settings.ItemStates;
import com.braravia.ab.settings.ItemStates.OnOffState;
import com.braravia.ab.settings.Parser;

public class Ballistic
{
    
    /**
     * Text handed to Parser in readBallistic; it stays null when the no-argument constructor is
     * used.
     */
    private String      jsonString;
    
    /**
     * Numeric fields start at zero and keep that value until a setter or readBallistic writes
     * them, so an empty setting leaves zero in place.
     */
    private int         humidity       = 0;
    private double      pressure       = 0.0;
    private double      temperature    = 0.0;
    private double      altitude       = 0.0;
    
    private double  escapeVelocity = 0.0;
    private double  targetDistance = 0.0;
    private double  windVelocity   = 0.0;
    private int  windDegree     = 0;
    private double  balCoef        = 0.0;
    /**
     * Starts true, but readBallistic overwrites it from setup_units whenever it reaches that step.
     */
    private boolean metricUnits    = true;
    
    /**
     * Starts ON; readBallistic turns it OFF only for the exact text off.
     */
    private OnOffState balSwitch = ItemStates.OnOffState.ON;
    
    public Ballistic()
    {}
    
    public Ballistic(String jsonString)
    {
        this.jsonString = jsonString;
    }
    
    /**
     * @return the escape velocity
     */
    public double getEscapeVelocity()
    {
        return escapeVelocity;
    }
    
    /**
     * @return the distance to the target
     */
    public double getTargetDistance()
    {
        return targetDistance;
    }
    
    /**
     * @return the wind velocity
     */
    public double getWindVelocity()
    {
        return windVelocity;
    }
    
    /**
     * @return the wind degree
     */
    public int getWindDegree()
    {
        return windDegree;
    }
    
    /**
     * @return the ballistic coefficient
     */
    public double getBalCoef()
    {
        return balCoef;
    }
    
    /**
     * @return true - if metric units
     */
    public boolean getMetricUnits()
    {
        return metricUnits;
    }
    
    /**
     * @return ON/OFF switch
     */
    public OnOffState getSwitch()
    {
        return balSwitch;
    }
    
    /**
     * @return the humidity
     */
    public int getHumidity()
    {
        return humidity;
    }
    
    /**
     * @return the pressure
     */
    public double getPressure()
    {
        return pressure;
    }
    
    /**
     * @return the altitude
     */
    public double getAltitude()
    {
        return altitude;
    }
    
    /**
     * @return the temperature
     */
    public double getTemperature()
    {
        return temperature;
    }
    
    /**
     * @param escapeVelocity
     *            the escapeVelocity to set
     */
    public void setEscapeVelocity(final double escapeVelocity)
    {
        this.escapeVelocity = escapeVelocity;
    }
    
    /**
     * @param targetDistance
     *            the targetDistance to set
     */
    public void setTargetDistance(final double targetDistance)
    {
        this.targetDistance = targetDistance;
    }
    
    /**
     * @param windVelocity
     *            the windVelocity to set
     */
    public void setWindVelocity(double windVelocity)
    {
        this.windVelocity = windVelocity;
    }
    
    /**
     * @param windDegree
     *            the windDegree to set
     */
    public void setWindDegree(final int windDegree)
    {
        this.windDegree = windDegree;
    }
    
    /**
     * @param balCoef
     *            the balCoef to set
     */
    public void setBalCoef(final double balCoef)
    {
        this.balCoef = balCoef;
    }
    
    /**
     * @param metricUnits
     *            the metricUnits to set
     */
    public void setMetricUnits(final boolean metricUnits)
    {
        this.metricUnits = metricUnits;
    }
    
    /**
     * @param on
     *            the on/off switch to set
     */
    public void setSwitch(final OnOffState on)
    {
        this.balSwitch = on;
    }
    
    /**
     * @param altitude
     *            the altitude to set
     */
    public void setAltitude(final double altitude)
    {
        this.altitude = altitude;
    }
    
    /**
     * @param pressure
     *            the pressure to set
     */
    public void setPressure(final double pressure)
    {
        this.pressure = pressure;
    }
    
    /**
     * @param humidity
     *            the humidity to set
     */
    public void setHumidity(final int humidity)
    {
        this.humidity = humidity;
    }
    
    /**
     * @param temperature
     *            the temperature to set
     */
    public void setTemperature(final double temperature)
    {
        this.temperature = temperature;
    }
    
    /**
     * Reads the keys in a fixed order and stops at the first value that fails to parse, because
     * the catch sits outside all the steps. Fields already set keep their new values and every
     * later field keeps its old one. For example, a humidity of 45.5 makes Integer.parseInt throw,
     * so wind, units and switch are updated but pressure, altitude and temperature are not.
     */
    public void readBallistic()
    {
        Parser p = new Parser(jsonString);
        
        try
        {
            // Each key is looked up twice, once to test for empty text and once to parse it; an
            // empty value skips the setter and keeps the previous number.
            if (!p.readSettings("wind_vel").isEmpty())
            {
                this.setWindVelocity(Double.parseDouble(p.readSettings("wind_vel")));
            }
            
            if (!p.readSettings("wind_dir").isEmpty())
            {
                // Integer.parseInt accepts only whole numbers, so a direction such as 90.5 throws
                // and ends the remaining reads.
                this.setWindDegree(Integer.parseInt(p.readSettings("wind_dir")));
            }
            
            // The comparison is case-sensitive: Metric, or an empty value, selects non-metric
            // units.
            if (p.readSettings("setup_units").equals("metric"))
            {
                this.setMetricUnits(true);
            }
            else
            {
                this.setMetricUnits(false);
            }
            
            // Every value other than off, including empty text, sets ON again, even if setSwitch
            // had set OFF earlier.
            if (p.readSettings("blsc").equals("off"))
            {
                this.setSwitch(ItemStates.OnOffState.OFF);
            }
            else
            {
                this.setSwitch(ItemStates.OnOffState.ON);
            }
            
            if (!p.readSettings("humidity").isEmpty())
            {
                this.setHumidity(Integer.parseInt(p.readSettings("humidity")));
            }
            
            if (!p.readSettings("pressure").isEmpty())
            {
                this.setPressure(Double.parseDouble(p.readSettings("pressure")));
            }
            
            if (!p.readSettings("altitude").isEmpty())
            {
                this.setAltitude(Double.parseDouble(p.readSettings("altitude")));
            }
            
            if (!p.readSettings("temperature").isEmpty())
            {
                this.setTemperature(Double.parseDouble(p.readSettings("temperature")));
            }
        }
        catch (NumberFormatException e)
        {
            e.printStackTrace();
        }
    }
}
