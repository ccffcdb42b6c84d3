/*
 * Builds and sends the client's order, payment and user-service requests. Most methods append a
 * module/method pair to UrlUtils.BASEURL, gather form fields in a new ParamsTool, and post the
 * resulting string through a NetManager tied to the caller's HttpListener, whose OnSucess or
 * OnFail receives the answer. No state is kept between calls. placeOrderUpgrade flattens a
 * ServiceDetail into JSON arrays. parseNeedMsg turns a JSON array reply back into NeedMsgVo
 * objects, so the two round-trip the information-item id. hadOrderService chains haveOrderService
 * with an internal listener that writes the reply into the cached UserInfo. updateOrderStatus and
 * updateOrdering post without any listener, so no caller ever sees their replies.
 */
package com.lorletor.user.common.http;

import com.lorletor.core.common.http.HttpListener;
import com.lorletor.core.common.http.NetManager;
import com.lorletor.user.common.utils.ParamsTool;
import com.lorletor.user.common.utils.UrlUtils;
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
 * Holds only static request helpers and has no fields, so methods may be called in any order and
 * from any caller without setup.
 */
public class ServicehttpUtils {

    /**
     * 用户服务页面
     * @param listener
     * @param userId
     * @param upId
     */
    public static void getUserServiceStatusData(HttpListener listener, String userId, String upId){
        String url = UrlUtils.BASEURL
                + "module=userServicePoService&method=getUserServiceStatusData";
        ParamsTool tool = new ParamsTool();
        tool.addParams("userId", userId);
        tool.addParams("upId", upId);
        // A fresh NetManager per call carries this caller's listener, so the reply to this request
        // reaches only that listener.
        NetManager loginManager = new NetManager(listener);
        loginManager.post(url, tool.getParamString());
    }


    /**
     * 获取待支付和已支付订单个数
     * @param listener
     * @param userId
     */
    public static void getOrderCount(HttpListener listener, String userId){
        String url = UrlUtils.BASEURL + "module=orderService&method=orderListCount";
        ParamsTool tool = new ParamsTool();
        tool.addParams("userId", userId);
        NetManager manager = new NetManager(listener);
        manager.post(url, tool.getParamString());
    }

    /**
     * 获取订单列表
     * @param listener
     * @param userId
     * @param startRow
     * @param status
     */
    public static void getOrderList(HttpListener listener, String userId, int startRow, JSONArray status){
        String url = UrlUtils.BASEURL + "module=orderService&method=orderList";
        ParamsTool tool = new ParamsTool();
        tool.addParams("userId", userId);
        tool.addParams("startRow", startRow);
        // Page size is fixed at 20 rows here, so callers supply only the starting row of each
        // page.
        tool.addParams("rows", 20);
        // A null status leaves the field out of the request entirely instead of sending an empty
        // filter.
        if (status != null)
            tool.addParams("status", status);
        NetManager manager = new NetManager(listener);

        manager.post(url, tool.getParamString());
    }

    /**
     * 订单详情
     * @param listener
     * @param orderId
     */
    public static void getOrderDetail(HttpListener listener, String orderId){
        String url = UrlUtils.BASEURL + "module=orderService&method=getMcOrder";
        ParamsTool tool = new ParamsTool();
        tool.addParams("orderId", orderId);
        NetManager manager = new NetManager(listener);
        manager.post(url, tool.getParamString());
    }

    /**
     * 更新订单状态
     * @param orderId
     */
    public static void updateOrderStatus(String orderId){
        String url = UrlUtils.BASEURL+"module=orderService&method=updateOrderStatus";
        ParamsTool paramsTool = new ParamsTool();
        paramsTool.addParams("orderId",orderId);
        // The no-argument NetManager is given no listener, so nothing in this code learns whether
        // the status update succeeded or failed.
        new NetManager().post(url, paramsTool.getParamString());
    }

