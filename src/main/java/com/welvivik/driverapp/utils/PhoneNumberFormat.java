package com.welvivik.driverapp.utils;

import java.util.regex.Pattern;

/**
 * Checks a number before it is dialled: a mobile number (11 digits starting 13 to 19) or a fixed
 * line with its area code (0 and 2 or 3 digits, an optional hyphen, 7 or 8 digits).
 */
public class PhoneNumberFormat {
    private static final Pattern MOBILE = Pattern.compile("1[3-9]\\d{9}");
    private static final Pattern FIXED_LINE = Pattern.compile("0\\d{2,3}-?\\d{7,8}");

    public static boolean isValidPhoneNumber(String phoneNumber) {
        return phoneNumber != null && (MOBILE.matcher(phoneNumber).matches() || FIXED_LINE.matcher(phoneNumber).matches());
    }
}
