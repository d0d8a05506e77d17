package com.welvivik.driverapp.modules.subscribe.entity;

import java.util.List;

/**
 * The rating reasons of the base data (code A064), offered as quick phrases when rating a work
 * order.
 */
public class EvaluateItemBean {
    private List<Item> list;

    public List<Item> getList() {
        return list;
    }

    public static class Item {
        private String code;
        private String name;

        public String getName() {
            return name;
        }
    }
}
