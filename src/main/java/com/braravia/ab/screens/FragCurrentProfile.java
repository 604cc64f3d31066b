/*
 * Shows the active ballistic profile read from the connected device, lets the user edit each
 * field, and writes changes back to the device. onCreateView binds the views, gives each field its
 * own click handler and ends by calling readCurrentProfile, whose socket reply fills the value
 * views and, through Ballistic, picks metric or U.S. display units. Edits go through
 * showInputDialog or selectSingleValueList, which show their dialog only after a status request
 * comes back with the SD card status id. Applying an edit writes the view, clamps it in
 * checkLimits, then sends either the name alone or all numeric fields joined by underscores and
 * converted back to metric. The value TextViews are the shared state: each full profile message is
 * built by parsing them, so they must be set and clamped before it is assembled.
 */
package com.braravia.ab.screens;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.braravia.ab.ballistic.Ballistic;
import com.braravia.ab.profiles.Profile;
import com.braravia.amba.core.MessageID;
import com.braravia.amba.core.SessionControl;
import com.braravia.amba.core.SocketCore;
import com.braravia.amba.network.DeviceNetwork;
import com.braravia.amba.network.ObsidianModel;
import com.braravia.obsidian4K.R;
import com.garletra.utils.ALog;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Arrays;
import java.util.Locale;

public class FragCurrentProfile extends ParentFragment {

    /**
     * Log tag shared by the ALog and android Log calls in this class.
     */
    private final String TAG = ".CurrentProfile";

    /**
     * Static, so the last parsed profile is shared by every instance of this class and outlives a
     * single view; it is replaced on each read reply.
     */
    private static Profile currentProfile;
    /**
     * Null until the first read reply arrives. Until then, paths that call getMetricUnits throw
     * NullPointerException, and the surrounding catch blocks here swallow it.
     */
    private Ballistic ballistic;

    /**
     * Name shown in the header and passed on to the zero setup screen; replaced when the user
     * applies a rename.
     */
    private String profileName;
    /**
     * Profile index taken from the arguments, 0 when the key is missing. It is the first token of
     * every full profile message.
     */
    private int activeProfile;

    /**
     * Field labels; their text is reused as the title of the matching edit dialog.
     */
    private TextView profileEditNameTitle;
    private TextView profileDragFunctionTitle;
    private TextView profileBalCoefTitle;
    private TextView profileBulletWeightTitle;
    private TextView profileInitVelocityTitle;
    private TextView profileZeroRangeTitle;
    private TextView profileSightHeightTitle;

    /**
     * Current field values as display text in the active unit system. Full profile messages parse
     * these views, so they must hold text that Double.parseDouble accepts.
     */
    private TextView profileEditNameValue;
    private TextView profileDragFunctionValue;
    private TextView profileBalCoefValue;
    private TextView profileBulletWeightValue;
    private TextView profileInitVelocityValue;
    private TextView profileZeroRangeValue;
    private TextView profileSightHeightValue;

