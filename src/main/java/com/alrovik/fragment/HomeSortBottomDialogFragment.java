/*
 * Shows a sort picker bottom sheet with four rows (order value, rating, distance, popularity),
 * marks the active sort with a row icon, and returns the chosen sort code to the listener on
 * confirm. The current code arrives through getInstance's arguments and is kept in currentFilter
 * while the user taps rows. setFilterUI and updateFilterText redraw the icon and row label from
 * it. Both need the views bound by initViews, which onViewCreated ensures by calling it first.
 */
package com.alrovik.fragment;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.alrovik.R;
import com.alrovik.interfaces.DialogDismissListener;

import static com.alrovik.utils.Constants.*;

public class HomeSortBottomDialogFragment extends BottomSheetDialogFragment {

    private LinearLayout llOrderValue,llRating,llDistance,llMostPopular;
    private TextView tvOrderValue, tvRating, tvDistance, tvPopular;
    private ImageView ivOrderValue,ivRating,ivDistance,ivMostPopular;
    private Button btnConfirm;
    /**
     * Sort code being edited; starts as FILTER_NONE, is replaced by the argument, then by row
     * taps.
     */
    private int currentFilter = FILTER_NONE;
    private DialogDismissListener dialogDismissListener;

    public HomeSortBottomDialogFragment() {
    }


    public static HomeSortBottomDialogFragment getInstance(int currentFilter){
        Bundle bundle = new Bundle();
        HomeSortBottomDialogFragment fragmentHomeSortBottomSheet = new HomeSortBottomDialogFragment();
        bundle.putInt("currentFilter", currentFilter);
        fragmentHomeSortBottomSheet.setArguments(bundle);
        return fragmentHomeSortBottomSheet;
    }

