/*
 * Shows a list of preset instruction messages as checkboxes and writes each checked state back
 * into the item's isSelected flag. Any number can be checked at once; after each change the
 * optional listener receives the position and the whole list.
 */
package com.alrovik.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.alrovik.R;
import com.alrovik.interfaces.RecyclerViewItemClickListener;
import com.alrovik.models.DefaultInstructions;

import java.util.ArrayList;

public class DefaultInstructionsAdapter extends RecyclerView.Adapter<DefaultInstructionsAdapter.InstructionViewHolder>{
    private ArrayList<DefaultInstructions> checkoutMessages;
    private RecyclerViewItemClickListener recyclerViewItemClickListener;

    public DefaultInstructionsAdapter(ArrayList<DefaultInstructions> checkoutMessages, RecyclerViewItemClickListener recyclerViewItemClickListener) {
        this.checkoutMessages=checkoutMessages;
        this.recyclerViewItemClickListener=recyclerViewItemClickListener;
    }

    @Override
    public InstructionViewHolder onCreateViewHolder( ViewGroup parent, int viewType) {
        return new InstructionViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_default_instruction,parent,false));
    }

    @Override
    public void onBindViewHolder(InstructionViewHolder holder, int position) {
        // drop the listener of a recycled holder so rebinding does not touch the previous item
        holder.rbMessage.setOnCheckedChangeListener(null);
        // The checked state is restored from the model before the new listener is attached, so
        // this setChecked does not trigger a write-back.
        holder.rbMessage.setChecked(checkoutMessages.get(position).isSelected);
        holder.rbMessage.setText(checkoutMessages.get(position).message);
        holder.rbMessage.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // The model is updated before the listener runs, so the list it receives already
            // reflects the change.
            checkoutMessages.get(position).isSelected=isChecked;
            if (recyclerViewItemClickListener!=null)
                recyclerViewItemClickListener.onItemClick(position,checkoutMessages);
        });
    }

    @Override
    public int getItemCount() {
        return checkoutMessages.size();
    }

    protected   static class InstructionViewHolder extends RecyclerView.ViewHolder{

        private CheckBox rbMessage;

        public InstructionViewHolder(View itemView) {
            super(itemView);
            rbMessage=itemView.findViewById(R.id.rbMessage);
        }
    }
}
