/*
 * Stand-in for the FancyCoverFlow widget (package at.technikum.mti.fancycoverflow), which no
 * registry serves: a small carousel on android.widget.Gallery. It keeps every setting it is given;
 * unselected items are drawn with the unselected alpha (Gallery's own) and scaled down by the
 * unselected scale, about the point set by the scale-down gravity. Saturation, rotation and the
 * action distance are kept but not applied.
 */
package at.technikum.mti.fancycoverflow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

public class FancyCoverFlow extends Gallery {

    private float unselectedSaturation;
    private float unselectedScale = 1.0f;
    private int maxRotation;
    /**
     * Where an unselected item shrinks towards, as a fraction of its height: 0 top, 1 bottom.
     */
    private float scaleDownGravity = 0.5f;
    private int actionDistance;

    public FancyCoverFlow(Context context) {
        super(context);
    }

    public FancyCoverFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUnselectedSaturation(float unselectedSaturation) {
        this.unselectedSaturation = unselectedSaturation;
    }

    public void setUnselectedScale(float unselectedScale) {
        this.unselectedScale = unselectedScale;
    }

    public void setMaxRotation(int maxRotation) {
        this.maxRotation = maxRotation;
    }

    public void setScaleDownGravity(float scaleDownGravity) {
        this.scaleDownGravity = scaleDownGravity;
    }

    public void setActionDistance(int actionDistance) {
        this.actionDistance = actionDistance;
    }

    @Override
    protected boolean getChildStaticTransformation(View child, Transformation t) {
        // Gallery sets the alpha: 1 for the selected child, the unselected alpha for the others.
        super.getChildStaticTransformation(child, t);
        if (child != getSelectedView()) {
            t.getMatrix().setScale(unselectedScale, unselectedScale,
                    child.getWidth() / 2.0f, child.getHeight() * scaleDownGravity);
        }
        return true;
    }

    public static class LayoutParams extends Gallery.LayoutParams {

        public LayoutParams(int width, int height) {
            super(width, height);
        }
    }
}
