package com.welvivik.driverapp.modules.cars;

/**
 * A host of a car list that can show the state with no car.
 */
public interface IMyCarListView {
    void showEmptyView();
}
