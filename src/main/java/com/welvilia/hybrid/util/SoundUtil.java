/*
 * Plays a raw sound resource through a SoundPool on the music stream. A low music volume is raised
 * first and the user's volume is put back afterwards. Loading finishes asynchronously and sets a
 * shared ready flag, so an attempt made before the sample is ready restores the volume and tries
 * once more two seconds later. After a play, the restore waits five seconds.
 */
package com.welvilia.hybrid.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;

public class SoundUtil {
    private SoundPool sound_pool;
    Context mContext;
    private int sound_beep;
    boolean loaded = false;
    // The user's volume while a played sound's restore is still pending, else -1.
    private int orig_volume = -1;

    public SoundUtil(Context context) {
        mContext = context;
        sound_pool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
        sound_pool
                .setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {

                    @Override
                    public void onLoadComplete(SoundPool soundPool, int sampleId,
                                               int status) {
                        loaded = true;
                    }
                });
    }

    public void playSoundRaw(int sound) {
        // Cleared before the new load so the flag reflects only this sample; the load listener
        // sets it again when loading completes.
        loaded = false;
        // The previous sample is let go; a stream that still plays it keeps playing.
        sound_pool.unload(sound_beep);
        sound_beep = sound_pool.load(mContext, sound, 1);
        PlaySound(0);
    }

    private void PlaySound(int loopNum) {
        if(mContext==null){
            return;
        }
        // 实例化AudioManager对象
        final AudioManager am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        // 返回当前AudioManager对象的最大音量值
        int audioMaxVolumn = am
                .getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // 返回当前AudioManager对象的音量值
        final int orig = orig_volume >= 0 ? orig_volume : am.getStreamVolume(AudioManager.STREAM_MUSIC);
        // 音量过低时临时调高到最低播放音量
        int volumn = (audioMaxVolumn + 5) / 2;
        // The floor is (max + 5) / 2, rounded down: with max 15 the floor is 10, so a volume of 6
        // is raised to 10 and plays at 10/15 ≈ 0.67, while a volume of 12 is left alone and plays
        // at 12/15 = 0.8.
        if (orig < volumn)
            am.setStreamVolume(AudioManager.STREAM_MUSIC,
                    volumn, 0);
        else
            volumn = orig;
        float volumnRatio = (float) volumn / audioMaxVolumn;
        if (loaded) {
            sound_pool.play(sound_beep, volumnRatio, // 声音左声道
                    volumnRatio, // 声音右声道
                    10, // 优先级
                    0, // 循环，0为播放一次
                    1.0F); // 播放速度
            // Saved only after a real play, so a replay inside the five-second window reuses it
            // instead of the raised level.
            orig_volume = orig;
            // 播放后恢复原音量
            Handler putMsgHandler = new Handler();
            putMsgHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    am.setStreamVolume(AudioManager.STREAM_MUSIC, orig, 0);
                    orig_volume = -1;
                }
            }, 5000);
        } else {
            // Nothing played, so the raise is undone at once; loopNum 1 marks the retry, and a
            // second failure makes no further attempt.
            am.setStreamVolume(AudioManager.STREAM_MUSIC, orig, 0);
            // 声音尚未加载完成，稍后重试一次
            if (loopNum == 0) {
                DelayPlay();
            }
        }
    }

    private void DelayPlay() {
        Handler putMsgHandler = new Handler();
        putMsgHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                PlaySound(1);
            }
        }, 2000);

    }
}
