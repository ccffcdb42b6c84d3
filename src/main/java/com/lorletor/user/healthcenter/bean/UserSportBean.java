/*
 * Bundles an int target and a total of times with SportBean lists for the sport types and for each
 * entry, plus Note items.
 */
package com.lorletor.user.healthcenter.bean;

import com.lorletor.user.jujk.healthEducation.Note;

import java.io.Serializable;
import java.util.ArrayList;

public class UserSportBean implements Serializable{

    public int target;
    public int userSportsTotalTimes;
    public ArrayList<SportBean> sportType;
    public ArrayList<SportBean> userSportsEachTimes;
    public ArrayList<Note> notes;
}
