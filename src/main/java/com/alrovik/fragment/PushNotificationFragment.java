/*
 * Shows seven notification events, each with a push, SMS and email checkbox, plus one master
 * switch per channel. It sends the choices to the server as seven strings from "0" to "7". Each
 * string is a bitmask with push worth 1, SMS worth 2 and email worth 4. updateViews decodes the
 * stored user's values into the checkboxes, and the listeners keep each channel's master switch in
 * step with its seven boxes. On update, getSettingsValues encodes the boxes back into the seven
 * string fields, and updateSettings posts them. On success the returned values are copied into the
 * stored user details and the host activity is closed.
 */
package com.alrovik.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;

import androidx.appcompat.widget.SwitchCompat;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.google.gson.Gson;
import com.alrovik.R;
import com.alrovik.base.BaseFragment;
import com.alrovik.common.CommonFunctions;
import com.alrovik.models.UserDetails;
import com.alrovik.network.ApiEndPoints;
import com.alrovik.utils.ToastUtils;

import org.json.JSONObject;

/**
 * Each row index is one event, used the same way for all three channels: 1 order placed, 2
 * accepted, 3 rejected, 4 delivered, 5 table booked, 6 reservation, 7 important update.
 */
public class PushNotificationFragment extends BaseFragment {

    /**
     * Read once, when the instance is created. The checkboxes start from this copy, and after a
     * successful update the same object is changed and saved back.
     */
    private UserDetails loggedInUser = myApp.getMyPreferences().getLoggedInUserDetails();
    /**
     * Set by a checkbox listener just before it flips its channel's master switch. The switch
     * listener then knows the flip came from a box and does not clear the other boxes. Each switch
     * listener resets its own flag at its end.
     */
    private boolean pushManual = false, smsManual = false, emailManual = false;

    /**
     * Factory with no arguments. Each call returns a new instance, which reads the stored user
     * details afresh.
     */
    public static PushNotificationFragment getInstance() {
        return new PushNotificationFragment();
    }

    /**
     * Inflates the layout without attaching it, because the fragment manager adds the returned
     * view to the container itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_push_notification, container, false);
    }

    /**
     * setListner runs before updateViews on purpose. The initial setChecked calls then go through
     * the checkbox listeners, so a channel whose seven boxes all load as checked also gets its
     * master switch turned on. Both methods use the views bound in initViews, so those must
     * already be found at this point.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setListner();
        updateViews();
    }

    /**
     * Binds every checkbox, switch and button used later. The views must exist before any listener
     * is attached or any value is read.
     */
    @Override
    protected void initViews(View view) {
        super.initViews(view);

        // This one dialog is shown when an update starts and dismissed on both the success and the
        // error path.
        progressDialog = CommonFunctions.customProgressDialog(getActivity(), "Updating...");

        //Push notifications
        cbPush1 = view.findViewById(R.id.cbPushPlaced);
        cbPush2 = view.findViewById(R.id.cbPushAccepted);
        cbPush3 = view.findViewById(R.id.cbPushRejected);
        cbPush4 = view.findViewById(R.id.cbPushDelivered);
        cbPush5 = view.findViewById(R.id.cbPushBooked);
        cbPush6 = view.findViewById(R.id.cbPushReservation);
        cbPush7 = view.findViewById(R.id.cbPushUpdate);
        // Master switch for the push column. Turning it on checks all seven push boxes.
        switchPush = view.findViewById(R.id.switchPush);

        cbSms1 = view.findViewById(R.id.cbSmsPlaced);
        cbSms2 = view.findViewById(R.id.cbSmsAccepted);
        cbSms3 = view.findViewById(R.id.cbSmsRejected);
        cbSms4 = view.findViewById(R.id.cbSmsDeliverd);
        cbSms5 = view.findViewById(R.id.cbSmsBooked);
        cbSms6 = view.findViewById(R.id.cbSmsResevration);
        cbSms7 = view.findViewById(R.id.cbSmsUpdate);
        switchSms = view.findViewById(R.id.switchSms);

        cbEmail1 = view.findViewById(R.id.cbEmailplaced);
        cbEmail2 = view.findViewById(R.id.cbEmailAccepted);
        cbEmail3 = view.findViewById(R.id.cbEmailRejected);
        cbEmail4 = view.findViewById(R.id.cbEmailDelivered);
        cbEmail5 = view.findViewById(R.id.cbEmailBooked);
        cbEmail6 = view.findViewById(R.id.cbEmailReservation);
        cbEmail7 = view.findViewById(R.id.cbEmailUpdate);
        switchEmail = view.findViewById(R.id.switchEmail);

        btnUpdate = view.findViewById(R.id.btnUpdate);
    }

