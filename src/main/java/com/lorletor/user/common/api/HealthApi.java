/*
 * Provides static wrappers for the app's server calls: exercise and steps, courses and favourites,
 * messages, care notices, appointments, relatives and health reports. Most methods follow the same
 * steps. They append a fixed "module=…&method=…" query to ApiConfig.baseUrl, put their arguments
 * into a fresh RequestParams, and pass the URL and rp.buildRequest() to a new HttpRequest. That
 * request holds the caller's ResponseCallback. No state is kept between calls, so the methods can
 * be called in any order. hasUnreadMessages is the one method that sends nothing; it parses a JSON
 * result string instead.
 */
package com.lorletor.user.common.api;

import android.text.TextUtils;

import com.lorletor.core.common.http.HttpRequest;
import com.lorletor.core.common.http.ResponseCallback;
import com.lorletor.user.common.util.ApiConfig;
import com.lorletor.user.common.util.RequestParams;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A stateless holder of static request builders with no fields, so no setup or instance is needed
 * before calling any method, and one request never affects another.
 */
public class HealthApi {

    //获取今日用户步数
    public static void getTodayUserStep(ResponseCallback responseCallback, String userId) {
        // No '?' or '&' is added before the module part, so this concatenation relies on
        // ApiConfig.baseUrl already ending where a query parameter can begin; the same holds for
        // every URL built in this class.
        String urlStr = ApiConfig.baseUrl + "module=exerciseService&method=getTodayUserStep";

        // The methods return void, so whatever the server answers can reach the caller only
        // through the callback handed to this HttpRequest.
        HttpRequest httpRequest = new HttpRequest(responseCallback);
        RequestParams rp = new RequestParams();
        rp.put("userId", userId);
        // Sending is the last step; the method keeps no reference to the request or the params
        // afterwards.
        httpRequest.send(urlStr, rp.buildRequest());

    }

    // 新增用户步数
    public static void addUserExercise(ResponseCallback responseCallback, String userId,
                                       String stepCount) {
        // The date comes from the device clock at call time, not from the caller, so a step count
        // reported just after midnight is filed under the new day.
        Date now = new Date(System.currentTimeMillis());
        // The pattern gives an eight-character string (four-digit year, two-digit month, two-digit
        // day, no separators) in the device's default time zone; a new formatter is built on each
        // call rather than shared.
        String exerciseDate = new SimpleDateFormat("yyyyMMdd").format(now);

        String urlStr = ApiConfig.baseUrl + "module=exerciseService&method=addUserExercise";
        HttpRequest httpRequest = new HttpRequest(responseCallback);
        RequestParams rp = new RequestParams();
        // Appending an empty string leaves a non-null userId unchanged, but turns a null userId
        // into the four-letter text "null" instead of leaving it null.
        rp.put("userId", userId + "");
        rp.put("stepCount", stepCount);
        rp.put("exerciseDate", exerciseDate);
        httpRequest.send(urlStr, rp.buildRequest());

    }

    // 获取用户首页数据
    public static void loadHomePage(ResponseCallback responseCallback, String userId,
                                    String positionTag) {

        // The home-page module here is appPatients, not the exerciseService or mcClassService
        // modules used by the neighbouring methods.
        String urlStr = ApiConfig.baseUrl + "module=appPatients&method=home";
        HttpRequest httpRequest = new HttpRequest(responseCallback);
        RequestParams rp = new RequestParams();
        rp.put("userId", userId);
        // The ad position code is a constant literal, so every home request asks for the same ad
        // slot.
        rp.put("adPositionCode", "HomePage2.0_android_jy");

        httpRequest.send(urlStr, rp.buildRequest());
    }

    public static void getWeatherData(ResponseCallback responseCallback, String cityCode) {
        // Weather is looked up only by the city code string; no user id is sent.
        String urlStr = ApiConfig.baseUrl + "module=weatherService&method=getWeatherData";
        HttpRequest httpRequest = new HttpRequest(responseCallback);
        RequestParams rp = new RequestParams();
        rp.put("cityCode", cityCode);
        httpRequest.send(urlStr, rp.buildRequest());
    }


    /**
     * Uses the same mcClassService module and userId/classId pair as addCollect and cancelCollect,
     * so its answer reflects the state those two change.
     */
    public static void checkUserClassHasCollect(ResponseCallback responseCallback, String userId,
                                                String classId) {
        String urlStr = ApiConfig.baseUrl
                + "module=mcClassService&method=checkUserClassHasCollect";

        HttpRequest httpRequest = new HttpRequest(responseCallback);
        RequestParams rp = new RequestParams();
        rp.put("userId", userId);
        rp.put("classId", classId);

        httpRequest.send(urlStr, rp.buildRequest());
    }

