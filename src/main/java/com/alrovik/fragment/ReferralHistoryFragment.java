/*
 * Lists pending referrals in a RecyclerView, with a progress dialog shown during the load and a
 * no-data layout shown when the request fails. Data comes from the get_referrals endpoint and
 * fills referredLists, which is the same list the ReferredAdapter displays. Each load is started
 * from getData on a new thread, and every view change is posted back to the UI thread.
 */
package com.alrovik.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONArrayRequestListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alrovik.R;
import com.alrovik.adapters.FaqAdapter;
import com.alrovik.adapters.ReferredAdapter;
import com.alrovik.base.BaseFragment;
import com.alrovik.models.ReferredList;
import com.alrovik.network.ApiEndPoints;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class ReferralHistoryFragment extends BaseFragment {

    private FaqAdapter adapter;
    private String account_id;
    private LinearLayout llNodata;
    private RecyclerView rvReferHistory;
    private ArrayList<ReferredList> referredLists = new ArrayList<>();
    private ReferredAdapter referredAdapter;
    private RecyclerView rvHelp;
    private SwipeRefreshLayout swipeRefreshLayout;

    public static ReferralHistoryFragment getInstance() {
        return new ReferralHistoryFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // account_id is set only when arguments were supplied; otherwise it stays null.
        if (getArguments() != null)
            account_id = getArguments().getString("account_id");
        return inflater.inflate(R.layout.fragment_referral_history, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getData();
        // The refresh listener reloads the data, but refreshing is disabled right after, so the
        // pull gesture does not trigger it.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            getData();
        });
        swipeRefreshLayout.setEnabled(false);
    }

    private void getData() {
        // Each call starts a fresh thread, so repeated calls can run overlapping requests.
        new Thread(this::fetchRefers).start();
    }

    private void fetchRefers() {

        if (getActivity() != null)
            getActivity().runOnUiThread(() -> {
                progressDialog.show();
                // Hides the no-data layout from any earlier failure before the new load.
                llNodata.setVisibility(View.GONE);
            });

        // The "refferral-pending" suffix is appended directly to the base endpoint; nopaginate=1
        // requests the whole list as one array.
        AndroidNetworking.get(ApiEndPoints.get_referrals + "refferral-pending")
                .addQueryParameter("nopaginate", "1")
                .build()
                .getAsJSONArray(new JSONArrayRequestListener() {
                    @Override
                    public void onResponse(JSONArray response) {

                        if (getActivity() != null)
                            getActivity().runOnUiThread(() -> progressDialog.dismiss());

                        Type listType = new TypeToken<List<ReferredList>>() {
                        }.getType();
                        // Replaced in place because the adapter holds this same list reference.
                        referredLists.clear();
                        referredLists.addAll(new Gson().fromJson(response.toString(), listType));
                        referredAdapter.notifyDataSetChanged();

                    }

                    @Override
                    public void onError(ANError anError) {
                        if (getActivity() != null)
                            getActivity().runOnUiThread(() -> {
                                progressDialog.dismiss();
                                // The no-data layout appears only on error; a successful empty
                                // response leaves it hidden and the list simply empty.
                                llNodata.setVisibility(View.VISIBLE);
                            });

                    }
                });

    }


    @Override
    protected void initViews(View view) {
        super.initViews(view);
        llNodata = view.findViewById(R.id.llNoData);
        rvHelp = view.findViewById(R.id.rvHelp);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        rvReferHistory = view.findViewById(R.id.rvReferHistory);
        // Binds the adapter to referredLists, so later changes to that list appear after
        // notifyDataSetChanged.
        referredAdapter = new ReferredAdapter(getActivity(), referredLists);
        rvReferHistory.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        rvReferHistory.setAdapter(referredAdapter);
    }
}
