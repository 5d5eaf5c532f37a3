/*
 * Keeps a list of names and binds each one to an item_select_row. A tap passes that row's name to
 * SelectLocation. setSeachList replaces the list, for example with filtered names, and redraws
 * every row.
 */
package com.prisanix.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisanix.common.R;
import com.prisanix.common.SelectLocation;

import java.util.List;

/**
 * Business location names; a tap hands the name to the listener.
 */
public class Location_list_Adapter extends RecyclerView.Adapter<Location_list_Adapter.ViewHolder> {
    private List<String> mNames;
    private final SelectLocation mSelectLocation;

    /**
     * The context is not stored; rows are inflated from the parent's context.
     */
    public Location_list_Adapter(Context context, List<String> names, SelectLocation selectLocation) {
        // Kept by reference, not copied.
        mNames = names;
        mSelectLocation = selectLocation;
    }

    public void setSeachList(List<String> names) {
        mNames = names;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_select_row, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        String name = mNames.get(position);
        holder.name.setText(name);
        // Captures this row's name at bind time; rebinding sets a new listener.
        holder.itemView.setOnClickListener(v -> mSelectLocation.onItemSelect(name));
    }

    @Override
    public int getItemCount() {
        return mNames.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;

        ViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.txt_codeName);
        }
    }
}
