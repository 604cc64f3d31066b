/*
 * Button that cycles through three content types on each click, showing the background image
 * stored for the new type and then notifying a registered callback. The content-type value doubles
 * as the index into the image list.
 */
package com.braravia.ab.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;

import java.util.ArrayList;

public class Custom3StateButton extends AppCompatButton implements View.OnClickListener {

    static String TAG = ".Custom3StateButton";

    public final static int IMAGE_TYPE_CONTENT = 1;
    public final static int VIDEO_TYPE_CONTENT = 2;
    public final static int BOTH_TYPE_CONTENT = 0;

    private int contentType;
    private ICallback callback;

    public void setICallListener(ICallback callback) {
        this.callback = callback;
    }

    /**
     * Background resources indexed by content type; it needs entries at indexes 0, 1 and 2 before
     * the first click, since onClick reads them without a check.
     */
    ArrayList<Integer> images;

    public Custom3StateButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public Custom3StateButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public Custom3StateButton(Context context) {
        super(context);
        init();
    }

    private void init() {
        setOnClickListener(this);
        Log.i(TAG, "Init");
        contentType = BOTH_TYPE_CONTENT;
        images = new ArrayList<>();
    }

    public void addImage(int id) {
        images.add(id);
    }

    public void addImage(int i, int id) {
        images.add(i, id);
    }

    public int getContentType() {
        return contentType;
    }

    @Override
    public void onClick(View v) {
        // Cycles 0 to 1 to 2 and back to 0; starting from BOTH (0), the first click selects IMAGE
        // (1).
        contentType++;
        if (contentType > VIDEO_TYPE_CONTENT) {
            contentType = BOTH_TYPE_CONTENT;
        }
        setBackgroundResource(images.get(contentType));
        Log.i(TAG, "contentType changed to " + contentType);
        // The callback must be set before any click, because it is called without a null check.
        callback.callbackExecute();
    }
}
