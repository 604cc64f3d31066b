/*
 * Plain data holder for one list entry: a label, an image resource id, an optional numeric id, and
 * visible, enabled and show-new flags.
 */
package com.braravia.ab.views;

public class DrawerItem {
    private String itemName;
    private int imgResID;
    private boolean showNewIcon,visible,enabled;
    private int id;

    /**
     * New items start visible and enabled with the new icon off. This constructor leaves id at its
     * default of 0.
     */
    public DrawerItem(String itemName, int imgResID) {

        this.itemName = itemName;
        this.imgResID = imgResID;
        showNewIcon = false;

        visible = true;
        enabled = true;
    }



    /**
     * Same defaults as the two-argument constructor, plus a caller-chosen id that getId returns.
     */
    public DrawerItem(String itemName, int imgResID,int id) {

        this.itemName = itemName;
        this.imgResID = imgResID;
        showNewIcon = false;

        visible = true;
        enabled = true;
        this.id = id;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }


    public void setVisibility(boolean vis){
        visible = vis;
    }

    public void setEnabled(boolean en){
        enabled = en;
    }

    /**
     * getImgResID and isShowNewIcon are package-private, so only classes in this package read
     * them.
     */
    int getImgResID() {
        return imgResID;
    }
    
    
    
    public int getId() {
		return id;
	}
    
    public boolean isVisible(){
        return visible;
    }

    public boolean isEnabled(){
        return enabled;
    }


    public void setImgResID(int imgResID) {
        this.imgResID = imgResID;
    }

    public void setShowNew(boolean b) {
        this.showNewIcon = b;
    }

    boolean isShowNewIcon() {
        return showNewIcon;
    }
}
