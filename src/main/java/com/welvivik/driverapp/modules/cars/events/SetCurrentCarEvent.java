package com.welvivik.driverapp.modules.cars.events;

/**
 * Posted after the driver picked another current car.
 */
public class SetCurrentCarEvent {
    private String carId;

    public SetCurrentCarEvent(String carId) {
        this.carId = carId;
    }

    public String getCarId() {
        return carId;
    }
}
