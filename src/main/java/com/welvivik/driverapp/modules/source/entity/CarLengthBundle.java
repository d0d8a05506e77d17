/*
 * Serializable list of vehicle lengths; each CarLength pairs a display name with the id that
 * callers send as the carLength parameter.
 */
package com.welvivik.driverapp.modules.source.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 车长列表
 */
public class CarLengthBundle implements Serializable {
    public List<CarLength> list;

    public static class CarLength implements Serializable {
        public String name;
        public String id;

        public CarLength(String name, String id) {
            this.name = name;
            this.id = id;
        }
    }
}
