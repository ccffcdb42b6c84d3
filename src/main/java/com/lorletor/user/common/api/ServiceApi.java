/*
 * Static helpers that call a backend for user services, orders, payment and bank-card deduction.
 * Each one builds a URL from ApiConfig.baseUrl plus a module and method selector, fills a
 * RequestParams, and passes both to a new HttpRequest that reports to the caller's
 * ResponseCallback. Nothing is kept between calls. The only shared data is the user record in
 * UserInfoManager: it is read to fill userId, and refreshUserInfo writes it back. Many methods
 * delegate to a fuller variant with null for the extra arguments, and parseNeedMsgList is the one
 * local routine, turning order health data into NeedMsgVo objects.
 */
package com.lorletor.user.common.api;

import android.text.TextUtils;

import com.lorletor.core.common.http.HttpRequest;
import com.lorletor.core.common.http.ResponseCallback;
import com.lorletor.user.common.util.ApiConfig;
import com.lorletor.user.common.util.RequestParams;
import com.lorletor.user.common.util.UserInfoManager;
import com.lorletor.user.model.UserInfo;
import com.lorletor.user.service.model.NeedMsgVo;
import com.lorletor.user.service.model.ProductUpDet;
import com.lorletor.user.service.model.ServiceDetail;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static and the class holds no fields, so no call depends on an earlier one
 * except through UserInfoManager.
 */
public class ServiceApi {
	
	/**
	  * 根据userServiceId 获取服务项列表
	  * @param userServiceId
	  * @param responseCallback
	  */
	@Deprecated
	public static void getServiceDets(ResponseCallback responseCallback,String userServiceId) {
		// The selector after baseUrl picks getUserServiceDets, and the only parameter sent is
		// userServiceId.
		String url = ApiConfig.baseUrl+"module=userServicePoService&method=getUserServiceDets";
		
		RequestParams requestParams = new RequestParams();
		requestParams.put("userServiceId", userServiceId);
		
		HttpRequest httpRequest = new HttpRequest(responseCallback);
		httpRequest.request(url, requestParams.buildRequest());
	}
	
	public static void getServiceCategory(ResponseCallback responseCallback) {
		String url = ApiConfig.baseUrl+"module=productTypeService&method=getServiceCategory";
		
		// No parameters are added, so the body is whatever buildRequest produces for an empty set.
		RequestParams requestParams = new RequestParams();
		
		HttpRequest httpRequest = new HttpRequest(responseCallback);
		httpRequest.request(url, requestParams.buildRequest());
	}
	
	public static void getMyUserServices(ResponseCallback responseCallback,JSONArray status) {
		String url = ApiConfig.baseUrl+"module=userServicePoService&method=getMyUserServiceV23";
		
		RequestParams requestParams = new RequestParams();
		requestParams.put("status", status);
		// The user id comes from the cached login record, not from an argument. When no record or
		// no nested user is stored, an empty string is sent so the key is still present.
		UserInfo userInfo = UserInfoManager.getUserInfo();
		if(userInfo!=null&&userInfo.user!=null){
			// Concatenating with an empty string turns the id into its string form before it is
			// put.
			requestParams.put("userId",""+userInfo.user.userId);
		}else{
			requestParams.put("userId","");
		}
		HttpRequest httpRequest = new HttpRequest(responseCallback);
		httpRequest.request(url, requestParams.buildRequest());
	}

	/**
	 * Same endpoint and userId rule as getMyUserServices, with startRow and rows added as integers
	 * taken unchanged from the caller.
	 */
	public static void getMyUserServicesPage(ResponseCallback responseCallback,JSONArray status,int startRow,int rows) {
		String url = ApiConfig.baseUrl+"module=userServicePoService&method=getMyUserServiceV23";
		
		RequestParams requestParams = new RequestParams();
		requestParams.put("status", status);
		UserInfo userInfo = UserInfoManager.getUserInfo();
		if(userInfo!=null&&userInfo.user!=null){
			requestParams.put("userId",""+userInfo.user.userId);
		}else{
			requestParams.put("userId","");
		}	
		requestParams.put("startRow", startRow);
		requestParams.put("rows", rows);		
		HttpRequest httpRequest = new HttpRequest(responseCallback);
		httpRequest.request(url, requestParams.buildRequest());
	}
      /**
	  * 获取图片地址
	  * @param userId
	  * @return
	  */
	public static String getOrgIconUrl(String userId){
		// Only builds a string and makes no request. userId is appended without URL encoding, and
		// a null userId becomes the text null through Java string concatenation.
		String ret = ApiConfig.iconBaseUrl+"method=getOrgIcon&userId="+userId;
		return ret;
	}

