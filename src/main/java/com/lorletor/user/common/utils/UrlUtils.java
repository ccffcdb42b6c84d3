/*
 * Builds the server and H5 page addresses once, when the class is first initialized, from the
 * lorletor.server system property, AppConfig.environment and AppConfig.clientType. Java runs
 * static initializers and static blocks in the order they appear. The two blocks therefore fill
 * BASEHOST_H5_CHART and H5_CLIENT_COLOR before the page URL fields below read them.
 */
package com.lorletor.user.common.utils;

import com.lorletor.user.common.config.AppConfig;

public class UrlUtils {


    public static final int hospital = AppConfig.environment;

    // 服务器地址: 系统属性 lorletor.server, 类加载时读取一次
    public static String IP = System.getProperty("lorletor.server", "http://127.0.0.1:8080");
    public static String BASEHOST_H5_HZ = "http://www.healthapp.example/jdh5/";

    public static String BASEHOST_H5 = IP + "";
    /**
     * Null until the first static block sets it, and it stays null for any environment outside 0
     * to 3. Concatenation then puts the text "null" at the start of each page URL.
     */
    public static String BASEHOST_H5_CHART;


    /**
     * Added between IP and the path in BASEHOST only at class initialization, so assigning it
     * later leaves BASEHOST unchanged.
     */
    public static String port = "";
    public static String port_img = "";
    public static String port_im = "";

    /**
     * Null for any client type other than 1 or 2, in which case each page URL gets the text "null"
     * right after its question mark.
     */
    public static String H5_CLIENT_COLOR;

    // The H5 base path depends on the hospital build
    static {
        if (hospital == 0) {
            BASEHOST_H5_CHART = IP + "/cy/";
        } else if (hospital == 1 || hospital == 3) {
            BASEHOST_H5_CHART = IP + "/xn/";
        } else if (hospital == 2) {
            BASEHOST_H5_CHART = IP + "/jy/";
        }
    }

    // Query prefix telling the H5 pages which client type is calling
    static {
        // Each value ends with "&", so further query parameters can be appended directly after it.
        switch (AppConfig.clientType) {
            case 1:
                H5_CLIENT_COLOR = "vType=YH&";
                break;
            case 2:
                H5_CLIENT_COLOR = "vType=YS&";
                break;
            default:
                break;
        }
    }

    public static final String BASEHOST = IP + port + "/uniqueComservice2/base.do?";
    public static final String UPLOAD_FILE = BASEHOST + "method=uploadFile";
    public static final String urlUploadIcon = BASEHOST + "method=uploadPic&type=";

    public static final String BASEURL = BASEHOST + "do=httpInterface&";
    public static final String URL_YHXY = BASEHOST_H5_CHART + "fuwxy_yh.htm?" + H5_CLIENT_COLOR;
    public static final String URL_YSXY = BASEHOST_H5_CHART + "fuwxy_ys.htm?" + H5_CLIENT_COLOR;
    public static final String H5_HEALTH_EDU = BASEHOST_H5_CHART + "jkxjDetail.htm?" + H5_CLIENT_COLOR;
    public static String H5_FLUP = BASEHOST_H5_CHART + "jkda/jkda_sfjl.htm?" + H5_CLIENT_COLOR;
    public static String H5_BASEINFO = BASEHOST_H5_CHART + "jkda/basicInfo.htm?" + H5_CLIENT_COLOR;
    public static String H5_RECORD = BASEHOST_H5_CHART + "jkda/jksInfo.htm?" + H5_CLIENT_COLOR;
    public static String H5_EDIT_FLUP = BASEHOST_H5_CHART + "jkda/jkda_sfjl_bj.htm?" + H5_CLIENT_COLOR;
    public static String H5_LIFE_RECORD = BASEHOST_H5_CHART + "liferecord.htm?" + H5_CLIENT_COLOR;
    public static String H5_CHART_ALL = BASEHOST_H5_CHART + "/ztqs_flotChart.htm?" + H5_CLIENT_COLOR;
    public static String H5_CHART_YQTZ = BASEHOST_H5_CHART + "/bimChart.htm?" + H5_CLIENT_COLOR;
    public static String H5_CHART_SUB_TIME = BASEHOST_H5_CHART + "/ztqs_flotChart.htm?" + H5_CLIENT_COLOR;
    public static String H5_CHART_HOME = BASEHOST_H5_CHART + "shouyChart.htm?" + H5_CLIENT_COLOR;
    public static String H5_CHART_HOME_NL = BASEHOST_H5_CHART + "shouy_nl_chart.htm?" + H5_CLIENT_COLOR;
    public static String H5_CHART_HOME_YQ = BASEHOST_H5_CHART + "shouy_yq_chart.htm?" + H5_CLIENT_COLOR;
    public static String H5_CHART_HOME_XY = BASEHOST_H5_CHART + "shouy_xyn_chart.htm?" + H5_CLIENT_COLOR;
    public static String H5_HEALTH_PLAN = BASEHOST_H5_CHART + "/jkjh_hzlb.htm?" + H5_CLIENT_COLOR;
    public static String H5_HEALTH_PLAN_DETAIL = BASEHOST_H5_CHART + "/userHealthyPlanDets.htm?" + H5_CLIENT_COLOR;
    public static String H5_Nutrition_Lib = BASEHOST_H5_CHART + "/yyk.htm?" + H5_CLIENT_COLOR + "userId=";
    public static String H5_HEALTH_REPORT = BASEHOST_H5_CHART + "/jkbg_hzlb.htm?" + H5_CLIENT_COLOR + "staffUserId=";
    public static String H5_HEALTH_REPORT_DETAIL = BASEHOST_H5_CHART + "/dealWithHealthyReport.htm?" + H5_CLIENT_COLOR;
    public static String DOCTOR_DETAIL = BASEHOST_H5_CHART + "/jjk_ysxq.htm?" + H5_CLIENT_COLOR + "staffId=";
    public static String TEAM_DETAIL = BASEHOST_H5_CHART + "/jjk_tdxq.htm?" + H5_CLIENT_COLOR + "teamId=";
    public static String H5_PRESCRIBLE_DETAIL = BASEHOST_H5_CHART + "jkda/showRecipe.htm?" + H5_CLIENT_COLOR + "userRecipeId=";
    public static String H5_JDPG_ASSESSMENT_SUMMARY = BASEHOST_H5_CHART + "newc/pingg/danxpg_detail.htm?" + H5_CLIENT_COLOR;
    public static String H5_JDPG_ASSESSMENT_EDIT = BASEHOST_H5_CHART + "newc/pingg/pinggb_edit.htm?" + H5_CLIENT_COLOR;
    public static String H5_DCPG_ASSESSMENT_DETAIL = BASEHOST_H5_CHART + "newc/pingg/danxpg_detail.htm?" + H5_CLIENT_COLOR;



}
