/*
 * Turns a BusinessLocationEmployees into a two-key JSON object. The location is serialized under
 * "location" and the employees under "assignedEmployees". Both go through the serialization
 * context, so any adapters registered for their types apply.
 */
package com.prisanix.util;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.prisanix.common.BusinessLocationEmployees;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Body of a location save: {"location": {…}, "assignedEmployees": [{employeeId, employeeName}]}.
 */
public class BusinessLocationSerializerAdapter implements JsonSerializer<BusinessLocationEmployees> {
    @Override
    public JsonElement serialize(BusinessLocationEmployees src, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject body = new JsonObject();
        body.add("location", context.serialize(src.getLocation()));
        // The employees are copied into a new ArrayList, in the collection's iteration order,
        // before serialization.
        body.add("assignedEmployees", context.serialize(new ArrayList<>(src.getAssignedEmployees())));
        return body;
    }
}
