/*
 * Constants shared by the collector's database code: its file name, schema version and one lock
 * object.
 */
package com.talbetix.datacollector.base;

/**
 * 采集库的数据库配置
 */
public class AppConfig {
    /**
     * 事件库文件名
     */
    public static final String DB_NAME = "data_collector.db";
    public static final int DB_VERSION = 1;
    /**
     * 打开、关闭数据库时加锁
     */
    public static final Object LOCK = new Object();
}
