// Part of the stand-in for the platform server (see PlatformServer): module ePayService, the bank's quick pay
// (cards opened on the bank's page, pay by SMS code). The bank is a billing service and is not rebuilt.
package com.lorletor.server;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * Answers as a bank where the user has paid nothing: the cards opened for a customer are those of the table
 * "bankCards" (the bank's notice of an opened card; no stand-in writes one), opening a card leads to the bank's
 * page (data/files/bankcard.html, which opens none), and the SMS code and the pay submission are refused.
 */
public class EPayService implements ModuleHandler {
    private final Store store;

    public EPayService(Store store) {
        this.store = store;
    }

    @Override
    public Reply handle(Call call) {
        switch (call.method) {
            case "unionOpened": return opened(call);
            case "unionOpen": return open(call);
            case "unionOPNCL": return close(call);
            case "unionSSMS":
            case "unionSubmit": return refuse(call);
            default: return Reply.noMethod(call);
        }
    }

    private Reply opened(Call call) {
        ArrayNode cards = Store.JSON.createArrayNode();
        for (ObjectNode card : store.table("bankCards")) {
            if (card.path("customerId").asText().equals(call.str("customerId"))) {
                cards.add(card.deepCopy());
            }
        }
        return Reply.ok(cards);
    }

    /** Where the bank's page opens a card for the customer. */
    private Reply open(Call call) {
        if (store.findAccount("userId", call.str("customerId")) == null) {
            return Reply.fail("USER_NOT_EXISTS", "用户不存在");
        }
        String page = call.serverUrl + PlatformServer.FILES + "bankcard.html";
        ObjectNode result = Store.JSON.createObjectNode();
        result.put("openCardUrl", page);
        result.put("url", page);
        result.put("orig", "customerId=" + call.str("customerId"));
        result.put("origSign", "");
        result.put("returnUrl", page + "?return");
        result.put("notifyUrl", call.serverUrl + "/uniqueComservice2/base.do");
        return Reply.ok(result);
    }

    private Reply close(Call call) {
        ObjectNode card = store.find("bankCards", "openId", call.str("openId"));
        if (card == null || !card.path("customerId").asText().equals(call.str("customerId"))) {
            return Reply.fail("CARD_NOT_EXISTS", "该银行卡未开通");
        }
        store.table("bankCards").remove(card);
        return Reply.ok(null);
    }

    /**
     * No card is opened at the bank here, so no code goes out and nothing is paid: the bank's answer
     * {"status": "02" (failed), "errorCode": its code ("UKHPY63" card not in order, "UKHPY60" refused)}.
     */
    private Reply refuse(Call call) {
        ObjectNode card = store.find("bankCards", "openId", call.str("openId"));
        ObjectNode answer = Store.JSON.createObjectNode();
        answer.put("status", "02");
        answer.put("errorCode", card == null ? "UKHPY63" : "UKHPY60");
        answer.put("errorMsg", card == null ? "该银行卡未开通快捷支付" : "银行未完成扣款，订单未支付");
        return new Reply("PAY_FAIL", answer.path("errorMsg").asText(), answer);
    }
}
