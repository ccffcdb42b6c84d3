/*
 * Lets the user pick a doctor from a server-loaded list, describe symptoms, attach uploaded images
 * and submit an appointment request. init wires the clicks and builds the shared upload callback,
 * then initData loads doctors through parseDoctorList into refreshDoctorList, which either fills
 * the list or swaps in NoDoctorFragment. Selection state lives in selectedIndex, staffId,
 * serviceDetId and each bean's isChecked flag, and the selection listener and the auto-select step
 * keep them in step. An image comes from the camera or the gallery, is scaled into pendingBitmap
 * in onActivityResult and uploaded. Its server path then goes into imageUrls and its thumbnail
 * into llSymImgs, in the same order.
 */
package com.lorletor.user.appoint;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fasterxml.jackson.core.type.TypeReference;
import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.http.ResponseCallback;
import com.lorletor.core.common.util.BitmapUtil;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.user.R;
import com.lorletor.user.appoint.adapter.DoctorAppointAdapter;
import com.lorletor.user.appoint.bean.DoctorForAppointBean;
import com.lorletor.user.base.BaseActivity;
import com.lorletor.user.common.api.ActionStats;
import com.lorletor.user.common.api.HealthApi;
import com.lorletor.user.common.api.PhotoUtils;
import com.lorletor.user.common.util.ApiConfig;
import com.lorletor.user.common.util.JsonUtil;
import com.lorletor.user.common.util.Navigator;
import com.lorletor.user.helper.SelectionListener;
import com.lorletor.user.jujk.famousteam.model.Doctor;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class ApplyAppointActivity extends BaseActivity {
    public static final String TAG = "ApplyAppointActivity";
	@ViewId(R.id.iv_add_desc)
	private ImageView ivAddDesc;
	@ViewId(R.id.et_sym_desc)
	private EditText etSymDesc;
	@ViewId(R.id.ll_sym_imgs)
	private LinearLayout llSymImgs;
	@ViewId(R.id.ll_sym_rule)
	private LinearLayout llSymRule;
	@ViewId(R.id.btn_apply)
	private Button btnApply;
	@ViewId(R.id.btn_take_photo)
	private Button mButtonTakePhoto;
	@ViewId(R.id.btn_load_picture)
	private Button mButtonLoadPicture;
	@ViewId(R.id.btn_cancel)
	private Button mButtonCancel;
	@ViewId(R.id.layout_addimgs)
	private LinearLayout layoutIcon;
	@ViewId(R.id.ll_bottom)
	private LinearLayout llBottom;

	private Intent intent;
	private Doctor doctor;

	/**
	 * onActivityResult skips its camera and gallery handling only when a result arrives with this
	 * code, RESULT_OK and non-null data; the pickers here use 1002 and 1003.
	 */
	private static final int REQUEST_CODE_DEFAULT = 1000;

	protected String remark = "";
	protected String hint = "";

	private String localImagePath = "";
	/**
	 * Holds the bitmap from the latest pick, scaled by BitmapUtil with 300 and 300 as arguments;
	 * uploadCallback reads this field to draw the thumbnail.
	 */
	private Bitmap pendingBitmap;
	/**
	 * Server paths of uploaded images, kept in the same order as the child views of llSymImgs so
	 * the delete handler can remove by position; sent as a JSON array on submit.
	 */
	private ArrayList<String> imageUrls = new ArrayList<>();
	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	/**
	 * Set when the camera is launched and read back when result 1002 arrives, so it must still
	 * hold the path at that point.
	 */
	private String cameraImagePath; // 拍照图片地址
	/**
	 * -1 means no doctor is selected; otherwise it indexes doctors, and submitAppointment and its
	 * success handler read doctors.get(selectedIndex).
	 */
	private int selectedIndex = -1; // 当前选中的医生

	private String serviceDetId; // 选择服务包ID
	/**
	 * Filled first from the "staffId" intent extra, then overwritten by auto-selection or by list
	 * taps.
	 */
	private String staffId; // 当前选中的医生ID
	private String staffName; // 当前选中的医生name
    /**
     * Built once in init and shared by both image sources through the wrapper in onActivityResult.
     */
    private ResponseCallback uploadCallback;
    private String uploadUrl;
	@ViewId(R.id.rv_doctors)
	private RecyclerView rv_doctors;
	/**
	 * Stays null until the doctor list request succeeds and parses.
	 */
	private List<DoctorForAppointBean> doctors;
	private DoctorAppointAdapter doctorAdapter;
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_add_desc: // 添加症状描述图片
                showImageArea();
                break;
            case R.id.btn_apply: // 提交
                submitAppointment(); // 提交预约申请
                // Recorded on every tap, whether or not validation in submitAppointment lets the
                // request go out.
                ActionStats.collectEvent("1", "约诊_立即预约");
                break;
            case R.id.btn_load_picture:
                Navigator.pickImage(thisContext, 1003);
                ActionStats.collectEvent("1", "约诊_选择图片");
                break;
            case R.id.btn_take_photo:
                // 拍照取图获取保存图片的地址
                cameraImagePath = Navigator.captureImage(thisContext, 1002);
                ActionStats.collectEvent("1", "约诊_拍照上传");
                break;
            case R.id.btn_cancel:
                layoutIcon.setVisibility(View.GONE);
                break;
        }
    }
	/**
	 * 提交预约申请
	 */
	private void submitAppointment() {
		// With no userInfo nothing is sent and no message is shown.
		if(userInfo != null) {
			// 预约申请监听
			ResponseCallback back = new ResponseCallback(thisContext) {
				@Override
				public void OnSucess(String obj, String result, String msg) {
					if(result.equals("SUCCESS")) {
                        ToastUtil.show("申请成功");
                        resetForm();
                        // Reads the name from the selected bean at response time, not from the
                        // staffName field.
                        Navigator.openAppointSuccess(thisContext, doctors.get(selectedIndex).staffName);
                    } else {
                        if (msg == null || msg.equals("")){
                            ToastUtil.show("申请失败，请稍后重试");
                        } else {
                            ToastUtil.show(msg);
                        }
                    }
				}

				@Override
				public void OnFail(String obj, String msg) {
                    ToastUtil.show("申请失败，请稍后重试");
                }
			};

			String symDesc = etSymDesc.getText().toString().trim();
			JSONArray imgs = new JSONArray(imageUrls);

			// Both checks are needed because staffId can come from the intent extra while no list
			// row is selected, for example when several doctors are listed and none is
			// auto-selected.
			if(TextUtils.isEmpty(staffId) || selectedIndex == -1) {
                ToastUtil.show("请先选择约诊医生");
                return;
            }
			// Allows up to 500 characters after trimming: 500 passes, while 501 shows the limit
			// message.
			if(symDesc.length() < 501) {
                //判断次数是否用完
                if (doctors.get(selectedIndex).remainNum>0) {
                    HealthApi.addUserAppointment(back, staffId, userInfo.user.userId + "", symDesc, imgs, serviceDetId);
                }else {
                    ToastUtil.show("对不起，您的约诊次数已用完。");
                    return;
                }
			}else {
                ToastUtil.show("详细描述不能超过500个字符");
            }
		}
	}

	// 清除当前表单
	private void resetForm() {
		// Clears text, paths and thumbnails together so imageUrls and llSymImgs stay aligned, then
		// shows the rule hint and the add icon again; the doctor selection is kept.
		etSymDesc.setText("");
		imageUrls.clear();
		llSymImgs.removeAllViews();
		llSymRule.setVisibility(View.VISIBLE);
		ivAddDesc.setVisibility(View.VISIBLE);
	}

	/**
	 * 显示图片区域
	 */
	private void showImageArea() {
		layoutIcon.setVisibility(View.VISIBLE);
	}

	@Override
	protected int getContainerLayoutId() {
		return R.layout.activity_apply_appoint;
	}

	@Override
	protected void init() {
        viewHeadBar.setTitle("约诊");
		ivAddDesc.setOnClickListener(this);
		btnApply.setOnClickListener(this);
        btnApply.setOnClickListener(this);
        mButtonCancel.setOnClickListener(this);
        mButtonLoadPicture.setOnClickListener(this);
        mButtonTakePhoto.setOnClickListener(this);
		// 初始化列表
		LinearLayoutManager layoutManager = new LinearLayoutManager(thisContext);
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		rv_doctors.setLayoutManager(layoutManager);
		// 接收选择医生
		staffId = getIntent().getStringExtra("staffId");
    	staffName = getIntent().getStringExtra("staffName");

        uploadUrl = ApiConfig.UPLOAD_URL + "method=uploadPic&type=userphoto";
        uploadCallback = new ResponseCallback(thisContext) {
            @Override
            public void OnSucess(String obj, String result, String msg) {
                // An empty extracted path counts as failure, so the server message is shown and
                // nothing is added.
                String path = PhotoUtils.getUploadedPath(obj);
                if (!TextUtils.isEmpty(path)) {
                    // The path is added before the thumbnail because addSymptomImage checks
                    // imageUrls.size() against five; both are appended at the end, so their
                    // positions match.
                    imageUrls.add(path);
                    addSymptomImage(pendingBitmap);
                } else {
                    ToastUtil.show(msg);
                }
            }

            @Override
            public void OnFail(String obj, String msg) {
                ToastUtil.show("上传失败");
            }
        };
	}

	@Override
	protected boolean getHasTitle() {
		return true;
	}

	@Override
	protected void initData() {
		loadDoctors();
	}

	/**
	 * 加载医生列表
	 */
	private void loadDoctors() {
		HealthApi.getUserAppointStaffList(new ResponseCallback(thisContext) {
			@Override
			public void OnSucess(String obj, String result, String msg) {
                // On any other result, or on failure, doctors stays null and the screen is left as
                // it is.
                if ("SUCCESS".equals(result)) {
					//如果工作人员列表获取成功
					parseDoctorList(obj);
				}
			}

			@Override
			public void OnFail(String obj, String msg) {
				// 获取失败
			}
		}, userId);
	}

	// 解析医生列表json
	private void parseDoctorList(String json) {
		doctors = JsonUtil.fromJson(json,new TypeReference<List<DoctorForAppointBean>>(){});
		// A null parse result reaches refreshDoctorList and leads to NoDoctorFragment.
		refreshDoctorList();
	}

	// 刷新界面
	private void refreshDoctorList() {
        if (doctors!=null && doctors.size() > 0) {
            //设置默认选中的医生
            //如果只有一个医生，默认选中那个主管医生。如果有多个医生，默认不选中。
            if (doctors.size()<=1){
                selectedIndex = 0;
                doctors.get(selectedIndex).isChecked = true;
                staffId = doctors.get(selectedIndex).staffId;
                serviceDetId = doctors.get(selectedIndex).serviceDetId;
                llBottom.setVisibility(View.VISIBLE);
            }

            // The adapter and listener are created only once; later loads just pass the list
            // again, and the listener reads the doctors field, so it always sees the current list.
            if (doctorAdapter==null){
                doctorAdapter = new DoctorAppointAdapter(thisContext,doctors);
                rv_doctors.setAdapter(doctorAdapter);
                //设置点击监听
                doctorAdapter.setSelectionListener(new SelectionListener() {
                    @Override
                    public void onSelect(int position) {
                        //如果点击的是选中的项，则取消选中，否则设置为选中状态。
                        if (doctors.get(position).isChecked) {
                            doctors.get(position).isChecked = false;
                            staffId = "";
                            serviceDetId = "";
                            selectedIndex = -1;
                            llBottom.setVisibility(View.INVISIBLE);
                        } else {
                            if (selectedIndex != -1)
                                doctors.get(selectedIndex).isChecked = false;
                            doctors.get(position).isChecked = true;
                            staffId = doctors.get(position).staffId;
                            serviceDetId = doctors.get(position).serviceDetId;
                            selectedIndex = position;
                            llBottom.setVisibility(View.VISIBLE);
                        }
                        doctorAdapter.setData(doctors);
                    }
                });
            }else {
                doctorAdapter.setData(doctors);
            }

        }else {
            // A null or empty list replaces the content container with NoDoctorFragment.
            replaceShow(new NoDoctorFragment(),R.id.content);
        }
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_CODE_DEFAULT || resultCode != RESULT_OK || data == null) {
			//拍照
			if (requestCode == 1002 && resultCode ==RESULT_OK) {
				// The camera branch does not read data because the image was written to
				// cameraImagePath.
				pendingBitmap = BitmapUtil.getScaledBitmap(cameraImagePath,300,300);
                localImagePath = cameraImagePath;
				layoutIcon.setVisibility(View.GONE);
			}
			//选取本地图片
			else if (requestCode == 1003 && resultCode == RESULT_OK && data != null) {
				String imagePath = "";
				Uri selectedImage = data.getData();
				if (selectedImage == null) {
					return;
				}
				String selectedpath = selectedImage.toString();
				// For a content URI the file path is looked up in the MediaStore DATA column; the
				// retry without a projection still needs that column, and if it is absent
				// imagePath stays empty.
				if (selectedpath.indexOf("content://") != -1) {
					String[] filePathColumn = {MediaStore.Images.Media.DATA};
					Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
					if (cursor == null) {
						cursor = getContentResolver().query(selectedImage, null, null, null, null);
						if (cursor == null) {
							return;
						}
					}
					if (cursor.moveToFirst() && cursor.getColumnIndex(filePathColumn[0]) != -1) {
						imagePath = cursor.getString(cursor.getColumnIndex(filePathColumn[0]));
					}
					cursor.close();

				} else {
					int index = selectedpath.indexOf("file://");
					if (index != -1 && selectedpath.length() >= index + 7) {
						imagePath = selectedpath.substring(index + 7);
					}
				}
				// Stops before any upload when no file path could be found.
				if (TextUtils.isEmpty(imagePath)) {
                    ToastUtil.show("图片加载失败");
					return;
				}
				pendingBitmap = BitmapUtil.getScaledBitmap(imagePath,300,300);
                localImagePath = imagePath;
				layoutIcon.setVisibility(View.GONE);
			}
		}

        if (pendingBitmap != null && (requestCode == 1002 || requestCode == 1003) && resultCode == RESULT_OK) {
            // Captured locally so the thumbnail matches the uploaded image even if another pick
            // replaces pendingBitmap first; the wrapper puts it back before delegating, since
            // uploadCallback reads the field.
            final Bitmap uploadBitmap = pendingBitmap;
            PhotoUtils.saveAndUpload(new ResponseCallback(thisContext) {
                @Override
                public void OnSucess(String obj, String result, String msg) {
                    pendingBitmap = uploadBitmap;
                    uploadCallback.OnSucess(obj, result, msg);
                }

                @Override
                public void OnFail(String obj, String msg) {
                    uploadCallback.OnFail(obj, msg);
                }
            }, uploadBitmap, uploadUrl);
        }
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	// 将上传成功的图片显示在界面
	protected void addSymptomImage(Bitmap pendingBitmap) {
		View view = View.inflate(thisContext, R.layout.item_img, null);
		llSymImgs.addView(view);
		final View _view = view;

		ImageView ivImgDel = (ImageView) view.findViewById(R.id.iv_img_del);
		ImageView ivImg = (ImageView) view.findViewById(R.id.iv_XT_img);

        ivImg.setImageBitmap(pendingBitmap);
		ivImgDel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 移除指定图片，按当前位置删除对应的地址
				imageUrls.remove(llSymImgs.indexOfChild(_view));
				llSymImgs.removeView(_view);
				if (llSymImgs.getChildCount() < 5) {
					ivAddDesc.setVisibility(View.VISIBLE);
				}

			}
		});

		// The add icon hides at exactly five images and returns when a deletion drops the count
		// below five.
		if (imageUrls.size() == 5) {
			ivAddDesc.setVisibility(View.GONE);
		}
		if (llSymRule.getVisibility() == View.VISIBLE) {
			// The rule hint is hidden once any image is attached, and resetForm shows it again.
			if (imageUrls.size() > 0) {
				llSymRule.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Prefixes values below 10 with "0": 7 gives "07", while 12 gives "12".
	 */
	private String padTwoDigits(int val) {
		if (val < 10) {
			return "0" + val;
		} else {
			return val + "";
		}
	}
}
