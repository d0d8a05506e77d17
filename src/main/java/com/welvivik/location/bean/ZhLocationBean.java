package com.welvivik.location.bean;

/**
 * A position fix, in degrees.
 */
public class ZhLocationBean {
    public double lat;
    public double lon;
}
