/*
 * Reports user actions to the backend. reportAction posts a function name, user id and time to the
 * action-stat service, but only for the logged-in user. The collect methods forward events to the
 * CollectorManager singleton, but only when both the event id and the type are non-empty.
 */
package com.lorletor.user.common.api;

import android.text.TextUtils;

import com.lorletor.core.common.http.HttpRequest;
import com.lorletor.user.common.util.ApiConfig;
import com.lorletor.user.common.util.RequestParams;
import com.lorletor.user.common.util.UserInfoManager;
import com.lorletor.user.model.UserInfo;
import com.talbetix.datacollector.CollectorManager;

import java.util.Map;

/**
 * 操作数统计API
 * 
 */
public class ActionStats {

	/**
	 * 埋点报告，数据收集服务
	 * @param funcName 功能名
	 * @param actionTime 操作时间
	 */
	public static void reportAction(String funcName, String actionTime){
		final String url = ApiConfig.baseUrl + "module=actionStatService&method=addActionStat";
		RequestParams params = new RequestParams();
		UserInfo userInfo = UserInfoManager.getUserInfo();
		// With no logged-in user nothing is sent. The HttpRequest has no callback, so the response
		// is ignored.
		if (userInfo != null && userInfo.user != null) {
			params.put("funcName", funcName);
			params.put("userId", userInfo.user.userId + "");
			params.put("actionTime", actionTime);
			HttpRequest request=new HttpRequest();
			request.post(url, params.buildRequest());
		}

	}

	/**
	 * 事件埋点，事件ID和事件类型都不为空时才上报
	 *
	 * @param eventId
	 * @param eventType
	 */
	public static void collectEvent(String eventId, String eventType) {
		// TextUtils.isEmpty treats null and "" alike, so a missing id or type silently drops the
		// event.
		if (!TextUtils.isEmpty(eventId) && !TextUtils.isEmpty(eventType)) {
			CollectorManager.getInstance().onCollect(eventId, eventType);
		}
	}

	public static void collectEventWithExtras(String eventId, String eventType, Map<String, Object> extras) {
		if (!TextUtils.isEmpty(eventId) && !TextUtils.isEmpty(eventType)) {
			// Same guard as collectEvent; extras are passed through as given, without any check.
			CollectorManager.getInstance().onCollect(eventId, eventType, extras);
		}
	}

}
