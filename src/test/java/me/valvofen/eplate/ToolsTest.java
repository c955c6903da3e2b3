/*
 * Checks the hex and binary conversions in Tools, including how they handle a 0x prefix, spaces,
 * odd lengths, non-hex characters, sub-ranges and null input.
 */
package me.valvofen.eplate;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class ToolsTest {

    @Test
    void hexStringToBytes() {
        assertArrayEquals(new byte[]{0x03, 0x00, (byte) 0xAB}, Tools.hexStringToBytes("0x03 00 ab"));
        // A trailing odd digit is dropped, so three digits give one byte.
        assertArrayEquals(new byte[]{(byte) 0xAB}, Tools.hexStringToBytes("ABC"));
        // A non-hex pair such as zz becomes 0x00 instead of causing a failure.
        assertArrayEquals(new byte[]{0x00, 0x12}, Tools.hexStringToBytes("zz12"));
        assertNull(Tools.hexStringToBytes(null));
    }

    @Test
    void hexStrEquals() {
        assertTrue(Tools.hexStrEquals("0x8801", "88 01"));
        assertTrue(Tools.hexStrEquals("0X8801", "8801"));
        assertFalse(Tools.hexStrEquals("8801", "8802"));
        assertFalse(Tools.hexStrEquals(null, "8801"));
        assertFalse(Tools.hexStrEquals("8801", null));
    }

    @Test
    void bytesToHex() {
        byte[] bytes = {0x0a, (byte) 0xff, 0x00};
        assertEquals("0AFF00", Tools.bytesToHex(bytes));
        // The end index of a range is excluded, so 1 to 2 covers only 0xff. Equal bounds give an
        // empty string, and a negative start gives null.
        assertEquals("FF", Tools.bytesToHex(bytes, 1, 2));
        assertEquals("", Tools.bytesToHex(bytes, 1, 1));
        assertNull(Tools.bytesToHex(bytes, -1, 2));
        assertNull(Tools.bytesToHex(null));
    }

    @Test
    void bytesToBinKeepsLeadingZeros() {
        // Every byte is padded to eight bits, so 0x05 becomes 00000101 rather than 101.
        assertEquals("0000000000000101", Tools.bytesToBin(new byte[]{0x00, 0x05}));
        assertNull(Tools.bytesToBin(null));
    }

    @Test
    void bytesToBinConvertsOnlyItsRange() {
        assertEquals("00000101", Tools.bytesToBin(new byte[]{0x05, 0x00}, 0, 1));
        assertEquals("11111111", Tools.bytesToBin(new byte[]{0x00, (byte) 0xff, 0x05}, 1, 2));
    }
}
