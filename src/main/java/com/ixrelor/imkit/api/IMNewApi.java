/*
 * Builds and sends the IM HTTP requests. Each public method fills a fresh MTHttpParameters and
 * hands it to the shared MTServerTalker as a POST tagged with one of the TaskId keys. Most
 * requests start with the app name, token and user id read from the IMUtil singleton, then add
 * their own fields. Endpoint URLs are fixed when the class initializes, from the IM host plus
 * "/launchr", so the host IMUtil reports at that moment is used for the life of the process. The
 * single instance is created eagerly, and the methods keep no state between calls. login is the
 * exception: it takes its identity from its arguments and sends an app token instead of a user
 * token.
 */
package com.ixrelor.imkit.api;

import android.text.TextUtils;

import com.ixrelor.imkit.entity.ArticlesEntity;
import com.ixrelor.imkit.entity.MessageItem;
import com.ixrelor.imkit.network.MTHttpParameters;
import com.ixrelor.imkit.network.MTServerTalker;
import com.ixrelor.imkit.network.OnResponseListener;
import com.ixrelor.imkit.util.IMUtil;
import com.ixrelor.imkit.util.TTJSONUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * IM内HTTP接口
 *
 */
public class IMNewApi {
	
	/**
	 * Created during class initialization, before any caller can run, so getInstance never returns
	 * null.
	 */
	private static IMNewApi instance = new IMNewApi();
	
	/**
	 * Evaluated once, when the class initializes. Every URL constant below is concatenated from
	 * this value, so a later host change in IMUtil never reaches them.
	 */
	private static final String IP = IMUtil.getInstance().getIMHTTPIP() + "/launchr";
	
	private static final String URL_READ_SESSION = IP + "/api/readsession";

	private static final String URL_READ_SESSION_TAG = IP + "/api/readsessiontag";

	private static final String URL_READ_SESSION_LIST =  IP + "/api/readsessionlist";

	/**
	 * Shared by getHistoryMessage and getLastHistoryMessage. The two differ only in their body
	 * fields: endTimestamp in one, startTimestamp plus from in the other.
	 */
	private static final String URL_HISTORYMESSAGE = IP + "/api/historymessage";

	private static final String URL_UNREADSESSION =  IP+ "/api/unreadsession";

	private static final String ADD_BOOK_MARK = IP + "/api/addbookmark";

	private static final String ADD_BOOK_MARK_LIST = IP + "/api/addbookmarklist";

	private static final String DELETE_BOOK_MARK = IP + "/api/deletebookmark";

	private static final String SEARCH_BOOK_MARK = IP + "/api/searchbookmark";
	
	private static final String DELETE_ONE_SESSION = IP + "/api/removesession";
	
	private static final String URL_LOGIN_OUT = IP + "/api/loginout";
	
	private static final String URL_LOGIN = IP + "/api/login";
	
	private static final String URL_RESENDMSG = IP + "/api/resendmsg";

	private static final String URL_GET_GROUP_INFO = IP + "/api/session";

	private static final String URL_FORWARD_MSG = IP + "/api/forwardMergeMessage";

	private static final String URL_GET_OFFLINE_MSG = IP + "/api/offlinemsg";



	//新闻推送
	private static final String URL_SEND_NEWS = IP + "/api/sendNewsMsg";
	//Session置顶
	private static final String URL_SESSION_STICK = IP + "/api/sessionstick";



	/**
	 * Shared network singleton. Every request in this class goes through its executeHttpMethod,
	 * always with method "POST" and a final false flag.
	 */
	protected MTServerTalker mServerTalker = MTServerTalker.getInstance();

	/**
	 * Private, so the eagerly built instance field is the only instance.
	 */
	private IMNewApi(){
		
	}

	public static IMNewApi getInstance() {
		return instance;
	}

    /**
     * Asks /api/session for the record of sessionName, tagged TASK_URL_GET_GROUP_INFO, using the
     * current IMUtil identity.
     */
    public void getInfo(OnResponseListener listener,String sessionName) {
        MTHttpParameters params = new MTHttpParameters();
        params.setParameter("appName", IMUtil.getInstance().getAppName());
        params.setParameter("userToken", IMUtil.getInstance().getToken());
        params.setParameter("userName", IMUtil.getInstance().getUid());
        params.setParameter("sessionName", sessionName);
        mServerTalker.executeHttpMethod(listener, TaskId.TASK_URL_GET_GROUP_INFO, URL_GET_GROUP_INFO, "POST", params, false);
    }

