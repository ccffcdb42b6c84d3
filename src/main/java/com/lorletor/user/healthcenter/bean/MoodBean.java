/*
 * Pairs the user's MoodItemBean entry with a list of Note items, and is serializable.
 */
package com.lorletor.user.healthcenter.bean;

import com.lorletor.user.jujk.healthEducation.Note;

import java.io.Serializable;
import java.util.ArrayList;

public class MoodBean implements Serializable{
    public MoodItemBean userMood;
    public ArrayList<Note> notes;
}
