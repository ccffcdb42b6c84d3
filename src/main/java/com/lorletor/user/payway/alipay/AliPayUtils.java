/*
 * Runs an Alipay payment for one order and handles what comes after. pay and check call the SDK's
 * PayTask on a new thread and post the raw result to mHandler. The handler parses pay results,
 * shows a toast for each status, then calls afterPay. Only on status "9000" is the order status
 * updated on the server and the user's service data refreshed. For every pay result the activity
 * is finished and the order detail for orderId is opened.
 */
package com.lorletor.user.payway.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.lorletor.core.common.http.HttpListener;
import com.lorletor.user.common.http.ServicehttpUtils;
import com.lorletor.user.common.utils.IntentUtils;
import com.lorletor.user.common.util.UserInfoManager;
import com.lorletor.user.model.UserInfo;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class AliPayUtils {
    private Activity mContext;
    private String orderId;

    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_CHECK_FLAG = 2;

    public AliPayUtils(Activity mContext,String orderId) {
        this.mContext = mContext;
        this.orderId= orderId;
    }

    /**
     * Bound to the main looper, so the toasts and activity calls here run on the UI thread,
     * whichever worker thread sent the message.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // msg.obj holds the raw string from PayTask.pay; AlipayResult splits it into a
                    // status code and result text.
                    AlipayResult payResult = new AlipayResult((String) msg.obj);
                    payResult.parse();

                    String resultInfo = payResult.getResult();

                    String resultStatus = payResult.getResultStatus();

                    // resultStatus 为"9000"代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // Only 9000 updates the order on the server. 8000 (still confirming) and
                        // 6002 (network error) just show their own toast.
                        ServicehttpUtils.updateOrderStatus(orderId);
                        Toast.makeText(mContext, "支付成功", Toast.LENGTH_SHORT).show();
                    } else {
                        // "8000"代表支付结果还在确认中
                        if (TextUtils.equals(resultStatus, "8000")) {
                            Toast.makeText(mContext, "支付结果确认中", Toast.LENGTH_SHORT).show();
                        } else if(TextUtils.equals(resultStatus, "6002")){
                            Toast.makeText(mContext, "网络连接出错，支付失败", Toast.LENGTH_SHORT).show();
                        }else{
                            // 其他值判断为支付失败
                            Toast.makeText(mContext, "支付失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                    // Runs for every status, so the screen closes and order detail opens even
                    // after a failed payment.
                    afterPay(resultStatus);
                    break;
                }
                case SDK_CHECK_FLAG: {
                    Toast.makeText(mContext, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * orderNo is handed to PayTask as is; orderId from the constructor is used only once the
     * result arrives.
     */
    public void pay(final String orderNo) {
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(mContext);
                // PayTask.pay blocks until the payment flow ends, which is why it runs off the
                // main thread.
                String result = alipay.pay(orderNo, true);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Asks the SDK on a worker thread whether an Alipay account exists; the boolean comes back in
     * msg.obj and is shown in a toast.
     */
    public void check() {
        Runnable checkRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask payTask = new PayTask(mContext);
                boolean isExist = payTask.checkAccountIfExist();

                Message msg = new Message();
                msg.what = SDK_CHECK_FLAG;
                msg.obj = isExist;
                mHandler.sendMessage(msg);
            }
        };

        Thread checkThread = new Thread(checkRunnable);
        checkThread.start();

    }

    /**
     * Unlike pay and check, this runs on the calling thread.
     */
    public void getSDKVersion() {
        PayTask payTask = new PayTask(mContext);
        String version = payTask.getVersion();
        Toast.makeText(mContext, version, Toast.LENGTH_SHORT).show();
    }

    public void afterPay(String resultStatus){
        if (TextUtils.equals(resultStatus, "9000")) {
            hadOrderService();
        }
        // finish() is wrapped so that an exception there still reaches the finally block, which
        // opens order detail using the same mContext.
        try{
            if (mContext != null){
                mContext.finish();
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            IntentUtils.getOrderDetail(mContext,orderId);
        }
    }

    /**
     * Asks the server whether the user has an order service and updates the cached UserInfo.
     * OnFail is empty, so a failed call leaves the cache unchanged.
     */
    private void hadOrderService() {
        HttpListener isOrderServiceListener = new HttpListener() {
            @Override
            public void OnSucess(String response, String notifyCode, String notifyMsg) {
                // With no braces, this if guards only the try statement; any notifyCode other than
                // "SUCCESS" does nothing.
                if ("SUCCESS".equals(notifyCode))
                    try {
                        JSONObject jsonObject = new JSONObject(response);

                        UserInfo userInfo = UserInfoManager.getUserInfo();
                        // optString turns missing keys into empty strings, which overwrite the old
                        // values. Privilege fields change only when the privilege object is
                        // present.
                        userInfo.hasService = jsonObject.optString("hasService");
                        JSONObject privilege = jsonObject.optJSONObject("privilege");
                        if (privilege != null) {
                            userInfo.userPermission.YZ = privilege.optString("YZ");
                            userInfo.userPermission.JKBG = privilege.optString("JKBG");
                            userInfo.userPermission.JKDA = privilege.optString("JKDA");
                            userInfo.userPermission.JKJH = privilege.optString("JKJH");
                            userInfo.userPermission.TWZX = privilege.optString("TWZX");
                        }

                        Date dt = new Date();
                        // The refresh time is stored in epoch milliseconds before the updated
                        // UserInfo is saved back.
                        userInfo.userPermission.lastRefreshTime = dt.getTime();

                        UserInfoManager.setUserInfo(userInfo);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
            }

            @Override
            public void OnFail(String errorCode, String errMsg) {

            }
        };
        ServicehttpUtils.haveOrderService(isOrderServiceListener);
    }
}
