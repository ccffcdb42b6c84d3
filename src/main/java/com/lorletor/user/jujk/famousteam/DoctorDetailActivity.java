/*
 * Shows one doctor's profile and lets the user follow or unfollow that doctor. init reads staffId
 * from the launching intent and wires the tab group and click handlers; initData then sends two
 * requests with that id, one for the doctor record and one for whether the user already follows
 * the doctor. The parsed doctor is needed before any tab fragment can be built, and the intro tab
 * is filled as soon as it arrives. The isFavor field is shared by the follow check, the follow
 * toggle and its reply, and decides which request the next toggle sends.
 */
package com.lorletor.user.jujk.famousteam;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.http.ResponseCallback;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.user.R;
import com.lorletor.user.base.BaseActivity;
import com.lorletor.user.common.api.OrgTeamApi;
import com.lorletor.user.common.api.UserRequests;
import com.lorletor.user.common.utils.LoaderOption;
import com.lorletor.user.common.util.JsonUtil;
import com.lorletor.user.helper.SimpleResponseCallback;
import com.lorletor.user.jujk.famousteam.fragment.DocIntroFragment;
import com.lorletor.user.jujk.famousteam.fragment.ListFragment;
import com.lorletor.user.jujk.famousteam.model.Doctor;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * @classname DoctorDetailActivity
 * @description 医生详情
 **/

public class DoctorDetailActivity extends BaseActivity
{

	@ViewId ( R.id.iv_back )
	private ImageView ivBack;

	@ViewId ( R.id.iv_docDetail )
	private ImageView ivHead;

	@ViewId ( R.id.tv_docName )
	private TextView tvDocName;

	@ViewId ( R.id.tv_docTypeDep )
	private TextView tvDocTypeDep;

	@ViewId ( R.id.tv_docOrg )
	private TextView tvDocOrg;

	@ViewId ( R.id.tv_favor )
	private TextView tvFavor;

	@ViewId ( R.id.ll_docFavlor )
	private LinearLayout llDocFavlor;

	@ViewId ( R.id.rg_docCheck )
	private RadioGroup rg_docCheck;

	/**
	 * Never null after init: a missing intent extra becomes an empty string.
	 */
	private String staffId;
	private ImageLoader imageLoader;
	private DisplayImageOptions displayOptions;
	private Doctor doctor;
	private DocIntroFragment introFragment;
	private ListFragment teamsFragment;
	private ListFragment serviceFragment;
	/**
	 * Set true by the follow check or a successful toggle, flipped on each later successful
	 * toggle.
	 */
	private boolean isFavor = false;

	private ResponseCallback doctorCallback;
	private SimpleResponseCallback favorCallback;

	@Override
	protected int getContainerLayoutId ()
	{
		return R.layout.activity_docdetail;
	}

	@Override
	protected boolean getHasTitle ()
	{
		return false;
	}

	@Override
	protected void initData ()
	{
		doctorCallback = new SimpleResponseCallback ( thisContext )
		{
			@Override
			protected void handleSuccess ( String data , String orgCode , String msg )
			{
				bindDoctor ( data );
			}
		};

		favorCallback = new SimpleResponseCallback ( thisContext )
		{
			@Override
			protected void handleSuccess ( String data , String orgCode , String msg )
			{
				// The reply is read as a count: 1 or more marks the doctor as followed, 0 leaves
				// the not-followed state, and an empty or non-numeric reply changes nothing.
				if ( !TextUtils.isEmpty ( data ) )
				{
					try
					{
						int num = Integer.parseInt ( data );
						if ( num >= 1 )
						{
							tvFavor.setText ( "" );
							isFavor = true;
						}
					}
					catch ( NumberFormatException e )
					{
						e.printStackTrace ();
					}
				}
			}
		};

		// Both requests send staffId, set from the intent in init; userId is not declared in this
		// class and comes from BaseActivity.
		OrgTeamApi.getStaffInfo( doctorCallback , staffId );

		OrgTeamApi.checkUserFavorType1( favorCallback , userId , staffId );

	}