	/**
	 * Task keys passed with each request. They are not one per endpoint: TASK_HISTORYMESSAGE
	 * covers both history queries, and TASK_URL_FOWARD_MSG covers both forwardMessage overloads
	 * and sendNewsMsg. Code keyed on the task id alone therefore cannot tell those requests apart.
	 */
	public static final class TaskId implements Serializable {

		public static final String TASK_READ_SESSION = "task_read_session";
		public static final String TASK_READ_SESSION_TAG = "task_read_session_tag";
		public static final String TASK_READ_SESSION_LIST = "task_read_session_list";
		public static final String TASK_HISTORYMESSAGE = "task_historymessage";
		public static final String TASK_URL_UNREADSESSION = "task_url_unreadsession";
		public static final String TASK_ADD_BOOK_MARK = "task_url_add_book_mark";
		public static final String TASK_ADD_BOOK_MARK_LiST = "task_url_add_book_mark_list";
		public static final String TASK_DELETE_BOOK_MARK = "task_url_delete_mark";
		public static final String TASK_SEARCH_BOOK_MARK = "task_url_search_mark";
		public static final String TASK_DELETE_ONE_SESSION = "task_url_delete_one_session";
		public static final String TASK_URL_LOGIN_OUT = "task_url_login_out";
		public static final String TASK_URL_LOGIN = "task_url_login";
		public static final String TASK_URL_RESEND_MSG = "task_url_resend_msg";
		public static final String TASK_SESSIONN_STICK = "task_sessionn_stick";
		public static final String TASK_URL_GET_GROUP_INFO= "task_url_get_group_info";
		public static final String TASK_URL_FOWARD_MSG = "task_url_foward_msg";
		/**
		 * 获取离线消息
		 */
		public static final String TASK_GET_OFFLINE_MSG ="task_get_offline_msg";
	}
    /**
     *已读消息上报
     * @param params
     */
    public void readSession(OnResponseListener listener,String sessionName,List<Map> params) {
        // Named mParams because the params argument holds the per-message maps that end up under
        // content.
        MTHttpParameters mParams = new MTHttpParameters();
        mParams.setParameter("appName", IMUtil.getInstance().getAppName());
        mParams.setParameter("userToken", IMUtil.getInstance().getToken());
        mParams.setParameter("userName", IMUtil.getInstance().getUid());
        mParams.setParameter("sessionName", sessionName);
        // content is set only when a list is given. With null, the request carries just the
        // identity fields and sessionName.
        if (params != null) {
            mParams.setParameter("content", params);
        }
        mServerTalker.executeHttpMethod(listener, TaskId.TASK_READ_SESSION, URL_READ_SESSION, "POST", mParams, false);
    }


    /**
     * 根据标签上报已读消息
     * @param tag
     */
    public void readSessionTag(OnResponseListener listener,String tag) {
        MTHttpParameters params = new MTHttpParameters();
        params.setParameter("appName", IMUtil.getInstance().getAppName());
        params.setParameter("userToken", IMUtil.getInstance().getToken());
        params.setParameter("userName", IMUtil.getInstance().getUid());
        params.setParameter("tag", tag);
        mServerTalker.executeHttpMethod(listener, TaskId.TASK_READ_SESSION_TAG, URL_READ_SESSION_TAG, "POST", params, false);
    }


    /**
     * 批量上报已读消息
     * @param sessionNames
     */
    public void readSessionList(OnResponseListener listener,List<String> sessionNames) {
        // A null list sends nothing, and this method then never invokes the listener, so a caller
        // waiting on a response must not pass null. An empty list is still sent.
        if (sessionNames != null) {
            MTHttpParameters params = new MTHttpParameters();
            params.setParameter("appName", IMUtil.getInstance().getAppName());
            params.setParameter("userToken", IMUtil.getInstance().getToken());
            params.setParameter("userName", IMUtil.getInstance().getUid());
            // Sent as an Object[] made from the list, not as the List itself; for example
            // ["a","b"] becomes a two-element array.
            params.setParameter("sessionName", sessionNames.toArray());
            mServerTalker.executeHttpMethod(listener, TaskId.TASK_READ_SESSION_LIST, URL_READ_SESSION_LIST, "POST", params, false);
        }
    }


