/*
 * Holds the settings and live viewfinder state of a night/thermal vision device, filled from a
 * JSON string given to the constructor or to setStringToParse. readSettings wraps that string in a
 * Parser and copies each non-empty setting into its field through private setters. It turns on/off
 * words into ItemStates.OnOffState, then parses the underscore-separated reticle strings and
 * finally the thermal keys. readReticle is a lighter path that reads only reticle_position to
 * refresh reticle, zoom, crop, angle, compass, battery and absolute position. Fields keep their
 * initial values until a parse overwrites them, so the JSON string must be set before either read
 * method is called.
 */
package com.braravia.ab.settings;

import android.util.Log;

import com.garletra.utils.AppUtils;

import java.util.StringTokenizer;

import org.json.JSONException;
import org.json.JSONObject;

public class NightThermalVision {

	/**
	 * Tag passed to every Log call in this class.
	 */
	private final String TAG = ".NightVision&Display";
	/**
	 * Raw JSON read by readSettings and readReticle; it stays null when the no-argument
	 * constructor is used and setStringToParse is never called.
	 */
	private String jsonString;
	
	/**
	 * Both start ON; readSettings sets dayNightMode to OFF only when disp_day_night equals
	 * Parser.display_night_mode_day_value.
	 */
	private ItemStates.OnOffState 	dayNightMode 	= ItemStates.OnOffState.ON,
									LED 			= ItemStates.OnOffState.ON;
	/**
	 * Text settings and widget positions, returned unchanged as the device sent them; each keeps
	 * its initial value until readSettings finds a non-empty value for its key.
	 */
	private String 	nightModeGreenColor 	 = "green",
							frameRate 			 = "15fps",
							compass 			 = "none",
							altitude 			 = "none",
									 
							speedometer    		= "none",
									clock  			= "none",
									displayLight 	= "low",
									reticleLevel 	 = "3",
									
									displayWidgets = "Extended",
									
									IRLevel			= "3";

	private ItemStates.OnOffState showReticle = ItemStates.OnOffState.ON,
									shortcut_capture = ItemStates.OnOffState.OFF,
									 shortcut_brightness = ItemStates.OnOffState.OFF,
									 shortcut_DayNight = ItemStates.OnOffState.OFF,
									
									zoomPosition	 = ItemStates.OnOffState.OFF;		// off means center, on - live
	/**
	 * Reticle geometry in two pairs: the Text pair is written by parseTextPosition and
	 * parseTextAndReticlePosition, the plain pair by parseReticleGeometry, and
	 * parseViewfinderState writes the same value into both. retcilePosXText and reticlePosYText
	 * have no initializer, so as int fields they start at 0.
	 */
	private int 					reticleShapeColor= 0,
									dispayWidth = 0,
									dispayHeight = 0,  
			
									retcilePosXText, reticlePosYText,
									reticlePosX = 0, reticlePosY = 0,
									reticleStepX = 0, reticleStepY = 0,
									reticleWidth = 0, reticleHeight = 0
										;
	
	/**
	 * zoom starts at 1 and the crop window at 0,0 until tokens 3 to 5 of reticle_position arrive.
	 */
	private int 					zoom 			= 1,
									cropWinX 		= 0,
									cropWinY 		= 0
									;
	/**
	 * Angles are kept as the raw token text and never parsed as numbers, so any text the device
	 * sends is stored as is.
	 */
	private String
									verticalAngle 	= "0",
									horizontalAngle = "0";
									
	/**
	 * Tokens 8 to 13 of reticle_position fill these fields, from compassDegree down to the
	 * absolute reticle position.
	 */
	private float	compassDegree = 0;
	private int batteryLevel = 1;
	private int ballisticCalc = 0;
	private String zoomViewfinder = "1.0";
	private int reticleAbsPosX = 0, reticleAbsPosY = 0;
	
	private ItemStates.OnOffState inverse_hot = ItemStates.OnOffState.OFF;
	/**
	 * Thermal settings have no initializer, so the strings stay null and the ints stay 0 until
	 * thermalParse finds their keys.
	 */
	private String palette, contrast, thermalProfile;
	private int exposure, sensorType;
	private ItemStates.OnOffState nuc, nucMode;
	private String sensitivity, metering;
	
