/*
 * Plays short sound resources through one lazily created SoundPool, caching the sample ID loaded
 * for each resource ID. The first play of a resource loads it, then plays it either from a load
 * listener or after a fixed wait, depending on VersionUtils.isNewApi. Later plays reuse the cached
 * ID. release unloads everything and drops the instance, so the next play builds a new pool.
 */
package com.baidu.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.SparseIntArray;

/**
 * 音效播放
 */
public final class SoundPlayer {
    private static final String TAG = "SoundPlayer";
    private static SoundPlayer instance;

    private SoundPool soundPool;
    /**
     * Set only when a newly loaded sample is played, not on cached plays, and reset to 0 whenever
     * a new instance is built.
     */
    public static long lastPlayTime;
    /**
     * Maps a resource ID to a sample ID; a missing key reads as 0, which play treats as not
     * loaded.
     */
    private SparseIntArray soundIds;

    private SoundPlayer() {
        // 声音池
        soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
        soundIds = new SparseIntArray();

        lastPlayTime = 0;
    }

    public static void release() {
        if (instance != null) {
            int size = instance.soundIds.size();
            for (int i = 0; i < size; i++) {
                instance.soundPool.unload(instance.soundIds.valueAt(i));
            }
            instance.soundPool.release();
            instance.soundPool = null;
            instance.soundIds.clear();
            instance.soundIds = null;
            instance = null;
        }
    }

    @SuppressLint("NewApi")
    public static void play(Context context, int resId) {
        if (instance == null) {
            instance = new SoundPlayer();
        }
        int soundId = instance.soundIds.get(resId);
        if (soundId == 0) {
            final int loadedId = instance.soundPool.load(context, resId, 1);
            // The ID is cached before loading finishes, so a repeat call in that window takes the
            // cached branch and plays a sample that may still be loading.
            instance.soundIds.put(resId, loadedId);
            if (VersionUtils.isNewApi()) {
                // The listener is replaced on every new load. It plays whichever sample finishes
                // loading successfully (status 0), since each load was asked for by a play.
                instance.soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
					@Override
					public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
						if (status == 0) {
                            try {
                                lastPlayTime = System.currentTimeMillis();
                                // Arguments are full left and right volume, priority 5, no loop
                                // and normal rate.
                                instance.soundPool.play(sampleId, 1, 1, 5, 0, 1);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
						}
					}
    			});
            } else {
                try {
                    // Joining the current thread with a timeout blocks it for about 100 ms, since
                    // a thread cannot end while waiting on itself.
                    Thread.currentThread().join(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                lastPlayTime = System.currentTimeMillis();
                instance.soundPool.play(loadedId, 1, 1, 5, 0, 1);
            }
        } else {
            try {
                instance.soundPool.play(soundId, 1, 1, 5, 0, 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
