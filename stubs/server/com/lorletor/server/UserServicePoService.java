// Part of the stand-in for the platform server (see PlatformServer): module userServicePoService (the services
// on sale in data/services.json, the services users hold, the doctors they may book, complaints).
package com.lorletor.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Sale lists answer {"count", "list": [service.model.ServiceItem]}; held services answer PatientService rows
 * (table "userServices", see Services); complaints are kept in the table "complaints"
 * (mine.bean.ServiceComplaintRecord fields).
 */
public class UserServicePoService implements ModuleHandler {
    private final Store store;
    private final Services services;
    private final Orgs orgs;

    public UserServicePoService(Store store) {
        this.store = store;
        this.services = new Services(store);
        this.orgs = new Orgs(store);
    }

    @Override
    public Reply handle(Call call) {
        switch (call.method) {
            case "checkUserIsOrderService": return checkUserIsOrderService(call);
            case "getMyUserServiceSummary": return summary(call);
            case "getMyUserService":
            case "getMyUserServiceV23": return myServices(call);
            case "getUserServiceDets": return dets(call);
            case "getUserServiceDetInfoById": return detInfo(call);
            case "getUserServiceStatusData": return statusData(call);
            case "getUserServiceByPageForOrder": return forSale(call, false);
            case "getUserAddedValueServiceByPageForOrder": return forSale(call, true);
            case "getStaffProviderService": return staffServices(call);
            case "getUserAppointStaffList":
            case "getUserServiceHasAppointStaffs": return Reply.ok(Services.array(appointStaffs(call.str("userId"))));
            case "getUserAppointStaffCount": return Reply.ok(Store.JSON.createObjectNode().put("count", appointStaffs(call.str("userId")).size()));
            case "getUserServiceComplainTypes": return Reply.ok(services.list("complainTypes").deepCopy());
            case "getUserServiceByCompType": return Reply.ok(Services.array(complainObjects(call.str("userId"), call.str("compType"))));
            case "addUserServiceComplain": return addComplain(call);
            case "getUserServiceComplain": return complains(call);
            default: return Reply.noMethod(call);
        }
    }

    /** Whether the user holds a service in force, and what it lets the user do (kept on the account too). */
    private Reply checkUserIsOrderService(Call call) {
        ObjectNode account = store.findAccount("userId", call.str("userId"));
        if (account == null) {
            return Reply.fail("USER_NOT_EXISTS", "用户不存在");
        }
        String has = services.userServices(call.str("userId"), true).isEmpty() ? "N" : "Y";
        ObjectNode privilege = services.permission(account);
        account.put("hasService", has);
        ObjectNode result = Store.JSON.createObjectNode();
        result.put("hasService", has);
        result.put("hasDispatchService", account.path("hasDispatchService").asText("N"));
        result.set("privilege", privilege);
        return Reply.ok(result);
    }

    /** The newest main service in force: its name, end and items ("serviceDets"); none: no result. */
    private Reply summary(Call call) {
        for (ObjectNode service : services.userServices(call.str("userId"), true)) {
            if (!"5".equals(service.path("classify").asText())) {
                ObjectNode result = Store.JSON.createObjectNode();
                result.put("userServiceId", service.path("userServiceId").asText());
                result.put("productName", service.path("productName").asText());
                result.put("beginTime", service.path("beginTime").asText());
                result.put("endTime", service.path("endTime").asText());
                result.set("serviceDets", dets(service));
                return Reply.ok(result);
            }
        }
        return Reply.ok(null);
    }

    private static ArrayNode dets(JsonNode service) {
        ArrayNode dets = Store.JSON.createArrayNode();
        for (JsonNode det : service.path("dets")) {
            ObjectNode d = det.deepCopy();
            d.remove("staffIds");
            dets.add(d);
        }
        return dets;
    }

