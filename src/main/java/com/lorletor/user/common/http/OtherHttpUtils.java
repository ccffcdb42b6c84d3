/*
 * Request builders for ads, relatives, verification status, health reports, appointments,
 * unread-message checks, notes, care messages, follow-up and test plans, surveys and ward-round
 * feedback, plus one parser. Each request method builds its URL from UrlUtils.BASEURL with a
 * module and method query, adds its arguments to a ParamsTool, and posts through a new NetManager.
 * The reply reaches the HttpListener asynchronously, so none of these methods returns data.
 * parseUnReadMsgJson is the one method that returns a value: a boolean read from a wdcount field.
 * The two isHaveUnreadMsg overloads post to the same getMsgByPageCount endpoint and differ only in
 * who supplies the type codes.
 */
package com.lorletor.user.common.http;

import android.text.TextUtils;

import com.lorletor.core.common.http.HttpListener;
import com.lorletor.core.common.http.NetManager;
import com.lorletor.user.common.utils.ParamsTool;
import com.lorletor.user.common.utils.UrlUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**<p> 其他相关的网络接口
 */
public class OtherHttpUtils {


    /**
     * 获取广告信息
     * @param code
     */
    public static void getAdContents(HttpListener listener,String code){
        // The ad code is forwarded unchanged; no check for null or empty.
        String url = UrlUtils.BASEURL + "module=systemService&method=getAdContents";
        NetManager loginManager = new NetManager(listener);
        ParamsTool params = new ParamsTool();
        params.addParams("code", code);
        loginManager.post(url, params.getParamString());
    }

    /**
     * 添加亲友
     * @param listener
     * @param userId          用户ID
     * @param relativeFriendName 亲友名字
     * @param relativeName      关系
     * @param relativeUserLogonAcc 三方账号
     * @param relativeUserLogonPwd  三方密码
     */
    public static void addFriend(HttpListener listener,String userId, String relativeFriendName, String relativeName, String relativeUserLogonAcc, String relativeUserLogonPwd){
        // All five strings, including the relative's account and password, are added as request
        // parameters without any checks.
        String url = UrlUtils.BASEURL + "module=user2Service&method=addUserRelativeFriend";
        NetManager loginManager = new NetManager(listener);
        ParamsTool params = new ParamsTool();
        params.addParams("userId", userId);
        params.addParams("relativeFriendName", relativeFriendName);
        params.addParams("relativeName", relativeName);
        params.addParams("relativeUserLogonAcc", relativeUserLogonAcc);
        params.addParams("relativeUserLogonPwd", relativeUserLogonPwd);
        loginManager.post(url, params.getParamString());
    }


    /**
     * 获取用户实名认证状态
     * @param userId 用户信息
     *
     */
    public static void getUserAuthenticationInfo(HttpListener listener,String userId){
        // The returned verification state reaches the listener only; nothing is cached here.
        String url = UrlUtils.BASEURL + "module=userService&method=getUserAuthenticationInfo";
        NetManager loginManager = new NetManager(listener);
        ParamsTool params = new ParamsTool();
        params.addParams("userId", userId);
        loginManager.post(url, params.getParamString());
    }

    /**
     * 设置报告已读
     * @param healthyReportId 报告Id
     */
    public static void markReportReaded(HttpListener listener, String healthyReportId){
        // Marks one report by healthyReportId.
        String url = UrlUtils.BASEURL + "module=userHealthyReportService&method=markHealthyReportListReaded";
        NetManager loginManager = new NetManager(listener);
        ParamsTool params = new ParamsTool();
        params.addParams("healthyReportId", healthyReportId);
        loginManager.post(url, params.getParamString());
    }

    /**
     * 获取用户检测数据
     * @param userId 用户信息
     */
    public static void getUserTestTarget(HttpListener listener, String userId){
        String url = UrlUtils.BASEURL + "module=healthPlan2Service&method=getUserTestTarget";
        NetManager loginManager = new NetManager(listener);
        ParamsTool params = new ParamsTool();
        params.addParams("userId", userId);
        loginManager.post(url, params.getParamString());
    }

    /**
     * 获取用户报告列表
     * @param userId 用户信息
     * @param startRow 起始行
     * @param rows 每页条数
     */
    public static void getUserReportList(HttpListener listener, String userId, int startRow, int rows) {
        // startRow and rows are added as numbers, not strings, and are not range-checked.
        String url = UrlUtils.BASEURL + "module=userHealthyReportService&method=getUserHasBeenSentHealthyReportList";
        NetManager loginManager = new NetManager(listener);
        ParamsTool params = new ParamsTool();
        params.addParams("userId", userId);
        params.addParams("startRow",startRow);
        params.addParams("rows",rows);
        loginManager.post(url, params.getParamString());
    }

