package com.lorletor.user.helper;

/**
 * 广播Action
 */
public class BroadcastActions {

    /**
     * 有崩溃日志待上传
     */
    public static final String CRASH_WAIT_UPLOAD = "has_crash_wait_upload";

    /**
     * 购买服务成功
     */
    public static final String BUY_SERVICE_SUCCESS = "buy_service_success";

    /**
     * 显示每日签到Dialog
     */
    public static final String SIGN_DIALOG = "show_sign_dialog";

    /**
     * 显示生日彩蛋
     */
    public static final String BIRTHDAY_SCORE_GIFT = "show_birthday_score_gift";

    /**
     * 显示添加身份证号Dialog
     */
    public static final String ADD_IDCARD_DIALOG = "show_add_idcard_dialog";

}
