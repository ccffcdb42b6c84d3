/*
 * Holds shared constants: directory paths under external storage, preference and intent-extra key
 * names, record-type keys, file suffixes and numeric codes. The paths are computed once, when the
 * class is first loaded, from the external storage directory at that moment.
 */
package com.lorletor.user.record.util;

import android.os.Environment;

/**
 * 存储配置
 */
public class StorageConfig {
    /** 应用根目录 */
    public static final String HEALTH_DIR = Environment
            .getExternalStorageDirectory().getAbsolutePath() + "/healthforgarea";
    /** 应用历史记录存放目录 */
    public static final String HISTORY_DIR = HEALTH_DIR + "/history";
    /** 应用图片存放目录 */
    public static final String IMG_DIR = HEALTH_DIR + "/img";
    /** 应用临时文件存放目录 */
    public static final String TMP_DIR = HEALTH_DIR + "/tmp";

    /**** 个人设置&&家人管理  ****/
    /**是否是第一次启动App*/
    public static final String KEY_IS_FIRST_RUN = "isFirstRun";
    /** 用户姓名 */
    public static final String KEY_USER_NAME = "userName";
    /** 用户年龄 */
    public static final String KEY_USER_AGE = "userAge";
    /** 手机号码 */
    public static final String KEY_USER_PHONE = "userPhone";
    /** 用户密码 */
    public static final String KEY_USER_PASSWORD = "userPassword";

    /** app标识 */
    public static final String APP_NAME_TAG = "hellofit";

    /** 血压：收缩压、舒张压、脉率 */
    public static final String RECORD_TYPE_XY_SSY = "record_xy_ssy";
    /**
     * The three blood-pressure keys share the "record_xy_" prefix.
     */
    public static final String RECORD_TYPE_XY_SZY = "record_xy_szy";
    public static final String RECORD_TYPE_XY_XL = "record_xy_xl";
    /** 血脂：HDL、LDL、TG、TC */
    public static final String RECORD_TYPE_XZ_HDL = "record_xz_hdl";
    /**
     * The four lipid keys share the "record_xz_" prefix.
     */
    public static final String RECORD_TYPE_XZ_LDL = "record_xz_ldl";
    public static final String RECORD_TYPE_XZ_TG = "record_xz_tg";
    public static final String RECORD_TYPE_XZ_TC = "record_xz_tc";
    /** 血糖：血糖 */
    public static final String RECORD_TYPE_XT = "record_xt";
    /** 血氧：血氧，脉率 */
    public static final String RECORD_TYPE_XYANG_XY = "record_xyang_xy";
    /**
     * The oxygen keys start with "record_xyang_", which also begins with "record_xy", so a prefix
     * test on "record_xy" alone would match these as well as the blood-pressure keys.
     */
    public static final String RECORD_TYPE_XYANG_ML = "record_xyang_ml";
    /** 运动时间 */
    public static final String RECORD_TYPE_SPORT_TIME = "record_sport_time";
    /** 呼吸：呼吸 */
    public static final String RECORD_TYPE_BREATH = "record_breath";
    public static final String RECORD_TYPE_NL = "record_nl";

    /** 1天的总小时数 */
    public static final int HOURS_PER_DAY = 24;

    public static final int SIZE_LIMIT_250 = 250;
    /**
     * Unlike the other constants, the two device keys are non-final statics, so any code can
     * reassign them at runtime; their doc comments sit after the line they describe.
     */
    public static String deviceNameKey = "DEVICE_NAME";/** 设备名称 */
    public static String deviceAddressKey = "DEVICE_ADDRESS";/** 设备地址 */
    /**
     * Always null, so calling a method such as equals on it throws NullPointerException.
     */
    public static final String NULL_PLACEHOLDER = null;

    //单位中检测数据EXTRA键
    public static final String EXTRA_ECG_RESULT_DATA = "ECG_RESULT_DATA_KEY";/** 心电检测结果 */
    public static final String EXTRA_ECG_RESULT_INDEX = "ECG_RESULT_INDEX";//Ecg结果跳转页面的标识
    public static final String EXTRA_ECG_IMG_FILE = "RESULT_ECG_IMG_FILE";/** 心电检测图像 */

    public static final String EXTRA_ECG_RESULT_FROM = "ECG_RESULT_FROM";
    public static final String EXTRA_ITEM_TEXT = "itemText";

    /** HFH + 4个字母或数字 + 3个数字 */
    public static final String HFH_ID_PATTERN = "HFH[0-9a-zA-Z]{4}[0-9]{3}";
    /** 登录错误消息 */
    public static final String KEY_LOGIN_ERROR_MSG = "loginErrorMsg";
    // 最近家庭成员ID和姓名
    public static final String KEY_LAST_FAMILY_ID = "lastFamilyId";
    public static final String KEY_LAST_FAMILY_NAME = "lastFamilyName";
    /**测量时间**/
    public static final String KEY_MEASURE_DATE = "measureDate";
    /** 家庭成员配置操作类型标识 */
    public static final String KEY_FAMILY_OPERATE_TYPE = "familyOperateType";
    /** 家庭成员配置操作列表项 名称 */
    public static final String KEY_FAMILY_MEMBER_NAME = "familyMemberName";
    /** 家庭成员配置操作列表项 编号 */
    public static final String KEY_FAMILY_MEMBER_ID = "familyMemberId";
    /** 检查APP版本 */
    public static final String KEY_VERSION_CODE = "VERSIONCODE";
    /**
     * These update-related keys use upper-case values, unlike the camel-case preference keys
     * above.
     */
    public static final String KEY_VERSION_NAME = "VERSIONNAME";
    public static final String KEY_FILE_NAME = "FILENAME";
    /*更新*/
    public static final String KEY_LOAD_URL = "LOADURL";
    /**
     * The suffixes include the leading dot, so they are appended directly to a base name: base "a"
     * plus SUFFIX_JPG gives "a.jpg".
     */
    public static final String SUFFIX_JPG = ".jpg";
    public static final String SUFFIX_TXT = ".txt";
    /**
     * The numeric codes are plain literals named after their own values and are not in numeric
     * order.
     */
    public static final int STATUS_CODE_501 = 501;
    public static final int STATUS_CODE_503 = 503;
    public static final int STATUS_CODE_502 = 502;
    public static final int STATUS_CODE_504 = 504;
    public static final int STATUS_CODE_505 = 505;
    public static final int STATUS_CODE_311 = 311;
    /**
     * Like the other suffixes, this one includes its leading dot.
     */
    public static final String SUFFIX_DOT_A = ".a";
}
