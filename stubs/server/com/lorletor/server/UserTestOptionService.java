// Part of the stand-in for the platform server (see PlatformServer): module userTestOptionService (blood-pressure options).
package com.lorletor.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;

/**
 * The choices of a blood-pressure session, from data/testKpis.json: getXyTestTimes and
 * getXyBodyStatus answer [{"id", "name"}]; getXySymptoms answers the symptoms of kpiCode (all
 * when none is given) whose name holds searchName, as [{"id", "name"}].
 */
public class UserTestOptionService implements ModuleHandler {
    private final Store store;

    public UserTestOptionService(Store store) {
        this.store = store;
    }

    @Override
    public Reply handle(Call call) {
        switch (call.method) {
            case "getXyTestTimes": return options(call, "xyTestTimes");
            case "getXyBodyStatus": return options(call, "xyBodyStatus");
            case "getXySymptoms": return options(call, "symptoms");
            default: return Reply.noMethod(call);
        }
    }

    private Reply options(Call call, String list) {
        String kpiCode = call.str("kpiCode");
        String search = call.str("searchName");
        ArrayNode out = Store.JSON.createArrayNode();
        for (JsonNode option : store.catalogue("testKpis.json").path(list)) {
            if ((kpiCode == null || !option.has("kpiCode") || kpiCode.equals(option.get("kpiCode").asText()))
                    && (search == null || option.path("name").asText().contains(search))) {
                out.addObject().put("id", option.path("id").asText()).put("name", option.path("name").asText());
            }
        }
        return Reply.ok(out);
    }
}
