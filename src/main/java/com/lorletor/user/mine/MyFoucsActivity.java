/*
 * Shows followed doctors and teams in the container fl_bottom, switched by two radio buttons
 * through replaceShow. The doctor list is shown first. Each fragment is created once when first
 * needed and reused whenever its button is checked again. Note that rb_all shows the team list and
 * rb_part shows the doctor list.
 */
package com.lorletor.user.mine;

import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.user.R;
import com.lorletor.user.base.BaseActivity;
import com.lorletor.user.mine.fragment.DoctorListFragment;
import com.lorletor.user.mine.fragment.TeamListFragment;

/** 我的关注 */
public class MyFoucsActivity extends BaseActivity{
    
    
    @ViewId(R.id.rb_all)
    private RadioButton rbAll;
    @ViewId(R.id.rb_part)
    private RadioButton rbPart;
    @ViewId(R.id.rg_option)
    private RadioGroup rgOptions;
    
    /**
     * Created in init and kept for reuse; the team fragment is created on the first rb_all check.
     */
    private DoctorListFragment doctorListFragment;
    private TeamListFragment teamListFragment;
    
    @Override
    protected void init() {
        viewHeadBar.setTitle(getString(R.string.title_myfoucs));
        rbAll.setText("");
        rbPart.setText("");
        
        doctorListFragment = new DoctorListFragment();
        replaceShow(doctorListFragment, R.id.fl_bottom);

        // The null checks keep one instance per list, so switching back reuses it instead of
        // building a new one.
        rgOptions.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                case R.id.rb_all:
                    if (teamListFragment == null) {
                        teamListFragment = new TeamListFragment();
                    }
                    replaceShow(teamListFragment, R.id.fl_bottom);
                    break;
                case R.id.rb_part:
                    if (doctorListFragment == null) {
                        doctorListFragment = new DoctorListFragment();
                    }
                    replaceShow(doctorListFragment, R.id.fl_bottom);
                    break;
                }
            }
        });
    }
    
    @Override
    protected int getContainerLayoutId() {
        return R.layout.activity_task;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected boolean getHasTitle() {
        return true;
    }

    @Override
    protected void initData() {

    }

}
