/*
 * Turns an alarm broadcast into a system notification built from the intent's "title", "content"
 * and "pend_index" extras, with default sound and vibration, removed when tapped.
 */
package com.welvilia.hybrid.util.alarm;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welvilia.hybrid.R;

public class AlarmReceive extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        String title=intent.getStringExtra("title");
        String content=intent.getStringExtra("content");
        // Used as the notification id: a missing extra gives 0, and a later alarm with the same
        // index replaces the earlier notification.
        int pend_index=intent.getIntExtra("pend_index",0);
        // Only the title gets a fallback; a missing content stays null.
        if(title==null){
            title="";
        }

        NotificationManager manager=(NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder=new Notification.Builder(context);
        builder.setSmallIcon(R.drawable.ic_launcher)
                .setTicker("微视(时间快到了)")
                .setWhen(System.currentTimeMillis())
                .setNumber(1)
                .setContentTitle(title)
                .setContentText(content)
                .setDefaults(Notification.DEFAULT_SOUND|Notification.DEFAULT_VIBRATE)
                .setAutoCancel(true);

        if(manager!=null){
            manager.notify(pend_index,builder.build());
        }
    }
}
