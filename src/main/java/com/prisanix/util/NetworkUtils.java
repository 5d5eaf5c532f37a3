/*
 * Reports connectivity by delegating to CommanLibrary.isNetworkAvailable with the given context.
 */
package com.prisanix.util;

import android.content.Context;

import com.prisanix.common.CommanLibrary;

public class NetworkUtils {
    public static boolean isConnected(Context context) {
        return CommanLibrary.isNetworkAvailable(context);
    }
}
