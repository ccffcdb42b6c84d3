/*
 * Requests ward round records from the archivesAssessmentService module, either as the months that
 * have records or as the records of one month. Both methods append their query to
 * ApiConfig.baseUrl, put userId and, for records, month into a fresh RequestParams, and send it
 * through a new HttpRequest to the caller's callback.
 */
package com.lorletor.user.common.api;

import com.lorletor.core.common.http.HttpRequest;
import com.lorletor.core.common.http.ResponseCallback;
import com.lorletor.user.common.util.ApiConfig;
import com.lorletor.user.common.util.RequestParams;

public class WardsRoundApi {
	
	
	/*按月获取查房记录*/
	public static void getWardsRoundByPage(ResponseCallback responseCallback,String userId,String month)
	{
		String url = ApiConfig.baseUrl + "module=archivesAssessmentService&method=getWardsRoundByPage";

        RequestParams requestParams = new RequestParams();
        
        requestParams.put("userId", userId);
        // The month is forwarded unchanged, so its format must match the values getWardsRoundMonth
        // returns.
        requestParams.put("month", month);
        
        HttpRequest httpRequest = new HttpRequest(responseCallback);
        httpRequest.send(url, requestParams.buildRequest());
	}
	
	/*获取有查房记录的月份*/
	public static void getWardsRoundMonth(ResponseCallback responseCallback,String userId)
	{
		String url = ApiConfig.baseUrl + "module=archivesAssessmentService&method=getWardsRoundMonth";

        RequestParams requestParams = new RequestParams();
        
        requestParams.put("userId", userId);
        
        HttpRequest httpRequest = new HttpRequest(responseCallback);
        httpRequest.send(url, requestParams.buildRequest());
	}
}
