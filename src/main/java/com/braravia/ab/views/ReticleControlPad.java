/*
 * Turns taps on an on-screen pad into reticle and zoom commands for the connected device. The
 * constructor stores the starting offset and then calls init. Init binds seven buttons to this
 * listener and sizes the movement bounds from the device model. Each click vibrates, and onClick
 * then either updates the locally held x and y and sends them through sendXY, or sends a zoom step
 * through setZoom. Both senders need an open session. Without one they only start a session, so
 * that click's command is not sent, but the local offset keeps its change.
 */
package com.braravia.ab.views;

import android.content.Context;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.braravia.ab.screens.AppConfig;
import com.braravia.amba.core.MessageID;
import com.braravia.amba.core.SessionControl;
import com.braravia.amba.core.SocketCore;
import com.braravia.amba.network.ObsidianModel;
import com.braravia.obsidian4K.R;
import com.garletra.wifi.network.NetworkUtil;

public class ReticleControlPad implements  View.OnClickListener{

    /**
     * Taken from the activity in init; when it is null, clicks simply skip the vibration.
     */
    private Vibrator vibrator;

    private View view;
    private FragmentActivity activity;

    /**
     * Current reticle offset, 0 after a reset. It is changed here before every send, and the
     * device is always told the whole pair, never a delta.
     */
    private int x;
    private int y;
    /**
     * Half of the model's limit by integer division, so presses keep the offset within
     * -x_max..x_max; for example, a limit of 101 gives 50.
     */
    private int x_max;
    private int y_max;


    /**
     * Start values are stored as given, without clamping. A start outside the bounds can still
     * step back toward the range but never further out; for example, x = 60 with x_max 50 can only
     * decrease.
     */
    public ReticleControlPad(FragmentActivity activity, View view, int xStartReticlePosition, int yStartReticlePosition){
        Log.d(NetworkUtil.TAG, "1234");
        this.x =xStartReticlePosition;
        this.y =yStartReticlePosition;
        this.activity= activity;
        this.view = view;
        init();
    }

    private void init(){

        ImageView game_pad_Up = view.findViewById(R.id.game_pad_Up);
        ImageView game_pad_Down = view.findViewById(R.id.game_pad_Down);
        ImageView game_pad_Left = view.findViewById(R.id.game_pad_Left);
        ImageView game_pad_Right = view.findViewById(R.id.game_pad_Right);

        ImageView zoom_in_button = view.findViewById(R.id.zoom_in_button);
        ImageView zoom_out_button = view.findViewById(R.id.zoom_out_button);
        ImageView reset_reticle_button = view.findViewById(R.id.reset_reticle_button);

        vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);


                 // limitPosition is called once per axis. An unknown model or sensor leaves {0,0},
                 // which gives bounds of 0, so arrow presses only resend the unchanged position
                 // while reset and zoom still act.
                 x_max = limitPosition()[0]/2;
                 y_max = limitPosition()[1]/2;

        Log.d("TAG", "x_max ="+x_max);
        Log.d("TAG", "y_max ="+y_max);


        game_pad_Up.setOnClickListener(this);
        game_pad_Down.setOnClickListener(this);
        game_pad_Left.setOnClickListener(this);
        game_pad_Right.setOnClickListener(this);

