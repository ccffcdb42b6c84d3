/*
 * Wraps server calls for health records: blood pressure symptoms, body status and test-time
 * options, preprocessing of blood pressure readings, recipe months, test environments, heart rate,
 * indicator data, bracelet uploads and blood sugar lists. Each method builds its URL by appending
 * module and method query parts to ApiConfig.baseUrl, fills a fresh RequestParams, and passes the
 * built request to a new HttpRequest bound to the caller's ResponseCallback, so results come back
 * only through that callback. The methods share no state and need no calling order.
 */
package com.lorletor.user.common.api;

import android.text.TextUtils;

import com.lorletor.core.common.http.HttpRequest;
import com.lorletor.core.common.http.ResponseCallback;
import com.lorletor.user.common.util.ApiConfig;
import com.lorletor.user.common.util.RequestParams;
import com.lorletor.user.record.util.KpiTypeUtil;
import com.lorletor.user.record.bean.SymptomBean;
import com.lorletor.user.record.bean.XYItemBean;

import java.util.ArrayList;

import org.json.JSONArray;

public class HealthDataApi {

	/*血压数据的预处理*/
	public static void preProcessXy(ResponseCallback responseCallback,String userId,String taskId,String testTimeId,String bodyStatusId,ArrayList<SymptomBean> symptomList,ArrayList<XYItemBean> testValue,String testEnvId)
	{
		// No separator is added before "module=", so the URL is only well formed if
		// ApiConfig.baseUrl already ends where a query parameter can begin.
		String url = ApiConfig.baseUrl + "module=userTestDataService&method=preProcessXY";

        HttpRequest httpRequest = new HttpRequest(responseCallback);
        RequestParams requestParams = new RequestParams();
        
        requestParams.put("userId", userId);
        // taskId is left out when null or empty, while userId, testTimeId and bodyStatusId are
        // always put, even when null.
        if(taskId != null && taskId.length() > 0){
            requestParams.put("taskId", taskId);        
        }
        requestParams.put("testTimeId", testTimeId);
        requestParams.put("bodyStatusId", bodyStatusId);
        // The empty branch leaves testEnvId out when it is null or empty; it is sent only when it
        // has text.
        if(TextUtils.isEmpty(testEnvId))
        {
        
        }else
        {
        	 requestParams.put("testEnvId", testEnvId);
        }
        // symptomList is always sent: a null or empty list gives an empty JSON array rather than a
        // missing key, and only each symptom's id is kept, so two symptoms with ids a and b become
        // [a, b].
        if(symptomList != null && symptomList.size() > 0)
        {
        	JSONArray jsonArray = new JSONArray();
        	for(int i = 0; i < symptomList.size(); i++)
        	{
        		jsonArray.put(symptomList.get(i).id);
        	}
        	requestParams.put("symptomList", jsonArray);
        }else
        {
        	JSONArray jsonArray = new JSONArray();
        	requestParams.put("symptomList", jsonArray);
        }
        
        // testValue has no null check, so a null list throws a NullPointerException before any
        // request is sent; each reading is serialized through its own toJsonObj.
        JSONArray jArray = new JSONArray();
        for(int i = 0; i < testValue.size(); i++)
        {
        	jArray.put(testValue.get(i).toJsonObj());
        }
        
        requestParams.put("testValue", jArray);
        httpRequest.send(url, requestParams.buildRequest());
	}
	
	
	/*搜索血压相关症状*/
	public static void getXySymptoms(ResponseCallback responseCallback,String searchName,String kpiCode)
	{
		String url = ApiConfig.baseUrl + "module=userTestOptionService&method=getXySymptoms";

        HttpRequest httpRequest = new HttpRequest(responseCallback);
        RequestParams requestParams = new RequestParams();
        
        // kpiCode is always sent, while searchName is added only when it is non-empty, so an empty
        // search sends the code alone.
        requestParams.put("kpiCode", kpiCode);
        
        if(searchName != null && searchName.length() > 0){
            requestParams.put("searchName", searchName);        
        }
        httpRequest.send(url, requestParams.buildRequest());
	}
	
	/*获取血压测量的身体状况选项*/
	public static void getXyBodyStatus(ResponseCallback responseCallback)
	{
		String url = ApiConfig.baseUrl + "module=userTestOptionService&method=getXyBodyStatus";

        HttpRequest httpRequest = new HttpRequest(responseCallback);
        RequestParams requestParams = new RequestParams();
        
        // No parameters are added, so the request is built from an empty RequestParams.
        httpRequest.send(url, requestParams.buildRequest());
	}
	
	/*获取血压测量时间选项*/
	public static void getXyTestTimes(ResponseCallback responseCallback,String kpiCode)
	{
		String url = ApiConfig.baseUrl + "module=userTestOptionService&method=getXyTestTimes";

        HttpRequest httpRequest = new HttpRequest(responseCallback);
        RequestParams requestParams = new RequestParams();
        
        requestParams.put("kpiCode", kpiCode);
        
        httpRequest.send(url, requestParams.buildRequest());
	}
	
