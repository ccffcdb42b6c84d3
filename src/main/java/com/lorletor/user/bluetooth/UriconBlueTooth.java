/*
 * Reads records from the connected classic Bluetooth socket on the caller's thread. Each pass
 * reads a 16-byte header, converts it with HexUtil, and dispatches on its type to a bean that
 * parses the same ints. Results are posted to mHandler. An IOException ends the loop, stops the
 * connected thread and starts a new device search.
 */
package com.lorletor.user.bluetooth;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.lorletor.user.bluetooth.bean.Data;
import com.lorletor.user.bluetooth.bean.Head;
import com.lorletor.user.bluetooth.bean.Msg;
import com.lorletor.user.bluetooth.bean.Pressure;
import com.lorletor.user.bluetooth.until.HexUtil;

import java.io.IOException;

@SuppressLint("NewApi")
public class UriconBlueTooth extends BaseBlueTooth20 {

	public UriconBlueTooth(Context mContext, Handler mHandler) {
		super(mContext, mHandler);
	}

	@Override
	protected void setDeviceName() {
		deviceName = "Bluetooth BP";
		setKey = "Uricon";
	}

	@Override
	public void parseOutPut(ConnectedThread connectedThread) {
		//解析数据
		byte[] headBytes = new byte[16];
		// Spins without pausing until the socket exists and is connected, then reads only when
		// bytes are available.
		while (true) {
			if (socket == null || !socket.isConnected()) {
				continue;
			}
			try {
				if (null != mmInStream && mmInStream.available() > 0) {
					Head head = new Head();
					mmInStream.read(headBytes);
					int[] headInputs = HexUtil.bytesToIntArray(
							headBytes,
							6);

					head.analysis(headInputs);
					// Type 0xfd posts a bare message 5. Types 0xfc and 0xfb post codes 6 and 7
					// with the parsed bean under "bean". Type 0x06 is parsed but nothing is
					// posted.
					if (head.getType() == 0xfd) {
						com.lorletor.user.bluetooth.bean.Error error = new com.lorletor.user.bluetooth.bean.Error();
						error.analysis(headInputs);
						error.setHead(head);
						Message msg = new Message();

						msg.what = 5;
						mHandler.sendMessage(msg);

					}
					if (head.getType() == 0xfc) {
						Data data = new Data();
						data.analysis(headInputs);
						data.setHead(head);
						Message msg = new Message();
						msg.what = 6;
						Bundle bundle = new Bundle();
						bundle.putParcelable("bean", data);
						msg.setData(bundle);
						mHandler.sendMessage(msg);
					}
					if (head.getType() == 0x06) {
						Msg msg = new Msg();
						msg.analysis(headInputs);
						msg.setHead(head);
					}
					if (head.getType() == 0xfb) {
						Pressure pressure = new Pressure();
						pressure.analysis(headInputs);
						pressure.setHead(head);
						Message msg = new Message();
						msg.what = 7;
						Bundle bundle = new Bundle();
						bundle.putParcelable("bean", pressure);
						msg.setData(bundle);
						mHandler.sendMessage(msg);

					}
				}
			} catch (IOException e) {
				e.printStackTrace();
				// Stops the connected thread before stop() and getDevice(), and the break then
				// ends this method.
				connectedThread.setRun(false);
				connectedThread.interrupt();
				// 从意外中断，再进行搜索
				stop();
				getDevice();
				break;
			}
		}

	}
}