    /**
     * Decodes each stored string as push=1, SMS=2, email=4 and sets that row's three boxes. For
     * example, "5" is 1+4, so push and email are checked and SMS is cleared. Each setChecked that
     * changes a box also fires that box's listener, which may move the channel's master switch.
     */
    private void updateViews() {

        // Order-placed row. Any value outside "0" to "7" matches no case and leaves the row's
        // three boxes as they were.
        switch (loggedInUser.order_place) {
            case "0":
                cbPush1.setChecked(false);
                cbSms1.setChecked(false);
                cbEmail1.setChecked(false);
                break;
            case "1":
                cbPush1.setChecked(true);
                cbSms1.setChecked(false);
                cbEmail1.setChecked(false);
                break;
            case "2":
                cbPush1.setChecked(false);
                cbSms1.setChecked(true);
                cbEmail1.setChecked(false);
                break;
            case "3":
                cbPush1.setChecked(true);
                cbSms1.setChecked(true);
                cbEmail1.setChecked(false);
                break;
            case "4":
                cbPush1.setChecked(false);
                cbSms1.setChecked(false);
                cbEmail1.setChecked(true);
                break;
            case "5":
                cbPush1.setChecked(true);
                cbSms1.setChecked(false);
                cbEmail1.setChecked(true);
                break;
            case "6":
                cbPush1.setChecked(false);
                cbSms1.setChecked(true);
                cbEmail1.setChecked(true);
                break;
            case "7":
                cbPush1.setChecked(true);
                cbSms1.setChecked(true);
                cbEmail1.setChecked(true);
                break;
        }


        // Order-accepted row, decoded the same way as the row above.
        switch (loggedInUser.order_accept) {
            case "0":
                cbPush2.setChecked(false);
                cbSms2.setChecked(false);
                cbEmail2.setChecked(false);
                break;
            case "1":
                cbPush2.setChecked(true);
                cbSms2.setChecked(false);
                cbEmail2.setChecked(false);
                break;
            case "2":
                cbPush2.setChecked(false);
                cbSms2.setChecked(true);
                cbEmail2.setChecked(false);
                break;
            case "3":
                cbPush2.setChecked(true);
                cbSms2.setChecked(true);
                cbEmail2.setChecked(false);
                break;
            case "4":
                cbPush2.setChecked(false);
                cbSms2.setChecked(false);
                cbEmail2.setChecked(true);
                break;
            case "5":
                cbPush2.setChecked(true);
                cbSms2.setChecked(false);
                cbEmail2.setChecked(true);
                break;
            case "6":
                cbPush2.setChecked(false);
                cbSms2.setChecked(true);
                cbEmail2.setChecked(true);
                break;
            case "7":
                cbPush2.setChecked(true);
                cbSms2.setChecked(true);
                cbEmail2.setChecked(true);
                break;
        }


        // Order-rejected row. For example, "6" is 2+4, so SMS and email are checked and push is
        // cleared.
        switch (loggedInUser.order_reject) {
            case "0":
                cbPush3.setChecked(false);
                cbSms3.setChecked(false);
                cbEmail3.setChecked(false);
                break;
            case "1":
                cbPush3.setChecked(true);
                cbSms3.setChecked(false);
                cbEmail3.setChecked(false);
                break;
            case "2":
                cbPush3.setChecked(false);
                cbSms3.setChecked(true);
                cbEmail3.setChecked(false);
                break;
            case "3":
                cbPush3.setChecked(true);
                cbSms3.setChecked(true);
                cbEmail3.setChecked(false);
                break;
            case "4":
                cbPush3.setChecked(false);
                cbSms3.setChecked(false);
                cbEmail3.setChecked(true);
                break;
            case "5":
                cbPush3.setChecked(true);
                cbSms3.setChecked(false);
                cbEmail3.setChecked(true);
                break;
            case "6":
                cbPush3.setChecked(false);
                cbSms3.setChecked(true);
                cbEmail3.setChecked(true);
                break;
            case "7":
                cbPush3.setChecked(true);
                cbSms3.setChecked(true);
                cbEmail3.setChecked(true);
                break;
        }


        // Order-delivered row, decoded with the same push=1, SMS=2, email=4 weights.
        switch (loggedInUser.order_delivered) {
            case "0":
                cbPush4.setChecked(false);
                cbSms4.setChecked(false);
                cbEmail4.setChecked(false);
                break;
            case "1":
                cbPush4.setChecked(true);
                cbSms4.setChecked(false);
                cbEmail4.setChecked(false);
                break;
            case "2":
                cbPush4.setChecked(false);
                cbSms4.setChecked(true);
                cbEmail4.setChecked(false);
                break;
            case "3":
                cbPush4.setChecked(true);
                cbSms4.setChecked(true);
                cbEmail4.setChecked(false);
                break;
            case "4":
                cbPush4.setChecked(false);
                cbSms4.setChecked(false);
                cbEmail4.setChecked(true);
                break;
            case "5":
                cbPush4.setChecked(true);
                cbSms4.setChecked(false);
                cbEmail4.setChecked(true);
                break;
            case "6":
                cbPush4.setChecked(false);
                cbSms4.setChecked(true);
                cbEmail4.setChecked(true);
                break;
            case "7":
                cbPush4.setChecked(true);
                cbSms4.setChecked(true);
                cbEmail4.setChecked(true);
                break;
        }


        // Table-booking row. "3" is 1+2, so push and SMS are checked and email is cleared.
        switch (loggedInUser.book_table) {
            case "0":
                cbPush5.setChecked(false);
                cbSms5.setChecked(false);
                cbEmail5.setChecked(false);
                break;
            case "1":
                cbPush5.setChecked(true);
                cbSms5.setChecked(false);
                cbEmail5.setChecked(false);
                break;
            case "2":
                cbPush5.setChecked(false);
                cbSms5.setChecked(true);
                cbEmail5.setChecked(false);
                break;
            case "3":
                cbPush5.setChecked(true);
                cbSms5.setChecked(true);
                cbEmail5.setChecked(false);
                break;
            case "4":
                cbPush5.setChecked(false);
                cbSms5.setChecked(false);
                cbEmail5.setChecked(true);
                break;
            case "5":
                cbPush5.setChecked(true);
                cbSms5.setChecked(false);
                cbEmail5.setChecked(true);
                break;
            case "6":
                cbPush5.setChecked(false);
                cbSms5.setChecked(true);
                cbEmail5.setChecked(true);
                break;
            case "7":
                cbPush5.setChecked(true);
                cbSms5.setChecked(true);
                cbEmail5.setChecked(true);
                break;
        }


        // Reservation-status row, decoded with the same table as the other rows.
        switch (loggedInUser.book_status) {
            case "0":
                cbPush6.setChecked(false);
                cbSms6.setChecked(false);
                cbEmail6.setChecked(false);
                break;
            case "1":
                cbPush6.setChecked(true);
                cbSms6.setChecked(false);
                cbEmail6.setChecked(false);
                break;
            case "2":
                cbPush6.setChecked(false);
                cbSms6.setChecked(true);
                cbEmail6.setChecked(false);
                break;
            case "3":
                cbPush6.setChecked(true);
                cbSms6.setChecked(true);
                cbEmail6.setChecked(false);
                break;
            case "4":
                cbPush6.setChecked(false);
                cbSms6.setChecked(false);
                cbEmail6.setChecked(true);
                break;
            case "5":
                cbPush6.setChecked(true);
                cbSms6.setChecked(false);
                cbEmail6.setChecked(true);
                break;
            case "6":
                cbPush6.setChecked(false);
                cbSms6.setChecked(true);
                cbEmail6.setChecked(true);
                break;
            case "7":
                cbPush6.setChecked(true);
                cbSms6.setChecked(true);
                cbEmail6.setChecked(true);
                break;
        }


        // Important-update row, the seventh index in every channel.
        switch (loggedInUser.important_update) {
            case "0":
                cbPush7.setChecked(false);
                cbSms7.setChecked(false);
                cbEmail7.setChecked(false);
                break;
            case "1":
                cbPush7.setChecked(true);
                cbSms7.setChecked(false);
                cbEmail7.setChecked(false);
                break;
            case "2":
                cbPush7.setChecked(false);
                cbSms7.setChecked(true);
                cbEmail7.setChecked(false);
                break;
            case "3":
                cbPush7.setChecked(true);
                cbSms7.setChecked(true);
                cbEmail7.setChecked(false);
                break;
            case "4":
                cbPush7.setChecked(false);
                cbSms7.setChecked(false);
                cbEmail7.setChecked(true);
                break;
            case "5":
                cbPush7.setChecked(true);
                cbSms7.setChecked(false);
                cbEmail7.setChecked(true);
                break;
            case "6":
                cbPush7.setChecked(false);
                cbSms7.setChecked(true);
                cbEmail7.setChecked(true);
                break;
            case "7":
                cbPush7.setChecked(true);
                cbSms7.setChecked(true);
                cbEmail7.setChecked(true);
                break;
        }
    }

