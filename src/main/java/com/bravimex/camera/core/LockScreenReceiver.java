package com.bravimex.camera.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

/**
 * Broadcast receiver for use with device lock screen
 */
public class LockScreenReceiver extends BroadcastReceiver {
    /**
     * Receive broadcast
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        //retrieve option for using lock screen
        SharedPreferences sharedPref = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        // Defaults to false, so nothing is launched until the user enables the option.
        boolean lockscreenOption = sharedPref.getBoolean("use_lock_screen", false);

        //if the option is true
        if(lockscreenOption){
            String action = intent.getAction();

            //get the action and check
            if(action.equals(Intent.ACTION_SCREEN_OFF) ||
                    action.equals(Intent.ACTION_BOOT_COMPLETED)){
                //if it's this type of action, start the app
                Intent i = new Intent(context, CameraActivity.class);
                // Starting an activity from a receiver context needs a new task.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Tells CameraActivity the launch came from this receiver.
                i.putExtra("from_lock", true);
                context.startActivity(i);
            }
        }
    }
}
