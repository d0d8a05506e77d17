/*
 * Maps the geocoder's error names to user-facing message texts and is filled once, when the class
 * is loaded.
 */
package com.welvivik.location.bean;

import java.util.HashMap;
import java.util.Map;

/**
 * Messages for the geocoder's error kinds, by the name of the error.
 */
public class GeoErrorBean {
    /**
     * Public and mutable. A name with no entry gives null from get, so a caller that shows the
     * text must handle null.
     */
    public static final Map<String, String> errors = new HashMap<>();

    static {
        errors.put("RESULT_NOT_FOUND", "没有找到检索结果");
        errors.put("AMBIGUOUS_KEYWORD", "检索词有岐义");
        errors.put("AMBIGUOUS_ROURE_ADDR", "检索地址有岐义");
        errors.put("NOT_SUPPORT_BUS", "该城市不支持公交搜索");
        errors.put("NOT_SUPPORT_BUS_2CITY", "不支持跨城市公交");
        errors.put("ST_EN_TOO_NEAR", "起终点太近");
        errors.put("KEY_ERROR", "key有误");
        errors.put("NETWORK_ERROR", "网络错误");
        errors.put("NETWORK_TIME_OUT", "网络超时");
        errors.put("PERMISSION_UNFINISHED", "授权未完成");
        errors.put("SEARCH_SERVER_INTERNAL_ERROR", "服务器内部错误");
        errors.put("SEARCH_OPTION_ERROR", "检索参数错误");
    }
}
