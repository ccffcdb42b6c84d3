// Part of the stand-in for the platform server (see PlatformServer): one decoded request to a module.
package com.lorletor.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * A module call: the module and method of the URL, the decoded parameters that the app's
 * RequestParams sent, and the address the app reached this server at (for URLs in answers).
 */
public final class Call {
    public final String module;
    public final String method;
    public final ObjectNode params;
    public final String serverUrl;

    public Call(String module, String method, ObjectNode params, String serverUrl) {
        this.module = module;
        this.method = method;
        this.params = params;
        this.serverUrl = serverUrl;
    }

    /** The parameter as text, or null when it is absent, null or empty. */
    public String str(String key) {
        JsonNode v = params.get(key);
        if (v == null || v.isNull()) {
            return null;
        }
        String s = v.isValueNode() ? v.asText() : v.toString();
        return s.isEmpty() ? null : s;
    }
}
