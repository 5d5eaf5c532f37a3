/*
 * Lists job codes in a RecyclerView, reusing BusinessLocationAssignedEmployeesAdapter's row layout
 * and view holder, and narrows them by a case-insensitive name search through getFilter. Binding
 * flags the row whose id equals the primary job code and hides the remove control. A tap stores
 * the job in ClockinoutFragment's static fields and closes its dialog. If the user is clocked in,
 * it then shows the progress dialog and calls updateJobCode with the fragment's notes. Otherwise
 * it calls clockinapi.
 */
package com.prisanix.common;

import android.app.ProgressDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.recyclerview.widget.RecyclerView;

import com.prisanix.common.TimezoneClass.DataTag_;

import java.util.ArrayList;
import java.util.List;

/**
 * The team-mode job picker: job codes filtered by name, the primary one flagged. A tap takes the
 * job; clocked in, it changes the running entry's job, otherwise it clocks in with it.
 */
public class JoblistAdapter extends RecyclerView.Adapter<BusinessLocationAssignedEmployeesAdapter.ViewHolder> implements Filterable {
    private final ClockinoutFragment mFragment;
    /**
     * mAll is the full list that every search scans. mShown is what is displayed: at first the
     * same list object, then each filter result.
     */
    private final List<DataTag_> mAll;
    private List<DataTag_> mShown;
    private final int mPrimaryJobCode;
    private final ProgressDialog mProgressDialog;
    private final User mUser;

    public JoblistAdapter(ClockinoutFragment fragment, List<DataTag_> dataTags, int primaryJobCode, ProgressDialog progressDialog, User user) {
        mFragment = fragment;
        mAll = dataTags;
        mShown = dataTags;
        mPrimaryJobCode = primaryJobCode;
        mProgressDialog = progressDialog;
        mUser = user;
    }

    @Override
    public BusinessLocationAssignedEmployeesAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BusinessLocationAssignedEmployeesAdapter.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_assigned_employee, parent, false));
    }

    @Override
    public void onBindViewHolder(BusinessLocationAssignedEmployeesAdapter.ViewHolder holder, int position) {
        DataTag_ dataTag = mShown.get(position);
        holder.name.setText(dataTag.getTagName());
        // The null check comes first because the id is compared with an int, and unboxing a null
        // id would throw. Example: with ids 3 and 7 and primary 7, only the second row shows the
        // flag.
        holder.primary.setVisibility(dataTag.getId() != null && dataTag.getId() == mPrimaryJobCode ? View.VISIBLE : View.GONE);
        holder.remove.setVisibility(View.GONE);
        holder.itemView.setOnClickListener(v -> {
            // The pick is stored and shown in the fragment's static job field, and the picker is
            // closed, before the clocked-in state chooses which request follows.
            ClockinoutFragment.tempDataTagSele = dataTag;
            ClockinoutFragment.pick_job_code.setText(dataTag.getTagName());
            ClockinoutFragment.dialog1.dismiss();
            if (mUser.isClockedIn) {
                mProgressDialog.show();
                mFragment.updateJobCode(mFragment.txt_notes);
            } else {
                mFragment.clockinapi();
            }
        });
    }

    @Override
    public int getItemCount() {
        return mShown.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                List<DataTag_> found = new ArrayList<>();
                // A null constraint becomes "", which every name contains, so clearing the search
                // shows every tag that has a name; a tag with a null name never matches. Example:
                // "Del" matches both "Delivery" and "Redelivery".
                String search = constraint == null ? "" : constraint.toString().toLowerCase();
                for (DataTag_ dataTag : mAll) {
                    if (dataTag.getTagName() != null && dataTag.getTagName().toLowerCase().contains(search)) found.add(dataTag);
                }
                FilterResults results = new FilterResults();
                results.values = found;
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // This unchecked cast holds because results.values is always the List built in
                // performFiltering.
                mShown = (List<DataTag_>) results.values;
                notifyDataSetChanged();
            }
        };
    }
}
