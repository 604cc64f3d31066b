package com.braravia.ab.settings.adjustment;

import com.garletra.utils.ALog;
import com.garletra.utils.AppUtils;

/**
 * this is a core class to provide with functions needed for keeping reticle
 * standing over target, translate coordinates of obsidian to coordinates of
 * this device and back.
 */
public class Transformation {

    private final String TAG = ".Transformation";
    /**
     * 65536 is 2^16. It is listed in toString and not used elsewhere in this class.
     */
    public final static int zoom_divider_coef = 65536;
    private final int displayMaxWidthRes,
            displayMaxHeightRes;
    private int mobileWidthArea,
            mobileHeightArea,
            reticleOriginalWidth = 0,
            reticleOriginalHeight = 0,
            reticleActualWidth,
            reticleActualHeight,
            y_offset = 0;
    private float mobileStepX, mobileStepY,
            reticleAspectRatioX, reticleAspectRatioY,
            toMobileScreenRatioX, toMobileScreenRatioY,
            toObsidianScreenRatioX, toObsidianScreenRatioY;

    /**
     * This is a base constructor where we know only Obsidian's display
     * resolution in pixels
     *
     * @param DisplayMaxWidthRes  obsidian display width in pixels
     * @param DisplayMaxHeightRes obsidian display height in pixels
     */
    public Transformation(int DisplayMaxWidthRes, int DisplayMaxHeightRes) {
        displayMaxWidthRes = DisplayMaxWidthRes;
        displayMaxHeightRes = DisplayMaxHeightRes;
        // The ratios stay 0 until setAreaDimen runs, so early conversions all yield 0.
        mobileWidthArea = 0;
        mobileHeightArea = 0;
        toObsidianScreenRatioX = 0;
        toObsidianScreenRatioY = 0;
        toMobileScreenRatioX = 0;
        toMobileScreenRatioY = 0;
        ALog.i(TAG, "source -> (" + DisplayMaxWidthRes + "x"
                + DisplayMaxHeightRes + ")");
    }

    /**
     * Constructor refers to dimensions of obsidian display and mobile device's
     * work area i.e. screen dimens minus navigation bar.
     *
     * @param DisplayMaxWidthRes  obsidian display width in pixels
     * @param DisplayMaxHeightRes obsidian display height in pixels
     * @param mobileWidthArea     mobile screen width in pixels
     * @param mobileHeightArea    mobile screen height in pixels
     */
    public Transformation(int DisplayMaxWidthRes, int DisplayMaxHeightRes,
                          int mobileWidthArea, int mobileHeightArea) {
        this.displayMaxWidthRes = DisplayMaxWidthRes;
        this.displayMaxHeightRes = DisplayMaxHeightRes;
        // This constructor stores the area but leaves every ratio at its default 0. The log below
        // therefore prints zeros until setAreaDimen is called.
        this.mobileWidthArea = mobileWidthArea;
        this.mobileHeightArea = mobileHeightArea;

        ALog.i(TAG, "source -> res(" + DisplayMaxWidthRes + "x"
                + DisplayMaxHeightRes + ") to device work area -> ("
                + mobileWidthArea + "x" + mobileHeightArea + ")");

        ALog.i(TAG, "x_scale :" + toObsidianScreenRatioX + ", y_scale:"
                + toObsidianScreenRatioY);
    }

    /**
     * Reticle dimensions on the Obsidian display and follows computing reticle
     * box size on this mobile device display rendering
     *
     * @param originalRetW retW as int before fitting target on mobile screen
     * @param originalRetH retH as int before fitting target on mobile screen
     */
    public void prepareReticle(int originalRetW, int originalRetH) {
        this.reticleOriginalWidth = originalRetW;
        this.reticleOriginalHeight = originalRetH;

        // in phone's pixels
        this.reticleAspectRatioX = (float) ((this.mobileWidthArea * 1.0) / this.displayMaxWidthRes);
        this.reticleAspectRatioY = (float) ((this.mobileHeightArea * 1.0) / (this.displayMaxHeightRes - y_offset
                * 2));

        // Each side is scaled by its own axis ratio. With ratios 2.0 and 1.5, a 40x30 reticle
        // becomes 80x45.
        this.reticleActualWidth = Math.round(this.reticleAspectRatioX
                * originalRetW);
        this.reticleActualHeight = Math.round(this.reticleAspectRatioY
                * originalRetH);

        ALog.w(TAG, "--tr0, retRatioX: " + this.reticleAspectRatioX
                + ",retRatioY: " + this.reticleAspectRatioY);

        ALog.w(TAG, "--tr1, retW: " + this.reticleActualWidth + ", retH: "
                + this.reticleActualHeight);
    }

