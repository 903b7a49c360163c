/*
 * Hosts a single fragment, chosen by the "destination" string extra of the launching intent, under
 * a shared toolbar and a bottom navigation bar. onCreate reads the intent extras, binds the views
 * and badges, places the fragment through handleNavigation and changeFragment, and only then wires
 * the listeners in setListeners. Bottom bar taps never swap fragments here: they restart
 * MainActivity in a cleared task with a matching destination, or send logged-out users to
 * AuthActivity. While resumed, local broadcast receivers keep the cart badge, the settings chat
 * badge and an inline toast current, and a layout listener hides the bottom bar while the soft
 * keyboard is open.
 */
package com.alrovik.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.alrovik.R;
import com.alrovik.base.BaseActivity;
import com.alrovik.common.Validators;
import com.alrovik.fragment.AboutFragment;
import com.alrovik.fragment.CartCheckoutFragment;
import com.alrovik.fragment.CreditsFragment;
import com.alrovik.fragment.DineInHomeFragment;
import com.alrovik.fragment.DineinCartCheckoutFragment;
import com.alrovik.fragment.DineinHistoryTabsFragment;
import com.alrovik.fragment.DineinOrderReceiptFragment;
import com.alrovik.fragment.EnterPostcodeFragment;
import com.alrovik.fragment.FavouriteRestaurantsFragment;
import com.alrovik.fragment.FeedbackFragment;
import com.alrovik.fragment.FragmentUpdateApp;
import com.alrovik.fragment.HelpFAQFragment;
import com.alrovik.fragment.HelpMainFragment;
import com.alrovik.fragment.HomeFragment;
import com.alrovik.fragment.NotificationFragment;
import com.alrovik.fragment.OrderHistoryTabsFragment;
import com.alrovik.fragment.OrderReceiptFragment;
import com.alrovik.fragment.PaymentMethodsFragment;
import com.alrovik.fragment.PhoneOrEmailVerificationFragment;
import com.alrovik.fragment.ProfileEditFragment;
import com.alrovik.fragment.ReferralHistoryFragment;
import com.alrovik.fragment.RestaurantChatWindowFragment;
import com.alrovik.fragment.RewardsFragment;
import com.alrovik.fragment.SearchMenuFragment;
import com.alrovik.fragment.AlrovikChatWindowFragment;
import com.alrovik.fragment.TrackOrderFragment;
import com.alrovik.fragment.WalletFragment;
import com.alrovik.fragment.WebviewFragment;
import com.alrovik.fragment.WelcomeFragment;
import com.alrovik.fragment.becompartner.BecomePartnerFragment;
import com.alrovik.fragment.becompartner.CompanyDetailFragment;
import com.alrovik.fragment.becompartner.MenuLogoFragment;
import com.alrovik.fragment.becompartner.PartnerDetailFragment;
import com.alrovik.fragment.becompartner.RecevingOrderFragment;
import com.alrovik.fragment.becompartner.RestaurantAgreementFragment;
import com.alrovik.fragment.becompartner.SummeryFragment;
import com.alrovik.fragment.becompartner.ThankYouFragment;
import com.alrovik.models.CartSummary;
import com.alrovik.utils.Constants;
import com.alrovik.utils.ToastUtils;

/**
 * Back handling depends on the static isOrderPlaced flag, then the "finish" extra, then whether
 * this activity is the task root, in that order of precedence.
 */
public class TransportActivity extends BaseActivity {

