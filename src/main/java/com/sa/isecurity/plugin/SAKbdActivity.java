/*
 * Shows a keyboard drawn by the native library in an OpenGL view anchored at the bottom of the
 * window, and above it an optional row that repeats the mask once per character the library holds.
 * Touches on the GL view go to the library, whose return code decides whether to vibrate, close or
 * show a warning, and each accepted touch is reported back to the field as a state broadcast whose
 * action ends in the library's session handle. The field can close the keyboard by sending a
 * "close" command on the keyboard action with the same suffix. The active flag lets each close
 * path run at most once.
 */
package com.sa.isecurity.plugin;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class SAKbdActivity extends Activity {
	private final short typeCode = 1;

	private final short altTypeCode = 2;

	/**
	 * Forwards each GL callback to the native library; jniLib is assigned in onCreate before
	 * setRenderer starts the render thread, so the callbacks find it set.
	 */
	private GLSurfaceView.Renderer mRenderer;
	private SAKbdJniLib jniLib;
	private Context appContext;
	/**
	 * 1 when the screen is narrower than it is tall, else 0; passed to the library on every
	 * surface size change.
	 */
	private int portrait;

	private boolean vibrateOnPress;
	private Vibrator vibrator;

	private String mask;
	private NoKeyboardEditText inputView;
	private SAKbdReceiver receiver;
	private String kbdActionName = "SAKBD.ACTION_EDIT.HANDLE";
	private String editActionName = "SAET.ACTION_EDIT.HANDLE";

	private int screenWidth;
	private int screenHeight;
	private int keyboardHeight;

	private short softkbdView;
	private short softkbdType;

	/**
	 * True until the first close path runs; every close path checks and clears it so finish and
	 * the close broadcasts are not repeated.
	 */
	private boolean active = true;

	private LinearLayout controlLayout;
	private LinearLayout keyLayout;
	private LinearLayout topLayout;
	private GLSurfaceView glView;

	public SAKbdActivity() {
		mRenderer = new GLSurfaceView.Renderer() {
			public void onSurfaceCreated(GL10 gl, EGLConfig config) {
				jniLib.onSurfaceCreated();
			}

			public void onSurfaceChanged(GL10 gl, int width, int height) {
				jniLib.onSurfaceChanged(width, height, portrait);
			}

			public void onDrawFrame(GL10 gl) {
				jniLib.onDrawFrame();
			}
		};
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
			this.getWindow().addFlags(0x00002000);
		}

		appContext = getApplicationContext();
		topLayout = new LinearLayout(this);
		topLayout.setOrientation(LinearLayout.VERTICAL);
		topLayout.setGravity(Gravity.BOTTOM);
		topLayout.setBackgroundColor(0x00000000);
		setContentView(topLayout);

		// get parameter from instance SAEditText
		Bundle bundle = getIntent().getExtras();
		// These keys match the extras written by the field; getExtras is used without a null
		// check, so the activity must be started with them.
		mask = bundle.getString("maskStr");
		vibrateOnPress = bundle.getBoolean("kbdVibrator");
		softkbdView = bundle.getShort("softkbdView");
		softkbdType = bundle.getShort("softkbdType");

		// display
		controlLayout = new LinearLayout(this);
		controlLayout.setOrientation(LinearLayout.HORIZONTAL);
		controlLayout.setBackgroundColor(0x00000000);
		keyLayout = new LinearLayout(this);
		keyLayout.setOrientation(LinearLayout.HORIZONTAL);
		keyLayout.setBackgroundColor(0x00000000);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// 获取屏幕的宽和高
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;

		// Height is divided before multiplying, so with a 1080x2340 portrait screen type 2 gives
		// 2340/11*4 = 212*4 = 848 and other types 212*5 = 1060; a 2340x1080 landscape screen gives
		// 1080/8*4 = 540.
		if (screenWidth < screenHeight) {
			portrait = 1;
			if (softkbdType == 2) {
				keyboardHeight = screenHeight / 11 * 4;
			} else {
				keyboardHeight = screenHeight / 11 * 5;
			}
			// View 0 hides the mask row while keeping its space and only faintly dims the backdrop
			// (alpha 10); any other value shows the row over a darker backdrop (alpha 120).
			if (softkbdView == 0) {
				controlLayout.setVisibility(LinearLayout.INVISIBLE);
				topLayout.setBackgroundColor(Color.argb(10, 0, 0, 0));
			} else {
				controlLayout.setVisibility(LinearLayout.VISIBLE);
				topLayout.setBackgroundColor(Color.argb(120, 0, 0, 0));
			}
		} else {
			portrait = 0;
			if (softkbdView == 0) {
				controlLayout.setVisibility(LinearLayout.INVISIBLE);
				topLayout.setBackgroundColor(Color.argb(10, 0, 0, 0));
			} else {
				controlLayout.setVisibility(LinearLayout.VISIBLE);
				topLayout.setBackgroundColor(Color.argb(120, 0, 0, 0));
			}
			keyboardHeight = screenHeight / 8 * 4;
		}

		int textColor = bundle.getInt("textColor");
		inputView = new NoKeyboardEditText(this);// this widget is just for
		// displaying masks,
		// which is 'read-only'
		inputView.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
		inputView.setSingleLine();
		inputView.setTextColor(textColor);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		controlLayout.addView(inputView, lp);
		controlLayout.setGravity(Gravity.BOTTOM | Gravity.RIGHT);

		inputView.setBackgroundDrawable(loadAssetDrawable(appContext,
				"bg_input.png"));

		// a touch above the keyboard area closes the keyboard
		topLayout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// With keyboardHeight 1060 and screenHeight 2340, deltaY is 53, so a release
					// at y up to 2340 - 1060 - 53 = 1227 closes; the 53-pixel band just above the
					// keyboard does not. The field receives CloseInfo through state 1.
					float deltaY = keyboardHeight / 20;
					if (!(event.getY() > (screenHeight - keyboardHeight - deltaY))) {
						if (active == true) {
							finish();
							sendCloseBroadcast(1, event.getX(), event.getY());
							sendStateBroadcast(1);
							active = false;
						}
					}
				}
				return true;
			}

		});

		jniLib = new SAKbdJniLib(bundle.getString("saEditTextName"));

		// In landscape the library's keyboard type is forced to 0, while the softkbdType field
		// keeps the requested value for the height rules in onConfigurationChanged.
		if ((portrait == 0) && (softkbdType != 0)) {
			jniLib.setSoftkbdType((short) 0);
		}
		// Needs both inputView and jniLib, so it must come after both are created.
		fillMask();

		glView = new GLSurfaceView(this);
		glView.setBackgroundDrawable(null);

		glView.setRenderer(mRenderer);
		glView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only down, up and move reach the library; other actions fall through to the mask
				// refresh.
				if (event.getAction() == MotionEvent.ACTION_DOWN
						|| event.getAction() == MotionEvent.ACTION_UP
						|| event.getAction() == MotionEvent.ACTION_MOVE) {
					int ret = jniLib.onTouch(event.getAction(), event.getX(),
							event.getY());
					// Touches within 0.1 of the top or left edge are consumed after the library
					// has seen them, with no vibration or broadcast.
					if ((event.getY() < 0.1) || (event.getX() < 0.1)) {
						return true;
					}
					if ((vibrateOnPress && ret != -1)
							&& (event.getAction() == MotionEvent.ACTION_DOWN)) {
						vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
						vibrator.vibrate(80);
					}
					// -1 from the library ends handling with no broadcast; 1 closes the keyboard,
					// once.
					if (ret == -1) {
						return true;
					}
					if (ret == 1) {
						if (active == true) {
							sendCloseBroadcast(0, 0, 0);
							finish();
							active = false;
						}
					}
					if (ret == 0x80001) {
						Toast.makeText(appContext,
								"提醒：安全输入键盘正被监控！", Toast.LENGTH_SHORT).show();
					}
					// Turns the return code into a state message: 1 becomes CloseInfo, 2 OpenInfo,
					// anything else UpdateInfo.
					sendStateBroadcast(ret);
				}
				fillMask();
				// Returning false leaves the event to the GL view's own touch handling.
				return false;
			}

		});

		keyLayout.addView(glView, screenWidth, keyboardHeight);

		receiver = new SAKbdReceiver();

		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		topLayout.addView(controlLayout, lp2);
		topLayout.addView(keyLayout, lp2);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// 获取屏幕的宽和高
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		int height;

		// The landscape branch leaves the mask row's visibility and backdrop as they were;
		// keyboardHeight is updated so the close-by-touch threshold follows the new size.
		if (screenWidth < screenHeight) {
			portrait = 1;
			if (softkbdType == 2) {
				height = screenHeight / 11 * 4;
			} else {
				height = screenHeight / 11 * 5;
			}
			if (softkbdView == 0) {
				controlLayout.setVisibility(LinearLayout.INVISIBLE);
				topLayout.setBackgroundColor(Color.argb(10, 0, 0, 0));
			} else {
				controlLayout.setVisibility(LinearLayout.VISIBLE);
				topLayout.setBackgroundColor(Color.argb(120, 0, 0, 0));
			}
		} else {
			portrait = 0;
			height = screenHeight / 8 * 4;
		}
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				screenWidth, height);
		glView.setLayoutParams(params);
		keyboardHeight = height;

	}

	@Override
	public void onStart() {
		super.onStart();

		// register a broadcast receiver
		IntentFilter filter = new IntentFilter();
		// Same action the field uses to send "close": keyboard prefix plus session handle.
		filter.addAction(kbdActionName + "_" + jniLib.sessionHandle);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}

		// Sent on every start, so also after the activity returns from the background.
		sendOpenBroadcast();
		if (Debug.isDebuggerConnected()) {
			Toast toast = Toast.makeText(
					getApplicationContext(),
					"提醒：检测到测试器！",
					Toast.LENGTH_LONG);
			toast.setGravity(Gravity.TOP | Gravity.CENTER, 0, 0);
			toast.show();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// GLSurfaceView must be told of pause and resume to stop and restart its render thread.
		glView.onPause();
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		glView.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the keyboard once; every other key, and back after closing, is consumed with
		// no action.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (active == true)) {
			sendCloseBroadcast(0, 0, 0);
			sendStateBroadcast(1);
			active = false;
			finish();
			return true;
		}
		return true;
	}

	/**
	 * Appends the first character of mask once per stored character, e.g. a length of 3 with mask
	 * "*" shows "***".
	 */
	private void fillMask() {
		inputView.setText("");
		for (int i = 0; i < jniLib.getContentLength(); i++) {
			inputView.append(mask, 0, 1);
		}
	}

	/*
	 * send state to SAEditText: 1 = close, 2 = open, otherwise update.
	 */
	private void sendStateBroadcast(int ret) {
		Intent intent = new Intent();
		// Matches the filter the field registers for its own session; setPackage limits delivery
		// to this app's package.
		intent.setAction(editActionName + "_" + jniLib.sessionHandle);
		intent.setPackage(getPackageName());
		intent.putExtra("SAKbdHandle", jniLib.sessionHandle);
		if (ret == 1) {
			intent.putExtra("SAKbdInfo", "CloseInfo");
		} else {
			if (ret == 2) {
				intent.putExtra("SAKbdInfo", "OpenInfo");
			} else {
				intent.putExtra("SAKbdInfo", "UpdateInfo");
			}
		}
		sendBroadcast(intent);
	}

	private void sendCloseBroadcast(int flag, float x, float y) {
		Intent intent = new Intent();
		// Uses a fixed action with no session suffix, carrying the library label, the flag as a
		// decimal string ("1" for a tap above the keyboard, "0" otherwise) and the touch
		// coordinates.
		intent.setAction("com.sa.isecurity.plugin.sakbd");
		intent.putExtra("SAKbdName", jniLib.label);
		intent.putExtra("SAKbdInfo", "CloseInfo");
		intent.putExtra("SAKbdFlag", String.format("%d", flag));
		intent.putExtra("SAKbdEventX", x);
		intent.putExtra("SAKbdEventY", y);
		sendBroadcast(intent);
	}

	private void sendOpenBroadcast() {
		Intent intent = new Intent();
		intent.setAction("com.sa.isecurity.plugin.sakbd");
		intent.putExtra("SAKbdName", jniLib.label);
		intent.putExtra("SAKbdInfo", "OpenInfo");
		sendBroadcast(intent);
	}

	/**
	 * Returns null when the asset cannot be opened, which leaves the input row with no background.
	 */
	private static Drawable loadAssetDrawable(Context context, String fileName) {

		Drawable drawable = null;

		try {
			// load image
			InputStream is = context.getAssets().open(fileName);

			// decode bitmap into drawable
			drawable = Drawable.createFromStream(is, null);

			is.close();

		} catch (IOException ex) {
			ex.printStackTrace();
		}

		return drawable;
	}

	public class SAKbdReceiver extends BroadcastReceiver {
		String command;
		int handle;
		String closeCommand = "close";

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = new StringBuilder(kbdActionName).append("_")
					.append(jniLib.sessionHandle).toString();
			if (intent.getAction().equals(action)) {
				// A missing handle extra reads as -1; only a matching session handle and the
				// "close" command cause any action.
				handle = intent.getIntExtra("SAKbdHandle", -1);

				if (handle == jniLib.getSessionHandle()) {
					command = intent.getStringExtra("SAKbdCommand");

					if (command.compareTo(closeCommand) == 0) {
						if (active == true) {
							sendCloseBroadcast(0, 0, 0);
							finish();
							active = false;
						}
					}
				}
			}
		}

	}
}
