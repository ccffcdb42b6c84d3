/*
 * Builds and posts the server requests for medical teams, doctors, organizations, departments and
 * the user's favorites. Each method appends a module and method selector to UrlUtils.BASEURL,
 * fills a fresh ParamsTool with its fields, and posts the resulting parameter string through a new
 * NetManager bound to the caller's listener, so each response arrives through that listener. The
 * methods keep no state between them and can be called in any order. The three getTeamList
 * overloads hit the same endpoint and differ only in how many filter fields they add.
 */
package com.lorletor.user.common.http;

import com.lorletor.core.common.http.HttpListener;
import com.lorletor.core.common.http.NetManager;
import com.lorletor.user.common.utils.ParamsTool;
import com.lorletor.user.common.utils.UrlUtils;

public class FamousTeamHttpUtils {

    /**
     * @param startRow 开始下标
     * @param rows     本次查找行数
     */
    public static void getTeamList(HttpListener listener, int startRow, int rows) {
        // Only startRow and rows are sent, so the team list is requested without an organization
        // or department field.
        String url = UrlUtils.BASEURL
                + "module=orgTeamService&method=getOrgTeams";

        ParamsTool params = new ParamsTool();
        params.addParams("startRow", startRow);
        params.addParams("rows", rows);

        new NetManager(listener).post(url, params.getParamString());
    }

    /**
     * 获得我关注的团队列表
     */
    public static void favoriteTeamList(HttpListener listener, String userId, int start) {
        String url = UrlUtils.BASEURL
                + "module=userFavorService&method=favoriteTeamList";

        ParamsTool params = new ParamsTool();
        params.addParams("userId", userId);
        params.addParams("startRow", start);
        // Page size is fixed at 20 here; to page through, the caller passes start as a row offset,
        // for example 0, then 20, then 40.
        params.addParams("rows", 20);

        new NetManager(listener).post(url, params.getParamString());
    }

    /**
     * 获得我关注的医生列表
     */
    public static void favoriteStaffList(HttpListener listener, String userId, int start) {
        String url = UrlUtils.BASEURL
                + "module=userFavorService&method=favoriteStaffList";

        ParamsTool params = new ParamsTool();
        params.addParams("userId", userId);
        params.addParams("startRow", start);
        // Same fixed page size of 20 as favoriteTeamList, but against the staff favorites
        // endpoint.
        params.addParams("rows", 20);

        new NetManager(listener).post(url, params.getParamString());
    }

    /**
     * @param startRow 开始下标
     * @param rows     本次查找行数
     */
    public static void getTeamList(HttpListener listener, int startRow, int rows, String orgId) {
        String url = UrlUtils.BASEURL
                + "module=orgTeamService&method=getOrgTeams";

        ParamsTool params = new ParamsTool();
        params.addParams("startRow", startRow);
        params.addParams("rows", rows);
        // Adds orgId on top of the paging fields used by the shorter overload.
        params.addParams("orgId", orgId);

        new NetManager(listener).post(url, params.getParamString());
    }

    /**
     * @param startRow 开始下标
     * @param rows     本次查找行数
     */
    public static void getTeamList(HttpListener listener, int startRow, int rows, String orgId, String depId) {
        String url = UrlUtils.BASEURL
                + "module=orgTeamService&method=getOrgTeams";

        ParamsTool params = new ParamsTool();
        params.addParams("startRow", startRow);
        params.addParams("rows", rows);
        params.addParams("orgId", orgId);
        // Sends both orgId and depId alongside the paging fields, the fullest of the three
        // getTeamList variants.
        params.addParams("depId", depId);

        new NetManager(listener).post(url, params.getParamString());
    }

    public static void getOrgsList(HttpListener listener) {
        String url = UrlUtils.BASEURL
                + "module=orgService&method=getOrgByOrgGroupCode";

        // No fields are added; the request carries only the module and method selector.
        ParamsTool params = new ParamsTool();

        new NetManager(listener).post(url, params.getParamString());
    }