    /** The user's services of the statuses sent ("2" in force, "3" ended): a list, or a page when startRow is sent. */
    private Reply myServices(Call call) {
        Set<String> statuses = new HashSet<>();
        for (JsonNode s : call.params.path("status")) {
            statuses.add(s.asText());
        }
        List<ObjectNode> rows = new ArrayList<>();
        String now = Store.now();
        for (ObjectNode service : services.userServices(call.str("userId"), false)) {
            ObjectNode row = service.deepCopy();
            if (Services.IN_FORCE.equals(row.path("status").asText()) && row.path("endTime").asText().compareTo(now) < 0) {
                row.put("status", "3");
            }
            if (statuses.isEmpty() || statuses.contains(row.path("status").asText())) {
                row.set("dets", dets(service));
                rows.add(row);
            }
        }
        return Reply.ok(call.str("startRow") == null ? Services.array(rows) : Services.page(rows, call));
    }

    private Reply dets(Call call) {
        ObjectNode service = store.find("userServices", "userServiceId", call.str("userServiceId"));
        return service == null ? Reply.fail("SERVICE_NOT_EXISTS", "服务不存在") : Reply.ok(dets(service));
    }

    /** One item of a held service (mine.bean.SubServiceDetailBean). */
    private Reply detInfo(Call call) {
        ObjectNode det = services.serviceDet(call.str("serviceDetId"));
        if (det == null) {
            return Reply.fail("SERVICE_NOT_EXISTS", "服务不存在");
        }
        ObjectNode result = det.deepCopy();
        result.remove("staffIds");
        ObjectNode service = store.find("userServices", "userServiceId", det.path("userServiceId").asText());
        result.put("classify", service.path("classify").asText());
        result.put("upId", service.path("upId").asText());
        result.put("statusName", det.path("remainNum").asInt() > 0 ? "可使用" : "已用完");
        return Reply.ok(result);
    }

    private Reply statusData(Call call) {
        boolean holds = false;
        for (ObjectNode service : services.userServices(call.str("userId"), true)) {
            holds |= service.path("upId").asText().equals(call.str("upId"));
        }
        ObjectNode result = Store.JSON.createObjectNode();
        result.put("service_status", holds ? 1 : 0);
        result.put("alert_msg", holds ? "您已订购该服务，服务期内不能重复订购" : "");
        return Reply.ok(result);
    }

    /** The services on sale (main ones, or the added-value ones, classify "5"), by hospital, department, type, word. */
    private Reply forSale(Call call, boolean addedValue) {
        Set<String> orgIds = new HashSet<>();
        for (JsonNode id : call.params.path("orgIds")) {
            orgIds.add(id.asText());
        }
        String word = call.str("keyWord");
        List<ObjectNode> rows = new ArrayList<>();
        for (JsonNode p : services.list("products")) {
            boolean added = "5".equals(p.path("classify").asText());
            if (added == addedValue
                    && (orgIds.isEmpty() || orgIds.contains(p.path("orgId").asText()))
                    && matches(p, "depId", call.str("depId"))
                    && matches(p, "productTypeId", call.str("productTypeId"))
                    && matches(p, "subClassify", call.str("classify"))
                    && (word == null || p.path("productName").asText().contains(word) || p.path("description").asText().contains(word))) {
                rows.add(item(p));
            }
        }
        return Reply.ok(Services.page(rows, call));
    }

    private static boolean matches(JsonNode product, String field, String value) {
        return value == null || value.equals(product.path(field).asText());
    }

    private static ObjectNode item(JsonNode product) {
        ObjectNode item = product.deepCopy();
        item.remove("dets");
        item.remove("productDes");
        item.remove("mainProviderDes");
        return item;
    }

    /** The services on sale that let the user book this doctor. */
    private Reply staffServices(Call call) {
        ArrayNode result = Store.JSON.createArrayNode();
        for (JsonNode p : services.list("products")) {
            boolean books = false;
            for (JsonNode det : p.path("dets")) {
                for (JsonNode id : det.path("staffIds")) {
                    books |= id.asText().equals(call.str("staffId"));
                }
            }
            if (books) {
                result.add(item(p));
            }
        }
        return Reply.ok(result);
    }

