/*
 * An empty class with no fields or methods, so instances carry nothing.
 */
package com.prisanix.common.model7;

public class Delete {
}