	/**
	 * refreshUserInfo uses this call to read the service flags and privileges it stores.
	 */
	public static void checkUserIsOrderService(ResponseCallback responseCallback) {
		String url = ApiConfig.baseUrl+"module=userServicePoService&method=checkUserIsOrderService";
		
		RequestParams requestParams = new RequestParams();
		UserInfo userInfo = UserInfoManager.getUserInfo();
		if(userInfo!=null&&userInfo.user!=null){
			requestParams.put("userId",""+userInfo.user.userId);
		}else{
			requestParams.put("userId","");
		}
		HttpRequest httpRequest = new HttpRequest(responseCallback);
		httpRequest.request(url, requestParams.buildRequest());
	}

	public static void checkIMSession(ResponseCallback responseCallback,String imGroupId) {
		// Goes to the appPatients module, not the service or order modules, with the same
		// empty-string fallback for userId.
		String url = ApiConfig.baseUrl+"module=appPatients&method=checkIMSession";
		
		RequestParams requestParams = new RequestParams();
		UserInfo userInfo = UserInfoManager.getUserInfo();
		if(userInfo!=null&&userInfo.user!=null){
			requestParams.put("userId",""+userInfo.user.userId);
		}else{
			requestParams.put("userId","");
		}
		
		requestParams.put("imGroupId", imGroupId);
		
		HttpRequest httpRequest = new HttpRequest(responseCallback);
		httpRequest.request(url, requestParams.buildRequest());
	}
	
