/*
 * Every value is computed once, when the class first loads, from UrlUtils fields and
 * AppConfig.environment. Many names are aliases holding the same string, so changing one UrlUtils
 * field changes all of its aliases together. Values fall into three groups: server scheme and
 * host, API bases, and H5 page addresses.
 */
package com.lorletor.user.common.util;

import com.lorletor.user.common.config.AppConfig;
import com.lorletor.user.common.utils.UrlUtils;

/**
 * 接口与H5页面地址
 * 所有地址都由UrlUtils中的服务器地址(系统属性 lorletor.server)拼出, 这里只给出各处使用的名字
 */
public class ApiConfig {

    // ---- 服务器 ----
    public static final String serverScheme = UrlUtils.IP.substring(0, UrlUtils.IP.indexOf("://") + 3);
    public static final String serverHost = UrlUtils.IP.substring(serverScheme.length()) + UrlUtils.port;

    // ---- 接口 ----
    public static final String baseUrl = UrlUtils.BASEURL;
    /**
     * Same value as baseUrl.
     */
    public static final String BASE_URL = UrlUtils.BASEURL;
    /**
     * The query text is appended directly, so the ending of BASEURL decides how it joins.
     */
    public static final String updateUrl = UrlUtils.BASEURL + "module=systemService&method=checkUpdate";
    // 以下地址后接 "method=..."
    public static final String imageUrl = UrlUtils.BASEHOST;
    /**
     * This name and the four below all hold BASEHOST.
     */
    public static final String iconBaseUrl = UrlUtils.BASEHOST;
    public static final String UPLOAD_URL = UrlUtils.BASEHOST;
    public static final String UPLOAD_BASE_URL = UrlUtils.BASEHOST;
    public static final String URL_PHOTO_API = UrlUtils.BASEHOST;
    public static final String serviceUrl = UrlUtils.BASEHOST;
    // 后接 "&type=..."
    public static final String uploadUrl = UrlUtils.UPLOAD_FILE;

    /**
     * Copied from AppConfig.environment when this class loads.
     */
    public static final int themeType = AppConfig.environment;

