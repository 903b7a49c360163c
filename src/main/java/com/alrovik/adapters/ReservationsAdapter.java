/*
 * Shows reservations in reservation_item cards with id, restaurant, status, contact details, guest
 * count, date and time, optional instructions and cancel reason, and a banner image loaded with
 * Glide. Status picks the action: a pending reservation offers Cancel, any other status offers
 * Rebook, and each button reports the bound position and Reservation to its own listener. Optional
 * views are shown or hidden on every bind because holders are reused between rows.
 */
package com.alrovik.adapters;

import android.app.Activity;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.alrovik.R;
import com.alrovik.common.CommonFunctions;
import com.alrovik.common.Validators;
import com.alrovik.interfaces.RecyclerViewItemClickListener;
import com.alrovik.models.Reservation;

import java.util.ArrayList;

public class ReservationsAdapter extends RecyclerView.Adapter<ReservationsAdapter.ReservationViewHolder> {

    private ArrayList<Reservation> reservations = new ArrayList<>();
    private RecyclerViewItemClickListener rebookClickListener;
    private RecyclerViewItemClickListener cancelClickListener;
    private Activity activity;

    /**
     * Separate listeners let the caller handle rebooking and cancelling apart; either may be null,
     * which makes that button do nothing.
     */
    public ReservationsAdapter(Activity activity, ArrayList<Reservation> reservations,
                               RecyclerViewItemClickListener rebookClickListener,
                               RecyclerViewItemClickListener cancelClickListener) {
        this.activity = activity;
        this.reservations = reservations;
        this.rebookClickListener = rebookClickListener;
        this.cancelClickListener = cancelClickListener;
    }

