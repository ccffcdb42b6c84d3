/*
 * Builds a launch screen in code with a logo, a spinning loading image and a text label, then
 * checks the order data passed in the arguments. onActivityCreated requires a SerializableData
 * under "data" whose map holds non-empty "orderSign", "order" and "NotifyUrl" values, while
 * "ReturnUrl" is optional. If these are present, sendOrderInfo builds the form-encoded PostData
 * that PayFragment later posts. It hands that bundle to the host activity's BundleHandler after
 * two seconds. If any required value is missing, the activity finishes with result 0x1002.
 */
package com.pingan.bank.apps.epay.fragment;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pingan.bank.apps.epay.BundleHandler;
import com.pingan.bank.apps.epay.model.SerializableData;
import com.pingan.bank.apps.epay.util.DensityUtil;
import com.pingan.bank.apps.epay.util.SignHelper;
import com.pingan.bank.apps.epay.util.TextViewStyler;
import com.pingan.bank.libs.net.PAVolley;
import com.pingan.bank.libs.volley.VolleyLog;

import java.io.IOException;
import java.io.InputStream;

public class PayPreFragment extends BaseFragment {

	/**
	 * Set by each newInstance call to the fragment it most recently created.
	 */
	private static PayPreFragment instance;

	private Bundle args;

	private ImageView loadingView;
	private Animation rotateAnimation;

	public PayPreFragment() {
	}

	public static PayPreFragment newInstance(Bundle args) {
		instance = new PayPreFragment();
		if (args != null) {
			instance.setArguments(args);
		}
		return instance;
	}

	@Override
	public void onAttach(Activity activity) {
		this.epayHelper = (BundleHandler) activity;
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		args = getArguments();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The root is sized to the screen width in pixels. If reading the metrics throws,
		// widthPixels stays 0, and the loading image later falls to the final branch.
		this.rootView = new LinearLayout(getActivity());

		DisplayMetrics metrics = new DisplayMetrics();
		try {
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
			Log.d("ePay", "Screen -> w:" + metrics.widthPixels + " h:" + metrics.heightPixels);
			ViewGroup.LayoutParams arg =
					new ViewGroup.LayoutParams(metrics.widthPixels,
							ViewGroup.LayoutParams.FILL_PARENT);
			this.rootView.setLayoutParams(arg);
		} catch (Exception e) {
		}

		LinearLayout content = new LinearLayout(getActivity());
		content.setOrientation(LinearLayout.VERTICAL);
		content.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		LinearLayout pContent = new LinearLayout(getActivity());
		pContent.setOrientation(LinearLayout.HORIZONTAL);
		pContent.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		ImageView logoView = new ImageView(getActivity());
		logoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		logoView.setAdjustViewBounds(true);
		// The logo view is added only when the asset opens; an IOException leaves the header
		// without a logo. The stream is closed in finally even if decoding fails.
		try {
			InputStream logoStream = getResources().getAssets().open("images/logo-mini.png");
			Drawable logoDrawable;
			try {
				logoDrawable = Drawable.createFromStream(logoStream, "src");
			} finally {
				logoStream.close();
			}
			logoView.setImageDrawable(logoDrawable);
			content.addView(logoView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, DensityUtil.dipToPx(getActivity(), 50.0F)));
		} catch (IOException e) {
		}

		loadingView = new ImageView(getActivity());
		ViewGroup.LayoutParams vparms = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		loadingView.setLayoutParams(vparms);
		try {
			Drawable logoDrawable = null;
			// The image is chosen by screen width: 1080 gives loading_128, 900 gives loading_96,
			// 600 gives loading_72, 400 gives loading_48 and 300 gives loading_32. Any width below
			// 24, including the 0 left by failed metrics, gives loading_96.
			if (metrics.widthPixels >= 1080) {
				logoDrawable = Drawable.createFromStream(getResources().getAssets().open("images/loading_128.png"), "loading");
			} else if (metrics.widthPixels >= 720) {
				logoDrawable = Drawable.createFromStream(getResources().getAssets().open("images/loading_96.png"), "loading");
			} else if (metrics.widthPixels >= 480) {
				logoDrawable = Drawable.createFromStream(getResources().getAssets().open("images/loading_72.png"), "loading");
			} else if (metrics.widthPixels >= 320) {
				logoDrawable = Drawable.createFromStream(getResources().getAssets().open("images/loading_48.png"), "loading");
			} else if (metrics.widthPixels >= 24) {
				logoDrawable = Drawable.createFromStream(getResources().getAssets().open("images/loading_32.png"), "loading");
			} else {
				logoDrawable = Drawable.createFromStream(getResources().getAssets().open("images/loading_96.png"), "loading");
			}

			if (logoDrawable != null)
				loadingView.setImageDrawable(logoDrawable);
		} catch (IOException e) {
		}
		pContent.addView(loadingView);

		TextView loadingText = new TextView(getActivity());
		loadingText.setText("正在启动");
		loadingText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		TextViewStyler.applyTextStyle(loadingText, 20);
		pContent.addView(loadingText);
		pContent.setGravity(Gravity.CENTER);