    /**
     * Attaches the push, SMS and email listeners and the update button handler. The order among
     * the three channels does not matter, because each channel only touches its own boxes, switch
     * and flag.
     */
    private void setListner() {
        switchPushListner();
        switchSmsListner();
        switchEmailListner();
        // A tap collects the current box states and posts them. Nothing is sent until the button
        // is pressed.
        btnUpdate.setOnClickListener(view -> updateSettings());
    }

    /**
     * Email channel. Each of the seven box listeners applies the same rule, and the switch
     * listener fans out to all seven boxes. emailManual tells a box-driven switch change apart
     * from a user's tap on the switch.
     */
    private void switchEmailListner() {
        // Each time any email box changes, all seven are checked again. If every box is now
        // checked, the switch is turned on; otherwise a switch that is on is turned off. The flag
        // is set first so that turning the switch off does not clear the remaining boxes.
        cbEmail1.setOnCheckedChangeListener((compoundButton, b) -> {
            if (cbEmail1.isChecked() && cbEmail2.isChecked() && cbEmail3.isChecked() && cbEmail4.isChecked() && cbEmail5.isChecked() && cbEmail6.isChecked() && cbEmail7.isChecked()) {
                emailManual = true;
                switchEmail.setChecked(true);
            } else if (switchEmail.isChecked()) {
                // Without this flag, unchecking one box while the switch was on would turn the
                // switch off and then clear all seven email boxes.
                emailManual = true;
                switchEmail.setChecked(false);
            }
        });
        cbEmail2.setOnCheckedChangeListener((compoundButton, b) -> {
            if (cbEmail1.isChecked() && cbEmail2.isChecked() && cbEmail3.isChecked() && cbEmail4.isChecked() && cbEmail5.isChecked() && cbEmail6.isChecked() && cbEmail7.isChecked()) {
                emailManual = true;
                switchEmail.setChecked(true);
            } else if (switchEmail.isChecked()) {
                emailManual = true;
                switchEmail.setChecked(false);
            }
        });
        cbEmail3.setOnCheckedChangeListener((compoundButton, b) -> {
            if (cbEmail1.isChecked() && cbEmail2.isChecked() && cbEmail3.isChecked() && cbEmail4.isChecked() && cbEmail5.isChecked() && cbEmail6.isChecked() && cbEmail7.isChecked()) {
                emailManual = true;
                switchEmail.setChecked(true);
            } else if (switchEmail.isChecked()) {
                emailManual = true;
                switchEmail.setChecked(false);
            }
        });
        cbEmail4.setOnCheckedChangeListener((compoundButton, b) -> {
            if (cbEmail1.isChecked() && cbEmail2.isChecked() && cbEmail3.isChecked() && cbEmail4.isChecked() && cbEmail5.isChecked() && cbEmail6.isChecked() && cbEmail7.isChecked()) {
                emailManual = true;
                switchEmail.setChecked(true);
            } else if (switchEmail.isChecked()) {
                emailManual = true;
                switchEmail.setChecked(false);
            }
        });
        cbEmail5.setOnCheckedChangeListener((compoundButton, b) -> {
            if (cbEmail1.isChecked() && cbEmail2.isChecked() && cbEmail3.isChecked() && cbEmail4.isChecked() && cbEmail5.isChecked() && cbEmail6.isChecked() && cbEmail7.isChecked()) {
                emailManual = true;
                switchEmail.setChecked(true);
            } else if (switchEmail.isChecked()) {
                emailManual = true;
                switchEmail.setChecked(false);
            }
        });
        cbEmail6.setOnCheckedChangeListener((compoundButton, b) -> {
            if (cbEmail1.isChecked() && cbEmail2.isChecked() && cbEmail3.isChecked() && cbEmail4.isChecked() && cbEmail5.isChecked() && cbEmail6.isChecked() && cbEmail7.isChecked()) {
                emailManual = true;
                switchEmail.setChecked(true);
            } else if (switchEmail.isChecked()) {
                emailManual = true;
                switchEmail.setChecked(false);
            }
        });
        cbEmail7.setOnCheckedChangeListener((compoundButton, b) -> {
            if (cbEmail1.isChecked() && cbEmail2.isChecked() && cbEmail3.isChecked() && cbEmail4.isChecked() && cbEmail5.isChecked() && cbEmail6.isChecked() && cbEmail7.isChecked()) {
                emailManual = true;
                switchEmail.setChecked(true);
            } else if (switchEmail.isChecked()) {
                emailManual = true;
                switchEmail.setChecked(false);
            }
        });
        // When the switch is turned on, all seven email boxes are checked. When it is turned off,
        // the boxes are cleared only if the change did not come from a box listener.
        switchEmail.setOnCheckedChangeListener((compoundButton, b) -> {
            if (b) {
                cbEmail1.setChecked(true);
                cbEmail2.setChecked(true);
                cbEmail3.setChecked(true);
                cbEmail4.setChecked(true);
                cbEmail5.setChecked(true);
                cbEmail6.setChecked(true);
                cbEmail7.setChecked(true);
            } else {
                // The flag is true only when a box listener turned the switch off. In that case
                // the other boxes keep their states.
                if (!emailManual) {
                    cbEmail1.setChecked(false);
                    cbEmail2.setChecked(false);
                    cbEmail3.setChecked(false);
                    cbEmail4.setChecked(false);
                    cbEmail5.setChecked(false);
                    cbEmail6.setChecked(false);
                    cbEmail7.setChecked(false);
                }
            }
            // Reset on every switch change, so the next tap on the switch by the user clears or
            // fills the boxes again.
            emailManual = false;
        });
    }