    // 获取精品课程列表
    public static void findFineClassList(ResponseCallback responseCallback, int startRow, int rows) {
        String urlStr = ApiConfig.baseUrl + "module=mcClassService&method=findFineClassList";

        HttpRequest httpRequest = new HttpRequest(responseCallback);
        RequestParams rp = new RequestParams();
        // startRow and rows are sent as ints without range checks, so zero or negative values
        // reach the server exactly as passed.
        rp.put("startRow", startRow);
        rp.put("rows", rows);
        httpRequest.send(urlStr, rp.buildRequest());
    }

    // 根据关键词搜索课程
    public static void findClassListByKeyword(ResponseCallback responseCallback, String keyword,
                                              int startRow, int rows) {
        String urlStr = ApiConfig.baseUrl + "module=mcClassService&method=findClassListByKeyword";

        HttpRequest httpRequest = new HttpRequest(responseCallback);
        RequestParams rp = new RequestParams();
        // The keyword is not trimmed or checked for being empty before it is sent.
        rp.put("keyword", keyword);
        rp.put("startRow", startRow);
        rp.put("rows", rows);
        httpRequest.send(urlStr, rp.buildRequest());
    }

    // 获取单个课程类型下的列表
    public static void findClassListByTypeId(ResponseCallback responseCallback,
                                             String classProgramTypeId, String userId, int startRow, int rows) {
        String urlStr = ApiConfig.baseUrl + "module=mcClassService&method=findClassListByTypeId";

        HttpRequest httpRequest = new HttpRequest(responseCallback);
        RequestParams rp = new RequestParams();
        // Unlike findFineClassList, this list request also carries userId next to the type id and
        // the paging values.
        rp.put("classProgramTypeId", classProgramTypeId);
        rp.put("userId", userId);
        rp.put("startRow", startRow);
        rp.put("rows", rows);
        httpRequest.send(urlStr, rp.buildRequest());
    }

    // 获取全部课程类型
    public static void findClassTypeList(ResponseCallback responseCallback, String type) {
        String urlStr = ApiConfig.baseUrl + "module=mcClassService&method=findClassTypeList";

        HttpRequest httpRequest = new HttpRequest(responseCallback);
        RequestParams rp = new RequestParams();
        // The argument named type is sent under the key isDoctorType, so callers must pass the
        // value that key expects.
        rp.put("isDoctorType", type);
        httpRequest.send(urlStr, rp.buildRequest());
    }

    // 获取广告内容
    public static void getAdContents(ResponseCallback responseCallback, String code) {
        String urlStr = ApiConfig.baseUrl + "module=systemService&method=getAdContents";
        HttpRequest httpRequest = new HttpRequest(responseCallback);
        RequestParams rp = new RequestParams();
        rp.put("code", code);
        httpRequest.send(urlStr, rp.buildRequest());
    }

    // 根据类型编码获取课程列表
    public static void findClassDetailListByTypeCode(ResponseCallback responseCallback,
                                                     String userId) {
        String urlStr = ApiConfig.baseUrl + "module=mcClassService&method=findClassDetailListByTypeCode";

        HttpRequest httpRequest = new HttpRequest(responseCallback);
        RequestParams rp = new RequestParams();
        // Both the type code and page are fixed literals, so this method can only fetch the first
        // page of that one type; later items cannot be reached through it.
        rp.put("typeCode", "JKSH");
        rp.put("userId", userId);
        rp.put("page", 1);
        // 最多取4条
        rp.put("size", 4);
        httpRequest.send(urlStr, rp.buildRequest());
    }

    // 获取挑战首页图表数据
    public static void getTZMainDiagramData(ResponseCallback responseCallback, String userId) {
        String urlStr = ApiConfig.baseUrl + "module=exerciseService&method=getTZMainDiagramData";
        HttpRequest httpRequest = new HttpRequest(responseCallback);
        RequestParams rp = new RequestParams();
        rp.put("userId", userId);
        httpRequest.send(urlStr, rp.buildRequest());
    }

