/*
 * Provides the hex and binary string conversions that the parser and field types rely on. Hex
 * comparison normalizes both sides first, so a 0x prefix, spaces and letter case never affect
 * equality.
 */
package me.valvofen.eplate;

import java.math.BigInteger;

public class Tools {

    /**
     * Returns false when the first argument is null, and also when only the second is, since
     * equalsIgnoreCase of null is false.
     */
    public static boolean hexStrEquals(String hexStr1, String hexStr2) {
        String trimmed1 = hexStringTrim(hexStr1);
        String trimmed2 = hexStringTrim(hexStr2);
        return trimmed1 != null && trimmed1.equalsIgnoreCase(trimmed2);
    }

    /**
     * Removes one leading 0x or 0X and every space character; other whitespace stays.
     */
    public static String hexStringTrim(String hexStr) {
        if (hexStr == null) {
            return null;
        }
        String hex = hexStr;
        if (hexStr.toLowerCase().startsWith("0x")) {
            hex = hexStr.substring(2);
        }
        hex = hex.replaceAll(" +", "");
        return hex;
    }

    /**
     * Reads two digits per byte, so an odd final digit is dropped; a pair that is not valid hex
     * leaves that byte 0.
     */
    public static byte[] hexStringToBytes(String hexStr) {
        String hex = hexStringTrim(hexStr);
        if (hex == null) {
            return null;
        }
        int lenth = hex.length() / 2;
        byte[] data = new byte[lenth];
        for (int i = 0; i < lenth; i++) {
            try {
                data[i] = (byte) (0xff & Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16));
            } catch (Exception e) {
                //ignore
            }
        }
        return data;
    }

    /**
     * Pads to the given width but never shortens, and a negative num gives all 32 bits.
     */
    public static String intToBinStr(int num, int lenght) {
        StringBuilder builder = new StringBuilder(Integer.toBinaryString(num));
        var fillZeroCount = lenght - builder.length();
        for (var i = 0; i < fillZeroCount; i++) {
            builder.insert(0, "0");
        }
        return builder.toString();
    }

    public static String bytesToBin(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        return bytesToBin(bytes, 0, bytes.length);
    }

    /**
     * end is exclusive; a negative index gives null and an empty or reversed range an empty
     * string.
     */
    public static String bytesToBin(byte[] bytes, int start, int end) {
        if (start < 0 || end < 0) {
            return null;
        }
        int length = end - start;
        if (length <= 0) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        // Only bytes start..end-1 are converted. BigInteger drops leading zero bits, so padding to
        // (end - start) * 8 restores them. For example, {0x00, 0x05} gives 16 digits ending in 101.
        builder.append(new BigInteger(1, bytes, start, length).toString(2));
        var fillZeroCount = length * 8 - builder.length();
        for (var i = 0; i < fillZeroCount; i++) {
            builder.insert(0, "0");
        }
        return builder.toString();
    }

    public static String bytesToHex(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        return bytesToHex(bytes, 0, bytes.length);
    }

    /**
     * Writes two uppercase digits per byte, so {0x0A, 0xFF} gives "0AFF"; end is exclusive and the
     * range rules match bytesToBin.
     */
    public static String bytesToHex(byte[] bytes, int start, int end) {
        if (start < 0 || end < 0) {
            return null;
        }
        int length = end - start;
        if (length <= 0) {
            return "";
        }
        StringBuilder buf = new StringBuilder(length * 2);
        for (int i = start; i < end; i++) {
            buf.append(String.format("%02X", new Integer(bytes[i] & 0xFF)));
        }

        return buf.toString();
    }
}
