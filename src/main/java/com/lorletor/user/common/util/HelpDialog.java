/*
 * Shows a non-cancelable help dialog whose positive button opens this app's page in the system
 * settings. The two variants differ only in the negative button: one finishes the given Activity,
 * the other just closes the dialog.
 */
package com.lorletor.user.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;

import com.lorletor.user.R;

public class HelpDialog
{
    public static void showHelpDialogWithQuit(final Activity activity)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.help);
        builder.setMessage(R.string.string_help_text);
        builder.setNegativeButton(R.string.quit, new DialogInterface.OnClickListener()
        {

            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Quitting finishes only the Activity that was passed in, not the whole task.
                activity.finish();
            }
        });
        builder.setPositiveButton(R.string.settings, new DialogInterface.OnClickListener()
        {

            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                openAppSettings(activity);
            }
        });
        // Not cancelable, so back presses and outside touches do nothing; the user must choose a
        // button.
        builder.setCancelable(false);
        builder.show();
    }

    public static void showHelpDialog(final Context context)
    {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.help);
        builder.setMessage(R.string.string_help_text);
        // A null listener makes the button simply dismiss the dialog.
        builder.setNegativeButton("取消", null);
        builder.setPositiveButton(R.string.settings, new DialogInterface.OnClickListener()
        {

            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                openAppSettings(context);
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    public static void openAppSettings(Context context)
    {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The "package:" URI selects the details page of this app's own package.
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        context.startActivity(intent);
    }
}
