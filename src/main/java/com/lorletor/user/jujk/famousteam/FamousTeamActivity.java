/*
 * Lists medical teams page by page in a pull-to-refresh list and lets the user narrow them by
 * hospital and then by department, each chosen from a drop-down popup. Every team request replies
 * to teamCallback, whose parseTeams appends the page to teams, moves offset to the new list size
 * and tells the list fragment whether more pages remain. The hospital and department lists are
 * fetched again on each tap of their tab, get an entry with id -1 placed first that stands for no
 * filter, and are shown in a popup whose clicks update selectedHospital, selectedDepartment and
 * the isCheck flags. loadTeams reads those selections, falling back to the checked flags, to pick
 * the unfiltered, by-hospital or by-hospital-and-department request.
 */
package com.lorletor.user.jujk.famousteam;

import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.http.ResponseCallback;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.core.ui.pullToRefresh.PullToRefreshListView;
import com.lorletor.user.R;
import com.lorletor.user.base.BaseActivity;
import com.lorletor.user.common.api.OrgTeamApi;
import com.lorletor.user.common.api.ServiceApi;
import com.lorletor.user.common.util.AppUtils;
import com.lorletor.user.common.util.JsonUtil;
import com.lorletor.user.common.util.Navigator;
import com.lorletor.user.common.util.ViewUtil;
import com.lorletor.user.fragment.PullListFragment;
import com.lorletor.user.jujk.famousteam.adapter.DepartmentAdapter;
import com.lorletor.user.jujk.famousteam.adapter.HospitalAdapter;
import com.lorletor.user.jujk.famousteam.adapter.TeamAdapter;
import com.lorletor.user.jujk.famousteam.model.Department;
import com.lorletor.user.jujk.famousteam.model.Hospital;
import com.lorletor.user.jujk.famousteam.model.Team;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @classname FamousTeamActivity
 * @description 名医团队
 **/

public class FamousTeamActivity extends BaseActivity
{
    @ViewId ( R.id.ll_team_title )
    private LinearLayout llTitle;

    @ViewId ( R.id.tv_allorgs )
    private TextView tvOrgs;

    @ViewId ( R.id.tv_alldeps )
    private TextView tvDeps;

    @ViewId ( R.id.rl_allorgs )
    private RelativeLayout rlOrgs;

    @ViewId ( R.id.rl_alldeps )
    private RelativeLayout rlDeps;

    @ViewId ( R.id.black_bg )
    private View blackBg;

    private PullListFragment listFragment;

    /**
     * Compile-time constants, so they can serve as case labels in the switch in showFilterPopup.
     */
    private final int hospitalType = 1;
    private final int departmentType = 3;

    /**
     * Start index of the next page: reset to 0 whenever the list is cleared, and set to the number
     * of loaded teams after each reply.
     */
    private int offset = 0;
    private final int pageSize = 20;

    private TeamAdapter teamAdapter;
    /**
     * Stays null until the first non-empty page arrives; it is handed to the adapter again after
     * each change.
     */
    private ArrayList<Team> teams;

    /**
     * Current filter choices, where null means no filter at that level; both are nulled when the
     * -1 hospital entry is picked, and the department is also nulled whenever any hospital is
     * picked.
     */
    private Hospital selectedHospital;
    private Department selectedDepartment;
    private ArrayList<Hospital> hospitals = null;
    private ArrayList<Department> departments = null;

    private ResponseCallback teamCallback;
    private ResponseCallback hospitalCallback;
    private ResponseCallback departmentCallback;

    @Override
    protected boolean getHasTitle ()
    {
        return true;
    }

    @Override
    protected void initData ()
    {
        // First page, unfiltered; teamCallback is created in init and has to be set before this
        // call.
        OrgTeamApi.getOrgTeams( teamCallback , offset , pageSize );
    }