    /** The doctors the user's services in force let the user book (appoint.bean.DoctorForAppointBean), with the bookings left. */
    List<ObjectNode> appointStaffs(String userId) {
        List<ObjectNode> rows = new ArrayList<>();
        for (ObjectNode service : services.userServices(userId, true)) {
            for (JsonNode det : service.path("dets")) {
                for (JsonNode id : det.path("staffIds")) {
                    JsonNode staff = orgs.staff(id.asText());
                    if (staff == null) {
                        continue;
                    }
                    ObjectNode row = Store.JSON.createObjectNode();
                    row.put("staffId", id.asText());
                    row.put("staffName", staff.path("staffName").asText());
                    row.put("staffTypeName", staff.path("staffTypeName").asText());
                    row.put("imgUrl", staff.path("staffIcon").asText());
                    row.put("productCount", det.path("maxNum").asInt());
                    row.put("remainNum", det.path("remainNum").asInt());
                    row.put("endTime", service.path("endTime").asText());
                    row.put("userServiceId", service.path("userServiceId").asText());
                    row.put("productId", det.path("childProductId").asText());
                    row.put("productName", det.path("childProductName").asText());
                    row.put("serviceDetId", det.path("serviceDetId").asText());
                    rows.add(row);
                }
            }
        }
        return rows;
    }

    /** What the user may complain about: the teams ("1") or the hospitals ("2") of the services the user holds. */
    private List<ObjectNode> complainObjects(String userId, String compType) {
        List<ObjectNode> rows = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        for (ObjectNode service : services.userServices(userId, false)) {
            JsonNode product = services.byField("products", "upId", service.path("upId").asText());
            String id = "1".equals(compType) ? product.path("provideTeamId").asText() : product.path("orgId").asText();
            String name = "1".equals(compType) ? product.path("provider").asText() : product.path("orgName").asText();
            if (("1".equals(compType) || "2".equals(compType)) && seen.add(id)) {
                rows.add(Store.JSON.createObjectNode().put("compObjectId", Long.parseLong(id)).put("compObjectName", name));
            }
        }
        return rows;
    }

    private Reply addComplain(Call call) {
        String content = call.str("compContent");
        if (content == null || content.trim().isEmpty()) {
            return Reply.fail("PARAM_ERROR", "投诉内容不能为空");
        }
        ObjectNode object = null;
        for (ObjectNode o : complainObjects(call.str("userId"), call.str("compType"))) {
            if (o.path("compObjectId").asText().equals(call.str("compObjectId"))) {
                object = o;
            }
        }
        if (object == null) {
            return Reply.fail("PARAM_ERROR", "只能投诉您订购的服务");
        }
        ObjectNode row = Store.JSON.createObjectNode();
        row.put("userComplaintId", String.valueOf(store.nextId("complaints")));
        row.put("userId", Long.parseLong(call.str("userId")));
        row.put("complaintType", Integer.parseInt(call.str("compType")));
        row.put("complaintObjectId", object.path("compObjectId").asLong());
        row.put("complaintObjectName", object.path("compObjectName").asText());
        row.put("complaintCon", content.trim());
        row.put("createTime", Store.now());
        // 新投诉未回复; 状态 "1" 是已回复 (回复是客服的事)
        row.put("status", "0");
        store.table("complaints").add(row);
        return Reply.ok("投诉已提交", row.deepCopy());
    }

    /** The user's complaints, newest first, of one type / object when sent. */
    private Reply complains(Call call) {
        List<ObjectNode> rows = new ArrayList<>();
        for (ObjectNode row : store.table("complaints")) {
            if (row.path("userId").asText().equals(call.str("userId"))
                    && (call.str("compType") == null || row.path("complaintType").asText().equals(call.str("compType")))
                    && (call.str("compObjectId") == null || row.path("complaintObjectId").asText().equals(call.str("compObjectId")))) {
                rows.add(0, row);
            }
        }
        return Reply.ok(Services.page(rows, call));
    }
}
