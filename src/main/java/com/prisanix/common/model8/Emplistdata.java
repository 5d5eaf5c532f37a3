/*
 * An empty class with no fields or methods, so instances carry nothing.
 */
package com.prisanix.common.model8;

public class Emplistdata {
}