	/*获取有食谱数据的月份*/
	public static void getUserRecipeMonths(ResponseCallback responseCallback, String userId) {
        String url = ApiConfig.baseUrl + "module=recipeService&method=getUserRecipeMonths";

        HttpRequest httpRequest = new HttpRequest(responseCallback);
        RequestParams requestParams = new RequestParams();
        
        requestParams.put("userId", userId);
        
        httpRequest.send(url, requestParams.buildRequest());
    }
    
    /*获取某月的食谱清单*/
	public static void getUserRecipeByMonth(ResponseCallback responseCallback, String userId, String month) {
        String url = ApiConfig.baseUrl + "module=recipeService&method=getUserRecipeByMonth";

        HttpRequest httpRequest = new HttpRequest(responseCallback);
        RequestParams requestParams = new RequestParams();
        
        requestParams.put("userId", userId);
        // userId and month are passed through unchanged, with no check on the month's format.
        requestParams.put("month", month);
        
        httpRequest.send(url, requestParams.buildRequest());
    }
	
	/**
	 *获取所有的测量场所
	 */
	public static void getAllTestEnv(ResponseCallback responseCallback)
	{
		String url = ApiConfig.baseUrl + "module=userTestDataService&method=getAllTestEnv";

        HttpRequest httpRequest = new HttpRequest(responseCallback);
        RequestParams requestParams = new RequestParams();
        
        httpRequest.send(url, requestParams.buildRequest());
	}
	
	/**
	 * 获取心率列表
	 */
	public static void findHeartRateList(ResponseCallback responseCallback, String userId, int startRow)
	{
		String url = ApiConfig.baseUrl + "module=userTestDataService&method=findHeartRateList";

        HttpRequest httpRequest = new HttpRequest(responseCallback);
        RequestParams requestParams = new RequestParams();
        
        requestParams.put("userId", userId);
        requestParams.put("startRow", startRow);
        // Page size is fixed at 20 and type at "2"; the caller controls only userId and the
        // startRow offset.
        requestParams.put("rows", 20);
        requestParams.put("type", "2");
        
        httpRequest.send(url, requestParams.buildRequest());
	}
	/**
	 * 获取指标测量数据列表
	 */
	public static void getUserTestDataList(ResponseCallback responseCallback,String userId,int startRow,int rows,String isAlertValue,int kpiType)
	{
		String url = ApiConfig.baseUrl + "module=userTestDataService&method=getUserTestDataList";

        HttpRequest httpRequest = new HttpRequest(responseCallback);
        RequestParams requestParams = new RequestParams();
        
        requestParams.put("userId", userId);
        requestParams.put("startRow", startRow);
        requestParams.put("rows", rows);
        requestParams.put("isAlertValue", isAlertValue);
        // The integer kpiType is not sent directly but mapped to a code string by
        // KpiTypeUtil.getKpiType; isAlertValue is passed as given.
        requestParams.put("kpiCode", KpiTypeUtil.getKpiType(kpiType));
        
        httpRequest.send(url, requestParams.buildRequest());
	}
	
	public static void addUserBraceletData(ResponseCallback responseCallback,String userId,String testValueList)
	{
		String url = ApiConfig.baseUrl + "module=userTestDataService&method=addUserBraceletData";

        HttpRequest httpRequest = new HttpRequest(responseCallback);
        RequestParams requestParams = new RequestParams();
        
        requestParams.put("userId", userId);
        // testValueList arrives as an already serialized string and is sent as is, unlike
        // preProcessXy, which builds its JSON array from bean objects.
        requestParams.put("testValueList", testValueList);
        
        httpRequest.send(url, requestParams.buildRequest());
	}
	
	/**获取血糖数据列表
     * @param startDate  开始时间
     * @param endDate  结束时间，可为空
     */
    public static void findBloodSugarList(ResponseCallback responseCallback, String userId, String startDate, String endDate, int startRow) {
        String url = ApiConfig.baseUrl + "module=bloodSugarService&method=findBloodSugarList";

        RequestParams requestParams = new RequestParams();
        
        requestParams.put("userId", userId);
        requestParams.put("startDate", startDate);
        // startDate is always put, but endDate is left out when null or empty, which leaves the
        // range without an upper bound.
        if (!TextUtils.isEmpty(endDate)) {
            requestParams.put("endDate", endDate);
        }
        requestParams.put("startRow", startRow);
        // As in findHeartRateList, the page size is fixed at 20.
        requestParams.put("rows", 20);
        
        // Creating HttpRequest after the parameters changes nothing, because the request is only
        // built and sent in the next line.
        HttpRequest httpRequest = new HttpRequest(responseCallback);
        httpRequest.send(url, requestParams.buildRequest());
    }
}
