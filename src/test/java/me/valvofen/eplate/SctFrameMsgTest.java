/*
 * Runs SctFrameMsg.decode on hex frames built from the HEAD and HEAD2 prefixes and checks the
 * decoded fields, keyed data entries, CRC bytes, summary text and the trace that is printed while
 * printLog is on. Each test turns hex into bytes with Tools.hexStringToBytes and passes them to
 * one of two helpers: one requires the frame to be accepted, the other reports whether it was
 * rejected. For the whole class the default time zone is UTC, so the formatted times do not depend
 * on the machine, and the original zone is put back at the end.
 */
package me.valvofen.eplate;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.TimeZone;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SctFrameMsgTest {

    // cmd 03, error 00, TID, zone byte 0x86, RTC 1000 ms, CID (province index 1, serial 12345),
    // key 0x8803 = 02, then key 0x0000 and CRC 0x1234. Keys, lengths and values are little-endian.
    static final String HEAD = "0300 E28011700000020A 86 E8030000";
    static final String V1 = HEAD + " 0188 0500 3930004000 0388 0100 02 0000 3412";
    // version 2: zone byte 0x28 and an 8-byte RTC of 1700000000000 ms
    static final String HEAD2 = "0300 E28011700000020A 28 0068E5CF8B010000";

    /**
     * Holds the zone that was in effect before the class ran, so that restoreZone can put it back
     * for other test classes.
     */
    static TimeZone defaultZone;

    @BeforeAll
    static void utc() {
        defaultZone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    }

    @AfterAll
    static void restoreZone() {
        TimeZone.setDefault(defaultZone);
    }

    /**
     * Fails the test at once if the frame is rejected, so the later assertions never run on a
     * message that was not decoded.
     */
    static SctFrameMsg decode(int version, String hex) {
        SctFrameMsg msg = new SctFrameMsg();
        assertTrue(msg.decode((byte) version, Tools.hexStringToBytes(hex)));
        return msg;
    }

    /**
     * Returns true when decode returns false. A null hex string reaches decode as a null array,
     * and the tests expect that array to be rejected too.
     */
    static boolean rejects(int version, String hex) {
        return !new SctFrameMsg().decode((byte) version, Tools.hexStringToBytes(hex));
    }

    @Test
    void decodesVersion1Frame() {
        SctFrameMsg msg = decode(1, V1);
        assertEquals("E28011700000020A", msg.getTID());
        assertEquals(8, msg.getZone());
        assertEquals(SctFrameMsg.ZONE_TYPE_UP, msg.getZoneType());
        assertEquals(2, msg.getAntenna());
        assertEquals(1000, msg.getRTCTime());
        // Here the key is looked up with its 0x prefix; the version-2 test looks it up without the
        // prefix.
        assertEquals("110000012345", msg.getData("0x8801").getValue());
        assertEquals("02", msg.getData("0x8803").getValue());
        // The CRC bytes 34 12 in the frame come back as 0x12, 0x34, the reverse of their order on
        // the wire.
        assertArrayEquals(new byte[]{0x12, 0x34}, msg.getCrc16());
    }

    @Test
    void decodesVersion2FrameWithEightByteRtc() {
        SctFrameMsg msg = decode(2, HEAD2 + " 0388 0100 02 0000 3412");
        assertEquals(1700000000000L, msg.getRTCTime());
        assertEquals(2, msg.getZone());
        assertEquals(SctFrameMsg.ZONE_TYPE_ALL, msg.getZoneType());
        assertEquals(0, msg.getAntenna());
        assertEquals("02", msg.getData("8803").getValue());
        assertEquals("1234", Tools.bytesToHex(msg.getCrc16()));
    }

    @Test
    void rejectsBadFrames() {
        assertTrue(rejects(1, "04" + V1.substring(2)), "command not 0x03");
        assertTrue(rejects(1, "0301" + V1.substring(4)), "error byte not 0");
        assertTrue(rejects(1, null));
        assertTrue(rejects(1, "03"));
        // 21 bytes after cmd and error: the version-1 minimum is more than that
        assertTrue(rejects(1, HEAD + " 0388 0000 0000 3412"));
        assertTrue(rejects(2, HEAD2 + " 0388 0000 0000 3412"), "version 2: 25 bytes");
        // A length of 0x000A means 10 value bytes, but only 9 bytes follow it: 5 value bytes, a
        // 2-byte end key and a 2-byte CRC.
        assertTrue(rejects(1, HEAD + " 0188 0A00 3930004000 0000 3412"), "value runs past the end");
        // Read little-endian, 0x8000 is 32768.
        assertTrue(rejects(1, HEAD + " 0188 0080 3930004000 0000 3412"), "length above 32767");
    }

    @Test
    void getDataReadsKeysInAnyFormAndSkipsUnknownKeys() {
        // unknown key 0x9999 first, then 0x8802 = ABCD and a CID whose province index 34 has no entry
        SctFrameMsg msg = decode(1, HEAD + " 9999 0200 FFFF 0288 0200 cdab 0188 0500 3930008008 0000 3412");
        assertNull(msg.getData("9999"));
        assertEquals("ABCD", msg.getData("0x8802").getValue());
        // assertSame shows that the spaced, prefixed and bare spellings of one key all find the
        // same stored entry.
        assertSame(msg.getData("0x8802"), msg.getData("88 02"));
        assertSame(msg.getData("0x8802"), msg.getData("8802"));
        assertNotNull(msg.getData("8801"));
        // A CID whose province index has no entry is still stored, but its value is null.
        assertNull(msg.getData("8801").getValue());
        assertNull(msg.getData(null));
    }

    @Test
    void summaryAndFormattedTime() {
        SctFrameMsg msg = decode(1, V1);
        // Each data entry prints on its own line, in frame order, after the header fields. Because
        // UTC is in force, an RTC of 1000 ms formats as 00:00:01.000.
        assertEquals("SctFrameMsg{\n"
                + "cmdType=3, errorType=0, tid=E28011700000020A, zone=8, zoneType=1, antenna=2, "
                + "rtcTime=1970-01-01 00:00:01.000, crc16=1234\n"
                + "DataType{name='卡号CID', code='0x8801', data=110000012345, length=5byte}\n"
                + "DataType{name='使用性质', code='0x8803', data=02, length=1byte}\n"
                + "}", msg.toString());
        assertEquals("1970/01/01 00:00:01", msg.getTime("yyyy/MM/dd HH:mm:ss"));
    }

    @Test
    void tracesDecodingOnlyWhilePrintLogIsOn() {
        PrintStream out = System.out;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        try {
            System.setOut(new PrintStream(captured, true));
            decode(1, V1);
            // Nothing may be printed while printLog is off. The capturing stream is built with
            // autoflush on.
            assertEquals(0, captured.size());
            SctFrameMsg.printLog = true;
            decode(1, V1);
        } finally {
            // printLog is static, so it is reset in finally; a failed assertion then cannot leave
            // tracing on for later tests.
            SctFrameMsg.printLog = false;
            System.setOut(out);
        }
        String trace = captured.toString();
        // len counts hex characters: 16 for the 8-byte TID and 4 for the 2-byte CRC.
        assertTrue(trace.contains("key:TID,len:16,text:E28011700000020A"), trace);
        assertTrue(trace.contains("key:zone,len:1,text:8"), trace);
        // The CID value bytes 39 30 00 40 00 appear reversed as 0040003039, with len 10 for the 5
        // bytes.
        assertTrue(trace.contains("key:valueHexStr,len:10,text:0040003039"), trace);
        assertTrue(trace.contains("key:crcHexStr,len:4,text:1234"), trace);
    }
}
