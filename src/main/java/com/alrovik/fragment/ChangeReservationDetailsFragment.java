/*
 * Dialog that edits a reservation's customer name, booking email and phone. getInstance stores the
 * reservation as Gson JSON in the arguments, onCreateView rebuilds it, and initViews fills the
 * fields from it. On save, isValid checks the inputs in order; the trimmed values are then written
 * back and handed to dialogDismissListener. The caller's own Reservation object is not changed;
 * the updated copy reaches the caller only through the listener.
 */
package com.alrovik.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.google.gson.Gson;
import com.alrovik.R;
import com.alrovik.common.Validators;
import com.alrovik.interfaces.DialogDismissListener;
import com.alrovik.models.Reservation;

public class ChangeReservationDetailsFragment extends DialogFragment {

    private EditText etName, etEmail, etPhone;
    private Button btnSave;
    private TextView tvCancel;
    private Reservation reservation;
    private DialogDismissListener dialogDismissListener;

    public ChangeReservationDetailsFragment() {
    }

    public static ChangeReservationDetailsFragment getInstance(Reservation reservation) {
        ChangeReservationDetailsFragment fragment = new ChangeReservationDetailsFragment();
        Bundle bundle = new Bundle();
        // The arguments bundle survives fragment recreation, so the reservation is rebuilt from it
        // rather than kept in a field set by the caller.
        bundle.putString("reservation", new Gson().toJson(reservation));
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The listener is held only in a field, not in the arguments, so after the dialog is recreated
     * it is null until set again, and Save then only dismisses.
     */
    public void setDialogDismissListener(DialogDismissListener dialogDismissListener) {
        this.dialogDismissListener = dialogDismissListener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (getArguments() != null) {
            reservation = new Gson().fromJson(getArguments().getString("reservation"), Reservation.class);
        }
        // Missing or null JSON leaves an empty Reservation, so initViews always has an object to
        // read.
        if (reservation == null) {
            reservation = new Reservation();
        }
        return inflater.inflate(R.layout.fragment_change_reservation_details, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        setListeners();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null && getDialog().getWindow() != null) {
            // Widens the dialog window to the full width; this is done in onStart, once the dialog
            // and its window exist.
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    private void initViews(View view) {
        etName = view.findViewById(R.id.etName);
        etEmail = view.findViewById(R.id.etEmail);
        etPhone = view.findViewById(R.id.etPhone);
        btnSave = view.findViewById(R.id.btnSave);
        tvCancel = view.findViewById(R.id.tvCancel);
        etName.setText(reservation.customer_name);
        etEmail.setText(reservation.booking_email);
        etPhone.setText(reservation.booking_phone);
    }

    private void setListeners() {
        tvCancel.setOnClickListener(view -> dismiss());
        btnSave.setOnClickListener(view -> {
            // Nothing is written to reservation unless every check passes, so a rejected save
            // leaves it as loaded.
            if (isValid()) {
                reservation.customer_name = etName.getText().toString().trim();
                reservation.booking_email = etEmail.getText().toString().trim();
                reservation.booking_phone = etPhone.getText().toString().trim();
                if (dialogDismissListener != null) {
                    // Called before dismiss, while the fragment is still attached.
                    dialogDismissListener.onDialogDismiss(reservation);
                }
                dismiss();
            }
        });
    }

    private boolean isValid() {
        // Old errors are cleared first, so only the field that fails this time shows an error.
        etName.setError(null);
        etEmail.setError(null);
        etPhone.setError(null);
        // Checks run in field order and stop at the first failure, which gets the error and the
        // focus.
        if (Validators.isNullOrEmpty(etName.getText().toString().trim())) {
            etName.setError("Please enter name");
            etName.requestFocus();
            return false;
        }
        if (Validators.isNullOrEmpty(etEmail.getText().toString().trim())) {
            etEmail.setError("Please enter email");
            etEmail.requestFocus();
            return false;
        }
        // An empty email gets its own message above; here Patterns.EMAIL_ADDRESS must match the
        // whole trimmed text.
        if (!Validators.isEmail(etEmail.getText().toString().trim())) {
            etEmail.setError("Please enter valid email");
            etEmail.requestFocus();
            return false;
        }
        if (Validators.isNullOrEmpty(etPhone.getText().toString().trim())) {
            etPhone.setError("Please enter phone number");
            etPhone.requestFocus();
            return false;
        }
        // The length counts every character, not only digits: +1 555 has 6 and fails, while 555
        // 123 4567 has 12 and passes.
        if (etPhone.getText().toString().trim().length() < 10) {
            etPhone.setError("Please enter valid phone number");
            etPhone.requestFocus();
            return false;
        }
        return true;
    }
}
