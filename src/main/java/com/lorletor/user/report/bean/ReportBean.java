/*
 * Serializable data holder for one health report, filled from the list response's JSON array.
 */
package com.lorletor.user.report.bean;

import java.io.Serializable;

public class ReportBean implements Serializable {

    public String healthyReportId;
    /**
     * 3:已完成 4:已查看
     */
    public int status = -1;

    public String reportSummary;
    public String summarizeTime;
    public String analysis;

}