    /**
     * 历史消息查询
     * @param limit
     * @param endTimestamp
     */
    public void getHistoryMessage(OnResponseListener listener,String from,String to,long limit, long endTimestamp) {
        MTHttpParameters params = new MTHttpParameters();
        params.setParameter("appName", IMUtil.getInstance().getAppName());
        params.setParameter("userToken", IMUtil.getInstance().getToken());
        params.setParameter("userName", IMUtil.getInstance().getUid());
        params.setParameter("to", to);
        params.setLongParameter("limit", limit);
        // Pages by endTimestamp, whereas getLastHistoryMessage sends startTimestamp to the same
        // URL under the same task id.
        params.setLongParameter("endTimestamp", endTimestamp);
        params.toJson();
        mServerTalker.executeHttpMethod(listener, TaskId.TASK_HISTORYMESSAGE, URL_HISTORYMESSAGE, "POST", params, false);
    }


    /**
     * 查询更多历史消息
     * @param startTimestamp
     */
    public void getLastHistoryMessage(OnResponseListener listener,String from,String to,long limit,long startTimestamp) {
        MTHttpParameters params = new MTHttpParameters();
        params.setParameter("appName", IMUtil.getInstance().getAppName());
        params.setParameter("userToken", IMUtil.getInstance().getToken());
        params.setParameter("userName", IMUtil.getInstance().getUid());
        params.setParameter("to", to);
        // Here both from and to are sent, together with limit and startTimestamp.
        params.setParameter("from", from);
        params.setLongParameter("limit", limit);
        params.setLongParameter("startTimestamp", startTimestamp);
        params.toJson();
        mServerTalker.executeHttpMethod(listener, TaskId.TASK_HISTORYMESSAGE, URL_HISTORYMESSAGE, "POST", params, false);
    }

    /**
     * 查询未读消息
     * @param minScore
     * @param maxScore
     */
    public void getUnReadSession(OnResponseListener listener,long maxScore,long minScore) {
        MTHttpParameters params = new MTHttpParameters();
        params.setParameter("appName", IMUtil.getInstance().getAppName());
        params.setParameter("userToken", IMUtil.getInstance().getToken());
        params.setParameter("userName", IMUtil.getInstance().getUid());
        // The window is fixed at start 0 and end 100 whatever score range the caller passes, so
        // callers control only maxScore and minScore.
        params.setIntParameter("start", 0);
        params.setIntParameter("end", 100);
        // The signature takes maxScore before minScore, the reverse of the comment above it, so
        // callers must pass the larger bound first.
        params.setLongParameter("maxScore", maxScore);
        params.setLongParameter("minScore", minScore);
        params.toJson();
        mServerTalker.executeHttpMethod(listener, TaskId.TASK_URL_UNREADSESSION, URL_UNREADSESSION, "POST", params, false);
    }

	/**
	 *获取离线消息
	 * @param listener
	 * @param from
	 * @param to
	 * @param msgId
	 */
    public void getOfflineMsg(OnResponseListener listener,String from,String to,long msgId){
		// Sends from, to and msgId with the usual identity fields to /api/offlinemsg under
		// TASK_GET_OFFLINE_MSG.
		MTHttpParameters params = new MTHttpParameters();
		params.setParameter("appName", IMUtil.getInstance().getAppName());
		params.setParameter("userToken", IMUtil.getInstance().getToken());
		params.setParameter("userName", IMUtil.getInstance().getUid());
		params.setParameter("from", from);
		params.setParameter("to", to);
		params.setParameter("msgId", msgId);
        mServerTalker.executeHttpMethod(listener, TaskId.TASK_GET_OFFLINE_MSG, URL_GET_OFFLINE_MSG, "POST", params, false);

	}

