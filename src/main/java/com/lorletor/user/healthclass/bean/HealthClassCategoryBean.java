/*
 * Serializable holder pairing a class program type id with its type name.
 */
package com.lorletor.user.healthclass.bean;

import java.io.Serializable;

public class HealthClassCategoryBean implements Serializable {
    public String classProgramTypeId;
    public String typeName;
}
