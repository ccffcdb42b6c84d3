// Part of the stand-in for the platform server (see PlatformServer): module healthService (the patient's
// visit history from the hospitals' records, kept in the archive by ID card).
package com.lorletor.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;

/**
 * getUserHealthHistorys answers [{"row": {visitTime, visitOrgTitle, deptName, docuType, docuNote, docuRegID,
 * storageID, StoragePath}}] of the user's visits of the type ("1" outpatient, "2" inpatient, "3" physical
 * examination), newest first; the visits are found by the ID card of the account (data/archives.json).
 */
public class HealthService implements ModuleHandler {
    static final String[] VISIT_FIELDS = {"visitTime", "visitOrgTitle", "deptName", "docuType", "docuNote", "docuRegID",
            "storageID", "StoragePath"};

    private final Store store;

    public HealthService(Store store) {
        this.store = store;
    }

    @Override
    public Reply handle(Call call) {
        switch (call.method) {
            case "getUserHealthHistorys": return histories(call);
            default: return Reply.noMethod(call);
        }
    }

    private Reply histories(Call call) {
        if (store.findAccount("userId", call.str("userId")) == null) {
            return Reply.fail("USER_NOT_EXISTS", "用户不存在");
        }
        ArrayNode list = Store.JSON.createArrayNode();
        for (JsonNode visit : PatientArchive.rows(store, call.str("userId"), "visits", "visitTime")) {
            if (visit.path("type").asText().equals(call.str("type"))) {
                list.addObject().set("row", PatientArchive.pick(visit, VISIT_FIELDS));
            }
        }
        return Reply.ok(list);
    }
}
