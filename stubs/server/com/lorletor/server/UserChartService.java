// Part of the stand-in for the platform server (see PlatformServer): module userChartService (which extra
// record pages a patient has, from the archive that hospital staff keep).
package com.lorletor.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;

/**
 * getExtRecordTitle answers the user's extra record pages [record.bean.RecordTitleBean {"code", "name",
 * "isShow"}] ("XCRJ" the asthma diary, shown when "Y"), from data/archives.json.
 */
public class UserChartService implements ModuleHandler {
    private final Store store;

    public UserChartService(Store store) {
        this.store = store;
    }

    @Override
    public Reply handle(Call call) {
        switch (call.method) {
            case "getExtRecordTitle": return titles(call);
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
}
