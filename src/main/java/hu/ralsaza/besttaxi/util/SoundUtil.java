/*
 * Plays notification feedback: a system notification tone or one of the app's raw sound resources,
 * plus a one-second vibration. The choice depends on the device ringer mode and on two boolean
 * preferences, "useNotificationSound" and "useNotificationVibrate", both defaulting to true. The
 * two playSoundWithUserSettings overloads do nothing in silent mode, only vibrate in vibrate mode,
 * and play a sound then vibrate in normal mode. The static sharedHelper field is reassigned on
 * every playSound and vibrate call.
 */
package hu.ralsaza.besttaxi.util;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;

import java.io.IOException;

public class SoundUtil {

    /**
     * Overwritten on every playSound and vibrate call with the helper obtained for the caller's
     * context, so it always holds the most recently fetched instance.
     */
    public static SharedPreferencesHelper sharedHelper;

    public static void playSound(Context context) {

        sharedHelper = SharedPreferencesHelper.getSharedPreferencesHelperInstance(context);
        boolean useSound = sharedHelper.getBoolean("useNotificationSound", true);
        if (useSound) {
            Uri soundUri;
            try {
                // Any exception thrown while resolving or playing the default notification tone is
                // printed and swallowed, so the caller never sees a failure here.
                soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                Ringtone ringtone = RingtoneManager.getRingtone(context.getApplicationContext(), soundUri);
                ringtone.play();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * In normal ringer mode this overload plays the raw resource without consulting the
     * "useNotificationSound" preference; vibration still goes through vibrate, which checks its
     * own preference.
     */
    public static void playSoundWithUserSettings(Context context, final int resource) {

        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        switch (audioManager.getRingerMode()) {
            case AudioManager.RINGER_MODE_SILENT:
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                vibrate(context);
                break;
            case AudioManager.RINGER_MODE_NORMAL:
                playRawSound(resource, context);
                vibrate(context);
                break;
            // Ringer modes other than the three handled ones produce no sound and no vibration.
            default:
                break;
        }
    }

    /**
     * Opens the raw resource through the content resolver and plays it with a fresh MediaPlayer,
     * prepared synchronously on the calling thread. An IOException is printed and swallowed; other
     * runtime exceptions propagate to the caller.
     */
    public static void playRawSound(final int resource, final Context context) {
        try {
            AssetManager assetManager = context.getAssets();

            Uri uri = Uri.parse("android.resource://" + context.getPackageName() + "/" + resource);
            final AssetFileDescriptor afd = context.getContentResolver().openAssetFileDescriptor(uri, "r");

            final MediaPlayer mediaPlayer = new MediaPlayer();

            // The descriptor can cover only a segment of a larger file, so the start offset and
            // length are passed rather than the whole descriptor.
            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            mediaPlayer.prepare();
            mediaPlayer.start();

            // Releasing the player in its own completion callback frees it once playback ends,
            // because no other reference to it is kept.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });

            mediaPlayer.setLooping(false);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Before playing, this persistently replaces the system default ringtone with the given
     * resource, a device-wide setting change. It has no exception handling, so failures reach the
     * caller.
     */
    public static void playRawSoundRingtone(final int resource, final Context context) {
        Uri uri = Uri.parse("android.resource://" + context.getPackageName() + "/" + resource);

        RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, uri);
        Ringtone ringtone = RingtoneManager.getRingtone(context, uri);
        ringtone.play();
    }

    /**
     * Same ringer-mode switch as the resource overload, but the normal-mode branch uses playSound,
     * which does honour the "useNotificationSound" preference.
     */
    public static void playSoundWithUserSettings(Context context) {

        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        switch (audioManager.getRingerMode()) {
            case AudioManager.RINGER_MODE_SILENT:
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                vibrate(context);
                break;
            case AudioManager.RINGER_MODE_NORMAL:
                playSound(context);
                vibrate(context);
                break;
            default:
                break;
        }
    }

    /**
     * Vibrates for 1000 ms only when the "useNotificationVibrate" preference is true or unset.
     */
    public static void vibrate(Context context) {
        sharedHelper = SharedPreferencesHelper.getSharedPreferencesHelperInstance(context);
        boolean vibrate = sharedHelper.getBoolean("useNotificationVibrate", true);
        if (vibrate) {
            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(1000L);
        }
    }

}