    // 新增用户参与的挑战
    public static void addUserExerTZAim(ResponseCallback responseCallback, String userId,
                                        double height, double initValue, double aimValue) {
        // The three numbers go to the server in one request, so the challenge's start value and
        // target value are stored together.
        String urlStr = ApiConfig.baseUrl + "module=exerciseService&method=addUserExerTZAim";
        HttpRequest httpRequest = new HttpRequest(responseCallback);
        RequestParams rp = new RequestParams();
        rp.put("userId", userId);
        // Height is turned into text by string concatenation (170.0 becomes "170.0"), while
        // initValue and aimValue are passed to put as doubles.
        rp.put("height", height + "");
        rp.put("initValue", initValue);
        rp.put("aimValue", aimValue);
        httpRequest.send(urlStr, rp.buildRequest());
    }

    // 获取挑战排行信息
    public static void getUserExerciseTZPKList(ResponseCallback responseCallback, String userId,
                                               String timeType) {
        String urlStr = ApiConfig.baseUrl + "module=exerciseService&method=getUserExerciseTZPKList";
        HttpRequest httpRequest = new HttpRequest(responseCallback);
        RequestParams rp = new RequestParams();
        rp.put("userId", userId);
        rp.put("timeType", timeType);
        // Page 1 with a size of 1000 asks for the whole ranking in a single large page instead of
        // paging through it.
        rp.put("page", 1);
        rp.put("size", 1000);
        httpRequest.send(urlStr, rp.buildRequest());

    }

    // 消息回执
    public static void receiptMsg(ResponseCallback responseCallback, String flowId, String origin) {
        String urlStr = ApiConfig.baseUrl + "module=receiptMsgService&method=receiptMsg";
        HttpRequest httpRequest = new HttpRequest(responseCallback);
        RequestParams rp = new RequestParams();
        // The argument names do not match the keys: flowId is sent as msgId and origin as
        // textContent.
        rp.put("msgId", flowId);
        rp.put("textContent", origin);
        httpRequest.send(urlStr, rp.buildRequest());
    }

    // 获取用户点赞列表
    public static void getUserExerciseFavourList(ResponseCallback responseCallback,
                                                 String userExerciseId) {
        // Lists the likes of one exercise record, keyed only by userExerciseId; no user id is
        // needed.
        String urlStr = ApiConfig.baseUrl + "module=exerciseService&method=getUserExerciseFavourList";
        HttpRequest httpRequest = new HttpRequest(responseCallback);
        RequestParams rp = new RequestParams();
        rp.put("userExerciseId", userExerciseId);
        httpRequest.send(urlStr, rp.buildRequest());

    }

    // 取消点赞
    public static void cancelUserExerciseFavour(ResponseCallback responseCallback,
                                                String userExerciseId, String userId) {
        // Takes the same userExerciseId and userId pair as addUserExerciseFavour, so the two calls
        // undo each other on the same record.
        String urlStr = ApiConfig.baseUrl + "module=exerciseService&method=cancelUserExerciseFavour";
        HttpRequest httpRequest = new HttpRequest(responseCallback);
        RequestParams rp = new RequestParams();
        rp.put("userExerciseId", userExerciseId);
        rp.put("userId", userId);
        httpRequest.send(urlStr, rp.buildRequest());
    }

    // 新增点赞
    public static void addUserExerciseFavour(ResponseCallback responseCallback, String userExerciseId,
                                             String userId) {
        String urlStr = ApiConfig.baseUrl + "module=exerciseService&method=addUserExerciseFavour";
        // Here the params are filled before the HttpRequest is created; the two are used together
        // only at send.
        RequestParams rp = new RequestParams();
        rp.put("userExerciseId", userExerciseId);
        rp.put("userId", userId);
        HttpRequest httpRequest = new HttpRequest(responseCallback);
        httpRequest.send(urlStr, rp.buildRequest());
    }

    // 获取用户排行信息
    public static void getUserExercisePKList(ResponseCallback responseCallback, String userId) {
        // The ranking request sends only userId; no paging or time range is given, unlike
        // getUserExerciseTZPKList.
        String urlStr = ApiConfig.baseUrl + "module=exerciseService&method=getUserExercisePKList";
        RequestParams rp = new RequestParams();
        rp.put("userId", userId);
        HttpRequest httpRequest = new HttpRequest(responseCallback);
        httpRequest.send(urlStr, rp.buildRequest());
    }

    // 查询用户服务时间
    public static void findUserServiceRecordTime(ResponseCallback responseCallback, String userId) {
        // The record-time query goes to the user2Service module with userId as its only parameter.
        String urlStr = ApiConfig.baseUrl + "module=user2Service&method=findUserServiceRecordTime";
        RequestParams rp = new RequestParams();
        rp.put("userId", userId);
        HttpRequest httpRequest = new HttpRequest(responseCallback);
        httpRequest.send(urlStr, rp.buildRequest());
    }

