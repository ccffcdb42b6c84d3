/*
 * Serializable record of one month's string totals plus its list of IntegralDetail entries.
 */
package com.lorletor.user.attendance.pojo;

import java.io.Serializable;
import java.util.ArrayList;

public class MonthIntegral implements Serializable {

    public String  time;
    public String totalNum;
    public String useNum;
    public ArrayList<IntegralDetail> userIntegerDetailsVOS;


}
