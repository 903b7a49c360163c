/*
 * Shows ChatSubQuestion options as tappable rows inside a ChatAdapter options row. getItemViewType
 * maps each ChatSubQuestion to item_default_questions_item, onCreateViewHolder inflates that id
 * directly, and onBindViewHolder sets the question text and a click handler. A tap hands the row
 * position and the ChatSubQuestion to the listener given in the constructor; ChatAdapter passes
 * that choice upward under its own row position.
 */
package com.alrovik.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alrovik.R;
import com.alrovik.interfaces.RecyclerViewItemClickListener;
import com.alrovik.models.ChatSubQuestion;

import java.util.ArrayList;

public class ChatDefaultQuestionsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Holds the list passed to the constructor, not a copy; binding expects its elements to be
     * ChatSubQuestion.
     */
    public ArrayList<Object> objects;
    private RecyclerViewItemClickListener recyclerViewItemClickListener;


    public ChatDefaultQuestionsAdapter(ArrayList<Object> objects, RecyclerViewItemClickListener recyclerViewItemClickListener) {
        this.objects = objects;
        this.recyclerViewItemClickListener = recyclerViewItemClickListener;
    }

    @Override
    public int getItemViewType(int position) {
        if (objects.get(position) instanceof ChatSubQuestion) {
            return R.layout.item_default_questions_item;
        }
        return super.getItemViewType(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        if (viewType == R.layout.item_default_questions_item) {
            return new ChatQuestionViewHolder(itemView);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == R.layout.item_default_questions_item) {
            ChatQuestionViewHolder questionViewHolder = (ChatQuestionViewHolder) holder;
            ChatSubQuestion chatQuestionItem = (ChatSubQuestion) objects.get(position);
            questionViewHolder.tvTitle.setText(chatQuestionItem.question);
            // The click handler covers the whole row and captures the position and question as
            // they were at bind time.
            questionViewHolder.itemView.setOnClickListener(view -> {
                if (recyclerViewItemClickListener != null) {
                    recyclerViewItemClickListener.onItemClick(position, chatQuestionItem);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return objects.size();
    }

    protected static class ChatQuestionViewHolder extends RecyclerView.ViewHolder {
        private TextView tvTitle;
        public ChatQuestionViewHolder(@NonNull View itemView) {
            super(itemView);
            this.tvTitle = itemView.findViewById(R.id.tvTitle);
        }
    }


}
