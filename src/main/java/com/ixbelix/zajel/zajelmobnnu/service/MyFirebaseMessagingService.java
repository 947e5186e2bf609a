/*
 * Turns incoming Firebase messages that carry a notification payload into a tappable system
 * notification that opens LoginActivity. onMessageReceived takes the numeric body as the
 * notification id and passes the data payload and title to showOfferNotification. That method
 * reads id_offer from the data, attaches it to the launch intent and posts the notification.
 */
package com.ixbelix.zajel.zajelmobnnu.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.ixbelix.zajel.zajelmobnnu.LoginActivity;
import com.ixbelix.zajel.zajelmobnnu.R;
import com.ixbelix.zajel.zajelmobnnu.appstate.ForegroundChecker;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private final static String logTag = MyFirebaseMessagingService.class.getSimpleName();

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.e(logTag, "From: " + remoteMessage.getFrom());
        if (remoteMessage == null)
            return;
        // Data-only messages have no notification part and are ignored here.
        if (remoteMessage.getNotification() != null) {
            Log.e(logTag, "Notification Body: " + remoteMessage.getNotification().getTitle() + remoteMessage.getNotification().getBody());
            // The body's number is the request code and the notification id below; a body that is
            // not a number posts under id 0.
            int offer_id;
            try {
                offer_id = Integer.parseInt(remoteMessage.getNotification().getBody());
            } catch (NumberFormatException e) {
                offer_id = 0;
            }
            String offerData = remoteMessage.getData().toString();
            String offer_title = remoteMessage.getNotification().getTitle();
            showOfferNotification(offerData, offer_title, offer_id);
        }
    }

    /**
     * Expects offerData to be JSON text holding id_offer; if parsing fails, the error is logged
     * and the extra keeps its initial value.
     */
    private void showOfferNotification(String offerData, String offer_title, int offer_id) {
        // Nothing is posted when ForegroundChecker.isInBackground returns true.
        if (!ForegroundChecker.isInBackground(getApplicationContext())) {
            String offerID = "";
            try {
                JSONObject jObject = new JSONObject(offerData);
                offerID = jObject.getString("id_offer");
            } catch (JSONException e) {
                Log.e(logTag, "Json Exception: " + e.getMessage());
            } catch (Exception e) {
                Log.e(logTag, "Exception: " + e.getMessage());
            }
            // The sound is the raw resource named notification inside this app's own package.
            Uri path = Uri.parse("android.resource://" + getApplicationContext().getPackageName() + "/raw/notification");

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
            intent.putExtra("id_offer", offerID);

            // Using offer_id as the request code keeps PendingIntents for different offers
            // distinct, so each keeps its own id_offer extra; FLAG_ONE_SHOT lets it fire only
            // once.
            PendingIntent contentIntent =
                    PendingIntent.getActivity(getApplicationContext(), offer_id, intent, PendingIntent.FLAG_ONE_SHOT);

            Notification myNotification = new Notification.Builder(getApplicationContext())
                    .setContentTitle(offer_title)
                    .setSmallIcon(R.drawable.zajellogo)
                    .setContentIntent(contentIntent).
                            setSound(path).build();
            // Auto-cancel removes the notification once the user taps it.
            myNotification.flags |= Notification.FLAG_AUTO_CANCEL;

            // A later message with the same offer_id replaces this notification instead of adding
            // one; for example, two unparseable bodies both post under id 0.
            notificationManager.notify(offer_id, myNotification);
        }
    }
}
