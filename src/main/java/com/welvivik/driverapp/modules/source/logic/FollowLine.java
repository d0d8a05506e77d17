/*
 * A followed route from the list request: delete sends its id, and the two names make up the row
 * label.
 */
package com.welvivik.driverapp.modules.source.logic;

import java.io.Serializable;

/**
 * 关注路线
 */
public class FollowLine implements Serializable {
    public String id;
    public String startAddressName;
    public String endAddressName;
    public String carModel;
    public String carLength;
    public int goodsNum;    //该路线的货源数
}
