// Stand-in for the project's AESUtils, which decrypts the Places API key that the code hides.
// The key is not decoded here: decrypt always throws, and the callers then leave Places
// uninitialised, as they do for any failure. The Places stand-in needs no key.
package com.prisanix.common;

public class AESUtils {
    public static String decrypt(String encrypted) throws Exception {
        throw new Exception("The hidden key is not decoded in this build");
    }
}
