/*
 * Hosts the device workflow screen: onCreate builds the right-hand drawer menu, the action bar,
 * the dialogs and the first content fragment, and the lifecycle callbacks then keep the screen in
 * step with the device link. On each resume this activity becomes the listener for the
 * connectivity receiver, view updates, BLE state and socket exceptions; it also registers the
 * receiver, refreshes the host IP and SSID, and binds the preference-driven views. Network, BLE
 * and socket callbacks go through connection(), updateUI() and updateViewElements(), which read
 * the shared ObsidianModel singleton to choose texts and visibility. Drawer taps are dispatched by
 * position in selectItem(). Static state in DeviceNetwork and AppConfig (host IP, SSID, parsed
 * settings) is written here and read by the socket tasks.
 */
package com.braravia.ab.screens;

import android.Manifest;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.braravia.ab.banner.interfaces.CollPhone;
import com.braravia.ab.banner.storage.SettingsStorage;
import com.braravia.ab.gallery.TransferFile;
import com.braravia.ab.rateapp.RateAppDialog;
import com.braravia.ab.settings.Parser;
import com.braravia.ab.views.CustomDialog;
import com.braravia.ab.views.CustomDrawerAdapterRight;
import com.braravia.ab.views.CustomMessageBox;
import com.braravia.ab.views.DrawerItem;
import com.braravia.ab.views.SettingsAdapterEventInterface;
import com.braravia.ab.views.UpdateView;
import com.braravia.ab.views.UpdateViewInterface;
import com.braravia.amba.core.MessageID;
import com.braravia.amba.core.SessionControl;
import com.braravia.amba.core.SocketCore;
import com.braravia.amba.core.WiFiSocketExceptionEvent;
import com.braravia.amba.network.DeviceNetwork;
import com.braravia.amba.network.ObsidianEvent;
import com.braravia.amba.network.ObsidianModel;
import com.braravia.obsidian.BleConnectEvent;
import com.braravia.obsidian.BleConnector;
import com.braravia.obsidian4K.R;
import com.braravia.supportchat.ChatImplementation;
import com.braravia.supportchat.ChatSupport;
import com.garletra.utils.ALog;
import com.garletra.utils.DeviceId;
import com.garletra.wifi.network.NetworkConnectionReceiver;
import com.garletra.wifi.network.NetworkUtil;
import com.garletra.wifi.network.WifiNetworkEvent;

import io.vov.vitamio.Vitamio;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Host screen for the device workflow: owns the right-hand drawer menu, registers itself as
 * listener for network, BLE, socket and view-update events in onResume, and drops those listeners
 * in onDestroy; the connectivity receiver is registered in onResume and unregistered in onPause.
 */
