// Part of the stand-in for the platform server (see PlatformServer): module systemService (versions, notices, ads).
package com.lorletor.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * getVersion answers the version published for the client type (table "versions", which the
 * platform's staff fill; none by default), else the version that the asking app runs, so that it
 * is up to date. checkUpdate (ApiConfig.updateUrl) answers the notice set for the client type
 * (table "notices"; none by default: result null). getAdContents answers {"ad": [model.ADBean]}
 * of one position from the catalogue data/ads.json ("ads").
 */
public class SystemService implements ModuleHandler {
    private final Store store;

    public SystemService(Store store) {
        this.store = store;
    }

    @Override
    public Reply handle(Call call) {
        switch (call.method) {
            case "getVersion": return getVersion(call);
            case "checkUpdate": return Reply.ok(copy(store.find("notices", "typeId", call.str("typeId"))));
            case "getAdContents": return getAdContents(call);
            case "getSystemUserCare": return Reply.ok(new User2Service(store).cares(call.str("userId"), false));
            default: return Reply.noMethod(call);
        }
    }

    private Reply getVersion(Call call) {
        String typeId = call.str("typeId");
        ObjectNode published = store.find("versions", "clientTypeId", typeId);
        if (published != null) {
            return Reply.ok(published.deepCopy());
        }
        ObjectNode version = Store.JSON.createObjectNode();
        if (typeId != null && typeId.matches("\\d+")) {
            version.put("clientTypeId", Integer.parseInt(typeId));
        }
        version.put("verValue", call.str("version"));
        version.put("upgradeVersion", call.str("version"));
        return Reply.ok(version);
    }

    private Reply getAdContents(Call call) {
        List<JsonNode> ads = new ArrayList<>();
        for (JsonNode ad : store.catalogue("ads.json").path("ads")) {
            if (ad.path("positionCode").asText().equals(call.str("code"))) {
                ads.add(ad);
            }
        }
        ads.sort(Comparator.comparingInt(ad -> ad.path("sortRank").asInt()));
        ObjectNode result = Store.JSON.createObjectNode();
        ArrayNode array = result.putArray("ad");
        for (JsonNode ad : ads) {
            ObjectNode copy = ad.deepCopy();
            // 目录中的图片是本服务器上的文件, 给出完整地址
            for (String key : new String[]{"imgUrlBig", "imgUrlSmall"}) {
                String url = copy.path(key).asText();
                if (!url.isEmpty() && !url.contains("://")) {
                    copy.put(key, call.serverUrl + PlatformServer.FILES + url);
                }
            }
            array.add(copy);
        }
        return Reply.ok(result);
    }

    private static JsonNode copy(ObjectNode row) {
        return row == null ? null : row.deepCopy();
    }
}