    // 获取用户步数图表
    public static void getStepDiagramData(ResponseCallback responseCallback, String userId,
                                          String timeStage) {
        String urlStr = ApiConfig.baseUrl + "module=exerciseService&method=getStepDiagramData";
        RequestParams rp = new RequestParams();
        rp.put("userId", userId);
        rp.put("timeStage", timeStage);
        // Page 1 with size 100 is fixed, so at most one page of chart points is requested for the
        // chosen timeStage.
        rp.put("page", 1);
        rp.put("size", 100);
        HttpRequest httpRequest = new HttpRequest(responseCallback);
        httpRequest.send(urlStr, rp.buildRequest());
    }

    // 获取用户已预约人员数量
    public static void getUserAppointStaffCount(ResponseCallback responseCallback, String userId) {
        // Returns a count from userServicePoService; getUserAppointStaffList in the same module
        // returns the list itself.
        String urlStr = ApiConfig.baseUrl + "module=userServicePoService&method=getUserAppointStaffCount";
        RequestParams rp = new RequestParams();
        rp.put("userId", userId);
        HttpRequest httpRequest = new HttpRequest(responseCallback);
        httpRequest.send(urlStr, rp.buildRequest());
    }

    // 获取课程详情
    public static void getMcClassDetail(ResponseCallback responseCallback, String userId,
                                        String classId, String isShow) {
        String urlStr = ApiConfig.baseUrl + "module=mcClassService&method=getMcClassDetail";
        RequestParams rp = new RequestParams();
        rp.put("userId", userId);
        rp.put("classId", classId);
        // isShow is passed through as a string with no checking.
        rp.put("isShow", isShow);
        HttpRequest httpRequest = new HttpRequest(responseCallback);
        httpRequest.send(urlStr, rp.buildRequest());
    }

    // 添加课程收藏
    public static void addCollect(ResponseCallback responseCallback, String userId, String classId) {
        // Adds a course favourite; cancelCollect removes it with the same two keys, and
        // checkUserClassHasCollect reads the result.
        String urlStr = ApiConfig.baseUrl + "module=mcClassService&method=addCollect";
        RequestParams rp = new RequestParams();
        rp.put("userId", userId);
        rp.put("classId", classId);
        HttpRequest httpRequest = new HttpRequest(responseCallback);
        httpRequest.send(urlStr, rp.buildRequest());
    }

    // 删除课程收藏
    public static void cancelCollect(ResponseCallback responseCallback, String userId, String classId) {
        String urlStr = ApiConfig.baseUrl + "module=mcClassService&method=cancelCollect";
        RequestParams rp = new RequestParams();
        rp.put("userId", userId);
        rp.put("classId", classId);
        HttpRequest httpRequest = new HttpRequest(responseCallback);
        httpRequest.send(urlStr, rp.buildRequest());
    }

    // 获取课程收藏列表
    public static void getMcClassUserFavorList(ResponseCallback responseCallback, String userId) {
        // The favourite list is keyed only by userId, so it includes the courses added through
        // addCollect.
        String urlStr = ApiConfig.baseUrl + "module=mcClassService&method=getMcClassUserFavorList";
        RequestParams rp = new RequestParams();
        rp.put("userId", userId);
        HttpRequest httpRequest = new HttpRequest(responseCallback);
        httpRequest.send(urlStr, rp.buildRequest());
    }

    // 反馈查房
    public static void feedBackPatientRounds(ResponseCallback responseCallback, int userId,
                                             int recordId, int replyStatus, int feedBackType, String text) {
        String urlStr = ApiConfig.baseUrl + "module=patientRoundsService&method=feedBackPatientRounds";
        RequestParams rp = new RequestParams();
        // All four ids and codes go to put as ints, not strings.
        rp.put("userId", userId);
        rp.put("recordId", recordId);
        rp.put("replyStatus", replyStatus);
        rp.put("feedBackType", feedBackType);
        // The free-text argument is sent under the key orgGroupCode, not under a key matching its
        // name.
        rp.put("orgGroupCode", text);
        HttpRequest httpRequest = new HttpRequest(responseCallback);
        httpRequest.send(urlStr, rp.buildRequest());
    }

    // 查询问答的内容
    public static void getSurveyRecordInfo(ResponseCallback responseCallback, String recordId) {
        String urlStr = ApiConfig.baseUrl + "module=surveryService&method=getSurveyRecordInfo";
        RequestParams rp = new RequestParams();
        // A null recordId leaves the key out of the request altogether; an empty string is still
        // sent.
        if (recordId != null) {
            rp.put("recordId", recordId);
        }
        HttpRequest httpRequest = new HttpRequest(responseCallback);
        httpRequest.send(urlStr, rp.buildRequest());
    }