    /**
     * Key from the "destination" extra; handleNavigation compares it case-insensitively against
     * fixed names, and a value matching none of them places no fragment.
     */
    private String destination;
    private TextView tvScreenTitle;
    private RelativeLayout rlToolbar;
    /**
     * Title from the "name" extra; it is shown in the toolbar when non-empty and is also passed to
     * SearchMenuFragment.getInstance.
     */
    private String screenName;
    private BottomNavigationView bottomNavigationView;
    private ImageView ivBack;
    private LinearLayout llBackArrow;
    private boolean hideToolbar;
    /**
     * Set by handleNavigation for destinations that remove the bottom bar; onKeyboardHidden checks
     * it so that closing the keyboard does not bring such a bar back.
     */
    private boolean hideBottombar;
    private BroadcastReceiver broadcastReceiver;
    public TextView tvCartItemsCountBadge;
    public TextView tvSettingNotification_Badge;
    private BroadcastReceiver chatCountBroadCastReceiver;
    /**
     * Static, so it is shared by every instance and outlives any single one; when true,
     * onBackPressed discards the fragment back stack and restarts MainActivity in a new task
     * instead of going back.
     */
    public static boolean isOrderPlaced;
    /**
     * From the "hideBackArrow" extra; only the profile_edit destination reads it, both to choose
     * its layout and to pass into ProfileEditFragment.
     */
    private boolean hideBackArrow;
    /**
     * From the "finish" extra; when true and no order has been placed, onBackPressed goes straight
     * to the default back behaviour.
     */
    private boolean finish;

