/*
 * Posts app notifications through a NotificationManager kept in a static field, fetched lazily
 * from whichever Context first calls a show or create method. cancelPush does nothing until that
 * has happened. showCompatibilityNotification either only plays a sound through SoundManager, or
 * builds a high-priority notification. That notification gets its sound or silence from the
 * VIBRATION_NOTIFY preference, gets a per-sound channel on API 26 and later, and is posted on the
 * main thread after the given delay. The builder and vibrator are fields of the single eagerly
 * created instance, so concurrent calls share them.
 */
package ru.meltavan.customerclient.common;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.Settings;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import javax.annotation.Nullable;

import ru.meltavan.customer.R;
import ru.meltavan.customerclient.activitys.main_2.MainActivity;
import ru.meltavan.customerclient.common.AsyncAction.AsyncAction;
import ru.meltavan.customerclient.common.SystemManagers.Prefs;
import ru.meltavan.customerclient.common.Toast.ToastHelper;

public class NotificatorManager {

    /**
     * Fixed notification ids. Posting again with the same id replaces the shown notification, and
     * cancelPush removes it by that id.
     */
    public final static int REGISTERED_ORDER_ID = 3;
    public final static int FCM_NOTIFICATION_ID = 4;

    private static NotificationManager mNotificationManager;

    private static NotificatorManager mInstance = new NotificatorManager();

    private NotificationCompat.Builder mBuilder;

    private Vibrator vibrator;

