/*
 * Bottom sheet that lists a restaurant's vouchers and lets the user enter a promo code. The
 * restaurant travels as Gson JSON in the "restaurant" argument, with an optional "order_type" int;
 * onViewCreated decodes both, maps the number to an order type string, then builds the views. The
 * list shows user_vouchers followed by restaurant_vouchers in one adapter. Tapping a
 * RestaurantVoucher, or a successful promo code request, passes a voucher to dialogDismissListener
 * and closes the sheet.
 */
package com.alrovik.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.gson.Gson;
import com.alrovik.MyApp;
import com.alrovik.R;
import com.alrovik.adapters.VoucherListAdapter;
import com.alrovik.common.CommonFunctions;
import com.alrovik.common.Validators;
import com.alrovik.interfaces.DialogDismissListener;
import com.alrovik.models.BusinessRestaurant;
import com.alrovik.models.RestaurantVoucher;
import com.alrovik.models.UserDetails;
import com.alrovik.network.ApiUtils;
import com.alrovik.utils.LogUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class VoucherListBottomsheetFragment extends BottomSheetDialogFragment {
    /**
     * Read from arguments: 1 maps to "delivery", 2 to "pickup", 0 to "dine in"; 0 is also what
     * getInt returns when the key is absent.
     */
    private int order_type;
    /**
     * Sent with the promo request; stays null for any order_type other than 0, 1 or 2, for example
     * 3.
     */
    private String orderType;
    private RecyclerView rvVoucherList;
    private TextView tvApply, tvAvailableVouchers, tvMessage;
    private EditText etPromocode;
    private VoucherListAdapter voucherListAdapter;
    private LinearLayout llNoData;
    private AlertDialog progressDialog;

    private DialogDismissListener dialogDismissListener;
    private UserDetails loggedInUser = MyApp.getInstance().getMyPreferences().getLoggedInUserDetails();
    private MyApp myApp = MyApp.getInstance();
    /**
     * Holds Object so both voucher lists share one adapter; the click handler checks the type of
     * each item.
     */
    private ArrayList<Object> feed = new ArrayList<>();
    private BusinessRestaurant restaurant;

    /**
     * Omits order_type, so the sheet later reads 0 and uses "dine in".
     */
    public static VoucherListBottomsheetFragment getInstance(BusinessRestaurant restaurant) {
        Bundle bundle = new Bundle();
        // The restaurant is stored as a JSON string so it fits in the Bundle; the fragment works
        // on a decoded copy.
        bundle.putString("restaurant", new Gson().toJson(restaurant));
        VoucherListBottomsheetFragment fragment = new VoucherListBottomsheetFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    public static VoucherListBottomsheetFragment getInstance(BusinessRestaurant restaurant, int orderType) {
        Bundle bundle = new Bundle();
        bundle.putString("restaurant", new Gson().toJson(restaurant));
        bundle.putInt("order_type", orderType);
        VoucherListBottomsheetFragment fragment = new VoucherListBottomsheetFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    public void setDialogDismissListener(DialogDismissListener dialogDismissListener) {
        this.dialogDismissListener = dialogDismissListener;
    }

    @Override
    public int getTheme() {
        // The custom bottom-sheet theme applies only above API 21; older devices use the default
        // theme.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            return R.style.BottomSheetDialogTheme;
        }
        return super.getTheme();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        // On show, the sheet container is looked up by the Material design_bottom_sheet id and
        // opened fully rather than at its peek height.
        dialog.setOnShowListener(dialog1 -> {
            BottomSheetDialog d = (BottomSheetDialog) dialog1;
            FrameLayout bottomSheet = d.findViewById(R.id.design_bottom_sheet);
            if (bottomSheet != null) {
                BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_voucher_list, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without arguments, restaurant stays null and order_type stays 0.
        if (getArguments() != null) {
            restaurant = new Gson().fromJson(getArguments().getString("restaurant"), BusinessRestaurant.class);
            order_type = getArguments().getInt("order_type");
        }

        if (order_type == 1) {
            orderType = "delivery";
        } else if (order_type == 2) {
            orderType = "pickup";
        } else if (order_type == 0) {
            orderType = "dine in";
        }

        // Arguments are decoded first because initViews and the Apply button read restaurant.
        initViews(view);
        setListeners();
    }

    private void setListeners() {
        tvApply.setOnClickListener(view -> {
            // Apply does nothing without a restaurant, whose id the request needs, or with an
            // empty code.
            if (restaurant != null && !Validators.isNullOrEmpty(etPromocode.getText().toString())) {
                applyPromocode();
            }
        });
    }

    private void initViews(View view) {
        // Created once here and shown or hidden around each promo request.
        progressDialog = com.alrovik.common.CommonFunctions.customProgressDialog(getContext(), "");
        etPromocode = view.findViewById(R.id.etPromocode);
        tvApply = view.findViewById(R.id.tvApply);
        rvVoucherList = view.findViewById(R.id.rvVouchers);
        tvAvailableVouchers = view.findViewById(R.id.tvAvailableVouchers);
        llNoData = view.findViewById(R.id.llNoData);
        tvMessage = view.findViewById(R.id.tvMessage);

        if (restaurant != null) {
            // No-data is hidden when either list has entries; if the restaurant has two user
            // vouchers and none from the restaurant, the feed holds those two.
            if (restaurant.user_vouchers != null && restaurant.user_vouchers.size() > 0) {
                feed.addAll(restaurant.user_vouchers);
                llNoData.setVisibility(View.GONE);
            }
            if (restaurant.restaurant_vouchers != null && restaurant.restaurant_vouchers.size() > 0) {
                feed.addAll(restaurant.restaurant_vouchers);
                llNoData.setVisibility(View.GONE);
            }
        } else {
            // A missing restaurant shows the no-data view, hides the heading and sets a custom
            // message.
            llNoData.setVisibility(View.VISIBLE);
            tvAvailableVouchers.setVisibility(View.GONE);
            tvMessage.setText("Seems like you don't have any vucher yet.");
        }

        // Only RestaurantVoucher items act; items of other classes are ignored, and nothing
        // happens when no listener is set.
        voucherListAdapter = new VoucherListAdapter(feed, (position, obj) -> {
            if (obj instanceof RestaurantVoucher) {
                if (dialogDismissListener != null) {
                    dialogDismissListener.onDialogDismiss(obj);
                    dismiss();
                }
            }
        });
        rvVoucherList.setAdapter(voucherListAdapter);
        rvVoucherList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
    }

    /**
     * Shows the progress dialog and hides the keyboard, then sends the order type, restaurant id
     * and entered code; success reports and closes, failure only hides the progress.
     */
    private void applyPromocode() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> {
                progressDialog.show();
                CommonFunctions.hideKeyboard(getActivity(), etPromocode);
            });
        }
        ApiUtils.applyPromoCode(orderType, String.valueOf(restaurant.id), etPromocode.getText().toString())
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The whole response object is parsed as one RestaurantVoucher and passed
                        // on before the sheet closes.
                        RestaurantVoucher voucher = new Gson().fromJson(response.toString(), RestaurantVoucher.class);
                        if (dialogDismissListener != null) {
                            dialogDismissListener.onDialogDismiss(voucher);
                        }
                        dismiss();
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(() -> {
                                progressDialog.dismiss();
                            });
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        // On error the sheet stays open with the code intact, so the user can edit
                        // and apply again.
                        anError.printStackTrace();
                        LogUtils.e("APPLY PROMO ANERROR");
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(() -> {
                                progressDialog.dismiss();
                            });
                        }
                    }
                });
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // Requests tagged "recent_orders" are cancelled before the normal dismiss handling runs.
        AndroidNetworking.cancel("recent_orders");
        super.onDismiss(dialog);
    }
}
