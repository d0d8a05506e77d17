/*
 * EventBus message carrying the chosen maintenance items; AddCustomActivity treats a null list as
 * nothing chosen.
 */
package com.welvivik.driverapp.modules.butler.bean;

import java.util.ArrayList;

/**
 * 选择了保养项目
 */
public class GetMaintainListEvent {
    private ArrayList<MaintainBean> list;

    public ArrayList<MaintainBean> getList() {
        return list;
    }

    public void setList(ArrayList<MaintainBean> list) {
        this.list = list;
    }
}
