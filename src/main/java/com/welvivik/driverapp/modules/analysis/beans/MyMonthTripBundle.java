/*
 * Holds the list of month entries, each a trip date and its trip count, as one serializable
 * object.
 */
package com.welvivik.driverapp.modules.analysis.beans;

import java.io.Serializable;
import java.util.List;

public class MyMonthTripBundle implements Serializable {
    private List<TripMonthItem> list;

    public List<TripMonthItem> getList() {
        return list;
    }

    public void setList(List<TripMonthItem> list) {
        this.list = list;
    }
}
