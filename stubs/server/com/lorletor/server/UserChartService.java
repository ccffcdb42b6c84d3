// Part of the stand-in for the platform server (see PlatformServer): module userChartService (which extra
// record pages a patient has, from the archive that hospital staff keep).
package com.lorletor.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * getExtRecordTitle answers the user's extra record pages [record.bean.RecordTitleBean {"code", "name",
 * "isShow"}] ("XCRJ" the asthma diary, shown when "Y"), from data/archives.json. getAsthmaDiary answers,
 * for each day with peak-flow readings (kpiCode "FLSZ", kept by userTestDataService), newest first,
 * [record.bean.XcrjBean {"date", "value": [FlszSymptomBean {symptomId, symptomCode, symptomName,
 * isRecord "Y"/"N"}]}], one entry a column of the diary (archives.json "asthmaDiarySymptoms").
 */
public class UserChartService implements ModuleHandler {
    private final Store store;
    private final UserTestDataService readings;

    public UserChartService(Store store) {
        this.store = store;
        this.readings = new UserTestDataService(store);
    }

    @Override
    public Reply handle(Call call) {
        switch (call.method) {
            case "getExtRecordTitle": return titles(call);
            case "getAsthmaDiary": return diary(call);
            default: return Reply.noMethod(call);
        }
    }

    private Reply titles(Call call) {
        ArrayNode titles = Store.JSON.createArrayNode();
        for (JsonNode title : PatientArchive.rows(store, call.str("userId"), "recordTitles", null)) {
            titles.add(title.deepCopy());
        }
        return Reply.ok(titles);
    }

    private Reply diary(Call call) {
        Map<String, Set<String>> days = new LinkedHashMap<>();
        for (ObjectNode row : readings.readings(call.str("userId"), "FLSZ")) {
            Set<String> symptoms = days.computeIfAbsent(row.path("testTime").asText().substring(0, 10), k -> new HashSet<>());
            row.path("symptomList").forEach(id -> symptoms.add(id.asText()));
        }
        ArrayNode diary = Store.JSON.createArrayNode();
        for (Map.Entry<String, Set<String>> day : days.entrySet()) {
            ObjectNode entry = diary.addObject();
            entry.put("date", day.getKey());
            ArrayNode value = entry.putArray("value");
            for (JsonNode column : store.catalogue("archives.json").path("asthmaDiarySymptoms")) {
                ObjectNode symptom = column.deepCopy();
                value.add(symptom);
                symptom.put("isRecord", day.getValue().contains(column.path("symptomId").asText()) ? "Y" : "N");
            }
        }
        return Reply.ok(diary);
    }
}