    /**
     * Unit labels, filled in only once the read reply says which unit system applies.
     */
    private TextView profileBulletWeightUnits;
    private TextView profileInitVelocityUnits;
    private TextView profileZeroRangeUnits;
    private TextView profileSightHeightUnits;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_layout_current_profile, container, false);

        // Binding and listener setup run only while an activity is attached; otherwise the
        // inflated layout is returned with no handlers.
        if (getActivity() != null) {
            ALog.i(TAG, "saved1 instance: " +
                    ((savedInstanceState == null) ? "is null" : " not null"));

            // Get the arguments to populate the fragment
            if (getArguments() != null) {
                // With no index in the arguments, profile 0 is used.
                activeProfile = getArguments().getInt(AppConfig.EXTRA_PROFILE_INDEX_KEY, 0);

                // A name left by redirectFragment wins over the argument, so returning from zero
                // setup shows the name as it was at navigation time, even after a rename that the
                // arguments never saw.
                if(AppConfig.justRenamedProfile != null) {
                    profileName = AppConfig.justRenamedProfile;
                } else {
                    profileName = getArguments().getString(AppConfig.EXTRA_PROFILE_NAME_KEY);
                }

            }

            Button zeroReticleButton = view.findViewById(R.id.profileZeroReticleButton);
            profileEditNameTitle = view.findViewById(R.id.profileProfileNameText);
            profileDragFunctionTitle = view.findViewById(R.id.profileDrafFunctionText);
            profileBalCoefTitle = view.findViewById(R.id.profileBalCoefText);
            profileBulletWeightTitle = view.findViewById(R.id.profileBulletWeightText);
            profileInitVelocityTitle = view.findViewById(R.id.profileInitVelocityText);
            profileZeroRangeTitle = view.findViewById(R.id.profileZeroRangeText);
            profileSightHeightTitle = view.findViewById(R.id.profileSightHeightText);

            profileEditNameValue = view.findViewById(R.id.currentProfileNameValue);
            profileDragFunctionValue = view.findViewById(R.id.currentProfileDrugFunctionValue);
            profileBalCoefValue = view.findViewById(R.id.currentProfileBalCoefficientValue);
            profileBulletWeightValue = view.findViewById(R.id.currentProfileBulletWeightValue);
            profileInitVelocityValue = view.findViewById(R.id.currentProfileInitVelocityValue);
            profileZeroRangeValue = view.findViewById(R.id.currentProfileZeroRangeValue);
            profileSightHeightValue = view.findViewById(R.id.currentProfileSightHeightValue);

            profileBulletWeightUnits = view.findViewById(R.id.profileBulletWeightUnits);
            profileInitVelocityUnits = view.findViewById(R.id.profileInitVelocityUnits);
            profileZeroRangeUnits = view.findViewById(R.id.profileZeroRangeUnits);
            profileSightHeightUnits = view.findViewById(R.id.profileSightHeightUnits);

            LinearLayout renameButton = view.findViewById(R.id.currentProfileRenameButton);
            LinearLayout dragFunctionButton = view.findViewById(R.id.currentProfileDragFunctionButton);
            LinearLayout balCoefButton = view.findViewById(R.id.currentProfileBalCoefButton);
            LinearLayout bulletWeightButton = view.findViewById(R.id.currentProfileBulletWeightButton);
            LinearLayout initVelocityButton = view.findViewById(R.id.currentProfileInitVelocityButton);
            LinearLayout zeroRangeButton = view.findViewById(R.id.currentProfileZeroRangeButton);
            LinearLayout sightHeightButton = view.findViewById(R.id.currentProfileSightHeightButton);

            // The streaming check comes before any network round trip: while streaming, only a
            // toast is shown and redirectFragment is not called.
            zeroReticleButton.setOnClickListener(v -> {
                if(AppConfig.isStreamingEnable) {
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.streaming_not_supported), Toast.LENGTH_LONG)
                                .show();
                    }
                } else {
                    if (getActivity() != null) {
                        try {
                            redirectFragment();
                        } catch (Exception e) {
                            Log.e(TAG, "Some reason an empty arg");
                            e.printStackTrace();
                        }
                    }
                }
            });

            // The name dialog passes false to get free text limited to the allowed characters;
            // every other field below passes true for decimal input.
            renameButton.setOnClickListener((View view1) -> showInputDialog(profileEditNameTitle.getText().toString(), profileEditNameValue.getId(), false));

            dragFunctionButton.setOnClickListener(v -> {
                if (getActivity() != null) {
                    String[] dragFunctionItems = getActivity().getResources().getStringArray(R.array.profileDragFunctionItems);
                    // indexOf returns -1 when the shown text matches no item, for example before
                    // the read reply or when the view shows the wrong-value string; -1 leaves the
                    // list with no item checked.
                    int checkedFunction = Arrays.asList(dragFunctionItems).indexOf(profileDragFunctionValue.getText().toString()); // Index of the currently selected value in dragFunctionItems
                    selectSingleValueList(dragFunctionItems, profileDragFunctionTitle.getText().toString(), checkedFunction);
                }
            });

            balCoefButton.setOnClickListener(v -> showInputDialog(profileBalCoefTitle.getText().toString(), profileBalCoefValue.getId(), true));

            bulletWeightButton.setOnClickListener(v -> showInputDialog(profileBulletWeightTitle.getText().toString(), profileBulletWeightValue.getId(), true));

            initVelocityButton.setOnClickListener(v -> showInputDialog(profileInitVelocityTitle.getText().toString(), profileInitVelocityValue.getId(), true));

            zeroRangeButton.setOnClickListener(v -> showInputDialog(profileZeroRangeTitle.getText().toString(), profileZeroRangeValue.getId(), true));

            sightHeightButton.setOnClickListener(v -> showInputDialog(profileSightHeightTitle.getText().toString(), profileSightHeightValue.getId(), true));

            // The name appears at once; the other values keep their layout text until the read
            // reply fills them.
            profileEditNameValue.setText(profileName);
            // Called after all listeners are set; the values arrive asynchronously in the reply
            // handler.
            readCurrentProfile();

            // Unlock the screen orientation
            unlockScreenOrientation();
        }

        return view;
    }

    /**
     * Open the reticle zero setup fragment if the device answers the status request
     */
    private void redirectFragment(){
        // When not connected, nothing happens: there is no toast and no navigation.
        boolean isConnected = ObsidianModel.getInstance().toWiFiConnected();
        Log.w(TAG, "-- readProfiles_connected:"+isConnected);
        if(isConnected && getActivity() != null) {
            try {
                // Sends the status request; onPostExecute receives the device reply as a string.
                new SocketCore.DeviceNetworkSocketTask(getActivity()) {
                    @Override
                    protected void onPostExecute(String reply) {
                        try {
                            // The fragment can be detached by the time the reply arrives, so
                            // getActivity is checked again here.
                            if (getActivity() != null) {
                                // Only a reply with the SD card status id counts as the device being
                                // reachable. Any other reply shows the disconnect toast.
                                if (DeviceNetwork.getMsgId(reply) == MessageID.AMBA_STATUS_SD_CARD) {
                                    Fragment fragmentReticleZeroSetup = new FragReticleZeroSetup();
                                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();

                                    Bundle bundle = new Bundle();
                                    // The name goes both into the bundle and into
                                    // AppConfig.justRenamedProfile, which onCreateView prefers
                                    // when this screen is rebuilt.
                                    bundle.putString(AppConfig.EXTRA_PROFILE_NAME_KEY, profileName);
                                    AppConfig.justRenamedProfile = profileName;
                                    fragmentReticleZeroSetup.setArguments(bundle);

                                    // replace plus addToBackStack means Back pops the zero setup
                                    // screen and recreates this view, which reads the profile
                                    // again; the tag lets other code find the zero setup fragment.
                                    fragmentManager.beginTransaction()
                                            .replace(R.id.workflow_content_frame, fragmentReticleZeroSetup, AppConfig.EXTRA_FRAG_ZERO_SETUP_VALUE)
                                            .addToBackStack(null)
                                            .commit();
                                } else {
                                    toastError(getActivity());
                                }
                            }
                        } catch (IllegalStateException ex) {
                            // commit throws IllegalStateException once the activity has saved its
                            // state, so a late reply is logged instead of crashing.
                            ex.printStackTrace();
                        }
                    }
                }.execute(MessageID.AMBA_STATUS_SD_CARD);
            } catch (NullPointerException | IllegalArgumentException | IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Get current profile value by id
     * @param viewId id of the value view
     * @return text of the value view with that id, or null
     */
    private String getCurrentProfileValueById(int viewId) {
        // Matches by resource id. The drag function view has no branch and gets null, because it
        // is edited through the single-choice list, not a text dialog.
        if (profileEditNameValue.getId() == viewId) {
            return profileEditNameValue.getText().toString();
        } else if (profileBalCoefValue.getId() == viewId) {
            return profileBalCoefValue.getText().toString();
        } else if (profileBulletWeightValue.getId() == viewId) {
                return profileBulletWeightValue.getText().toString();
        } else if (profileInitVelocityValue.getId() == viewId) {
                return profileInitVelocityValue.getText().toString();
        } else if (profileZeroRangeValue.getId() == viewId) {
                return profileZeroRangeValue.getText().toString();
        } else if (profileSightHeightValue.getId() == viewId) {
                return profileSightHeightValue.getText().toString();
        } else {
            return null;
        }
    }

    /**
     * Set current profile value by id
     * @param viewId id of the value view
     * @param inputValue text to set
     */
    private void setCurrentProfileValueById(int viewId, String inputValue) {
        // If parsing fails, the view keeps its previous text and a toast reports the wrong value;
        // checkLimits then checks that old text.
        try {
            if (profileEditNameValue.getId() == viewId) {
                profileEditNameValue.setText(inputValue);
            }

            if (profileBalCoefValue.getId() == viewId) {
                // The ballistic coefficient keeps up to three decimals; the other numeric fields
                // are shown with one.
                profileBalCoefValue.setText(formatBalCoef(Double.parseDouble(inputValue)));
            }

            if (profileBulletWeightValue.getId() == viewId) {
                profileBulletWeightValue.setText(formatValue(Double.parseDouble(inputValue)));
            }

            if (profileInitVelocityValue.getId() == viewId) {
                profileInitVelocityValue.setText(formatValue(Double.parseDouble(inputValue)));
            }

            if (profileZeroRangeValue.getId() == viewId) {
                profileZeroRangeValue.setText(formatValue(Double.parseDouble(inputValue)));
            }

            if (profileSightHeightValue.getId() == viewId) {
                profileSightHeightValue.setText(formatValue(Double.parseDouble(inputValue)));
            }

        } catch(NumberFormatException ex) {
            ex.printStackTrace();
            if (getActivity() != null) {
                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.profileWrongValue), Toast.LENGTH_LONG)
                        .show();
            }
        }
    }

    /**
     * Clamps the value in the view with the given id to its allowed range. U.S. input is first
     * converted to metric, so all limits are metric. It runs right after
     * setCurrentProfileValueById, on the text that method left. Out-of-range values are replaced
     * by the bound, with a toast naming the field and the bound; text that cannot be parsed falls
     * back to the lower bound. The name id matches no branch and passes unchanged.
     */
    private void checkLimits(int viewId) {

        // Check of reference (Bal. Coef.)
        if (viewId == profileBalCoefValue.getId()) {
            Log.i(TAG, "checkLimits of BAL.COEF ");

            try {
                // Allowed range is 0.01 to 1.1. Example: 1.5 becomes "1.1"; the second check then
                // parses 1.1, which is not below 0.01, so only one toast is shown.
                if (Double.parseDouble(profileBalCoefValue.getText().toString()) > 1.1) {
                    profileBalCoefValue.setText(formatBalCoef(1.1));
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.profileBalCoef) + " > " + 1.1 + getActivity().getResources().getString(R.string.wrongValueSetTo) + " " + 1.1, Toast.LENGTH_LONG).show();
                    }
                }
                if (Double.parseDouble(profileBalCoefValue.getText().toString()) < 0.01 ) {
                    profileBalCoefValue.setText(formatBalCoef(0.01));
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.profileBalCoef) + " < " + 0.01 + getActivity().getResources().getString(R.string.wrongValueSetTo) + " " + 0.01, Toast.LENGTH_LONG).show();
                    }
                }
            } catch (NumberFormatException | NullPointerException e) {
                e.printStackTrace();
                // Empty or unparsable text resets the coefficient to the 0.01 floor.
                String minBallCoef = formatBalCoef(0.01);
                profileBalCoefValue.setText(minBallCoef);
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.profileBalCoefLimitError), Toast.LENGTH_LONG).show();
                }
            }
        }

        // Check bullet weight
        if (viewId == profileBulletWeightValue.getId()) {
            Log.i(TAG, "checkLimits of BULLET WEIGHT ");

            try {
                // Allowed range is 10 to 999 with no unit conversion; for example, 1200 becomes
                // "999.0" and 5 becomes "10.0".
                if (Double.parseDouble(profileBulletWeightValue.getText().toString()) > 999) {
                    String bulletWeight = Integer.toString(999);
                    profileBulletWeightValue.setText(formatValue(Double.parseDouble(bulletWeight)));
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.profileBulletWeight) + " > " + formatValue(Double.parseDouble(bulletWeight)) + getActivity().getResources().getString(R.string.wrongValueSetTo) + " " + formatValue(Double.parseDouble(bulletWeight)), Toast.LENGTH_LONG).show();
                    }
                }
                if (Double.parseDouble(profileBulletWeightValue.getText().toString()) < 10) {
                    String bulletWeight = Integer.toString(10);
                    profileBulletWeightValue.setText(formatValue(Double.parseDouble(bulletWeight)));
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.profileBulletWeight) + " < " + formatValue(Double.parseDouble(bulletWeight)) + getActivity().getResources().getString(R.string.wrongValueSetTo) + " " + formatValue(Double.parseDouble(bulletWeight)), Toast.LENGTH_LONG).show();
                    }
                }
            } catch (NumberFormatException | NullPointerException e) {
                e.printStackTrace();
                String minBulletWeight = Integer.toString(10);
                profileBulletWeightValue.setText(formatValue(Double.parseDouble(minBulletWeight)));
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.profileBulletWeightLimitError), Toast.LENGTH_LONG).show();
                }
            }
        }

        // Check velocity limits (m_per_s to m_per_s)
        if (viewId == profileInitVelocityValue.getId()) {
            Log.i(TAG, "checkLimits of INIT VELOCITY ");

            try {
                double mv;
                // In U.S. mode the view holds feet per second, which is converted to m/s before
                // the limits are checked.
                if (ballistic.getMetricUnits()) { // metric
                    mv = Double.parseDouble(profileInitVelocityValue.getText().toString());
                } else { // U.S.
                    mv = ft_per_s_To_m_per_s(Double.parseDouble(profileInitVelocityValue.getText().toString()));
                }

                // Allowed range is 100 to 3000 m/s. In U.S. mode the upper bound is shown as 3000
                // / 0.3048 = 9842.519…, rounded to 9842.52 and formatted "9842.5"; the lower bound
                // 100 becomes 328.08, shown "328.1".
                if(mv > 3000) {
                    String value;
                    if (ballistic.getMetricUnits()) { // metric
                        value = formatValue(3000);
                    } else { // U.S.
                        value = formatValue(m_per_s_To_ft_per_s(3000));
                    }

                    profileInitVelocityValue.setText(value);
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.profileInitVelocity) + " > " + value + getActivity().getResources().getString(R.string.wrongValueSetTo) + " " + value, Toast.LENGTH_LONG).show();
                    }
                }

                if (mv < 100) {
                    String value;
                    if (ballistic.getMetricUnits()) { // metric
                        value = formatValue(100);
                    } else { // U.S.
                        value = formatValue(m_per_s_To_ft_per_s(100));
                    }

                    profileInitVelocityValue.setText(value);
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.profileInitVelocity) + " < " + value + getActivity().getResources().getString(R.string.wrongValueSetTo) + " " + value, Toast.LENGTH_LONG).show();
                    }
                }
            } catch (NumberFormatException | NullPointerException e) {
                e.printStackTrace();
                // Nested try because the fallback also calls getMetricUnits, which throws if
                // ballistic has not been set by a read reply.
                try {
                    String minVelocity;
                    if (ballistic.getMetricUnits()) { // metric
                        minVelocity = formatValue(100);
                    } else { // U.S.
                        minVelocity = formatValue(m_per_s_To_ft_per_s(100));
                    }
                    profileInitVelocityValue.setText(minVelocity);
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.profileMuzzleVelocityLimitError), Toast.LENGTH_LONG).show();
                    }
                } catch (NullPointerException err) {
                    err.printStackTrace();
                }
            }
        }

        //check zeroing range (m to m)
        if (viewId == profileZeroRangeValue.getId()) {
            Log.i(TAG, "checkLimits of ZERO RANGE ");

            try {
                double zeroingRange;
                if (ballistic.getMetricUnits()) { // metric
                    zeroingRange = Double.parseDouble(profileZeroRangeValue.getText().toString());
                } else { // U.S.
                    // In U.S. mode the view holds yards, which are converted to metres.
                    zeroingRange = yd_To_m(Double.parseDouble(profileZeroRangeValue.getText().toString()));
                }

                // The upper limit is 999 m. In U.S. mode it is shown as 999 × 1.0936 = 1092.5064,
                // rounded to 1092.51 and formatted "1092.5" yards.
                if (zeroingRange > 999) {
                    String value;
                    if (ballistic.getMetricUnits()) { // metric
                        value = formatValue(999);
                    } else { // U.S.
                        value = formatValue(m_To_yd(999));
                    }

                    profileZeroRangeValue.setText(value);
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.profileZeroRangeLimitError) + " > " + value + getActivity().getResources().getString(R.string.wrongValueSetTo) + " " + value, Toast.LENGTH_LONG).show();
                    }
                }

                // Anything below 0.001, negatives included, becomes "0.0"; zero needs no unit
                // conversion, so both systems use the same text.
                if (zeroingRange < 0.001) {
                    String value = formatValue(0);
                    profileZeroRangeValue.setText(value);
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.profileZeroRangeLimitError) + " < " + value + getActivity().getResources().getString(R.string.wrongValueSetTo) + " " + value, Toast.LENGTH_LONG).show();
                    }
                }
            } catch (NumberFormatException | NullPointerException e) {
                e.printStackTrace();
                String value = formatValue(0);
                profileZeroRangeValue.setText(value);
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.profileZeroRangeLimitError), Toast.LENGTH_LONG).show();
                }
            }
        }

        //check sight height (mm to mm)
        if (viewId == profileSightHeightValue.getId()) {
            Log.i(TAG, "checkLimits of sight height ");

            try {
                double sightHeight;
                if (ballistic.getMetricUnits()) { // metric
                    sightHeight = Double.parseDouble(profileSightHeightValue.getText().toString());
                } else { // U.S.
                    // In U.S. mode the view holds inches, which are converted to millimetres.
                    sightHeight = inch_To_mm(Double.parseDouble(profileSightHeightValue.getText().toString()));
                }

                // The upper limit is 99.9 mm. In U.S. mode it is shown as 99.9 × 0.03937 = 3.933…,
                // rounded to 3.93 and formatted "3.9" inches.
                if (sightHeight  > 99.9) {
                    String value;
                    if (ballistic.getMetricUnits()) { // metric
                        value = formatValue(99.9);
                    } else { // U.S.
                        value = formatValue(mm_To_inch(99.9));
                    }

                    profileSightHeightValue.setText(value);
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.profileSightHeight) + " > " + value + getActivity().getResources().getString(R.string.wrongValueSetTo) + " " + value, Toast.LENGTH_LONG).show();
                    }
                }

                // As with zero range, values below 0.001 reset to "0.0" in either system.
                if (sightHeight < 0.001) {
                    String value = formatValue(0);

                    profileSightHeightValue.setText(formatValue(0));
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.profileSightHeight) + " < " + value + getActivity().getResources().getString(R.string.wrongValueSetTo) + " " + value, Toast.LENGTH_LONG).show();
                    }
                }
            } catch (NumberFormatException | NullPointerException e) {
                e.printStackTrace();
                String value = formatValue(0);
                profileSightHeightValue.setText(value);
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.profileSightHeightLimitError), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Builds the edit dialog for one field, but shows it only after the device answers the status
     * request with its own id. Without a connection, the dialog is created and never shown.
     */
    private void showInputDialog(String title, int valueViewId, boolean onlyDigitsInInput) {
        if (getActivity() != null) {
            try {
                // Connection state is read once here; the dialog is built either way, but the
                // status request below runs only when this is true.
                boolean isConnected = ObsidianModel.getInstance().toWiFiConnected();

                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
                AlertDialog inputDialog = dialogBuilder.create();
                inputDialog.setTitle(title);

                EditText input = new EditText(getActivity());

                // Turns off long press, which on an EditText opens text selection and the paste
                // menu, so pasted text cannot get past the key listener.
                input.setLongClickable(false);

                // Strict input and filter in
                if (onlyDigitsInInput) {
                    // Decimal numeric keyboard, with length capped at AppConfig.VALUE_LENGTH_MAX
                    // characters.
                    input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                    input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(AppConfig.VALUE_LENGTH_MAX) });
                } else {
                    input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(AppConfig.NAME_LENGTH_MAX) });
                    // The key listener limits typed characters to AppConfig.PROFILE_NAME_DIGITS.
                    // setRawInputType is used after it because it picks the keyboard without
                    // replacing the listener, which setInputType would do.
                    input.setKeyListener(DigitsKeyListener.getInstance(AppConfig.PROFILE_NAME_DIGITS));
                    input.setRawInputType(InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
                }

                // Seeds the field with the view's current text and puts the cursor at its end.
                input.setText(getCurrentProfileValueById(valueViewId));
                input.setSelection(input.getText().length());
                input.setTextColor(getActivity().getResources().getColor(R.color.custom_dialog_text_color));
                inputDialog.setView(input);

                inputDialog.setButton(AlertDialog.BUTTON_POSITIVE, getActivity().getResources().getString(R.string.custom_message_apply_button_text), (dialog, which) -> {
                    Editable valueText = input.getText();
                    String[] dragFunctionItems = getActivity().getResources().getStringArray(R.array.profileDragFunctionItems);
                    // Recomputed at apply time from the drag function view, so a list choice made
                    // after the dialog was built is still sent.
                    int checkedFunction = Arrays.asList(dragFunctionItems).indexOf(profileDragFunctionValue.getText().toString()); // Index of the currently selected value in dragFunctionItems

                    // Order matters: write the view, clamp it, then build the message from the
                    // views, so the device receives the clamped text, not the raw input.
                    setCurrentProfileValueById(valueViewId, valueText.toString());
                    checkLimits(valueViewId);

                    // Send new value of due field to device
                    if (valueViewId == profileEditNameValue.getId()) {
                        // Name edit
                        profileName = valueText.toString();

                        try {
                            // A rename sends only the new name text; the numeric fields are not
                            // resent.
                            new SocketCore.AmbaSocketTask(DeviceNetwork.IP_HOST, DeviceNetwork.IP_PORT)
                                    .setArgument(valueText.toString())
                                    .execute(MessageID.AMBA_SET_PROFILE_NAME);
                        } catch (NullPointerException | IllegalArgumentException | IllegalStateException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Other all parameters
                        try {
                            // Argument layout is index_drag_coef_weight_velocity_height_range, so
                            // sight height comes before zero range, unlike the screen order.
                            // Metric example: "0_1_0.452_150.0_850.0_38.1_100.0". U.S. values are
                            // converted to metric first: 2788.7 ft/s × 0.3048 = 849.996, sent as
                            // "850.0". The drag token is the 1-based list position, so an
                            // unmatched view (-1) yields 0.
                            new SocketCore.AmbaSocketTask(DeviceNetwork.IP_HOST, DeviceNetwork.IP_PORT)
                                    .setArgument(activeProfile
                                            + "_"
                                            + (checkedFunction + 1)
                                            + "_"
                                            + formatBalCoef(Double.parseDouble(profileBalCoefValue.getText().toString()))
                                            + "_"
                                            + formatValue(Double.parseDouble(profileBulletWeightValue.getText().toString()))
                                            + "_"
                                            + ((ballistic.getMetricUnits())  // mv
                                            ? formatValue(Double.parseDouble(profileInitVelocityValue.getText().toString()))
                                                    : formatValue(ft_per_s_To_m_per_s(Double.parseDouble(profileInitVelocityValue.getText().toString()))))
                                            + "_"
                                            + ((ballistic.getMetricUnits())  // height
                                            ? formatValue(Double.parseDouble(profileSightHeightValue.getText().toString()))
                                                    : formatValue(inch_To_mm(Double.parseDouble(profileSightHeightValue.getText().toString()))))
                                            + "_"
                                            + ((ballistic.getMetricUnits()) // range
                                            ? formatValue(Double.parseDouble(profileZeroRangeValue.getText().toString()))
                                                    : formatValue(yd_To_m(Double.parseDouble(profileZeroRangeValue.getText().toString())))))
                                    .execute(MessageID.AMBA_SET_PROFILE);
                        } catch (NullPointerException | IllegalArgumentException | IllegalStateException e) {
                            e.printStackTrace();
                        }
                    }
                });

                // The cancel button only closes the dialog; no view is changed and nothing is
                // sent.
                inputDialog.setButton(AlertDialog.BUTTON_NEGATIVE, requireActivity().getResources().getString(R.string.custom_message_cancel_button_text), (dialog, which) -> {});

                if(isConnected) {
                    try {
                        new SocketCore.DeviceNetworkSocketTask(getActivity()) {
                            @Override
                            protected void onPostExecute(String reply) {
                                // The dialog is shown only when the reply carries the SD card
                                // status id; any other reply dismisses it and shows the disconnect
                                // toast.
                                if (DeviceNetwork.getMsgId(reply) == MessageID.AMBA_STATUS_SD_CARD) {
                                    inputDialog.show();
                                } else {
                                    inputDialog.dismiss();
                                    toastError(getActivity());
                                }
                            }
                        }.execute(MessageID.AMBA_STATUS_SD_CARD);
                    } catch (NullPointerException | IllegalArgumentException | IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            } catch (NullPointerException | IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Single-choice list for the drag function. Choosing an item updates the view, sends the full
     * profile, then closes the list. The list is shown only after a status reply.
     */
    private void selectSingleValueList (CharSequence [] list, String title, int checkedItem) {
        if (getActivity() != null) {
            try {
                // Captured once, before the list opens; the click handler sends only if this was
                // true then.
                boolean isConnected = ObsidianModel.getInstance().toWiFiConnected();

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(title);
                // checkedItem pre-selects the current drag function, or none when it is -1.
                builder.setSingleChoiceItems(list, checkedItem, (d, i) -> {
                    // Write value selected from list to UI
                    profileDragFunctionValue.setText(list[i]);

                    // Send new value of due field to device
                    int selectedDragFunctionItem = i + 1;

                    if(isConnected) {
                        try {
                            // Same message layout as the apply button in showInputDialog, but the
                            // drag token comes from the clicked position instead of a lookup of
                            // the view text.
                            new SocketCore.AmbaSocketTask(DeviceNetwork.IP_HOST, DeviceNetwork.IP_PORT)
                                    .setArgument(activeProfile
                                            + "_"
                                            + (selectedDragFunctionItem)
                                            + "_"
                                            + formatBalCoef(Double.parseDouble(profileBalCoefValue.getText().toString()))
                                            + "_"
                                            + formatValue(Double.parseDouble(profileBulletWeightValue.getText().toString()))
                                            + "_"
                                            + ((ballistic.getMetricUnits())  // mv
                                            ? formatValue(Double.parseDouble(profileInitVelocityValue.getText().toString()))
                                                    : formatValue(ft_per_s_To_m_per_s(Double.parseDouble(profileInitVelocityValue.getText().toString()))))
                                            + "_"
                                            + ((ballistic.getMetricUnits())  // height
                                            ? formatValue(Double.parseDouble(profileSightHeightValue.getText().toString()))
                                                    : formatValue(inch_To_mm(Double.parseDouble(profileSightHeightValue.getText().toString()))))
                                            + "_"
                                            + ((ballistic.getMetricUnits()) // range
                                            ? formatValue(Double.parseDouble(profileZeroRangeValue.getText().toString()))
                                                    : formatValue(yd_To_m(Double.parseDouble(profileZeroRangeValue.getText().toString())))))
                                    .execute(MessageID.AMBA_SET_PROFILE);
                        } catch (NullPointerException | IllegalArgumentException | IllegalStateException e) {
                            e.printStackTrace();
                        }
                    }

                    // Closing on selection is the only way out of this list: it has no buttons,
                    // and setCancelable(false) ignores Back and outside touches.
                    d.dismiss();
                }).setCancelable(false);

                if(isConnected) {
                    try {
                        new SocketCore.DeviceNetworkSocketTask(getActivity()) {
                            @Override
                            protected void onPostExecute(String reply) {
                                // The dialog is created from the builder only once the status
                                // reply arrives, and shown just for a matching reply.
                                AlertDialog alertDialogSelectList = builder.create();
                                alertDialogSelectList.dismiss();

                                if (DeviceNetwork.getMsgId(reply) == MessageID.AMBA_STATUS_SD_CARD) {
                                    alertDialogSelectList.show();
                                } else {
                                    alertDialogSelectList.dismiss();
                                    toastError(getActivity());
                                }
                            }
                        }.execute(MessageID.AMBA_STATUS_SD_CARD);
                    } catch (NullPointerException | IllegalArgumentException | IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            } catch (NullPointerException | IllegalArgumentException | IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens the device socket, starts a session, then requests all settings for the current
     * profile. The reply fills every value and unit view. Values from the device are treated as
     * metric and converted for display when U.S. units are active.
     */
    private void readCurrentProfile() {
        boolean isConnected = ObsidianModel.getInstance().toWiFiConnected();
        Log.w(TAG, "-- readsettings_connected:"+isConnected);
        if(isConnected) {
            new SocketCore.AsyncOpenSocket(getActivity()).execute();
            new SessionControl.AsyncStartSession(getActivity()).execute();

            try {
                new SocketCore.AmbaSocketTask(DeviceNetwork.IP_HOST, DeviceNetwork.IP_PORT) {
                    @Override
                    protected void onPostExecute(String reply) {
                        // Profile and Ballistic each parse the same reply string: Profile gives
                        // the field values, Ballistic the unit system.
                        currentProfile = new Profile(reply);
                        currentProfile.readSettings();

                        ballistic = new Ballistic(reply);
                        ballistic.readBallistic();

                        // The static profile and the ballistic field are updated even if the
                        // fragment has detached; only the view updates need an activity.
                        if (getActivity() != null) {
                            String[] dragFunctionArray = getActivity().getResources().getStringArray(R.array.profileDragFunctionItems);
                            Log.e(TAG, "dragF index="+currentProfile.getDragFunction()+", balCoef="+currentProfile.getBallisticCoef());

                            try {
                                // The device value is 1-based, so 1 maps to array index 0.
                                if (currentProfile.getDragFunction() >= 1 && currentProfile.getDragFunction() <= 6) {
                                    // If the string array has fewer entries than the device value
                                    // needs, the IndexOutOfBoundsException is caught and the view
                                    // keeps its old text.
                                    profileDragFunctionValue.setText(dragFunctionArray[currentProfile.getDragFunction() - 1]);
                                } else {
                                    profileDragFunctionValue.setText(getActivity().getResources().getString(R.string.profileWrongValue));
                                }
                            } catch (IndexOutOfBoundsException e) {
                                e.printStackTrace();
                                Log.w(TAG, "profile index out of range");
                            }

                            // The bullet weight label is the same in both systems; the other three
                            // labels depend on getMetricUnits.
                            profileBulletWeightUnits.setText(getActivity().getResources().getString(R.string.profileBulletWeightUnitsSize));
                            profileInitVelocityUnits.setText(ballistic.getMetricUnits() ? getActivity().getResources().getString(R.string.profileInitVelocityUnitsSizeMetric) : getActivity().getResources().getString(R.string.profileInitVelocityUnitsSizeStandard));
                            profileZeroRangeUnits.setText(ballistic.getMetricUnits() ? getActivity().getResources().getString(R.string.profileZeroRangeUnitsSizeMetric) : getActivity().getResources().getString(R.string.profileZeroRangeUnitsSizStandard));
                            profileSightHeightUnits.setText(ballistic.getMetricUnits() ? getActivity().getResources().getString(R.string.profileSightHeightUnitsSizeMetric) : getActivity().getResources().getString(R.string.profileSightHeightUnitsSizeStandard));

                            String readBalCoef = formatBalCoef(currentProfile.getBallisticCoef());
                            String readBalWeight = formatValue(currentProfile.getBulletWeight());

                            profileBalCoefValue.setText(readBalCoef);
                            profileBulletWeightValue.setText(readBalWeight);
                            // U.S. display example: 850 m/s / 0.3048 = 2788.71 ft/s, formatted
                            // "2788.7".
                            profileInitVelocityValue.setText(formatValue(ballistic.getMetricUnits() ? currentProfile.getInitialVelocity() : m_per_s_To_ft_per_s(currentProfile.getInitialVelocity())));
                            profileZeroRangeValue.setText(formatValue(ballistic.getMetricUnits() ? currentProfile.getZeroRange() : m_To_yd(currentProfile.getZeroRange())));
                            profileSightHeightValue.setText(formatValue(ballistic.getMetricUnits() ? currentProfile.getSightHeight() : mm_To_inch(currentProfile.getSightHeight())));
                        }
                    }
                }.setArgument(MessageID.PARAM_CURRENT_PROFILE).execute(MessageID.AMBA_GET_ALL_SETTINGS_MENU);
            } catch (NullPointerException | IllegalArgumentException | IllegalStateException | ArrayIndexOutOfBoundsException e) {
                // Covers failures while creating or starting the read task; errors inside
                // onPostExecute are not caught here.
                e.printStackTrace();
            }
        } else {
            // Without a connection no request is made, and the value views keep their layout text.
            Log.e(TAG, "Unable to read settings: not Obsidian connection");
        }
    }

    /**
     * Converts and rounds to two decimals: 850 / 0.3048 = 2788.7139 → ×100 = 278871.39 → round
     * 278871 → 2788.71.
     */
    private double m_per_s_To_ft_per_s(double velocity) {
        return (Math.round((velocity / 0.3048) * 100.0)) / 100.0;
    }

    /**
     * Inverse of the above, also rounded to two decimals: 2788.7 × 0.3048 = 849.99576 → 850.0, so
     * a metric value survives a display round trip.
     */
    private double ft_per_s_To_m_per_s(double mv) {
        return (Math.round((mv * 0.3048) * 100.0)) / 100.0;
    }

    /**
     * Rounds to two decimals: 38.1 mm × 0.03937 = 1.499997 → 1.5 in.
     */
    private double mm_To_inch (double height) {
        return (Math.round((height * 0.03937) * 100.0)) / 100.0;
    }

    /**
     * Divides by the same 0.03937 factor used above, so the pair stays consistent: 1.5 / 0.03937 =
     * 38.1001 → 38.1 mm.
     */
    private double inch_To_mm (double height) {
        return (Math.round((height / 0.03937) * 100.0)) / 100.0;
    }

    /**
     * Rounds to two decimals: 100 m × 1.0936 = 109.36 yd.
     */
    private double m_To_yd (double range) {
        return (Math.round((range * 1.0936) * 100.0)) / 100.0;
    }

    /**
     * Rounds to two decimals: 109.4 / 1.0936 = 100.0366 → 100.04 m, which formatValue then shows
     * as "100.0".
     */
    private double yd_To_m (double range) {
        return (Math.round((range / 1.0936) * 100.0)) / 100.0;
    }

    /**
     * Format the value with one decimal place after the point and return it as a string
     */
    private String formatValue(double value) {
        // Locale.US forces a '.' decimal separator, so the text parses back with
        // Double.parseDouble whatever the device locale. Example: 2788.71 → "2788.7".
        return String.format(Locale.US,"%.1f", value);
    }

    /**
     * Format the ballistic coefficient with one to three decimal places, so that a device value
     * such as 0.452 or the 0.01 floor is kept; for example, 0.5 stays "0.5"
     */
    private String formatBalCoef(double value) {
        // Pattern 0.0## gives at least one and at most three decimals, rounding half-even: 1.1 →
        // "1.1", 0.01 → "0.01", 0.4526 → "0.453". Locale.US keeps '.' for later parsing.
        return new DecimalFormat("0.0##", DecimalFormatSymbols.getInstance(Locale.US)).format(value);
    }

    /**
     * Show Toast with error text
     * @param activity instance of activity where message was received from
     */
    private void toastError (FragmentActivity activity) {
        // The activity argument may be null after detachment; in that case no toast is shown.
        if (activity != null) {
            Toast.makeText(activity, activity.getResources().getString(R.string.deviceDisconnect), Toast.LENGTH_SHORT)
                    .show();
        }
    }
}