	/**
	 * Placeholder shown until readSettings finds a non-empty fw_ver.
	 */
	private String fwVersion = "(no data)";
	
	// empty constructor
	public NightThermalVision() {
		
	}
	
	// stores the JSON string for later parsing
	public NightThermalVision(String string) {
		jsonString = string;
	}

	/**
	 * Only replaces the stored JSON and parses nothing; readSettings or readReticle must run
	 * afterwards for the fields to change.
	 */
	void setStringToParse(String s) {
		jsonString = s;
	}
	
	// getters

	public ItemStates.OnOffState getDayNightMode() {
		return dayNightMode;
	}
	
	public ItemStates.OnOffState getLED() {
		return LED;
	}

	public String getNightModeGreenColor() {
		return nightModeGreenColor;
	}
	
	public String getFramesPerSecond() {
		return frameRate;
	}
	
	
	/**
	 * Backed by displayLight, which readSettings fills from disp_light_amp.
	 */
	public String getLightAmplification() {
		return displayLight;
	}
	
	public ItemStates.OnOffState getShowReticle() {
		return showReticle;
	}
	
	public int getReticleShapeColor() {
		return reticleShapeColor;
	}
	
	/**
	 * Backed by reticleLevel, which readSettings fills from disp_bright.
	 */
	public String getBrightnessLevel() {
		return reticleLevel;
	}
	
	public String getDisplayWidgets() {
		return displayWidgets;
	}
	
	public String getIrLedLevel() {
		return IRLevel;
	}
	

	public ItemStates.OnOffState getShortcutCapture() {
		return shortcut_capture;
	}

	public ItemStates.OnOffState getShortcutBrightness() {
		return shortcut_brightness;
	}

	public ItemStates.OnOffState getShortcutDayNight() {
		return shortcut_DayNight;
	}
	
	/**
	 * OFF when disp_zoom_pos was "center", ON for any other non-empty value.
	 */
	public ItemStates.OnOffState getZoomPosition() {
		return zoomPosition;   
	}
	
	public String getCompassPosition() {
		return compass;
	}
	
	public String getAltitudePosition() {
		return altitude;
	}
	
	public String getClockPosition() {
		return clock;
	}
	
	public String getSpeedometrPosition() {
		return speedometer;
	}
	
	public int getDispayWidth() {
		return dispayWidth;
	}
	
	public int getDispayHeight() {
		return dispayHeight;
	}
	
	/**
	 * Written by parseTextPosition, parseTextAndReticlePosition and, set to the same value as
	 * reticlePosX, by parseViewfinderState.
	 */
	public int getRetcilePosXText() {
		return retcilePosXText;
	}
	
	public int getReticlePosYText() {
		return reticlePosYText;
	}
	
	
	public int getReticlePosX() {
		return reticlePosX;
	}

	public int getReticlePosY() {
		return reticlePosY;
	}
	
	public int getReticleStepX() {
		return reticleStepX;
	}

	public int getReticleStepY() {
		return reticleStepY;
	}
	
	public int getReticleWidth() {
		return reticleWidth;
	}

	public int getReticleHeight() {
		return reticleHeight;
	}
	
	public int getZoom() {
		return zoom;
	}
	
	public int getCropWinX() {
		return cropWinX;
	}	
	
	public int getCropWinY() {
		return cropWinY;
	}
	
	public String getVerticalAngle() {
		return verticalAngle;
	}
	
	public String getHorizontalAngle() {
		return horizontalAngle;
	}
	
	public float getCompassDegree() {
		return compassDegree;
	}
	
	public int getBatteryLevel() {
		return batteryLevel;
	}
	
	public int getBallisticCalc() {
		return ballisticCalc;
	}
	
	public String getZoomViewfinder() {
		return zoomViewfinder;
	}
	
	/**
	 * Absolute reticle X, taken from token 12 of reticle_position.
	 */
	public int getAbsPositionX() {
		return reticleAbsPosX;
	}
	
	public int getAbsPositionY() {
		return reticleAbsPosY;
	}
	
	public ItemStates.OnOffState getInversehot() {
		return inverse_hot;
	}
	
	public String getPalette() {
		return palette;
	}
	
	public String getContrast() {
		return contrast;
	}
	
	public String getThermalProfile() {
		return thermalProfile;
	}
	
	public int getExposureValue() {
		return exposure;
	}
	
