/*
 * Holds one reading's string fields and turns them into an org.json JSONObject whose keys equal
 * the field names.
 */
package com.lorletor.user.record.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class XYItemBean implements Serializable {

    public String SSY;
    public String SZY;
    public String XL_OF_XY;
    public String testTime;
    public String inputMode;
    public String equpCode;
    /**
     * Preset to android, so toJsonObj sends that value unless the caller overwrites it.
     */
    public String sourceCode = "android";
    public String testEnvId;
    public String testEnvName;

    /**
     * Puts each field under a key of the same name; org.json's put removes a key whose value is
     * null, so unset fields are absent from the result rather than present as null.
     */
    public JSONObject toJsonObj() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("SSY", SSY);
            jsonObj.put("SZY", SZY);
            jsonObj.put("XL_OF_XY", XL_OF_XY);
            jsonObj.put("testTime", testTime);
            jsonObj.put("inputMode", inputMode);
            jsonObj.put("equpCode", equpCode);
            jsonObj.put("sourceCode", sourceCode);
            jsonObj.put("testEnvId", testEnvId);
            jsonObj.put("testEnvName", testEnvName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObj;
    }

}