    /**
     * Both the height ratios drop y_offset rows from the top and from the bottom of the display,
     * so only the middle band maps onto the phone. For example, a 640x480 display with a 1280x720
     * work area and y_offset 0 gives toObsidian 0.5 and 0.6667, and toMobile 2.0 and 1.5.
     */
    private void prepareScreensRatio() {
        // The arithmetic runs in double, so a zero work area or a zero band height gives Infinity
        // or NaN instead of throwing.
        toObsidianScreenRatioX = (float) ((displayMaxWidthRes * 1.0) / mobileWidthArea);

        toObsidianScreenRatioY = (float) (((displayMaxHeightRes - y_offset * 2) * 1.0) / mobileHeightArea);

        toMobileScreenRatioX = (float) ((mobileWidthArea * 1.0) / displayMaxWidthRes);
        toMobileScreenRatioY = (float) ((mobileHeightArea * 1.0) / (displayMaxHeightRes - y_offset * 2));

        ALog.w(TAG, "--tr to Obs., trX: " + toObsidianScreenRatioX + ", trY: "
                + toObsidianScreenRatioY);

        ALog.w(TAG, "--tr to Mob., trX: " + toMobileScreenRatioX + ", trY: "
                + toMobileScreenRatioY);
    }

    /*
     * Converts the display step into a step in mobile pixels; a step of 0
     * falls back to 1.
     */
    public void prepareStepSize(int dispStepX, int dispStepY) {
        ALog.w(TAG, "--tr25, displayStep: " + dispStepX);
        // The float step is rounded to whole mobile pixels. A display step of 1 with ratio 0.4
        // rounds to 0, and the fallback below lifts it to 1.
        mobileStepX = Math.round(dispStepX * reticleAspectRatioX);
        mobileStepY = Math.round(dispStepY * reticleAspectRatioY);

        if (mobileStepX == 0 || mobileStepY == 0)
            ALog.e(TAG, "--tr mobile step is 0 !!");

        // A step of at least 1 keeps discreteX and discreteY from dividing by zero once this has
        // run.
        if (mobileStepX == 0.0f)
            mobileStepX = 1;

        if (mobileStepY == 0.0f)
            mobileStepY = 1;

        ALog.w(TAG, "--tr3, mobX: " + mobileStepX + ", mobY: " + mobileStepY);
    }

    // public ratios
    public float getToObsidianScreenRatioX() {
        return toObsidianScreenRatioX;
    }

    public float getToObsidianScreenRatioY() {
        return toObsidianScreenRatioY;
    }

    public float getToMobileScreenRatioX() {
        return toMobileScreenRatioX;
    }

    public float getToMobileScreenRatioY() {
        return toMobileScreenRatioY;
    }

    // half of the difference between actual and original reticle size
    public int getReticleHorMargin() {
        return reticleOriginalWidth == 0 ? 0 : (reticleActualWidth - reticleOriginalWidth) / 2;
    }

    public int getReticleVerMargin() {
        return reticleOriginalHeight == 0 ? 0 : (reticleActualHeight - reticleOriginalHeight) / 2;
    }

    public float getStepX() {
        return mobileStepX;
    }

    public float getStepY() {
        return mobileStepY;
    }

    /**
     * This snaps to the nearest multiple of the step, then rounds to an int. For step 2.5 and x =
     * 7: 7 / 2.5 = 2.8, which rounds to 3, then 3 * 2.5 = 7.5, which rounds to 8.
     */
    public int discreteX(int mobXZoomed) {
        ALog.w(TAG, "--tr4, someX:" + mobXZoomed + ",discrete mobX: " + Math.round(mobXZoomed / mobileStepX) * mobileStepX);
        return Math.round(Math.round(mobXZoomed / mobileStepX) * mobileStepX);
    }

    public int discreteY(int mobYZoomed) {
        ALog.w(TAG, "--tr5, someY:" + mobYZoomed + ",discrete mobY: " + Math.round(mobYZoomed / mobileStepY) * mobileStepY);
        return Math.round(Math.round(mobYZoomed / mobileStepY) * mobileStepY);
    }

