/*
 * Splits strings of the form value, space, unit into separate value and unit fields for up to
 * three readings plus a label. A string that is null or does not split into exactly two parts
 * yields null for both its value and its unit.
 */
package com.pages.other.utils;

import java.util.Locale;

/**
 * 大小信息（数值与单位）
 *
 */
public class SizeInfo {
    public String label;
    public String firstUnit;
    public String firstValue;
    public String secondValue;
    public String thirdValue;
    public String secondUnit;
    public String thirdUnit;

    public SizeInfo(String firstInfo, String secondInfo, String thirdInfo, String label) {
        this.secondValue = parseValue(secondInfo);
        this.firstValue = parseValue(firstInfo);
        this.label = label;
        this.thirdValue = parseValue(thirdInfo);
        this.firstUnit = parseUnit(firstInfo);
        this.secondUnit = parseUnit(secondInfo);
        this.thirdUnit = parseUnit(thirdInfo);
    }

    public SizeInfo() {

    }

    public String parseUnit(String infoString) {
        if (infoString != null) {
            String unit = null;
            String[] parts = infoString.split(" ");
            if (parts.length == 2) {
                unit = parts[1];
            }

            if (unit != null) {
                unit = unit.toUpperCase(Locale.ENGLISH);
                // BYTES is replaced before BYTE, otherwise BYTES would end as BS; "3.2 kbytes"
                // becomes KBYTES, then KBYTE, then KB.
                return unit.replace("BYTES", "BYTE").replace("BYTE", "B");
            }
        }

        return null;
    }

    private static String parseValue(String infoString) {
        String value = null;
        if (infoString != null) {
            // Same two-part rule as parseUnit, so a value and its unit are either both set or both
            // null.
            String[] parts = infoString.split(" ");
            if (parts.length == 2) {
                value = parts[0];
            }
        }
        return value;
    }

}
