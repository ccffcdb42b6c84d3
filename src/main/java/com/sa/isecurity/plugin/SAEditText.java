package com.sa.isecurity.plugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * EditText that only shows mask characters and opens {@link SAKbdActivity}
 * as a secure keyboard when touched. The input itself is held by
 * {@link SAKbdJniLib}.
 */
public class SAEditText extends EditText {

	private String kbdActionName = "SAKBD.ACTION_EDIT.HANDLE";
	private String editActionName = "SAET.ACTION_EDIT.HANDLE";

	private SAEditTextReceiver receiver = null;

	private Context context;
	private SAKbdJniLib jniLib = null;
	private String editName = null;
	private String mask = "*";

	// default color of text is black
	private int textColor = Color.BLACK;

	private boolean vibrate = false;

	private boolean initialized = false;

	private short keyboardView = 0;

	private short keyboardType = 0;
	private boolean clearOnOpen = true;

	/**
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public SAEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	/**
	 * @param context
	 * @param attrs
	 */
	public SAEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	/**
	 * @param context
	 */
	public SAEditText(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * install on touch listener.
	 */
	private void installTouchHandler() {
		this.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				int type = getInputType();
				// suppress the system keyboard while the touch is handled
				setInputType(InputType.TYPE_NULL);
				onTouchEvent(motionEvent);
				setInputType(type);
				return true;
			}

		});
	}

	/**
	 * <p>
	 * Apply password keyboard settings.
	 * 
	 * @param attrs
	 *            password keyboard settings {@link SAEditTextAttributes}
	 * @return false if attrs is null, true otherwise
	 */
	public boolean applySettings(SAEditTextAttributes attrs) {
		if (attrs != null) {
			if (this.initialized == true) {
				return true;
			}
			jniLib = new SAKbdJniLib(attrs.editTextName);
			setSingleLine();
			this.setTextColor(attrs.textColor);
			jniLib.setSoftkbdType(attrs.softkbdType);
			jniLib.setSoftkbdStype(attrs.softkbdStype);
			jniLib.setAccepts(attrs.accepts);
			jniLib.setMaxLength(attrs.maxLength);
			jniLib.setMinLength(attrs.minLength);
			jniLib.setChallengeCode(attrs.challengeCode);
			jniLib.setContentType((int) attrs.contentType);
			jniLib.setSoftkbdMode(attrs.softkbdMode);
			this.editName = attrs.editTextName;
			this.textColor = attrs.textColor;
			this.vibrate = attrs.vibrate;
			this.keyboardView = attrs.softkbdView;
			this.keyboardType = attrs.softkbdType;
			this.clearOnOpen = attrs.clearOnOpen;
			this.mask = String.format("%c", attrs.maskChar);
			fillMask();
			this.installTouchHandler();
			this.initialized = true;
			return true;
		} else {
			return false;
		}
	}

	/**
	 * <p>
	 * Release the created object, and unregister the broadcasting receiver.
	 * <p>
	 * 清除信息并释放对象
	 */
	public void release() {
		if (receiver != null) {
			context.unregisterReceiver(receiver);
		}
		receiver = null;
		if (initialized) {
			jniLib.release();
		}
		this.initialized = false;
	}

	/**
	 * Register the broadcasting receiver.
	 */
	private void registerHandleReceiver() {
		if (receiver == null) {
			String action = this.editActionName + "_" + jniLib.sessionHandle;
			receiver = new SAEditTextReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction(action);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				context.registerReceiver(receiver, filter,
						Context.RECEIVER_NOT_EXPORTED);
			} else {
				context.registerReceiver(receiver, filter);
			}
		}
	}

	/**
	 * Unregister the broadcasting receiver.
	 */
	private void unregisterHandleReceiver() {
		context.unregisterReceiver(receiver);
		receiver = null;
	}

	@Override
	public void setHighlightColor(int color) {
		super.setHighlightColor(color);
	}

	/**
	 * No context menu is shown.
	 * 
	 * @see android.view.View#onCreateContextMenu(android.view.ContextMenu)
	 */
	@Override
	protected void onCreateContextMenu(ContextMenu menu) {
	}

	/**
	 * Returns false for back, home, menu and search, consumes all other keys.
	 * 
	 * @see android.widget.TextView#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
		case KeyEvent.KEYCODE_HOME:
		case KeyEvent.KEYCODE_MENU:
		case KeyEvent.KEYCODE_SEARCH:
			return false;
		}
		return true;
	}

	/**
	 * Hides the system soft keyboard and shows the cursor only while focused.
	 * 
	 * @see android.view.View#onFocusChanged(boolean,int,android.graphics.Rect)
	 */
	@Override
	public void onFocusChanged(boolean focused, int direction,
			Rect previouslyFocusedRect) {
		if (focused) {
			InputMethodManager imm = (InputMethodManager) context
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(this.getWindowToken(), 0);
			setCursorVisible(true);
		} else {
			InputMethodManager imm = (InputMethodManager) context
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(this.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
			setCursorVisible(false);
		}
	}

	/**
	 * Opens the secure keyboard when the touch is released.
	 * 
	 * @see android.view.View#onTouchEvent(MotionEvent)
	 */
	@Override
	public boolean onTouchEvent(MotionEvent motionEvent) {
		if (initialized) {
			switch (motionEvent.getAction()) {
			case MotionEvent.ACTION_UP:
				Intent intent = new Intent(context, SAKbdActivity.class);
				Bundle extras = buildActivityExtras();
				intent.putExtras(extras);
				context.startActivity(intent);
				if (this.clearOnOpen) {
					this.jniLib.clearPlaintext();
				}
				fillMask();
				registerHandleReceiver();
				break;
			default:
				break;
			}
			super.onTouchEvent(motionEvent);
			setSelection(length());
			InputMethodManager imm = (InputMethodManager) context
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(this.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
		return true;
	}

	/**
	 * Builds the extras passed to {@link SAKbdActivity}.
	 */
	private Bundle buildActivityExtras() {
		Bundle extras = new Bundle();
		extras.putString("saEditTextName", editName);
		extras.putBoolean("kbdVibrator", this.vibrate);
		extras.putString("maskStr", this.mask);
		extras.putInt("textColor", this.textColor);
		extras.putShort("softkbdView", this.keyboardView);
		extras.putShort("softkbdType", this.keyboardType);
		return extras;
	}

	private void fillMask() {
		String tmp = "";
		for (int i = 0; i < jniLib.getContentLength(); i++) {
			tmp += mask;
		}
		setText(tmp);
		setSelection(length());
	}

	private void showSoftKeyboard() {
		InputMethodManager mInputMethodManager = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		this.requestFocus();
		mInputMethodManager.showSoftInput(this, InputMethodManager.SHOW_FORCED);
	}

	private class SAEditTextReceiver extends BroadcastReceiver {
		String info;
		int handle;
		String actionName = editActionName + "_" + jniLib.sessionHandle;
		String updateInfo = "UpdateInfo";
		String closeInfo = "CloseInfo";
		String openInfo = "OpenInfo";

		@Override
		public void onReceive(Context ctx, Intent intent) {
			String action = intent.getAction();
			if (action.equals(actionName)) {
				handle = intent.getIntExtra("SAKbdHandle", -1);
				if (handle == jniLib.getSessionHandle()) {
					info = intent.getStringExtra("SAKbdInfo");
					if (info != null) {
						if (info.toLowerCase().compareTo(
								updateInfo.toLowerCase()) == 0) {
							if (keyboardView == 0) {
								fillMask();
							}
						}
						if (info.toLowerCase().compareTo(
								closeInfo.toLowerCase()) == 0) {
							unregisterHandleReceiver();
							fillMask();
						}
						if (info.toLowerCase().compareTo(
								openInfo.toLowerCase()) == 0) {
							showSoftKeyboard();
							Log.e("openSystemSoftKeyboard",
									"openSystemSoftKeyboard");
						}
					}
				}
			}
		}
	}

	/**
	 * <p>
	 * <i>Interface function:</i> Get input content.
	 * <p>
	 * 接口函数：得到输入内容；
	 * 
	 * @param fieldName
	 *            字段名称
	 * @return null if not initialized
	 */
	public String getFieldValue(String fieldName) {
		if (!initialized) {
			return null;
		}
		return jniLib.getContent(fieldName);
	}

	/**
	 * <p>
	 * <i>Interface function:</i> Get the PIN data.
	 * 
	 * @param fieldName
	 *            字段名称
	 * @return null if not initialized
	 */
	public String getFieldData(String fieldName) {
		if (!initialized) {
			return null;
		}
		return jniLib.getPinContent(fieldName);
	}

	/**
	 * @param pattern
	 *            正则表达式
	 * @return false if not initialized
	 */
	public boolean checkDigits(String pattern) {
		if (!initialized) {
			return false;
		}
		return jniLib.setModulus(pattern);
	}

	/**
	 * @param pattern
	 *            正则表达式
	 * @return false if not initialized
	 */
	public boolean checkLetters(String pattern) {
		if (!initialized) {
			return false;
		}
		return jniLib.setDer(pattern);
	}

	/**
	 * @param pattern
	 *            正则表达式
	 * @return false if not initialized
	 */
	public boolean checkRegex(String pattern) {
		if (this.initialized == false) {
			return false;
		} else {
			return jniLib.setBlob(pattern);
		}
	}

	/**
	 * @param pattern
	 *            正则表达式
	 * @return false if not initialized
	 */
	public boolean checkSequence(String pattern) {
		if (initialized == false) {
			return false;
		} else {
			return jniLib.setAppModulus(pattern);
		}
	}

	/**
	 * @param pattern
	 *            正则表达式
	 * @return false if not initialized
	 */
	public boolean checkRepeat(String pattern) {
		if (initialized == false) {
			return false;
		} else {
			return jniLib.setAppDer(pattern);
		}
	}

	/**
	 * @param pattern
	 *            正则表达式
	 * @return false if not initialized
	 */
	public boolean checkRule(String pattern) {
		if (!initialized) {
			return false;
		}
		return jniLib.setAppBlob(pattern);
	}

	/**
	 * <p>
	 * Check status of input content.
	 * 
	 * @return -1 if not initialized
	 */
	public short getInputState() {
		if (!initialized) {
			return -1;
		}
		return jniLib.getVerify();
	}

	/**
	 * 清除输入信息
	 */
	public void clearInput() {
		if (initialized) {
			this.jniLib.clearPlaintext();
			this.setText("");
		}
	}

	/**
	 * <p>
	 * Get the length of user input
	 * 
	 * @return 用户输入长度, 0 if not initialized
	 */
	public short getLength() {
		if (initialized == false) {
			return 0;
		} else {
			return jniLib.getContentLength();
		}
	}

	/**
	 * @return 版本号, 0 if not initialized
	 */
	public long getVersion() {
		if (initialized == false) {
			return 0;
		} else {
			return jniLib.getVersion();
		}
	}

	/**
	 * @return 密码的复杂度, 0 if not initialized
	 */
	public char getComplexDegree() {
		if (initialized == false) {
			return 0;
		} else {
			return jniLib.getDegree();
		}
	}

	/**
	 * @return null if not initialized
	 */
	public String getCalcFactor() {
		if (initialized == false) {
			return null;
		} else {
			return jniLib.getLastError();
		}
	}

	/**
	 * Open the password keyboard GUI. This functionality is equivalent to the
	 * user clicking SAEditText.
	 */
	public void openKeyboard() {
		if (initialized == false) {
			return;
		}
		Intent intent = new Intent(context, SAKbdActivity.class);
		Bundle extras = buildActivityExtras();
		intent.putExtras(extras);
		context.startActivity(intent);
		fillMask();
		registerHandleReceiver();
	}

	/**
	 * <p>
	 * Close the password keyboard GUI by broadcasting the "close" command.
	 * <p>
	 * 关闭软键盘。
	 */
	public void closeKeyboard() {
		if (initialized == false) {
			return;
		}
		Intent i = new Intent();
		i.setAction(this.kbdActionName + "_" + jniLib.sessionHandle);
		i.setPackage(context.getPackageName());
		i.putExtra("SAKbdHandle", jniLib.sessionHandle);
		i.putExtra("SAKbdCommand", "close");
		context.sendBroadcast(i);
	}

	/**
	 * <p>
	 * Set challenge code.
	 * <p>
	 * 设置挑战码
	 * 
	 * @param challenge
	 *            挑战码
	 */
	public void setChallengeCode(byte[] challenge) {
		if (initialized) {
			jniLib.setChallengeCode(challenge);
		}
	}

	/**
	 * <p>
	 * <i>Interface function:</i> Get encrypted user input.
	 * 
	 * @return null if not initialized
	 */
	public byte[] getEncryptedPinCode() {
		if (!initialized) {
			return null;
		}
		return jniLib.getEncryptedPinCode();
	}

	/**
	 * @param calc_factor
	 */
	public void setCalcFactor(String calc_factor) {
		if (initialized == true) {
			jniLib.setKbdFactor(calc_factor);
		}
	}

	/**
	 * @param contentType
	 *            内容类型标识
	 */
	public void setContentType(int contentType) {
		if (initialized == true) {
			jniLib.setContentType(contentType);
		}
	}

	/**
	 * 设置键盘样式
	 * 
	 * @param type
	 */
	public void setSoftkbdType(short type) {
		if (initialized == true) {
			jniLib.setSoftkbdType(type);
		}
	}

	/**
	 * 设置分键盘布局样式
	 * 
	 * @param style
	 */
	public void setSoftkbdStype(short style) {
		if (initialized == true) {
			jniLib.setSoftkbdStype(style);
		}
	}

	/**
	 * @param mode
	 */
	public void setSoftkbdMode(short mode) {
		if (initialized == true) {
			jniLib.setSoftkbdMode(mode);
		}
	}

	/**
	 * <p>
	 * Set the accepted types of user input content.
	 * 
	 * @param accepts
	 *            accepted types of character
	 */
	public void setAccepts(String accepts) {
		if (initialized == true) {
			jniLib.setAccepts(accepts);
		}
	}

	/**
	 * <p>
	 * 设置用户输入的最大长度。
	 * 
	 * @param maxLen
	 *            最大有效输入长度
	 */
	public void setMaxLength(short maxLen) {
		if (initialized == true) {
			jniLib.setMaxLength(maxLen);
		}
	}

	/**
	 * <p>
	 * 设置用户有效输入的最小长度。
	 * 
	 * @param minLen
	 *            最小有效输入长度
	 */
	public void setMinLength(short minLen) {
		if (initialized == true) {
			jniLib.setMinLength(minLen);
		}
	}

	/**
	 * @param mode
	 */
	public void setMode(short mode) {
		if (initialized == true) {
			jniLib.setMode(mode);
		}
	}

	/**
	 * <p>
	 * 设置加密算法
	 * 
	 * @param algorithm
	 *            algorithm tag
	 */
	public void setAlgorithmCode(String algorithm) {
		if (initialized == true) {
			jniLib.setAlgorithmCode(algorithm);
		}
	}

	/**
	 * <p>
	 * 设置HASH算法的随机种子
	 * 
	 * @param seed
	 *            random seed
	 */
	public void setHashRandom(String seed) {
		if (initialized == true) {
			jniLib.setHashRandom(seed);
		}
	}

	/**
	 * <p>
	 * 设置输入内容词库过滤器
	 * 
	 * @param filter
	 */
	public void setDictionaryFilter(String filter) {
		if (initialized == true) {
			jniLib.setDictionaryFilter(filter);
		}
	}

	/**
	 * @return measure value from the native library, null if not initialized
	 */
	public String getMeasureValue() {
		if (!initialized) {
			return null;
		}
		return jniLib.getMeasureValue();
	}
}
