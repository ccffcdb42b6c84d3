// Part of the stand-in for the platform server (see PlatformServer): reads the catalogue data/orgs.json
// (hospitals, departments, doctors, care teams) in the shapes the app's jujk models read.
package com.lorletor.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * Lookups over data/orgs.json shared by orgService, depService, staffService, orgTeamService and
 * userFavorService (and the services on sale of the service catalogue): every answer is a copy with the names of its hospital and department filled in.
 */
final class Orgs {
    private final Store store;

    Orgs(Store store) {
        this.store = store;
    }

    /** The rows of one list of the catalogue ("orgs", "deps", "staff", "teams"). */
    JsonNode list(String name) {
        return store.catalogue("orgs.json").path(name);
    }

    /** The row of the list whose field has this value, or null. */
    JsonNode byField(String list, String field, String value) {
        return store.catalogueRow("orgs.json", list, field, value);
    }

    /** A copy of the row with orgName/orgShortName and depName of its hospital and department. */
    ObjectNode named(JsonNode row) {
        ObjectNode copy = row.deepCopy();
        JsonNode org = byField("orgs", "orgId", row.path("orgId").asText());
        if (org != null) {
            copy.put("orgName", org.path("orgName").asText());
            copy.put("orgShortName", org.path("orgShortName").asText());
        }
        JsonNode dep = byField("deps", "depId", row.path("depId").asText());
        if (dep != null) {
            copy.put("depName", dep.path("depName").asText());
        }
        return copy;
    }

    /** A doctor (model.Doctor), or null. */
    ObjectNode staff(String staffId) {
        JsonNode staff = byField("staff", "staffId", staffId);
        return staff == null ? null : named(staff);
    }

    /** A team as the lists show it (model.Team): its leader's name and title added. */
    ObjectNode team(JsonNode team) {
        ObjectNode copy = named(team);
        copy.remove("members");
        ObjectNode leader = staff(team.path("teamStaffId").asText());
        if (leader != null) {
            copy.put("teamStaffName", leader.path("staffName").asText());
            copy.put("staffTypeName", leader.path("staffTypeName").asText());
        }
        return copy;
    }

    /** A team with its members (model.TeamDetail: "orgTeamDet") and the services its hospital offers ("services"). */
    ObjectNode teamDetail(JsonNode team) {
        ObjectNode detail = team(team);
        ArrayNode docs = detail.putArray("orgTeamDet");
        for (JsonNode member : team.path("members")) {
            ObjectNode doc = staff(member.path("staffId").asText());
            if (doc == null) {
                continue;
            }
            doc.setAll((ObjectNode) member);
            doc.put("teamId", team.path("teamId").asText());
            doc.put("teamDetId", team.path("teamId").asText() + "-" + member.path("staffId").asText());
            doc.put("imgUrl", doc.path("staffIcon").asText());
            docs.add(doc);
        }
        ArrayNode services = detail.putArray("services");
        for (JsonNode product : products()) {
            if (product.path("provideTeamId").asText().equals(team.path("teamId").asText())) {
                ObjectNode item = product.deepCopy();
                item.remove("dets");
                services.add(item);
            }
        }
        return detail;
    }

    /** The services on sale (the service catalogue data/services.json, "products"; none without it). */
    JsonNode products() {
        return store.catalogue("services.json").path("products");
    }

    /** True when productTypeId is null or a service of that type is on sale whose field (orgId, depId) is value. */
    boolean offers(String productTypeId, String field, String value) {
        if (productTypeId == null) {
            return true;
        }
        for (JsonNode product : products()) {
            if (product.path("productTypeId").asText().equals(productTypeId) && product.path(field).asText().equals(value)) {
                return true;
            }
        }
        return false;
    }

    JsonNode teamById(String teamId) {
        return byField("teams", "teamId", teamId);
    }

    /** {"count": all rows, "list": the page of rows from startRow} (startRow 0.., rows default 20). */
    static ObjectNode page(Call call, java.util.List<? extends JsonNode> rows) {
        return Store.page(rows, call, 20);
    }

    static int parseInt(String s, int otherwise) {
        try {
            return s == null ? otherwise : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }
}
