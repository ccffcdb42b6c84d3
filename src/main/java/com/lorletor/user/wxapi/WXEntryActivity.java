/*
 * An empty subclass: all WeChat callback handling comes from WXCallbackActivity.
 */
package com.lorletor.user.wxapi;

import com.umeng.weixin.callback.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity{
	
}
