/*
 * Checks the login input rules on fixed strings: a password passes only at six to twenty
 * half-width characters without spaces, and a phone number only as eleven digits of the accepted
 * form, with null refused.
 */
package com.welvivik.driverapp.framework.base;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The login screen's input rules. */
public class MatchsTest {

    @Test
    public void passwordIsSixToTwentyHalfWidthCharacters() {
        assertTrue(Matchs.matchPassword("abc12345"));
        assertTrue(Matchs.matchPassword("a!b@c#"));
        assertFalse(Matchs.matchPassword("abc12"));
        // Ten letters plus eleven digits make 21 characters, one past the upper bound.
        assertFalse(Matchs.matchPassword("abcdefghij12345678901"));
        assertFalse(Matchs.matchPassword("abc 12345"));
        assertFalse(Matchs.matchPassword("ａｂｃ１２３４５"));
    }

    @Test
    public void phoneIsAnElevenDigitMobileNumber() {
        assertTrue(MatchPoneNumber.isPhoneNumber("13800000001"));
        assertFalse(MatchPoneNumber.isPhoneNumber("1380000000"));
        assertFalse(MatchPoneNumber.isPhoneNumber("12800000001"));
        assertFalse(MatchPoneNumber.isPhoneNumber("1380000000a"));
        assertFalse(Matchs.isPhoneNumber(null));
    }
}