        zoom_in_button.setOnClickListener(this);
        zoom_out_button.setOnClickListener(this);
        reset_reticle_button.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Feedback fires for every button before its action, including arrow presses that change
        // nothing at a bound.
        if(vibrator!=null){ vibrator.vibrate(AppConfig.VIBRO_TIME); }
        switch (v.getId()) {
            case R.id.game_pad_Up:
                setUp();
                break;
            case R.id.game_pad_Down:
                setDown();
                break;
            case R.id.game_pad_Left:
                setLeft();
                break;
            case R.id.game_pad_Right:
               setRight();
                break;

            case R.id.zoom_in_button:
                // Zoom in sends its step with an explicit plus prefix; zoom out sends the other
                // constant's own decimal text with nothing added.
                setZoom("+"+ AppConfig.ZOOM_IN_STEP);
                break;
            case R.id.zoom_out_button:
                setZoom(String.valueOf(AppConfig.ZOOM_OUT_STEP));
                break;

            case R.id.reset_reticle_button:
                    // Reset ignores both the bounds and the starting position and always returns
                    // to 0,0.
                    x = 0;
                    y = 0;
                    sendXY(x, y);
                break;
        }

    }

    private void setUp() {
               // Trace with y_max 50: the test passes down to y = -49, which becomes -50. At -50
               // it fails, so y stays there, but the position is still resent.
               if( y >= -y_max +1 ){ y--;}
               sendXY(x, y);
    }
    private void setDown() {
                if( y <= y_max -1){ y++;}
                sendXY(x, y);
    }

    private void setLeft() {
        if( x >= -x_max +1 ){ x--;}
        sendXY(x, y);
    }
    private void setRight() {
        if( x <= x_max -1){ x++;}
        sendXY(x, y);
    }


    // Reticle movement limits for the connected device model
    private int[] limitPosition(){

        // The match is on exact, case-sensitive model strings. Both thor entries also depend on
        // the sensor type in the cached settings, and a missing thermal block or any other sensor
        // type keeps {0,0}.
        String model = ObsidianModel.getInstance().getModel();

        // Fallback result. Otherwise the AppConfig array itself is returned, not a copy, and init
        // only reads from it.
        int [] limitPosition = {0,0};

        switch (model) {
            case "thor":
                if(AppConfig.settingsData.getThermalVision() != null) {
                    switch (AppConfig.settingsData.getThermalVision().getSensorType()) {
                        case 640:
                            limitPosition = AppConfig.LIMIT_COORDINAT_X_Y_THOR_640;
                            break;
                        case 384:
                            limitPosition = AppConfig.LIMIT_COORDINAT_X_Y_THOR_384;
                            break;
                        default:
                            break;
                    }
                }
                break;
            case "THOR4":
                if(AppConfig.settingsData.getThermalVision() != null) {
                    switch (AppConfig.settingsData.getThermalVision().getSensorType()) {
                        case 640:
                            limitPosition = AppConfig.LIMIT_COORDINAT_X_Y_THOR4_640;
                            break;
                        case 384:
                            limitPosition = AppConfig.LIMIT_COORDINAT_X_Y_THOR4_384;
                            break;
                        default:
                            break;
                    }
                }
                break;
            case "XSIGHT":
                limitPosition = AppConfig.LIMIT_COORDINAT_X_Y_XSIGHT4K;
                break;
            case "xsight2":
            case "xsight2 BLE":
                limitPosition = AppConfig.LIMIT_COORDINAT_X_Y_XSIGHT2;
                break;
            default:
                break;
        }

        return limitPosition;
    }
    private void sendXY(int x, int y) {

        if (SessionControl.isSessionOpened()) {

            // Exceptions thrown while creating or starting the task are printed and swallowed; the
            // local x and y keep their new values either way.
            try {
                // The argument is the pair joined by an underscore; for example, x = -3 and y = 5
                // give "-3_5".
                new SocketCore.DeviceNetworkSocketTask(activity)
                        .setArgument(x+"_"+y)
                        .execute(MessageID.AMBA_SET_RETICLE_XY);

            } catch (NullPointerException | IllegalStateException | IllegalArgumentException e) {
                e.printStackTrace();
            }

        } else {
            // No coordinates are queued here. The next press after the session opens sends the
            // current pair and so catches up.
            try {
                new SessionControl.AsyncStartSession(activity).execute();
            } catch (NullPointerException | IllegalStateException | IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same session rule as sendXY: the zoom value is lost if no session is open.
     */
    private void setZoom(String zoomValue) {

        if (SessionControl.isSessionOpened()) {

            try {
                // The override only defers to the base handling, so the reply is processed as for
                // a plain socket task.
                new SocketCore.DeviceNetworkSocketTask(activity) {
                    @Override
                    protected void onPostExecute(String response) {
                        super.onPostExecute(response);
                    }
                }.setArgument(zoomValue)
                        .execute(MessageID.AMBA_SETTINGS_ZOOM_POSITION_CHANGE);

            } catch (NullPointerException | IllegalStateException | IllegalArgumentException e) {
                e.printStackTrace();
            }

        } else {
            try {
                new SessionControl.AsyncStartSession(activity).execute();
            } catch (NullPointerException | IllegalStateException | IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

}
