/*
 * Serializable detail of a service package: name, provider, prices and rating, plus ProductUpDet
 * items split into isMustYes and isMustNo, pay ways and needed information items. Every list
 * starts empty rather than null.
 */
package com.lorletor.user.service.model;

import com.lorletor.user.mine.bean.PayWayItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ServiceDetail implements Serializable {
    public String comboName;
    public String img;
    public String productDes;
    public String mainProviderName;
    public String orgName;
    public String mainProviderDes;
    public String rebate;
    public String comboBillWayNum;
    public String comboBillWayName;
    public String payWayCode;
    public double grade;
    public double salePrice;
    public double markPrice;
    public List<ProductUpDet> isMustYes = new ArrayList<>();
    public List<ProductUpDet> isMustNo = new ArrayList<>();
    public List<PayWayItem> payWayList = new ArrayList<>();
    public List<NeedMsgVo> dataNeedMsg = new ArrayList<>();
}
