/*
 * Shows a cancelable "Fan Mail" alert that thanks the user by app name and gives a postal contact.
 */
package com.bravimex.apps.library;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

public class FanmailHelper
{
    public static final void PresentFanmail(Context context, String appName)
    {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Fan Mail");
        builder.setCancelable(true);
        // The listener does nothing, so pressing OK only dismisses the dialog, which AlertDialog
        // does by default.
        builder.setPositiveButton("Ok",
                new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {

                    }
                });

        builder.setMessage("Thank you for using " + appName + "!  I put a lot of work into my apps and enjoy reading feedback from users like you.  If you would like to get in touch with me, you can mail me at the following address:\n\nAttn: Jordan Miller\nExample Studio\nPO Box 100\nSampletown, ZZ 00000\nUnited States of America\n\nPlease, send only letters.  No items or money.");

        AlertDialog alert = builder.create();
        alert.show();
    }
}