    /**
     * Last keyboard state seen by the layout listener, so onKeyboardShown and onKeyboardHidden run
     * only when the state changes, not on every layout pass; it starts as false (closed).
     */
    boolean mKeyboardVisible;
    /**
     * Runs on each global layout pass of the content view once onResume has registered it with
     * that view's tree observer.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener mLayoutKeyboardVisibilityListener = () -> {
        Rect r = new Rect();

        // The window's visible display frame is compared with the full height of the root view.
        final View activityRootView = findViewById(android.R.id.content).getRootView();

        activityRootView.getWindowVisibleDisplayFrame(r);
        int screenHeight = activityRootView.getRootView().getHeight();

        // r.bottom is the position above soft keypad or device button.
        // if keypad is shown, the r.bottom is smaller than that before.
        int keypadHeight = screenHeight - r.bottom;

        // The keyboard counts as open when the hidden area exceeds 15% of the root height: for a
        // 2000 px root, r.bottom 1200 gives 800 > 300 and counts as open, while a 100 px
        // navigation bar (r.bottom 1900) gives 100 and does not.
        boolean isKeyboardVisible = keypadHeight > screenHeight * 0.15;

        if (mKeyboardVisible != isKeyboardVisible) {
            if (isKeyboardVisible) {
                onKeyboardShown();
            } else {
                onKeyboardHidden();
            }
        }
        // Stored after the comparison, so the next pass is compared against this pass's result.
        mKeyboardVisible = isKeyboardVisible;
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_transport);

        // Absent extras leave destination and screenName null and the three flags false.
        if (getIntent() != null) {
            destination = getIntent().getStringExtra("destination");
            screenName = getIntent().getStringExtra("name");
            hideToolbar = getIntent().getBooleanExtra("hideToolbar", false);
            hideBackArrow = getIntent().getBooleanExtra("hideBackArrow", false);
            finish = getIntent().getBooleanExtra("finish", false);
        }

        // initViews runs first because every later step uses the toolbar, back arrow and bottom
        // navigation fields it assigns.
        initViews();
        toastListener();
        updateUserName();
        // Any selection listener is cleared before handleNavigation checks menu items; the real
        // listener is attached only afterwards, in setListeners.
        bottomNavigationView.setOnNavigationItemSelectedListener(null);

        if (!Validators.isNullOrEmpty(screenName)) {
            tvScreenTitle.setText(screenName);
            tvScreenTitle.setVisibility(View.VISIBLE);
        }

        if (hideToolbar) {
            rlToolbar.setVisibility(View.GONE);
        }
        // Places the fragment after hideToolbar has been applied; handleNavigation may also hide
        // the bottom bar and the back arrow.
        handleNavigation();
        setListeners();

        // Seeds the settings badge from the count held on myApp; later changes arrive through
        // chatCountBroadCastReceiver while the activity is resumed.
        updateChatCount(myApp.chatCount);
    }

    @Override
    protected void initViews() {
        super.initViews();
        // tvUserName, llToastLayout and tvToastMessage are inherited fields bound here to this
        // layout's views; the toast receiver below drives the last two.
        tvUserName = findViewById(R.id.tvUserName);
        rlToolbar = findViewById(R.id.rlToolbar);
        ivBack = findViewById(R.id.ivBackArrow);
        llBackArrow = findViewById(R.id.llBackArrow);
        tvScreenTitle = findViewById(R.id.tvScreenTitle);
        llToastLayout = findViewById(R.id.llToastMessage);
        tvToastMessage = findViewById(R.id.tvToastMessage);

        bottomNavigationView = findViewById(R.id.bottomNavigationView);
        bottomNavigationView.setItemIconTintList(null);
        // The first child of the BottomNavigationView is cast to its menu view to reach the
        // individual item views; the cast fails if that child is a different type.
        BottomNavigationMenuView bottomNavigationMenuView =
                (BottomNavigationMenuView) bottomNavigationView.getChildAt(0);
        // Index 4 is taken as the cart item and index 3 below as the settings item, so reordering
        // the menu moves the badges to other items.
        View cartMenuChild = bottomNavigationMenuView.getChildAt(4);
        BottomNavigationItemView itemcartMenuView = (BottomNavigationItemView) cartMenuChild;
        // Inflated with the menu view as parent only for layout params (attachToRoot false), then
        // added to the item view so the badge sits on that item; it starts hidden until a positive
        // count arrives.
        View cartBadge = LayoutInflater.from(this).inflate(R.layout.bottomnavigation_notification_badge, bottomNavigationMenuView, false);
        tvCartItemsCountBadge = cartBadge.findViewById(R.id.tvNotification_Badge);
        tvCartItemsCountBadge.setVisibility(View.GONE);
        itemcartMenuView.addView(cartBadge);

        View settingMenuChild = bottomNavigationMenuView.getChildAt(3);
        BottomNavigationItemView itemsettingMenuView = (BottomNavigationItemView) settingMenuChild;
        View settingBadge = LayoutInflater.from(this).inflate(R.layout.bottomnavigation_notification_badge, bottomNavigationMenuView, false);
        tvSettingNotification_Badge = settingBadge.findViewById(R.id.tvNotification_Badge);
        tvSettingNotification_Badge.setVisibility(View.GONE);
        itemsettingMenuView.addView(settingBadge);
    }

    /**
     * Maps the destination to one fragment. The checks are separate ifs, but all names differ even
     * ignoring case, so at most one branch runs. Each branch either hides the bottom bar for good
     * and sets hideBottombar, or checks the tab the screen belongs under, and a few do both.
     * Because the match ignores case, "Cart" and "cart" behave the same.
     */
    private void handleNavigation() {

        if (destination.equalsIgnoreCase("dinein_menu")) {
            bottomNavigationView.setVisibility(View.GONE);
            hideBottombar = true;
            changeFragment(DineInHomeFragment.getInstance());
        }
        // With the back arrow allowed, the profile tab is highlighted; otherwise the bottom bar
        // and the back arrow are both hidden. The same flag goes into ProfileEditFragment in both
        // cases.
        if (destination.equalsIgnoreCase("profile_edit")) {
            if (!hideBackArrow) {
                changeFragment(ProfileEditFragment.getInstance(hideBackArrow));
                bottomNavigationView.getMenu().findItem(R.id.btmProfile).setChecked(true);
            } else {
                bottomNavigationView.setVisibility(View.GONE);
                hideBottombar = true;
                changeFragment(ProfileEditFragment.getInstance(hideBackArrow));
                llBackArrow.setVisibility(View.GONE);
            }
        }
        // This screen shows neither the bottom bar nor the back arrow.
        if (destination.equalsIgnoreCase("phone_verify_fragment")) {
            bottomNavigationView.setVisibility(View.GONE);
            hideBottombar = true;
            llBackArrow.setVisibility(View.GONE);
            changeFragment(PhoneOrEmailVerificationFragment.getInstance());
        }
        if (destination.equalsIgnoreCase("wallet")) {
            bottomNavigationView.getMenu().findItem(R.id.btmProfile).setChecked(true);
            changeFragment(WalletFragment.getInstance());
        }
        if (destination.equalsIgnoreCase("rewards")) {
            bottomNavigationView.getMenu().findItem(R.id.btmProfile).setChecked(true);
            changeFragment(RewardsFragment.getInstance());
        }
        if (destination.equalsIgnoreCase("referral_history")) {
            bottomNavigationView.getMenu().findItem(R.id.btmSettings).setChecked(true);
            changeFragment(ReferralHistoryFragment.getInstance());
        }
        if (destination.equalsIgnoreCase("postcode")) {
            bottomNavigationView.setVisibility(View.GONE);
            hideBottombar = true;
            changeFragment(EnterPostcodeFragment.getInstance());
        }
        if (destination.equalsIgnoreCase("select_country")) {
            bottomNavigationView.setVisibility(View.GONE);
            hideBottombar = true;
            changeFragment(WelcomeFragment.getInstance());
        }
        if (destination.equalsIgnoreCase("credits")) {
            bottomNavigationView.getMenu().findItem(R.id.btmProfile).setChecked(true);
            changeFragment(CreditsFragment.getInstance());
        }
        if (destination.equalsIgnoreCase("favourites")) {
            bottomNavigationView.getMenu().findItem(R.id.btmProfile).setChecked(true);
            changeFragment(FavouriteRestaurantsFragment.getInstance());
        }
        // Cart keeps the bar visible; a later tap on the cart item is then ignored by
        // manageFragments while this fragment is shown.
        if (destination.equalsIgnoreCase("cart")) {
            bottomNavigationView.getMenu().findItem(R.id.btmCart).setChecked(true);
            changeFragment(CartCheckoutFragment.getInstance());
        }
        if (destination.equalsIgnoreCase("orders")) {
            bottomNavigationView.getMenu().findItem(R.id.btmProfile).setChecked(true);
            changeFragment(OrderHistoryTabsFragment.getInstance());
        }
        if (destination.equalsIgnoreCase("orderView")) {
            bottomNavigationView.getMenu().findItem(R.id.btmProfile).setChecked(true);
            changeFragment(OrderReceiptFragment.getInstance());
        }
        if (destination.equalsIgnoreCase("dineinOrderView")) {
            bottomNavigationView.getMenu().findItem(R.id.btmProfile).setChecked(true);
            changeFragment(DineinOrderReceiptFragment.getInstance());
        }
        if (destination.equalsIgnoreCase("trackOrder")) {
            bottomNavigationView.getMenu().findItem(R.id.btmProfile).setChecked(true);
            changeFragment(TrackOrderFragment.getInstance());
        }
        if (destination.equalsIgnoreCase("help_main")) {
            bottomNavigationView.getMenu().findItem(R.id.btmSettings).setChecked(true);
            changeFragment(HelpMainFragment.getInstance());
        }
        if (destination.equalsIgnoreCase("restaurants")) {
            bottomNavigationView.getMenu().findItem(R.id.btmExplore).setChecked(true);
            changeFragment(HomeFragment.getInstance());
        }
        if (destination.equalsIgnoreCase("faq")) {
            bottomNavigationView.getMenu().findItem(R.id.btmSettings).setChecked(true);
            changeFragment(HelpFAQFragment.getInstance());
        }
        // screenName, the "name" extra, is passed to this fragment as well as shown in the title.
        if (destination.equalsIgnoreCase("search_menu")) {
            bottomNavigationView.setVisibility(View.GONE);
            hideBottombar = true;
            changeFragment(SearchMenuFragment.getInstance(screenName));
        }
        if (destination.equalsIgnoreCase("feedback")) {
            bottomNavigationView.getMenu().findItem(R.id.btmSettings).setChecked(true);
            changeFragment(FeedbackFragment.getInstance());
        }
        if (destination.equalsIgnoreCase("about")) {
            bottomNavigationView.getMenu().findItem(R.id.btmSettings).setChecked(true);
            changeFragment(AboutFragment.getInstance());
        }
        if (destination.equalsIgnoreCase("webview")) {
            bottomNavigationView.setVisibility(View.GONE);
            hideBottombar = true;
            changeFragment(WebviewFragment.getInstance());
        }
        if (destination.equalsIgnoreCase("becomepartner")) {
            bottomNavigationView.getMenu().findItem(R.id.btmSettings).setChecked(true);
            changeFragment(BecomePartnerFragment.getInstance());
        }
        if (destination.equalsIgnoreCase("partnerdetail")) {
            bottomNavigationView.getMenu().findItem(R.id.btmSettings).setChecked(true);
            changeFragment(PartnerDetailFragment.getInstance());
        }
        if (destination.equalsIgnoreCase("alrovik_chat_window")) {
            bottomNavigationView.setVisibility(View.GONE);
            hideBottombar = true;
            bottomNavigationView.getMenu().findItem(R.id.btmSettings).setChecked(true);
            changeFragment(AlrovikChatWindowFragment.getInstance());
        }
        if (destination.equalsIgnoreCase("restaurant_chat")) {
            bottomNavigationView.setVisibility(View.GONE);
            hideBottombar = true;
            bottomNavigationView.getMenu().findItem(R.id.btmSettings).setChecked(true);
            changeFragment(RestaurantChatWindowFragment.getInstance());
        }
        if (destination.equalsIgnoreCase("receivingorder")) {
            bottomNavigationView.getMenu().findItem(R.id.btmSettings).setChecked(true);
            changeFragment(RecevingOrderFragment.getInstance());
        }
        if (destination.equalsIgnoreCase("companydetail")) {
            bottomNavigationView.getMenu().findItem(R.id.btmSettings).setChecked(true);
            changeFragment(CompanyDetailFragment.getInstance());
        }
        if (destination.equalsIgnoreCase("menu&logo")) {
            bottomNavigationView.getMenu().findItem(R.id.btmSettings).setChecked(true);
            changeFragment(MenuLogoFragment.getInstance());
        }
        if (destination.equalsIgnoreCase("summery")) {
            bottomNavigationView.getMenu().findItem(R.id.btmSettings).setChecked(true);
            changeFragment(SummeryFragment.getInstance());
        }
        if (destination.equalsIgnoreCase("restaurant_agreement")) {
            bottomNavigationView.getMenu().findItem(R.id.btmSettings).setChecked(true);
            changeFragment(RestaurantAgreementFragment.getInstance());
        }
        if (destination.equalsIgnoreCase("thankyou")) {
            bottomNavigationView.getMenu().findItem(R.id.btmSettings).setChecked(true);
            changeFragment(ThankYouFragment.getInstance());
        }
        if (destination.equalsIgnoreCase("notification")) {
            bottomNavigationView.getMenu().findItem(R.id.btmSettings).setChecked(true);
            changeFragment(NotificationFragment.getInstance());
        }
        // Dine-in checkout hides the bar but still checks the cart item.
        if (destination.equalsIgnoreCase("dinein_checkout")) {
            bottomNavigationView.setVisibility(View.GONE);
            hideBottombar = true;
            bottomNavigationView.getMenu().findItem(R.id.btmCart).setChecked(true);
            changeFragment(DineinCartCheckoutFragment.getInstance());
        }
        if (destination.equalsIgnoreCase("dinein_history")) {
            bottomNavigationView.getMenu().findItem(R.id.btmProfile).setChecked(true);
            changeFragment(DineinHistoryTabsFragment.getInstance());
        }
        if (destination.equalsIgnoreCase("app_update")) {
            bottomNavigationView.setVisibility(View.GONE);
            hideBottombar = true;
            changeFragment(FragmentUpdateApp.getInstance());
        }
        if (destination.equalsIgnoreCase("payment_method")) {
            bottomNavigationView.getMenu().findItem(R.id.btmCart).setChecked(true);
            changeFragment(PaymentMethodsFragment.getInstance());
        }
    }