    /**
     * 删除亲友
     * @param userId
     * @param relativeFriendUserId 亲友Id
     */
    public static void deleteRelative(HttpListener listener,String userId,String relativeFriendUserId){
        // Both ids are required by the endpoint's parameter list; neither is checked here.
        String url = UrlUtils.BASEURL + "module=user2Service&method=deleteRelative";
        NetManager loginManager = new NetManager(listener);
        ParamsTool params = new ParamsTool();
        params.addParams("userId", userId);
        params.addParams("relativeFriendUserId", relativeFriendUserId);
        loginManager.post(url, params.getParamString());
    }

    /**
     * 获取亲友列表
     * @param userId
     */
    public static void getUserRelativeFriendList(HttpListener listener,String userId){
        String url = UrlUtils.BASEURL + "module=user2Service&method=getUserRelativeFriendList";
        NetManager loginManager = new NetManager(listener);
        ParamsTool params = new ParamsTool();
        params.addParams("userId", userId);
        loginManager.post(url, params.getParamString());
    }

    /**
     * 获取用户服务中可预约的人员
     */
    public static void getUserServiceHasAppointStaffs(HttpListener listener,String userId){
        // Only userId is sent; the list of staff comes back through the listener.
        String url = UrlUtils.BASEURL + "module=userServicePoService&method=getUserServiceHasAppointStaffs";

        ParamsTool params = new ParamsTool();
        params.addParams("userId", userId);

        NetManager loginManager = new NetManager(listener);
        loginManager.post(url, params.getParamString());
    }

    /**
     * 预约
     * @param userId
     * @param staffId
     * @param desc
     * @param imgUrls
     */
    public static void applyAppoint(HttpListener listener, String staffId, String userId,String desc, JSONArray imgUrls) {
        // staffId comes before userId in the argument list, the reverse of the javadoc order, so
        // callers must pass them in this order.
        String url = UrlUtils.BASEURL + "module=appointService&method=userAppointment";

        ParamsTool params = new ParamsTool();
        params.addParams("userId", userId);
        params.addParams("staffId", staffId);
        params.addParams("desc", desc);

        // When imgUrls is null or has no entries, the imgUrls key is left out of the request
        // entirely rather than sent empty.
        if(null != imgUrls && imgUrls.length() >0)
            params.addParams("imgUrls", imgUrls);

        NetManager loginManager = new NetManager(listener);
        loginManager.post(url, params.getParamString());
    }

    /**
     * 获取服务中的团队
     * @param listener
     * @param userId 用户ID
     */
    public static void getTeamInService(HttpListener listener, String userId){
        String url = UrlUtils.BASEURL + "module=orgTeamService&method=getUserServiceTeamByUserId";
        ParamsTool params = new ParamsTool();
        params.addParams("userId", userId);
        NetManager loginManager = new NetManager(listener);
        loginManager.post(url, params.getParamString());
    }

    /**
     * 检查指定类型的消息是否有未读
     * @param msgTypeCode 消息类型code（一般为user_push_msg）
     */
    public static void isHaveUnreadMsg(HttpListener listener, String userId, JSONArray msgTypeCode){
        // The caller chooses which message types to count; the array is forwarded as given.
        String url = UrlUtils.BASEURL + "module=userService&method=getMsgByPageCount";

        ParamsTool params = new ParamsTool();
        params.addParams("userId", userId);
        params.addParams("msgTypeCode", msgTypeCode);

        NetManager loginManager = new NetManager(listener);
        loginManager.post(url, params.getParamString());
    }

    /**
     * 某个账号角色的用户是否有未读信息(XTXX， user_push_msg，YYGG，YZXX)
     * @param userId 用户ID
     */
    public static void isHaveUnreadMsg(HttpListener listener, String userId){
        String url = UrlUtils.BASEURL + "module=userService&method=getMsgByPageCount";

        // Counts across four fixed type codes. To change which messages count as unread, this list
        // must be edited.
        JSONArray msgType = new JSONArray();
        msgType.put("user_push_msg");
        msgType.put("XTXX");
        msgType.put("YYGG");
        msgType.put("YZXX");

        ParamsTool params = new ParamsTool();
        params.addParams("userId", userId);
        params.addParams("msgTypeCode", msgType);

        NetManager loginManager = new NetManager(listener);
        loginManager.post(url, params.getParamString());
    }

