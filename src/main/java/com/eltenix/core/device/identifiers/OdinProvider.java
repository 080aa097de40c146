/*
 * Hashes the Android id with SHA-1 and writes the 20 bytes as 40 lowercase hex characters. Any
 * failure, such as a null Android id, gives null.
 */
package com.eltenix.core.device.identifiers;

import android.content.Context;

import com.eltenix.core.utils.DeviceUtils;

import java.security.MessageDigest;

/**
 * ODIN-1: the SHA-1 of the Android id, in hex.
 */
public final class OdinProvider {
    public static String getOdin(Context context) {
        try {
            String androidId = DeviceUtils.getAndroidID(context);
            byte[] hash = MessageDigest.getInstance("SHA-1").digest(androidId.getBytes("ISO-8859-1"));
            StringBuilder sb = new StringBuilder();
            for (byte b : hash) {
                // %02x prints a byte as its unsigned value with a leading zero, so byte -1 gives
                // "ff" and 10 gives "0a".
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
