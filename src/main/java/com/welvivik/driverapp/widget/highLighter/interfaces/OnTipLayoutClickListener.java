package com.welvivik.driverapp.widget.highLighter.interfaces;

/**
 * Told which of a tip layout's clickable views (LighterParameter tip layout click ids) was tapped.
 */
public interface OnTipLayoutClickListener {
    void onClick(int id);
}
