/*
 * Carries one work order's detail as read from the server, with named constants for every numeric
 * woStatus value so callers compare against names rather than raw numbers. All fields are private
 * with getters only, so an instance is read but never changed through this class.
 */
package com.welvivik.driverapp.modules.subscribe.entity;

/**
 * A work order's details (reservationDetails). woType "1" in-station repair, "2" outside rescue.
 * woStatus: 1 submitted (waiting for customer service), 2 accepted by the station (waiting for the
 * driver's confirmation), 3 in service, 4 finished by the station (waiting for the driver to
 * confirm), 5 completed (to rate), 6 rated, 7 cancelled, 8 closed.
 */
public class SubscribeInfoBean {
    /**
     * The eight constants map one-to-one onto woStatus values 1 to 8; any other number, including
     * 0, matches none of them.
     */
    public static final int STATUS_SUBMITTED = 1;
    public static final int STATUS_ACCEPTED = 2;
    public static final int STATUS_IN_SERVICE = 3;
    public static final int STATUS_FINISHED = 4;
    public static final int STATUS_COMPLETED = 5;
    public static final int STATUS_RATED = 6;
    public static final int STATUS_CANCELLED = 7;
    public static final int STATUS_CLOSED = 8;

    private String woCode;
    /**
     * woType is text ("1" or "2"), so compare it with equals, not with == or an int.
     */
    private String woType;
    /**
     * woStatus is an int and stays 0 when the value is missing, which matches no STATUS_ constant.
     */
    private int woStatus;
    private String serviceStationId;
    private String serviceStationName;
    private String serviceStationAdd;
    private String serviceStationTel;
    private String carNumber;
    private String vinCode;
    private String repairName;
    private String repairTel;
    private String reservationTime;
    private String repairItemName;
    private String maintainItemName;
    private String faultDescription;
    private String createTime;

    public String getWoCode() {
        return woCode;
    }

    public String getWoType() {
        return woType;
    }

    /**
     * Compare the result with the constants above, e.g. 4 equals STATUS_FINISHED.
     */
    public int getWoStatus() {
        return woStatus;
    }

    public String getServiceStationId() {
        return serviceStationId;
    }

    public String getServiceStationName() {
        return serviceStationName;
    }

    public String getServiceStationAdd() {
        return serviceStationAdd;
    }

    public String getServiceStationTel() {
        return serviceStationTel;
    }

    public String getCarNumber() {
        return carNumber;
    }

    public String getVinCode() {
        return vinCode;
    }

    public String getRepairName() {
        return repairName;
    }

    public String getRepairTel() {
        return repairTel;
    }

    public String getReservationTime() {
        return reservationTime;
    }

    public String getRepairItemName() {
        return repairItemName;
    }

    public String getMaintainItemName() {
        return maintainItemName;
    }

    public String getFaultDescription() {
        return faultDescription;
    }

    public String getCreateTime() {
        return createTime;
    }
}