    //读取未读关怀
    public static void getUnReadUserCare(ResponseCallback responseCallback, String userId,
                                         String position) {
        String urlStr = ApiConfig.baseUrl + "module=user2Service&method=getUnReadUserCare";
        RequestParams rp = new RequestParams();
        rp.put("userId", userId);
        // The position argument is sent under the key careWay.
        rp.put("careWay", position);
        HttpRequest httpRequest = new HttpRequest(responseCallback);
        httpRequest.send(urlStr, rp.buildRequest());
    }

    // 获取系统关怀
    public static void getSystemUserCare(ResponseCallback responseCallback, String userId) {
        // The system care request sends only userId, with no careWay, unlike getUnReadUserCare.
        String urlStr = ApiConfig.baseUrl + "module=systemService&method=getSystemUserCare";
        RequestParams rp = new RequestParams();
        rp.put("userId", userId);
        HttpRequest httpRequest = new HttpRequest(responseCallback);
        httpRequest.send(urlStr, rp.buildRequest());

    }

    // 获取问卷计划
    public static void getSurveyPlan(ResponseCallback responseCallback, String userId) {
        // The survey plan and the test list in getUserTest come from the same
        // commonHealthyPlanService module, each keyed only by userId.
        String urlStr = ApiConfig.baseUrl + "module=commonHealthyPlanService&method=getSurveyPlan";
        RequestParams rp = new RequestParams();
        rp.put("userId", userId);
        HttpRequest httpRequest = new HttpRequest(responseCallback);
        httpRequest.send(urlStr, rp.buildRequest());
    }

    // 获取测试计划列表
    public static void getUserTest(ResponseCallback responseCallback, String userId) {
        String urlStr = ApiConfig.baseUrl + "module=commonHealthyPlanService&method=getUserTest";
        RequestParams rp = new RequestParams();
        rp.put("userId", userId);
        HttpRequest httpRequest = new HttpRequest(responseCallback);
        httpRequest.send(urlStr, rp.buildRequest());
    }

    /**
     * No callback is accepted and the no-argument HttpRequest is used, so the caller never learns
     * whether marking the care notice succeeded.
     */
    public static void markCareReaded(String careId) {
        String urlStr = ApiConfig.baseUrl + "module=user2Service&method=markCareReaded";
        RequestParams rp = new RequestParams();
        rp.put("careId", careId);
        HttpRequest httpRequest = new HttpRequest();
        httpRequest.send(urlStr, rp.buildRequest());
    }

    public static void batchMarkCareReaded(List<String> careIds) {
        String urlStr = ApiConfig.baseUrl + "module=user2Service&method=batchMarkCareReaded";

        RequestParams rp = new RequestParams();
        // The whole list goes into a single parameter; there is no size check, so an empty list is
        // still sent.
        rp.put("careIds", careIds);

        // Like markCareReaded, it has no callback, so the caller gets no result.
        HttpRequest httpRequest = new HttpRequest();
        httpRequest.send(urlStr, rp.buildRequest());
    }

    public static void getUserTestTargetByDashboard(ResponseCallback responseCallback, String userId) {
        // The dashboard query uses the healthPlan2Service module and sends only userId.
        String urlStr = ApiConfig.baseUrl
                + "module=healthPlan2Service&method=getUserTestTargetByDashboard";
        RequestParams rp = new RequestParams();
        rp.put("userId", userId);
        HttpRequest httpRequest = new HttpRequest(responseCallback);
        httpRequest.send(urlStr, rp.buildRequest());
    }

    public static void getUserHasBeenSentHealthyReportList(ResponseCallback responseCallback,
                                                           String userUuid, int startRow, int rows) {
        String urlStr = ApiConfig.baseUrl
                + "module=userHealthyReportService&method=getUserHasBeenSentHealthyReportList";

        HttpRequest httpRequest = new HttpRequest(responseCallback);
        RequestParams rp = new RequestParams();
        // The argument userUuid is sent under the key userId; the paging values follow the same
        // startRow/rows pattern as the course lists.
        rp.put("userId", userUuid);
        rp.put("startRow", startRow);
        rp.put("rows", rows);
        httpRequest.send(urlStr, rp.buildRequest());

    }

