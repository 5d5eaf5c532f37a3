/*
 * Shows time-off requests grouped by status. Each row of the outer RecyclerView is one
 * TimeOffSection, shown as a status header above a nested vertical list that a new TimeOffAdapter
 * fills. The activity, employees, user and fragment given to the constructor are passed unchanged
 * to every inner adapter. The sections list is kept by reference, so the caller must notify this
 * adapter after changing it.
 */
package com.prisanix.common.section;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisanix.common.Employee;
import com.prisanix.common.R;
import com.prisanix.common.User;
import com.prisanix.common.adapter.TimeOffAdapter;

import java.util.List;

/**
 * One row per request status: the status as a header, then that status's requests in a
 * TimeOffAdapter list.
 */
public class MainRecyclerAdapter extends RecyclerView.Adapter<MainRecyclerAdapter.ViewHolder> {
    private final FragmentActivity mActivity;
    private final List<TimeOffSection> mSections;
    private final List<Employee> mEmployees;
    private final User mUser;
    private final Fragment mFragment;

    public MainRecyclerAdapter(FragmentActivity activity, List<TimeOffSection> sections, List<Employee> employees, User user, Fragment fragment) {
        mActivity = activity;
        mSections = sections;
        mEmployees = employees;
        mUser = user;
        mFragment = fragment;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing false for attachToRoot lets RecyclerView attach the row itself, while the parent
        // still supplies the layout params.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_timeoff_section, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // A recycled holder may have shown another section, so the layout manager and inner
        // adapter are replaced on every bind. This way the inner list always shows this position's
        // items.
        TimeOffSection section = mSections.get(position);
        holder.status.setText(section.getStatus());
        holder.items.setLayoutManager(new LinearLayoutManager(mActivity));
        holder.items.setAdapter(new TimeOffAdapter(mActivity, section.getItems(), mEmployees, mUser, mFragment));
    }

    @Override
    public int getItemCount() {
        // One row per section, so an empty sections list shows nothing, even when employees exist.
        return mSections.size();
    }

    /**
     * Looks up the header and inner list once per inflated row, so binds reuse them.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView status;
        final RecyclerView items;

        ViewHolder(View view) {
            super(view);
            status = view.findViewById(R.id.section_status);
            items = view.findViewById(R.id.section_items);
        }
    }
}
