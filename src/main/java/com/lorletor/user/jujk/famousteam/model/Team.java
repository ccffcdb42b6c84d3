/*
 * Serializable row for one team; ListFragment passes teamId, orgName and teamName from it when a
 * row is tapped.
 */
package com.lorletor.user.jujk.famousteam.model;

import java.io.Serializable;

public class Team implements Serializable {
    public String teamId;
    public String orgId;
    public String depName;
    public String teamName;
    public String staffTypeName;
    public String teamStaffId;
    public String teamStaffName;
    public String isRecommend;
    public String imgUrl;
    public String orgName;
    public String teamDesc;
}
