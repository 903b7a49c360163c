/*
 * Shows the wallet screen: which payment option (cash, card or PayPal) is the stored default, and
 * the customer's saved cards for the current restaurant. initViews binds the views, reads the user
 * and restaurant from preferences, and wires two adapters to one shared card list. onViewCreated
 * then fetches the cards, sets click listeners and paints the default marks. fetchCards refills
 * the shared list and is called again after a card is added or deleted, so both adapters only need
 * notifying. Deleting a card goes through a confirmation dialog, then deleteCard, then
 * checkDefaultMethod and a fresh fetch.
 */
package com.alrovik.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieProperty;
import com.airbnb.lottie.model.KeyPath;
import com.airbnb.lottie.value.LottieFrameInfo;
import com.airbnb.lottie.value.SimpleLottieValueCallback;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONArrayRequestListener;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ocnyang.pagetransformerhelp.cardtransformer.AlphaAndScalePageTransformer;
import com.alrovik.R;
import com.alrovik.adapters.SaveCardsUIViewPagerAdapter;
import com.alrovik.adapters.SavedCardsAdapter;
import com.alrovik.adapters.SavedCardsUIAdapter;
import com.alrovik.base.BaseFragment;
import com.alrovik.common.CommonFunctions;
import com.alrovik.interfaces.DialogDismissListener;
import com.alrovik.interfaces.RecyclerViewItemClickListener;
import com.alrovik.models.BusinessRestaurant;
import com.alrovik.models.PaymentMethod;
import com.alrovik.models.SavedCard;
import com.alrovik.models.UserDetails;
import com.alrovik.network.ApiEndPoints;
import com.alrovik.network.ApiUtils;
import com.alrovik.utils.ToastUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.tinkoff.scrollingpagerindicator.ScrollingPagerIndicator;

public class WalletFragment extends BaseFragment {
    private LinearLayout llCards, llCod, llPaypal;
    private RecyclerView rvCards, rvCardsHorizontal;
    private ImageView ivSelectCards, ivSelectCod, ivSelectPaypal, ivAddCard, ivAddFirstCard;
    private LottieAnimationView lodingView;
    private ProgressBar pbLoading;
    private TextView tvCardsLabel, tvSwipeRemoveCard, tvCashDefault, tvCardDefault, tvPaypalDefault;
    /**
     * One list instance is handed to both card adapters, so fetchCards clears and refills it in
     * place; assigning a new list here would leave the adapters showing the old one.
     */
    private ArrayList<SavedCard> savedCards = new ArrayList<>();
    private UserDetails loggedInUser;
    private ViewPager vpCardsHorizontal;
    private RelativeLayout rlCardLayout, rlFirstCardLayout;
    private SavedCardsAdapter savedCardsAdapter;
    private BusinessRestaurant restaurant;
    private ScrollingPagerIndicator cardIndicator;
    private SaveCardsUIViewPagerAdapter saveCardsUIViewPagerAdapter;
    private SavedCardsUIAdapter savedCardsUIAdapter;

    public WalletFragment() {
    }

