/*
 * Stand-in for the Baidu map SDK's com.baidu.mapapi.map.OverlayOptions (the SDK is not served): the
 * description of something to add to the map (marker, line, circle).
 */
package com.baidu.mapapi.map;

public abstract class OverlayOptions {

    /** The overlay this description makes. */
    abstract Overlay createOverlay();
}
