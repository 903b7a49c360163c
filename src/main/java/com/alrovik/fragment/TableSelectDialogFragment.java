/*
 * Shows a dialog that loads the current dine-in business's tables and lets the user pick one
 * vacant table. On start, onViewCreated runs initViews, which binds the views, tints the loading
 * animation, builds the adapter over the shared tables list and starts fetchTables; setListeners
 * then wires Cancel and Confirm. The network callbacks refill the tables list in place and toggle
 * the loading and no-data views on the UI thread. A tap records the choice both in selectedTable
 * and in the adapter's static selectedTable id. Confirm hands the chosen table to
 * dialogDismissListener, dismisses, and resets that static id.
 */
package com.alrovik.fragment;

import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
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
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.alrovik.MyApp;
import com.alrovik.R;
import com.alrovik.adapters.TableSelectAdapater;
import com.alrovik.interfaces.DialogDismissListener;
import com.alrovik.interfaces.RecyclerViewItemClickListener;
import com.alrovik.models.Tables;
import com.alrovik.network.ApiEndPoints;
import com.alrovik.utils.ToastUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TableSelectDialogFragment extends DialogFragment {
    private TableSelectAdapater tableAdapter;
    /**
     * This same list instance is passed to the adapter, so it is only cleared and refilled, never
     * reassigned; a new list would leave the adapter showing the old one.
     */
    private ArrayList<Tables> tables = new ArrayList<>();
    private RecyclerView rvTables;
    private TextView tvCancel, tvConfirm;
    private LinearLayout llLoading, llNoData;

    private LottieAnimationView lodingView;

    /**
     * Optional; when it is null, Confirm still dismisses but reports no table.
     */
    DialogDismissListener dialogDismissListener;
    private MyApp myApp = MyApp.getInstance();
    /**
     * The table last tapped; null until a tap, and Confirm will not proceed with tables present
     * while it is null.
     */
    private Tables selectedTable;

    /**
     * Takes no arguments, so the dismiss listener has to be attached through
     * setDialogDismissListener after creation.
     */
    public static TableSelectDialogFragment getInstance() {
        return new TableSelectDialogFragment();
    }

    public void setDialogDismissListener(DialogDismissListener dialogDismissListener) {
        this.dialogDismissListener = dialogDismissListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_select_tables, container, false);
        // A transparent window background lets only the inflated layout's own background show
        // around the dialog content.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views must be bound before setListeners, which dereferences tvCancel and tvConfirm.
        initViews(view);
        setListeners();
    }

    /**
     * Shows the loading view, then requests every table for the business as one JSON array; the
     * response is filtered into tables and the adapter refreshed, while errors hide the loading
     * view and may toast the server message.
     */
    private void fetchTables() {
        try {
            if (getActivity() != null) {
                // UI changes are posted to the UI thread and skipped when the fragment is no
                // longer attached to an activity.
                getActivity().runOnUiThread(() -> {
                    llLoading.setVisibility(View.VISIBLE);
                });
            }
            // nopaginate=1 asks for the full list in one response, matching the JSON-array parsing
            // below; the business-id header comes from the stored current dine-in restaurant.
            AndroidNetworking.get(ApiEndPoints.tables)
                    .addQueryParameter("nopaginate", "1")
                    .addHeaders("business-id", myApp.getMyPreferences().getCurrentDineInRestaurantDetail().business.id)
                    .build()
                    .getAsJSONArray(new JSONArrayRequestListener() {
                        @Override
                        public void onResponse(JSONArray response) {
                            try {
                                if (getActivity() != null) {
                                    getActivity().runOnUiThread(() -> {
                                        llLoading.setVisibility(View.GONE);
                                    });
                                }
                                // Cleared before refilling so a repeated response does not
                                // duplicate rows.
                                tables.clear();
                                Type listType = new TypeToken<List<Tables>>() {
                                }.getType();
                                ArrayList<Tables> tempTableList = new ArrayList<>();
                                // Gson parses the whole array at once; malformed JSON throws
                                // JsonSyntaxException, caught below, leaving the list empty.
                                tempTableList.addAll(new Gson().fromJson(response.toString(), listType));
                                // only vacant tables can be picked
                                for (Tables table : tempTableList) {
                                    // Case-insensitive, so statuses "Vacant", "Occupied", "vacant"
                                    // keep two tables and drop one.
                                    if (table.status.equalsIgnoreCase("Vacant")) {
                                        tables.add(table);
                                    }
                                }
                                if (getActivity() != null) {
                                    getActivity().runOnUiThread(() -> {
                                        // Shows the no-data view when filtering leaves nothing,
                                        // for example when every table is occupied.
                                        if (tables.size() == 0) {
                                            llNoData.setVisibility(View.VISIBLE);
                                        } else {
                                            llNoData.setVisibility(View.GONE);
                                        }
                                        tableAdapter.notifyDataSetChanged();
                                    });
                                }

                            } catch (JsonSyntaxException e) {
                                e.printStackTrace();

                            }
                        }

                        @Override
                        public void onError(ANError anError) {
                            // Hides the loading view; no-data appears only if nothing was loaded
                            // before, so tables from an earlier success stay visible.
                            try {
                                if (getActivity() != null) {
                                    getActivity().runOnUiThread(() -> {
                                        llLoading.setVisibility(View.GONE);
                                        if (tables.size() == 0) {
                                            llNoData.setVisibility(View.VISIBLE);
                                        } else {
                                            llNoData.setVisibility(View.GONE);
                                        }
                                    });
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            anError.printStackTrace();
                            // Without an error body there is no server message to show.
                            if (anError.getErrorBody() == null) {
                                return;
                            }
                            try {
                                // The body must be a JSON object with a "message" string;
                                // otherwise JSONException is logged and no toast appears.
                                JSONObject errorObj = new JSONObject(anError.getErrorBody());
                                String message = errorObj.getString("message");
                                ToastUtils.makeToast(getActivity(), message);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setListeners() {
        // Cancel clears the adapter's static selection, which outlives this dialog, so a later
        // instance starts with nothing highlighted.
        tvCancel.setOnClickListener(view -> {
            try {
                dismiss();
                TableSelectAdapater.selectedTable = null;
                tableAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        tvConfirm.setOnClickListener(view -> {
            try {
                // With no vacant tables Confirm just closes without calling the listener; with
                // tables but no pick it asks for one and stays open.
                if (tables.size() > 0) {
                    if (selectedTable != null) {
                        if (dialogDismissListener != null) {
                            // The listener receives the table before the dialog is dismissed.
                            dialogDismissListener.onDialogDismiss(selectedTable);
                        }
                        dismiss();
                        TableSelectAdapater.selectedTable = null;
                        tableAdapter.notifyDataSetChanged();
                    } else {
                        ToastUtils.makeToast(getActivity(), "Please select a table");
                    }
                } else {
                    dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    private void initViews(View view) {
        rvTables = view.findViewById(R.id.rvTables);
        tvCancel = view.findViewById(R.id.tvCancel);
        tvConfirm = view.findViewById(R.id.tvConfirm);
        llLoading = view.findViewById(R.id.llLoading);
        llNoData = view.findViewById(R.id.llNoData);
        lodingView = view.findViewById(R.id.loadingAnim);
        // tint the whole loading animation with the restaurant colour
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
        tableAdapter = new TableSelectAdapater(tables, new RecyclerViewItemClickListener() {

            @Override
            public void onItemClick(int position, Object obj) {
                try {
                    // obj is cast to Tables; the object is kept for Confirm, and its id goes to
                    // the adapter's static field, followed by a full refresh to redraw the
                    // highlight.
                    Tables table = (Tables) obj;
                    selectedTable = table;
                    TableSelectAdapater.selectedTable = table.id;
                    tableAdapter.notifyDataSetChanged();
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        });
        rvTables.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        rvTables.setAdapter(tableAdapter);
        // Fetching starts last so the loading view, no-data view and adapter already exist when
        // the response arrives.
        fetchTables();
    }
}
