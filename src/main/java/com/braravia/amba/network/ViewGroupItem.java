package com.braravia.amba.network;

/**
 * stores a view resource id and the message to be set on it
 * once the model has obtained the device data;
 * a null message means only the view visibility is updated
 */

public class ViewGroupItem {
    private int resId;
    private String message;

    ViewGroupItem(int id, String msg){
        resId = id;
        message = msg;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    public void setMessage(String text) {
        message = text;
    }

    int getResId() {
        return resId;
    }

    public String getMessage() {
        return message;
    }
}
