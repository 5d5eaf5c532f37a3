/*
 * Lists the employer's business locations, one row per location showing its name. A tap starts
 * BusinessLocationDetailsActivity with the whole location, parcelled, under
 * "businessLocationDetails" and its list position under "position".
 */
package com.prisanix.common;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * The employer's business locations by name; a tap opens the location's details.
 */
public class BusinessLocationsAdapter extends RecyclerView.Adapter<BusinessLocationsAdapter.ViewHolder> {
    private final Context mContext;
    private final List<BusinessLocation> mLocations;

    /**
     * The context starts the details activity, so it should be an Activity; a non-activity context
     * would need the new-task flag.
     */
    public BusinessLocationsAdapter(Context context, List<BusinessLocation> locations) {
        mContext = context;
        mLocations = locations;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_select_row, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        BusinessLocation location = mLocations.get(position);
        holder.name.setText(location.getName());
        holder.itemView.setOnClickListener(v -> {
            Intent intent = new Intent(mContext, BusinessLocationDetailsActivity.class);
            intent.putExtra("businessLocationDetails", location);
            // This is the position captured when the row was bound, sent along with the location.
            intent.putExtra("position", position);
            mContext.startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        return mLocations.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;

        ViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.txt_codeName);
        }
    }
}