    /**
     * this function has to be run in the beginning and whenever the work area
     * changes!!
     */
    public void setAreaDimen(int newMobWorkAreaWidth, int newMobWorkAreaHeight, int yOffSet) {
        this.mobileWidthArea = newMobWorkAreaWidth;
        this.mobileHeightArea = newMobWorkAreaHeight;
        this.y_offset = yOffSet;

        // The ratios use y_offset, so the fields must be assigned before this call.
        prepareScreensRatio();

        ALog.i(TAG, "device worke area -> (" + newMobWorkAreaWidth + "x"
                + newMobWorkAreaHeight + "), y_offset: " + y_offset);

        ALog.i(TAG, "toObs. x_scale :" + toObsidianScreenRatioX
                + ", y_scale:" + toObsidianScreenRatioY + "");

        ALog.i(TAG, "toMob. x_scale :" + toMobileScreenRatioX + ", y_scale:"
                + toMobileScreenRatioY);
    }

    /**
     * Keeps aspect ratio of width to height for image rendering
     *
     * @param aspectW width from original source, before resizing
     * @param aspectH height from original source, before resizing
     * @return {@link #mobileWidthArea} * aspectH / aspectW
     */
    public int getAspectRatioHeight(int aspectW, int aspectH) {
        return (mobileWidthArea * aspectH) / aspectW;
    }

    /**
     * Keeps aspect ratio of width to height for image rendering
     *
     * @param aspectW   width from original source, before resizing
     * @param aspectH   height from original source, before resizing
     * @param streamWidth incoming current width
     * @return streamWidth * aspectH / aspectW
     */
    public int getAspectRatioHeight(int aspectW, int aspectH, int streamWidth) {
        // This is truncated the same way as the two-argument form, and it throws on an aspectW of
        // 0.
        int res = (streamWidth * aspectH) / aspectW;
        ALog.i(TAG, "stream_h >> asp_w:" + aspectW + ",asp_h:" + aspectH + "w:" + streamWidth + ", res: " + res);
        return res;
    }

    /**
     * Keeps aspect ratio of width to height for image rendering
     *
     * @param aspectW width from original source, before resizing
     * @param aspectH height from original source, before resizing
     * @return {@link #mobileHeightArea} * aspectW / aspectH
     */
    public int getAspectRatioWidth(int aspectW, int aspectH) {
        return (mobileHeightArea * aspectW) / aspectH;
    }

    /**
     * translate absolute coordinate on this screen to obsidian display
     * coordinate
     *
     * @param x abs x
     * @return rounded value
     */
    public double getObsidianX(double x) {
        ALog.i(TAG, "--> Mob.x=" + x + ", toObs.X=" + (toObsidianScreenRatioX * x)
                + ", round--> " + AppUtils.obsidianRound(toObsidianScreenRatioX * x)
                + ", ratio:" + toObsidianScreenRatioX);
        return AppUtils.obsidianRound(x * toObsidianScreenRatioX);
    }

    /**
     * translate absolute coordinate on this screen to obsidian display
     * coordinate
     *
     * @param y abs y
     * @return rounded value
     */
    public double getObsidianY(double y) {

        ALog.i(TAG, "--> Mob.y=" + y + ", toObs.Y=" + (toObsidianScreenRatioY * y)
                + ", round--> " + AppUtils.obsidianRound(toObsidianScreenRatioY * y)
                + ", ratio:" + toObsidianScreenRatioY);
        return AppUtils.obsidianRound(y * toObsidianScreenRatioY);
    }

    /**
     * Unlike getObsidianX, this returns the unrounded product. The rounded value appears only in
     * the log.
     */
    public double getMobileX(double obsidianX) {
        ALog.w(TAG, "reticle--> Obs.x=" + obsidianX + ", toMob.X:"
                + (toMobileScreenRatioX * obsidianX)
                + ", round--> " + AppUtils.obsidianRound(toMobileScreenRatioX * obsidianX));
        return obsidianX * toMobileScreenRatioX;
    }

    public double getMobileY(double obsidianY) {
        final double res = (toMobileScreenRatioY) * obsidianY;
        ALog.w(TAG, "--> Obs.y=" + obsidianY + ", toMob.Y:"
                + (obsidianY * toMobileScreenRatioY) + ", round--> " + res);
        return res;
    }

