// Part of the stand-in for the platform server (see PlatformServer): the health archive that hospital staff keep
// for each patient (catalogue data/archives.json, one entry per ID card), read by the record modules.
package com.lorletor.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * A patient's rows of one kind ("assessments", "wardRounds", "recipes", "surveys", "visits", "recordTitles"),
 * found by the ID card of the account with the given userId; months and month pages of them.
 */
final class PatientArchive {

    private PatientArchive() {
    }

    /** The patient's rows of the kind, newest first by the field (a time "yyyy-MM-dd ..."); none for an unknown user. */
    static List<JsonNode> rows(Store store, String userId, String kind, String timeField) {
        List<JsonNode> rows = new ArrayList<>();
        ObjectNode account = store.findAccount("userId", userId);
        if (account != null) {
            String idCard = account.at("/user/idCard").asText();
            store.catalogue("archives.json").path("patients").path(idCard).path(kind).forEach(rows::add);
        }
        if (timeField != null) {
            rows.sort(Comparator.comparing((JsonNode r) -> r.path(timeField).asText()).reversed());
        }
        return rows;
    }

    /** The months ("yyyy-MM") in which rows have their time, newest first. */
    static ArrayNode months(List<JsonNode> rows, String timeField) {
        Set<String> months = new LinkedHashSet<>();
        for (JsonNode row : rows) {
            String time = row.path(timeField).asText();
            if (time.length() >= 7) {
                months.add(time.substring(0, 7));
            }
        }
        ArrayNode array = Store.JSON.createArrayNode();
        months.forEach(array::add);
        return array;
    }

    /** {"count": n, "list": [rows of the month]}; fields are copied as the app reads them, the others left out. */
    static ObjectNode monthPage(List<JsonNode> rows, String timeField, String month, String... fields) {
        ObjectNode page = Store.JSON.createObjectNode();
        ArrayNode list = page.putArray("list");
        for (JsonNode row : rows) {
            if (month != null && row.path(timeField).asText().startsWith(month)) {
                list.add(pick(row, fields));
            }
        }
        page.put("count", list.size());
        return page;
    }

    static ObjectNode pick(JsonNode row, String... fields) {
        ObjectNode copy = Store.JSON.createObjectNode();
        for (String f : fields) {
            if (row.has(f)) {
                copy.set(f, row.get(f).deepCopy());
            }
        }
        return copy;
    }

    /** The row of the kind, of any patient, whose id field has this value; null when none. */
    static JsonNode byId(Store store, String kind, String idField, String id) {
        if (id == null) {
            return null;
        }
        for (JsonNode patient : store.catalogue("archives.json").path("patients")) {
            for (JsonNode row : patient.path(kind)) {
                if (id.equals(row.path(idField).asText())) {
                    return row;
                }
            }
        }
        return null;
    }
}
