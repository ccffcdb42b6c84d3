/*
 * Holds one meal's description, creation time text, id and picture URLs, and is serializable.
 */
package com.lorletor.user.healthcenter.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class MealBean implements Serializable{
    public String dietDesc;
    public String createTimeStr;
    public String userDietId;
    public ArrayList<String> foodPicUrls;
}
