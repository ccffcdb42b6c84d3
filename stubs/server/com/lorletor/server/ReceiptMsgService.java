// Part of the stand-in for the platform server (see PlatformServer): module receiptMsgService (message receipts).
package com.lorletor.server;

import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * receiptMsg: the patient confirms a message that asked for a receipt (flow id msgId, the text
 * confirmed textContent); kept once a flow id in the store's table "receiptMsgs".
 */
public class ReceiptMsgService implements ModuleHandler {
    private final Store store;

    public ReceiptMsgService(Store store) {
        this.store = store;
    }

    @Override
    public Reply handle(Call call) {
        if (!"receiptMsg".equals(call.method)) {
            return Reply.noMethod(call);
        }
        String msgId = call.str("msgId");
        if (msgId == null) {
            return Reply.fail("PARAM_ERROR", "消息编号不能为空");
        }
        if (store.find("receiptMsgs", "msgId", msgId) == null) {
            ObjectNode row = Store.JSON.createObjectNode();
            row.put("msgId", msgId);
            row.put("textContent", call.str("textContent"));
            row.put("receiptTime", Store.now());
            store.table("receiptMsgs").add(row);
        }
        return Reply.ok("回执成功", null);
    }
}
