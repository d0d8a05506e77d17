/*
 * Holds one page of consumption records and the total count that drives further paging.
 */
package com.welvivik.driverapp.modules.mycoupon.entity;

import java.util.ArrayList;

/**
 * 消费历史记录列表（一页）
 */
public class ConsumeHistoryListBean {
    private int total;
    private ArrayList<ConsumeHistoryBean> list;

    public int getTotal() {
        return total;
    }

    public ArrayList<ConsumeHistoryBean> getList() {
        return list;
    }
}
