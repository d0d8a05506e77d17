/*
 * Carries the id of the car whose plate changed and an int flag, both fixed at construction.
 */
package com.welvivik.driverapp.modules.cars.events;

/**
 * Posted after a car's plate changed.
 */
public class CarNumberChangedEvent {
    private String carId;
    private int flag;

    public CarNumberChangedEvent(String carId, int flag) {
        this.carId = carId;
        this.flag = flag;
    }

    public String getCarId() {
        return carId;
    }

    public int getFlag() {
        return flag;
    }
}
