/*
 * A medication message with a title, text, type and list of drugs. Each `DrugListBean` can be
 * passed to MedicationActivity, which shows `drugName` and `drugUsageName`.
 */
package com.lorletor.user.stationletter.model;

import java.io.Serializable;
import java.util.List;

public class MedicneMsg implements Serializable {

    public String msgTitle;
    public String msg;
    public String type;

    public List<DrugListBean> drugList;

    public static class DrugListBean implements Serializable {

        public String drugId;
        public String recipeDetId;
        public String drugName;
        public String drugUsageName;
    }
}
