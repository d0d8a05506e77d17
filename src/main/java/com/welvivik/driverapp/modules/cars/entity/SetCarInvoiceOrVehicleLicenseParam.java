package com.welvivik.driverapp.modules.cars.entity;

import java.io.Serializable;

/**
 * The fields read from a vehicle licence (kbn "2") or a purchase invoice (kbn "1"), sent to
 * setCarInvoiceOrVehicleLicense as a JSON body.
 */
public class SetCarInvoiceOrVehicleLicenseParam implements Serializable {
    public String kbn;
    public String vin;
    public String engineNumber;

    // vehicle licence
    public String carNumber;
    public String carType;
    public String owner;
    public String address;
    public String useCharacter;
    public String model;
    public String registerDate;
    public String issueDate;

    // purchase invoice
    public String machineNum;
    public String machineCode;
    public String invoiceCode;
    public String invoiceNumnber;
    public String idNum;
    public String invoiceDate;
    public String salesUnitName;
    public String purchaserName;
    public String excludeTaxMoney;
    public String taxRate;
    public String taxAndPriceTotal;
    public String taxAndPriceTotalLittle;
    public String vat;
}
