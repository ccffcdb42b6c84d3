/*
 * Starts an Alipay payment or an account check on a worker thread and hands the SDK's answer back
 * to the main thread through handler. pay2 posts the raw result string with SDK_PAY_FLAG. The
 * handler reads its status, updates the order on "9000", shows a toast and then calls
 * handleResult, which broadcasts success, closes the activity and opens the order detail.
 * checkAccount posts its boolean with SDK_CHECK_FLAG, and the handler shows it in a toast.
 */
package com.lorletor.user.payway.alipay;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.lorletor.user.common.api.ServiceApi;
import com.lorletor.user.common.util.AppUtils;
import com.lorletor.user.common.util.Navigator;

public class AlipayPayHelper {

	private Activity activity;
	private static final int SDK_PAY_FLAG = 1;
	private static final int SDK_CHECK_FLAG = 2;

	private String orderId;

	public AlipayPayHelper(Activity activity,String orderId) {
		this.activity = activity;
		this.orderId=orderId;

	}

	/**
	 * Bound to the main looper so the toasts and finish() triggered by worker-thread messages run
	 * on the UI thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				AlipayResult result = new AlipayResult((String) msg.obj);
				result.parse();

				String resultStatus = result.getResultStatus();

				// resultStatus 为“9000”则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					// 支付成功
					ServiceApi.updateOrderStatus(orderId);
					Toast.makeText(activity, "支付成功", Toast.LENGTH_SHORT).show();
				} else if(TextUtils.equals(resultStatus, "8000")){//支付结果确认中
					Toast.makeText(activity, "支付结果确认中", Toast.LENGTH_SHORT).show();
				} else if(TextUtils.equals(resultStatus, "6002")){//网络连接出错
					Toast.makeText(activity, "网络连接出错，支付失败", Toast.LENGTH_SHORT).show();
				} else {
					// 其他 支付失败
					Toast.makeText(activity, "支付失败", Toast.LENGTH_SHORT).show();	

				}
				// Runs for every status, not only "9000", so the screen closes and the order
				// detail opens after a failed or pending payment too.
				handleResult(resultStatus);
				break;
			}
			case SDK_CHECK_FLAG: {
				// msg.obj is the Boolean from checkAccount, so the toast shows the prefix followed
				// by true or false.
				Toast.makeText(activity, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT)
						.show();
				break;
			}
			default:
				break;
			}
		};
	};

	/**
	 * The SDK call runs on a new thread, and its result string reaches the UI only through
	 * handler.
	 */
	public void pay2(final String payInfo) {
		
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(activity);
				
				// 调用支付接口，获取支付结果
				String result = alipay.pay(payInfo, true);

				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		};

		// 异步调用
		Thread payThread = new Thread(payRunnable);
		payThread.start();

	}


	public void checkAccount() {

		Runnable checkRunnable = new Runnable() {
			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask payTask = new PayTask(activity);
				// 调用查询接口，获取查询结果
				boolean isExist = payTask.checkAccountIfExist();

				Message msg = new Message();
				msg.what = SDK_CHECK_FLAG;
				msg.obj = isExist;
				handler.sendMessage(msg);
			}
		};
		// 异步调用
		Thread checkThread = new Thread(checkRunnable);
		checkThread.start();

	}


	/**
	 * Unlike pay2 and checkAccount, this calls the SDK on the caller's thread.
	 */
	public void showVersion() {
		String version = new PayTask(activity).getVersion();
		Toast.makeText(activity, version, Toast.LENGTH_SHORT).show();
	}

	
	//支付宝支付完成后处理结果
	public void handleResult(String resultState){
		if(TextUtils.equals(resultState, "9000")){
			AppUtils.getAppContext().sendBroadcast(new Intent().setAction("buy_service_success"));
		}
		// The order detail is opened in finally, so it still opens when activity is null or
		// finish() throws.
		try {
			if (activity!=null) {
				activity.finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			Navigator.openOrderDetail(activity, orderId);
		}
	}
}
