/*
 * Shows a bottom sheet of dine-in vouchers for one restaurant and lets the user either tap a
 * listed voucher or type a promo code. The restaurant arrives as JSON in the fragment arguments.
 * onViewCreated decodes it, picks the order type, wires the views and then asks the server for the
 * voucher list. Results fill the shared voucherLists, which the adapter also holds. A tapped
 * DineinVoucherList or a server-returned RestaurantVoucher is passed to the DialogDismissListener
 * before the sheet closes.
 */
package com.alrovik.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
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
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alrovik.MyApp;
import com.alrovik.R;
import com.alrovik.adapters.VoucherListAdapter;
import com.alrovik.common.CommonFunctions;
import com.alrovik.common.Validators;
import com.alrovik.interfaces.DialogDismissListener;
import com.alrovik.models.BusinessRestaurant;
import com.alrovik.models.DineinModels.DineinVoucherList;
import com.alrovik.models.RestaurantVoucher;
import com.alrovik.models.UserDetails;
import com.alrovik.network.ApiUtils;
import com.alrovik.utils.LogUtils;
import com.alrovik.utils.ToastUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DineinVoucherListBottomsheetFragment extends BottomSheetDialogFragment {

    private UserDetails loggedInUser = MyApp.getInstance().getMyPreferences().getLoggedInUserDetails();
    private MyApp myApp = MyApp.getInstance();
    private EditText etPromocode;
    private TextView tvApply, tvAvailableVouchers, tvMessage;
    private RecyclerView rvVoucherList;
    private BusinessRestaurant restaurant;
    /**
     * Defaults to 0 when the arguments carry no "order_type", which onViewCreated reads as dine
     * in.
     */
    private int order_type;
    private VoucherListAdapter voucherListAdapter;
    /**
     * The same list instance is handed to the adapter, so it is cleared and refilled in place
     * rather than replaced; otherwise the adapter would keep showing the old list. It is typed
     * Object because the adapter callback receives a plain Object and checks its type.
     */
    private ArrayList<Object> voucherLists = new ArrayList<>();
    private AlertDialog progressDialog;
    private LottieAnimationView lodingView;
    private LinearLayout llNoData;
    private String orderType;
    private DialogDismissListener dialogDismissListener;

    /**
     * Leaves "order_type" out of the bundle, so Bundle.getInt later returns 0 and the sheet
     * behaves as dine in.
     */
    public static DineinVoucherListBottomsheetFragment getInstance(BusinessRestaurant restaurant) {
        Gson gson = new Gson();
        Bundle bundle = new Bundle();
        bundle.putString("restaurant", gson.toJson(restaurant));
        DineinVoucherListBottomsheetFragment fragment = new DineinVoucherListBottomsheetFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    public static DineinVoucherListBottomsheetFragment getInstance(BusinessRestaurant restaurant, int order_type) {
        Gson gson = new Gson();
        Bundle bundle = new Bundle();
        bundle.putString("restaurant", gson.toJson(restaurant));
        bundle.putInt("order_type", order_type);
        DineinVoucherListBottomsheetFragment fragment = new DineinVoucherListBottomsheetFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The listener gets a DineinVoucherList from a tap or a RestaurantVoucher from a promo code.
     * Without a listener, taps on the list do nothing, but a successful promo code still dismisses
     * the sheet.
     */
    public void setDialogDismissListener(DialogDismissListener dialogDismissListener) {
        this.dialogDismissListener = dialogDismissListener;
    }

    @Override
    public int getTheme() {
        // The custom bottom sheet theme applies only above API 21; older devices fall back to the
        // default dialog theme.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            return R.style.BottomSheetDialogTheme;
        }
        return super.getTheme();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        // Once the dialog is shown, its sheet is forced fully expanded, so the list is not cut off
        // at the default peek height.
        dialog.setOnShowListener((DialogInterface dialog1) -> {
            FrameLayout bottomSheetLayout = ((BottomSheetDialog) dialog1).findViewById(R.id.design_bottom_sheet);

            if (bottomSheetLayout != null) {
                BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheetLayout);
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_voucher_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Decodes the restaurant JSON written by getInstance back into a BusinessRestaurant.
        if (this.getArguments() != null) {
            Gson gson = new Gson();
            Bundle bundle = this.getArguments();
            restaurant = gson.fromJson(bundle.getString("restaurant"), BusinessRestaurant.class);
            order_type = bundle.getInt("order_type");
        }

        // Only order_type 0 sets a value. For any other value orderType stays null and is sent
        // that way to both API calls.
        if (order_type == 0) {
            orderType = "dine in";
        }

        // Order matters: the listeners and the fetch both use views and the adapter that initViews
        // creates.
        initViews(view);
        setListeners();
        fetchVouhcerList();
    }

    private void fetchVouhcerList() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> {
                lodingView.setVisibility(View.VISIBLE);
                CommonFunctions.hideKeyboard(getActivity(), etPromocode);
            });
        }

        // Sends the business id, the EPOS customer id (or "" when the restaurant has none), and
        // the current date for both date arguments.
        ApiUtils.getDineinVouchers(
                restaurant.business.id,
                restaurant.epos_customer != null ? restaurant.epos_customer.id : "",
                "0",
                orderType,
                CommonFunctions.getCurrentDate(),
                CommonFunctions.getCurrentDate(),
                "1")
                .getAsJSONArray(new JSONArrayRequestListener() {

                    @Override
                    public void onResponse(JSONArray response) {
                        // Each view change is posted to the activity's UI thread, and it is
                        // skipped when the fragment is no longer attached.
                        if (DineinVoucherListBottomsheetFragment.this.getActivity() != null) {
                            DineinVoucherListBottomsheetFragment.this.getActivity().runOnUiThread(() -> {
                                DineinVoucherListBottomsheetFragment.this.lodingView.setVisibility(View.GONE);
                            });
                        }

                        Type voucherListType = new TypeToken<List<DineinVoucherList>>() {
                        }.getType();
                        LogUtils.e("Voucher responce::" + new Gson().toJson(response));
                        voucherLists.clear();
                        // Gson parses the whole array as List<DineinVoucherList>, replacing the
                        // earlier contents. A successful load never touches the empty-state views.
                        voucherLists.addAll(new Gson().fromJson(response.toString(), voucherListType));
                        voucherListAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(ANError anError) {
                        LogUtils.e("GET DINEIN PROMO ANERROR" + anError.getErrorBody());

                        if (DineinVoucherListBottomsheetFragment.this.getActivity() != null) {
                            DineinVoucherListBottomsheetFragment.this.getActivity().runOnUiThread(() -> {
                                // The "no voucher" state appears only on a failed request, and
                                // only if no earlier load filled the list. Otherwise the existing
                                // list stays visible.
                                if (DineinVoucherListBottomsheetFragment.this.voucherLists.size() == 0) {
                                    DineinVoucherListBottomsheetFragment.this.llNoData.setVisibility(View.VISIBLE);
                                    DineinVoucherListBottomsheetFragment.this.tvAvailableVouchers.setVisibility(View.GONE);
                                    DineinVoucherListBottomsheetFragment.this.tvMessage.setText("Seems like you don't have any voucher yet.");
                                } else {
                                    DineinVoucherListBottomsheetFragment.this.llNoData.setVisibility(View.GONE);
                                    DineinVoucherListBottomsheetFragment.this.tvAvailableVouchers.setVisibility(View.VISIBLE);
                                }

                                DineinVoucherListBottomsheetFragment.this.lodingView.setVisibility(View.GONE);
                            });
                        }

                        // The server's error body is expected to be JSON with a "message" field,
                        // which is shown as a toast. A body that is not JSON, or has no such
                        // field, only logs the JSONException.
                        if (anError.getErrorBody() != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(anError.getErrorBody());
                                ToastUtils.makeToast(getActivity(), jsonObject.getString("message"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    private void setListeners() {

        // A blank or empty code is ignored, so no request is sent.
        tvApply.setOnClickListener(v -> {
            if (!Validators.isNullOrEmpty(etPromocode.getText().toString()))
                applyPromocode();
        });

    }

    private void initViews(View view) {
        progressDialog = CommonFunctions.customProgressDialog(getContext(), "");
        etPromocode = view.findViewById(R.id.etPromocode);
        tvApply = view.findViewById(R.id.tvApply);
        rvVoucherList = view.findViewById(R.id.rvVouchers);
        tvAvailableVouchers = view.findViewById(R.id.tvAvailableVouchers);
        lodingView = view.findViewById(R.id.lodingView);
        llNoData = view.findViewById(R.id.llNoData);
        tvMessage = view.findViewById(R.id.tvMessage);

        // The KeyPath "**" matches every layer of the animation, so the whole loader is tinted
        // with restaurant_primary. SRC_ATOP keeps each layer's alpha.
        lodingView.addValueCallback(
                new KeyPath("**"), LottieProperty.COLOR_FILTER,
                new SimpleLottieValueCallback<ColorFilter>() {

                    @Override
                    public ColorFilter getValue(LottieFrameInfo<ColorFilter> frameInfo) {
                        // getValue can be called for each animation frame, and each call builds a
                        // new filter.
                        return new PorterDuffColorFilter(ContextCompat.getColor(getActivity(),
                                R.color.restaurant_primary), PorterDuff.Mode.SRC_ATOP);
                    }
                }
        );

        // Only DineinVoucherList items are accepted. The listener is notified first, then the
        // sheet closes.
        voucherListAdapter = new VoucherListAdapter(voucherLists, (view1, data) -> {
            if (data instanceof DineinVoucherList && dialogDismissListener != null) {
                dialogDismissListener.onDialogDismiss(data);
                dismiss();
            }
        });

        rvVoucherList.setAdapter(voucherListAdapter);
        // Shows the vouchers as a vertical, top-to-bottom list.
        rvVoucherList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
    }

    private void applyPromocode() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> {
                lodingView.setVisibility(View.VISIBLE);
                CommonFunctions.hideKeyboard(getActivity(), etPromocode);
            });
        }

        // This call identifies the restaurant by restaurant.id, while the list fetch uses
        // restaurant.business.id. The code is sent exactly as typed.
        ApiUtils.applyPromoCode(orderType, String.valueOf(restaurant.id), etPromocode.getText().toString())
                .getAsJSONObject(new JSONObjectRequestListener() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // The listener receives the parsed voucher before dismiss(), so the caller
                        // has it by the time the sheet goes away.
                        RestaurantVoucher voucher = new Gson().fromJson(response.toString(), RestaurantVoucher.class);
                        if (dialogDismissListener != null)
                            dialogDismissListener.onDialogDismiss(voucher);
                        dismiss();
                        if (DineinVoucherListBottomsheetFragment.this.getActivity() != null) {
                            DineinVoucherListBottomsheetFragment.this.getActivity().runOnUiThread(() -> lodingView.setVisibility(View.GONE));
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        // On failure only the loader is hidden. The sheet stays open with the code
                        // still entered, so the user can edit it and try again.
                        anError.printStackTrace();
                        LogUtils.e("APPLY PROMO ANERROR");
                        if (DineinVoucherListBottomsheetFragment.this.getActivity() != null) {
                            DineinVoucherListBottomsheetFragment.this.getActivity().runOnUiThread(() -> lodingView.setVisibility(View.GONE));
                        }
                    }
                });
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Cancels any pending AndroidNetworking requests tagged "recent_orders" before the normal
        // dismiss handling.
        AndroidNetworking.cancel("recent_orders");
        super.onDismiss(dialog);
    }
}
