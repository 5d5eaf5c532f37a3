package com.prisanix.common;

import java.util.List;

/**
 * A business location with the employees assigned to it, as a location save sends them.
 */
public class BusinessLocationEmployees {
    final BusinessLocation location;
    final List<AssignedEmployeeLocation> assignedEmployees;

    public BusinessLocationEmployees(BusinessLocation location, List<AssignedEmployeeLocation> assignedEmployees) {
        this.location = location;
        this.assignedEmployees = assignedEmployees;
    }

    public BusinessLocation getLocation() {
        return location;
    }

    public List<AssignedEmployeeLocation> getAssignedEmployees() {
        return assignedEmployees;
    }
}