    /**
     * Push channel, with the same structure and rules as the email channel but using pushManual.
     */
    private void switchPushListner() {
        // Same all-checked test as the email boxes. Setting the switch to a state it already has
        // does not call its listener, so repeated all-checked results cause no extra work.
        cbPush1.setOnCheckedChangeListener((compoundButton, b) -> {
            if (cbPush1.isChecked() && cbPush2.isChecked() && cbPush3.isChecked() && cbPush4.isChecked() && cbPush5.isChecked() && cbPush6.isChecked() && cbPush7.isChecked()) {
                // Marks the switch change as box-driven before setChecked runs the switch listener
                // synchronously.
                pushManual = true;
                switchPush.setChecked(true);
            } else if (switchPush.isChecked()) {
                // Box-driven turn-off: the switch listener sees pushManual and leaves the other
                // six boxes alone.
                pushManual = true;
                switchPush.setChecked(false);
            }
        });
        cbPush2.setOnCheckedChangeListener((compoundButton, b) -> {
            if (cbPush1.isChecked() && cbPush2.isChecked() && cbPush3.isChecked() && cbPush4.isChecked() && cbPush5.isChecked() && cbPush6.isChecked() && cbPush7.isChecked()) {
                pushManual = true;
                switchPush.setChecked(true);
            } else if (switchPush.isChecked()) {
                pushManual = true;
                switchPush.setChecked(false);
            }
        });
        cbPush3.setOnCheckedChangeListener((compoundButton, b) -> {
            if (cbPush1.isChecked() && cbPush2.isChecked() && cbPush3.isChecked() && cbPush4.isChecked() && cbPush5.isChecked() && cbPush6.isChecked() && cbPush7.isChecked()) {
                pushManual = true;
                switchPush.setChecked(true);
            } else if (switchPush.isChecked()) {
                pushManual = true;
                switchPush.setChecked(false);
            }
        });
        cbPush4.setOnCheckedChangeListener((compoundButton, b) -> {
            if (cbPush1.isChecked() && cbPush2.isChecked() && cbPush3.isChecked() && cbPush4.isChecked() && cbPush5.isChecked() && cbPush6.isChecked() && cbPush7.isChecked()) {
                pushManual = true;
                switchPush.setChecked(true);
            } else if (switchPush.isChecked()) {
                pushManual = true;
                switchPush.setChecked(false);
            }
        });
        cbPush5.setOnCheckedChangeListener((compoundButton, b) -> {
            if (cbPush1.isChecked() && cbPush2.isChecked() && cbPush3.isChecked() && cbPush4.isChecked() && cbPush5.isChecked() && cbPush6.isChecked() && cbPush7.isChecked()) {
                pushManual = true;
                switchPush.setChecked(true);
            } else if (switchPush.isChecked()) {
                pushManual = true;
                switchPush.setChecked(false);
            }
        });
        cbPush6.setOnCheckedChangeListener((compoundButton, b) -> {
            if (cbPush1.isChecked() && cbPush2.isChecked() && cbPush3.isChecked() && cbPush4.isChecked() && cbPush5.isChecked() && cbPush6.isChecked() && cbPush7.isChecked()) {
                pushManual = true;
                switchPush.setChecked(true);
            } else if (switchPush.isChecked()) {
                pushManual = true;
                switchPush.setChecked(false);
            }
        });
        cbPush7.setOnCheckedChangeListener((compoundButton, b) -> {
            if (cbPush1.isChecked() && cbPush2.isChecked() && cbPush3.isChecked() && cbPush4.isChecked() && cbPush5.isChecked() && cbPush6.isChecked() && cbPush7.isChecked()) {
                pushManual = true;
                switchPush.setChecked(true);
            } else if (switchPush.isChecked()) {
                pushManual = true;
                switchPush.setChecked(false);
            }
        });
        // The listener runs re-entrantly with the box listeners. Take switching on with only box 1
        // unchecked: checking box 1 makes all seven checked, so its listener sets pushManual and
        // sets the switch to true, which is already its state. Nothing more fires, and pushManual
        // is reset below.
        switchPush.setOnCheckedChangeListener((compoundButton, b) -> {
            // If several boxes were unchecked, the first box that changes finds not all checked
            // while the switch is on. It turns the switch off with pushManual set, so nothing is
            // cleared. The later boxes keep being checked, and the last one turns the switch back
            // on, leaving all seven checked.
            if (b) {
                cbPush1.setChecked(true);
                cbPush2.setChecked(true);
                cbPush3.setChecked(true);
                cbPush4.setChecked(true);
                cbPush5.setChecked(true);
                cbPush6.setChecked(true);
                cbPush7.setChecked(true);
            } else {
                // A tap by the user on the switch leaves pushManual false, so all seven push boxes
                // are cleared. Their listeners then see the switch already off and do nothing.
                if (!pushManual) {
                    cbPush1.setChecked(false);
                    cbPush2.setChecked(false);
                    cbPush3.setChecked(false);
                    cbPush4.setChecked(false);
                    cbPush5.setChecked(false);
                    cbPush6.setChecked(false);
                    cbPush7.setChecked(false);
                }
            }
            // Runs after both branches, including nested calls, so a flag left set by a box
            // listener never carries over to a later tap.
            pushManual = false;
        });
    }

