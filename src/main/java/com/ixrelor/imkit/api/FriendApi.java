/*
 * Builds and sends the friend-relation requests of the IM kit. These cover creating, renaming,
 * deleting and listing friend groups, listing friends and pending requests, inviting, handling,
 * adding, moving, re-remarking and deleting friends, and three kinds of search. One eagerly
 * created instance holds the MTServerTalker obtained at construction. Each request method fills a
 * new MTHttpParameters with the app name, token and user id read from IMUtil, adds its own fields,
 * and passes it to executeHttpMethod with a TaskId constant and a URL fixed at class
 * initialization. No request method returns a value or keeps state between calls; results reach
 * the caller only through the OnResponseListener it supplies.
 */
package com.ixrelor.imkit.api;

import com.ixrelor.imkit.network.MTHttpParameters;
import com.ixrelor.imkit.network.MTServerTalker;
import com.ixrelor.imkit.network.OnResponseListener;
import com.ixrelor.imkit.util.IMUtil;

import java.io.Serializable;

public class FriendApi {

    /**
     * Request identifiers handed to executeHttpMethod together with the listener. There are
     * sixteen distinct values, one for each request method below, and each method passes exactly
     * one of them.
     */
    public static final class TaskId implements Serializable {
        public static final String TASKID_CREATE_FRIEND_GROUP = "task_create_friend_group";
        public static final String TASKID_CHANGE_FRIEND_GROUP = "task_change_friend_group";
        public static final String TASKID_DELETE_FRIEND_GROUP = "task_delete_friend_group";
        public static final String TASKID_GET_FRIEND_GROUP = "task_get_friend_group";
        public static final String TASKID_GET_FRIEND_LIST = "task_get_friend";
        public static final String TASKID_LOAD_FRIEND_LIST = "task_load_friend_list";
        public static final String TASKID_INVITE_FRIEND = "task_invite_friend";
        public static final String TASKID_DEAL_FRIEND_REQUEST = "task_deal_friend_request";
        public static final String TASKID_DELETE_FRIEND = "task_delete_friend";
        public static final String TASKID_GET_FRIEND_VERIFY_LIST = "task_get_friend_verify_list";
        public static final String TASKID_ADD_FRIEND = "task_add_friend";
        public static final String TASKID_MOVE_FRIEND_GROUP = "task_move_friend_group";
        public static final String TASKID_CHANGE_FRIEND_REMARK = "task_change_friend_remark";
        public static final String TASKID_SEARCH_FRIEND_LIST = "task_search_friend_lsit";
        public static final String TASKID_SEARCH_FFRIEND_ACCURATE = "task_search_friend_accurate";
        public static final String TASKID_SEARCH_FRIEND_VAGUE = "task_search_friend_vague";
    }


    /**
     * Set once by the private constructor and reused by every request this instance sends.
     */
    protected MTServerTalker mServerTalker;
    /**
     * Evaluated once, when the class is initialized, so every URL below is fixed to the IM HTTP
     * address IMUtil reports at that moment. A later change to that address does not reach these
     * URLs.
     */
    private static final String IP = IMUtil.getInstance().getIMHTTPIP() + "/launchr";
    private static final String URL_CREATE_FRIEND_GROUP = IP + "/api/createRelationGroup";
    private static final String URL_CHANGE_FRIEND_GROUP = IP + "/api/modifyRelationGroup";
    private static final String URL_DELETE_FRIEND_GROUP = IP + "/api/deleteRelationGroup";
    private static final String URL_GET_FRIEND_GROUP = IP + "/api/relationGroupList";
    private static final String URL_GET_FRIEND_LIST = IP + "/api/relationGroupInfoList";
    private static final String URL_GET_ADD_FRIEND_LIST = IP + "/api/loadRelationGroupInfo";
    private static final String URL_INVITE_FRIEND = IP + "/api/addRelationValidate";
    private static final String URL_DEAL_FRIEND_REQUEST = IP + "/api/disposeRelationValidate";
    private static final String URL_DELETE_FRIEND = IP + "/api/deleteRelation";
    private static final String URL_GET_FRIEND_VERIFY_LIST = IP + "/api/relationValidateList";
    private static final String URL_ADD_FRIEND = IP + "/api/addRelation";
    private static final String URL_MOVE_FRIEND_GROUP = IP + "/api/transferRelation";
    private static final String URL_CHANGE_FRIEND_REMARK = IP + "/api/remarkRelation";
    private static final String URL_SEARCH_FRIEND_LIST = IP + "/api/searchUserName";
    private static final String URL_SEARCH_FFRIEND_ACCURATE = IP + "/api/searchRelationUser";
    private static final String URL_SEARCH_FRIEND_VAGUE = IP + "/api/searchRelation";

