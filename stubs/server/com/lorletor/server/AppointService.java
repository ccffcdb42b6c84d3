// Part of the stand-in for the platform server (see PlatformServer): module appointService (booking the doctors
// that the user's services offer).
package com.lorletor.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Bookings live in the table "appoints" (mine.bean.Appoint fields; status "1" applied ... "6" cancelled, as
 * AppointAdapter names them). A booking uses one of the bookings left on an item of a service in force that
 * offers the doctor (without serviceDetId: the first such item); a cancel gives it back.
 */
public class AppointService implements ModuleHandler {
    static final String APPLIED = "1";
    static final String CANCELLED = "6";

    private final Store store;
    private final Services services;
    private final UserServicePoService userServices;

    public AppointService(Store store) {
        this.store = store;
        this.services = new Services(store);
        this.userServices = new UserServicePoService(store);
    }

    @Override
    public Reply handle(Call call) {
        switch (call.method) {
            case "userAppointment":
            case "userAppointment2": return appoint(call);
            case "getMcAppoints": return appoints(call);
            case "getMcAppointById": return appoint(store.find("appoints", "appointId", call.str("appointId")));
            case "userApplyCancelAppoint": return cancel(call);
            case "findUserAppointedStaffList": return appointedStaffs(call);
            default: return Reply.noMethod(call);
        }
    }

    private Reply appoint(Call call) {
        String staffId = call.str("staffId");
        ObjectNode bookable = null;
        for (ObjectNode row : userServices.appointStaffs(call.str("userId"))) {
            if (bookable == null && row.path("staffId").asText().equals(staffId)
                    && (call.str("serviceDetId") == null || row.path("serviceDetId").asText().equals(call.str("serviceDetId")))) {
                bookable = row;
            }
        }
        if (bookable == null) {
            return Reply.fail("NO_APPOINT_SERVICE", "您的服务中没有该医生的约诊");
        }
        ObjectNode det = services.serviceDet(bookable.path("serviceDetId").asText());
        if (det.path("remainNum").asInt() <= 0) {
            return Reply.fail("NO_APPOINT_LEFT", "对不起，您的约诊次数已用完。");
        }
        det.put("remainNum", String.valueOf(det.path("remainNum").asInt() - 1));
        Orgs orgs = new Orgs(store);
        ObjectNode staff = orgs.staff(staffId);
        JsonNode dep = orgs.byField("deps", "depId", staff.path("depId").asText());
        ObjectNode row = Store.JSON.createObjectNode();
        row.put("appointId", String.valueOf(store.nextId("appoints")));
        row.put("userId", call.str("userId"));
        row.put("staffId", staffId);
        row.put("staffName", staff.path("staffName").asText());
        row.put("staffTypeName", staff.path("staffTypeName").asText());
        row.put("depName", staff.path("depName").asText());
        row.put("appointAddr", dep == null ? "" : dep.path("depAddr").asText());
        row.put("serviceDetId", bookable.path("serviceDetId").asText());
        row.put("desc", call.str("desc"));
        row.set("imgUrls", call.params.path("imgUrls").deepCopy());
        row.put("doWayStr", "门诊");
        // 就诊时间由医生确认后给出
        row.put("appointTime", "");
        row.put("noticeCon", "");
        row.put("status", APPLIED);
        row.put("createTime", Store.now());
        store.table("appoints").add(row);
        return Reply.ok("约诊申请已提交", row.deepCopy());
    }

    /** The user's bookings, newest first, of one status when sent: {"count", "list"}. */
    private Reply appoints(Call call) {
        List<ObjectNode> rows = new ArrayList<>();
        for (ObjectNode row : store.table("appoints")) {
            if (row.path("userId").asText().equals(call.str("userId"))
                    && (call.str("status") == null || row.path("status").asText().equals(call.str("status")))) {
                rows.add(0, row);
            }
        }
        return Reply.ok(Services.page(rows, call));
    }

    private Reply appoint(ObjectNode row) {
        return row == null ? Reply.fail("APPOINT_NOT_EXISTS", "约诊不存在") : Reply.ok(row.deepCopy());
    }

    /** Only the user's own booking, while applied or waiting ("1", "2"). */
    private Reply cancel(Call call) {
        ObjectNode row = store.find("appoints", "appointId", call.str("appointId"));
        if (row == null || !row.path("userId").asText().equals(call.str("userId"))) {
            return Reply.fail("APPOINT_NOT_EXISTS", "约诊不存在");
        }
        if (!APPLIED.equals(row.path("status").asText()) && !"2".equals(row.path("status").asText())) {
            return Reply.fail("APPOINT_STATUS_ERROR", "该约诊不能取消");
        }
        row.put("status", CANCELLED);
        ObjectNode det = services.serviceDet(row.path("serviceDetId").asText());
        if (det != null) {
            det.put("remainNum", String.valueOf(det.path("remainNum").asInt() + 1));
        }
        return Reply.ok("约诊已取消", null);
    }

    /** The doctors the user has booked before (DoctorForAppointBean), once each, with the bookings left now. */
    private Reply appointedStaffs(Call call) {
        ArrayNode result = Store.JSON.createArrayNode();
        Set<String> seen = new HashSet<>();
        List<ObjectNode> bookable = userServices.appointStaffs(call.str("userId"));
        for (ObjectNode row : store.table("appoints")) {
            String staffId = row.path("staffId").asText();
            if (row.path("userId").asText().equals(call.str("userId")) && seen.add(staffId)) {
                ObjectNode staff = result.addObject();
                staff.put("staffId", staffId);
                staff.put("staffName", row.path("staffName").asText());
                staff.put("staffTypeName", row.path("staffTypeName").asText());
                staff.put("remainNum", 0);
                for (ObjectNode b : bookable) {
                    if (b.path("staffId").asText().equals(staffId)) {
                        staff.setAll(b);
                    }
                }
            }
        }
        return Reply.ok(result);
    }
}
