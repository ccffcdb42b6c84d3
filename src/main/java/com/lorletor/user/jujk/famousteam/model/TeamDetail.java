/*
 * Serializable detail for one team, as mapped by Jackson, including its member list and its
 * services. Unlike Team, teamId here is an int, so a non-numeric id in the JSON fails to bind.
 */
package com.lorletor.user.jujk.famousteam.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.lorletor.user.service.model.ServiceItem;

import java.io.Serializable;
import java.util.ArrayList;

public class TeamDetail implements Serializable{
    public int teamId;
    public String teamCode;
    public String teamName;
    public String depName;
    public String teamDesc;
    public String teamStaffId;
    public String teamStaffName;
    public String staffTypeName;
    public String orgId;
    public String isRecommend;
    public String opTime;
    public String opeator;
    public String status;
    public String isOnline;
    public String isSaler;
    public String orgName;
    public String isProvider;
    public String imgUrl;
    /**
     * Jackson fills this list from the JSON property "orgTeamDet" rather than from the field name.
     */
    @JsonProperty("orgTeamDet")
    public ArrayList<TeamDoc> teamDocs;
    /**
     * Jackson fills this list from the JSON property "services".
     */
    @JsonProperty("services")
    public ArrayList<ServiceItem> teamServices;


    /**
     * Element type for the "orgTeamDet" entries. It carries an imgUrl where Doctor has staffIcon,
     * and it does not implement Serializable.
     */
    public static class TeamDoc{
        public String teamDetId;
        public String teamId;
        public String staffId;
        public String staffName;
        public String staffTypeName;
        public String opTime;
        public String opeator;
        public String orgId;
        public String orgName;
        public String depId;
        public String depName;
        public String teamStaffTypeCode;
        public String teamStaffTypeName;
        public String imgUrl;

    }



}