    @Override
    protected void init ()
    {
        viewHeadBar.setTitle( "" );
        viewHeadBar.setRightImageView( R.drawable.icon_search );
        rlOrgs.setOnClickListener( this );
        rlDeps.setOnClickListener( this );

        teamCallback = new ResponseCallback ( thisContext )
        {
            @Override
            public void OnSucess ( String data , String orgCode , String msg )
            {
                // Replies with any other orgCode, and failed requests, are ignored, so the list
                // keeps what it already shows.
                if ( "SUCCESS".equals ( orgCode ) )
                {
                    parseTeams ( data );
                }
            }

            @Override
            public void OnFail ( String data , String msg )
            {
            }
        };

        hospitalCallback = new ResponseCallback ( thisContext )
        {
            @Override
            public void OnSucess ( String data , String orgCode , String msg )
            {
                if ( "SUCCESS".equals ( orgCode ) )
                {
                    parseHospitals ( data );
                }
            }

            @Override
            public void OnFail ( String data , String msg )
            {
            }
        };

        departmentCallback = new ResponseCallback ( thisContext )
        {
            @Override
            public void OnSucess ( String data , String orgCode , String msg )
            {
                if ( "SUCCESS".equals ( orgCode ) )
                {
                    parseDepartments ( data );
                }
            }

            @Override
            public void OnFail ( String data , String msg )
            {
            }
        };
        listFragment = new PullListFragment ();
        // 列表内容加载回调
        listFragment.setListener( new PullListFragment.ListActionListener ()
        {
            @Override
            public void onPullDown ( PullToRefreshListView lv )
            {
                // Pull-down requests the page at the current offset and appends it without
                // clearing anything.
                loadTeams ();
            }

            @Override
            public void onPullUp ( PullToRefreshListView lv )
            {
                // Pull-up starts over: offset 0, the emptied list pushed to the adapter, then the
                // first page with the current filters.
                offset = 0;
                if ( teams != null )
                    teams.clear ();
                try
                {
                    if ( teamAdapter != null )
                        teamAdapter.updateDataSet ( teams );
                }
                catch ( Exception e )
                {
                    e.printStackTrace ();
                }
                loadTeams ();
            }
            
            @Override
            public void onItemClick2 ( View v , int position )
            {
                // position indexes teams directly, so it has to match the order the adapter shows.
                Team team = teams.get ( position );
                Navigator.openTeamDetail ( thisContext , team.teamId , team.orgName , team.teamName );
            }
        } );
        replaceShow ( listFragment , R.id.fl_teams );
    }

    @Override
    protected void onClickRight ()
    {
        // The search screen gets only the filters that are set and not the -1 entry: none, the
        // hospital alone, or the hospital with its department.
        if ( ( selectedHospital == null ) || ( "-1".equals ( selectedHospital.orgId ) ) )
        {
            Navigator.openSearchService ( thisContext );
        }
        else
        {
            if ( ( selectedDepartment == null ) || ( "-1".equals ( selectedDepartment.depId ) ) )
            {
                Navigator.openSearchServiceFiltered ( thisContext , selectedHospital.orgId , null , null );
            }
            else
            {
                Navigator.openSearchServiceFiltered ( thisContext , selectedHospital.orgId , selectedDepartment.depId , null );
            }
        }
    }

    private void loadTeams ()
    {
        // Each level uses the stored selection first, otherwise the first checked entry in its
        // list, and the first level left unresolved decides the request; for example a hospital
        // found but no department gives getOrgTeamsByOrg.
        if ( selectedHospital == null )
        {
            selectedHospital = findCheckedHospital ();
            if ( selectedHospital == null )
            {
                OrgTeamApi.getOrgTeams( teamCallback , offset , pageSize );
                return;
            }
        }
        if ( selectedDepartment == null )
        {
            selectedDepartment = findCheckedDepartment ();
            if ( selectedDepartment == null )
            {
                OrgTeamApi.getOrgTeamsByOrg( teamCallback , offset , pageSize , selectedHospital.orgId );
                return;
            }
        }
        OrgTeamApi.getOrgTeamsByOrgAndDep( teamCallback , offset , pageSize , selectedHospital.orgId , selectedDepartment.depId );
    }

    private void parseDepartments ( String data )
    {
        try
        {
            departments = JsonUtil.fromJson ( data , new TypeReference<ArrayList<Department>>() { } );
            // An empty or unparsable reply opens no popup; otherwise the -1 department entry goes
            // at index 0, so popup positions still equal list indexes.
            if ( ( departments != null ) && ( departments.size () > 0 ) )
            {
                Department department = new Department ();
                department.depName = "";
                department.depId = "-1";
                departments.add ( 0 , department );
                showFilterPopup ( llTitle , departmentType );
            }
        }
        catch ( Exception e )
        {
            e.printStackTrace ();
        }
    }

    private void parseHospitals ( String data )
    {
        try
        {
            hospitals = JsonUtil.fromJson ( data , new TypeReference<ArrayList<Hospital>>() { } );
            // Same pattern as parseDepartments, with orgId -1 for the leading hospital entry.
            if ( ( hospitals != null ) && ( hospitals.size () > 0 ) )
            {
                Hospital hospital = new Hospital ();
                hospital.orgShortName = "";
                hospital.orgId = "-1";
                hospitals.add ( 0 , hospital );
                showFilterPopup ( llTitle , hospitalType );
            }
        }
        catch ( Exception e )
        {
            e.printStackTrace ();
        }
    }

