/*
 * Declares Auth, a class with no fields or methods of its own.
 */
package com.prisanix.common.retrofit.auth;

public class Auth {
}
