/*
 * Serializable record of one item within a user's service, with counts, prices and times all kept
 * as strings; PatientService holds a list of these under the JSON key dets.
 */
package com.lorletor.user.service.model;

import java.io.Serializable;

public class PatientServerDet implements Serializable {
    public String remainNum;
    public String imgUrl;
    public String productName;
    public String productId;
    public String childProductId;
    public String childProductSalePrice;
    public String childProductName;
    public String description;
    public String beginTime;
    public String endTime;
    public String maxNum;
    public String serviceDetId;
    public String serviceProductType;
    public String userServiceId;
    public String status;
    public String subClassify;
    public String subServicePhone;
    public String timeWay;
    public String billWayId;
    public String billWayNum;
    public String billWayName;
}
