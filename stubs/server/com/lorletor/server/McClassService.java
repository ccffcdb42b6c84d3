// Part of the stand-in for the platform server (see PlatformServer): module mcClassService (health classes).
package com.lorletor.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

/**
 * The classes of data/classes.json, newest first (those on top first). The lists answer a page
 * {"count", "list": [model.HealthClassBean]}: by type (classProgramTypeId, -1 the fine ones), the
 * fine ones, by a keyword in the title or summary, by the home reading list (typeCode, page from
 * 1 and size) and by health plan type. getMcClassDetail answers a model.HealthClassDetail and
 * counts the read (table "classReads"); the user's favourites are the table "classCollects"
 * {userId, classId, createTime}: addCollect, cancelCollect, checkUserClassHasCollect
 * ({"collected": Y/N}) and getMcClassUserFavorList (the latest first).
 */
public class McClassService implements ModuleHandler {
    static final String COLLECTS = "classCollects";
    private final Store store;

    public McClassService(Store store) {
        this.store = store;
    }

    @Override
    public Reply handle(Call call) {
        String userId = call.str("userId");
        String classId = call.str("classId");
        switch (call.method) {
            case "findClassTypeList": return types(call.str("isDoctorType"));
            case "findClassListByTypeId": {
                String type = call.str("classProgramTypeId");
                return Reply.ok(Orgs.page(call, classes("-1".equals(type) ? c -> "Y".equals(c.path("isFine").asText())
                        : c -> c.path("classProgramTypeId").asText().equals(type))));
            }
            case "findFineClassList":
                return Reply.ok(Orgs.page(call, classes(c -> "Y".equals(c.path("isFine").asText()))));
            case "findClassListByKeyword": return byKeyword(call);
            case "findClassDetailListByTypeCode": return byTypeCode(call);
            case "findClassListByPlanType": {
                String plan = call.str("planTypeCode");
                List<ObjectNode> list = classes(c -> contains(c.path("planTypeCodes"), plan));
                ObjectNode page = Store.JSON.createObjectNode().put("count", list.size());
                page.putArray("list").addAll(list);
                return Reply.ok(page);
            }
            case "getMcClassDetail": return detail(userId, classId);
            case "addCollect": case "cancelCollect": case "checkUserClassHasCollect": case "getMcClassUserFavorList":
                break;
            default: return Reply.noMethod(call);
        }
        if (store.findAccount("userId", userId) == null) {
            return Reply.fail("USER_NOT_EXISTS", "用户不存在");
        }
        if ("getMcClassUserFavorList".equals(call.method)) {
            return favorites(userId);
        }
        if (byId(classId) == null) {
            return Reply.fail("CLASS_NOT_EXISTS", "课程不存在");
        }
        ObjectNode collect = collect(userId, classId);
        switch (call.method) {
            case "addCollect":
                if (collect != null) {
                    return Reply.fail("ALREADY_COLLECT", "已经收藏过了");
                }
                collect = Store.JSON.createObjectNode();
                collect.put("userId", userId);
                collect.put("classId", classId);
                collect.put("createTime", Store.now());
                store.table(COLLECTS).add(collect);
                break;
            case "cancelCollect":
                if (collect == null) {
                    return Reply.fail("NOT_COLLECT", "尚未收藏");
                }
                store.table(COLLECTS).remove(collect);
                return Reply.ok("已取消收藏", null);
            default:
                return Reply.ok(Store.JSON.createObjectNode().put("collected", collect == null ? "N" : "Y"));
        }
        return Reply.ok("收藏成功", null);
    }

    private Reply types(String isDoctorType) {
        ArrayNode list = Store.JSON.createArrayNode();
        for (JsonNode type : store.catalogue("classes.json").path("types")) {
            if (isDoctorType == null || isDoctorType.equals(type.path("isDoctorType").asText())) {
                list.add(type.deepCopy());
            }
        }
        return Reply.ok(list);
    }

