/*
 * Shows the logged-in user's reservations for the current restaurant in a RecyclerView, loaded
 * from the server on every resume and again whenever a local "pushNotification" broadcast carries
 * refresh=true. The adapter is built on the reservations list, so each load clears and refills
 * that same list object and then notifies the adapter, while main_reservations keeps the full
 * parsed result. Tapping a row opens a reservation bottom sheet whose dismissal reloads the list
 * and may open order tracking. The cancel action opens a reason dialog that stores the row
 * position and the selected reservation in fields, and cancelReservation later reads them. The
 * receiver is created in onViewCreated, registered in onResume and unregistered in onStop.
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

import org.json.JSONObject;

public class ReservationsUpcomingFragment extends BaseFragment {
    private ProgressBar pbLoading;
    private RecyclerView rvReservations;
    /**
     * The adapter holds this exact list instance, so it is always cleared and refilled in place
     * rather than reassigned; a new list would leave the adapter showing stale rows.
     */
    private ArrayList<Reservation> reservations = new ArrayList<>();
    /**
     * Full result of the last successful parse; reservations is refilled from it after a load and
     * by filterList.
     */
    private ArrayList<Reservation> main_reservations = new ArrayList<>();
    private ReservationsAdapter reservationsAdapter;
    private BroadcastReceiver broadcastReceiver;
    /**
     * Taken from the "status" argument; filterList compares it against "upcoming" and "previous".
     */
    private String reservationStatus;
    private LinearLayout llNoData;
    private TextView tvMessage;
    private UserDetails loggedInUser;
    /**
     * selectedReservation, reason, position and bookingId form the pending-cancel state:
     * showCancellationDialog or the reason listener sets them, cancelReservation reads them, and a
     * successful cancel resets them (position to -1).
     */
    private Reservation selectedReservation;
    private String reason;
    private int position;
    private String bookingId;

    private LottieAnimationView lodingView;

    public ReservationsUpcomingFragment() {
    }

    /**
     * Passes the status through the argument Bundle, so the value is restored if the system
     * recreates the fragment.
     */
    public static ReservationsUpcomingFragment getInstance(String status) {
        ReservationsUpcomingFragment reservationsUpcomingFragment = new ReservationsUpcomingFragment();
        Bundle bundle = new Bundle();
        bundle.putString("status", status);
        reservationsUpcomingFragment.setArguments(bundle);
        return reservationsUpcomingFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_reservations, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        if (getArguments() != null) {
            reservationStatus = getArguments().getString("status");
        }

        super.onViewCreated(view, savedInstanceState);

        loggedInUser = myApp.getMyPreferences().getLoggedInUserDetails();

        // Only broadcasts with refresh=true trigger a reload; any other broadcast on the same
        // action is ignored.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                boolean refresh = intent.getBooleanExtra("refresh", false);
                if (refresh) {
                    fetchReservations();
                }
            }
        };
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);

        pbLoading = (ProgressBar) view.findViewById(R.id.pbLoading);

        lodingView = (LottieAnimationView) view.findViewById(R.id.lodingView);

        // The "**" key path matches every layer of the animation, so the whole loader is tinted
        // with restaurant_primary; SRC_ATOP keeps each shape's alpha and replaces its colour.
        lodingView.addValueCallback(
                new KeyPath("**"),
                LottieProperty.COLOR_FILTER,
                new SimpleLottieValueCallback<ColorFilter>() {
                    @Override
                    public ColorFilter getValue(LottieFrameInfo<ColorFilter> frameInfo) {
                        return new PorterDuffColorFilter(ContextCompat.getColor(getActivity(), R.color.restaurant_primary), PorterDuff.Mode.SRC_ATOP);
                    }
                }
        );


        llNoData = (LinearLayout) view.findViewById(R.id.llNoData);
        tvMessage = (TextView) view.findViewById(R.id.tvMessage);

        rvReservations = (RecyclerView) view.findViewById(R.id.rvReservations);

        // The first callback handles a row tap and the second handles the cancel action for that
        // row.
        reservationsAdapter = new ReservationsAdapter(getActivity(), reservations, (position, item) -> reservationClick(position, item), (position, item) -> showCancellationDialog(position, item));
        rvReservations.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        rvReservations.setAdapter(reservationsAdapter);
    }

    /**
     * Records the row position and reservation before showing the dialog, because the confirm
     * handler and the network callbacks read them from fields rather than parameters.
     */
    private void showCancellationDialog(int position, Object item) {
        this.position = position;

        selectedReservation = (Reservation) item;

        bookingId = selectedReservation.id;

        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
        // A transparent window background lets the inflated layout's own background and corners
        // show instead of the default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogLayout = inflater.inflate(R.layout.dialog_reservation_cancel_reason_, null);

        TextView tvCancel = dialogLayout.findViewById(R.id.tvCancel);
        TextView tvConfirm = dialogLayout.findViewById(R.id.tvConfirm);
        EditText etReason = dialogLayout.findViewById(R.id.etReason);

        tvConfirm.setOnClickListener((view) -> {
            // An empty reason keeps the dialog open and flags the field; only a non-empty reason
            // is stored and sent. setCancelable(false) below means the two buttons are the only
            // way to close it.
            if (!Validators.isNullOrEmpty(etReason.getText().toString())) {
                reason = etReason.getText().toString();
                cancelReservation();
                dialog.dismiss();
            } else {
                etReason.requestFocus();
                etReason.setError("Please enter cancellation reason");
            }

        });
        tvCancel.setOnClickListener((view) -> dialog.dismiss());

        dialog.setView(dialogLayout);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Resends the reservation's own fields with status "Cancel" and the typed reason to
     * table_booking/{id}, using selectedReservation.id as the path segment.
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
                .addBodyParameter("reason", this.reason)
                .build().getAsJSONObject(new JSONObjectRequestListener() {
            @Override
            public void onResponse(JSONObject response) {

                ToastUtils.makeToast(getActivity(), "Booking cancelled successfully");
                // The row at the stored position is removed at once so the list updates before the
                // reload; fetchReservations then resyncs with the server.
                if (reservations.size() > 0) {
                    reservations.remove(position);
                    reservationsAdapter.notifyItemRemoved(position);
                    progressDialog.dismiss();
                    reason = null;
                    bookingId = null;
                    position = -1;
                    fetchReservations();
                }
            }

            @Override
            public void onError(ANError anError) {
                // On failure the row stays in place and the pending state is kept; the no-internet
                // handler runs only when the device reports no connection.
                progressDialog.dismiss();
                anError.printStackTrace();
                if (!CommonFunctions.isConnected(getActivity())) {
                    myApp.noInternet(getActivity());
                }
            }
        });
    }

    /**
     * Returns without any request when no user is logged in. The getActivity() checks guard
     * against the fragment being detached when this runs or when the response arrives.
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
        String user_id = String.valueOf(loggedInUser.id);
        String restaurant_id = String.valueOf(myApp.getMyPreferences().getCurrentRestaurantDetail().id);

        ApiUtils.getUpcomingReservations(user_id, restaurant_id).getAsJSONObject(new JSONObjectRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                Type listType = new TypeToken<List<Reservation>>() {
                }.getType();
                // main_reservations is cleared before parsing, but reservations is replaced only
                // after the parse succeeds. A response without a "data" array throws, the
                // exception is swallowed, and the previously shown rows stay while
                // main_reservations is left empty.
                main_reservations.clear();
                try {
                    main_reservations.addAll(new Gson().fromJson(response.getJSONArray("data").toString(), listType));
                    reservations.clear();
                    reservations.addAll(main_reservations);
                } catch (Exception ignored) {
                }
                if (getActivity() != null) {
                    // View changes are posted to the UI thread. An empty result shows the no-data
                    // message; otherwise the message view is hidden.
                    getActivity().runOnUiThread(() -> {
                        if (reservations.size() == 0) {
                            llNoData.setVisibility(View.VISIBLE);
                            tvMessage.setText("Seems like you don't have any reservations yet.");
                        } else {
                            llNoData.setVisibility(View.GONE);
                        }

                        reservationsAdapter.notifyDataSetChanged();
                        lodingView.setVisibility(View.GONE);
                    });
                }
            }

            @Override
            public void onError(ANError anError) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> {
                        // On a request error the list is emptied and the same no-data message is
                        // shown as for an empty result.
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
     * Rebuilds reservations from main_reservations by status: "upcoming" keeps only "pending"
     * rows, "previous" keeps every non-pending row, and any other status leaves the list empty.
     * For example, rows pending, confirmed and cancel give one row for "upcoming" and two for
     * "previous".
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
            llNoData.setVisibility(View.VISIBLE);
        } else {
            llNoData.setVisibility(View.GONE);
        }
    }

    /**
     * Taps on anything other than a Reservation are ignored. A logged-out user is sent to
     * AuthActivity; otherwise the bottom sheet opens for the reservation's restaurant.
     */
    private void reservationClick(int position, Object item) {
        if (item instanceof Reservation) {
            if (loggedInUser == null) {
                startActivity(new Intent(getActivity(), AuthActivity.class));
            } else {
                MakeReservationBottomSheetFragment bottomSheetFragment = MakeReservationBottomSheetFragment.getInstance(((Reservation) item).restaurant.id);
                bottomSheetFragment.show(getChildFragmentManager(), "make_reservation");
                bottomSheetFragment.setDialogDismissListener(reservationBookListener);
            }
        }
    }

    /**
     * Takes the dismiss message as the cancel reason and cancels the reservation already stored in
     * selectedReservation and position.
     */
    private DialogDismissListener reservationCancelReasonDialogDismissListener = message -> {
        reason = (String) message;
        cancelReservation();
    };

    /**
     * Reloads the list on every bottom-sheet dismissal. Only when the sheet returns a Reservation
     * does it open TransportActivity on the "trackOrder" destination with the toolbar hidden,
     * passing the reservation id as a string and the booking id.
     */
    private DialogDismissListener reservationBookListener = booking -> {
        fetchReservations();
        if (booking instanceof Reservation) {
            Reservation reservation = (Reservation) booking;
            Intent orderTrackingIntent = new Intent(getActivity(), TransportActivity.class);
            orderTrackingIntent.putExtra("destination", "trackOrder");
            orderTrackingIntent.putExtra("hideToolbar", true);
            orderTrackingIntent.putExtra("reservation_id", String.valueOf(reservation.id));
            orderTrackingIntent.putExtra("booking_id", reservation.booking_id);
            getActivity().startActivity(orderTrackingIntent);
        }
    };


    @Override
    public void onResume() {
        super.onResume();
        // The user is re-read on each resume so a login done elsewhere, such as in AuthActivity,
        // is picked up before the reload.
        loggedInUser = myApp.getMyPreferences().getLoggedInUserDetails();
        fetchReservations();
        if (getActivity() != null && broadcastReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(broadcastReceiver, new IntentFilter("pushNotification"));
        }
    }

    @Override
    public void onStop() {
        // Pairs with the registration in onResume so the receiver does not outlive the visible
        // fragment.
        if (getActivity() != null && broadcastReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(broadcastReceiver);
        }
        super.onStop();
    }
}
