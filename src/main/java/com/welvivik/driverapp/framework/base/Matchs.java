package com.welvivik.driverapp.framework.base;

import java.util.regex.Pattern;

/**
 * Input rules of the account screens.
 */
public class Matchs {
    /** 6 to 20 half-width visible characters (no spaces, no full-width characters). */
    private static final Pattern PASSWORD = Pattern.compile("^[\\x21-\\x7E]{6,20}$");
    /** A mainland mobile number: 11 digits starting with 13-19. */
    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");

    private Matchs() {
    }

    public static boolean matchPassword(String password) {
        return password != null && PASSWORD.matcher(password).matches();
    }

    public static boolean isPhoneNumber(String phone) {
        return phone != null && PHONE.matcher(phone).matches();
    }
}
