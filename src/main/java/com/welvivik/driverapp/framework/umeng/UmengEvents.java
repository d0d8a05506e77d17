/*
 * Groups string constants that name trackable user actions, organised by the screen or feature
 * they belong to. The comments beside them describe the page element each one covers. Every field
 * is a compile-time constant that compilers copy into calling classes. A changed value therefore
 * takes effect elsewhere only after those callers are recompiled. The private constructor leaves
 * the class as a pure namespace.
 */
package com.welvivik.driverapp.framework.umeng;

/**
 * Declared final and, with the private constructor, never subclassed or instantiated, so the
 * constants are only reached statically.
 */
public final class UmengEvents {
    //*****************底导航*************//
    public static final String XINWE1 = "xinwe";
    public static final String GUANJIA1 = "guanjia";
    /**
     * For many names the trailing digit equals the count of underscore-separated parts in the
     * value. For example, "guanjia_tuijian" has two parts and the name ends in 2, while "guanjia"
     * has one part and ends in 1.
     */
    public static final String GUANJIA_TUIJIAN2 = "guanjia_tuijian";
    public static final String XINGCHENG1 = "xingcheng";
    public static final String XINGCHENG_PAIHANG2 = "xingcheng_paihang";
    public static final String XINGCHENG_RILI2 = "xingcheng_rili";

    public static final String KEFU1 = "kefu";
    public static final String WODE1 = "wode";
    public static final String HUJIU_BAOXIAN2 = "hujiu_baoxian";
    public static final String HUJIU_CHANGYONG2 = "hujiu_changyong";
    public static final String HUJIU_JIUYUAN2 = "hujiu_jiuyuan";

    public static final String WODE_CHELIANG2 = "wode_cheliang";
    /**
     * Here the value "wode_cheliang_xiugai" splits into three parts, which matches the 3 at the
     * end of the name.
     */
    public static final String WODE_CHELIANG_XIUGAI3 = "wode_cheliang_xiugai";
    public static final String WODE_YUYUE2 = "wode_yuyue";
    public static final String WODE_SHOUCE2 = "wode_shouce";
    public static final String WODE_DAIJINQUAN2 = "wode_daijinquan";
    public static final String WODE_YOUHUIQUAN2 = "wode_youhuiquan";
    public static final String WODE_HAOYOUYAOQING2 = "wode_haoyouyaoqing";
    public static final String WODE_RENWUZHONGXIN2 = "wode_renwuzhongxin";
    public static final String WODE_JIFENSHANGCHEGN2 = "wode_jifenshangchegn";
    public static final String WODE_ZILIAORENZHENG2 = "wode_ziliaorenzheng";
    public static final String WODE_ZHANGHAOSHEZHI2 = "wode_zhanghaoshezhi";
    public static final String WODE_GUANYU2 = "wode_guanyu";
    public static final String WODE_YUYUE_XIANGQING3 = "wode_yuyue_xiangqing";//预约详情
    public static final String WODE_ZHANGHAOSHEZHI_TOUXIANG3 = "wode_zhanghaoshezhi_touxiang";
    public static final String WODE_ZHANGHAOSHEZHI_JIFEN3 = "wode_zhanghaoshezhi_jifen";
    public static final String WODE_ZHANGHAOSHEZHI_XINGMING3 = "wode_zhanghaoshezhi_xingming";
    public static final String WODE_ZHANGHAOSHEZHI_MIMA3 = "wode_zhanghaoshezhi_mima";
    public static final String WODE_ZHANGHAOSHEZHI_GENGHUAN3 = "wode_zhanghaoshezhi_genghuan";
    public static final String WODE_ZHANGHAOSHEZHI_TUICHU3 = "wode_zhanghaoshezhi_tuichu";
    public static final String WODE_YAOQING_FENXIANG3 = "wode_yaoqing_fenxiang";
    public static final String WODE_RENZHENG_CHENGGONG3 = "wode_renzheng_chenggong";

