/*
 * A plain holder for the values read from a vehicle purchase invoice. Each value is kept as a
 * public String, with no parsing or checks, and the class is Serializable so a whole result can be
 * passed as one object.
 */
package com.welvivik.orclibrary.bean;

import java.io.Serializable;

/**
 * The fields read from a vehicle purchase invoice (购车发票).
 */
public class CarInvoiceBean implements Serializable {
    public String machineNum;
    public String machineCode;
    public String invoiceCode;
    public String invoiceNumnber;
    public String idNum;
    public String invoiceDate;
    public String engineNumber;
    public String vin;
    public String salesUnitName;
    public String purchaserName;
    public String excludeTaxMoney;
    public String taxRate;
    public String taxAndPriceTotal;
    public String taxAndPriceTotalLittle;
    public String vat;
}
