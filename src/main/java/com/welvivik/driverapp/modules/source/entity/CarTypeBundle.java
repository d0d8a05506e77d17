/*
 * Serializable list of vehicle types, passed through Intent extras; callers in this module send a
 * type's name, not its id, as carModel.
 */
package com.welvivik.driverapp.modules.source.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 车型列表
 */
public class CarTypeBundle implements Serializable {
    public List<CarType> list;

    public static class CarType implements Serializable {
        public String name;
        public String id;

        public CarType(String name, String id) {
            this.name = name;
            this.id = id;
        }
    }
}
