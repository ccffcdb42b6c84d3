/*
 * A chat input menu entry that opens the photo album with request code 1003 and records a click
 * event each time it is selected. The result goes to the ChatFragment found by tag when the host
 * has one, otherwise to the activity. Its label is empty, so only the icon identifies it.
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
import com.lorletor.user.msgcenter.im.ChatFragment;
import com.talbetix.imdemo.helper.provider.InputProvider;

public class AlbumMenuItem extends InputProvider {
    private ChatFragment chatFragment;


    public AlbumMenuItem(FragmentActivity fragment) {
        super(fragment);

        // Looked up once at construction; a fragment added under this tag later is not seen, and
        // the activity path is used instead.
        Fragment frag =  fragment.getSupportFragmentManager().findFragmentByTag("ChatFragment");

        if (frag instanceof ChatFragment) {
            chatFragment = (ChatFragment) frag;
        }
    }

    @Override
    protected void onSelected(View view) {
        if (chatFragment != null) {
            Navigator.openAlbumFromFragment(chatFragment, 1003);
        } else {
            Navigator.openAlbum(activity, 1003);
        }

        // 相册点击量
        ActionStats.collectEvent("1","聊天_更多功能_相册");
    }

    @NonNull
    @Override
    protected Drawable createIcon(Context context) {
        return context.getResources().getDrawable(R.drawable.icon_customer_service_pic);
    }

    @NonNull
    @Override
    public CharSequence createLabel(Context context) {
        return "";
    }
}
