/*
 * Shows labels as radio rows, at most one checked: the one at selected_position. A tap records
 * that row, rebinds all rows so the old check clears, then passes the label to OnPicked. The
 * public constructor wires that callback to the restriction activity's finishActiviy; the package
 * one lets subclasses pass their own.
 */
package com.prisanix.common;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * The clock-in restriction choices as radio rows, selected_position checked; a tap finishes the
 * screen with that choice.
 */
public class OptionAdapter extends RecyclerView.Adapter<OptionAdapter.ViewHolder> {
    interface OnPicked {
        void picked(String label);
    }

    /**
     * -1 matches no position, so no row is checked until a tap or a caller sets it.
     */
    public int selected_position = -1;
    private final ArrayList<String> mOptions;
    private final OnPicked mOnPicked;

    public OptionAdapter(RestrictClockInActivity activity, ArrayList<String> options) {
        this(options, activity::finishActiviy);
    }

    OptionAdapter(ArrayList<String> options, OnPicked onPicked) {
        mOptions = options;
        mOnPicked = onPicked;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_option, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        String label = mOptions.get(position);
        holder.option.setText(label);
        holder.option.setChecked(position == selected_position);
        holder.option.setOnClickListener(v -> {
            // Reads the holder's current position, because the bound position captured in the
            // closure can be stale after the list changes.
            selected_position = holder.getAdapterPosition();
            notifyDataSetChanged();
            mOnPicked.picked(label);
        });
    }

    @Override
    public int getItemCount() {
        return mOptions.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final RadioButton option;

        ViewHolder(View view) {
            super(view);
            option = view.findViewById(R.id.option);
        }
    }
}
