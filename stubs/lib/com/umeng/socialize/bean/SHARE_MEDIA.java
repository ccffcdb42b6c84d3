/*
 * Stand-in for Umeng's share SDK (com.umeng.socialize, not served by any registry here): the
 * platforms the app shares to.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN,
    WEIXIN_CIRCLE
}
