/*
 * Holds the trend chart reply in public fields with matching getters: an axis range, plus a list
 * of columns that each hold their measured points.
 */
package com.lorletor.user.healthcenter.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 趋势详情图数据（monitorService getDiagramData）：max/min 为纵轴范围，data 每项为一列
 */
public class DiagramDataBean {

    /**
     * 一列：startday 为该列日期，first 为 1 时是当天第一列，testCount 为平均的测量次数
     */
    public static class DiagramData {
        public long startday;
        public int first;
        public int testCount;
        /**
         * Starts empty rather than null, so a reply without this key still yields a list that can
         * be iterated.
         */
        public List<PointData> dataList = new ArrayList<>();

        public long getStartday() {
            return startday;
        }

        public int getFirst() {
            return first;
        }

        public int getTestCount() {
            return testCount;
        }

        public List<PointData> getDataList() {
            return dataList;
        }
    }

    /**
     * 一个测量值：status 大于 0 为异常，timeStage 0 早、1 晚、2 其他
     */
    public static class PointData {
        public float testValue;
        public String subKpiCode;
        /**
         * The text fields default to empty strings, so they can be displayed without null checks
         * when the key is missing from the reply.
         */
        public String testResult = "";
        public String testTimeName = "";
        public int timeStage;
        public int status;
        public long timeStamp;

        public float getTestValue() {
            return testValue;
        }

        public String getSubKpiCode() {
            return subKpiCode;
        }

        public String getTestResult() {
            return testResult;
        }

        public String getTestTimeName() {
            return testTimeName;
        }

        public int getTimeStage() {
            return timeStage;
        }

        public int getStatus() {
            return status;
        }

        public long getTimeStamp() {
            return timeStamp;
        }
    }

    public float max;
    public float min;
    /**
     * Defaults to an empty list; HealthChartDetailActivity reads its size to decide whether more
     * pages exist, so it should not be null.
     */
    public List<DiagramData> data = new ArrayList<>();

    public float getMax() {
        return max;
    }

    public float getMin() {
        return min;
    }

    public List<DiagramData> getData() {
        return data;
    }
}
