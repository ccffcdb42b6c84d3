// Part of the stand-in for the platform server (see PlatformServer): module orgService (hospitals of data/orgs.json).
package com.lorletor.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;

/**
 * getOrgByOrgGroupCode: all hospitals of the platform; getIsProviderOrg: the hospitals that offer
 * services (isProvider 1), of the type productTypeId when given (data/services.json). Both answer a list of jujk model.Hospital.
 */
public class OrgService implements ModuleHandler {
    private final Orgs orgs;

    public OrgService(Store store) {
        orgs = new Orgs(store);
    }

    @Override
    public Reply handle(Call call) {
        switch (call.method) {
            case "getOrgByOrgGroupCode": return Reply.ok(hospitals(false, null));
            case "getIsProviderOrg": return Reply.ok(hospitals(true, call.str("productTypeId")));
            default: return Reply.noMethod(call);
        }
    }

    private ArrayNode hospitals(boolean providersOnly, String productTypeId) {
        ArrayNode list = Store.JSON.createArrayNode();
        for (JsonNode org : orgs.list("orgs")) {
            if (!providersOnly || "1".equals(org.path("isProvider").asText())
                    && orgs.offers(productTypeId, "orgId", org.path("orgId").asText())) {
                list.add(org.deepCopy());
            }
        }
        return list;
    }
}
