/*
 * Turns Firebase Cloud Messaging callbacks into app state and system notifications. A new
 * registration token is saved to the private "ubm_firebase" preferences under "regId", then
 * announced in a local "registrationComplete" broadcast that carries it as the "token" extra. Each
 * incoming message becomes one notification that opens HomeScreenActivity. A non-empty data map
 * supplies the "title", "body", "image" and "feature" keys; otherwise the notification payload's
 * title, body and icon are used. Any image or icon URL is fetched and decoded on the calling
 * thread into a big-picture style before the notification is posted on channel "my_id_1".
 */
package u.smartlook;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.StrictMode;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.IOException;
import java.net.URL;
import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    String url;
    APIConfiguration apiObject = new APIConfiguration();
    String baseUrl = apiObject.getBaseurl();
    String domain_name =apiObject.getDomain_name();

    private NotificationUtils notificationUtils;

    @Override
    public void onNewToken(String s)
    {
        super.onNewToken(s);

        storeRegIdInPref(s);

        // Notify UI that registration has completed.
        Intent registrationComplete = new Intent("registrationComplete");
        // The token travels both in preferences and in this extra, so a receiver can read it
        // straight from the intent.
        registrationComplete.putExtra("token", s);
        LocalBroadcastManager.getInstance(MyFirebaseMessagingService.this)
                .sendBroadcast(registrationComplete);

    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage)
    {
        Intent intent;
        Bitmap bitmap=null;
        // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a service context,
        // and CLEAR_TOP reuses an existing HomeScreenActivity by clearing the activities above it.
        intent = new Intent(this,HomeScreenActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // The channel id must match the channel created below, or Android O and later will not
        // show the notification.
        NotificationCompat.Builder mBuilder =new NotificationCompat.Builder(this,"my_id_1");
        mBuilder.setSmallIcon(R.mipmap.ic_launcher);
        mBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);

        // The data branch wins whenever any data key exists, so a notification payload sent
        // alongside data is ignored.
        if (remoteMessage.getData().size() > 0) {
            try {

                Map<String, String> params=remoteMessage.getData();

                mBuilder.setSmallIcon(R.mipmap.ic_launcher);
                mBuilder.setContentTitle(params.get("title"));
                mBuilder.setContentText(params.get("body"));

                // When the download fails, bitmap stays null and the big-picture style is still
                // applied with that null value.
                if (remoteMessage.getData().get("image")!=null && !remoteMessage.getData().get("image").isEmpty()) {

                    // The image is downloaded on the calling thread.
                    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                            .permitAll().build();
                    StrictMode.setThreadPolicy(policy);

                    try {
                        URL url=new URL(remoteMessage.getData().get("image"));
                        bitmap = BitmapFactory.decodeStream(url.openStream());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
                    bigPictureStyle.bigPicture(bitmap);

                    mBuilder.setStyle(bigPictureStyle);
                }
                // A non-empty "feature" value reaches HomeScreenActivity as the "from" extra;
                // otherwise no extra is set.
                if(remoteMessage.getData().get("feature")!=null && !remoteMessage.getData().get("feature").isEmpty())
                {
                    intent.putExtra("from",String.valueOf(remoteMessage.getData().get("feature")));
                }

            } catch (Exception e)
            {
                // Any exception while reading the data map is only printed, and the notification
                // is still posted with whatever was set before it.
                e.printStackTrace();
            }

        }
        else
        {
            // With neither a data map nor a notification payload, the notification is still
            // posted, with only the icon and tap action.
            if (remoteMessage.getNotification() != null)
            {
                mBuilder.setContentTitle(remoteMessage.getNotification().getTitle());
                mBuilder.setContentText(remoteMessage.getNotification().getBody());

                if (remoteMessage.getNotification().getIcon()!=null && !remoteMessage.getNotification().getIcon().isEmpty()) {

                    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                            .permitAll().build();
                    StrictMode.setThreadPolicy(policy);

                    try {
                        URL url=new URL(remoteMessage.getNotification().getIcon());
                        bitmap = BitmapFactory.decodeStream(url.openStream());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
                    bigPictureStyle.bigPicture(bitmap);

                    mBuilder.setStyle(bigPictureStyle);
                }
            }
        }

        // The request code is a random 0–99; for example, Math.random() returning 0.537 gives 53.
        PendingIntent contentIntent = PendingIntent.getActivity(this, (int)(Math.random() * 100), intent, 0);
        mBuilder.setAutoCancel(true);
        mBuilder.setContentIntent(contentIntent);

        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            // Creating a channel that already exists with this id does not add a second one, so
            // calling this for every message is harmless.
            NotificationChannel channel = new NotificationChannel("my_id_1", "my_id_1", NotificationManager.IMPORTANCE_DEFAULT);
            // Configure the notification channel.
            channel.setDescription("The Smartlook");
            mNotificationManager.createNotificationChannel(channel);
        }
        // The fixed id 100 makes each new message replace the one currently shown instead of
        // stacking.
        mNotificationManager.notify(100, mBuilder.build());

    }

    /**
     * Overwrites any earlier token, since a single key holds it.
     */
    public void storeRegIdInPref(String s)
    {
        // commit() writes synchronously, so the value is on disk before
        // the broadcast is sent.
        SharedPreferences pref = getApplicationContext().getSharedPreferences("ubm_firebase",MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("regId", s);
        editor.commit();
    }
}
