/*
 * Response of ButlerLogic.getMaintenanceDetail_MaintainList_All: every maintenance item available
 * to choose from.
 */
package com.welvivik.driverapp.modules.butler.bean;

import java.util.ArrayList;

/**
 * 全部保养项目
 */
public class AddBean {
    private ArrayList<MaintainBean> list;

    public ArrayList<MaintainBean> getList() {
        return list;
    }
}
