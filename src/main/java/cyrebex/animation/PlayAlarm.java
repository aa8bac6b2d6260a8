/*
 * A MediaPlayer that loops an alarm sound from raw resources while blinking one LED through
 * URTLEDLight. playSound stops any current alarm, then picks the sound and the LED colour from the
 * alarm type. It starts the blink and then prepares the player synchronously. The blink is a
 * Runnable that reposts itself on a Handler, toggling the LED while pinStatus is 1 or 2. StopAlarm
 * and onDestroy end the blink, and alarmLogId records which alarm is active.
 */
package cyrebex.animation;

import cyrebex.ccsvm.R;
import cyrebex.ccsvm.gps.URTLEDLight;
import cyrebex.ccsvm.gps.URTLEDLight.TypesOfLights;
import cyrebex.ccsvm.utility.PomodroidException;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class PlayAlarm extends MediaPlayer {

    /**
     * 0 means no alarm, -1 means a preparation is in progress or failed, and any other value is
     * the id being played. playSound uses it to skip an id that is already playing.
     */
    private int alarmLogId;

    /**
     * Milliseconds per toggle, so one full off-on cycle takes 2 s.
     */
    private long delay = 1000;

    /**
     * 1 means the next run turns the LED off, 2 means it turns it on, and 3 stops the blink chain.
     */
    private int pinStatus = 1;

    /**
     * A Handler made with no Looper argument posts to the thread that constructs this object.
     */
    private Handler handler = new Handler();

    private Runnable blink;

    private URTLEDLight pin;

    private Context context;



    /**
     * pin is set before PreparePlayer because that method turns all LEDs off. The prepared
     * listener starts playback when the player reports it is ready, and looping keeps the sound
     * repeating until reset.
     */
    public PlayAlarm(Context context, URTLEDLight urtLight) throws PomodroidException {

        pin = urtLight;
        RemoveSubTitle(context);
        PreparePlayer();
        setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                mediaPlayer.start();
            }
        });

        this.context = context;
        handler = new Handler();
        // Toggles the selected LED every delay milliseconds while pinStatus is 1 or 2
        blink = new Runnable() {

            // Each run reposts itself, so the chain continues until pinStatus leaves 1 and 2. An
            // exception from the LED calls is only logged, and since no repost follows, blinking
            // stops.
            public void run() {
                try {
                    if (pinStatus == 1) {
                        Log.d("CCSVM/Play/Run", "Low");
                        pin.OffLED();
                        pinStatus = 2;
                        handler.postDelayed(blink, delay);
                    } else if (pinStatus == 2) {
                        Log.d("CCSVM/Play/Run", "High");
                        pin.OnLED();
                        pinStatus = 1;
                        handler.postDelayed(blink, delay);
                    }
                } catch (IOException e) {
                    Log.e("CCVSM/PlayAlarm", String.format("blink: %s", "IOException"));
                } catch (Exception e) {
                    Log.e("CCVSM/PlayAlarm", String.format("blink: %s", "Exception"));
                }

            }
        };
    }

    /**
     * This runs at construction and again after every reset(), because reset clears the stream
     * type and looping. Failures are only printed, with an extra log line when pin is null.
     */
    private void PreparePlayer() {
        try {
            setAudioStreamType(AudioManager.STREAM_MUSIC);
            setLooping(true);
            pin.OffAllLED();
        } catch (Exception e) {
            e.printStackTrace();

            if (pin == null) {
                Log.e("CCVSM/PlayAlarm", String.format("PreparePlayer: %s", "Serial port not opend"));
            }
        }
    }

    /**
     * Uses reflection to build a SubtitleController with a Handler on this thread and attach it
     * through setSubtitleAnchor with a null anchor. If these classes or methods are absent, the
     * exception is printed and construction continues.
     */
    private void RemoveSubTitle(Context context) {


        try {
            Class<?> cMediaTimeProvider = Class.forName("android.media.MediaTimeProvider");
            Class<?> cSubtitleController = Class.forName("android.media.SubtitleController");
            Class<?> iSubtitleControllerAnchor = Class.forName("android.media.SubtitleController$Anchor");
            Class<?> iSubtitleControllerListener = Class.forName("android.media.SubtitleController$Listener");
            Constructor constructor = cSubtitleController.getConstructor(Context.class, cMediaTimeProvider, iSubtitleControllerListener);
            Object subtitleInstance = constructor.newInstance(context, null, null);

            Field f = cSubtitleController.getDeclaredField("mHandler");

            // Accessibility is restored in the finally block. If the field cannot be set, the
            // method returns without attaching the controller.
            f.setAccessible(true);
            try {
                f.set(subtitleInstance, new Handler());
            } catch (IllegalAccessException e) {
                return;
            } finally {
                f.setAccessible(false);
            }

            Method setsubtitleanchor = getClass().getMethod("setSubtitleAnchor", cSubtitleController, iSubtitleControllerAnchor);

            setsubtitleanchor.invoke(PlayAlarm.this, subtitleInstance, null);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The pending blink is removed before release so it does not keep toggling the LED. The player
     * cannot be used afterwards.
     */
    public void onDestroy() {
        handler.removeCallbacks(blink);
        release();
    }

    /**
     * Calling again with the same id does nothing, so repeated calls keep the current alarm
     * running. StopAlarm resets the player first so setDataSource is valid. DefineRingType, called
     * while building the URI, starts the blink as a side effect: type 2 gives alarm_02 and a
     * blinking GreenOne LED.
     */
    public void playSound(int alarmId, int alarmType) throws IllegalArgumentException, SecurityException, IllegalStateException, IOException {
        if (alarmLogId != alarmId) {

            StopAlarm();
            // -1 until prepare() returns, so that StopAlarm resets a player whose preparation failed
            alarmLogId = -1;
            Uri soundUri = Uri.parse("android.resource://" + context.getPackageName() + "/" + DefineRingType(alarmType));
            setDataSource(context, soundUri);

            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

            // Both branches prepare, but the stream type is set again only when the music volume
            // is not zero.
            if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) != 0) {
                setAudioStreamType(AudioManager.STREAM_MUSIC);
                prepare();
            } else {
                prepare();
            }
            // The id is recorded only after prepare() returns, so a failed preparation lets the
            // same id be tried again, after StopAlarm has reset the player.
            alarmLogId = alarmId;
        }
    }

    /**
     * This only acts while an alarm is set or failed to prepare (-1). The posted blink runnable is
     * not removed, so it runs once more, sees status 3, and stops.
     */
    public void StopAlarm() throws IOException {
        if (alarmLogId != 0) {
            alarmLogId = 0;
            pin.OffLED();
            pinStatus = 3;
            // reset returns the player to its idle state, and PreparePlayer then restores the
            // stream type and looping and turns all LEDs off.
            reset();
            PreparePlayer();
        }
    }

    /**
     * Sounds map one-to-one for types 2 to 13, while type 1 and unknown types use alarm_01. Lights
     * cycle Red, GreenOne, GreenTwo, Yellow every four types, and unknown types blink Yellow: type
     * 6 gives (6-1) % 4 = 1, which is GreenOne.
     */
    private int DefineRingType(int alarmType) {

        int ringType = R.raw.alarm_01;
        try {

            switch (alarmType) {
                case 1:
                    PrepareBlink(TypesOfLights.Red);
                    break;
                case 2:
                    ringType = R.raw.alarm_02;
                    PrepareBlink(TypesOfLights.GreenOne);
                    break;
                case 3:
                    ringType = R.raw.alarm_03;
                    PrepareBlink(TypesOfLights.GreenTwo);
                    break;
                case 4:
                    ringType = R.raw.alarm_04;
                    PrepareBlink(TypesOfLights.Yellow);
                    break;
                case 5:
                    ringType = R.raw.alarm_05;
                    PrepareBlink(TypesOfLights.Red);
                    break;
                case 6:
                    ringType = R.raw.alarm_06;
                    PrepareBlink(TypesOfLights.GreenOne);
                    break;
                case 7:
                    ringType = R.raw.alarm_07;
                    PrepareBlink(TypesOfLights.GreenTwo);
                    break;
                case 8:
                    ringType = R.raw.alarm_08;
                    PrepareBlink(TypesOfLights.Yellow);
                    break;
                case 9:

                    ringType = R.raw.alarm_09;
                    PrepareBlink(TypesOfLights.Red);
                    break;
                case 10:
                    ringType = R.raw.alarm_10;
                    PrepareBlink(TypesOfLights.GreenOne);
                    break;
                case 11:

                    ringType = R.raw.alarm_11;
                    PrepareBlink(TypesOfLights.GreenTwo);
                    break;
                case 12:
                    ringType = R.raw.alarm_12;
                    PrepareBlink(TypesOfLights.Yellow);
                    break;
                case 13:
                    ringType = R.raw.alarm_13;
                    PrepareBlink(TypesOfLights.Red);
                    break;
                default:
                    PrepareBlink(TypesOfLights.Yellow);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ringType;
    }

    /**
     * Resetting to 1 makes the first run turn the selected LED off. A blink still pending for an
     * earlier alarm is removed first, so only one blink runs.
     */
    public void PrepareBlink(TypesOfLights pinNo) {
        try {
            pin.setSelectedLED(pinNo);
            pinStatus = 1;
            handler.removeCallbacks(blink);
            // post runs the first toggle on the Handler's thread as soon as it is free.
            handler.post(blink);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Returns 0, -1 or the active id, as described for the field.
     */
    public int getAlarmLogId() {
        return alarmLogId;
    }
}
