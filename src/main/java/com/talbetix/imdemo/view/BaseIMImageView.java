/*
 * An ImageView that loads avatar images through Glide and falls back to a placeholder and error
 * drawable kept in two mutable fields. The three loading paths build the URL in different ways:
 * one uses it as given, one passes it through UserRequests.getUserImageDesc, and one prefixes it
 * with the application's upload base URL. When the input is null, the loader shows the placeholder
 * resource instead of a URL. Each load reads the fields when it is called, so the setters only
 * affect later loads.
 */
package com.talbetix.imdemo.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.lorletor.user.R;
import com.lorletor.user.UserApplication;
import com.lorletor.user.common.api.UserRequests;

public class BaseIMImageView extends ImageView {
	/**
	 * The placeholder and error images default to the same drawable, and setPlaceholderId and
	 * setErrorId can replace them.
	 */
	private int placeholderId = R.drawable.icon_doctor_head_80;
	private int errorId = R.drawable.icon_doctor_head_80;

	public BaseIMImageView(Context context) {
		super(context);
	}

	public BaseIMImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaseIMImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 设置普通用户的头像（user）
	 * 
	 * @param headUrl
	 */
	public void setAvatarUrlUserHead(String headUrl) {
		// There is no null check here and no dontAnimate, so Glide's default crossfade applies.
		Glide.with(getContext()).load(headUrl).placeholder(placeholderId).error(errorId).into(this);
	}

	/**
	 * 设置IM头像
	 */
	public void setImHeadUrlForUserName(String image) {
		loadHeadImage(image, placeholderId, errorId);
	}

	/**
	 * @param headUrl          图片url
	 * @param placeholderResId 默认图片资源id
	 * @param errorResId       加载失败图片资源id
	 */
	public void loadHeadImage(String headUrl, final int placeholderResId, final int errorResId) {
		if (headUrl != null) {
			// Only non-null input is rewritten, so an empty string still goes through
			// getUserImageDesc.
			headUrl = UserRequests.getUserImageDesc(headUrl);
			Glide.with(getContext()).load(headUrl).placeholder(placeholderResId).error(errorResId).dontAnimate().into(this);
		} else {
			// For a null URL the placeholder resource itself is loaded, so the default image
			// arrives as a completed load.
			Glide.with(getContext()).load(placeholderResId).placeholder(placeholderResId).error(errorResId).into(this);
		}
	}

	public void setImHeadUrl(String headUrl) {
		loadPrefixedHeadImage(headUrl, placeholderId, errorId);
	}

	/**
	 * @param headUrl          图片url
	 * @param placeholderResId 默认图片资源id
	 * @param errorResId       加载失败图片资源id
	 */
	public void loadPrefixedHeadImage(String headUrl, final int placeholderResId, final int errorResId) {
		Log.e("BaseIMImageView", "setImHeadUrl: headUrl = " + headUrl);
		// Both null and "" take the else branch and show the placeholder.
		if (headUrl != null && !TextUtils.isEmpty(headUrl)) {
			StringBuilder imUrl = new StringBuilder(UserApplication.getInstance().getUploadBaseUrl());
			// The stored path is appended directly after the base URL, with no separator added.
			imUrl.append(headUrl);
			Log.e("BaseIMImageView", "setImHeadUrl: IM Head = " + imUrl.toString());
			Glide.with(getContext()).load(imUrl.toString()).placeholder(placeholderResId).error(errorResId).dontAnimate().into(this);
		} else {
			Glide.with(getContext()).load(placeholderResId).placeholder(placeholderResId).error(errorResId).into(this);
		}
	}

	public void setPlaceholderId(int placeholderId) {
		this.placeholderId = placeholderId;
	}

	public void setErrorId(int errorId) {
		this.errorId = errorId;
	}

}
