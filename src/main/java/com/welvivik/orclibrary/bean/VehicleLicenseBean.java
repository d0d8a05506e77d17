/*
 * A plain holder for the vehicle licence fields. Each is a public String with no validation, and
 * the class is Serializable so a whole result travels as one object.
 */
package com.welvivik.orclibrary.bean;

import java.io.Serializable;

/**
 * The fields read from a vehicle licence (行驶证).
 */
public class VehicleLicenseBean implements Serializable {
    public String carNumber;
    public String carType;
    public String owner;
    public String address;
    public String useCharacter;
    public String model;
    public String vin;
    public String engineNumber;
    public String registerDate;
    public String issueDate;
}
