package com.ixrelor.imkit.network;

import java.util.HashMap;

/**
 * for the development,test or debug,you can set the response data to test the UI experience
 * you can remove debug data at any time
 */

public class NetDebuger {

    public static boolean DEBUG = false;

    public static int RESPONSE_COUNT = 1;

    /**
     * Keyed by tag. Setting an existing tag replaces its response. Lookups of unknown tags return
     * null.
     */
    private static HashMap<String, String> sResponseMap = new HashMap<>();

    public static void setDebugResponse(String tag, String response) {
        sResponseMap.put(tag, response);
    }

    public static String getResponse(String tag) {
        return sResponseMap.get(tag);
    }

    public static String removeResponse(String tag) {
        return sResponseMap.remove(tag);
    }
}
