/*
 * Base support-library fragment that screens extend. It answers each ResultCallback overload with
 * null by default. Once the host activity exists, it clears the root view's padding and builds two
 * shared button backgrounds. showExitDialog builds a confirm dialog and stores it in dialog; the
 * positive button runs the onConfirmExit hook and the negative button dismisses the stored dialog.
 */
package com.pingan.bank.apps.epay.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import com.pingan.bank.apps.epay.BundleHandler;
import com.pingan.bank.apps.epay.ResultCallback;
import com.pingan.bank.apps.epay.util.BackgroundFactory;

import org.json.JSONObject;

public class BaseFragment extends Fragment implements ResultCallback {

	/**
	 * Not assigned here; if a subclass sets it before onActivityCreated runs, its padding is reset
	 * to zero, otherwise that step is skipped.
	 */
	protected View rootView;
	protected BundleHandler epayHelper;
	/**
	 * Holds the dialog most recently built by showExitDialog, overwritten on each call; the cancel
	 * handler dismisses through this field.
	 */
	protected AlertDialog dialog;
	

	/**
	 * Null until onActivityCreated assigns them from the host activity.
	 */
	protected GradientDrawable primaryDrawable, secondaryDrawable;

	public void onReload() {

	}

	@Override
	@SuppressLint("NewApi")
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (rootView != null) {
			rootView.setPadding(0, 0, 0, 0);
			if (BackgroundFactory.createBorderBackground(getActivity()) != null) {
				int sdkInt = Build.VERSION.SDK_INT;
			}
		}
		primaryDrawable = BackgroundFactory
				.createActiveButtonBackground(getActivity());
		secondaryDrawable = BackgroundFactory
				.createGrayButtonBackground(getActivity());
	}
	
	/**
	 * Empty hook run when the user confirms the exit dialog; subclasses override it to act on the
	 * confirmation.
	 */
	protected void onConfirmExit() {
		
	}

	/**
	 * Subclasses override only the overloads they use.
	 */
	@Override
	public Bundle onResult(int buttonId, String username) {
		return null;
	}

	@Override
	public Bundle onResult(int buttonId, JSONObject json) {
		return null;
	}

	@Override
	public Bundle onResult(int buttonId, Bundle bundle) {
		return null;
	}
	
	@SuppressLint("NewApi")
	protected void showExitDialog() {
		AlertDialog.Builder builder;
		// Below API 11 the two-argument Builder and the Holo theme are unavailable, so the
		// default-themed builder is used.
		if (Build.VERSION.SDK_INT >= 11) {
			builder = new AlertDialog.Builder(getActivity(),
					android.R.style.Theme_Holo_Light_Panel);
		} else {
			builder = new AlertDialog.Builder(getActivity());
		}
		builder.setMessage("您确定要退出？");
		builder.setPositiveButton("确定", new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				onConfirmExit();
			}
		});
		builder.setNegativeButton("取消", new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Any exception from dismiss is ignored.
				try {
					BaseFragment.this.dialog.dismiss();
				} catch (Exception e) {
				}
			}
		});
		// 创建
		dialog = builder.create();
		// 显示对话框
		try {
			// show can throw when the host window is gone, so the failure is only printed.
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