    /**
     * Runs after handleNavigation, so items checked there are in place before taps reach
     * manageFragments. The receivers are only created here; onResume registers them and onStop
     * unregisters them.
     */
    private void setListeners() {

        bottomNavigationView.setOnNavigationItemSelectedListener(this::manageFragments);

        // The toolbar back arrow goes through onBackPressed, so it follows the same order-placed,
        // finish and task-root rules as the system back key.
        llBackArrow.setOnClickListener(view -> onBackPressed());

        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only intents carrying update_cart_count=true trigger a refresh; the count itself
                // is re-read from the database, not taken from the intent.
                boolean update_cart_count = intent.getBooleanExtra("update_cart_count", false);
                if (update_cart_count) {
                    updateCartCount();
                }
            }
        };

        chatCountBroadCastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A missing "count" extra reads as 0, which hides the badge.
                int chatCount = intent.getIntExtra("count", 0);
                updateChatCount(chatCount);
            }
        };

        toastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                runOnUiThread(() -> {

                    // A non-empty "message" shows the toast bar with that text; an empty or
                    // missing message, or an intent without extras, hides it.
                    if (intent != null && intent.getExtras() != null) {
                        String toastMessage = intent.getStringExtra("message");
                        if (!Validators.isNullOrEmpty(toastMessage)) {
                            llToastLayout.setVisibility(View.VISIBLE);
                            tvToastMessage.setText(toastMessage);
                        } else {
                            llToastLayout.setVisibility(View.GONE);
                        }
                    } else {
                        llToastLayout.setVisibility(View.GONE);
                    }
                    // Every broadcast schedules a hide 2500 ms later, whichever branch ran, so a
                    // shown message stays up for about 2.5 seconds.
                    llToastLayout.postDelayed(() -> llToastLayout.setVisibility(View.GONE), 2500);
                });
            }
        };
    }

    /**
     * The text is set even for zero, but the badge is shown only for positive counts, so 0 or a
     * negative count hides it.
     */
    private void updateChatCount(int chatCount) {
        runOnUiThread(() -> {
            tvSettingNotification_Badge.setText(String.valueOf(chatCount));
            if (chatCount > 0) {
                tvSettingNotification_Badge.setVisibility(View.VISIBLE);
            } else {
                tvSettingNotification_Badge.setVisibility(View.GONE);
            }
        });
    }

    /**
     * The cart summary is read on a new background thread, and only the badge update is posted
     * back to the UI thread. A null summary or zero items hides the badge and resets its text to
     * "0"; items = 3 shows "3".
     */
    private void updateCartCount() {
        new Thread(() -> {
            CartSummary cartSummary = myApp.getAppDatabase().cartDao().getCartSummary();
            runOnUiThread(() -> {
                if (cartSummary != null && cartSummary.items > 0) {
                    tvCartItemsCountBadge.setVisibility(View.VISIBLE);
                    tvCartItemsCountBadge.setText(String.valueOf(cartSummary.items));
                } else {
                    tvCartItemsCountBadge.setVisibility(View.GONE);
                    tvCartItemsCountBadge.setText("0");
                }
            });
        }).start();
    }

    /**
     * Bottom bar handler: returning true lets the tapped item show as selected, false keeps the
     * previous selection. No branch swaps fragments here; each navigating branch starts
     * MainActivity with a destination extra and flags that clear the existing task, so this
     * activity and its back stack are discarded.
     */
    private boolean manageFragments(MenuItem item) {
        if (item.getItemId() == R.id.btmHome) {
            // Home sends no destination extra; Home and Explore are the only items that need no
            // logged-in user.
            startActivity(new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            return true;
        } else if (item.getItemId() == R.id.btmExplore) {
            startActivity(new Intent(this, MainActivity.class)
                    .putExtra("destination", "explore").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            return true;
        } else if (item.getItemId() == R.id.btmProfile) {

            // A null stored user means logged out: the login screen opens and the tap is refused.
            if (myApp.getMyPreferences().getLoggedInUserDetails() == null) {
                openLoginScreen();
                return false;
            }

            startActivity(new Intent(this, MainActivity.class)
                    .putExtra("destination", "profile").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            return true;
        } else if (item.getItemId() == R.id.btmCart) {

            // Tapping cart while a cart or dine-in cart checkout fragment is already in the
            // container does nothing.
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.flContainer);

            if (fragment instanceof CartCheckoutFragment || fragment instanceof DineinCartCheckoutFragment) {
                return false;
            }

            if (myApp.getMyPreferences().getLoggedInUserDetails() == null) {
                openLoginScreen();
                return false;
            }

            startActivity(new Intent(this, MainActivity.class)
                    .putExtra("destination", "cart").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            return true;
        } else if (item.getItemId() == R.id.btmSettings) {
            if (myApp.getMyPreferences().getLoggedInUserDetails() == null) {
                openLoginScreen();
                return false;
            }

            startActivity(new Intent(this, MainActivity.class)
                    .putExtra("destination", "settings").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            return true;
        }
        // Unknown item ids are refused.
        return false;
    }

    /**
     * Opens AuthActivity for a result tagged CODE_REFRESH; onActivityResult here acts only on
     * CODE_MESSAGE, so that result reaches only super.
     */
    private void openLoginScreen() {
        startActivityForResult(new Intent(this, AuthActivity.class), Constants.CODE_REFRESH);
    }

    /**
     * Replaces whatever is in flContainer with the given fragment and gives it all of the
     * launching intent's extras as arguments, so it can read destination, name and any
     * screen-specific keys. The transaction is not added to the back stack.
     */
    private void changeFragment(Fragment fragment) {

        if (getIntent() != null) {
            Bundle bundle = getIntent().getExtras();
            fragment.setArguments(bundle);
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.flContainer, fragment);
        transaction.commit();
    }

    /**
     * The bottom bar is hidden whenever the keyboard opens, even for destinations that keep it.
     */
    private void onKeyboardShown() {
        bottomNavigationView.setVisibility(View.GONE);
    }

    /**
     * The bar comes back only for destinations that did not hide it permanently.
     */
    private void onKeyboardHidden() {
        if (!hideBottombar) {
            bottomNavigationView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {

        // The current fragment is looked up first, so the dine-in check below sees what is shown
        // right now.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.flContainer);
        // Clears every fragment on the back stack, closes this activity and starts MainActivity in
        // a fresh task, so back after an order lands on the main screen rather than on earlier
        // screens.
        if (isOrderPlaced) {
            getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            finish();
            startActivity(new Intent(this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        } else {
            if (finish) {
                super.onBackPressed();
            } else {
                // With other activities below this one, default back applies; leaving the dine-in
                // menu first empties the dine-in cart table on a background thread, so the back
                // navigation does not wait for it.
                if (!isTaskRoot()) {
                    if (fragment instanceof DineInHomeFragment) {
                        new Thread(() -> myApp.getAppDatabase().dineinCartItemDao().nukeTable()).start();
                    }
                    super.onBackPressed();
                } else {
                    // As the only activity in its task, back opens MainActivity instead of leaving
                    // the app.
                    finish();
                    startActivity(new Intent(this, MainActivity.class));
                }
            }
        }
    }

    /**
     * The cart count is re-read on every resume because cart broadcasts sent while the activity
     * was stopped were not received; the receivers and the keyboard listener are attached here
     * too.
     */
    @Override
    protected void onResume() {
        super.onResume();
        updateCartCount();
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, new IntentFilter(Constants.CART_UPDATE));
        LocalBroadcastManager.getInstance(this).registerReceiver(chatCountBroadCastReceiver, new IntentFilter(Constants.CHAT_COUNT_UPDATE));
        LocalBroadcastManager.getInstance(this).registerReceiver(toastReceiver, new IntentFilter(Constants.TOAST_UPDATE));
        findViewById(android.R.id.content).getViewTreeObserver()
                .addOnGlobalLayoutListener(mLayoutKeyboardVisibilityListener);
    }

    /**
     * Unregisters the three receivers before super.onStop(); from here until the next onResume,
     * badge and toast broadcasts are not received.
     */
    @Override
    protected void onStop() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(chatCountBroadCastReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(toastReceiver);
        super.onStop();
    }

    /**
     * Acts only on CODE_MESSAGE with RESULT_OK: the toast receiver is registered again, the
     * returned intent is forwarded as this activity's own result, and a non-empty "message" is
     * shown through ToastUtils.makeSnackToast.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Constants.CODE_MESSAGE) {
            if (resultCode == RESULT_OK) {
                LocalBroadcastManager.getInstance(this).registerReceiver(toastReceiver, new IntentFilter(Constants.TOAST_UPDATE));
                if (data != null) {
                    setResult(RESULT_OK, data);
                    String message = data.getStringExtra("message");
                    if (!Validators.isNullOrEmpty(message)) {
                        ToastUtils.makeSnackToast(this, message);
                    }
                }
            }
        }
    }
}