    /** The classes that pass the test, as the lists show them, on top and newest first. */
    private List<ObjectNode> classes(Predicate<JsonNode> test) {
        List<ObjectNode> list = new ArrayList<>();
        for (JsonNode c : store.catalogue("classes.json").path("classes")) {
            if (test.test(c)) {
                ObjectNode bean = c.deepCopy();
                bean.put("readTotal", c.path("readTotal").asInt() + reads(c.path("classId").asText()));
                bean.remove("classText");
                bean.remove("planTypeCodes");
                list.add(bean);
            }
        }
        list.sort(Comparator.comparing((ObjectNode c) -> c.path("topFlag").asText())
                .thenComparing(c -> c.path("publishDate").asText()).reversed());
        return list;
    }

    private Reply byKeyword(Call call) {
        String keyword = call.str("keyword");
        if (keyword == null || keyword.trim().isEmpty()) {
            return Reply.fail("PARAM_ERROR", "请输入搜索关键字");
        }
        String k = keyword.trim();
        return Reply.ok(Orgs.page(call, classes(c -> c.path("title").asText().contains(k)
                || c.path("paper").asText().contains(k))));
    }

    private Reply byTypeCode(Call call) {
        String code = call.str("typeCode");
        List<ObjectNode> list = classes(c -> c.path("typeCode").asText().equals(code));
        int size = Math.max(1, Orgs.parseInt(call.str("size"), 10));
        int from = (Math.max(1, Orgs.parseInt(call.str("page"), 1)) - 1) * size;
        ObjectNode page = Store.JSON.createObjectNode().put("count", list.size());
        ArrayNode out = page.putArray("list");
        for (int i = from; i < list.size() && i < from + size; i++) {
            out.add(list.get(i));
        }
        return Reply.ok(page);
    }

    private Reply detail(String userId, String classId) {
        JsonNode c = byId(classId);
        if (c == null) {
            return Reply.fail("CLASS_NOT_EXISTS", "课程不存在");
        }
        ObjectNode read = Store.JSON.createObjectNode();
        store.table("classReads").add(read);
        read.put("classId", classId);
        read.put("userId", userId);
        read.put("readTime", Store.now());
        ObjectNode detail = c.deepCopy();
        detail.remove("planTypeCodes");
        detail.put("readTotal", String.valueOf(c.path("readTotal").asInt() + reads(classId)));
        detail.put("isFaver", userId != null && collect(userId, classId) != null ? "Y" : "N");
        return Reply.ok(detail);
    }

    private Reply favorites(String userId) {
        List<ObjectNode> mine = new ArrayList<>();
        for (ObjectNode row : store.table(COLLECTS)) {
            if (row.path("userId").asText().equals(userId)) {
                mine.add(0, row);
            }
        }
        ArrayNode list = Store.JSON.createArrayNode();
        for (ObjectNode row : mine) {
            String id = row.path("classId").asText();
            list.addAll(classes(c -> c.path("classId").asText().equals(id)));
        }
        ObjectNode page = Store.JSON.createObjectNode().put("count", list.size());
        page.set("list", list);
        return Reply.ok(page);
    }

    private JsonNode byId(String classId) {
        for (JsonNode c : store.catalogue("classes.json").path("classes")) {
            if (c.path("classId").asText().equals(classId)) {
                return c;
            }
        }
        return null;
    }

    private ObjectNode collect(String userId, String classId) {
        for (ObjectNode row : store.table(COLLECTS)) {
            if (row.path("userId").asText().equals(userId) && row.path("classId").asText().equals(classId)) {
                return row;
            }
        }
        return null;
    }

    private int reads(String classId) {
        int n = 0;
        for (ObjectNode row : store.table("classReads")) {
            n += row.path("classId").asText().equals(classId) ? 1 : 0;
        }
        return n;
    }

    private static boolean contains(JsonNode array, String value) {
        for (JsonNode v : array) {
            if (v.asText().equals(value)) {
                return true;
            }
        }
        return false;
    }
}
