package com.prisanix.common.adapter;

import android.content.Context;

import com.prisanix.common.BusinessLocationAssignedEmployeesAdapter;
import com.prisanix.common.Employee;
import com.prisanix.common.Fragments.interfaces.SelectEmpDelete;

import java.util.List;

/**
 * Employees assigned to a job code, the primary one flagged; a removal is also told to the
 * listener.
 */
public class JobCodeAssignedEmployeesAdapter extends BusinessLocationAssignedEmployeesAdapter {
    private final SelectEmpDelete mSelectEmpDelete;

    public JobCodeAssignedEmployeesAdapter(Context context, List<Employee> employees, SelectEmpDelete selectEmpDelete) {
        super(context, employees);
        mSelectEmpDelete = selectEmpDelete;
    }

    @Override
    protected void onRemoved(Employee employee) {
        mSelectEmpDelete.selectEmpDelete(employee.id);
    }
}
