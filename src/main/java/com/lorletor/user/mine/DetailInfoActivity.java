/*
 * Shows the signed-in user's profile (avatar, name, nickname, ID number, birth date, gender, phone
 * and address) and lets the user edit parts of it in panels that onClick shows and hides. init()
 * binds the picker controls, registers the listeners and builds the photo upload callback;
 * initData() then fills the summary fields from the inherited userInfo. Each save button validates
 * its text with an IdCardUtil check, records it in a newX field and calls saveField, which builds
 * RequestParams for submitUserInfo. On a SUCCESS reply, submitUserInfo writes the value into
 * userInfo.user and stores it through UserInfoManager. A new avatar comes from the camera or the
 * gallery through onActivityResult and is uploaded by PhotoUtils.saveAndUpload; the upload
 * callback then submits the returned image path in the same way.
 */
package com.lorletor.user.mine;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.http.ResponseCallback;
import com.lorletor.core.common.util.BitmapUtil;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.user.R;
import com.lorletor.user.base.BaseActivity;
import com.lorletor.user.common.api.PhotoUtils;
import com.lorletor.user.common.api.UserRequests;
import com.lorletor.user.common.util.ApiConfig;
import com.lorletor.user.common.util.IdCardUtil;
import com.lorletor.user.common.utils.LoaderOption;
import com.lorletor.user.common.util.Navigator;
import com.lorletor.user.common.util.RequestParams;
import com.lorletor.user.common.util.UserInfoManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人信息界面
 */
