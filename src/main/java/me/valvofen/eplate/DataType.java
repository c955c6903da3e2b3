/*
 * Describes the fixed set of tagged fields a frame can carry and turns a field's bytes into text.
 * dataTypeList holds one template per hex code with no data. get finds a template by code, and
 * copy makes a new instance that carries a field's bytes while leaving the template unchanged.
 * getValue renders 0x8801 through decodeCID and every other code as uppercase hex.
 */
package me.valvofen.eplate;

import java.util.ArrayList;
import java.util.List;

public class DataType {

    /**
     * Shared templates whose data is always null, so callers look one up with get and attach bytes
     * through copy rather than changing these entries.
     */
    public static final List<DataType> dataTypeList = new ArrayList<DataType>() {{

        //user0区
        add(new DataType("0x8801", 5, "卡号CID", "user0上半区"));
        add(new DataType("0x8802", 2, "发牌代号", "user0上半区"));
        add(new DataType("0x8803", 1, "使用性质", "user0上半区"));
        add(new DataType("0x8804", 2, "出厂日期", "user0上半区"));
        add(new DataType("0x8805", 2, "车辆类型", "user0上半区"));
        add(new DataType("0x8806", 1, "功率", "user0上半区和下半区"));
        add(new DataType("0x8807", 1, "排量", "user0上半区和下半区"));//user0下半区
        add(new DataType("0x8808", 1, "号牌种类", "user0下半区"));
        add(new DataType("0x8809", 4, "号牌号码序号", "user0下半区"));
        add(new DataType("0x880A", 2, "检验有效期", "user0下半区"));
        add(new DataType("0x880B", 1, "强制报废期", "user0下半区"));
        add(new DataType("0x880C", 2, "核定载客/总质量", "user0下半区"));
        add(new DataType("0x880D", 1, "车身颜色", "user0下半区"));
    }};

    private final String name;
    private final String code;
    private byte[] data;
    private final int length;
    private final String store;

    public DataType(String code, int length, String name, String store) {
        this.name = name;
        this.code = code;
        this.length = length;
        this.store = store;
    }

    /**
     * With trim true, a leading 0x in either case and all spaces are removed, so "0x8801" gives
     * "8801"; get compares against this form.
     */
    public String getCode(boolean trim) {
        if (!trim) {
            return code;
        } else {
            String codeHex = code;
            if (code.toLowerCase().startsWith("0x")) {
                codeHex = code.substring(2);
            }
            codeHex = codeHex.replaceAll(" +", "");
            return codeHex;
        }
    }

    /**
     * Returns null when data is null, since both decodeCID and bytesToHex give null for it.
     */
    public String getValue() {
        if (Tools.hexStrEquals(code, "0x8801")) {
            return decodeCID(data);
        } else {
            return Tools.bytesToHex(data);
        }
    }

    /**
     * Requires at least 5 bytes, which is 40 bits. For example, province bits 0000001 and
     * remaining bits equal to 5 give "11" followed by "0000000005". A failed lookup or parse gives
     * null.
     */
    private String decodeCID(byte[] data) {
        if (data == null || data.length < 5) {
            return null;
        }
        String binStr = Tools.bytesToBin(data);
        // bits 3..9 hold the province number
        String provinceBin = binStr.substring(3, 10);
        ProvinceCode provinceCode = ProvinceCode.get(provinceBin);
        if (provinceCode == null) {
            return null;
        }
        // With exactly 5 bytes this is 30 bits plus two zeros, at most 1073741823, which fits an
        // int and the 10-digit field below; longer input can overflow parseInt, which the catch
        // turns into null.
        String cidBinStr = "00" + binStr.substring(10);
        var cidInt = 0;
        try {
            cidInt = Integer.parseInt(cidBinStr, 2);
        } catch (Exception e) {
            return null;
        }
        return String.format("%1$02d%2$010d", provinceCode.getCode(), cidInt);
    }

    /**
     * Stores the given array reference as it is.
     */
    public DataType copy(byte[] data) {
        DataType newDataType = new DataType(code, length, name, store);
        newDataType.data = data;
        return newDataType;
    }

    /**
     * Returns the shared template itself, not a copy, or null when no code matches after
     * normalizing.
     */
    public static DataType get(String codeHexStr) {
        if (codeHexStr == null) {
            return null;
        }
        String codeHex = codeHexStr;
        if (codeHexStr.toLowerCase().startsWith("0x")) {
            codeHex = codeHexStr.substring(2);
        }
        codeHex = codeHex.replaceAll(" +", "");
        for (DataType dataType : dataTypeList) {
            if (dataType.getCode(true).equalsIgnoreCase(codeHex)) {
                return dataType;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return "DataType{" +
                "name='" + name + '\'' +
                ", code='" + code + '\'' +
                ", data=" + getValue() +
                ", length=" + (data == null ? 0 : data.length) + "byte" +
                '}';
    }

}
