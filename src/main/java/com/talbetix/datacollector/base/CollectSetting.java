/*
 * Holds the collector's process-wide configuration in one lazily created instance, plus a static
 * socket timeout. Logger reads the logging flag before every log call. EventUploader reads the
 * service address once, when it is first built, and reads the user-defined parameters and the
 * timeout on each upload. So the address must be set before the uploader is first obtained. The
 * other fields are plain stored values with defaults.
 */
package com.talbetix.datacollector.base;

import com.talbetix.datacollector.ExceptionPrinter;

import org.json.JSONObject;

public class CollectSetting {

    /**
     * SocketTimeOut时间   单位：秒 默认40秒
     */
    public static int socketTimeOut = 40;

    private CollectSetting() {
    }

    // 单例
    private static CollectSetting sInstance;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static CollectSetting getInstance() {
        if (sInstance == null) {
            sInstance = new CollectSetting();
        }
        return sInstance;
    }

    // 是否打印DataCollect内部日志,默认true,false为不打印
    private boolean isLog = true;

    public boolean isLogCat() {
        return isLog;
    }

    public void setIsLogCat(boolean islog) {
        isLog = islog;
    }

    // 用户指定收集服务地址,须post
    private String serviceAddress;

    public String getServiceAddress() {
        return serviceAddress;
    }

    /**
     * A null or empty address only constructs an ExceptionPrinter. The value is assigned either
     * way.
     */
    public void setServiceAddress(String address) {
        if (address == null || "".equals(address)) {
            new ExceptionPrinter(new IllegalArgumentException("the address is null or empty , did you set it correctly?"));
        }
        serviceAddress = address;
    }

    // 用户自定义参数,上传时作为请求参数的基础
    private JSONObject userDefinedParams;

    public JSONObject getUserDefinedParams() {
        return userDefinedParams;
    }

    /**
     * Kept by reference, not copied. EventUploader puts an "actionValues" key into this same
     * object on each upload.
     */
    public void setUserDefinedParams(JSONObject params) {
        userDefinedParams = params;
    }

    // 上传的类型
    public static final int SUBMIT_TYPE_AUTO_BY_COUNT = 1;
    public static final int SUBMIT_TYPE_AUTO_BY_SIZE = 2;
    public static final int SUBMIT_TYPE_AUTO_BY_TIME = 0;
    public static final int SUBMIT_TYPE_AUTO_WHEN_START = 3;
    public static final int SUBMIT_TYPE_SELF = 4;

    private int submitType;

    public int getSubmitType() {
        return submitType;
    }

    public void setSubmitType(int type) {
        submitType = type;
    }


    /**
     * 按条数上传的阈值
     */
    public static final int SUBMIT_WHEN_COUNT_100 = 100;
    public static final int SUBMIT_WHEN_COUNT_500 = 500;
    public static final int SUBMIT_WHEN_COUNT_1000 = 1000;

    /**
     * 按大小上传的阈值,单位KB
     */
    public static final int SUBMIT_WHEN_SIZE_50KB = 50;
    public static final int SUBMIT_WHEN_SIZE_100KB = 100;
    public static final int SUBMIT_WHEN_SIZE_500KB = 500;

    /**
     * Step lengths are in milliseconds: one day is 1000 × 60 × 60 × 24 = 86,400,000, a week is
     * seven times that, and the month constant is a fixed 30 days.
     */
    public static final long SUBMIT_DAY_BY_DAY = 1000L * 60 * 60 * 24;
    public static final long SUBMIT_WEEK_BY_WEEK = 1000L * 60 * 60 * 24 * 7;
    public static final long SUBMIT_MONTH_BY_MONTH = 1000L * 60 * 60 * 24 * 30;


    /**
     * 每xx条上传一次
     */
    private int submitCount = SUBMIT_WHEN_COUNT_100;

    public int getSubmitCount() {
        return submitCount;
    }

    public void setSubmitCount(int count) {
        submitCount = count;
    }


    /**
     * 每xxKB上传一次
     */
    private int submitSize = SUBMIT_WHEN_SIZE_100KB;

    public int getSubmitSize() {
        return submitSize;
    }

    public void setSubmitSize(int size) {
        this.submitSize = size;
    }


    /**
     * Defaults to one day in milliseconds.
     */
    private long submitTimeStep = SUBMIT_DAY_BY_DAY;

    public long getSubmitTimeStep() {
        return submitTimeStep;
    }


    public void setSubmitTimeStep(long timeStep) {
        submitTimeStep = timeStep;
    }

    public static int getSocketTimeOut() {
        return socketTimeOut;
    }

    /**
     * Static, so the change applies to every caller. EventUploader applies it to the connect, read
     * and write timeouts at the start of each upload.
     */
    public static void setSocketTimeOut(int socketTimeOut) {
        CollectSetting.socketTimeOut = socketTimeOut;
    }
}
