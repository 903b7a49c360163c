/*
 * Shows a bottom-sheet form where the stored logged-in customer picks a date, a server-supplied
 * time slot and a guest count, then posts a table booking for the restaurant id passed in the
 * arguments. Picking a date calls fetchTimeSlots, which caches the raw "booking" string that the
 * time row later hands to ShowTimeSlotBottomSheetFragment. Confirm runs isValid first. It may then
 * ask for a missing phone number (updateProfile, then fetchProfile), or open phone verification
 * when the site setting booking_verify is "1". Otherwise it calls bookATable, whose parsed result
 * goes to the dismiss listener. The shared reservation draft and loggedInCustomer tie these steps
 * together, and onResume refreshes the customer each time.
 */
package com.alrovik.fragment;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.androidnetworking.interfaces.ParsedRequestListener;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.gson.Gson;
import com.alrovik.MyApp;
import com.alrovik.R;
import com.alrovik.activity.NoInternetActivity;
import com.alrovik.activity.TransportActivity;
import com.alrovik.adapters.MenuVariantAdapter;
import com.alrovik.common.CommonFunctions;
import com.alrovik.common.Validators;
import com.alrovik.interfaces.DialogDismissListener;
import com.alrovik.models.Reservation;
import com.alrovik.models.TimeSlot;
import com.alrovik.models.UserDetails;
import com.alrovik.models.Variant;
import com.alrovik.network.ApiEndPoints;
import com.alrovik.network.ApiUtils;
import com.alrovik.utils.Constants;
import com.alrovik.utils.LogUtils;
import com.alrovik.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements DialogDismissListener so the change-details child sheet can hand edited name, email
 * and phone back through onDialogDismiss.
 */
public class MakeReservationBottomSheetFragment extends BottomSheetDialogFragment implements DialogDismissListener {
    private ImageView ivItem, ivMinus, ivPlus, ivBasket;
    private TextView tvName, tvEmail, tvPhone, tvReservationDate, tvReservationTime, tvChange;
    private RadioGroup rgNumberOfPeople;
    private EditText etInstructions;
    private LinearLayout llDate, llTime;
    private Button btnConfirm;
    private MyApp myApp = MyApp.getInstance();
    private MenuVariantAdapter addOnAdapter;
    private ArrayList<Variant> variants = new ArrayList<>();
    /**
     * Stays 0 until onCreateView reads the arguments. It is sent as restaurant_id and used to
     * request time slots.
     */
    private int rest_id = 0;
    /**
     * Draft created in initViews. booking_date is held as dd-MM-yyyy, booking_time is set by the
     * slot chooser, and guest_count is set by isValid.
     */
    private Reservation reservation;
    /**
     * Stays null when preferences hold no user. The confirm, phone and booking paths read it, and
     * fetchProfile replaces it with the stored copy.
     */
    private UserDetails loggedInCustomer;
    private DialogDismissListener dialogDismissListener;
    private DatePickerDialog datepicker;
    private TimePickerDialog timePickerDialog;
    /**
     * Set when the time row is tapped while no slots are cached. After the next successful slot
     * fetch, the time row is reopened once and the flag is cleared.
     */
    private boolean moveNext = false;
    private TimeSlot selectedTimeSlot;
    /**
     * Raw "booking" value from the slot response, passed unparsed to the chooser. It is null until
     * a fetch succeeds and after a fetch fails.
     */
    private String restaurantTimeSlots;
    /**
     * One spinner shared by every network call here. onDismiss also hides it, so it cannot outlive
     * the sheet.
     */
    private AlertDialog progressDialog;

