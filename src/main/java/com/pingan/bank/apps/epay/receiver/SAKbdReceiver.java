/*
 * BroadcastReceiver that forwards keyboard-close broadcasts to one listener. Other broadcasts, and
 * any broadcast that arrives before a listener is set, are ignored.
 */
package com.pingan.bank.apps.epay.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 接收安全键盘的广播（com.sa.isecurity.plugin.sakbd）：键盘关闭时通知监听者输入已完成
 */
public class SAKbdReceiver extends BroadcastReceiver {

	public interface KbdEventListener {
		void onKeyboardEvent(float x, float y);
	}

	private KbdEventListener listener;

	public void setListener(KbdEventListener listener) {
		this.listener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The constant comes first in equals, so a missing SAKbdInfo extra gives false instead of
		// a NullPointerException.
		if (listener != null && "CloseInfo".equals(intent.getStringExtra("SAKbdInfo"))) {
			// Coordinate extras that are missing read as 0.
			listener.onKeyboardEvent(intent.getFloatExtra("SAKbdEventX", 0), intent.getFloatExtra("SAKbdEventY", 0));
		}
	}
}