public class WorkflowActivity extends AppCompatActivity implements FragmentToActivityNotification, ObsidianEvent, SettingsAdapterEventInterface,
        BleConnectEvent, WifiNetworkEvent, WiFiSocketExceptionEvent, UpdateViewInterface {

    /**
     * Log tag shared by the Log and ALog calls in this class.
     */
    private final String TAG = ".WorkflowActivity";

    private DrawerLayout mDrawerLayout;

    /**
     * List view used as the right drawer; the same reference is passed to open, close and
     * isDrawerOpen, and its id is what activeDrawer is compared against in selectItem().
     */
    private ListView mDrawerListRight;

    private String title;

    /**
     * Reference to this activity used as context
     */
    private FragmentActivity parentContext;

    /**
     * Created once in onCreate, registered on every resume and unregistered on every pause.
     */
    private NetworkConnectionReceiver networkConnectionReceiver;

    /**
     * The adapter positions match rightDataList order, so the switch cases in selectItem() and the
     * indices in drawerUpdateBle() depend on the add order in onCreate.
     */
    private CustomDrawerAdapterRight adapterRight;
    private List<DrawerItem> rightDataList;

    // set default value zero
    public int height = 0, width = 0;

    /**
     * Id of the drawer view opened last
     */
    public int activeDrawer;

    /**
     * Serves two drawer entries: rating (position 4) and support email (position 5).
     */
    private RateAppDialog rateAppDialog;

    /**
     * Shown from drawer position 0; its OK listener is reassigned on each tap of that entry.
     */
    private CustomDialog turnOffDialog;
    /**
     * Shown on resume only while NetworkUtil reports mobile data.
     */
    private CustomDialog mobileDataBox;
    /**
     * Shown when the support chat is not ready yet; its OK button only dismisses it.
     */
    private CustomMessageBox chatBox;

    /**
     * Notifier whose listener is this activity from onResume until onDestroy.
     */
    private UpdateView updateView;

    /**
     * Targets of the permission results with request codes 1 and 3 in onRequestPermissionsResult.
     */
    private CollPhone collPhone;
    private TransferFile transferFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_workflow);
        // Built before any permission result can arrive, because onRequestPermissionsResult uses
        // both without null checks.
        collPhone = new CollPhone();
        transferFile = new TransferFile();
        // Kept as a FragmentActivity reference; it supplies the context for the drawable lookup in
        // actionBarInit() and for DeviceNetwork.setObsidianDateTime() in readSettings().
        parentContext = this;
        updateView = new UpdateView();
        Log.i(TAG, "BuildConfig.DEBUG Mode is false");
        ALog.d(TAG, "init read web url folders >> ..");
        // These context-taking getInstance calls run before the no-argument getInstance() calls
        // used elsewhere in this class.
        ObsidianModel.getInstance(this);
        BleConnector.getInstance(this);
        turnOffDialog = new CustomDialog(WorkflowActivity.this, this.getResources().getString(R.string.custom_message_nonrecoverable_action));
        // Default display size in pixels is stored in the public width and height fields.
        Display display = getWindowManager().getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        width = point.x;
        height = point.y;
        mDrawerLayout = findViewById(R.id.workflow_drawer_layout);
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
        mDrawerListRight =findViewById(R.id.workflow_right_drawer);
        // Every tap on a right drawer row goes to selectItem(position).
        mDrawerListRight.setOnItemClickListener(new DrawerItemClickListener());
        rightDataList = new ArrayList<>();
        rateAppDialog = new RateAppDialog(this);
        networkConnectionReceiver = new NetworkConnectionReceiver();
        // The add order fixes the positions: 0 turn off, 1 about, 2 support link, 3 unpair, 4
        // rate, 5 email, 6 chat.
        rightDataList.add(new DrawerItem(getResources().getString(R.string.turnOffDevice), R.drawable.ic_action_labels));
        rightDataList.add(new DrawerItem(getResources().getString(R.string.aboutApp), R.drawable.ic_action_labels));
        rightDataList.add(new DrawerItem(getResources().getString(R.string.web_link_support), R.drawable.ic_action_labels));
        rightDataList.add(new DrawerItem(getResources().getString(R.string.unpairBle), R.drawable.ic_action_labels));
        rightDataList.add(new DrawerItem(getResources().getString(R.string.rate_app), R.drawable.ic_action_labels));
        rightDataList.add(new DrawerItem(getResources().getString(R.string.send_email), R.drawable.ic_action_labels));
        // The chat row is added only when the stored country code equals "US", so the list has 7
        // rows there and 6 elsewhere, and position 6 exists only in the first case.
        if (SettingsStorage.getSettings().getCountryCode().equals("US")) {
            rightDataList.add(new DrawerItem(getResources().getString(R.string.support_chat), R.drawable.ic_action_labels));
        }
        adapterRight = new CustomDrawerAdapterRight(WorkflowActivity.this, R.layout.main_custom_drawer_item, rightDataList);
        mDrawerListRight.setAdapter(adapterRight);

        // The unpair row starts hidden; drawerUpdateBle() shows it once ObsidianModel reports a
        // BLE connection.
        adapterRight.getItem(3).setVisibility(false);
        // enable ActionBar app icon to behave as action to toggle nav drawer
        // Enabling Up navigation
        if (getSupportActionBar() != null) {
            // actionBarInit() runs after this and turns home-as-up off again, so the later call
            // decides the final state.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        Log.w(TAG, "p8");

        actionBarInit();
        // initialize the video codec
        Vitamio.isInitialized(getApplicationContext());
        ALog.i(TAG, "--Init video codec OK");

        // ActionBarDrawerToggle ties together the the proper interactions
        // between the sliding drawer and the action bar app icon
        ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle(
                this,  /* host Activity */
                mDrawerLayout,  /* DrawerLayout object */
                R.string.drawer_open,  /* "open drawer" description for accessibility */
                R.string.drawer_close  /* "close drawer" description for accessibility */
        ) {
            @Override
            public void onDrawerClosed(View view) {
                // Causes onPrepareOptionsMenu to run again after the drawer closes.
                invalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                //IDENTIFY WHICH DRAWER IS OPEN LEFT OR RIGHT
                activeDrawer = drawerView.getId();
                // activeDrawer now holds the opened drawer's view id; selectItem() runs a menu
                // action only when it equals the right drawer id.
                Log.e(TAG, "Drawer OPENED!");
                invalidateOptionsMenu();
            }
        };
        // Set the drawer toggle as the DrawerListener
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        // On a fresh start activeDrawer is still 0 here, and Android resource ids are never 0, so
        // selectItem(0) skips the switch and only runs its drawer-close check.
        if (savedInstanceState == null) {
            selectItem(0);
            Log.w(TAG, "p10-1");
        }
        // The select-action fragment is placed only on first creation; after recreation the
        // fragment manager restores the saved fragment itself.
        if (savedInstanceState == null) {
            Log.d(TAG, "title" + title);
            ALog.i(TAG, "First run " + AppConfig.EXTRA_FRAG_SELECT_ACTION_VALUE);
            // The bundle is null inside this branch, so openFragmentByExtraName() always takes its
            // first-run path from here.
            openFragmentByExtraName(savedInstanceState);
        }

        mobileDataBox = new CustomDialog(this, this.getResources().getString(R.string.custom_dialog_message7));
        chatBox = new CustomMessageBox(this, this.getResources().getString(R.string.custom_dialog_message9));
        chatBox.getOkButton().setOnClickListener(v -> chatBox.dismiss());
        // Subscribes to chat state for this activity's lifecycle, so startForUser can run as soon
        // as a state is emitted.
        chatSupport();


    }

    void permission() {
        // Request code 200 is the one handled in onRequestPermissionsResult by logging the current
        // SSID.
        ActivityCompat.requestPermissions(this,  new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,}, 200);
    }

    /**
     * Runs on every resume. It shows the dialog while mobile data is present and dismisses it
     * otherwise, so a dialog left open from an earlier resume goes away once mobile data is off.
     */
    private void mobileDataDialog(){
        if(NetworkUtil.hasMobileData(this)) {
            Log.d(TAG, "111122222222222222");
            mobileDataBox.show();
            // The OK listener is set again on each show. On Android P and later it opens data
            // usage settings, except for the brand named by AppConfig.MOBILE_BRAND_HUAWEI and on
            // older versions, which get data roaming settings.
            mobileDataBox.getOkButton().setOnClickListener(v -> {
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        if (Build.BRAND.equals(AppConfig.MOBILE_BRAND_HUAWEI)) {
                            startActivity(new Intent(android.provider.Settings.ACTION_DATA_ROAMING_SETTINGS));
                        } else {
                            startActivity(new Intent(android.provider.Settings.ACTION_DATA_USAGE_SETTINGS));
                        }
                    } else {
                        startActivity(new Intent(android.provider.Settings.ACTION_DATA_ROAMING_SETTINGS));
                    }
                } catch (Exception ex) {
                    try {
                        startActivity(new Intent(android.provider.Settings.ACTION_DATA_ROAMING_SETTINGS));
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
        }else{
            mobileDataBox.dismiss();
        }
    }

    /**
     * Open fragment by its stored name
     * @param savedInstanceState saved bundle for fragment
     */
    void openFragmentByExtraName(Bundle savedInstanceState) {
        // The fragment tag is chosen from the bundle under EXTRA_FRAG_KEY, falling back to
        // EXTRA_FRAG_START_VALUE when the key is missing. Without a bundle the tag is
        // EXTRA_FRAG_SELECT_ACTION_VALUE.
        String extra;
        if (savedInstanceState != null) {
            extra = savedInstanceState.getString(AppConfig.EXTRA_FRAG_KEY);
            if (extra == null) {
                extra = AppConfig.EXTRA_FRAG_START_VALUE;
                ALog.w(TAG, "Stored fragment extra name some reason is NULL! Set to " + AppConfig.EXTRA_FRAG_START_VALUE);
            } else {
                ALog.i(TAG, "Stored fragment extra name is " + extra);
            }
        } else {
            ALog.i(TAG, "First run " + AppConfig.EXTRA_FRAG_SELECT_ACTION_VALUE);
            extra = AppConfig.EXTRA_FRAG_SELECT_ACTION_VALUE;
        }
        ALog.i(TAG, "open fragment: " + extra);
        // Only the select-action tag leads to a transaction; for any other tag the content frame
        // is left unchanged.
        if (AppConfig.EXTRA_FRAG_SELECT_ACTION_VALUE.equals(extra)) {
            try {
                // The fragment is tagged with extra so that onSaveInstanceState can read it back
                // through getTag().
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.workflow_content_frame, new FragSelectActionScreen(), extra)
                        .commit();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Switches the action bar to a black background, a transparent icon and the custom_action_bar
     * layout. setActionTitle() and updateViewElements() look up action_bar_device_name inside that
     * layout, and the plain title is hidden.
     */
    void actionBarInit() {
        if (getSupportActionBar() != null) {
            ColorDrawable colorDrawable = new ColorDrawable(getResources().getColor(android.R.color.black));
            getSupportActionBar().setBackgroundDrawable(colorDrawable);
            getSupportActionBar().setIcon(ContextCompat.getDrawable(parentContext, R.drawable.transpatent_rect));
            getSupportActionBar().setCustomView(R.layout.custom_action_bar);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayShowCustomEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);

            // Overrides the earlier home-as-up setting made in onCreate.
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        //Inflate menu.xml with our custom actionbar button
        getMenuInflater().inflate(R.menu.action_bar_custom_menu_button, menu);
        // The inflated menu holds action_bar_button, the only item handled in
        // onOptionsItemSelected.
        return super.onCreateOptionsMenu(menu);
    }


    /* Called whenever we call invalidateOptionsMenu() */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Adds nothing to the default; it is reached through the invalidateOptionsMenu() calls in
        // the drawer callbacks.
        return super.onPrepareOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        //Clicking button inside ActionBar will open the drawer on right
        if (item.getItemId() == R.id.action_bar_button) {
            // The action bar button toggles the right drawer: it closes the drawer if open and
            // opens it otherwise, then consumes the event.
            ALog.w(TAG, "(q11) - action bar button");
            //If Drawer is open
            if (mDrawerLayout.isDrawerOpen(mDrawerListRight)) {
                mDrawerLayout.closeDrawer(mDrawerListRight);
            } else {
                mDrawerLayout.openDrawer(mDrawerListRight);
            }
            return true;
        }
        // Any other item, including the home button, goes to the default handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void updateView() {
        // UpdateViewInterface callback; the whole view refresh is in updateViewElements().
        updateViewElements();
    }

    /**
     * Runs a menu action only when the right drawer was the last one opened. Whether or not an
     * action ran, it closes the right drawer if it is open.
     */
    private void selectItem(int position) {

        //If the Expanding Right ListView is Clicked
        if (activeDrawer == R.id.workflow_right_drawer) {
            Log.i(TAG, "RIGHT");
            Log.i(TAG, rightDataList.get(position).getItemName());

            switch (position) {
                case 0:  // on/off

                    // The OK action does nothing and keeps the dialog open unless Wi-Fi or BLE is
                    // connected. With a link it sends AMBA_DEVICE_OFF over the socket when Wi-Fi
                    // is up, otherwise over BLE, and then dismisses the dialog.
                    turnOffDialog.getOkButton().setOnClickListener(v -> {
                        boolean isWiFiConnected = ObsidianModel.getInstance().toWiFiConnected();
                        boolean isBluetoothConnection = ObsidianModel.getInstance().isBLEConnected();
                        boolean isConnected = false;
                        if (isWiFiConnected || isBluetoothConnection) {
                            isConnected = true;
                        }
                        if (isConnected) {
                            Log.e(TAG, "Turn Off device");
                            // 2301: power off command
                            if (ObsidianModel.getInstance().toWiFiConnected()) {
                                new SocketCore.AmbaSocketTask().execute(MessageID.AMBA_DEVICE_OFF);
                            } else {
                                if (BleConnector.getInstance() != null) {
                                    // sendData returns a status code, which is logged in readable
                                    // form through strResult.
                                    int result = BleConnector.getInstance().sendData(MessageID.AMBA_DEVICE_OFF);
                                    Log.i(TAG, "sendDataBLE result " + BleConnector.getInstance().strResult(result));
                                }
                            }
                            turnOffDialog.dismiss();
                        }
                    });
                    turnOffDialog.show();

                    break;
                case 1: // about dialog
                    // Firmware text is picked in steps: it starts as no_data, becomes "Go to
                    // system menu" under BLE, and becomes the night-vision firmware version when
                    // that data exists. It is used only if the model version is empty; e.g. with
                    // BLE on, no night-vision data and an empty version, the dialog shows "Go to
                    // system menu".
                    String firmwareText = getResources().getString(R.string.no_data);

                    if (ObsidianModel.getInstance().isBLEConnected()) {
                        firmwareText = "Go to system menu";
                    }

                    if (AppConfig.settingsData.getNightVision() != null) {
                        firmwareText = AppConfig.settingsData.getNightVision().getFwVersion();
                    }

                    // The message lists the app name, the app version literal, a separator, then
                    // the device model and firmware lines.
                    new CustomMessageBox(this,
                            getResources().getString(R.string.app_name_obsidian4k) + "\n" +
                                    getResources().getString(R.string.aboutDialogAppVerTitle) + " " + "1.49.57" + "\n"
                                    + "___________" + "\n\n" +
                                    getResources().getString(R.string.aboutDialogAtnModelTitle) + " " + ObsidianModel.getInstance().getModel() + "\n" +
                                    getResources().getString(R.string.aboutDialogAtnFWTitle) + " " +
                                    (ObsidianModel.getInstance().getVersion().isEmpty() ? firmwareText : ObsidianModel.getInstance().getVersion()) + "\n"

                    ).show();
                    break;
                case 2: // support web link
                    // Opens the support URL string resource in whatever activity handles
                    // ACTION_VIEW.
                    String url = getResources().getString(R.string.support_url);
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    startActivity(i);
                    break;
                case 3:  // unpair
                    // Disconnect is sent only while a BLE link is reported.
                    if (ObsidianModel.getInstance().isBLEConnected()) {
                        BleConnector.getInstance().disconnect();
                    }
                    break;
                // mobile app rating system
                case 4:
                    rateAppDialog.showRatingDialog();
                    break;
                // send email to support
                case 5:
                    rateAppDialog.sendEmail();
                    break;
                case 6:
                    // open support chat if it is ready
                    try {
                        // requireNonNull turns a missing chat state into a NullPointerException,
                        // which the catch below prints; the drawer close after the switch still
                        // runs.
                        if (Objects.requireNonNull(ChatSupport.INSTANCE.getState().getValue()).getReady()) {
                            ChatSupport.INSTANCE.openConversationPage(this);
                        } else {
                            chatBox.show();
                        }
                    } catch (Exception x) {
                        x.printStackTrace();
                    }
                    break;
            }
        }

        Log.w(TAG, "p15");
        // close right drawer if item selected
        boolean res = mDrawerLayout.isDrawerOpen(mDrawerListRight);
        Log.w(TAG, "p16 - close right drawer");
        if (res) {
            mDrawerLayout.closeDrawer(mDrawerListRight);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        // Routes the title to the support action bar; actionBarInit() turns title display off, so
        // the text is not shown while the custom view is used.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        Log.i(TAG, "--- onPostCreate()");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        Log.i(TAG, "--- onConfigurationChanged()");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // super runs first. Then, when a fragment is in the content frame, its tag and the current
        // action title are stored for recreation.
        try {
            super.onSaveInstanceState(outState);
            // With no fragment in the frame, neither key is written, so onRestoreInstanceState
            // later reads a null title.
            if (getSupportFragmentManager().findFragmentById(R.id.workflow_content_frame) != null) {
                Fragment frag = getSupportFragmentManager().findFragmentById(R.id.workflow_content_frame);
                Objects.requireNonNull(frag);
                String fragmentTag = frag.getTag();
                String title = getActionTitle();
                ALog.w(TAG, "onSaveInstanceState Fragment TAG: " + fragmentTag);
                outState.putString(AppConfig.EXTRA_FRAG_KEY, fragmentTag);
                outState.putString(AppConfig.EXTRA_TITLE_KEY, title);
            } else {
                ALog.w(TAG, "findFragment workflow_content_frame is null");
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The title is applied to the custom action bar view; a missing key gives null, which
        // leaves the device-name text empty.
        setActionTitle(savedInstanceState.getString(AppConfig.EXTRA_TITLE_KEY));
    }

    /**
     * Posts to the UI thread so the adapter change and redraw happen there whatever thread calls
     * it. With BLE connected, unpair (3) is shown and support link (2), rate (4) and email (5) are
     * hidden; without BLE it is the reverse. Rows 0, 1 and 6 are not touched.
     */
    public void drawerUpdateBle() {

        runOnUiThread(() -> {
            if (adapterRight != null) {
                adapterRight.getItem(2).setVisibility(!ObsidianModel.getInstance().isBLEConnected());
                adapterRight.getItem(3).setVisibility(ObsidianModel.getInstance().isBLEConnected());
                adapterRight.getItem(4).setVisibility(!ObsidianModel.getInstance().isBLEConnected());
                adapterRight.getItem(5).setVisibility(!ObsidianModel.getInstance().isBLEConnected());

                // Redraws the list so the changed visibility flags take effect.
                adapterRight.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.i(TAG, "--- onStart()");
    }


    @Override
    public void onRestart() {
        super.onRestart();
        ALog.i(TAG, "--- onRestart()");
    }

    /**
     * Listeners and the connectivity receiver are registered on every resume; the receiver is
     * unregistered on every pause, the listeners are released only in onDestroy.
     */
    @Override
    public void onResume() {
        super.onResume();
        ALog.i(TAG, "--- onResume() 2222222222222222222222222222222222222222");

        // The receiver is created in onCreate, so the warning branch is reached only if it was
        // never created.
        if (networkConnectionReceiver != null) {
            networkConnectionReceiver.setOnChangeListener(this);
        } else {
            Log.w(TAG, "No obsidian connection");
        }
        if (updateView != null) {
            updateView.setUpdateViewListener(this);
        }
        BleConnector.getInstance().setBleConnectStateListener(this);

        // Listens for the connectivity-change broadcast; the receiver's listener set just above is
        // this activity.
        IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        // Paired with the unregister in onPause; each resume registers again.
        registerReceiver(networkConnectionReceiver, filter);

        SocketCore.setOnChangeExceptionListener(this);
        // Host IP and SSID in DeviceNetwork are refreshed before the preference-driven views are
        // bound.
        getConnectedNetworkIP();
        readJustConnectedNetworkPref();
        // onResume runs on the UI thread, so runOnUiThread runs mobileDataDialog at once instead
        // of posting it.
        runOnUiThread(this::mobileDataDialog);
    }

    @Override
    public void onPause() {
        super.onPause();
        ALog.i(TAG, "--- onPause() 11111111111111111111111111111111111111111111111111111111111111111");
        // Unregistering a receiver that is not registered throws IllegalArgumentException; it is
        // caught so that the pause continues.
        try {
            unregisterReceiver(networkConnectionReceiver);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "Receiver was unregestered yet!");
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.i(TAG, "--- onStop() >>>>>> STOP  <<<<< ");
        // Logs whether this stop is part of a configuration change such as rotation.
        Log.i(TAG, " isChangingConfigurations ():" + isChangingConfigurations());
    }

    @Override
    public void onDestroy() {
        // Each listener set in onResume is set back to null here, so later callbacks have no
        // target in this activity.
        super.onDestroy();
        ALog.i(TAG, "--- onDestroy() with unregister Wifi receiver ");
        if (networkConnectionReceiver != null) {
            networkConnectionReceiver.setOnChangeListener(null);

            Log.i(TAG, " isChangingConfigurations ():" + isChangingConfigurations());
        }

        if (updateView != null) {
            updateView.setUpdateViewListener(null);
        }
        SocketCore.setOnChangeExceptionListener(null);

        if (BleConnector.getInstance() != null) {
            ALog.i(TAG, "--- onDestroy() with unregister ble receiver ");
            BleConnector.getInstance().setBleConnectStateListener(null);

        }
        try {
            // close(this) takes the activity context; an IllegalArgumentException from it is
            // caught and logged.
            BleConnector.getInstance().close(this);
            Log.e(TAG, "BLE Receiver was unregestered yet!");
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "BLE Receiver was unregestered yet!");
        }

    }

    /**
     * Get ip of current connected Wi-Fi network, falls back to 192.168.42.1
     */
    void getConnectedNetworkIP() {
        // When the DHCP lookup yields the all-zero IPv4 address, IP_HOST falls back to
        // DeviceNetwork.IP_HOST_DEFAULT.
        DeviceNetwork.IP_HOST = NetworkUtil.getDHCPIpAddr(this);

        if (DeviceNetwork.IP_HOST.equals("0.0.0.0")) {
            DeviceNetwork.IP_HOST = DeviceNetwork.IP_HOST_DEFAULT;
        }
        try {
            // A NullPointerException from the SSID lookup is printed; IP_HOST is already updated
            // and SSID_HOST keeps its earlier value.
            DeviceNetwork.SSID_HOST = NetworkUtil.getCurrentSsid(this);
            ALog.i(TAG, "getConnectedNetworkIP, IP_HOST: " + DeviceNetwork.IP_HOST + ", SSID_HOST: " + DeviceNetwork.SSID_HOST);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Read all WebUrls just connected network
     */
    void readJustConnectedNetworkPref() {
        ALog.i(TAG, "--- readJustConnectedNetworkPref....");
        // Fluent chain on the model: it reads the stored web URLs, then binds the two text views
        // to the "_ssid" and "_connectBtn" keys and applies stored visibility to the listed view
        // ids.
        ObsidianModel.getInstance(this)
                .readObsidianWebUrl()
                .setTextView(R.id.action_bar_device_name, "_ssid")
                .setTextView(R.id.connect_your_device_button, "_connectBtn")
                .setViewVisibility(R.id.action_bar_device_ico)
                .setViewVisibility(R.id.settings_no_connection)
                .setViewVisibility(R.id.layoutMainMenu)
                .setViewVisibility(R.id.settings_scroll)
                .setViewVisibility(R.id.settings_sub_scroll)
                .setViewVisibility(R.id.smart_hd_channel);
    }

    private String getActionTitle() {
        // Returns the disconnect label only when the device is neither detected nor BLE-connected;
        // otherwise it returns the model SSID string, even when only BLE is up.
        boolean isDetected = ObsidianModel.getInstance().isDetected();
        boolean isBLEConnected = ObsidianModel.getInstance().isBLEConnected();
        return (!isDetected && !isBLEConnected) ? getResources().getString(R.string.deviceDisconnect) : ObsidianModel.getInstance().stringSSID();
    }

    private void setActionTitle(String title) {
        ((TextView) getSupportActionBar().getCustomView()
                .findViewById(R.id.action_bar_device_name)).setText(title);
    }

    /**
     * Update bottom layout inside ActionBar set text and visibility
     * elements
     */
    void updateViewElements() {
        // Views are looked up on every call and each may be null when the current content does not
        // hold it, so every update is guarded.
        final TextView actionBarSsidDispName = findViewById(R.id.action_bar_device_name);
        final ImageView actionBarObsidianLogo = findViewById(R.id.action_bar_device_ico);
        final Button connectHomeButton = findViewById(R.id.connect_your_device_button);
        final TextView noConnectionTextView = findViewById(R.id.settings_no_connection_text);
        final LinearLayout noConnectionLayout = findViewById(R.id.settings_no_connection);
        final LinearLayout mainMenuLayout = findViewById(R.id.layoutMainMenu);
        final LinearLayout smartHdChLayout = findViewById(R.id.smart_hd_channel);
        final ScrollView mainMenuLayoutScroll = findViewById(R.id.settings_scroll);
        final ScrollView subMainMenuLayoutScroll = findViewById(R.id.settings_sub_scroll);

        // Visibility depends only on isDetected, while the title and button text also consider
        // BLE. E.g. with BLE on and no detection, the button shows the model but the no-connection
        // layout stays visible and the main menu stays hidden.
        boolean isDetected = ObsidianModel.getInstance().isDetected();
        boolean isBLEConnected = ObsidianModel.getInstance().isBLEConnected();
        Log.d(TAG, "isDetected" + String.valueOf(isDetected));

        if (actionBarSsidDispName != null) {
            actionBarSsidDispName.setText(getActionTitle());
        }

        if (connectHomeButton != null) {
            connectHomeButton.setText(
                    (!isDetected && !isBLEConnected ) ? getResources().getString(R.string.defaultConnected) :
                            ObsidianModel.getInstance().getModel()
            );
        }
        if (actionBarObsidianLogo != null) {
            actionBarObsidianLogo.setVisibility(isDetected ? View.VISIBLE : View.GONE);
        }

        if (noConnectionLayout != null) {
            noConnectionLayout.setVisibility(isDetected ? View.GONE : View.VISIBLE);
        }
        if (mainMenuLayout != null) {
            mainMenuLayout.setVisibility(isDetected ? View.VISIBLE : View.GONE);
        }

        if (smartHdChLayout != null) {
            smartHdChLayout.setVisibility(isDetected ? View.GONE : View.VISIBLE);
        }

        if (mainMenuLayoutScroll != null) {
            mainMenuLayoutScroll.setVisibility(isDetected ? View.VISIBLE : View.GONE);
        }

        if (subMainMenuLayoutScroll != null) {
            subMainMenuLayoutScroll.setVisibility(isDetected ? View.VISIBLE : View.GONE);
        }

        if (noConnectionTextView != null) {
            // The click listener is replaced on each refresh; it opens the system Wi-Fi settings
            // screen.
            noConnectionTextView.setOnClickListener(v -> {
                ALog.i(TAG, "Open system WiFi settings");
                Intent intentWifiSettings = new Intent(Settings.ACTION_WIFI_SETTINGS);
                startActivity(intentWifiSettings);
            });
        }
    }

    /**
     * Refresh views and, when connected, open session and read settings
     */
    void updateUI() {
        // With neither Wi-Fi nor BLE, model data is cleared before the refresh so the views show
        // the disconnected state. Otherwise it updates the drawer and views, starts the
        // open-socket and start-session tasks, and reads settings.
        ALog.w(TAG, "updateUI ble check ble" );
        if (!ObsidianModel.getInstance().toWiFiConnected() && !ObsidianModel.getInstance().isBLEConnected()) {
            ObsidianModel.getInstance().clearData();
            updateViewElements();
        } else {
            drawerUpdateBle();
            updateViewElements();
            new SocketCore.AsyncOpenSocket(this).execute();
            new SessionControl.AsyncStartSession(this).execute();
            // With Wi-Fi up, readSettings() executes its own open-socket and start-session tasks
            // as well.
            readSettings();
        }


    }

    public void readSettings() {
        // Settings are read only over Wi-Fi; BLE-only links get just the log line.
        boolean isWiFiConnected = ObsidianModel.getInstance().toWiFiConnected();
        Log.w(TAG, "-- readsettings_connected:" + isWiFiConnected);
        if (isWiFiConnected) {
            new SocketCore.AsyncOpenSocket(this).execute();
            new SessionControl.AsyncStartSession(this).execute();

            try {
                // port 7878, request 3: get all settings
                new SocketCore.AmbaSocketTask(DeviceNetwork.IP_HOST, DeviceNetwork.IP_PORT) {
                    @Override
                    protected void onPostExecute(String response) {
                        AppConfig.settingsData.setNightVision(response);
                        AppConfig.settingsData.setDisplay(response);
                        AppConfig.settingsData.setPhotoVideo(response);
                        AppConfig.settingsData.setSettings(response);

                        // Date-time Wi-Fi mode is true when the device clock source equals
                        // Parser.default_date_clock_source; then the stored app date and time are
                        // cleared and the device date-time is set through DeviceNetwork.
                        AppConfig.datetimeSourceWiFiMode = AppConfig.settingsData.getSettings().getDateClockSource().equals(Parser.default_date_clock_source);
                        Log.w(TAG, "datetimeSourceWifi " + AppConfig.datetimeSourceWiFiMode);
                        if (AppConfig.datetimeSourceWiFiMode) {
                            AppConfig.app_system_date = null;
                            AppConfig.app_system_time = null;
                            DeviceNetwork.setObsidianDateTime(parentContext);
                        }
                    }
                }.execute(MessageID.AMBA_GET_ALL_SETTINGS_MENU);
                ALog.w(TAG, "after execute get all settings");
            } catch (NullPointerException | IllegalStateException e) {
                e.printStackTrace();
            }
        } else {
            Log.e(TAG, "Unable to read settings: Obsidian not connected");
        }
    }

    /**
     * Shared by the Wi-Fi and network callbacks: it refreshes the host IP and SSID, then rebinds
     * the preference-driven views.
     */
    void connection() {
        getConnectedNetworkIP();
        readJustConnectedNetworkPref();

    }

    /**
     * Chat support connection
     */
    void chatSupport() {
        try {
            // The observer is tied to this activity's lifecycle. On each emitted state with an
            // implementation other than NONE that is not ready yet, it starts chat for the device
            // id from DeviceId, with null first and last names.
            ChatSupport.INSTANCE.getState().observe(this, state -> {
                Log.d(TAG, "startForUser = " + state.getImplementation());
                if (state.getImplementation() != ChatImplementation.NONE) {
                    Log.d(TAG, "startForUser = " + state.getReady());
                    DeviceId deviceId = new DeviceId();
                    String userId = deviceId.getDeviceId(this);
                    Log.d(TAG, "getDeviceId = " + userId);
                    if (!state.getReady()) {
                        Log.d(TAG, "startForUser222 = " + state.getReady());
                        // start for user with the specified userId, userFirstName, userLastName
                        ChatSupport.INSTANCE.startForUser(
                                userId,
                                null,
                                null
                        );
                    }
                }
            });
        } catch (Exception x) {
            x.printStackTrace();
        }
    }

    /// ------------------------------  Interface implements ------------------------------
    @Override
    public void afterNetworkEvent() {
        // New network: refresh host address and bound views.
        ALog.w(TAG, "#new network connection detected");
        connection();
        ALog.i(TAG, "#new network connection detected" + ObsidianModel.getInstance().getSSID());
    }

    @Override
    public void onObsidianDetectionDone() {
        // Device detection finished; updateUI() decides between clearing the screen and opening a
        // session.
        Log.w(TAG, "--onObsidianDetectionDone");
        updateUI();
    }

    @Override
    public void bleEvent() {
        // BLE link changed; only the drawer rows are updated here.
        Log.e(TAG, "bleEvent connected/disconnected");
        drawerUpdateBle();

    }


    @Override
    public void wifiConnectEvent() {
        Log.e(TAG, "[activity] wifiConnectEvent");
        connection();
    }

    @Override
    public void wifiDisconnectEvent() {
        // The session token is reset to 0 only when a session is open; then the socket is closed
        // and model data cleared, with no view refresh in this callback.
        Log.e(TAG, "wifiDisconnectEvent");
        if (SessionControl.isSessionOpened()) {
            Log.i(TAG, "Session is opened");
            SessionControl.setSessionToken(0);
        }

        Log.i(TAG, "--> Closing socket");
        new SocketCore.AsyncCloseSocket().execute();
        ObsidianModel.getInstance().clearData();
    }

    @Override
    public void wifiCloseEvent() {

    }

    @Override
    public void internetConnection(boolean isOn) {
        // The same teardown as wifiDisconnectEvent runs when isOn is true; a false value changes
        // nothing.
        if (isOn) {
            if (SessionControl.isSessionOpened()) {
                Log.i(TAG, "Session is opened");
                SessionControl.setSessionToken(0);
            }

            Log.i(TAG, "--> Closing socket");
            new SocketCore.AsyncCloseSocket().execute();
            ObsidianModel.getInstance().clearData();
        }
    }

    @Override
    public void socketException(int code) {
        // Views are reset only when a model is known and the code is 2, 3 or 5, and that reset
        // runs on the UI thread. Reconnection with a new session runs for every code; e.g. code 4
        // reconnects without clearing views.
        Log.e(TAG, "Breakage of connection !! Code" + code);
        if (ObsidianModel.getInstance().getModel() != null) {
            if (code == 2 ||
                    code == 3 ||
                    code == 5) {
                runOnUiThread(() -> {
                    try {
                        ObsidianModel.getInstance().clearData();
                        updateViewElements();
                    } catch (WindowManager.BadTokenException | IllegalStateException e) {
                        e.printStackTrace();
                    }
                });
            }
        }
        SocketCore.reconnectWithNewSession(this);
    }

    @Override
    public void allSettingsAlreadyRead() {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            collPhone.setCollPhone();
        }

        if (requestCode == 3 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            transferFile.startTransfer();
        }

        if (requestCode == 200 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Log.d(TAG, "SSIDXXXXXXXXXXXX " + NetworkUtil.getCurrentSsid(this));
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Passes the tapped list position unchanged to selectItem().
     */
    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        /* Called when a item is selected in Drawer ListView */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            selectItem(position);
        }
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

}