    /**
     * Created during class initialization. The constructor is private, so this field and
     * getInstance are the only ways to reach a FriendApi.
     */
    public static FriendApi instance = new FriendApi();

    private FriendApi() {
        mServerTalker = MTServerTalker.getInstance();
    }

    public static FriendApi getInstance() {
        return instance;
    }

    /**
     * 创建好友分组
     * <p/>
     * relationGroupName 好友分组名称
     */
    public void createFriendGroup(OnResponseListener l, String groupName) {
        // Every request starts with the same three identity fields. They are read from IMUtil on
        // each call rather than cached here, so a changed token or user id is used from the next
        // request on.
        MTHttpParameters params = new MTHttpParameters();
        params.setParameter("appName", IMUtil.getInstance().getAppName());
        params.setParameter("userToken", IMUtil.getInstance().getToken());
        params.setParameter("userName", IMUtil.getInstance().getUid());
        params.setParameter("relationGroupName", groupName);
        // Every request in this class is sent as POST with false as the last argument; only the
        // listener, task id, URL and parameters differ between methods.
        mServerTalker.executeHttpMethod(l, TaskId.TASKID_CREATE_FRIEND_GROUP, URL_CREATE_FRIEND_GROUP, "POST", params, false);
    }

    /**
     * 修改好友分组名称
     */
    public void changeFriendGroup(OnResponseListener l, String groupName, long groupId) {
        MTHttpParameters params = new MTHttpParameters();
        params.setParameter("appName", IMUtil.getInstance().getAppName());
        params.setParameter("userToken", IMUtil.getInstance().getToken());
        params.setParameter("userName", IMUtil.getInstance().getUid());
        params.setParameter("relationGroupName", groupName);
        // Ids go through setLongParameter while names use setParameter. A rename needs both the
        // new name and the id of the group to change.
        params.setLongParameter("relationGroupId", groupId);
        mServerTalker.executeHttpMethod(l, TaskId.TASKID_CHANGE_FRIEND_GROUP, URL_CHANGE_FRIEND_GROUP, "POST", params, false);
    }

    /**
     * 删除好友分组
     */
    public void deleteFriendGroup(OnResponseListener l, long groupId) {
        MTHttpParameters params = new MTHttpParameters();
        params.setParameter("appName", IMUtil.getInstance().getAppName());
        params.setParameter("userToken", IMUtil.getInstance().getToken());
        params.setParameter("userName", IMUtil.getInstance().getUid());
        // Only the group id is sent; no name is needed to delete a group.
        params.setLongParameter("relationGroupId", groupId);
        mServerTalker.executeHttpMethod(l, TaskId.TASKID_DELETE_FRIEND_GROUP, URL_DELETE_FRIEND_GROUP, "POST", params, false);
    }

    /**
     * 获取好友分组列表
     */
    public void getFriendGroup(OnResponseListener l) {
        MTHttpParameters params = new MTHttpParameters();
        params.setParameter("appName", IMUtil.getInstance().getAppName());
        params.setParameter("userToken", IMUtil.getInstance().getToken());
        params.setParameter("userName", IMUtil.getInstance().getUid());
        mServerTalker.executeHttpMethod(l, TaskId.TASKID_GET_FRIEND_GROUP, URL_GET_FRIEND_GROUP, "POST", params, false);
    }

    /**
     * 获取好友列表
     */
    public void getFriendList(OnResponseListener l) {
        MTHttpParameters params = new MTHttpParameters();
        params.setParameter("appName", IMUtil.getInstance().getAppName());
        params.setParameter("userToken", IMUtil.getInstance().getToken());
        params.setParameter("userName", IMUtil.getInstance().getUid());
        // Takes no extra fields, so the friend list is scoped only by the identity fields above.
        mServerTalker.executeHttpMethod(l, TaskId.TASKID_GET_FRIEND_LIST, URL_GET_FRIEND_LIST, "POST", params, false);
    }

