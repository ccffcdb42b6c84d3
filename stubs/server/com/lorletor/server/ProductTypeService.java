// Part of the stand-in for the platform server (see PlatformServer): module productTypeService (the service categories).
package com.lorletor.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.HashSet;
import java.util.Set;

/**
 * getServiceCategory answers the categories of data/services.json (service.model.ServiceCategory) with how many
 * services ("packCount") and care teams ("teamCount") each has on sale.
 */
public class ProductTypeService implements ModuleHandler {
    private final Services services;

    public ProductTypeService(Store store) {
        this.services = new Services(store);
    }

    @Override
    public Reply handle(Call call) {
        if (!"getServiceCategory".equals(call.method)) {
            return Reply.noMethod(call);
        }
        ArrayNode result = Store.JSON.createArrayNode();
        for (JsonNode category : services.list("categories")) {
            int packs = 0;
            Set<String> teams = new HashSet<>();
            for (JsonNode p : services.list("products")) {
                if (p.path("productTypeId").asText().equals(category.path("productTypeId").asText())) {
                    packs++;
                    teams.add(p.path("provideTeamId").asText());
                }
            }
            ObjectNode row = category.deepCopy();
            row.put("packCount", packs);
            row.put("teamCount", teams.size());
            result.add(row);
        }
        return Reply.ok(result);
    }
}