    @Override
    public int getTheme() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP)
            return R.style.BottomSheetDialogTheme;
        else
            return super.getTheme();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments()!=null) {
            // A missing key also falls back to FILTER_NONE.
            currentFilter = getArguments().getInt("currentFilter", FILTER_NONE);
        }
        return inflater.inflate(R.layout.fragment_sort_dialog, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        // Labels are set for the incoming sort before the icons; setFilterUI calls
        // updateFilterText again at its end.
        updateFilterText();
        setFilterUI(currentFilter);
        setListeners();
    }

    public void setDialogDismissListener(DialogDismissListener dialogDismissListener) {
        this.dialogDismissListener = dialogDismissListener;
    }

    protected void initViews(View view) {
        llDistance = view.findViewById(R.id.llDistance);
        llMostPopular = view.findViewById(R.id.llMostPopular);
        llOrderValue = view.findViewById(R.id.llOrderValue);
        llRating = view.findViewById(R.id.llRating);

        ivDistance = view.findViewById(R.id.ivDistance);
        ivMostPopular = view.findViewById(R.id.ivMostPopular);
        ivOrderValue = view.findViewById(R.id.ivOrderValue);
        ivRating = view.findViewById(R.id.ivRating);

        btnConfirm = view.findViewById(R.id.btnConfirm);
        tvOrderValue = view.findViewById(R.id.tvOrderValue);
        tvDistance = view.findViewById(R.id.tvDistance);
        tvRating = view.findViewById(R.id.tvRating);
        tvPopular = view.findViewById(R.id.tvPopular);
    }

    private void setListeners() {
        llMostPopular.setOnClickListener(view -> {
            // Popular, distance and rating taps each set one fixed direction: distance low to high
            // and rating high to low, even when the incoming sort had the opposite direction.
            currentFilter = FILTER_POPULAR;
            setFilterUI(currentFilter);
        });
        llDistance.setOnClickListener(view -> {
            currentFilter = FILTER_DISTANCE_LOW_HIGH;
            setFilterUI(currentFilter);
        });
        llRating.setOnClickListener(view -> {
            currentFilter = FILTER_RATING_HIGH_LOW;
            setFilterUI(currentFilter);
        });
        llOrderValue.setOnClickListener(view -> {
            // Order value is the only row that toggles: from FILTER_NONE a tap gives low to high,
            // a second tap high to low, a third low to high again.
            currentFilter = currentFilter == FILTER_MIN_ORDER_LOW_HIGH ? FILTER_MIN_ORDER_HIGH_LOW : FILTER_MIN_ORDER_LOW_HIGH;
            setFilterUI(currentFilter);
        });
        btnConfirm.setOnClickListener(view -> {
            // Confirm reports currentFilter even if no row was tapped, so the incoming sort is
            // returned unchanged.
            if(dialogDismissListener != null)
                dialogDismissListener.onDialogDismiss(currentFilter);
            dismiss();
        });
    }

    /**
     * Each recognised group shows its own icon and hides the other three, and FILTER_CLEAR hides
     * all four; FILTER_NONE or any other code matches no branch and leaves the icons as the layout
     * or a previous call set them.
     */
    private void setFilterUI(int filterType) {
        if(filterType == FILTER_POPULAR){
            ivRating.setVisibility(View.INVISIBLE);
            ivDistance.setVisibility(View.INVISIBLE);
            ivOrderValue.setVisibility(View.INVISIBLE);
            ivMostPopular.setVisibility(View.VISIBLE);
        }
        // Both directions of distance, order value and rating share one icon per row, so the icon
        // shows only which row is active; the label text carries the direction.
        if(filterType == FILTER_DISTANCE_HIGH_LOW || filterType == FILTER_DISTANCE_LOW_HIGH){
            ivRating.setVisibility(View.INVISIBLE);
            ivOrderValue.setVisibility(View.INVISIBLE);
            ivMostPopular.setVisibility(View.INVISIBLE);
            ivDistance.setVisibility(View.VISIBLE);
        }
        if(filterType == FILTER_MIN_ORDER_HIGH_LOW || filterType == FILTER_MIN_ORDER_LOW_HIGH){
            ivRating.setVisibility(View.INVISIBLE);
            ivMostPopular.setVisibility(View.INVISIBLE);
            ivDistance.setVisibility(View.INVISIBLE);
            ivOrderValue.setVisibility(View.VISIBLE);
        }
        if(filterType == FILTER_RATING_HIGH_LOW || filterType == FILTER_RATING_LOW_HIGH){
            ivMostPopular.setVisibility(View.INVISIBLE);
            ivDistance.setVisibility(View.INVISIBLE);
            ivOrderValue.setVisibility(View.INVISIBLE);
            ivRating.setVisibility(View.VISIBLE);
        }
        if(filterType == FILTER_CLEAR){
            ivMostPopular.setVisibility(View.INVISIBLE);
            ivDistance.setVisibility(View.INVISIBLE);
            ivOrderValue.setVisibility(View.INVISIBLE);
            ivRating.setVisibility(View.INVISIBLE);
        }
        updateFilterText();
    }

    /**
     * Only the label of the row matching currentFilter is rewritten; the other rows keep their
     * earlier text, so after switching from order value high to low to rating, the order value row
     * still shows the high-to-low label.
     */
    private void updateFilterText() {
        if(currentFilter == FILTER_MIN_ORDER_HIGH_LOW)
            tvOrderValue.setText(FILTER_MIN_ORDER_HIGH_LOW_STRING);
        if(currentFilter == FILTER_MIN_ORDER_LOW_HIGH)
            tvOrderValue.setText(FILTER_MIN_ORDER_LOW_HIGH_STRING);
        if(currentFilter == FILTER_RATING_LOW_HIGH)
            tvRating.setText(FILTER_RATING_LOW_HIGH_STRING);
        if(currentFilter == FILTER_RATING_HIGH_LOW)
            tvRating.setText(FILTER_RATING_HIGH_LOW_STRING);
        if(currentFilter == FILTER_DISTANCE_LOW_HIGH)
            tvDistance.setText(FILTER_DISTANCE_LOW_HIGH_STRING);
        if(currentFilter == FILTER_DISTANCE_HIGH_LOW)
            tvDistance.setText(FILTER_DISTANCE_HIGH_LOW_STRING);
        // FILTER_NONE and FILTER_CLEAR change no label.
        if(currentFilter == FILTER_POPULAR)
            tvPopular.setText(FILTER_POPULAR_STRING);
    }

}
