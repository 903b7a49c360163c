/*
 * Shows one FAQ category's questions as a list, built from a JSON array of FAQ objects passed in
 * the "account_answer" argument; tapping a question opens a dialog with its question and answer.
 */
package com.alrovik.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alrovik.R;
import com.alrovik.adapters.FaqAdapter;
import com.alrovik.base.BaseFragment;
import com.alrovik.models.FAQ;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class HelpFAQFragment extends BaseFragment {

    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView rvHelp;
    private FaqAdapter adapter;
    private ArrayList<Object> objects = new ArrayList<>();
    /**
     * Parsed questions; stays empty when no arguments are supplied.
     */
    private ArrayList<FAQ> account_answer = new ArrayList<>();

    public static HelpFAQFragment getInstance() {
        return new HelpFAQFragment();
    }

    /**
     * Captures the generic type List<FAQ> so Gson can deserialize the argument into typed elements
     * instead of plain maps.
     */
    Type type = new TypeToken<List<FAQ>>() {
    }.getType();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            String answer = getArguments().getString("account_answer");
            // Parsing happens in onCreateView, before onViewCreated copies the result into
            // objects.
            account_answer = new Gson().fromJson(answer, type);

        }
        return inflater.inflate(R.layout.fragment_help_main, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        objects.clear();
        // Clearing first keeps a recreated view from showing each question twice.
        objects.addAll(account_answer);
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        rvHelp = view.findViewById(R.id.rvHelp);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        // No refresh listener is set here, so the spinner is just kept off; the content is fixed
        // by the arguments.
        swipeRefreshLayout.setRefreshing(false);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        rvHelp.setLayoutManager(layoutManager);
        // Only FAQ items react to taps; the question goes in state and the answer in country, in
        // that order, to FAQQuestionAnswerFragment.getInstance.
        adapter = new FaqAdapter(objects, (v, o) -> {
            if (o instanceof FAQ) {
                String state = ((FAQ) o).question;
                String country = ((FAQ) o).answer;
                FAQQuestionAnswerFragment.getInstance(state, country)
                        .show(getChildFragmentManager(), "question_answer");
            }

        });
        rvHelp.setAdapter(adapter);
    }

}
