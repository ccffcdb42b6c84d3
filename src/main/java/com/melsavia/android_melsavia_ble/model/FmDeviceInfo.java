/*
 * Mutable holder for one device's model string, oadMode, software version kept both as text and as
 * a long, and bleAddr. model starts as an empty string, while swVersion and bleAddr start null, so
 * readers of those two must allow for null.
 */
package com.melsavia.android_melsavia_ble.model;

public class FmDeviceInfo extends BaseModel{


	private String model = "";
	private int oadMode;
	private String swVersion;
	/**
	 * Set independently of swVersion; nothing here derives one from the other or keeps them in
	 * step.
	 */
	private long intSwVersion;
	private String bleAddr;
	

	
	public String getBleAddr() {
		return bleAddr;
	}


	public void setBleAddr(String bleAddr) {
		this.bleAddr = bleAddr;
	}


	public long getIntSwVersion() {
		return intSwVersion;
	}


	public void setIntSwVersion(long intSwVersion) {
		this.intSwVersion = intSwVersion;
	}


	public String getSwVersion() {
		return swVersion;
	}


	public void setSwVersion(String swVersion) {
		this.swVersion = swVersion;
	}


	public String getModel() {
		return model;
	}


	public void setModel(String model) {
		this.model = model;
	}


	public int getOadMode() {
		return oadMode;
	}


	public void setOadMode(int oad_mode) {
		this.oadMode = oad_mode;
	}


	@Override
	public String toString() {
		return "FMdeviceInfo [model=" + model + ", oadmode=" + oadMode
				+ ", swversion=" + swVersion + ", intSwversion=" + intSwVersion
				+ ", bleAddr=" + bleAddr + "]";
	}

}
