// Part of the stand-in for the platform server (see PlatformServer): module actionStatService (the app's
// usage statistics and the event collector's uploads).
package com.lorletor.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * addActionStat keeps {funcName, userId, actionTime} in the table "actionStats". addCollectActionStats
 * takes the event collector's own body, {"param": upper-case hex of DES(key "CHANGEME") of
 * {calltype, orgGroupCode, userId, userMark, actionValues: [EventDao]}}, keeps each event in
 * "collectActionStats" with the batch's user fields, and answers {"return_msg": hex(DES({"business_code", "desc"}))}.
 */
public class ActionStatService implements ModuleHandler {
    /** The collector's key (its EventUploader). */
    private static final byte[] KEY = "CHANGEME".getBytes(StandardCharsets.UTF_8);

    private final Store store;

    public ActionStatService(Store store) {
        this.store = store;
    }

    @Override
    public Reply handle(Call call) {
        if (!"addActionStat".equals(call.method)) {
            return Reply.noMethod(call);
        }
        if (call.str("funcName") == null || store.findAccount("userId", call.str("userId")) == null) {
            return Reply.fail("PARAM_ERROR", "功能名或用户不正确");
        }
        ObjectNode row = Store.JSON.createObjectNode();
        row.put("funcName", call.str("funcName"));
        row.put("userId", call.str("userId"));
        row.put("actionTime", call.str("actionTime"));
        store.table("actionStats").add(row);
        return Reply.ok(null);
    }

    /** Does addCollectActionStats on the raw request body; returns the answer body. */
    public byte[] collect(byte[] body) throws IOException {
        String code;
        JsonNode batch = null;
        try {
            batch = Store.JSON.readTree(des(Cipher.DECRYPT_MODE, hex(Store.JSON.readTree(body).path("param").asText())));
        } catch (Exception e) {
            // undecodable: answered below
        }
        if (batch == null || !batch.path("actionValues").isArray()) {
            code = "PARAM_ERROR";
        } else if (store.findAccount("userId", batch.path("userId").asText()) == null) {
            code = "USER_NOT_EXISTS";
        } else {
            for (JsonNode event : batch.path("actionValues")) {
                ObjectNode row = ((ObjectNode) event).deepCopy();
                for (String key : new String[]{"userId", "userMark", "orgGroupCode", "calltype"}) {
                    row.put(key, batch.path(key).asText());
                }
                store.table("collectActionStats").add(row);
            }
            code = "SUCCESS";
        }
        ObjectNode answer = Store.JSON.createObjectNode();
        answer.put("business_code", code);
        answer.put("desc", "SUCCESS".equals(code) ? "操作成功" : "上传失败");
        ObjectNode reply = Store.JSON.createObjectNode();
        try {
            reply.put("return_msg", hex(des(Cipher.ENCRYPT_MODE, Store.JSON.writeValueAsBytes(answer))));
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
        return Store.JSON.writeValueAsBytes(reply);
    }

    private static byte[] des(int mode, byte[] data) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("DES");
        cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(KEY)));
        return cipher.doFinal(data);
    }

    private static byte[] hex(String text) {
        byte[] data = new byte[text.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
        }
        return data;
    }

    private static String hex(byte[] data) {
        StringBuilder text = new StringBuilder();
        for (byte b : data) {
            text.append(String.format("%02X", b & 0xff));
        }
        return text.toString();
    }
}
