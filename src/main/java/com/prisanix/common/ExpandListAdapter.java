package com.prisanix.common;

import android.content.Context;

import com.prisanix.common.adapter.Expand_list2_Adapter;

import java.util.ArrayList;

/**
 * The employee's time sheet list: the team time sheet's adapter for the signed-in user.
 */
public class ExpandListAdapter extends Expand_list2_Adapter {
    public ExpandListAdapter(Context context, ArrayList<ExpandListGroup> groups) {
        super(context, groups, User.getInstance());
    }
}
