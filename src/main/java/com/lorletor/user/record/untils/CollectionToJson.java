/*
 * Converts a HashMap into JSON-style output in one of three forms: a hand-built string of
 * single-quoted IMG/IMG_GUID objects, a JSONArray of such objects, or a flat JSONObject of the
 * map's own pairs. Each method returns an empty result ("[]", an empty array or an empty object)
 * for a null or empty map, and logs the result only when the map had entries. The methods share no
 * state, so they can be called in any order.
 */
package com.lorletor.user.record.untils;

import com.lorletor.core.common.util.Logger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public  class CollectionToJson {
    /**
     * 将map  拼接成字符串
     */
    public static String hashMapToString(HashMap hashMap){
        String string = "[";
        // Entries come out in HashMap iteration order, not insertion order, so callers must not
        // rely on position.
        if(hashMap != null && hashMap.size() > 0){
            int count = 0;
            Iterator iter = hashMap.entrySet().iterator();
            while (iter.hasNext()) {
                count++;
                Map.Entry entry = (Map.Entry) iter.next();
                Object key = entry.getKey();
                Object val = entry.getValue();
                // count equals the size only on the final entry, so only the last object omits the
                // trailing comma; for {a=1, b=2} the result is
                // [{'IMG':'a','IMG_GUID':'1'},{'IMG':'b','IMG_GUID':'2'}], with the order possibly
                // swapped.
                if(count == hashMap.size()){
                    string = string + "{'IMG':'"+key +"','IMG_GUID':";
                    string = string + "'"+val + "'}";
                }else{
                    string = string + "{'IMG':'"+key +"','IMG_GUID':";
                    string = string + "'"+val + "'},";
                }
            }
            string = string + "]";
            Logger.info("ConllectionUtils","string = " + string);
        }else{
            string = string + "]";
        }
        return string;
    }

    /**
     * 将map集合  封装成 JSONArray
     */
    public static JSONArray hashMapToJsonArray(HashMap hashMap){
        JSONArray jsonArray = new JSONArray();
        if(hashMap != null && hashMap.size() > 0){
            Iterator iter = hashMap.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                Object key = entry.getKey();
                Object val = entry.getValue();
                // A JSONException is caught per entry, so that entry is left out and the loop
                // carries on with the rest.
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("IMG",key);
                    jsonObject.put("IMG_GUID",val);
                    jsonArray.put(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            Logger.info("ConllectionUtils","string = " + jsonArray.toString());
        }
        return jsonArray;
    }

    /**
     * 将map集合  封装成 JSONObject
     */
    public static JSONObject hashMapToJson(HashMap hashMap){
        JSONObject jsonObject = new JSONObject();
        if(hashMap != null && hashMap.size() > 0){
            Iterator iter = hashMap.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                Object key = entry.getKey();
                Object val = entry.getValue();
                try {
                    // Keys and values must be Strings: any other type throws ClassCastException
                    // out of the method, because only JSONException is caught.
                    jsonObject.put((String)key,(String)val);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            Logger.info("ConllectionUtils","string = " + jsonObject.toString());
        }
        return jsonObject;
    }

}