		content.addView(pContent);
		content.setGravity(Gravity.CENTER);

		((LinearLayout) (this.rootView)).setGravity(Gravity.CENTER);
		((LinearLayout) (this.rootView)).addView(content);

		return this.rootView;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Turns the image around its centre once per second at a constant speed, with no end.
		rotateAnimation =
				new RotateAnimation(0.0F, 360.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
		rotateAnimation.setDuration(1000L);
		rotateAnimation.setInterpolator(new LinearInterpolator());
		rotateAnimation.setRepeatMode(Animation.RESTART);
		rotateAnimation.setRepeatCount(Animation.INFINITE);
		loadingView.startAnimation(rotateAnimation);

		// isStart stays true only when every check below passes and sendOrderInfo is called; each
		// missing or empty value sets it false.
		boolean isStart = true;
		if (args != null) {
			// "source" is only used to log a signature and does not affect whether the flow
			// starts.
			if (args.containsKey("source")) {
				String source = args.getString("source");
				VolleyLog.v("Source Sign: %s",
						SignHelper.getSignature(getActivity(), source));
			}
			if (args.containsKey("data")) {
				SerializableData sPayData = (SerializableData) args.getSerializable("data");
				if (null != sPayData && null != sPayData.getMapData() &&
						sPayData.getMapData().containsKey("orderSign")) {
					// toString is called on each map value, so a key that is present must not map
					// to null.
					String orderSign = sPayData.getMapData().get("orderSign").toString();
					if (!TextUtils.isEmpty(orderSign)) {
						if (sPayData != null && null != sPayData.getMapData()
								&& sPayData.getMapData().containsKey("order")) {
							String order = sPayData.getMapData().get("order").toString();
							if (!TextUtils.isEmpty(order)) {
								if (sPayData != null && null != sPayData.getMapData()
										&& sPayData.getMapData().containsKey("NotifyUrl")) {
									String notifyUrl = sPayData.getMapData().get("NotifyUrl").toString();
									if (!TextUtils.isEmpty(notifyUrl)) {
										// A "ReturnUrl" that is missing or empty is passed as
										// null, and sendOrderInfo turns it into an empty string.
										if (sPayData != null && null != sPayData.getMapData()
												&& sPayData.getMapData().containsKey("ReturnUrl")) {
											String returnUrl = sPayData.getMapData().get("ReturnUrl").toString();
											if (!TextUtils.isEmpty(returnUrl)) {
												sendOrderInfo(orderSign, order, returnUrl, notifyUrl);
											} else {
												sendOrderInfo(orderSign, order, null, notifyUrl);
											}
										} else {
											sendOrderInfo(orderSign, order, null, notifyUrl);
										}
									} else {
										isStart = false;
									}
								} else {
									isStart = false;
								}
							} else {
								isStart = false;
							}
						} else {
							isStart = false;
						}
					} else {
						isStart = false;
					}
				} else {
					isStart = false;
				}
			} else {
				isStart = false;
			}
		} else {
			isStart = false;
		}
		// Any failed check ends the activity with result 0x1002 and no data.
		if (!isStart) {
			getActivity().setResult(0x1002);
			getActivity().finish();
		}
	}

	@Deprecated
	private void sendPayType() {
		if (this.epayHelper != null) {
			if (args == null)
				args = new Bundle();
			/** send_pay_type **/
			args.putInt("type", 0x0205);
			epayHelper.handleBundle(args);
		}
	}

	private void sendOrderInfo(String sign, String orig, String returnUrl, String notifyUrl) {
		VolleyLog.v("ePay: %s", "Send Order Info...");

		// This local bundle hides the args field, so the fragment's own arguments are left
		// unchanged.
		Bundle args = new Bundle();
		args.putString("OrigDataMsg", orig);
		args.putString("SignData", sign);
		args.putString("ReturnUrl", (null == returnUrl) ? "" : returnUrl);
		args.putString("NotifyUrl", notifyUrl);

		// 表单字段值需编码，值中的 & = + 等字符才不会拆开或改变字段
		String postData = "sign=" + Uri.encode(sign) + "&orig=" + Uri.encode(orig) + "&returnurl=" +
				(null == returnUrl ? "" : Uri.encode(returnUrl)) + "&NOTIFYURL=" + Uri.encode(notifyUrl);
		args.putString("PostData", postData);
		/** send_order_info **/
		args.putInt("type", 0x0201);

		if (this.epayHelper != null) {
			// The bundle is posted to the calling thread's looper and delivered 2000 ms later;
			// epayHelper is checked only before posting.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					PayPreFragment.this.epayHelper.handleBundle(args);
				}
			}, 2000);
		}
	}

	@Override
	public void onReload() {
		try {
			PAVolley.cancelAll(null);

			getActivity().setResult(0x1000);
			getActivity().finish();
		} catch (Exception e) {
			VolleyLog.e("Back Error: %s", e.getMessage());
		}
	}
}
