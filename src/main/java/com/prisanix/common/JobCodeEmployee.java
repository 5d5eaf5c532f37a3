/*
 * Plain holder that pairs an Entity with its list of AssignedEmployee records. The no-arg
 * constructor leaves both null for the setters to fill, and the two-arg constructor stores the
 * given references directly.
 */
package com.prisanix.common;

import java.util.List;

public class JobCodeEmployee {
    private Entity entity;
    private List<AssignedEmployee> assignedEmployees;

    public JobCodeEmployee() {
    }

    public JobCodeEmployee(Entity entity, List<AssignedEmployee> assignedEmployees) {
        this.entity = entity;
        this.assignedEmployees = assignedEmployees;
    }

    public List<AssignedEmployee> getAssignedEmployees() {
        return assignedEmployees;
    }

    public void setAssignedEmployees(List<AssignedEmployee> assignedEmployees) {
        this.assignedEmployees = assignedEmployees;
    }

    public Entity getEntity() {
        return entity;
    }

    public void setEntity(Entity entity) {
        this.entity = entity;
    }


}
