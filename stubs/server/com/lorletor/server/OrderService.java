// Part of the stand-in for the platform server (see PlatformServer): module orderService (orders of the
// services of data/services.json and their payment).
package com.lorletor.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Orders live in the table "orders" (mine.bean.OrderBean fields, orderStatus "1" to pay, "5" paid and
 * the service opened). A free order is done at once; a paid one waits for its payment. The payment
 * services (Alipay, WeChat, the bank, the web cashier) are not rebuilt: nothing here takes money, and an
 * order passes as paid only when the table "payments" holds the payment provider's notice of it
 * ({"orderNo", "amount"}), which no stand-in writes (a test may, to check the paid path).
 * updateOrderStatus (the app's "I have paid") looks for that notice.
 */
public class OrderService implements ModuleHandler {
    static final String TO_PAY = "1";
    static final String DONE = "5";

    private final Store store;
    private final Services services;

    public OrderService(Store store) {
        this.store = store;
        this.services = new Services(store);
    }

    @Override
    public Reply handle(Call call) {
        switch (call.method) {
            case "prePlaceOrder": return prePlaceOrder(call);
            case "getNeedMsgs": return getNeedMsgs(call);
            case "placeOrderUpgrade": return placeOrder(call);
            case "getPayWayList": return getPayWayList(call);
            case "choosePayWayUpgrade": return choosePayWay(call);
            case "getMcOrder": return getMcOrder(call);
            case "orderList": return Reply.ok(Services.page(orders(call), call));
            case "orderListCount": return orderListCount(call);
            case "updateOrderStatus": return updateOrderStatus(call);
            case "updateOrdering": return updateOrdering(call);
            default: return Reply.noMethod(call);
        }
    }

    /** The service on sale as ServiceDetail ("data"), its pay ways, and whether this user may order it ("service_status"). */
    private Reply prePlaceOrder(Call call) {
        JsonNode product = services.byField("products", "upId", call.str("upId"));
        if (product == null) {
            return Reply.fail("PRODUCT_NOT_EXISTS", "该服务已下架");
        }
        ObjectNode result = Store.JSON.createObjectNode();
        ObjectNode data = result.putObject("data");
        data.put("comboName", product.path("productName").asText());
        data.put("img", product.path("imgUrl").asText());
        data.put("productDes", product.path("productDes").asText());
        data.put("mainProviderName", product.path("provider").asText());
        data.put("mainProviderDes", product.path("mainProviderDes").asText());
        data.put("orgName", product.path("orgName").asText());
        data.put("comboBillWayNum", product.path("billWayNum").asText());
        data.put("comboBillWayName", product.path("billWayName").asText());
        data.put("salePrice", product.path("salePrice").asDouble());
        data.put("markPrice", product.path("marketPrice").asDouble());
        ArrayNode yes = data.putArray("isMustYes");
        ArrayNode no = data.putArray("isMustNo");
        for (JsonNode det : product.path("dets")) {
            ObjectNode d = det.deepCopy();
            d.remove("staffIds");
            d.remove("description");
            d.remove("serviceProductType");
            d.remove("subServicePhone");
            d.put("upId", product.path("upId").asLong());
            ("Y".equals(det.path("isMust").asText()) ? yes : no).add(d);
        }
        result.set("payWayList", payWays("Y"));
        result.put("grade", product.path("grade").asInt());
        result.put("orgName", product.path("orgName").asText());
        boolean holds = false;
        for (ObjectNode service : services.userServices(call.str("userId"), true)) {
            holds |= service.path("upId").asText().equals(product.path("upId").asText());
        }
        result.put("service_status", holds ? 1 : 0);
        result.put("alert_msg", holds ? "您已订购该服务，服务期内不能重复订购" : "");
        return Reply.ok(result);
    }

    /** The data the items' products need (NeedMsgVo rows, "msgItemId" the item's id). */
    private Reply getNeedMsgs(Call call) {
        Set<String> ids = new HashSet<>();
        for (JsonNode id : call.params.path("productIds")) {
            ids.add(id.asText());
        }
        ArrayNode result = Store.JSON.createArrayNode();
        for (JsonNode msg : services.list("needMsgs")) {
            if (ids.contains(msg.path("productId").asText())) {
                ObjectNode row = msg.deepCopy();
                row.put("mcProductId", msg.path("productId").asText());
                result.add(row);
            }
        }
        return Reply.ok(result);
    }

    /**
     * Places an order of the service upId (else the service whose items orderBusinessDets names):
     * the required items always, the optional ones sent; every required need of its items answered.
     */
    private Reply placeOrder(Call call) {
        ObjectNode account = store.findAccount("userId", call.str("userId"));
        if (account == null) {
            return Reply.fail("USER_NOT_EXISTS", "用户不存在");
        }
        JsonNode product = services.byField("products", "upId", call.str("upId"));
        for (JsonNode chosen : call.params.path("orderBusinessDets")) {
            for (JsonNode p : services.list("products")) {
                if (product == null && services.det(p, "upDetId", chosen.path("upDetId").asText()) != null) {
                    product = p;
                }
            }
        }
        if (product == null) {
            return Reply.fail("PRODUCT_NOT_EXISTS", "该服务已下架");
        }
        for (ObjectNode service : services.userServices(call.str("userId"), true)) {
            if (service.path("upId").asText().equals(product.path("upId").asText())) {
                return Reply.fail("SERVICE_EXISTS", "您已订购该服务，服务期内不能重复订购");
            }
        }
        ArrayNode dets = Store.JSON.createArrayNode();
        double money = product.path("salePrice").asDouble();
        Set<String> productIds = new HashSet<>();
        for (JsonNode det : product.path("dets")) {
            boolean sent = false;
            for (JsonNode chosen : call.params.path("orderBusinessDets")) {
                sent |= chosen.path("upDetId").asText().equals(det.path("upDetId").asText());
            }
            if (sent || "Y".equals(det.path("isMust").asText())) {
                dets.addObject().put("upDetId", det.path("upDetId").asLong()).put("status", 1);
                productIds.add(det.path("productId").asText());
                if (!"Y".equals(det.path("isMust").asText())) {
                    money += det.path("salePrice").asDouble();
                }
            }
        }
        for (JsonNode need : services.list("needMsgs")) {
            if (productIds.contains(need.path("productId").asText()) && "1".equals(need.path("isRequired").asText())
                    && answer(call.params.path("needMsgData"), need.path("msgItemId").asText()).isEmpty()) {
                return Reply.fail("NEED_MSG_EMPTY", "请填写" + need.path("msgItemName").asText());
            }
        }
        ObjectNode order = Store.JSON.createObjectNode();
        long id = store.nextId("orders");
        order.put("orderId", String.valueOf(id));
        order.put("orderNo", String.format("SO%s%06d", Store.now().replaceAll("\\D", "").substring(0, 8), id));
        order.put("orderNum", "1");
        order.put("userId", call.str("userId"));
        order.put("upId", product.path("upId").asText());
        order.put("orderName", product.path("productName").asText());
        order.put("orderMoney", String.format("%.2f", money));
        order.put("orderTypeCode", call.str("orderTypeCode"));
        order.put("sourceCode", call.str("sourceCode"));
        order.put("recommendUserId", call.str("recommendUserId"));
        order.put("payWayCode", call.str("payWayCode"));
        order.set("orderBusinessDets", dets);
        order.set("needMsgData", call.params.path("needMsgData").deepCopy());
        order.put("createTime", Store.now());
        for (String key : new String[]{"orgName", "billWayNum", "billWayName", "imgUrl"}) {
            order.put(key, product.path(key).asText());
        }
        order.put("providerName", product.path("provider").asText());
        order.put("imageUrl", product.path("imgUrl").asText());
        store.table("orders").add(order);
        ObjectNode result = Store.JSON.createObjectNode();
        result.put("orderId", order.path("orderId").asText());
        result.put("orderNo", order.path("orderNo").asText());
        result.put("orderName", order.path("orderName").asText());
        result.put("orderMoney", order.path("orderMoney").asText());
        if (money <= 0) {
            setStatus(order, DONE);
            services.open(order);
            result.put("payStatus", "free");
        } else {
            setStatus(order, TO_PAY);
            result.put("payStatus", "paying");
            result.setAll(payRequest(order, call.str("payWayCode"), call.serverUrl));
            result.set("payResult", payRequest(order, call.str("payWayCode"), call.serverUrl));
        }
        return Reply.ok("下单成功", result);
    }

    private static String answer(JsonNode needMsgData, String msgItemId) {
        for (JsonNode answer : needMsgData) {
            if (answer.path("msgItemId").asText().equals(msgItemId)) {
                return answer.path("msgValue").asText().trim();
            }
        }
        return "";
    }

    private ArrayNode payWays(String onLineWay) {
        ArrayNode result = Store.JSON.createArrayNode();
        for (JsonNode way : services.list("payWays")) {
            if (onLineWay == null || onLineWay.equals(way.path("onlineWay").asText())) {
                result.add(way.deepCopy());
            }
        }
        return result;
    }

    private Reply getPayWayList(Call call) {
        return Reply.ok(payWays(call.str("onLineWay")));
    }

    /** The unpaid order to be paid this way: what the payment service's app or page needs to take it. */
    private Reply choosePayWay(Call call) {
        ObjectNode order = store.find("orders", "orderId", call.str("orderId"));
        if (order == null) {
            return Reply.fail("ORDER_NOT_EXISTS", "订单不存在");
        }
        if (!TO_PAY.equals(order.path("orderStatus").asText())) {
            return Reply.fail("ORDER_PAID", "该订单不是待支付订单");
        }
        if (services.byField("payWays", "payWayCode", call.str("payWayCode")) == null) {
            return Reply.fail("PAY_WAY_ERROR", "不支持的支付方式");
        }
        order.put("payWayCode", call.str("payWayCode"));
        return Reply.ok(payRequest(order, call.str("payWayCode"), call.serverUrl));
    }

    /** ZFB: "payUrl" the order string for the Alipay app; WXZF/EPAY: "jsonParam"; QYZF: "jumpUrl" the web cashier. */
    private static ObjectNode payRequest(ObjectNode order, String payWayCode, String serverUrl) {
        ObjectNode pay = Store.JSON.createObjectNode();
        String orderNo = order.path("orderNo").asText();
        pay.put("orderNo", orderNo);
        if ("ZFB".equals(payWayCode)) {
            pay.put("payUrl", "out_trade_no=\"" + orderNo + "\"&subject=\"" + order.path("orderName").asText()
                    + "\"&total_fee=\"" + order.path("orderMoney").asText() + "\"");
        } else if ("WXZF".equals(payWayCode)) {
            ObjectNode req = Store.JSON.createObjectNode();
            ObjectNode payReq = req.putObject("payReq");
            payReq.put("prepayId", "prepay_" + orderNo);
            payReq.put("packageValue", "Sign=WXPay");
            payReq.put("nonceStr", Long.toHexString(orderNo.hashCode()));
            payReq.put("timeStamp", String.valueOf(System.currentTimeMillis() / 1000));
            pay.put("jsonParam", req.toString());
        } else if ("EPAY".equals(payWayCode)) {
            pay.put("jsonParam", Store.JSON.createObjectNode().put("sendOrderNo", orderNo).toString());
        } else if ("QYZF".equals(payWayCode)) {
            pay.put("jumpUrl", serverUrl + PlatformServer.FILES + "webpay.html");
        }
        return pay;
    }

    private Reply getMcOrder(Call call) {
        ObjectNode order = store.find("orders", "orderId", call.str("orderId"));
        if (order == null) {
            return Reply.fail("ORDER_NOT_EXISTS", "订单不存在");
        }
        ObjectNode result = Store.JSON.createObjectNode();
        result.set("order", order.deepCopy());
        ObjectNode service = store.find("userServices", "orderId", order.path("orderId").asText());
        ObjectNode userService = result.putObject("userService");
        for (String key : new String[]{"billWayName", "billWayNum", "orgName", "providerName", "imageUrl"}) {
            userService.put(key, order.path(key).asText());
        }
        userService.put("beginTime", service == null ? "" : service.path("beginTime").asText());
        userService.put("endTime", service == null ? "" : service.path("endTime").asText());
        return Reply.ok(result);
    }

    /** The user's orders, newest first; with "status" only those of the statuses sent. */
    private List<ObjectNode> orders(Call call) {
        Set<String> statuses = new HashSet<>();
        for (JsonNode s : call.params.path("status")) {
            statuses.add(s.asText());
        }
        List<ObjectNode> rows = new ArrayList<>();
        for (ObjectNode order : store.table("orders")) {
            if (order.path("userId").asText().equals(call.str("userId"))
                    && (statuses.isEmpty() || statuses.contains(order.path("orderStatus").asText()))) {
                rows.add(0, order);
            }
        }
        return rows;
    }

    private Reply orderListCount(Call call) {
        ObjectNode result = Store.JSON.createObjectNode();
        int toPay = 0;
        List<ObjectNode> all = orders(call);
        for (ObjectNode order : all) {
            toPay += TO_PAY.equals(order.path("orderStatus").asText()) ? 1 : 0;
        }
        result.put("count", all.size());
        result.put("waitPayCount", toPay);
        return Reply.ok(result);
    }

    /** The app says it has paid: the order is paid only when the payment service's notice of it is here. */
    private Reply updateOrderStatus(Call call) {
        ObjectNode order = store.find("orders", "orderId", call.str("orderId"));
        if (order == null) {
            return Reply.fail("ORDER_NOT_EXISTS", "订单不存在");
        }
        if (!TO_PAY.equals(order.path("orderStatus").asText())) {
            return Reply.ok(order.deepCopy());
        }
        ObjectNode notice = store.find("payments", "orderNo", order.path("orderNo").asText());
        if (notice == null || notice.path("amount").asDouble() < order.path("orderMoney").asDouble()) {
            return Reply.fail("ORDER_NOT_PAID", "未收到该订单的付款");
        }
        setStatus(order, DONE);
        services.open(order);
        return Reply.ok(order.deepCopy());
    }

    /** The user has gone to pay (the order stays to pay until the payment is noticed). */
    private Reply updateOrdering(Call call) {
        ObjectNode order = store.find("orders", "orderId", call.str("orderId"));
        if (order == null) {
            return Reply.fail("ORDER_NOT_EXISTS", "订单不存在");
        }
        order.put("payingTime", Store.now());
        return Reply.ok(null);
    }

    private static void setStatus(ObjectNode order, String status) {
        order.put("orderStatus", status);
        order.put("orderStatusName", TO_PAY.equals(status) ? "待支付" : "已完成");
    }
}
