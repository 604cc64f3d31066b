/*
 * Holds the data for one settings list row and builds it through chained setters that each return
 * this, so a row can be configured in one expression. A row keeps a title, a value string, an icon
 * id, an ItemType, on and off labels and params, an on/off state, a message id, an optional list
 * of integer values, an optional list of string params and a vision mode. The params list feeds
 * both getParam and the array overload of setButtonValue, which maps a matching param to a label
 * from a parallel array, so params must be filled before that call. It answers true to isSubMenu
 * and false to isSection.
 */
package com.braravia.ab.settings.item.model;

import android.util.Log;

import com.braravia.ab.settings.ItemStates.ItemType;
import com.braravia.ab.settings.ItemStates.OnOffState;

import java.util.ArrayList;
import java.util.Arrays;

public class EntrySubItem implements Item {

    private final String TAG = ".EntrySubItem";
    private String title;

    public static final int GONE = 8;
    public static final int VISIBLE_ENABLED = 0;
    public static final int VISIBLE_DISABLED = 2;


    private String itemValue = "";
    private int itemIconId = 0; //default icon - none
    private ItemType itemType = ItemType.EMPTY;

    private String onState = "On";
    private String offState = "Off";
    private OnOffState onOffState = OnOffState.OFF;

    /**
     * Field initializers run in order, so onParam starts as "On" and offParam as "Off", copied
     * from the labels above.
     */
    private String onParam = onState;
    private String offParam = offState;

    private int msgId = 0;

    private ArrayList<Integer> values;
    private ArrayList<String> params;

    private int visionMode;


    /**
     * Resets every field to the same defaults its initializer gives; values is still null at this
     * point, so it stays unallocated until addValue.
     */
    public EntrySubItem() {
        title = "";
        itemValue = "";
        itemIconId = 0; //default icon - none
        itemType = ItemType.EMPTY;
        onState = "On";
        offState = "Off";
        onOffState = OnOffState.OFF;
        onParam = onState;
        offParam = offState;
        msgId = 0;
        if (values != null) {
            values.clear();
        }
        params = null;
        visionMode = 0;
    }

    public EntrySubItem setItemTitle(String _title) {
        this.title = _title;
        return this;
    }

    /**
     * Selects the list style, which is the EMPTY type, also the default.
     */
    public EntrySubItem setButtonList() {
        itemType = ItemType.EMPTY;
        return this;
    }

    public EntrySubItem setButtonSwitch() {
        itemType = ItemType.SWITCH;
        return this;
    }

    public EntrySubItem setItemType(ItemType _type) {
        itemType = _type;
        return this;
    }

    public EntrySubItem setIconImage(int _iconId) {
        itemIconId = _iconId;
        return this;
    }

    public EntrySubItem setItemValue(String _value) {
        itemValue = _value;
        return this;
    }

    public EntrySubItem setMsgId(int _msgid) {
        msgId = _msgid;
        return this;
    }

    public EntrySubItem setState(OnOffState onoff) {
        onOffState = onoff;
        return this;
    }

    /**
     * Replaces only the on label; offState and the params stay as they are.
     */
    public EntrySubItem setButtonValue(String value) {
        try {
            onState = value;
        } catch (StringIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        return this;
    }

    /**
     * Sets the on-state to the entry of paramsEnglish at the position of the
     * param matching inputParam (case-insensitive).
     */
    public EntrySubItem setButtonValue(String[] paramsEnglish, String inputParam) {
        Log.i(TAG, "[] " + Arrays.toString(paramsEnglish) + ", " + inputParam);

        if (params == null) {
            onState = "error";
        } else {
            // k follows the position in params, and the first case-insensitive match copies
            // paramsEnglish[k] into onState and returns, so duplicate params resolve to the
            // earliest. A null params list, or a null inputParam with at least one param, sets
            // "error"; no match leaves onState unchanged. Example: params [low, high] with input
            // "HIGH" stops at k = 1 and takes paramsEnglish[1].
            int k = 0;
            for (String param : params) {
                Log.i(TAG, "--> param: " + param + ", k: " + k);
                if (inputParam == null) {
                    this.onState = "error";
                } else {
                    if (param.toLowerCase().equals(inputParam.toLowerCase())) {
                        this.onState = paramsEnglish[k];
                        return this;
                    }
                }
                k++;
            }
        }
        return this;
    }

    public EntrySubItem setButtonValue(int value) {
        onState = String.valueOf(value);
        return this;
    }

    /**
     * Sets both labels, then passes them on as params too; a null label still replaces its state
     * but leaves the matching param as before.
     */
    public EntrySubItem setOffOnTitle(String valOff, String valOn) {
        onState = valOn;

        offState = valOff;

        return setOffOnParams(valOff, valOn);

    }

    public EntrySubItem setOffOnParams(String strOff, String strOn) {
        if (strOff != null) offParam = strOff;

        if (strOn != null) onParam = strOn;

        return this;
    }

    /**
     * Keeps the caller's list itself, so later addParam calls append to that same list.
     */
    public EntrySubItem setParams(ArrayList<String> list) {
        params = list;
        return this;
    }

    public EntrySubItem addParam(String param) {
        if (params == null) {
            params = new ArrayList<>();
        }
        params.add(param);
        return this;
    }

    /**
     * Allocates the list on the first call; getValue returns null until then.
     */
    public EntrySubItem addValue(int param) {
        if (values == null) {
            values = new ArrayList<Integer>();
            Log.w("$$$", "init Arraylist");
        }

        values.add(param);
        return this;
    }

    /**
     * Same effect as setState.
     */
    public EntrySubItem setValue(OnOffState state) {
        onOffState = state;
        return this;
    }

    public EntrySubItem setVisionMode(int mode) {
        visionMode = mode;
        return this;
    }

    public ArrayList<String> getParams() {
        return params;
    }


    /**
     * Returns "none" when no params exist or the index is out of range, e.g. index 3 on a
     * three-element list.
     */
    public String getParam(int index) {
        if (params == null) {
            return "none";
        }
        Log.i(TAG, "params: " + params.toString());
        if (index >= 0 && index <= params.size() - 1) {
            Log.i(TAG, "index: " + index + ", " + params.get(index));
            return params.get(index);
        } else {
            return "none";
        }
    }

    public String getOffParam() {
        return offParam;
    }

    public String getOnParam() {
        return onParam;
    }

    public String getItemValue() {
        return itemValue;
    }

    public int getItemIconId() {
        return itemIconId;
    }

    public ArrayList<Integer> getValue() {
        return values;
    }

    public int getMsgId() {
        return msgId;
    }

    public OnOffState getOnOffState() {
        return onOffState;
    }

    public String getOnState() {
        return onState;
    }

    public String getOffState() {
        return offState;
    }

    public String getTitle() {
        return title;
    }

    public ItemType getItemType() {
        return itemType;
    }

    public void setOnState(String onState) {
        this.onState = onState;
    }

    @Override
    public boolean isSection() {
        return false;
    }

    @Override
    public boolean isSubMenu() {
        return true;
    }

    public int getVisionMode() {
        return visionMode;
    }
}
