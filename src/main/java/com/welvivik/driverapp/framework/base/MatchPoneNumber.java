package com.welvivik.driverapp.framework.base;

/**
 * Phone number check of the login, bind and register screens.
 */
public class MatchPoneNumber {

    private MatchPoneNumber() {
    }

    public static boolean isPhoneNumber(String phone) {
        return Matchs.isPhoneNumber(phone);
    }
}
