/*
 * Shows a bottom sheet where the user picks cuisines from a three-column grid loaded from the
 * cuisines endpoint, with a horizontal strip of current picks that can be tapped to remove them.
 * The caller's earlier picks arrive as JSON in the arguments, are parsed in onCreateView, and mark
 * matching grid items once the fetch returns. Both adapters are built over lists held here, so
 * each change edits a list and then calls notifyDataSetChanged on the adapter showing it. Confirm
 * hands the picks to the dismiss listener and closes the sheet; without a listener it does
 * neither.
 */
package com.alrovik.fragment;

import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieProperty;
import com.airbnb.lottie.model.KeyPath;
import com.airbnb.lottie.value.LottieFrameInfo;
import com.airbnb.lottie.value.SimpleLottieValueCallback;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONArrayRequestListener;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alrovik.MyApp;
import com.alrovik.R;
import com.alrovik.adapters.CuisionitemAdapter;
import com.alrovik.adapters.SelectedCuisionAdapter;
import com.alrovik.common.CommonFunctions;
import com.alrovik.interfaces.DialogDismissListener;
import com.alrovik.interfaces.RecyclerViewItemClickListener;
import com.alrovik.models.Cuisine;
import com.alrovik.network.ApiEndPoints;
import com.alrovik.utils.ToastUtils;

