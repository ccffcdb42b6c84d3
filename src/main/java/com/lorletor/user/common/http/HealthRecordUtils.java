/*
 * Builds and sends the app's health-record requests. Each static method joins a module and method
 * query to UrlUtils.BASEURL, fills a fresh ParamsTool with named parameters, and posts its
 * parameter string through a new NetManager made with the caller's HttpListener. Upload methods
 * put the readings in a JSONObject sent as testValue and tag it with a fixed kpiCode, while query
 * methods mostly pass ids, months, types and paging values. Every method is void, so callers get
 * the outcome only through the HttpListener they pass in. Optional parameters are left out rather
 * than sent empty, but the emptiness test differs from method to method.
 */
package com.lorletor.user.common.http;

import android.text.TextUtils;

import com.lorletor.core.common.http.HttpListener;
import com.lorletor.core.common.http.NetManager;
import com.lorletor.user.common.util.JsonUtil;
import com.lorletor.user.common.utils.ParamsTool;
import com.lorletor.user.common.utils.UrlUtils;
import com.lorletor.user.record.bean.EcgResultBean;
import com.lorletor.user.record.bean.TestItemBean;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * No fields are declared and every method builds its own ParamsTool and NetManager, so calls share
 * no state here and need no instance or particular order.
 */
public class HealthRecordUtils {

    /**
     * 获取健康总结 param assessmentReportId 评估报告id
     */
    public static void getUserHealtySummary(HttpListener listener, String assessmentReportId) {
        // The query text is appended with no separator, so whatever must come before "module=" has
        // to be at the end of BASEURL itself; every method in this class relies on that.
        String url = UrlUtils.BASEURL
                + "module=archiveTemplateService&method=getUserHealtySummary";
        ParamsTool paramsTool = new ParamsTool();
        // The id is added as given, with no null or empty check, unlike the optional parameters in
        // the upload methods.
        paramsTool.addParams("assessmentReportId", assessmentReportId);
        NetManager netManager = new NetManager(listener);
        // The listener is handed to this NetManager only; the class keeps no reference to it or to
        // the manager.
        netManager.post(url, paramsTool.getParamString());
    }

    /**
     * 根据月份查询健康评估,
     * param userId 用户id，month 月份  2015-10
     */
    public static void getUserAssessmentByPage(HttpListener listener, String userId, String month) {
        String url = UrlUtils.BASEURL
                + "module=archivesAssessmentService&method=getUserAssessmentByPage";
        ParamsTool paramsTool = new ParamsTool();
        paramsTool.addParams("userId", userId);
        // month is passed through as a plain string, so its format is checked neither here nor by
        // ParamsTool in this code.
        paramsTool.addParams("month", month);
        NetManager netManager = new NetManager(listener);
        netManager.post(url, paramsTool.getParamString());
    }

    /**
     * 查询用户的健康评估的月份列表 param userId用户id
     */
    public static void getUserAssessmentMonth(HttpListener listener, String userId) {
        String url = UrlUtils.BASEURL
                + "module=archivesAssessmentService&method=getUserAssessmentMonth";
        ParamsTool paramsTool = new ParamsTool();
        paramsTool.addParams("userId", userId);
        NetManager netManager = new NetManager(listener);
        netManager.post(url, paramsTool.getParamString());
    }

    /**
     * 查询指定计划的计划信息
     *
     */
    public static void getPlanInfo(HttpListener listener, String taskId) {
        // Although the method name speaks of plan info, it calls the server method getUserTestTask
        // and identifies the plan by taskId alone.
        String url = UrlUtils.BASEURL
                + "module=userTestDataService&method=getUserTestTask";
        ParamsTool paramsTool = new ParamsTool();
        paramsTool.addParams("taskId", taskId);
        NetManager manager = new NetManager(listener);
        manager.post(url, paramsTool.getParamString());
    }


