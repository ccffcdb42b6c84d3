// Part of the stand-in for the platform server (see PlatformServer): the answer envelope.
package com.lorletor.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * What a module method answers: {"flag": "SUCCESS" or another code, "desc": message, "result": payload}.
 */
public final class Reply {
    public static final String SUCCESS = "SUCCESS";

    public final String flag;
    public final String desc;
    public final JsonNode result;

    public Reply(String flag, String desc, JsonNode result) {
        this.flag = flag;
        this.desc = desc;
        this.result = result;
    }

    public static Reply ok(JsonNode result) {
        return new Reply(SUCCESS, "操作成功", result);
    }

    public static Reply ok(String desc, JsonNode result) {
        return new Reply(SUCCESS, desc, result);
    }

    public static Reply fail(String flag, String desc) {
        return new Reply(flag, desc, null);
    }

    public static Reply noMethod(Call call) {
        return fail("NO_SUCH_METHOD", "服务端没有此接口: " + call.module + "." + call.method);
    }

    public ObjectNode toJson() {
        ObjectNode o = JsonNodeFactory.instance.objectNode();
        o.put("flag", flag);
        o.put("desc", desc);
        o.set("result", result);
        return o;
    }
}
