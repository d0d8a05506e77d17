package com.welvivik.driverapp.modules.subscribe.entity;

/**
 * A province or city of the area filter (areaCondition), or a fixed row such as "附近" or "50公里"
 * made by the screens themselves (no id).
 */
public class AddressBean {
    private String id;
    private String name;

    public AddressBean(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
