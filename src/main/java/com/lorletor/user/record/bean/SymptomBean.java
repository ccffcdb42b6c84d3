/*
 * Serializable symptom with an id and a name, both strings.
 */
package com.lorletor.user.record.bean;

import java.io.Serializable;

public class SymptomBean implements Serializable {
    public String id;
    public String name;
}
