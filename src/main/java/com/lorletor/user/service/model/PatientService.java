/*
 * Serializable record of a service a user bought: order and cancel details, billing way, provider
 * team, sales staff, validity period and the list of its item records.
 */
package com.lorletor.user.service.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;

public class PatientService implements Serializable {
    public boolean isClosed = true;
    public String userId;
    public String userServiceId; //用户服务编号
    public String userName;
    public String productId;
    public String productName;
    public String classify;
    public String saleWay; //销售方式
    public String orgName;
    public String orderMoney; //下单金额
    public String cancelMoney;
    public String orderTime; //下单时间
    public String cancelTime;
    public String cancelOpeator;
    public String orderOpeator; //下单操作员
    public String upId;
    public String billWayId; //计费方式主键
    public String billWayNum; //计费方式数量
    public String billWayName; //计费方式名称
    public String provider; //服务提供方
    public String provideTeamId; //提供服务团队编号
    public String provideTeamName; //提供服务团队名称
    /**
     * The JSON key imgUrl fills imageUrl, and the key dets fills patientServerDets below.
     */
    @JsonProperty("imgUrl")
    public String imageUrl;
    public String beginTime;
    public String endTime;
    public String saleUserId; //销售人员编号
    public String saleTeamId; //销售人员团队编号
    public String saleDepId; //销售人员部门编号
    public String saleOrgId; //销售人员机构编号
    public String saleStaffId; //销售人员员工编号
    public String serviceId;
    public String status;
    public String createTime;
    /**
     * Holds one PatientServerDet for each entry of the dets array.
     */
    @JsonProperty("dets")
    public ArrayList<PatientServerDet> patientServerDets;
}
