/*
 * Serializable list entry for a service product, with first- and second-level categories and
 * billing way; prices stay strings while grade is a double.
 */
package com.lorletor.user.service.model;

import java.io.Serializable;

public class ServiceItem implements Serializable {
    public String upId;
    public String productName;
    public String productId;
    public String classify; //一级分类
    public String subClassify; //二级分类
    public String orgName; //机构名称
    public String marketPrice;
    public String salePrice;
    public double grade; //星级评分
    public String description; //商品描述
    public String provider; //提供服务团队
    public String billWayName;
    public String billWayNum;
    public String imgUrl;
}
