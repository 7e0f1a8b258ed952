/*
 * Turns alarm broadcasts into reminder notifications. The int extra "from" picks one of two cases.
 * Each case makes sure the shared channel exists on Android O and later, builds a notification
 * whose title and text come as a matched pair from four string resources picked at random, and
 * adds a tap action that opens WelcomeActivity with an extra saying which reminder was tapped. The
 * cases post under notification IDs 1 and 2, so both can show together, while a repeat of one case
 * replaces its earlier notification. Each post is logged through bbase.usage() under its own event
 * name, and any other "from" value posts nothing.
 */
package landero.receiver;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.daltedex.business.bbase;

import landero.R;
import landero.activity.WelcomeActivity;
import landero.common.BroadcastConst;

public class AlarmReceiver extends BroadcastReceiver {
  private static final String TAG = "touchpal";

  @Override
  public void onReceive(Context context, Intent intent) {
    Bundle bundle = intent.getExtras();
    // Bundle.getInt gives 0 when the key is absent, so the switch reaches a case only if the value
    // equals one of the two constants.
    int from = bundle.getInt("from");
    switch (from) {
      case BroadcastConst.FROM_ID_ALARM_PLAY_ME:
        //display notification
        int notifyID = 1;
        String CHANNEL_ID = "pixel_draw_channel_01";
        NotificationManager notificationManager =
            (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26, where a notification without a valid channel is not
        // shown. Creating an existing channel ID again keeps the user's settings for it, so
        // repeating the call on every alarm is harmless.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
          int importance = NotificationManager.IMPORTANCE_DEFAULT;
          CharSequence name = "PixelDraw";
          NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
          notificationManager.createNotificationChannel(mChannel);
        }
        //Clicking the notification to open WelcomeActivity
        Intent intent_confirm = new Intent(context, WelcomeActivity.class).putExtra("from", BroadcastConst.NOTIFICATION_CLICK_7_CLOCK);
        // Each case has its own request code (its notification ID), so the two keep their own
        // PendingIntent and extras. FLAG_UPDATE_CURRENT replaces only this case's earlier extras.
        PendingIntent pendingIntent =
            PendingIntent.getActivity(context, notifyID, intent_confirm, PendingIntent.FLAG_UPDATE_CURRENT);
        //Randomly select title and text
        int index = (int) (Math.random() * 4);
        // The index drawn above is (int) of a value in [0, 4), so it runs from 0 to 3. For
        // example, 0.9 × 4 = 3.6 truncates to 3 and picks the fourth title and the fourth text.
        // Titles and texts stay paired only while each array keeps exactly four entries.
        String[] titles = {context.getResources().getString(R.string.timing_push_title_1),
            context.getResources().getString(R.string.timing_push_title_2),
            context.getResources().getString(R.string.timing_push_title_3),
            context.getResources().getString(R.string.timing_push_title_4)};
        String[] texts = {context.getResources().getString(R.string.timing_push_text_1),
            context.getResources().getString(R.string.timing_push_text_2),
            context.getResources().getString(R.string.timing_push_text_3),
            context.getResources().getString(R.string.timing_push_text_4)};
        String title = titles[index];
        String text = texts[index];
        NotificationCompat.Builder builder =
            new NotificationCompat.Builder(context, CHANNEL_ID).setSmallIcon(
                R.drawable.white_small_icon)
                .setTicker(title)
                .setContentTitle(title)
                .setContentText(text)
                .setLargeIcon(
                    BitmapFactory.decodeResource(context.getResources(), R.drawable.icon))
                .setContentIntent(pendingIntent);
        // Auto-cancel removes the notification once the user taps it and its content intent fires.
        builder.setAutoCancel(true);
        // Posting again under the same ID replaces a notification of this case that is still
        // shown, instead of stacking a second one.
        notificationManager.notify(notifyID, builder.build());
        bbase.usage().record("alarm_notification_7_clock");
        break;
      case BroadcastConst.FROM_ID_ALARM_NOT_FINISHED:
        //display notification
        int notifyID_not_finished = 2;
        // This is the same channel ID as the first case, so both reminders share one channel and
        // its user settings.
        String CHANNEL_ID_not_finished = "pixel_draw_channel_01";
        NotificationManager notificationManager_not_finished =
            (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
          int importance = NotificationManager.IMPORTANCE_DEFAULT;
          CharSequence name = "PixelDraw";
          NotificationChannel mChannel =
              new NotificationChannel(CHANNEL_ID_not_finished, name, importance);
          notificationManager_not_finished.createNotificationChannel(
              mChannel);
        }
        //Clicking the notification to open WelcomeActivity
        Intent intent_confirm_not_finished = new Intent(context, WelcomeActivity.class).putExtra("from", BroadcastConst.NOTIFICATION_CLICK_NOT_FINISHED);
        PendingIntent pendingIntent_not_finished = PendingIntent.getActivity(context, notifyID_not_finished,
            intent_confirm_not_finished, PendingIntent.FLAG_UPDATE_CURRENT);
        //Randomly select title and text
        int index_not_finished = (int) (Math.random() * 4);
        String[] titles_not_finished = {
            context.getResources().getString(R.string.prompt_push_title_1),
            context.getResources().getString(R.string.prompt_push_title_2),
            context.getResources().getString(R.string.prompt_push_title_3),
            context.getResources().getString(R.string.prompt_push_title_4)};
        String[] texts_not_finished = {
            context.getResources().getString(R.string.prompt_push_text_1),
            context.getResources().getString(R.string.prompt_push_text_2),
            context.getResources().getString(R.string.prompt_push_text_3),
            context.getResources().getString(R.string.prompt_push_text_4)};
        String title_not_finished = titles_not_finished[index_not_finished];
        String text_not_finished = texts_not_finished[index_not_finished];
        NotificationCompat.Builder builder_not_finished =
            new NotificationCompat.Builder(context, CHANNEL_ID_not_finished).setSmallIcon(
                R.drawable.white_small_icon)
                .setTicker(title_not_finished)
                .setContentTitle(title_not_finished)
                .setContentText(text_not_finished)
                .setLargeIcon(
                    BitmapFactory.decodeResource(context.getResources(), R.drawable.icon))
                .setContentIntent(pendingIntent_not_finished);
        builder_not_finished.setAutoCancel(true);
        notificationManager_not_finished.notify(notifyID_not_finished, builder_not_finished.build());
        // The event is logged after notify, so it is counted only when posting did not throw.
        bbase.usage().record("alarm_notification_not_finished");
        break;
      default:
        break;
    }
  }
}
