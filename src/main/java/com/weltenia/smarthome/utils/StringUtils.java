/*
 * Formats a bare 12-character MAC address into dash-separated pairs.
 */
package com.weltenia.smarthome.utils;

public class StringUtils {

    /**
     * 将12位的MAC地址每两位之间插入 "-"，其他长度原样返回
     */

    public final static String splitMacWithLine(String mac) {
        // Only an exact length of 12 is reformatted, e.g. "AABBCCDDEEFF" becomes
        // "AA-BB-CC-DD-EE-FF". A null argument throws here because `length()` is called first.
        if (mac.length() == 12) {
            StringBuilder buf = new StringBuilder();
            buf.append(mac.substring(0, 2)).append("-")
                    .append(mac.substring(2, 4)).append("-")
                    .append(mac.substring(4, 6)).append("-")
                    .append(mac.substring(6, 8)).append("-")
                    .append(mac.substring(8, 10)).append("-")
                    .append(mac.substring(10, 12));
            mac = buf.toString();
        }
        return mac;
    }

}
