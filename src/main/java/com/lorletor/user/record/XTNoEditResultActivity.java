/*
 * Read-only blood-glucose result screen: init builds an image loader and a response callback, then
 * requests the record named by the Intent's testId. parseResult fills an XTResultBean from the
 * JSON, calls showResult to set the texts, the coloured marker and its place, and then loads the
 * photo list. initData hides the edit-only controls, such as the save button and the diet input.
 * Whether parsing succeeds or throws, showFootDesc finishes by showing the diet text.
 */
package com.lorletor.user.record;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.http.ResponseCallback;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.user.R;
import com.lorletor.user.base.BaseActivity;
import com.lorletor.user.common.api.TestDataRequests;
import com.lorletor.user.common.util.JsonUtil;
import com.lorletor.user.record.bean.XTResultBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class XTNoEditResultActivity extends BaseActivity {

    @ViewId(R.id.ll_edit)
    private LinearLayout llEdit;
    @ViewId(R.id.tv_test_date)
    private TextView tv_test_date;
    @ViewId(R.id.tv_test_time)
    private TextView tv_test_time;
    @ViewId(R.id.iv_xt_progressbar)
    private ImageView iv_xt_progressbar;
    @ViewId(R.id.ll_xt_mark)
    private LinearLayout ll_xt_mark;
    @ViewId(R.id.tv_xt_num)
    private TextView tv_xt_num;
    @ViewId(R.id.tv_result)
    private TextView tv_result;
    @ViewId(R.id.tv_suggestion)
    private TextView tv_suggestion;
    @ViewId(R.id.ll_xt_imgs)
    private LinearLayout llXTImgs;
    @ViewId(R.id.ll_xt_desc)
    private LinearLayout llXTDesc;
    @ViewId(R.id.tv_foot_desc)
    private TextView tvFootDesc;
    private XTResultBean result;
    /**
     * Holds the photo URLs in the same order as the children of llXTImgs; the delete handlers rely
     * on that shared order.
     */
    private ArrayList<String> imgUrls = new ArrayList<String>();
    @ViewId(R.id.btn_result_save)
    private Button btnSave;
    @ViewId(R.id.ll_editImgs)
    private LinearLayout llEditImgs;
    @ViewId(R.id.et_foot_desc)
    private EditText etFootDesc;
    @ViewId(R.id.iv_add_xtdesc)
    private ImageView ivAddDesc;
    @ViewId(R.id.tv_xt_rule)
    private TextView tvRuleText;

    // 加载图片
    private ImageLoader imageLoader;
    private DisplayImageOptions imageOptions;

    /**
     * Recreated on each delete click, so it only ever holds the most recently removed URL.
     */
    private JSONArray deletedImgs;
    /**
     * Set from the "diet" field; it stays null only if parsing throws before that field is read.
     */
    protected String footDesc;
    private String testId;// 测量点id
    /**
     * Created in init before the request uses it, so it must not be replaced earlier.
     */
    protected ResponseCallback resultCallback;


    @Override
    protected int getContainerLayoutId() {
        return R.layout.activity_xt_result;
    }

    @Override
    protected boolean getHasTitle() {
        return true;
    }

    @Override
    protected void init() {
        viewHeadBar.setTitle("血糖");


        imageLoader = ImageLoader.getInstance();
        // Every image state (loading, empty URI, failure) falls back to the same user_icon, and
        // images are cached in memory and on disk.
        imageOptions = new DisplayImageOptions.Builder().showStubImage(R.drawable.user_icon)
                .showImageForEmptyUri(R.drawable.user_icon).showImageOnFail(R.drawable.user_icon)
                .cacheInMemory().cacheOnDisc().build();
        testId = getIntent().getStringExtra("testId");
        resultCallback = new ResponseCallback(thisContext) {
            @Override
            public void OnSucess(String appData, String dataState, String message) {
                // Only a dataState of exactly "SUCCESS" is parsed; any other state just shows the
                // server message.
                if ("SUCCESS".equals(dataState)) {
                    parseResult(appData);
                } else {
                    ToastUtil.show(message);
                }
            }

            @Override
            public void OnFail(String dataState, String message) {
                ToastUtil.show(message);
            }
        };
        // With no testId no request is sent, so the screen stays empty; the empty string keeps
        // later code from seeing null.
        if (testId == null) {
            testId = "";
        } else {
            //获取测量结果
            TestDataRequests.getUserTestDataByIdNullable(resultCallback, testId);
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onClickRight() {

    }

    @Override
    protected void initData() {

        // The null checks let this method run even with a layout that lacks some of the edit
        // controls.
        if (llXTDesc != null)
            llXTDesc.setVisibility(View.VISIBLE);
        if (llEdit != null)
            llEdit.setVisibility(View.GONE);
        if (etFootDesc != null)
            etFootDesc.setVisibility(View.GONE);
        if (ivAddDesc != null)
            ivAddDesc.setVisibility(View.GONE);
        if (tvRuleText != null)
            tvRuleText.setVisibility(View.GONE);
        if (btnSave != null)
            btnSave.setVisibility(View.GONE);
    }


    /**
     * 展示结果
     */
    private void showResult() {

        if (result != null) {
            tv_test_date.setText(result.date + "");
            tv_test_time.setText(result.testTimeName + "");

            // The kpiCode selects the scale: the three after-meal codes use one background and
            // cut-offs, and every other code uses a second set. Example: 7.0 is below 7.8 after a
            // meal and gets icon_30, but with another code it is above 6.7 and at most 11.1, so it
            // gets icon_32.
            switch (result.kpiCode) {
                case "XT_NIG_AFT"://晚餐后
                case "XT_LUNCH_AFT"://午餐后
                case "XT_BKF_AFT"://早餐后
                    iv_xt_progressbar.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_blood_result));//设置背景图
                    // The tests run in order, so each branch covers only values above the limits
                    // before it; the final "> 11.1" test catches what is left.
                    if (result.xt_num <= 2.78)
                        ll_xt_mark.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_30_1));
                    else if (result.xt_num <= 3.9)
                        ll_xt_mark.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_33));
                    else if (result.xt_num < 7.8)
                        ll_xt_mark.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_30));
                    else if (result.xt_num <= 11.1)
                        ll_xt_mark.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_31));
                    else if (result.xt_num > 11.1)
                        ll_xt_mark.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_34));
                    break;
                default://其他
                    iv_xt_progressbar.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_blood_result2));//设置背景图
                    if (result.xt_num <= 2.78)
                        ll_xt_mark.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_30_1));
                    else if (result.xt_num <= 3.9)
                        ll_xt_mark.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_33));
                    else if (result.xt_num < 6.1)
                        ll_xt_mark.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_30));
                    else if (result.xt_num <= 6.7)
                        ll_xt_mark.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_31));
                    else if (result.xt_num <= 11.1)
                        ll_xt_mark.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_32));
                    else if (result.xt_num > 11.1)
                        ll_xt_mark.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_34));
                    break;
            }
            tv_xt_num.setText(result.xt_num + "");
            tv_result.setText(result.userAlertResult + "");// 提示信息
            tv_suggestion.setText(result.userHealthySuggest + "");//健康建议
            // 根据血糖的值显示标记的位置
            positionMark(result.xt_num);


        }
    }

    /**
     * 解析单笔测量结果
     */
    private void parseResult(String result) {
        // Returns before the try block, so an empty response skips showFootDesc as well.
        if (TextUtils.isEmpty(result)) {
            return;
        }
        try {
            // The bean is replaced before parsing, so if parsing throws, showResult is never
            // reached and the old views keep their values.
            this.result = new XTResultBean();
            JSONObject json = new JSONObject(result);//解析json数据
            JSONObject dataDets = json.optJSONObject("dataDets");//详细测试结果

            // Reads from dataDets without a null check, so a response without "dataDets" throws
            // here and goes straight to the catch and finally.
            JSONArray imgArray = dataDets.optJSONArray("XT_IMGS");//获取图片链接
            footDesc = json.optString("diet");//饮食
            this.result.testTimeName = dataDets.optString("kpiName");//kpiName
            this.result.kpiCode = dataDets.optString("kpiCode");
            String testValue = dataDets.optString("testValue");//测量值
            // An empty testValue leaves xt_num at the bean's default, and parseValue turns any
            // unparsable text into 0.
            if (!TextUtils.isEmpty(testValue)) {
                this.result.xt_num = parseValue(testValue);
            }
            this.result.date = json.optString("testTime");
            this.result.testId = json.optString("testDataId");
            this.result.userAlertResult = json.optString("userAlertResult");//用户提示信息
            this.result.userHealthySuggest = json.optString("userHealthySuggest");//健康建议
            this.result.userId = json.optString("userId");
            // Runs before the images are handled, so the texts and marker show even if decoding
            // the image array fails afterwards.
            showResult();//展示数据
            if (imgArray != null && imgArray.length() > 0) {// 显示图片
                imgUrls.clear();
                ArrayList<String> imgs = JsonUtil.fromJson(imgArray.toString(),
                        new TypeReference<ArrayList<String>>() {
                        });
                if (imgs != null) {
                    imgUrls.addAll(imgs);
                }
                // The row is rebuilt only when there are more URLs than child views, so a list
                // with the same number of URLs or fewer leaves the current thumbnails in place.
                if (imgUrls.size() > llXTImgs.getChildCount()) {
                    llXTImgs.removeAllViews();
                    for (int i = 0; i < imgUrls.size(); i++) {
                        addImageUrl(imgUrls.get(i));
                    }
                }
            } else {//没有图片信息
                if (llEditImgs != null)
                    llEditImgs.setVisibility(View.GONE);
                llXTImgs.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            // Runs after both success and a caught exception, so the diet line is always settled
            // once a non-empty response arrives.
            showFootDesc();
        }
    }

    /**
     * 解析值，失败时为0
     */
    private double parseValue(String value) {
        // Returns 0 for text that is not a number, so a bad value looks like 0 and falls into the
        // lowest band in showResult and positionMark.
        double rtn = 0;
        try {
            rtn = Double.parseDouble(value);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return rtn;
    }

    /**
     * 显示饮食描述
     */
    private void showFootDesc() {
        // optString gives "" when "diet" is missing, so that case still shows an empty text view;
        // the view is hidden only when footDesc is null.
        if (footDesc != null) {
            tvFootDesc.setText(footDesc);
        } else {
            tvFootDesc.setVisibility(View.GONE);
        }
    }


    /**
     * 定位测试后，展示值对应的位置
     */
    private void positionMark(double subValue) {

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;

        // Both widths come from an unconstrained measure, not from the laid-out size, so they are
        // the natural widths of the drawables and content.
        int iv_width = measureWidth(iv_xt_progressbar);
        int mark_width = measureWidth(ll_xt_mark);//测量标记宽度

        // 进度条居中，按数值所在区间把标记放在进度条的1/10、3/10、5/10、7/10或9/10处
        int margin = 0;

        // Example: screen 1080, bar 1000, marker 100 and value 8.0 fall in the "<= 9.4" band,
        // giving 1000*5/10 + 40 - 50 = 490.
        if (subValue <= 2.78) {
            margin = iv_width * 1 / 10 + (screenWidth - iv_width) / 2 - mark_width / 2;

        } else if (subValue <= 6.7) {
            margin = iv_width * 3 / 10 + (screenWidth - iv_width) / 2 - mark_width / 2;

        } else if (subValue <= 9.4) {
            margin = iv_width * 5 / 10 + (screenWidth - iv_width) / 2 - mark_width / 2;

        } else if (subValue <= 11.1) {
            margin = iv_width * 7 / 10 + (screenWidth - iv_width) / 2 - mark_width / 2;

        } else {
            margin = iv_width * 9 / 10 + (screenWidth - iv_width) / 2 - mark_width / 2;
        }


        LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        parms.setMargins(margin, 0, 0, 0);

        ll_xt_mark.setLayoutParams(parms);

    }

    /**
     * 测量view宽度
     */
    private int measureWidth(View view) {

        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        view.measure(w, h);
        int width = view.getMeasuredWidth();
        return width;
    }

    /**
     * Converts a child count after adding, which is 1-based, into the 0-based index used in
     * imgUrls.
     */
    private static final int DEFAULT_FLAG = 1;

    /**
     * 添加一个图片到容器中
     */
    private void addImageBitmap(Bitmap bitmap) {
        // Builds one thumbnail item with a working delete button from a bitmap, using the same
        // layout as addImageUrl.
        final View itemView = View.inflate(thisContext, R.layout.item_img, null);
        llXTImgs.addView(itemView);
        // 创建的时候索引值
        final int index = llXTImgs.getChildCount();

        ImageView iv_img_del = (ImageView) itemView.findViewById(R.id.iv_img_del);
        ImageView iv_img = (ImageView) itemView.findViewById(R.id.iv_XT_img);
        iv_img.setImageBitmap(bitmap);


        iv_img_del.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    deletedImgs = new JSONArray();
                    // Saves the URL at this view's creation index into deletedImgs, then removes
                    // that entry from imgUrls and the view from the row; any exception, such as an
                    // index past the list's end, is caught and printed.
                    deletedImgs.put(imgUrls.get(index - DEFAULT_FLAG));
                    imgUrls.remove(index - DEFAULT_FLAG);
                    llXTImgs.removeView(itemView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * 添加一个图片URL到容器中
     */
    private void addImageUrl(final String url) {
        final View itemView = View.inflate(thisContext, R.layout.item_img, null);
        llXTImgs.addView(itemView);
        // 创建的时候索引值
        final int index = llXTImgs.getChildCount();
        ImageView ivDelImg = (ImageView) itemView.findViewById(R.id.iv_img_del);
        // The delete icon is hidden on this read-only screen, so the listener set below is never
        // reached through the UI.
        ivDelImg.setVisibility(View.GONE);
        ImageView ivImage = (ImageView) itemView.findViewById(R.id.iv_XT_img);
        // Appending "" turns a null URL into the text "null" rather than passing null to the
        // loader.
        imageLoader.displayImage(url + "", ivImage, imageOptions);
        ivDelImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    deletedImgs = new JSONArray();
                    deletedImgs.put(imgUrls.get(index - DEFAULT_FLAG));
                    imgUrls.remove(index - DEFAULT_FLAG);
                    llXTImgs.removeView(itemView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