    // 标记健康报告为已读
    public static void markHealthyReportListReaded(ResponseCallback responseCallback,
                                                   String healthyReportId) {
        String urlStr = ApiConfig.baseUrl + "module=userHealthyReportService&method=markHealthyReportListReaded";
        HttpRequest httpRequest = new HttpRequest(responseCallback);
        RequestParams rp = new RequestParams();
        // Only the one report id is sent; no user id goes with the read mark.
        rp.put("healthyReportId", healthyReportId);
        httpRequest.send(urlStr, rp.buildRequest());
    }

    // 查询认证信息
    public static void getUserAuthenticationInfo(ResponseCallback responseCallback, String useId) {

        String urlStr = ApiConfig.baseUrl + "module=userService&method=getUserAuthenticationInfo";

        HttpRequest httpRequest = new HttpRequest(responseCallback);
        RequestParams rp = new RequestParams();
        // The argument useId is sent under the key userId.
        rp.put("userId", useId);
        httpRequest.send(urlStr, rp.buildRequest());

    }

    // 新增关联亲友
    public static void addUserRelativeFriend(ResponseCallback responseCallback, String userId,
                                             String relativeFriendName, String relativeName, String relativeUserLogonAcc,
                                             String relativeUserLogonPwd) {
        String urlStr = ApiConfig.baseUrl + "module=user2Service&method=addUserRelativeFriend";
        HttpRequest httpRequest = new HttpRequest(responseCallback);
        RequestParams rp = new RequestParams();
        // All five strings are sent as separate parameters; the relative's logon account and
        // password travel in the same request as the names.
        rp.put("userId", userId);
        rp.put("relativeFriendName", relativeFriendName);
        rp.put("relativeName", relativeName);
        rp.put("relativeUserLogonAcc", relativeUserLogonAcc);
        rp.put("relativeUserLogonPwd", relativeUserLogonPwd);
        httpRequest.send(urlStr, rp.buildRequest());

    }

    // 获取关联亲友列表
    public static void getUserRelativeFriendList(ResponseCallback responseCallback, String userId) {
        // The relative list is keyed only by the current userId; the ids in it are what
        // deleteRelative expects as relativeFriendUserId.
        String urlStr = ApiConfig.baseUrl + "module=user2Service&method=getUserRelativeFriendList";
        HttpRequest httpRequest = new HttpRequest(responseCallback);
        RequestParams rp = new RequestParams();
        rp.put("userId", userId);
        httpRequest.send(urlStr, rp.buildRequest());

    }

    // 取消绑定关联亲友
    public static void deleteRelative(ResponseCallback responseCallback, String userId,
                                      String relativeFriendUserId) {
        String urlStr = ApiConfig.baseUrl + "module=user2Service&method=deleteRelative";
        HttpRequest httpRequest = new HttpRequest(responseCallback);
        RequestParams rp = new RequestParams();
        rp.put("userId", userId);
        // Both ids are needed, so only the link between these two users is removed.
        rp.put("relativeFriendUserId", relativeFriendUserId);
        httpRequest.send(urlStr, rp.buildRequest());
    }

    // 获取用户已预约的人员列表
    public static void findUserAppointedStaffList(ResponseCallback responseCallback, String userId) {
        // Appointed staff come from appointService, while getUserAppointStaffList reads chosen
        // staff from userServicePoService.
        String urlStr = ApiConfig.baseUrl + "module=appointService&method=findUserAppointedStaffList";
        RequestParams rp = new RequestParams();
        rp.put("userId", userId);
        HttpRequest httpRequest = new HttpRequest(responseCallback);
        httpRequest.send(urlStr, rp.buildRequest());
    }

    // 获取用户已选人员列表
    public static void getUserAppointStaffList(ResponseCallback responseCallback, String userId) {
        String urlStr = ApiConfig.baseUrl + "module=userServicePoService&method=getUserAppointStaffList";
        RequestParams rp = new RequestParams();
        rp.put("userId", userId);
        HttpRequest httpRequest = new HttpRequest(responseCallback);
        httpRequest.send(urlStr, rp.buildRequest());
    }

    // 预约人员
    public static void addUserAppointment(ResponseCallback responseCallback, String staffId,
                                          String userId, String mrddesc, JSONArray imgUrlList, String serviceDetId) {
        // The server method called is userAppointment2, a name that differs from this Java
        // method's name.
        String urlStr = ApiConfig.baseUrl + "module=appointService&method=userAppointment2";
        RequestParams rp = new RequestParams();
        rp.put("userId", userId);
        rp.put("staffId", staffId);
        // A null serviceDetId leaves the key out; any non-null value, even an empty string, is
        // sent.
        if (serviceDetId != null)
            rp.put("serviceDetId", serviceDetId);
        rp.put("desc", mrddesc);
        // Images are added only when the array exists and has at least one entry, so a null array
        // and an empty one both give a request with no imgUrls key.
        if (imgUrlList != null && imgUrlList.length() > 0) {
            rp.put("imgUrls", imgUrlList);
        }
        HttpRequest httpRequest = new HttpRequest(responseCallback);
        httpRequest.send(urlStr, rp.buildRequest());
    }

