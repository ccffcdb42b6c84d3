/*
 * Builds and posts the requests behind the health-plan screens: diet, mood and sports records,
 * medication use, the day's plan tasks, base test data and the latest measurement. Every method
 * creates a NetManager bound to the caller's listener, fills a ParamsTool and posts it to a module
 * and method appended to UrlUtils.BASEURL, keeping no state between calls. Optional inputs are
 * dropped rather than sent blank: addUserDietRecord and getFoodsList leave out null or empty
 * strings, and addUserDietRecord also drops an empty image array and a food quantity of -1.
 * useDrug chooses which id to send from the drug's frequency type.
 */
package com.lorletor.user.common.http;

import com.lorletor.core.common.http.HttpListener;
import com.lorletor.core.common.http.NetManager;
import com.lorletor.user.common.utils.ParamsTool;
import com.lorletor.user.common.utils.UrlUtils;
import com.lorletor.user.healthcenter.bean.DrugItemBean;

import org.json.JSONArray;

public class HealthCenterHttpUtils {

    /*****************  饮食调理方案  *****************/

    public static void getUserDietRecord(HttpListener listener, String userId, String dateStr) {
        String url = UrlUtils.BASEURL + "module=commonHealthyPlanService&method=getUserDietRecord";
        // The NetManager is created before the fields are filled, but nothing is sent until post
        // is called at the end.
        NetManager netManager = new NetManager(listener);
        ParamsTool params = new ParamsTool();
        params.addParams("userId", userId);
        params.addParams("dateStr", dateStr);
        netManager.post(url, params.getParamString());
    }

