/*
 * Combines a NutritionItemBean, a list of DietBean records and a list of Note items in one
 * serializable holder.
 */
package com.lorletor.user.healthcenter.bean;

import com.lorletor.user.jujk.healthEducation.Note;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 营养目标和当日营养摄入
 *
 */
public class NutritionBean implements Serializable{
    public NutritionItemBean nutrition;
    public ArrayList<DietBean> userDiets;
    public ArrayList<Note> notes;
 }
