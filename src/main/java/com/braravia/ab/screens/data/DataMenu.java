/*
 * Base for the settings menu builders. It keeps the activity for resource lookup and offers
 * helpers that load string arrays as lists or arrays. Subclasses override add(ArrayList) to append
 * their rows after calling this empty version.
 */
package com.braravia.ab.screens.data;

import androidx.fragment.app.FragmentActivity;

import com.braravia.ab.settings.item.model.Item;

import java.util.ArrayList;
import java.util.Arrays;

public class DataMenu {
    private boolean isOtsSpotter;
    private final FragmentActivity activity;
    private int visible;

    public DataMenu(FragmentActivity activity) {
        this.activity = activity;
    }

    public DataMenu(FragmentActivity activity, int visible) {
        this.activity = activity;
        this.visible = visible;
    }

    /**
     * Each two-id helper returns or loads the first resource and ignores the alternate, so callers
     * always get the first array.
     */
    public int getArrayRes(int resource, int alternate) {
        return resource;
    }

    public ArrayList<String> getArrayParams(int resource) {
        // Copying into a new ArrayList gives callers a resizable list, unlike the fixed-size view
        // that Arrays.asList returns.
        return new ArrayList<>(Arrays.asList(activity.getResources().getStringArray(resource)));
    }

    public ArrayList<String> getArrayParams(int resource, int alternate) {
        return new ArrayList<>(Arrays.asList(activity.getResources().getStringArray(resource)));
    }

    public String[] getArrayValue(int resource) {
        return activity.getResources().getStringArray(resource);
    }

    public String[] getArrayValue(int resource, int alternate) {
        return activity.getResources().getStringArray(resource);
    }

    public void add() {

    }

    public void add(ArrayList<Item> arrayItems){}
}
