/*
 * Posts organization, team, department, staff and favorites queries to the backend. Each method
 * builds its URL from ApiConfig.baseUrl with a module and method pair, puts its arguments into
 * RequestParams and posts through a new HttpRequest that delivers the response to the given
 * callback. Some methods share one endpoint and differ only in the filters they add. getOrgTeams,
 * getOrgTeamsByOrg and getOrgTeamsByOrgAndDep all call orgTeamService getOrgTeams, and all three
 * checkUserFavor variants call the same favor check.
 */
package com.lorletor.user.common.api;

import com.lorletor.core.common.http.HttpRequest;
import com.lorletor.core.common.http.ResponseCallback;
import com.lorletor.user.common.util.ApiConfig;
import com.lorletor.user.common.util.RequestParams;

/**
 * 机构管理 API
 */
public class OrgTeamApi {

	public static void getOrgTeams(ResponseCallback responseCallback, int startRow,int rows) {
		// Unfiltered page of teams: neither orgId nor depId is sent.
		String url = ApiConfig.baseUrl + "module=orgTeamService&method=getOrgTeams";
		RequestParams params = new RequestParams();
		params.put("startRow", startRow);
		params.put("rows", rows);
		HttpRequest httpRequest = new HttpRequest(responseCallback);
		httpRequest.post(url, params.buildRequest());
	}

	/**
	 * 用户关注的团队列表
	 * 
	 * @param responseCallback
	 * @param startRow
	 * @param userId
	 */
	public static void getFavoriteTeamList(ResponseCallback responseCallback,
			String userId, int startRow) {
		// The page size is fixed at 20 rows, and startRow is sent exactly as given.
		String url = ApiConfig.baseUrl
				+ "module=userFavorService&method=favoriteTeamList";
		RequestParams params = new RequestParams();
		params.put("userId", userId);
		params.put("startRow", startRow);
		params.put("rows", 20);
		HttpRequest httpRequest = new HttpRequest(responseCallback);
		httpRequest.post(url, params.buildRequest());
	}
	
	/**
	 * 用户关注的人列表
	 * 
	 * @param responseCallback
	 * @param startRow
	 * @param userId
	 */
	public static void getFavoriteStaffList(ResponseCallback responseCallback,
			String userId, int startRow) {
		// Same paging as getFavoriteTeamList, with 20 rows per page, against the favoriteStaffList
		// method.
		String url = ApiConfig.baseUrl
				+ "module=userFavorService&method=favoriteStaffList";
		RequestParams params = new RequestParams();
		params.put("userId", userId);
		params.put("startRow", startRow);
		params.put("rows", 20);
		HttpRequest httpRequest = new HttpRequest(responseCallback);
		httpRequest.post(url, params.buildRequest());
	}
	
	/**
	 * 获取某个机构下的团队列表
	 * 
	 * @param responseCallback
	 * @param startRow
	 * @param rows
	 * @param orgId
	 */
	public static void getOrgTeamsByOrg(ResponseCallback responseCallback,
			int startRow, int rows,String orgId) {
		// Same endpoint as getOrgTeams, narrowed to one organization by orgId.
		String url = ApiConfig.baseUrl + "module=orgTeamService&method=getOrgTeams";
		RequestParams params = new RequestParams();
		params.put("startRow", startRow);
		params.put("rows", rows);
		params.put("orgId", orgId);
		HttpRequest httpRequest = new HttpRequest(responseCallback);
		httpRequest.post(url, params.buildRequest());
	}

	/**
	 * 获取某个机构，某个科室下的团队列表
	 * 
	 * @param responseCallback
	 * @param startRow
	 * @param rows
	 * @param orgId
	 * @param depId
	 */
	public static void getOrgTeamsByOrgAndDep(
			ResponseCallback responseCallback, int startRow, int rows,
			String orgId, String depId) {
		// Same endpoint again, with depId added on top of orgId.
		String url = ApiConfig.baseUrl
				+ "module=orgTeamService&method=getOrgTeams";
		RequestParams params = new RequestParams();
		params.put("startRow", startRow);
		params.put("rows", rows);
		params.put("orgId", orgId);
		params.put("depId", depId);
		HttpRequest httpRequest = new HttpRequest(responseCallback);
		httpRequest.post(url, params.buildRequest());
	}


