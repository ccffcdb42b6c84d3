/*
 * Shows pictures with weight captions that help estimate food portions, grouped into category
 * lists that init builds once. Each radio button in rg_item maps to one list. Checking a button
 * makes showFoods rebuild ll_img with one inflated row per entry and then scroll sv_img back to
 * the top. The first category is checked at the end of init, after the listener is attached, so
 * the screen opens with that list already shown.
 */
package com.lorletor.user.healthcenter;

import android.support.annotation.IdRes;
import android.support.v4.content.res.ResourcesCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.user.R;
import com.lorletor.user.base.BaseActivity;
import com.lorletor.user.healthcenter.bean.WeightEstimationBean;

import java.util.ArrayList;

/**
 * 【估算】
 */
public class WeightEstimationActivity extends BaseActivity {
    @ViewId(R.id.rg_item)
    private RadioGroup rg_item;
    @ViewId(R.id.ll_img)
    private LinearLayout ll_img;
    @ViewId(R.id.sv_img)
    private ScrollView sv_img;

    //菜肴
    private ArrayList<WeightEstimationBean> meatDishes = new ArrayList<WeightEstimationBean>();
    //主食
    private ArrayList<WeightEstimationBean> riceFoods = new ArrayList<WeightEstimationBean>();
    /**
     * Each list pairs a drawable id with its caption, and entries are shown in the order they are
     * added in init.
     */
    private ArrayList<WeightEstimationBean> noodleFoods = new ArrayList<WeightEstimationBean>();
    private ArrayList<WeightEstimationBean> steamedBunFoods = new ArrayList<WeightEstimationBean>();
    private ArrayList<WeightEstimationBean> stuffedBunFoods = new ArrayList<WeightEstimationBean>();
    private ArrayList<WeightEstimationBean> breadFoods = new ArrayList<WeightEstimationBean>();
    private ArrayList<WeightEstimationBean> cerealFoods = new ArrayList<WeightEstimationBean>();

    @Override
    protected int getContainerLayoutId() {
        return R.layout.activity_weight_estimation;
    }

    @Override
    protected void init() {
        viewHeadBar.setTitle("估算食物重量");
        meatDishes.add(new WeightEstimationBean(R.drawable.img_diet_1, "一碟荤菜约100克"));
        meatDishes.add(new WeightEstimationBean(R.drawable.img_diet_2, "一碟半荤约150克"));
        meatDishes.add(new WeightEstimationBean(R.drawable.img_diet_3, "一碟素菜约150克"));
        meatDishes.add(new WeightEstimationBean(R.drawable.img_diet_4, "一碗汤约150克"));
        meatDishes.add(new WeightEstimationBean(R.drawable.img_diet_5, "一顿饭约700克"));
        riceFoods.add(new WeightEstimationBean(R.drawable.img_diet_6, "一碗米饭约200克"));
        riceFoods.add(new WeightEstimationBean(R.drawable.img_diet_7, "一盘米饭约200克"));
        riceFoods.add(new WeightEstimationBean(R.drawable.img_diet_8, "食堂托盘一格米饭约200克"));
        noodleFoods.add(new WeightEstimationBean(R.drawable.img_diet_9, "一碗汤面约500克（不含汤）"));
        noodleFoods.add(new WeightEstimationBean(R.drawable.img_diet_10, "一碗炒面约400克"));
        noodleFoods.add(new WeightEstimationBean(R.drawable.img_diet_11, "一盘炒面约400克"));
        steamedBunFoods.add(new WeightEstimationBean(R.drawable.img_diet_12, "一个馒头约90克"));
        stuffedBunFoods.add(new WeightEstimationBean(R.drawable.img_diet_13, "一个包子约100克"));
        breadFoods.add(new WeightEstimationBean(R.drawable.img_diet_14, "一个面包约50克"));
        cerealFoods.add(new WeightEstimationBean(R.drawable.img_diet_15, "一碟麦片（谷物）约30克"));
        cerealFoods.add(new WeightEstimationBean(R.drawable.img_diet_16, "一碟麦片（冲化）约30克"));

        // Attached before the closing check call below, so that check fires it and fills the first
        // category. An id with no case here leaves ll_img as it was.
        rg_item.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                switch (checkedId) {
                    case R.id.rb_cy:
                        showFoods(meatDishes);
                        break;
                    case R.id.rb_mf:
                        showFoods(riceFoods);
                        break;
                    case R.id.rb_mt:
                        showFoods(noodleFoods);
                        break;
                    case R.id.rb_mtou:
                        showFoods(steamedBunFoods);
                        break;
                    case R.id.rb_bz:
                        showFoods(stuffedBunFoods);
                        break;
                    case R.id.rb_mp:
                        showFoods(cerealFoods);
                        break;
                }
            }
        });

        //显示菜肴
        rg_item.check(R.id.rb_cy);
    }


    /**
     * 显示食物
     *
     * @param foods food
     */
    private void showFoods(ArrayList<WeightEstimationBean> foods) {
        // Clearing first makes each call replace the previous category instead of appending to it;
        // an empty list leaves ll_img with no rows.
        ll_img.removeAllViews();

        for (int i = 0; i < foods.size(); i++) {
            WeightEstimationBean bean = foods.get(i);
            // Each row is freshly inflated with no parent and added to ll_img below, so rows are
            // never reused between categories.
            View view = View.inflate(thisContext, R.layout.layout_weight_estimation, null);
            ImageView iv_foodimg = (ImageView) view.findViewById(R.id.iv_food_img);
            TextView tv_foodname = (TextView) view.findViewById(R.id.tv_food_name);
            iv_foodimg.setImageDrawable(ResourcesCompat.getDrawable(getResources(), bean.foodImg, null));
            tv_foodname.setText(bean.foodName);
            ll_img.addView(view);
        }

        // Posting delays the scroll until after the new rows are laid out, so it uses the new
        // content height.
        sv_img.post(new Runnable() {
            @Override
            public void run() {
                // FOCUS_UP is the View constant reached through rg_item; fullScroll with it jumps
                // to the top of the list.
                sv_img.fullScroll(rg_item.FOCUS_UP);
            }
        });

    }

    @Override
    protected boolean getHasTitle() {
        return true;
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {

    }
}
