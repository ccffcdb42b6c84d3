/*
 * Serializable holder for one health class's detail fields; unlike HealthClassBean, readTotal here
 * is a String and a praise count is included.
 */
package com.lorletor.user.healthclass.bean;

import java.io.Serializable;

public class HealthClassDetail implements Serializable {
    public String classId;
    public String classPic;
    public String classSrc;
    public String classText;
    public String isFaver;
    public String paper;
    public String praiseNum;
    public String readTotal;
    public String title;
}