    /**
     * 获取添加好友列表请求
     */
    public void LoadFriendList(OnResponseListener l, Long msgId) {
        MTHttpParameters params = new MTHttpParameters();
        params.setParameter("appName", IMUtil.getInstance().getAppName());
        params.setParameter("userToken", IMUtil.getInstance().getToken());
        params.setParameter("userName", IMUtil.getInstance().getUid());
        // A null msgId is replaced by 0, so LoadFriendList(l, null) posts msgId=0 while
        // LoadFriendList(l, 42L) posts msgId=42. Both branches use the plain setParameter, and the
        // fallback is the int literal 0, so it is boxed as an Integer rather than a Long.
        if (msgId != null) {
            params.setParameter("msgId", msgId);
        } else {
            params.setParameter("msgId", 0);
        }
        // The task id is TASKID_LOAD_FRIEND_LIST and the URL is URL_GET_ADD_FRIEND_LIST, the
        // loadRelationGroupInfo endpoint. URL_GET_FRIEND_LIST is used by getFriendList instead.
        mServerTalker.executeHttpMethod(l, TaskId.TASKID_LOAD_FRIEND_LIST, URL_GET_ADD_FRIEND_LIST, "POST", params, false);
    }

    /**
     * 发起好友邀请
     */
    public void inviteFriend(OnResponseListener l, String from, String fromAvatar, String to,
                             String remark, String content, long groupId) {
        MTHttpParameters params = new MTHttpParameters();
        params.setParameter("appName", IMUtil.getInstance().getAppName());
        params.setParameter("userToken", IMUtil.getInstance().getToken());
        params.setParameter("userName", IMUtil.getInstance().getUid());
        // The sender name and avatar come from the caller rather than from IMUtil, so they travel
        // alongside, and independently of, the userName identity field.
        params.setParameter("from", from);
        params.setParameter("fromAvatar", fromAvatar);
        params.setParameter("to", to);
        params.setParameter("remark", remark);
        params.setParameter("content", content);
        params.setLongParameter("relationGroupId", groupId);
        mServerTalker.executeHttpMethod(l, TaskId.TASKID_INVITE_FRIEND, URL_INVITE_FRIEND, "POST", params, false);
    }

    /**
     * 处理好友请求
     */
    public void dealFriendRequest(OnResponseListener l, String from, String fromAvatar, String to,
                                  String remark, String content, int validateState, long groupId) {
        MTHttpParameters params = new MTHttpParameters();
        params.setParameter("appName", IMUtil.getInstance().getAppName());
        params.setParameter("userToken", IMUtil.getInstance().getToken());
        params.setParameter("userName", IMUtil.getInstance().getUid());
        params.setParameter("from", from);
        params.setParameter("fromAvatar", fromAvatar);
        params.setParameter("to", to);
        params.setParameter("remark", remark);
        params.setParameter("content", content);
        // The caller's validateState is forwarded unchanged as an int, with no range check here.
        // The other fields mirror inviteFriend, so a reply carries the same from, to, remark and
        // content set.
        params.setIntParameter("validateState", validateState);
        params.setLongParameter("relationGroupId", groupId);
        mServerTalker.executeHttpMethod(l, TaskId.TASKID_DEAL_FRIEND_REQUEST, URL_DEAL_FRIEND_REQUEST, "POST", params, false);
    }

    /**
     * 删除好友
     */
    public void deleteFriend(OnResponseListener l, String to) {
        MTHttpParameters params = new MTHttpParameters();
        params.setParameter("appName", IMUtil.getInstance().getAppName());
        params.setParameter("userToken", IMUtil.getInstance().getToken());
        params.setParameter("userName", IMUtil.getInstance().getUid());
        // Only the other user's name identifies the relation to remove; no group id or remark is
        // sent.
        params.setParameter("to", to);
        mServerTalker.executeHttpMethod(l, TaskId.TASKID_DELETE_FRIEND, URL_DELETE_FRIEND, "POST", params, false);
    }

    /**
     * 获取好友认证列表
     */
    public void getFriendVerifyList(OnResponseListener l, long limit, long endTimestamp) {
        MTHttpParameters params = new MTHttpParameters();
        params.setParameter("appName", IMUtil.getInstance().getAppName());
        params.setParameter("userToken", IMUtil.getInstance().getToken());
        params.setParameter("userName", IMUtil.getInstance().getUid());
        // Both paging values go out as longs exactly as given; zero or negative values are neither
        // replaced nor rejected here.
        params.setLongParameter("limit", limit);
        params.setLongParameter("endTimestamp", endTimestamp);
        mServerTalker.executeHttpMethod(l, TaskId.TASKID_GET_FRIEND_VERIFY_LIST, URL_GET_FRIEND_VERIFY_LIST, "POST", params, false);
    }