    /**
     * Stores the id in the arguments bundle rather than a field so it survives fragment
     * recreation. onCreateView reads it back.
     */
    public static MakeReservationBottomSheetFragment getInstance(int rest_id) {
        MakeReservationBottomSheetFragment fragment = new MakeReservationBottomSheetFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("rest_id", rest_id);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The listener receives the Reservation parsed from a successful booking response, just before
     * the sheet dismisses itself.
     */
    public void setDialogDismissListener(DialogDismissListener dialogDismissListener) {
        this.dialogDismissListener = dialogDismissListener;
    }

    @Override
    public int getTheme() {
        // The custom sheet theme applies only above API 21. Older devices get the default dialog
        // theme.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            return R.style.BottomSheetDialogTheme;
        }
        return super.getTheme();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        BottomSheetDialog d = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);

        // On show, finds Material's design_bottom_sheet container and forces it fully expanded, so
        // the whole form is visible at once instead of a partial peek.
        d.setOnShowListener(dialog -> {
            BottomSheetDialog dialog1 = (BottomSheetDialog) dialog;
            FrameLayout bottomSheet = (FrameLayout) dialog1.findViewById(R.id.design_bottom_sheet);
            if (bottomSheet != null) {
                BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });
        return d;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Reads the id here, before onViewCreated runs, so every later request sees the real
        // restaurant id.
        if (getArguments() != null) {
            rest_id = getArguments().getInt("rest_id");
        }
        View view = inflater.inflate(R.layout.fragment_make_reservation, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Order matters: initViews creates the reservation draft, the pickers and
        // loggedInCustomer. The listeners and updateViews then rely on those.
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        setListeners();
        updateViews();
    }

    private void initViews(View view) {
        reservation = new Reservation();
        // When no user is stored, loggedInCustomer stays null and updateViews leaves the contact
        // rows blank.
        if (myApp.getMyPreferences().getLoggedInUserDetails() != null) {
            loggedInCustomer = myApp.getMyPreferences().getLoggedInUserDetails();
        }
        progressDialog = CommonFunctions.customProgressDialog(getActivity(), "Loading...");
        // Halves the dim behind the spinner so the sheet stays visible while loading.
        progressDialog.getWindow().setDimAmount(0.5f);
        tvChange = view.findViewById(R.id.tvChange);
        tvEmail = view.findViewById(R.id.tvEmail);
        tvName = view.findViewById(R.id.tvName);
        tvPhone = view.findViewById(R.id.tvPhone);
        tvReservationDate = view.findViewById(R.id.tvReservationDate);
        tvReservationTime = view.findViewById(R.id.tvReservationTime);
        rgNumberOfPeople = view.findViewById(R.id.rgNumberOfPeople);
        etInstructions = view.findViewById(R.id.etInstructions);
        llDate = view.findViewById(R.id.llReservationDate);
        llTime = view.findViewById(R.id.llReservationTime);
        btnConfirm = view.findViewById(R.id.btnConfirm);

        // A snapshot of the current time seeds the date picker with today and the time picker with
        // the current hour and minute.
        Calendar calendar = Calendar.getInstance();
        final int date = calendar.get(Calendar.DATE);
        final int month = calendar.get(Calendar.MONTH);
        final int year = calendar.get(Calendar.YEAR);
        final int hour = calendar.get(Calendar.HOUR_OF_DAY);
        final int min = calendar.get(Calendar.MINUTE);
        final int sec = calendar.get(Calendar.SECOND);
        // The picker's month is zero-based, hence the +1. For example, day 5 of month index 2
        // formats as "05-03-" followed by the year.
        datepicker = new DatePickerDialog(getActivity(), (view14, year1, month1, dayOfMonth) -> {
            reservation.booking_date = String.format("%02d", dayOfMonth) + "-" + String.format("%02d", (month1 + 1)) + "-" + year1;
            tvReservationDate.setText(reservation.booking_date);
            // Slots depend on the date, so any earlier time and slot selection is cleared before
            // new slots are fetched for this date.
            tvReservationTime.setText("");
            selectedTimeSlot = null;
            reservation.booking_time = null;
            fetchTimeSlots();
        }, year, month, date);
        timePickerDialog = new TimePickerDialog(getActivity(), (timePicker, hour1, min1) -> {
            // Zero-pads both parts, so hour 7 and minute 5 become "07:05". The false argument
            // above asks for a 12-hour picker view.
            reservation.booking_time = String.format("%02d", hour1) + ":" + String.format("%02d", min1);
            tvReservationTime.setText(reservation.booking_time);
        }, hour, min, false);
    }

    /**
     * The contact rows filled here are the values isValid checks and bookATable sends, unless the
     * change-details sheet overwrites them.
     */
    private void updateViews() {
        if (loggedInCustomer != null) {
            tvName.setText(loggedInCustomer.first_name + " " + loggedInCustomer.last_name);
            tvEmail.setText(loggedInCustomer.username);
            tvPhone.setText(loggedInCustomer.phone_number);
        }
    }

    private void setListeners() {
        llDate.setOnClickListener(v -> {
            // The bounds are recomputed on each tap: from now to four months ahead, so past dates
            // cannot be picked.
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.MONTH, 4);
            datepicker.getDatePicker().setMinDate(System.currentTimeMillis());
            datepicker.getDatePicker().setMaxDate(calendar.getTimeInMillis());
            datepicker.show();
        });

        llTime.setOnClickListener(v -> {
            // With slots cached, opens the chooser preselected with the previous slot. Without
            // slots, shows the closed notice and sets moveNext so the next successful fetch
            // reopens this row.
            if (!Validators.isNullOrEmpty(restaurantTimeSlots)) {
                ShowTimeSlotBottomSheetFragment timeSlotFragment = ShowTimeSlotBottomSheetFragment.getInstance(restaurantTimeSlots, true, selectedTimeSlot);
                timeSlotFragment.show(getChildFragmentManager(), "timeslots");
                timeSlotFragment.setDialogDismissListener(o -> {
                    // Keeps the slot's time value in the draft while the row displays the slot's
                    // name.
                    selectedTimeSlot = (TimeSlot) o;
                    reservation.booking_time = selectedTimeSlot.time;
                    tvReservationTime.setText(selectedTimeSlot.name);
                });
            } else {
                moveNext = true;
                // Passing false keeps this sheet open after the notice is dismissed.
                showRestaurantIsClosed("Restaurant is not providing reservation at the moment", false);
            }
        });

        // Order of checks: form validity, then phone presence, then the site-wide verification
        // gate. Only the last branches place the booking.
        btnConfirm.setOnClickListener(v -> {
            if (isValid()) {
                // A missing phone number stops this tap. The user enters one, and the profile
                // update path continues from there.
                if (Validators.isNullOrEmpty(loggedInCustomer.phone_number)) {
                    ToastUtils.makeSnackToast(getActivity(), "Please enter your phone number");
                    openPhoneDialog();
                } else {
                    // When booking_verify is "1" (any case) and the stored phone_verify is
                    // "false", the verification screen opens instead of booking.
                    if (myApp.getMyPreferences().getSiteSettings().booking_verify.equalsIgnoreCase("1")) {
                        if (!Validators.isNullOrEmpty(loggedInCustomer.phone_number) && loggedInCustomer.phone_verify.equalsIgnoreCase("false")) {
                            openPhoneOrEmailVerificationFragment();
                        } else {
                            bookATable();
                        }
                    } else {
                        bookATable();
                    }
                }
            }
        });

        // Copies the currently shown contact values into the draft before handing it to the change
        // sheet, so that sheet starts from what the user sees.
        tvChange.setOnClickListener(v -> {
            reservation.booking_email = tvEmail.getText().toString();
            reservation.booking_phone = tvPhone.getText().toString();
            reservation.customer_name = tvName.getText().toString();
            ChangeReservationDetailsFragment changeReserveFragment = ChangeReservationDetailsFragment.getInstance(reservation);
            changeReserveFragment.show(getChildFragmentManager(), "change_details");
            changeReserveFragment.setDialogDismissListener(this);
        });

    }

