/*
 * Static helpers that each send one request to a health-plan backend, covering diet, food search,
 * mood, sports, drugs, tasks, trend data, test results, classes and daily step sync. Every method
 * follows the same path: it joins ApiConfig.baseUrl with a module and method query, fills a new
 * RequestParams with its arguments, then passes buildRequest() to a new HttpRequest bound to the
 * caller's callback. The methods keep no fields and share no state with each other beyond
 * ApiConfig.baseUrl. syncStepExercise is the only method that gathers its own inputs: it reads
 * today's step record and the stored user id, and it ignores the response.
 */
package com.lorletor.user.common.api;

import com.lorletor.core.common.http.HttpRequest;
import com.lorletor.core.common.http.ResponseCallback;
import com.lorletor.user.UserApplication;
import com.lorletor.user.common.util.RequestParams;
import com.lorletor.user.common.util.ApiConfig;
import com.lorletor.user.common.util.UserInfoFileStore;
import com.lorletor.user.healthcenter.bean.DrugItemBean;
import com.lorletor.user.healthcenter.bean.MealBean;
import com.lorletor.user.step.StepData;
import com.lorletor.user.step.StepDataQuery;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;

/**
 * Static wrappers, one per server method. Each call builds a fresh HttpRequest and RequestParams,
 * targets ApiConfig.baseUrl plus a "module=...&method=..." query, and reports the outcome only
 * through the given callback.
 */
public class HealthPlanApi {
	/**
	 * 新增用户饮食记录
	 * 
	 * @param responseCallback
	 * @param userId
	 * @param bean
	 * @param foodPicUrls
	 */
	public static void addUserDietRecord4New(ResponseCallback responseCallback, String userId, MealBean bean, int dietType, String dietDesc, ArrayList<String> foodPicUrls,
			String date) {
		// foodPicUrls must not be null, because the loop below reads its size and would throw a
		// NullPointerException before any request is sent; bean, by contrast, may be null.
		String url = ApiConfig.baseUrl + "module=commonHealthyPlanService&method=addUserDietRecord4New";
		HttpRequest httpRequest = new HttpRequest(responseCallback);
		RequestParams rp = new RequestParams();
		rp.put("userId", userId);
		// 没有 第一次请求
		// 或没有 一次记录
		if (bean != null && bean.userDietId != null && bean.userDietId.length() > 0) {
			rp.put("userDietId", bean.userDietId);
		}
		// dietType is sent as a string built by concatenation, so 3 becomes "3"; addUserDietRecord
		// passes the int itself.
		rp.put("dietType", dietType + "");
		rp.put("dietDesc", dietDesc);

		// The list is copied into a JSONArray in list order, and an empty list still sends an
		// empty foodPicUrls array.
		JSONArray jsonArray = new JSONArray();
		for (int i = 0; i < foodPicUrls.size(); i++) {
			jsonArray.put(foodPicUrls.get(i));
		}
		rp.put("foodPicUrls", jsonArray);
		rp.put("date", date);
		httpRequest.sendRequest(url, rp.buildRequest());

	}

	/**
	 * dietTime is turned into a string by concatenation before it is added, the same way dietType
	 * is in addUserDietRecord4New.
	 */
	public static void getUserDietBean(ResponseCallback responseCallback, String userId, String date, int dietTime) {
		String url = ApiConfig.baseUrl + "module=commonHealthyPlanService&method=getUserDietBean";
		HttpRequest httpRequest = new HttpRequest(responseCallback);
		RequestParams rp = new RequestParams();
		rp.put("userId", userId);
		rp.put("date", date);
		rp.put("dietTime", dietTime + "");
		httpRequest.sendRequest(url, rp.buildRequest());
	}