    private Hospital findCheckedHospital ()
    {
        try
        {
            // If hospitals is still null the loop throws, the exception is caught and null is
            // returned; the -1 entry is skipped even when checked.
            for ( Hospital o : hospitals )
            {
                // 从匹配到第一个符合选择的医院
                if ( o.isCheck && !"-1".equals ( o.orgId ) )
                {
                    return o;
                }
            }
        }
        catch ( Exception e )
        {
            e.printStackTrace ();
        }
        return null;
    }

    private Department findCheckedDepartment ()
    {
        try
        {
            // Same rules as findCheckedHospital, applied to departments.
            for ( Department o : departments )
            {
                if ( o.isCheck && !"-1".equals ( o.depId ) )
                {
                    return o;
                }
            }
        }
        catch ( Exception e )
        {
            e.printStackTrace ();
        }
        return null;
    }

    private void showFilterPopup ( LinearLayout currentTab , int type )
    {
        // 创建一个PopuWidow对象
        ListView listView = new ListView ( thisContext );
        listView.setDividerHeight( 2 );
        listView.setDivider ( getResources ().getDrawable ( R.color.line_light ) );

        // The popup is as wide as the tab bar passed in and is focusable, so it takes input while
        // shown.
        final PopupWindow popup = new PopupWindow ( listView, currentTab.getWidth () , LinearLayout.LayoutParams.WRAP_CONTENT , true );
        switch ( type )
        {
            case hospitalType :
            {
                // 加载医院popup内容
                listView.setAdapter ( new HospitalAdapter ( hospitals , thisContext ) );
                listView.setOnItemClickListener ( new AdapterView.OnItemClickListener ()
                {
                    @Override
                    public void onItemClick ( AdapterView<?> parent , View view , int position , long id )
                    {
                        // position maps straight into hospitals because the popup adapter is built
                        // from that same list.
                        selectedHospital = hospitals.get ( position );
                        String orgNameStr = selectedHospital.orgShortName;
                        // Falls back to the full name when the short name is empty.
                        if ( TextUtils.isEmpty ( orgNameStr ) )
                        {
                            orgNameStr = selectedHospital.orgName;
                        }
                        // 清空科室option
                        selectedDepartment = null;
                        tvDeps.setText ( "" );
                        // 更新显示
                        if ( orgNameStr.length () > 7 )
                        {
                            tvOrgs.setText ( orgNameStr.substring ( 0 , 7 ) );
                        }
                        else
                        {
                            tvOrgs.setText ( orgNameStr );
                        }

                        // 取反显示隐藏,并清除所点击以外的对象
                        for ( int i = 0; i < hospitals.size (); i++ )
                        {
                            if ( i == position )
                            {
                                selectedHospital.isCheck = !selectedHospital.isCheck;
                            }
                            else
                            {
                                hospitals.get ( i ).isCheck = false;
                            }
                        }
                        // 更新数据
                        offset = 0;
                        if ( teams != null )
                            teams.clear ();
                        // Picking -1 clears both selections; loadTeams then finds no checked
                        // hospital, because -1 is skipped, and requests the unfiltered list.
                        if ( "-1".equals ( selectedHospital.orgId ) )
                        {
                            selectedHospital = null;
                            selectedDepartment = null;
                            loadTeams ();
                        }
                        else
                        {

                            // offset was just reset to 0, so this fetches the first page for the
                            // chosen hospital.
                            OrgTeamApi.getOrgTeamsByOrg( teamCallback , offset , pageSize , selectedHospital.orgId );
                        }
                        blackBg.setVisibility ( View.GONE );
                        popup.dismiss ();
                    }
                } );
            }
                break;
            case departmentType :
            {

                DepartmentAdapter departmentAdapter = new DepartmentAdapter ( departments , thisContext );
                listView.setOnItemClickListener ( new AdapterView.OnItemClickListener ()
                {
                    @Override
                    public void onItemClick ( AdapterView<?> parent , View view , int position , long id )
                    {
                        selectedDepartment = departments.get ( position );
                        tvDeps.setText ( selectedDepartment.depName );
                        // 取反显示隐藏,并清除所点击以外的对象
                        for ( int i = 0; i < departments.size (); i++ )
                        {
                            if ( i == position )
                            {
                                selectedDepartment.isCheck = !selectedDepartment.isCheck;
                            }
                            else
                            {
                                departments.get ( i ).isCheck = false;
                            }
                        }
                        // 更新数据
                        offset = 0;
                        if ( teams != null )
                            teams.clear ();
                        // Picking -1 drops only the department filter, so loadTeams falls back to
                        // the hospital-only request.
                        if ( "-1".equals ( selectedDepartment.depId ) )
                        {
                            selectedDepartment = null;
                            loadTeams ();
                        }
                        else
                        {

                            // Relies on selectedHospital being set, which the department tab
                            // checks before it fetches departments.
                            OrgTeamApi.getOrgTeamsByOrgAndDep( teamCallback , offset , pageSize , selectedHospital.orgId , selectedDepartment.depId );
                        }
                        blackBg.setVisibility ( View.GONE );
                        popup.dismiss ();
                    }
                } );
                // 加载科室popup内容
                listView.setAdapter ( departmentAdapter );
                break;
            }
        }
        popup.setBackgroundDrawable ( getResources ().getDrawable ( R.color.white ) );
        popup.setTouchable ( true );
        // Returning false leaves every touch to the popup's normal handling.
        popup.setTouchInterceptor ( new View.OnTouchListener ()
        {

            @Override
            public boolean onTouch ( View v , MotionEvent event )
            {
                return false;
            }
        } );
        // 弹窗消失时隐藏背景遮罩
        popup.setOnDismissListener( new PopupWindow.OnDismissListener ()
        {
            @Override
            public void onDismiss ()
            {
                blackBg.setVisibility ( View.GONE );
            }

        } );

        // Touches outside dismiss the popup, and the dismiss listener then hides the dark
        // backdrop.
        popup.setOutsideTouchable ( true );
        // Height is capped at 180dp: a list that measures taller scrolls inside that height, and a
        // shorter one wraps its content.
        if ( ViewUtil.getListViewHeight ( listView ) > AppUtils.dpToPx ( 180 ) )
        {
            popup.setHeight ( AppUtils.dpToPx ( 180 ) );
        }
        else
        {
            popup.setHeight ( LinearLayout.LayoutParams.WRAP_CONTENT );
        }
        blackBg.setVisibility ( View.VISIBLE );
        popup.showAsDropDown ( currentTab );
    }