    /**
     * 提交修改后的展示指标排序
     */
    public static void uploadTestSort(HttpListener listener, List<TestItemBean> showList) {
        String url = UrlUtils.BASEURL
                + "module=userTestRelationService&method=updateUserTestRelation";
        ParamsTool paramsTool = new ParamsTool();
        // json starts as null and is used only inside the try block.
        String json = null;
        try {
            json = JsonUtil.toJson(showList);
            // The list is serialized to a string and parsed back so that a JSONArray, not a
            // string, is added; a JSONArray keeps element order, so the server sees the same order
            // as the serialized list.
            JSONArray arr = new JSONArray(json);
            paramsTool.addParams("userTestRelations", arr);
        } catch (JSONException e) {
            // If parsing throws, the trace is printed and execution continues, so the request
            // below still goes out, only without userTestRelations.
            e.printStackTrace();
        }
        NetManager manager = new NetManager(listener);
        manager.post(url, paramsTool.getParamString());
    }

    /**
     * 获取isOpen开启或关闭的指标列表
     * param userId 用户id
     */
    public static void getTestList(HttpListener listener, String userId) {
        String url = UrlUtils.BASEURL
                + "module=userTestRelationService&method=getUserTestRecoderHealthy";
        ParamsTool paramsTool = new ParamsTool();
        // Only userId is sent; the request carries no isOpen value.
        paramsTool.addParams("userId", userId);
        NetManager netManager = new NetManager(listener);
        netManager.post(url, paramsTool.getParamString());
    }

    /**
     * 获取血氧体征数据结果
     * param testDataId 数据id
     */
    public static void getXYangResultData(HttpListener listener, String testId) {

        // This is the same endpoint and single testDataId parameter used by getBreathResultData,
        // getXZResultData, getWeightData, getXYResultData, getEcgResultData and
        // getUserBloodSugarTestById. Those requests are identical apart from the id, so what comes
        // back can depend only on that id.
        String url = UrlUtils.BASEURL
                + "module=userTestDataService&method=getUserTestData";
        ParamsTool paramsTool = new ParamsTool();
        // The argument is called testId here but goes out under the key testDataId.
        paramsTool.addParams("testDataId", testId);
        NetManager manager = new NetManager(listener);
        manager.post(url, paramsTool.getParamString());
    }


    /**
     * 获取呼吸数据结果
     * param testDataId 数据id
     */
    public static void getBreathResultData(HttpListener listener, String testId) {

        String url = UrlUtils.BASEURL
                + "module=userTestDataService&method=getUserTestData";
        ParamsTool paramsTool = new ParamsTool();
        // The request built here is identical to the one in getXYangResultData.
        paramsTool.addParams("testDataId", testId);
        NetManager manager = new NetManager(listener);
        manager.post(url, paramsTool.getParamString());
    }

    /**
     * 保存初始化呼吸症状
     * param testDataId 数据id， symptom 症状（用逗号隔开）
     */
    public static void updateUserBreath(HttpListener listener, String testId, String symptom) {
        String url = UrlUtils.BASEURL
                + "module=userTestDataService&method=updateUserBreath";
        ParamsTool paramsTool = new ParamsTool();
        paramsTool.addParams("testDataId", testId);
        // Only null is skipped here. An empty symptom string is still sent, whereas
        // uploadBreathData leaves out empty strings as well.
        if (symptom != null) {
            paramsTool.addParams("symptom", symptom);
        }
        NetManager manager = new NetManager(listener);
        manager.post(url, paramsTool.getParamString());
    }

    /**
     * 上传血氧数据
     */
    public static void uploadXYangData(HttpListener listener, String userId, String testTime, String oxy_sub, String pulseRate, String pi_val, String inputMode, String taskId) {
        // Every upload in this class posts to addUserTestData. The uploads differ in the kpiCode
        // each one sets and the keys each one puts in testValue.
        String url = UrlUtils.BASEURL
                + "module=userTestDataService&method=addUserTestData";
        ParamsTool paramsTool = new ParamsTool();
        paramsTool.addParams("userId", userId);
        paramsTool.addParams("testTime", testTime);
        paramsTool.addParams("kpiCode", "OXY");
        paramsTool.addParams("inputMode", inputMode);
        // taskId is optional: null and "" both leave the key out of the request.
        if (taskId != null && !taskId.equals("")) {
            paramsTool.addParams("taskId", taskId);
        }
        paramsTool.addParams("sourceCode", "android");  //来源，用于区分是哪个模块产生的数据 自己PC平台 android ios pc等
        // The readings are stored as the strings the caller passed, not parsed to numbers, so any
        // formatting reaches the server unchanged.
        JSONObject testValue = new JSONObject();
        try {
            testValue.put("OXY_SUB", oxy_sub);
            testValue.put("PULSE_RATE", pulseRate);
            // PI_VAL is the only optional reading in this upload; null or "" leaves the key out of
            // testValue entirely.
            if (pi_val != null && !pi_val.equals(""))
                testValue.put("PI_VAL", pi_val);
        } catch (JSONException e) {
            // If a put throws, the keys added before it stay in testValue and the request is still
            // posted with that partial object.
            e.printStackTrace();
        }
        // testValue is added as a JSONObject, not as its string form; turning it into the request
        // text is left to ParamsTool.getParamString.
        paramsTool.addParams("testValue", testValue);
        NetManager manager = new NetManager(listener);
        manager.post(url, paramsTool.getParamString());
    }