	@Override
	protected void init ()
	{
		imageLoader = ImageLoader.getInstance ();
		displayOptions = LoaderOption.getOptions( R.drawable.user_icon );
		staffId = getIntent ().getStringExtra ( "staffId" );
		if ( staffId == null )
		{
			staffId = "";
		}
		rg_docCheck.setOnCheckedChangeListener( new RadioGroup.OnCheckedChangeListener ()
		{
			@Override
			public void onCheckedChanged ( RadioGroup group , int checkedId )
			{
				// Tabs can be switched before the doctor reply arrives; with no doctor yet a toast
				// is shown and no fragment is built.
				if ( doctor == null )
				{
					ToastUtil.show ( getString ( R.string.data_exception ) );
				}
				else
				{
					switch ( checkedId )
					{
						case R.id.rb_docIntro :
							// Each tab fragment is built once, on first selection, from the loaded
							// doctor's fields, added to fl_docDetail under its tag, and afterwards
							// only brought forward through replaceShow.
							if ( introFragment == null )
							{
								introFragment = new DocIntroFragment ();
								Bundle bundle = new Bundle ();
								bundle.putString ( "gootAt" , doctor.gootAt );
								bundle.putString ( "staffDesc" , doctor.staffDesc );
								introFragment.setArguments ( bundle );
								fragmentManager.beginTransaction ().add ( R.id.fl_docDetail , introFragment , "introFragment" ).commit ();
							}
							replaceShow ( introFragment );
							break;
						case R.id.rb_docInTeams :
							if ( teamsFragment == null )
							{
								teamsFragment = new ListFragment ();
								Bundle bundle = new Bundle ();
								// Both list tabs reuse ListFragment: type 0 is paired with the
								// doctor's userId, type 1 with the doctor's staffId.
								bundle.putInt ( "type" , 0 );
								bundle.putString ( "userId" , doctor.userId );
								teamsFragment.setArguments ( bundle );
								fragmentManager.beginTransaction ().add ( R.id.fl_docDetail , teamsFragment , "teamsFragment" ).commit ();
							}
							replaceShow ( teamsFragment );
							break;
						case R.id.rb_docProServices :
							if ( serviceFragment == null )
							{
								serviceFragment = new ListFragment ();
								Bundle bundle = new Bundle ();
								bundle.putInt ( "type" , 1 );
								bundle.putString ( "staffId" , doctor.staffId );
								serviceFragment.setArguments ( bundle );
								fragmentManager.beginTransaction ().add ( R.id.fl_docDetail , serviceFragment , "serviceFragment" ).commit ();
							}
							replaceShow ( serviceFragment );
							break;
						default:
							break;
					}
				}
			}
		} );
		ivBack.setOnClickListener ( this );
		llDocFavlor.setOnClickListener ( this );

		ivHead.setFocusable ( true );
		ivHead.setFocusableInTouchMode ( true );
		ivHead.requestLayout ();
	}

	private void bindDoctor ( String data )
	{
		// If parsing yields null, doctor becomes null and the screen is left unfilled, so tab
		// switches keep showing the data error toast.
		doctor = JsonUtil.fromJson ( data , Doctor.class );
		if ( doctor != null )
		{
			showDoctorInfo ();
		}
	}

	private void showDoctorInfo ()
	{
		// If the intro tab is already checked when the data arrives, no check-change event will
		// fire to build its fragment, so it is created and shown here instead.
		if ( rg_docCheck.getCheckedRadioButtonId () == R.id.rb_docIntro )
		{
			if ( introFragment == null )
			{
				introFragment = new DocIntroFragment ();
				Bundle bundle = new Bundle ();
				bundle.putString ( "gootAt" , doctor.gootAt );
				bundle.putString ( "staffDesc" , doctor.staffDesc );
				introFragment.setArguments ( bundle );
				fragmentManager.beginTransaction ().add ( R.id.fl_docDetail , introFragment , "introFragment" ).commit ();
			}
			replaceShow ( introFragment );
		}
		// An empty icon URL falls back to the user_icon drawable; otherwise the image is loaded
		// with the options built from user_icon in init.
		if ( TextUtils.isEmpty ( doctor.staffIcon ) )
		{
			ivHead.setImageResource ( R.drawable.user_icon );
		}
		else
		{
			imageLoader.displayImage ( doctor.staffIcon , ivHead , displayOptions );
		}

		tvDocName.setText ( doctor.staffName );
		// Type and department share one label, for example type A and department B show as A/B.
		tvDocTypeDep.setText ( doctor.staffTypeName + "/" + doctor.depName );
		tvDocOrg.setText ( doctor.orgName );
	}

	/**
	 * 点击事件处理
	 */
	@Override
	public void onClick ( View v )
	{
		switch ( v.getId () )
		{
			case R.id.ll_docFavlor :
				toggleFavor ();
				break;
			case R.id.iv_back :
				finish ();
				break;
			default:
				break;
		}
	}

	/**
	 * 关注或取消关注
	 */
	private void toggleFavor ()
	{
		ResponseCallback toggle = new ResponseCallback ( thisContext )
		{
			@Override
			public void OnSucess ( String data , String orgCode , String msg )
			{
				// Only an orgCode of SUCCESS flips isFavor and the label; any other code, or a
				// failed request, just shows the server's message.
				if ( "SUCCESS".equals ( orgCode ) )
				{
					if ( isFavor )
					{
						tvFavor.setText ( "" );
						isFavor = false;
						ToastUtil.show ( "" );
					}
					else
					{
						tvFavor.setText ( "" );
						isFavor = true;
						ToastUtil.show ( "" );
					}
				}
				else
				{
					ToastUtil.show ( msg );
				}
			}

			@Override
			public void OnFail ( String data , String msg )
			{
				ToastUtil.show ( msg );
			}
		};
		// When already following, the add call is sent with an extra flag argument; otherwise the
		// plain add call is sent.
		if ( isFavor )
		{
			UserRequests.addUserFavorTypeOneWithFlag( toggle , userId , staffId , "" );
		}
		else
		{
			UserRequests.addUserFavorTypeOne( toggle , userId , staffId );
		}
	}

}