    public static void getDepList(HttpListener listener, String orgId) {
        String url = UrlUtils.BASEURL
                + "module=depService&method=getDepByOrgId";

        ParamsTool params = new ParamsTool();
        // orgId is the only field, selecting whose departments are requested.
        params.addParams("orgId", orgId);

        new NetManager(listener).post(url, params.getParamString());
    }

    /***********************
     * getTeamDetail 名医详情
     *************************/
    public static void getTeamDetail(HttpListener listener, String teamId) {
        String url = UrlUtils.BASEURL
                + "module=orgTeamService&method=getOrgTeamByTeamId";
        ParamsTool params = new ParamsTool();
        // teamId alone identifies the team whose details are fetched.
        params.addParams("teamId", teamId);
        new NetManager(listener).post(url, params.getParamString());
    }

    /**
     * getDocTeams 获取医生对应的团队
     */
    public static void getDocTeams(HttpListener listener, String userId) {
        String url = UrlUtils.BASEURL + "module=orgTeamService&method=getStaffTeams";
        ParamsTool params = new ParamsTool();
        // Sends the doctor's userId to the getStaffTeams endpoint.
        params.addParams("userId", userId);
        new NetManager(listener).post(url, params.getParamString());
    }

    /**
     * getStaffProviderService 获取该医生提供的服务
     */
    public static void getStaffProviderService(HttpListener listener, String staffId) {
        String url = UrlUtils.BASEURL + "module=userServicePoService&method=getStaffProviderService";
        ParamsTool params = new ParamsTool();
        // Keyed by staffId, unlike getDocTeams which sends a userId.
        params.addParams("staffId", staffId);
        new NetManager(listener).post(url, params.getParamString());
    }

    /**
     * getStaffInfo 根据staffId获取staffInfo
     */
    public static void getStaffInfo(HttpListener listener, String staffId) {
        String url = UrlUtils.BASEURL + "module=staffService&method=getStaffInfo";
        ParamsTool params = new ParamsTool();
        // Same staffId key as getStaffProviderService, sent to the staff information endpoint.
        params.addParams("staffId", staffId);
        new NetManager(listener).post(url, params.getParamString());
    }

    /**
     * 检查当前用户是否已经关注
     */
    public static void checkUserFavor(HttpListener listener, String userId, String type, String objectId) {
        String url = UrlUtils.BASEURL + "module=userFavorService&method=checkUserFavor";
        ParamsTool params = new ParamsTool();
        params.addParams("userId", userId);
        // type is passed through unchanged; checkDoctorFavor and checkTeamFavor are fixed-type
        // shortcuts to this same endpoint.
        params.addParams("type", type);
        params.addParams("objectId", objectId);
        new NetManager(listener).post(url, params.getParamString());
    }

    /**
     * 检查当前用户是否已经关注
     */
    public static void checkDoctorFavor(HttpListener listener, String userId, String objectId) {
        String url = UrlUtils.BASEURL + "module=userFavorService&method=checkUserFavor";
        ParamsTool params = new ParamsTool();
        params.addParams("userId", userId);
        // Type is fixed at "1" for the doctor check; otherwise the request matches checkUserFavor.
        params.addParams("type", "1");
        params.addParams("objectId", objectId);
        new NetManager(listener).post(url, params.getParamString());
    }

    /**
     * 检查当前用户是否已经关注
     */
    public static void checkTeamFavor(HttpListener listener, String userId, String objectId) {
        String url = UrlUtils.BASEURL + "module=userFavorService&method=checkUserFavor";
        ParamsTool params = new ParamsTool();
        params.addParams("userId", userId);
        // Type is fixed at "3" for the team check, the only field that differs from
        // checkDoctorFavor.
        params.addParams("type", "3");
        params.addParams("objectId", objectId);
        new NetManager(listener).post(url, params.getParamString());
    }
}
