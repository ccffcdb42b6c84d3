/*
 * Groups DietBean records under one diet name, in a serializable holder.
 */
package com.lorletor.user.healthcenter.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class DietListBean implements Serializable{
    public String dietName;
    public ArrayList<DietBean> userDiets;
}
