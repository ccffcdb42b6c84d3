/*
 * Serializable title entry: code, name and an isShow flag held as a string.
 */
package com.lorletor.user.record.bean;

import java.io.Serializable;

public class RecordTitleBean implements Serializable {
    public String code;
    public String name;
    public String isShow;
    
}