	public int getSensorType() {
		return sensorType;
	}
	
	public ItemStates.OnOffState getPowerButtonNuc() {
		return nuc;
	}
	
	public ItemStates.OnOffState getNucMode() {
		return nucMode;
	}
	
	public String getSensitivity() {
		return sensitivity;
	}

	public String getMetering() {
		return metering;
	}
	
	public String getFwVersion() {
		return fwVersion;
	}
	
	// setters

	private void setDayNightMode(ItemStates.OnOffState dayNightMode) {
		this.dayNightMode = dayNightMode;
	}

	private void setLED(ItemStates.OnOffState LED) {
		this.LED = LED;
	}
	
	private void setNightModeGreenColor(String nightModeGreenColor) {
		this.nightModeGreenColor = nightModeGreenColor;
	}
	
	/**
	 * No parse path in this class writes frameRate, so it stays "15fps" unless this setter is
	 * called.
	 */
	public void setFramesPerSecond(String frameRate) {
		this.frameRate = frameRate;
	}
	
	private void setShowReticle(ItemStates.OnOffState showReticle) {
		this.showReticle = showReticle;
	}
	
	private void setLightAmplification(String displayLight) {
		this.displayLight = displayLight;
	}
	
	private void setZoomPosition(ItemStates.OnOffState position) {
		this.zoomPosition = position;
	}

	/**
	 * Like frameRate, displayWidgets is changed only by this setter and keeps "Extended"
	 * otherwise.
	 */
	public void setDisplayWidgets(String position) {
		this.displayWidgets = position;
	}
	
	private void setReticleShapeColor(int reticleShapeColor) {
		this.reticleShapeColor = reticleShapeColor;
	}
	
	private void setBrightnessLevel(String reticleLevel) {
		this.reticleLevel = reticleLevel;
	}

	private void setIrLedLevel(String IRLevel) {
		this.IRLevel = IRLevel;
	}
	
	private void setShortcutCapture(ItemStates.OnOffState shortcut_capture) {
		this.shortcut_capture = shortcut_capture;
	}
	
	private void setShortcutBrightness(ItemStates.OnOffState shortcut_brightness) {
		this.shortcut_brightness = shortcut_brightness;
	}

	private void setShortcutDayNight(ItemStates.OnOffState shortcut_daynight) {
		this.shortcut_DayNight = shortcut_daynight;
	}


	private void setCompassPosition(String position) {
		this.compass = position;
	}
	
	private void setAltitudePosition(String position) {
		this.altitude = position;
	}

	private void setClockPosition(String position) {
		this.clock = position;
	}
	
	private void setSpeedometerPosition(String position) {
		this.speedometer = position;
	}

	public void setZoom(int zoom) {
		this.zoom = zoom;
	}
	
	public void setCropWinX(int cropWinX) {
		this.cropWinX = cropWinX;
	}	
	
	public void setCropWinY(int cropWinY) {
		this.cropWinY = cropWinY;
	}
	
	public void setVerticalAngle(String verticalAngle) {
		this.verticalAngle = verticalAngle;
	}
	
	public void setHorizontalAngle(String horizontalAngle) {
		this.horizontalAngle = horizontalAngle;
	}
	
	public void setCompassDegree(float compassDegree) {
		this.compassDegree = compassDegree;
	}
	
	public void setBatteryLevel(int batteryLevel) {
		this.batteryLevel = batteryLevel;
	}
	
	public void setBallisticCalc(int ballisticCalc) {
		this.ballisticCalc = ballisticCalc;
	}
	
	public void setZoomViewfinder(String zoomViewfinder) {
		this.zoomViewfinder = zoomViewfinder;
	}
	
	/**
	 * Writes reticleAbsPosX, the same field that token 12 of reticle_position fills.
	 */
	public void setPositionX(int reticleAbsPosX) {
		this.reticleAbsPosX = reticleAbsPosX;
	}
	
	public void setPositionY(int reticleAbsPosY) {
		this.reticleAbsPosY = reticleAbsPosY;
	}
	
	private void setInverseHot(ItemStates.OnOffState inverse_hot) {
		this.inverse_hot = inverse_hot;
	}
	
	private void setPalette(String palette) {
		this.palette = palette;
	}
	
	private void setContrast(String contrast) {
		this.contrast = contrast;
	}
	
