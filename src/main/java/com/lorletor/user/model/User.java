/*
 * Plain data holder for a user's account, contact, address and personal fields. Almost all fields
 * are public strings; only userId and userTypeId are ints. toString joins the fields into one
 * bracketed line.
 */
package com.lorletor.user.model;

public class User {
	public String a1;// 自定义字段1
	public String a2;//自定义字段2
	public String addrCity;
	public String addrCounty;
	public String addrNumber;
	public String addrPro;
	public String addrTypeCode;
	public String addrVill;
	public String addrXiang;
	public String authenticationType;
	public String birth;//生日
	public String createTime;//创建时间
	public String depId;
	public String deviceToken;
	public String eMail;
	public String folk;//民族
	public String homeAddr;
	public String homeAddrNum;
	public String homeTel;//家庭电话
	public String idCard;//身份证
	public String imgUrl;//头像
	public String isActive;
	public String isOnline;
	public String loginCount;
	public String logonAcct;
	public String logonPwd;
	public String mobile;
	public String moneyBag;
	public String nickName;//昵称
	public String opTime;
	public String operator;
	public String orgId;
	public String q1;
	public String q2;
	public String regWay;
	public String sex;//性别
	public String status;//状态
	public String unitAddr;
	public String userCode;
	public String userWeight;//体重
	public String userHeight;//身高
	public int userId;
	public String userName;//姓名
	public int userTypeId;
	public String vocation;//职业
	public String wedlock;//婚姻状况
	public String ybType;
	public String ybTypeCode;
	public String blocId;
	public String blocName;

	/**
	 * Builds "User [name=value, ...]" by plain concatenation, so null fields appear as the text
	 * null. imgUrl is printed under the label staffIcon. authenticationType, userWeight and
	 * userHeight are not printed, so a new field needs its own entry here.
	 */
	@Override
	public String toString() {
		return "User [a1=" + a1 + ", a2=" + a2 + ", addrCity=" + addrCity
				+ ", addrCounty=" + addrCounty + ", addrNumber=" + addrNumber
				+ ", addrPro=" + addrPro + ", addrTypeCode=" + addrTypeCode
				+ ", addrVill=" + addrVill + ", addrXiang=" + addrXiang
				+ ", birth=" + birth + ", createTime=" + createTime
				+ ", depId=" + depId + ", deviceToken=" + deviceToken
				+ ", eMail=" + eMail + ", folk=" + folk + ", homeAddr="
				+ homeAddr + ", homeAddrNum=" + homeAddrNum + ", homeTel="
				+ homeTel + ", idCard=" + idCard + ", staffIcon=" + imgUrl
				+ ", isActive=" + isActive + ", isOnline=" + isOnline
				+ ", loginCount=" + loginCount + ", logonAcct=" + logonAcct
				+ ", logonPwd=" + logonPwd + ", mobile=" + mobile
				+ ", moneyBag=" + moneyBag + ", nickName=" + nickName
				+ ", opTime=" + opTime + ", operator=" + operator + ", orgId="
				+ orgId + ", q1=" + q1 + ", q2=" + q2 + ", regWay=" + regWay
				+ ", sex=" + sex + ", status=" + status + ", unitAddr="
				+ unitAddr + ", userCode=" + userCode + ", userId=" + userId
				+ ", userName=" + userName + ", userTypeId=" + userTypeId
				+ ", vocation=" + vocation + ", wedlock=" + wedlock
				+ ", ybType=" + ybType + ", ybTypeCode=" + ybTypeCode
				+ ", blocId=" + blocId + ", blocName=" + blocName + "]";
	}


}
