/*
 * An empty class: it declares no fields and no methods.
 */
package com.prisanix.common.mod;

public class Jobcode {
}
