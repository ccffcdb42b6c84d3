/*
 * Plain data holder for one client release: client type, version value, update text, address,
 * status flags and publish time.
 */
package com.lorletor.user.model;

public class Version {

	public int clientTypeId;
	public String clientTypeName;
	public String verType;
	public String verValue;// 版本值，例如0.0.5.2(0 0 表示大版本，5 表示小版本，2表示补丁版本）
	public String verUpdate;
	public String verCon;
	public String verAddr;
	public String status;
	public String delStatus;
	public String upgradeVersion;
	public int verId;
	public String remark;
	public String publishTime;
}
