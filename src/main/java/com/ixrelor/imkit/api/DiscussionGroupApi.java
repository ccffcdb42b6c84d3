/*
 * Sends discussion-group requests to the IM HTTP server: create, fetch info, add or delete
 * members, rename, list groups and set a group's notification mode. Each method builds
 * MTHttpParameters holding appName, userToken and userName from IMUtil plus its own fields. It
 * then hands them to the shared MTServerTalker as a POST to an endpoint under the "/launchr" base.
 * The TaskId string passed with each call lets one OnResponseListener tell which request a
 * response belongs to.
 */
package com.ixrelor.imkit.api;

import com.ixrelor.imkit.network.MTHttpParameters;
import com.ixrelor.imkit.network.MTServerTalker;
import com.ixrelor.imkit.network.OnResponseListener;
import com.ixrelor.imkit.util.IMUtil;

import java.io.Serializable;
import java.util.List;

public class DiscussionGroupApi {
    /**
     * The single instance is created eagerly at class load. The constructor is protected rather
     * than private, so subclasses can still be made.
     */
    private static DiscussionGroupApi instance = new DiscussionGroupApi();
    protected MTServerTalker mServerTalker;

    /**
     * The base address is read from IMUtil once, during class initialization. Every URL below is a
     * static final built from it, so a later change to the HTTP address does not reach these
     * endpoints.
     */
    private static final String IP = IMUtil.getInstance().getIMHTTPIP() + "/launchr";

    private static final String URL_CREATEGROUP = IP + "/api/creategroup";
    private static final String URL_GET_GROUP_INFO = IP + "/api/session";
    private static final String URL_DELETE_GROUP_USER = IP + "/api/deletegroupuser";
    private static final String URL_ADD_GROUP_USER = IP + "/api/addgroupuser";
    private static final String URL_UPDATE_GROUP_NAME = IP + "/api/updategroupname";
    private static final String URL_GET_GROUP_LIST = IP + "/api/grouplist";
    private static final String URL_SET_MESSAGE_NOTIFY = IP + "/api/messageTroubleFree";

    /**
     * These strings are the task ids passed to executeHttpMethod. A listener compares them to
     * route responses, so changing a value changes what listeners must match.
     */
    public static final class TaskId implements Serializable {
        public static final String TASK_URL_CREATEGROUP = "task_url_creategroup";
        public static final String TASK_URL_GET_GROUP_INFO = "task_url_get_group_info";
        public static final String TASK_URL_DELETE_GROUP_USER = "task_url_delete_group_user";
        public static final String TASK_URL_ADD_GROUP_USER = "task_url_add_group_user";
        public static final String TASK_URL_UPDATE_GROUP_NAME = "task_url_update_group_name";
        public static final String TASK_URL_GET_GROUP_LIST = "task_url_get_discussion_list";
        public static final String TASK_URL_SET_MESSAGE_NOTIFY = "task_url_set_message_notify";
    }

    protected DiscussionGroupApi() {
        // Every request goes through this shared talker; this class keeps no per-request state of
        // its own.
        mServerTalker = MTServerTalker.getInstance();
    }

    public static DiscussionGroupApi getInstance() {
        return instance;
    }

    /**
     * 功能描述：群创建
     * @param groupUsers 群成员列表
     */
    public void creatGroup(OnResponseListener listener, List<String> groupUsers, String tag){
        // This overload differs from the two-argument one only in adding "tag" and calling
        // params.toJson() before sending.
        MTHttpParameters params = new MTHttpParameters();
        params.setParameter("appName", IMUtil.getInstance().getAppName());
        params.setParameter("userToken", IMUtil.getInstance().getToken());
        params.setParameter("userName", IMUtil.getInstance().getUid());
        params.setParameter("groupUsers", groupUsers);
        params.setParameter("tag", tag);
        params.toJson();
        mServerTalker.executeHttpMethod(listener, TaskId.TASK_URL_CREATEGROUP, URL_CREATEGROUP, "POST", params, false);
    }

    /**
     * 功能描述：群创建
     * @param groupUsers 群成员列表
     */
    public void creatGroup(OnResponseListener listener, List<String> groupUsers){
        // This variant sends no "tag" field; otherwise it posts the same fields to the same
        // endpoint and task id.
        MTHttpParameters params = new MTHttpParameters();
        params.setParameter("appName", IMUtil.getInstance().getAppName());
        params.setParameter("userToken", IMUtil.getInstance().getToken());
        params.setParameter("userName", IMUtil.getInstance().getUid());
        params.setParameter("groupUsers", groupUsers);
        mServerTalker.executeHttpMethod(listener, TaskId.TASK_URL_CREATEGROUP, URL_CREATEGROUP, "POST", params, false);
    }