    /**
     * The argument bundle is empty; nothing reads arguments back in this class.
     */
    public static WalletFragment getInstance() {
        WalletFragment walletFragment = new WalletFragment();
        Bundle bundle = new Bundle();
        walletFragment.setArguments(bundle);
        return walletFragment;
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_wallet, container, false);
    }

    /**
     * fetchCards only starts an async request, so updateViews paints the default marks at once;
     * the response handler paints them again once cards arrive.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        fetchCards();
        setListener();
        updateViews();
    }

    private void updateViews() {
        updateDefaultPaymentMethods();
    }

    /**
     * Reads the saved default and gives its row the contrast check icon and its "default" label,
     * with dots and hidden labels on the other two rows. The type is matched case-insensitively
     * against "cod", "stripe" and "paypal"; any other type matches none of the branches and leaves
     * the icons as they were. With no saved default, cash is shown as default but with the plain
     * check drawable instead of the contrast one.
     */
    private void updateDefaultPaymentMethods() {
        PaymentMethod defaultPaymentMethod = myApp.getMyPreferences().getDefaultPaymentMethod();//cod,stripe//paypal
        if (defaultPaymentMethod != null) {
            if (defaultPaymentMethod.type.equalsIgnoreCase("cod")) {
                ivSelectCod.setImageResource(R.drawable.ic_baseline_done_24_contrast_color);
                ivSelectPaypal.setImageResource(R.drawable.dot_contrast_circle);
                ivSelectCards.setImageResource(R.drawable.dot_contrast_circle);
                tvCashDefault.setVisibility(View.VISIBLE);
                tvCardDefault.setVisibility(View.GONE);
                tvPaypalDefault.setVisibility(View.GONE);
            }
            if (defaultPaymentMethod.type.equalsIgnoreCase("stripe")) {
                ivSelectCards.setImageResource(R.drawable.ic_baseline_done_24_contrast_color);
                ivSelectPaypal.setImageResource(R.drawable.dot_contrast_circle);
                ivSelectCod.setImageResource(R.drawable.dot_contrast_circle);
                tvCardDefault.setVisibility(View.VISIBLE);
                tvCashDefault.setVisibility(View.GONE);
                tvPaypalDefault.setVisibility(View.GONE);
            }
            if (defaultPaymentMethod.type.equalsIgnoreCase("paypal")) {
                ivSelectPaypal.setImageResource(R.drawable.ic_baseline_done_24_contrast_color);
                ivSelectCards.setImageResource(R.drawable.dot_contrast_circle);
                ivSelectCod.setImageResource(R.drawable.dot_contrast_circle);
                tvPaypalDefault.setVisibility(View.VISIBLE);
                tvCashDefault.setVisibility(View.GONE);
                tvCardDefault.setVisibility(View.GONE);
            }
        } else {
            ivSelectCod.setImageResource(R.drawable.ic_baseline_done_24);
            ivSelectPaypal.setImageResource(R.drawable.dot_contrast_circle);
            ivSelectCards.setImageResource(R.drawable.dot_contrast_circle);
            tvCardDefault.setVisibility(View.GONE);
            tvPaypalDefault.setVisibility(View.GONE);
            tvCashDefault.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The user and restaurant read here are later used as query parameters by fetchCards and
     * deleteCard, so they must be loaded before either runs.
     */
    @Override
    protected void initViews(View view) {
        super.initViews(view);
        loggedInUser = myApp.getMyPreferences().getLoggedInUserDetails();
        restaurant = myApp.getMyPreferences().getCurrentRestaurantDetail();
        llCards = view.findViewById(R.id.llCard);
        llCod = view.findViewById(R.id.llCod);
        llPaypal = view.findViewById(R.id.llPaypal);
        rvCards = view.findViewById(R.id.rvCards);
        ivSelectCards = view.findViewById(R.id.ivSelectCard);
        ivSelectCod = view.findViewById(R.id.ivSelectCod);
        ivSelectPaypal = view.findViewById(R.id.ivSelectPaypal);
        pbLoading = view.findViewById(R.id.pbLoading);
        tvCardsLabel = view.findViewById(R.id.tvCardsLabel);
        ivAddCard = view.findViewById(R.id.ivAddCard);
        vpCardsHorizontal = view.findViewById(R.id.vpHorizontalCards);
        cardIndicator = view.findViewById(R.id.dotsIndicator);
        rlCardLayout = view.findViewById(R.id.rl_Card);
        tvSwipeRemoveCard = view.findViewById(R.id.tvSwipeRemove);
        rlFirstCardLayout = view.findViewById(R.id.rl_FirstCard);
        ivAddFirstCard = view.findViewById(R.id.ivAddFirstCard);
        tvCashDefault = view.findViewById(R.id.tvCashDefault);
        tvCardDefault = view.findViewById(R.id.tvCardDefault);
        tvPaypalDefault = view.findViewById(R.id.tvPaypalDefault);
        lodingView = (LottieAnimationView) view.findViewById(R.id.lodingView);
        //tint the loader with the restaurant colour
        lodingView.addValueCallback(
                new KeyPath("**"),
                LottieProperty.COLOR_FILTER,
                new SimpleLottieValueCallback<ColorFilter>() {
                    @Override
                    public ColorFilter getValue(LottieFrameInfo<ColorFilter> frameInfo) {
                        // The "**" key path matches every layer of the animation, so each layer is
                        // drawn with a SRC_ATOP filter of restaurant_primary. The colour is looked
                        // up through the activity on every value request.
                        return new PorterDuffColorFilter(ContextCompat.getColor(getActivity(), R.color.restaurant_primary), PorterDuff.Mode.SRC_ATOP);
                    }
                }
        );
        rvCards.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        // The vertical list takes two callbacks: the first repaints the default marks after a row
        // is chosen; the second opens the delete confirmation, but only when the clicked item is a
        // SavedCard.
        savedCardsAdapter = new SavedCardsAdapter(getActivity(), savedCards, 0, (position, item) -> {
            updateDefaultPaymentMethods();
        }, (position, item) -> {
            if (item instanceof SavedCard) {
                deleteConfirmation(((SavedCard) item).id);
            }
        });
        rvCards.setAdapter(savedCardsAdapter);
        // The horizontal pager shows the same shared list and only offers removal through its
        // callback.
        saveCardsUIViewPagerAdapter = new SaveCardsUIViewPagerAdapter(getActivity(), savedCards, 0, new RecyclerViewItemClickListener() {
            @Override
            public void onItemClick(int position, Object item) {
                if (item instanceof SavedCard) {
                    deleteConfirmation(((SavedCard) item).id);
                }
            }
        });
        // Keeps up to three pages on each side of the current one alive, so the alpha and scale
        // transformer has neighbouring cards to draw while swiping.
        vpCardsHorizontal.setOffscreenPageLimit(3);
        vpCardsHorizontal.setPageMargin(8);
        vpCardsHorizontal.setAdapter(saveCardsUIViewPagerAdapter);
        vpCardsHorizontal.setPageTransformer(true, new AlphaAndScalePageTransformer());
        cardIndicator.attachToPager(vpCardsHorizontal);
        // The PayPal row is shown only when the restaurant lists a method named "paypal" (any
        // case) whose android_status is "y". If several such entries exist the last one decides;
        // if none exists, the row keeps the visibility the layout gave it.
        for (PaymentMethod paymentMethod : restaurant.payment_methods) {
            if (paymentMethod.payment_method_name.equalsIgnoreCase("paypal")) {
                if (paymentMethod.android_status.equalsIgnoreCase("y")) {
                    llPaypal.setVisibility(View.VISIBLE);
                } else {
                    llPaypal.setVisibility(View.GONE);
                }
            }
        }
    }

    private void setListener() {
        // Both add buttons open the same dialog with the same dismiss listener, so closing it
        // always triggers a fresh fetchCards.
        ivAddCard.setOnClickListener(view -> {
            AddCardFragment fragment = AddCardFragment.getInstance(false);
            fragment.show(getChildFragmentManager(), "add_card");
            fragment.setDialogDismissListener(addCardDialogDismissListener);
        });
        // Picking cash stores a new default and repaints; the card list is notified so its rows
        // rebind against the new default.
        llCod.setOnClickListener(view -> {
            PaymentMethod paymentMethod = new PaymentMethod();
            paymentMethod.type = "cod";
            paymentMethod.title = "Cash on delivery";
            paymentMethod.method_logo = R.drawable.icon_cod;
            myApp.getMyPreferences().saveDefaultPaymentMethod(paymentMethod);
            updateDefaultPaymentMethods();
            savedCardsAdapter.notifyDataSetChanged();
        });
        llPaypal.setOnClickListener(view -> {
            PaymentMethod paymentMethod = new PaymentMethod();
            paymentMethod.type = "paypal";
            paymentMethod.title = "PayPal";
            paymentMethod.method_logo = R.drawable.icon_cod;
            myApp.getMyPreferences().saveDefaultPaymentMethod(paymentMethod);
            updateDefaultPaymentMethods();
            savedCardsAdapter.notifyDataSetChanged();
        });
        ivAddFirstCard.setOnClickListener(view -> {
            AddCardFragment fragment = AddCardFragment.getInstance(false);
            fragment.show(getChildFragmentManager(), "add_card");
            fragment.setDialogDismissListener(addCardDialogDismissListener);
        });
        // Tapping the card row sets no default; a card has to be picked from the list below.
        llCards.setOnClickListener(view -> {
            ToastUtils.makeSnackToast(getActivity(), "Please select card from below list");
        });
    }

    /**
     * Any dismissal of the add-card dialog refetches the cards, whatever object is passed, since a
     * card may have been saved.
     */
    private DialogDismissListener addCardDialogDismissListener = new DialogDismissListener() {
        @Override
        public void onDialogDismiss(Object object) {
            fetchCards();
        }
    };

    /**
     * A null restaurant leaves restaurant_id null. The loader is shown through runOnUiThread
     * because this method is also reached from network callbacks.
     */
    private void fetchCards() {
        String restaurantId = null;
        if (restaurant != null) {
            restaurantId = String.valueOf(restaurant.id);
        }
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> lodingView.setVisibility(View.VISIBLE));
        }
        ANRequest request = AndroidNetworking.get(ApiEndPoints.cards)
                .addQueryParameter("customer_id", String.valueOf(loggedInUser.id))
                .addQueryParameter("restaurant_id", restaurantId)
                .addQueryParameter("nopaginate", "1")
                .build();
        // On success the JSON array is parsed with a TypeToken, since List<SavedCard> cannot be
        // named as a plain class at runtime. The shared list is refilled before the UI block runs.
        // An empty array still switches to the card layout; only the error path shows "No cards
        // added".
        request.getAsJSONArray(new JSONArrayRequestListener() {
            @Override
            public void onResponse(JSONArray response) {
                Type typeList = new TypeToken<List<SavedCard>>() {
                }.getType();
                tvCardsLabel.setText("Cards");
                savedCards.clear();
                savedCards.addAll(new Gson().fromJson(response.toString(), typeList));
                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> {
                        rvCards.setVisibility(View.VISIBLE);
                        saveCardsUIViewPagerAdapter.notifyDataSetChanged();
                        rlCardLayout.setVisibility(View.VISIBLE);
                        rlFirstCardLayout.setVisibility(View.GONE);
                        tvSwipeRemoveCard.setVisibility(View.VISIBLE);
                        updateDefaultPaymentMethods();
                        savedCardsAdapter.notifyDataSetChanged();
                    });
                }

                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> lodingView.setVisibility(View.GONE));
                }
            }

            // On failure the list is cleared and the first-card layout shown instead. The stored
            // default is also set to null, whatever its type, and this happens even when the
            // fragment has no activity. A no-internet notice is shown only when the device is
            // offline.
            @Override
            public void onError(ANError anError) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> lodingView.setVisibility(View.GONE));
                }
                anError.printStackTrace();
                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> {
                        tvCardsLabel.setText("No cards added");
                        savedCards.clear();
                        rvCards.setVisibility(View.GONE);
                        saveCardsUIViewPagerAdapter.notifyDataSetChanged();
                        rlCardLayout.setVisibility(View.GONE);
                        rlFirstCardLayout.setVisibility(View.VISIBLE);
                        tvSwipeRemoveCard.setVisibility(View.GONE);

                    });
                }
                myApp.getMyPreferences().saveDefaultPaymentMethod(null);
                if (!CommonFunctions.isConnected(getActivity())) {
                    myApp.noInternet(getActivity());
                }
            }
        });
    }


    /**
     * The dialog background is made transparent so the custom layout's own shape shows. It cannot
     * be cancelled by back or an outside tap, so only its two buttons close it. Confirm starts the
     * delete request before dismissing.
     */
    private void deleteConfirmation(int cardId) {
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        @SuppressLint("InflateParams") View view = inflater.inflate(R.layout.dialog_remove_card, null);
        TextView tvCancel = view.findViewById(R.id.tvCancel);
        TextView tvConfirm = view.findViewById(R.id.tvConfirm);
        tvConfirm.setOnClickListener(view1 -> {
            deleteCard(cardId);
            alertDialog.dismiss();
        });
        tvCancel.setOnClickListener(view12 -> alertDialog.dismiss());
        alertDialog.setView(view);
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * The shared progressDialog is shown while the request runs. On success checkDefaultMethod
     * runs before fetchCards, so a deleted default card is cleared before the list is rebuilt. On
     * error the list is left as it was.
     */
    private void deleteCard(int cardId) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> progressDialog.show());
        }
        ANRequest request = ApiUtils.removeSavedCard(String.valueOf(loggedInUser.id), String.valueOf(cardId));
        request.getAsJSONObject(new JSONObjectRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                ToastUtils.makeToast(getActivity(), "Card removed successfully");
                checkDefaultMethod(cardId);
                fetchCards();
                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> progressDialog.dismiss());
                }
            }

            @Override
            public void onError(ANError anError) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> progressDialog.dismiss());
                }
                anError.printStackTrace();
                if (!CommonFunctions.isConnected(getActivity())) {
                    myApp.noInternet(getActivity());
                }
            }
        });
    }

    /**
     * Clears the default only when it is a "stripe" card with the same card_id. For example, with
     * card 42 as default, deleting card 42 sets it to null and the repaint marks cash; deleting
     * card 7 leaves it unchanged.
     */
    private void checkDefaultMethod(int cardId) {
        PaymentMethod defaultPaymentMethod = myApp.getMyPreferences().getDefaultPaymentMethod();
        if (defaultPaymentMethod != null) {
            if (defaultPaymentMethod.type.equalsIgnoreCase("stripe")) {
                if (defaultPaymentMethod.card_id == cardId) {
                    myApp.getMyPreferences().saveDefaultPaymentMethod(null);
                    updateDefaultPaymentMethods();
                }
            }
        }
    }

}
