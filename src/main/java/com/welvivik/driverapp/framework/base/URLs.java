/*
 * Endpoint constants, each built by appending a path to one of two base strings: API for the JSON
 * back end and H5 for web pages the app opens. All parts are compile-time constants, so changing a
 * base moves every endpoint built on it.
 */
package com.welvivik.driverapp.framework.base;

/**
 * Addresses of the back end (API host) and of the H5 pages the app opens.
 */
public class URLs {
    /**
     * Base for every service endpoint below.
     */
    private static final String API = "http://api.example:18080/api";
    /**
     * Base for the pages opened in a web view.
     */
    private static final String H5 = "http://h5host.example:18080/driverh5";

    // user
    public static final String USER_LOGIN = API + "/user/login";
    /**
     * Alternative login endpoints that sit beside the password login above.
     */
    public static final String USER_LOGIN_FREE = API + "/user/loginFree";
    public static final String USER_LOGIN_PHONE = API + "/user/loginByPhone";
    public static final String USER_REGIST = API + "/user/register";
    public static final String USER_LOGOUT = API + "/user/logout";
    /**
     * The captcha image and its check form a pair under the same path prefix.
     */
    public static final String USER_GET_PICTURE_YZM = API + "/user/captchaImage";
    public static final String USER_CHECK_PICTURE_YZM = API + "/user/checkCaptcha";
    public static final String USER_GET_MESSAGE = API + "/user/sendSms";
    public static final String USER_CHECK_PHONE_NUMBER = API + "/user/checkPhone";
    public static final String USER_FORGETPWD_RESETPWD = API + "/user/resetPassword";
    public static final String USER_GET_USERINFO = API + "/user/userInfo";
    public static final String USER_GET_USERPHOTO = API + "/user/photo";
    public static final String USER_MODIFY_USER = API + "/user/modifyUser";
    /**
     * Rebinding has its own SMS endpoint, separate from USER_GET_MESSAGE.
     */
    public static final String USER_REBIND = API + "/user/rebind";
    public static final String USER_REBIND_SENDSMS = API + "/user/rebindSendSms";

    // messages
    public static final String MESSAGE_GET_UNREADMESSAGECOUNT = API + "/message/unreadCount";
    /**
     * Pairs with the unread count endpoint above.
     */
    public static final String MESSAGE_SET_MESSAGEREAD = API + "/message/setRead";

    // home, sos, truck navigation app, common
    public static final String HOME_BANNER = API + "/home/banner";
    public static final String SOS_NUMBERS = API + "/sos/numbers";
    public static final String NAVITRUCK_UPLOAD = API + "/navi/truckApp";
    /**
     * Shared endpoints that belong to no single screen.
     */
    public static final String BURYPOINT_URL = API + "/common/buryPoint";
    public static final String BASEDATA_URL = API + "/common/baseData";

    // points
    public static final String JIFEN_QUERYSCORE = API + "/jifen/queryScore";

    // coupons and payment
    public static final String COUPON_GETCOUNT = API + "/coupon/getCount";
    /**
     * Coupon endpoints share the coupon path prefix, and the payment endpoint follows them.
     */
    public static final String COUPON_GETCOUPONLIST = API + "/coupon/getCouponList";
    public static final String COUPON_GETCOUPONINFO = API + "/coupon/getCouponInfo";
    public static final String COUPON_GETRECOMMEND = API + "/coupon/getRecommend";
    public static final String COUPON_GETRECORDLIST = API + "/coupon/getRecordList";
    public static final String COUPON_GETRECORDDETAIL = API + "/coupon/getRecordDetail";
    public static final String COUPON_GETCITYIDBYLOCATION = API + "/coupon/getCityIdByLocation";
    public static final String COUPON_GETPROVIDERLIST = API + "/coupon/getProviderList";
    public static final String COUPON_GETCITY = API + "/coupon/getCity";
    public static final String GET_PAY_WEIXIN = API + "/pay/weixin";

    // H5 pages
    public static final String ABOUT_UPDATE_INTRODUCE = H5 + "/about/updateIntroduce.html";
    /**
     * These pages live under path segments of their own below the H5 base.
     */
    public static final String JIFEN_SHOPPING = H5 + "/hys-Integral/shopping.html";
    public static final String STATISTIC_DRIVE_BEHAVIOR = H5 + "/hys-drive/behavior.html";

    /**
     * Constants only, so the class cannot be instantiated.
     */
    private URLs() {
    }
}
