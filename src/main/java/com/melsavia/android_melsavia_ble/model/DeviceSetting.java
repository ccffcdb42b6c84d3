/*
 * Holds one set of integer device settings as a plain value object, built through constructors of
 * increasing length or filled field by field through setters. Fields that only the longer
 * constructors set (ddMmFormat, reverseLightSt, reverseLightEt, autoHr, canFindPhone) start at -1,
 * so a value never supplied can be told apart from a zero. The remaining fields default to 0.
 * Setters replace single fields with no range checks, and toString dumps every field for logging.
 */
package com.melsavia.android_melsavia_ble.model;

public class DeviceSetting extends BaseModel{
	
	private int light;
	private int gesture;
	private int unit;
    private int is24Hour;
    private int autoSleep;
    private int backLightSt;
    private int backLightEt;
    
    private int screen;//屏幕方向
    private int language;//设备手环支持的语言
    
    /**
     * Stays -1 when built with a constructor of fewer than 11 arguments, because those
     * constructors never touch it.
     */
    private int ddMmFormat = -1;//是否是20-12格式
    /**
     * This field and reverseLightEt stay -1 unless the 13-, 14- or 15-argument constructor or
     * their setters supply them.
     */
    private int reverseLightSt = -1;
    private int reverseLightEt = -1;
    /**
     * Stays -1 unless built with the 14- or 15-argument constructor or set later.
     */
    private int autoHr = -1;
    /**
     * Only the 15-argument constructor sets this; otherwise it stays -1 until setCanFindPhone is
     * called.
     */
    private int canFindPhone = -1;
    /**
     * Unlike the fields just above, this defaults to 0, so constructors that omit it yield 0
     * rather than -1.
     */
    private int connectTipOpen;
    
    
    /**
     * Leaves unit, screen, language and connectTipOpen at 0 and the -1 fields untouched. Every
     * parameter is an int, so the overload is picked only by argument count. Passing seven values
     * selects the next constructor, which expects unit in third place and shifts every later
     * argument by one.
     */
    public DeviceSetting(int light, int gesture, int is24Hour, int autoSleep,
			int backLightSt, int backLightEt) {
		super();
		this.light = light;
		this.gesture = gesture;
		this.is24Hour = is24Hour;
		this.autoSleep = autoSleep;
		this.backLightSt = backLightSt;
		this.backLightEt = backLightEt;
	}
    
   



	/**
	 * Same as the six-argument form, but unit is inserted as the third argument rather than
	 * appended at the end.
	 */
	public DeviceSetting(int light, int gesture, int unit, int is24Hour,
			int autoSleep, int backLightSt, int backLightEt) {
		super();
		this.light = light;
		this.gesture = gesture;
		this.unit = unit;
		this.is24Hour = is24Hour;
		this.autoSleep = autoSleep;
		this.backLightSt = backLightSt;
		this.backLightEt = backLightEt;
	}

	/**
	 * connectTipOpen comes tenth in the argument list even though it is assigned last. Each longer
	 * constructor keeps these ten in the same order and appends one or two more.
	 */
	public DeviceSetting(int light, int gesture, int unit, int is24Hour,
			int autoSleep, int backLightSt, int backLightEt,int screen,int language,int connectTipOpen) {
		super();
		this.light = light;
		this.gesture = gesture;
		this.unit = unit;
		this.is24Hour = is24Hour;
		this.autoSleep = autoSleep;
		this.backLightSt = backLightSt;
		this.backLightEt = backLightEt;
		this.screen = screen;
		this.language = language;
		this.connectTipOpen = connectTipOpen;
	}

   public DeviceSetting(int light, int gesture, int unit, int is24Hour,
			int autoSleep, int backLightSt, int backLightEt,int screen,int language,int connectTipOpen,int ddMmFormat) {
		super();
		this.light = light;
		this.gesture = gesture;
		this.unit = unit;
		this.is24Hour = is24Hour;
		this.autoSleep = autoSleep;
		this.backLightSt = backLightSt;
		this.backLightEt = backLightEt;
		this.screen = screen;
		this.language = language;
		this.ddMmFormat = ddMmFormat;
		this.connectTipOpen = connectTipOpen;
	}

	/**
	 * Adds reverseLightSt and reverseLightEt together, so there is no 12-argument form.
	 */
	public DeviceSetting(int light, int gesture, int unit, int is24Hour,
			int autoSleep, int backLightSt, int backLightEt,int screen,int language,int connectTipOpen,int ddMmFormat,int reverseLightSt,int reverseLightEt) {
		super();
		this.light = light;
		this.gesture = gesture;
		this.unit = unit;
		this.is24Hour = is24Hour;
		this.autoSleep = autoSleep;
		this.backLightSt = backLightSt;
		this.backLightEt = backLightEt;
		this.screen = screen;
		this.language = language;
		this.ddMmFormat = ddMmFormat;
		this.reverseLightSt = reverseLightSt;
		this.reverseLightEt = reverseLightEt;
		this.connectTipOpen = connectTipOpen;
	}

