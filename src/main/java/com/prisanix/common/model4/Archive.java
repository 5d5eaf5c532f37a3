/*
 * An empty class with no fields or methods, so instances carry nothing.
 */
package com.prisanix.common.model4;

public class Archive {
}
