/*
 * Mutable record linking an employee and employer to one permission value.
 */
package com.prisanix.common;

public class EmployeeOption
{
	public int id;
	public int employeeId;
	public int employerId;
	public String permissionId;
	public String permissionValue;
	public boolean enabled;
}
