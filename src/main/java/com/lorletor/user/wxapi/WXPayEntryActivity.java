/*
 * Receives WeChat results for payment. onCreate and onNewIntent each pass the incoming intent to
 * an IWXAPI built with the configured app id. That call comes back through onResp. A response
 * whose type is 5 is mapped to a message, shown as a toast unless it succeeded, and passed to
 * handleResult. handleResult sends a package-local "buy_service_success" broadcast on success,
 * posts the response to EventBus in every case, and finishes. Pressing back builds the same kind
 * of response with the cancel code, so subscribers always receive a result.
 */
package com.lorletor.user.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Toast;

import com.lorletor.core.common.util.Logger;
import com.lorletor.user.R;
import com.lorletor.user.common.config.AppConfig;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{
	
	private static final String TAG = "net.sourceforge.simcpux.wxapi.WXPayEntryActivity";
	private IWXAPI wxApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.entry);

        wxApi = WXAPIFactory.createWXAPI(this, AppConfig.wechatAppId);
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent() in line with the newest intent before it is handled.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		Logger.log(TAG, "onPayFinish, errCode = " + resp.errCode);
		// Responses of any other type are ignored, and the activity stays open.
		if(resp.getType()==5) {
			int resId = R.string.errcode_unknown;
			switch (resp.errCode) {
				case 0:
					resId = R.string.errcode_success;
					break;
				case -2:
					resId = R.string.errcode_cancel;
					break;
				case -4:
					resId = R.string.errcode_deny;
					break;
				default:
					resId = R.string.errcode_unknown;
					break;
			}
			// Success gets no toast; it is reported only through the broadcast and the EventBus
			// post.
			if(resp.errCode!=0){
				Toast.makeText(this, getString(resId), Toast.LENGTH_LONG).show();
			}
			handleResult(resp);
		}
	}

    private void handleResult(BaseResp resp){
        if(resp.errCode == BaseResp.ErrCode.ERR_OK){
            // setPackage limits the broadcast to receivers in this app.
            sendBroadcast(new Intent().setAction("buy_service_success").setPackage(getPackageName()));
        }
        EventBus eventBus = EventBus.getDefault();
        // Subscribers get the raw BaseResp, including the synthetic one built for back presses.
        eventBus.post(resp);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode== KeyEvent.KEYCODE_BACK){
            // Type 5 and errCode -2 match the cancel case handled in onResp, so listeners treat a
            // back press as a user cancel.
            BaseResp resp = new BaseResp() {
                @Override
                public int getType() {
                    return 5;
                }

                @Override
                public boolean checkArgs() {
                    return false;
                }
            };
            resp.errCode = -2;
            resp.errStr = getString(R.string.errcode_cancel);
            handleResult(resp);
            // super is not called on back. The activity closes through finish() inside
            // handleResult instead.
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
