/*
 * Wraps a single int keyCode; the no-argument constructor leaves it 0 until setKeyCode is called.
 */
package com.melsavia.android_melsavia_ble.model;

public class KeyModel extends BaseModel {
	private static final long serialVersionUID = 1L;


	private int keyCode;
	
   public KeyModel() {
		super();
	}

   public KeyModel(int key_code) {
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
		return "KeyModel [keyCode=" + keyCode + "]";
	}
}