import org.json.JSONArray;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class CuisineBottomSheetFragment extends BottomSheetDialogFragment {

    private Button btnConfirm;
    private RecyclerView rvCuisions;
    private RecyclerView rvRemoveCuision;
    private ProgressBar progressBar;
    private TextView tvCountSelectedCuision;
    /**
     * Backs the grid adapter; the same instance is handed to the adapter, so a fetch refills it in
     * place instead of replacing it.
     */
    private ArrayList<Cuisine> cuisineArrayList;
    /**
     * Current picks, backing the strip adapter. They are matched to grid items with contains and
     * indexOf, so matching depends on how Cuisine defines equals.
     */
    private ArrayList<Cuisine> selectedCusionList;
    /**
     * Static, so one value is shared by every instance of this sheet. It is reset to zero in each
     * onCreateView and set to the pick count when a fetch succeeds.
     */
    public static int selectedCuisineCount;
    private CuisionitemAdapter cuisionitemAdapter;
    private SelectedCuisionAdapter selectedCuisionAdapter;
    private DialogDismissListener dialogDismissListener;
    private MyApp myApp = MyApp.getInstance();
    private RecyclerViewItemClickListener recyclerViewItemClickListener;
    private LottieAnimationView lodingView;
    private LinearLayout ll_standardBottomSheet;


    /**
     * Stores the picks as JSON under the selected_cusines key, so they travel with the fragment
     * arguments and are read back in onCreateView.
     */
    public static CuisineBottomSheetFragment getInstance(ArrayList<Cuisine> selectedCuisine) {
        CuisineBottomSheetFragment cuisineBottomSheetFragment = new CuisineBottomSheetFragment();
        Bundle bundle = new Bundle();
        bundle.putString("selected_cusines", new Gson().toJson(selectedCuisine));
        cuisineBottomSheetFragment.setArguments(bundle);
        return cuisineBottomSheetFragment;
    }

    public void setDialogDismissListener(DialogDismissListener dialogDismissListener){
        this.dialogDismissListener=dialogDismissListener;
    }

    /**
     * Uses the custom bottom sheet theme only above API 21 (LOLLIPOP), so API 21 itself falls back
     * to the default theme.
     */
    @Override
    public int getTheme() {
        int theme;
        int version = Build.VERSION.SDK_INT;
        if (version > Build.VERSION_CODES.LOLLIPOP) {
            theme = R.style.BottomSheetDialogTheme;
        } else {
            theme = super.getTheme();
        }
        return theme;
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Starting from fresh lists each time the view is created means a recreated view rebuilds
        // its picks from the arguments instead of keeping earlier ones.
        selectedCuisineCount = 0;
        selectedCusionList = new ArrayList<>();
        cuisineArrayList = new ArrayList<>();
        if (getArguments() != null) {
            // The TypeToken keeps the List<Cuisine> element type, which Gson needs to build
            // Cuisine objects rather than generic maps.
            Type cuisionListdata = new TypeToken<List<Cuisine>>() {
            }.getType();
            if (getArguments().getString("selected_cusines") != null) {
                selectedCusionList.addAll(new Gson().<List<Cuisine>>fromJson(getArguments()
                        .getString("selected_cusines"), cuisionListdata));
            }
        }
        View view = inflater.inflate(R.layout.fragment_cuisine_type, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The order is required: setListners uses the views found here, and fetchCuisines needs
        // the grid adapter from setListners because its response calls notifyDataSetChanged on it.
        initView(view);
        setListners();
        fetchCuisines();
    }

    private void fetchCuisines() {
        // The loading animation stays visible until either the success or the error callback hides
        // it.
        lodingView.setVisibility(View.VISIBLE);
        AndroidNetworking.get(ApiEndPoints.cuisines)
                .build()
                .getAsJSONArray(new JSONArrayRequestListener() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Type listType = new TypeToken<List<Cuisine>>() {
                        }.getType();
                        List<Cuisine> cuisines = new Gson().fromJson(response.toString(), listType);
                        // Flags each fetched item by whether an equal item is among the picks. For
                        // example, picks [A, C] and a response [A, B, C] give the flags true,
                        // false, true.
                        for (Cuisine cuisine : cuisines) {
                            cuisine.isSelected = selectedCusionList.contains(cuisine);
                        }
                        selectedCuisineCount = selectedCusionList.size();
                        // The activity is null once the fragment is detached, and then the list
                        // and the animation are left untouched.
                        if (getActivity() != null)
                            getActivity().runOnUiThread(() -> {
                                lodingView.setVisibility(View.GONE);
                                cuisineArrayList.clear();
                                cuisineArrayList.addAll(cuisines);
                                cuisionitemAdapter.notifyDataSetChanged();
                            });
                    }

                    @Override
                    public void onError(ANError anError) {
                        anError.printStackTrace();
                        if (getActivity() != null)
                            getActivity().runOnUiThread(() -> lodingView.setVisibility(View.GONE));
                        // The no-internet handler runs only when there is also no connectivity;
                        // any other failure just hides the animation.
                        if (!CommonFunctions.isConnected(getActivity()))
                            myApp.noInternet(getActivity());
                    }
                });
    }

    private void setListners() {

        // Reads the tapped item's isSelected flag as its new state. When true, the item is
        // appended to the picks; when false, the first equal entry is removed, if one exists.
        cuisionitemAdapter = new CuisionitemAdapter(getActivity(), cuisineArrayList, (position, object) -> {
            Cuisine cuisine = (Cuisine) object;
            if (cuisine.isSelected) {
                selectedCusionList.add(cuisine);
                selectedCuisionAdapter.notifyDataSetChanged();
            } else {
                int position1 = selectedCusionList.indexOf(cuisine);
                if (position1 != -1) {
                    selectedCusionList.remove(position1);
                    selectedCuisionAdapter.notifyDataSetChanged();
                }
            }
        });

        // Acts only on items flagged selected. The grid entry is found with indexOf because a pick
        // parsed from the arguments is a different object from the fetched one. Clearing that
        // entry's flag and refreshing both adapters untick it in the grid.
        selectedCuisionAdapter =new SelectedCuisionAdapter(getActivity(), selectedCusionList, (position, object) -> {
            Cuisine cuisine =(Cuisine) object;
            if(cuisine.isSelected){
                selectedCusionList.remove(cuisine);

                int cuisnposition = cuisineArrayList.indexOf(cuisine);
                if(cuisnposition != -1){
                    cuisineArrayList.get(cuisnposition).isSelected=false;
                }

                selectedCuisionAdapter.notifyDataSetChanged();
                cuisionitemAdapter.notifyDataSetChanged();
            }
        });


        // The grid has three columns, and the picks strip scrolls horizontally below it.
        rvCuisions.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        rvCuisions.setAdapter(cuisionitemAdapter);
        rvRemoveCuision.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        rvRemoveCuision.setAdapter(selectedCuisionAdapter);
        // At least one pick is required; with none, a toast is shown and the sheet stays open.
        btnConfirm.setOnClickListener(view -> {
            if (selectedCusionList.size() > 0) {
                if (dialogDismissListener != null){
                    dialogDismissListener.onDialogDismiss(selectedCusionList);
                    dismiss();
                }
            } else {
                ToastUtils.makeToast(getActivity(), "Please Select cuisines ");
            }
        });

    }

    private void initView(View view) {
        rvCuisions = (RecyclerView) view.findViewById(R.id.rvCuisine);
        rvRemoveCuision = (RecyclerView) view.findViewById(R.id.rvRemoveCusion);
        tvCountSelectedCuision = (TextView) view.findViewById(R.id.tvSelectedCuisine);
        btnConfirm = (Button) view.findViewById(R.id.btnConfirm);
        progressBar = (ProgressBar) view.findViewById(R.id.pbLoading);
        ll_standardBottomSheet = view.findViewById(R.id.standardBottomSheet);
        lodingView = (LottieAnimationView) view.findViewById(R.id.lodingView);
        // The ** key path matches every layer of the animation. SRC_ATOP repaints those layers in
        // the restaurant primary colour while keeping the animation's own transparency.
        lodingView.addValueCallback(
                new KeyPath("**"),
                LottieProperty.COLOR_FILTER,
                new SimpleLottieValueCallback<ColorFilter>() {
                    @Override
                    public ColorFilter getValue(LottieFrameInfo<ColorFilter> frameInfo) {
                        return new PorterDuffColorFilter(ContextCompat.getColor(getActivity(),
                                R.color.restaurant_primary), PorterDuff.Mode.SRC_ATOP);
                    }
                });


    }
}
