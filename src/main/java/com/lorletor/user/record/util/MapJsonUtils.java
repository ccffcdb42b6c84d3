/*
 * Turns maps into JSON-style output for image lists and key-value objects. toImgString builds its
 * text by hand, while toJsonObject and toJsonArray use org.json. Each logs its result when the map
 * has entries, and entry order follows HashMap iteration.
 */
package com.lorletor.user.record.util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.lorletor.core.common.util.Logger;

/**
 * 集合-->json  工具类
 */
public class MapJsonUtils {

    /**
     * 将map集合转化为json串-->拍照
     * 格式:[{'IMG':'01.jpg','IMG_GUID':'guid01'},
     *       {'IMG':'02.jpg','IMG_GUID':'guid02'},
     *       {'IMG':'03.jpg','IMG_GUID':'guid03'}]
     * @param map 图片名称 --> 图片GUID
     */
    public static String toImgString(HashMap<String, String> map){

        // Keys and values are spliced in without escaping and use single quotes, so the text is
        // not strict JSON; a null or empty map gives "[]".
        String string ="[";
        //遍历集合
        if(map != null && map.size()>0){
            int index = 0;
            for(Map.Entry<String, String> entry :map.entrySet()){
                index++;
                // The counter marks the last entry, so only that entry is written without a
                // trailing comma; a single entry a.jpg→g1 gives [{'IMG':'a.jpg','IMG_GUID':'g1'}].
                if(index == map.size()){
                    string += "{'IMG':'"+entry.getKey()+"','IMG_GUID':"+"'"+entry.getValue()+"'}";
                }else{
                    string += "{'IMG':'"+entry.getKey()+"','IMG_GUID':"+"'"+entry.getValue()+"'},";
                }
            }
            string += "]";
            Logger.log("ConllectionUtils","string = "+string);
        }else{
            string +="]";
        }
        return string;
    }

    /**
     * 将map集合转化为json串
     * JSONObject
     */
    public static JSONObject toJsonObject(HashMap<String, Object> map){

        JSONObject jsonObject = new JSONObject();
        //遍历集合
        if(map != null && map.size()>0){
            for(Map.Entry<String, Object> entry :map.entrySet()){
                try {
                    // A failing put is printed and skipped, so the remaining entries are still
                    // added.
                    jsonObject.put(entry.getKey(),entry.getValue());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            Logger.log("ConllectionUtils","string = "+jsonObject.toString());
        }
        return jsonObject;
    }

    /**
     * 将map集合转化为json串
     * JSONArray
     *
     * @param map 图片名称 --> 图片GUID
     */
    public static JSONArray toJsonArray(HashMap<String, String> map){

        JSONArray jsonArray = new JSONArray();
        //遍历集合
        if(map != null && map.size()>0){
            for(Map.Entry<String, String> entry :map.entrySet()){
                try {
                    // Same shape as toImgString, but org.json adds standard double quotes and
                    // escaping.
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("IMG",entry.getKey());
                    jsonObject.put("IMG_GUID",entry.getValue());
                    jsonArray.put(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            Logger.log("ConllectionUtils","string = "+jsonArray.toString());
        }

        return jsonArray;
    }
}
