/*
 * Gives payment activities one shared progress dialog and a default BundleHandler whose
 * handleBundle returns null; subclasses such as PayActivity create the dialog and end their own
 * handleBundle by calling super.
 */
package com.pingan.bank.apps.epay;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

public class BaseActivity extends FragmentActivity implements BundleHandler{
    /**
     * Stays null until a subclass assigns it, and both helpers do nothing while it is null.
     */
    protected Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Bundle handleBundle(Bundle data) {
        return null;
    }


    // 显示Dialog
    public void showDialog(){
        // Shows the dialog only when it is not already visible; any exception from show is logged
        // and swallowed, so callers never see it.
        if(dialog!=null&&!dialog.isShowing()){
            try {
                dialog.show();
            } catch (Exception e) {
                Log.e("Dialog", "Show error: " + e.getMessage());
            }
        }
    }

    // 隐藏Dialog
    public void hideDialog() {
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                Log.e("Dialog", "Hide error: " + e.getMessage());
            }
        }
    }
}