    // 查询当前用户团队信息
    public static void getUserServiceTeamByUserId(ResponseCallback responseCallback, String userId) {
        // The team lookup sends only userId; a team id from its result is what
        // getUserTeamImGroupId takes.
        String urlStr = ApiConfig.baseUrl + "module=orgTeamService&method=getUserServiceTeamByUserId";
        RequestParams rp = new RequestParams();
        rp.put("userId", userId);
        HttpRequest httpRequest = new HttpRequest(responseCallback);
        httpRequest.send(urlStr, rp.buildRequest());
    }

    /**
     * 获取消息列表
     *
     * @param responseCallback
     * @param userId
     * @param msgTypeCode
     */
    public static void getMsgByPageCount(ResponseCallback responseCallback, String userId, JSONArray msgTypeCode) {
        String urlStr = ApiConfig.baseUrl + "module=userService&method=getMsgByPageCount";
        RequestParams rp = new RequestParams();
        rp.put("userId", userId);
        // The caller-built array of type codes is sent as one parameter, so the caller decides
        // which message kinds the count covers.
        rp.put("msgTypeCode", msgTypeCode);
        HttpRequest httpRequest = new HttpRequest(responseCallback);
        httpRequest.send(urlStr, rp.buildRequest());
    }

    /**
     * 获取消息中心列表
     *
     * @param responseCallback
     * @param userId
     */
    public static void getDefaultMsgByPageCount(ResponseCallback responseCallback, String userId) {
        // Uses the same endpoint as getMsgByPageCount; calling this method is the same as calling
        // that one with the four fixed codes built below.
        String urlStr = ApiConfig.baseUrl + "module=userService&method=getMsgByPageCount";
        // The array is built fresh on each call in a fixed order of four codes, so callers cannot
        // change the default set.
        JSONArray msgTypeCode = new JSONArray();
        msgTypeCode.put("user_push_msg");
        msgTypeCode.put("XTXX");
        msgTypeCode.put("YYGG");
        msgTypeCode.put("YZXX");
        RequestParams rp = new RequestParams();
        rp.put("userId", userId);
        rp.put("msgTypeCode", msgTypeCode);
        HttpRequest httpRequest = new HttpRequest(responseCallback);
        httpRequest.send(urlStr, rp.buildRequest());
    }