    /**
     * SMS channel, with the same rules as push and email, using smsManual and switchSms.
     */
    private void switchSmsListner() {
        // Any SMS box change turns the SMS switch on when all seven are checked, or off when it
        // was on and one is not.
        cbSms1.setOnCheckedChangeListener((compoundButton, b) -> {
            if (cbSms1.isChecked() && cbSms2.isChecked() && cbSms3.isChecked() && cbSms4.isChecked() && cbSms5.isChecked() && cbSms6.isChecked() && cbSms7.isChecked()) {
                smsManual = true;
                switchSms.setChecked(true);
            } else if (switchSms.isChecked()) {
                smsManual = true;
                switchSms.setChecked(false);
            }
        });
        cbSms2.setOnCheckedChangeListener((compoundButton, b) -> {
            if (cbSms1.isChecked() && cbSms2.isChecked() && cbSms3.isChecked() && cbSms4.isChecked() && cbSms5.isChecked() && cbSms6.isChecked() && cbSms7.isChecked()) {
                smsManual = true;
                switchSms.setChecked(true);
            } else if (switchSms.isChecked()) {
                smsManual = true;
                switchSms.setChecked(false);
            }
        });
        cbSms3.setOnCheckedChangeListener((compoundButton, b) -> {
            if (cbSms1.isChecked() && cbSms2.isChecked() && cbSms3.isChecked() && cbSms4.isChecked() && cbSms5.isChecked() && cbSms6.isChecked() && cbSms7.isChecked()) {
                smsManual = true;
                switchSms.setChecked(true);
            } else if (switchSms.isChecked()) {
                smsManual = true;
                switchSms.setChecked(false);
            }
        });
        cbSms4.setOnCheckedChangeListener((compoundButton, b) -> {
            if (cbSms1.isChecked() && cbSms2.isChecked() && cbSms3.isChecked() && cbSms4.isChecked() && cbSms5.isChecked() && cbSms6.isChecked() && cbSms7.isChecked()) {
                smsManual = true;
                switchSms.setChecked(true);
            } else if (switchSms.isChecked()) {
                smsManual = true;
                switchSms.setChecked(false);
            }
        });
        cbSms5.setOnCheckedChangeListener((compoundButton, b) -> {
            if (cbSms1.isChecked() && cbSms2.isChecked() && cbSms3.isChecked() && cbSms4.isChecked() && cbSms5.isChecked() && cbSms6.isChecked() && cbSms7.isChecked()) {
                smsManual = true;
                switchSms.setChecked(true);
            } else if (switchSms.isChecked()) {
                smsManual = true;
                switchSms.setChecked(false);
            }
        });
        cbSms6.setOnCheckedChangeListener((compoundButton, b) -> {
            if (cbSms1.isChecked() && cbSms2.isChecked() && cbSms3.isChecked() && cbSms4.isChecked() && cbSms5.isChecked() && cbSms6.isChecked() && cbSms7.isChecked()) {
                smsManual = true;
                switchSms.setChecked(true);
            } else if (switchSms.isChecked()) {
                smsManual = true;
                switchSms.setChecked(false);
            }
        });
        cbSms7.setOnCheckedChangeListener((compoundButton, b) -> {
            if (cbSms1.isChecked() && cbSms2.isChecked() && cbSms3.isChecked() && cbSms4.isChecked() && cbSms5.isChecked() && cbSms6.isChecked() && cbSms7.isChecked()) {
                smsManual = true;
                switchSms.setChecked(true);
            } else if (switchSms.isChecked()) {
                smsManual = true;
                switchSms.setChecked(false);
            }
        });
        // Fills all seven SMS boxes when turned on. When turned off, it clears them only for a tap
        // by the user, judged by smsManual.
        switchSms.setOnCheckedChangeListener((compoundButton, b) -> {
            if (b) {
                cbSms1.setChecked(true);
                cbSms2.setChecked(true);
                cbSms3.setChecked(true);
                cbSms4.setChecked(true);
                cbSms5.setChecked(true);
                cbSms6.setChecked(true);
                cbSms7.setChecked(true);
            } else {
                if (!smsManual) {
                    cbSms1.setChecked(false);
                    cbSms2.setChecked(false);
                    cbSms3.setChecked(false);
                    cbSms4.setChecked(false);
                    cbSms5.setChecked(false);
                    cbSms6.setChecked(false);
                    cbSms7.setChecked(false);
                }
            }
            smsManual = false;
        });
    }