    // ---- H5页面 ----
    public static final String H5_BASE_URL = UrlUtils.BASEHOST_H5_CHART;
    /**
     * Same value as H5_BASE_URL, as is the next name.
     */
    public static final String WEB_BASE_URL = UrlUtils.BASEHOST_H5_CHART;
    public static final String BASE_H5_URL = UrlUtils.BASEHOST_H5_CHART;
    public static final String assessmentDetailUrl = UrlUtils.BASEHOST_H5_CHART;
    /**
     * The user agreement page.
     */
    public static final String protocolUrl = UrlUtils.URL_YHXY;
    public static final String healthyReportUrl = UrlUtils.H5_HEALTH_REPORT_DETAIL;
    /**
     * Same value as healthyReportUrl.
     */
    public static final String HEALTH_REPORT_URL = UrlUtils.H5_HEALTH_REPORT_DETAIL;
    public static final String healthyPlanUrl = UrlUtils.H5_HEALTH_PLAN_DETAIL;
    /**
     * Same value as healthyPlanUrl, as is the next name.
     */
    public static final String healthPlanDetailUrl = UrlUtils.H5_HEALTH_PLAN_DETAIL;
    public static final String HEALTH_PLAN_URL = UrlUtils.H5_HEALTH_PLAN_DETAIL;
    public static final String RECIPE_DETAIL_URL = UrlUtils.H5_PRESCRIBLE_DETAIL;
    /**
     * Same value as RECIPE_DETAIL_URL.
     */
    public static final String recipeDetailUrl = UrlUtils.H5_PRESCRIBLE_DETAIL;
    public static final String NUTRITION_LIBRARY_URL = UrlUtils.H5_Nutrition_Lib;
    public static final String LIFE_URL = UrlUtils.H5_LIFE_RECORD;
    public static final String HEALTH_DETAIL_URL = UrlUtils.H5_RECORD;
    public static final String CHART_URL = UrlUtils.H5_CHART_ALL;
    /**
     * Same value as CHART_URL; the next name holds H5_CHART_SUB_TIME, but the one after holds
     * H5_CHART_ALL again.
     */
    public static final String KPI_CHART_URL = UrlUtils.H5_CHART_ALL;
    public static final String HISTORY_CHART_URL = UrlUtils.H5_CHART_SUB_TIME;
    public static final String H5_CHART_URL = UrlUtils.H5_CHART_ALL;
    public static final String WRISTBAND_CHART_URL = UrlUtils.H5_CHART_HOME;
    public static final String yqtzUrl = UrlUtils.H5_CHART_YQTZ;
    // 评估
    public static final String assessmentFillUrl = UrlUtils.H5_JDPG_ASSESSMENT_EDIT;
    /**
     * Same value as assessmentFillUrl, as is the next name; the summary and detail pages differ.
     */
    public static final String assessmentFormUrl = UrlUtils.H5_JDPG_ASSESSMENT_EDIT;
    public static final String ASSESSMENT_URL = UrlUtils.H5_JDPG_ASSESSMENT_EDIT;
    public static final String ASSESSMENT_REPORT_URL = UrlUtils.H5_JDPG_ASSESSMENT_SUMMARY;
    public static final String ASSESSMENT_DETAIL_URL = UrlUtils.H5_DCPG_ASSESSMENT_DETAIL;
    /**
     * Same value as ASSESSMENT_DETAIL_URL.
     */
    public static final String wardDetailUrl = UrlUtils.H5_DCPG_ASSESSMENT_DETAIL;
    // 随访问卷: 填写
    public static final String SURVEY_FILL_URL = UrlUtils.H5_EDIT_FLUP;
    /**
     * Same value as SURVEY_FILL_URL, as is the next name.
     */
    public static final String surveyFillUrl = UrlUtils.H5_EDIT_FLUP;
    public static final String followUpFormUrl = UrlUtils.H5_EDIT_FLUP;
    // 随访问卷: 查看
    public static final String SURVEY_URL = UrlUtils.H5_FLUP;
    /**
     * All eight names from SURVEY_URL down to CARE_RECORD_URL hold H5_FLUP.
     */
    public static final String SURVEY_DETAIL_URL = UrlUtils.H5_FLUP;
    public static final String SURVEY_RECORD_URL = UrlUtils.H5_FLUP;
    public static final String SURVEY_QUERY_URL = UrlUtils.H5_FLUP;
    public static final String surveyDetailUrl = UrlUtils.H5_FLUP;
    public static final String flupDetailUrl = UrlUtils.H5_FLUP;
    public static final String followUpDetailUrl = UrlUtils.H5_FLUP;
    public static final String recordPageUrl = UrlUtils.H5_FLUP;
    public static final String CARE_RECORD_URL = UrlUtils.H5_FLUP;
    // 课堂、积分、商城
    public static final String HEALTH_CLASS_DETAIL_URL = UrlUtils.BASEHOST_H5_CHART + "jkkt_detail.htm?" + UrlUtils.H5_CLIENT_COLOR;
    /**
     * These pages already end with a query (page name, "?", then the client colour text), so any
     * added parameter must start with "&".
     */
    public static final String INTEGRAL_GUIDE_URL = UrlUtils.BASEHOST_H5_CHART + "jfgl.htm?" + UrlUtils.H5_CLIENT_COLOR;
    public static final String SERVICE_DETAIL_URL = UrlUtils.BASEHOST_H5_CHART + "detail.htm?" + UrlUtils.H5_CLIENT_COLOR;
    public static final String SHOP_MALL_URL = UrlUtils.BASEHOST_H5_CHART + "shangc.htm?" + UrlUtils.H5_CLIENT_COLOR;
    /**
     * Equal to SHOP_MALL_URL, including its query text.
     */
    public static final String REDIRECT_PREFIX = SHOP_MALL_URL;
    public static final String APPOINT_SERVICE_URL = UrlUtils.BASEHOST_H5_CHART + "yuez.htm?" + UrlUtils.H5_CLIENT_COLOR;
    public static final String STAFF_SERVICE_URL = UrlUtils.BASEHOST_H5_CHART + "ysfw.htm?" + UrlUtils.H5_CLIENT_COLOR;
}
