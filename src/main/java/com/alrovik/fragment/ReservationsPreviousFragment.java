/*
 * Shows the logged-in user's reservations for the current restaurant in a list, and lets the user
 * rebook at a restaurant or cancel a booking with a reason. The adapter holds the same
 * `reservations` list that the fetch code clears and refills in place, then redraws. A fetch runs
 * on every resume, and also whenever a local "pushNotification" broadcast carries refresh=true
 * while the receiver is registered (from onResume to onStop). Cancelling stores the row, the
 * reservation and the reason in fields, posts the cancellation, then drops the row and refetches.
 * Dismissing the booking sheet also refetches, and can open order tracking.
 */
package com.alrovik.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieProperty;
import com.airbnb.lottie.model.KeyPath;
import com.airbnb.lottie.value.LottieFrameInfo;
import com.airbnb.lottie.value.SimpleLottieValueCallback;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alrovik.R;
import com.alrovik.activity.AuthActivity;
import com.alrovik.activity.TransportActivity;
import com.alrovik.adapters.ReservationsAdapter;
import com.alrovik.base.BaseFragment;
import com.alrovik.common.CommonFunctions;
import com.alrovik.common.Validators;
import com.alrovik.interfaces.DialogDismissListener;
import com.alrovik.models.Reservation;
import com.alrovik.models.UserDetails;
import com.alrovik.network.ApiEndPoints;
import com.alrovik.network.ApiUtils;
import com.alrovik.utils.ToastUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ReservationsPreviousFragment extends BaseFragment {
    /**
     * bookingId is copied from the reservation picked for cancelling; reservationStatus comes from
     * the "status" argument set by getInstance.
     */
    private String bookingId, reservationStatus;

    private ReservationsAdapter reservationsAdapter;
    private LottieAnimationView lodingView;
    private LinearLayout llNoData;
    private TextView tvMessage;

    private BroadcastReceiver broadcastReceiver;

    private UserDetails loggedInUser;

    /**
     * The adapter is given this exact instance in initViews, so it must only be cleared and
     * refilled, never reassigned, or the list on screen stops updating.
     */
    private ArrayList<Reservation> reservations = new ArrayList<>();
    /**
     * Holds the full parsed server result, which filterList narrows into reservations by status.
     */
    private ArrayList<Reservation> main_reservations = new ArrayList<>();
    private Reservation selectedReservation;
    private ProgressBar pbLoading;
    private RecyclerView rvReservations;
    /**
     * Index of the row chosen for cancelling; it is set to -1 after a successful cancel.
     */
    private int position;
    private String reason;

    /**
     * Stores the status under the "status" key, which onViewCreated reads back.
     */
    public static ReservationsPreviousFragment getInstance(String status) {
        ReservationsPreviousFragment reservationsPreviousFragment = new ReservationsPreviousFragment();
        Bundle bundle = new Bundle();
        bundle.putString("status", status);
        reservationsPreviousFragment.setArguments(bundle);
        return reservationsPreviousFragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_reservations, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        if (getArguments() != null) {
            // If the fragment has no arguments, reservationStatus stays null.
            reservationStatus = getArguments().getString("status");
        }

        super.onViewCreated(view, savedInstanceState);
        // This may be null when nobody is logged in; fetchReservations then sends no request, and
        // reservationClick sends the user to the auth screen.
        loggedInUser = myApp.getMyPreferences().getLoggedInUserDetails();
        // The receiver is only built here; it is registered in onResume and unregistered in
        // onStop. Intents without the "refresh" extra default to false and are ignored.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getBooleanExtra("refresh", false)) {
                    fetchReservations();
                }
            }
        };
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        pbLoading = view.findViewById(R.id.pbLoading);
        lodingView = view.findViewById(R.id.lodingView);
        // The "**" key path matches every layer, so the whole animation is tinted with
        // restaurant_primary. SRC_ATOP keeps each shape's own alpha, and the color is looked up
        // again each time a frame asks for it.
        lodingView.addValueCallback(
                new KeyPath("**"),
                LottieProperty.COLOR_FILTER,
                new SimpleLottieValueCallback<ColorFilter>() {
                    @Override
                    public ColorFilter getValue(LottieFrameInfo<ColorFilter> frameInfo) {
                        return new PorterDuffColorFilter(ContextCompat.getColor(getActivity(), R.color.restaurant_primary), PorterDuff.Mode.SRC_ATOP);
                    }
                });

        llNoData = view.findViewById(R.id.llNoData);
        tvMessage = view.findViewById(R.id.tvMessage);
        rvReservations = view.findViewById(R.id.rvReservations);
        // Two callbacks are wired here: tapping a row goes to reservationClick, and the row's
        // cancel action goes to showCancellationDialog. Both receive the row position and the
        // item.
        reservationsAdapter = new ReservationsAdapter(getActivity(), reservations, (position, item) -> reservationClick(position, item), (position, item) -> showCancellationDialog(position, item));
        rvReservations.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        rvReservations.setAdapter(reservationsAdapter);
    }

    /**
     * Saves the position, reservation and id in fields, because cancelReservation and its response
     * callback read them after the dialog has closed.
     */
    private void showCancellationDialog(int pos, Object item) {
        position = pos;
        selectedReservation = (Reservation) item;
        bookingId = selectedReservation.id;
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
        // A transparent window background lets the inflated layout's own shape show, instead of
        // the default dialog frame.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.dialog_reservation_cancel_reason_, null);
        TextView tvCancel = view.findViewById(R.id.tvCancel);
        TextView tvConfirm = view.findViewById(R.id.tvConfirm);
        EditText etReason = view.findViewById(R.id.etReason);
        tvConfirm.setOnClickListener(v -> {
            // An empty reason keeps the dialog open and marks the field with an error. Because the
            // dialog cannot be cancelled, only Cancel or a non-empty Confirm closes it.
            if (!Validators.isNullOrEmpty(etReason.getText().toString())) {
                reason = etReason.getText().toString();
                cancelReservation();
                alertDialog.dismiss();
            } else {
                etReason.requestFocus();
                etReason.setError("Please enter cancellation reason");
            }
        });
        tvCancel.setOnClickListener(v -> alertDialog.dismiss());
        alertDialog.setView(view);
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * Posts to table_booking/{id} with every booking field, plus status "Cancel", type "Android"
     * and the stored reason. selectedReservation and reason must already be set, by the dialog or
     * by the reason listener.
     */
    private void cancelReservation() {
        progressDialog.show();
        AndroidNetworking.post(ApiEndPoints.table_booking + "/" + selectedReservation.id)
                .addBodyParameter("customer_id", selectedReservation.customer_id)
                .addBodyParameter("restaurant_id", selectedReservation.restaurant_id)
                .addBodyParameter("booking_id", selectedReservation.booking_id)
                .addBodyParameter("customer_name", selectedReservation.customer_name)
                .addBodyParameter("guest_count", selectedReservation.guest_count)
                .addBodyParameter("booking_email", selectedReservation.booking_email)
                .addBodyParameter("booking_phone", selectedReservation.booking_phone)
                .addBodyParameter("booking_insturction", selectedReservation.booking_instruction)
                .addBodyParameter("booking_date", selectedReservation.booking_date)
                .addBodyParameter("booking_time", selectedReservation.booking_time)
                .addBodyParameter("type", "Android")
                .addBodyParameter("status", "Cancel")
                .addBodyParameter("reason", reason)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        ToastUtils.makeToast(getActivity(), "Booking cancelled successfully");
                        progressDialog.dismiss();
                        // The stored row is removed at once so the user sees the cancel. The
                        // fields are then reset and the list is refetched, which replaces its
                        // contents. If the list is already empty, nothing is removed and no
                        // refetch happens.
                        if (reservations.size() > 0) {
                            reservations.remove(position);
                            reservationsAdapter.notifyItemRemoved(position);
                            reason = null;
                            bookingId = null;
                            position = -1;
                            fetchReservations();
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        // On failure the list is left as it was. The no-internet handler runs only
                        // when the device reports no connection.
                        progressDialog.dismiss();
                        anError.printStackTrace();
                        if (!CommonFunctions.isConnected(getActivity())) {
                            myApp.noInternet(getActivity());
                        }
                    }
                });
    }

    /**
     * Shows the loading animation and hides the empty state, then requests previous reservations
     * for the user id and the current restaurant id. runOnUiThread posts view changes to the main
     * thread, and the getActivity() checks skip them once the fragment is detached.
     */
    private void fetchReservations() {
        if (loggedInUser == null) {
            return;
        }
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> {
                lodingView.setVisibility(View.VISIBLE);
                llNoData.setVisibility(View.GONE);
            });
        }
        ApiUtils.getPreviousReservations(String.valueOf(loggedInUser.id), String.valueOf(myApp.getMyPreferences().getCurrentRestaurantDetail().id)).getAsJSONObject(new JSONObjectRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                Type listType = new TypeToken<List<Reservation>>() {
                }.getType();
                // Both lists are cleared before parsing. If the response has no "data" array, the
                // JSONException leaves them empty and the empty message is shown.
                main_reservations.clear();
                reservations.clear();

                try {
                    // Gson turns the "data" array into Reservation objects. reservations gets all
                    // of them unfiltered, so the server decides which bookings count as previous.
                    main_reservations.addAll(new Gson().fromJson(response.getJSONArray("data").toString(), listType));
                    reservations.addAll(main_reservations);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> {
                        if (reservations.size() == 0) {
                            llNoData.setVisibility(View.VISIBLE);
                            tvMessage.setText("Seems like you don't have any reservations yet.");
                        } else {
                            llNoData.setVisibility(View.GONE);
                        }
                        // The adapter is redrawn whether or not items arrived, and the loading
                        // animation is hidden last.
                        reservationsAdapter.notifyDataSetChanged();
                        lodingView.setVisibility(View.GONE);

                    });
                }
            }

            @Override
            public void onError(ANError anError) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> {
                        // A failed request also empties the shown list and shows the same
                        // empty-state message as an empty result.
                        reservations.clear();
                        reservationsAdapter.notifyDataSetChanged();
                        lodingView.setVisibility(View.GONE);
                        llNoData.setVisibility(View.VISIBLE);
                        tvMessage.setText("Seems like you don't have any reservations yet.");
                    });
                }
                anError.printStackTrace();
                if (!CommonFunctions.isConnected(getActivity())) {
                    myApp.noInternet(getActivity());
                }
            }
        });
    }

    /**
     * Rebuilds reservations from main_reservations by status. For items with statuses pending and
     * confirmed, "upcoming" keeps only the pending one and "previous" keeps only the confirmed
     * one. Any other reservationStatus leaves the list empty.
     */
    private void filterList() {
        reservations.clear();
        for (Reservation reservation : main_reservations) {
            if (reservationStatus.equalsIgnoreCase("upcoming")) {
                if (reservation.status.equalsIgnoreCase("pending")) {
                    reservations.add(reservation);
                }
            } else if (reservationStatus.equalsIgnoreCase("previous")) {
                if (!reservation.status.equalsIgnoreCase("pending")) {
                    reservations.add(reservation);
                }
            }
        }
        reservationsAdapter.notifyDataSetChanged();
        if (reservations.size() == 0) {
            // Unlike fetchReservations, this only toggles the empty view and does not set its
            // message text.
            llNoData.setVisibility(View.VISIBLE);
        } else {
            llNoData.setVisibility(View.GONE);
        }
    }

    private void reservationClick(int position, Object item) {
        // Items that are not a Reservation are ignored.
        if (item instanceof Reservation) {
            if (loggedInUser == null) {
                startActivity(new Intent(getActivity(), AuthActivity.class));
            } else {
                // Opens the booking sheet for the tapped reservation's restaurant. The dismiss
                // listener is attached after show, under the child fragment manager.
                MakeReservationBottomSheetFragment makeReservationBottomSheetFragment = MakeReservationBottomSheetFragment.getInstance(((Reservation) item).restaurant.id);
                makeReservationBottomSheetFragment.show(getChildFragmentManager(), "make_reservation");
                makeReservationBottomSheetFragment.setDialogDismissListener(reservationBookListener);
            }
        }
    }

    /**
     * Takes the dialog result as the reason string and starts the cancellation straight away. It
     * relies on selectedReservation and position already being set for the row.
     */
    private DialogDismissListener reservationCancelReasonDialogDismissListener = result -> {
        reason = ((String) result);
        cancelReservation();
    };

    /**
     * Every dismiss refetches the list. Only a Reservation result also opens TransportActivity on
     * "trackOrder", with the toolbar hidden and the reservation and booking ids as extras.
     */
    private DialogDismissListener reservationBookListener = result -> {
        fetchReservations();
        if (result instanceof Reservation) {
            Reservation reservation = ((Reservation) result);
            Intent intent = new Intent(getActivity(), TransportActivity.class);
            intent.putExtra("destination", "trackOrder");
            intent.putExtra("hideToolbar", true);
            intent.putExtra("reservation_id", String.valueOf(reservation.id));
            intent.putExtra("booking_id", reservation.booking_id);
            getActivity().startActivity(intent);
        }
    };

    @Override
    public void onResume() {
        // The logged-in user is read again on each resume, so a login done in AuthActivity takes
        // effect before the fetch.
        super.onResume();
        loggedInUser = myApp.getMyPreferences().getLoggedInUserDetails();
        fetchReservations();
        // Registration happens after the first fetch and only for the "pushNotification" action.
        if (getActivity() != null && broadcastReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(broadcastReceiver, new IntentFilter("pushNotification"));
        }
    }

    @Override
    public void onStop() {
        // Unregistering here pairs with registering in onResume. Broadcasts sent while the
        // fragment is stopped are missed, but the next resume fetches the list again anyway.
        if (getActivity() != null && broadcastReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(broadcastReceiver);
        }
        super.onStop();
    }
}
