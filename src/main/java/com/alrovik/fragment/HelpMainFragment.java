/*
 * Builds the help screen: a list of FAQ categories from the account help endpoint, followed by two
 * header rows whose badges come from a chat count request. Each load runs the counts first and the
 * categories second, so the headers are created with the latest counts. onResume and
 * pull-to-refresh both start this chain through fetchData. Taps go to the category's FAQ screen,
 * to login when nobody is signed in, to a recent-orders sheet, or to the chat window.
 */
package com.alrovik.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONArrayRequestListener;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alrovik.MyApp;
import com.alrovik.R;
import com.alrovik.activity.AuthActivity;
import com.alrovik.activity.TransportActivity;
import com.alrovik.adapters.FaqAdapter;
import com.alrovik.base.BaseFragment;
import com.alrovik.common.CommonFunctions;
import com.alrovik.models.FAQCategory;
import com.alrovik.models.Header;
import com.alrovik.models.UserDetails;
import com.alrovik.network.ApiEndPoints;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HelpMainFragment extends BaseFragment {

    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView rvHelp;
    private FaqAdapter adapter;
    private ArrayList<Object> objects = new ArrayList<>();
    /**
     * Read once in the constructor and used only for the customer id sent with the count request;
     * the click handler rereads the login state on every tap.
     */
    private UserDetails userDetails;
    /**
     * Counts from the last successful count response; they stay 0 until one arrives and keep their
     * old values if a later request fails.
     */
    int chat, order_help, total_count;


    public static HelpMainFragment getInstance() {
        return new HelpMainFragment();
    }

    public HelpMainFragment() {
        // myApp must already be usable when the fragment is constructed, since this runs before
        // any lifecycle callback.
        userDetails = myApp.getMyPreferences().getLoggedInUserDetails();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_help_main, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Pull-to-refresh reruns the same counts-then-categories chain as onResume.
        swipeRefreshLayout.setOnRefreshListener(this::fetchData);
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);

        rvHelp = view.findViewById(R.id.rvHelp);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        rvHelp.setLayoutManager(layoutManager);
        adapter = new FaqAdapter(objects, (v, o) -> {
            if (o instanceof FAQCategory) {
                // The category's answers travel as a JSON string under "account_answer", the same
                // key HelpFAQFragment parses as a list of FAQ.
                startActivity(new Intent(getActivity(), TransportActivity.class)
                        .putExtra("destination", "faq")
                        .putExtra("account_answer", new Gson().toJson(((FAQCategory) o).account_answer)));
            } else {
                // Anything that is not a FAQCategory is treated as a Header; these are the two
                // rows appended in fetchCategories.
                Header header = (Header) o;
                if (myApp.getMyPreferences().getLoggedInUserDetails() == null) {
                    startActivity(new Intent(getActivity(), AuthActivity.class));
                } else {
                    // addonId 0 is the first header row; addonId 1, the second row, falls through
                    // to the chat window.
                    if (header.addonId == 0/*my recent orders*/) {
                        RecentOrdersBottomsheetFragment.getInstance()
                                .show(getActivity().getSupportFragmentManager(), "show_recent_orders");
                    } else {
                        startActivity(new Intent(getActivity(), TransportActivity.class)
                                .putExtra("destination", "alrovik_chat_window")
                                .putExtra("name", "Chat")
                                .putExtra("hideToolbar", true));
                    }
                }
            }

        });
        rvHelp.setAdapter(adapter);
    }

    private void fetchData() {
        // The background thread only issues the request; the response comes back through the
        // networking listener.
        new Thread(this::getChatAllCounts).start();
    }

    private void fetchCategories() {
        AndroidNetworking.get(ApiEndPoints.account_help)
                .build()
                .getAsJSONArray(new JSONArrayRequestListener() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Type type = new TypeToken<List<FAQCategory>>() {
                        }.getType();
                        if (getActivity() != null)
                            getActivity().runOnUiThread(() -> swipeRefreshLayout.setRefreshing(false));

                        // Replaces the whole list on each response, so repeated refreshes don't
                        // stack categories or headers.
                        objects.clear();
                        objects.addAll(new Gson().fromJson(response.toString(), type));
                        // Header rows go after the categories: the first (addonId 0) carries
                        // order_help and the second (addonId 1) carries chat.
                        objects.add(new Header("Chat", 0, order_help));
                        objects.add(new Header("Contact Alrovik", 1, chat));
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(ANError anError) {
                        anError.printStackTrace();
                        if (getActivity() != null)
                            getActivity().runOnUiThread(() -> swipeRefreshLayout.setRefreshing(false));
                        // The no-internet prompt appears only when the failure coincides with
                        // having no connection; other errors just stop the spinner.
                        if (!CommonFunctions.isConnected(getActivity()))
                            myApp.noInternet(getActivity());
                    }
                });
    }

    private void getChatAllCounts() {
        // With no logged-in user, the customer id is sent as an empty string.
        String customer_id = userDetails != null ? String.valueOf(userDetails.id) : "";
        String resturant_id = MyApp.RESTAURANT_ID;
        ANRequest.GetRequestBuilder request = AndroidNetworking.get(ApiEndPoints.chat + "chat-all-count")
                .addQueryParameter("customer_id", customer_id)
                .addQueryParameter("resturant_id", resturant_id);
        request.build().getAsJSONObject(new JSONObjectRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    chat = response.getInt("chat_count");
                    order_help = response.getInt("order_help_count");
                    total_count = response.getInt("total_count");
                    // Categories are fetched only after all three counts parse; if any key is
                    // missing, getInt throws, the catch logs it, and the list is not reloaded on
                    // this pass.
                    fetchCategories();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(ANError anError) {
                anError.printStackTrace();
                // A failed count request still loads the categories, so the headers use the
                // previous counts (0 on the first load).
                fetchCategories();
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads every time the fragment resumes, so counts refresh after returning from the
        // screens it opens.
        fetchData();
    }
}
