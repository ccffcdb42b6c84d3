// Part of the stand-in for the platform server (see PlatformServer): module productService (sharing a service on sale).
package com.lorletor.server;

import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * shareProduct answers the link to a service of data/services.json that the user shares (the recommending
 * user in it, so that an order placed from it names the user); each link made is kept in the table "shares".
 */
public class ProductService implements ModuleHandler {
    private final Store store;
    private final Services services;

    public ProductService(Store store) {
        this.store = store;
        this.services = new Services(store);
    }

    @Override
    public Reply handle(Call call) {
        if (!"shareProduct".equals(call.method)) {
            return Reply.noMethod(call);
        }
        if (services.byField("products", "upId", call.str("upId")) == null) {
            return Reply.fail("PRODUCT_NOT_EXISTS", "该服务已下架");
        }
        String link = call.serverUrl + "/uniqueComservice2/share.do?upId=" + call.str("upId")
                + "&recommendUserId=" + (call.str("recommendUserId") == null ? "" : call.str("recommendUserId"));
        ObjectNode share = Store.JSON.createObjectNode();
        share.put("upId", call.str("upId"));
        share.put("recommendUserId", call.str("recommendUserId"));
        share.put("url", link);
        share.put("createTime", Store.now());
        store.table("shares").add(share);
        return Reply.ok(Store.JSON.getNodeFactory().textNode(link));
    }
}
