package com.welvivik.driverapp.modules.cars.events;

/**
 * Posted after a car was added from the no-car prompt, so the car list is built again.
 */
public class CarDatasetChangedEvent {
}
