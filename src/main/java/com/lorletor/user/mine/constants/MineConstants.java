/*
 * Holds shared integer constants for modes and command codes, plus one brand name string.
 */
package com.lorletor.user.mine.constants;

public class MineConstants {
	
	public static final int MODE_NONE = 0x00;
	public static final int MODE_BASIC = 0x01;
	
	
	/**
	 * Each CMD name matches the decimal value of its hex literal, for example 0x28 is 40.
	 */
	public static final int CMD_40 = 0x28;
	public static final int CMD_41 = 0x29;
	public static final int CMD_26 = 0x1a;
	public static final int CMD_64 = 0x40;
	public static final int CMD_80 = 0x50;
	public static final int CMD_81 = 0x51;
	public static final int CMD_83 = 0x53;
	public static final int CMD_29 = 0x1d;
	public static final int CMD_30 = 0x1e;
	public static final int CMD_33 = 0x21;
	public static final int CMD_25 = 0x19;
	public static final int CMD_21 = 0x15;
	public static final int CMD_6 = 0x06;
			
	
	/**
	 * Same values as MODE_NONE and MODE_BASIC.
	 */
	public static final int MODE_ZERO_ALT = 0;
	public static final int MODE_ONE_ALT = 1;
	public static final int CMD_23 = 0x17;
	
	public static final String BRAND_NAME="iwown";
	
}
