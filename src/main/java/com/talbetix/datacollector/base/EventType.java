/*
 * String codes for click, action and page-jump event types.
 */
package com.talbetix.datacollector.base;

public class EventType {
    //1.点击 2.动作 3.页面跳转事件
    public static final String TYPE_CLICK = "1";
    public static final String TYPE_FUNCTION = "2";
    public static final String TYPE_PAGE = "3";
}
