/*
 * Lists tables as number and floor name and checks the box of the one whose id equals the static
 * selectedTable, ignoring case. Because selectedTable is static, every instance shares it and it
 * outlives any single list, and a new value only shows once rows are bound again. Tapping a card
 * sends the position and table to itemClickListener.
 */
package com.alrovik.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.alrovik.R;
import com.alrovik.common.Validators;
import com.alrovik.interfaces.RecyclerViewItemClickListener;
import com.alrovik.models.Tables;

import java.util.ArrayList;

public class TableSelectAdapater extends RecyclerView.Adapter<TableSelectAdapater.ViewHolder> {

    private ArrayList<Tables> tables;
    private RecyclerViewItemClickListener itemClickListener;
    /**
     * Null or empty means no table is checked.
     */
    public static  String selectedTable;
    public TableSelectAdapater(ArrayList<Tables> tables, RecyclerViewItemClickListener itemClickListener) {
        this.tables = tables;
        this.itemClickListener=itemClickListener;

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.select_table_item,parent,false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Tables t=tables.get(position);
        // For example, number 12 on floor Ground reads 12(Ground).
        holder.tvTables.setText(t.number+"("+t.floor_name+")");

        // Both branches set the box, because a recycled holder would otherwise keep the check
        // state of the row it showed before.
        if(!Validators.isNullOrEmpty(selectedTable) && selectedTable.equalsIgnoreCase(t.id)){
            holder.cbSelect.setChecked(true);
        }else{
            holder.cbSelect.setChecked(false);
        }

        holder.cvTables.setOnClickListener(view -> {

            if(itemClickListener!=null){
                // The tap itself changes neither selectedTable nor the box; that is left to the
                // listener.
                itemClickListener.onItemClick(position,t);
            }
        });
    }

    @Override
    public int getItemCount() {
        return tables.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private CardView cvTables;
        private TextView tvTables;
        private CheckBox cbSelect;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            cvTables=itemView.findViewById(R.id.cvTables);
            tvTables=itemView.findViewById(R.id.tvTableName);
            cbSelect=itemView.findViewById(R.id.cbSelect);
        }
    }
}