	/**
	 * 获取用户某日的饮食记录
	 * 
	 * @param responseCallback
	 * @param userId
	 * @param dateStr
	 */
	public static void getUserDietRecord(ResponseCallback responseCallback, String userId, String dateStr) {

		String url = ApiConfig.baseUrl + "module=commonHealthyPlanService&method=getUserDietRecord";
		HttpRequest httpRequest = new HttpRequest(responseCallback);
		RequestParams rp = new RequestParams();
		rp.put("userId", userId);
		// The day goes under the key dateStr here, whereas getUserDietBean and getUserSports send
		// it as date.
		rp.put("dateStr", dateStr);
		httpRequest.sendRequest(url, rp.buildRequest());
	}

	/**
	 * 用户饮食记录
	 * 
	 * @param responseCallback
	 * @param userId
	 * @param dietType
	 * @param dietDesc
	 * @param foodPicUrls
	 * @param date
	 * @param foodId
	 * @param foodNum
	 */
	public static void addUserDietRecord(ResponseCallback responseCallback, String userId, int dietType, String dietDesc, String[] foodPicUrls, String date, String foodId,
			int foodNum) {
		String url = ApiConfig.baseUrl + "module=commonHealthyPlanService&method=addUserDietRecord";
		HttpRequest httpRequest = new HttpRequest(responseCallback);
		RequestParams rp = new RequestParams();
		rp.put("userId", userId);
		// dietType is passed as an int rather than converted to a string first.
		rp.put("dietType", dietType);
		// A null or empty dietDesc leaves the key out of the request.
		if (dietDesc != null && !dietDesc.equals("")) {
			rp.put("dietDesc", dietDesc);
		}
		// A null or empty array leaves foodPicUrls out entirely, unlike addUserDietRecord4New,
		// which always sends the array.
		if (foodPicUrls != null && foodPicUrls.length > 0) {
			JSONArray jsonArray = new JSONArray();
			for (int i = 0; i < foodPicUrls.length; i++) {
				jsonArray.put(foodPicUrls[i]);
			}
			rp.put("foodPicUrls", jsonArray);
		}
		rp.put("date", date);
		// foodId is sent only when it is non-null and non-empty.
		if (foodId != null && !foodId.equals("")) {
			rp.put("foodId", foodId);
		}
		// -1 is the only value that skips the food amount. Any other value, including 0, sends
		// foodNum together with a fixed foodUnit of 1, so foodNum 2 yields foodNum=2 and
		// foodUnit=1.
		if (foodNum != -1) {
			rp.put("foodNum", foodNum);
			rp.put("foodUnit", 1);
		}
		httpRequest.sendRequest(url, rp.buildRequest());

	}

	/**
	 * 搜索食物
	 * 
	 * @param responseCallback
	 * @param name
	 * @param startRow
	 * @param rows
	 */
	public static void getFoodsList(ResponseCallback responseCallback, String name, int startRow, int rows) {
		String url = ApiConfig.baseUrl + "module=commonHealthyPlanService&method=getFoodsList";
		HttpRequest httpRequest = new HttpRequest(responseCallback);
		RequestParams rp = new RequestParams();
		// Without a non-empty name the request carries no name key, and only the paging values are
		// sent.
		if (name != null && !name.equals("")) {
			rp.put("name", name);
		}
		// startRow and rows are sent as given, with no range check.
		rp.put("startRow", startRow);
		rp.put("rows", rows);
		httpRequest.sendRequest(url, rp.buildRequest());
	}

	/**
	 * 个人营养分析
	 * 
	 * @param responseCallback
	 * @param userId
	 */
	public static void getUserNurition(ResponseCallback responseCallback, String userId) {
		String url = ApiConfig.baseUrl + "module=commonHealthyPlanService&method=getUserNurition";
		HttpRequest httpRequest = new HttpRequest(responseCallback);
		RequestParams rp = new RequestParams();
		rp.put("userId", userId);
		httpRequest.sendRequest(url, rp.buildRequest());

	}

	/**
	 * 起居习惯
	 * 
	 * @param responseCallback
	 * @param userId
	 */
	public static void getUserLive(ResponseCallback responseCallback, String userId) {
		String url = ApiConfig.baseUrl + "module=commonHealthyPlanService&method=getUserLive";
		HttpRequest httpRequest = new HttpRequest(responseCallback);
		RequestParams rp = new RequestParams();
		rp.put("userId", userId);
		httpRequest.sendRequest(url, rp.buildRequest());

	}

