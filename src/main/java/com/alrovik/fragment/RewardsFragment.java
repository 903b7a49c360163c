/*
 * Shows the logged-in user's referral code and loyalty points, with progress toward a 100-point
 * goal, and offers ways to share the referral code. initViews loads the user from preferences and
 * finds the views. onViewCreated creates the Facebook callback manager and share dialog, fills the
 * views and attaches click listeners, whose share actions all send the same message built from the
 * referral code. Activity results are passed on to the callback manager.
 */
package com.alrovik.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.alrovik.R;
import com.alrovik.activity.TransportActivity;
import com.alrovik.base.BaseFragment;
import com.alrovik.common.Validators;
import com.alrovik.models.UserDetails;
import com.alrovik.utils.ToastUtils;

public class RewardsFragment extends BaseFragment {
    private TextView tvReferralCode, tvRewardPoints, tvRewardPointsInfo,tvWebsite;
    private FloatingActionButton fabFacebook,fabWhatsapp,fabShare;
    private LinearLayout llReferralHistory,llReferralWorks;
    private ProgressBar pbPoints;
    private UserDetails loggedInUser;
    /**
     * Built once in setListeners and reused by the WhatsApp, generic share and Facebook actions.
     */
    public String message;

    public static RewardsFragment getInstance() {
        RewardsFragment fragment=new RewardsFragment();
        Bundle bundle=new Bundle();
        fragment.setArguments(bundle);
        return  fragment;
    }
    private ShareDialog shareDialog;
    private CallbackManager callbackManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_rewards, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        callbackManager=CallbackManager.Factory.create();
        shareDialog=new ShareDialog(getActivity());

        updateViews();
        setListeners();
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        this.loggedInUser=myApp.getMyPreferences().getLoggedInUserDetails();

        tvReferralCode = view.findViewById(R.id.tvReferralCode);
        tvRewardPoints = view.findViewById(R.id.tvRewardPoints);
        tvWebsite = view.findViewById(R.id.tvWebsite);

        pbPoints = view.findViewById(R.id.pbPoints);
        tvRewardPointsInfo = view.findViewById(R.id.tvRewardPointsInfo);

        llReferralHistory = view.findViewById(R.id.llReferralHistory);
        llReferralWorks = view.findViewById(R.id.llHowReferralWorks);

        fabFacebook = view.findViewById(R.id.fabFacebook);
        fabWhatsapp = view.findViewById(R.id.fabWhatsapp);
        fabShare = view.findViewById(R.id.fabShare);
    }

    private void updateViews() {

        if (loggedInUser!=null) {
            tvReferralCode.setText("Use code: "+loggedInUser.referral_code);
            tvRewardPoints.setText("You have "+loggedInUser.total_earn_point+" points");
            if (!Validators.isNullOrEmpty(String.valueOf(loggedInUser.total_earn_point))) {
                // 100 points is the goal. For example, 40 points sets the progress to 40 and shows
                // "Earn 60 points more to get 10% off", while 130 points caps the progress at 100.
                if (loggedInUser.total_earn_point >= 100){
                    pbPoints.setProgress(100);
                    tvRewardPointsInfo.setText("Get 10% off on loyalty points redemption");
                }
                else{
                    pbPoints.setProgress(loggedInUser.total_earn_point);
                    tvRewardPointsInfo.setText("Earn "+(100 - loggedInUser.total_earn_point)+" points more to get 10% off");
                }
            }
            else{
                pbPoints.setProgress(0);
            }
        }
    }
    private void setListeners(){
        // With no logged-in user the code part is an empty string, so the message still builds.
        message="Signup with my referral code "+(loggedInUser!=null?loggedInUser.referral_code:"")+" on App.\niOS: https://apps.apple.com/in/app/example-app/idYOUR_IOS_APP_ID"+"\nAndroid: https://play.google.com/store/apps/details?id=YOUR_ANDROID_APP_ID";

        tvWebsite.setOnClickListener(v -> {
            // Opens the site named by the complete_website string resource in whatever app handles
            // ACTION_VIEW for that address.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.complete_website)));
            startActivity(intent);

        });
        fabFacebook.setOnClickListener(view -> {
            ShareToFaceBook();
        });
        fabWhatsapp.setOnClickListener(view -> {
            // setPackage limits the plain-text send to WhatsApp; if it is not installed,
            // startActivity throws ActivityNotFoundException, which is turned into a toast.
            Intent sendIntent = new Intent("android.intent.action.SEND");
            sendIntent.setType("text/plain");
            sendIntent.setPackage("com.whatsapp");
            sendIntent.putExtra(Intent.EXTRA_TEXT, message);
            try {
                startActivity(sendIntent);
            }catch (ActivityNotFoundException e){
                ToastUtils.makeToast(getActivity(),"WhatsApp is not installed.");
            }

        });
        fabShare.setOnClickListener(view -> {
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, message);
            // The chooser lets the user pick any app that accepts plain text.
            startActivity(Intent.createChooser(sendIntent, "Share using"));
        });

        llReferralWorks.setOnClickListener(v->{
            // TransportActivity receives the destination and url extras and uses them to pick
            // which screen to open.
            startActivity(new Intent(getActivity(), TransportActivity.class)
                    .putExtra("destination", "webview")
                    .putExtra("url", "https://www.shop.example/users/referralWorks"));
        });

        llReferralHistory.setOnClickListener(v->{
            startActivity(new Intent(getActivity(), TransportActivity.class)
                    .putExtra("destination", "referral_history")
                    .putExtra("name", "Referral History"));
        });
    }

    private void ShareToFaceBook(){
        // If the share dialog cannot show link content, the tap does nothing.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=YOUR_ANDROID_APP_ID"))
                    .setQuote(message)
                    .build();
            shareDialog.show(linkContent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // callbackManager is created in onViewCreated, so it must exist before any result arrives
        // here; forwarding the result lets the Facebook SDK finish its callbacks.
        callbackManager.onActivityResult(requestCode,resultCode,data);
    }
}
