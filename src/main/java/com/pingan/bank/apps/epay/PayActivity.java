/*
 * Hosts the checkout screen in a secured Holo window with no system title bar. onCreate checks the
 * launch extras and passes them to handleBundle, which switches on their "type": it hides or shows
 * the shared progress dialog, adds the pre-payment fragment under the tag "init", or replaces it
 * with the web-payment fragment under the tag "web". currentFragment tracks whichever fragment was
 * set last, and back presses and activity results are forwarded to it. onDestroy clears network
 * cookies and cancels pending requests before calling super.
 */
package com.pingan.bank.apps.epay;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.lorletor.user.R;
import com.pingan.bank.apps.epay.fragment.BaseFragment;
import com.pingan.bank.apps.epay.fragment.PayFragment;
import com.pingan.bank.apps.epay.fragment.PayPreFragment;
import com.pingan.bank.apps.epay.util.SignHelper;
import com.pingan.bank.libs.net.PAVolley;
import com.pingan.bank.libs.volley.LogUtil;

/**
 * Hosts the payment fragments. No fragment is added unless the launch extras carry "source" and a
 * "sign" matching SignHelper.getSignature of that source.
 */
public class PayActivity extends BaseActivity {
    
    /**
     * Null until handleBundle receives type 512 or 513; the back key and onActivityResult reach a
     * fragment only once this is set.
     */
    private BaseFragment currentFragment;

    private TextView titleView;

