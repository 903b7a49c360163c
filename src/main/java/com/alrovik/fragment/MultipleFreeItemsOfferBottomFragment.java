/*
 * Shows a bottom sheet in which the customer picks products for an offer until a set quantity is
 * reached. The factory stores the offer details and product list as JSON in the fragment
 * arguments; onViewCreated parses them back before initViews builds the subtitle and list adapter,
 * and setListeners then wires the confirm button. Confirming writes the product list back onto the
 * offer, hands it to the dismiss listener and closes the sheet. The confirm button is enabled only
 * while the adapter's checked quantity equals the offer quantity.
 */
package com.alrovik.fragment;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alrovik.R;
import com.alrovik.adapters.MultipleProductOfferAdapter;
import com.alrovik.interfaces.DialogDismissListener;
import com.alrovik.models.MultiplePriceOffer;
import com.alrovik.models.OfferCheckOrder;
import com.alrovik.models.OfferProduct;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class MultipleFreeItemsOfferBottomFragment extends BottomSheetDialogFragment {
    /**
     * Gson needs this token to rebuild List<OfferProduct>; parsing with a raw List class would
     * lose the element type.
     */
    Type type = new TypeToken<List<OfferProduct>>() {
    }.getType();
    TextView tvSubtitle;
    private RecyclerView rvOffers;
    private Button btnConfirm;
    private ArrayList<OfferProduct> offerProducts = new ArrayList<>();
    private OfferCheckOrder multiplePriceOffer;
    private DialogDismissListener dialogDismissListener;
    private MultipleProductOfferAdapter multipleProductOfferAdapter;

    public static MultipleFreeItemsOfferBottomFragment getInstance(OfferCheckOrder multiplePriceOffer, ArrayList<OfferProduct> offerProduct) {
        MultipleFreeItemsOfferBottomFragment multipleFreeItemsOfferBottomFragment = new MultipleFreeItemsOfferBottomFragment();
        Bundle bundle = new Bundle();
        // Both values go in as JSON strings, so the fragment keeps its own parsed copies and can
        // rebuild them when it is recreated from its arguments.
        bundle.putString("offers", new Gson().toJson(offerProduct));
        bundle.putString("offer_details", new Gson().toJson(multiplePriceOffer));
        multipleFreeItemsOfferBottomFragment.setArguments(bundle);
        return multipleFreeItemsOfferBottomFragment;
    }

    /** The picker for a multiple-price offer: its products, of which the customer chooses the offer's quantity. */
    public static MultipleFreeItemsOfferBottomFragment getInstance(MultiplePriceOffer multiplePriceOffer) {
        // Wraps the offer in an OfferCheckOrder whose single eligible offer carries only
        // offer_qty, so the general factory above can be reused.
        OfferCheckOrder offerDetails = new OfferCheckOrder();
        offerDetails.eligible_offers = new ArrayList<>();
        offerDetails.eligible_offers.add(new OfferProduct(null, false, multiplePriceOffer.offer_qty));
        return getInstance(offerDetails, multiplePriceOffer.getProducts());
    }

    public void setDialogDismissListener(DialogDismissListener dialogDismissListener) {
        this.dialogDismissListener = dialogDismissListener;
    }

    @Override
    public int getTheme() {
        // Only above Lollipop (API 21) is the custom sheet theme used; older versions keep the
        // default dialog theme.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP)
            return R.style.BottomSheetDialogTheme;
        else
            return super.getTheme();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        // Once shown, the sheet is forced fully expanded so the whole product list is visible
        // rather than a partly collapsed peek; the sheet view is looked up by the library's
        // design_bottom_sheet id and skipped if absent.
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_multiple_offers, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without arguments the fields keep their defaults, with offerProducts an empty list.
        if (getArguments() != null) {
            multiplePriceOffer = new Gson().fromJson(getArguments().getString("offer_details"), OfferCheckOrder.class);
            offerProducts = new Gson().fromJson(getArguments().getString("offers"), type);
        }
        initViews(view);
        setListeners();
    }


    private void initViews(View view) {
        btnConfirm = view.findViewById(R.id.btnConfirm);
        rvOffers = view.findViewById(R.id.rvOffers);
        tvSubtitle = view.findViewById(R.id.tvSubtitle);
        tvSubtitle.setText("Please select " + multiplePriceOffer.getOfferQuantity() + " quantity");
        // The change callback ignores its parameters and re-checks the adapter's own checkedQty
        // against maxQty after each reported change.
        multipleProductOfferAdapter = new MultipleProductOfferAdapter(offerProducts, (offerProduct, checkedQty) -> btnConfirm.setEnabled(multipleProductOfferAdapter.checkedQty == multipleProductOfferAdapter.maxQty));
        multipleProductOfferAdapter.maxQty = multiplePriceOffer.getOfferQuantity();
        // The starting count is the sum of quantities already on the products, e.g. quantities 1
        // and 2 against an offer quantity of 3 give 3, so confirm starts enabled.
        int qty = 0;
        for (OfferProduct o : offerProducts) {
            qty += o.quantity;
        }
        multipleProductOfferAdapter.checkedQty = qty;
        btnConfirm.setEnabled(multipleProductOfferAdapter.checkedQty == multipleProductOfferAdapter.maxQty);
        rvOffers.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        rvOffers.setAdapter(multipleProductOfferAdapter);


    }

    private void setListeners() {

        btnConfirm.setOnClickListener(view -> {
            // This is the same list object that was given to the adapter, so the offer receives it
            // as it stands at confirmation.
            multiplePriceOffer.offerProducts = offerProducts;
            if (dialogDismissListener != null)
                dialogDismissListener.onDialogDismiss(multiplePriceOffer);
            // The sheet closes on confirm whether or not a listener was set.
            dismiss();
        });
    }


}
