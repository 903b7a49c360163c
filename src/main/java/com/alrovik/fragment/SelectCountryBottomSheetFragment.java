/*
 * Bottom sheet that lists two fixed country names and reports the one the user taps. The current
 * selection arrives through the arguments and is handed to the adapter for display. A tap forwards
 * the chosen object to the dismiss listener, if one is set, and then closes the sheet.
 */
package com.alrovik.fragment;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.alrovik.R;
import com.alrovik.adapters.SelectCountryAdapter;
import com.alrovik.interfaces.DialogDismissListener;

import java.util.ArrayList;

public class SelectCountryBottomSheetFragment extends BottomSheetDialogFragment {

    private RecyclerView rvCountry;
    private SelectCountryAdapter countryAdapter;
    private DialogDismissListener dialogDismissListener;
    private ArrayList<String> countries = new ArrayList<>();
    private String selectedCountry;

    /**
     * The given country is read back in onCreateView and becomes the adapter's selected value.
     */
    public static SelectCountryBottomSheetFragment getInstance(String country) {
        SelectCountryBottomSheetFragment cartService = new SelectCountryBottomSheetFragment();
        Bundle bundle = new Bundle();
        bundle.putString("selectedCountry", country);
        cartService.setArguments(bundle);
        return cartService;
    }

    /**
     * The listener must be set before a tap to receive the choice. Without one, the sheet still
     * closes.
     */
    public void setDialogDismissListener(DialogDismissListener listener) {
        this.dialogDismissListener = listener;
    }

    @Override
    public int getTheme() {
        // API 22 and above use the custom bottom sheet theme, while API 21 and below keep the
        // default theme.
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP ? R.style.BottomSheetDialogTheme : super.getTheme();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            selectedCountry = getArguments().getString("selectedCountry");
        }
        return inflater.inflate(R.layout.select_country_bottomsheet_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews must run first, because setUpCountries notifies the adapter that initViews
        // creates.
        initViews(view);
        setUpCountries();
    }

    private void setUpCountries() {
        // Clears the shared list first, so rebuilding the view does not add the names twice.
        countries.clear();
        countries.add("United Kingdom");
        countries.add("India");
        countryAdapter.notifyDataSetChanged();
    }

    private void initViews(View view) {
        rvCountry = view.findViewById(R.id.rvCountries);

        // The listener is notified before dismiss(), so the caller gets the selection while the
        // sheet is still attached.
        countryAdapter = new SelectCountryAdapter(getActivity(), countries, selectedCountry, (position, object) -> {
            if (dialogDismissListener != null) {
                dialogDismissListener.onDialogDismiss(object);
            }
            dismiss();
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        rvCountry.setLayoutManager(layoutManager);
        rvCountry.setNestedScrollingEnabled(false);
        rvCountry.setAdapter(countryAdapter);
    }
}
