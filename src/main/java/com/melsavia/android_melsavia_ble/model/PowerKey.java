/*
 * Same shape as KeyModel: it wraps one int keyCode, which is 0 when built without arguments, and
 * toString labels it Power.
 */
package com.melsavia.android_melsavia_ble.model;

public class PowerKey extends BaseModel {
	private static final long serialVersionUID = 1L;


	private int keyCode;
	
   public PowerKey() {
		super();
	}

   public PowerKey(int key_code) {
		super();
		this.keyCode = key_code;
	}

	public int getKeyCode() {
		return keyCode;
	}

	public void setKeyCode(int keyCode) {
		this.keyCode = keyCode;
	}

	@Override
	public String toString() {
		return "Power [keyCode=" + keyCode + "]";
	}
}