    /**
     * Returns true only when the result string is JSON whose wdcount field parses to an int above
     * zero; a null string, a missing field, or a value that fails to parse all give false.
     */
    public static boolean hasUnreadMessages(String result) {
        try {
            boolean hasUnread = false;
            if (result != null) {
                // A non-JSON string makes this constructor throw JSONException, which the catch
                // below turns into false.
                JSONObject jxObj = new JSONObject(result);

                jxObj.optString("count");
                // optString gives "" when wdcount is missing and turns a numeric value into text,
                // so {"wdcount":3} and {"wdcount":"3"} both yield "3".
                String unReadCount = jxObj.optString("wdcount");
                // The empty check comes first, so a missing field never reaches parseInt. Worked
                // cases: "3" gives true, "0" gives false, and "2.5", "abc" or "99999999999" (too
                // big for an int) throw NumberFormatException and end as false.
                if (!TextUtils.isEmpty(unReadCount) && Integer.parseInt(unReadCount) > 0) {
                    hasUnread = true;
                }
            }
            return hasUnread;
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 添加消息
     *
     * @param responseCallback
     * @param userId
     * @param msgType
     * @param msg
     */
    public static void addMsg(ResponseCallback responseCallback, String userId, String msgType, String msg) {
        // The message text and its type go to userService.addMsg exactly as given, with no check
        // for null or empty.
        String urlStr = ApiConfig.baseUrl + "module=userService&method=addMsg";
        HttpRequest httpRequest = new HttpRequest(responseCallback);
        RequestParams rp = new RequestParams();
        rp.put("userId", userId);
        rp.put("msgType", msgType);
        rp.put("msg", msg);
        httpRequest.send(urlStr, rp.buildRequest());
    }

    /**
     * 获取预约详情
     *
     * @param appointId
     */
    public static void getMcAppointById(ResponseCallback responseCallback, String appointId) {
        // The detail request carries only appointId, with no user id.
        String urlStr = ApiConfig.baseUrl + "module=appointService&method=getMcAppointById";
        RequestParams rp = new RequestParams();
        rp.put("appointId", appointId);
        HttpRequest httpRequest = new HttpRequest(responseCallback);
        httpRequest.send(urlStr, rp.buildRequest());

    }

    /**
     * 取消预约
     *
     * @param userId
     * @param appointId
     */
    public static void cancelUserAppoint(ResponseCallback responseCallback, String userId, String appointId) {
        // The server method called is userApplyCancelAppoint, which needs both the appointment id
        // and the user id.
        String urlStr = ApiConfig.baseUrl + "module=appointService&method=userApplyCancelAppoint";
        RequestParams rp = new RequestParams();
        rp.put("appointId", appointId);
        rp.put("userId", userId);
        HttpRequest httpRequest = new HttpRequest(responseCallback);
        httpRequest.send(urlStr, rp.buildRequest());

    }

    /**
     * 获取预约列表
     *
     * @param userId
     * @param status
     * @param startRow
     * @param rows
     */
    public static void getMcAppoints(ResponseCallback responseCallback, String userId, String status,
                                     int startRow, int rows) {
        String urlStr = ApiConfig.baseUrl + "module=appointService&method=getMcAppoints";

        HttpRequest httpRequest = new HttpRequest(responseCallback);
        RequestParams rp = new RequestParams();
        // TextUtils.isEmpty is true for both null and "", so userId is left out in either case.
        if (!TextUtils.isEmpty(userId)) {
            rp.put("userId", userId);
        }
        // Only null drops status; an empty status string is still sent.
        if (status != null) {
            // Prefixing an empty string does not change a non-null status, so the value sent
            // equals status itself.
            rp.put("status", "" + status);
        }
        rp.put("startRow", startRow);
        rp.put("rows", rows);
        httpRequest.send(urlStr, rp.buildRequest());
    }

    /**
     * 获取Notes
     *
     * @param snsUserId
     * @param startRow
     * @param rows
     * @param typeCode
     */
    public static void getMcNotes(ResponseCallback responseCallback, String snsUserId, int startRow,
                                  int rows, String typeCode) {
        // The URL starts as the bare base here, and the branch below picks which module and method
        // to append.
        String urlStr = ApiConfig.baseUrl;
        RequestParams rp = new RequestParams();

        // A non-null, non-empty typeCode selects the tag endpoint and sends typeCode without any
        // user id. Otherwise the user-notes endpoint is used with snsUserId sent as userId. For
        // example, "" or null selects user notes, while a single space counts as non-empty and
        // selects the tag endpoint.
        if (typeCode != null && !typeCode.equals("")) {
            urlStr += "module=notesService&method=getMcNotesByTagTypeCode";
            rp.put("typeCode", typeCode);
        } else {
            urlStr += "module=notesService&method=getUserHealthMcNotes";
            rp.put("userId", snsUserId);
        }

        // The paging values are added after the branch, so both endpoints receive the same
        // startRow and rows.
        rp.put("startRow", startRow);
        rp.put("rows", rows);

        HttpRequest httpRequest = new HttpRequest(responseCallback);

        httpRequest.send(urlStr, rp.buildRequest());
    }


    // 查询用户团队聊天组id
    public static void getUserTeamImGroupId(ResponseCallback responseCallback, String teamId,
                                            String userId) {
        // Both ids are sent, so the group id looked up depends on both the team and the user.
        String urlStr = ApiConfig.baseUrl + "module=userService&method=getUserTeamImGroupId";
        RequestParams rp = new RequestParams();
        rp.put("userId", userId);
        rp.put("teamId", teamId);
        HttpRequest httpRequest = new HttpRequest(responseCallback);
        httpRequest.send(urlStr, rp.buildRequest());
    }

    // 完成用户复查
    public static void completedUserReview(ResponseCallback responseCallback, String userId,
                                           String reviewDate) {
        String urlStr = ApiConfig.baseUrl + "module=appPatients&method=completedUserReview";
        RequestParams rp = new RequestParams();
        rp.put("userId", userId);
        // reviewDate is sent exactly as the caller formats it; unlike addUserExercise, no date is
        // computed or formatted here.
        rp.put("reviewDate", reviewDate);
        HttpRequest httpRequest = new HttpRequest(responseCallback);
        httpRequest.send(urlStr, rp.buildRequest());
    }

}
