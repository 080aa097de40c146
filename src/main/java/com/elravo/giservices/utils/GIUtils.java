/*
 * Encode XORs a string's bytes with a repeating key built by concatenating four static key fields,
 * then applies Base64 and URL encoding. Decode removes the URL and Base64 layers and XORs again
 * with the same key. Both log their result and return an empty string on any exception. GetMD5Hash
 * hashes a string with a MessageDigest and returns the digest as lowercase hex, or an empty string
 * on failure.
 */
package com.elravo.giservices.utils;

import android.util.Base64;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.security.MessageDigest;

public class GIUtils {
    static public String Decode(String encoded) {
        try {
            String tmp = URLDecoder.decode(encoded, "UTF-8");

            while (tmp.length() > 0 && tmp.endsWith("=")) {
                tmp = tmp.substring(0, tmp.length() - 1);
            }

            byte[] array = Base64.decode(tmp, Base64.DEFAULT);

            // The key is rebuilt from the four static parts on each call, so changing any part
            // takes effect from the next call.
            String k = (keyHead + keyMiddle + keySuffix + keyEnd);
            byte[] keyBytes = k.getBytes();

            StringBuffer buffer = new StringBuffer();

            // XOR the decoded bytes with the repeating key
            for (int i = 0; i < array.length; i++) {
                // Byte i is paired with key byte i % key length, so the key repeats; for example,
                // with a 4-byte key, byte 5 uses key byte 1.
                buffer.append((char) ((char) array[i] ^ (char) keyBytes[i % keyBytes.length]));
            }

            String result = buffer.toString();

            GILogger.d("" + result);

            return result;
        } catch (Exception ex) {
            GILogger.d("!!!! D FAIL: " + ex.getMessage() + " / ");
            return "";
        }
    }

    static public String Encode(String json) {
        try {
            byte[] jsonBytes = json.getBytes();

            String k = (keyHead + keyMiddle + keySuffix + keyEnd);
            byte[] keyBytes = k.getBytes();

            ByteBuffer bb = ByteBuffer.allocate(jsonBytes.length);

            for (int i = 0; i < jsonBytes.length; i++) {
                bb.put((byte) ((char) jsonBytes[i] ^ (char) keyBytes[i % keyBytes.length]));
            }

            String result = Base64.encodeToString(bb.array(), Base64.DEFAULT);

            // URL encoding lets the Base64 text, which can contain '+', '/', '=' and line breaks,
            // be carried as a query value.
            result = URLEncoder.encode(result, "UTF-8");

            GILogger.d("" + result);

            return result;
        } catch (Exception ex) {
            GILogger.d("!!!! D FAIL: " + ex.getMessage() + " / ");
            return "";
        }
    }

    public static String GetMD5Hash(String value) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("");
            messageDigest.update(value.getBytes());
            byte[] digest = messageDigest.digest();
            StringBuilder hexString = new StringBuilder();
            for (byte aDigest : digest) {
                // Masking with 0xFF maps a negative byte to 0–255, and the loop below pads to two
                // digits; for example, byte 0x0A gives "0a".
                String h = Integer.toHexString(0xFF & aDigest);
                while (h.length() < 2) {
                    h = "0" + h;
                }
                hexString.append(h);
            }
            return hexString.toString();
        } catch (Exception e) {

        }

        return "";
    }

    /**
     * Concatenated in the order head, middle, suffix, end to form the XOR key, which differs from
     * the order of these declarations.
     */
    static public String keySuffix = "";
    static public String keyMiddle = "";
    static public String keyHead = "";
    static public String keyEnd = "";
}