    private void parseTeams ( String data )
    {
        try
        {
            JSONObject json = new JSONObject ( data );
            // count is the server's total across all pages; a missing count reads as 0 and ends
            // loading.
            int total = json.optInt ( "count" );
            if ( total == 0 )
            {

                listFragment.onLoadComplete ( false );
            }
            else
            {
                JSONArray jsonArray = json.optJSONArray ( "list" );
                if ( ( jsonArray != null ) && ( jsonArray.length () > 0 ) )
                {
                    if ( teams == null )
                    {
                        teams = new ArrayList<Team> ();
                    }
                    ArrayList<Team> teamsTemp = JsonUtil.fromJson ( jsonArray.toString () , new TypeReference<ArrayList<Team>>() { } );
                    teams.addAll ( teamsTemp );
                }
                // offset becomes the number of teams loaded, which is where the next page starts.
                if ( teams == null )
                {
                    offset = 0;
                }
                else
                {
                    offset = teams.size ();
                }
                // More pages remain while count exceeds the loaded teams; with count 45 and pages
                // of 20, more is signalled after 20 and 40 teams and not after 45. If count is
                // positive but no team has ever arrived, teams is null, this throws, and the catch
                // skips updateTeamList.
                if ( total > teams.size () )
                {

                    listFragment.onLoadComplete ( true );
                }
                else
                {

                    listFragment.onLoadComplete ( false );
                }
            }
            updateTeamList ();
        }
        catch ( Exception e )
        {
            e.printStackTrace ();
        }

    }

    private void updateTeamList ()
    {
        // The adapter is created and attached to the list fragment once; later replies only hand
        // it the list again.
        if ( teamAdapter == null )
        {
            teamAdapter = new TeamAdapter ( teams , thisContext );

            listFragment.setAdapter2( teamAdapter );
        }
        else
        {

            teamAdapter.updateDataSet ( teams );
        }
    }

    @Override
    protected int getContainerLayoutId ()
    {
        return R.layout.activity_famousteam;
    }

    @Override
    public void onClick ( View v )
    {
        switch ( v.getId () )
        {
            case R.id.rl_allorgs :
                // The hospital list is fetched again on each tap, and its reply opens the popup.
                ServiceApi.getIsProviderOrg( hospitalCallback , null );
                break;
            case R.id.rl_alldeps :
                // Departments need a hospital: without a stored one, the checked hospital is
                // looked up and a toast is shown, but no department request is sent on this tap.
                if ( selectedHospital == null )
                {
                    selectedHospital = findCheckedHospital ();
                    ToastUtil.show ( "" );
                }
                else
                {
                    ServiceApi.getIsProviderDep( departmentCallback , selectedHospital.orgId , null );
                }
                break;
            default:
                break;
        }
    }

}