public class DetailInfoActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Selects the avatar branch in submitUserInfo, which stores the uploaded path in
	 * userInfo.user.imgUrl.
	 */
	protected static final int UPDATE_TYPE_AVATAR = 6;

	public static final String TAG = "DetailInfoActivity";

	/**
	 * Request code for the gallery pick; onActivityResult only takes its result when data is
	 * non-null and resCode is RESULT_OK.
	 */
	private static final int REQUEST_PICK_PICTURE = 100;
	
	/**
	 * Request code for the camera capture; its image is read from photoPath, not from the returned
	 * Intent.
	 */
	public static final int REQUEST_TAKE_PHOTO = 8888;

	/**
	 * Field selectors travel from the save buttons through saveField to submitUserInfo, which uses
	 * them to pick the userInfo.user member to overwrite.
	 */
	private static final int UPDATE_TYPE_NAME = 2;

	private static final int UPDATE_TYPE_NICKNAME = 3;

	private static final int UPDATE_TYPE_ADDRESS = 4;

	private static final int UPDATE_TYPE_ID_CARD = 5;

	private static final int UPDATE_TYPE_PHOTO = 6;

	/**
	 * Has three entries, so only sex codes 0 to 2 can index it; bindUserInfo falls back to entry 0
	 * when parsing or indexing fails.
	 */
	private static String[] SEX_LABELS = new String[] { " ", "", "" }; // 按性别编号取显示文字

	/**
	 * No view field here is looked up in this class; init() and initData() use them directly, so
	 * they must already hold views when those methods run.
	 */
	@ViewId(R.id.et_detail_name)
	private EditText etDetailName; // 姓名

	@ViewId(R.id.et_detail_nickname)
	private EditText etDetailNickname; // 昵称

	@ViewId(R.id.et_detail_birth)
	private EditText etDetailBirth; // 生日

	@ViewId(R.id.et_detail_sex)
	private EditText etDetailSex; // 性别

	@ViewId(R.id.et_detail_address)
	private EditText etDetailAddress; // 地址

	@ViewId(R.id.et_detail_code)
	private EditText etDetailCode; // 证号

	@ViewId(R.id.iv_change_name)
	private ImageView ivChangeName; // 修改姓名

	@ViewId(R.id.iv_change_nickname)
	private ImageView ivChangeNickname; // 修改昵称

	@ViewId(R.id.iv_change_code)
	private ImageView ivChangeCode; // 修改证号
	
	@ViewId(R.id.iv_change_pass)
	private ImageView ivChangePass; // 修改密码

	@ViewId(R.id.iv_change_address)
	private ImageView ivChangeAddress; // 修改地址

	@ViewId(R.id.iv_change_icon)
	private ImageView ivChangeIcon; 

	@ViewId(R.id.ci_detail_icon)
	private ImageView ciDetailIcon; // 用户头像

	@ViewId(R.id.btn_exit)
	private Button btnExit; // 注销

	@ViewId(R.id.rl_detail_birth)
	private RelativeLayout layoutBirth;// 出生年月日

	@ViewId(R.id.rl_detail_sex)
	private RelativeLayout layoutSex;// 性别

	@ViewId(R.id.rl_phone)
	private RelativeLayout rlPhone;// 手机号码

	@ViewId(R.id.et_phone)
	private EditText etPhone; // 手机号码

	@ViewId(R.id.layout_name)
	private LinearLayout layoutName;// 真实姓名

	@ViewId(R.id.layout_nickname)
	private LinearLayout layoutNickname;// 昵称

	@ViewId(R.id.layout_address)
	private LinearLayout layoutAddress;// 地址

	@ViewId(R.id.layout_idcard)
	private LinearLayout layoutIdCard;// 身份证

	@ViewId(R.id.layout_icon)
	private LinearLayout layoutIcon;// 头像选择

	@ViewId(R.id.rl_change_code)
	private RelativeLayout rlChangeCode;//修改证号

	@ViewId(R.id.rl_change_address)
	private RelativeLayout rlChangeAddress;//修改地址

	@ViewId(R.id.rl_change_nickname)
	private RelativeLayout rlChangeNickname;//修改昵称

	@ViewId(R.id.rl_change_name)
	private RelativeLayout rlChangeName;//修改姓名

	@ViewId(R.id.rl_change_icon)
	private RelativeLayout rlChangeIcon;//修改头像

	@ViewId(R.id.rl_change_pass)
	private RelativeLayout rlChangePass;//修改密码

	@ViewId(R.id.iv_name_back)
	private ImageView ivNameBack; // 返回

	@ViewId(R.id.iv_nickname_back)
	private ImageView ivNicknameBack;

	@ViewId(R.id.iv_address_back)
	private ImageView ivAddressBack;

	@ViewId(R.id.iv_idcard_back)
	private ImageView ivIdCardBack;

	@ViewId(R.id.btn_name_save)
	private Button btnNameSave; // 保存

	@ViewId(R.id.btn_nickname_save)
	private Button btnNicknameSave;

	@ViewId(R.id.btn_address_save)
	private Button btnAddressSave;

	@ViewId(R.id.btn_idcard_save)
	private Button btnIdCardSave;

	@ViewId(R.id.iv_name_close)
	private ImageView ivNameClose; // 删除

	@ViewId(R.id.iv_nickname_close)
	private ImageView ivNicknameClose;

	@ViewId(R.id.iv_address_close)
	private ImageView ivAddressClose;

	@ViewId(R.id.iv_idcard_close)
	private ImageView ivIdcardClose;

	@ViewId(R.id.et_myaddress)
	private EditText etMyAddress; // 地址

	@ViewId(R.id.et_idcard)
	private EditText etIdCard; // 身份证号

	@ViewId(R.id.et_truename)
	private EditText etTrueName; // 真实姓名

	@ViewId(R.id.et_my_nickname)
	private EditText etMyNickname; // 昵称
	
	@ViewId(R.id.layout_address)
	private LinearLayout llAddressPicker;	
	
	/**
	 * Built in init() only for a logged-in user; onActivityResult passes it to
	 * PhotoUtils.saveAndUpload.
	 */
	private ResponseCallback uploadCallback;

	/**
	 * Upload endpoint, made in init() from ApiConfig.URL_PHOTO_API plus a fixed query.
	 */
	private String uploadUrl;
	
	private File photoFile;
	
	private String pendingLabel;
	private String pendingValue;

	/**
	 * Set by the matching save button just before saveField runs; saveField adds the request key
	 * only when this holder is non-empty.
	 */
	private String newName;// 记录姓名输入框的值

	private String newNickname;// 记录昵称输入框的值

	/**
	 * Also read by submitUserInfo, which copies it into etDetailAddress after a successful address
	 * update.
	 */
	private String newAddress;// 记录地址编辑框输入的值

	private String newIdCard;// 记录身份证编辑框输入的值

	private DisplayImageOptions imageOptions;

	/** 图片加载与缓存 */
	private ImageLoader imageLoader;

	/**
	 * Density-independent size; init() multiplies it by the screen density and truncates the
	 * result to int.
	 */
	private int iconSize = 90;

	/** 裁剪的目标宽度 */
	private int cropWidth = 200;

	/** 裁剪的目标高度 */
	private int cropHeight = cropWidth;

	private ImageView ivPlaceholder;

	private RelativeLayout rlTop; //选择头像的背景区域

	private LinearLayout llIcon;
	
	private LinearLayout llChoice; //拍照或从相册获取

	private Button btnTakePhoto, btnLoadPicture; // 拍照 & 相册
	
	private Button btnCancel; // 取消

	/**
	 * Bitmap of the most recently uploaded avatar; once it is non-null, every successful
	 * submitUserInfo reply draws it in ciDetailIcon.
	 */
	private Bitmap lastAvatar = null;

	/**
	 * Path returned by Navigator.captureImage; for REQUEST_TAKE_PHOTO, onActivityResult scales the
	 * file at this path.
	 */
	private String photoPath;

	/**
	 * Latest picked or captured bitmap, set in onActivityResult; nothing clears it after an
	 * upload.
	 */
	private Bitmap avatarBitmap; //新头像的图片

	@Override
	protected boolean getHasTitle() {

		return true;
	}

	@Override
	public void initData() {
		// With no logged-in user, only the birth and gender rows are hidden and the default icon
		// is shown; the other fields keep their layout text.
		if (userInfo == null) {
			// 隐藏出生年月日和性别
			layoutBirth.setVisibility(View.GONE);
			layoutSex.setVisibility(View.GONE);
			ciDetailIcon.setImageResource(R.drawable.user_icon);
			return;
		}
		// Reads imageLoader and imageOptions, which init() assigns, so init must have run first.
		bindUserInfo();

	}

	private void bindUserInfo() {

		// update icon
		if (!TextUtils.isEmpty(userInfo.user.imgUrl)) {
			imageLoader.displayImage(userInfo.user.imgUrl, ciDetailIcon,
					imageOptions);
		} else {
			ciDetailIcon.setImageResource(R.drawable.user_icon);
		}

		// 昵称
		if (!TextUtils.isEmpty(userInfo.user.nickName)) {
			etDetailNickname.setText(userInfo.user.nickName);
		}

		// 真实姓名
		if (!TextUtils.isEmpty(userInfo.user.userName)) {
			etDetailName.setText(userInfo.user.userName);
			ivChangeName.setVisibility(View.GONE);
		}
		// 证号
		if (!TextUtils.isEmpty(userInfo.user.idCard)) {
			// ID numbers of 15 characters or fewer leave etDetailCode unchanged; longer ones are
			// shown through IdCardUtil.maskIdCard.
			if (userInfo.user.idCard != null
					&& userInfo.user.idCard.length() > 15) {
				etDetailCode
						.setText(IdCardUtil.maskIdCard(userInfo.user.idCard));
			}
			// 显示出生年月日和性别
			layoutBirth.setVisibility(View.VISIBLE);

			// An empty sex string hides the gender row; any other value, including null, shows it.
			if ("".equals(userInfo.user.sex)) {
				layoutSex.setVisibility(View.GONE);
			} else {
				layoutSex.setVisibility(View.VISIBLE);
			}

			// 出生年月日
			etDetailBirth.setText(userInfo.user.birth);

			// 性别
			try {
				// An empty string maps to code 0, so "" shows SEX_LABELS[0] and "1" shows
				// SEX_LABELS[1]. A non-numeric value, null, or a code outside 0 to 2 throws, and
				// the catch shows entry 0.
				int sex = Integer.parseInt("".equals(userInfo.user.sex) ? "0"
						: userInfo.user.sex);
				etDetailSex.setText(SEX_LABELS[sex]);
			} catch (Exception e) {

				e.printStackTrace();
				etDetailSex.setText(SEX_LABELS[0]);
			}

			// Hides the ID edit icon once a number is stored; in addition, onClick opens the ID
			// editor only while etDetailCode is empty.
			ivChangeCode.setVisibility(View.GONE);
		} else {
			layoutBirth.setVisibility(View.GONE);
			layoutSex.setVisibility(View.GONE);
		}
		// 手机号码
		if (!TextUtils.isEmpty(userInfo.user.mobile)) {
			rlPhone.setVisibility(View.VISIBLE);
			// Numbers of 7 characters or fewer leave etPhone unchanged; longer ones go through
			// IdCardUtil.maskPhone.
			if (userInfo.user.mobile != null && userInfo.user.mobile.length() > 7) {
				etPhone.setText(IdCardUtil
						.maskPhone(userInfo.user.mobile));
			}
		}else{
			rlPhone.setVisibility(View.GONE);
		}
		
		// 地址
		if (!TextUtils.isEmpty(userInfo.user.homeAddr)) {
			etDetailAddress.setText(userInfo.user.homeAddr);
		}
	}

	@Override
	public void init() {
		// The picker controls below carry no @ViewId, so they are looked up here by id.
		viewHeadBar.setTitle(getString(R.string.title_selfinfo));
		btnTakePhoto=(Button)findViewById(R.id.btn_take_photo);
		btnLoadPicture=(Button)findViewById(R.id.btn_load_picture);
		btnCancel=(Button)findViewById(R.id.btn_cancel);
		llChoice=(LinearLayout)findViewById(R.id.ll_choice);
		llIcon=(LinearLayout)findViewById(R.id.ll_icon);
		rlTop=(RelativeLayout)findViewById(R.id.rl_top);
		
		// The clear icons start hidden; ClearIconWatcher shows each one once its editor holds
		// text.
		ivAddressClose.setVisibility(View.GONE);
		ivNameClose.setVisibility(View.GONE);
		ivNicknameClose.setVisibility(View.GONE);
		ivIdcardClose.setVisibility(View.GONE);

		// 修改布局隐藏
		layoutAddress.setVisibility(View.GONE);
		layoutIdCard.setVisibility(View.GONE);
		layoutName.setVisibility(View.GONE);
		layoutNickname.setVisibility(View.GONE);
		// imageLoader and imageOptions must be set here before initData calls bindUserInfo.
		imageLoader = ImageLoader.getInstance();

		imageOptions = LoaderOption.getOptions(R.drawable.user_icon,
				R.drawable.user_icon, R.drawable.user_icon);

		//首次进入时，图片选择器隐藏
		layoutIcon.setVisibility(View.GONE);
		layoutAddress.setVisibility(View.GONE);
		/*
		 * 点击事件监听
		 */
		
		ivChangeAddress.setOnClickListener(this);

		ivChangeCode.setOnClickListener(this);

		ivChangeIcon.setOnClickListener(this);

		ivChangeName.setOnClickListener(this);

		ivChangeNickname.setOnClickListener(this);
		
		ivChangePass.setOnClickListener(this);

		rlChangeAddress.setOnClickListener(this);

		rlChangeCode.setOnClickListener(this);

		rlChangeIcon.setOnClickListener(this);

		rlChangeName.setOnClickListener(this);

		rlChangeNickname.setOnClickListener(this);
		
		rlPhone.setOnClickListener(this);
		
		rlChangePass.setOnClickListener(this);

		btnTakePhoto.setOnClickListener(this);
		
		btnLoadPicture.setOnClickListener(this);
		
		btnCancel.setOnClickListener(this);

		rlTop.setOnClickListener(this);
		
		ivNicknameBack.setOnClickListener(this);

		ivNameBack.setOnClickListener(this);

		ivAddressBack.setOnClickListener(this);

		ivIdCardBack.setOnClickListener(this);

		btnNameSave.setOnClickListener(this);

		btnNicknameSave.setOnClickListener(this);

		btnAddressSave.setOnClickListener(this);

		btnIdCardSave.setOnClickListener(this);

		ivAddressClose.setOnClickListener(this);

		ivNameClose.setOnClickListener(this);

		ivNicknameClose.setOnClickListener(this);

		ivIdcardClose.setOnClickListener(this);

		btnExit.setOnClickListener(this);

		etMyAddress.addTextChangedListener(new ClearIconWatcher(ivAddressClose));

		etIdCard.addTextChangedListener(new ClearIconWatcher(ivIdcardClose));

		etTrueName.addTextChangedListener(new ClearIconWatcher(ivNameClose));

		etMyNickname
				.addTextChangedListener(new ClearIconWatcher(ivNicknameClose));

		// The compound assignment truncates the float product: with density 1.5, 90 becomes 135;
		// with density 3.0 it becomes 270.
		iconSize *= getResources().getDisplayMetrics().density;

		uploadUrl = ApiConfig.URL_PHOTO_API + "method=uploadPic&type=userphoto";

		// 未登录时提示重新登录
		if (userInfo == null) {
			// uploadCallback stays null in this branch, because it is only built for a logged-in
			// user.
			Navigator.reLogin(thisContext, "relogin");
			ToastUtil.show("");
		} else {

			// 图片上传监听器
			uploadCallback = new ResponseCallback(this) {

				@Override
				public void OnSucess(String response, String code, String msg) {
					// An empty upload reply restores the default icon and returns without touching
					// the profile.
					if(TextUtils.isEmpty(response)){
						Toast.makeText(DetailInfoActivity.this, "", Toast.LENGTH_SHORT).show();
						ciDetailIcon.setImageResource(R.drawable.user_icon);
						return;
					}
					
					try {
						JSONObject jo = new JSONObject(response);
						if (jo != null) {

							// Only a reply whose type field equals "success" leads to a profile
							// update; other replies end without a message.
							if ("success".equals(jo.opt("type"))) {
								// 更新个人头像
								String url = jo.optString("name");
								// 上传用户信息
								RequestParams params = new RequestParams();
								params.put("userId", ""
										+ DetailInfoActivity.this.userInfo.user.userId);
								params.put("userName", ""
										+ DetailInfoActivity.this.userInfo.user.userName);
								params.put("imgUrl", url);
								// The request sends the JSON name field as imgUrl, but the value
								// that userInfo.user.imgUrl receives on success is
								// PhotoUtils.getUploadedPath(response).
								submitUserInfo(
										params,
										UPDATE_TYPE_AVATAR,
										PhotoUtils
												.getUploadedPath(response));

								// Assigned after the update request has been issued; the success
								// handler in submitUserInfo reads lastAvatar to redraw the icon.
								lastAvatar = avatarBitmap;
							}
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

				@Override
				public void OnFail(String response, String status_code) {
					ToastUtil.show( "");

				}
			};

		}

	}

	@Override
	protected int getContainerLayoutId() {

		return R.layout.activity_detail_info;
	}

	@Override
	public void onClick(View v) {
		// An edit icon and its row layout share a case, so tapping either one triggers the same
		// action.
		switch (v.getId()) {
		// 头像修改
		case R.id.rl_change_icon:
		case R.id.iv_change_icon:
			showIconPicker();

			break;

		// 昵称修改
		case R.id.rl_change_nickname:
		case R.id.iv_change_nickname:

			layoutNickname.setVisibility(View.VISIBLE);
			break;

		// 证号修改
		case R.id.rl_change_code:
		case R.id.iv_change_code:
			// The ID editor opens only while no ID number is displayed.
			String idCard = etDetailCode.getText().toString().trim();
			if (TextUtils.isEmpty(idCard)) {
				layoutIdCard.setVisibility(View.VISIBLE);
			}

			break;
		// 地址修改
		case R.id.rl_change_address:
		case R.id.iv_change_address:
			layoutAddress.setVisibility(View.VISIBLE);
			etMyAddress.setFocusable(true);
			break;
		//修改密码
		case R.id.rl_change_pass:
		case R.id.iv_change_pass:
			Navigator.openResetPass(thisContext);
			break;
		// 注销按钮
		case R.id.btn_exit:
			UserRequests.logout(thisContext, userInfo);
			break;
		
		case R.id.rl_top:
		case R.id.btn_cancel:
			layoutIcon.setVisibility(View.GONE);
			break;
			
		// 头像加载相册
		case R.id.btn_load_picture:
			Navigator.pickImage(thisContext, REQUEST_PICK_PICTURE);
			break;
		
		// 头像拍照
		case R.id.btn_take_photo:
			// The returned path is kept for onActivityResult, which reads the captured file from
			// it.
			photoPath = Navigator.captureImage(thisContext,REQUEST_TAKE_PHOTO);
			break;

		// 修改地址界面返回
		case R.id.iv_address_back:
			hideKeyboard();
			layoutAddress.setVisibility(View.GONE);
			break;

		// 地址编辑框保存的逻辑
		case R.id.btn_address_save:
			String address = etMyAddress.getText().toString().trim();
			if (!TextUtils.isEmpty(address)) {
				// Non-empty input must pass IdCardUtil.isAlwaysValid before it is saved; empty
				// input shows a toast and closes the panel without sending anything.
				if (IdCardUtil.isAlwaysValid(address)) {
					// 记录输入框中输入的值
					newAddress = etMyAddress.getText().toString().trim();
					// saveField reads newAddress, so newAddress must be assigned before this call.
					saveField(UPDATE_TYPE_ADDRESS, newAddress);
					layoutAddress.setVisibility(View.GONE);
				} else {
					ToastUtil.show("");
				}
			} else {
				ToastUtil.show("");
				layoutAddress.setVisibility(View.GONE);
			}
			break;

		// 地址编辑框的删除按钮
		case R.id.iv_address_close:
			// 清空文本框
			etMyAddress.setText("");
			break;

		// 身份证编辑框的返回按钮
		case R.id.iv_idcard_back:
			layoutIdCard.setVisibility(View.GONE);
			break;

		// 身份证编辑框的保存按钮
		case R.id.btn_idcard_save:
			String idCardString = etIdCard.getText().toString().trim();
			if (!TextUtils.isEmpty(idCardString)) {
				if (IdCardUtil.isValidIdCard(idCardString)) {
					// 记录输入框中输入的值
					newIdCard = etIdCard.getText().toString().trim();
					// The request is sent first, and the display fields below are updated without
					// waiting for the server reply.
					saveField(UPDATE_TYPE_ID_CARD, newIdCard);

					// 身份证编辑框与界面对应字段的存储
					if (newIdCard.length() > 15) {
						// 证号
						etDetailCode.setText(IdCardUtil.maskIdCard(newIdCard));

						// 显示出生年月日和性别
						layoutBirth.setVisibility(View.VISIBLE);
						// Unlike bindUserInfo, this shows the gender row whatever the gender value
						// is.
						layoutSex.setVisibility(View.VISIBLE);

						// 出生年月日
						String birthString = IdCardUtil.getBirthDateFromIdCard(newIdCard);
						etDetailBirth.setText(birthString);

						// 性别
						String sexString = IdCardUtil.getGenderFromIdCard(newIdCard);
						// An empty gender string maps to index 0; otherwise the string from
						// getGenderFromIdCard is parsed and used as the SEX_LABELS index.
						int sexIndex = Integer.parseInt(TextUtils
								.isEmpty(sexString) ? "0" : sexString);
						etDetailSex.setText(SEX_LABELS[sexIndex]);
					}

					layoutIdCard.setVisibility(View.GONE);
				} else {
					ToastUtil.show("");
				}
			} else {
				ToastUtil.show("");
				// Empty input closes the ID panel without sending anything.
				layoutIdCard.setVisibility(View.GONE);
			}
			
			break;

		// 身份证编辑框的删除按钮
		case R.id.iv_idcard_close:
			// 清空文本框
			etIdCard.setText("");
			break;

		// 姓名编辑框的返回按钮
		case R.id.iv_name_back:
			// 隐藏软键盘
			hideKeyboard();
			layoutName.setVisibility(View.GONE);
			break;

		// 姓名编辑框的保存按钮
		case R.id.btn_name_save:
			String name = etTrueName.getText().toString().trim();
			if (!TextUtils.isEmpty(name)) {
				// 对名字进行效验
				if (IdCardUtil.checkChineseName(this, name)) {
					// 记录名字编辑框的值
					newName = etTrueName.getText().toString().trim();
					// The summary shows the new name at once; userInfo.user.userName changes only
					// when the server replies SUCCESS.
					etDetailName.setText(newName);
					
					// userName 用户姓名 nickName 用户昵称 address 地址 idCard: 证号
					saveField(UPDATE_TYPE_NAME,newName);
					layoutName.setVisibility(View.GONE);
				} else {
					ToastUtil.show( "");
				}
			} else {
				ToastUtil.show( "");
				layoutName.setVisibility(View.GONE);
			}
			
			break;

		// 姓名编辑框的删除按钮
		case R.id.iv_name_close:
			// 清空文本框
			etTrueName.setText("");
			break;

		// 昵称编辑框的返回按钮
		case R.id.iv_nickname_back:
			hideKeyboard();
			layoutNickname.setVisibility(View.GONE);
			break;

		// 昵称编辑框的保存按钮
		case R.id.btn_nickname_save:
			String nickname = etMyNickname.getText().toString().trim();
			if (!TextUtils.isEmpty(nickname)) {
				// 对昵称进行效验
				if (IdCardUtil.isValidNickname(nickname)) {
					// 记录昵称编辑框的值
					newNickname = etMyNickname.getText().toString().trim();
					// As with the name, the summary changes now, while userInfo.user.nickName
					// waits for a SUCCESS reply.
					etDetailNickname.setText(newNickname);
					saveField(UPDATE_TYPE_NICKNAME,newNickname);

					layoutNickname.setVisibility(View.GONE);
				} else {
					ToastUtil.show( "");
				}
			} else {
				ToastUtil.show("");
				layoutNickname.setVisibility(View.GONE);
			}
			
			break;

		// 昵称编辑框的删除按钮
		case R.id.iv_nickname_close:
			// 清空文本框
			etMyNickname.setText("");
			break;
		}
	}

	/**
	 * 隐藏软键盘
	 */
	private void hideKeyboard() {
		// peekDecorView returns null when the window has no decor yet; in that case nothing is
		// hidden.
		View view = getWindow().peekDecorView();
		if (view != null) {
			InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * 显示软键盘
	 */
	private void showKeyboard() {
		InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// toggleSoftInput flips the keyboard state, so calling it while the keyboard is open hides
		// it.
		inputmanger.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * 根据编辑框内容显示或隐藏清除按钮
	 */
	class ClearIconWatcher implements TextWatcher {

		/**
		 * The clear icon this watcher controls; init() gives each editor its own watcher.
		 */
		private ImageView clearButton;

		public ClearIconWatcher(ImageView ivClearButton) {
			this.clearButton = ivClearButton;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Visibility follows the text length on every edit, including setText("") from the
			// clear buttons, which hides the icon again.
			if (s.length() != 0) {
				clearButton.setVisibility(View.VISIBLE);
			} else {
				clearButton.setVisibility(View.GONE);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {

		}

	}

	/**
	 * 生成照片名
	 */
	private String createPhotoFileName() {

		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat("");
		// Appends .jpg to the current time as formatted by dateFormat.
		return dateFormat.format(date) + ".jpg";
	}

	@Override
	protected void onActivityResult(int reqCode, int resCode,
			Intent data) {
		super.onActivityResult(reqCode, resCode, data);
		
		// The camera branch runs for any result code; the upload below still requires RESULT_OK.
		if (reqCode == REQUEST_TAKE_PHOTO) {
			// 拍照结果缩放后赋给avatarBitmap
			avatarBitmap = BitmapUtil.getScaledBitmap(photoPath, cropWidth,
					cropHeight);
			layoutIcon.setVisibility(View.GONE);
		} else if (reqCode == REQUEST_PICK_PICTURE) {
			// 相册照片的bitmap赋给avatarBitmap
			if (data != null && resCode == RESULT_OK) {
				avatarBitmap = PhotoUtils.getBitmapFromIntent(data);
				layoutIcon.setVisibility(View.GONE);
			}
		}

		// Both sources upload through uploadCallback; if neither branch assigns avatarBitmap, it
		// keeps its earlier value.
		if (avatarBitmap != null && resCode == RESULT_OK) {
			PhotoUtils.saveAndUpload(uploadCallback, avatarBitmap, uploadUrl);
		}
	}

	/**
	 * 提交修改的个人信息，并回显更新结果
	 * 
	 * @param params
	 * @param type
	 * @param value
	 */
	private void submitUserInfo(final RequestParams params,
			final int type, final String value) {

		UserRequests.updateUserInfo(new ResponseCallback(thisContext) {

			@Override
			public void OnSucess(String response, String status_code, String msg) {
				// Any status other than "SUCCESS" shows the server message and empties
				// etDetailAddress, whichever field was submitted.
				if (!"SUCCESS".equals(status_code)) {
					ToastUtil.show( msg);
					etDetailAddress.setText("");
				} else {
					// 用户信息的更新
					if (type == UPDATE_TYPE_NAME) {
						// type picks the single userInfo.user member to overwrite; a type with no
						// branch changes no member, but userInfo is still stored.
						userInfo.user.userName = value;
					} else if (type == UPDATE_TYPE_NICKNAME) {
						userInfo.user.nickName = value;
					} else if (type == UPDATE_TYPE_ID_CARD) {
						userInfo.user.idCard = value;
					} else if (type == UPDATE_TYPE_AVATAR) {
						userInfo.user.imgUrl = value;
					} else if (type == UPDATE_TYPE_ADDRESS) {
						userInfo.user.homeAddr = value;
					}

					// Stores the updated userInfo through UserInfoManager after every successful
					// reply.
					UserInfoManager.setUserInfo(userInfo);
					// 地址编辑框文字的修改显示
					if (type == UPDATE_TYPE_ADDRESS) {
						// The address summary is refreshed here from newAddress, whereas the name
						// and nickname summaries are set before the request.
						etDetailAddress.setText(newAddress);
					}
					
					// Runs for every successful type, so once an avatar has been uploaded, any
					// later save redraws it.
					if (lastAvatar != null) {
						ciDetailIcon.setImageBitmap(lastAvatar);
					}
					
					ToastUtil.show("");
				}

			}

			@Override
			public void OnFail(String response, String msg) {
				ToastUtil.show( "");

			}
		}, params);
	}

	/**
	 * 修改头像
	 */
	private void showIconPicker() {
		layoutIcon.setVisibility(View.VISIBLE);
	}

	/**
	 * 提交用户编辑过的新的值
	 * 
	 * @param field
	 *            修改的信息类型
	 * @param value
	 *            新的值
	 */

	public void saveField(final int field, final String value) {
		RequestParams params = new RequestParams();
		// Every request carries userId; the field key below is added only when the matching newX
		// holder is non-empty.
		params.put("userId", "" + userInfo.user.userId);

		// 根据所修改的信息来对新值进行提交
		if (field == UPDATE_TYPE_NAME
				&& !TextUtils.isEmpty(newName)) {
			params.put("userName", value);
		} else if (field == UPDATE_TYPE_NICKNAME
				&& !TextUtils.isEmpty(newNickname)) {
			params.put("nickName", value);
		} else if (field == UPDATE_TYPE_ADDRESS
				&& !TextUtils.isEmpty(newAddress)) {
			params.put("address", value);
		} else if (field == UPDATE_TYPE_ID_CARD
				&& !TextUtils.isEmpty(newIdCard)) {
			params.put("idCard", value);
		} 

		// Example: field UPDATE_TYPE_NICKNAME with newNickname "Tom" sends userId and
		// nickName=Tom. If the matching holder is empty, only userId is sent, yet a SUCCESS reply
		// still writes value into userInfo.
		submitUserInfo(params, field, value);
	}



}
