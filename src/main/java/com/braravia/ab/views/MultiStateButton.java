/*
 * Turns a set of child ImageViews into a group of toggle buttons, each swapping between an active
 * and an inactive image. Callers register buttons in order with addView, which gives each one an
 * index, two image resources and a state flag. Clicks go through onButtonClick. It either selects
 * only the pressed button or, in multi mode, toggles it and switches one back on when none is
 * left. It then notifies the registered callback. touchMode gates both clicks and every state
 * change.
 */
package com.braravia.ab.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class MultiStateButton extends LinearLayout {
    final static String TAG = ".MultiStateButton";
    /**
     * Returned by getFirstActiveButton when no state is true.
     */
    public static final int NO_SELECTION = -1;
    public static final int ALL_SELECTED = 100;
    private int buttonsCount;
    /**
     * Two entries per button in add order: the active image at 2n and the inactive one at 2n+1,
     * e.g. button 2 uses indices 4 and 5.
     */
    ArrayList<Integer> imagesRes;
    ArrayList<ImageView> views;
    /**
     * One flag per button, parallel to views; setButtonState keeps it matched with the shown
     * image.
     */
    ArrayList<Boolean> states;
    private boolean multiMode;

    /**
     * When false, clicks are ignored and setButtonState leaves both image and flag untouched; init
     * starts it as true.
     */
    private boolean touchMode;

    private ICallback callback;
    /**
     * Index of the most recently selected button; in multi mode, switching a button off does not
     * change it unless the no-active fallback picks another.
     */
    private int activeButtonNumber;

    public void setICallListener(ICallback callback) {
        this.callback = callback;
    }

    public MultiStateButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context);
    }

    public MultiStateButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    public MultiStateButton(Context context) {
        super(context);

        init(context);
    }

    private void init(Context context) {

        Log.i(TAG, "Init");
        buttonsCount = 0;
        imagesRes = new ArrayList<>();
        views = new ArrayList<>();
        states = new ArrayList<>();
        touchMode = true;
    }

    public void setTouchMode(boolean touchMode) {
        Log.w(TAG, "transfer touch "+touchMode);
        this.touchMode = touchMode;
    }

    public void setMultiMode(boolean multiMode) {
        this.multiMode = multiMode;
    }

    public boolean getMultiMode () {
        return this.multiMode;
    }

    /**
     * Looks up viewId among this layout's descendants, so the button must already be inside it.
     * The first registered button starts with state true and the rest false, but no image is
     * applied until setButtonState runs.
     */
    public void addView(int viewId, int activeImageRes, int inactiveImageRes) {
        ImageView newButton = findViewById(viewId);
        Log.w(TAG, "1111 set Tag: "+buttonsCount);
        // The tag stores the button's index so the shared click handler can route the click to
        // onButtonClick with that position.
        newButton.setTag(buttonsCount);
        newButton.setOnClickListener((View v) -> {
            if (touchMode) {
                onButtonClick((int) v.getTag());
            }
        });

        views.add(newButton);

        imagesRes.add(activeImageRes);
        imagesRes.add(inactiveImageRes);

        if (buttonsCount == 0) {
            states.add(true);
        } else {
            states.add(false);
        }

        buttonsCount++;
    }

    public int getMaxButtons() {
        return views.size();
    }

    public int getActiveButtonNumber() {
        return activeButtonNumber;
    }

    private int getPressedButtonsCount() {
        int pressedCount = 0;
        for (boolean b: states) {
            if (b) {
                pressedCount++;
            }
        }
        return pressedCount;
    }

    public boolean isAllButtonsActive () {
        return (views.size() == getPressedButtonsCount());
    }

    public boolean isAllButtonsInactive () {
        int pressedCount = getPressedButtonsCount();

        return (pressedCount == 0);
    }

    /**
     * Scans states in order and returns the lowest active index, or NO_SELECTION.
     */
    public int getFirstActiveButton() {
        int i =0;
        for (boolean b: states) {
            if (b) {
                return i;
            }
            i++;
        }
        return NO_SELECTION;
    }

    public void setActiveButton(int buttonNumber) {
        setButtonState(buttonNumber, true);
    }

    public void setAllButtonsActive () {
        for (int i = 0; i < getMaxButtons(); i++) {
            setButtonState(i, true);
        }
    }

    /**
     * Picks the image at buttonNumber*2 when activating or buttonNumber*2+1 when deactivating,
     * then stores the flag; with touchMode off the call does nothing.
     */
    private void setButtonState(int buttonNumber, boolean activate) {
        Log.w(TAG, "transfer touch 2 "+touchMode);
        if (!touchMode) {
            return;
        }
        Log.w(TAG, "transfer touch 3 "+touchMode);
        ImageView imageView = views.get(buttonNumber);

        int shift = 0;
        if (!activate) {
            shift = 1;
        }
        imageView.setImageResource(imagesRes.get(buttonNumber*2+shift));
        states.set(buttonNumber, activate);
    }

    void onButtonClick(int pressed) {
        int activeCount = 0;

        Log.w(TAG, "1111_pressed: "+pressed+"/b_count: "+buttonsCount);
        // An index past the last registered button falls back to button 0.
        if (pressed > buttonsCount-1) {
            pressed = 0;
        }
        // Stays 0 unless, in multi mode, the pressed button was active before this click; it is
        // the button restored when no button remains active.
        int prevSelection = 0;

        for (int i=0; i<views.size(); i++) {
            if (multiMode) {
                if (pressed == i) {
                    if (states.get(pressed)) {
                        prevSelection = pressed;
                    }
                    // swap state
                    states.set(pressed, !states.get(pressed));

                    // The flag was already flipped just above, so this call only redraws the image
                    // to match the new state.
                    setButtonState(pressed, states.get(pressed));
                    if (states.get(pressed)) {
                        activeButtonNumber = i;
                    }
                }
                if (states.get(i)) {
                    activeCount++;
                }
            } else {
                // Single mode: every button is redrawn with only the pressed one active, so
                // activeCount ends at 1.
                if (pressed == i) {
                    activeButtonNumber = i;
                    activeCount++;
                }

                setButtonState(i, (pressed == i));
            }
            Log.i(TAG, "11111111 / active count: "+activeCount);
        }
        // Last image pressed and no other active image
        if (activeCount == 0) {
            // Example: in multi mode with only button 1 active, clicking it flips it off,
            // prevSelection is 1, so it is switched back on.
            setButtonState(prevSelection, true);
            activeButtonNumber = prevSelection;
        }
        Log.i(TAG, "11111111 contentType changed to "+pressed+" / active count: "+activeCount);
        // Runs after every handled click, so setICallListener must have been called before the
        // first click reaches here.
        callback.callbackExecute();
    }
}
