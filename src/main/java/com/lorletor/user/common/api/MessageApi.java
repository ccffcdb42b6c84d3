/*
 * Static wrappers for the user, patient-message, ward-round and survey endpoints. Each method
 * builds its URL by appending a module/method query to ApiConfig.BASE_URL, fills a fresh
 * RequestParams, and sends it through a new HttpRequest bound to the caller's ResponseCallback, so
 * any result reaches the caller only through that callback. The methods share no state;
 * getMsgByPage is the only one that reads the logged-in user itself, while the others take ids
 * from the caller.
 */
package com.lorletor.user.common.api;

import com.alibaba.fastjson.JSON;
import com.lorletor.core.common.http.HttpRequest;
import com.lorletor.core.common.http.ResponseCallback;
import com.lorletor.user.common.util.RequestParams;
import com.lorletor.user.common.util.ApiConfig;
import com.lorletor.user.common.util.UserInfoManager;
import com.lorletor.user.model.UserInfo;
import com.lorletor.user.stationletter.model.LetterMsgStatus;

import java.util.List;

import org.json.JSONArray;

public class MessageApi {

    /**
     * 分页获取消息
     */
    public static void getMsgByPage(ResponseCallback callback, String[]
            msgTypeCode, int start, int rows){

        String url = ApiConfig.BASE_URL+ "module=userService&method=getMsgByPage";
        // The user id comes from UserInfoManager rather than from a parameter, so the page fetched
        // is always for the current login.
        UserInfo userInfo = UserInfoManager.getUserInfo();

        RequestParams params = new RequestParams();
        // With no logged-in user, or a UserInfo without a user, an empty userId is still sent
        // rather than skipping the request.
        if (userInfo != null && userInfo.user != null) {
            params.put("userId", "" + userInfo.user.userId);
        } else {
            params.put("userId", "");
        }
        // A null msgTypeCode array yields an empty JSON array, so the msgTypeCode parameter is
        // always present.
        JSONArray array = new JSONArray();
        if (msgTypeCode != null) {
            for (String typeCode : msgTypeCode) {
                array.put(typeCode);
            }
        }
        // Only the start row is clamped: start -5 with rows 20 sends startRow 0 and rows 20, while
        // rows is passed on unchecked.
        if (start < 0) {
            start = 0;
        }
        params.put("msgTypeCode", array);
        params.put("startRow", start);
        params.put("rows", rows);

        HttpRequest request = new HttpRequest(callback);
        request.post(url, params.buildRequest());
    }

    /**
     * 设置消息已读
     */
    public static void setMsgRead(ResponseCallback callback, String msgId){

        String url = ApiConfig.BASE_URL + "module=userService&method=setMsgRead";
        RequestParams params = new RequestParams();
        params.put("msgId", msgId);
        HttpRequest request = new HttpRequest(callback);
        // Unlike the other calls here, this one goes through request with HttpRequest.DEFAULT_MODE
        // instead of post.
        request.request(url, params.buildRequest(), HttpRequest.DEFAULT_MODE);
    }


    /**
     * 获取有未读消息的类型
     */
    public static void getUnReadPatientMsgType(ResponseCallback callback, String data){
        String url = ApiConfig.BASE_URL + "module=patientMsgService&method=getUnReadPatientMsgType";
        RequestParams params = new RequestParams();
        // The caller's data string is sent as userId.
        params.put("userId", data);
        HttpRequest request = new HttpRequest(callback);
        request.post(url, params.buildRequest());
    }

    public static void getPatientMsg(ResponseCallback callback,String userId,String typeCode,int limit, long timestamp){

        String url = ApiConfig.BASE_URL + "module=patientMsgService&method=getPatientMsg";
        RequestParams params = new RequestParams();
        params.put("userId", userId);
        params.put("typeCode", typeCode);
        params.put("limit", limit);
        // The caller's timestamp is sent under the key timeStamp, with a capital S, alongside
        // limit as the page size.
        params.put("timeStamp", timestamp);
        HttpRequest request = new HttpRequest(callback);
        request.post(url, params.buildRequest());
    }

    public static void updatePatientMsgStatus(ResponseCallback callback,int userId, List<LetterMsgStatus> data){
        String url = ApiConfig.BASE_URL + "module=patientMsgService&method=updatePatientMsgStatus";
        RequestParams params = new RequestParams();
        params.put("userId", userId);
        // The list is serialized with fastjson into one JSON string parameter, not put as a
        // JSONArray as getMsgByPage does.
        params.put("patientMsgStatusList", JSON.toJSONString(data));

        HttpRequest request = new HttpRequest(callback);
        request.post(url, params.buildRequest());
    }

    public static void getWardsRound(ResponseCallback callback,String userId, String recordId) {
        String url = ApiConfig.BASE_URL + "module=patientRoundsService&method=getWardsRound";
        RequestParams params = new RequestParams();
        params.put("userId", userId);
        params.put("recordId", recordId);

        HttpRequest request = new HttpRequest(callback);
        request.post(url, params.buildRequest());
    }

    public static void getSurveyResultStatus(ResponseCallback callback, String userId, String recordId) {

        String url = ApiConfig.BASE_URL + "module=surveryService&method=getSurveyResultStatus";
        RequestParams params = new RequestParams();
        params.put("userId", userId);
        params.put("recordId", recordId);

        HttpRequest request = new HttpRequest(callback);
        request.post(url, params.buildRequest());
    }

    public static void getSurveyRecordStatus(ResponseCallback callback, int mRecordId) {
        String url = ApiConfig.BASE_URL + "module=surveryService&method=getSurveyRecordStatus";
        RequestParams params = new RequestParams();
        params.put("recordId", mRecordId);
        HttpRequest request = new HttpRequest(callback);
        request.post(url, params.buildRequest());
    }

    public static void deleteMsg(ResponseCallback callback, String msgId){
        String url = ApiConfig.BASE_URL + "module=userService&method=deleteMsg";
        RequestParams params = new RequestParams();
        params.put("msgId",msgId);

        HttpRequest request = new HttpRequest(callback);
        request.post(url, params.buildRequest());
    }

    public static void deleteMsgsByUser(ResponseCallback callback, int userId){
        // Uses the same deleteMsg method as deleteMsg, but sends only the user id, converted to a
        // string, and no msgId.
        String url = ApiConfig.BASE_URL + "module=userService&method=deleteMsg";
        RequestParams params = new RequestParams();
        params.put("userId", userId + "");

        HttpRequest request = new HttpRequest(callback);
        request.post(url, params.buildRequest());
    }

    public static void getMsgDetail(ResponseCallback callback, String msgId){
        String url = ApiConfig.BASE_URL + "module=userService&method=getMsgDetById";
        RequestParams params = new RequestParams();

        // Appending "" turns a null msgId into the text "null" instead of a null value.
        params.put("msgId", msgId + "");

        HttpRequest request = new HttpRequest(callback);
        request.post(url, params.buildRequest());
    }


}