    // 输入法对象
    private InputMethodManager inputMethodManager = null;
    

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // FLAG_SECURE stops screenshots and non-secure displays from capturing the window; it is
        // skipped only when AppConfig.DEBUG_MODE is true.
        if (!AppConfig.DEBUG_MODE) {
            // set secure
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_SECURE);
        }

        /* set to use the holo_light theme */
        this.setTheme(android.R.style.Theme_Holo_Light);
        
        // set to use no title bar
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        String layoutName = "pa_x_activity_pay";
        // The theme and the no-title feature are set before this line because Android requires
        // requestWindowFeature before setContentView; getIdentifier looks the layout up by name
        // and returns 0 if the host package has none.
        setContentView(this.getResources().getIdentifier(layoutName, "layout", getPackageName()));

        // Holo themes exist only from API 11, so older devices get the default dialog style.
        if (Build.VERSION.SDK_INT >= 11) {
        	dialog = new ProgressDialog(this, android.R.style.Theme_Holo_Light_Panel);
        } else {
        	dialog = new ProgressDialog(this);
        }

        titleView = (TextView) findViewById(R.id.pa_x_title);
        View leftGroup = findViewById(R.id.pa_x_left_group);
        leftGroup.setVisibility(View.GONE);
        String titleText = "收银台";
        titleView.setText(titleText);
        titleView.setTextColor(Color.parseColor("#E95606"));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        
        ((ProgressDialog)dialog).setMessage("加载中...");
        ((ProgressDialog)dialog).setCanceledOnTouchOutside(false);
        
        // Missing extras, extras without "source", or a sign that does not match cancel with
        // RESULT_CANCELLED. The sign compare ignores case.
        Bundle bundle = getIntent().getExtras();
        // On success, handleBundle dispatches on these same extras' "type", so a caller must send
        // 512 or 513 for any screen to appear.
        if (bundle != null && bundle.containsKey("source") && bundle.containsKey("sign")
        		&& bundle.getString("sign").equalsIgnoreCase(
        				SignHelper.getSignature(PayActivity.this, bundle.getString("source")))) {
        	handleBundle(bundle);
            
        } else {
            // finish() only schedules destruction, so onCreate keeps running below and still
            // fetches the input method service.
            setResult(AppConfig.RESULT_CANCELLED);
            finish();
        }
        
        // 获取输入法对象
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
    }

    @Override
    public void onBackPressed() {
        // super is never called, so back never closes the activity: it asks the current fragment
        // to reload, and before any fragment exists it does nothing.
        if (currentFragment != null) {
            currentFragment.onReload();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed here and sent straight to onBackPressed; returning true stops
        // the framework from handling it again.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
    	Log.d("ePay", "onPause");
        super.onPause();
    }

    @Override
    protected void onStop() {
        Log.d("ePay", "onStop");
        super.onStop();
    }
    
    
    
    /**
	 * 隐藏软键盘
	 */
	private void hideSoftKeyboard() {
		try {
			// getCurrentFocus() can be null, and the resulting exception is absorbed by the empty
			// catch, so with no focused view this call simply does nothing.
			if(inputMethodManager != null && inputMethodManager.isActive()) {
				inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(), AppConfig.SOFT_INPUT_HIDE_FLAG);
			}
		} catch (Exception e) {
		}
	}

    /**
     * call if activity destroyed
     */
    @Override
    protected void onDestroy() {
        try {
            Log.i("ePay", "!!!clear cookies!!!");
            // Cookies are cleared and requests cancelled here; any exception is logged so that
            // super.onDestroy below still runs.
            PAVolley.clearCookies(this);
            
            PAVolley.cancelAll((Object) null);
            
            FragmentManager fragmentManager = getSupportFragmentManager();
            
            // Pops back to and including a back-stack entry named "init", if one exists.
            fragmentManager.popBackStack("init", FragmentManager.POP_BACK_STACK_INCLUSIVE);
       
        } catch (Exception e) {
            Log.e("ePay", "clear cookies error: " + e.getMessage());
            e.printStackTrace();
        }
   
        super.onDestroy();
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// super runs first; the result is then also handed to the fragment set last, if any.
    	if(currentFragment!=null){
    		currentFragment.onActivityResult(requestCode, resultCode, data);
    	}
    }
    
    @Override
    public Bundle handleBundle(Bundle data){
    
        if (data != null) {
            // A missing "type" yields NO_TYPE (-1) and falls to default; every path ends by
            // returning BaseActivity's null.
            switch (data.getInt(AppConfig.TYPE_KEY, AppConfig.NO_TYPE)) {
                case AppConfig.STATUS_PAGE_CODE:
                    hideDialog();
                    break;
                case AppConfig.STATUS_CODE_ALT:
                    showDialog();
                    break;
                case AppConfig.REQUEST_CODE_PRE: { // 预支付
                    hideDialog();
                   
                    hideSoftKeyboard();
                    
                    titleView.setText("");
                    
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    
                    LogUtil.log("init pay pre");
                    currentFragment = PayPreFragment.newInstance(data);

                    // add does not remove earlier content: two type 512 bundles leave two
                    // PayPreFragments in the container, with currentFragment pointing at the
                    // second.
                    transaction.add(R.id.pa_x_container, currentFragment, "init");
                    try {
        		    	// commit throws IllegalStateException once the activity state is saved;
        		    	// the exception is only logged, the fragment is not shown, and
        		    	// currentFragment already refers to it.
        		    	transaction.commit();
        		    } catch (Exception e) {
        		    	Log.e("Fragment", e.getMessage());
        		    }
                    
                    break;
                }
                case AppConfig.REQUEST_CODE_WEB: { // 网关支付
                    hideDialog();
                    
                    hideSoftKeyboard();
                    
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    FragmentTransaction transaction = fragmentManager.beginTransaction();

                    LogUtil.log("go pay web");
                    currentFragment = PayFragment.newInstance(data);

                    // replace removes every fragment in pa_x_container, including the "init"
                    // pre-payment fragment, before adding PayFragment.
                    transaction.replace(R.id.pa_x_container, currentFragment, "web");
                    
                    try {
        		    	transaction.commit();
        		    } catch (Exception e) {
        		    	Log.e("Fragment", e.getMessage());
        		    }
                    
                    break;
                }
                default:
                    break;
            }
        }
    	return super.handleBundle(data);
    }

}
