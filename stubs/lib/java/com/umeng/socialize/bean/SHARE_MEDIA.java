// Stand-in for Umeng's share SDK (com.umeng.socialize), which is not served on Maven Central: the share platforms.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN,
    WEIXIN_CIRCLE,
    WEIXIN_FAVORITE
}
