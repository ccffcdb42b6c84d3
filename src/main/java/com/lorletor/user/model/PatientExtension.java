/*
 * Plain data holder for a patient's extension flags and ids, kept in private fields with one
 * getter and one setter each and no checks.
 */
package com.lorletor.user.model;

public class PatientExtension {
	/**
	 * Flags such as isBlocService, isPay and canChat are ints, not booleans, and no value range is
	 * enforced.
	 */
	private int isBlocService;
	private int userType;
	private int classify;
	private int blocRank;
	private String ver;
	private String pId;
	private String pName;
	private int isPay;
	private int canChat;
	
	public int getIsBlocService() {
		return isBlocService;
	}
	public void setIsBlocService(int isBlocService) {
		this.isBlocService = isBlocService;
	}
	public int getUserType() {
		return userType;
	}
	public void setUserType(int userType) {
		this.userType = userType;
	}
	public int getClassify() {
		return classify;
	}
	public void setClassify(int classify) {
		this.classify = classify;
	}
	public int getBlocRank() {
		return blocRank;
	}
	public void setBlocRank(int blocRank) {
		this.blocRank = blocRank;
	}
	public String getVer() {
		return ver;
	}
	public void setVer(String ver) {
		this.ver = ver;
	}
	/**
	 * The accessors for pId and pName keep the lowercase p in getpId, setpId, getpName and
	 * setpName, so any caller or name-based mapping must use that spelling.
	 */
	public String getpId() {
		return pId;
	}
	public void setpId(String pId) {
		this.pId = pId;
	}
	public String getpName() {
		return pName;
	}
	public void setpName(String pName) {
		this.pName = pName;
	}
	public int getIsPay() {
		return isPay;
	}
	public void setIsPay(int isPay) {
		this.isPay = isPay;
	}
	public int getCanChat() {
		return canChat;
	}

	public void setCanChat(int canChat) {
		this.canChat = canChat;
	}

	
}
