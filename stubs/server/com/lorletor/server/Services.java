// Part of the stand-in for the platform server (see PlatformServer): the service catalogue data/services.json
// and the services that users hold, shared by orderService, userServicePoService, appointService and the others.
package com.lorletor.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Tables: "userServices" (one row a service a user holds: service.model.PatientService fields, "dets" its
 * items as PatientServerDet with "remainNum"), opened when an order of the user is paid (or free); status IN_FORCE until its endTime.
 */
final class Services {
    /** Status of a held service in force ("3" ended, "4" cancelled). */
    static final String IN_FORCE = "2";

    private final Store store;

    Services(Store store) {
        this.store = store;
    }

    /** One list of the catalogue ("products", "categories", "payWays", ...). */
    JsonNode list(String name) {
        return store.catalogue("services.json").path(name);
    }

    /** The row of the list whose field has this value, or null. */
    JsonNode byField(String list, String field, String value) {
        return store.catalogueRow("services.json", list, field, value);
    }

    /** The item (ProductUpDet) of a product with this upDetId or productId, or null. */
    JsonNode det(JsonNode product, String field, String value) {
        for (JsonNode det : product.path("dets")) {
            if (det.path(field).asText().equals(value)) {
                return det;
            }
        }
        return null;
    }

    /** The services the user holds, newest first; only those in force when current. */
    List<ObjectNode> userServices(String userId, boolean current) {
        List<ObjectNode> rows = new ArrayList<>();
        String today = Store.now();
        for (ObjectNode row : store.table("userServices")) {
            if (row.path("userId").asText().equals(userId)
                    && (!current || IN_FORCE.equals(row.path("status").asText()) && row.path("endTime").asText().compareTo(today) >= 0)) {
                rows.add(0, row);
            }
        }
        return rows;
    }

    /**
     * What the services in force let the user do, worked out anew and kept on the account ("userPermission"):
     * YZ booking, TWZX consulting (a consult or follow-up item with uses left), JKDA JKBG JKJH with any service.
     */
    ObjectNode permission(ObjectNode account) {
        List<ObjectNode> held = userServices(account.path("user").path("userId").asText(), true);
        Set<String> kinds = new HashSet<>();
        for (ObjectNode service : held) {
            for (JsonNode det : service.path("dets")) {
                if (det.path("remainNum").asInt() > 0) {
                    kinds.add(det.path("serviceProductType").asText());
                }
            }
        }
        ObjectNode privilege = Store.JSON.createObjectNode();
        privilege.put("YZ", kinds.contains("YZ") ? "Y" : "");
        privilege.put("TWZX", kinds.contains("ZX") || kinds.contains("SF") ? "Y" : "");
        for (String p : new String[]{"JKDA", "JKBG", "JKJH"}) {
            privilege.put(p, held.isEmpty() ? "" : "Y");
        }
        account.set("userPermission", privilege.deepCopy());
        return privilege;
    }

    /** Opens the service that a paid order bought: its product and the items the order chose. */
    ObjectNode open(ObjectNode order) {
        JsonNode product = byField("products", "upId", order.path("upId").asText());
        ObjectNode service = Store.JSON.createObjectNode();
        long id = store.nextId("userServices");
        service.put("userServiceId", String.valueOf(id));
        service.put("serviceId", String.valueOf(id));
        service.put("userId", order.path("userId").asText());
        service.put("orderId", order.path("orderId").asText());
        for (String key : new String[]{"upId", "productId", "productName", "classify", "orgName", "provider",
                "provideTeamId", "billWayId", "billWayNum", "billWayName", "imgUrl"}) {
            service.put(key, product.path(key).asText());
        }
        service.put("provideTeamName", product.path("provider").asText());
        service.put("orderMoney", order.path("orderMoney").asText());
        service.put("orderTime", order.path("createTime").asText());
        service.put("createTime", Store.now());
        Calendar end = Calendar.getInstance();
        int months = product.path("billWayNum").asInt();
        if ("个月".equals(product.path("billWayName").asText())) {
            end.add(Calendar.MONTH, months);
        } else {
            end.add(Calendar.YEAR, 1);
        }
        service.put("beginTime", Store.now());
        service.put("endTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(end.getTime()));
        service.put("status", IN_FORCE);
        ArrayNode dets = service.putArray("dets");
        for (JsonNode chosen : order.path("orderBusinessDets")) {
            JsonNode det = det(product, "upDetId", chosen.path("upDetId").asText());
            if (det == null) {
                continue;
            }
            ObjectNode d = dets.addObject();
            d.put("serviceDetId", service.path("userServiceId").asText() + "-" + det.path("upDetId").asText());
            d.put("userServiceId", service.path("userServiceId").asText());
            d.put("productName", product.path("productName").asText());
            d.put("productId", product.path("productId").asText());
            d.put("childProductId", det.path("productId").asText());
            d.put("childProductName", det.path("productName").asText());
            d.put("childProductSalePrice", det.path("salePrice").asText());
            d.put("description", det.path("description").asText());
            d.put("serviceProductType", det.path("serviceProductType").asText());
            d.put("subClassify", product.path("subClassify").asText());
            d.put("subServicePhone", det.path("subServicePhone").asText());
            d.put("maxNum", det.path("childProductNum").asText());
            d.put("remainNum", det.path("childProductNum").asText());
            d.put("beginTime", service.path("beginTime").asText());
            d.put("endTime", service.path("endTime").asText());
            d.put("billWayNum", det.path("billWayNum").asText());
            d.put("billWayName", det.path("billWayName").asText());
            d.put("imgUrl", product.path("imgUrl").asText());
            d.put("status", "1");
            d.set("staffIds", det.path("staffIds").deepCopy());
        }
        store.table("userServices").add(service);
        ObjectNode account = store.findAccount("userId", order.path("userId").asText());
        if (account != null && !"5".equals(product.path("classify").asText())) {
            // 主服务的团队即用户的服务团队 (IM 群 team<teamId>@SuperGroup)
            account.put("teamId", product.path("provideTeamId").asText());
            account.put("hasService", "Y");
        }
        return service;
    }

    /** The item of a held service with this serviceDetId, or null. */
    ObjectNode serviceDet(String serviceDetId) {
        for (ObjectNode service : store.table("userServices")) {
            for (JsonNode det : service.path("dets")) {
                if (det.path("serviceDetId").asText().equals(serviceDetId)) {
                    return (ObjectNode) det;
                }
            }
        }
        return null;
    }

    /** {"count": all rows, "list": the page of startRow/rows asked for (all when not asked)}. */
    static ObjectNode page(List<? extends JsonNode> rows, Call call) {
        return Store.page(rows, call, rows.size());
    }

    static ArrayNode array(List<? extends JsonNode> rows) {
        ArrayNode array = Store.JSON.createArrayNode();
        for (JsonNode row : rows) {
            array.add(row.deepCopy());
        }
        return array;
    }
}
