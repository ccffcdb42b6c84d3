/*
 * Looks up the stored step record for one day string in the LitePal database.
 */
package com.lorletor.user.step;

import org.litepal.crud.DataSupport;

/**
 * 数据查询操作类
 *
 */
public class StepDataQuery {

    /**
     * 根据日期取步数数据对象
     *
     */
    public static StepData findByDay(String day) {
        // Returns the first row whose `day` column equals `day`. StepService treats a null result
        // as no record for that day yet.
        StepData stepData = DataSupport.where("day = ?", day).findFirst(StepData.class);
        return stepData;
    }

}
