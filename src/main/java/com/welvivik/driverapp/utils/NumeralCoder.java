package com.welvivik.driverapp.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Decodes the number lists of a track (longitudes, latitudes, speeds, fuel use) from their text
 * form. Each number is stored as a zigzag integer (0, -1, 1, -2 ... become 0, 1, 2, 3 ...), split
 * into 5-bit groups, lowest first. Each group is written as one character, its value plus 63,
 * with 0x20 added to every group but the last of a number.
 */
public class NumeralCoder {

    /**
     * An empty or null text gives an empty list.
     */
    public static List<Integer> decodeNumber(String text) {
        List<Integer> numbers = new ArrayList<>();
        if (text == null) {
            return numbers;
        }
        int value = 0;
        int shift = 0;
        for (int i = 0; i < text.length(); i++) {
            int group = text.charAt(i) - 63;
            value |= (group & 0x1f) << shift;
            shift += 5;
            if (group < 0x20) {
                numbers.add((value >>> 1) ^ -(value & 1));
                value = 0;
                shift = 0;
            }
        }
        return numbers;
    }
}
