/*
 * Adds an album entry, with a drawable icon and the title "相册", to the chat input plugin panel.
 * The constructor looks up the fragment tagged "ChatFragment" once. On click, the album picker
 * opens with request code 1003, launched from that fragment when it was found and from mContext
 * otherwise.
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
import com.lorletor.user.msgcenter.im.ChatFragment;
import com.talbetix.imdemo.msgsend.expand.InputProvider;

public class ImageInputProvider extends InputProvider{

    private ChatFragment chatFragment;

    public ImageInputProvider(FragmentActivity c) {
        super(c);
        Fragment fragment =c.getSupportFragmentManager().findFragmentByTag("ChatFragment");
        if(fragment instanceof ChatFragment){
            chatFragment = (ChatFragment)fragment;
        }
    }

    @Override
    protected void onPluignClick(View contentView) {
        // chatFragment is set only in the constructor, so the fallback to mContext applies for the
        // whole life of this provider.
        if(chatFragment != null){
            IntentUtils.loadImgFromAlbum(chatFragment, 1003);
        }else{
            IntentUtils.loadImgFromAlbum(mContext, 1003);
        }
    }

    @Override
    @NonNull
    protected Drawable obtainPluginDrawable(Context context) {
        return context.getResources().getDrawable(R.drawable.icon_customer_service_pic);
    }

    @Override
    @NonNull
    public CharSequence obtainPluginTitle(Context context) {
        return "相册";
    }


}