	private void setThermalProfile(String value) {
		this.thermalProfile = value;
	}
	
	private void setExposureValue(int value) {
		this.exposure = value;
	}
	
	private void setSensorType(int value) {
		this.sensorType = value;
	}
	
	private void setPowerButtonNUC(ItemStates.OnOffState value) {
		this.nuc = value;
	}
	
	private void setNucMode(ItemStates.OnOffState value) {
		this.nucMode = value;
	}
	
	private void setMetering(String value) {
		this.metering = value;
	}
	
	private void setSensitivity(String value) {
		this.sensitivity = value;
	}
	
	private void setFwVersion(String value) {
		this.fwVersion = value;
	}
	
	/**
	 * Splits on underscores and assigns tokens by position. StringTokenizer skips empty tokens, so
	 * a leading underscore is harmless. Fewer than five tokens leave the later fields unchanged.
	 * For example, "10_20_2_50_40" gives posX 10, posY 20, step 2 on both axes, width 50 and
	 * height 40, while "0_0" sets only the two positions.
	 */
	private void parseReticleGeometry(String stringToParse) {
		
		StringTokenizer snumber = new StringTokenizer(stringToParse, "_");
		int count = 0;
		
		// _xPos _yPos _x_step _width _height
		while (snumber.hasMoreTokens()) {
			// count is raised before the switch, so case numbers match 1-based token positions.
			count++;
			switch (count) {
			case 1:
				// A non-numeric token throws NumberFormatException, which nothing here catches, so
				// it propagates out of readSettings.
				this.reticlePosX = Integer.parseInt(snumber.nextToken());
				continue;
			case 2:
				this.reticlePosY =Integer.parseInt(snumber.nextToken());
				continue;
			case 3:
				// A single step token feeds both reticleStepX and reticleStepY.
				this.reticleStepX = reticleStepY = Integer.parseInt(snumber.nextToken());
				continue;
			case 4:
				this.reticleWidth = Integer.parseInt(snumber.nextToken());
				continue;
			case 5:
				this.reticleHeight = Integer.parseInt(snumber.nextToken());
				continue;
			default:
				// Extra tokens must still be consumed; without nextToken, hasMoreTokens would stay
				// true and the loop would never end.
				snumber.nextToken();
				continue;
			}
		}
		
		Log.w(TAG, "--> x_pos:"+ reticlePosX 
				+ ", y_pos:" + reticlePosY 
				+ ", step:" + reticleStepX 
				+ ", rW:" + reticleWidth 
				+ ", rH:"+ reticleHeight);
		
		// This method never changes the angles or the compass, so this line logs whatever an
		// earlier parse left in them.
		Log.w(TAG, "--> v_angle:" + verticalAngle 
				+ ", h_angle:" + horizontalAngle
				+ ", compass_degree:" + compassDegree);
	}

	/**
	 * Reads only the first two tokens into the text position pair; "_120_80" gives 120 and 80, and
	 * any further tokens are dropped.
	 */
	private void parseTextPosition(String stringToParse) {
	
		StringTokenizer snumber = new StringTokenizer(stringToParse, "_");
		int count = 0;
		
		// _xPos _yPos
		while (snumber.hasMoreTokens()) {
			count++;
			switch (count) {
			case 1:
				this.retcilePosXText = Integer.parseInt(snumber.nextToken());
				continue;
			case 2:
				this.reticlePosYText =Integer.parseInt(snumber.nextToken());
				continue;
			default:
				// Consumes ignored tokens so the loop can reach the end of the string.
				snumber.nextToken();
				continue;
			}
		}
		
		Log.w(TAG, "--> xText_pos:"+ retcilePosXText 
				+ ", yText_pos:" + reticlePosYText);
	}
	
