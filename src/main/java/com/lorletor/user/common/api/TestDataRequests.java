/*
 * Builds and sends requests for a user's health test data: it adds readings of many kinds, updates
 * symptoms, diet and test relations, and reads records, assessments and surveys. Each static
 * method appends module and method text to ApiConfig.BASE_URL, fills a RequestParams, and hands
 * the built request to a new HttpRequest bound to the caller's ResponseCallback. Every method
 * returns void, so results reach the caller through that callback. The add methods all target
 * addUserTestData and differ by the kpiCode they set and the keys they place in a nested testValue
 * JSON object. The class has no fields, so calls share no state. A JSONException while filling
 * testValue is printed, and the request is still sent with whatever keys were added before it.
 */
package com.lorletor.user.common.api;

import android.text.TextUtils;

import com.lorletor.core.common.http.HttpRequest;
import com.lorletor.core.common.http.ResponseCallback;
import com.lorletor.user.common.util.ApiConfig;
import com.lorletor.user.common.util.JsonUtil;
import com.lorletor.user.common.util.RequestParams;
import com.lorletor.user.record.bean.EcgResultBean;
import com.lorletor.user.record.bean.SymptomBean;
import com.lorletor.user.record.bean.TestItemBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TestDataRequests {
    /**
     * Attaches sports and other situation texts to the record given by testDataId. Each text is
     * left out only when null, so passing null for one sends just the other key, while an empty
     * string is still put.
     */
    public static void addSportsOther(ResponseCallback callback, String testDataId, String sportsSituation, String othersSituation) {
        HttpRequest httpRequest = new HttpRequest(callback);
        String url = ApiConfig.BASE_URL + "module=userTestDataService&method=addUserSportsOther";
        RequestParams requestParams = new RequestParams();
        requestParams.put("testDataId", testDataId);
        if (sportsSituation != null)
            requestParams.put("sportsSituation", sportsSituation);
        if (othersSituation != null)
            requestParams.put("othersSituation", othersSituation);
        httpRequest.send(url, requestParams.buildRequest());
    }

    /**
     * Sends only userId to userChartService; the diary data comes back through callback.
     */
    public static void getAsthmaDiary(ResponseCallback callback, String userId) {
        String url = ApiConfig.BASE_URL + "module=userChartService&method=getAsthmaDiary";
        RequestParams requestParams = new RequestParams();
        requestParams.put("userId", userId);
        HttpRequest httpRequest = new HttpRequest(callback);
        httpRequest.send(url, requestParams.buildRequest());
    }

    public static void getExtRecordTitle(ResponseCallback callback, String userId) {
        String url = ApiConfig.BASE_URL + "module=userChartService&method=getExtRecordTitle";
        RequestParams requestParams = new RequestParams();
        requestParams.put("userId", userId);

        HttpRequest httpRequest = new HttpRequest(callback);
        httpRequest.send(url, requestParams.buildRequest());
    }

    /**
     * The taskId argument goes out under the key testDataId, not taskId, so callers pass the
     * record id here.
     */
    public static void getTodayFlsz(ResponseCallback callback, String userId, String taskId) {
        String url = ApiConfig.BASE_URL + "module=userTestDataService&method=getTodayFlsz";
        RequestParams requestParams = new RequestParams();
        requestParams.put("userId", userId);
        requestParams.put("testDataId", taskId);

        HttpRequest httpRequest = new HttpRequest(callback);
        httpRequest.send(url, requestParams.buildRequest());
    }

    /**
     * 获取用户评估建议
     */
    public static void getUserArchivesTest(ResponseCallback callback, String userId, String type) {
        // Sends userId and type to healthPlan2Service unchecked; type is passed through as the
        // caller gives it.
        String url = ApiConfig.BASE_URL + "module=healthPlan2Service&method=getUserArchivesTest";

        RequestParams requestParams = new RequestParams();
        requestParams.put("userId", userId);
        requestParams.put("type", type);

        HttpRequest httpRequest = new HttpRequest(callback);
        httpRequest.send(url, requestParams.buildRequest());
    }

    /**
     * 获取评估报告的健康小结
     */
    public static void getUserHealthySummary(ResponseCallback callback, String assessmentReportId) {
        // The method part of the URL reads getUserHealtySummary, which differs from this Java
        // method's name; the string in the URL is what the server receives.
        String url = ApiConfig.BASE_URL + "module=archiveTemplateService&method=getUserHealtySummary";
        RequestParams requestParams = new RequestParams();
        requestParams.put("assessmentReportId", assessmentReportId);
        HttpRequest httpRequest = new HttpRequest(callback);
        httpRequest.send(url, requestParams.buildRequest());

    }

    /**
     * 根据提交加载评估数据
     */
    public static void getUserAssessmentByPage(ResponseCallback callback, String userId, String month) {
        String url = ApiConfig.BASE_URL + "module=archivesAssessmentService&method=getUserAssessmentByPage";
        RequestParams requestParams = new RequestParams();
        requestParams.put("userId", userId);
        requestParams.put("month", month);
        HttpRequest httpRequest = new HttpRequest(callback);
        httpRequest.send(url, requestParams.buildRequest());
    }

    /**
     * Uses the same module as getUserAssessmentByPage but sends userId alone, with no month.
     */
    public static void getUserAssessmentMonth(ResponseCallback callback, String userId) {
        String url = ApiConfig.BASE_URL + "module=archivesAssessmentService&method=getUserAssessmentMonth";
        RequestParams requestParams = new RequestParams();
        requestParams.put("userId", userId);
        HttpRequest httpRequest = new HttpRequest(callback);
        httpRequest.send(url, requestParams.buildRequest());
    }

    /**
     * Looks up a task by taskId alone; no userId is sent.
     */
    public static void getUserTestTask(ResponseCallback callback, String taskId) {
        String url = ApiConfig.BASE_URL + "module=userTestDataService&method=getUserTestTask";
        RequestParams requestParams = new RequestParams();
        requestParams.put("taskId", taskId);
        HttpRequest httpRequest = new HttpRequest(callback);
        httpRequest.send(url, requestParams.buildRequest());
    }


    /**
     * 更新用户检测项关系
     */
    public static void updateUserTestRelation(ResponseCallback callback, List<TestItemBean> listItem) {
        String url = ApiConfig.BASE_URL + "module=userTestRelationService&method=updateUserTestRelation";
        RequestParams requestParams = new RequestParams();

        try {
            // The list is serialized by JsonUtil and the text is parsed back into a JSONArray, so
            // userTestRelations goes in as a JSON array rather than as a string.
            String json = JsonUtil.toJson(listItem);
            requestParams.put("userTestRelations", new JSONArray(json));


        } catch (JSONException e) {
            // If parsing throws, the trace is printed and the request below is still sent, lacking
            // userTestRelations.
            e.printStackTrace();
        }

        HttpRequest httpRequest = new HttpRequest(callback);
        httpRequest.send(url, requestParams.buildRequest());
    }

    /**
     * 获取用户检测项关系记录
     */
    public static void getUserTestRecoderHealthy(ResponseCallback callback, String userId) {
        // Reads relation records by userId from the same module that updateUserTestRelation writes
        // to.
        String url = ApiConfig.BASE_URL + "module=userTestRelationService&method=getUserTestRecoderHealthy";
        RequestParams requestParams = new RequestParams();
        requestParams.put("userId", userId);

        HttpRequest httpRequest = new HttpRequest(callback);
        httpRequest.send(url, requestParams.buildRequest());
    }

    /**
     * Same healthPlan2Service module as getUserArchivesTest, but with userId only and no type.
     */
    public static void getUserHealthyBaseTest(ResponseCallback callback, String userId) {
        String url = ApiConfig.BASE_URL + "module=healthPlan2Service&method=getUserHealthyBaseTest";
        RequestParams requestParams = new RequestParams();
        requestParams.put("userId", userId);
        HttpRequest httpRequest = new HttpRequest(callback);
        httpRequest.send(url, requestParams.buildRequest());
    }

    /**
     * Fetches one test record by testDataId through userTestDataService getUserTestData; several
     * methods below build this same request.
     */
    public static void getUserTestDataById(ResponseCallback callback, String testDataId) {
        HttpRequest httpRequest = new HttpRequest(callback);
        String url = ApiConfig.BASE_URL + "module=userTestDataService&method=getUserTestData";
        RequestParams requestParams = new RequestParams();
        requestParams.put("testDataId", testDataId);
        httpRequest.send(url, requestParams.buildRequest());
    }

    /**
     * Same request as getUserTestDataById, with the HttpRequest made after the parameters rather
     * than before.
     */
    public static void getUserTestDataByIdCopy(ResponseCallback callback, String testDataId) {
        String url = ApiConfig.BASE_URL + "module=userTestDataService&method=getUserTestData";
        RequestParams requestParams = new RequestParams();
        requestParams.put("testDataId", testDataId);
        HttpRequest httpRequest = new HttpRequest(callback);
        httpRequest.send(url, requestParams.buildRequest());
    }

    /**
     * symptom is left out when null, so a call with only testDataId is still sent; an empty string
     * is put as is.
     */
    public static void updateUserBreath(ResponseCallback callback, String testDataId, String symptom) {
        HttpRequest httpRequest = new HttpRequest(callback);
        String url = ApiConfig.BASE_URL + "module=userTestDataService&method=updateUserBreath";
        RequestParams requestParams = new RequestParams();
        requestParams.put("testDataId", testDataId);
        if (symptom != null)
            requestParams.put("symptom", symptom);
        httpRequest.send(url, requestParams.buildRequest());
    }

    /**
     * Posts an OXY reading: kpiValue goes under OXY_SUB and pulseRate under PULSE_RATE, both as
     * strings, while PI_VAL is added only when piVal is non-null and non-empty.
     */
    public static void addOxyTestData(ResponseCallback callback, String userId, String testTime, String kpiValue, String pulseRate, String piVal, String inputMode, String taskId) {
        RequestParams requestParams;
        String url = ApiConfig.BASE_URL + "module=userTestDataService&method=addUserTestData";
        requestParams = new RequestParams();

        requestParams.put("userId", userId);
        requestParams.put("testTime", testTime);
        requestParams.put("kpiCode", "OXY");
        requestParams.put("inputMode", inputMode);
        // taskId is sent only when it is non-null and not empty; the other add methods guard
        // taskId the same way, and sourceCode is fixed to android.
        if (taskId != null && !taskId.equals(""))
            requestParams.put("taskId", taskId);
        requestParams.put("sourceCode", "android");
        JSONObject testValue = new JSONObject();
        try {
            testValue.put("OXY_SUB", kpiValue);
            testValue.put("PULSE_RATE", pulseRate);
            if (piVal != null && !piVal.equals(""))
                testValue.put("PI_VAL", piVal);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        // testValue is put even if a JSONException cut its filling short, so the request always
        // goes out with the keys added before the failure.
        requestParams.put("testValue", testValue);

        HttpRequest httpRequest = new HttpRequest(callback);
        httpRequest.send(url, requestParams.buildRequest());
    }

    // 肺功能
    public static void addFlszTestData(ResponseCallback callback, String userId, String testTime, String kpiValue, String testTimeId, ArrayList<SymptomBean> slist, String inputMode, String taskId) {
        // Posts an FLSZ reading with kpiValue under FLSZ_SUB; testTimeId is put as given, without
        // a null check.
        RequestParams requestParams;
        String url = ApiConfig.BASE_URL + "module=userTestDataService&method=addUserTestData";
        requestParams = new RequestParams();

        requestParams.put("userId", userId);
        requestParams.put("testTime", testTime);
        requestParams.put("kpiCode", "FLSZ");
        requestParams.put("inputMode", inputMode);
        if (taskId != null && !taskId.equals(""))
            requestParams.put("taskId", taskId);
        requestParams.put("sourceCode", "android");
        requestParams.put("testTimeId", testTimeId);
        // symptomList is always sent: a null or empty slist gives an empty JSONArray, otherwise
        // the array holds each SymptomBean's id in list order, so beans with ids a and b yield [a,
        // b].
        if (slist != null && slist.size() > 0) {
            JSONArray symptomObject = new JSONArray();
            for (int i = 0; i < slist.size(); i++) {
                symptomObject.put(slist.get(i).id);
            }
            requestParams.put("symptomList", symptomObject);
        } else {
            requestParams.put("symptomList", new JSONArray());
        }
        JSONObject testValue = new JSONObject();
        try {
            testValue.put("FLSZ_SUB", kpiValue);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        requestParams.put("testValue", testValue);

        HttpRequest httpRequest = new HttpRequest(callback);
        httpRequest.send(url, requestParams.buildRequest());
    }

    //哮喘
    public static void addHxTestData(ResponseCallback callback, String userId, String testTime, String kpiValue, String symptom, String inputMode, String taskId) {
        // Posts an HX reading with kpiValue under HX_SUB; the order in which keys are put differs
        // from the other add methods but the key set is built the same way.
        RequestParams requestParams = new RequestParams();
        String url = ApiConfig.BASE_URL + "module=userTestDataService&method=addUserTestData";
        requestParams.put("userId", userId);
        requestParams.put("testTime", testTime);
        requestParams.put("kpiCode", "HX");

        JSONObject testValue = new JSONObject();
        try {
            testValue.put("HX_SUB", kpiValue);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        requestParams.put("testValue", testValue);
        // TextUtils.isEmpty treats both null and an empty string as absent, which matches the
        // explicit null-and-empty checks in the other add methods, for symptom and taskId alike.
        if (!TextUtils.isEmpty(symptom)) {
            requestParams.put("symptom", symptom);
        }
        if (!TextUtils.isEmpty(taskId)) {
            requestParams.put("taskId", taskId);
        }

        requestParams.put("inputMode", inputMode);
        requestParams.put("sourceCode", "android");
        HttpRequest httpRequest = new HttpRequest(callback);
        httpRequest.send(url, requestParams.buildRequest());
    }

    /**
     * Posts an XL reading with kpiValue under XL_SUB and no symptom or extra keys.
     */
    public static void addXlTestData(ResponseCallback callback, String userId, String testTime, String kpiValue, String inputMode, String taskId) {
        RequestParams requestParams = new RequestParams();
        String url = ApiConfig.BASE_URL + "module=userTestDataService&method=addUserTestData";
        requestParams.put("userId", userId);
        requestParams.put("testTime", testTime);
        requestParams.put("inputMode", inputMode);
        requestParams.put("kpiCode", "XL");
        if (taskId != null && !taskId.equals(""))
            requestParams.put("taskId", taskId);
        requestParams.put("sourceCode", "android");
        JSONObject testValue = new JSONObject();
        try {
            testValue.put("XL_SUB", kpiValue);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        requestParams.put("testValue", testValue);
        HttpRequest httpRequest = new HttpRequest(callback);
        httpRequest.send(url, requestParams.buildRequest());
    }

    public static void addNlTestData(ResponseCallback callback, String userId, String testTime, String dayOrNight, String nlSub, String inputMode, String taskId) {
        RequestParams requestParams = new RequestParams();
        String url = ApiConfig.BASE_URL + "module=userTestDataService&method=addUserTestData";
        requestParams.put("userId", userId);
        // testTime is expected as a date alone; a midnight time is appended so the server gets a
        // full timestamp string.
        requestParams.put("testTime", testTime + " 00:00:00");
        requestParams.put("inputMode", inputMode);
        requestParams.put("kpiCode", "NL");
        if (taskId != null && !taskId.equals(""))
            requestParams.put("taskId", taskId);
        requestParams.put("sourceCode", "android");
        JSONObject testValue = new JSONObject();
        try {
            // dayOrNight must be non-null since equals is called on it. "1" puts nlSub under
            // NL_SUB_DAY and "2" under NL_SUB_NIGHT; any other value leaves testValue empty while
            // the request is still sent.
            if (dayOrNight.equals("1"))   // 白天
                testValue.put("NL_SUB_DAY", nlSub);
            else if (dayOrNight.equals("2"))   // 晚上
                testValue.put("NL_SUB_NIGHT", nlSub);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        requestParams.put("testValue", testValue);
        HttpRequest httpRequest = new HttpRequest(callback);
        httpRequest.send(url, requestParams.buildRequest());
    }

    /**
     * 获取用户测试值记录
     */
    public static void getUserTestValueRecord(ResponseCallback callback, String month, String userId, String kpiCode, int startRow, int rows) {
        // kpiCode is optional: null or empty sends no kpiCode key. startRow and rows are put as
        // ints from the caller, with no range check here.
        String url = ApiConfig.BASE_URL + "module=userTestDataService&method=getUserTestValueRecoder";
        RequestParams requestParams = new RequestParams();
        requestParams.put("month", month);
        requestParams.put("userId", userId);
        if (kpiCode != null && !kpiCode.equals(""))
            requestParams.put("kpiCode", kpiCode);
        requestParams.put("startRow", startRow);
        requestParams.put("rows", rows);
        HttpRequest httpRequest = new HttpRequest(callback);
        httpRequest.send(url, requestParams.buildRequest());
    }

    /**
     * 获取用户测试值记录月份
     */
    public static void getValueRecordMonth(ResponseCallback callback, String userId, String kpiCode) {
        // Uses the same optional kpiCode rule as getUserTestValueRecord and sends no paging
        // values.
        String url = ApiConfig.BASE_URL + "module=userTestDataService&method=getValueRecoderMonth";
        RequestParams requestParams = new RequestParams();
        requestParams.put("userId", userId);
        if (kpiCode != null && !kpiCode.equals(""))
            requestParams.put("kpiCode", kpiCode);
        HttpRequest httpRequest = new HttpRequest(callback);
        httpRequest.send(url, requestParams.buildRequest());
    }

    /**
     * 添加心电记录
     */
    public static void addEcgTestData(ResponseCallback callback, String userId, String testTime, String inputMode, EcgResultBean mEcgBean, String taskId) {
        // Posts an XD record built from an EcgResultBean; unlike most add methods, no sourceCode
        // is put here, and the two lipid methods leave it out too.
        String url = ApiConfig.BASE_URL + "module=userTestDataService&method=addUserTestData";
        RequestParams requestParams = new RequestParams();
        requestParams.put("userId", userId);

        if (taskId != null && !taskId.equals(""))
            requestParams.put("taskId", taskId);

        requestParams.put("testTime", testTime);
        requestParams.put("inputMode", inputMode);
        requestParams.put("kpiCode", "XD");

        // results must hold at least one entry because get(0) is read before the loop. The loop
        // joins the rest with a bar, so results a, b, c become "a|b|c", and a single entry is sent
        // unchanged.
        String symptom = mEcgBean.results.get(0);
        for (int k = 1; k < mEcgBean.results.size(); k++) {
            symptom = symptom + "|" + mEcgBean.results.get(k);
        }
        requestParams.put("symptom", symptom);

        JSONObject testValue = new JSONObject();
        try {
            // The single bitmap is wrapped in a one-element JSONArray under BITMAP, and HR is sent
            // under XL_OF_XD next to rate, QRS and RR.
            JSONArray bitmaplist = new JSONArray();
            bitmaplist.put(mEcgBean.bitmap);
            testValue.put("BITMAP", bitmaplist);
            testValue.put("rate", mEcgBean.rate);
            testValue.put("XL_OF_XD", mEcgBean.HR);
            testValue.put("QRS", mEcgBean.QRS);
            testValue.put("RR", mEcgBean.RR);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        requestParams.put("testValue", testValue);
        HttpRequest httpRequest = new HttpRequest(callback);
        httpRequest.send(url, requestParams.buildRequest());
    }

    /**
     * Same getUserTestData request as getUserTestDataById, keyed by testDataId.
     */
    public static void getUserTestDataByIdAlt(ResponseCallback callback, String testDataId) {
        HttpRequest httpRequest = new HttpRequest(callback);
        String url = ApiConfig.BASE_URL + "module=userTestDataService&method=getUserTestData";
        RequestParams requestParams = new RequestParams();
        requestParams.put("testDataId", testDataId);
        httpRequest.send(url, requestParams.buildRequest());
    }

    /**
     * Posts an XZ lipid record from four doubles, each of which may be skipped, plus a derived TC
     * to HDL-C ratio.
     */
    public static void addLipidTestData(ResponseCallback callback, String userId, String testTime, String inputMode, double tg, double tc, double hdl_c, double ldl_c, String taskId) {

        RequestParams requestParams = new RequestParams();
        String url = ApiConfig.BASE_URL + "module=userTestDataService&method=addUserTestData";

        requestParams.put("userId", userId);
        requestParams.put("kpiCode", "XZ");
        if (taskId != null && !taskId.equals(""))
            requestParams.put("taskId", taskId);
        requestParams.put("testTime", testTime);
        requestParams.put("inputMode", inputMode);

        JSONObject testValue = new JSONObject();
        try {
            // 值为 -1 表示该项未录入
            testValue.put("TG_SYM", "");
            if (tg != -1)
                testValue.put("TG", tg);
            testValue.put("TC_SYM", "");
            if (tc != -1)
                testValue.put("TC", tc);
            testValue.put("HDL_C_SYM", "");
            if (hdl_c != -1)
                testValue.put("HDL_C", hdl_c);
            testValue.put("LDL_C_SYM", "");
            if (ldl_c != -1)
                testValue.put("LDL_C", ldl_c);
            if (tc != -1 && hdl_c != -1 && hdl_c != 0) {
                // Rounds the TC/HDL-C ratio to one decimal: tc 4.5 and hdl_c 1.1 give 40.909 after
                // scaling by 10, which rounds to 41 and is sent as 4.1. If hdl_c is 0 the ratio is
                // left out and the other keys are still sent.
                testValue.put("TC_DIVISION_HDL_C", Math.round(tc / hdl_c * 10) / 10.0);
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        // A NaN or infinite double makes JSONObject.put throw, which ends the block early; the
        // keys already added are still sent.
        requestParams.put("testValue", testValue);
        HttpRequest httpRequest = new HttpRequest(callback);
        httpRequest.send(url, requestParams.buildRequest());
    }

    /**
     * Same as addLipidTestData except that each _SYM key takes the caller's text. org.json removes
     * a key when put with null, so a null symbol text leaves that key out.
     */
    public static void addLipidTestDataWithSymptoms(ResponseCallback callback, String userId, String testTime, String inputMode, String tg_sym, double tg, String tc_sym, double tc, String hdl_c_sym, double hdl_c, String ldl_c_sym, double ldl_c, String taskId) {

        RequestParams requestParams = new RequestParams();
        String url = ApiConfig.BASE_URL + "module=userTestDataService&method=addUserTestData";

        requestParams.put("userId", userId);
        requestParams.put("kpiCode", "XZ");

        if (taskId != null && !taskId.equals(""))
            requestParams.put("taskId", taskId);

        requestParams.put("testTime", testTime);
        requestParams.put("inputMode", inputMode);
        JSONObject testValue = new JSONObject();
        try {
            testValue.put("TG_SYM", tg_sym);
            if (tg != -1)
                testValue.put("TG", tg);
            testValue.put("TC_SYM", tc_sym);
            if (tc != -1)
                testValue.put("TC", tc);
            testValue.put("HDL_C_SYM", hdl_c_sym);
            if (hdl_c != -1)
                testValue.put("HDL_C", hdl_c);
            testValue.put("LDL_C_SYM", ldl_c_sym);
            if (ldl_c != -1)
                testValue.put("LDL_C", ldl_c);
            if (tc != -1 && hdl_c != -1 && hdl_c != 0) {
                // Same one-decimal ratio as the single-value lipid entry: tc 5.2 and hdl_c 1.3
                // give 4.0. A zero hdl_c leaves the ratio out and the request
                // is still sent.
                testValue.put("TC_DIVISION_HDL_C", Math.round(tc / hdl_c * 10) / 10.0);
            }

        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        requestParams.put("testValue", testValue);

        HttpRequest httpRequest = new HttpRequest(callback);
        httpRequest.send(url, requestParams.buildRequest());
    }

    /**
     * Same getUserTestData request as getUserTestDataById, keyed by testDataId.
     */
    public static void getUserTestDataByIdTrimmed(ResponseCallback callback, String testDataId) {

        String url = ApiConfig.BASE_URL + "module=userTestDataService&method=getUserTestData";
        RequestParams requestParams = new RequestParams();
        requestParams.put("testDataId", testDataId);

        HttpRequest httpRequest = new HttpRequest(callback);

        httpRequest.send(url, requestParams.buildRequest());
    }

    /**
     * Same getUserTestData request as getUserTestDataById, keyed by testDataId.
     */
    public static void getUserTestDataByIdTrimmedAlt(ResponseCallback callback, String testDataId) {

        String url = ApiConfig.BASE_URL + "module=userTestDataService&method=getUserTestData";
        RequestParams requestParams = new RequestParams();
        requestParams.put("testDataId", testDataId);

        HttpRequest httpRequest = new HttpRequest(callback);

        httpRequest.send(url, requestParams.buildRequest());
    }

    /**
     * Same getUserTestData request as getUserTestDataById, keyed by testDataId.
     */
    public static void getUserTestDataByIdPlain(ResponseCallback callback, String testDataId) {

        String url = ApiConfig.BASE_URL + "module=userTestDataService&method=getUserTestData";
        RequestParams requestParams = new RequestParams();
        requestParams.put("testDataId", testDataId);

        HttpRequest httpRequest = new HttpRequest(callback);

        httpRequest.send(url, requestParams.buildRequest());
    }

    /**
     * kpiCode is fixed to XT, and the method takes no user or other argument besides the callback.
     */
    public static void getUserTestDataKpi(ResponseCallback callback) {
        String url = ApiConfig.BASE_URL + "module=userTestDataService&method=getUserTestDataKpi";
        RequestParams requestParams = new RequestParams();
        requestParams.put("kpiCode", "XT");
        HttpRequest httpRequest = new HttpRequest(callback);
        httpRequest.send(url, requestParams.buildRequest());
    }

    /**
     * 血糖录入
     */
    public static void addXtTestData(ResponseCallback callback, String testTime, String valueKey, String value, String inputMode,
                                     String userId, String taskId, String uniqueTestGid) {
        // valueKey names the testValue field, so the caller picks which XT sub-key carries value.
        // A null valueKey makes put throw JSONException, which leaves testValue empty while the
        // request still goes out.
        String url = ApiConfig.BASE_URL + "module=userTestDataService&method=addUserTestData";
        RequestParams requestParams = new RequestParams();

        requestParams.put("userId", userId);
        if (taskId != null && !taskId.equals(""))
            requestParams.put("taskId", taskId);
        // uniqueTestGid follows the same null-or-empty rule as taskId and is left out when either
        // holds.
        if (uniqueTestGid != null && !uniqueTestGid.equals(""))
            requestParams.put("uniqueTestGid", uniqueTestGid);
        requestParams.put("sourceCode", "android");
        requestParams.put("testTime", testTime);
        requestParams.put("inputMode", inputMode);
        requestParams.put("kpiCode", "XT");

        JSONObject testValue = new JSONObject();
        try {
            testValue.put(valueKey, value);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        requestParams.put("testValue", testValue);

        HttpRequest httpRequest = new HttpRequest(callback);
        httpRequest.send(url, requestParams.buildRequest());
    }

    /**
     * Posts a TZ record; tzSub and SgOfTz go into testValue as numbers, not strings, under TZ_SUB
     * and SG_OF_TZ.
     */
    public static void addWeightTestData(ResponseCallback callback, String testTime, double SgOfTz, double tzSub, String userId, String taskId, String inputMode) {

        RequestParams requestParams = new RequestParams();
        String url = ApiConfig.BASE_URL + "module=userTestDataService&method=addUserTestData";

        requestParams.put("userId", userId);
        if (taskId != null && !taskId.equals(""))
            requestParams.put("taskId", taskId);

        requestParams.put("sourceCode", "android");
        // testTime is optional here: a null leaves the key out, otherwise a date-only string gets
        // a midnight time appended as in addNlTestData.
        if (testTime != null)
            requestParams.put("testTime", testTime + " 00:00:00");
        requestParams.put("inputMode", inputMode);
        requestParams.put("kpiCode", "TZ");
        JSONObject testValue = new JSONObject();
        try {
            testValue.put("TZ_SUB", tzSub);
            testValue.put("SG_OF_TZ", SgOfTz);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        requestParams.put("testValue", testValue);

        HttpRequest httpRequest = new HttpRequest(callback);
        httpRequest.send(url, requestParams.buildRequest());
    }

    /**
     * 添加体温值
     */
    public static void addTemperatureTestData(ResponseCallback callback, String testTime, String temSub, String userId, String taskId, String inputMode) {

        // Posts a TEM record with temSub under TEM_SUB as a string; testTime is sent as given,
        // with no time appended.
        RequestParams requestParams = new RequestParams();
        String url = ApiConfig.BASE_URL + "module=userTestDataService&method=addUserTestData";

        requestParams.put("userId", userId);
        if (taskId != null && !taskId.equals(""))
            requestParams.put("taskId", taskId);

        requestParams.put("sourceCode", "android");

        requestParams.put("testTime", testTime);
        requestParams.put("inputMode", inputMode);
        requestParams.put("kpiCode", "TEM");

        JSONObject testValue = new JSONObject();
        try {
            testValue.put("TEM_SUB", temSub);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        requestParams.put("testValue", testValue);

        HttpRequest httpRequest = new HttpRequest(callback);
        httpRequest.send(url, requestParams.buildRequest());
    }

    /**
     * symptom is put without a null check, unlike updateUserBreath, which drops a null symptom.
     */
    public static void updateSymptomByTestDataId(ResponseCallback callback, String testDataId, String symptom) {
        String url = ApiConfig.BASE_URL + "module=userTestDataService&method=updateSymptomByTestDataId";
        RequestParams requestParams = new RequestParams();
        requestParams.put("testDataId", testDataId);
        requestParams.put("symptom", symptom);
        HttpRequest httpRequest = new HttpRequest(callback);
        httpRequest.send(url, requestParams.buildRequest());
    }

    /**
     * 添加血压录入
     */
    public static void addBloodPressureTestData(ResponseCallback callback, int ssy, int szy, int xlOfXy, String testTime, String userId, int planUseCount, String inputMode, String taskId, String equpCode, String prevWariningKpiCode) {
        // Posts an XY blood pressure record whose three readings are ints turned into strings.
        String url = ApiConfig.BASE_URL + "module=userTestDataService&method=addUserTestData";
        RequestParams requestParams = new RequestParams();
        requestParams.put("userId", userId);
        if (taskId != null && !taskId.equals(""))
            requestParams.put("taskId", taskId);

        requestParams.put("kpiCode", "XY");
        requestParams.put("sourceCode", "android");
        // The "".equals form keeps this check from failing on a null equpCode, which is then
        // simply left out.
        if (equpCode != null && !"".equals(equpCode)) {
            requestParams.put("equpCode", equpCode);
        }
        requestParams.put("inputMode", inputMode);

        requestParams.put("testTime", testTime);
        // A planUseCount of -1 means no count. Otherwise it goes out as text, so 3 becomes "3",
        // and only then may prevWariningKpiCode follow, so that key is never sent without count.
        if (planUseCount != -1) {
            requestParams.put("count", "" + planUseCount);
            if (prevWariningKpiCode != null) {

                requestParams.put("prevWariningKpiCode", prevWariningKpiCode);
            }
        }
        JSONObject testValue = new JSONObject();

        try {
            // Each reading is joined to an empty string first, so ssy 120, szy 80 and xlOfXy 72 go
            // out as "120", "80" and "72".
            testValue.put("SSY", "" + ssy);
            testValue.put("SZY", "" + szy);
            testValue.put("XL_OF_XY", "" + xlOfXy);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        requestParams.put("testValue", testValue);
        HttpRequest httpRequest = new HttpRequest(callback);
        httpRequest.send(url, requestParams.buildRequest());
    }

    /**
     * The kpiCode argument is sent under the key type, to healthService rather than
     * userTestDataService.
     */
    public static void getUserHealthHistorys(ResponseCallback callback, String userId, String kpiCode) {
        HttpRequest httpRequest = new HttpRequest(callback);
        String url = ApiConfig.BASE_URL + "module=healthService&method=getUserHealthHistorys";
        RequestParams requestParams = new RequestParams();
        requestParams.put("userId", userId);
        requestParams.put("type", kpiCode);
        httpRequest.send(url, requestParams.buildRequest());
    }

    /**
     * Takes the id as dataId but sends it as testDataId, the same request as getUserTestDataById.
     */
    public static void getUserTestDataByIdOther(ResponseCallback callback, String dataId) {
        HttpRequest httpRequest = new HttpRequest(callback);
        String url = ApiConfig.BASE_URL + "module=userTestDataService&method=getUserTestData";
        RequestParams requestParams = new RequestParams();
        requestParams.put("testDataId", dataId);
        httpRequest.send(url, requestParams.buildRequest());
    }



    /**
     * 用户体重情况体征
     */
    public static void checkUserWeightService(ResponseCallback callback, String userId, String bmiValue) {
        // bmiValue is sent under the key scode along with userId.
        HttpRequest httpRequest = new HttpRequest(callback);
        String url = ApiConfig.BASE_URL + "module=userWeightTestService&method=checkService";
        RequestParams requestParams = new RequestParams();
        requestParams.put("userId", userId);
        requestParams.put("scode", bmiValue);
        httpRequest.send(url, requestParams.buildRequest());
    }

    /**
     * 问卷调查列表
     */
    public static void getSurveyRecordByPage(ResponseCallback callback, String userId, String staffId, int startRow, int rows) {
        // staffUserId is put only when staffId is non-empty; startRow and rows come from the
        // caller, unlike the typed variant below.
        String url = ApiConfig.BASE_URL + "module=surveryService&method=getSurveyRecordByPage";
        RequestParams requestParams = new RequestParams();
        requestParams.put("userId", userId);
        if (!TextUtils.isEmpty(staffId)) {
            requestParams.put("staffUserId", staffId);
        }
        requestParams.put("startRow", startRow);
        requestParams.put("rows", rows);
        HttpRequest httpRequest = new HttpRequest(callback);
        httpRequest.send(url, requestParams.buildRequest());
    }

    // 按问卷类型分页获取问卷列表，每页 20 条
    public static void getSurveyRecordByPageWithTypes(ResponseCallback callback, String staffId, String userId, int startRow, JSONArray surveyTypes) {
        // surveyTypes is put as given, with no null or empty check, and the page size is fixed
        // rather than taken from the caller.
        String url = ApiConfig.BASE_URL + "module=surveryService&method=getSurveyRecordByPage";
        RequestParams requestParams = new RequestParams();
        if (!TextUtils.isEmpty(staffId)) {
            requestParams.put("staffUserId", staffId);
        }
        requestParams.put("startRow", startRow);
        requestParams.put("rows", 20);
        requestParams.put("userId", userId);
        requestParams.put("surveyTypes", surveyTypes);
        HttpRequest httpRequest = new HttpRequest(callback);
        httpRequest.send(url, requestParams.buildRequest());
    }

    /**
     * 血糖： 更新饮食
     */
    public static void updateUserBloodSugarDiet(ResponseCallback callback, String testDataId, String diet, JSONArray picUrls) {
        // Every field is optional: testDataId and diet when non-null, picUrls only with at least
        // one entry, so an empty array is not sent. With all three absent the request still goes
        // out with no parameters.
        String url = ApiConfig.BASE_URL + "module=userTestDataService&method=updateUserBloodSugarDiet";
        RequestParams params = new RequestParams();
        if (testDataId != null) {
            params.put("testDataId", testDataId);
        }
        if (diet != null) {
            params.put("diet", diet);
        }
        if (picUrls != null && picUrls.length() > 0) {
            params.put("picUrls", picUrls);
        }
        new HttpRequest(callback).send(url, params.buildRequest());
    }

    /**
     * A null testDataId sends getUserTestData with no testDataId key, while the other variants put
     * the id unconditionally.
     */
    public static void getUserTestDataByIdNullable(ResponseCallback callback, String testDataId) {
        String url = ApiConfig.BASE_URL + "module=userTestDataService&method=getUserTestData";
        RequestParams requestParams = new RequestParams();
        if (testDataId != null) {
            requestParams.put("testDataId", testDataId);
        }

        HttpRequest httpRequest = new HttpRequest(callback);
        httpRequest.send(url, requestParams.buildRequest());
    }

}
