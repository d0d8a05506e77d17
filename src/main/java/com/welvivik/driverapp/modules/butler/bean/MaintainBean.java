/*
 * One maintenance item. Its id is what AddCustomActivity joins into the saved id list, and its
 * name is what itemNames displays. The mutable checked flag serves selection lists.
 */
package com.welvivik.driverapp.modules.butler.bean;

import java.io.Serializable;

/**
 * 保养项目
 */
public class MaintainBean implements Serializable {
    private String maintainItemId;
    private String maintainItemName;
    private boolean checked;

    public String getMaintainItemId() {
        return maintainItemId;
    }

    public String getMaintainItemName() {
        return maintainItemName;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
