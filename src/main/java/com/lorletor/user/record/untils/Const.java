/*
 * Defines the shared constants: keys for passed or stored values, request and result codes, the
 * device-name pattern, the ECG sample rate, file suffixes and storage paths. The final String and
 * int constants with literal values are compile-time constants, so Java inlines them where they
 * are used. SOFT_PATH and the paths built on it call Environment when the class is initialized, so
 * reading one of them is what first loads the class.
 */
package com.lorletor.user.record.untils;

import android.os.Environment;

/**
 * 常量 
 *
 */
public class Const {
	/** 家庭成员操作类型 */
	public final static String KEY_FAMILY_OPERATE_TYPE = "familyOperateType";

	/** 最近一次查看的家庭ID */
	public final static String KEY_LAST_FAMILY_ID = "lastFamilyId";

	/** 最近一次查看的家庭名称 */
	public final static String KEY_LAST_FAMILY_NAME = "lastFamilyName";

	/** 当前家庭成员ID */
	public final static String KEY_FAMILY_MEMBER_ID = "familyMemberId";

	/** 当前家庭成员名称 */
	public final static String KEY_FAMILY_MEMBER_NAME = "familyMemberName";

	/**
	 * Callers see the string values, not the field names, as keys, so changing a value changes the
	 * key itself.
	 */
	public final static String KEY_LOGIN_ERROR_MSG = "loginErrorMsg";
	public final static String KEY_USER_NAME = "userName";
	public final static String KEY_USER_PASSWORD = "userPassword";
	public final static String KEY_USER_PHONE = "userPhone";
	public final static String KEY_MEASURE_DATE = "measureDate";
	public final static String KEY_USER_AGE = "userAge";
	public final static String KEY_LIST_ITEM_TEXT = "itemText";
	public final static String KEY_IS_FIRST_RUN = "isFirstRun";
	//app版本
	public final static String KEY_VERSION_LOADURL = "LOADURL";
	public final static String KEY_VERSION_NEWAPP_FILENAME = "FILENAME";
	public final static String KEY_VERSION_CODE = "VERSIONCODE";
	public final static String KEY_VERSION_NAME = "VERSIONNAME";


    // 固定蓝牙设备名称
    public static final String DEVICE_NAME = null;
    // 设备命名规则：HFH+4位字母或数字+3位数字拼接
    public static final String REGEX_DEVICE_NAME = "HFH[0-9a-zA-Z]{4}[0-9]{3}";
    /**
     * At 250 samples per second the points are 4 ms apart, and ten seconds of recording gives 2500
     * points.
     */
    public static final int ECG_SAMPLE_FREQUENCY = 250; // 心电采样频率，一秒之内有250个点

    /** 平台名称 */
    public static final String HELLOFIT_ALIAS_NAME = "hellofit";

	/**
	 * 检测结果的心电图文件
	 */
	public static final String RESULT_ECG_IMG_FILE = "RESULT_ECG_IMG_FILE";
	/**
	 * 跳转到结果界面的key
	 */
	public static final String ECG_RESULT_INDEX = "ECG_RESULT_INDEX";
	/**
	 * 结果数据来源的key
	 */
	public static final String ECG_RESULT_FROM = "ECG_RESULT_FROM";
	/**
	 * 结果数据的key
	 */
	public static final String ECG_RESULT_DATA_KEY = "ECG_RESULT_DATA_KEY";

	/**
	 * 结果的返回码
	 */
	public static final int RESULT_CODE_RESULT = 311;

    /**
     * Codes 501 through 505 form one block for the Bluetooth device flow and stay separate from
     * 311.
     */
    public static final int REQUEST_DEVICE_ENABLE_BT = 501; // 蓝牙请求码

    /**
     * These two are not final, so they can be reassigned at runtime and are read from the field
     * instead of being inlined.
     */
    public static String EXTRAS_DEVICE_NAME = "DEVICE_NAME"; // 设备名称
    public static String EXTRAS_DEVICE_ADDRESS = "DEVICE_ADDRESS"; // 设备地址

    public static final int REQUEST_DEVICE_RENAME = 502; // 重新命名请求码
    public static final int RESPONSE_DEVICE_SCAN = 503; // 扫描返回码
    public static final int RESPONSE_DEVICE = 504; // 连接返回码
    public static final int RESPONSE_DEVICE_RENAME = 505; // 重新命名返回码


	//数据库版本号
	public static final int DB_VERSION = 24;


	/**
	 * 心电分析图文件扩展名
	 */
	public static final String ECG_ANALISIS_IMG_SUFFIX = ".a";

	/**
	 * 心电图文件扩展名
	 */
	public static final String ECG_IMG_SUFFIX = ".jpg";
	/**
	 * 心电数据文件扩展名
	 */
	public static final String ECG_DATA_SUFFIX = ".txt";




	/**
	 * 设备存储卡路径
	 */
	public static final String SOFT_PATH = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/healthforgarea";
	/**
	 * 历史记录的数据文件路径
	 */
	public static final String HISTORY_FILE_PATH = SOFT_PATH + "/history";

/**
 * 图片保存的文件路径
 */
	public static final String IMG_FILE_PATH = SOFT_PATH + "/img";

	/**
	 * Like the other paths, this is computed once when the class is initialized and does not
	 * follow later changes to external storage.
	 */
	public static final String TMP_FILE_PATH = SOFT_PATH + "/tmp";

}
