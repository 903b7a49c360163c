/*
 * Bottom sheet that shows one FAQ entry: the question as plain text and the answer rendered from
 * HTML with clickable links. Both strings travel in the arguments bundle set by getInstance and
 * are read back in onCreateView, before onViewCreated fills the views. A tapped link is sent as
 * the "url" extra to DeepLinkProcessActivity; a long press only logs it.
 */
package com.alrovik.fragment;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.alrovik.R;
import com.alrovik.activity.DeepLinkProcessActivity;
import com.alrovik.utils.LogUtils;

import me.saket.bettermovementmethod.BetterLinkMovementMethod;

public class FAQQuestionAnswerFragment extends BottomSheetDialogFragment {

    private TextView tvQuestion, tvAnswer;
    private String question, answer;

    public static FAQQuestionAnswerFragment getInstance(String question, String answer) {
        FAQQuestionAnswerFragment fragment = new FAQQuestionAnswerFragment();
        Bundle bundle = new Bundle();
        bundle.putString("question", question);
        bundle.putString("answer", answer);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getTheme() {
        // API levels above LOLLIPOP get the app's bottom sheet style; older ones keep the default
        // dialog theme.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            return R.style.BottomSheetDialogTheme;
        } else {
            return super.getTheme();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no arguments, both strings stay null.
        if (getArguments() != null) {
            question = getArguments().getString("question");
            answer = getArguments().getString("answer");
        }
        return inflater.inflate(R.layout.fragment_question_answer, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    private void initViews(View view) {
        tvQuestion = view.findViewById(R.id.tvQuestion);
        tvAnswer = view.findViewById(R.id.tvAnswer);
        // The flag overload of fromHtml exists only from API 24 (N); older releases use the
        // one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tvAnswer.setText(Html.fromHtml(answer, Html.FROM_HTML_MODE_COMPACT));
        } else {
            tvAnswer.setText(Html.fromHtml(answer));
        }
        // linkifyHtml gives the TextView a movement method that reports taps on links; returning
        // true from each listener marks the click as handled.
        BetterLinkMovementMethod.linkifyHtml(tvAnswer).setOnLinkClickListener(new BetterLinkMovementMethod.OnLinkClickListener() {
            @Override
            public boolean onClick(TextView textView, String url) {
                startActivity(new Intent(getActivity(), DeepLinkProcessActivity.class).putExtra("url", url));
                return true;
            }
        }).setOnLinkLongClickListener(new BetterLinkMovementMethod.OnLinkLongClickListener() {
            @Override
            public boolean onLongClick(TextView textView, String url) {
                LogUtils.e("LONG URL::", url);
                return true;
            }
        });
        tvQuestion.setText(question);
    }

}