    /**
     * 解析判断是否有未读消息的help方法
     * @param jsonStr
     * @return true：有新消息。false：无新消息
     */
    public static boolean parseUnReadMsgJson(String jsonStr){

        // Stays false for null input. Malformed JSON or a non-numeric wdcount is caught and
        // printed, so it also returns false. For example {"count":"5","wdcount":"2"} returns true,
        // while a wdcount of "0", "" or "abc" returns false.
        boolean isNewMsg = false;
        if(jsonStr != null){
            try {
                JSONObject jsonObject = new JSONObject(jsonStr);
                jsonObject.optString("count");										//所有的消息数
                String wdcount = jsonObject.optString("wdcount");										//未读的消息数


                if(!TextUtils.isEmpty(wdcount) && Integer.parseInt(wdcount) > 0)
                    isNewMsg = true;
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        return isNewMsg;
    }



    /**
     * 上报建议和意见（留言）
     * @param listener
     * @param userId
     * @param msgType
     * @param msg
     */
    public static void submitAdvice(HttpListener listener, String userId, String msgType, String msg) {
        // msgType and msg are forwarded without checks.
        String url = UrlUtils.BASEURL + "module=userService&method=addMsg";
        NetManager loginManager = new NetManager(listener);
        ParamsTool params = new ParamsTool();
        params.addParams("userId", userId);
        params.addParams("msgType", msgType);
        params.addParams("msg", msg);
        loginManager.post(url, params.getParamString());
    }

    /**
     * 根据预约id获取预约详情
     * @param listener
     * @param appointId
     */
    public static void getAppointDetById(HttpListener listener,String appointId){
        // Only appointId is sent.
        String url = UrlUtils.BASEURL + "module=appointService&method=getMcAppointById";
        ParamsTool params = new ParamsTool();
        params.addParams("appointId", appointId);

        NetManager loginManager = new NetManager(listener);
        loginManager.post(url, params.getParamString());
	}

    /**
     * 取消预约
     *
     * @param userId
     * @param appointId
     */
    public static void cancelAppoint(HttpListener listener,String userId, String appointId) {
        // Sends both appointId and userId.
        String url = UrlUtils.BASEURL + "module=appointService&method=userApplyCancelAppoint";
        ParamsTool params = new ParamsTool();
        params.addParams("appointId", appointId);
        params.addParams("userId", userId);

        NetManager loginManager = new NetManager(listener);
        loginManager.post(url, params.getParamString());
    }

    /**
     * 获取预约列表
     * @param userId     用户信息
     * @param status     预约状态
     * @param startRow   预约列表的起始行数
     * @param rows       预约列表的展示个数
     * @param listener   数据返回
     */
    public static void getAppointList(HttpListener listener, String userId, String status, int startRow, int rows) {
        // userId is left out when null or empty, and status only when null. An empty status is
        // still sent, unlike an empty userId.
        String url = UrlUtils.BASEURL + "module=appointService&method=getMcAppoints";
        NetManager loginManager = new NetManager(listener);
        ParamsTool params = new ParamsTool();
        if (!TextUtils.isEmpty(userId))
            params.addParams("userId", userId);
        if (status != null) {
            params.addParams("status", status + "");
        }
        params.addParams("startRow", startRow);
        params.addParams("rows", rows);
        loginManager.post(url, params.getParamString());
    }


    /**
     * 获取 健康便签相关数据
     * @param listener
     * @param userId
     * @param page
     * @param rows
     * @param typeCode 可依据文件夹类型获取文件夹的标签详情,以健康便签的形式展示
     */
    public static void getUserHealthMcNotes(HttpListener listener,String userId,int page,int rows,String typeCode){
        String url;
        ParamsTool params = new ParamsTool();
        // A null or empty typeCode picks the per-user notes endpoint and sends userId. Any other
        // value switches to the tag-type endpoint and sends only typeCode, so userId is dropped.
        if(typeCode == null || typeCode.equals("")){
            url = UrlUtils.BASEURL + "module=notesService&method=getUserHealthMcNotes";
            params.addParams("userId", userId);
        }else{
            url = UrlUtils.BASEURL + "module=notesService&method=getMcNotesByTagTypeCode";
            params.addParams("typeCode", typeCode);
        }
        // The page argument is sent under the startRow key as-is, with no page-to-row conversion.
        params.addParams("startRow", page);
        params.addParams("rows", rows);
        NetManager loginManager = new NetManager(listener);
        loginManager.post(url, params.getParamString());
    }

    /**
     * 获取用户团队群组id
     */
    public static void getUserTeamImGroupId(HttpListener groupListener, String id, String userId) {
        String url = UrlUtils.BASEURL + "module=userService&method=getUserTeamImGroupId";

        ParamsTool params = new ParamsTool();
        params.addParams("userId", userId);
        // The id argument is sent under the teamId key.
        params.addParams("teamId", id);

        NetManager groupManager = new NetManager(groupListener);
        groupManager.post(url, params.getParamString());

    }

    /**
     * 获取未读的关怀信息
     */
    public static void getUnReadUserCare(HttpListener listener,String userId,String code){
        String url = UrlUtils.BASEURL + "module=user2Service&method=getUnReadUserCare";
        ParamsTool params = new ParamsTool();
        params.addParams("userId", userId);
        // The code argument is sent under the careWay key.
        params.addParams("careWay", code);
        NetManager loginManager = new NetManager(listener);
        loginManager.post(url, params.getParamString());
    }

    /**
     * 获取用户的关怀列表
     */
    public static void getSystemUserCare(HttpListener listener,String userId){
        // Only userId is sent.
        String url = UrlUtils.BASEURL + "module=systemService&method=getSystemUserCare";
        ParamsTool params = new ParamsTool();
        params.addParams("userId", userId);

        NetManager loginManager = new NetManager(listener);
        loginManager.post(url, params.getParamString());
    }

    /**
     * 获取随访计划列表
     * @param listener
     * @param userId
     */
    public static void getFlupPlanList(HttpListener listener,String userId){
        // Follow-up plans come from the getSurvey endpoint of commonHealthyPlanService.
        String url = UrlUtils.BASEURL + "module=commonHealthyPlanService&method=getSurveyPlan";
        ParamsTool params = new ParamsTool();
        params.addParams("userId", userId);

        NetManager loginManager = new NetManager(listener);
        loginManager.post(url, params.getParamString());
    }

    /**
     * 检测计划列表
     * @param listener
     * @param userId
     */
    public static void getMonitorPlanList(HttpListener listener, String userId) {
        // Same module as getFlupPlanList but the getUserTest method.
        String url = UrlUtils.BASEURL + "module=commonHealthyPlanService&method=getUserTest";
        ParamsTool params = new ParamsTool();
        params.addParams("userId", userId);

        NetManager loginManager = new NetManager(listener);
        loginManager.post(url, params.getParamString());
    }

    /**
     * 设置关怀为已读
     * @param careId
     */
    public static void markCareReaded(String careId) {
        String url = UrlUtils.BASEURL + "module=user2Service&method=markCareReaded";
        ParamsTool params = new ParamsTool();
        params.addParams("careId", careId);

        // Built with no listener, so the result of this request cannot be observed by the caller.
        NetManager loginManager = new NetManager();
        loginManager.post(url, params.getParamString());
    }

    /**
     * 获取调查记录详细信息
     * @param listener
     * @param recordId  记录id
     */
    public static void getSurveyRecordInfo(HttpListener listener, String recordId){
        String url = UrlUtils.BASEURL + "module=surveryService&method=getSurveyRecordInfo";
        ParamsTool params = new ParamsTool();
        // A null recordId leaves the recordId key out of the request.
        if(recordId != null)
            params.addParams("recordId", recordId);
        NetManager loginManager = new NetManager(listener);
        loginManager.post(url, params.getParamString());
    }

    /**
     * 查房回复
     * @param listener
     * @param userId            用户id
     * @param recordId          查房记录id
     * @param replyStatus       回复状态
     * @param feedBackType      反馈类型
     * @param orgGroupCode      归属医疗机构code
     */
    public static void feedBackRoundInfo(HttpListener listener, int userId, int recordId, int replyStatus,int feedBackType,String orgGroupCode){
        String url = UrlUtils.BASEURL + "module=patientRoundsService&method=feedBackPatientRounds";
        ParamsTool params = new ParamsTool();
        // The four int ids and codes are added as numbers; only orgGroupCode is a string.
        params.addParams("userId", userId);
        params.addParams("recordId", recordId);
        params.addParams("replyStatus", replyStatus);
        params.addParams("feedBackType", feedBackType);
        params.addParams("orgGroupCode", orgGroupCode);

        NetManager loginManager = new NetManager(listener);
        loginManager.post(url, params.getParamString());
    }
}
