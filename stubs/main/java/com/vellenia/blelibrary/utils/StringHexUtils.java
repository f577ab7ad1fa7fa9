// Stand-in for the maker's BLE library (not available): hex text helpers.
package com.vellenia.blelibrary.utils;

public class StringHexUtils {

    private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();

    /** Two upper-case hex digits of the low byte: 10 -> "0A", 255 -> "FF", 256 -> "00". */
    public static String ten2SixteenOfOneByte(int value) {
        int v = value & 0xFF;
        return new String(new char[]{DIGITS[v >> 4], DIGITS[v & 0x0F]});
    }

    /** Upper-case hex, two digits a byte. */
    public static String Bytes2HexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(DIGITS[(b >> 4) & 0x0F]).append(DIGITS[b & 0x0F]);
        }
        return sb.toString();
    }

    /** Hex text to int: "FF" -> 255. */
    public static int sixteenStr2Ten(String hex) {
        return Integer.parseInt(hex, 16);
    }
}
