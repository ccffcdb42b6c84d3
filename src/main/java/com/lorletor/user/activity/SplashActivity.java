/*
 * Runs the launch screen: after permissions and a connectivity check, it races a five-second
 * countdown against a server notice request. It then runs a version check, refreshes the stored
 * user, shows one randomly chosen advert and finally routes to the guide, main or login page.
 * Control passes checkNetwork → startCountdown → enterApp → checkVersion → loadUserInfo →
 * navigateNext. navigateNext calls loadAd once and is called again from the advert's timer, skip
 * label, tap or any failure. The flags canJump, countdownRunning, noticeLoaded and adShown are
 * shared between timer threads, network callbacks and the UI thread to keep stages from repeating.
 */
package com.lorletor.user.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.lorletor.core.PermissionsActivity;
import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.http.ResponseCallback;
import com.lorletor.core.common.util.JsonParser;
import com.lorletor.core.common.util.PermissionChecker;
import com.lorletor.core.common.util.PrefsUtils;
import com.lorletor.user.R;
import com.lorletor.user.base.BaseActivity;
import com.lorletor.user.base.BaseFragmentActivity;
import com.lorletor.user.common.api.HealthApi;
import com.lorletor.user.common.api.UserRequests;
import com.lorletor.user.common.api.UpdateRequests;
import com.lorletor.user.common.bean.JumpBean;
import com.lorletor.user.common.config.AppConfig;
import com.lorletor.user.common.util.AppUtils;
import com.lorletor.user.common.util.JsonUtil;
import com.lorletor.user.common.util.LoginRedirector;
import com.lorletor.user.common.util.Navigator;
import com.lorletor.user.common.util.UpdateChecker;
import com.lorletor.user.common.util.UserInfoManager;
import com.lorletor.user.model.ADBean;
import com.lorletor.user.model.User;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends BaseActivity {

	/**
	 * Stored userId value that counts as no user; loadUserInfo treats a match as logged out.
	 */
	private final int defaultCode = 0;
	/**
	 * Lets enterApp start the version check only once; it is cleared on entry and set back to true
	 * once the version check ends either way.
	 */
	private boolean canJump = true;
	/**
	 * Seconds before the countdown enters the app by itself; the timer thread lowers it once per
	 * tick.
	 */
	private int countdownSeconds = 5;
	/**
	 * Stays true until the countdown reaches zero; the notice callbacks act only while it is true,
	 * so a response arriving after the timeout does nothing.
	 */
	private boolean countdownRunning = true;
	/**
	 * Set by either notice callback; the countdown task then cancels its timer on the next tick,
	 * so the automatic entry does not fire as well.
	 */
	private boolean noticeLoaded = false;
	/**
	 * Set on the first navigateNext call for a logged-in user so the advert is requested only
	 * once; later calls go straight to a page.
	 */
	private boolean adShown = false;
	/**
	 * Advert countdown timer, cancelled on skip, tap, back press and destroy.
	 */
	private Timer adTimer;
	private PermissionChecker permissionChecker;

	@ViewId(R.id.activitySplash_iv_image)
	private ImageView ivImage;
	@ViewId(R.id.activitySplash_text)
	private TextView textView;
	@ViewId(R.id.rl_splash)
	private RelativeLayout rlSplash;

	private IWXAPI wxApi;

	@Override
	protected int getContainerLayoutId() {
		return R.layout.activity_splash;
	}

	@Override
	protected boolean getHasTitle() {
		return false;
	}

	@Override
	protected void init() {
		// Picks the splash background by build environment; any other value keeps the layout's own
		// background.
		switch (AppConfig.environment) {
			case 0:
				rlSplash.setBackgroundResource(R.drawable.cy_splash);
				break;
			case 1:
				rlSplash.setBackgroundResource(R.drawable.xn_splash);
				break;
			case 2:
				rlSplash.setBackgroundResource(R.drawable.juyue_splash);
				break;
			case 3:
				rlSplash.setBackgroundResource(R.drawable.xn_splash);
				break;
		}
		wxApi = WXAPIFactory.createWXAPI(this, AppConfig.wechatAppId, false);
		wxApi.registerApp(AppConfig.wechatAppId);
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Clears an advert tap handler left from an earlier visit, so tapping the plain splash
		// does nothing.
		rlSplash.setOnClickListener(null);

		//6.0以上动态获取权限
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			permissionChecker = new PermissionChecker(this);
			if (permissionChecker.needsPermissions(requiredPermissions)) {
				// Request code 0 is matched in onActivityResult when the permission screen
				// returns.
				PermissionsActivity.requestPermissions(this, 0, requiredPermissions);
			} else {
				checkNetwork();
			}
		} else {
			checkNetwork();
		}
	}

	private void checkNetwork() {
		// Without a connection, a non-cancellable dialog offers to close every open activity or
		// open system settings; coming back from settings runs onResume again, which repeats this
		// check.
		if (AppUtils.isNetworkConnected()) {
			startCountdown();
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(thisContext);
			builder.setTitle("");
			builder.setCancelable(false);
			builder.setMessage(R.string.net_not_connect);
			builder.setNegativeButton("", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					killAll();
					BaseFragmentActivity.killAll();
				}
			});
			builder.setPositiveButton("", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(Settings.ACTION_SETTINGS);
					startActivity(intent);
				}
			});
			builder.show();
		}
	}

	private void startCountdown() {
		// Ticks once a second after a one-second delay; the notice request below is sent before
		// the timer is scheduled, so its callback races the ticks.
		final Timer countdownTimer = new Timer();
		TimerTask countdownTask = new TimerTask() {
			@Override
			public void run() {
				// Example: starting from 5, the fifth tick brings the value to 0, marks the
				// countdown stopped and enters the app on the UI thread.
				countdownSeconds--;
				if (countdownSeconds == 0) {
					countdownRunning = false;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							enterApp();
						}
					});
					countdownTimer.cancel();
				}

				// Once a notice response has arrived, the callbacks own the next step, so further
				// ticks are stopped.
				if (noticeLoaded) {
					countdownTimer.cancel();
				}
			}
		};

		// The callbacks do their work only while the countdown still runs; otherwise the timeout
		// path has already called enterApp.
		UpdateRequests.checkUpdate(new ResponseCallback() {
			@Override
			public void OnSucess(String result, String flag, String desc) {
				noticeLoaded = true;
				if (countdownRunning) {
					try {
						JSONObject object = new JSONObject(result);
						String noticeContext = object.optString("noticeContext");
						String noticeTitle = object.optString("noticeTitle");
						// When userClientFlag matches the compared value, the notice blocks entry
						// with a dialog whose only button closes every activity; any other value
						// continues into the app.
						if (TextUtils.equals(object.optString("userClientFlag"), "")) {
							AlertDialog.Builder builder = new AlertDialog.Builder(thisContext);
							builder.setTitle(noticeTitle);
							builder.setMessage(noticeContext);
							builder.setPositiveButton("", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialogInterface, int i) {
									killAll();
									BaseFragmentActivity.killAll();
									thisContext.finish();
								}
							});
							builder.show();
						} else {
							enterApp();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						enterApp();
					}
				}
			}

			@Override
			public void OnFail(String result, String desc) {
				noticeLoaded = true;
				if (countdownRunning) {
					enterApp();
				}
			}
		});

		countdownTimer.schedule(countdownTask, 1000, 1000);
	}

	/**
	 * Both the countdown and the notice callbacks can reach this; the flag lets only the first one
	 * start the version check.
	 */
	private void enterApp() {
		if (canJump) {
			canJump = false;
			checkVersion();
		}
	}

	/**
	 * Every failure path (request failure, non-SUCCESS flag, empty list, bad JSON, image load
	 * failure) calls navigateNext, which by then sees adShown and opens a page directly.
	 */
	private void loadAd(final boolean loggedIn) {
		HealthApi.getAdContents(new ResponseCallback() {
			// Seconds left on the advert, shared by the timer task and the skip label.
			private int remainingSeconds;

			private void showAd(final ADBean bean) {
				// The image is downloaded before anything is shown, so a failed download skips the
				// advert entirely.
				ImageLoader.getInstance().loadImage(bean.imgUrlBig, new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						navigateNext(loggedIn);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						//加载图片
						ivImage.setImageBitmap(loadedImage);

						//开启倒数计时
						remainingSeconds = bean.playTime;
						// The countdown starts from the advert's playTime; for example, playTime 3
						// shows 3, then 2 and 1, and on the third tick the timer stops and
						// navigation runs.
						adTimer = new Timer();
						TimerTask adTask = new TimerTask() {
							@Override
							public void run() {
								remainingSeconds--;
								if (remainingSeconds == 0) {
									adTimer.cancel();
									navigateNext(loggedIn);
								} else {
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											textView.setText(getString(R.string.ad_turnoff, remainingSeconds));
										}
									});
								}
							}
						};
						adTimer.schedule(adTask, 1000, 1000);
						textView.setVisibility(View.VISIBLE);
						// Sets the first label at once because the timer's first update comes only
						// after one second.
						textView.setText(getString(R.string.ad_turnoff, remainingSeconds));

						//点击“跳过”
						textView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								// The timer is stopped before navigating so a later tick cannot
								// navigate a second time.
								adTimer.cancel();
								navigateNext(loggedIn);
							}
						});

						//点击图片跳转
						rlSplash.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// The next page opens first, then the advert target opens on top
								// of it: an http or https link opens the web view page, and
								// anything else is parsed as an in-app jump.
								adTimer.cancel();
								navigateNext(loggedIn);

								if (bean.linkUrl.startsWith("http://") || bean.linkUrl.startsWith("https://")) {
									//如果是h5链接，打开网页
									Navigator.openWebView(thisContext, bean.linkUrl, bean.contentName);
								} else {
									JumpBean jumpBean = new JumpBean();
									jumpBean.analysis(bean.linkUrl);
									jumpBean.jump(thisContext);
								}
							}
						});
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}
				});
			}

			@Override
			public void OnSucess(String result, String flag, String desc) {
				if ("SUCCESS".equals(flag)) {
					try {
						JSONObject jo = new JSONObject(result);
						JSONArray jsonArray = jo.optJSONArray("");
						if (jsonArray != null && jsonArray.length() > 0) {
							ArrayList<ADBean> array = JsonUtil.fromJson(jsonArray.toString(),
									new TypeReference<ArrayList<ADBean>>() {
									});
							int size = array == null ? 0 : array.size();
							// One advert is chosen uniformly; with three entries, nextInt(3) gives
							// index 0, 1 or 2.
							Random random = new Random();
							ADBean bean = array.get(random.nextInt(size));

							showAd(bean);
						} else {
							navigateNext(loggedIn);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						navigateNext(loggedIn);
					}
				} else {
					navigateNext(loggedIn);
				}
			}

			@Override
			public void OnFail(String result, String desc) {
				navigateNext(loggedIn);
			}
		}, "Android_Init_Advertise");
	}

	private void checkVersion() {
		// Either outcome of the version check goes on to the user refresh and re-arms canJump.
		new UpdateChecker(thisContext) {
			@Override
			protected void onCheckPassed() {
				loadUserInfo();
				canJump = true;
			}

			@Override
			public void onCheckFailed() {
				loadUserInfo();
				canJump = true;
			}
		}.check();
	}

	/**
	 * Treats the user as logged out when the login flag is off, no profile is stored, the profile
	 * has no user, or its id equals defaultCode; otherwise it refreshes the user from the server
	 * before routing.
	 */
	private void loadUserInfo() {
		userInfo = UserInfoManager.getUserInfo();
		if (!PrefsUtils.getBoolean("login_status", false)
				|| userInfo == null
				|| userInfo.user == null
				|| userInfo.user.userId == defaultCode) {
			navigateNext(false);
		} else {
			// 更新用户信息
			UserRequests.getUserById(new ResponseCallback() {
				@Override
				public void OnSucess(String result, String flag, String desc) {
					// A refreshed user replaces the stored one and is saved before LoginRedirector
					// runs; only its onProceed continues to the logged-in route.
					User user = JsonParser.parseObject(result, User.class);
					if (user != null) {
						userInfo.user = user;
						UserInfoManager.setUserInfo(userInfo);

						new LoginRedirector(thisContext, userInfo) {
							@Override
							public void onProceed() {
								navigateNext(true);
							}
						}.start();
					} else {    // 获取用户信息失败，需要重新登录
						navigateNext(false);
					}
				}

				@Override
				public void OnFail(String result, String desc) {
					// 获取用户信息失败，需要重新登录
					navigateNext(false);
				}
			}, userId);
		}

		// Marks the app as used; navigateNext opens the guide page only while this is still unset
		// or true.
		PrefsUtils.putBoolean("isFirstUseApp", false);
	}

	/**
	 * The first logged-in call detours through loadAd and returns, and the advert later calls back
	 * here with adShown set; logged-out calls route at once with no advert. On first use the guide
	 * page opens with 2 for logged-in and 1 for logged-out users; otherwise the main or login page
	 * opens.
	 */
	private void navigateNext(boolean loggedIn) {
		if (adShown || !loggedIn) {
			if (loggedIn) {
				if (PrefsUtils.getBoolean("isFirstUseApp", true)) {
					Navigator.openGuidePage(thisContext, 2);
				} else {
					Navigator.openMainPage(thisContext);
				}
			} else {
				if (PrefsUtils.getBoolean("isFirstUseApp", true)) {
					Navigator.openGuidePage(thisContext, 1);
				} else {
					Navigator.openLoginPage(thisContext);
				}
			}
		} else {
			adShown = true;
			loadAd(loggedIn);
		}
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 is the permission request from onResume; result code 1 closes every
		// activity, including this one.
		if (requestCode == 0 && resultCode == 1) {
			if (resultCode == 1) {
				killAll();
				BaseFragmentActivity.killAll();
				finish();
			} else if (resultCode == 0) {
				checkNetwork();
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Leaving during the advert stops its timer so it cannot navigate after the user has gone
		// back.
		if (adTimer != null) {
			adTimer.cancel();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (adTimer != null) {
			adTimer.cancel();
		}
	}

	// All permission
	static final String[] requiredPermissions = {
			Manifest.permission.INTERNET,
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.READ_PHONE_STATE,
			Manifest.permission.CAMERA,
			Manifest.permission.BLUETOOTH_ADMIN,
			Manifest.permission.BLUETOOTH,
			Manifest.permission.SYSTEM_ALERT_WINDOW,
			Manifest.permission.ACCESS_COARSE_LOCATION,
			Manifest.permission.GET_TASKS
	};
}
