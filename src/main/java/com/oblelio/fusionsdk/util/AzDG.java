/*
 * Stand-in for the AzDG decoder of the legacy encrypted fssdk_config asset. That asset and its key
 * are the SDK's own hidden resource, which this project does not decode, so this stand-in returns
 * no bytes: FusionConfigHelper.setSdkConfig then reports the legacy file as unreadable and returns
 * false.
 */
package com.oblelio.fusionsdk.util;

public class AzDG {
    public static byte[] decrypt(byte[] data, byte[] key) {
        return new byte[0];
    }
}
