/*
 * Turns incoming Firebase Cloud Messaging messages into system notifications when the uyari
 * preference is E. onMessageReceived reads the text and title from the data payload and from the
 * notification payload. sendNotification picks the screen to open and the large icon by exact
 * title text, registers the channel, wakes the screen briefly and posts the notification. For two
 * account titles it also opens KullaniciGirisi at once. New tokens are only logged.
 */
package com.velvavex;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "MyFirebaseMsgService";
    String uyari, CHANNEL_ID = "esn_mobile_channel_01";
    SharedPreferences preferences;

    @Override
    public void onNewToken(String token) {
        Log.e("NEW_TOKEN","Token refreshed");
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // The preference is read for each message, so a changed setting applies from the next
        // message on.
        uyari = preferences.getString("uyari", "");
        Log.d(TAG, "From: " + remoteMessage.getFrom());
        if(uyari.equals("E")) {
            if (remoteMessage.getData().size() > 0) {
                Log.d(TAG, "Message data payload: " + remoteMessage.getData());
                String gelen = remoteMessage.getData().get("message");
                String baslik = remoteMessage.getData().get("title");
                // Data messages use the keys message and title; a missing key gives null.
                sendNotification(gelen,baslik);
            }
            // A message with both payloads posts twice, and since both use id 0, the second
            // replaces the first.
            if (remoteMessage.getNotification() != null) {
                Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
                String gelen = remoteMessage.getNotification().getBody();
                String baslik = remoteMessage.getNotification().getTitle();
                sendNotification(gelen, baslik);
            }
        }
    }

    /**
     * Any exception, including a null title reaching toString(), is caught and logged, and then
     * nothing is posted.
     */
    private void sendNotification(String uyari,String baslik) {
        try {
            createNotificationChannel();
            Intent intent;
            Bitmap icon;
            // Titles are compared exactly and case-sensitively. Any other title opens Menu with
            // the app icon.
            if(baslik.toString().equals("Servis Fişi")){
                intent = new Intent(this, Acikservislerimlistesi.class);
                icon = BitmapFactory.decodeResource(getResources(),R.drawable.acikservislerim);
            }
            else if(baslik.toString().equals("Mesaj")){
                intent = new Intent(this, MesajListesi.class);
                icon = BitmapFactory.decodeResource(getResources(),R.drawable.mesajlarim);
            }
            else if(baslik.toString().equals("Görüşme")){
                intent = new Intent(this, Acikgorusmelerimlistesi.class);
                icon = BitmapFactory.decodeResource(getResources(),R.drawable.acikgorusmelerim);
            }
            else if(baslik.toString().equals("Kullanıcı Silindi") || baslik.toString().equals("Hesap Donduruldu")){
                intent = new Intent(this, KullaniciGirisi.class);
                icon = BitmapFactory.decodeResource(getResources(),R.drawable.hakkimizda);
            }
            else{
                intent = new Intent(this, Menu.class);
                icon = BitmapFactory.decodeResource(getResources(),R.drawable.esnmobileapp);
            }
            // CLEAR_TOP brings an existing instance of the target screen forward and closes the
            // screens above it.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // With request code 0 and FLAG_ONE_SHOT, the pending intent can be used only once.
            // Android 12 and later refuse one that doesn't say whether it is mutable.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                    PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.esnmobileapp)
                    .setLargeIcon(icon)
                    .setContentTitle(baslik)
                    .setContentText(uyari)
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri)
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setContentIntent(pendingIntent);
            // Before Android 8 there are no channels, and the builder's priority decides how the
            // notification is shown.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                notificationBuilder.setChannelId(CHANNEL_ID);
            }
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // The wake lock turns the screen on and, because acquire gets a timeout, releases
            // itself after 5000 ms.
            PowerManager.WakeLock screenOn = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(
                    PowerManager.FULL_WAKE_LOCK |
                            PowerManager.ACQUIRE_CAUSES_WAKEUP, "TAG");
            screenOn.acquire(5000);
            // The fixed id 0 makes each new notification replace the previous one.
            notificationManager.notify(0, notificationBuilder.build());
            if(baslik.toString().equals("Kullanıcı Silindi") || baslik.toString().equals("Hesap Donduruldu")){
                Intent i = new Intent(this, KullaniciGirisi.class);
                // A service has no activity task to join, so starting an activity from it needs
                // NEW_TASK.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                this.startActivity(i);
            }
        }catch(Exception ex){
            Log.d("UYARIEX",ex.toString());
        }
    }

    /**
     * Called before each notification. Registering the same channel id again only refreshes its
     * name and description.
     */
    public void createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            CharSequence name = "Esn Mobile";
            String description = "Esn Mobile Notification Channel";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
            channel.setDescription(description);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }
}