    public static final String XINGCHENG_XIANGQING2 = "xingcheng_xiangqing";        //行程详情
    /**
     * The value "xingcheng_fenxiang" has only two parts yet the name ends in 3. The trip-detail
     * comment places it one level below XINGCHENG_XIANGQING2, so here the digit follows that
     * nesting rather than the string.
     */
    public static final String XINGCHENG_FENXIANG3 = "xingcheng_fenxiang";        // 行程详情 分享
    public static final String XINGCHENG_GUIJI3 = "xingcheng_guiji";        //行程详情 轨迹
    public static final String XINGCHENG_PAIHANG_RI3 = "xingcheng_paihang_ri";        //行程详情 日
    public static final String XINGCHENG_PAIHANG_YUE3 = "xingcheng_paihang_yue";        //行程详情 月
    public static final String YUYUE_XIANGQING_WODE3 = "yuyue_xiangqing_wode";        // 预约服务列表 我的预约
    public static final String YUYUE_XIANGQING_WOYAO3 = "yuyue_xiangqing_woyao";        // 预约服务列表 我要预约
    public static final String YUYUE_XIANGQING_SHOUJI3 = "yuyue_xiangqing_shouji";        // 预约服务列表 手机业务
    public static final String YUYUE_XIANGQING_DIANHUA3 = "yuyue_xiangqing_dianhua";        // 预约服务列表 电话业务
    public static final String YUYUE_XIANGQING_WODE_CHENGGONG3 = "yuyue_xiangqing_wode_chenggong";        // 预约服务列表 我要预约的预约成功后 我的预约
    public static final String YUYUE_SOUSUO_SOUSUO3 = "yuyue_sousuo_sousuo";        // 预约服务列表 搜索 搜索

    //预约活动
    public static final String YUYUE1 = "yuyue";
    public static final String YUYUE_XIANGQING2 = "yuyue_xiangqing";
    public static final String YUYUE_WEIZHI2 = "yuyue_weizhi";
    public static final String YUYUE_GONGLI2 = "yuyue_gongli";
    public static final String YUYUE_SOUSUO2 = "yuyue_sousuo";
    public static final String YUYUE_PAIXU2 = "yuyue_paixu";
    public static final String YUYUE_XINGJI2 = "yuyue_xingji";
    public static final String YUYUE_LEIXING2 = "yuyue_leixing";

    public static final String XIAOXI1 = "xiaoxi";
    public static final String GUZHANG1 = "guzhang";
    /**
     * An underscore before the digit marks a numbered variant, not a depth. GUZHANG1 sends
     * "guzhang" while GUZHANG_1 sends "guzhang_1", two separate keys, so take care not to swap
     * them.
     */
    public static final String GUZHANG_1 = "guzhang_1";
    public static final String ANQUAN1 = "anquan";
    public static final String TONGJI1 = "tongji";



    //**************首页活动*************//
    public static final String EVENT_GO_PERSONAL_INVITE = "wode-19";

    /**
     * In the SHOUYE_n series each value is the lowercase name, with n running from 1 to 16. Each
     * comment gives the home-page element tapped.
     */
    public static final String SHOUYE_1 = "shouye_1";   //左上头像
    public static final String SHOUYE_2 = "shouye_2";   //同城忙返
    public static final String SHOUYE_3 = "shouye_3";   //扫一扫
    public static final String SHOUYE_4 = "shouye_4";   //顶导航空间
    public static final String SHOUYE_5 = "shouye_5";   //banner
    public static final String SHOUYE_6 = "shouye_6";   //服务

    public static final String SHOUYE_7 = "shouye_7";   //火眼金睛车位识别——图标
    public static final String SHOUYE_8 = "shouye_8";   //ETC——图标
    public static final String SHOUYE_9 = "shouye_9";   //邀请好友——图标
    public static final String SHOUYE_10 = "shouye_10";   //找加油站——图标
    public static final String SHOUYE_11 = "shouye_11";   //敬请期待——图标

    public static final String SHOUYE_12 = "shouye_12";   //车辆申请——图标
    public static final String SHOUYE_13 = "shouye_13";   //返回首页——图标
    public static final String SHOUYE_14 = "shouye_14";   //火眼金睛车位识别——文字信息
    public static final String SHOUYE_15 = "shouye_15";   //ETC——文字信息
    public static final String SHOUYE_16 = "shouye_16";   //邀请好友——文字信息

