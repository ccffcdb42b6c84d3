/*
 * Serializable data holder for one health class list entry, with public fields only, no logic, and
 * the read count stored as an int.
 */
package com.lorletor.user.healthclass.bean;

import java.io.Serializable;

public class HealthClassBean implements Serializable {
    public String classId;
    public String classPic;
    public String contentType;
    public String isFine;
    public String paper;
    public String publishDate;
    public int readTotal;
    public String title;
    public String topFlag;
}
