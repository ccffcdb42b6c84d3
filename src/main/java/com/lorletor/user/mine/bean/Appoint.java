package com.lorletor.user.mine.bean;

import java.io.Serializable;

/**
 * 预约
 */
public class Appoint implements Serializable {

	public String appointId;
	public String appointAddr;
	public String appointTime;
	public String depName;
	public String doWayStr;
	public String noticeCon;
	public String staffName;
	public String staffTypeName;
	/**
	 * 1 申请中，2 待就诊，3 约诊失败，4 已就诊，5 已爽约，6 已取消，7 已拒绝
	 */
	public String status;
}
