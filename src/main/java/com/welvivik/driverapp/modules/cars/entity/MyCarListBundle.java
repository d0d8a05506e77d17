package com.welvivik.driverapp.modules.cars.entity;

import java.io.Serializable;
import java.util.List;

/**
 * The driver's cars as the car list endpoint returns them.
 */
public class MyCarListBundle implements Serializable {

    public List<CarInfoItem> list;

    public static class CarInfoItem implements Serializable {
        public String carId;
        public String carCode;
        public String vin8;
        public String carVin;
        public String teamId;
        public String teamName;
        public String mainDriver;
        public String subDriver;
        /**
         * 1 marks the driver's current car.
         */
        public int status;

        public boolean isCurrentCar() {
            return status == 1;
        }
    }
}