    /**
     * 添加好友
     *
     * @param to      用户名
     * @param remark  备注
     * @param groupId 好友分组id
     */
    public void addFriend(OnResponseListener l, String to, String remark, long groupId) {
        MTHttpParameters params = new MTHttpParameters();
        params.setParameter("appName", IMUtil.getInstance().getAppName());
        params.setParameter("userToken", IMUtil.getInstance().getToken());
        params.setParameter("userName", IMUtil.getInstance().getUid());
        params.setParameter("to", to);
        params.setParameter("remark", remark);
        // Unlike inviteFriend, only the target, remark and group id are sent, with no from,
        // fromAvatar or content fields.
        params.setLongParameter("relationGroupId", groupId);
        mServerTalker.executeHttpMethod(l, TaskId.TASKID_ADD_FRIEND, URL_ADD_FRIEND, "POST", params, false);
    }

    /**
     * 移动好友到其他分组
     *
     * @param relationName  好友用户名
     * @param groupId       好友分组id
     */
    public void moveFriendGroup(OnResponseListener l, String relationName, long groupId) {
        MTHttpParameters params = new MTHttpParameters();
        params.setParameter("appName", IMUtil.getInstance().getAppName());
        params.setParameter("userToken", IMUtil.getInstance().getToken());
        params.setParameter("userName", IMUtil.getInstance().getUid());
        // The friend is named by relationName here, whereas addFriend and deleteFriend send the
        // same kind of name under to.
        params.setParameter("relationName", relationName);
        params.setLongParameter("relationGroupId", groupId);
        mServerTalker.executeHttpMethod(l, TaskId.TASKID_MOVE_FRIEND_GROUP, URL_MOVE_FRIEND_GROUP,
                "POST", params, false);
    }

    /**
     * 修改好友备注
     */
    public void changeFriendRemark(OnResponseListener l, String relationName, String remark) {
        MTHttpParameters params = new MTHttpParameters();
        params.setParameter("appName", IMUtil.getInstance().getAppName());
        params.setParameter("userToken", IMUtil.getInstance().getToken());
        params.setParameter("userName", IMUtil.getInstance().getUid());
        // The remark is sent as given; a null or empty remark is not filtered before the request.
        params.setParameter("relationName", relationName);
        params.setParameter("remark", remark);
        mServerTalker.executeHttpMethod(l, TaskId.TASKID_CHANGE_FRIEND_REMARK, URL_CHANGE_FRIEND_REMARK, "POST", params, false);
    }

    /**
     * 查询好友
     */
    public void searchFriendList(OnResponseListener l, String relationUserName) {
        MTHttpParameters params = new MTHttpParameters();
        params.setParameter("appName", IMUtil.getInstance().getAppName());
        params.setParameter("userToken", IMUtil.getInstance().getToken());
        params.setParameter("userName", IMUtil.getInstance().getUid());
        // The search key goes in relationUserName and is posted to the searchUserName endpoint,
        // without any paging fields.
        params.setParameter("relationUserName", relationUserName);

        mServerTalker.executeHttpMethod(l, TaskId.TASKID_SEARCH_FRIEND_LIST, URL_SEARCH_FRIEND_LIST,
                "POST", params, false);
    }

    /**
     * 精确查询好友
     */
    public void searchFriendAccurate(OnResponseListener l, String relationValue) {
        MTHttpParameters params = new MTHttpParameters();
        params.setParameter("appName", IMUtil.getInstance().getAppName());
        params.setParameter("userToken", IMUtil.getInstance().getToken());
        params.setParameter("userName", IMUtil.getInstance().getUid());
        // Accurate and vague search share the relationValue key. The accurate form sends nothing
        // else, while searchFriendVague adds three paging fields.
        params.setParameter("relationValue", relationValue);
        mServerTalker.executeHttpMethod(l, TaskId.TASKID_SEARCH_FFRIEND_ACCURATE, URL_SEARCH_FFRIEND_ACCURATE,
                "POST", params, false);
    }

    /**
     * 模糊查询好友
     */
    public void searchFriendVague(OnResponseListener l, String relationValue, long limit, long endwithRelationId,
                                  long endTimestamp) {
        MTHttpParameters params = new MTHttpParameters();
        params.setParameter("appName", IMUtil.getInstance().getAppName());
        params.setParameter("userToken", IMUtil.getInstance().getToken());
        params.setParameter("userName", IMUtil.getInstance().getUid());
        params.setParameter("relationValue", relationValue);
        // Paging sends limit, endwithRelationId and endTimestamp, which are passed through without checks.
        params.setLongParameter("limit", limit);
        params.setLongParameter("endwithRelationId", endwithRelationId);
        params.setLongParameter("endTimestamp", endTimestamp);
        mServerTalker.executeHttpMethod(l, TaskId.TASKID_SEARCH_FRIEND_VAGUE, URL_SEARCH_FRIEND_VAGUE,
                "POST", params, false);
    }
}
