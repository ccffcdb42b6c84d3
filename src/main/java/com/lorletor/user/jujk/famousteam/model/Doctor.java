/*
 * Serializable holder for one team member; gootAt and staffDesc share names with the argument keys
 * that DocIntroFragment reads.
 */
package com.lorletor.user.jujk.famousteam.model;

import java.io.Serializable;

public class Doctor implements Serializable {
    public String teamDetId;
    public String teamId;
    public String staffId;
    public String staffName;
    public String staffTypeName;
    public String opTime;
    public String status;
    public String opeator;
    public String orgId;
    public String orgName;
    public String depId;
    public String depName;
    public String teamStaffTypeCode;
    public String teamStaffTypeName;
    public String staffIcon;
    public String gootAt;
    public String staffDesc;
    public String userId;
}
