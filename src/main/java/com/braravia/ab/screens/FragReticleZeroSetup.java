/*
 * Runs a reticle adjustment screen. It shows the device's live video stream, lays a movable
 * reticle image over it at the position read from the device, and lets the user pick the reticle
 * colour from a sectioned seekbar and its shape from a cover flow. Setup goes onCreateView →
 * initUI, which builds the views, the StreamPlayer and a ZeroSetupViewFinder, then waits for the
 * move area's first layout to run readSettings. readSettings fetches all settings over a socket,
 * sizes the area and calls reticleInit. Session events reach ZeroSetupViewFinder, which starts the
 * stream and a Timer whose ReticlePollTask calls drawReticle every 2500 ms to re-read the position
 * and move the reticle. Shape and colour changes go out through sendReticleShapeColor, and
 * closeStream stops the player and both timers.
 */
package com.braravia.ab.screens;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import at.technikum.mti.fancycoverflow.FancyCoverFlow;

import com.braravia.ab.settings.ItemStates;
import com.braravia.ab.settings.NightThermalVision;
import com.braravia.ab.settings.adjustment.MoveReticle;
import com.braravia.ab.settings.adjustment.Transformation;
import com.braravia.ab.settings.reticle.ReticleTypeConfig;
import com.braravia.ab.viewfinder.NetworkNotifier;
import com.braravia.ab.viewfinder.StreamPlayer;
import com.braravia.ab.viewfinder.ViewFinder;
import com.braravia.ab.views.CustomSeekBar;
import com.braravia.ab.views.FancyCoverFlowReticleShapeAdapter;
import com.braravia.ab.views.ProgressItem;
import com.braravia.ab.views.ReticleControlPad;
import com.braravia.amba.core.MessageID;
import com.braravia.amba.core.SessionControl;
import com.braravia.amba.core.SocketCore;
import com.braravia.amba.network.DeviceNetwork;
import com.braravia.amba.network.ObsidianModel;
import com.braravia.obsidian4K.R;
import com.garletra.utils.ALog;
import com.garletra.utils.AppUtils;

import io.vov.vitamio.Vitamio;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The fragment is its own listener for both controls. Releasing the seekbar and selecting a cover
 * flow item each end in sendReticleShapeColor, which sends colour and shape together as one
 * argument.
 */
public class FragReticleZeroSetup extends ParentFragment implements SeekBar.OnSeekBarChangeListener,AdapterView.OnItemSelectedListener {
    private final String TAG = ".ReticleZeroSetup(frag)";

    private final boolean DEBUG = false;

    /**
     * The inflated layout. initControlPad passes it to each new ReticleControlPad, and frameLayout
     * wraps it and is what onCreateView returns.
     */
    private View view;
    private FancyCoverFlow fancyCoverFlow;
    private FrameLayout frameLayout;

    private CustomSeekBar seekbar;

    /**
     * Device display size, used by Transformation and yOffset. readSettings replaces each value
     * only when the device reports a nonzero one, so 1280 x 720 stays if the device sends 0.
     */
    private int deviceDisplayWidth = 1280, deviceDisplayHeight = 720;

    private StreamPlayer streamPlayer;
    /**
     * timer carries the polling started by APP_STATUS, and refreshUiTimer the polling started by
     * VIEW_FINDER_START. closeStream cancels whichever of them exist.
     */
    private Timer timer;
    private Timer refreshUiTimer;
    private final int reticlePollPeriod = 2500;
    private FrameLayout area;
    /**
     * Stays null until reticleInit builds it. sendReticleShapeColor returns early while it is
     * null.
     */
    private MoveReticle moveReticle;

    private ZeroSetupViewFinder viewFinder;

    /**
     * Replaced on every parse. After readSettings it holds the full settings; after each poll in
     * drawReticle it holds a reading parsed by readReticle.
     */
    private NightThermalVision display;
    /**
     * Created in reticleInit. Until then yOffset returns 0, because the NullPointerException from
     * calling it is caught there.
     */
    private Transformation transformPosition;

    /**
     * Reticle type code. When sendReticleShapeColor builds it, it is the colour section digit
     * followed by the shape position + 1, so section 4 with the third shape gives 43. It indexes
     * the ReticleTypeConfig image tables.
     */
    private int reticleTypeValue = 0;
    /**
     * Absolute device position used only for the first placement of the reticle in reticleInit.
     */
    private int reticlePosX = 0, reticlePosY = 0;
    /**
     * The 480 x 480 size is a fallback for a device that reports 0. deviceReticleStep is
     * overwritten from the device with no such fallback and is used as the step on both axes.
     */
    private int reticleWidth = 480, reticleHeight = 480, deviceReticleStep = 5;

    /**
     * Width to height ratio of the move area. readSettings sets it from the device model, and
     * yOffset picks its ratio by comparing it with AppConfig.coef_16_9.
     */
    private float aspectCoef = 1.0f;

    /**
     * Raw reticle position as the device reports it. It is shown in the X/Y labels and handed to
     * each ReticleControlPad.
     */
    private int x, y;
    private boolean reticleVisibility = true;

    private TextView widgetVerticalAngle, widgetHorizontalAngle, profileName, zoomValue;
    private ImageView widgetSD;
    private TextView adjX, adjY, adjDividerCompass;

