/*
 * Pairs a LiveTargetBean target with a list of Note items in one serializable holder.
 */
package com.lorletor.user.healthcenter.bean;

import com.lorletor.user.jujk.healthEducation.Note;

import java.io.Serializable;
import java.util.ArrayList;

public class LiveBean implements Serializable{
    public ArrayList<Note> notes;
    public LiveTargetBean target;
}