	/**
	 * 获取情绪记录
	 * 
	 * @param responseCallback
	 * @param userId
	 * @param page
	 * @param size
	 */
	public static void getUserMoodRecord(ResponseCallback responseCallback, String userId, int page, int size) {
		String url = ApiConfig.baseUrl + "module=commonHealthyPlanService&method=getUserMoodRecord";
		HttpRequest httpRequest = new HttpRequest(responseCallback);
		RequestParams rp = new RequestParams();
		rp.put("userId", userId);
		// The page and size arguments go out under the keys startRow and rows with no conversion,
		// so callers must pass values in whatever unit the server expects for those keys.
		rp.put("startRow", page);
		rp.put("rows", size);
		httpRequest.sendRequest(url, rp.buildRequest());

	}

	/**
	 * 新增情绪记录
	 * 
	 * @param responseCallback
	 * @param userId
	 * @param moodType
	 */
	public static void addUserMoodRecord(ResponseCallback responseCallback, String userId, int moodType) {
		String url = ApiConfig.baseUrl + "module=commonHealthyPlanService&method=addUserMoodRecord";
		HttpRequest httpRequest = new HttpRequest(responseCallback);
		RequestParams rp = new RequestParams();
		rp.put("userId", userId);
		// moodType is sent as an int, exactly as given.
		rp.put("moodType", moodType);
		httpRequest.sendRequest(url, rp.buildRequest());

	}

	/**
	 * 精神状态分析
	 * 
	 * @param responseCallback
	 * @param userId
	 */
	public static void getUserMentality(ResponseCallback responseCallback, String userId) {
		String url = ApiConfig.baseUrl + "module=commonHealthyPlanService&method=getUserMentality";
		HttpRequest httpRequest = new HttpRequest(responseCallback);
		RequestParams rp = new RequestParams();
		rp.put("userId", userId);
		httpRequest.sendRequest(url, rp.buildRequest());

	}

	/**
	 * 记录运动
	 * 
	 * @param responseCallback
	 * @param userId
	 * @param sportsTypeId
	 * @param sportTimes
	 * @param date
	 */
	public static void addUserSportsRecord(ResponseCallback responseCallback, String userId, String sportsTypeId, String sportTimes, String date) {
		String url = ApiConfig.baseUrl + "module=commonHealthyPlanService&method=addUserSportsRecord";
		HttpRequest httpRequest = new HttpRequest(responseCallback);
		RequestParams rp = new RequestParams();
		rp.put("userId", userId);
		rp.put("sportsTypeId", sportsTypeId);
		// sportsTypeId and sportTimes are strings passed through unchanged, with no check for null
		// or empty values.
		rp.put("sportTimes", sportTimes);
		rp.put("date", date);
		httpRequest.sendRequest(url, rp.buildRequest());

	}

	/**
	 * 运动种类
	 * 
	 * @param responseCallback
	 */
	public static void getSportsType(ResponseCallback responseCallback) {
		String url = ApiConfig.baseUrl + "module=commonHealthyPlanService&method=getSportsType";
		HttpRequest httpRequest = new HttpRequest(responseCallback);
		// No parameters are added, so the request contains only what buildRequest produces from an
		// empty RequestParams.
		RequestParams rp = new RequestParams();
		httpRequest.sendRequest(url, rp.buildRequest());

	}

	public static void getUserSports(ResponseCallback responseCallback, String userId, String date) {
		String url = ApiConfig.baseUrl + "module=commonHealthyPlanService&method=getUserSports";
		HttpRequest httpRequest = new HttpRequest(responseCallback);
		RequestParams rp = new RequestParams();
		rp.put("userId", userId);
		rp.put("date", date);
		httpRequest.sendRequest(url, rp.buildRequest());

	}

