package com.prisanix.common;

import java.util.ArrayList;
import java.util.List;

/**
 * A job code (data tag) with the employees it is assigned to. Field names are the JSON keys.
 */
public class Entity {
    public int id;
    public String tagName;
    public String description;
    public String ezDataTagType;
    public int employerId;
    public boolean assignedToAllEntities;
    public List<AssignedToEntity> assignedToEntities = new ArrayList<>();

    /** One assignment: to all employees, or to one employee; level 1 is the primary job. */
    public static class AssignedToEntity {
        public boolean assignedToAllEntities;
        public int level;
        public AssignedEzEntity assignedEzEntity;
    }

    public static class AssignedEzEntity {
        public Integer id;
        public String employeeName;
    }
}
