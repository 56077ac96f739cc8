/*
 * Tests SoundPlayer against Robolectric's shadow SoundPool, reading its private activeStreams list
 * and soundPool by reflection. It checks that open hi-hats ring until the closed one plays, that
 * the playback rate is clamped, and that the ready callback fires once after all loads complete.
 */
package com.drabetor.simpledrumsrock.sound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.SoundPool;
import android.os.Looper;

import com.laicheng.drums.rock.musicgam.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSoundPool;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SoundPlayerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Counted by the ready callback in the load test; JUnit makes a new instance per test, so it
     * starts at zero.
     */
    private int ready;

    /**
     * Reads a private field by name; a renamed field fails the test with NoSuchFieldException.
     */
    private Object field(SoundPlayer player, String name) throws Exception {
        Field field = SoundPlayer.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(player);
    }

    @Test
    public void bothOpenHiHatsRingUntilTheClosedHiHatPlays() throws Exception {
        SoundPlayer player = new SoundPlayer(context, 4, null);
        int open = player.loadSound(R.raw.hihat_open);
        int open2 = player.loadSound(R.raw.hihat_open_2);
        int close = player.loadSound(R.raw.hihat_close);
        int snare = player.loadSound(R.raw.snare);
        List<?> ringing = (List<?>) field(player, "activeStreams");
        player.playSound(open, 15);
        player.playSound(open2, 15);
        player.playSound(snare, 15);
        // Both open hi-hats are in the list and the snare is not, giving size 2.
        assertEquals(2, ringing.size());
        player.playSound(close, 15);
        // The closed hi-hat empties the list and is still played itself.
        assertEquals(0, ringing.size());
        assertTrue(shadowOf((SoundPool) field(player, "soundPool")).wasResourcePlayed(R.raw.hihat_close));
    }

    @Test
    public void rateIsClampedBetweenPointEightAndTwo() throws Exception {
        SoundPlayer player = new SoundPlayer(context, 1, null);
        int snare = player.loadSound(R.raw.snare);
        ShadowSoundPool pool = shadowOf((SoundPool) field(player, "soundPool"));
        // 2.5 is played at 2.0 and the later 0.5 at 0.8; playbacks are read in order, with zero
        // tolerance.
        player.setRate(2.5f);
        player.playSound(snare, 15);
        player.setRate(0.5f);
        player.playSound(snare, 15);
        assertEquals(2.0f, pool.getResourcePlaybacks(R.raw.snare).get(0).rate, 0f);
        assertEquals(0.8f, pool.getResourcePlaybacks(R.raw.snare).get(1).rate, 0f);
    }

    @Test
    public void readyFiresOnceWhenEveryLoadHasCompletedFailuresIncluded() throws Exception {
        SoundPlayer player = new SoundPlayer(context, 2, () -> ready++);
        player.loadSound(R.raw.kick);
        player.loadSound(R.raw.snare);
        ShadowSoundPool pool = shadowOf((SoundPool) field(player, "soundPool"));
        pool.notifyResourceLoaded(R.raw.kick, true);
        // Idling runs any callback posted to the main looper before the count is read; with one of
        // two loads done, ready stays 0.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ready);
        // A failed load still counts as completed, making two of two, so ready fires.
        pool.notifyResourceLoaded(R.raw.snare, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ready);
        // A repeated notification for kick does not fire ready again.
        pool.notifyResourceLoaded(R.raw.kick, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ready);
    }
}
