package com.lorletor.user.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v7.app.c;

import com.lorletor.user.R;

public class HelpDialog
{
    public static void showHelpDialogWithQuit(final Activity activity)
    {
        c.a builder = new c.a(activity);
        builder.a(R.string.help);
        builder.b(R.string.string_help_text);
        builder.b(R.string.quit, new DialogInterface.OnClickListener()
        {

            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                activity.finish();
            }
        });
        builder.a(R.string.settings, new DialogInterface.OnClickListener()
        {

            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                openAppSettings(activity);
            }
        });
        builder.a(false);
        builder.c();
    }

    public static void showHelpDialog(final Context context)
    {

        c.a builder = new c.a(context);
        builder.a(R.string.help);
        builder.b(R.string.string_help_text);
        builder.b("取消", null);
        builder.a(R.string.settings, new DialogInterface.OnClickListener()
        {

            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                openAppSettings(context);
            }
        });
        builder.a(false);
        builder.c();
    }

    public static void openAppSettings(Context context)
    {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        context.startActivity(intent);
    }
}