    /**
     * 功能描述：群删人
     * @param sessionName 群名
     * @param toUserName 被删人名
     */
    public void delGroupUser(OnResponseListener listener, String sessionName, String toUserName){
        // Removes the single member named by toUserName from the group identified by sessionName.
        MTHttpParameters params = new MTHttpParameters();
        params.setParameter("appName", IMUtil.getInstance().getAppName());
        params.setParameter("userToken", IMUtil.getInstance().getToken());
        params.setParameter("userName", IMUtil.getInstance().getUid());
        params.setParameter("sessionName", sessionName);
        params.setParameter("toUserName", toUserName);
        mServerTalker.executeHttpMethod(listener, TaskId.TASK_URL_DELETE_GROUP_USER, URL_DELETE_GROUP_USER, "POST", params, false);
    }

    /**
     * 功能描述：获取群信息
     * @param sessionName 群名
     */
    public void getGroupInfo(OnResponseListener listener, String sessionName){
        // Group info is fetched from the "/api/session" endpoint, keyed by sessionName.
        MTHttpParameters params = new MTHttpParameters();
        params.setParameter("appName", IMUtil.getInstance().getAppName());
        params.setParameter("userToken", IMUtil.getInstance().getToken());
        params.setParameter("userName", IMUtil.getInstance().getUid());
        params.setParameter("sessionName", sessionName);
        mServerTalker.executeHttpMethod(listener, TaskId.TASK_URL_GET_GROUP_INFO, URL_GET_GROUP_INFO, "POST", params, false);
    }

    /**
     * 功能描述：添加群成员
     * @param sessionName 群名
     * @param groupUsers 群成员列表
     */
    public void addGroupUser(OnResponseListener listener, String sessionName, List<String> groupUsers){
        // The whole list of users is sent in one request under "groupUsers", the same key that
        // creation uses.
        MTHttpParameters params = new MTHttpParameters();
        params.setParameter("appName", IMUtil.getInstance().getAppName());
        params.setParameter("userToken", IMUtil.getInstance().getToken());
        params.setParameter("userName", IMUtil.getInstance().getUid());
        params.setParameter("sessionName", sessionName);
        params.setParameter("groupUsers", groupUsers);
        mServerTalker.executeHttpMethod(listener, TaskId.TASK_URL_ADD_GROUP_USER, URL_ADD_GROUP_USER, "POST", params, false);
    }

    /**
     * 功能描述：更改群名称
     * @param sessionName 群名
     * @param groupName 更改名称
     */
    public void updateGroupName(OnResponseListener listener, String sessionName, String groupName){
        // sessionName identifies the group, and groupName carries the new display name.
        MTHttpParameters params = new MTHttpParameters();
        params.setParameter("appName", IMUtil.getInstance().getAppName());
        params.setParameter("userToken", IMUtil.getInstance().getToken());
        params.setParameter("userName", IMUtil.getInstance().getUid());
        params.setParameter("sessionName", sessionName);
        params.setParameter("groupName", groupName);
        mServerTalker.executeHttpMethod(listener, TaskId.TASK_URL_UPDATE_GROUP_NAME, URL_UPDATE_GROUP_NAME, "POST", params, false);
    }

    /**
     * 功能描述：获取群列表
     */
    public void getGroupList(OnResponseListener listener){
        // Needs only the three identity fields; the server works out the list from userName and
        // userToken.
        MTHttpParameters params = new MTHttpParameters();
        params.setParameter("appName", IMUtil.getInstance().getAppName());
        params.setParameter("userToken", IMUtil.getInstance().getToken());
        params.setParameter("userName", IMUtil.getInstance().getUid());
        mServerTalker.executeHttpMethod(listener, TaskId.TASK_URL_GET_GROUP_LIST, URL_GET_GROUP_LIST, "POST", params, false);
    }

    /**
     * 功能描述：设置是否提示
     * @param mode 接收模式
     */
    public void setMessageNotify(OnResponseListener listener, String sessionName, int mode){
        // The mode is sent as an integer under "receiveMode"; this class defines no set of allowed
        // values.
        MTHttpParameters params = new MTHttpParameters();
        params.setParameter("appName", IMUtil.getInstance().getAppName());
        params.setParameter("userToken", IMUtil.getInstance().getToken());
        params.setParameter("userName", IMUtil.getInstance().getUid());
        params.setParameter("sessionName", sessionName);
        params.setParameter("receiveMode", mode);
        mServerTalker.executeHttpMethod(listener, TaskId.TASK_URL_SET_MESSAGE_NOTIFY, URL_SET_MESSAGE_NOTIFY, "POST", params, false);
    }
}
