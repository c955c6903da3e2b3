/*
 * Maps the 7-bit province field of a card number to a two-digit numeric code and a name. Each
 * entry stores its binary string, precomputed by getBinStr when the list is built. get looks an
 * entry up by that string, and decodeCID uses the returned code as the first two digits of its
 * output.
 */
package me.valvofen.eplate;

import java.util.ArrayList;
import java.util.List;

public class ProvinceCode {

    /**
     * The number passed to getBinStr is the field value that is matched, while the first argument
     * is the code that appears in the decoded number; get returns the first entry whose string
     * matches.
     */
    private static final List<ProvinceCode> list = new ArrayList<ProvinceCode>() {{
        add(new ProvinceCode(11, "北京", getBinStr(1)));
        add(new ProvinceCode(12, "天津", getBinStr(2)));
        add(new ProvinceCode(13, "河北", getBinStr(3)));
        add(new ProvinceCode(14, "山西", getBinStr(4)));
        add(new ProvinceCode(15, "内蒙古", getBinStr(5)));
        add(new ProvinceCode(21, "辽宁", getBinStr(6)));
        add(new ProvinceCode(22, "吉林", getBinStr(7)));
        add(new ProvinceCode(23, "黑龙江", getBinStr(8)));
        add(new ProvinceCode(31, "上海", getBinStr(9)));
        add(new ProvinceCode(32, "江苏", getBinStr(10)));
        add(new ProvinceCode(33, "浙江", getBinStr(11)));
        add(new ProvinceCode(34, "安徽", getBinStr(12)));
        add(new ProvinceCode(35, "福建", getBinStr(13)));
        add(new ProvinceCode(36, "江西", getBinStr(14)));
        add(new ProvinceCode(37, "山东", getBinStr(15)));
        add(new ProvinceCode(41, "河南", getBinStr(16)));
        add(new ProvinceCode(42, "湖北", getBinStr(17)));
        add(new ProvinceCode(43, "湖南", getBinStr(18)));
        add(new ProvinceCode(44, "广东", getBinStr(19)));
        add(new ProvinceCode(45, "广西", getBinStr(20)));
        add(new ProvinceCode(46, "海南", getBinStr(21)));
        add(new ProvinceCode(50, "重庆", getBinStr(22)));
        add(new ProvinceCode(51, "四川", getBinStr(23)));
        add(new ProvinceCode(52, "贵州", getBinStr(24)));
        add(new ProvinceCode(53, "云南", getBinStr(25)));
        add(new ProvinceCode(54, "西藏", getBinStr(26)));
        add(new ProvinceCode(61, "陕西", getBinStr(27)));
        add(new ProvinceCode(62, "甘肃", getBinStr(28)));
        add(new ProvinceCode(63, "青海", getBinStr(29)));
        add(new ProvinceCode(64, "宁夏", getBinStr(30)));
        add(new ProvinceCode(65, "新疆", getBinStr(31)));
        add(new ProvinceCode(71, "香港", getBinStr(32)));
        add(new ProvinceCode(82, "澳门", getBinStr(33)));
        add(new ProvinceCode(90, "澳门", getBinStr(35)));
    }};

    private final int code;
    private final String name;
    private final String binStr;

    public ProvinceCode(int code, String name, String binStr) {
        this.code = code;
        this.name = name;
        this.binStr = binStr;
    }

    public int getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getBinStr() {
        return binStr;
    }

    /**
     * Removes spaces before comparing, so "000 0001" matches like "0000001" and yields code 11.
     * Input must have exactly seven digits to match; null or no match gives null.
     */
    public static ProvinceCode get(String binStr) {
        if (binStr == null) {
            return null;
        }
        String bin = binStr.replaceAll(" +", "");
        for (ProvinceCode code : list) {
            if (code.binStr.equalsIgnoreCase(bin)) {
                return code;
            }
        }
        return null;
    }

    /**
     * Left-pads with zeros to seven digits, so 5 becomes 0000101; a value above 127 keeps its
     * longer binary form and could not match a seven-bit field.
     */
    private static String getBinStr(int num) {
        StringBuilder builder = new StringBuilder(Integer.toBinaryString(num));
        var fillZeroCount = 7 - builder.length();
        for (var i = 0; i < fillZeroCount; i++) {
            builder.insert(0, "0");
        }
        return builder.toString();
    }

}
