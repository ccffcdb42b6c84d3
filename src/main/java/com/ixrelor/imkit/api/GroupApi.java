/*
 * Sends group-chat management requests: creating a group, renaming it, adding and removing
 * members, listing the user's groups and fetching one group's members. One eagerly created
 * instance keeps the MTServerTalker obtained at construction. Each call builds a fresh
 * MTHttpParameters with the app name, token and user id from IMUtil plus its own fields. It then
 * sends them as POST, with false as the last argument, a TaskId constant and a URL fixed when the
 * class initializes. Existing groups are addressed by sessionName; results arrive only through the
 * supplied OnResponseListener.
 */
package com.ixrelor.imkit.api;

import com.ixrelor.imkit.network.MTHttpParameters;
import com.ixrelor.imkit.network.MTServerTalker;
import com.ixrelor.imkit.network.OnResponseListener;
import com.ixrelor.imkit.util.IMUtil;

import java.io.Serializable;
import java.util.List;

public class GroupApi {
	/**
	 * Six distinct request identifiers, one passed by each request method below.
	 */
	public static final class TaskId implements Serializable {
		public static final String TASKID_CREATE_GROUP = "taskid_create_group";
		public static final String TASKID_CHANGE_GROUP_NAME = "taskid_change_group_name";
		public static final String TASKID_ADD_GROUP_MEMBER = "taskid_add_group_member";
		public static final String TASKID_DELETE_GROUP_MEMER = "taskid_delete_group_member";
		public static final String TASKID_GET_GROUP_LIST = "taskid_get_group_list";
		public static final String TASKID_GET_GROUP_MEMBERS = "task_url_get_group_info";
	}

	/**
	 * Assigned once by the private constructor and shared by every request.
	 */
	protected MTServerTalker mServerTalker;

	/**
	 * Computed once at class initialization, so a later change to the IM HTTP address is not
	 * picked up by these URLs.
	 */
	private static final String IP = IMUtil.getInstance()
			.getIMHTTPIP()
			+ "/launchr";
	private static final String URL_CREATE_GROUP = IP + "/api/createSuperGroup";
	private static final String URL_CHANGE_GROUP_NAME = IP + "/api/updateSuperGroup";
	private static final String URL_ADD_GROUP_MEMBER = IP + "/api/addSuperGroupUsers";
	private static final String URL_DELETE_GROUP_MEMBER = IP+ "/api/removeSuperGroupMember";
	private static final String URL_GET_GROUP_LIST = IP+ "/api/superGroupList";
	private static final String URL_GET_GROUP_MEMBERS = IP+ "/api/session";

	/**
	 * Created eagerly during class initialization; with the constructor private, getInstance and
	 * this field are the only ways to reach a GroupApi.
	 */
	public static GroupApi instance = new GroupApi();

	private GroupApi() {
		mServerTalker = MTServerTalker.getInstance();
	}

	public static GroupApi getInstance() {
		return instance;
	}

	/**
	 * 创建群组
	 */
	public void createGroup(OnResponseListener l, List<String> groupUsers, String groupName, int groupMax, String tag) {
		// Creation sends no sessionName, only the member list, name, size limit and tag.
		MTHttpParameters params = new MTHttpParameters();
		params.setParameter("appName", IMUtil.getInstance().getAppName());
		params.setParameter("userToken", IMUtil.getInstance().getToken());
		params.setParameter("userName", IMUtil.getInstance().getUid());
		// The member list is handed over as a List object through setParameter. A null or empty
		// list is not rejected here, and groupMax below is forwarded with no range check.
		params.setParameter("groupUsers", groupUsers);
		params.setParameter("groupName", groupName);
		params.setIntParameter("groupMax", groupMax);
		params.setParameter("tag", tag);
		mServerTalker.executeHttpMethod(l, TaskId.TASKID_CREATE_GROUP,
				URL_CREATE_GROUP, "POST", params, false);
	}

	/**
	 * 修改群组名称
	 */
	public void changeGroupName(OnResponseListener l, String sessionName, String groupName, String avatar) {
		MTHttpParameters params = new MTHttpParameters();
		params.setParameter("appName", IMUtil.getInstance().getAppName());
		params.setParameter("userToken", IMUtil.getInstance().getToken());
		params.setParameter("userName", IMUtil.getInstance().getUid());
		params.setParameter("sessionName", sessionName);
		params.setParameter("groupName", groupName);
		// The avatar is sent in the same request as the new group name.
		params.setParameter("avatar", avatar);
		mServerTalker.executeHttpMethod(l, TaskId.TASKID_CHANGE_GROUP_NAME,
				URL_CHANGE_GROUP_NAME, "POST", params, false);
	}

	/**
	 * 添加群组成员
	 */
	public void addGroupMember(OnResponseListener l, String sessionName, List<String> groupUsers) {
		MTHttpParameters params = new MTHttpParameters();
		params.setParameter("appName", IMUtil.getInstance().getAppName());
		params.setParameter("userToken", IMUtil.getInstance().getToken());
		params.setParameter("userName", IMUtil.getInstance().getUid());
		params.setParameter("sessionName", sessionName);
		// Members are added in one request as a list, keyed to the group by sessionName.
		params.setParameter("groupUsers", groupUsers);
		mServerTalker.executeHttpMethod(l, TaskId.TASKID_ADD_GROUP_MEMBER,
				URL_ADD_GROUP_MEMBER, "POST", params, false);
	}

	/**
	 * 删除群组成员
	 */
	public void deleteGroupMemeber(OnResponseListener l, String sessionName, String toUserName) {
		MTHttpParameters params = new MTHttpParameters();
		params.setParameter("appName", IMUtil.getInstance().getAppName());
		params.setParameter("userToken", IMUtil.getInstance().getToken());
		params.setParameter("userName", IMUtil.getInstance().getUid());
		params.setParameter("sessionName", sessionName);
		// Exactly one member is removed per call, named by toUserName.
		params.setParameter("toUserName", toUserName);
		mServerTalker.executeHttpMethod(l, TaskId.TASKID_DELETE_GROUP_MEMER,
				URL_DELETE_GROUP_MEMBER, "POST", params, false);
	}

	/**
	 * 获取群组列表
	 */
	public void getGroupList(OnResponseListener l) {
		MTHttpParameters params = new MTHttpParameters();
		params.setParameter("appName", IMUtil.getInstance().getAppName());
		params.setParameter("userToken", IMUtil.getInstance().getToken());
		params.setParameter("userName", IMUtil.getInstance().getUid());
		// Takes no group key, so the list is scoped only by the identity fields.
		mServerTalker.executeHttpMethod(l, TaskId.TASKID_GET_GROUP_LIST,
				URL_GET_GROUP_LIST, "POST", params, false);
	}

	/**
	 * 获取群组成员
	 */
	public void getGroupMembers(OnResponseListener l, String sessionName) {
		MTHttpParameters params = new MTHttpParameters();
		params.setParameter("appName", IMUtil.getInstance().getAppName());
		params.setParameter("userToken", IMUtil.getInstance().getToken());
		params.setParameter("userName", IMUtil.getInstance().getUid());
		// Member lookup posts the group's sessionName to the session endpoint.
		params.setParameter("sessionName", sessionName);
		mServerTalker.executeHttpMethod(l, TaskId.TASKID_GET_GROUP_MEMBERS,
				URL_GET_GROUP_MEMBERS, "POST", params, false);
	}
}
