/*
 * Walks a user through six guidance images, moving one step per tap on the image. At step 4 a
 * two-column picker is shown, and the walkthrough advances by itself only after both columns leave
 * their defaults. step is the shared state: onClick and the delayed handler message increment it,
 * and updateGuidanceImage maps it to an image and decides whether the picker is in view and
 * whether the image takes taps. Tapping past the last image opens an exit dialog, while the skip
 * button and the back key open a skip dialog. Confirming either finishes the activity and, when it
 * was opened from the main activity, starts TestListActivity.
 */
package com.lorletor.user.record.guidance;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lorletor.user.R;
import com.lorletor.user.base.BaseActivity;
import com.lorletor.user.record.TestListActivity;
import com.lorletor.user.record.util.DensityUtil;
import com.lorletor.user.record.view.PickValueView;

/**
 * 基础版新手引导
 * 
 */
public class GuidanceBaseActivity extends BaseActivity {

	ImageView guidanceImage;
	ImageView skipButton;
	LinearLayout pickValueLayout;
	PickValueView pickValueView;

	/**
	 * Measured pixel height of the picker layout, read again each time the picker is pushed off
	 * screen.
	 */
	int pickValueHeight;
	RelativeLayout.LayoutParams layoutParams;

	/**
	 * Index of the current guidance image; only 0 to 5 have images.
	 */
	int step = 0;
	/**
	 * Set once the left column leaves 120 and never cleared, so the two columns can be changed in
	 * any order.
	 */
	boolean heightChanged = false;
	boolean weightChanged = false;

	private String source;
	// 是否从MainActivity跳转来
	private boolean fromMainActivity = false;

	@Override
	protected void init() {
		guidanceImage = (ImageView) findViewById(R.id.Guidance_ivImage);
		skipButton = (ImageView) findViewById(R.id.Guidance_ivSkip);
		pickValueLayout = (LinearLayout) findViewById(R.id.Guidance_llPickValue);
		pickValueView = (PickValueView) findViewById(R.id.Guidance_pvvPickValue);

		// 判断进入此界面的来源："mainActivity"（fromMainActivity=true）或"setting"（fromMainActivity=false）
		source = getIntent().getStringExtra("source");
		// A missing or empty extra, or any value other than the two known ones, leaves
		// fromMainActivity at its default of false.
		if (null != source && !"".equals(source)) {
			if ("mainActivity".equals(source)) {
				fromMainActivity = true;
			} else if ("setting".equals(source)) {
				fromMainActivity = false;
			}
		}

		guidanceImage.setOnClickListener(this);
		skipButton.setOnClickListener(this);

		setupPickers();
		// The same params object is kept and reused, so each margin change mutates it and then
		// reapplies it.
		layoutParams = (RelativeLayout.LayoutParams) pickValueLayout.getLayoutParams();
	}

	@Override
	protected int getContainerLayoutId() {
		return R.layout.activity_base_guidance;
	}

	@Override
	protected boolean getHasTitle() {
		return false;
	}

	@Override
	protected void initData() {
		updateGuidanceImage();

		// This overrides the margin that updateGuidanceImage has just set from getHeight, which is
		// 0 if the layout has not been measured yet, so the picker starts hidden by a fixed -250
		// dp.
		layoutParams.setMargins(0, 0, 0, DensityUtil.dip2px(-250));
		pickValueLayout.setLayoutParams(layoutParams);

		pickValueView.setOnSelectedChangeListener(new PickValueView.OnSelectedChangeListener() {
			@Override
			public void onSelected(PickValueView pickValueView, Object leftItem, Object middleItem, Object rightItem) {
				// Only the left and middle columns are read; they hold the Integer values set up
				// in setupPickers.
				int height = (Integer) leftItem;
				int weight = (Integer) middleItem;
				if (height != 120) {
					heightChanged = true;
				}
				if (weight != 80) {
					weightChanged = true;
				}

				// Once both flags are set at step 4, a selection posts one message, which advances
				// a step after 500 ms.
				if (heightChanged && weightChanged && step == 4 && !handler.hasMessages(2)) {
					handler.sendEmptyMessageDelayed(2, 500L);
				}

			}
		});
	}

	/**
	 * Handles only message 2, which the picker listener posts to advance from step 4 to step 5
	 * without a tap.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 2) {
				step++;
				updateGuidanceImage();
			}
		}
	};

	private void setupPickers() {
		// The left column holds 30 to 350 (321 values) and the middle holds 10 to 300 (291
		// values), so the defaults of 120 and 80 fall inside both.
		Integer[] data = new Integer[321];
		Integer[] data2 = new Integer[291];
		for (int i = 0; i < data.length; i++) {
			data[i] = i + 30;
		}
		for (int i = 0; i < data2.length; i++) {
			data2[i] = i + 10;
		}
		pickValueView.setDoubleData(data, Integer.valueOf(120), data2, Integer.valueOf(80));
		pickValueView.setmIsNeedPoint(false);
		pickValueView.setLabels("收缩压", "舒张压", null);
	}

	private void adjustLayoutMargin() {
		pickValueHeight = pickValueLayout.getHeight();
		// A negative bottom margin derived from the measured height pushes the picker below the
		// edge; a height of 300 gives dip2px(-300).
		layoutParams.setMargins(0, 0, 0, DensityUtil.dip2px(-pickValueHeight));
		pickValueLayout.setLayoutParams(layoutParams);
	}

	private void updateGuidanceImage() {
		switch (step) {
		case 0:
			guidanceImage.setImageResource(R.drawable.guidance_1);
			break;
		case 1:
			guidanceImage.setImageResource(R.drawable.guidance_2);
			break;
		case 2:
			guidanceImage.setImageResource(R.drawable.guidance_3);
			break;
		case 3:
			guidanceImage.setImageResource(R.drawable.guidance_4);
			break;
		case 4:
			guidanceImage.setImageResource(R.drawable.guidance_5);
			break;
		case 5:
			guidanceImage.setImageResource(R.drawable.guidance_6);
			break;
		default:
			break;
		}
		// Step 4 is the only step that shows the picker at margin 0 and makes the image ignore
		// taps, so the user must change both columns to go on. Every other step hides the picker
		// and makes the image clickable again.
		if (step == 4) {
			layoutParams.setMargins(0, 0, 0, 0);
			pickValueLayout.setLayoutParams(layoutParams);
			guidanceImage.setClickable(false);
		} else {
			adjustLayoutMargin();
			guidanceImage.setClickable(true);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.Guidance_ivImage:
			// Taps advance only up to step 5; a tap on the last image opens the exit dialog
			// instead.
			if (step < 5) {
				step++;
				updateGuidanceImage();
			} else {
				showExitDialog();
			}
			break;
		case R.id.Guidance_ivSkip:
			showSkipDialog();
			break;
		}
	}

	private void showExitDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("您将退出引导过程，您填写的数据将不保存。\n从设置-->新手引导，可以再现以上步骤");
		builder.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				dialogInterface.dismiss();
				// finish only schedules teardown, so TestListActivity is still started after it.
				finish();
				if (fromMainActivity) {
					openTestList();
				}
			}
		});
		builder.create().show();
	}

	private void showSkipDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("您确定要跳过新手引导吗？\n从设置-->新手引导，可以重新进入新手引导");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
				if (fromMainActivity) {
					openTestList();
				}
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	private void openTestList() {
		startActivity(new Intent(thisContext, TestListActivity.class));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back never leaves directly; it goes through the same confirmation as the skip button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showSkipDialog();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
