/*
 * Hands RemoteMessages directly to the app's messaging service and checks what it posts and where
 * a tap leads. The first test finds the service through the package manager's registration for the
 * messaging action, not by naming its class. It then reads the notifications by id: offer 3 is
 * posted as 3, and offer 1 with a non-numeric body as 0. The second test marks the process as
 * cached and expects nothing to be posted.
 */
package com.ixbelix.zajel.zajelmobnnu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.ixbelix.zajel.zajelmobnnu.fragments.MessagesFragment;
import com.ixbelix.zajel.zajelmobnnu.service.MyFirebaseMessagingService;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PushNotificationTest extends PortalTestCase {

    @Test
    public void tappingTheNotificationOpensItsScreen() throws Exception {
        saveLogin(AHMAD, AHMAD_PASSWORD, AHMAD_DEVICE);
        // The query returns whatever service this package declares for the action; get(0) throws
        // if none is declared.
        List<ResolveInfo> services = app.getPackageManager().queryIntentServices(
                new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName()), 0);
        Class<?> named = Class.forName(services.get(0).serviceInfo.name);
        // create runs the service's onCreate, as the system would before delivering a message.
        FirebaseMessagingService service = (FirebaseMessagingService) Robolectric.buildService(named.asSubclass(FirebaseMessagingService.class)).create().get();

        // Offer 3 is the important messages.
        service.onMessageReceived(new RemoteMessage("push server", Collections.singletonMap("id_offer", "3"),
                new RemoteMessage.Notification("رسالة جديدة", "3")));

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Read by id 3, the id expected for this message.
        Notification notification = shadowOf(manager).getNotification(3);
        assertEquals("رسالة جديدة", notification.extras.getString(Notification.EXTRA_TITLE));

        // A body that is no number still posts its notification.
        service.onMessageReceived(new RemoteMessage("push server", Collections.singletonMap("id_offer", "1"),
                new RemoteMessage.Notification("علامة جديدة", "new mark")));
        // Posted under id 0, separate from the first notification.
        assertEquals("علامة جديدة", shadowOf(manager).getNotification(0).extras.getString(Notification.EXTRA_TITLE));

        // A saved login plus the tapped intent leads from the login screen through the dashboard
        // to MainActivity, which then shows the messages screen.
        Intent tapped = shadowOf(notification.contentIntent).getSavedIntent();
        Robolectric.buildActivity(LoginActivity.class, tapped).setup();
        follow(MasterMainActivity.class);
        MainActivity screen = follow(MainActivity.class);
        // The fragment may be added after setup, so the test polls for it.
        waitFor(() -> screen.getSupportFragmentManager().findFragmentById(R.id.frame) instanceof MessagesFragment);
    }

    @Test
    public void messageWhileTheAppIsInTheBackgroundPostsNothing() {
        // IMPORTANCE_CACHED makes the only listed process look like it is in the background.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, new String[]{app.getPackageName()});
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));

        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage("push server",
                Collections.singletonMap("id_offer", "3"), new RemoteMessage.Notification("رسالة جديدة", "3")));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // No notification is posted at all.
        assertEquals(0, shadowOf(manager).getAllNotifications().size());
    }
}
