package com.welvivik.driverapp.utils;

import java.util.regex.Pattern;

/**
 * Checks Chinese plate numbers: a province character, the city letter, then either five letters
 * or digits (the last may be 挂, 学 or 警) or, for new-energy cars, six with D or F first or last.
 * I and O are never used after the city letter.
 */
public class CarNumberFormat {
    private static final String PROVINCE = "[京津沪渝冀豫云辽黑湘皖鲁新苏浙赣鄂桂甘晋蒙陕吉闽贵粤青藏川宁琼]";
    private static final Pattern PLATE = Pattern.compile(PROVINCE + "[A-Z]"
            + "([A-HJ-NP-Z0-9]{4}[A-HJ-NP-Z0-9挂学警]"
            + "|[DF][A-HJ-NP-Z0-9][0-9]{4}"
            + "|[0-9]{5}[DF])");

    public static boolean isCarNO(String carNumber) {
        return carNumber != null && PLATE.matcher(carNumber).matches();
    }

    public static boolean isValid(String carNumber) {
        return isCarNO(carNumber);
    }
}