    /**
     * True if the ringer is in vibrate mode or the system setting vibrate_when_ringing equals 1.
     * The setting defaults to 0 when absent.
     */
    public static boolean detectVibrate(Context context) {
        boolean isVibrate = false;
        AudioManager audiomanager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audiomanager != null) {
            if (audiomanager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE)
                isVibrate = true;
        }
        int vibrate = Settings.System.getInt(context.getContentResolver(), "vibrate_when_ringing", 0);
        if (1 == vibrate)
            isVibrate = true;
        return isVibrate;
    }

    public static NotificatorManager getInstance() {
        return mInstance;
    }

    private NotificatorManager() {
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private void createOneShotVibrationUsingVibrationEffect() {
        //Вибрация длительностью 1 секунда с амплитудой по умолчанию (-1)
        VibrationEffect vibro = VibrationEffect.createOneShot(1000, VibrationEffect.DEFAULT_AMPLITUDE);
        // Requires vibrator to be set. The only caller runs this inside the hasVibe check, which
        // implies that.
        vibrator.vibrate(vibro);
    }

    public void cancelPush(int id) {
        if (mNotificationManager != null)
            mNotificationManager.cancel(id);
    }

    /**
     * Fetches the manager lazily, so this also works before any other notification has been shown.
     */
    public void showForegroundWorkerNotification(Context context, int id, Notification notification) {

        if (mNotificationManager == null)
            mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        mNotificationManager.notify(id, notification);
    }

    /**
     * This channel has low importance, unlike the high-importance per-sound channels built below.
     */
    public void createNotificationChannel(Context context, String channelId, String channelName) {
        NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW);

        if (mNotificationManager == null)
            mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        mNotificationManager.createNotificationChannel(channel);
    }

    public void showCompatibilityNotification(Context context, String message, String header, @Nullable Intent intent, int soundId, boolean is15RadiusNear) {
        // The defaults are notification id 1 and no delay. Since 1 >= 1, the sound URI is built
        // from soundId.
        showCompatibilityNotification(context, message, header, intent, soundId, is15RadiusNear, 1, 0);
    }

    @SuppressLint({"StringFormatInvalid", "MissingPermission"})
    public void showCompatibilityNotification(Context context, String message,
                                              String header, @Nullable Intent intent,
                                              int soundId, boolean is15RadiusNear,
                                              int notificationId, long delay) {

        // When is15RadiusNear is false, no notification is posted. The sound is played with the
        // locale code stored in Prefs.
        if (!is15RadiusNear) {
            SoundManager.Companion.getInstance(context).playSong(soundId, Prefs.getString("LOCALE_CODE"));
            return;
        }

        if (vibrator == null)
            vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

        final PendingIntent pendingIntent = getPendingIntent(context);
        final boolean silentMode = detectVibrate(context);
        boolean hasVibe = vibrator != null && vibrator.hasVibrator();

        // silentMode is true when the device vibrates for calls. If vibration notifications are
        // wanted but the device would not vibrate, a toast asks the user to turn on vibrate mode,
        // posted on the main thread.
        if (!silentMode && Prefs.getBool("VIBRATION_NOTIFY")) {
            AsyncAction.runInMainThread(() -> ToastHelper.showLongToast(context.getString(R.string.turn_on_vibro_mode)));
        }

        // The channel id is the sound resource id, so each sound gets its own channel. On API 26+
        // a channel's sound is fixed once the channel is created, so VIBRATION_NOTIFY uses a silent
        // channel of its own.
        String id = Prefs.getBool("VIBRATION_NOTIFY") ? soundId + "_vibration" : String.valueOf(soundId);
        // The channel's display name is the sound resource's entry name, or a fixed label when
        // soundId is 0 or negative.
        String name = soundId > 0 ? context.getResources().getResourceEntryName(soundId) : "Customer Notification";

        // This fixed resource URI is used only for notification ids below 1. An id of 1 or more,
        // such as REGISTERED_ORDER_ID = 3, uses the resource named by soundId.
        Uri soundUri = Uri.parse("android.resource://" + context.getPackageName()
                + "/raw/2131689473");

        if (notificationId >= 1)
            soundUri = Uri.parse("android.resource://" + context.getPackageName()
                    + "/raw/" + soundId);

        LogUtil.log(1, "SoundUrl: " + soundUri.getPath());

        // Kept in a field; built below before posting, as the next call replaces it.
        mBuilder = new NotificationCompat.Builder(context, id);

        if (mNotificationManager == null)
            mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        mBuilder.setSmallIcon(R.drawable.ic_launcher);
        mBuilder.setAutoCancel(true);

        // The content intent defaults to opening MainActivity. A caller-supplied intent replaces
        // it below, with request code 1 instead of 0.
        mBuilder.setContentIntent(pendingIntent);
        mBuilder.setPriority(NotificationCompat.PRIORITY_MAX);

        mBuilder.setUsesChronometer(true);
        mBuilder.setColorized(true);

        if (header != null) mBuilder.setContentTitle(header);
        if (message != null) mBuilder.setContentText(message);

        if (intent != null)
            mBuilder.setContentIntent(PendingIntent.getActivity(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT));

        // From API 26 on, the sound and vibration a user gets come from the channel. The builder's
        // setSound, setVibrate and setDefaults calls below take effect only on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AudioAttributes audioAttrs = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build();

            NotificationChannel notificationChannel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setDescription("ChannelDescription");
            notificationChannel.enableLights(true);
            notificationChannel.setShowBadge(true);
            if (!Prefs.getBool("VIBRATION_NOTIFY")) {
                notificationChannel.setSound(soundUri, audioAttrs);
            } else {
                // A null sound makes this channel silent, which is why vibration mode uses its own
                // channel id.
                notificationChannel.setSound(null, null);
            }

            if (hasVibe) {
                notificationChannel.enableVibration(true);
                // Vibrates for one second right away, while the channel is being set up, rather
                // than when the possibly delayed notification appears.
                createOneShotVibrationUsingVibrationEffect();
            }
            mNotificationManager.createNotificationChannel(notificationChannel);
        }

        if (hasVibe) {
            mBuilder.setDefaults(NotificationCompat.DEFAULT_VIBRATE);
            // The pattern is: wait 0 ms, vibrate 1000 ms, then zero-length pause and vibration.
            mBuilder.setVibrate(new long[]{0, 1000, 0, 0});

        }
        if (!Prefs.getBool("VIBRATION_NOTIFY")) {
            mBuilder.setSound(soundUri);
        } else {
            mBuilder.setSound(null);
        }

        Notification notification = mBuilder.build();
        // The built Notification is captured here, so later changes to mBuilder do not affect this
        // post, which happens on the main thread after the delay.
        AsyncAction.runInMainThread(() -> mNotificationManager.notify(notificationId, notification), delay);
    }

    private PendingIntent getPendingIntent(Context context) {
        Intent resultIntent = new Intent(context, MainActivity.class);
        // A different action on each call makes each Intent distinct, so FLAG_UPDATE_CURRENT with
        // request code 0 creates a new PendingIntent instead of updating an earlier one.
        resultIntent.setAction(String.valueOf(("requestCode" + System.currentTimeMillis()).hashCode()));
        return PendingIntent.getActivity(context, 0,
                resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
