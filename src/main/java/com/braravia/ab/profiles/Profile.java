package com.braravia.ab.profiles;

import android.util.Log;

import com.braravia.ab.settings.Parser;
import com.braravia.ab.settings.item.model.Item;

/**
 * A shooting profile read from a JSON string; it is always shown as a submenu entry, never as a
 * section header.
 */
public class Profile implements Item {

  private int id;
  private String profileName;
  private int dragFunction;
  private double ballisticCoef;
  private double bulletWeight;
  private double initialVelocity;
  private double zeroRange;
  private double sightHeight;

  private String jsonString;

  private int x_reticle;
  private int y_reticle;

  enum DragFunction {
    G1,
    G2,
    G5,
    G6,
    G7,
    G8,
    GL;
  }

  /**
   * Ids are 1-based: list position 0 gives id 1.
   */
  public Profile(int position) {
    id = position + 1;
  }

  /**
   * Only stores the JSON; fields stay at their defaults until readSettings() is called.
   */
  public Profile(String json) {
    jsonString = json;
  }

  /**
   * @param id the id to set
   */
  public void setId(int id) {
    this.id = id;
  }

  /**
   * @param profileName the profileName to set
   */
  public void setProfileName(String profileName) {
    this.profileName = profileName;
  }

  /**
   * @param dragFunction the dragFunction to set
   */
  private void setDragFunction(int dragFunction) {
    this.dragFunction = dragFunction;
  }

  /**
   * @param ballisticCoef the ballisticCoef to set
   */
  private void setBallisticCoef(double ballisticCoef) {
    this.ballisticCoef = ballisticCoef;
  }

  /**
   * @param bulletWeight the bulletWeight to set
   */
  private void setBulletWeight(double bulletWeight) {
    this.bulletWeight = bulletWeight;
  }

  /**
   * @param initialVelocity the initialVelocity to set
   */
  private void setInitialVelocity(double initialVelocity) {
    this.initialVelocity = initialVelocity;
  }

  /**
   * @param zeroRange the zeroRange to set
   */
  private void setZeroRange(double zeroRange) {
    this.zeroRange = zeroRange;
  }

  /**
   * @param sightHeight the sightHeight to set
   */
  private void setSightHeight(double sightHeight) {
    this.sightHeight = sightHeight;
  }

  public void setReticleXY(int x, int y) {
    x_reticle = x;
    y_reticle = y;
  }

  /**
   * @return the id
   */
  public int getId() {
    return id;
  }

  /**
   * @return the profileName
   */
  public String getProfileName() {
    return profileName;
  }

  /**
   * @return the dragFunction
   */
  public int getDragFunction() {
    return dragFunction;
  }

  /**
   * @return the ballisticCoef
   */
  public double getBallisticCoef() {
    return ballisticCoef;
  }

  /**
   * @return the bulletWeight
   */
  public double getBulletWeight() {
    return bulletWeight;
  }

  /**
   * @return the initialVelocity
   */
  public double getInitialVelocity() {
    return initialVelocity;
  }

  /**
   * @return the zeroRange
   */
  public double getZeroRange() {
    return zeroRange;
  }

  /**
   * @return the sightHeight
   */
  public double getSightHeight() {
    return sightHeight;
  }

  public int getReticleX() {
    return x_reticle;
  }

  public int getReticleY() {
    return y_reticle;
  }

  /**
   * Reads each key separately and sets a field only when its value is non-empty, so missing keys
   * keep earlier values. A malformed number stops parsing at that key: fields read before it keep
   * their new values, and later ones are left unchanged.
   */
  public void readSettings() {

    Parser parser = new Parser(jsonString);

    Log.e(".Profile", "parser_jsonString " + jsonString);

    try {
        /*
         read id
         */

      if (!parser.readSettings("profiles").isEmpty()) {
        // The id comes from the "profiles" key and overwrites any id set from the list position.
        setId(Integer.parseInt(parser.readSettings("profiles")));
      }
        /*
         read drag function
         */
      if (!parser.readSettings("drug_func").isEmpty()) {
        // The drag function is stored as an int, not as a DragFunction value.
        setDragFunction(Integer.parseInt(parser.readSettings("drug_func")));
      }
        /*
         read ballistic coefficient
         */
      if (!parser.readSettings("bal_coef").isEmpty()) {
        setBallisticCoef(Double.parseDouble(parser.readSettings("bal_coef")));
      }
        /*
         read bullet weight
         */
      if (!parser.readSettings("bullet_weight").isEmpty()) {
        setBulletWeight(Double.parseDouble(parser.readSettings("bullet_weight")));
      }
        /*
         read initial velocity
         */
      if (!parser.readSettings("init_velocity").isEmpty()) {
        setInitialVelocity(Double.parseDouble(parser.readSettings("init_velocity")));
      }
        /*
         read sight height
         */
      if (!parser.readSettings("sight_height").isEmpty()) {
        setSightHeight(Double.parseDouble(parser.readSettings("sight_height")));
      }
        /*
         read zero range
         */
      if (!parser.readSettings("distance").isEmpty()) {
        // The zero range is read from the "distance" key.
        setZeroRange(Double.parseDouble(parser.readSettings("distance")));
      }
    } catch (NumberFormatException e) {
      Log.e(".Profile", "error number format while parsing profile's data");
      e.printStackTrace();
    }
  }

  @Override
  public boolean isSection() {
    return false;
  }

  @Override
  public boolean isSubMenu() {
    return true;
  }
}
