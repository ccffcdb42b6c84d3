/*
 * Records one meal for a chosen date and meal slot: a text description of at most 150 characters,
 * up to five uploaded photos, and food entries picked from a paged, searchable food list. On start
 * it picks a slot from the clock or an intent extra, then fetches the food list and any meal
 * already stored for that date and slot. Changing the date or slot clears the form and fetches the
 * stored meal again. Tapping a food opens a panel with a weight wheel, and confirming appends the
 * weight and food name to the description. Photos are uploaded first, and only paths the server
 * returns go into picUrls, which drives the thumbnail row.
 */
package com.lorletor.user.healthcenter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.http.ResponseCallback;
import com.lorletor.core.common.util.BitmapUtil;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.core.ui.pullToRefresh.PullToRefreshBase;
import com.lorletor.core.ui.pullToRefresh.PullToRefreshListView;
import com.lorletor.user.R;
import com.lorletor.user.base.BaseActivity;
import com.lorletor.user.common.api.HealthPlanApi;
import com.lorletor.user.common.api.PhotoUtils;
import com.lorletor.user.common.util.ApiConfig;
import com.lorletor.user.common.util.DateUtils3;
import com.lorletor.user.common.utils.LoaderOption;
import com.lorletor.user.common.util.JsonUtil;
import com.lorletor.user.common.util.Navigator;
import com.lorletor.user.healthcenter.adapter.FoodAdapter;
import com.lorletor.user.healthcenter.adapter.MealTypeAdapter;
import com.lorletor.user.healthcenter.bean.FoodBean;
import com.lorletor.user.healthcenter.bean.MealBean;
import com.lorletor.user.healthcenter.bean.MealTypeBean;
import com.lorletor.user.helper.SimpleResponseCallback;
import com.lorletor.user.record.view.PickTimeView;
import com.lorletor.user.record.view.WheelView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewAddMealActivity extends BaseActivity {
    /**
     * Paging cursor for the food list: the number of foods already loaded, sent as the start of
     * the next page and reset to 0 whenever the list is cleared.
     */
    private int offset = 0;
    private int pageSize = 20;
    /**
     * Total number of matching foods reported by the server. Each loaded page compares it with
     * offset to set hasMoreData.
     */
    private int totalCount;
    private boolean hasMoreData = true;
    /**
     * Rebuilt as a new one-element array on each thumbnail delete, holding the URL just removed.
     */
    private JSONArray removedPicUrls;
    /**
     * Selected day as "yyyy-MM-dd". It is sent when fetching a stored meal and when saving, and it
     * is stepped by the arrow buttons or set by the date picker.
     */
    private String selectedDate;
    private String searchKeyword;
    /**
     * Meal slot code, 1 to 4, matching the entries added to mealTypes in init.
     */
    private int mealType;
    /**
     * Weight applied to the chosen food, in grams. The default of 60 puts the wheel on index 5
     * ("60克") when the food panel first opens.
     */
    private int weightGrams = 60;
    /**
     * Holds the most recently picked or captured image until the upload callback uses it to draw
     * the thumbnail.
     */
    private Bitmap bitmap;
    /**
     * File path that the camera writes to. It is returned when the capture starts and read back in
     * onActivityResult.
     */
    private String photoPath;
    private String uploadUrl;

    @ViewId(R.id.iv_back)
    private ImageView iv_back;
    @ViewId(R.id.iv_before)
    private ImageView iv_before;
    @ViewId(R.id.iv_after)
    private ImageView iv_after;
    @ViewId(R.id.tv_date)
    private TextView tv_date;
    @ViewId(R.id.tv_meal_history)
    private TextView tv_meal_history;
    @ViewId(R.id.btn_load_picture)
    private Button mButtonLoadPicture;
    @ViewId(R.id.btn_take_photo)
    private Button mButtonTakePhoto;

    @ViewId(R.id.btn_cancel)
    private Button mButtonCancel;
    @ViewId(R.id.ll_meal_time)
    private LinearLayout ll_meal_time;
    @ViewId(R.id.tv_meal_time)
    private TextView tv_meal_time;
    @ViewId(R.id.tv_save)
    private TextView tv_save;
    @ViewId(R.id.et_desc)
    private EditText et_desc;
    @ViewId(R.id.iv_add_img)
    private ImageView iv_add_img;
    @ViewId(R.id.ll_imgs)
    private LinearLayout ll_imgs;

    @ViewId(R.id.et_search)
    private EditText et_search;
    @ViewId(R.id.iv_search)
    private ImageView iv_search;
    @ViewId(R.id.tv_search)
    private TextView tv_search;
    @ViewId(R.id.tv_Sort)
    private TextView tv_Sort;
    @ViewId(R.id.plv_food)
    private PullToRefreshListView plv_food;

    @ViewId(R.id.ll_pick_time)
    private LinearLayout ll_pick_time;
    @ViewId(R.id.tv_add_rule)
    private TextView tv_add_rule;
    @ViewId(R.id.rl_pick_time)
    private RelativeLayout rl_pick_time;
    @ViewId(R.id.ptv_pick_time)
    private PickTimeView ptv_pick_time;

    @ViewId(R.id.rl_pop)
    private RelativeLayout rl_pop;
    @ViewId(R.id.ll_pop)
    private LinearLayout ll_pop;
    @ViewId(R.id.iv_diet_icon)
    private ImageView iv_diet_icon;
    @ViewId(R.id.tv_diet_name)
    private TextView tv_diet_name;
    @ViewId(R.id.tv_single_portion)
    private TextView tv_single_portion;
    @ViewId(R.id.wv_food_num)
    private WheelView wv_food_num;
    @ViewId(R.id.ll_weight_estimation)
    private LinearLayout ll_weight_estimation;
    @ViewId(R.id.iv_pop_cancel)
    private TextView iv_pop_cancel;
    @ViewId(R.id.iv_pop_sure)
    private TextView iv_pop_sure;

    @ViewId(R.id.layout_addImgs)
    private LinearLayout layoutIcon;

    private ListView listView;
    private FoodAdapter foodAdapter;
    /**
     * Accumulates every loaded page of foods. It is shared with foodAdapter and is cleared only by
     * a new search or a pull-down refresh.
     */
    private ArrayList<FoodBean> foodList = new ArrayList<>();
    /**
     * Meal returned for the current date and slot, or null when the form has been reset. It is
     * passed unchanged to the save call.
     */
    private MealBean meal;
    private FoodBean selectedFood;
    private ResponseCallback uploadCallback;
    private DisplayImageOptions imageOptions;
    private ImageLoader imageLoader;
    private ArrayList<String> weightLabels = new ArrayList<>();
    /**
     * Server paths of the uploaded photos, in the same order as the thumbnails in ll_imgs. Each
     * delete handler depends on that order to map a thumbnail to its entry.
     */
    private ArrayList<String> picUrls = new ArrayList<>();
    private ArrayList<MealTypeBean> mealTypes =new ArrayList<>();

    @Override
    protected int getContainerLayoutId() {
        return R.layout.activity_new_add_meal;
    }

    @Override
    protected boolean getHasTitle() {
        return false;
    }

    @Override
    protected void init() {
        imageOptions = LoaderOption.getOptions(R.drawable.icon_default_order_big,
                R.drawable.icon_default_order_big, R.drawable.icon_default_order_big);
        imageLoader = ImageLoader.getInstance();
        mealTypes.add(new MealTypeBean(1,"早餐"));
        mealTypes.add(new MealTypeBean(2,"午餐"));
        mealTypes.add(new MealTypeBean(3,"晚餐"));
        mealTypes.add(new MealTypeBean(4,"加餐"));
        // Common upload endpoint with the photo-upload query appended; every gallery or camera
        // image is posted here.
        uploadUrl=ApiConfig.UPLOAD_BASE_URL+"method=uploadPic&type=userphoto";
        Date date = new Date();
        // Time windows are checked in order, so the first matching range wins, and any time
        // outside all three falls through to slot 4.
        if (DateUtils3.isInTimeRange(date, 5, 11)) {
            setMealType(1);
        } else if (DateUtils3.isInTimeRange(date, 11, 17)) {
            setMealType(2);
        } else if (DateUtils3.isInTimeRange(date, 17, 20)) {
            setMealType(3);
        } else {
            setMealType(4);
        }
        // 从营养页的餐次行进入时记录所点的餐次
        int dietType = getIntent().getIntExtra("dietType", 0);
        // A positive extra overrides the slot chosen from the clock; the default 0 leaves it
        // unchanged.
        if (dietType > 0) {
            setMealType(dietType);
        }
        selectedDate = DateUtils3.formatNow("yyyy-MM-dd");
        tv_date.setText(selectedDate);
        iv_before.setOnClickListener(this);
        iv_after.setOnClickListener(this);
        tv_date.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        tv_meal_history.setOnClickListener(this);
        iv_add_img.setOnClickListener(this);
        mButtonCancel.setOnClickListener(this);
        mButtonLoadPicture.setOnClickListener(this);
        mButtonTakePhoto.setOnClickListener(this);
        rl_pick_time.setOnClickListener(this);
        ll_pick_time.setOnClickListener(this);
        tv_search.setOnClickListener(this);
        ll_pop.setOnClickListener(this);
        ll_weight_estimation.setOnClickListener(this);
        iv_pop_cancel.setOnClickListener(this);
        iv_pop_sure.setOnClickListener(this);
        rl_pop.setOnClickListener(this);
        ll_meal_time.setOnClickListener(this);
        tv_save.setOnClickListener(this);

        ptv_pick_time.setViewType(1);
        // The picker only updates the shown date. The stored meal is fetched again when the picker
        // overlay is closed by tapping it or by pressing back.
        ptv_pick_time.setOnSelectedChangeListener(new PickTimeView.TimeChangeListener() {
            @Override
            public void onTimeChanged(PickTimeView pickTimeView, long l) {
                selectedDate=DateUtils3.formatDate(l);
                tv_date.setText(selectedDate);
            }
        });
        //初始化重量滚轮数据
        for (int i = 1; i < 1000; i++) {
            weightLabels.add(i * 10 + "克");
        }
        wv_food_num.setOffset(2);
        wv_food_num.setItems(weightLabels);
        wv_food_num.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onWheelChanged(int i, String s) {
                // Converts the wheel index back to grams with (i-1)*10; for example, i=7 gives 60.
                weightGrams=(i-1)*10;
            }
        });

        et_search.setImeOptions(EditorInfo.IME_ACTION_SEARCH); //软键盘显示搜索按钮
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // Same reset as the search button: a new keyword restarts paging from offset 0
                    // and empties the adapter before the first page arrives. Otherwise the new
                    // results would be appended to the old ones.
                    searchKeyword = et_search.getText().toString().trim();
                    // An empty keyword switches the header to the default list of common foods; a
                    // non-empty one labels the list as search results.
                    if (searchKeyword.equals("")) {
                        tv_Sort.setText("常见食物");
                    } else {
                        tv_Sort.setText("搜索结果");
                    }
                    offset = 0;
                    foodList.clear();
                    if (foodAdapter != null) {
                        foodAdapter.updateDataSet(foodList);
                    }
                    loadFoods();
                    return true;
                }
                return false;
            }
        });
        // Shared by every photo upload. A path is recorded, and the thumbnail drawn, only when the
        // server response yields a non-empty upload path; otherwise the server message is shown.
        uploadCallback=new ResponseCallback(thisContext) {
            @Override
            public void OnSucess(String result, String type, String msg) {
                String path= PhotoUtils.getUploadedPath(result);
                if (!TextUtils.isEmpty(path)) {
                    picUrls.add(path);
                    // The path is added first, so the new thumbnail's child count equals its index
                    // in picUrls plus one, which its delete handler relies on.
                    addBitmapItem(bitmap);
                }else{
                    ToastUtil.show(msg);
                }
            }

            @Override
            public void OnFail(String exception, String errorMsg) {
                ToastUtil.show("上传失败");
            }
        };

        // Pull-up loading is off; further pages load by scrolling to the end and arrive through
        // onPullUpToRefresh, which keeps the current offset.
        plv_food.setPullLoadEnabled(false);
        plv_food.setPullRefreshEnabled(true);
        plv_food.setScrollLoadEnabled(true);
        plv_food.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                //下拉刷新
                offset = 0;
                foodList.clear();
                if (foodAdapter != null) {
                    foodAdapter.updateDataSet(foodList);
                }
                loadFoods();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadFoods();
            }
        });
        listView = plv_food.getRefreshableView();
        listView.setFooterDividersEnabled(true);
        // Runs after every listener and view is set up, because both fetches update these views
        // when they return.
        loadData();
    }

    @Override
    protected void initData() {

    }

    /**
     * Adds one thumbnail for a freshly uploaded bitmap. The caller must have already appended its
     * path to picUrls.
     */
    private void addBitmapItem(Bitmap bitmap) {
        View view = View.inflate(thisContext, R.layout.item_img, null);
        ll_imgs.addView(view);
        // The child count just after adding is this thumbnail's 1-based position; the delete
        // handler removes picUrls entry childCount - 1. For example, the third thumbnail removes
        // index 2.
        final int childCount = ll_imgs.getChildCount();
        ImageView iv_img_del = (ImageView) view.findViewById(R.id.iv_img_del);
        ImageView iv_XT_img = (ImageView) view.findViewById(R.id.iv_XT_img);
        iv_XT_img.setImageBitmap(bitmap);
        iv_img_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    removedPicUrls = new JSONArray();
                    removedPicUrls.put(picUrls.get(childCount - 1));
                    picUrls.remove(childCount - 1);
                    // Rebuilding every thumbnail from picUrls renumbers the captured positions, so
                    // the later items still map to the right entries after a removal.
                    refreshImageItems();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        // Five photos is the limit: the add button hides once the fifth path is in, and
        // refreshImageItems shows it again when fewer than five remain.
        if (picUrls.size() == 5) {
            iv_add_img.setVisibility(View.GONE);
        }
        // The hint text is hidden as soon as any photo exists. Nothing in this class shows it
        // again.
        if (tv_add_rule.getVisibility() == View.VISIBLE && picUrls.size() > 0) {
            tv_add_rule.setVisibility(View.GONE);
        }
    }

    /**
     * Same as addBitmapItem, but loads the image from a stored URL. refreshImageItems uses it to
     * rebuild the row from picUrls.
     */
    private void addUrlItem(String url) {
        View view = View.inflate(thisContext, R.layout.item_img, null);
        ll_imgs.addView(view);
        final int childCount = ll_imgs.getChildCount();
        ImageView iv_img_del = (ImageView) view.findViewById(R.id.iv_img_del);
        ImageView iv_XT_img = (ImageView) view.findViewById(R.id.iv_XT_img);
        imageLoader.displayImage(""+url, iv_XT_img, imageOptions);
        iv_img_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    removedPicUrls = new JSONArray();
                    removedPicUrls.put(picUrls.get(childCount - 1));
                    picUrls.remove(childCount - 1);
                    refreshImageItems();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        if (picUrls.size() == 5) {
            iv_add_img.setVisibility(View.GONE);
        }
        if (tv_add_rule.getVisibility() == View.VISIBLE && picUrls.size() > 0) {
            tv_add_rule.setVisibility(View.GONE);
        }
    }

    /**
     * Clears the row and re-adds one thumbnail per picUrls entry in order, which keeps child
     * positions and list indices aligned.
     */
    private void refreshImageItems() {
        ll_imgs.removeAllViews();
        for (int i = 0; i < picUrls.size(); i++) {
            addUrlItem(picUrls.get(i));
        }
        if (ll_imgs.getChildCount() < 5) {
            iv_add_img.setVisibility(View.VISIBLE);
        }
    }

    private void loadData() {
        loadFoods();
        loadMealDetail();
    }

    /**
     * Fetches the meal stored for the current userId, selectedDate and mealType, and fills the
     * description and photos from it.
     */
    private void loadMealDetail() {
        SimpleResponseCallback me =new SimpleResponseCallback(thisContext) {
            @Override
            protected void handleSuccess(String message, String type, String msg) {
                meal= JsonUtil.fromJson(message,new TypeReference<MealBean>(){});
                if(meal!=null){
                    if(meal.dietDesc.length()>150){
                        meal.dietDesc=meal.dietDesc.substring(0,149);
                    }
                    et_desc.setText(meal.dietDesc);
                    iv_add_img.setVisibility(View.VISIBLE);
                    if(meal.foodPicUrls!=null&&meal.foodPicUrls.size()>0)
                        picUrls=meal.foodPicUrls;
                    refreshImageItems();
                }
            }
        };
        // The form is emptied before the request, so the previous date's or slot's text and photos
        // never stay on screen while the new fetch is pending or when it finds nothing.
        resetForm();
        HealthPlanApi.getUserDietBean(me, userId, selectedDate,mealType);
    }

    private void resetForm() {
        meal=null;
        et_desc.setText("");
        picUrls.clear();
        refreshImageItems();
    }

    /**
     * 获取食物列表
     */
    private void loadFoods() {
        // Requests one page of pageSize foods starting at offset for searchKeyword. The keyword is
        // null until the first search, because loadData runs before any search.
        HealthPlanApi.getFoodsList(new ResponseCallback(thisContext) {
            @Override
            public void OnSucess(String message, String type, String msg) {
                if (type.equals("SUCCESS")) {
                    try {
                        JSONObject json=new JSONObject(message);
                        totalCount=json.optInt("count");
                        JSONArray jsonArray=json.optJSONArray("list");
                        if(jsonArray!=null&&jsonArray.length()>0){
                            ArrayList<FoodBean> beans=JsonUtil.fromJson(jsonArray.toString(),new TypeReference<ArrayList<FoodBean>>(){});
                            if(beans!=null&&beans.size()>0) {
                                foodList.addAll(beans);
                                // Paging example: with count 45 and pageSize 20, the offset goes
                                // 20, 40, 45, and hasMoreData becomes false only after the third
                                // page.
                                offset += beans.size();
                                if (totalCount > offset) {
                                    hasMoreData = true;
                                } else {
                                    hasMoreData = false;
                                }
                                refreshFoodList();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    if (TextUtils.isEmpty(msg))
                        ToastUtil.show(getResources().getString(R.string.net_error));
                    else ToastUtil.show(msg);
                }
                // This runs on every success-path outcome, including a non-SUCCESS type or a JSON
                // parse error, so the list's loading indicator always stops.
                onRefreshComplete(plv_food);
            }

            @Override
            public void OnFail(String exception, String errorMsg) {
                onRefreshComplete(plv_food);
                if (TextUtils.isEmpty(errorMsg))
                    ToastUtil.show(getResources().getString(R.string.net_error));
                else ToastUtil.show(errorMsg);
            }
        }, searchKeyword, offset, pageSize);
    }

    private void refreshFoodList() {
        // The adapter and click listener are created on the first non-empty page only; later pages
        // just push the same foodList again.
        if (foodAdapter == null) {
            foodAdapter = new FoodAdapter(foodList, thisContext);
            listView.setAdapter(foodAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Position indexes foodList directly, and the detail panel reads the chosen
                    // item from selectedFood.
                    selectedFood = foodList.get(position);
                    showFoodDetail();
                }
            });
        } else {
            foodAdapter.updateDataSet(foodList);
        }
    }

    private void showFoodDetail() {
        imageLoader.displayImage(selectedFood.imgUrl, iv_diet_icon, imageOptions);
        tv_diet_name.setText(selectedFood.name);
        tv_single_portion.setText(selectedFood.foodDesc);
        rl_pop.setVisibility(View.VISIBLE);
        // Restores the wheel to the last weight: 60 grams gives index 5, which is the "60克" label.
        wv_food_num.setSeletion(weightGrams/10-1);
    }

    /**
     * Sets the slot code and its label together. Codes outside 1 to 4 change mealType but leave
     * the label as it was.
     */
    private void setMealType(int type) {
        mealType = type;
        switch (mealType) {
            case 1:
                tv_meal_time.setText("早餐");
                break;
            case 2:
                tv_meal_time.setText("午餐");
                break;
            case 3:
                tv_meal_time.setText("晚餐");
                break;
            case 4:
                tv_meal_time.setText("加餐");
                break;
        }
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_pop:
                rl_pop.setVisibility(View.GONE);
                break;
            case R.id.iv_pop_cancel:
                rl_pop.setVisibility(View.GONE);
                break;
            case R.id.iv_pop_sure:
                rl_pop.setVisibility(View.GONE);
                // The text already in the box is checked first, so a full box is rejected before
                // the new entry is built.
                String desc0=et_desc.getText().toString().trim();
                if(desc0.length()>=150){
                    ToastUtil.show("描述字数不能超过150个字！");
                    break;
                }
                String desc2="";
                // Builds "existing,60克name" when text exists, or "60克name" alone. The combined
                // result must also stay within 150 characters, or the box is left untouched.
                if(desc0!=null&&desc0.length()>0){
                    desc2=desc0+","+weightGrams+"克"+selectedFood.name;
                }else{
                    desc2=weightGrams+"克"+selectedFood.name;
                }

                if(desc2.length()>150){
                    ToastUtil.show("描述字数不能超过150个字！");
                    break;
                }
                et_desc.setText(desc2);
                // Moves the cursor to the end, after the entry just appended.
                et_desc.setSelection(desc2.length());
                break;
            case R.id.tv_date:
                rl_pop.setVisibility(View.GONE);
                // Only one overlay is shown at a time: opening the date picker hides the food
                // panel and the photo menu.
                layoutIcon.setVisibility(View.GONE);
                rl_pick_time.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_save:
                saveMeal();
                break;
            case R.id.tv_search:
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(et_search.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                searchKeyword = et_search.getText().toString().trim();
                if (searchKeyword.equals("")) {
                    tv_Sort.setText("常见食物");
                } else {
                    tv_Sort.setText("搜索结果");
                }
                offset = 0;
                foodList.clear();
                if (foodAdapter != null) {
                    foodAdapter.updateDataSet(foodList);
                }
                loadFoods();
                break;

            case R.id.iv_before:
                // Each arrow moves the date one day and fetches that day's meal. Unlike saving, no
                // check here stops the date moving past today.
                selectedDate = DateUtils3.addDays(selectedDate, -1);
                tv_date.setText(selectedDate);
                loadMealDetail();
                break;
            case R.id.iv_after:
                selectedDate = DateUtils3.addDays(selectedDate, 1);
                tv_date.setText(selectedDate);
                loadMealDetail();
                break;
            case R.id.iv_back:
                this.finish();
                break;
            case R.id.tv_meal_history:
                String url = ApiConfig.H5_BASE_URL + "liferecord.htm?vType=YH&type=1&userId=" + userId;
                Navigator.openWebView(thisContext, url, "饮食记录");
                break;
            case R.id.ll_meal_time:
                showMealTypePicker();
                break;
            case R.id.iv_add_img:
                // Opening the photo menu closes the other two overlays.
                rl_pop.setVisibility(View.GONE);
                rl_pick_time.setVisibility(View.GONE);
                layoutIcon.setVisibility(View.VISIBLE);
                break;
            case R.id.rl_pick_time:
                rl_pick_time.setVisibility(View.GONE);
                // Closing the picker applies the date chosen while it was open by fetching that
                // day's meal.
                loadMealDetail();
                break;
            case R.id.ll_weight_estimation:
                Navigator.openWeightEstimation(thisContext);
                break;
            case R.id.btn_load_picture:
                // The request codes 1003 (gallery) and 1002 (camera) are the ones onActivityResult
                // matches on.
                Navigator.pickImage(thisContext, 1003);
                break;
            case R.id.btn_take_photo:
                photoPath = Navigator.captureImage(thisContext, 1002);
                break;

            case R.id.btn_cancel:
                layoutIcon.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Validates and then sends the record; a SUCCESS reply shows a toast and closes the screen.
     */
    private void saveMeal() {
        SimpleResponseCallback callback = new SimpleResponseCallback(thisContext) {
            @Override
            protected void handleSuccess(String message, String type, String msg) {
                if ("SUCCESS".equals(type)) {
                    ToastUtil.show("保存成功！");
                    NewAddMealActivity.this.finish();
                }
            }
        };
        String desc=et_desc.getText().toString().trim();
        // The checks run in order: empty text, text over 150 characters, then a date later than
        // today. Each shows its own message and stops before any request is sent.
        if(desc==null||desc.length()<=0){
            ToastUtil.show("请输入或选择饮食信息！");
            return;
        }else if(desc.length()>150){
            ToastUtil.show("描述字数不能超过150个字！");
            return;
        }else{
            if (DateUtils3.isDateAfter(selectedDate,DateUtils3.formatNow("yyyy-MM-dd"))){//所选时间不能超过当天时间
                ToastUtil.show("所选日期不能超过当前日期！");
                return;
            }
            // The loaded meal, which may be null if none was stored, is sent along with the slot,
            // description, photo paths and date.
            HealthPlanApi.addUserDietRecord4New(callback, userId, meal, mealType, desc, picUrls, selectedDate);
        }


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1002: 拍照, 1003: 相册选图
        if (requestCode == 1002 && resultCode == RESULT_OK) {
            // The camera result carries no bitmap; the image is read back from photoPath, scaled
            // to 300 by 300.
            bitmap = BitmapUtil.getScaledBitmap(photoPath, 300, 300);
            layoutIcon.setVisibility(View.GONE);
        } else if (requestCode == 1003 && resultCode == RESULT_OK && data != null) {
            bitmap = PhotoUtils.getBitmapFromIntent(data);
            layoutIcon.setVisibility(View.GONE);
        }
        // A successful result from either code that yields no bitmap is reported as a damaged
        // image, and nothing is uploaded.
        if(bitmap==null && (requestCode == 1002 || requestCode == 1003) && resultCode == RESULT_OK){
            ToastUtil.show("该图片已损坏，请重新选择图片！");
            return;
        }
        if (bitmap != null && (requestCode == 1002 || requestCode == 1003) && resultCode == RESULT_OK) {
            // The upload is asynchronous; the thumbnail appears only when uploadCallback receives
            // a valid path.
            PhotoUtils.saveAndUpload(uploadCallback,bitmap,uploadUrl);
        }

    }

    /**
     * Ends both pull directions, tells the list whether scroll loading may continue, and stamps
     * the label with the current time as "MM-dd HH:mm".
     */
    public void onRefreshComplete(PullToRefreshListView listView) {
        listView.onPullDownRefreshComplete();
        listView.onPullUpRefreshComplete();
        listView.setHasMoreData(hasMoreData);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM-dd HH:mm");
        String time = simpleDateFormat.format(new Date(System.currentTimeMillis()));
        listView.setLastUpdatedLabel(time);
    }

    /**
     * Shows the four meal slots in a full-screen popup. Tapping outside the list dismisses it with
     * no change.
     */
    private void showMealTypePicker() {
        View view = LayoutInflater.from(thisContext).inflate(R.layout.pop_window, null);
        ListView lv_pop_window = (ListView) view.findViewById(R.id.lv_pop_window);
        TextView tv_pop_title = (TextView) view.findViewById(R.id.tv_pop_title);
        tv_pop_title.setText("请选择");
        MealTypeAdapter adapter = new MealTypeAdapter(mealTypes, thisContext);
        lv_pop_window.setAdapter(adapter);

        final PopupWindow popupWindow = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, true);
        popupWindow.setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
        popupWindow.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(params);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
        lv_pop_window.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                popupWindow.dismiss();
                MealTypeBean type = mealTypes.get(position);
                // Sets mealType and the label straight from the chosen bean instead of through
                // setMealType, then fetches the meal for that slot on the current date.
                tv_meal_time.setText(type.dietName);
                mealType = type.dietType;
                loadMealDetail();
            }
        });
        popupWindow.showAtLocation(ll_meal_time, Gravity.CENTER, 0, 0);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the top overlay first, in the order food panel, photo menu, date picker.
        // Only when none is showing does the default back handling run. Closing the date picker
        // this way reloads the meal for the chosen date.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(rl_pop.getVisibility()==View.VISIBLE){
                rl_pop.setVisibility(View.GONE);
            }else if(layoutIcon.getVisibility()==View.VISIBLE){
                layoutIcon.setVisibility(View.GONE);
            }else if(rl_pick_time.getVisibility()==View.VISIBLE){
                rl_pick_time.setVisibility(View.GONE);
                loadMealDetail();
            }else{
                return super.onKeyDown(keyCode, event);
            }
            return true;
        }
        // Keys other than back get the default handling.
        return super.onKeyDown(keyCode, event);

    }
}
