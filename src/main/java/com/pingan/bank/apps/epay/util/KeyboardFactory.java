/*
 * Configures the password field's secure keyboard. attributes() sets the shared name, secure
 * content mode and a minimum length of 6. Each configure method then adds a keyboard type and a
 * maximum length, applies the attributes and returns the same field so calls can be chained.
 */
package com.pingan.bank.apps.epay.util;

import com.sa.isecurity.plugin.PluginSettings;
import com.sa.isecurity.plugin.SAEditText;
import com.sa.isecurity.plugin.SAEditTextAttributes;

/**
 * 按客户类型给密码输入框配置安全键盘
 */
public class KeyboardFactory {

	/**
	 * One name for all three configurations, so the keyboard sees the same field name whichever
	 * type is chosen.
	 */
	private static final String EDIT_NAME = "epay_password";

	/**
	 * 客户类型 3：全键盘密码，6 到 20 位
	 */
	public static SAEditText configureForType3(SAEditText editText) {
		SAEditTextAttributes attrs = attributes();
		attrs.softkbdType = PluginSettings.KBD_TYPE_FULL;
		attrs.maxLength = 20;
		editText.applySettings(attrs);
		return editText;
	}

	/**
	 * 客户类型 2：字母键盘密码，6 到 20 位
	 */
	public static SAEditText configureForType2(SAEditText editText) {
		SAEditTextAttributes attrs = attributes();
		attrs.softkbdType = PluginSettings.KBD_TYPE_ALPHA;
		attrs.maxLength = 20;
		editText.applySettings(attrs);
		return editText;
	}

	/**
	 * 其他客户：6 位数字密码
	 */
	public static SAEditText configureDefault(SAEditText editText) {
		SAEditTextAttributes attrs = attributes();
		attrs.softkbdType = PluginSettings.KBD_TYPE_NUMERIC;
		// With the minimum also 6, the numeric password must be exactly 6 characters.
		attrs.maxLength = 6;
		editText.applySettings(attrs);
		return editText;
	}

	private static SAEditTextAttributes attributes() {
		SAEditTextAttributes attrs = new SAEditTextAttributes();
		attrs.editTextName = EDIT_NAME;
		attrs.contentType = PluginSettings.MODE_SECURE;
		attrs.minLength = 6;
		return attrs;
	}
}