	/**
	 * Public four-token variant: "5_6_100_200" sets the text position to 5,6 and the reticle
	 * position to 100,200, leaving step, size and viewfinder fields untouched.
	 */
	public void parseTextAndReticlePosition(String stringToParse) {
		
		StringTokenizer snumber = new StringTokenizer(stringToParse, "_");
		int count = 0;
		
		// _xPosText _yPosText _xPos _yPos
		while (snumber.hasMoreTokens()) {
			count++;
			switch (count) {
			case 1:
				this.retcilePosXText = Integer.parseInt(snumber.nextToken());
				continue;
			case 2:
				this.reticlePosYText =Integer.parseInt(snumber.nextToken());
				continue;
			case 3:
				this.reticlePosX = Integer.parseInt(snumber.nextToken());
				continue;
			case 4:
				this.reticlePosY =Integer.parseInt(snumber.nextToken());
				continue;
			default:
				snumber.nextToken();
				continue;
			}
		}
		
		Log.w(TAG, "--> x_pos:"+ reticlePosX 
				+ ", y_pos:" + reticlePosY
				+ ", xText_pos:" + retcilePosXText
				+ ", yText_pos:" + reticlePosYText);
	}
	
	/**
	 * The token is read before the switch, so every token is consumed even when no case matches.
	 * For example, "100_200_2_10_20_1.5_-3_270.5_80_0_2.0_640_480" gives reticle 100,200, zoom 2,
	 * crop 10,20, angles "1.5" and "-3", compass 270.5, battery 80, ballistic 0, viewfinder zoom
	 * "2.0" and absolute position 640,480.
	 */
	private void parseViewfinderState(String stringToParse) {

		StringTokenizer snumber = new StringTokenizer(stringToParse, "_");
		int count = 0;
		
		/*
		* xPos yPos zoom cropWinX cropWinY v_angle h_angle compass battLevel ballistic zoom_viewfinder abs_X abs_Y
		* 1    2    3    4        5        6       7       8       9         10        11              12    13
		*/
		
		while (snumber.hasMoreTokens()) {
			count++;
			String value = snumber.nextToken();
			switch (count) {
			case 1:
				// The reticle and text positions are set to the same X value, so both pairs agree
				// after this parse.
				this.reticlePosX = this.retcilePosXText = Integer.parseInt(value);
				break;
			case 2:
				this.reticlePosY =this.reticlePosYText = Integer.parseInt(value);
				break;
			case 3:
				this.zoom = Integer.parseInt(value);
				break;  
			case 4:
				this.cropWinX = Integer.parseInt(value);
				break;
			case 5:
				this.cropWinY = Integer.parseInt(value);
				break;
			case 6:
				// The angle and viewfinder-zoom tokens are stored as text, so values like "-3" or
				// "1.5" never fail to parse here.
				this.verticalAngle = value;
				break;
			case 7:
				this.horizontalAngle = value;
				break;
			case 8:
				// Float.parseFloat accepts decimal compass values; non-numeric text throws
				// NumberFormatException out of the caller.
				this.compassDegree = Float.parseFloat(value);
				break;
			case 9:
				this.batteryLevel = Integer.parseInt(value);
				break;
			case 10:
				this.ballisticCalc = Integer.parseInt(value);
				break;
			case 11:
				this.zoomViewfinder  = value;
				break;
			case 12:
				this.reticleAbsPosX = Integer.parseInt(value);
				break;
			case 13:
				this.reticleAbsPosY = Integer.parseInt(value);
				break;
			}
			Log.i(TAG, ">> " + count);
			Log.w(TAG, "token " + value);
			// Tokens after the 15th are never read; tokens 14 and 15 are consumed and logged
			// without being stored.
			if (count >= 15) break;
		}
	
		Log.w(TAG, "--> x_pos:"+ reticlePosX 
				+ ", y_pos:" + reticlePosY 
				+ ", zoom:" + zoom
				+ ", xCrop_pos:" + cropWinX
				+ ", yCrop_pos:" + cropWinY);
		
		Log.w(TAG, "--> v_angle:" + verticalAngle 
				+ ", h_angle:" + horizontalAngle
				+ ", compass_degree:" + compassDegree);
		
		Log.w(TAG, "--> reticle absX:" + reticleAbsPosX 
				+ ", absY:" + reticleAbsPosY);
	}
	
	/**
	 * Despite the setter-style name, this parses geometry from the reticle setting and logs the
	 * raw input first.
	 */
	private void setReticlePosition(String stringToParse) {
		Log.w(TAG, ">> position_set: " + stringToParse);
		parseReticleGeometry(stringToParse);
	}
	
	/**
	 * Returns nothing; it parses the position_reticle string into the text position pair.
	 */
	private void getReticlePosition(String stringToParse) {
		Log.w(TAG, ">> position_get: " + stringToParse);
		parseTextPosition(stringToParse);
	}
	
