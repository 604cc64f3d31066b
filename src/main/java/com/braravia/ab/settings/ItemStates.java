/*
 * Shared enums for settings rows: row widget kinds and two-state on/off values.
 */
package com.braravia.ab.settings;

public class ItemStates {

    public enum ItemType {
        SWITCH,
        SELECT,
        EXPAND,
        BUTTON,
        EDIT,
        EMPTY,
        GONE,
    }

    public enum OnOffState{
        ON,
        OFF
    }

}
