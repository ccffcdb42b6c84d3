/*
 * Shows the user's nutrition suggestion, target, recorded diets and related reading, and opens the
 * meal-recording screen for a chosen meal. loadNutrition runs on every onResume, parses the
 * response into nutritionBean and passes it to showNutrition. showNutrition fills the texts and
 * hands the diet list to a DietAdapter that is built once and refreshed on later loads. Taps on
 * the meal rows and the two text links all go to onClick, which starts NewAddMealActivity or the
 * health class list.
 */
package com.lorletor.user.healthcenter.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.lorletor.core.annotation.ViewId;
import com.lorletor.user.R;
import com.lorletor.user.UI.MyListView;
import com.lorletor.user.base.BaseFragment;
import com.lorletor.user.common.api.ActionStats;
import com.lorletor.user.common.api.HealthPlanApi;
import com.lorletor.user.common.util.JsonUtil;
import com.lorletor.user.common.util.Navigator;
import com.lorletor.user.healthcenter.NewAddMealActivity;
import com.lorletor.user.healthcenter.PlanActivity;
import com.lorletor.user.healthcenter.adapter.DietAdapter;
import com.lorletor.user.healthcenter.adapter.NoteAdapter;
import com.lorletor.user.healthcenter.bean.NutritionBean;
import com.lorletor.user.helper.SimpleResponseCallback;

public class NutritionFragment extends BaseFragment {
    @ViewId(R.id.tv_suggest)
    private TextView tv_suggest;
    @ViewId(R.id.tv_target)
    private TextView tv_target;
    @ViewId(R.id.mlv_eat)
    private MyListView mlv_eat;
    @ViewId(R.id.lv_related_read)
    private MyListView lv_related_read;
    @ViewId(R.id.tv_read_more)
    private TextView tv_read_more;
    @ViewId(R.id.ll_breakfast)
    private LinearLayout ll_breakfast;
    @ViewId(R.id.ll_lunch)
    private LinearLayout ll_lunch;
    @ViewId(R.id.ll_dinner)
    private LinearLayout ll_dinner;
    @ViewId(R.id.ll_extra_meal)
    private LinearLayout ll_extra_meal;
    @ViewId(R.id.tv_eat_more)
    private TextView tv_eat_more;

    /**
     * Replaced on each successful load; a null parse result skips showNutrition and leaves the
     * screen unchanged.
     */
    private NutritionBean nutritionBean;

    private DietAdapter dietAdapter;

    private NoteAdapter noteAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_nutrition;
    }

    @Override
    protected void initView() {
        tv_read_more.setOnClickListener(this);
        tv_eat_more.setOnClickListener(this);
        // The four meal rows all open NewAddMealActivity, differing only in the dietType extra.
        ll_breakfast.setOnClickListener(this);
        ll_lunch.setOnClickListener(this);
        ll_dinner.setOnClickListener(this);
        ll_extra_meal.setOnClickListener(this);
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected boolean isLazy() {
        return false;
    }

    /**
     * Reloading in onResume refreshes the diets after returning from NewAddMealActivity.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadNutrition();

    }

    private void loadNutrition() {
        // Only handleSuccess is overridden, so this fragment adds no handling of its own for
        // failed requests.
        HealthPlanApi.getUserNurition(new SimpleResponseCallback() {
            @Override
            protected void handleSuccess(String response, String code, String message) {
                nutritionBean = JsonUtil.fromJson(response, new TypeReference<NutritionBean>() {
                });
                if (nutritionBean != null) {
                    showNutrition();
                }
            }
        }, userId);
        // The related-reading list is filled by the hosting PlanActivity with the "NUTRITION"
        // category, separately from the nutrition request; outside a PlanActivity this step is
        // skipped.
        if (getActivity() instanceof PlanActivity) {
            ((PlanActivity)getActivity()).loadHealthClasses("NUTRITION",lv_related_read);
        }
    }

    private void showNutrition() {
        // Without a nutrition block, the suggestion and target keep whatever text they had.
        if (nutritionBean.nutrition != null) {
            tv_suggest.setText(nutritionBean.nutrition.suggest);
            tv_target.setText(nutritionBean.nutrition.target);
        }

        // An empty or missing diet list skips showDiets, so a previously shown list stays in the
        // adapter rather than being cleared.
        if (nutritionBean.userDiets != null && nutritionBean.userDiets.size() > 0) {
            showDiets();
        }
    }

    private void showDiets() {
        // The adapter is created on the first non-empty diet list; later lists replace its data,
        // so mlv_eat keeps one adapter.
        if (dietAdapter == null) {
            dietAdapter = new DietAdapter(nutritionBean.userDiets, mContext);
            mlv_eat.setAdapter(dietAdapter);
        } else {
            dietAdapter.updateDataSet(nutritionBean.userDiets);
        }
    }

    private void showNotes() {
        if (noteAdapter == null) {
            noteAdapter = new NoteAdapter(nutritionBean.notes, mContext);
            lv_related_read.setAdapter(noteAdapter);

            lv_related_read.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long index) {
                    Navigator.openEduDetail(mContext,nutritionBean.notes.get(position));
                }
            });
        } else {
            noteAdapter.updateDataSet(nutritionBean.notes);
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // dietType tells NewAddMealActivity which meal is being recorded, following the tapped
        // row: 1 breakfast, 2 lunch, 3 dinner, 4 extra meal.
        switch (v.getId()) {
            case R.id.ll_breakfast:
                intent = new Intent(mContext,NewAddMealActivity.class);
                intent.putExtra("dietType", 1);
                startActivity(intent);
                break;
            case R.id.ll_lunch:
                intent = new Intent(mContext,NewAddMealActivity.class);
                intent.putExtra("dietType", 2);
                startActivity(intent);
                break;
            case R.id.ll_dinner:
                intent = new Intent(mContext,NewAddMealActivity.class);
                intent.putExtra("dietType", 3);
                startActivity(intent);
                break;
            case R.id.ll_extra_meal:
                intent = new Intent(mContext,NewAddMealActivity.class);
                intent.putExtra("dietType", 4);
                startActivity(intent);
                break;
            case R.id.tv_read_more:
                Navigator.openHealthClassList(mContext);
                break;
            // Opens NewAddMealActivity with the meal type chosen by the time of day, and records a
            // stats event.
            case R.id.tv_eat_more:
                // No dietType extra is put on this intent, unlike the four meal rows above.
                startActivity(new Intent(mContext, NewAddMealActivity.class));
                // The stats call runs after startActivity and is made only for this link.
                ActionStats.collectEvent("1", "记录健康_记营养");
                break;
        }
    }
}
