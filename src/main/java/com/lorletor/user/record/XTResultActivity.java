/*
 * Shows one test record fetched by the `testId` extra, lets the user attach a diet note with up to
 * five photos, a sport situation and a free-text remark, and sends each edit to the server. Every
 * successful save or edit re-fetches the record through `loadCallback`, and `loadRecord` then
 * rebuilds the whole screen from the response. The measured value picks both a marker icon and the
 * marker's horizontal slot on a banded bar, with the band limits chosen by the record's `kpiCode`.
 * Photos are taken or picked, then uploaded, and only the server path of an uploaded photo joins
 * `imageUrls`, which is later saved along with the diet text. `imageUrls` and the children of
 * `llXTImgs` are kept in the same order, because each photo's delete button finds its list entry
 * by its index among those views.
 */
package com.lorletor.user.record;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.http.ResponseCallback;
import com.lorletor.core.common.util.BitmapUtil;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.user.R;
import com.lorletor.user.base.BaseActivity;
import com.lorletor.user.common.api.PhotoUtils;
import com.lorletor.user.common.api.TestDataRequests;
import com.lorletor.user.common.util.ApiConfig;
import com.lorletor.user.common.util.JsonUtil;
import com.lorletor.user.common.util.Navigator;
import com.lorletor.user.helper.SimpleResponseCallback;
import com.lorletor.user.record.bean.XTResultBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XTResultActivity extends BaseActivity{
    public static final String TAG = "XTResultActivity";

    @ViewId(R.id.iv_xt_progressbar)
    private ImageView iv_xt_progressbar;
    @ViewId(R.id.layout_addXTimgs)
    private LinearLayout layoutIcon;
    @ViewId(R.id.btn_take_photo)
    private Button mButtonTakePhoto;
    @ViewId(R.id.btn_load_picture)
    private Button mButtonLoadPicture;
    @ViewId(R.id.btn_cancel)
    private Button mButtonCancel;
    @ViewId(R.id.ll_xt_imgs)
    private LinearLayout llXTImgs;
    @ViewId(R.id.ll_xt_imgs_bottom)
    private LinearLayout ll_xt_imgs_bottom;
    @ViewId(R.id.btn_result_save)
    private Button btnSave;
    @ViewId(R.id.btn_xt_del)
    private Button btnDel;
    @ViewId(R.id.et_foot_desc)
    private EditText etFootDesc;
    @ViewId(R.id.et_other_desc)
    private EditText et_other_desc;
    @ViewId(R.id.btn_other_save)
    private Button btn_other_save;
    @ViewId(R.id.iv_add_xtdesc)
    private ImageView ivAddDesc;
    @ViewId(R.id.tv_xt_rule)
    private TextView tvRuleText;
    @ViewId(R.id.tv_test_date)
    private TextView tv_test_date;
    @ViewId(R.id.tv_test_time)
    private TextView tv_test_time;
    @ViewId(R.id.tv_xt_num)
    private TextView tv_xt_num;
    @ViewId(R.id.tv_result)
    private TextView tv_result;
    @ViewId(R.id.tv_suggestion)
    private TextView tv_suggestion;
    @ViewId(R.id.rl_add_diet)
    private RelativeLayout rl_add_diet;
    @ViewId(R.id.rl_edit_diet)
    private RelativeLayout rl_edit_diet;
    @ViewId(R.id.rl_add_sport)
    private RelativeLayout rl_add_sport;
    @ViewId(R.id.rl_edit_sport)
    private RelativeLayout rl_edit_sport;
    @ViewId(R.id.rl_add_other)
    private RelativeLayout rl_add_other;
    @ViewId(R.id.rl_edit_other)
    private RelativeLayout rl_edit_other;
    @ViewId(R.id.ll_edit_diet)
    private LinearLayout ll_edit_diet;
    @ViewId(R.id.ll_edit_diet_dialogbox)
    private LinearLayout ll_edit_diet_dialogbox;
    @ViewId(R.id.ll_edit_sport)
    private LinearLayout ll_edit_sport;
    @ViewId(R.id.ll_edit_sport_dialogbox)
    private LinearLayout ll_edit_sport_dialogbox;
    @ViewId(R.id.ll_edit_other)
    private LinearLayout ll_edit_other;
    @ViewId(R.id.ll_edit_other_dialogbox)
    private LinearLayout ll_edit_other_dialogbox;
    @ViewId(R.id.tv_before_sport)
    private TextView tv_before_sport;
    @ViewId(R.id.tv_after_sport)
    private TextView tv_after_sport;
    @ViewId(R.id.rl_wenzhen)
    private RelativeLayout rl_wenzhen;
    @ViewId(R.id.tv_sport_desc)
    private TextView tv_sport_desc;
    @ViewId(R.id.tv_other_desc)
    private TextView tv_other_desc;
    @ViewId(R.id.tv_diet_desc)
    private TextView tv_diet_desc;
    @ViewId(R.id.ll_diet_details)
    private LinearLayout ll_diet_details;
    @ViewId(R.id.ll_sport_details)
    private LinearLayout ll_sport_details;
    @ViewId(R.id.ll_other_details)
    private LinearLayout ll_other_details;
    @ViewId(R.id.ll_wenzhen)
    private LinearLayout ll_wenzhen;
    @ViewId(R.id.tv_wenzhen)
    private TextView tv_wenzhen;
    @ViewId(R.id.ll_xt_mark)
    private LinearLayout ll_xt_mark;

    private JSONArray removedImages;
    /**
     * File path returned by the camera launch in `onClick`; `onActivityResult` reads it to decode
     * the captured photo, so it must survive until that result arrives.
     */
    private String photoPath;
    /**
     * Most recent photo chosen in `onActivityResult`; `uploadCallback` shows this same bitmap
     * after the upload succeeds, so it stands for whichever photo was picked last.
     */
    private Bitmap photo;
    private String uploadUrl;
    private ResponseCallback uploadCallback;
    protected ResponseCallback loadCallback;
    private ResponseCallback saveDietCallback;
    private ResponseCallback deleteCallback;
    /**
     * Id of the record shown; set to an empty string when the launching intent carries none, in
     * which case nothing is loaded.
     */
    private String testId;
    protected String diet;
    private String sportSituation;
    private String otherSituation;
    private XTResultBean result;
    private DisplayImageOptions imageOptions;
    private ImageLoader imageLoader;
    /**
     * Server paths of the diet photos, in the same order as the children of `llXTImgs`; the delete
     * handlers rely on that order, and `saveDiet` sends the whole list.
     */
    private ArrayList<String> imageUrls = new ArrayList<String>();
    /**
     * When false, the header gets no history link and the survey row stays hidden, giving a
     * read-only view; it defaults to true if the intent omits the flag.
     */
    private boolean editable;

    @Override
    protected boolean getHasTitle() {
        return true;
    }

    @Override
    protected int getContainerLayoutId() {
        return R.layout.activity_xt_result;
    }

    @Override
    protected void init() {
        // Reading the extras first matters: `editable` decides the header button just below, and
        // `testId` decides at the end of `init` whether a load request is sent.
        testId = getIntent().getStringExtra("testId");
        editable = getIntent().getBooleanExtra("isWrite", true);
        viewHeadBar.setTitle("测量结果");
        if (editable)
            viewHeadBar.setRightTextView("历史记录");
        imageLoader = ImageLoader.getInstance();
        // Failed, empty and pending image loads all fall back to the same drawable; images are
        // cached in memory and on disc so reloads don't fetch them again.
        imageOptions = new DisplayImageOptions.Builder().showStubImage(R.drawable.user_icon)
                .showImageForEmptyUri(R.drawable.user_icon).showImageOnFail(R.drawable.user_icon).cacheInMemory()
                .cacheOnDisc().build();//构建完成

        btnSave.setOnClickListener(this);
        btnDel.setOnClickListener(this);
        ivAddDesc.setOnClickListener(this);

        mButtonCancel.setOnClickListener(this);
        mButtonLoadPicture.setOnClickListener(this);
        mButtonTakePhoto.setOnClickListener(this);
        layoutIcon.setOnClickListener(this);

        rl_add_diet.setOnClickListener(this);
        rl_edit_diet.setOnClickListener(this);

        rl_add_sport.setOnClickListener(this);
        rl_edit_sport.setOnClickListener(this);

        rl_add_other.setOnClickListener(this);
        rl_edit_other.setOnClickListener(this);

        // Each upload posts to the same service address, with method and type fixed in the query
        // string.
        uploadUrl = ApiConfig.serviceUrl + "method=uploadPic&type=userphoto";
        uploadCallback = new ResponseCallback(thisContext) {

            @Override
            public void OnSucess(String data, String msgCode, String msg) {
                // The response is reduced to a stored path; an empty path counts as failure even
                // though the request itself succeeded, so the server message is shown instead.
                String path = PhotoUtils.getUploadedPath(data);
                if (!TextUtils.isEmpty(path)) {
                    // Adding the path before adding the view keeps `imageUrls` and `llXTImgs` in
                    // step, which the delete handlers depend on.
                    imageUrls.add(path);
                    addImageView(photo);
                } else {
                    ToastUtil.show(msg);
                }
            }

            @Override
            public void OnFail(String status, String errorMsg) {
                ToastUtil.show("上传失败");
            }
        };
        // A successful diet save re-fetches the whole record rather than patching the screen, so
        // the shown text and photos match what the server stored.
        saveDietCallback = new ResponseCallback(thisContext){

            @Override
            public void OnSucess(String responseString, String code, String message) {
                if ("SUCCESS".equals(code)) {
                    TestDataRequests.getUserTestDataByIdNullable(loadCallback, testId);
                } else {
                    ToastUtil.show(message);
                }
            }

            @Override
            public void OnFail(String status, String message) {
                ToastUtil.show(message);
            }
        };

        // Shared by every refresh path (initial load, diet save, sport, remark); only a SUCCESS
        // code leads on to `loadRecord`.
        loadCallback = new ResponseCallback(thisContext) {
            @Override
            public void OnSucess(String data, String msgCode, String msg) {
                if ("SUCCESS".equals(msgCode)) {
                    loadRecord(data);
                } else {
                    ToastUtil.show(msg);
                }
            }

            @Override
            public void OnFail(String status, String message) {
                ToastUtil.show(message);
            }
        };
        // Runs after a confirmed delete and clears the diet section by hand, without a reload:
        // text, both photo strips, the URL list and the delete button.
        deleteCallback = new ResponseCallback(thisContext) {
            @Override
            public void OnSucess(String data, String msgCode, String msg) {
                if ("SUCCESS".equals(msgCode)) {
                    rl_add_diet.setVisibility(View.VISIBLE);
                    ll_diet_details.setVisibility(View.GONE);
                    etFootDesc.setText("");
                    tv_diet_desc.setText("");
                    llXTImgs.removeAllViews();
                    ll_xt_imgs_bottom.removeAllViews();
                    imageUrls.clear();
                    btnDel.setVisibility(View.GONE);
                    ll_edit_diet.setVisibility(View.GONE);
                } else {
                    ToastUtil.show(msg);
                }
            }

            @Override
            public void OnFail(String status, String message) {
                ToastUtil.show(message);
            }
        };
        // With no id, the field is set to an empty string so later requests don't get null, and no
        // fetch is made.
        if (testId == null) {
            testId = "";
        } else {
            TestDataRequests.getUserTestDataByIdNullable(loadCallback, testId);
        }
    }

    /**
     * Fills the summary views from `result`; it does nothing until `loadRecord` has built a
     * result.
     */
    private void refreshResult() {
        if (result != null) {
            tv_test_date.setText(result.date + "");
            tv_test_time.setText(result.testTimeName + "");
            if (result.kpiCode != null){
                switch (result.kpiCode) {
                    // For this code the scale has five bands split at 2.78, 3.9, 7.8 and 11.1, and
                    // `placeMark` is called with 1 to use tenths of the bar. Each limit is
                    // inclusive (value up to and including it), except 7.8, where values below it
                    // stay in the middle band. For example, 7.8 itself falls into the fourth band.
                    case "XT_AFT":
                        iv_xt_progressbar.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_blood_result));
                        if (result.xt_num <= 2.78) {
                            ll_xt_mark.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_30_1));
                        }else if(result.xt_num <= 3.9){
                            ll_xt_mark.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_33));
                        }else if(result.xt_num < 7.8){
                            ll_xt_mark.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_30));
                        }else if(result.xt_num <= 11.1){
                            ll_xt_mark.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_31));
                        }else if(result.xt_num > 11.1){
                            ll_xt_mark.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_34));
                        }
                        placeMark(result.xt_num, 1);
                        break;
                    // Every other code, including an empty one, uses six bands split at 2.78, 3.9,
                    // 6.1, 6.7 and 11.1, with `placeMark` called with 0 for twelfths. For example,
                    // 6.5 is at least 6.1 but no more than 6.7, so it gets the fourth icon.
                    default:
                        iv_xt_progressbar.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_blood_result2));
                        if (result.xt_num <= 2.78) {
                            ll_xt_mark.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_30_1));
                        }else if(result.xt_num <= 3.9){
                            ll_xt_mark.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_33));
                        }else if(result.xt_num < 6.1){
                            ll_xt_mark.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_30));
                        }else if(result.xt_num <= 6.7){
                            ll_xt_mark.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_31));
                        }else if(result.xt_num <= 11.1){
                            ll_xt_mark.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_32));
                        }else if(result.xt_num > 11.1){
                            ll_xt_mark.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_34));
                        }
                        placeMark(result.xt_num, 0);
                        break;
                }
            }
            // The value text is written whether or not a `kpiCode` was present, so a record
            // without one still shows its number and texts but no mark placement.
            tv_xt_num.setText(result.xt_num + "");
            tv_result.setText(result.userAlertResult + "");
            tv_suggestion.setText(result.userHealthySuggest + "");

            // The survey row appears only when the record has a survey id and the screen is
            // editable; its click listener is set here so it is only live while the row is shown.
            if (!TextUtils.isEmpty(result.surveyId) && editable){
                tv_wenzhen.setText(result.surveyMoudleName);
                rl_wenzhen.setOnClickListener(this);
                ll_wenzhen.setVisibility(View.VISIBLE);
            }else {
                ll_wenzhen.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Rebuilds the screen from one record response: core fields go into a new `result`, then the
     * sport, remark and diet sections and both photo strips are redrawn. An empty response leaves
     * everything as it was, except that the diet editor is closed.
     */
    @SuppressWarnings("deprecation")
    private void loadRecord(String data) {
        ll_edit_diet.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(data)) {
            try {
                result = new XTResultBean();
                JSONObject dataObj = new JSONObject(data);
                // Test-specific values (`kpiCode`, `kpiName`, `testValue`, photo list) sit under
                // `dataDets`, while the situations, survey and result texts come from the
                // top-level object.
                JSONObject dataDets = dataObj.optJSONObject("dataDets");
                JSONArray imgsArray = dataDets.optJSONArray("XT_IMGS");
                diet = dataObj.optString("diet");
                sportSituation = dataObj.optString("sportsSituation");
                otherSituation = dataObj.optString("othersSituation");
                result.surveyId = dataObj.optString("surveyId");
                result.surveyMoudleName = dataObj.optString("surveyMoudleName");
                // `optString` yields an empty string for a missing key, so `kpiCode` is never null
                // here and a record without one falls into the six-band default.
                result.kpiCode = dataDets.optString("kpiCode");
                result.testTimeName = dataDets.optString("kpiName");
                String valueStr = dataDets.optString("testValue");
                // A missing value leaves `xt_num` at the bean's default; a value that won't parse
                // becomes 0 through `parseValue`, which puts it in the lowest band.
                if (!TextUtils.isEmpty(valueStr)) {
                    result.xt_num = parseValue(valueStr);
                }
                result.date = dataObj.optString("testTime");
                result.testId = dataObj.optString("testDataId");
                result.userAlertResult = dataObj.optString("userAlertResult");
                result.userHealthySuggest = dataObj.optString("userHealthySuggest");

                // Called before the sections below, so the value and mark update even if parsing
                // the photo list later fails.
                refreshResult();

                // An empty situation shows the add row; otherwise the details row is shown. Only
                // "1" and "2" map to a label, so any other code keeps whatever label text was
                // already set.
                if (sportSituation == null||sportSituation.equals("")){
                    rl_add_sport.setVisibility(View.VISIBLE);
                    ll_sport_details.setVisibility(View.GONE);
                    tv_sport_desc.setText("");
                }else {
                    rl_add_sport.setVisibility(View.GONE);
                    ll_sport_details.setVisibility(View.VISIBLE);
                    switch (sportSituation) {
                        case "1":
                            tv_sport_desc.setText("运动前");
                            break;
                        case "2":
                            tv_sport_desc.setText("运动后");
                            break;
                    }
                }

                // The remark is copied into both the display view and the editor, so reopening the
                // editor starts from the saved text.
                if (otherSituation == null||otherSituation.equals("")){
                    rl_add_other.setVisibility(View.VISIBLE);
                    ll_other_details.setVisibility(View.GONE);
                    et_other_desc.setText("");
                    tv_other_desc.setText("");
                }else {
                    rl_add_other.setVisibility(View.GONE);
                    ll_other_details.setVisibility(View.VISIBLE);
                    et_other_desc.setText(otherSituation + "");
                    tv_other_desc.setText(otherSituation + "");
                }

                // The diet delete button is shown only when a diet text exists, which keeps
                // deletes tied to a saved entry.
                if (diet == null||diet.equals("")){
                    rl_add_diet.setVisibility(View.VISIBLE);
                    ll_diet_details.setVisibility(View.GONE);
                    btnDel.setVisibility(View.GONE);
                    etFootDesc.setText("");
                    tv_diet_desc.setText("");
                }else {
                    rl_add_diet.setVisibility(View.GONE);
                    ll_diet_details.setVisibility(View.VISIBLE);
                    btnDel.setVisibility(View.VISIBLE);
                    etFootDesc.setText(diet + "");
                    tv_diet_desc.setText(diet + "");
                }
                llXTImgs.removeAllViews();
                ll_xt_imgs_bottom.removeAllViews();
                imageUrls.clear();// 必须要清理掉，不然刷新的话会有重复的图片
                // An empty or missing photo array leaves both strips empty after the clearing
                // above.
                if (imgsArray != null && imgsArray.length() > 0) {
                    ArrayList<String> list = JsonUtil.fromJson(imgsArray.toString(),
                            new TypeReference<ArrayList<String>>() {
                            });

                    if (list != null) {
                        imageUrls.addAll(list);
                    }

                    // Each URL is drawn twice: once in the editable strip with a delete button,
                    // and once as a read-only thumbnail in the bottom strip.
                    if (imageUrls.size() > 0) {
                        ll_xt_imgs_bottom.setVisibility(View.VISIBLE);
                        for (int i = 0; i < imageUrls.size(); i++) {
                            addImageFromUrl(imageUrls.get(i));
                            addThumbnail(imageUrls.get(i));
                        }
                    }else {
                        ll_xt_imgs_bottom.setVisibility(View.VISIBLE);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Adds a display-only copy of a photo to the bottom strip; its delete icon is hidden, so these
     * views never touch `imageUrls`.
     */
    private void addThumbnail(String photoUrl){
        View itemView = View.inflate(thisContext, R.layout.item_img, null);
        ll_xt_imgs_bottom.addView(itemView);
        llXTImgs.getChildCount();
        ImageView ivImg_del = (ImageView) itemView.findViewById(R.id.iv_img_del);
        ivImg_del.setVisibility(View.GONE);
        ImageView ivImg_show = (ImageView) itemView.findViewById(R.id.iv_XT_img);
        imageLoader.displayImage("" + photoUrl, ivImg_show, imageOptions);
    }

    /**
     * Falls back to 0 when the text isn't a number, so a bad value still places the mark instead
     * of stopping the load.
     */
    private double parseValue(String valueStr) {
        try {
            return Double.parseDouble(valueStr);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return 0f;
        }
    }

    /**
     * Moves the mark so its centre sits over the middle of the band holding `value`; `mingxu` 0
     * splits the bar into six bands (odd twelfths), and 1 into five bands (odd tenths). The bar is
     * taken as centred on screen, so its left edge is `(screenWidth - pgw) / 2`.
     */
    private void placeMark(double value, int mingxu) {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenWidth = metrics.widthPixels;
        // Widths come from an unconstrained measure rather than from layout, so this works before
        // the views have been laid out.
        int pgw = measureWidth(iv_xt_progressbar);
        int markWidth = measureWidth(ll_xt_mark);

        int dx = 0;

        switch (mingxu) {
            case 0:
                if (value <= 2.78) {
                    // Worked example: screenWidth 1440, pgw 1200, markWidth 60, value 5.0 (the
                    // third band). That gives 1200*5/12 = 500, plus (1440-1200)/2 = 120, minus 30,
                    // so dx = 590. Multiplying before dividing keeps integer rounding to a single
                    // step.
                    dx = (pgw * 1 / 12) + (screenWidth - pgw) / 2 - markWidth / 2;
                }else if(value <= 3.9){
                    dx = (pgw * 3 / 12) + (screenWidth - pgw) / 2 - markWidth / 2;
                }else if(value < 6.1){
                    dx = (pgw * 5 / 12) + (screenWidth - pgw) / 2 - markWidth / 2;
                }else if(value <= 6.7){
                    dx = (pgw * 7 / 12) + (screenWidth - pgw) / 2 - markWidth / 2;
                }else if(value <= 11.1){
                    dx = (pgw * 9 / 12) + (screenWidth - pgw) / 2 - markWidth / 2;
                }else{
                    dx = (pgw * 11 / 12) + (screenWidth - pgw) / 2 - markWidth / 2;
                }
                break;
            case 1:
                if (value <= 2.78) {
                    // Same pattern with tenths. For value 9.0 and the widths above: 1200*7/10 =
                    // 840, plus 120, minus 30, so dx = 930.
                    dx = (pgw * 1 / 10) + (screenWidth - pgw) / 2 - markWidth / 2;
                }else if(value <= 3.9){
                    dx = (pgw * 3 / 10) + (screenWidth - pgw) / 2 - markWidth / 2;
                }else if(value < 7.8){
                    dx = (pgw * 5 / 10) + (screenWidth - pgw) / 2 - markWidth / 2;
                }else if(value <= 11.1){
                    dx = (pgw * 7 / 10) + (screenWidth - pgw) / 2 - markWidth / 2;
                }else{
                    dx = (pgw * 9 / 10) + (screenWidth - pgw) / 2 - markWidth / 2;
                }
                break;
        }

        // The left margin is the only offset used, so the mark's parent must lay it out from the
        // left edge for dx to land on the band.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams
                (LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(dx, 0, 0, 0);
        ll_xt_mark.setLayoutParams(layoutParams);
    }

    /**
     * Measures with both specs UNSPECIFIED, which yields the view's natural content width whatever
     * its parent allows.
     */
    private int measureWidth(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED));
        return view.getMeasuredWidth();
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void onClickRight() {
        Navigator.openBloodGlucoseRecord(thisContext);
    }

    @Override
    public void onClick(View v) {
        // One handler serves every registered view, telling them apart by id. Views not listed
        // fall to the default case and do nothing, which is what the inner dialog boxes rely on.
        switch (v.getId()) {
            case R.id.iv_add_xtdesc:
                showImageAdder();
                break;

            case R.id.btn_xt_del:
                confirmDelete();
                break;

            case R.id.btn_result_save:
                saveDiet();
                break;

            case R.id.btn_other_save:
                saveOtherDesc();
                break;

            case R.id.btn_take_photo:
                // 1002 and 1003 are the request codes that `onActivityResult` checks, so they must
                // stay in step with it.
                photoPath = Navigator.captureImage(thisContext, 1002);
                break;
            case R.id.btn_load_picture:
                Navigator.pickImage(thisContext, 1003);
                break;

            case R.id.btn_cancel:
                layoutIcon.setVisibility(View.GONE);
                break;

            case R.id.rl_add_diet:
            case R.id.rl_edit_diet:
                showDietEditor();
                break;

            case R.id.rl_add_sport:
            case R.id.rl_edit_sport:
                showSportEditor();
                break;

            case R.id.rl_add_other:
            case R.id.rl_edit_other:
                showOtherEditor();
                break;

            // A tap on the dimmed overlay closes the editor. The inner dialog box has its own
            // listener, so taps inside it are consumed and never reach the overlay.
            case R.id.ll_edit_diet:
                ll_edit_diet.setVisibility(View.GONE);
                break;

            case R.id.ll_edit_sport:
                ll_edit_sport.setVisibility(View.GONE);
                break;

            // The code "1" or "2" set here is the same code `loadRecord` maps back to the before
            // or after label after the reload.
            case R.id.tv_before_sport:
                ll_edit_sport.setVisibility(View.GONE);
                sportSituation = "1";
                submitSportSituation();
                break;

            case R.id.tv_after_sport:
                ll_edit_sport.setVisibility(View.GONE);
                sportSituation = "2";
                submitSportSituation();
                break;

            case R.id.ll_edit_other:
                ll_edit_other.setVisibility(View.GONE);
                break;

            case R.id.rl_wenzhen:
                // `result` is set by the time this row can be clicked, since its listener is only
                // attached in `refreshResult` when a result with a survey id exists.
                String contentUrl = ApiConfig.surveyDetailUrl + "&recordId=" + result.surveyId + "&userId=" + userId;
                Navigator.openWebView(thisContext, contentUrl, "详情");
                break;

            default:
                break;
        }
    }

    /**
     * Saves the remark text. On success it closes the remark editor and reloads the record; an
     * empty trimmed text is rejected locally and nothing is sent.
     */
    private void saveOtherDesc() {
        SimpleResponseCallback cb = new SimpleResponseCallback(thisContext){
            @Override
            protected void handleSuccess(String data, String msgCode, String msg) {
                if ("SUCCESS".equals(msgCode)) {
                    ll_edit_other.setVisibility(View.GONE);
                    TestDataRequests.getUserTestDataByIdNullable(loadCallback, testId);
                } else {
                    ToastUtil.show(msg);
                }
            }
        };
        // The field is updated before validation, so a rejected empty entry still replaces the
        // in-memory remark until the next reload resets it.
        otherSituation = et_other_desc.getText().toString().trim();
        if ("".equals(otherSituation)) {
            ToastUtil.show("备注不能为空！");
        } else {
            // The sport argument is null so that this call updates only the remark;
            // `submitSportSituation` does the reverse.
            TestDataRequests.addSportsOther(cb, testId, null, otherSituation);
        }
    }

    /**
     * Sends only the sport code already stored in `sportSituation` and reloads the record on
     * success, so the caller must set that field first.
     */
    private void submitSportSituation() {
        ResponseCallback cb = new ResponseCallback(thisContext) {

            @Override
            public void OnSucess(String data, String msgCode, String msg) {
                if ("SUCCESS".equals(msgCode)) {
                    TestDataRequests.getUserTestDataByIdNullable(loadCallback, testId);
                } else {
                    ToastUtil.show(msg);
                }
            }

            @Override
            public void OnFail(String status, String message) {
                ToastUtil.show(message);
            }
        };
        TestDataRequests.addSportsOther(cb, testId, sportSituation, null);
    }

    /**
     * Listeners are attached each time an editor opens rather than in `init`, so the save button
     * and overlay only respond after the first open.
     */
    private void showOtherEditor() {
        ll_edit_other.setVisibility(View.VISIBLE);
        ll_edit_other.setOnClickListener(this);
        // Registering the inner box makes it consume its own taps, so clicking inside the dialog
        // doesn't fall through to the overlay's close handler.
        ll_edit_other_dialogbox.setOnClickListener(this);
        btn_other_save.setOnClickListener(this);
    }

    private void showSportEditor() {
        ll_edit_sport.setVisibility(View.VISIBLE);
        ll_edit_sport.setOnClickListener(this);
        ll_edit_sport_dialogbox.setOnClickListener(this);
        tv_after_sport.setOnClickListener(this);
        tv_before_sport.setOnClickListener(this);
    }

    private void showDietEditor() {
        ll_edit_diet.setVisibility(View.VISIBLE);
        ll_edit_diet.setOnClickListener(this);
        ll_edit_diet_dialogbox.setOnClickListener(this);
    }

    private void showImageAdder() {
        layoutIcon.setVisibility(View.VISIBLE);
    }

    /**
     * Deletes only after the user confirms; cancelling just dismisses the dialog, and nothing
     * changes locally until `deleteCallback` reports success.
     */
    private void confirmDelete() {
        AlertDialog.Builder alert = new AlertDialog.Builder(thisContext);
        alert.setMessage("确认删除该条记录？");
        alert.setCancelable(true);
        alert.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        alert.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Sending null for both text and pictures is what clears the diet entry; the same
                // request with values is the save path in `saveDiet`.
                TestDataRequests.updateUserBloodSugarDiet(deleteCallback,testId,null,null);
            }
        });
        alert.show();

    }

    /**
     * Saves the trimmed diet text together with every uploaded photo path. An empty text is
     * refused with a toast even if photos were added, so photos alone are never saved.
     */
    private void saveDiet() {
        diet = etFootDesc.getText().toString().trim();
        if ("".equals(diet)) {
            ToastUtil.show("描述不能为空！");
        } else {
            // The JSON array is built from the current list, so photos deleted in the strip before
            // saving are left out of the request.
            JSONArray picUrls = new JSONArray(imageUrls);
            TestDataRequests.updateUserBloodSugarDiet(saveDietCallback, testId, diet, picUrls);
        }
    }

    /**
     * Adds a freshly uploaded photo to the editable strip from its in-memory bitmap, instead of
     * loading it again from the server. Its URL must already be at the end of `imageUrls`.
     */
    private void addImageView(final Bitmap bitmap) {
        final View itemView = View.inflate(thisContext, R.layout.item_img, null);
        llXTImgs.addView(itemView);
        ImageView ivImg_del = (ImageView) itemView.findViewById(R.id.iv_img_del);
        ImageView ivImg_show = (ImageView) itemView.findViewById(R.id.iv_XT_img);
        ivImg_show.setImageBitmap(bitmap);

        // Deletes use the view's index in `llXTImgs` as the index into `imageUrls`, which is
        // correct only while both are kept in the same order. Any exception is caught, so a
        // mismatch shows up only in the log.
        ivImg_del.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    // position at click time, earlier removals shift it
                    int position = llXTImgs.indexOfChild(itemView);
                    removedImages = new JSONArray();
                    removedImages.put(imageUrls.get(position));
                    imageUrls.remove(position);
                    llXTImgs.removeView(itemView);
                    // Once fewer than five photos remain, the add icon comes back. Together with
                    // the check below, this caps the strip at five photos.
                    if (llXTImgs.getChildCount() < 5) {
                        ivAddDesc.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Exactly five hides the add icon. For example, the fifth upload adds its URL (size 5) and
        // then hides the icon, so no sixth can be picked from it.
        if (imageUrls.size() == 5) {
            ivAddDesc.setVisibility(View.GONE);
        }

        // The rule text is shown only while the strip is empty, and is hidden once the first photo
        // arrives.
        if (tvRuleText.getVisibility() == View.VISIBLE && imageUrls.size() > 0) {
            tvRuleText.setVisibility(View.GONE);
        }
    }

    /**
     * Same as `addImageView`, but the picture is loaded from a stored URL; `loadRecord` calls it
     * in list order, which keeps the index alignment the delete handler needs.
     */
    private void addImageFromUrl(final String photoUrl) {
        final View itemView = View.inflate(thisContext, R.layout.item_img, null);
        llXTImgs.addView(itemView);
        ImageView ivImg_del = (ImageView) itemView.findViewById(R.id.iv_img_del);
        ImageView ivImg_show = (ImageView) itemView.findViewById(R.id.iv_XT_img);
        imageLoader.displayImage("" + photoUrl, ivImg_show, imageOptions);

        ivImg_del.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    // position at click time, earlier removals shift it
                    int position = llXTImgs.indexOfChild(itemView);
                    removedImages = new JSONArray();
                    removedImages.put(imageUrls.get(position));
                    imageUrls.remove(position);
                    llXTImgs.removeView(itemView);
                    if (llXTImgs.getChildCount() < 5) {
                        ivAddDesc.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        if (imageUrls.size() == 5) {
            ivAddDesc.setVisibility(View.GONE);
        }

        if (tvRuleText.getVisibility() == View.VISIBLE && imageUrls.size() > 0) {
            tvRuleText.setVisibility(View.GONE);
        }
    }

    /**
     * Turns a camera or gallery result into `photo`, hides the picker panel, and starts the
     * upload. The photo only joins the strip when `uploadCallback` later succeeds.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1002 && resultCode == RESULT_OK) {
            // The captured file is decoded at a scaled size (300 by 300 passed in) rather than in
            // full, keeping the bitmap held in memory small.
            photo = BitmapUtil.getScaledBitmap(photoPath, 300, 300);
            layoutIcon.setVisibility(View.GONE);
        } else if (requestCode == 1003 && resultCode == RESULT_OK && data != null) {
            photo = PhotoUtils.getBitmapFromIntent(data);
            layoutIcon.setVisibility(View.GONE);
        }

        // Uploads only for the two photo request codes and an OK result; other results, such as a
        // cancel, leave the strip and list alone.
        if (photo != null && (requestCode == 1002 || requestCode == 1003)
                && resultCode == RESULT_OK) {

            PhotoUtils.saveAndUpload(uploadCallback, photo, uploadUrl);
        }
    }

}
