/*
 * Serializable record of one test value of any kind, with generic fields plus piVal, tg, tc, ldlC,
 * hdlC and their Symbol and Lift variants. setKpiCode is the only method: besides storing the code
 * it fills testName and testItemUnit, so those two follow whichever code was set last. Fields
 * assigned directly, including kpiCode itself, leave the name and unit untouched.
 */
package com.lorletor.user.record.bean;

import java.io.Serializable;

public class ValueBean implements Serializable {
    public String testId;
    public String testName;
    public String alertGrade;
    public String kpiCode;
    public String testTime;
    public String testResult;
    public String testType; // 检测类型
    public String testTimeName; // 时间
    public String testItemUnit;
    public String piVal;
    public String tg;
    public String ldlC;
    public String hdlCLift;
    public String tcSymbol;
    public String tgLift;
    public String tc;
    public String tgSymbol;
    public String tcDivisionHdlC;
    public String userBmi;
    public String tcLift;
    public String resultValue;
    public String ldlCSymbol;
    public String hdlCSymbol;
    public String hdlC;
    public String ldlCLift;
    public String tcDivisionHdlCLift;

    /**
     * Matches the code exactly and case-sensitively against thirteen codes; for example "TEM"
     * gives testName 体温 and unit ℃, while "tem" or an unlisted code falls to the last branch. A
     * null code throws NullPointerException at the first equals call, after kpiCode has already
     * been stored.
     */
    public void setKpiCode(String kpiCode) {
        this.kpiCode = kpiCode;
        if (kpiCode.equals("XY")) {
            testName = "血压";
            testItemUnit = "mmHg";
        } else if (kpiCode.equals("XT")) {
            testName = "血糖";
            testItemUnit = "mmol/l";
        } else if (kpiCode.equals("HX")) {
            testName = "呼吸";
            testItemUnit = "次/分钟";
        } else if (kpiCode.equals("NL")) {
            testName = "尿量";
            testItemUnit = "ml";
        } else if (kpiCode.equals("OXY")) {
            testName = "血氧";
            testItemUnit = "%";
        } else if (kpiCode.equals("SG")) {
            testName = "身高";
            testItemUnit = "m";
        } else if (kpiCode.equals("TZ")) {
            testName = "体重";
            testItemUnit = "kg";
        } else if (kpiCode.equals("XL")) {
            testName = "心率";
            testItemUnit = "次/分钟";
        } else if (kpiCode.equals("THXHDB")) {
            testName = "糖化血红蛋白";
            testItemUnit = "";
        } else if (kpiCode.equals("XZ")) {
            testName = "血脂";
            testItemUnit = "";
        } else if (kpiCode.equals("XD")) {
            testName = "心电";
            testItemUnit = "";
        } else if (kpiCode.equals("TEM")) {
            testName = "体温";
            testItemUnit = "℃";
        } else if (kpiCode.equals("FLSZ")) {
            testName = "峰流速值";
            testItemUnit = "L/min";
        } else {
            testName = "";
            testItemUnit = "";
        }
    }
}
