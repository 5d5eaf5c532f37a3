/*
 * Shows a full-height bottom sheet that lists employees for a job code, filters them as the user
 * types and hands the chosen ones back to the host screen. onCreateDialog decodes the fragment
 * arguments with Gson, builds an AssignEmpAdapter over the available employees and wires the
 * search box to that adapter. Tapping done passes the adapter's assignEmpList to the hosting
 * JobCodeDetailsActivity. onStart relies on onCreateDialog having stored the sheet's behavior,
 * which it uses to open the sheet fully expanded.
 */
package com.prisanix.common.util;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisanix.common.Employee;
import com.prisanix.common.Entity;
import com.prisanix.common.JobCodeDetailsActivity;
import com.prisanix.common.R;
import com.prisanix.common.adapter.AssignEmpAdapter;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Must be created with an arguments bundle and hosted by a JobCodeDetailsActivity. onCreateDialog
 * reads the bundle without a null check, and the done button casts the activity.
 */
public class AssignEmpBottomsheet extends BottomSheetDialogFragment {
    private static final String TAG = "FullBottomSheetDialogFr";
    private AssignEmpAdapter assignEmpAdapter;
    private String curJCode;
    /**
     * Full candidate list decoded from "mAvilEmp". It stays empty when that key is absent.
     */
    private List<Employee> empAvailableList = new ArrayList<>();
    private List<Entity> jobcodeList = new ArrayList<>();
    /**
     * Scratch list rebuilt on every keystroke and handed to the adapter as the current search
     * result.
     */
    private List<Employee> tempTagList = new ArrayList<>();
    private BottomSheetBehavior mBehavior;

    /**
     * Set in onCreateDialog to the same list object as empAvailableList, not to a copy.
     */
    private List<Employee> cancelList = new ArrayList<>();

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        String mAvilEmp = getArguments().getString("mAvilEmp");
        String entityList = getArguments().getString("entity");
        // This local shadows the curJCode field. The local value is what reaches the adapter
        // below; the field is not assigned here.
        String curJCode = getArguments().getString("curJCode");

        // The TypeToken subclasses keep the generic element type at runtime, so Gson builds lists
        // of Employee and Entity instead of raw lists.
        Type empType = new TypeToken<List<Employee>>() {}.getType();
        Type jobcodeType = new TypeToken<List<Entity>>() {}.getType();

        if (mAvilEmp != null) {
            empAvailableList = new Gson().fromJson(mAvilEmp, empType);
        }

        if (entityList != null) {
            jobcodeList = new Gson().fromJson(entityList, jobcodeType);
        }

        final BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState); //this super gives us the bottom sheet easily and implement it as custom dialog

        dialog.setCancelable(true);

        @SuppressLint("InflateParams")
        View view = View.inflate(getContext(), R.layout.bottomsheetview, null);
        LinearLayout root_layout = (LinearLayout) view.findViewById(R.id.root);

        LinearLayout.LayoutParams mParams = (LinearLayout.LayoutParams) root_layout.getLayoutParams();
        mParams.height = getScreenHeight();
        root_layout.setLayoutParams(mParams);

        TextView txt_cancel = view.findViewById(R.id.txt_cancel);
        TextView txt_done = view.findViewById(R.id.txt_done);
        txt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                dialog.cancel();
            }
        });

        txt_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection is read from the adapter after dismissing. If the host is any
                // other activity type, the cast throws ClassCastException.
                dialog.dismiss();
                dialog.cancel();
                ((JobCodeDetailsActivity) getActivity()).addAssignEmployee(assignEmpAdapter.assignEmpList);
            }
        });

        EditText et_search =  view.findViewById(R.id.et_search);

        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The list is cleared and then refilled with employees whose name contains the
                // query, ignoring case. Typing "an" keeps "Dana" and "ANNE". An empty box refills
                // it with every available employee.
                tempTagList.clear();
                if (s.length() > 0) {
                    for (int i = 0; i < empAvailableList.size(); i++) {
                        if (empAvailableList.get(i).name.toLowerCase().contains(s.toString().toLowerCase())) {
                            tempTagList.add(empAvailableList.get(i));
                        }
                    }
                    assignEmpAdapter.setSeachList(tempTagList);
                } else {
                    tempTagList.addAll(empAvailableList);
                    assignEmpAdapter.setSeachList(tempTagList);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        RecyclerView rv_employee = (RecyclerView) view.findViewById(R.id.rv_employee);
        rv_employee.setLayoutManager(new LinearLayoutManager(this.getActivity()));
        cancelList = empAvailableList;
        // The adapter gets the full list, the job codes and the current job code. The watcher
        // above only touches it on typing, which can happen only after this runs and the dialog is
        // shown.
        assignEmpAdapter = new AssignEmpAdapter(getActivity(), empAvailableList, jobcodeList, curJCode);
        rv_employee.setAdapter(assignEmpAdapter);
        rv_employee.addItemDecoration(new DividerItemDecoration(rv_employee.getContext(), DividerItemDecoration.VERTICAL));
        assignEmpAdapter.notifyDataSetChanged();
        dialog.setContentView(view);
        // setContentView must come first, because the view gets the sheet container as its parent
        // only once attached. BottomSheetBehavior.from throws if that parent has no bottom sheet
        // behavior.
        mBehavior = BottomSheetBehavior.from((View) view.getParent());
        return dialog;

    }

    @Override
    public void onStart() {
        super.onStart();
        // Expanding on start opens the sheet at full height instead of its collapsed peek height.
        mBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

}