    /**
     * When closeOnDismiss is true, closing the notice triggers the activity's back press. The only
     * caller here passes false.
     */
    private void showRestaurantIsClosed(String message, boolean closeOnDismiss) {
        RestaurantClosedDialogFragment closedDialogFragment = RestaurantClosedDialogFragment.getInstance(message);
        closedDialogFragment.show(getChildFragmentManager(), "restaurant_closed");
        closedDialogFragment.setDialogDismissListener(o -> {
            if (closeOnDismiss && getActivity() != null) {
                getActivity().onBackPressed();
            }
        });
    }

    /**
     * Non-cancellable prompt. Input must be non-empty and at least 10 characters, so a 9-digit
     * entry is rejected with a snackbar. The dialog closes as soon as the update request starts,
     * without waiting for its result.
     */
    private void openPhoneDialog() {
        AlertDialog phoneDialog = new AlertDialog.Builder(getActivity()).create();
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        phoneDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        final View dialogView = inflater.inflate(R.layout.dialog_enter_phonenumber, null);
        final EditText etPhoneNumber = dialogView.findViewById(R.id.etPhoneNumber);
        final TextView tvConfirm = dialogView.findViewById(R.id.tvConfirm);
        tvConfirm.setOnClickListener(v -> {
            if (Validators.isNullOrEmpty(etPhoneNumber.getText().toString())) {
                ToastUtils.makeSnackToast(getActivity(), "Please enter your phone number");
            } else if (etPhoneNumber.getText().toString().length() < 10) {
                ToastUtils.makeSnackToast(getActivity(), "Please valid phone number");
            } else {
                // Sends a fresh UserDetails carrying only name, username, id and the new phone,
                // not the whole stored profile.
                UserDetails updateProfile = new UserDetails();
                updateProfile.first_name = loggedInCustomer.first_name;
                updateProfile.last_name = loggedInCustomer.last_name;
                updateProfile.username = loggedInCustomer.username;
                updateProfile.phone_number = etPhoneNumber.getText().toString();
                updateProfile.id = loggedInCustomer.id;
                updateProfile(updateProfile);
                phoneDialog.dismiss();
            }
        });
        phoneDialog.setView(dialogView);
        phoneDialog.setCancelable(false);
        phoneDialog.show();
    }

