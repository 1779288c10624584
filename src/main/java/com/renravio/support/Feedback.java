/*
 * Plays the key click sound and a short vibration, each gated by the matching preference in
 * AppState. init must run once, after AppState.inputService is set and before either method, since
 * both use the handles it stores.
 */
package com.renravio.support;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Vibrator;

import com.renravio.R;

/**
 * Sound and vibration feedback manager.
 */
public final class Feedback {

    private static SoundPool soundPool = null;
    private static int soundId = 0;
    private static Vibrator vibrator = null;
    private static AudioManager audioManager = null;

    /**
     * Initialize sound pool and vibrator.
     */
    public static void init() {
        // Allows up to three overlapping clicks on the music stream.
        soundPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 0);
        soundId = soundPool.load(AppState.inputService, R.raw.click, 1);
        vibrator = (Vibrator) AppState.inputService.getSystemService(Context.VIBRATOR_SERVICE);
        audioManager = (AudioManager) AppState.inputService.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Play key click sound.
     */
    public static void playKeySound() {
        if (AppState.soundOn) {
            // Volume follows the current music stream level as a fraction, e.g. level 5 of 15
            // plays at about 0.33 on both channels.
            float volume = (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
                    / (float) audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            soundPool.play(soundId, volume, volume, 1, 0, 1.0f);
        }
    }

    /**
     * Trigger device vibration (18ms).
     */
    public static void vibrate() {
        if (AppState.vibrateOn) {
            try {
                vibrator.vibrate(18L);
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
    }
}
