package com.prisanix.common.Fragments.interfaces;

/**
 * Told which employee was removed from a job code's assigned list.
 */
public interface SelectEmpDelete {
    void selectEmpDelete(String employeeId);
}
