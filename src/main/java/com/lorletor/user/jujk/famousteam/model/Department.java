/*
 * Serializable holder for one department's data, with every server field kept as a String,
 * including flag-like fields such as isLeaf and status.
 */
package com.lorletor.user.jujk.famousteam.model;

import java.io.Serializable;

public class Department implements Serializable {
    /**
     * The only non-String field is a local selection flag, which starts false for each new
     * instance.
     */
    public boolean isCheck=false;
    public String depId;
    public String orgId;
    public String depCode;
    public String depName;
    public String depAddr;
    public String parentId;
    public String isLeaf;
    public String nodeLevel;
    public String serialNo;
    public String status;
    public String depRemark;
    public String opTime;
    public String operator;
    public String operatorName;
    public String hasPeriod;
    public String orgName;
    public String orgShortName;
    public String depTypeId;
    public String isRecommend;
    public String sortRank;
    public String depImage;
    public String depIcon;


}
