/*
 * Serializable service detail where every field is a string, including remainNum and maxNum, which
 * callers must parse before comparing or counting.
 */
package com.lorletor.user.mine.bean;

import java.io.Serializable;

public class ProductDetail implements Serializable {
    public String subClassify;
    public String description;
    public String subServiceStatusName;
    public String imgUrl;
    public String remainNum;
    public String maxNum;
    public String subServiceStatus;
    public String subServicePhone;
    public String childProductName;
    public String serviceDetId;
}
