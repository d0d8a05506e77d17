/*
 * Holds the page names that arrive with a go-page action and are compared with equals in
 * JifenTaskFragment. Each value is the same text as its field name.
 */
package com.welvivik.driverapp.modules.jifen;

/**
 * 页面跳转协议的pageName常量类
 * 
 */
public class PageNameConstants {

	/**
	 * Private, so the class cannot be instantiated from outside and serves only as a holder of
	 * constants.
	 */
	private PageNameConstants() {

	}

	/** 积分商城 */
	public static final String JIFEN_STORE = "JIFEN_STORE";

	/** 积分历史 */
	public static final String JIFEN_DETAIL = "JIFEN_DETAIL";

	/** 论坛 */
	public static final String FORUM = "FORUM";

	/** 添加车型 */
	public static final String ADD_CAR = "ADD_CAR";

	/** 服务预约 */
	public static final String SERVICE_SUBSCRIBE = "SERVICE_SUBSCRIBE";

	/** 首单 */
	public static final String FIRST_ORDER = "FIRST_ORDER";

	/** 服务评价 */
	public static final String SERVICE_RATE = "SERVICE_RATE";

	/** 实名认证 */
	public static final String AUTHENTICATION = "AUTHENTICATION";

	/** 安全行车知识库 */
	public static final String SAFE = "SAFE";

	/** 资讯 */
	public static final String NEWS = "NEWS";

}
