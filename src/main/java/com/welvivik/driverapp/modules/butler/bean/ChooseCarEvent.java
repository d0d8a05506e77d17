/*
 * Immutable EventBus message carrying the chosen car's id and code; AddCustomActivity stores both
 * and displays the code.
 */
package com.welvivik.driverapp.modules.butler.bean;

/**
 * 选择了车辆
 */
public class ChooseCarEvent {
    private final String carId;
    private final String carCode;

    public ChooseCarEvent(String carId, String carCode) {
        this.carId = carId;
        this.carCode = carCode;
    }

    public String getCarId() {
        return carId;
    }

    public String getCarCode() {
        return carCode;
    }
}
