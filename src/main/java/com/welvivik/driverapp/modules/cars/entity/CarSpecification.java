/*
 * Holds a car's model name, VIN and drivetrain part models as plain strings.
 */
package com.welvivik.driverapp.modules.cars.entity;

/**
 * A car's specification.
 */
public class CarSpecification {
    public String modelName;
    public String vin;
    public String gearBoxModel;
    public String engineModel;
    public String rearxleAratio;
    public String tireModel;
}