	// 用药服用记录
	public static void useDrug(ResponseCallback responseCallback, DrugItemBean bean, String drugDate) {
		// bean must not be null. A null frequencyType reaches the String switch below, which
		// throws a NullPointerException in Java.
		String url = ApiConfig.baseUrl + "module=recipeService&method=useDrug";
		HttpRequest httpRequest = new HttpRequest(responseCallback);
		RequestParams rp = new RequestParams();
		rp.put("drugDate", drugDate);
		rp.put("frequencyType", bean.frequencyType);
		// The match is exact and case-sensitive. "day" sends userDrugsId, "week" sends
		// recipeDetId, and any other value sends neither id, only drugDate and frequencyType.
		switch (bean.frequencyType) {
		case "day":
			rp.put("userDrugsId", bean.userDrugsId);
			break;
		case "week":
			rp.put("recipeDetId", bean.recipeDetId);
			break;

		default:
			break;
		}
		httpRequest.sendRequest(url, rp.buildRequest());
	}

	// 获取用药服用记录
	public static void getUserRecipeRecord(ResponseCallback responseCallback, String userId, String date) {
		// The module here is recipeService, shared with useDrug, and not commonHealthyPlanService.
		String url = ApiConfig.baseUrl + "module=recipeService&method=getUserRecipeRecord";
		HttpRequest httpRequest = new HttpRequest(responseCallback);
		RequestParams rp = new RequestParams();
		rp.put("userId", userId);
		rp.put("date", date);
		httpRequest.sendRequest(url, rp.buildRequest());
	}

	/**
	 * 获取用户任务列表
	 * 
	 * @param responseCallback
	 * @param userId
	 * @param dateStr
	 */
	public static void getUserHealthyTask(ResponseCallback responseCallback, String userId, String dateStr) {

		String url = ApiConfig.baseUrl + "module=healthPlan2Service&method=getUserHealthyTask";
		HttpRequest httpRequest = new HttpRequest(responseCallback);
		RequestParams rp = new RequestParams();
		rp.put("userId", userId);
		// The task list is requested from healthPlan2Service, with the day under dateStr.
		rp.put("dateStr", dateStr);
		httpRequest.sendRequest(url, rp.buildRequest());

	}

	/**
	 * 获取统计数据
	 * 
	 * @param responseCallback
	 * @param userId
	 */
	public static void getTrendData(ResponseCallback responseCallback, String userId) {
		// Only userId is sent, so the request asks monitorService for trend data without any date
		// or paging limits.
		String url = ApiConfig.baseUrl + "module=monitorService&method=getTrendData";
		HttpRequest httpRequest = new HttpRequest(responseCallback);
		RequestParams rp = new RequestParams();
		rp.put("userId", userId);
		httpRequest.sendRequest(url, rp.buildRequest());

	}

	/**
	 * 同步当日步数
	 */
	public static void syncStepExercise() {
		// Both handlers are empty, so the outcome of the step upload, success or failure, is
		// silently dropped.
		ResponseCallback responseCallback = new ResponseCallback() {
			@Override
			public void OnSucess(String message, String codeJY, String describle) {

			}

			@Override
			public void OnFail(String message, String describle) {
			}
		};
		// The current time is read once, so the date key and the exerciseDate sent below both come
		// from the same moment.
		Date curDate = new Date(System.currentTimeMillis());//获取当前时间  
		// The pattern yields eight digits (four for the year, then two each for month and day) in
		// the device's default time zone. The same string is the StepDataQuery lookup key and the
		// exerciseDate sent, so both refer to the same day.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
		// The formatted day is reused both as the lookup key and as the exerciseDate value, which
		// keeps the two in step even across midnight.
		String date = formatter.format(curDate);
		// If there is no step record for today, findByDay's result is null and no request is sent
		// at all.
		StepData data = StepDataQuery.findByDay(date);
		if (data != null) {
			// The user id is read as an int from the stored user info. This assumes loadUserInfo
			// returns an object whose user field is set; otherwise the dereference throws.
			int userId = UserInfoFileStore.loadUserInfo(UserApplication
					.getContext()).user.userId;
			String url = ApiConfig.baseUrl + "module=exerciseService&method=addUserExercise";
			HttpRequest httpRequest = new HttpRequest(responseCallback);
			RequestParams rp = new RequestParams();
			// Concatenating with "" turns the int id into the string form the other methods pass.
			rp.put("userId", "" + userId);
			// The step count is whatever getStep returns for today's record at the time of the
			// call.
			rp.put("stepCount", data.getStep());
			rp.put("exerciseDate", date);
			httpRequest.sendRequest(url, rp.buildRequest());
		}

	}