	private void getNewReticlePosition(String stringToParse) {
		parseViewfinderState(stringToParse);
	}
	
	/**
	 * This reads only the "reticle_position" key from the stored JSON. If the key is missing or
	 * the JSON is invalid, it prints the exception and leaves the fields unchanged. A non-numeric
	 * token still throws from parseViewfinderState.
	 */
	public void readReticle() {
		Log.e(TAG, "read reticle " + jsonString);
		
        try {
        	// A new JSONObject is built from jsonString on every call, and getString throws
        	// JSONException when the key is absent.
        	getNewReticlePosition(new JSONObject(jsonString).getString("reticle_position"));
        } catch (JSONException e1) {
        	e1.printStackTrace();
        }
	}
	
	/**
	 * Each key is read once to test for emptiness and again to fetch the value. On/off keys map
	 * "off" to OFF and any other non-empty text to ON. type_sensor and exposure go through
	 * Integer.parseInt, so a non-numeric value throws out of readSettings.
	 */
	private void thermalParse(Parser parser) {
		
		if (parser == null) return;
		
		Log.w(TAG, "-> thermal parse");
		
		if (!parser.readSettings("contrast").isEmpty()) {
			setContrast(parser.readSettings("contrast"));
		}

		if (!parser.readSettings("sensitivity").isEmpty()) {
			setSensitivity(parser.readSettings("sensitivity"));
		}
		
		if (!parser.readSettings("metering").isEmpty()) {
			setMetering(parser.readSettings("metering"));
		}
		
		// The key name comes from the Parser.settings_thermal_nuc constant rather than a literal.
		if (!parser.readSettings(Parser.settings_thermal_nuc).isEmpty()) {
			if (parser.readSettings(Parser.settings_thermal_nuc).equals("off")) {
				setPowerButtonNUC(ItemStates.OnOffState.OFF);
			} else {
				setPowerButtonNUC(ItemStates.OnOffState.ON);
			}
		}
		
		if (!parser.readSettings("nuc_mode").isEmpty()) {
			if (parser.readSettings("nuc_mode").equals("off")) {
				setNucMode(ItemStates.OnOffState.OFF);
			} else {
				setNucMode(ItemStates.OnOffState.ON);
			}
		}
		
		if (!parser.readSettings("palettes").isEmpty()) {
			setPalette(parser.readSettings("palettes"));
		}
		
		if (!parser.readSettings("type_sensor").isEmpty()) {
			setSensorType(Integer.parseInt(parser.readSettings("type_sensor")));
		}
		
		if (!parser.readSettings("inverse").isEmpty()) {
			if (parser.readSettings("inverse").equals("off")) {
				setInverseHot(ItemStates.OnOffState.OFF);
			} else {
				setInverseHot(ItemStates.OnOffState.ON);
			}
		}
		
		if (!parser.readSettings("palettes").isEmpty()) {
			setPalette(parser.readSettings("palettes"));
		}
		
		if (!parser.readSettings("contrast").isEmpty()) {
			setContrast(parser.readSettings("contrast"));
		}
		
		if (!parser.readSettings("profiles").isEmpty()) {
			setThermalProfile(parser.readSettings("profiles"));
		}
		
		if (!parser.readSettings("exposure").isEmpty()) {
			setExposureValue(Integer.parseInt(parser.readSettings("exposure")));
		}
	}
	