    /** 使用付款方式，获取支付详情 */
    public static void getPayInfo(HttpListener listener, String orderId, String payWayCode){
        String url = UrlUtils.BASEURL + "module=orderService&method=choosePayWayUpgrade";
        ParamsTool tool = new ParamsTool();
        tool.addParams("orderId", orderId);
        tool.addParams("payWayCode", payWayCode);
        tool.addParams("payType", "mobile");
        // Only the payment code "WXZF" attaches an extra object {"tradeType":"APP"}; every other
        // code, and null, sends no extra. The null test comes first so equals is never called on
        // null.
        if (payWayCode != null
                && payWayCode.equals("WXZF")){
            try {
                JSONObject extra = new JSONObject();
                extra.put("tradeType", "APP");
                tool.addParams("extra", extra);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        NetManager manager = new NetManager(listener);
        manager.post(url, tool.getParamString());
    }

    /** 支付方式列表 */
    public static void getPayWayList(HttpListener listener, String onLineWay){
        String url = UrlUtils.BASEURL
                + "module=orderService&method=getPayWayList";
        ParamsTool tool = new ParamsTool();
        tool.addParams("onLineWay", onLineWay);
        NetManager manager = new NetManager(listener);
        manager.post(url, tool.getParamString());
    }

    /**
     * 服务升级下单
     * @param listener
     * @param upId
     * @param userId
     * @param serviceDetail
     * @param date
     * orderTypeCode	string	订单类型(服务补差/订单升级)	Y
     * sourceCode	string	来源	Y
     * upId	long	产品升级Id	Y
     * payType	string	支持平台类型	Y
     * orderBusinessDets	array()	订单内容	Y
     *     upDetId	long	升级内容Id	Y
     *     status	string	是否服务	Y
     * needMsgData	array	需要收集信息的数据	N
     *     msgItemId	long	需要信息项的Id	Y
     *     msgValue	string	信息项，对应的信息
     *
     * payWayCode	string	支付方式编码
     */
    public static void placeOrderUpgrade(HttpListener listener, ServiceDetail serviceDetail,
                                         String upId,String userId, String date){
        String url = UrlUtils.BASEURL
                + "module=orderService&method=placeOrderUpgrade";
        ParamsTool tool = new ParamsTool();
        tool.addParams("upId", upId);
        tool.addParams("userId", userId);
        // These three values are fixed for every upgrade order from this client; only upId and
        // userId vary per call.
        tool.addParams("orderTypeCode", "SERVICE");
        tool.addParams("sourceCode", "android");
        tool.addParams("payType", "mobile");
        // With a null serviceDetail only the five fixed fields above are sent: no order contents,
        // no information items and no payment code.
        if (serviceDetail != null){
            JSONArray orderBusinessDets = new JSONArray();
            // The null check sits in the loop condition, so a null list simply runs zero times.
            // Optional items count only when isCheck is set. For example, three optional items
            // with one checked, plus two mandatory items, give three entries in orderBusinessDets.
            for (int i=0; serviceDetail.isMustNo != null && i < serviceDetail.isMustNo.size(); ++i){
                try {
                    JSONObject obj = new JSONObject();
                    ProductUpDet product = serviceDetail.isMustNo.get(i);
                    if (product.isCheck) {
                        // Each chosen item is sent as {"upDetId": id, "status": 1}; unchecked
                        // optional items are not sent at all, not sent with another status.
                        obj.put("upDetId", product.upDetId);
                        obj.put("status", 1);
                        orderBusinessDets.put(obj);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Mandatory items are always included with status 1, whatever their isCheck value.
            for(int i=0;serviceDetail.isMustYes != null && i < serviceDetail.isMustYes.size(); ++i){
                try {
                    JSONObject obj = new JSONObject();
                    ProductUpDet prductUpDet = serviceDetail.isMustYes.get(i);
                    obj.put("upDetId", prductUpDet.upDetId);
                    obj.put("status", 1);
                    orderBusinessDets.put(obj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // The array is added even when both lists were null or empty, in which case it goes
            // out as an empty JSON array.
            tool.addParams("orderBusinessDets", orderBusinessDets);
            JSONArray needMsgData = new JSONArray();
            for (int i=0; serviceDetail.dataNeedMsg != null && i < serviceDetail.dataNeedMsg.size(); ++i){
                try {
                    JSONObject obj = new JSONObject();
                    NeedMsgVo needMsgVo = serviceDetail.dataNeedMsg.get(i);
                    // typetNeedId is sent under the key msgItemId, the same key parseNeedMsg reads
                    // it from, so values filled by parseNeedMsg can be posted back unchanged.
                    obj.put("msgItemId", needMsgVo.typetNeedId);
                    obj.put("msgValue", needMsgVo.msgValue);
                    needMsgData.put(obj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            tool.addParams("needMsgData", needMsgData);
            // payWayCode is added even when it is null; the extra object below follows the same
            // "WXZF" rule as getPayInfo.
            tool.addParams("payWayCode", serviceDetail.payWayCode);
            if (serviceDetail.payWayCode != null
                    && serviceDetail.payWayCode.equals("WXZF")){
                try {
                    JSONObject extra = new JSONObject();
                    extra.put("tradeType", "APP");
                    tool.addParams("extra", extra);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        NetManager manager = new NetManager(listener);
        manager.post(url, tool.getParamString());
    }

    /**
     * 预下单
     * @param userId
     */
    public static void prePlaceOrder(HttpListener listener , String upId,String userId) {
        String url = UrlUtils.BASEURL + "module=orderService&method=prePlaceOrder";
        ParamsTool paramsTool = new ParamsTool();
        // upId is optional and is left out when null, while userId is always added.
        if (upId!= null) {
            paramsTool.addParams("upId", upId);
        }
        paramsTool.addParams("userId", userId);
        new NetManager(listener).post(url, paramsTool.getParamString());
    }

    /**
     * Turns a JSON array string into a list of NeedMsgVo and never returns null. Missing keys fall
     * back to org.json's opt defaults, an empty string for text fields and 0 for upDetId. If the
     * text is not a JSON array, or an element is not an object, the exception is logged and the
     * list keeps only the items read before the failure. Unparseable input therefore gives an
     * empty list.
     */
    public static List<NeedMsgVo> parseNeedMsg(String result){
        List<NeedMsgVo> msgVos = new ArrayList<>();
        try {
            try {
                JSONArray array = new JSONArray(result);
                if (array != null && array.length() > 0){
                    for (int i=0; i< array.length(); ++i){
                        JSONObject jsonObject = array.getJSONObject(i);
                        NeedMsgVo msgVo = new NeedMsgVo();
                        // The server's msgItemId lands in typetNeedId, the field placeOrderUpgrade
                        // later sends back as msgItemId.
                        msgVo.typetNeedId = jsonObject.optString("msgItemId");
                        msgVo.msgItemCode = jsonObject.optString("msgItemCode");
                        msgVo.msgItemColumn = jsonObject.optString("msgItemColumn");
                        msgVo.msgItemName = jsonObject.optString("msgItemName");
                        msgVo.msgItemDataType = jsonObject.optString("msgItemDataType");
                        msgVo.isRequired = jsonObject.optString("isRequired");
                        msgVo.unitCode = jsonObject.optString("unitCode");
                        msgVo.unitName = jsonObject.optString("unitName");
                        msgVo.upDetId = jsonObject.optLong("upDetId");
                        msgVo.msgItemFont = jsonObject.optString("msgItemFont");
                        msgVo.msgValue = jsonObject.optString("msgValue");
                        msgVos.add(msgVo);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Throwable e) {
        }

        return msgVos;
    }

    /** 需要信息点 */
    public static void getNeedMsgs(HttpListener listener, JSONArray productIds){
        String url = UrlUtils.BASEURL + "module=orderService&method=getNeedMsgs";
        ParamsTool paramsTool = new ParamsTool();
        // A null productIds sends a request with no fields at all.
        if (productIds != null)
            paramsTool.addParams("productIds", productIds);
        new NetManager(listener).post(url, paramsTool.getParamString());
    }

    /**
     * 获取服务包与内容
     * @param listener
     * @param userServiceId
     */
    @Deprecated
    public static void getUserServiceDets(HttpListener listener, String userServiceId){
        String url = UrlUtils.BASEURL + "module=userServicePoService&method=getUserServiceDets";
        ParamsTool paramsTool = new ParamsTool();
        paramsTool.addParams("userServiceId", userServiceId);
        new NetManager(listener).post(url, paramsTool.getParamString());
    }

    /**
     * 为患者下单获取服务包
     * @param listener
     * @param productTypeId
     * @param rows
     */
    public static void getPatientService(HttpListener listener, JSONArray orgIds, String productTypeId, int startRow, int rows){
        String url = UrlUtils.BASEURL + "module=userServicePoService&method=getUserServiceByPageForOrder";
        ParamsTool paramsTool = new ParamsTool();
        // orgIds is sent only when non-null and non-empty, and -1 marks startRow or rows as "leave
        // out". For example, getPatientService(l, ids, "7", -1, -1) sends orgIds and productTypeId
        // but no paging fields.
        if (orgIds != null && orgIds.length() > 0)
            paramsTool.addParams("orgIds", orgIds);
        if (startRow != -1)
            paramsTool.addParams("startRow", startRow);
        if (rows != -1)
            paramsTool.addParams("rows", rows);
        paramsTool.addParams("productTypeId", productTypeId);
        new NetManager(listener).post(url, paramsTool.getParamString());
    }

    /**
     * 获取服务分类
     * @param listener
     */
    public static void getServiceCategory(HttpListener listener){
        String url = UrlUtils.BASEURL + "module=productTypeService&method=getServiceCategory";
        new NetManager(listener).post(url, new ParamsTool().getParamString());
    }

    /**
     * 获取我的服务
     * @param listener
     * @param status
     */
    public static void getMyService(HttpListener listener, JSONArray status){
        String url = UrlUtils.BASEURL + "module=userServicePoService&method=getMyUserService";
        ParamsTool paramsTool = new ParamsTool();
        // status is added without a null check, unlike getOrderList.
        paramsTool.addParams("status", status);
        // userId comes from the cached UserInfo instead of a parameter. With no cached user, or no
        // user part, an empty string is sent in its place.
        UserInfo userInfo = UserInfoManager.getUserInfo();
        if (userInfo != null && userInfo.user != null)
            paramsTool.addParams("userId",""+userInfo.user.userId);
        else
            paramsTool.addParams("userId","");
        new NetManager(listener).post(url, paramsTool.getParamString());
    }
    /**
     * Same request as the overload above, but startRow and rows are always sent, with no -1
     * sentinel.
     */
    public static void getMyService(HttpListener listener, JSONArray status, int startRow, int rows){
        String url = UrlUtils.BASEURL + "module=userServicePoService&method=getMyUserService";
        ParamsTool paramsTool = new ParamsTool();
        paramsTool.addParams("status", status);
        UserInfo userInfo = UserInfoManager.getUserInfo();
        if (userInfo != null && userInfo.user != null)
            paramsTool.addParams("userId",""+userInfo.user.userId);
        else
            paramsTool.addParams("userId","");
        paramsTool.addParams("startRow", startRow);
        paramsTool.addParams("rows", rows);
        new NetManager(listener).post(url, paramsTool.getParamString());
    }

    /**
     * 判断此账号是否有服务权限（是否可已升级）
     */
    public static void haveOrderService(HttpListener listener){
        String url = UrlUtils.BASEURL + "module=userServicePoService&method=checkUserIsOrderService";
        ParamsTool paramsTool = new ParamsTool();

        // userId is taken from the cached UserInfo as in getMyService, with an empty string when
        // no user is cached.
        UserInfo userInfo = UserInfoManager.getUserInfo();
        if (userInfo != null && userInfo.user != null)
            paramsTool.addParams("userId",""+userInfo.user.userId);
        else
            paramsTool.addParams("userId","");
        new NetManager(listener).post(url, paramsTool.getParamString());
    }

    /**
     * 获取是否有訂購服務
     */
    public static void hadOrderService(){
        // This listener is never exposed to callers: the reply is used only to refresh the cached
        // UserInfo. Any retCode other than "SUCCESS" is ignored.
        HttpListener isOrderServiceListener = new HttpListener() {
            @Override
            public void OnSucess(String result, String retCode, String retMessage) {
                if ("SUCCESS".equals(retCode)) {
                    try {
                        // Parsing the reply is the only step here that can throw. If it fails, the
                        // cached user is left untouched.
                        JSONObject json = new JSONObject(result);
                        UserInfo userInfo = UserInfoManager.getUserInfo();
                        // With no cached user there is nothing to update, so the reply is
                        // discarded.
                        if (userInfo == null) {
                            return;
                        }
                        // A missing hasService key stores an empty string, because optString falls
                        // back to "".
                        userInfo.hasService = json.optString("hasService");
                        JSONObject privilege = json.optJSONObject("privilege");
                        // The five permission fields change only when a privilege object is
                        // present. Without one they keep their earlier values, yet lastRefreshTime
                        // below is still moved forward.
                        if (privilege != null) {
                            userInfo.userPermission.YZ = privilege.optString("YZ");
                            userInfo.userPermission.JKBG = privilege.optString("JKBG");
                            userInfo.userPermission.JKDA = privilege.optString("JKDA");
                            userInfo.userPermission.JKJH = privilege.optString("JKJH");
                            userInfo.userPermission.TWZX = privilege.optString("TWZX");
                        }
                        Date dt = new Date();
                        // The refresh time is recorded in milliseconds since the epoch.
                        userInfo.userPermission.lastRefreshTime = dt.getTime();

                        // The modified object is handed back through setUserInfo so the manager
                        // holds the updated copy.
                        UserInfoManager.setUserInfo(userInfo);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void OnFail(String retCode, String retMessage) {

            }
        };
        // haveOrderService supplies the userId and posts the request; the internal listener above
        // receives the reply.
        haveOrderService(isOrderServiceListener);
    }

    /**
     * 更新订单为支付中
     * @param orderId
     */
    public static void updateOrdering(String orderId)
    {
        String url = UrlUtils.BASEURL+"module=orderService&method=updateOrdering";
        ParamsTool paramsTool = new ParamsTool();
        paramsTool.addParams("orderId",orderId);
        // As with updateOrderStatus, no listener is attached, so the outcome of this request is
        // not reported to any caller.
        new NetManager().post(url, paramsTool.getParamString());
    }
}
