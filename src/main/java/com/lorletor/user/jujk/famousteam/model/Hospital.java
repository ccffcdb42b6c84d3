/*
 * Serializable holder for one hospital's name, code, address and links, plus a local selection
 * flag.
 */
package com.lorletor.user.jujk.famousteam.model;

import java.io.Serializable;

public class Hospital implements Serializable {
    public boolean isCheck=false;
    public String orgId;
    public String orgCode;
    public String orgName;
    public String orgShortName;
    public String orgAddr;
    public String homePage;
    public String hlinkTo;
    public String hospitalUrl;

}