	/**
	 * The result is written into UserInfoManager instead of being returned, so callers learn
	 * nothing about success or failure.
	 */
	public static void refreshUserInfo(){
		checkUserIsOrderService(new ResponseCallback(){
			@Override
			public void OnSucess(String message, String errorCode,
					String total) {
				// Only the SUCCESS error code is handled. Any other code leaves the stored user
				// record untouched.
				if("SUCCESS".equals(errorCode)){
					JSONObject jsonObject;
					try {
						// message is treated as the raw JSON object body. A parse failure goes to
						// the catch below and nothing is stored.
						jsonObject = new JSONObject(message);
						UserInfo userInfo=UserInfoManager.getUserInfo();
						// With no cached user, a fresh UserInfo is built here and stored at the
						// end, so a refresh can create the record.
						if(userInfo==null){
							userInfo=new UserInfo();
						}
						// optString yields an empty string for an absent key, so a missing flag
						// overwrites the earlier value with an empty string rather than keeping
						// it.
						userInfo.hasService=jsonObject.optString("hasService");
						userInfo.hasDispatchService=jsonObject.optString("hasDispatchService");		
						JSONObject privilegeJO=jsonObject.optJSONObject("privilege");
						// When privilege is absent, the five permission strings keep their
						// previous values, but the refresh time below is still updated.
						if(privilegeJO!=null){
							userInfo.userPermission.YZ=privilegeJO.optString("YZ");
							userInfo.userPermission.JKBG=privilegeJO.optString("JKBG");
							userInfo.userPermission.JKDA=privilegeJO.optString("JKDA");
							userInfo.userPermission.JKJH=privilegeJO.optString("JKJH");
							userInfo.userPermission.TWZX=privilegeJO.optString("TWZX");
							
						}
						// Stores the refresh moment in milliseconds since the epoch.
						Date date=new Date();
						userInfo.userPermission.lastRefreshTime=date.getTime();
						// Writing the record back makes the update visible to later
						// UserInfoManager readers, including the userId lookups in this class.
						UserInfoManager.setUserInfo(userInfo);
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}
			}

			// Failures are ignored and the cached record stays as it was.
			@Override
			public void OnFail(String message, String errorCode) {				
			}
			
		});
		
	}

	/**
	 * Unlike the methods above, userId is taken from the caller, not from UserInfoManager.
	 */
	public static void getServiceStatus(ResponseCallback responseCallback,String userId,String upId) {
		String url = ApiConfig.baseUrl+"module=userServicePoService&method=getUserServiceStatusData";
		
		RequestParams requestParams = new RequestParams();
		requestParams.put("userId", userId);
		requestParams.put("upId", upId);
		
		HttpRequest httpRequest = new HttpRequest(responseCallback);
		httpRequest.request(url, requestParams.buildRequest());
		
	}

	public static void getMyUserServiceSummary(ResponseCallback responseCallback,String userId) {
		String url = ApiConfig.baseUrl+"module=userServicePoService&method=getMyUserServiceSummary";
		
		RequestParams requestParams = new RequestParams();
		requestParams.put("userId", userId);
		
		HttpRequest httpRequest = new HttpRequest(responseCallback);
		httpRequest.request(url, requestParams.buildRequest());
		
	}	
	/**
	 * 获取服务项详细信息
	 * @param serviceDetId
	 */
	public static void getServiceDetail(ResponseCallback responseCallback,String serviceDetId){
		String url = ApiConfig.baseUrl+"module=userServicePoService&method=getUserServiceDetInfoById";
		
		RequestParams requestParams = new RequestParams();
		requestParams.put("serviceDetId", serviceDetId);
		
		HttpRequest httpRequest = new HttpRequest(responseCallback);
		httpRequest.request(url, requestParams.buildRequest());
	}

	/**
	 * 查询订单列表的个数
	 * @param responseCallback
	 * @param userId
	 */
	public static void getOrderListCount(ResponseCallback responseCallback,String userId){
		// Only userId is sent; the count filters, if any, are decided by the server method.
		String url = ApiConfig.baseUrl+"module=orderService&method=orderListCount";
		
		RequestParams requestParams = new RequestParams();
		requestParams.put("userId", userId);	
		HttpRequest httpRequest = new HttpRequest(responseCallback);
		httpRequest.request(url, requestParams.buildRequest());
	}
	
	/**
	 * 查询订单列表
	 * @param responseCallback
	 * @param orderList 
	 */
	public static void getOrderList(ResponseCallback responseCallback,String userId,int startRow,JSONArray orderList){
		// Page size is fixed at 20, so callers control only startRow. When orderList is null the
		// status key is left out entirely.
		String url = ApiConfig.baseUrl+"module=orderService&method=orderList";
		
		RequestParams requestParams = new RequestParams();
		requestParams.put("userId", userId);	
		requestParams.put("startRow", startRow);
		requestParams.put("rows", 20);
		if (orderList != null){
			requestParams.put("status", orderList);
		}
		HttpRequest httpRequest = new HttpRequest(responseCallback);
		httpRequest.request(url, requestParams.buildRequest());
	}

	/**
	 * 获得详细的订单
	 * @param responseCallback
	 * @param orderId
	 */
	public static void getMcOrder(ResponseCallback responseCallback,String orderId){
		String url = ApiConfig.baseUrl+"module=orderService&method=getMcOrder";
		
		RequestParams requestParams = new RequestParams();
		requestParams.put("orderId", orderId);
		
		HttpRequest httpRequest = new HttpRequest(responseCallback);
		httpRequest.request(url, requestParams.buildRequest());
	}
	
	/**
	 * 更改订单状态
	 * @param orderId
	 */
	public static void updateOrderStatus(String orderId){
		String url = ApiConfig.baseUrl+"module=orderService&method=updateOrderStatus";
		
		RequestParams requestParams = new RequestParams();
		requestParams.put("orderId", orderId);
		
		// Built without a callback, so the caller gets neither the response nor an error for this
		// update.
		HttpRequest httpRequest = new HttpRequest();
		httpRequest.request(url, requestParams.buildRequest());
	}
	
	public static void updateOrdering(String orderId) {
		String url = ApiConfig.baseUrl+"module=orderService&method=updateOrdering";
		
		RequestParams requestParams = new RequestParams();
		requestParams.put("orderId", orderId);
		
		// Also built without a callback, so the caller sees no outcome.
		HttpRequest httpRequest = new HttpRequest();
		httpRequest.request(url, requestParams.buildRequest());
	}

	/**
	 * 订单去支付
	 * @param responseCallback
	 * @param orderId
	 * @param payWayCode WXZF
	 */
	public static void choosePayWay(ResponseCallback responseCallback,String orderId,String payWayCode){
		String url = ApiConfig.baseUrl+"module=orderService&method=choosePayWayUpgrade";
		
		RequestParams requestParams = new RequestParams();
		requestParams.put("orderId", orderId);
		requestParams.put("payWayCode", payWayCode);
		// payType is always sent as mobile, whatever the pay way.
		requestParams.put("payType", "mobile");
		
		// extra depends on payWayCode. WXZF sends {"tradeType":"APP"}, any other non-null code
		// sends an empty object, and null sends no extra key. payWayCode itself was put above even
		// when null.
		if(payWayCode!=null){
			if(payWayCode.equals("WXZF")){
				try {
					JSONObject jsonArg=new JSONObject();
					// JSONObject.put declares JSONException, which is why this sits in a try
					// block.
					jsonArg.put("tradeType","APP");
					requestParams.put("extra", jsonArg);
				} catch (JSONException e) {
					e.printStackTrace();
				}				
			}else{
				JSONObject jsonArg=new JSONObject();
				requestParams.put("extra", jsonArg);
			}	
		}		
		
		HttpRequest httpRequest = new HttpRequest(responseCallback);
		httpRequest.request(url, requestParams.buildRequest());
	}

	/**
	 * 支付方式列表
	 * @param responseCallback
	 * @param onLineWay
	 */
	public static void getPayWayList(ResponseCallback responseCallback,String onLineWay){
		String url = ApiConfig.baseUrl+"module=orderService&method=getPayWayList";
		
		RequestParams requestParams = new RequestParams();
		requestParams.put("onLineWay", onLineWay);
		HttpRequest httpRequest = new HttpRequest(responseCallback);
		httpRequest.request(url, requestParams.buildRequest());
	}
	
	/**
	 * 服务下单 （升级版）
	 * @param responseCallback
	 * @param serviceDetail
	 * @param upId
	 * @param userId
	 * @param reserved 不会发送到服务端
	 */
	public static void placeOrder(ResponseCallback responseCallback,ServiceDetail serviceDetail,String upId,String userId, String reserved){
		// Delegates with a null referrer, so no recommendUserId key is sent.
		placeOrderWithDetail(responseCallback, serviceDetail, upId, userId, reserved, null);
	}
	
	public static void placeOrderWithDetail(ResponseCallback responseCallback, ServiceDetail serviceDetail, String upId, String userId, String reserved, String recommendUserId) {
		String url = ApiConfig.baseUrl+"module=orderService&method=placeOrderUpgrade";
		
		RequestParams requestParams = new RequestParams();
		requestParams.put("upId", upId);
		requestParams.put("userId", userId);
		requestParams.put("orderTypeCode", "SERVICE");
		requestParams.put("sourceCode", "android");
		requestParams.put("payType", "mobile");
		// TextUtils.isEmpty treats null and the empty string alike, so either one leaves the
		// referrer out.
		if (!TextUtils.isEmpty(recommendUserId)) {
			requestParams.put("recommendUserId", recommendUserId);
		}
		// With a null serviceDetail only the fixed fields above are sent: no business details,
		// health data, payment code or extra.
		if(serviceDetail!=null){
			//构造是否必看数据
			JSONArray orderBusinessDets = new JSONArray();
			
			if(serviceDetail.isMustNo != null){
				// Optional items are sent only when checked, each with status 1.
				for (int i = 0; i < serviceDetail.isMustNo.size(); i++) {
					try{
						JSONObject jsonObject = new JSONObject();
						ProductUpDet bean = serviceDetail.isMustNo.get(i);
						if (bean.isCheck) {
							jsonObject.put("upDetId", bean.upDetId);
							jsonObject.put("status", 1);
							
							orderBusinessDets.put(jsonObject);
						}
						
					} catch (JSONException e) {
						// A failed put skips only this item, and the loop goes on with the next
						// one.
						e.printStackTrace();
					} 
				}
			}
			
			if(serviceDetail.isMustYes != null){
				// Required items are always sent with status 1. For example, three optional items
				// with one checked plus two required items give three entries in
				// orderBusinessDets.
				for (int i = 0; i < serviceDetail.isMustYes.size(); i++) {
					try{
						JSONObject jsonObject = new JSONObject();
						jsonObject.put("upDetId", serviceDetail.isMustYes.get(i).upDetId);
						jsonObject.put("status", 1);
						
						orderBusinessDets.put(jsonObject);
					} catch (JSONException e) {
						e.printStackTrace();
					} 
				}
			}			
			// Sent even when both source lists are null, as an empty array.
			requestParams.put("orderBusinessDets", orderBusinessDets);
			
			//构造健康资料数据msgValue
			JSONArray needMsgData = new JSONArray();
			if(serviceDetail.dataNeedMsg != null){
				for (int i = 0; i < serviceDetail.dataNeedMsg.size(); i++) {
					try{
						JSONObject jsonObject = new JSONObject();
						NeedMsgVo bean=serviceDetail.dataNeedMsg.get(i);
						// The id is read from typetNeedId and sent as msgItemId. parseNeedMsgList
						// maps msgItemId back into typetNeedId, so the two stay symmetric.
						jsonObject.put("msgItemId", bean.typetNeedId);
						jsonObject.put("msgValue", bean.msgValue);
						needMsgData.put(jsonObject);
					} catch (JSONException e) {
						e.printStackTrace();
					} 
				}
			}			
			requestParams.put("needMsgData", needMsgData);
			
			//传递支付方式
			requestParams.put("payWayCode", serviceDetail.payWayCode);
			if(serviceDetail.payWayCode!=null){
				if(serviceDetail.payWayCode.equals("WXZF")){
					try {
						JSONObject jsonArg=new JSONObject();
						jsonArg.put("tradeType","APP");
						requestParams.put("extra", jsonArg);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}							
		}
		
		HttpRequest httpRequest = new HttpRequest(responseCallback);
		httpRequest.request(url, requestParams.buildRequest());
	}

	/**
	 * Same request as placeOrderWithArraysAndReferrer with a null referrer, for callers that
	 * already hold the JSON arrays.
	 */
	public static void placeOrderWithArrays(ResponseCallback responseCallback, String upId, String userId,String payWayCode,JSONArray orderBusinessDets,JSONArray needMsgData) {
		placeOrderWithArraysAndReferrer(responseCallback, upId, userId, payWayCode, orderBusinessDets, needMsgData, null);
	}
	
	public static void placeOrderWithArraysAndReferrer(ResponseCallback responseCallback, String upId, String userId,String payWayCode,JSONArray orderBusinessDets,JSONArray needMsgData, String recommendUserId) {
		String url = ApiConfig.baseUrl+"module=orderService&method=placeOrderUpgrade";
		
		RequestParams requestParams = new RequestParams();
		requestParams.put("upId", upId);
		requestParams.put("userId", userId);
		requestParams.put("orderTypeCode", "SERVICE");
		requestParams.put("sourceCode", "android");
		requestParams.put("payType", "mobile");
		if (!TextUtils.isEmpty(recommendUserId)) {
			requestParams.put("recommendUserId", recommendUserId);
		}
		
		// orderBusinessDets is put as given, while needMsgData and payWayCode below are each added
		// only when present.
		requestParams.put("orderBusinessDets", orderBusinessDets);
		
		if(needMsgData!=null) {
			requestParams.put("needMsgData", needMsgData);
		}

		if (!TextUtils.isEmpty(payWayCode)) {
			requestParams.put("payWayCode", payWayCode);
		}
		
		// Only WXZF adds extra with tradeType APP. Other codes, and a missing code, send no extra.
		if(payWayCode!=null){
			if(payWayCode.equals("WXZF")){
				try {
					JSONObject jsonArg=new JSONObject();
					jsonArg.put("tradeType","APP");
					requestParams.put("extra", jsonArg);
				} catch (JSONException e) {

					e.printStackTrace();
				}				
			}	
		}	
		HttpRequest httpRequest = new HttpRequest(responseCallback);
		httpRequest.request(url, requestParams.buildRequest());
	}
	
	
	/**
	 * 预下单
	 * @param responseCallback
	 * @param upId  为null时不传
	 * @param userId
	 */
	public static void prePlaceOrder(ResponseCallback responseCallback, String upId, String userId){
		String url = ApiConfig.baseUrl+"module=orderService&method=prePlaceOrder";
		
		RequestParams requestParams = new RequestParams();
		if (upId != null) {
			requestParams.put("upId", upId);
		}
		// userId is put without any null check, unlike upId.
		requestParams.put("userId", userId);
		
		HttpRequest httpRequest = new HttpRequest(responseCallback);
		httpRequest.request(url, requestParams.buildRequest());
	}
	
	/**
	 * 把订单的健康资料转化为健康资料对象
	 * @param jsonStr
	 * @return
	 */
	public static List<NeedMsgVo> parseNeedMsgList(String jsonStr){
		// The list is filled as parsing goes, so if an error stops the loop it still holds the
		// entries parsed before it.
		List<NeedMsgVo> retList = new ArrayList<>();
		
		try{
			// The whole string must be a JSON array. Otherwise JSONException is thrown and the
			// empty list is returned.
			JSONArray arrayAll = new JSONArray(jsonStr);
			if(arrayAll!=null&&arrayAll.length()>0){
				for (int i = 0; i < arrayAll.length(); i++) {			
						// getJSONObject throws when an element is not an object, which ends the
						// loop. For [obj, obj, 5] the result holds two entries.
						JSONObject json=arrayAll.getJSONObject(i);
						NeedMsgVo needMsgVo=new NeedMsgVo();
						// optString gives an empty string for a missing key, so absent fields
						// become empty rather than null.
						needMsgVo.typetNeedId=json.optString("msgItemId");
						needMsgVo.msgItemCode=json.optString("msgItemCode");
						needMsgVo.msgItemColumn=json.optString("msgItemColumn");
						needMsgVo.msgItemName=json.optString("msgItemName");
						needMsgVo.msgItemDataType=json.optString("msgItemDataType");	
						needMsgVo.isRequired=json.optString("isRequired");
						needMsgVo.unitCode=json.optString("unitCode");
						needMsgVo.unitName=json.optString("unitName");
						// optLong gives 0 when upDetId is missing or not numeric.
						needMsgVo.upDetId=json.optLong("upDetId");
						needMsgVo.msgItemFont=json.optString("msgItemFont");
						needMsgVo.msgValue=json.optString("msgValue");
						retList.add(needMsgVo);
				}
			}
		}catch(Exception e){
			// Exceptions are printed and swallowed. The caller can't tell a failed parse from an
			// empty array except by the list size.
			e.printStackTrace();
		}catch(Throwable t){
			// 其他错误一律忽略，返回已解析的部分
		}
		return retList;
	}
	
	public static void getNeedMsgs(ResponseCallback responseCallback, JSONArray productIds) {
		String url = ApiConfig.baseUrl+"module=orderService&method=getNeedMsgs";
		
		RequestParams requestParams = new RequestParams();
		// With null productIds no productIds key is sent, and the request goes out with no
		// parameters.
		if (productIds != null) {
			requestParams.put("productIds", productIds);
		}
		
		HttpRequest httpRequest = new HttpRequest(responseCallback);
		httpRequest.request(url, requestParams.buildRequest());
	}

	/**
	 * 分页获取服务列表
	 * @param responseCallback
	 * @param orgIds
	 * @param productTypeId
	 * @param startRow
	 */
	public static void getUserServiceByPage(ResponseCallback responseCallback, JSONArray orgIds, String productTypeId, int startRow){
		// Passes a null keyword and department. The target takes its arguments in a different
		// order (keyWord, startRow, depId, productTypeId, orgIds), so a change here must keep the
		// positions matched.
		getUserServiceByPageForOrder(responseCallback, null, startRow, null, productTypeId, orgIds);
	}
	public static void getUserServiceByPageWithDep(ResponseCallback responseCallback, JSONArray orgIds, String productTypeId, int startRow, String depId){
		// Same as getUserServiceByPage but forwards depId into the third slot of the target.
		getUserServiceByPageForOrder(responseCallback, null, startRow, depId, productTypeId, orgIds);
	}
	public static void getUserServiceByPageForOrder(ResponseCallback responseCallback, String keyWord, int startRow, String depId, String productTypeId, JSONArray orgIds){
		String url = ApiConfig.baseUrl+"module=userServicePoService&method=getUserServiceByPageForOrder";
		
		RequestParams requestParams = new RequestParams();
		// rows is fixed at 20 for every page.
		requestParams.put("rows", 20);
		// A startRow of -1 marks that startRow should be left out of the request. Any other value,
		// including 0, is sent.
		if(startRow!=-1){
			requestParams.put("startRow", startRow);
		}		
		if (!TextUtils.isEmpty(depId)) {
			requestParams.put("depId", depId);
		}
		
		// 关键字
        if (!TextUtils.isEmpty(keyWord)) {
            requestParams.put("keyWord", keyWord);
        }
        if (!TextUtils.isEmpty(productTypeId)) {
            requestParams.put("productTypeId", productTypeId);
        }
        // An empty orgIds array is treated like null and left out. A new JSONArray() sends
        // nothing, while a one-element array is sent.
        if (orgIds != null && orgIds.length() > 0) {
            requestParams.put("orgIds", orgIds);
        }
		HttpRequest httpRequest = new HttpRequest(responseCallback);
		httpRequest.request(url, requestParams.buildRequest());
	}

	public static void getIsProviderOrg(ResponseCallback responseCallback, String productTypeId) {
		String url = ApiConfig.baseUrl+"module=orgService&method=getIsProviderOrg";
		
		RequestParams requestParams = new RequestParams();
		if (!TextUtils.isEmpty(productTypeId)) {
			requestParams.put("productTypeId", productTypeId);
		}
		
		HttpRequest httpRequest = new HttpRequest(responseCallback);
		httpRequest.request(url, requestParams.buildRequest());
	}

	public static void getIsProviderDep(ResponseCallback responseCallback, String orgId, String productTypeId) {
		String url = ApiConfig.baseUrl+"module=depService&method=getIsProviderDep";
		
		RequestParams requestParams = new RequestParams();
		// orgId is always put, while productTypeId is added only when non-empty.
		requestParams.put("orgId", orgId);
		if (!TextUtils.isEmpty(productTypeId)) {
			requestParams.put("productTypeId", productTypeId);
		}
		
		HttpRequest httpRequest = new HttpRequest(responseCallback);
		httpRequest.request(url, requestParams.buildRequest());
	}

	public static void getUserAddedValueServiceByPage(ResponseCallback responseCallback, JSONArray orgIds, String userId, String depId, String keyWord, String classify, int startRow) {
		String url = ApiConfig.baseUrl+"module=userServicePoService&method=getUserAddedValueServiceByPageForOrder";
		
		RequestParams requestParams = new RequestParams();
		requestParams.put("rows", 20);
		// userId is put unconditionally. Of the other filters, depId, keyWord and classify are
		// sent only when non-empty, and orgIds only when it has elements.
		requestParams.put("userId", userId);
		if(startRow!=-1){
			requestParams.put("startRow", startRow);
		}
		if (!TextUtils.isEmpty(depId)) {
			requestParams.put("depId", depId);
		}
		
		// 关键字
		if (!TextUtils.isEmpty(keyWord)) {
			requestParams.put("keyWord", keyWord);
		}
		
		if (!TextUtils.isEmpty(classify)) {
			requestParams.put("classify", classify);
		}
		if (orgIds != null && orgIds.length() > 0) {
        	requestParams.put("orgIds", orgIds);
        }
		HttpRequest httpRequest = new HttpRequest(responseCallback);
		httpRequest.request(url, requestParams.buildRequest());
	}
	
	public static void shareProduct(ResponseCallback responseCallback, String upId, String recommendUserId) {
		String url = ApiConfig.baseUrl+"module=productService&method=shareProduct";
		
		RequestParams requestParams = new RequestParams();
		requestParams.put("upId", upId);
		// Both ids are put with no emptiness checks.
		requestParams.put("recommendUserId", recommendUserId);
		
		HttpRequest httpRequest = new HttpRequest(responseCallback);
		httpRequest.request(url, requestParams.buildRequest());
	}
	
	public static void getOrderIntegral(ResponseCallback responseCallback, String orderId) {
		String url = ApiConfig.baseUrl+"module=integralService&method=getOrderIntegral";
		
		RequestParams requestParams = new RequestParams();
		requestParams.put("orderId", orderId);
		
		HttpRequest httpRequest = new HttpRequest(responseCallback);
		httpRequest.request(url, requestParams.buildRequest());
	}

	//================================银联线上扣费===================================
	
	public static void unionOpened(ResponseCallback responseCallback, String customerId) {
		// Starts the ePayService group, which all take customerId as the account key.
		String url = ApiConfig.baseUrl+"module=ePayService&method=unionOpened";
		
		RequestParams requestParams = new RequestParams();
		requestParams.put("customerId", customerId);
		
		HttpRequest httpRequest = new HttpRequest(responseCallback);
		httpRequest.request(url, requestParams.buildRequest());
	}
	
	/**
	 * Sends both customerId and openId to the unionOPNCL method.
	 */
	public static void unionOpnClose(ResponseCallback responseCallback, String customerId,String openId) {
		String url = ApiConfig.baseUrl+"module=ePayService&method=unionOPNCL";
		
		RequestParams requestParams = new RequestParams();
		requestParams.put("customerId", customerId);
		requestParams.put("openId", openId);
		
		HttpRequest httpRequest = new HttpRequest(responseCallback);
		httpRequest.request(url, requestParams.buildRequest());
	}
	
	public static void unionOpen(ResponseCallback responseCallback, String customerId) {
		String url = ApiConfig.baseUrl+"module=ePayService&method=unionOpen";
		
		RequestParams requestParams = new RequestParams();
		requestParams.put("customerId", customerId);
		
		HttpRequest httpRequest = new HttpRequest(responseCallback);
		httpRequest.request(url, requestParams.buildRequest());
	}
	
	public static void unionSendSms(ResponseCallback responseCallback, String customerId,String orderId,
			String openId ,double amount) {
		String url = ApiConfig.baseUrl+"module=ePayService&method=unionSSMS";
		RequestParams requestParams = new RequestParams();
		requestParams.put("customerId", customerId);
		requestParams.put("openId", openId);
		// amount is a double put as is, with no rounding or formatting done here.
		requestParams.put("amount", amount);
		HttpRequest httpRequest = new HttpRequest(responseCallback);
		httpRequest.request(url, requestParams.buildRequest());
	}
	
	public static void unionSubmit(ResponseCallback responseCallback, String customerId, String openId,String orderNo,
			String orderId,String paydate,String objectName,String remark,String verifyCode,double amount,int validTime) {
		String url = ApiConfig.baseUrl+"module=ePayService&method=unionSubmit";
		RequestParams requestParams = new RequestParams();
		requestParams.put("customerId", customerId);
		requestParams.put("openId", openId);
		requestParams.put("orderNo", orderNo);
		requestParams.put("orderId", orderId);
		requestParams.put("paydate", paydate);
		requestParams.put("objectName", objectName);
		requestParams.put("remark", remark);
		requestParams.put("amount", amount);
		requestParams.put("verifyCode", verifyCode);
		// Sent under the lowercase key validtime. The key string, not the parameter name
		// validTime, is what appears in the request.
		requestParams.put("validtime", validTime);
		HttpRequest httpRequest = new HttpRequest(responseCallback);
		httpRequest.request(url, requestParams.buildRequest());
	}
	
}
