/*
 * Wraps a SoundPool for drum hits. loadSound queues raw resources and records their sample ids,
 * and onLoadComplete counts completions until all expected sounds are in, then calls the ready
 * callback. playSound and playPanned play at the clamped rate. Each open hi-hat stream is
 * recorded, and playing the closed hi-hat stops every recorded stream first.
 */
package com.drabetor.simpledrumsrock.sound;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.util.SparseIntArray;

import com.laicheng.drums.rock.musicgam.R;
import com.drabetor.simpledrumsrock.callback.Refreshable;

import java.util.ArrayList;
import java.util.List;

public final class SoundPlayer implements SoundPool.OnLoadCompleteListener {
    /**
     * Holds stream ids from open hi-hat plays; it is emptied whenever the closed hi-hat plays.
     */
    private final List<Integer> activeStreams = new ArrayList<>();
    private final Context context;
    /**
     * Maps resource id to sample id, so the play methods can tell whether an incoming sample id is
     * one of the hi-hat resources.
     */
    private final SparseIntArray soundIds = new SparseIntArray();
    public float leftVolume = 1.0f;
    private int loadedCount;
    private final int maxVolume;
    private Refreshable readyCallback;
    public float rightVolume = 1.0f;
    private float rate = 1.0f;
    private SoundPool soundPool;
    private int totalSounds;

    public SoundPlayer(Context context, int totalSounds, Refreshable readyCallback) {
        // SoundPool.Builder exists from API 21. Older devices use the legacy constructor; both
        // paths allow 99 streams.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AudioAttributes audioAttributes = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_GAME).setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build();
            SoundPool.Builder soundPoolBuilder = new SoundPool.Builder();
            soundPoolBuilder.setAudioAttributes(audioAttributes);
            soundPoolBuilder.setMaxStreams(99);
            this.soundPool = soundPoolBuilder.build();
        } else {
            this.soundPool = new SoundPool(99, AudioManager.STREAM_MUSIC, 0);
        }
        this.context = context;
        this.totalSounds = totalSounds;
        this.readyCallback = readyCallback;
        // The music stream's max volume divides the volume passed to playSound.
        this.maxVolume = ((AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE)).getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        this.soundPool.setOnLoadCompleteListener(this);
    }

    public final int loadSound(int resId) {
        // Loading is asynchronous: the returned sample id is valid at once, but onLoadComplete
        // fires later.
        int load = this.soundPool.load(this.context, resId, 1);
        this.soundIds.put(resId, load);
        return load;
    }

    public final void release() {
        this.soundPool.release();
        // After release the pool is null, so any later load or play throws NullPointerException.
        this.soundPool = null;
    }

    public final void setRate(float rate) {
        this.rate = rate;
        // Example: 0.5 becomes 0.8, 2.5 becomes 2.0, and 1.2 stays as it is.
        if (this.rate < 0.8f) {
            this.rate = 0.8f;
        }
        if (this.rate > 2.0f) {
            this.rate = 2.0f;
        }
    }

    public final void playSound(int soundId, float volume) {
        // Example: volume 7 with a max of 15 gives about 0.47, and volume equal to the max gives
        // 1.0.
        float scaledVolume = volume / this.maxVolume;
        if (soundId == this.soundIds.get(R.raw.hihat_open) || soundId == this.soundIds.get(R.raw.hihat_open_2)) {
            this.activeStreams.add(this.soundPool.play(soundId, scaledVolume, scaledVolume, 1, 0, this.rate));
        } else if (soundId == this.soundIds.get(R.raw.hihat_close)) {
            // Every open hi-hat stream is stopped before the list is cleared, so closing cuts off
            // all ringing open hats.
            for (int streamId : this.activeStreams) {
                this.soundPool.stop(streamId);
            }
            this.activeStreams.clear();
            this.soundPool.play(soundId, scaledVolume, scaledVolume, 1, 0, this.rate);
        } else {
            // Other pads play once (loop 0) at priority 1 and are not tracked.
            this.soundPool.play(soundId, scaledVolume, scaledVolume, 1, 0, this.rate);
        }
    }

    public final void playPanned(int soundId) {
        // This mirrors playSound but takes its left and right levels from the public pan fields,
        // with no scaling by the max volume.
        if (soundId == this.soundIds.get(R.raw.hihat_open) || soundId == this.soundIds.get(R.raw.hihat_open_2)) {
            this.activeStreams.add(this.soundPool.play(soundId, this.leftVolume, this.rightVolume, 1, 0, this.rate));
        } else if (soundId == this.soundIds.get(R.raw.hihat_close)) {
            for (int streamId : this.activeStreams) {
                this.soundPool.stop(streamId);
            }
            this.activeStreams.clear();
            this.soundPool.play(soundId, this.leftVolume, this.rightVolume, 1, 0, this.rate);
        } else {
            this.soundPool.play(soundId, this.leftVolume, this.rightVolume, 1, 0, this.rate);
        }
    }

    @Override
    public final void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
        // Every completion is counted whatever its status, so a failed load still counts. The
        // callback fires once, when the count reaches totalSounds; with totalSounds 0 it never
        // fires.
        this.loadedCount++;
        if (this.loadedCount == this.totalSounds) {
            this.readyCallback.refresh();
        }
    }
}