	/**
	 * Steps run in order and later ones overwrite earlier ones. reticle (or the "0_0" fallback)
	 * sets the geometry, position_reticle then replaces the text position, and reticle_position
	 * replaces both position pairs. If reticle starts "10_20" and reticle_position starts "30_40",
	 * reticlePosX ends at 30. Thermal keys are applied last.
	 */
	public void readSettings(){	
		final Parser parser = new Parser(jsonString);

		if (!parser.readSettings("fw_ver").isEmpty()) {
		setFwVersion(parser.readSettings("fw_ver"));
		}

		
		if (!parser.readSettings("disp_compass").isEmpty()) {
			setCompassPosition(parser.readSettings("disp_compass"));
		}

		if (!parser.readSettings("disp_alt").isEmpty()) {
			setAltitudePosition(parser.readSettings("disp_alt"));
		}
		
		if (!parser.readSettings("disp_clock").isEmpty()) {
			setClockPosition(parser.readSettings("disp_clock"));
		}

		if (!parser.readSettings("disp_speed").isEmpty()) {
			setSpeedometerPosition(parser.readSettings("disp_speed"));
		}
		
		if (!parser.readSettings("disp_day_night").isEmpty()) {
			// Only an exact match with the day constant gives OFF; any other non-empty value,
			// including unexpected text, gives ON.
			if (parser.readSettings("disp_day_night").equals(Parser.display_night_mode_day_value)) {
				setDayNightMode(ItemStates.OnOffState.OFF);
			} else {
				setDayNightMode(ItemStates.OnOffState.ON);
			}
		}
		
		if (!parser.readSettings("disp_dn_mode_green").isEmpty()) {
			setNightModeGreenColor(parser.readSettings("disp_dn_mode_green"));
		}
		
		if (!parser.readSettings("disp_light_amp").isEmpty()) {
			setLightAmplification(parser.readSettings("disp_light_amp"));
		}
		
		if (!parser.readSettings("disp_bright").isEmpty()) {
			setBrightnessLevel(parser.readSettings("disp_bright"));
		}
		
		if (!parser.readSettings("disp_led").isEmpty()) {
			if (parser.readSettings("disp_led").equals("off")) {
				setLED(ItemStates.OnOffState.OFF);
			} else {
				setLED(ItemStates.OnOffState.ON);
			}
		}

		if (!parser.readSettings("disp_show_reticle").isEmpty()) {
			if (parser.readSettings("disp_show_reticle").equals("off")) {
				setShowReticle(ItemStates.OnOffState.OFF);
			} else {
				setShowReticle(ItemStates.OnOffState.ON);
			}
		}
		
		if (!parser.readSettings("disp_reticle_type").isEmpty()) {
			Log.w(TAG, "seek NV "+parser.readSettings("disp_reticle_type"));
			// Integer.parseInt throws on a non-numeric reticle type, stopping the remaining steps
			// of readSettings.
			setReticleShapeColor(Integer.parseInt(parser.readSettings("disp_reticle_type")));
		}

		if (!parser.readSettings("disp_zoom_pos").isEmpty()) {
			if (parser.readSettings("disp_zoom_pos").equals("center")) {
				setZoomPosition(ItemStates.OnOffState.OFF);
			} else {
				setZoomPosition(ItemStates.OnOffState.ON);
			}
		}
		
		if (!parser.readSettings("display_shortcut_capture").isEmpty()) {
			if (parser.readSettings("display_shortcut_capture").equals("off")) {
				setShortcutCapture(ItemStates.OnOffState.OFF);
			} else {
				setShortcutCapture(ItemStates.OnOffState.ON);
			}
		}
		
		if (!parser.readSettings("display_shortcut_brightness").isEmpty()) {
			if (parser.readSettings("display_shortcut_brightness").equals("off")) {
				setShortcutBrightness(ItemStates.OnOffState.OFF);
			} else {
				setShortcutBrightness(ItemStates.OnOffState.ON);
			}
		}
		
		if (!parser.readSettings("display_shortcut_daynight").isEmpty()) {
			// Unlike the other shortcuts, this one tests for "day" rather than "off", so "off"
			// here gives ON.
			if (parser.readSettings("display_shortcut_daynight").equals("day")) {
				setShortcutDayNight(ItemStates.OnOffState.OFF);
			} else {
				setShortcutDayNight(ItemStates.OnOffState.ON);
			}
		}
		
		if (!parser.readSettings("disp_res").isEmpty()) {
			setDisplayResolution(parser.readSettings("disp_res"));
		}
		
		if (!parser.readSettings("ir_led").isEmpty()) {
			setIrLedLevel(parser.readSettings("ir_led"));
		}
		
		if (!parser.readSettings("reticle").isEmpty()) {
			setReticlePosition(parser.readSettings("reticle"));
		} else {
			/* unfortunately, the position of reticle is undefined */
			Log.w(TAG, "Unfortunately, the position of reticle is undefinded, set to [0,0]");
			// The fallback sets only the X and Y positions to 0; step, width and height keep their
			// earlier values.
			setReticlePosition("0_0");
		}

		if (!parser.readSettings("position_reticle").isEmpty()) {
			// Runs after the reticle step so that its text position overrides any earlier value.
			getReticlePosition(parser.readSettings("position_reticle"));
		}
		
		if (!parser.readSettings("reticle_position").isEmpty()) {
			getNewReticlePosition(parser.readSettings("reticle_position"));
		}
		
		// Thermal parsing comes last and reuses the same Parser instance.
		thermalParse(parser);

	}