    /**
     * Transforms coordinate on read reticle to mobile
     *
     * @param zoomedXOnReadReticle coordinate of pointer on actual target
     * @return real absolute coordinate to be set on mobile rendered screen
     */
    public double MobileCenteredToMobileLeft(double zoomedXOnReadReticle) {
        double res = (mobileWidthArea / 2.0 + zoomedXOnReadReticle) - (reticleActualWidth / 2.0);
        ALog.w(TAG, "read reticle --> zoomedX = " + zoomedXOnReadReticle + ", centeredToMobileLeft " + res);
        return res;
    }

    public double MobileCenteredToMobileTop(double zoomedYOnReadReticle) {
        double res = (mobileHeightArea / 2.0 + zoomedYOnReadReticle) - (reticleActualHeight / 2.0);
        ALog.w(TAG, "--> zoomedY = " + zoomedYOnReadReticle + ", centeredToMobileTop " + res);
        return res;
    }

    /**
     * This is the inverse of MobileCenteredToMobileLeft. Here half the work area uses integer
     * division, so an odd width loses its half pixel.
     */
    public double MobileLeftToMobileCentered(double mobileLeft) {
        double res = (mobileLeft - mobileWidthArea / 2) + reticleActualWidth / 2.0;
        ALog.w(TAG, "xxx --> left = " + mobileLeft + ", mobileLeftToCentered " + res + ", mobileWidthArea: " + mobileWidthArea / 2 + ", reticleActualWidth: " + reticleActualWidth / 2.0);
        return res;
    }

    /**
     * This is the inverse of MobileCenteredToMobileTop, with the same integer halving of the work
     * area height.
     */
    public double MobileTopToMobileCentered(double mobileTop) {
        double res = (mobileTop - mobileHeightArea / 2) + reticleActualHeight / 2.0;
        ALog.w(TAG, "xxx --> top = " + mobileTop + ", mobileTopToCentered " + res + ", mobileHeightArea: " + mobileHeightArea / 2 + ", reticleActualWidth: " + reticleActualWidth / 2.0);
        return res;
    }

    /**
     * Math.floor rounds toward negative infinity, so 1.239 becomes 1.23 and -1.231 becomes -1.24.
     */
    double trunc(double dbl) {
        return Math.floor(dbl * 100) / 100;

    }

    @Override public String toString() {
        StringBuilder sb = new StringBuilder();

        sb.append("Transformation: \n");
        sb.append(AppUtils.formatColumn("ZOOM DIVIDER", zoom_divider_coef));
        sb.append(AppUtils.formatColumn("displayMaxHeightRes", displayMaxHeightRes));
        sb.append(AppUtils.formatColumn("displayMaxWidthRes", displayMaxWidthRes));
        sb.append(AppUtils.formatColumn("mobileHeightArea", mobileHeightArea));
        sb.append(AppUtils.formatColumn("mobileWidthArea", mobileWidthArea));
        sb.append(AppUtils.formatColumn("reticleActualHeight", reticleActualHeight));
        sb.append(AppUtils.formatColumn("reticleActualWidth", reticleActualWidth));
        sb.append(AppUtils.formatColumn("reticleOriginalHeight", reticleOriginalHeight));
        sb.append(AppUtils.formatColumn("reticleOriginalWidth", reticleOriginalWidth));
        sb.append(AppUtils.formatColumn("-- > y_offset", y_offset));

        sb.append(AppUtils.formatColumn("mobileStepX", mobileStepX));
        sb.append(AppUtils.formatColumn("mobileStepY", mobileStepY));

        sb.append(AppUtils.formatColumn("reticleAspectRatioX", reticleAspectRatioX));
        sb.append(AppUtils.formatColumn("reticleAspectRatioY", reticleAspectRatioY));
        sb.append(AppUtils.formatColumn("toMobileScreenRatioX", toMobileScreenRatioX));
        sb.append(AppUtils.formatColumn("toMobileScreenRatioY", toMobileScreenRatioY));
        sb.append(AppUtils.formatColumn("toObsidianScreenRatioX", toObsidianScreenRatioX));
        sb.append(AppUtils.formatColumn("toObsidianScreenRatioY", toObsidianScreenRatioY));

        return sb.toString();
    }
}