    @Override
    public ReservationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return new ReservationViewHolder(LayoutInflater.from(activity).
                inflate(R.layout.reservation_item, parent, false));

    }

    @Override
    public void onBindViewHolder(final ReservationViewHolder holder, final int position) {

        final Reservation reservation = reservations.get(position);

        // setPaintFlags replaces the whole flag set, so the id text carries the underline flag and
        // no other paint flag.
        holder.tvReservationId.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        holder.tvReservationId.setText("Reservation #" + reservation.id);

        // restaurant must be non-null on every reservation; its name and its promotions are both
        // read during binding.
        holder.tvRestaurant.setText(reservation.restaurant.restaurant_name);
        holder.tvReservationStatus.setText("Reservation " + reservation.status);
        holder.tvReservationName.setText("Name: " + reservation.customer_name);
        holder.tvReservationEmail.setText("Email: " + reservation.booking_email);
        holder.tvReservationPhone.setText("Phone number: " + reservation.booking_phone);
        holder.tvReservationGuest.setText("Guest count: " + reservation.guest_count);

        // Instructions appear only when Validators.isNullOrEmpty reports some text; otherwise the
        // view collapses.
        if (!Validators.isNullOrEmpty(reservation.booking_instruction)) {

            holder.tvReservationInstruction.setVisibility(View.VISIBLE);
            holder.tvReservationInstruction.setText("Instructions: " + reservation.booking_instruction);

        } else {

            holder.tvReservationInstruction.setVisibility(View.GONE);

        }

        // booking_date is read as year-month-day and redrawn as day, short month name and year,
        // with booking_time appended unchanged.
        holder.tvReservationDateTime.setText("Date and time: "
                + CommonFunctions.formatDate(reservation.booking_date,"yyyy-MM-dd",
                "dd MMM yyyy") + " at " + reservation.booking_time);

        holder.tvReservationDate.setText("Date and time: "
                + CommonFunctions.formatDate(reservation.booking_date,"yyyy-MM-dd",
                "dd MMM yyyy") + " at " + reservation.booking_time);

        // status must be non-null; the check ignores case, so "Pending" also shows Cancel.
        if (reservation.status.equalsIgnoreCase("pending")) {

            holder.btnCancel.setVisibility(View.VISIBLE);
            holder.btnRebook.setVisibility(View.GONE);

        } else {

            holder.btnCancel.setVisibility(View.GONE);
            holder.btnRebook.setVisibility(View.VISIBLE);

        }

        //Cancel reservation click
        holder.btnCancel.setOnClickListener(view -> {

            // Position and reservation are captured at bind time and the listener is replaced on
            // each bind, so a recycled card acts on the row it now shows.
            if (cancelClickListener != null) {

                cancelClickListener.onItemClick(position, reservation);

            }

        });

        //Rebook reservation click
        holder.btnRebook.setOnClickListener(view -> {

            if (rebookClickListener != null) {

                rebookClickListener.onItemClick(position, reservation);

            }

        });

        // The banner comes from the first promotion only, and only when the list is non-null,
        // non-empty and that promotion has a promo_image; the placeholder shows while loading and
        // on error.
        if (reservation.restaurant.promotionList != null && reservation.restaurant.promotionList.size() > 0 && !Validators.isNullOrEmpty(reservation.restaurant.promotionList.get(0).promo_image)) {

            String image_url = reservation.restaurant.promotionList.get(0).image_url;

            Glide.with(activity).load(image_url).placeholder(R.drawable.restaurant_banner_placeholder)
                    .error(R.drawable.restaurant_banner_placeholder).into(holder.ivRestaurant);

        } else {

            // Loading the placeholder through Glide rather than setting it directly also replaces
            // any image request still pending on this recycled view.
            Glide.with(activity).load(R.drawable.restaurant_banner_placeholder)
                    .into(holder.ivRestaurant);

        }

        // The cancel reason line appears only when a reason is present, and collapses otherwise.
        if (!Validators.isNullOrEmpty(reservation.cancel_reason)) {

            holder.tvReservationCancelReason.setVisibility(View.VISIBLE);
            holder.tvReservationCancelReason.setText("Reason for cancellation: " + reservation.cancel_reason);

        } else {

            holder.tvReservationCancelReason.setVisibility(View.GONE);

        }

    }

    @Override
    public int getItemCount() {
        return reservations.size();
    }

    /**
     * Caches every view a card binds, so onBindViewHolder does no view lookups.
     */
    protected class ReservationViewHolder extends RecyclerView.ViewHolder {

        private View vReservation;
        private TextView tvReservationDate, tvReservationDateTime, tvReservationName, tvReservationEmail,
                tvReservationPhone, tvReservationGuest, tvReservationStatus, tvReservationInstruction,
                tvReservationCancelReason, tvReservationId, tvRestaurant;
        private ImageView ivRestaurant;
        private Button btnRebook, btnCancel;

        public ReservationViewHolder(View itemView) {
            super(itemView);

            tvReservationDate = (TextView) itemView.findViewById(R.id.tvReservationDate);
            tvReservationDateTime = (TextView) itemView.findViewById(R.id.tvReservationDateTime);
            tvReservationName = (TextView) itemView.findViewById(R.id.tvReservationName);
            tvReservationEmail = (TextView) itemView.findViewById(R.id.tvReservationEmail);
            tvReservationPhone = (TextView) itemView.findViewById(R.id.tvReservationPhone);
            tvReservationGuest = (TextView) itemView.findViewById(R.id.tvReservationGuest);
            tvReservationStatus = (TextView) itemView.findViewById(R.id.tvReservationStatus);
            tvReservationInstruction = (TextView) itemView.findViewById(R.id.tvReservationInstructions);
            tvReservationCancelReason = (TextView) itemView.findViewById(R.id.tvReservationCancelReason);
            tvReservationId = (TextView) itemView.findViewById(R.id.tvReservationId);
            tvRestaurant = (TextView) itemView.findViewById(R.id.tvRestaurant);
            ivRestaurant = (ImageView) itemView.findViewById(R.id.ivRestaurantBanner);
            btnRebook = (Button) itemView.findViewById(R.id.btnRebook);
            btnCancel = (Button) itemView.findViewById(R.id.btnCancel);

        }

    }

}
