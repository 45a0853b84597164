/*
 * Plays short sound effects and looping background music through one shared instance. init must
 * run first: it builds a SoundPool, looks up each effect name as a raw resource and stores the
 * returned sound ids for playSound. The music player is created lazily on the first resume call,
 * using the context saved by init, and reused by later pause and resume calls. The instance
 * methods are synchronized, so they share this state under one lock.
 */
package com.oblario.coin.cn.farm;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.SoundPool;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's sounds: short effects from res/raw played by name through a SoundPool, and the
 * looping background music (res/raw/background_music) that screens pause and resume.
 */
public final class SoundManager {

    private static final String[] EFFECTS = {"show_reward"};
    private static final SoundManager INSTANCE = new SoundManager();

    private final Map<String, Integer> soundIds = new HashMap<>();
    private Context context;
    private SoundPool soundPool;
    private MediaPlayer backgroundMusic;

    private SoundManager() {
    }

    public static SoundManager getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context) {
        // A repeated init returns here, so the pool and its ids are built once and later contexts
        // are ignored.
        if (soundPool != null) {
            return;
        }
        this.context = context.getApplicationContext();
        soundPool = new SoundPool.Builder()
                .setMaxStreams(4)
                .setAudioAttributes(new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_GAME)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .build())
                .build();
        for (String name : EFFECTS) {
            int resId = this.context.getResources().getIdentifier(name, "raw", this.context.getPackageName());
            // getIdentifier gives 0 when no raw resource has that name, and that effect is
            // skipped.
            if (resId != 0) {
                soundIds.put(name, soundPool.load(this.context, resId, 1));
            }
        }
    }

    public synchronized void playSound(String name) {
        Integer soundId = soundIds.get(name);
        // Does nothing before init or for a name that never loaded.
        if (soundPool != null && soundId != null) {
            soundPool.play(soundId, 1f, 1f, 1, 0, 1f);
        }
    }

    public synchronized void pauseBackgroundMusic() {
        if (backgroundMusic != null && backgroundMusic.isPlaying()) {
            backgroundMusic.pause();
        }
    }

    /**
     * Starts the music on the first call, else plays on where it was paused.
     */
    public synchronized void resumeBackgroundMusic() {
        // Before init there is no context for finding the resource.
        if (context == null) {
            return;
        }
        if (backgroundMusic == null) {
            int resId = context.getResources().getIdentifier("background_music", "raw", context.getPackageName());
            // If the resource is missing or create fails, backgroundMusic stays null and the next
            // call retries.
            backgroundMusic = resId == 0 ? null : MediaPlayer.create(context, resId);
            if (backgroundMusic == null) {
                return;
            }
            backgroundMusic.setLooping(true);
        }
        backgroundMusic.start();
    }
}