    /**
     * 增加书签
     * @param msgId
     * @param sessionId
     */
    public void addBookMark(OnResponseListener listener,final long msgId,final String sessionId) {
        MTHttpParameters params = new MTHttpParameters();
        params.setParameter("appName", IMUtil.getInstance().getAppName());
        params.setParameter("userToken", IMUtil.getInstance().getToken());
        params.setParameter("userName", IMUtil.getInstance().getUid());
        // msgId goes in as a long field, and the sessionId argument is sent under the key
        // sessionName.
        params.setLongParameter("msgId", msgId);
        params.setParameter("sessionName", sessionId);
        params.toJson();
        mServerTalker.executeHttpMethod(listener, TaskId.TASK_ADD_BOOK_MARK, ADD_BOOK_MARK, "POST", params, false);
    }


    /**
     *增加书签列表
     * @param msgIds
     * @param sessionId
     */
    public void addBookMarkList(OnResponseListener listener,final List<Long> msgIds,final String sessionId) {
        MTHttpParameters params = new MTHttpParameters();
        params.setParameter("appName", IMUtil.getInstance().getAppName());
        params.setParameter("userToken", IMUtil.getInstance().getToken());
        params.setParameter("userName", IMUtil.getInstance().getUid());
        // The list of ids is passed as a single msgIds value, with sessionId again sent as
        // sessionName.
        params.setParameter("msgIds", msgIds);
        params.setParameter("sessionName", sessionId);
        mServerTalker.executeHttpMethod(listener, TaskId.TASK_ADD_BOOK_MARK_LiST, ADD_BOOK_MARK_LIST, "POST", params, false);
    }


    /**
     *删除书签
     * @param msgId
     * @param sessionId
     */
    public void deleteBookMark(OnResponseListener listener,final long msgId,final String sessionId) {
        MTHttpParameters params = new MTHttpParameters();
        params.setParameter("appName", IMUtil.getInstance().getAppName());
        params.setParameter("userToken", IMUtil.getInstance().getToken());
        params.setParameter("userName", IMUtil.getInstance().getUid());
        // Mirrors addBookMark field for field; only the URL and task id differ.
        params.setLongParameter("msgId", msgId);
        params.setParameter("sessionName", sessionId);
        mServerTalker.executeHttpMethod(listener, TaskId.TASK_DELETE_BOOK_MARK, DELETE_BOOK_MARK, "POST", params, false);
    }

    /**
     *查询书签
     * @param limit
     * @param from
     */
    public void searchBookMark(OnResponseListener listener,final int limit,final String from) {
        MTHttpParameters params = new MTHttpParameters();
        params.setParameter("appName", IMUtil.getInstance().getAppName());
        params.setParameter("userToken", IMUtil.getInstance().getToken());
        params.setParameter("userName", IMUtil.getInstance().getUid());
        // limit is set through the generic setParameter, unlike the long-typed fields in the other
        // requests.
        params.setParameter("limit", limit);
        params.setParameter("to", from);
        // Fixed at -1 for every search, so callers vary only limit and the value sent under to.
        params.setLongParameter("endTimestamp", -1L);
        mServerTalker.executeHttpMethod(listener, TaskId.TASK_SEARCH_BOOK_MARK, SEARCH_BOOK_MARK, "POST", params, false);
    }


    /**
     * 删除某个session
     * @param sessionName
     */
    public void deleteOneSession(OnResponseListener listener,String sessionName) {
        MTHttpParameters params = new MTHttpParameters();
        params.setParameter("appName", IMUtil.getInstance().getAppName());
        params.setParameter("userToken", IMUtil.getInstance().getToken());
        params.setParameter("userName", IMUtil.getInstance().getUid());
        params.setParameter("sessionName", sessionName);
        mServerTalker.executeHttpMethod(listener, TaskId.TASK_DELETE_ONE_SESSION, DELETE_ONE_SESSION, "POST", params, false);
    }
    /**
     * 退出登陆
     *
     */
    public void loginOut(OnResponseListener listener){
    	// Carries only the three identity fields read from IMUtil.
    	MTHttpParameters params = new MTHttpParameters();
        params.setParameter("appName", IMUtil.getInstance().getAppName());
        params.setParameter("userToken", IMUtil.getInstance().getToken());
        params.setParameter("userName", IMUtil.getInstance().getUid());
        mServerTalker.executeHttpMethod(listener, TaskId.TASK_URL_LOGIN_OUT, URL_LOGIN_OUT, "POST", params, false);
    }
    