    //  上传呼吸数据
    public static void uploadBreathData(HttpListener listener, String userId, String testTime, String hx_sub, String symptom, String inputMode, String taskId) {
        String url = UrlUtils.BASEURL
                + "module=userTestDataService&method=addUserTestData";
        ParamsTool paramsTool = new ParamsTool();
        paramsTool.addParams("userId", userId);
        paramsTool.addParams("testTime", testTime);
        paramsTool.addParams("kpiCode", "HX");
        // Unlike the other uploads, testValue is built before the optional fields, and inputMode
        // and sourceCode are added last. Each key is still added exactly once.
        JSONObject testValue = new JSONObject();
        try {
            testValue.put("HX_SUB", hx_sub);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        paramsTool.addParams("testValue", testValue);
        // TextUtils.isEmpty treats null and "" alike, so either one leaves symptom out;
        // uploadXYangData writes the same test out by hand as a null-or-equals("") check.
        if (!TextUtils.isEmpty(symptom))
            paramsTool.addParams("symptom", symptom);

        if (!TextUtils.isEmpty(taskId))
            paramsTool.addParams("taskId", taskId);
        paramsTool.addParams("inputMode", inputMode);
        paramsTool.addParams("sourceCode", "android");  //来源，用于区分是哪个模块产生的数据 自己PC平台 android ios等

        NetManager manager = new NetManager(listener);
        manager.post(url, paramsTool.getParamString());
    }

    /**
     * 上传尿量数据
     * periodId "1" 白天，"2" 夜间
     */
    public static void uploadNLData(HttpListener listener, String userId, String testTime, String periodId, String urineVal, String inputMode, String taskId) {

        String url = UrlUtils.BASEURL
                + "module=userTestDataService&method=addUserTestData";
        ParamsTool paramsTool = new ParamsTool();
        paramsTool.addParams("userId", userId);
        // The caller passes only the date part, and " 00:00:00" is appended to it, so a value D
        // goes out as "D 00:00:00". A value that already holds a time would end up with two time
        // parts, and a null value becomes "null 00:00:00" through string concatenation.
        paramsTool.addParams("testTime", testTime + " 00:00:00");
        paramsTool.addParams("inputMode", inputMode);
        paramsTool.addParams("kpiCode", "NL");
        if (taskId != null && !taskId.equals("")) {
            paramsTool.addParams("taskId", taskId);
        }
        paramsTool.addParams("sourceCode", "android");  //来源，用于区分是哪个模块产生的数据 自己 PC平台 android ios等
        JSONObject testValue = new JSONObject();
        try {
            // periodId must not be null, because equals is called on it. "1" stores urineVal under
            // NL_SUB_DAY and "2" under NL_SUB_NIGHT; any other value posts an empty testValue
            // object.
            if (periodId.equals("1")) {
                testValue.put("NL_SUB_DAY", urineVal);
            } else if (periodId.equals("2")) {
                testValue.put("NL_SUB_NIGHT", urineVal);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        paramsTool.addParams("testValue", testValue);
        NetManager manager = new NetManager(listener);
        manager.post(url, paramsTool.getParamString());
    }


    /**
     * 按月查询数据结果
     * param month 月份
     * param：userId 用户id
     * param：kpiCode 获取指定代码的数据结果
     * param：startRow 从第几条开始获取数据分页
     * param：rows 获取条数
     */
    public static void getValueDataByMonth(HttpListener listener, String month, String userId, String kpiCode, int startRow, int rows) {
        String url = UrlUtils.BASEURL
                + "module=userTestDataService&method=getUserTestValueRecoder";
        ParamsTool paramsTool = new ParamsTool();
        paramsTool.addParams("month", month);
        paramsTool.addParams("userId", userId);
        // kpiCode is optional; without it the request carries only month, userId and the two
        // paging values.
        if (kpiCode != null && !kpiCode.equals("")) {
            paramsTool.addParams("kpiCode", kpiCode);
        }

        // startRow and rows are ints passed on without bounds checks, so zero or negative values
        // are sent exactly as given.
        paramsTool.addParams("startRow", startRow);
        paramsTool.addParams("rows", rows);

        NetManager manager = new NetManager(listener);
        manager.post(url, paramsTool.getParamString());

    }


    /**
     * 查询数据结果月份集合
     * param：userId 用户id
     * param：kpiCode 获取指定代码的数据结果
     */
    public static void getValueRecoderMonth(HttpListener listener, String userId, String kpiCode) {
        String url = UrlUtils.BASEURL
                + "module=userTestDataService&method=getValueRecoderMonth";
        ParamsTool paramsTool = new ParamsTool();
        paramsTool.addParams("userId", userId);
        // This uses the same optional-kpiCode rule as getValueDataByMonth.
        if (kpiCode != null && !kpiCode.equals("")) {
            paramsTool.addParams("kpiCode", kpiCode);
        }
        NetManager manager = new NetManager(listener);
        manager.post(url, paramsTool.getParamString());
    }

    /**
     * 上传心电数据
     */
    public static void uploadEcgData(HttpListener listener, String userId, String testTime, String inputMode, EcgResultBean ecgResultBean, String taskId) {

        String url = UrlUtils.BASEURL
                + "module=userTestDataService&method=addUserTestData";
        ParamsTool paramsTool = new ParamsTool();
        paramsTool.addParams("userId", userId);
        if (taskId != null && !taskId.equals("")) {
            paramsTool.addParams("taskId", taskId);
        }
        // testTime goes out as given, without the " 00:00:00" suffix that uploadNLData and
        // uploadWeightData append.
        paramsTool.addParams("testTime", testTime);
        paramsTool.addParams("inputMode", inputMode);
        paramsTool.addParams("kpiCode", "XD");

        // 分析结果以 "|" 拼接
        String symptom = ecgResultBean.results.get(0);
        // results must hold at least one entry, because get(0) runs before this loop; an empty
        // list throws IndexOutOfBoundsException and nothing is posted. For the entries A, B and C
        // the loop appends from index 1 and builds "A|B|C". A single entry is sent alone with no
        // separator, and a null entry turns into the text "null".
        for (int i = 1; i < ecgResultBean.results.size(); i++) {
            symptom = symptom + "|" + ecgResultBean.results.get(i);
        }
        paramsTool.addParams("symptom", symptom);
        JSONObject testValue = new JSONObject();
        try {
            // The single bitmap value is wrapped in a one-element JSONArray, so BITMAP always goes
            // out as an array holding one item.
            JSONArray bitmap = new JSONArray();
            bitmap.put(ecgResultBean.bitmap);
            testValue.put("BITMAP", bitmap);
            testValue.put("rate", ecgResultBean.rate);
            // The HR field goes out under the key XL_OF_XD. The other keys here match the field
            // names, apart from rate, which is lower case.
            testValue.put("XL_OF_XD", ecgResultBean.HR);
            testValue.put("QRS", ecgResultBean.QRS);
            testValue.put("RR", ecgResultBean.RR);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This upload sets no sourceCode, unlike uploadXYangData, uploadBreathData, uploadNLData,
        // uploadXTData, uploadWeightData and uploadXYData.
        paramsTool.addParams("testValue", testValue);

        NetManager manager = new NetManager(listener);
        manager.post(url, paramsTool.getParamString());

    }


    /**
     * 获取血脂结果
     */
    public static void getXZResultData(HttpListener listener, String testId) {

        String url = UrlUtils.BASEURL
                + "module=userTestDataService&method=getUserTestData";
        ParamsTool paramsTool = new ParamsTool();
        // The request built here is identical to the other getUserTestData lookups; only testId
        // tells them apart.
        paramsTool.addParams("testDataId", testId);
        NetManager manager = new NetManager(listener);
        manager.post(url, paramsTool.getParamString());
    }

    /**
     * 上传血脂数据，值为 -1 的项不上传
     */
    public static void uploadXZData(HttpListener listener, String userId, String testTime, String inputMode, double tg, double tc, double hdl_c, double ldl_c, String taskId) {
        String url = UrlUtils.BASEURL
                + "module=userTestDataService&method=addUserTestData";
        ParamsTool paramsTool = new ParamsTool();
        paramsTool.addParams("userId", userId);
        paramsTool.addParams("kpiCode", "XZ");
        if (taskId != null && !taskId.equals("")) {
            paramsTool.addParams("taskId", taskId);
        }

        paramsTool.addParams("testTime", testTime);
        paramsTool.addParams("inputMode", inputMode);
        JSONObject testValue = new JSONObject();
        try {
            // Each reading uses -1 to mean "not given": its value key is left out, but its _SYM
            // key is always sent, and in this overload always as "".
            testValue.put("TG_SYM", "");
            // The comparison is exact, so only -1 itself counts as missing. For example, -1.0 is
            // skipped, while -0.99 is sent.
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
            // The ratio is rounded to one decimal place. For example, tc 5.2 and hdl_c 1.3 give
            // 4.0, and tc 4.5 and hdl_c 1.2 give 3.75, then 37.5, which rounds to 38 and is sent
            // as 3.8. It is sent only when both operands were supplied and hdl_c is not 0.
            if (tc != -1 && hdl_c != -1 && hdl_c != 0)
                testValue.put("TC_DIVISION_HDL_C", Math.round(tc / hdl_c * 10) / (double) 10);

        } catch (JSONException e) {
            // A JSONException, for example from a NaN or infinite value given to put, stops
            // filling testValue at that point, and the keys added before it are still sent.
            e.printStackTrace();
        }
        paramsTool.addParams("testValue", testValue);
        NetManager manager = new NetManager(listener);
        manager.post(url, paramsTool.getParamString());
    }

    /**
     * 上传血脂数据（带符号），值为 -1 的项不上传
     */
    public static void uploadXZData(HttpListener listener, String userId, String testTime, String inputMode, String tg_sym, double tg, String tc_sym, double tc, String hdl_c_sym, double hdl_c, String ldl_c_sym, double ldl_c, String taskId) {
        // This works like the overload above, except that each _SYM key carries the caller's
        // string instead of "". Those strings are sent even when the matching value is -1 and left
        // out.
        String url = UrlUtils.BASEURL
                + "module=userTestDataService&method=addUserTestData";
        ParamsTool paramsTool = new ParamsTool();
        paramsTool.addParams("userId", userId);
        paramsTool.addParams("kpiCode", "XZ");
        if (taskId != null && !taskId.equals("")) {
            paramsTool.addParams("taskId", taskId);
        }

        paramsTool.addParams("testTime", testTime);
        paramsTool.addParams("inputMode", inputMode);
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
            // The ratio here uses the same three conditions and the same one-decimal rounding as
            // in the other overload.
            if (tc != -1 && hdl_c != -1 && hdl_c != 0)
                testValue.put("TC_DIVISION_HDL_C", Math.round(tc / hdl_c * 10) / (double) 10);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        paramsTool.addParams("testValue", testValue);
        NetManager manager = new NetManager(listener);
        manager.post(url, paramsTool.getParamString());
    }


    /**
     * 获取体重数据结果
     */
    public static void getWeightData(HttpListener listener, String testId) {

        String url = UrlUtils.BASEURL
                + "module=userTestDataService&method=getUserTestData";
        ParamsTool paramsTool = new ParamsTool();
        // This request is identical to the other testDataId lookups in this class.
        paramsTool.addParams("testDataId", testId);
        NetManager manager = new NetManager(listener);
        manager.post(url, paramsTool.getParamString());

    }


    /**
     * 获取血压数据结果
     * param testDataId 数据id
     */
    public static void getXYResultData(HttpListener listener, String testDataId) {

        String url = UrlUtils.BASEURL
                + "module=userTestDataService&method=getUserTestData";
        ParamsTool paramsTool = new ParamsTool();
        paramsTool.addParams("testDataId", testDataId);
        NetManager manager = new NetManager(listener);
        manager.post(url, paramsTool.getParamString());
    }

    /**
     * 血糖时间列表
     */
    public static void getXTTimeList(HttpListener listener) {
        String url = UrlUtils.BASEURL
                + "module=userTestDataService&method=getUserTestDataKpi";
        ParamsTool paramsTool = new ParamsTool();
        // Only kpiCode XT is sent, with no user id, so the request content is the same for every
        // user.
        paramsTool.addParams("kpiCode", "XT");
        NetManager manager = new NetManager(listener);
        manager.post(url, paramsTool.getParamString());
    }

    /**
     * 上传血糖数据
     */
    public static void uploadXTData(HttpListener listener, String testTime, String code, String bloodglucose, String inputmode, String userId, String taskId, String uniqueTestGid) {

        String url = UrlUtils.BASEURL
                + "module=userTestDataService&method=addUserTestData";
        ParamsTool paramsTool = new ParamsTool();
        paramsTool.addParams("userId", userId);
        if (taskId != null && !taskId.equals("")) {
            paramsTool.addParams("taskId", taskId);
        }
        // Of all the uploads, only this one sends uniqueTestGid, and it is dropped when null or
        // "".
        if (uniqueTestGid != null && !uniqueTestGid.equals("")) {
            paramsTool.addParams("uniqueTestGid", uniqueTestGid);
        }
        paramsTool.addParams("sourceCode", "android");  //来源
        paramsTool.addParams("testTime", testTime);
        paramsTool.addParams("inputMode", inputmode);
        paramsTool.addParams("kpiCode", "XT");
        JSONObject testValue = new JSONObject();
        try {
            // code is the key chosen by the caller inside testValue, so this one method can store
            // the reading under any key it is given; bloodglucose stays the string passed in.
            testValue.put(code, bloodglucose);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        paramsTool.addParams("testValue", testValue);
        NetManager manager = new NetManager(listener);
        manager.post(url, paramsTool.getParamString());


    }


    /**
     * 上传体重数据
     */
    public static void uploadWeightData(HttpListener listener, String testTime, double height, double weight, String userId, String taskId, String inputMode) {

        String url = UrlUtils.BASEURL
                + "module=userTestDataService&method=addUserTestData";
        ParamsTool paramsTool = new ParamsTool();
        paramsTool.addParams("userId", userId);
        if (taskId != null && !taskId.equals("")) {
            paramsTool.addParams("taskId", taskId);
        }
        paramsTool.addParams("sourceCode", "android");  //来源，用于区分是哪个模块产生的数据 自己 PC 平台 android ios等
        // As in uploadNLData, testTime is expected to be a date only, and " 00:00:00" is appended
        // to it.
        paramsTool.addParams("testTime", testTime + " 00:00:00");
        paramsTool.addParams("inputMode", inputMode);
        paramsTool.addParams("kpiCode", "TZ");
        JSONObject testValue = new JSONObject();
        try {
            // weight and height are stored as JSON numbers. The signature takes height before
            // weight and both are doubles, so swapped arguments compile without error.
            testValue.put("TZ_SUB", weight);
            testValue.put("SG_OF_TZ", height);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        paramsTool.addParams("testValue", testValue);
        NetManager manager = new NetManager(listener);
        manager.post(url, paramsTool.getParamString());


    }

    /**
     * 上传血压数据
     */
    public static void uploadXYData(HttpListener listener, int sys, int dia, int pul, String date, String userId, int count, String inputMode, String taskId, String equpCode) {
        String url = UrlUtils.BASEURL
                + "module=userTestDataService&method=addUserTestData";
        ParamsTool paramsTool = new ParamsTool();
        paramsTool.addParams("userId", userId);
        if (taskId != null && !taskId.equals("")) {
            paramsTool.addParams("taskId", taskId);
        }
        paramsTool.addParams("kpiCode", "XY");
        paramsTool.addParams("sourceCode", "android");  //来源，用于区分是哪个模块产生的数据 自己 PC平台 android ios等
        // equpCode is optional: null or "" leaves it out of the request.
        if (equpCode != null && !"".equals(equpCode)) {
            paramsTool.addParams("equpCode", equpCode);
        }

        paramsTool.addParams("inputMode", inputMode);
        paramsTool.addParams("testTime", date);
        // count uses -1 to mean "not given". Any other value, including 0, is sent as its decimal
        // string, so 3 becomes "3".
        if (count != -1)
            paramsTool.addParams("count", count + "");
        JSONObject testValue = new JSONObject();
        try {
            // The three ints are turned into strings with + "" before they are stored, so the
            // server receives "120" rather than the number 120.
            testValue.put("SSY", sys + "");
            testValue.put("SZY", dia + "");
            testValue.put("XL_OF_XY", pul + "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        paramsTool.addParams("testValue", testValue);
        NetManager manager = new NetManager(listener);
        manager.post(url, paramsTool.getParamString());

    }


    /**
     * 查询健康数据的历史纪录列表
     * param：userId 当前用户的Id
     * param：type 查询的类型
     */
    public static void getHealthHistoryData(HttpListener listener, String userId, String type) {
        // Here the NetManager is made before the URL and parameters; the order does not matter,
        // because post is called last, once the parameters are complete.
        NetManager netManager = new NetManager(listener);
        String url = UrlUtils.BASEURL
                + "module=healthService&method=getUserHealthHistorys";
        ParamsTool paramsTool = new ParamsTool();
        paramsTool.addParams("userId", userId);
        // type is passed through as a string without a check.
        paramsTool.addParams("type", type);
        netManager.post(url, paramsTool.getParamString());
    }

    /**
     * 获取心电结果详情
     * param testDataId 数据id
     */
    public static void getEcgResultData(HttpListener listener, String testId) {
        NetManager netManager = new NetManager(listener);

        String url = UrlUtils.BASEURL
                + "module=userTestDataService&method=getUserTestData";
        ParamsTool paramsTool = new ParamsTool();
        paramsTool.addParams("testDataId", testId);
        netManager.post(url, paramsTool.getParamString());
    }

    /**
     * 获取心率数据
     * type 查询类型
     * kpiCode XL
     * userId 用户id
     */
    public static void getXLData(HttpListener listener, int type, String targetId, String time) {
        // targetId goes out under the key userId, so the caller chooses whose data is queried.
        // kpiCode is fixed to XL in this method, while getXtXyData takes it as an argument.
        NetManager netManager = new NetManager(listener);

        String url = UrlUtils.BASEURL
                + "module=userElectrocardioTestService&method=getHeartRateTestByTime";
        ParamsTool paramsTool = new ParamsTool();
        // type is an int sent without a range check, as in getXtXyData and getWeightWeekData.
        paramsTool.addParams("type", type);
        paramsTool.addParams("kpiCode", "XL");
        paramsTool.addParams("userId", targetId);
        paramsTool.addParams("time", time);
        netManager.post(url, paramsTool.getParamString());
    }

    /**
     * 获取血压，血糖数据
     * type 查询类型
     * kpiCode 指标代码
     * userId 用户id
     */
    public static void getXtXyData(HttpListener listener, int type, String targetId, String time, String kpiCode, String testtimeid) {
        NetManager netManager = new NetManager(listener);

        String url = UrlUtils.BASEURL
                + "module=hyperTestService&method=getTestByTime";
        ParamsTool paramsTool = new ParamsTool();
        paramsTool.addParams("type", type);
        paramsTool.addParams("kpiCode", kpiCode);
        paramsTool.addParams("userId", targetId);
        paramsTool.addParams("time", time);
        // testtimeid is optional: null or "" leaves the testTimeId key out.
        if (testtimeid != null && !"".equals(testtimeid)) {
            paramsTool.addParams("testTimeId", testtimeid);
        }

        netManager.post(url, paramsTool.getParamString());
    }

    /**
     * 获取体重数据周视图
     * userId 用户id
     */
    public static void getWeightWeekData(HttpListener listener, String targetId, String nowdate, int type) {
        NetManager netManager = new NetManager(listener);

        String url = UrlUtils.BASEURL
                + "module=userWeightTestService&method=getWeightTestByWeek";
        ParamsTool paramsTool = new ParamsTool();
        paramsTool.addParams("userId", targetId);
        // nowdate is sent as the string given; its format is not checked here.
        paramsTool.addParams("nowdate", nowdate);
        paramsTool.addParams("type", type);
        netManager.post(url, paramsTool.getParamString());
    }

    /**
     * 获取孕期体重数据
     * userId 用户id
     */
    public static void getYQTZData(HttpListener listener, String targetId) {
        NetManager netManager = new NetManager(listener);

        String url = UrlUtils.BASEURL
                + "module=userWeightTestService&method=getBmiReportByPregnancy";
        ParamsTool paramsTool = new ParamsTool();
        // Only the user id is sent, under the key userId.
        paramsTool.addParams("userId", targetId);
        netManager.post(url, paramsTool.getParamString());
    }

    /**
     * 根据userId检查用户服务
     * scode 类型编码  type
     */
    public static void checkService(HttpListener listener, String targetId, String type) {
        NetManager netManager = new NetManager(listener);

        String url = UrlUtils.BASEURL
                + "module=userWeightTestService&method=checkService";
        ParamsTool paramsTool = new ParamsTool();
        paramsTool.addParams("userId", targetId);
        // The type argument goes out under the key scode, not type.
        paramsTool.addParams("scode", type);
        netManager.post(url, paramsTool.getParamString());
    }

    /**
     * 分页获取随访列表
     * <p/>
     * param userId
     * param staffUserId 为空时不上传
     * param startRow
     * param rows
     */
    public static void getFlupList(HttpListener listener, String userId, String staffUserId, int startRow, int showRows) {

        // In this overload userId comes before staffUserId and the caller sets the page size. The
        // other overload takes staffUserId first and fixes rows at 20. Both ids are Strings, so
        // swapped arguments compile without any error.
        String url = UrlUtils.BASEURL
                + "module=surveryService&method=getSurveyRecordByPage";
        ParamsTool paramsTool = new ParamsTool();
        paramsTool.addParams("userId", userId);
        // staffUserId is left out when null or "".
        if (!TextUtils.isEmpty(staffUserId))
            paramsTool.addParams("staffUserId", staffUserId);
        paramsTool.addParams("startRow", startRow);
        paramsTool.addParams("rows", showRows);

        NetManager loginManager = new NetManager(listener);
        loginManager.post(url, paramsTool.getParamString());
    }

    /**
     * 按随访类型分页获取随访列表，每页20条
     * <p/>
     * param staffUserId 为空时不上传
     * param userId
     * param startRow
     * param surveyTypes
     */
    public static void getFlupList(HttpListener listener, String staffUserId, String userId, int startRow, JSONArray surveyTypes) {

        String url = UrlUtils.BASEURL
                + "module=surveryService&method=getSurveyRecordByPage";
        ParamsTool paramsTool = new ParamsTool();
        if (!TextUtils.isEmpty(staffUserId))
            paramsTool.addParams("staffUserId", staffUserId);
        paramsTool.addParams("startRow", startRow);
        paramsTool.addParams("rows", 20);
        paramsTool.addParams("userId", userId);
        // surveyTypes is added as given, with no null or length check, unlike picUrls in
        // updateUserBloodSugarDiet.
        paramsTool.addParams("surveyTypes", surveyTypes);

        NetManager loginManager = new NetManager(listener);
        loginManager.post(url, paramsTool.getParamString());
    }


    /**
     * 修改用户血糖数据吃饭详情
     * sourceId 数据的ID
     * diet 添加用户饭后症状
     * picUrls 图片信息
     */
    public static void updateUserBloodSugarDiet(HttpListener listener, String sourceId, String diet, JSONArray picUrls) {
        String url = UrlUtils.BASEURL + "module=userTestDataService&method=updateUserBloodSugarDiet";
        ParamsTool paramsTool = new ParamsTool();

        // Each parameter here is optional and is checked only for null, so an empty diet string is
        // still sent. picUrls is also dropped when it has no elements, and sourceId goes out under
        // the key testDataId.
        if (sourceId != null) {
            paramsTool.addParams("testDataId", sourceId);
        }
        if (diet != null) {
            paramsTool.addParams("diet", diet);
        }
        if (picUrls != null && picUrls.length() > 0) {
            paramsTool.addParams("picUrls", picUrls);
        }

        new NetManager(listener).post(url, paramsTool.getParamString());
    }


    /**
     * 根据测量数据id查询测量数据
     * testDataId 测量数据id
     */
    public static void getUserBloodSugarTestById(HttpListener listener, String testDataId) {
        String url = UrlUtils.BASEURL + "module=userTestDataService&method=getUserTestData";
        ParamsTool paramsTool = new ParamsTool();

        // A null id leaves the request with no parameters at all. Otherwise this request matches
        // getXYangResultData and the other getUserTestData lookups.
        if (testDataId != null) {
            paramsTool.addParams("testDataId", testDataId);
        }
        new NetManager(listener).post(url, paramsTool.getParamString());
    }


}
