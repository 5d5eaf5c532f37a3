package com.prisanix.common.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.prisanix.common.Employee;
import com.prisanix.common.Entity;
import com.prisanix.common.R;
import com.prisanix.util.Helper;
import com.google.gson.Gson;

import java.util.List;

/**
 * Lists employees with two checkboxes per row, one for assigned and one for primary. Clicks edit
 * the Employee objects in assignEmpList directly, so the caller's list holds the result.
 */
public class AssignEmpAdapter extends RecyclerView.Adapter<AssignEmpAdapter.ViewHolder> {
    private static final String TAG = "DataTagAdapter";
    public List<Employee> assignEmpList;
    private Context context;
    private List<Entity> jobcodeList;
    private String curJCode;


    /*This  Constructor of this class  */
    public AssignEmpAdapter(Context context, List<Employee> assignEmpList, List<Entity> jobcodeList, String curJCode) {
        this.assignEmpList = assignEmpList;
        this.jobcodeList = jobcodeList;
        this.context = context;
        this.curJCode = curJCode;
    }

    /*onCreateViewHolder() method used to to inflate layout for For each row in recyclerview*/
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_assign_emp, parent, false);
        return new ViewHolder(view);
    }

    /*onBindViewHolder() method used set your data in each row of recyclerview*/
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Employee employee = assignEmpList.get(position);
        holder.txtName.setText(employee.name);

        Log.d(TAG, "onBindViewHolder: ===============>>> " + new Gson().toJson(employee));


        // A primary employee is always assigned. Binding a primary row sets isAssign on the model
        // so the assigned box below shows checked.
        if (employee.isFlagedPrimary) {
            holder.cbAssignEmpPrimary.setChecked(true);
            employee.isAssign = true;
        } else {
            holder.cbAssignEmpPrimary.setChecked(false);
        }


        if (employee.isAssign) {
            holder.cbAssignEmp.setChecked(true);
        } else {
            holder.cbAssignEmp.setChecked(false);
        }


        // Click Event on checkbox to assigned employee on datatag
        holder.cbAssignEmp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unassigning also clears primary, which keeps the rule that primary implies
                // assigned. The full rebind then refreshes both boxes on every row.
                if (employee.isAssign) {
                    employee.isAssign = false;
                    employee.isFlagedPrimary = false;

                } else {
                    employee.isAssign = true;
                }
                notifyDataSetChanged();


            }
        });


        holder.cbAssignEmpPrimary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (employee.isFlagedPrimary) {
                    employee.isFlagedPrimary = false;
                    notifyDataSetChanged();
                } else {
                    // The click has already toggled the box on. It is reset here so it stays off
                    // unless the check passes and the rebind turns it on from the model.
                    holder.cbAssignEmpPrimary.setChecked(false);
                    String tag = "";
                    String empName = "";
                    // Checking If empployee primary assign on any datatag or not
                    boolean isPrimaryAssign = false;
                    // Scans every job code for a level-1 entry. An entry for another employee
                    // is skipped. An entry for this employee blocks only when that job code's
                    // tagName is not curJCode (ignoring case). The scan stops at the first job
                    // code that blocks. employee.id must parse as an int, or parseInt throws.
                    for(int i = 0; i<jobcodeList.size();i++){
                        for (int j = 0 ;j<jobcodeList.get(i).assignedToEntities.size();j++){
                            if(jobcodeList.get(i).assignedToEntities.get(j).level==1){
                                if(jobcodeList.get(i).assignedToEntities.get(j).assignedEzEntity.id != Integer.parseInt(employee.id)) {
                                    continue;
                                }else {
                                    if(jobcodeList.get(i).tagName.equalsIgnoreCase(curJCode)) {
                                        isPrimaryAssign = false;
                                        break;
                                    }
                                    isPrimaryAssign = true;
                                    tag = jobcodeList.get(i).tagName;
                                    empName =  jobcodeList.get(i).assignedToEntities.get(j).assignedEzEntity.employeeName;
                                    break;
                                }
                            }
                        }
                        if(isPrimaryAssign) break;
                    }


                    // When blocked, the model is left unchanged and the dialog names the employee
                    // and tag found.
                    if(isPrimaryAssign){
                        Helper.showCustomAlertDialog(context, "You can not make this job a primary job for "+empName+" because the employee " +
                                "already has "+tag+" assign as a primary job");
                    }else {
                        employee.isFlagedPrimary = true;
                        employee.isAssign = true;
                        notifyDataSetChanged();
                    }

                }

            }
        });
    }

    /*getItemCount() is used to get the total number of elements in the list*/
    @Override
    public int getItemCount() {
        return assignEmpList.size();
    }

    /**
     * Swaps in a new list, such as search results, and rebinds every row.
     */
    public void setSeachList(List<Employee> assignEmpList) {
        this.assignEmpList = assignEmpList;
        notifyDataSetChanged();
    }

    /*This class holds the views of one row.*/
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView txtName;
        CheckBox cbAssignEmp, cbAssignEmpPrimary;

        public ViewHolder(View itemView) {
            super(itemView);

            txtName = (TextView) itemView.findViewById(R.id.txt_codeName);
            cbAssignEmp = (CheckBox) itemView.findViewById(R.id.cb_assignEmp);

            cbAssignEmpPrimary = (CheckBox) itemView.findViewById(R.id.cb_assignEmpPrimary);

        }
    }
}