	public DeviceSetting(int light, int gesture, int unit, int is24Hour,
			int autoSleep, int backLightSt, int backLightEt,int screen,int language,int connectTipOpen,int ddMmFormat,int reverseLightSt,int reverseLightEt,int autoHr) {
		super();
		this.light = light;
		this.gesture = gesture;
		this.unit = unit;
		this.is24Hour = is24Hour;
		this.autoSleep = autoSleep;
		this.backLightSt = backLightSt;
		this.backLightEt = backLightEt;
		this.screen = screen;
		this.language = language;
		this.ddMmFormat = ddMmFormat;
		this.reverseLightSt = reverseLightSt;
		this.reverseLightEt = reverseLightEt;
		this.autoHr = autoHr;
		this.connectTipOpen = connectTipOpen;
	}

	/**
	 * The only constructor that fills every field, so no -1 default remains unless -1 is passed in
	 * explicitly.
	 */
	public DeviceSetting(int light, int gesture, int unit, int is24Hour,
			int autoSleep, int backLightSt, int backLightEt,int screen,int language,int connectTipOpen,int ddMmFormat,int reverseLightSt,int reverseLightEt,int autoHr,int canFindPhone) {
		super();
		this.light = light;
		this.gesture = gesture;
		this.unit = unit;
		this.is24Hour = is24Hour;
		this.autoSleep = autoSleep;
		this.backLightSt = backLightSt;
		this.backLightEt = backLightEt;
		this.screen = screen;
		this.language = language;
		this.ddMmFormat = ddMmFormat;
		this.reverseLightSt = reverseLightSt;
		this.reverseLightEt = reverseLightEt;
		this.autoHr = autoHr;
		this.canFindPhone = canFindPhone;
		this.connectTipOpen = connectTipOpen;
	}








	public int getConnectTipOpen() {
		return connectTipOpen;
	}
	public void setConnectTipOpen(int connectTipOpen) {
		this.connectTipOpen = connectTipOpen;
	}




	public int getDdMmFormat() {
		return ddMmFormat;
	}




	public void setDdMmFormat(int ddMmFormat) {
		this.ddMmFormat = ddMmFormat;
	}




	public int getReverseLightSt() {
		return reverseLightSt;
	}




	public void setReverseLightSt(int reverseLightSt) {
		this.reverseLightSt = reverseLightSt;
	}




	public int getReverseLightEt() {
		return reverseLightEt;
	}




	public void setReverseLightEt(int reverseLightEt) {
		this.reverseLightEt = reverseLightEt;
	}




	public int getAutoHr() {
		return autoHr;
	}




	public void setAutoHr(int autoHr) {
		this.autoHr = autoHr;
	}




	public int getCanFindPhone() {
		return canFindPhone;
	}




	public void setCanFindPhone(int canFindPhone) {
		this.canFindPhone = canFindPhone;
	}




	public int getUnit() {
		return unit;
	}




	public void setUnit(int unit) {
		this.unit = unit;
	}




	@Override
    public String toString() {
        // Several labels differ from the field names (isConnectTipOpen, is_dd_mm_format,
        // reverse_light_St, reverse_light_Et), so search logs by these labels.
        return "DeviceSetting [light=" + light + ", gesture=" + gesture
                + ", unit=" + unit + ", is24Hour=" + is24Hour + ", autoSleep="
                + autoSleep + ", backLightSt=" + backLightSt + ", backLightEt="
                + backLightEt + ", screen=" + screen + ", language=" + language
                + ", isConnectTipOpen="
                + connectTipOpen + ", is_dd_mm_format="
                + ddMmFormat + ", reverse_light_St="
                + reverseLightSt + ", reverse_light_Et="
                + reverseLightEt + ", autoHr="
                + autoHr + ", canFindPhone=" + canFindPhone + "]";
    }




	public int getLight() {
		return light;
	}
	public void setLight(int light) {
		this.light = light;
	}
	public int getGesture() {
		return gesture;
	}
	public void setGesture(int gesture) {
		this.gesture = gesture;
	}
	public int getIs24Hour() {
		return is24Hour;
	}
	public void setIs24Hour(int is24Hour) {
		this.is24Hour = is24Hour;
	}
	public int getAutoSleep() {
		return autoSleep;
	}
	public void setAutoSleep(int autoSleep) {
		this.autoSleep = autoSleep;
	}
	public int getBackLightSt() {
		return backLightSt;
	}
	public void setBackLightSt(int backLightSt) {
		this.backLightSt = backLightSt;
	}
	public int getBackLightEt() {
		return backLightEt;
	}
	public void setBackLightEt(int backLightEt) {
		this.backLightEt = backLightEt;
	}
	public int getScreen() {
		return screen;
	}
	public void setScreen(int screen) {
		this.screen = screen;
	}
	public int getLanguage() {
		return language;
	}
	public void setLanguage(int language) {
		this.language = language;
	}
	
	
}
