// Part of the stand-in for the platform server (see PlatformServer): module depService (departments of data/orgs.json).
package com.lorletor.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;

/**
 * getDepByOrgId: the departments of one hospital; getIsProviderDep: those of them that offer
 * services (of the type productTypeId when given, data/services.json). Both answer a list of jujk model.Department, sorted by sortRank.
 */
public class DepService implements ModuleHandler {
    private final Orgs orgs;

    public DepService(Store store) {
        orgs = new Orgs(store);
    }

    @Override
    public Reply handle(Call call) {
        switch (call.method) {
            case "getDepByOrgId": return departments(call, false);
            case "getIsProviderDep": return departments(call, true);
            default: return Reply.noMethod(call);
        }
    }

    private Reply departments(Call call, boolean providersOnly) {
        String orgId = call.str("orgId");
        if (orgId == null) {
            return Reply.fail("PARAM_ERROR", "机构编号不能为空");
        }
        java.util.List<JsonNode> deps = new java.util.ArrayList<>();
        for (JsonNode dep : orgs.list("deps")) {
            if (orgId.equals(dep.path("orgId").asText())
                    && (!providersOnly || "1".equals(dep.path("isProvider").asText())
                    && orgs.offers(call.str("productTypeId"), "depId", dep.path("depId").asText()))) {
                deps.add(orgs.named(dep));
            }
        }
        deps.sort(java.util.Comparator.comparingInt(d -> d.path("sortRank").asInt()));
        ArrayNode list = Store.JSON.createArrayNode();
        list.addAll(deps);
        return Reply.ok(list);
    }
}
