// Stand-in for the B4A runtime's NotificationWrapper: an android Notification.Builder on a channel
// of the given importance.
package anywheresoftware.b4a.objects;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;

public class NotificationWrapper extends AbsObjectWrapper<Notification.Builder> {
    public void Initialize2(int importance) {
        Context c = BA.applicationContext;
        String id = "channel_" + importance;
        c.getSystemService(NotificationManager.class).createNotificationChannel(new NotificationChannel(id, c.getPackageName(), importance));
        setObject(new Notification.Builder(c, id));
    }

    /** A drawable resource of the app by name. */
    public void setIcon(String name) {
        Context c = BA.applicationContext;
        getObject().setSmallIcon(c.getResources().getIdentifier(name, "drawable", c.getPackageName()));
    }

    public void SetInfoNew(BA ba, CharSequence title, CharSequence body, Object activity) {
        Context c = BA.applicationContext;
        getObject().setContentTitle(title).setContentText(body).setContentIntent(PendingIntent.getActivity(c, 0,
                new Intent(c, (Class<?>) activity), PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
    }
}
