/*
 * Parses one reader response frame into a tag ID, a packed zone byte, a timestamp and a list of
 * tagged fields. decode checks the two-byte header and passes the rest to decodeCustomZone.
 * decodeCustomZone walks the body with a single ByteBuffer, filling the instance fields and
 * appending a DataType copy for each known key. The getters and getData then read those results,
 * so they reflect a full frame only after decode has returned true.
 */
package me.valvofen.eplate;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SctFrameMsg {


    /**
     * Values that zoneType can take, read from bits 3..2 of the zone byte.
     */
    public static final int ZONE_TYPE_DOWN = 0;
    public static final int ZONE_TYPE_UP = 1;
    public static final int ZONE_TYPE_ALL = 2;

    /**
     * Static, so setting it enables console output for every instance.
     */
    public static boolean printLog = false;

    private byte cmdType;
    private byte errorType;
    private byte[] tid;

    private int zone;
    private int zoneType;
    private int antenna;

    private long rtcTime;

    private static void print(String key, String text) {
        print("key:" + key + ",len:" + text.length() + ",text:" + text);
    }

    private static void print(String text) {
        if (printLog) {
            System.out.println(text);
        }
    }


    /**
     * Filled in frame order; decode does not clear it, so a second decode on the same instance
     * adds to the earlier entries.
     */
    private List<DataType> dataTypes = new ArrayList<>();
    private byte[] crc16;


    /**
     * Only content starting with 0x03 then 0 is parsed; anything else, or fewer than two bytes,
     * gives false. version selects a 4-byte (1) or 8-byte (2) timestamp.
     */
    public boolean decode(byte version, byte[] content) {

        if (content == null || content.length < 2) {
            return false;
        }
        cmdType = content[0];
        errorType = content[1];
        if (cmdType != 0x03 || errorType != 0) {
            return false;
        }
        byte[] data = new byte[content.length - 2];
        System.arraycopy(content, 2, data, 0, data.length);
        return decodeCustomZone(version, data);
    }

    /**
     * Uses hexStrEquals, so "0x8801", "8801" and "88 01" find the same field; returns the first
     * match or null.
     */
    public DataType getData(String keyHexStr) {
        if (keyHexStr == null) {
            return null;
        }
        for (DataType dataType : dataTypes) {
            if (Tools.hexStrEquals(keyHexStr, dataType.getCode(false))) {
                return dataType;
            }
        }
        return null;
    }

    public int getCmdType() {
        return cmdType;
    }

    public int getErrorType() {
        return errorType;
    }

    public String getTID() {
        return Tools.bytesToHex(tid);
    }

    public long getRTCTime() {
        return rtcTime;
    }

    /**
     * Treats rtcTime as milliseconds since the epoch and formats it in the JVM's default time
     * zone.
     */
    public String getTime(String format) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
        return simpleDateFormat.format(new Date(rtcTime));
    }

    public int getZone() {
        return zone;
    }

    public int getZoneType() {
        return zoneType;
    }

    public int getAntenna() {
        return antenna;
    }

    public byte[] getCrc16() {
        return crc16;
    }

    /**
     * Body layout: 8-byte TID, one zone byte, a little-endian timestamp, then records of 2-byte
     * key, 2-byte length and value, ended by key 0x0000 and a 2-byte CRC. offset tracks the buffer
     * position so absolute reads can be used for values.
     */
    private boolean decodeCustomZone(byte version, byte[] data) {

        int offset = 0;
        int tidByteLenght = 8;
        int zoneByteLenght = 1;
        int rtcByteLenght = -1;
        if (version == 1) {
            rtcByteLenght = 4;
        } else if (version == 2) {
            rtcByteLenght = 8;
        }
        int keyByteLenght = 2;
        int lenByteLenght = 2;
        int crcKeyByteLenght = keyByteLenght;
        int crcValueByteLenght = 2;
        int crcByteLenght = crcKeyByteLenght + crcValueByteLenght;
        int minPropsBytesCount = keyByteLenght + lenByteLenght;
        // Version 1 needs more than 21 bytes and version 2 more than 25. A frame of exactly that
        // size, or of any other version, is rejected.
        int minCount = tidByteLenght + zoneByteLenght + rtcByteLenght + minPropsBytesCount + crcByteLenght;
        if (data == null || rtcByteLenght < 0 || minCount >= data.length) {
            return false;
        }


        ByteBuffer buffer = ByteBuffer.wrap(data);

        tid = new byte[tidByteLenght];
        buffer.rewind();
        buffer.get(tid);
        print("TID", Tools.bytesToHex(tid));
        offset += tidByteLenght;

        byte zoneByte = buffer.get();
        offset += zoneByteLenght;
        // Takes the high nibble of the zone byte, so 0x25 gives zone 2. Bits 3..2 are the zone
        // type and bits 1..0 the antenna.
        zone = new Integer((zoneByte >>> 4) & 0x0f);
        // zoneByte is sign-extended to int, but the mask keeps two bits, so 0x25 gives zone type 1
        // (ZONE_TYPE_UP) and antenna 1.
        zoneType = new Integer(((zoneByte << 2) >>> 4) & 0x03);
        antenna = new Integer(0x03 & zoneByte);

        print("zone", zone + "");
        print("zoneType", zoneType + "");
        print("antenna", antenna + "");


        // View buffers created next take this order and do not move this buffer, hence the
        // position reset from offset; the 4-byte read is signed.
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        if (rtcByteLenght == 4) {
            rtcTime = buffer.asIntBuffer().get();
        } else if (rtcByteLenght == 8) {
            rtcTime = buffer.asLongBuffer().get();
        }
        offset += rtcByteLenght;
        buffer.position(offset);
        print("RTC时间time", rtcTime + "");
        Date timeDate = new Date(rtcTime);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        print("格式化时间time:" + format.format(timeDate));


        // Each record header needs four bytes; with fewer left the loop ends and true is returned,
        // leaving crc16 null if no terminator came.
        while (buffer.position() + minPropsBytesCount <= buffer.capacity()) {
            print("buffer.position()=" + buffer.position());
            //得到键
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            // Rewriting the little-endian short big-endian puts the key bytes in reading order, so
            // wire bytes 01 88 give key 8801.
            short keyShort = buffer.getShort();
            byte[] keyBytes = new byte[keyByteLenght];
            ByteBuffer keyBuffer = ByteBuffer.allocate(keyByteLenght);
            keyBuffer.order(ByteOrder.BIG_ENDIAN).putShort(keyShort).rewind();
            keyBuffer.get(keyBytes);
            offset += keyByteLenght;
            String keyHexStr = Tools.bytesToHex(keyBytes);

            print("keyShort:" + keyShort);
            print("keyHexStr", keyHexStr);


            // The loop condition already guaranteed the two CRC bytes that follow the terminator
            // key; they are byte-swapped like the key.
            if (Tools.hexStrEquals(keyHexStr, "0x0000")) {
                buffer.order(ByteOrder.LITTLE_ENDIAN);
                short crc16Short = buffer.getShort();
                print("crc16Short", crc16Short + "");

                crc16 = new byte[crcValueByteLenght];
                ByteBuffer crc16Buffer = ByteBuffer.allocate(crcValueByteLenght);
                crc16Buffer.order(ByteOrder.BIG_ENDIAN).putShort(crc16Short).rewind();
                crc16Buffer.get(crc16);
                offset += crcValueByteLenght;
                String crcHexStr = Tools.bytesToHex(crc16);
                print("crcHexStr", crcHexStr);
                break;

            }


            //得到长度
            short lenShort = buffer.getShort();
            // offset must equal buffer.position() for the value copy below.
            offset += lenByteLenght;
            print("lenShort", lenShort + "");

            // The length is signed, so one above 0x7FFF reads as negative and is rejected, as is a
            // value running past the end.
            int valueLength = lenShort;
            if (valueLength < 0 || buffer.capacity() < buffer.position() + valueLength) {
                print("出错了,长度不够");
                return false;
            }
            byte[] valueBytes = new byte[valueLength];
            // Copies in reverse with absolute gets from offset, so wire bytes 05 04 are stored as
            // 04 05; absolute gets leave the position unchanged.
            for (int i = 0; i < valueLength; i++) {
                valueBytes[i] = buffer.get(offset + valueLength - 1 - i);
            }
            offset += valueLength;
            buffer.position(offset);
            String valueHexStr = Tools.bytesToHex(valueBytes);
            print("valueHexStr", valueHexStr);
            String codeHexStr = "0x" + keyHexStr.toUpperCase();

            // Unknown keys are skipped after their value is consumed, so parsing resumes at the
            // next record.
            DataType dataType = DataType.get(codeHexStr);
            if (dataType == null) {
                print("未知的键", codeHexStr);
                continue;
            }
            dataTypes.add(dataType.copy(valueBytes));

        }


        return true;


    }


    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        for (DataType dataType : dataTypes) {
            builder.append(dataType.toString()).append("\n");
        }
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("SctFrameMsg{\n");
        stringBuilder.append("cmdType=").append(getCmdType()).append(", ");
        stringBuilder.append("errorType=").append(getErrorType()).append(", ");
        stringBuilder.append("tid=").append(Tools.bytesToHex(tid)).append(", ");
        stringBuilder.append("zone=").append(getZone()).append(", ");
        stringBuilder.append("zoneType=").append(getZoneType()).append(", ");
        stringBuilder.append("antenna=").append(getAntenna()).append(", ");
        stringBuilder.append("rtcTime=").append(getTime("yyyy-MM-dd HH:mm:ss.SSS")).append(", ");
        stringBuilder.append("crc16=").append(Tools.bytesToHex(crc16)).append("\n");
        stringBuilder.append(builder.toString());
        stringBuilder.append("}");
        return stringBuilder.toString();
    }
}