    /**
     * 登录IM接口
     * @param listener
     * @param userName - 用户id
     * @param appName - appname
	 * @param deviceId - 设备id
	 * @param deviceName - 设备名称
	 * @param os - 平台
	 * @param osVer - 系统版本
	 * @param appVer - 应用版本
	 * @param loginType - 登录类型
     */
    public void login(OnResponseListener listener,String userName,String appName,String deviceId, String deviceName,
			String os, String osVer, String appVer, String loginType){
    	MTHttpParameters params = new MTHttpParameters();
        // Unlike every other request here, the identity comes from the arguments rather than
        // IMUtil, and a fixed appToken string is sent where the others send userToken.
        params.setParameter("appName", appName);
        params.setParameter("appToken", "verify-code");
        params.setParameter("userName",userName); 
        params.setParameter("deviceUUID", deviceId);
        params.setParameter("deviceName", deviceName);
        params.setParameter("os", os);
        params.setParameter("osVer", osVer);
        params.setParameter("appVer", appVer);
        // loginType, like the other device fields, is forwarded unchanged.
        params.setParameter("loginType", loginType);
        params.toJson();
        mServerTalker.executeHttpMethod(listener, TaskId.TASK_URL_LOGIN, URL_LOGIN, "POST", params, false);
    }
    
    /**
     * 重试接口
     * @param listener
     * @param type
     * @param content
     * @param from
     * @param to
     * @param clientMsgId
     * @param msgId
     * @param info
     * @param modified
     */
    public void resendMessage(OnResponseListener listener,String type,String content,String from,String to,long clientMsgId,long msgId,String info,long modified){
    	// Every field is forwarded as given. clientMsgId, msgId and modified go in as longs, and
    	// type, content, from, to and info as generic values.
    	MTHttpParameters params = new MTHttpParameters();
        params.setParameter("appName", IMUtil.getInstance().getAppName());
        params.setParameter("userToken", IMUtil.getInstance().getToken());
        params.setParameter("userName", IMUtil.getInstance().getUid());
        params.setParameter("type", type);
        params.setParameter("content", content);
        params.setParameter("from", from);
        params.setParameter("to", to);
        params.setLongParameter("clientMsgId", clientMsgId);
        params.setLongParameter("msgId", msgId);
        params.setParameter("info", info);
        params.setLongParameter("modified", modified);
        params.toJson();
        mServerTalker.executeHttpMethod(listener, TaskId.TASK_URL_RESEND_MSG, URL_RESENDMSG, "POST", params, false);
    }
    
    /**
     * 重试接口
     * @param listener
     * @param messageItem - 参数对象
     * @param content   - 消息内容
     */
    public void resendMessage(OnResponseListener listener, MessageItem messageItem, String content) {
    	// type is always "Alert", and content comes from the caller rather than from the item. The
    	// addresses, ids, info and modified stamp are copied from messageItem, so a null
    	// messageItem throws NullPointerException here.
    	resendMessage(listener, "Alert", content, messageItem.getFromLoginName(), messageItem.getToLoginName(), 
    					messageItem.getClientMsgId(), messageItem.getMsgId(), messageItem.getInfo(), messageItem.getModified());
    }

    /**
     * 转发消息
     * @param listener
     * @param forwardMessage
     * @param to
     */
	public void forwardMessage(OnResponseListener listener, MessageItem forwardMessage, List<String> to){
		MTHttpParameters params = new MTHttpParameters();
		params.setParameter("appName", IMUtil.getInstance().getAppName());
		params.setParameter("userToken", IMUtil.getInstance().getToken());
		params.setParameter("userName", IMUtil.getInstance().getUid());
		// The sender block is built from IMUtil's nick name and user id and serialized to a JSON
		// string before being set as info.
		HashMap<String, String> info = new HashMap<String, String>();
		info.put("nickName", IMUtil.getInstance().getNickName());
		info.put("userName", IMUtil.getInstance().getUid());
		params.setParameter("info", TTJSONUtil.convertObjToJson(info));
		params.setParameter("to", to);

		// Wraps the single message in a one-element list, so this overload sends content in the
		// same shape as the list overload.
		List<MessageItem> forwardMessages = new ArrayList<MessageItem>();
		forwardMessages.add(forwardMessage);

		params.setParameter("content", forwardMessages);
		params.setParameter("type", "MergeMessage");
		// Empty title with oneByOne always true. The list overload instead derives oneByOne from
		// its title.
		params.setParameter("title", "");
		params.setParameter("oneByOne", true);
		// clientMsgId is the wall-clock time in milliseconds when the request is built.
		params.setParameter("clientMsgId", System.currentTimeMillis());
		mServerTalker.executeHttpMethod(listener, TaskId.TASK_URL_FOWARD_MSG, URL_FORWARD_MSG, "POST", params, false);
	}

