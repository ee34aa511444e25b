/*
 * Builds six-character tag suffixes, either from the clock or from a random UUID.
 */
package com.raltedor.pdf.drawer.utils;

import java.util.UUID;

public class GeneratorTagUtils {
    /**
     * 生成6位数后缀
     */
    public static String generatorTagSuffix() {
        long nanoTime = System.nanoTime();

        String sTime = String.valueOf(nanoTime);
        // Over 1,000,000 there are at least seven digits, so the last six exist; 123456789 yields
        // 456789.
        if (nanoTime > 1000000) {
            return sTime.substring(sTime.length() - 6);
        }
        // Otherwise the result is a random int from 100000 to 999999.
        return String.valueOf((int) ((Math.random() * 9 + 1) * 100000));
    }

    public static String generatorUUIDTagSuffix() {
        String sUUID = UUID.randomUUID().toString().replaceAll("-", "");
        return sUUID.substring(sUUID.length() - 6);
    }
}