	public static void getOrgByOrgGroupCode(ResponseCallback responseCallback) {
		String url = ApiConfig.baseUrl + "module=orgService&method=getOrgByOrgGroupCode";
		// No parameters are added, so the body is whatever an empty RequestParams builds.
		RequestParams params = new RequestParams();
		HttpRequest httpRequest = new HttpRequest(responseCallback);
		httpRequest.post(url, params.buildRequest());
	}

	public static void getDepByOrgId(ResponseCallback responseCallback,String orgId) {
		// Lists departments for the given orgId, whose values can feed getOrgTeamsByOrgAndDep.
		String url = ApiConfig.baseUrl + "module=depService&method=getDepByOrgId";
		RequestParams params = new RequestParams();
		params.put("orgId", orgId);
		HttpRequest httpRequest = new HttpRequest(responseCallback);
		httpRequest.post(url, params.buildRequest());
	}

	public static void getOrgTeamByTeamId(ResponseCallback responseCallback,String teamId) {
		String url = ApiConfig.baseUrl + "module=orgTeamService&method=getOrgTeamByTeamId";
		RequestParams params = new RequestParams();
		params.put("teamId", teamId);
		HttpRequest httpRequest = new HttpRequest(responseCallback);
		httpRequest.post(url, params.buildRequest());
	}

	public static void getStaffTeams(ResponseCallback responseCallback,String userId) {
		// Sends the user's id under "userId" to the orgTeamService getStaffTeams method.
		String url = ApiConfig.baseUrl + "module=orgTeamService&method=getStaffTeams";
		RequestParams params = new RequestParams();
		params.put("userId", userId);
		HttpRequest httpRequest = new HttpRequest(responseCallback);
		httpRequest.post(url, params.buildRequest());
	}

	public static void getStaffProviderService(ResponseCallback responseCallback,String staffId) {
		// Looks the staff member up under the userServicePoService module, not under staffService.
		String url = ApiConfig.baseUrl + "module=userServicePoService&method=getStaffProviderService";
		RequestParams params = new RequestParams();
		params.put("staffId", staffId);
		HttpRequest httpRequest = new HttpRequest(responseCallback);
		httpRequest.post(url, params.buildRequest());
	}

	public static void getStaffInfo(ResponseCallback responseCallback,String staffId) {
		String url = ApiConfig.baseUrl + "module=staffService&method=getStaffInfo";
		RequestParams params = new RequestParams();
		params.put("staffId", staffId);
		HttpRequest httpRequest = new HttpRequest(responseCallback);
		httpRequest.post(url, params.buildRequest());
	}

	/**
	 * 判断用户是否关注了指定类型的对象
	 */
	public static void checkUserFavor(ResponseCallback responseCallback,String userId,String type,String objectId){
		// type and objectId are sent as the caller's strings, with no check.
		String url=ApiConfig.baseUrl+"module=userFavorService&method=checkUserFavor";
		RequestParams params=new RequestParams();
		params.put("userId",userId);
		params.put("type",type);
		params.put("objectId",objectId);
		HttpRequest httpRequest=new HttpRequest(responseCallback);
		httpRequest.post(url,params.buildRequest());
	}
	/**
	 * 判断用户是否关注了对象，type固定为1
	 */
	public static void checkUserFavorType1(ResponseCallback responseCallback,String userId,String objectId){
		// Sends the same request as checkUserFavor with type "1".
		String url=ApiConfig.baseUrl+"module=userFavorService&method=checkUserFavor";
		RequestParams params=new RequestParams();
		params.put("userId",userId);
		params.put("type","1");
		params.put("objectId",objectId);
		HttpRequest httpRequest=new HttpRequest(responseCallback);
		httpRequest.post(url,params.buildRequest());

	}
	/**
	 * 判断用户是否关注了对象，type固定为3
	 */
	public static void checkUserFavorType3(ResponseCallback responseCallback,String userId,String objectId){
		// Sends the same request as checkUserFavor with type "3".
		String url=ApiConfig.baseUrl+"module=userFavorService&method=checkUserFavor";
		RequestParams params=new RequestParams();
		params.put("userId",userId);
		params.put("type","3");
		params.put("objectId",objectId);
		HttpRequest httpRequest=new HttpRequest(responseCallback);
		httpRequest.post(url,params.buildRequest());
	}
}
