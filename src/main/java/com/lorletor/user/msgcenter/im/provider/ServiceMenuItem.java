/*
 * A chat input menu entry that launches the camera with request code 1002 when selected and
 * records a click event. The host is classified once at construction: a fragment tagged
 * "ChatFragment" takes precedence, and otherwise a ServiceActivity host is remembered. The empty
 * label leaves only the icon.
 */
package com.lorletor.user.msgcenter.im.provider;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.lorletor.user.R;
import com.lorletor.user.common.api.ActionStats;
import com.lorletor.user.common.util.Navigator;
import com.lorletor.user.mine.ServiceActivity;
import com.lorletor.user.msgcenter.im.ChatFragment;
import com.talbetix.imdemo.helper.provider.InputProvider;

public class ServiceMenuItem extends InputProvider {
    private ChatFragment chatFragment;
    private ServiceActivity serviceActivity;

    public ServiceMenuItem(FragmentActivity fragment) {
        super(fragment);

        Fragment frag =  fragment.getSupportFragmentManager().findFragmentByTag("ChatFragment");

        if (frag instanceof ChatFragment) {
            chatFragment = (ChatFragment) frag;
        }else if(fragment instanceof ServiceActivity){
            serviceActivity = (ServiceActivity)  fragment;
        }
    }

    @Override
    protected void onSelected(View view) {
        pickPhoto();

        // 拍照点击量
        ActionStats.collectEvent("1","聊天_更多功能_拍照");
    }

    @NonNull
    @Override
    protected Drawable createIcon(Context context) {
        return context.getResources().getDrawable(R.drawable.icon_customer_service_photo);
    }

    @NonNull
    @Override
    public CharSequence createLabel(Context context) {
        return "";
    }

    /**
     * The navigator returns the path the capture is written to. With a chat fragment, that path
     * goes straight to sendPhoto right after the camera is launched. Otherwise it is stored on the
     * ServiceActivity if there is one, and for any other host it is not kept.
     */
    private void pickPhoto() {
        String mCurrentPhotoPath ;
        if (chatFragment != null) {
            mCurrentPhotoPath = Navigator.captureImageFromFragment(chatFragment, 1002);
            chatFragment.sendPhoto(mCurrentPhotoPath);
        } else {
            mCurrentPhotoPath = Navigator.captureImage(activity, 1002);
            if(serviceActivity != null){
                serviceActivity.setPhotoPath(mCurrentPhotoPath);
            }
        }

    }
}
