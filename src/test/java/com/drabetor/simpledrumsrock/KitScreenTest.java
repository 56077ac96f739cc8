/*
 * Drives the drum kit screens: the pad grid, sound loading and playback volume, each options menu
 * button, and the volume sliders stored per screen. PreferenceStore's singleton is cleared before
 * each test so stored slider values do not carry over between tests. Private fields of SoundPlayer
 * and LoopPlayer are read by reflection to reach the shadowed SoundPool and MediaPlayers.
 */
package com.drabetor.simpledrumsrock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;

import com.drabetor.simpledrumsrock.adapter.OptionsAdapter;
import com.drabetor.simpledrumsrock.sound.LoopPlayer;
import com.drabetor.simpledrumsrock.sound.PadNames;
import com.drabetor.simpledrumsrock.sound.PreferenceStore;
import com.drabetor.simpledrumsrock.sound.SoundPlayer;
import com.laicheng.drums.rock.musicgam.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class KitScreenTest {

    @Before
    public void freshPreferenceStore() throws Exception {
        // Clearing the static instance makes the next getInstance build a new store.
        field(PreferenceStore.class, "instance").set(null, null);
    }

    static Field field(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    static ShadowSoundPool pool(DrumPadActivity activity) throws Exception {
        // This is the shadow of the SoundPool held by the activity's own SoundPlayer.
        return shadowOf((SoundPool) field(SoundPlayer.class, "soundPool").get(activity.soundPlayer));
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View menuButton(DrumPadActivity activity, int id) {
        // Opening the menu commits a fragment, so the looper must run before it can be found by
        // its tag.
        activity.findViewById(R.id.button_menu).performClick();
        idle();
        Fragment menu = activity.getSupportFragmentManager().findFragmentByTag("OptionsDialog");
        return menu.getView().findViewById(id);
    }

    @Test
    public void kitScreenShowsPadsHidesSpinnerWhenLoadedAndPlaysAtStoredVolume() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The value is stored under the red kit's class name before the activity is built, so
        // setup reads 6 for Snare.
        PreferenceStore.getInstance(context).putInt(RedLeftActivity.class.getName() + "_SeekBar_Snare", 6);
        RedLeftActivity activity = Robolectric.buildActivity(RedLeftActivity.class).setup().get();

        ViewGroup pads = activity.findViewById(R.id.pad_grid);
        // The grid has one button fewer than redPads has entries, and its first button is Snare,
        // so entry 0 gets no button.
        assertEquals(PadNames.redPads.length - 1, pads.getChildCount());
        assertEquals("Snare", ((Button) pads.getChildAt(0)).getText().toString());

        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // The spinner is the first child of the last view added to the decor view.
        View spinner = ((ViewGroup) decor.getChildAt(decor.getChildCount() - 1)).getChildAt(0);
        assertEquals(View.VISIBLE, spinner.getVisibility());
        ShadowSoundPool pool = pool(activity);
        for (int i = 1; i < PadNames.redPads.length; i++) {
            // Each pad name becomes a raw resource name: it is lowercased and every character
            // other than a-z or 0-9 becomes an underscore, so "HiHat Open" becomes hihat_open.
            String name = PadNames.redPads[i].toLowerCase(Locale.US).replaceAll("[^a-z0-9]", "_");
            pool.notifyResourceLoaded(activity.getResources().getIdentifier(name, "raw", activity.getPackageName()), true);
        }
        // The second open hi-hat sound must also report loaded before the spinner hides.
        pool.notifyResourceLoaded(R.raw.hihat_open_2, true);
        idle();
        assertEquals(View.INVISIBLE, spinner.getVisibility());

        pads.getChildAt(0).performClick();
        int max = ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).getStreamMaxVolume(3);
        // The volume is the stored 6 divided by the stream's maximum. With a maximum of 15, that
        // is 0.4.
        assertEquals(6f / max, pool.getResourcePlaybacks(R.raw.snare).get(0).leftVolume, 0.001f);
        assertNotNull(pads.getChildAt(0).getAnimation());
    }

    @Test
    public void eachMenuButtonReachesItsAction() throws Exception {
        // Every media source reports a 1000 ms length, so the shadowed MediaPlayers can be
        // prepared.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        DrumPadActivity activity = Robolectric.buildActivity(DrumPadActivity.class).setup().get();

        // A loop is made first so that pressing play replaces it. The queued player taken from it
        // should end up released.
        LoopPlayer.create(activity, R.raw.loop);
        MediaPlayer replaced = (MediaPlayer) field(LoopPlayer.class, "nextPlayer").get(null);
        menuButton(activity, R.id.button_play).performClick();
        // A new loop frees the pair it replaces.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(replaced).getState());
        assertNotNull(activity.loopPlayer);
        MediaPlayer loop = (MediaPlayer) field(LoopPlayer.class, "currentPlayer").get(null);
        MediaPlayer queued = (MediaPlayer) field(LoopPlayer.class, "nextPlayer").get(null);
        // Firing the prepared callback starts playback of the new loop.
        shadowOf(loop).invokePreparedListener();
        assertTrue(LoopPlayer.isPlaying());
        // A second press stops the loop and releases both its current and its queued player.
        menuButton(activity, R.id.button_play).performClick();
        assertNull(activity.loopPlayer);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(loop).getState());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(queued).getState());

        menuButton(activity, R.id.button_switch_hit_hat).performClick();
        // A pad's grid position is its index in lightBluePads minus one, because entry 0 has no
        // button.
        View hiHatOpen = ((ViewGroup) activity.findViewById(R.id.pad_grid)).getChildAt(Arrays.asList(PadNames.lightBluePads).indexOf("HiHat Open") - 1);
        assertEquals("HiHat Open", ((Button) hiHatOpen).getText().toString());
        hiHatOpen.performClick();
        assertTrue(pool(activity).wasResourcePlayed(R.raw.hihat_open_2));

        menuButton(activity, R.id.button_options_menu).performClick();
        idle();
        Dialog options = ShadowDialog.getLatestDialog();
        assertTrue(options.isShowing());
        assertNotNull(options.findViewById(R.id.seekBar));

        // With the animation switch turned off, a tap no longer sets an animation on the pad.
        menuButton(activity, R.id.button_switch_anim).performClick();
        hiHatOpen.performClick();
        assertNull(hiHatOpen.getAnimation());

        menuButton(activity, R.id.button_goto_main_menu).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void slidersStorePerScreenAndRowZeroSetsAll() throws Exception {
        WhiteLeftActivity activity = Robolectric.buildActivity(WhiteLeftActivity.class).setup().get();
        // This opens the slider dialog directly. The list sits inside the dialog's custom frame.
        activity.onOptionsMenu();
        idle();
        RecyclerView list = (RecyclerView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.custom)).getChildAt(0);
        assertTrue(list.getAdapter() instanceof OptionsAdapter);
        SeekBar master = list.getChildAt(0).findViewById(R.id.seekBar);
        SeekBar snare = list.getChildAt(1).findViewById(R.id.seekBar);
        // With nothing stored, each slider starts at maxVolume.
        assertEquals(activity.maxVolume, snare.getProgress());

        // The listener is called as a user drag would call it, with fromUser set to true and then
        // the end of the touch, so row 0 applies its value to every row.
        SeekBar.OnSeekBarChangeListener drag = shadowOf(master).getOnSeekBarChangeListener();
        master.setProgress(5);
        drag.onProgressChanged(master, 5, true);
        drag.onStopTrackingTouch(master);
        idle();
        assertEquals(5, ((SeekBar) list.getChildAt(1).findViewById(R.id.seekBar)).getProgress());

        // The other rows are written on AsyncTask's serial executor: wait for it.
        FutureTask<Void> written = new FutureTask<>(() -> null);
        // A task queued on the serial executor runs after the writes queued before it, so waiting
        // for it waits for them too, up to ten seconds.
        AsyncTask.execute(written);
        written.get(10, TimeUnit.SECONDS);
        String white = WhiteLeftActivity.class.getName() + "_SeekBar_";
        // Keys start with the screen's class name, so the white kit's rows read 5 and the red
        // kit's Snare stays unset.
        assertEquals(5, PreferenceStore.getInt(white + "Main/Reset", -1));
        assertEquals(5, PreferenceStore.getInt(white + "Cowbell", -1));
        assertEquals(-1, PreferenceStore.getInt(RedLeftActivity.class.getName() + "_SeekBar_Snare", -1));
    }
}
