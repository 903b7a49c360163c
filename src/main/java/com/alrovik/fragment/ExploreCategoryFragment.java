/*
 * Shows a two-column grid of cuisines passed in as JSON arguments and filters it by a
 * case-insensitive name search. The full list lives in cuisines, and filteredCuisines is the list
 * given to the adapter. Every search clears and refills filteredCuisines in place before notifying
 * the adapter. Tapping a cuisine opens TransportActivity filtered to that cuisine's restaurants.
 */
package com.alrovik.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alrovik.R;
import com.alrovik.activity.TransportActivity;
import com.alrovik.adapters.ExploreCuisinesAdapter;
import com.alrovik.base.BaseFragment;
import com.alrovik.common.CommonFunctions;
import com.alrovik.models.Cuisine;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ExploreCategoryFragment extends BaseFragment {

    private RecyclerView rvCategory;
    private EditText etSearch;

    private ArrayList<Cuisine> cuisines = new ArrayList<>();
    private ArrayList<Cuisine> filteredCuisines = new ArrayList<>();

    private ExploreCuisinesAdapter categoryAdapter;

    /**
     * Serializes the list to JSON under the "cuisines" key; onCreateView parses it back with Gson.
     */
    public static ExploreCategoryFragment getInstance(ArrayList<Cuisine> cuisines) {
        ExploreCategoryFragment exploreCategoryFragment = new ExploreCategoryFragment();
        Bundle bundle = new Bundle();
        bundle.putString("cuisines", new Gson().toJson(cuisines));
        exploreCategoryFragment.setArguments(bundle);
        return exploreCategoryFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Both lists are cleared first so that recreating the view does not append a second copy;
        // filteredCuisines starts as the full list, meaning no filter.
        if (getArguments() != null) {
            cuisines.clear();
            filteredCuisines.clear();
            Type type = new TypeToken<List<Cuisine>>() {
            }.getType();
            cuisines.addAll(new Gson().<List<Cuisine>>fromJson(getArguments().getString("cuisines"), type));
            filteredCuisines.addAll(cuisines);

        }
        return inflater.inflate(R.layout.fragment_explore_category, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setListeners();
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        rvCategory = view.findViewById(R.id.rvCategory);
        etSearch = view.findViewById(R.id.etSearch);

        // The adapter is built over filteredCuisines, so filtering changes that list's contents
        // rather than replacing the field.
        categoryAdapter = new ExploreCuisinesAdapter(filteredCuisines, (position, item) -> categoryClick(position, item));
        rvCategory.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        rvCategory.setAdapter(categoryAdapter);

    }

    /**
     * Items that are not a Cuisine are ignored. The extras ask for a filtered restaurants screen;
     * for a cuisine named "Thai", the "name" extra becomes "Thai Restaurants".
     */
    private void categoryClick(int position, Object item) {
        if (item instanceof Cuisine) {
            Cuisine cuisineModel = (Cuisine) item;
            startActivity(new Intent(getActivity(), TransportActivity.class)
                    .putExtra("isFiltered", true)
                    .putExtra("cuisine_id", cuisineModel.id)
                    .putExtra("cuisine_name", cuisineModel.name)
                    .putExtra("name", cuisineModel.name + " Restaurants")
                    .putExtra("destination", "restaurants"));
        }
    }

    private void setListeners() {
        // Non-UP events for Back and Enter are consumed so each key acts once, on release. Back
        // leaves through the activity. Enter refilters (the same result the text watcher already
        // applied) and hides the keyboard. Other keys return false and type normally.
        etSearch.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() != KeyEvent.ACTION_UP) {
                return event.getKeyCode() == KeyEvent.KEYCODE_BACK || event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
            }
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                getActivity().onBackPressed();
            } else if (event.getKeyCode() == event.KEYCODE_ENTER) {
                filteredCuisines.clear();
                filteredCuisines.addAll(searchCuisine());
                categoryAdapter.notifyDataSetChanged();
            } else {
                return false;
            }
            if (getActivity() != null) {
                CommonFunctions.hideKeyboard(getActivity(), etSearch);
            }
            return true;
        });
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Refilters after every edit, so the grid follows the text as it is typed.
                filteredCuisines.clear();
                filteredCuisines.addAll(searchCuisine());
                categoryAdapter.notifyDataSetChanged();
            }
        });

    }

    /**
     * An empty query returns the cuisines list itself. Otherwise the result is a new list of
     * cuisines whose lower-cased name contains the lower-cased query, skipping null names, e.g.
     * "ind" keeps "Indian" and "Indonesian". Callers copy the result into filteredCuisines rather
     * than keeping it.
     */
    private ArrayList<Cuisine> searchCuisine() {
        if (etSearch.getText().toString().isEmpty()) {
            return cuisines;
        } else {
            ArrayList<Cuisine> tempCusines = new ArrayList<>();
            for (int i = 0; i < cuisines.size(); i++) {
                if (cuisines.get(i).name != null) {
                    if (cuisines.get(i).name.toLowerCase().contains(etSearch.getText().toString().toLowerCase())) {
                        tempCusines.add(cuisines.get(i));
                    }
                }
            }
            return tempCusines;
        }
    }
}