    /**
     * The colour bar is 700 absolute units split into seven spans of 100, one per colour.
     */
    private float totalSpan = 700f;
    private float spanLength = 100f;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the view is added to frameLayout by hand below.
        view = inflater.inflate(R.layout.fragment_layout_reticle_adjustment_mobile_new2,
                container, false);

        // Without an activity nothing is built and the current frameLayout is returned, which is
        // null on a first call.
        if (getActivity() != null) {
            frameLayout = new FrameLayout(getActivity());

            // init codec
            Vitamio.isInitialized(getActivity());
            ALog.i(TAG, "--Init video codec OK");

            frameLayout.addView(view);
            // initUI gets the wrapper, so its findViewById calls search the inflated layout
            // through it.
            initUI(frameLayout);
        }
        return frameLayout;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "--- onResume() called >> 4");

        // viewFinder exists only after initUI, and checkSdCard ends by starting it, so both
        // conditions are needed.
        if (SessionControl.isSessionOpened() && viewFinder != null) {
            checkSdCard();
        }
    }

    @Override
    public void onPause() {
        Log.i(TAG, "--onPause");
        super.onPause();
        // Only the viewfinder stops here. The stream and timers are released in onStop.
        if (viewFinder != null) { viewFinder.stopVF(); }
    }

    @Override
    public void onStop() {
        ALog.i(TAG, "--onStop");
        super.onStop();
        // closeStream checks each resource for null, so it can run again from onDestroy after
        // onStop.
        closeStream();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ALog.i(TAG, "--onDestroy (closeStream)");
        closeStream();
    }

    /**
     * ViewFinder subclass whose session callback has access to the fragment's stream, timers and
     * reticle methods and acts on the request code of each event.
     */
    private class ZeroSetupViewFinder extends ViewFinder {

        ZeroSetupViewFinder(FragmentActivity activity, boolean movie) {
            super(activity, movie);
        }

        @Override
        public void onSessionStateChangedEvent() {
            super.onSessionStateChangedEvent();
            // APP_STATUS starts the viewfinder and then the stream and polling. VIEW_FINDER_STOP
            // closes the stream and switches the reticle off. VIEW_FINDER_START restarts the
            // stream and switches the reticle back on.
            switch (getRequestCode()) {
                case NetworkNotifier.APP_STATUS:
                    // Outside viewfinder mode only the viewfinder is started. The stream, control
                    // pad and polling start only when this code arrives while already in
                    // viewfinder mode.
                    if (!isViewFinderMode()) {
                        Log.v(TAG, "Try to start viewfinder");
                        viewFinder.startVF();
                    } else if (playViewFinderStream()) {
                        Log.e(TAG, "Unable to run StreamPlayer 2");
                    } else {
                        initControlPad();
                        AppUtils.killTimer(timer, false);
                        timer = new Timer();

                        // Polls the reticle position right away and then every 2500 ms. An earlier
                        // Timer is cancelled before it is replaced.
                        timer.schedule(new ReticlePollTask(), 0, reticlePollPeriod);
                    }
                    break;
                case NetworkNotifier.VIEW_FINDER_STOP:
                    Log.w(TAG, "(STOP) before rval " + DeviceNetwork.rvalValue);
                    // closeStream also cancels both poll timers, so reticle polling stops together
                    // with the stream.
                    closeStream();
                    try {
                        // Asks the device to switch the reticle off. The reply is only logged, and
                        // success is read from the shared static DeviceNetwork.rvalValue once the
                        // task finishes.
                        new SocketCore.DeviceNetworkSocketTask(FragReticleZeroSetup.this.getActivity()) {
                            @Override
                            protected void onPostExecute(String result) {
                                super.onPostExecute(result);

                                if (DeviceNetwork.rvalValue == DeviceNetwork.REQUEST_OK) {
                                    Log.w(TAG, "AMBA_ADJ_RETICLE_OFF OK " + DeviceNetwork.systemMessage);
                                }
                            }

                        }.execute(MessageID.AMBA_ADJ_RETICLE_OFF); // reticle off

                    } catch (NullPointerException | IllegalStateException | IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                    break;
                case NetworkNotifier.VIEW_FINDER_START:
                    Log.w(TAG, "(RESET) before rval " + DeviceNetwork.rvalValue);
                    // Unlike APP_STATUS, a missing player is only logged here and the reticle-on
                    // request is still sent.
                    if (playViewFinderStream()) {
                        Log.e(TAG, "Unable to run StreamPlayer 1");
                    }

                    try {
                        new SocketCore.DeviceNetworkSocketTask(FragReticleZeroSetup.this.getActivity()) {
                            @Override
                            protected void onPostExecute(String result) {
                                super.onPostExecute(result);

                                if (DeviceNetwork.rvalValue == DeviceNetwork.REQUEST_OK) {
                                    Log.w(TAG, "AMBA_ADJ_RETICLE_ON OK " + DeviceNetwork.systemMessage);

                                    initControlPad();

                                    // This poll uses refreshUiTimer, which is separate from the
                                    // APP_STATUS timer and starts only after the device confirms
                                    // the reticle is on.
                                    refreshUiTimer = new Timer();
                                    refreshUiTimer.schedule(new ReticlePollTask(), 0, reticlePollPeriod);
                                }
                            }

                        }.execute(MessageID.AMBA_ADJ_RETICLE_ON); // reticle on

                    } catch (NullPointerException | IllegalStateException | IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    // Any other code restarts the viewfinder through checkSdCard, unless it is
                    // already running.
                    if (isViewFinderMode()) {
                        Log.i(TAG, "ViewFinder is always running..");
                    } else {
                        checkSdCard();
                    }
                    break;
            }
        }
    }

    private void initUI(View v) {

        if (getActivity() != null) {
            // Must run first, because it assigns seekbar, profileName and the other fields that
            // the following steps use.
            visibleItem(v);

            // hide icons
            ImageView batteryWidget = v.findViewById(R.id.widget_battery);
            batteryWidget.setVisibility(View.GONE);

            // Kept in a field because checkSdCard later swaps its icon.
            widgetSD = v.findViewById(R.id.widget_sd);
            ImageView ballisticsIcon = v.findViewById(R.id.widget_ballistic);
            ballisticsIcon.setVisibility(View.GONE);

            zoomValue = v.findViewById(R.id.zero_zoom_value);

            fancyCoverFlow = v.findViewById(R.id.fancyCoverFlowReticleShape);
            Log.e(TAG, "-------------------------------------- layout_size: " + getResources().getInteger(R.integer.reticle_shape_fancy_layout_size));
            // The adapter's item layout size comes from an integer resource.
            fancyCoverFlow.setAdapter(new FancyCoverFlowReticleShapeAdapter(getResources().getInteger(R.integer.reticle_shape_fancy_layout_size)));

            // Unselected shapes stay fully opaque but are desaturated and drawn at half scale,
            // with no rotation.
            fancyCoverFlow.setUnselectedAlpha(1.0f);
            fancyCoverFlow.setUnselectedSaturation(0.0f);
            fancyCoverFlow.setUnselectedScale(0.5f);
            fancyCoverFlow.setSpacing(35);
            fancyCoverFlow.setMaxRotation(0);
            fancyCoverFlow.setScaleDownGravity(0.2f);
            fancyCoverFlow.setActionDistance(Integer.MAX_VALUE);

            fancyCoverFlow.setOnItemSelectedListener(this);

            initDataToSeekbar();
            seekbar.setOnSeekBarChangeListener(this);

            // With arguments, the profile name uses the passed value or the default string when
            // the key is missing. Without arguments, the layout's text stays.
            Bundle arguments = getArguments();
            if (arguments != null) {
                profileName.setText(arguments.getString(AppConfig.EXTRA_PROFILE_NAME_KEY, getActivity().getResources().getString(R.string.adjustReticleDefaultProfileName)));
            } else {
                Log.w(TAG, "getArguments is NULL");
            }

            // Settings are read only after the move area is measured, because readSettings sizes
            // the area from its measured dimensions.
            initViewBeforeRuntime(v);

            // Same URL form as playViewFinderStream: protocol prefix, device host, then "/live".
            String streamViewFullUrl = AppConfig.PROTOCOL_TYPE + DeviceNetwork.getIpHost(getActivity()) + "/live";
            streamPlayer = new StreamPlayer(getActivity(), v, streamViewFullUrl,
                    R.id.surface_view);

            streamPlayer.setTimeout(15);

            // Created last. onResume and onSessionStateChangedEvent check it for null, so they do
            // nothing until initUI has run.
            viewFinder = new ZeroSetupViewFinder(getActivity(), false);

            lockScreenOrientation();
        }
    }

    /**
     * Looks up the views this screen uses and keeps the ones needed later in fields. The cover
     * flow layout, colour seekbar and compass divider are hidden. The seekbar still holds the
     * colour state while GONE, since readSettings sets its progress and sendReticleShapeColor
     * reads it.
     */
    public void visibleItem(View v) {
        // Read used view items on this screen
        profileName = v.findViewById(R.id.zero_setup_profile_name);
        LinearLayout reticleCoords = v.findViewById(R.id.reticle_coords);
        FrameLayout fancyCoverFlowReticleShape = v.findViewById(R.id.cover_flow_reticle_shape_layout);
        LinearLayout panelLayout = v.findViewById(R.id.reticle_zero_setup_panel);
        LinearLayout padLayout = v.findViewById(R.id.pad_layout);
        LinearLayout resetButtonLayout = v.findViewById(R.id.reset_button_layout);
        LinearLayout profileZoomLayout = v.findViewById(R.id.profile_zoom_layout);
        widgetVerticalAngle = v.findViewById(R.id.zero_vertical_angle_value);
        widgetHorizontalAngle = v.findViewById(R.id.zero_horizontal_angle_value);
        seekbar = v.findViewById(R.id.reticle_color_picker);
        adjX = v.findViewById(R.id.adj_reticle_x);
        adjY = v.findViewById(R.id.adj_reticle_y);
        adjDividerCompass = v.findViewById(R.id.adj_compass_divider);


        // Set visibility options for selected view items
        profileName.setVisibility(View.VISIBLE);
        reticleCoords.setVisibility(View.VISIBLE);
        fancyCoverFlowReticleShape.setVisibility(View.GONE);
        panelLayout.setVisibility(View.VISIBLE);
        padLayout.setVisibility(View.VISIBLE);
        resetButtonLayout.setVisibility(View.VISIBLE);
        profileZoomLayout.setVisibility(View.VISIBLE);

        widgetVerticalAngle.setVisibility(View.VISIBLE);
        widgetHorizontalAngle.setVisibility(View.VISIBLE);
        adjDividerCompass.setVisibility(View.GONE);
        seekbar.setVisibility(View.GONE);

        adjX.setVisibility(View.VISIBLE);
        adjY.setVisibility(View.VISIBLE);


        lockScreenOrientation();
    }

    /**
     * Sends AMBA_SETTINGS_RETICLE with the colour section followed by the shape position + 1. A
     * progress of 50 gives absolute 50 / (100 / 700) = 350 and section (int)(350 / 100) + 1 = 4.
     * With the third shape (position 2) the argument is "43".
     */
    private void sendReticleShapeColor() {
        if (getActivity() != null && SessionControl.isSessionOpened()) {
            try {
                // Write system setting value
                Log.w(TAG, "sendReticleShapeColorsendReticleShapeColor, args: " + getSectionByProgress(seekbar.getProgress()) + (selectedShapeItemId + 1));
                new SocketCore.DeviceNetworkSocketTask(getActivity()) {
                    @Override
                    protected void onPostExecute(String result) {
                        super.onPostExecute(result);

                        // Recomputed from the seekbar's progress when the reply arrives, and
                        // assigned before the reply code is checked, so reticleTypeValue changes
                        // even when the device does not answer REQUEST_OK.
                        reticleTypeValue = Integer.parseInt(String.valueOf(getSectionByProgress(seekbar.getProgress())) + (selectedShapeItemId + 1));

                        if (DeviceNetwork.rvalValue == DeviceNetwork.REQUEST_OK) {
                            // Before reticleInit has built the reticle there is no image to swap.
                            if (moveReticle == null) {
                                return;
                            }
                            // The try around execute only covers starting the task. This callback
                            // runs later, outside it.
                            moveReticle.setReticleImage(ReticleTypeConfig.imagesHiRes2[reticleTypeValue]);
                            // Same sizing sequence as reticleInit. The new image may have a
                            // different size, so the step size and margins are recomputed from it.
                            transformPosition.prepareReticle(moveReticle.getReticleWidth(), moveReticle.getReticleHeight());
                            transformPosition.prepareStepSize(deviceReticleStep, deviceReticleStep);
                            moveReticle.setStep(transformPosition.getStepX(), transformPosition.getStepY());
                            moveReticle.setMargins(transformPosition.getReticleHorMargin(), transformPosition.getReticleVerMargin());
                            moveReticle.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                            moveReticle.setBackgroundColor(Color.TRANSPARENT);
                            moveReticle.invalidate();
                        }
                    }

                }.setArgument(String.valueOf(getSectionByProgress(seekbar.getProgress())) + (selectedShapeItemId + 1)).execute(MessageID.AMBA_SETTINGS_RETICLE);

            } catch (NullPointerException | IllegalStateException | IllegalArgumentException e) {
                e.printStackTrace();
            }
        }

    }

    /* change seekbar progress to color section */
    private int getSectionByProgress(int progress) {
        // Each 100 absolute units is one section: absolute 0 to 99 gives section 1 and 600 to 699
        // gives section 7.
        return (int) (progressToAbsolute(progress) / 100) + 1;
    }

    private float getAbsoluteValueBySectionId(int sectionId) {
        // Middle of a section. Section 4 gives 3 * 100 + 50 = 350.
        float absoluteValue = (sectionId - 1) * spanLength + (spanLength / 2);
        Log.w(TAG, "seekbar (absoluteValue) - " + absoluteValue);
        return absoluteValue;
    }

    private int absoluteToProgress(float absoluteValue) {
        Log.w(TAG, "seekbar (progress) - " + (int) ((100 / totalSpan) * absoluteValue));
        // Scales absolute 0–700 onto progress 0–100 and truncates. 350 gives 50, and section 1's
        // midpoint 50 gives 7.
        return (int) ((100 / totalSpan) * absoluteValue);
    }

    private float progressToAbsolute(int progress) {
        // Inverse of absoluteToProgress. 50 gives 350, and 7 gives 49, so truncation keeps a
        // midpoint's round trip in the same section.
        return ((float)progress)  / (100 / totalSpan);
    }

    /**
     * Zero-based cover flow position of the chosen shape, so the value sent to the device is one
     * higher.
     */
    private int selectedShapeItemId = 0;

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Stored before sending, because sendReticleShapeColor reads this field to build its
        // argument.
        selectedShapeItemId = position;
        sendReticleShapeColor();
        Log.e(TAG, "-------------------------------------------AHUE");
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    // periodically refreshes the reticle position on the main thread
    private class ReticlePollTask extends java.util.TimerTask {
        int ticker = 0;

        private final Handler mHandler = new Handler(Looper.getMainLooper());

        @Override
        public void run() {

            // Timer calls run on its own background thread. Posting to the main looper makes
            // drawReticle and all its view updates run on the UI thread.
            mHandler.post(() -> {
                ticker++;
                drawReticle();
            });
        }
    }

    /**
     * Queries AMBA_STATUS_SD_CARD. Only REQUEST_OK shows the normal SD icon, and SD_CARD_ABSENT or
     * any other code shows the red one. Every branch then starts the viewfinder, so this check is
     * also how onResume and the default session branch restart it.
     */
    private void checkSdCard() {
        try {
            new SocketCore.DeviceNetworkSocketTask(getActivity()) {
                @Override
                protected void onPostExecute(String result) {
                    super.onPostExecute(result);

                    Log.w(TAG, "SD card detecting.. " + DeviceNetwork.rvalValue);

                    switch (DeviceNetwork.rvalValue) {
                        case DeviceNetwork.SD_CARD_ABSENT:
                            widgetSD.setImageResource(R.drawable.widget_sd_red);
                            viewFinder.startVF();
                            break;

                        case DeviceNetwork.REQUEST_OK:
                            widgetSD.setImageResource(R.drawable.widget_sd);
                            viewFinder.startVF();
                            break;

                        default:
                            widgetSD.setImageResource(R.drawable.widget_sd_red);
                            viewFinder.startVF();
                            break;
                    }
                }

            }.execute(MessageID.AMBA_STATUS_SD_CARD);

        } catch (NullPointerException | IllegalStateException | IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    private void initDataToSeekbar() {
        // Builds seven equal spans of 100 / 700 * 100 ≈ 14.29 percent that fill the bar. The order
        // red, orange, yellow, green, blue, grey, dark grey matches sections 1 to 7 from
        // getSectionByProgress.
        ArrayList<ProgressItem> progressItemList = new ArrayList<>();

        ProgressItem mRed = new ProgressItem();
        mRed.progressItemPercentage = spanLength / totalSpan * 100;
        Log.i("Mainactivity", "" + mRed.progressItemPercentage);
        // color holds a colour resource id, not an ARGB value.
        mRed.color = R.color.reticle_color_red;
        progressItemList.add(mRed);

        ProgressItem mOrange = new ProgressItem();
        mOrange.progressItemPercentage = spanLength / totalSpan * 100;
        Log.i("Mainactivity", "" + mOrange.progressItemPercentage);
        mOrange.color = R.color.reticle_color_orange;
        progressItemList.add(mOrange);

        ProgressItem mYellow = new ProgressItem();
        mYellow.progressItemPercentage = spanLength / totalSpan * 100;
        mYellow.color = R.color.reticle_color_yellow;
        progressItemList.add(mYellow);

        ProgressItem mGreen = new ProgressItem();
        mGreen.progressItemPercentage = spanLength / totalSpan * 100;
        mGreen.color = R.color.reticle_color_green;
        progressItemList.add(mGreen);

        ProgressItem mBlue = new ProgressItem();
        mBlue.progressItemPercentage = spanLength / totalSpan * 100;
        mBlue.color = R.color.reticle_color_blue;
        progressItemList.add(mBlue);

        ProgressItem mGrey = new ProgressItem();
        mGrey.progressItemPercentage = spanLength / totalSpan * 100;
        mGrey.color = R.color.reticle_color_grey;
        progressItemList.add(mGrey);

        ProgressItem mDarkGrey = new ProgressItem();
        mDarkGrey.progressItemPercentage = spanLength / totalSpan * 100;
        mDarkGrey.color = R.color.reticle_color_dark_grey;
        progressItemList.add(mDarkGrey);

        seekbar.initData(progressItemList);
        seekbar.invalidate();
    }

    private void initViewBeforeRuntime(View root) {
        // init activity main area, read settings once its size is known
        area = root.findViewById(R.id.reticle_move_area);
        area.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        // Removing the listener first makes readSettings run once, on the first
                        // layout pass, when the area's measured size is known.
                        area.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        readSettings();
                    }

                });
    }

    private void readSettings() {
        if (getActivity() != null) {
            // check connection
            final boolean isConnected = ObsidianModel.getInstance().toWiFiConnected();
            Log.w(TAG, "-- readsettings_connected:" + isConnected);

            if (isConnected) {
                // open new connection to read AMBA settings
                new SocketCore.AsyncOpenSocket(getActivity()).execute();

                // read session id
                new SessionControl.AsyncStartSession(getActivity()).execute();

                // read amba settings
                try {
                    new SocketCore.AmbaSocketTask(DeviceNetwork.IP_HOST, DeviceNetwork.IP_PORT) {
                        @Override
                        protected void onPostExecute(String result) {

                            // Parses the full settings reply. The raw reply is also stored in the
                            // shared AppConfig.settingsData for other screens.
                            display = new NightThermalVision(result);
                            display.readSettings();

                            // retain data to settings class
                            AppConfig.settingsData.setNightVision(result);
                            AppConfig.settingsData.setDisplay(result);

                            x = display.getReticlePosX();
                            y = display.getReticlePosY();
                            reticleTypeValue = display.getReticleShapeColor();

                            adjDividerCompass.setText(AppUtils.getCompassDirection(getActivity(), display.getCompassDegree()));

                            // The stored type code is split back into colour and shape. The colour
                            // snaps the seekbar to that section's midpoint, and the 1-based shape
                            // becomes the cover flow's 0-based position.
                            setSeekbarSection(ReticleTypeConfig.getReticleColor(reticleTypeValue));
                            fancyCoverFlow.setSelection(ReticleTypeConfig.getReticleShape(reticleTypeValue) - 1);

                            // reticlePos returns its first argument, so the stored position is the
                            // absolute position and the second value has no effect.
                            reticlePosX = reticlePos(display.getAbsPositionX(), display.getReticlePosX());
                            reticlePosY = reticlePos(display.getAbsPositionY(), display.getReticlePosY());

                            ALog.i(TAG, "reticle type id: " + reticleTypeValue + ",posX: " + reticlePosX +
                                    ", posY: " + reticlePosY + ". XRes:" + deviceDisplayWidth + ", YRes:" +
                                    deviceDisplayHeight + ",--STEP " + deviceReticleStep);
                            ALog.w(TAG, "seekbar (simple ret) " + reticleTypeValue + ", just read " + AppConfig.settingsData.getDisplay().getReticleShapeColor());
                            Log.w(TAG, "seekbar (simple ret) " + reticleTypeValue + ", just read " + AppConfig.settingsData.getDisplay().getReticleShapeColor());

                            // A zero from the device keeps the previous value, which starts as the
                            // field default.
                            reticleWidth = (display.getReticleWidth() == 0 ? reticleWidth
                                    : display.getReticleWidth());
                            reticleHeight = (display.getReticleHeight() == 0 ? reticleHeight
                                    : display.getReticleHeight());
                            deviceDisplayWidth = display.getDispayWidth() == 0 ? deviceDisplayWidth : display.getDispayWidth();
                            deviceDisplayHeight = display.getDispayHeight() == 0 ? deviceDisplayHeight : display.getDispayHeight();
                            deviceReticleStep = display.getReticleStepX();

                            Log.w(TAG, "reticleWWW: rW: " + reticleWidth + " ; dispRW: "
                                    + display.getReticleWidth() + ", displayW: " + deviceDisplayWidth + "; displayH: " + deviceDisplayHeight);

                            // The reticle is shown only when the device reports ON. Any other
                            // state hides it in reticleInit.
                            reticleVisibility = display.getShowReticle() == ItemStates.OnOffState.ON;

                            // The listed models use the 4:3 coefficient and all others use 16:9.
                            // This choice also decides which ratio yOffset uses.
                            if (ObsidianModel.getInstance() != null) {
                                switch (ObsidianModel.getInstance().getModel()) {
                                    case AppConfig.modelBinoXT:
                                    case AppConfig.modelThor:
                                    case AppConfig.modelOts4T:
                                    case AppConfig.modelThor4:
                                        aspectCoef = AppConfig.coef_4_3;
                                        break;

                                    default:
                                        aspectCoef = AppConfig.coef_16_9;
                                        break;
                                }
                            }


                            // Fragment.getResources throws when the fragment is not attached, so
                            // the area is resized only while it is added.
                            if (isAdded()) {
                                int newWidth;
                                int newHeight;
                                LinearLayout.LayoutParams params;
                                // In landscape the area takes 90 % of the measured height and a
                                // width of height * aspectCoef. A height of 1000 gives 900 high
                                // and 900 * aspectCoef wide. In portrait it takes the full width
                                // and a height of width / aspectCoef. newWidth is only used for
                                // logging in landscape.
                                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                                    newWidth = (int) (area.getMeasuredWidth() * 0.8);
                                    newHeight = (int) (area.getMeasuredHeight() * 0.9);
                                    params = new LinearLayout.LayoutParams((int) (newHeight * aspectCoef),
                                            newHeight);
                                } else { // portrait
                                    newWidth = area.getMeasuredWidth();
                                    newHeight = area.getMeasuredHeight();
                                    // With a hypothetical aspectCoef of 1.5, a portrait width of
                                    // 1080 gives a height of 720.
                                    params = new LinearLayout.LayoutParams(newWidth,
                                            (int) (newWidth / aspectCoef));
                                }

                                Log.i(TAG, "dynamic pre-values is area_h: " + area.getMeasuredHeight() + ", area_w: " + area.getMeasuredWidth() +
                                        ", newWidth: " + newWidth + ", newHeight: " + newHeight);
                                Log.w(TAG, "dynamic coef: " + aspectCoef);
                                // Set the new params in the area
                                area.setLayoutParams(params);


                                Log.i(TAG, "dynamic calculated height is " + (int) (area.getLayoutParams().width / aspectCoef)
                                        + "area_h: " + area.getLayoutParams().height +
                                        ", area_w: " + area.getLayoutParams().width);

                                // getWidth and getHeight still report the size from before
                                // setLayoutParams, because the new params apply on the next layout
                                // pass.
                                Log.i(TAG, "dynamic2 calculated height is " + (int) (area.getWidth() / aspectCoef)
                                        + "area_h: " + area.getHeight() +
                                        ", area_w: " + area.getWidth());

                            }
                            else {
                                LinearLayout.LayoutParams paramX = new LinearLayout.LayoutParams((int) (area.getMeasuredWidth() * 0.8),
                                        (int) (0 / aspectCoef));

                                Log.e(TAG, "fragment not attached!");
                            }

                            // Runs whether or not the fragment was attached. It reads
                            // area.getLayoutParams(), which holds the computed size only when the
                            // attached branch set it.
                            reticleInit();
                        }

                    }.execute(MessageID.AMBA_GET_ALL_SETTINGS_MENU);

                } catch (NullPointerException | IllegalArgumentException | IllegalStateException e) {
                    e.printStackTrace();
                }
            } else {
                Log.e(TAG, "Unable to read settings: not Obsidian connection");
            }
        } // getActivity end
    }

    /**
     * Creates the movable reticle inside the area and maps the device
     * reticle position to the mobile screen.
     *
     * @see Transformation
     */
    private void reticleInit() {
        // reticle init and move reticle
        if (getActivity() != null) {
            try {
                Log.i(TAG, "init reticle and transformation");
                
                // Maps device coordinates to the area. setAreaDimen is given the area size and
                // yOffset before the first getMobileX or getMobileY call.
                transformPosition = new Transformation(deviceDisplayWidth, deviceDisplayHeight);
                ALog.w(TAG, "reticle y_offset : " + yOffset() + " /x_offset: " + xOffset() + "; " + "areaH : " + area.getLayoutParams().height + " areaW : " + area.getLayoutParams().width);

                transformPosition.setAreaDimen(area.getLayoutParams().width,
                        area.getLayoutParams().height, yOffset());
                Log.w(TAG, "seek" + reticleTypeValue);
                int resImage = ReticleTypeConfig.getReticleImageId(reticleTypeValue);
                ALog.w(TAG, "seekbar HiRes() " + reticleTypeValue + ", retH: " + reticleWidth + ", retW: " + reticleHeight + ", " + "reticlePosX: " + reticlePosX + ", reticlePosY: " + reticlePosY + ", y_offset: " + yOffset());
                // The initial placement subtracts yOffset in device units before mapping. Polling
                // in moveReticleObs4 instead adds yOffset after mapping and shifts by half the
                // reticle size.
                moveReticle = new MoveReticle(getActivity(), resImage,
                        (int) (transformPosition.getMobileX(reticlePosX)),
                        (int) (transformPosition.getMobileY(reticlePosY - yOffset())),
                        reticleWidth, reticleHeight);

                // Step size and margins come from the size moveReticle reports for itself, with
                // deviceReticleStep on both axes.
                transformPosition.prepareReticle(moveReticle.getReticleWidth(), moveReticle.getReticleHeight());
                transformPosition.prepareStepSize(deviceReticleStep, deviceReticleStep);
                moveReticle.setStep(transformPosition.getStepX(),
                        transformPosition.getStepY());
                moveReticle.setMargins(transformPosition.getReticleHorMargin(),
                        transformPosition.getReticleVerMargin());

                moveReticle.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                moveReticle.setBackgroundColor(Color.TRANSPARENT);

                // The control pad is built once the reticle exists, using x and y from
                // readSettings.
                initControlPad();

                moveReticle.setVisibility(reticleVisibility ? View.VISIBLE : View.INVISIBLE);

                // Added to the area last, after sizing, step, margins and visibility are set.
                area.addView(moveReticle);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /* creates the reticle control pad for the current x/y */
    private void initControlPad() {
        if (getActivity() != null) {
            // The pad object is not kept. Each call builds a new one on the same layout with the
            // current x and y.
            new ReticleControlPad(getActivity(), view, x, y);
        }
    }

    private int yOffset() {
        // Float equality with coef_16_9 picks 16:9. Any other coefficient uses 4:3, including the
        // initial 1.0 unless coef_16_9 equals it. The result is half the gap between the display
        // height and that ratio's height at the display width, so 720 against an aspect height of
        // 540 gives (720 - 540) / 2 = 90.
        if (aspectCoef == AppConfig.coef_16_9) {
            try {
                return (deviceDisplayHeight - transformPosition.getAspectRatioHeight(16, 9, deviceDisplayWidth)) / 2;
            } catch (Exception e) {
                return 0;
            }
        } else {
            try {
                return (deviceDisplayHeight - transformPosition.getAspectRatioHeight(4, 3, deviceDisplayWidth)) / 2;
            } catch (Exception e) {
                return 0;
            }
        }
    }

    private int xOffset() {
        // Returns the negative soft button bar height, or 0 without an activity. In this file it
        // appears only in a log line.
        int buttonsHeight = 0;
        if (getActivity() != null) {
            buttonsHeight = AppUtils.getSoftButtonsBarHeight(getActivity());
        }

        return -buttonsHeight;
    }

    /**
     * Starts the stream only when the player exists and is not already streaming, so repeated
     * calls do not restart it. True means there is no player at all, which callers treat as
     * failure.
     */
    private boolean playViewFinderStream() {
        if (getActivity() != null) {
            String streamViewFullUrl = AppConfig.PROTOCOL_TYPE + DeviceNetwork.getIpHost(getActivity()) + "/live";
            if (streamPlayer != null) {
                if (!streamPlayer.isStreaming()) {
                    streamPlayer.playerInit(streamViewFullUrl);

                } else {
                    Log.w(TAG, "StreamPlayer is always running..");
                }
            }
        }
        return streamPlayer == null;
    }

    private void closeStream() {
        // The player is released before its cleanup runs. killTimer's return value replaces each
        // timer field.
        if (streamPlayer != null) {
            streamPlayer.releaseMediaPlayer();
        }

        if (streamPlayer != null) {
            streamPlayer.doCleanUp();
        }

        if (refreshUiTimer != null) {
            refreshUiTimer = AppUtils.killTimer(refreshUiTimer, false);
        }

        if (timer != null) {
            timer = AppUtils.killTimer(timer, false);
        }
    }

    private int getZoomedToMobileX(){
        // Removes the crop window offset, maps the result to the area, then scales it by the zoom
        // over 65536. A zoom of 131072 doubles the mapped value.
        return (int) ((transformPosition.getMobileX(display.getReticlePosX()-display.getCropWinX())) * display.getZoom()/ 65536.0);
    }

    private int getZoomedToMobileY(){
        return (int) ((transformPosition.getMobileY(display.getReticlePosY()-display.getCropWinY())) * display.getZoom()/ 65536.0);
    }

    @Override
    public void onSessionStateChangedEvent() {
        // When the session opens, the viewfinder is started. ZeroSetupViewFinder then handles the
        // follow-up request codes.
        if (SessionControl.isSessionOpened() && viewFinder != null) {
            viewFinder.startVF();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Snaps the thumb to the middle of its section before sending. Progress 20 gives absolute
        // 140, which is section 2, so the thumb moves to 150, which is progress 21. Sending then
        // reads 21, still section 2.
        setSeekbarSection(getSectionByProgress(seekbar.getProgress()));
        Log.e(TAG, "-------------------------------------------AHUE2");
        sendReticleShapeColor();
    }

    private void setSeekbarSection(int sectionId) {
        Log.w(TAG, "seekbar (sectionId) - " + sectionId);
        seekbar.setProgress(absoluteToProgress(getAbsoluteValueBySectionId(sectionId)));
    }

    private void drawReticle() {
        // Each poll sends AMBA_GET_RETICLE_POSITION and, in the reply, updates the labels, angles,
        // zoom, compass and reticle position. Nothing happens without an activity or an open
        // session.
        if (getActivity() != null) {
            if (SessionControl.isSessionOpened()) {
                try {
                    new SocketCore.DeviceNetworkSocketTask(getActivity()) {
                        @Override
                        protected void onPostExecute(String result) {
                            super.onPostExecute(result);
                            try {
                                Log.w(TAG, "Get reticle postion.. " + DeviceNetwork.rvalValue + " result: " + result);

                                // Replaces the settings-based display with this reading, so later
                                // readers of display see the polled values.
                                display = new NightThermalVision(result);
                                display.readReticle();

                                x = display.getReticlePosX();
                                y = display.getReticlePosY();

                                // update x, y
                                adjXY(String.valueOf(x), String.valueOf(y));

                                // parseDouble throws on non-numeric text, and so does
                                // moveReticleObs when moveReticle or transformPosition is still
                                // null. The catch below skips the remaining updates.
                                widgetVerticalAngle.setText(formatValue(Double.parseDouble(display.getVerticalAngle())));
                                widgetHorizontalAngle.setText(formatValue(Double.parseDouble(display.getHorizontalAngle())));
                                zoomValue.setText(display.getZoomViewfinder());

                                adjDividerCompass.setText(AppUtils.getCompassDirection(getActivity(), display.getCompassDegree()));

                                // yOffset is recomputed on every poll from the current aspectCoef
                                // and display size.
                                moveReticleObs(yOffset());

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }.execute(MessageID.AMBA_GET_RETICLE_POSITION);

                } catch (NullPointerException | IllegalStateException | IllegalArgumentException e) {
                    e.printStackTrace();
                }
            } else {
                Log.w(TAG, "For some reason, the session is closed.(device_get_stream_mode)");
            }
        }

    }

    private String formatValue(double value) {
        // Locale.US and no decimals, rounding half up: 12.5 gives "13" and 12.4 gives "12".
        return String.format(Locale.US, "%.0f", value);
    }

    private void moveReticleObs(int yOffset) {
        // Forwards to moveReticleObs4, which maps the absolute position. moveReticleObs2 is the
        // zoom and crop based variant.
        moveReticleObs4(yOffset);
    }

    private int reticlePos(int absPositionParam, int dispDeviceParam){
        return absPositionParam;
    }

    private void moveReticleObs4(int yOffset) {
        // The mapped absolute position is the reticle's centre, so half the reticle is subtracted
        // to get its top-left corner: half the width from x and half the height from y.
        int absX = (int) (transformPosition.getMobileX(display.getAbsPositionX())) - moveReticle.getReticleWidth()/2;
        int absY = (int) (transformPosition.getMobileY(display.getAbsPositionY())) - moveReticle.getReticleHeight()/2;
        Log.e(TAG,"absX: "+ absX +", absY: "+absY);
        // A mapped position of (400, 300) with a 480 x 480 reticle places the top-left at (160,
        // 60), then yOffset is added to y.
        moveReticle.setXY(absX , absY+yOffset);
    }

    /**
     * Positions the reticle from the zoomed, crop-adjusted coordinates and converts them from
     * centred to top-left through Transformation.
     */
    private void moveReticleObs2(int yOffset) {
        int absX = (int)(transformPosition.MobileCenteredToMobileLeft(getZoomedToMobileX()));
        int absY = (int)(transformPosition.MobileCenteredToMobileTop(getZoomedToMobileY()));
        Log.e(TAG,"absX: "+ absX +", absY: "+absY);
        moveReticle.setXY(absX, absY+yOffset);
    }

    private void adjXY(String x, String y) {
        // The labels show the raw device coordinates, not the mapped screen position.
        adjX.setText("X: " + x);
        adjY.setText("Y: " + y);
    }
}
