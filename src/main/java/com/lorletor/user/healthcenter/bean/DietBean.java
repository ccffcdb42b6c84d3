/*
 * Holds one diet record as plain public fields and is serializable so it can be passed whole.
 * DietListBean and NutritionBean both carry lists of it.
 */
package com.lorletor.user.healthcenter.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class DietBean implements Serializable{
    public String createTime;
	public String dietDesc;
    public String foodName;
    public String foodUnitStr;
    public int foodNum;
    public int allKcal;
    public String userId;
    public String userDietId;
    public String foodUnit;
    public String foodKcal;
    public String foodId;
    public String dietTime;
    public ArrayList<String> foodPicUrls;
    public String foodPicUrlDesc;
 }
