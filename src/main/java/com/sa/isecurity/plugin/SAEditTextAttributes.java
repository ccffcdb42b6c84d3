/*
 * Holds one set of password-box options as public fields with ready defaults, so a caller only
 * assigns what differs before the settings are applied.
 */
package com.sa.isecurity.plugin;

import android.graphics.Color;

/**
 * 安全密码输入框的设置，由 SAEditText.applySettings 应用
 */
public class SAEditTextAttributes {
	/** 输入框名称，也是键盘会话的名称 */
	public String editTextName;
	public int textColor = Color.BLACK;
	/** PluginSettings.KBD_TYPE_* */
	public short softkbdType = PluginSettings.KBD_TYPE_NUMERIC;
	/** PluginSettings.STYLE_* */
	public short softkbdStype = PluginSettings.STYLE_DEFAULT;
	/** PluginSettings.RANDOM_* */
	public short softkbdMode = PluginSettings.RANDOM_OFF;
	/** PluginSettings.LAYOUT_* */
	public short softkbdView = PluginSettings.LAYOUT_AUTO;
	/** 允许输入的字符（正则） */
	public String accepts = "[:print:]+";
	/**
	 * Together with minLength, the default allowed length is 6 to 12 characters.
	 */
	public short maxLength = 12;
	public short minLength = 6;
	/**
	 * Stays null unless a caller sets it.
	 */
	public byte[] challengeCode;
	/** PluginSettings.MODE_* */
	public short contentType = PluginSettings.MODE_PLAIN;
	public boolean vibrate = false;
	public boolean clearOnOpen = true;
	public char maskChar = '*';
}
