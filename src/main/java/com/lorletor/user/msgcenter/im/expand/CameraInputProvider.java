/*
 * Adds a camera entry, with a drawable icon and the fixed title "照相", to the chat input plugin
 * panel. The constructor picks one target once: the fragment tagged "ChatFragment" if it is a
 * ChatFragment, otherwise the host activity if it is a ServiceActivity. A click calls startCamera,
 * which launches capture with request code 1002 from that target and passes the returned photo
 * path on to it.
 */
package com.lorletor.user.msgcenter.im.expand;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.lorletor.user.R;
import com.lorletor.user.common.utils.IntentUtils;
import com.lorletor.user.mine.ServiceActivity;
import com.lorletor.user.msgcenter.im.ChatFragment;
import com.talbetix.imdemo.msgsend.expand.InputProvider;

public class CameraInputProvider extends InputProvider{

    private ChatFragment chatFragment;
    private ServiceActivity serviceActivity;

    public CameraInputProvider(FragmentActivity c) {
        super(c);
       // The lookup happens only here, so a ChatFragment added under this tag after construction
       // is never picked up.
       Fragment fragment = c.getSupportFragmentManager().findFragmentByTag("ChatFragment");
        if(fragment instanceof ChatFragment){
            chatFragment = (ChatFragment)fragment;
        }else if(c instanceof ServiceActivity){
            serviceActivity = (ServiceActivity)c;
        }
    }

    @Override
    protected void onPluignClick(View contentView) {
        startCamera();
    }

    @Override
    @NonNull
    protected Drawable obtainPluginDrawable(Context context) {
        return context.getResources().getDrawable(R.drawable.icon_customer_service_photo);
    }

    @Override
    @NonNull
    public CharSequence obtainPluginTitle(Context context) {
        return "照相";
    }

    private void startCamera() {
        String photoPath = null;
        if(chatFragment != null){
            photoPath = IntentUtils.loadImgFromCamera(chatFragment, 1002);
            chatFragment.sendPhoto(photoPath);
        }else{
            // When neither target was found, capture still launches from mContext, but the
            // returned path goes nowhere.
            photoPath = IntentUtils.loadImgFromCamera(mContext, 1002);
            if(serviceActivity != null){
                serviceActivity.setPhotoPath(photoPath);
            }
        }
    }
}
