package com.welvivik.orclibrary.common;

/**
 * The kind of document the card reader is asked to read (extra "KEY_TYPE").
 */
public class ORCType {
    public static final int VEHICLE_LICENSE = 1;
    public static final int INVOICE_BUYCAR = 2;
}
