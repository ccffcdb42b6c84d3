/*
 * Holds a series of readings for one kpiCode. data lists OnePointData points, and each point may
 * carry a list of NL sub-readings with the same value, result, unit, status and time fields.
 * Unlike most beans here, it is not Serializable, and its top-level fields sit behind getters and
 * setters.
 */
package com.lorletor.user.healthcenter.bean;

import java.util.List;

public class HealthPlanBean {
    public static class NL{
        public String testValue;
        public String testResult;
        public String kpiCode;
        public String unit;
        public int status;
        public String time;
    }

    public static class OnePointData{
        public String ssy;
        public String szy;
        public String testResult;
        public String testValue;
        public String unit;
        public int status;//0返回、1异常、2正常、3偏低、4偏高
        public String time;
        public int timeStage;
        public List<NL> list;
    }
    private String kpiCode;
    private List<OnePointData> data;

    public String getKpiCode() {
        return kpiCode;
    }

    public void setKpiCode(String kpiCode) {
        this.kpiCode = kpiCode;
    }

    public List<OnePointData> getData() {
        return data;
    }

    public void setData(List<OnePointData> data) {
        this.data = data;
    }
}