	/**
	 * Expects "<width>x<height>" and splits at the first 'x'; "640x480" gives width 640 and height
	 * 480.
	 */
	private void setDisplayResolution(String resolutionString) {
		Log.w(TAG, ">> res: " + resolutionString);
		
		// Null or empty input returns before any split, leaving both dimensions unchanged.
		if (resolutionString == null || resolutionString.isEmpty()) return;
		
		// split "<width>x<height>" at the first 'x'
		int separator = resolutionString.indexOf("x", 0);
		String w = resolutionString.substring(0, separator);
		String h = resolutionString.subSequence(separator + 1, resolutionString.length()).toString();
        
        Log.w(TAG, ">> w: " + w + "; h: " + h);
        
        try {
        	this.dispayWidth = Integer.parseInt(w);
        	this.dispayHeight = Integer.parseInt(h);
        } catch (Exception e) {
        	e.printStackTrace();
        }
	}
	
	@Override
	public String toString() {
		// Appends one AppUtils.formatColumn entry per field under a header line, pairing each
		// label string with the field passed next to it.
		StringBuilder sb = new StringBuilder();
		sb.append("NightThermalVision: \n");
		sb.append(AppUtils.formatColumn("altitude", this.altitude));
		sb.append(AppUtils.formatColumn("displayMaxHeightRes",this.ballisticCalc));
		sb.append(AppUtils.formatColumn("batteryLevel",this.batteryLevel));
		sb.append(AppUtils.formatColumn("brightnessLevel",this.reticleLevel));
		sb.append(AppUtils.formatColumn("clock",this.clock));
		sb.append(AppUtils.formatColumn("compass",this.compass));
		sb.append(AppUtils.formatColumn("contrast",this.contrast));
		sb.append(AppUtils.formatColumn("cropWinX", this.cropWinX));
		sb.append(AppUtils.formatColumn("cropWinY", this.cropWinY));
		sb.append(AppUtils.formatColumn("displayHeight", this.dispayHeight));
		sb.append(AppUtils.formatColumn("displayWidgets", this.displayWidgets));
		sb.append(AppUtils.formatColumn("displayWidth", this.dispayWidth));
		sb.append(AppUtils.formatColumn("exposure", this.exposure));
		sb.append(AppUtils.formatColumn("framesPerSecond", this.frameRate));
		sb.append(AppUtils.formatColumn("fwVersion", this.fwVersion));
		sb.append(AppUtils.formatColumn("horizontalAngle", this.horizontalAngle));
		sb.append(AppUtils.formatColumn("irLedLevel", this.IRLevel));
		sb.append(AppUtils.formatColumn("lightAmplifier", this.displayLight));
		sb.append(AppUtils.formatColumn("metering", this.metering));
		sb.append(AppUtils.formatColumn("lightAmplifier", this.nightModeGreenColor));
		sb.append(AppUtils.formatColumn("metering", this.palette));
		sb.append(AppUtils.formatColumn("lightAmplifier", this.reticlePosX));
		sb.append(AppUtils.formatColumn("metering", this.retcilePosXText));
		sb.append(AppUtils.formatColumn("lightAmplifier", this.reticlePosY));
		sb.append(AppUtils.formatColumn("metering", this.reticlePosYText));
		sb.append(AppUtils.formatColumn("lightAmplifier", this.reticleHeight));
		sb.append(AppUtils.formatColumn("metering", this.reticleWidth));
		sb.append(AppUtils.formatColumn("lightAmplifier", this.reticleShapeColor));
		sb.append(AppUtils.formatColumn("metering", this.sensitivity));
		sb.append(AppUtils.formatColumn("lightAmplifier", this.sensorType));
		sb.append(AppUtils.formatColumn("metering", this.speedometer));
		sb.append(AppUtils.formatColumn("lightAmplifier", this.reticleHeight));
		sb.append(AppUtils.formatColumn("metering", this.reticleWidth));
		return sb.toString();
	}
}