    /**
     * Shows the spinner on the UI thread. On success it refetches the profile with isAfterUpdate
     * true, so the verification gate can run. On an error while offline it opens
     * NoInternetActivity with a request code.
     */
    private void updateProfile(UserDetails updateProfile) {
        try {
            if (getActivity() != null) {
                getActivity().runOnUiThread(() -> progressDialog.show());
            }
            ApiUtils.getUserAccount(updateProfile, null).getAsObject(UserDetails.class, new ParsedRequestListener<UserDetails>() {
                @Override
                public void onResponse(UserDetails response) {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(() -> progressDialog.dismiss());
                    }
                    ToastUtils.makeSnackToast(getActivity(), "Your details have been updated");
                    fetchProfile(true);
                }

                @Override
                public void onError(ANError anError) {
                    anError.printStackTrace();
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(() -> progressDialog.dismiss());
                    }
                    if (!CommonFunctions.isConnected(getActivity())) {
                        startActivityForResult(new Intent(getActivity(), NoInternetActivity.class), Constants.CODE_NO_INTERNET);
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Saves the fetched user to preferences, then reloads loggedInCustomer from preferences and
     * notifies the app of the change. With isAfterUpdate true, it repeats the verification gate
     * but never books. The user must press confirm again.
     */
    private void fetchProfile(boolean isAfterUpdate) {
        try {
            AndroidNetworking.get(ApiEndPoints.user_account)
                    .build()
                    .getAsObject(UserDetails.class, new ParsedRequestListener<UserDetails>() {
                        @Override
                        public void onResponse(UserDetails response) {
                            try {
                                myApp.getMyPreferences().saveLoggedInUserDetails(response);
                                loggedInCustomer = myApp.getMyPreferences().getLoggedInUserDetails();
                                myApp.profileChanged();
                                if (isAfterUpdate) {
                                    if (myApp.getMyPreferences().getSiteSettings().booking_verify.equals("1")) {
                                        if (!Validators.isNullOrEmpty(loggedInCustomer.phone_number) && loggedInCustomer.phone_verify.equalsIgnoreCase("false")) {
                                            openPhoneOrEmailVerificationFragment();
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(ANError anError) {
                            anError.printStackTrace();
                            if (!CommonFunctions.isConnected(getActivity())) {
                                myApp.noInternet(getActivity());
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens TransportActivity, with extras telling it to show the phone_verify_fragment for type
     * "phone" with the customer's phone and id. Exceptions are only printed.
     */
    private void openPhoneOrEmailVerificationFragment() {
        try {
            startActivity(new Intent(getActivity(), TransportActivity.class)
                    .putExtra("name", "Verify Phone Number")
                    .putExtra("hideBackArrow", true)
                    .putExtra("destination", "phone_verify_fragment")
                    .putExtra("hideToolbar", false)
                    .putExtra("fromAuth", false)
                    .putExtra("type", "phone")
                    .putExtra("customer phone", loggedInCustomer.phone_number)
                    .putExtra("customer id", loggedInCustomer.id));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Checks date, time, name, email and phone in that order. The first empty one shows a toast
     * and returns false. The checked radio button then maps to a count string, with six-plus sent
     * as "6".
     */
    private boolean isValid() {
        if (Validators.isNullOrEmpty(reservation.booking_date)) {
            ToastUtils.makeToast(getActivity(), "Please select reservation date");
            return false;
        } else if (Validators.isNullOrEmpty(reservation.booking_time)) {
            ToastUtils.makeToast(getActivity(), "Please select reservation time");
            return false;
        } else if (Validators.isNullOrEmpty(tvName.getText().toString())) {
            ToastUtils.makeToast(getActivity(), "Please enter name");
            return false;
        } else if (Validators.isNullOrEmpty(tvEmail.getText().toString())) {
            ToastUtils.makeToast(getActivity(), "Please enter email");
            return false;
        } else if (Validators.isNullOrEmpty(tvPhone.getText().toString())) {
            ToastUtils.makeToast(getActivity(), "Please enter phone number");
            return false;
        } else {
            if (rgNumberOfPeople.getCheckedRadioButtonId() == R.id.rbOne) {
                reservation.guest_count = "1";
            }
            if (rgNumberOfPeople.getCheckedRadioButtonId() == R.id.rbTwo) {
                reservation.guest_count = "2";
            }
            if (rgNumberOfPeople.getCheckedRadioButtonId() == R.id.rbThree) {
                reservation.guest_count = "3";
            }
            if (rgNumberOfPeople.getCheckedRadioButtonId() == R.id.rbFour) {
                reservation.guest_count = "4";
            }
            if (rgNumberOfPeople.getCheckedRadioButtonId() == R.id.rbFive) {
                reservation.guest_count = "5";
            }
            if (rgNumberOfPeople.getCheckedRadioButtonId() == R.id.rbSixPlus) {
                reservation.guest_count = "6";
            }
            // guest_count lives on the draft, so a value set by an earlier call remains when no
            // button is checked now. The check fails only if none was ever set.
            if (Validators.isNullOrEmpty(reservation.guest_count)) {
                ToastUtils.makeToast(getActivity(), "Please select number of guests");
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * Posts the form with an empty booking_id, type "Android" and status "Pending". The date is
     * reordered from day-month-year to year-month-day, for example "05-03-Y" becomes "Y-03-05".
     * Name, email, phone and time are read from the visible rows rather than the draft.
     */
    private void bookATable() {
        try {
            getActivity().runOnUiThread(() -> progressDialog.show());
            AndroidNetworking.post(ApiEndPoints.table_booking)
                    .addBodyParameter("customer_id", String.valueOf(loggedInCustomer.id))
                    .addBodyParameter("restaurant_id", String.valueOf(rest_id))
                    .addBodyParameter("booking_id", "")
                    .addBodyParameter("customer_name", tvName.getText().toString())
                    .addBodyParameter("guest_count", reservation.guest_count)
                    .addBodyParameter("booking_email", tvEmail.getText().toString())
                    .addBodyParameter("booking_phone", tvPhone.getText().toString())
                    .addBodyParameter("booking_instruction", etInstructions.getText().toString())
                    .addBodyParameter("booking_date", CommonFunctions.formatDate(reservation.booking_date, "dd-MM-yyyy", "yyyy-MM-dd"))
                    .addBodyParameter("booking_time", tvReservationTime.getText().toString())
                    .addBodyParameter("type", "Android")
                    .addBodyParameter("status", "Pending")
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // Parses the whole response into a local Reservation that shadows the
                            // field. It is passed to the listener, and dismiss then hides the
                            // spinner through onDismiss.
                            Gson gson = new Gson();
                            Reservation reservation = gson.fromJson(response.toString(), Reservation.class);
                            ToastUtils.makeToast(getActivity(), "Booking Successful");
                            if (dialogDismissListener != null) {
                                dialogDismissListener.onDialogDismiss(reservation);
                            }
                            dismiss();
                        }

                        @Override
                        public void onError(ANError anError) {
                            // On failure the sheet stays open with the form intact, so the user
                            // can retry. The offline case is routed to the app's no-internet
                            // handling.
                            anError.printStackTrace();
                            ToastUtils.makeToast(getActivity(), "Error during reserving table");
                            getActivity().runOnUiThread(() -> progressDialog.dismiss());
                            if (!CommonFunctions.isConnected(getActivity())) {
                                myApp.noInternet(getActivity());
                            }
                        }
                    });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Requests slots for the current restaurant and date. If parsing fails or the request errors,
     * the cached slots and booking_date are cleared and the date row is emptied. isValid then
     * rejects confirm until a new date is picked.
     */
    private void fetchTimeSlots() {
        try {
            if (getActivity() != null) {
                getActivity().runOnUiThread(() -> progressDialog.show());
            }
            ApiUtils.getRestaurantBookingTimeSlots(String.valueOf(rest_id), reservation.booking_date).getAsJSONObject(new JSONObjectRequestListener() {
                @Override
                public void onResponse(JSONObject response) {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(() -> progressDialog.dismiss());
                    }
                    try {
                        restaurantTimeSlots = response.getString("booking");
                        // Reopens the time row only when an earlier tap found no slots. The flag
                        // is reset so this happens once per such tap.
                        if (moveNext) {
                            llTime.performClick();
                            moveNext = false;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        restaurantTimeSlots = null;
                        reservation.booking_date = null;
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(() -> tvReservationDate.setText(null));
                        }
                    }
                }

                @Override
                public void onError(ANError anError) {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(() -> progressDialog.dismiss());
                    }
                    restaurantTimeSlots = null;
                    reservation.booking_date = null;
                    tvReservationDate.setText(null);
                    anError.printStackTrace();
                    LogUtils.e("time slots error::" + anError.getErrorBody());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the visible rows change here. The draft receives these values again the next time the
     * change sheet is opened.
     */
    @Override
    public void onDialogDismiss(Object object) {
        if (object instanceof Reservation) {
            tvName.setText(((Reservation) object).customer_name);
            tvEmail.setText(((Reservation) object).booking_email);
            tvPhone.setText(((Reservation) object).booking_phone);
        }
    }

    /**
     * Ensures the shared spinner is not left on screen when the sheet closes, for example after a
     * successful booking.
     */
    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDismiss(dialog);
    }

    /**
     * Refreshes the stored user on every resume, for example after returning from the verification
     * screen, so phone_verify and phone_number are current for the next confirm.
     */
    @Override
    public void onResume() {
        super.onResume();
        fetchProfile(false);
    }
}