	/**
	 * Forwards several messages together as one MergeMessage to every recipient in to, with the
	 * caller's title.
	 */
	public void forwardMessage(OnResponseListener listener, List<MessageItem> forwardMessages, List<String> to, String title){
		MTHttpParameters params = new MTHttpParameters();
		params.setParameter("appName", IMUtil.getInstance().getAppName());
		params.setParameter("userToken", IMUtil.getInstance().getToken());
		params.setParameter("userName", IMUtil.getInstance().getUid());
		HashMap<String, String> info = new HashMap<String, String>();
		info.put("nickName", IMUtil.getInstance().getNickName());
		info.put("userName", IMUtil.getInstance().getUid());
		params.setParameter("info", TTJSONUtil.convertObjToJson(info));
		params.setParameter("to", to);

		// The whole list is set as content without copying or filtering.
		params.setParameter("content", forwardMessages);
		params.setParameter("type", "MergeMessage");
		params.setParameter("title", title);
		// A null or empty title makes oneByOne true; any non-empty title, for example "Chat log",
		// makes it false.
		if (TextUtils.isEmpty(title)) {
			params.setParameter("oneByOne", true);
		} else {
			params.setParameter("oneByOne", false);
		}
		params.setParameter("clientMsgId", System.currentTimeMillis());
		mServerTalker.executeHttpMethod(listener, TaskId.TASK_URL_FOWARD_MSG, URL_FORWARD_MSG, "POST", params, false);
	}

	/**
	 * 发送新闻推送
	 */
	public void sendNewsMsg(OnResponseListener listener,String from, List<String> to, ArticlesEntity entity){
		MTHttpParameters params = new MTHttpParameters();
		params.setParameter("appName", IMUtil.getInstance().getAppName());
		params.setParameter("userToken", IMUtil.getInstance().getToken());
		params.setParameter("userName", IMUtil.getInstance().getUid());
		params.setParameter("from", from);
		// Same sender block as the forward requests, alongside an explicit from argument.
		HashMap<String, String> info = new HashMap<String, String>();
		info.put("nickName", IMUtil.getInstance().getNickName());
		info.put("userName", IMUtil.getInstance().getUid());
		params.setParameter("info", TTJSONUtil.convertObjToJson(info));
		params.setParameter("to", to);
		// The ArticlesEntity object is set directly under articles, with type "News".
		params.setParameter("articles", entity);
		params.setParameter("type", "News");
		params.setParameter("clientMsgId", System.currentTimeMillis());
		// Posted to the news URL but tagged with the forward task id, so a listener sees it as
		// TASK_URL_FOWARD_MSG.
		mServerTalker.executeHttpMethod(listener, TaskId.TASK_URL_FOWARD_MSG, URL_SEND_NEWS, "POST", params, false);
	}

	/**
	 * Sends sessionName and stickModel unchanged to /api/sessionstick under TASK_SESSIONN_STICK.
	 */
	public void updateSessionStick(OnResponseListener listener,String sessionName, String stickModel){
		MTHttpParameters params = new MTHttpParameters();
		params.setParameter("appName", IMUtil.getInstance().getAppName());
		params.setParameter("userToken", IMUtil.getInstance().getToken());
		params.setParameter("userName", IMUtil.getInstance().getUid());
		params.setParameter("sessionName", sessionName);
		params.setParameter("stickModel", stickModel);
		mServerTalker.executeHttpMethod(listener, TaskId.TASK_SESSIONN_STICK, URL_SESSION_STICK, "POST", params, false);
	}
}
