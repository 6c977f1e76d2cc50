/*
 * Handles the stop broadcast, sent from the notification's stop action or on a permanent audio
 * focus loss: it posts "notplaying" to EventBus, then stops MyService, whose onDestroy releases
 * the player.
 */
package com.VelmeNex.FreeClassicalRadio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.greenrobot.eventbus.EventBus;

public class NotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        Intent intent2 = new Intent("intentKey");
        intent2.putExtra("key2", "notplaying");
        EventBus.getDefault().post(new EventResponseClass(2, intent2,  "notplaying"));


        context.stopService(new Intent(context, MyService.class));
    }
}
