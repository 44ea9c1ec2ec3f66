/*
 * A broadcast receiver that restarts the app's messaging service whenever it gets a broadcast. It
 * does not look at the intent's contents.
 */
package com.velvavex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * KullaniciGirisi registers this for its "C" broadcast and sends it once a login has been saved.
 * It starts the messaging service again, so push messages are handled for the user now signed in.
 */
public class RestartServiceReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(context, MyFirebaseMessagingService.class));
    }
}
