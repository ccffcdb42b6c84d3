/*
 * Sends VoIP call and session requests through the shared MTServerTalker. Each is a POST carrying
 * the app name, token and user id from IMUtil plus a target. The single-user voipCall wraps the
 * name in a one-element list and delegates to the list form, so both overloads reach the same
 * endpoint under the same task id.
 */
package com.ixrelor.imkit.api;

import com.ixrelor.imkit.network.MTHttpParameters;
import com.ixrelor.imkit.network.MTServerTalker;
import com.ixrelor.imkit.network.OnResponseListener;
import com.ixrelor.imkit.util.IMUtil;

import java.util.ArrayList;
import java.util.List;

public class VoIPApi {
	
	/**
	 * Stays null until the first getInstance call.
	 */
	private static VoIPApi instance;
	
	/**
	 * Fixed at class initialization, together with both URLs built from it.
	 */
	private static final String IP = IMUtil.getInstance().getIMHTTPIP() + "/launchr";
	
	//发起VoIP链接
	private static final String URL_VOIP_CALL = IP + "/api/voipcall";

	//VoIP会话
	private static final String URL_VOIP_SESSION = IP + "/api/voipsession";

	protected MTServerTalker mServerTalker = MTServerTalker.getInstance();
	
	private VoIPApi() {

	}

    /**
     * Created lazily on first use. The method itself is synchronized, so concurrent first calls
     * still produce a single instance.
     */
    public static synchronized VoIPApi getInstance() {
        if (instance == null) {
            synchronized (VoIPApi.class) {
                if (instance == null) {
                    instance = new VoIPApi();
                } 
            }
        }
        return instance;

	}

	
	public static final class TaskId {
		public static final String TASK_VOIP_CALL = "task_voip_call";
		public static final String TASK_VOIP_SESSION = "task_voip_session";
	}
	
	/**
	 * 发起voip通话
	 * @param listener
	 * @param userName - 用户名
	 */
	public void voipCall(OnResponseListener listener, String userName) {
		// For example, "bob" becomes the list ["bob"] before delegating.
		List<String> to = new ArrayList<String>();
		to.add(userName);
		voipCall(listener, to);
	}
	
	/**
	 * 发起voip通话
	 * @param listener
	 * @param to - 通话对象
	 */
	public void voipCall(OnResponseListener listener, List<String> to) {
		MTHttpParameters params = new MTHttpParameters();
		params.setParameter("appName", IMUtil.getInstance().getAppName());
        params.setParameter("userToken", IMUtil.getInstance().getToken());
        params.setParameter("userName", IMUtil.getInstance().getUid());
        // The whole recipient list is sent as to.
        params.setParameter("to", to);
        params.toJson();
		mServerTalker.executeHttpMethod(listener, TaskId.TASK_VOIP_CALL, URL_VOIP_CALL, "POST", params, false);
	}

    public void voipSession(OnResponseListener listener, String uid) {
        MTHttpParameters params = new MTHttpParameters();
        params.setParameter("appName", IMUtil.getInstance().getAppName());
        params.setParameter("userToken", IMUtil.getInstance().getToken());
        params.setParameter("userName", IMUtil.getInstance().getUid());
        // uid is sent next to userName, which always holds the current IMUtil user id.
        params.setParameter("uid", uid);
        params.toJson();
        mServerTalker.executeHttpMethod(listener, TaskId.TASK_VOIP_SESSION, URL_VOIP_SESSION, "POST", params, false);
    }
	
}