    //**************APP弹窗********************///

    public static final String DENGLU_1 = "denglu_1";
    public static final String DENGLU_2 = "denglu_2";
    public static final String DENGLU_3 = "denglu_3";

    //**************banner*******************//
    public static final String BANNER1 = "banner1";

    /**
     * Unlike most one-part keys, the value here carries no digit: ETC1 sends just "etc".
     */
    public static final String ETC1 = "etc";
    public static final String FUWU_1 = "fuwu_1";
    public static final String FUWU_2 = "fuwu_2";
    public static final String FUWU_3 = "fuwu_3";
    public static final String FUWU_4 = "fuwu_4";

    public static final String CHELIANG_SHOUDONGTIANJIA ="cheliang_shoudongtianjia";
    public static final String CHELIANG_XINGSHIZHENG = "cheliang_xingshizheng";
    public static final String CHELIANG_XINGSHIZHENG_XIAYIBU = "cheliang_xingshizheng_xiayibu";
    public static final String CHELIANG_XINGSHIZHENG_CHONGXIN = "cheliang_xingshizheng_chongxin";
    public static final String CHELIANG_PAIFAPIAO = "cheliang_paifapiao";
    public static final String CHELIANG_PAIFAPIAO_XIAYIBU = "cheliang_paifapiao_xiayibu";
    public static final String CHELIANG_PAIFAPIAO_CHONGXIN = "cheliang_paifapiao_chongxin";




    public static final String HUJIU1 = "hujiu";

    /**
     * HUJIU1 ("hujiu") and these HUJIU_n keys ("hujiu_1" and so on) are all distinct strings.
     */
    public static final String HUJIU_1 = "hujiu_1";
    public static final String HUJIU_2 = "hujiu_2";
    public static final String HUJIU_3 = "hujiu_3";

    /**
     * WODE_1 through WODE_8 send "wode_1" to "wode_8". These differ from WODE1, which sends
     * "wode", and from the named WODE_* keys above.
     */
    public static final String WODE_1 = "wode_1";
    public static final String WODE_2 = "wode_2";
    public static final String WODE_3 = "wode_3";
    public static final String WODE_4 = "wode_4";
    public static final String WODE_5 = "wode_5";
    public static final String WODE_6 = "wode_6";
    public static final String WODE_7 = "wode_7";
    public static final String WODE_8 = "wode_8";

    public static final String XINGCHENG_1 = "xingcheng_1";
    public static final String XINGCHENG_2 = "xingcheng_2";
    public static final String XINGCHENG_3 = "xingcheng_3";
    public static final String XINGCHENG_4= "xingcheng_4";
    public static final String XINGCHENG_5 = "xingcheng_5";
    public static final String XINGCHENG_6 = "xingcheng_6";

    public static final String HUOYUAN_1 = "huoyuan_1";
    public static final String HUOYUAN_2 = "huoyuan_2";
    public static final String HUOYUAN_3 = "huoyuan_3"; //进入货源平台


    //**************运单*******************//
    public static final String YUNDAN = "yundan";//点击预约

    /**
     * The value keeps the capital L of "vehicleLicense", so it differs from the all-lowercase
     * constant name. String equality in Java is case-sensitive, so the casing must be kept.
     */
    public static final String ORC_VEHICLELICENSE= "orc_vehicleLicense";//点击ORC识别 拍摄行驶证

    public static final String ORC_VEHICLELICENSE_SUCCESS= "orc_vehicleLicense_success";//点击ORC识别 添加车辆信息页面-ORC识别成功

    public static final String LVSHI = "lvshi";//法援服务




    //**************预约车辆*******************//
    public static final String EVENT_GO_CAR_AFFIRMADD = "cheliang-2";
    public static final String EVENT_GO_CAR_AFFIRMADD_STEP2 ="cheliang-3";




    /**
     * Empty private constructor, which stops anyone creating an instance of the constants holder.
     */
    private UmengEvents() {
    }

}
