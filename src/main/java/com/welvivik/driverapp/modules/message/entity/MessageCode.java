package com.welvivik.driverapp.modules.message.entity;

public class MessageCode {
    public final static int PUSH_MESSAGE_CODE_CAR_LIST = 1;//车辆列表
    public final static int PUSH_MESSAGE_CODE_CAR_DETAILS = 2;//车辆详情
    public final static int PUSH_MESSAGE_CODE_ROUTE_DETAILS = 3;//行程详情
    public final static int PUSH_MESSAGE_CODE_RECOMMEND_DETAILS = 4;//我的推荐
    public final static int PUSH_MESSAGE_CODE_SET = 5;//设置
    public final static int PUSH_MESSAGE_CODE_CAR_MAINTAIN = 6;//车辆保养
    public final static int PUSH_MESSAGE_CODE_CONTACT_CUSTOMER = 7;//联系客服
    public final static int PUSH_MESSAGE_CODE_DRIVER_LIST = 8;//驾驶员列表
    public final static int PUSH_MESSAGE_CODE_MANAGER_LIST = 9;//车队管理列表
    public final static int PUSH_MESSAGE_CODE_ORDER_DETAILS = 10;//保养详情
    public final static int PUSH_MESSAGE_CODE_HOME_PAGE = 11;//"首页"
    public final static int PUSH_MESSAGE_CODE_SERVICESTATION_PAGE = 12;//"服务站"
    public final static int PUSH_MESSAGE_CODE_FAULT_DIAGNOSIS_PAGE = 13;//"故障诊断"
    public final static int PUSH_MESSAGE_CODE_MES_DIAGNOSIS_PAGE = 14;//"报文诊断S"
    public final static int PUSH_MESSAGE_CODE_DRIVER_DETAILS_PAGE = 15;//"驾驶员详情页面"
    public final static int PUSH_MESSAGE_CODE_MANAGER_DETAILS_PAGE = 16;//"车队管理详情页面"
    public final static int PUSH_MESSAGE_CODE_COUPON_LIST_PAGE = 17;//跳转到电子券列表
    public final static int PUSH_MESSAGE_CODE_CONSUMPTION_RECORD_LIST_PAGE = 18;//跳转到消费记录列表
    public final static int USH_MESSAGE_CODE_CAR_RECORD_MAINTAIN_PAGE = 19;//跳转到保养记录页面

    private MessageCode() {
    }
}