    /**
     * Shows the progress dialog, encodes the boxes into the seven string fields and posts them.
     * The result is handled asynchronously, in one of the two listener callbacks.
     */
    private void updateSettings() {

        // getActivity returns null once the fragment is detached, so the dialog is only shown
        // while there is an activity to post to.
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> progressDialog.show());
        }

        // Must run before the request is built, because the body parameters read the seven fields
        // this call fills.
        getSettingsValues(); // get values of checked/unchecked states

        // The user's id is appended to the endpoint path. Each of the seven fields goes as a form
        // body parameter under its own name, so the server gets one "0" to "7" value per event.
        AndroidNetworking.post(ApiEndPoints.profile_update + loggedInUser.id)
                .addBodyParameter("order_place", order_place)
                .addBodyParameter("order_accept", order_accept)
                .addBodyParameter("order_reject", order_reject)
                .addBodyParameter("order_delivered", order_delivered)
                .addBodyParameter("book_table", book_table)
                .addBodyParameter("book_status", book_status)
                .addBodyParameter("important_update", important_update)
                .build().getAsJSONObject(new JSONObjectRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                // The dialog is dismissed on the UI thread before anything else, so it does not
                // stay up while the response is handled.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> progressDialog.dismiss());
                }

                // The success toast is shown before the body is parsed.
                ToastUtils.makeToast(getActivity(), "Notification settings updated successfully");


                // The whole response is parsed as user details. Only the notification fields are
                // copied into the stored user, so its other fields keep their local values.
                UserDetails userDetails = new Gson().fromJson(response.toString(), UserDetails.class);
                loggedInUser.order_place = userDetails.order_place;
                loggedInUser.order_accept = userDetails.order_accept;
                loggedInUser.order_reject = userDetails.order_reject;
                loggedInUser.order_delivered = userDetails.order_delivered;
                loggedInUser.book_table = userDetails.book_table;
                loggedInUser.book_status = userDetails.book_status;
                loggedInUser.important_update = important_update;
                // Persists the changed user so the next instance of this fragment, which reads the
                // stored details when created, starts from the new values.
                myApp.getMyPreferences().saveLoggedInUserDetails(loggedInUser);

                // Closes the host activity after a successful save, so the user goes back to the
                // previous screen.
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }

            // On any network or server error, the dialog is closed and a generic toast is shown.
            // The stored user details and the boxes are left unchanged, so the user can press
            // update again.
            @Override
            public void onError(ANError anError) {
                // Logs the failure to the standard error stream.
                anError.printStackTrace();
                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> progressDialog.dismiss());
                }
                ToastUtils.makeToast(getActivity(), "Something went wrong!!");
            }
        });
    }

    // get values of checked/unchecked states
    private void getSettingsValues() {
        // Encodes each row as push=1 + SMS=2 + email=4. For example, push and SMS checked with
        // email clear gives "3". The seven branches cover every combination with at least one box
        // checked, so the final else is reached only when all three are clear and gives "0".
        if (cbPush1.isChecked() && cbSms1.isChecked() && cbEmail1.isChecked()) {
            order_place = "7";
        } else if (cbPush1.isChecked() && (!cbSms1.isChecked() && !cbEmail1.isChecked())) {
            order_place = "1";
        } else if ((!cbPush1.isChecked() && cbSms1.isChecked()) && !cbEmail1.isChecked()) {
            order_place = "2";
        } else if (cbPush1.isChecked() && cbSms1.isChecked() && !cbEmail1.isChecked()) {
            order_place = "3";
        } else if ((!cbPush1.isChecked() && !cbSms1.isChecked()) && cbEmail1.isChecked()) {
            order_place = "4";
        } else if (cbPush1.isChecked() && !cbSms1.isChecked() && cbEmail1.isChecked()) {
            order_place = "5";
        } else if ((!cbPush1.isChecked() && cbSms1.isChecked() && cbEmail1.isChecked())) {
            order_place = "6";
        } else {
            order_place = "0";
        }


        // Order-accepted row. SMS only gives "2" and email only gives "4".
        if (cbPush2.isChecked() && cbSms2.isChecked() && cbEmail2.isChecked()) {
            order_accept = "7";
        } else if (cbPush2.isChecked() && !cbSms2.isChecked() && !cbEmail2.isChecked()) {
            order_accept = "1";
        } else if (!cbPush2.isChecked() && cbSms2.isChecked() && !cbEmail2.isChecked()) {
            order_accept = "2";
        } else if (cbPush2.isChecked() && cbSms2.isChecked() && !cbEmail2.isChecked()) {
            order_accept = "3";
        } else if (!cbPush2.isChecked() && !cbSms2.isChecked() && cbEmail2.isChecked()) {
            order_accept = "4";
        } else if (cbPush2.isChecked() && !cbSms2.isChecked() && cbEmail2.isChecked()) {
            order_accept = "5";
        } else if (!cbPush2.isChecked() && cbSms2.isChecked() && cbEmail2.isChecked()) {
            order_accept = "6";
        } else {
            order_accept = "0";
        }


        // Order-rejected row. SMS and email with push clear gives "6".
        if (cbPush3.isChecked() && cbSms3.isChecked() && cbEmail3.isChecked()) {
            order_reject = "7";
        } else if (cbPush3.isChecked() && !cbSms3.isChecked() && !cbEmail3.isChecked()) {
            order_reject = "1";
        } else if (!cbPush3.isChecked() && cbSms3.isChecked() && !cbEmail3.isChecked()) {
            order_reject = "2";
        } else if (cbPush3.isChecked() && cbSms3.isChecked() && !cbEmail3.isChecked()) {
            order_reject = "3";
        } else if (!cbPush3.isChecked() && !cbSms3.isChecked() && cbEmail3.isChecked()) {
            order_reject = "4";
        } else if (cbPush3.isChecked() && !cbSms3.isChecked() && cbEmail3.isChecked()) {
            order_reject = "5";
        } else if (!cbPush3.isChecked() && cbSms3.isChecked() && cbEmail3.isChecked()) {
            order_reject = "6";
        } else {
            order_reject = "0";
        }


        // Order-delivered row, encoded with the same weights and branch order.
        if (cbPush4.isChecked() && cbSms4.isChecked() && cbEmail4.isChecked()) {
            order_delivered = "7";
        } else if (cbPush4.isChecked() && !cbSms4.isChecked() && !cbEmail4.isChecked()) {
            order_delivered = "1";
        } else if (!cbPush4.isChecked() && cbSms4.isChecked() && !cbEmail4.isChecked()) {
            order_delivered = "2";
        } else if (cbPush4.isChecked() && cbSms4.isChecked() && !cbEmail4.isChecked()) {
            order_delivered = "3";
        } else if (!cbPush4.isChecked() && !cbSms4.isChecked() && cbEmail4.isChecked()) {
            order_delivered = "4";
        } else if (cbPush4.isChecked() && !cbSms4.isChecked() && cbEmail4.isChecked()) {
            order_delivered = "5";
        } else if (!cbPush4.isChecked() && cbSms4.isChecked() && cbEmail4.isChecked()) {
            order_delivered = "6";
        } else {
            order_delivered = "0";
        }


        // Table-booking row. Push and email with SMS clear gives "5".
        if (cbPush5.isChecked() && cbSms5.isChecked() && cbEmail5.isChecked()) {
            book_table = "7";
        } else if (cbPush5.isChecked() && !cbSms5.isChecked() && !cbEmail5.isChecked()) {
            book_table = "1";
        } else if (!cbPush5.isChecked() && cbSms5.isChecked() && !cbEmail5.isChecked()) {
            book_table = "2";
        } else if (cbPush5.isChecked() && cbSms5.isChecked() && !cbEmail5.isChecked()) {
            book_table = "3";
        } else if (!cbPush5.isChecked() && !cbSms5.isChecked() && cbEmail5.isChecked()) {
            book_table = "4";
        } else if (cbPush5.isChecked() && !cbSms5.isChecked() && cbEmail5.isChecked()) {
            book_table = "5";
        } else if (!cbPush5.isChecked() && cbSms5.isChecked() && cbEmail5.isChecked()) {
            book_table = "6";
        } else {
            book_table = "0";
        }


        // Reservation-status row, encoded the same way.
        if (cbPush6.isChecked() && cbSms6.isChecked() && cbEmail6.isChecked()) {
            book_status = "7";
        } else if (cbPush6.isChecked() && !cbSms6.isChecked() && !cbEmail6.isChecked()) {
            book_status = "1";
        } else if (!cbPush6.isChecked() && cbSms6.isChecked() && !cbEmail6.isChecked()) {
            book_status = "2";
        } else if (cbPush6.isChecked() && cbSms6.isChecked() && !cbEmail6.isChecked()) {
            book_status = "3";
        } else if (!cbPush6.isChecked() && !cbSms6.isChecked() && cbEmail6.isChecked()) {
            book_status = "4";
        } else if (cbPush6.isChecked() && !cbSms6.isChecked() && cbEmail6.isChecked()) {
            book_status = "5";
        } else if (!cbPush6.isChecked() && cbSms6.isChecked() && cbEmail6.isChecked()) {
            book_status = "6";
        } else {
            book_status = "0";
        }


        // Important-update row. All three checked gives "7", tested first.
        if (cbPush7.isChecked() && cbSms7.isChecked() && cbEmail7.isChecked()) {
            important_update = "7";
        } else if (cbPush7.isChecked() && !cbSms7.isChecked() && !cbEmail7.isChecked()) {
            important_update = "1";
        } else if (!cbPush7.isChecked() && cbSms7.isChecked() && !cbEmail7.isChecked()) {
            important_update = "2";
        } else if (cbPush7.isChecked() && cbSms7.isChecked() && !cbEmail7.isChecked()) {
            important_update = "3";
        } else if (!cbPush7.isChecked() && !cbSms7.isChecked() && cbEmail7.isChecked()) {
            important_update = "4";
        } else if (cbPush7.isChecked() && !cbSms7.isChecked() && cbEmail7.isChecked()) {
            important_update = "5";
        } else if (!cbPush7.isChecked() && cbSms7.isChecked() && cbEmail7.isChecked()) {
            important_update = "6";
        } else {
            important_update = "0";
        }
    }

    /**
     * Hold the encoded values between getSettingsValues and the request. Each is null until the
     * first update is pressed, and each is overwritten on every press.
     */
    String order_place, order_accept, order_reject, order_delivered, book_table, book_status, important_update;

    //Push notifications
    private CheckBox cbPush1, cbPush2, cbPush3, cbPush4, cbPush5, cbPush6, cbPush7;
    /**
     * Master switch that checks or clears the seven push boxes. It is also moved by them when they
     * are all checked or one is cleared.
     */
    private SwitchCompat switchPush;

    //SMS notifications
    private CheckBox cbSms1, cbSms2, cbSms3, cbSms4, cbSms5, cbSms6, cbSms7;
    private SwitchCompat switchSms;

    //Email notifications
    private CheckBox cbEmail1, cbEmail2, cbEmail3, cbEmail4, cbEmail5, cbEmail6, cbEmail7;
    private SwitchCompat switchEmail;

    /**
     * Only trigger for sending the settings. Each tap starts a new request.
     */
    private Button btnUpdate;

}