    public static void addUserDietRecord(HttpListener listener, String userId, int addDietType,
                                         String dietRecordDesc, String[] dietRecordImage, String date,
                                         String foodId, int foodnum) {
        String url = UrlUtils.BASEURL + "module=commonHealthyPlanService&method=addUserDietRecord";
        NetManager netManager = new NetManager(listener);
        ParamsTool params = new ParamsTool();
        params.addParams("userId", userId);
        params.addParams("dietType", addDietType);
        // A null or empty description leaves the dietDesc key out entirely.
        if (dietRecordDesc != null && !dietRecordDesc.equals("")) {
            params.addParams("dietDesc", dietRecordDesc);
        }
        if (dietRecordImage != null && dietRecordImage.length > 0) {
            // Each image string is copied in order into a JSON array sent as foodPicUrls; for
            // example {"a.jpg","b.jpg"} becomes ["a.jpg","b.jpg"], while a null or zero-length
            // array omits the key.
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < dietRecordImage.length; i++) {
                jsonArray.put(dietRecordImage[i]);
            }
            params.addParams("foodPicUrls", jsonArray);
        }
        // date is added unconditionally, unlike the optional fields around it.
        params.addParams("date", date);
        if (foodId != null && !foodId.equals("")) {
            params.addParams("foodId", foodId);
        }
        // -1 means no quantity: any other value, including 0, sends foodNum with foodUnit fixed at
        // 1, so foodnum 3 yields foodNum 3 and foodUnit 1.
        if (foodnum != -1) {
            params.addParams("foodNum", foodnum);
            params.addParams("foodUnit", 1);
        }
        netManager.post(url, params.getParamString());
    }


    public static void getFoodsList(HttpListener listener, String name, int startRow, int rows) {
        String url = UrlUtils.BASEURL + "module=commonHealthyPlanService&method=getFoodsList";
        NetManager netManager = new NetManager(listener);
        ParamsTool params = new ParamsTool();
        // An empty or null search name is left out, so only the paging fields are sent.
        if (name != null && !name.equals("")) {
            params.addParams("name", name);
        }
        // Paging fields are always sent, even when the name field is omitted.
        params.addParams("startRow", startRow);
        params.addParams("rows", rows);
        netManager.post(url, params.getParamString());
    }

    public static void getUserNurition(HttpListener listener, String userId) {
        // Only userId is sent; the nutrition data is requested by user alone.
        String url = UrlUtils.BASEURL + "module=commonHealthyPlanService&method=getUserNurition";
        NetManager netManager = new NetManager(listener);
        ParamsTool params = new ParamsTool();
        params.addParams("userId", userId);
        netManager.post(url, params.getParamString());
    }

    /*****************  心态调理方案相关  ******************/
    public static void getUserLive(HttpListener listener, String userId) {
        // getUserLive and getUserMentality below both send only userId to the common healthy plan
        // module.
        String url = UrlUtils.BASEURL + "module=commonHealthyPlanService&method=getUserLive";
        NetManager netManager = new NetManager(listener);
        ParamsTool params = new ParamsTool();
        params.addParams("userId", userId);
        netManager.post(url, params.getParamString());
    }

    public static void getUserMoodRecord(HttpListener listener, String userId, int startRow, int rows) {
        String url = UrlUtils.BASEURL + "module=commonHealthyPlanService&method=getUserMoodRecord";
        NetManager netManager = new NetManager(listener);
        ParamsTool params = new ParamsTool();
        params.addParams("userId", userId);
        // Mood history is paged by startRow and rows, unlike the single-date diet and sports
        // queries.
        params.addParams("startRow", startRow);
        params.addParams("rows", rows);
        netManager.post(url, params.getParamString());
    }

    public static void addUserMentalityRecord(HttpListener listener, String userId, int moodType) {
        // The mentality-named method posts to the addUserMoodRecord endpoint, carrying moodType as
        // the recorded value.
        String url = UrlUtils.BASEURL + "module=commonHealthyPlanService&method=addUserMoodRecord";
        NetManager netManager = new NetManager(listener);
        ParamsTool params = new ParamsTool();
        params.addParams("userId", userId);
        params.addParams("moodType", moodType);
        netManager.post(url, params.getParamString());
    }

    public static void getUserMentality(HttpListener listener, String userId) {
        String url = UrlUtils.BASEURL + "module=commonHealthyPlanService&method=getUserMentality";
        NetManager netManager = new NetManager(listener);
        ParamsTool params = new ParamsTool();
        params.addParams("userId", userId);
        netManager.post(url, params.getParamString());
    }

    /*****************  运动调理方案相关  *******************/
    public static void addUserSportsRecord(HttpListener listener, String userId, String sportsType,
                                           String sportsTime, String date) {
        String url = UrlUtils.BASEURL + "module=commonHealthyPlanService&method=addUserSportsRecord";
        NetManager netManager = new NetManager(listener);
        ParamsTool params = new ParamsTool();
        params.addParams("userId", userId);
        // Server keys differ from the parameter names: sportsType goes out as sportsTypeId and
        // sportsTime as sportTimes, so renaming a key here changes what the server receives.
        params.addParams("sportsTypeId", sportsType);
        params.addParams("sportTimes", sportsTime);
        params.addParams("date", date);
        netManager.post(url, params.getParamString());
    }

    public static void getAllSports(HttpListener listener) {
        // The sports type catalogue needs no fields, so an empty parameter set is posted.
        String url = UrlUtils.BASEURL + "module=commonHealthyPlanService&method=getSportsType";
        NetManager netManager = new NetManager(listener);
        ParamsTool params = new ParamsTool();
        netManager.post(url, params.getParamString());
    }

    public static void getUserSports(HttpListener listener, String userId, String date) {
        // Sports are queried under the date key, whereas the diet and task queries use dateStr.
        String url = UrlUtils.BASEURL + "module=commonHealthyPlanService&method=getUserSports";
        NetManager netManager = new NetManager(listener);
        ParamsTool params = new ParamsTool();
        params.addParams("userId", userId);
        params.addParams("date", date);
        netManager.post(url, params.getParamString());
    }

    /*****************  用药  *********************/
    public static void useDrug(HttpListener listener, DrugItemBean itemBean, String useDrugDate) {
        String url = UrlUtils.BASEURL + "module=recipeService&method=useDrug";
        NetManager netManager = new NetManager(listener);
        ParamsTool params = new ParamsTool();
        // itemBean must not be null, since its fields are read directly.
        params.addParams("drugDate", useDrugDate);
        params.addParams("frequencyType", itemBean.frequencyType);
        // frequencyType must be non-null, because a switch on a null String throws
        // NullPointerException; "day" sends userDrugsId, "week" sends recipeDetId, and any other
        // value sends neither id.
        switch (itemBean.frequencyType) {
            case "day":
                params.addParams("userDrugsId", itemBean.userDrugsId);
                break;
            case "week":
                params.addParams("recipeDetId", itemBean.recipeDetId);
                break;
        }
        netManager.post(url, params.getParamString());
    }

    public static void getUserRecipeRecord(HttpListener listener, String userId, String date) {
        // Recipe records for one date are requested from the recipe module, the same module as
        // useDrug.
        String url = UrlUtils.BASEURL + "module=recipeService&method=getUserRecipeRecord";
        NetManager netManager = new NetManager(listener);
        ParamsTool params = new ParamsTool();
        params.addParams("userId", userId);
        params.addParams("date", date);
        netManager.post(url, params.getParamString());
    }

    /***************  根据方案获取这天的计划内容（任务相关）  *******************/
    public static void getUserHealthyTask(HttpListener listener, String userId, String dateStr) {
        // Uses healthPlan2Service rather than commonHealthyPlanService, with the date under the
        // dateStr key.
        String url = UrlUtils.BASEURL + "module=healthPlan2Service&method=getUserHealthyTask";
        NetManager netManager = new NetManager(listener);
        ParamsTool params = new ParamsTool();
        params.addParams("userId", userId);
        params.addParams("dateStr", dateStr);
        netManager.post(url, params.getParamString());
    }

    /***************  获取健康计划的基础数据  *******************/
    public static void getUserHealthyBaseTest(HttpListener listener, String userId) {
        // Only userId is sent to fetch the base test data for the health plan.
        String url = UrlUtils.BASEURL + "module=healthPlan2Service&method=getUserHealthyBaseTest";
        NetManager netManager = new NetManager(listener);
        ParamsTool params = new ParamsTool();
        params.addParams("userId", userId);
        netManager.post(url, params.getParamString());
    }

    /***************  获取当前的最后一次测量结果  *******************/
    public static void getLastTestValue(HttpListener listener, String userId, String kpiCode) {
        // The method posts to getLastTestData, and kpiCode selects which measured indicator the
        // last value is requested for.
        String url = UrlUtils.BASEURL + "module=userTestDataService&method=getLastTestData";
        NetManager netManager = new NetManager(listener);
        ParamsTool params = new ParamsTool();
        params.addParams("userId", userId);
        params.addParams("kpiCode", kpiCode);
        netManager.post(url, params.getParamString());
    }
}