	/**
	 * 获取用户的审核通过的化验单数据
	 * 
	 * @param responseCallback
	 * @param userId
	 */
	public static void getUserHealthyBaseTest(ResponseCallback responseCallback, String userId) {
		String url = ApiConfig.baseUrl + "module=healthPlan2Service&method=getUserHealthyBaseTest";
		HttpRequest httpRequest = new HttpRequest(responseCallback);
		RequestParams rp = new RequestParams();
		// Only userId is sent, and any filtering of the test data is left to the server.
		rp.put("userId", userId);
		httpRequest.sendRequest(url, rp.buildRequest());

	}

	/**
	 * 趋势图最新测量值
	 * 
	 * @param responseCallback
	 * @param userId
	 * @param key
	 */
	public static void getLastTestData(ResponseCallback responseCallback, String userId, String key) {
		String url = ApiConfig.baseUrl + "module=userTestDataService&method=getLastTestData";
		HttpRequest httpRequest = new HttpRequest(responseCallback);
		RequestParams rp = new RequestParams();
		rp.put("userId", userId);
		// The caller's key is sent under the name kpiCode.
		rp.put("kpiCode", key);
		httpRequest.sendRequest(url, rp.buildRequest());

	}

	/***
	 * 班级列表
	 * 
	 * @param responseCallback
	 * @param planTypeCode
	 */
	public static void findClassListByPlanType(ResponseCallback responseCallback, String planTypeCode) {
		String url = ApiConfig.baseUrl + "module=mcClassService&method=findClassListByPlanType";
		HttpRequest httpRequest = new HttpRequest(responseCallback);
		RequestParams rp = new RequestParams();
		// This request carries no user id, only the plan type code.
		rp.put("planTypeCode", planTypeCode);
		httpRequest.sendRequest(url, rp.buildRequest());

	}

	/**
	 * 趋势图
	 * 
	 * @param responseCallback
	 * @param kpiCode
	 * @param timeForm
	 * @param userId
	 * @param page
	 * @param size
	 */
	public static void getDiagramData(ResponseCallback responseCallback, String kpiCode, String timeForm, String userId, int page, int size) {

		String url = ApiConfig.baseUrl + "module=monitorService&method=getDiagramData";
		HttpRequest httpRequest = new HttpRequest(responseCallback);
		RequestParams rp = new RequestParams();
		rp.put("kpiCode", kpiCode);
		rp.put("timeForm", timeForm);
		rp.put("userId", userId);
		// Here page and size keep their own key names, unlike getUserMoodRecord, which maps the
		// same kind of arguments to startRow and rows.
		rp.put("page", page);
		rp.put("size", size);

		httpRequest.sendRequest(url, rp.buildRequest());
	}

	/**
	 * 获取血尿酸
	 * 
	 * @param responseCallback
	 * @param userId
	 */
	public static void getDayFlsz(ResponseCallback responseCallback, String userId) {
		String url = ApiConfig.baseUrl + "module=userTestDataService&method=getDayFlsz";
		HttpRequest httpRequest = new HttpRequest(responseCallback);
		RequestParams rp = new RequestParams();
		rp.put("userId", userId);
		// The current epoch milliseconds are added on every call, so two otherwise identical
		// requests still differ in this value.
		rp.put("timeStamp", System.currentTimeMillis());
		httpRequest.sendRequest(url, rp.buildRequest());
	}
}
